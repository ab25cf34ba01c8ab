// Stand-in for the phone's JSR 179 location API, which no registry serves.
package javax.microedition.location;

public class Coordinates
{
	private double	latitude;
	private double	longitude;

	public Coordinates(double latitude, double longitude)
	{
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude()
	{
		return latitude;
	}

	public double getLongitude()
	{
		return longitude;
	}
}
