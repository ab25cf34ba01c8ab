/*
 * Drives a fresh GPSManager directly through its listener methods on one shared emulated MIDlet.
 * It checks the track-point rules, location filtering and provider states, settings persistence,
 * and where confirmed boxes lead.
 */
package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static Main.Emulator.lat;
import static Main.Emulator.waitFor;

import Communications.LocatProvider;

import Structs.RecordDB;

import Utilities.RMSSupport;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.location.Coordinates;
import javax.microedition.location.Location;
import javax.microedition.location.LocationProvider;

import org.junit.Before;
import org.junit.Test;

public class RulesTest
{
	/**
	 * Static, so the emulator starts once for the class.
	 */
	private static CityGuideMIDlet	midlet	= Emulator.start();
	private GPSManager				gpsManager;

	@Before
	public void newManager()
	{
		midlet.trackManager = new TrackManager();
		// Assigned into the MIDlet so that Emulator.lat and the displays read this manager.
		gpsManager = midlet.gpsManager = new GPSManager(midlet);
	}

	private void fix(int quality, double lat, float speed)
	{
		gpsManager.notifyGPSMessage((byte) quality, false, 37.6, lat, 90, speed, null);
	}

	@Test
	public void newFixesMakeTrackPointsOnlyWhileTheFixHolds()
	{
		// Trace: 55.70 at speed 0 makes no point, and the same position again makes none. 55.71
		// and 55.72 while moving make one each, giving 2.
		fix(1, 55.70, 0);
		assertTrue(gpsManager.IsValidGPS());
		fix(1, 55.70, 5);
		fix(1, 55.71, 5);
		fix(1, 55.72, 0.5F);
		assertEquals(2, midlet.trackManager.trackPoints.size());
		assertEquals(55.72, lat(midlet), 1e-9);
		// Quality 0 drops validity. Returning to 55.72, the last valid position, keeps it invalid.
		// Only the new 55.74 restores it, and that adds no point.
		fix(0, 55.73, 5);
		assertFalse(gpsManager.IsValidGPS());
		fix(1, 55.72, 5);
		assertFalse(gpsManager.IsValidGPS());
		fix(1, 55.74, 5);
		assertTrue(gpsManager.IsValidGPS());
		assertEquals(2, midlet.trackManager.trackPoints.size());
		gpsManager.stopGPSMessages();
		assertFalse(gpsManager.IsGPSConnected());
	}

	@Test
	public void theLocationApiDropsFixesWithoutCoordinatesOrOnAZeroAxis()
	{
		LocatProvider locatProvider = new LocatProvider(gpsManager);
		// Once the provider is available, only the first location counts. Null coordinates, a zero
		// latitude and a zero longitude are dropped, so latitude stays 55.7.
		locatProvider.providerStateChanged(null, LocationProvider.AVAILABLE);
		locatProvider.locationUpdated(null, new Location(new Coordinates(55.7, 37.6), 0, 0));
		locatProvider.locationUpdated(null, new Location(null, 0, 0));
		locatProvider.locationUpdated(null, new Location(new Coordinates(0, 37.7), 0, 0));
		locatProvider.locationUpdated(null, new Location(new Coordinates(55.8, 0), 0, 0));
		assertEquals(55.7, lat(midlet), 1e-9);
		// TEMPORARILY_UNAVAILABLE keeps the connection but drops validity; OUT_OF_SERVICE
		// disconnects.
		locatProvider.providerStateChanged(null, LocationProvider.TEMPORARILY_UNAVAILABLE);
		assertFalse(gpsManager.IsValidGPS());
		assertTrue(gpsManager.IsGPSConnected());
		locatProvider.providerStateChanged(null, LocationProvider.OUT_OF_SERVICE);
		assertFalse(gpsManager.IsGPSConnected());
	}

	@Test
	public void settingsSurviveARestartAndAMissingRecordIsNoRecord() throws Exception
	{
		// Stores type 2 with its URL, then reloads them through a new manager's Initialize. The
		// settings begin with the type byte and then the URL as UTF.
		gpsManager.MakeBTConnection("Receiver", "btspp://0B1000000000:1");
		gpsManager.StoreSettings();
		newManager();
		gpsManager.Initialize();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		gpsManager.StoreSettings(new DataOutputStream(bytes));
		DataInputStream settings = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		assertEquals(2, settings.readByte());
		assertEquals("btspp://0B1000000000:1", settings.readUTF());

		// Record 4 holds one byte, shorter than the two-byte length, so reading it gives -1. A
		// store that was never created also gives -1.
		RMSSupport.putRecordDB("Setings", 4, new byte[] {0});
		assertTrue(RMSSupport.getRecordDB("Setings", new RecordDB(1)) < 0);
		assertTrue(RMSSupport.getRecordDB("Setings", new RecordDB(4)) < 0);
		assertTrue(RMSSupport.getRecordDB("NoStore", new RecordDB(2)) < 0);
	}

	@Test
	public void confirmingABoxReturnsToItsScreenOrTheMap() throws Exception
	{
		// Param -1 is expected to return to the given parent, and MESS_BOX_INFO_SETTINGS to the
		// map.
		gpsManager.confirmEvent(gpsManager.deviceList, true, -1);
		waitFor(() -> Display.getDisplay(midlet).getCurrent() == gpsManager.deviceList);
		gpsManager.confirmEvent(gpsManager, true, GPSManager.MESS_BOX_INFO_SETTINGS);
		waitFor(() -> Display.getDisplay(midlet).getCurrent() == midlet.mapDisplay);
	}
}
