/*
 * Writes a track file for the location provider and checks what reaches the program: the last
 * latitude, validity lost on state 2, disconnection at the end of the file, and two track points.
 * A second provider then shows that no updates arrive after disconnect.
 */
package Main;

import static org.junit.Assert.assertEquals;

import static Main.Emulator.lat;
import static Main.Emulator.waitFor;

import Communications.LocatProvider;

import java.io.File;
import java.io.FileWriter;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class LocationTest
{
	@Test
	public void fixesFromTheLocationApiReachTheMap() throws Exception
	{
		File track = File.createTempFile("track", ".txt");
		FileWriter writer = new FileWriter(track);
		// "-" is a location without coordinates, and "state 2" is TEMPORARILY_UNAVAILABLE. The end
		// of the file puts the provider out of service.
		writer.write("55.75 37.61 0 0\n55.76 37.62 90 10\n-\n55.77 37.63 90 10\nstate 2\n");
		writer.close();
		System.setProperty("location.track", track.getPath());
		CityGuideMIDlet midlet = Emulator.start();
		waitFor(() -> Display.getDisplay(midlet).getCurrent() == midlet.mapDisplay);
		waitFor(() -> lat(midlet) == 55.77);
		waitFor(() -> !midlet.gpsManager.IsValidGPS());
		waitFor(() -> !midlet.gpsManager.IsGPSConnected());
		// The first location has speed 0, and only the two moving ones are expected to add points.
		waitFor(() -> midlet.trackManager.trackPoints.size() == 2);

		// After disconnect the provider passes on no more fixes
		LocatProvider locatProvider = new LocatProvider(midlet.gpsManager);
		locatProvider.initByStartApp();
		locatProvider.run();
		waitFor(() -> lat(midlet) == 55.76);
		locatProvider.disconnect();
		// The provider reads one line a second, so 2.5 s would let further lines through if it
		// were still running.
		Thread.sleep(2500);
		assertEquals(55.76, lat(midlet), 0);
	}
}
