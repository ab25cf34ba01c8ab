/*
 * Latitude and longitude in degrees, filled by GPSManager.GetCoordGPS.
 */
package Structs;

public class GeoPoint
{
	public double	lat;
	public double	lon;
}
