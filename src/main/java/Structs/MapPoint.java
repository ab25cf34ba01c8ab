/*
 * Integer x and y pair; GPSSymbol uses it as a pixel size.
 */
package Structs;

public class MapPoint
{
	public int	x;
	public int	y;
}
