/*
 * Creates the shared managers on the first startApp, registers the map as a GPS listener, shows it
 * and then initializes GPS. Pause and destroy hand off to gpsManager, and other classes reach each
 * other through the public fields.
 */
package Main;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class CityGuideMIDlet extends MIDlet
{
	public GPSManager	gpsManager		= null;
	public TrackManager	trackManager	= null;
	public MapDisplay	mapDisplay		= null;
	public Displayable	searchDisplay	= null;
	public Displayable	addrDisplay		= null;

	public void SwitchDisplayable(Alert alert, Displayable next)
	{
		if (alert == null) Display.getDisplay(this).setCurrent(next);
		else Display.getDisplay(this).setCurrent(alert, next);
	}

	protected void startApp()
	{
		// startApp runs again after a pause, so later calls keep the existing objects.
		if (gpsManager != null) return;
		trackManager = new TrackManager();
		mapDisplay = new MapDisplay(this);
		gpsManager = new GPSManager(this);
		gpsManager.addGpsListener(mapDisplay);
		SwitchDisplayable(null, mapDisplay);
		gpsManager.Initialize();
	}

	protected void pauseApp()
	{
		gpsManager.ReleaseByPauseApp();
	}

	protected void destroyApp(boolean unconditional)
	{
		gpsManager.Uninitialize();
	}
}
