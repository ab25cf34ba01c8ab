/*
 * Replays /route.nmea through the emulation reader, then waits for a valid position, the expected
 * latitude, the end of the stream, four track points and the map screen.
 */
package Main;

import static Main.Emulator.lat;
import static Main.Emulator.waitFor;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class EmulationTest
{
	@Test
	public void theSampleRouteIsReplayed() throws Exception
	{
		System.setProperty("gps.emulation", "/route.nmea");
		CityGuideMIDlet midlet = Emulator.start();
		waitFor(() -> midlet.gpsManager.IsValidGPS());
		// 55.7536667 is 55 + 45.22 / 60, the ddmm.mm conversion.
		waitFor(() -> Math.abs(lat(midlet) - 55.7536667) < 1e-6);
		waitFor(() -> !midlet.gpsManager.IsGPSConnected());
		waitFor(() -> midlet.trackManager.trackPoints.size() == 4);
		waitFor(() -> Display.getDisplay(midlet).getCurrent() == midlet.mapDisplay);
	}
}
