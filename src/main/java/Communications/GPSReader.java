/*
 * Reads NMEA text on its own thread and passes each valid $GPRMC sentence to the listener as
 * signed degrees and km/h. connectGPS starts a new reader thread. The thread's identity is the
 * stop signal: run checks `thread == me`, and disconnectGPS clears that field and closes the
 * shared stream to unblock a pending read. When reading ends, the listener hears stopGPSMessages
 * if any sentence parsed, or incorrectSource otherwise. If the source cannot be opened, it hears
 * connectionFailed instead.
 */
package Communications;

import Interfaces.IGPSMessageListener;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;

/**
 * Reads NMEA sentences from a Bluetooth receiver (type 2) or, in emulation (type 1), from the
 * resource named by the property gps.emulation, and passes each $GPRMC fix on.
 */
public class GPSReader implements Runnable
{
	private IGPSMessageListener	gpsMessageListener;
	/**
	 * The current reader thread. A run() whose thread no longer equals this field exits and
	 * reports nothing.
	 */
	private Thread				thread		= null;
	/**
	 * Held only so that disconnectGPS can close it and break a blocked read.
	 */
	private InputStream			inputStream	= null;
	private byte				type;
	private String				url;

	public GPSReader(IGPSMessageListener listener)
	{
		gpsMessageListener = listener;
	}

	public boolean isEmulating()
	{
		String name = System.getProperty("gps.emulation");
		return (name != null) && (getClass().getResourceAsStream(name) != null);
	}

	public synchronized void connectGPS(byte type, String url)
	{
		// Stops any earlier reader before the new one starts.
		disconnectGPS();
		this.type = type;
		this.url = url;
		thread = new Thread(this);
		thread.start();
	}

	public synchronized void disconnectGPS()
	{
		// Clearing the thread ends the old loop. Closing the stream unblocks its read; a null
		// stream throws and is ignored.
		thread = null;
		try
		{
			inputStream.close();
		}
		catch (Exception e)
		{}
		inputStream = null;
	}

	public void run()
	{
		Thread me = Thread.currentThread();
		InputStream in;
		InputConnection connection = null;
		try
		{
			// Type 1 reads the emulation resource; any other type opens url.
			if (type == 1) in = getClass().getResourceAsStream(System.getProperty("gps.emulation"));
			else in = (connection = (InputConnection) Connector.open(url, Connector.READ)).openInputStream();
		}
		catch (Exception e)
		{
			gpsMessageListener.connectionFailed();
			return;
		}
		synchronized (this)
		{
			// The stream is published only if no disconnect came in between. Otherwise the loop
			// check ends this run.
			if (thread == me) inputStream = in;
		}
		StringBuffer line = new StringBuffer();
		int nRead = 0;
		boolean bValid = false;
		try
		{
			int c;
			// Until a sentence parses, each byte counts toward 1024. Reaching byte 1025 with
			// nothing valid ends the loop and reports incorrectSource. After the first valid
			// sentence, the limit no longer applies.
			while ((thread == me) && ((c = in.read()) >= 0) && (bValid || (++nRead <= 1024)))
			{
				// A trailing '\r' stays in the line and is removed by trim().
				if (c != '\n')
				{
					line.append((char) c);
					continue;
				}
				if (parseGPRMC(line.toString().trim()))
				{
					bValid = true;
					// Emulation is paced at one valid sentence a second.
					if (type == 1) Thread.sleep(1000);
				}
				line.setLength(0);
			}
		}
		catch (Exception e)
		{}
		try
		{
			in.close();
			if (connection != null) connection.close();
		}
		catch (Exception e)
		{}
		// A disconnected reader closes quietly and reports no outcome.
		if (thread != me) return;
		if (bValid) gpsMessageListener.stopGPSMessages();
		else gpsMessageListener.incorrectSource();
	}

	/**
	 * $GPRMC,time,status,ddmm.mm,N|S,dddmm.mm,E|W,knots,course,ddmmyy,...[*checksum]: passes the
	 * fix on and returns true; any other line returns false.
	 */
	private boolean parseGPRMC(String sentence)
	{
		int nStar = sentence.indexOf('*');
		if (!sentence.startsWith("$GPRMC,")) return false;
		try
		{
			if (nStar > 0)
			{
				int nSum = 0;
				// The checksum is the XOR of every character between '$' and '*', compared with
				// the hex after '*'. A mismatch or bad hex rejects the line.
				for (int i = 1; i < nStar; i++)
					nSum ^= sentence.charAt(i);
				if (Integer.parseInt(sentence.substring(nStar + 1), 16) != nSum) return false;
				sentence = sentence.substring(0, nStar);
			}
			Vector field = new Vector();
			int nStart = 0, nComma;
			// Empty fields are kept, so ",," yields "", which number() reads as 0.
			while ((nComma = sentence.indexOf(',', nStart)) >= 0)
			{
				field.addElement(sentence.substring(nStart, nComma));
				nStart = nComma + 1;
			}
			field.addElement(sentence.substring(nStart));
			// Only status "A" counts as active. Any other status gives quality 0 and warning true.
			boolean bActive = field.elementAt(2).equals("A");
			double lat = degrees((String) field.elementAt(3));
			double lon = degrees((String) field.elementAt(5));
			if (field.elementAt(4).equals("S")) lat = -lat;
			if (field.elementAt(6).equals("W")) lon = -lon;
			// Knots to km/h
			float speed = (float) number((String) field.elementAt(7)) * 1.852F;
			float course = (float) number((String) field.elementAt(8));
			gpsMessageListener.notifyGPSMessage((byte) (bActive ? 1 : 0), !bActive, lon, lat, course, speed,
					(String) field.elementAt(9));
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	private static double number(String text)
	{
		// An empty NMEA field means 0.
		return (text.length() == 0) ? 0 : Double.parseDouble(text);
	}

	// ddmm.mmmm to degrees
	private static double degrees(String text)
	{
		double value = number(text);
		int nDegrees = (int) (value / 100);
		// Example: "5545.22" gives 55 + 45.22 / 60 = 55.7536667.
		return nDegrees + (value - nDegrees * 100) / 60;
	}
}
