package Main;

import static Main.Emulator.waitFor;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

import Devices.GPSReceiver;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class BluetoothTest
{
	private CityGuideMIDlet	midlet;

	@Test
	public void fixesFromTheChosenReceiverReachTheMap() throws Exception
	{
		System.setProperty("bluecove.stack", "emulator");
		EmulatorTestsHelper.startInProcessServer();
		EmulatorTestsHelper.runNewEmulatorStack(() -> stay(() -> GPSReceiver.main(new String[] {"src/main/resources/route.nmea"})));
		EmulatorTestsHelper.runNewEmulatorStack(() -> stay(() ->
		{
			// Threads of the program's own, and the test's, are on its emulated device.
			BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
			midlet = Emulator.start();
		}));
		waitFor(() -> (midlet != null) && (Display.getDisplay(midlet).getCurrent() == midlet.gpsManager.deviceList));
		GPSManager gpsManager = midlet.gpsManager;
		// The select key of the implicit list, as a user picks the receiver
		gpsManager.commandAction(List.SELECT_COMMAND, gpsManager.deviceList);
		waitFor(() -> midlet.trackManager.trackPoints.size() == 4);
		waitFor(() -> !gpsManager.IsGPSConnected());
	}

	interface Step
	{
		void run() throws Exception;
	}

	// Each emulated device lives as long as the thread that started it.
	private static void stay(Step step)
	{
		try
		{
			step.run();
			Thread.sleep(Long.MAX_VALUE);
		}
		catch (Exception e)
		{}
	}
}
