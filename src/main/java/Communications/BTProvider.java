/*
 * Searches for nearby Bluetooth devices and finds the serial port service URL of the one the user
 * picks. SearchBTDevices clears GPSManager's device list and starts an inquiry. Each
 * deviceDiscovered call then appends a name to that list and the RemoteDevice to devices, so entry
 * i in one matches entry i in the other. inquiryCompleted either shows the list or a "not found"
 * box. getConnectionURL blocks on this object's monitor until serviceSearchCompleted wakes it, and
 * it reads the URL that servicesDiscovered left in serviceURL.
 */
package Communications;

import Main.CityGuideMIDlet;
import Main.GPSManager;

import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.lcdui.AlertType;

/**
 * Finds Bluetooth devices for GPSManager's device list and the serial port service of the one
 * chosen.
 */
public class BTProvider implements DiscoveryListener
{
	private CityGuideMIDlet	myMidlet;
	private LocalDevice		localDevice;
	private DiscoveryAgent	discoveryAgent;
	/**
	 * Kept index-aligned with gpsManager.deviceList: both are cleared together and appended
	 * together.
	 */
	private Vector			devices		= new Vector();
	/**
	 * True from the start of an inquiry until inquiryCompleted runs or the inquiry fails to start.
	 */
	private boolean			bInSearch	= false;
	private String			serviceURL	= null;

	public BTProvider(CityGuideMIDlet midlet) throws BluetoothStateException
	{
		myMidlet = midlet;
		localDevice = LocalDevice.getLocalDevice();
		discoveryAgent = localDevice.getDiscoveryAgent();
	}

	public String getAddress()
	{
		return localDevice.getBluetoothAddress();
	}

	public void SearchBTDevices()
	{
		GPSManager gpsManager = myMidlet.gpsManager;
		// Both lists are cleared before the inquiry so their indexes stay aligned.
		gpsManager.deviceList.deleteAll();
		devices.removeAllElements();
		gpsManager.messageBox.show(myMidlet.mapDisplay, gpsManager, "Поиск GPS приемника...",
				GPSManager.MESS_BOX_SEARCH_BT_GPS, AlertType.INFO, 0);
		try
		{
			// Set before the inquiry starts, so an inquiryCompleted that arrives early is not
			// overwritten afterwards.
			bInSearch = true;
			discoveryAgent.startInquiry(DiscoveryAgent.GIAC, this);
		}
		catch (BluetoothStateException e)
		{
			bInSearch = false;
			gpsManager.messageBox.show(myMidlet.mapDisplay, gpsManager, "Ошибка поиска устройств",
					GPSManager.MESS_BOX_SEARCH_ERR, AlertType.ERROR, 0);
		}
	}

	public boolean IsDevicesInSearch()
	{
		return bInSearch;
	}

	public void cancelSearch()
	{
		discoveryAgent.cancelInquiry(this);
	}

	/**
	 * Searches the device of that name for a serial port service and returns its URL, or null.
	 */
	public synchronized String getConnectionURL(String name)
	{
		// Reset so that a name with no match, or a device without the service, gives null.
		serviceURL = null;
		for (int i = 0; i < devices.size(); i++)
		{
			// Matches on the list text, so if two devices share a name, only the first one is
			// searched.
			if (!name.equals(myMidlet.gpsManager.deviceList.getString(i))) continue;
			try
			{
				discoveryAgent.searchServices(null, new UUID[] {new UUID(0x1101)}, (RemoteDevice) devices.elementAt(i),
						this);
				// Releases the monitor until serviceSearchCompleted calls notifyAll. If
				// searchServices throws, the wait is skipped and the method returns null.
				wait();
			}
			catch (Exception e)
			{}
			break;
		}
		return serviceURL;
	}

	public void deviceDiscovered(RemoteDevice device, DeviceClass deviceClass)
	{
		String name;
		try
		{
			// With false the stack may answer from its cache; if the lookup fails, the address is
			// shown instead.
			name = device.getFriendlyName(false);
		}
		catch (Exception e)
		{
			name = device.getBluetoothAddress();
		}
		devices.addElement(device);
		myMidlet.gpsManager.deviceList.append(name, null);
	}

	public void inquiryCompleted(int discType)
	{
		bInSearch = false;
		GPSManager gpsManager = myMidlet.gpsManager;
		if (devices.size() > 0) myMidlet.SwitchDisplayable(null, gpsManager.deviceList);
		else gpsManager.messageBox.show(myMidlet.mapDisplay, gpsManager, "GPS приемник не найден",
				GPSManager.MESS_BOX_NO_BT_GPS, AlertType.INFO, 0);
	}

	public void servicesDiscovered(int transID, ServiceRecord[] records)
	{
		// Only the first record is used; its URL asks for neither authentication nor encryption.
		serviceURL = records[0].getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
	}

	public synchronized void serviceSearchCompleted(int transID, int respCode)
	{
		// Wakes getConnectionURL whether or not any service was found.
		notifyAll();
	}
}
