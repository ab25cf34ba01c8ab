// Stand-in for the phone's JSR 179 location API, which no registry serves. A provider exists only
// when the system property location.track names a readable file; while a listener is set, it reads
// one line a second: "lat lon course speed" is a location, "-" a location without coordinates,
// "state N" a new state. At the end of the file the provider goes out of service.
package javax.microedition.location;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class LocationProvider implements Runnable
{
	public static final int		AVAILABLE				= 1;
	public static final int		TEMPORARILY_UNAVAILABLE	= 2;
	public static final int		OUT_OF_SERVICE			= 3;

	private File				track;
	private int					state					= AVAILABLE;
	private LocationListener	listener;
	private Thread				thread					= null;

	public static LocationProvider getInstance(Criteria criteria)
	{
		String name = System.getProperty("location.track");
		if ((name == null) || !new File(name).canRead()) return null;
		LocationProvider provider = new LocationProvider();
		provider.track = new File(name);
		return provider;
	}

	public int getState()
	{
		return state;
	}

	public void setLocationListener(LocationListener listener, int interval, int timeout, int maxAge)
	{
		this.listener = listener;
		thread = (listener == null) ? null : new Thread(this);
		if (thread != null) thread.start();
	}

	// Aborts pending getLocation calls, which the stand-in has none of; the listener stays.
	public void reset()
	{}

	public void run()
	{
		Thread me = Thread.currentThread();
		try
		{
			BufferedReader reader = new BufferedReader(new FileReader(track));
			String line;
			while ((thread == me) && ((line = reader.readLine()) != null))
			{
				String[] part = line.trim().split("\\s+");
				if (part[0].equals("state")) setState(Integer.parseInt(part[1]));
				else if (part[0].equals("-")) listener.locationUpdated(this, new Location(null, 0, 0));
				else listener.locationUpdated(this, new Location(new Coordinates(Double.parseDouble(part[0]), Double
						.parseDouble(part[1])), Float.parseFloat(part[2]), Float.parseFloat(part[3])));
				Thread.sleep(1000);
			}
			reader.close();
		}
		catch (Exception e)
		{}
		if (thread == me) setState(OUT_OF_SERVICE);
	}

	private void setState(int newState)
	{
		state = newState;
		listener.providerStateChanged(this, state);
	}
}
