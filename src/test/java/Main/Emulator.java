/*
 * Starts the MIDlet headless with in-memory record stores, and gives tests a polling wait and a
 * latitude reader.
 */
package Main;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the program as MicroEmulator does, once for each test JVM.
 */
class Emulator
{
	static CityGuideMIDlet start()
	{
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Main.CityGuideMIDlet"});
		return (CityGuideMIDlet) MIDletBridge.getCurrentMIDlet();
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// Polls for up to 300 × 100 ms = 30 s, then asserts once more so a timeout fails the test.
		for (int i = 0; (i < 300) && !condition.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(condition.getAsBoolean());
	}

	static double lat(CityGuideMIDlet midlet)
	{
		Structs.GeoPoint geoPoint = new Structs.GeoPoint();
		// Returns 0 when gpsManager has no coordinates.
		return midlet.gpsManager.GetCoordGPS(geoPoint) ? geoPoint.lat : 0;
	}
}
