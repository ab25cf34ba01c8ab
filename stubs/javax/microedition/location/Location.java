// Stand-in for the phone's JSR 179 location API, which no registry serves.
package javax.microedition.location;

public class Location
{
	private Coordinates	coordinates;
	private float		course;
	private float		speed;

	public Location(Coordinates coordinates, float course, float speed)
	{
		this.coordinates = coordinates;
		this.course = course;
		this.speed = speed;
	}

	public float getCourse()
	{
		return course;
	}

	public float getSpeed()
	{
		return speed;
	}

	public Coordinates getQualifiedCoordinates()
	{
		return coordinates;
	}
}
