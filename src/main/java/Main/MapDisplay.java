/*
 * Canvas that shows the last coordinates, the track point count and the GPS symbol in the
 * top-right corner. gpsStateChanged copies coordinates from gpsManager into geoPoint, and paint
 * draws them. The GPS command hands off to gpsManager, and Exit shuts the program down.
 */
package Main;

import Interfaces.IGPSStateListener;

import Structs.GeoPoint;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class MapDisplay extends Canvas implements IGPSStateListener, CommandListener
{
	private CityGuideMIDlet	myMidlet;
	private int				flickCounter	= 0;
	private GeoPoint		geoPoint		= new GeoPoint();
	/**
	 * False when gpsManager had no coordinates; paint then shows the no-coordinates text.
	 */
	private boolean			bCoord			= false;
	private Command			gpsCommand		= new Command("GPS", Command.SCREEN, 1);
	private Command			exitCommand		= new Command("Выход", Command.EXIT, 1);

	public MapDisplay(CityGuideMIDlet midlet)
	{
		myMidlet = midlet;
		addCommand(gpsCommand);
		addCommand(exitCommand);
		setCommandListener(this);
	}

	protected void paint(Graphics g)
	{
		// Every GPS message repaints the map, so the symbol blinks at their pace.
		flickCounter++;
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0);
		int nLine = g.getFont().getHeight();
		g.drawString(bCoord ? (geoPoint.lat + "° " + geoPoint.lon + "°") : "Нет координат", 0, nLine,
				Graphics.TOP | Graphics.LEFT);
		g.drawString("Точек трека: " + myMidlet.trackManager.trackPoints.size(), 0, 2 * nLine, Graphics.TOP
				| Graphics.LEFT);
		GPSManager gpsManager = myMidlet.gpsManager;
		// x is the width minus the symbol width, so the symbol sits right-aligned.
		gpsManager.Draw(g, getWidth() - gpsManager.GetGPSSymbolSize().x, 0, flickCounter, 1);
	}

	public void gpsStateChanged()
	{
		bCoord = myMidlet.gpsManager.GetCoordGPS(geoPoint);
	}

	public void commandAction(Command command, Displayable disp)
	{
		if (command == gpsCommand) myMidlet.gpsManager.FixGPS();
		if (command == exitCommand)
		{
			// notifyDestroyed does not call destroyApp, so it is called first to run Uninitialize.
			myMidlet.destroyApp(true);
			myMidlet.notifyDestroyed();
		}
	}
}
