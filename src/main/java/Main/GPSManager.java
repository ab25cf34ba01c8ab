/*
 * Coordinates the GPS sources for the map screen. It chooses between the platform location
 * provider and a Bluetooth receiver read through GPSReader, and it persists the last fix and the
 * chosen receiver in record storage. Initialize restores settings, then prefers emulation, then
 * the location API if it is in service, and otherwise Bluetooth: it reconnects to a saved URL or
 * starts a device search, the user picks from a list, and commandAction calls MakeBTConnection.
 * Each notifyGPSMessage passes the fix through GPSSymbol, updates nPosStatus and lastPosition,
 * adds track points while the status is OK, notifies registered IGPSStateListeners and repaints
 * the map. Uninitialize saves settings and closes both sources.
 */
package Main;

import Communications.BTProvider;
import Communications.GPSReader;
import Communications.LocatProvider;

import Interfaces.IConfirm;
import Interfaces.IGPSMessageListener;
import Interfaces.IGPSStateListener;

import Structs.GPSRecord;
import Structs.GeoPoint;
import Structs.MapPoint;
import Structs.RecordDB;

import Utilities.MessageBox;
import Utilities.RMSSupport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;

public class GPSManager extends Form implements CommandListener, IConfirm, IGPSMessageListener
{
	public static final byte MESS_BOX_SEARCH_BT_GPS		= 0;
	public static final byte MESS_BOX_NO_BT_GPS			= 1;
	public static final byte MESS_BOX_SEARCH_ERR			= 2;
	public static final byte MESS_BOX_INFO_SETTINGS			= 3;

	private static final byte GPS_OK						= 0;
	private static final byte GPS_LOST						= 1;
	private static final byte GPS_DISCONNECTED				= 2;

	private CityGuideMIDlet						myMidlet;

	private BTProvider							btProvider			= null;
	private LocatProvider						locatProvider		= null;
	private GPSReader							gpsReader			= null;
	private GPSSymbol							gpsSymbol			= null;

	/**
	 * Starts as GPS_DISCONNECTED. Only notifyGPSMessage sets GPS_OK, on a GPSSymbol result of 6 or
	 * 7, and IsValidGPS and GetCoordGPS return nothing useful until then.
	 */
	private byte								nPosStatus			= GPS_DISCONNECTED;
	/**
	 * Holds the last accepted fix, with lat and lon as integers scaled by 10,000,000; it is saved
	 * to and restored from the settings record.
	 */
	private GPSRecord							lastPosition		= new GPSRecord();

	/**
	 * Counts fixes so that notifyGPSMessage requests garbage collection on every tenth call.
	 */
	private int									CounterNotifyGPS	= 0;

	public List									deviceList			= null;
	private String								nameBtGPS			= "";
	private String								urlBtGPS			= "";

	// ■■■■■■■■■■■■■■■■■■■ Поиск, подключение, переподключение GPS приемника
	private String								strGpsLocat			= null;							// "GPS"; "LOC"; null
	/**
	 * Set to 2 by MakeBTConnection and cleared to 0 by incorrectSource, or before the stream read
	 * in RestoreSettings(DataInputStream).
	 */
	private byte								typeConnection		= 0;							// 2 - BT

	// ■■■■■■■■■■■■■■■■■■■ Поиск, подключение, переподключение GPS приемника
	private Command								okListCommand;
	private Command								backListCommand;

	/**
	 * Holds IGPSStateListener objects, and each one is told of every fix and of every stop.
	 */
	private Vector								gpsListeners		= new Vector();
	public MessageBox							messageBox			= null;

	public GPSManager(CityGuideMIDlet midlet)
	{
		super(null);

		myMidlet = midlet;
		setCommandListener(this);
		try
		{
			// Проверяем поддержку JSR 82, если не поддерживается, получим
			// ClassNotFoundException
			Class.forName("javax.bluetooth.LocalDevice");
			// BTProvider is created only when the lookup succeeds, so a null btProvider means no
			// Bluetooth support, and most Bluetooth paths check for null first.
			btProvider = new BTProvider(midlet);
		}
		catch (Exception e)
		{}
		try
		{
			// Проверяем наличие в телефоне локационного протокола
			Class.forName("javax.microedition.location.LocationProvider");
			// Likewise, locatProvider stays null without the location API; IsGPSExists is true if
			// either provider exists.
			locatProvider = new LocatProvider(this);
		}
		catch (Exception e)
		{}
		// GPSReader and GPSSymbol are always created, because emulation, Bluetooth reading and
		// drawing all go through them.
		gpsReader = new GPSReader(this);
		gpsSymbol = new GPSSymbol(myMidlet);

		messageBox = new MessageBox(myMidlet);

		deviceList = new List("Обнаруж. устройства", List.IMPLICIT);
		okListCommand = new Command("Подключить", Command.OK, 1);
		backListCommand = new Command("Назад", Command.BACK, 1);
		deviceList.addCommand(okListCommand);
		deviceList.addCommand(backListCommand);
		deviceList.setCommandListener(this);
	}

	public String getBTAddress()
	{
		if (btProvider == null) return null;
		return btProvider.getAddress();
	}

	public void Initialize()
	{
		// The saved name and URL are restored first, so that ConnectBtGps can reconnect through
		// ReconnectGPS without a device search.
		RestoreSettings();
		boolean bGpsOpened = false;
		if (gpsReader.isEmulating())
		{
			// In emulation mode the reader starts with type 1 and no URL, and the location path,
			// the Bluetooth path and System.gc are all skipped.
			gpsReader.connectGPS((byte) 1, null);
			strGpsLocat = "GPS";
			return;
		}
		if (locatProvider != null)
		{
			bGpsOpened = locatProvider.initByStartApp();
			if (bGpsOpened == true)
			{
				// A provider that exists but reports OUT_OF_SERVICE counts as unopened. For
				// example, initByStartApp true and IsInService false leave bGpsOpened false, so
				// ConnectBtGps runs if btProvider exists.
				if (locatProvider.IsInService() == true)
				{
					strGpsLocat = "LOC";
					locatProvider.connect();
				}
				else
				{
					bGpsOpened = false;
				}
			}
		}
		if ((bGpsOpened == false) && (btProvider != null))
		{
			ConnectBtGps();
			strGpsLocat = "GPS";
		}
		System.gc();
	}

	public void FixGPS()
	{
		// Re-establishes whichever source Initialize chose. With "LOC", the location thread is
		// restarted if the provider is in service but not connected; with "GPS", Bluetooth
		// reconnects when no stream is active; with null, nothing happens.
		if (locatProvider != null && strGpsLocat != null && strGpsLocat.equals("LOC"))
		{
			if ((locatProvider.IsInService()) && (locatProvider.isConnected() == false)) locatProvider.connect();
		}
		else
		{
			if (btProvider != null && strGpsLocat != null && strGpsLocat.equals("GPS"))
			{
				if ((!myMidlet.gpsManager.IsGPSConnected()) && (myMidlet.gpsManager.IsGPSExists()))
				{
					myMidlet.gpsManager.ConnectBtGps();
				}
			}
		}
	}
	// ■■■■■■■■■■■■■■■■■■■■■■■■ СОХРАНЕНИЕ настроек GPS
	public void StoreSettings(DataOutputStream dtStream)
	{
		try
		{
			// RestoreSettings(DataInputStream) reads the type and then the URL in this same order;
			// write errors are dropped silently.
			dtStream.writeByte(typeConnection);
			dtStream.writeUTF(urlBtGPS);
		}
		catch (Exception e)
		{}
	}

	// ■■■■■■■■■■■■■■■■■■■■■■■■ ВЫРЕЗКА СОХРАНЕННЫХ ДАННЫХ настроек GPS
	public void RestoreSettings(DataInputStream dtStream)
	{
		// typeConnection is cleared before reading. A stream that fails on the first byte leaves
		// it at 0, while a failure on the URL keeps the new type and the old URL.
		typeConnection = 0;
		try
		{
			typeConnection = dtStream.readByte();
			urlBtGPS = dtStream.readUTF();
		}
		catch (Exception e)
		{}
	}

	/**
	 * ReconnectGPS returns true for an in-service location provider or for a non-empty saved URL;
	 * only otherwise does a device search start, after which the user chooses the receiver.
	 */
	public void ConnectBtGps()
	{
		if (btProvider == null) return;
		// Если соединение удалось - выходим
		if (ReconnectGPS() == true) return;
		// Иначе ищем устройства, и выбор устройства
		// остаётся за пользователем
		btProvider.SearchBTDevices();
	}

	public void DisconnectBtGps()
	{
		gpsReader.disconnectGPS();
	}

	public void Uninitialize()
	{
		// Settings are saved before the sources close, so that the last fix and the receiver URL
		// survive a restart.
		StoreSettings();
		gpsReader.disconnectGPS();
		if (locatProvider != null) locatProvider.disconnect();
	}

	public boolean ReconnectGPS()
	{
		// Если включена локационная база, коннектимся к ней
		if ((locatProvider != null) && (locatProvider.IsInService() == true))
		{
			if (locatProvider.isConnected() == false)
			{
				locatProvider.connect();
			}
			return true;
		}
		else
		{
			// Альтернативный GPS по Bluetooth
			if (btProvider == null) return false;
			// An empty URL means no receiver has been chosen, so ConnectBtGps falls back to a
			// device search.
			if (urlBtGPS.equals("") == true) return false;
			// Type 2 selects the Bluetooth connection, as in MakeBTConnection.
			gpsReader.connectGPS((byte) 2, urlBtGPS);
			return true;
		}
	}

	public void ReleaseByPauseApp()
	{
	}

	/* ****************************************************************************** **
	 ** Обработчик команд ** ****************************************************************************** */
	public void commandAction(Command command, Displayable disp)
	{
		// SELECT_COMMAND is included because the IMPLICIT list fires it when an item is activated
		// directly, not only through the OK command.
		if ((command == okListCommand) || (command == List.SELECT_COMMAND))
		{
			int selectedIx = deviceList.getSelectedIndex();
			nameBtGPS = deviceList.getString(selectedIx);
			if (nameBtGPS == null) nameBtGPS = "";
			// The chosen name is mapped back to a URL. A null result shows a warning box and
			// returns before the switch back to the map.
			urlBtGPS = btProvider.getConnectionURL(nameBtGPS);
			if (urlBtGPS == null)
			{
				urlBtGPS = "";
				messageBox.show(this, this, "Не верное устройство", MESS_BOX_INFO_SETTINGS, AlertType.WARNING,
						0);
				return;
			}
			MakeBTConnection(nameBtGPS, urlBtGPS);
		}

		// Reached for Back, for any other command, and after MakeBTConnection, which has already
		// switched to the map.
		myMidlet.SwitchDisplayable(null, myMidlet.mapDisplay);
		myMidlet.mapDisplay.repaint();
	}

	/* ****************************************************************************** **
	 ** Обработчик завершения работы с клавиатурой (MessageBox) ** ****************************************************************************** */
	public void confirmEvent(Displayable parent, boolean isNotEdit, int param)
	{
		Displayable dp = null;
		switch (param)
		{
			// ■■■■■■■■■■■■■■■■■■■ Потерян GPS
			case MESS_BOX_NO_BT_GPS :
			case MESS_BOX_INFO_SETTINGS :
			case MESS_BOX_SEARCH_ERR :
				dp = parent;
				// The three information boxes return to their parent only when it is the map,
				// search or address screen; any other parent goes back to the map.
				if ((dp != myMidlet.mapDisplay) && (dp != myMidlet.searchDisplay) && (dp != myMidlet.addrDisplay)) dp =
						myMidlet.mapDisplay;
				myMidlet.SwitchDisplayable(null, dp);
				break;
			case MESS_BOX_SEARCH_BT_GPS :
				// Dismissing the search box cancels the Bluetooth search and leaves the current
				// screen in place.
				btProvider.cancelSearch();
				break;
			case -1 :
				myMidlet.SwitchDisplayable(null, parent);
				break;
			default :
				break;
		}
	}

	public boolean MakeBTConnection(String nameBtGPS, String urlBtGPS)
	{
		this.nameBtGPS = nameBtGPS;
		this.urlBtGPS = urlBtGPS;
		// Stores the receiver so that StoreSettings persists it and ReconnectGPS reuses the URL;
		// the method returns true without checking whether the connection succeeded.
		typeConnection = 2;
		gpsReader.connectGPS((byte) 2, urlBtGPS);

		myMidlet.SwitchDisplayable(null, myMidlet.mapDisplay);
		return true;
	}

	// ////////////////////////////////////////////////////////////////
	// IGPSMessageListener, IGPSStateListener
	// ////////////////////////////////////////////////////////////////
	public synchronized void addGpsListener(IGPSStateListener listener)
	{
		gpsListeners.addElement(listener);
	}

	public synchronized void removeGpsListener(IGPSStateListener listener)
	{
		gpsListeners.removeElement(listener);
	}

	public void incorrectSource()
	{
		// Clears only the connection type; the saved URL is kept.
		typeConnection = 0;
		myMidlet.mapDisplay.repaint();
	}

	public void connectionFailed()
	{
		if (btProvider == null) return;
		// A failed connection starts a new device search, so the user can pick another receiver.
		btProvider.SearchBTDevices();
		myMidlet.mapDisplay.repaint();
	}

	public void stopGPSMessages()
	{
		gpsSymbol.StopGPSMessages();
		// Marking the status disconnected makes IsGPSConnected return false unless a search is
		// running, so FixGPS will try to reconnect.
		nPosStatus = GPS_DISCONNECTED;
		Enumeration en = gpsListeners.elements();
		while (en.hasMoreElements())
		{
			((IGPSStateListener) en.nextElement()).gpsStateChanged();
		}
		myMidlet.mapDisplay.repaint();
	}

	// ////////////////////////////////////////////////////////////////
	public void notifyGPSMessage(byte gpsQuality, boolean gpsWarning, double lon, double lat, float course,
			float speed, String gpsDate)
	{
		// Speeds below 1 are passed on, stored and tracked as 0, together with a course of 0; for
		// example, speed 0.7 and course 210 become 0 and 0.
		if (speed < 1)
		{
			speed = 0;
			course = 0;
		}
		int nRet = gpsSymbol.PutGPSMessage(gpsQuality, gpsWarning, lon, lat, course, speed);
		// From OK, result 5 only refreshes the timestamp, 6 or 7 store the fix and add a track
		// point, and any other result drops to LOST without storing. From LOST or DISCONNECTED, 6
		// or 7 store the fix and return to OK without a track point, so the first fix after a loss
		// is never tracked.
		switch (nPosStatus)
		{
			// ---------------------------------------- Запись в трек
			case GPS_OK :
				switch (nRet)
				{
					case 5 :
						lastPosition.timeRecord = System.currentTimeMillis();
						break;
					case 6 :
					case 7 :
						lastPosition.timeRecord = System.currentTimeMillis();
						lastPosition.gpsQuality = gpsQuality;
						lastPosition.gpsWarning = gpsWarning;
						// Fixed-point storage: lon 37.6173 becomes 376173000, and ±180 degrees
						// gives ±1,800,000,000, which fits an int.
						lastPosition.lon = (int) (10000000 * lon);
						lastPosition.lat = (int) (10000000 * lat);
						// The casts truncate, so a course of 123.9 is stored as 123.
						lastPosition.course = (short) course;
						lastPosition.speed = (short) speed;
						myMidlet.trackManager.AddTrackPoint(lat, lon, lastPosition.course, lastPosition.speed);
						break;
					default :
						nPosStatus = GPS_LOST;
						break;
				}
				break;
			// ---------------------------------------- Соединение потеряно или разорвано
			case GPS_LOST :
			case GPS_DISCONNECTED :
				switch (nRet)
				{
					case 6 :
					case 7 :
						lastPosition.timeRecord = System.currentTimeMillis();
						lastPosition.gpsQuality = gpsQuality;
						lastPosition.gpsWarning = gpsWarning;
						lastPosition.lon = (int) (10000000 * lon);
						lastPosition.lat = (int) (10000000 * lat);
						lastPosition.course = (short) course;
						lastPosition.speed = (short) speed;
						nPosStatus = GPS_OK;
						break;
					default :
						break;
				}
				break;
		}

		Enumeration en = gpsListeners.elements();
		while (en.hasMoreElements())
		{
			((IGPSStateListener) en.nextElement()).gpsStateChanged();
		}
		CounterNotifyGPS++;
		// Requests garbage collection on counts 10, 20, 30 and so on.
		if ((CounterNotifyGPS % 10) == 0) System.gc();
		myMidlet.mapDisplay.repaint();
	}

	////////////////////////////////////////////////////////////////////////////
	public boolean IsValidGPS()
	{
		if (nPosStatus != GPS_OK) return false;
		return true;
	}

	public boolean IsEmulatingMode()
	{
		return gpsReader.isEmulating();
	}

	public boolean IsDevicesInSearch()
	{
		if (btProvider == null) return false;
		return btProvider.IsDevicesInSearch();
	}

	public boolean IsGPSExists()
	{
		return (locatProvider != null) || (btProvider != null);
	}
	
	public boolean IsGPSConnected()
	{
		// An active device search counts as connected, so FixGPS does not start another connection
		// during the search.
		if (IsDevicesInSearch() == true) return true;
		if (nPosStatus == GPS_DISCONNECTED) return false;
		return true;
	}	

	public boolean GetCoordGPS(GeoPoint geoPoint)
	{
		if (nPosStatus != GPS_OK) return false;
		// Reverses the scaling: 557500000 / 10000000.0 gives 55.75. When the status is not OK,
		// geoPoint is left untouched.
		geoPoint.lat = lastPosition.lat / 10000000.0;
		geoPoint.lon = lastPosition.lon / 10000000.0;
		return true;
	}

	public void Draw(Graphics g, int gpsScreenX, int gpsScreenY, int flickCounter, int nameCode)
	{
		// Nothing is drawn until Initialize sets strGpsLocat to "GPS" or "LOC".
		if (strGpsLocat != null)
		{			
			gpsSymbol.Draw(g, gpsScreenX, gpsScreenY, flickCounter, nameCode, strGpsLocat);
		}
	}

	public MapPoint GetGPSSymbolSize()
	{
		return gpsSymbol.gpsSymbolSize;
	}

	// ---------------------------- сохранение настроек ---------------------------------
	public void StoreSettings()
	{
		// After the header the record holds a long timestamp, a quality byte, a warning boolean,
		// course and speed as shorts, lat and lon as ints, the name and URL as UTF, and then the
		// type byte; RestoreSettings() must read them in exactly this order.
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		DataOutputStream dtStream = new DataOutputStream(byteStream);
		try
		{
			// <----<<<<<<< Создаем заголовок записи
			RMSSupport.putRecHeader(dtStream, "MobGpsSettings");
			dtStream.writeLong(lastPosition.timeRecord);
			dtStream.writeByte(lastPosition.gpsQuality);
			dtStream.writeBoolean(lastPosition.gpsWarning);
			dtStream.writeShort(lastPosition.course);
			dtStream.writeShort(lastPosition.speed);
			dtStream.writeInt(lastPosition.lat);
			dtStream.writeInt(lastPosition.lon);

			dtStream.writeUTF(nameBtGPS);
			dtStream.writeUTF(urlBtGPS);
			dtStream.writeByte(typeConnection);

			dtStream.close();
			byteStream.close();
		}
		catch (Exception e)
		{
			// Any write failure discards the buffer, so no partial record is stored.
			byteStream = null;
		}
		if (byteStream == null) return;

		// Uses the same store name and the value 2 that RestoreSettings() passes to RecordDB and
		// getRecordDB.
		RMSSupport.putRecordDB("Setings", 2, byteStream.toByteArray());
	}

	// **************************************************
	// **************** RestoreSettings *****************
	// **************************************************
	private void RestoreSettings()
	{
		RecordDB recordDB = new RecordDB(2);
		int nPosToRead = RMSSupport.getRecordDB("Setings", recordDB);
		// A negative result leaves every field at its current value.
		if (nPosToRead < 0) return;
		ByteArrayInputStream byteStream = new ByteArrayInputStream(recordDB.dataRecord);
		DataInputStream dtStream = new DataInputStream(byteStream);
		try
		{
			dtStream.skipBytes(nPosToRead); // Пропускаем маркер последовательности

			// A read failure partway through keeps the fields already read and leaves the rest
			// unchanged.
			lastPosition.timeRecord = dtStream.readLong();
			lastPosition.gpsQuality = dtStream.readByte();
			lastPosition.gpsWarning = dtStream.readBoolean();
			lastPosition.course = dtStream.readShort();
			lastPosition.speed = dtStream.readShort();
			lastPosition.lat = dtStream.readInt();
			lastPosition.lon = dtStream.readInt();

			nameBtGPS = dtStream.readUTF();
			urlBtGPS = dtStream.readUTF();
			typeConnection = dtStream.readByte();

			dtStream.close();
			byteStream.close();
		}
		catch (Exception e)
		{}
	}
}
