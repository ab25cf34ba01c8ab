/*
 * Collects track points, storing degrees as integers in units of 1e-7 degree.
 */
package Main;

import Structs.GPSRecord;

import java.util.Vector;

public class TrackManager
{
	public Vector	trackPoints	= new Vector();

	public void AddTrackPoint(double lat, double lon, short course, short speed)
	{
		GPSRecord point = new GPSRecord();
		// Example: 55.7536667 becomes 557536667. Even 180 degrees is 1.8e9, which still fits in an
		// int.
		point.lat = (int) (10000000 * lat);
		point.lon = (int) (10000000 * lon);
		point.course = course;
		point.speed = speed;
		trackPoints.addElement(point);
	}
}
