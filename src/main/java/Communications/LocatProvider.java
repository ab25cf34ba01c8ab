/*
 * Bridges the platform location API to an IGPSMessageListener. The constructor probes for the API
 * class, initByStartApp obtains a provider with default criteria, and connect starts a thread
 * whose run registers this object as the location listener and sends an initial zero-quality
 * message. After that, locationUpdated and providerStateChanged forward fixes and state changes to
 * the listener. They share the course, speed, lat and lon fields, so a state change resends the
 * latest fix. disconnect unregisters, resets and drops the provider, so initByStartApp must run
 * again before another connect.
 */
package Communications;

import Interfaces.IGPSMessageListener;

import javax.microedition.location.Coordinates;
import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;

public class LocatProvider implements Runnable, LocationListener
{
	private LocationProvider	locationProvider	= null;
	private IGPSMessageListener	gpsMessageListener;
	private int					locatState			= LocationProvider.OUT_OF_SERVICE;
	private boolean				bConnected			= false;

	float						course				= 0;
	float						speed				= 0;
	double						lat					= 0;
	double						lon					= 0;

	private boolean				bLocatPresented		= false;

	public LocatProvider(IGPSMessageListener listener)
	{
		gpsMessageListener = listener;
		bLocatPresented = false;
		try
		{
			// If the class is absent, Class.forName throws, bLocatPresented stays false, and
			// initByStartApp then returns false without touching the API.
			Class.forName("javax.microedition.location.LocationProvider");
			bLocatPresented = true;
		}
		catch (Exception e)
		{}
	}
	
	public boolean IsLocatPresented()
	{
		return bLocatPresented;
	}

	public boolean initByStartApp()
	{
		if (bLocatPresented == false) return false;
		Criteria criteria = new Criteria();
		try { locationProvider = LocationProvider.getInstance(criteria); }
		catch (Exception  e) {};
		return (locationProvider != null);
	}

	public boolean isConnected()
	{
		return bConnected;
	}

	public void run()
	{
		bConnected = false;
		if (locationProvider != null)
		{
			locatState = locationProvider.getState();
			if (locatState != LocationProvider.OUT_OF_SERVICE)
			{
				// Passing -1 for interval, timeout and maximum age asks the provider for its
				// default values.
				locationProvider.setLocationListener(this, -1, -1, -1);
				gpsMessageListener.notifyGPSMessage((byte) 0, false, 0, 0, 0, 0, null);
			}
		}
		bConnected = true;
	}

	public boolean IsInService()
	{
		if (locationProvider == null) return false;
		locatState = locationProvider.getState();
		return (locatState != LocationProvider.OUT_OF_SERVICE);
	}

	public void connect()
	{
		(new Thread(this)).start();
	}

	public void disconnect()
	{
		if (locationProvider != null)
		{
			locationProvider.setLocationListener(null, -1, -1, -1);
			locationProvider.reset();
		}
		locationProvider = null;
		bConnected = false;
	}

	public void providerStateChanged(LocationProvider provider, int newState)
	{
		locatState = newState;
		if (locatState == LocationProvider.OUT_OF_SERVICE)
		{
			gpsMessageListener.stopGPSMessages();
		}
		else
		{
			// Quality is 1 only when the provider is AVAILABLE; TEMPORARILY_UNAVAILABLE sends 0
			// with the last stored fix.
			byte quality = (byte) ((locatState == LocationProvider.AVAILABLE) ? 1 : 0);
			gpsMessageListener.notifyGPSMessage(quality, false, lon, lat, course, speed, null);
		}
	}

	public void locationUpdated(LocationProvider provider, Location location)
	{
		int quality;

		course = location.getCourse();
		speed = location.getSpeed() * 0.66672F;
		Coordinates coords = location.getQualifiedCoordinates();
		// An invalid location carries no coordinates
		if (coords == null) return;
		lat = coords.getLatitude();
		lon = coords.getLongitude();

		quality = (locatState == LocationProvider.AVAILABLE) ? 1 : 0;
		// A fix with either coordinate exactly zero is not forwarded, although its course, speed
		// and coordinates are still stored for providerStateChanged.
		if ((lat != 0) && (lon != 0))
		{
			gpsMessageListener.notifyGPSMessage((byte) quality, false, lon, lat, course, speed, null);
		}
	}

}
