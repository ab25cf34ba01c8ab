package Main;

import Structs.MapPoint;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The GPS status symbol: grey while no messages come, green after a fix, red and blinking while
 * messages come without a fix.
 */
public class GPSSymbol
{
	public MapPoint	gpsSymbolSize	= new MapPoint();

	private boolean	bMessages		= false;
	private boolean	bFix			= false;
	private double	lastLon			= 0;
	private double	lastLat			= 0;
	private float	course			= 0;
	private float	speed			= 0;
	private Font	font			= Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

	public GPSSymbol(CityGuideMIDlet midlet)
	{
		gpsSymbolSize.y = font.getHeight();
		gpsSymbolSize.x = gpsSymbolSize.y + 2 + font.stringWidth("LOC");
	}

	public void StopGPSMessages()
	{
		bMessages = false;
		bFix = false;
	}

	/**
	 * Returns 0 without a fix, 5 for the last fix's position, 6 for a new fix while moving and 7
	 * for a new fix standing still.
	 */
	public int PutGPSMessage(byte quality, boolean warning, double lon, double lat, float course, float speed)
	{
		bMessages = true;
		bFix = (quality != 0);
		this.course = course;
		this.speed = speed;
		if (!bFix) return 0;
		if ((lon == lastLon) && (lat == lastLat)) return 5;
		lastLon = lon;
		lastLat = lat;
		return (speed > 0) ? 6 : 7;
	}

	public void Draw(Graphics g, int x, int y, int flickCounter, int nameCode, String name)
	{
		int d = gpsSymbolSize.y;
		g.setColor(0x808080);
		if (bFix) g.setColor(0x00C000);
		if (bMessages && !bFix)
		{
			if ((flickCounter % 2) != 0) return;
			g.setColor(0xFF0000);
		}
		g.fillArc(x, y, d, d, 0, 360);
		if (nameCode != 0)
		{
			g.setFont(font);
			g.drawString(name, x + d + 2, y, Graphics.TOP | Graphics.LEFT);
		}
		if (bFix && (speed > 0))
		{
			g.setColor(0);
			double angle = Math.toRadians(course);
			g.drawLine(x + d / 2, y + d / 2, x + d / 2 + (int) (d / 2 * Math.sin(angle)), y + d / 2
					- (int) (d / 2 * Math.cos(angle)));
		}
	}
}
