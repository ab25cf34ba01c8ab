/*
 * Tells a view that GPS state changed so it can re-read coordinates.
 */
package Interfaces;

public interface IGPSStateListener
{
	void gpsStateChanged();
}
