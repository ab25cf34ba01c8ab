/*
 * Fields of one track point; TrackManager fills position, course and speed.
 */
package Structs;

public class GPSRecord
{
	public long		timeRecord;
	public byte		gpsQuality;
	public boolean	gpsWarning;
	public short	course;
	public short	speed;
	public int		lat;
	public int		lon;
}
