package Main;

import static Main.Emulator.lat;
import static Main.Emulator.waitFor;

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
		writer.write("55.75 37.61 0 0\n55.76 37.62 90 10\n-\n55.77 37.63 90 10\nstate 2\n");
		writer.close();
		System.setProperty("location.track", track.getPath());
		CityGuideMIDlet midlet = Emulator.start();
		waitFor(() -> Display.getDisplay(midlet).getCurrent() == midlet.mapDisplay);
		waitFor(() -> lat(midlet) == 55.77);
		waitFor(() -> !midlet.gpsManager.IsValidGPS());
		waitFor(() -> !midlet.gpsManager.IsGPSConnected());
		waitFor(() -> midlet.trackManager.trackPoints.size() == 2);
	}
}
