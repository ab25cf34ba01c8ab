/*
 * Receives parsed positions from a GPS reader and how its reading ended.
 */
package Interfaces;

public interface IGPSMessageListener
{
	void notifyGPSMessage(byte gpsQuality, boolean gpsWarning, double lon, double lat, float course, float speed,
			String gpsDate);

	void stopGPSMessages();

	void incorrectSource();

	void connectionFailed();
}
