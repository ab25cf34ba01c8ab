/*
 * Runs GPSReader in emulation mode against resources and records each listener call as text.
 * read() polls for up to 10 seconds for an end callback.
 */
package Communications;

import static org.junit.Assert.assertEquals;

import Interfaces.IGPSMessageListener;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class GPSReaderTest implements IGPSMessageListener
{
	private Vector<String>	messages	= new Vector<String>();
	private String			end			= null;

	public void notifyGPSMessage(byte quality, boolean warning, double lon, double lat, float course, float speed,
			String date)
	{
		// Speed is kept as hundredths, so 18.52 km/h appears as 1852 without float noise.
		messages.add(quality + " " + warning + " " + lon + " " + lat + " " + course + " " + Math.round(speed * 100)
				+ " " + date);
	}

	public void stopGPSMessages()
	{
		end = "stop";
	}

	public void incorrectSource()
	{
		end = "incorrect";
	}

	public void connectionFailed()
	{
		end = "failed";
	}

	private String read(String resource) throws InterruptedException
	{
		System.setProperty("gps.emulation", resource);
		// Type 1 reads the resource, so no URL is needed.
		new GPSReader(this).connectGPS((byte) 1, null);
		for (int i = 0; (i < 100) && (end == null); i++)
			Thread.sleep(100);
		return end;
	}

	@Test
	public void onlyValidGprmcSentencesArePassedOnInSignedDegreesAndKmH() throws Exception
	{
		assertEquals("stop", read("/rules.nmea"));
		// 1852 traces to 10 knots × 1.852 × 100. The second entry shows that a status other than A
		// gives quality 0 and warning true, with empty fields read as 0.
		assertEquals(Arrays.asList("1 false -37.75 -55.5 45.0 1852 171226", "0 true 0.0 0.0 0.0 0 171226"), messages);
	}

	@Test
	public void aSourceWithoutNmeaIsIncorrect() throws Exception
	{
		// A class file contains no $GPRMC line, so it ends as incorrect after 1024 bytes or at its
		// end.
		assertEquals("incorrect", read("/Main/GPSManager.class"));
		assertEquals(0, messages.size());
	}
}
