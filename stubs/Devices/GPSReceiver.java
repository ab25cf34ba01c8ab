// Stand-in for a Bluetooth GPS receiver (a device). Run it in a JVM of its own with
// -Dbluecove.stack=emulator: it offers a serial port service and writes the lines of the file
// named by its argument to each client, a second after each $GPRMC line, then closes that
// connection. With no argument it offers no service, as a device that is not a GPS receiver.
package Devices;

import com.intel.bluetooth.MicroeditionConnector;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.OutputStream;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

public class GPSReceiver
{
	public static void main(String[] args) throws Exception
	{
		LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
		System.out.println(LocalDevice.getLocalDevice().getFriendlyName());
		if (args.length == 0) Thread.sleep(Long.MAX_VALUE);
		StreamConnectionNotifier notifier = (StreamConnectionNotifier) MicroeditionConnector
				.open("btspp://localhost:1101;name=GPS");
		while (true)
		{
			StreamConnection connection = notifier.acceptAndOpen();
			BufferedReader reader = new BufferedReader(new FileReader(args[0]));
			try
			{
				OutputStream out = connection.openOutputStream();
				String line;
				while ((line = reader.readLine()) != null)
				{
					out.write((line + "\r\n").getBytes());
					out.flush();
					if (line.startsWith("$GPRMC")) Thread.sleep(1000);
				}
				out.close();
			}
			catch (Exception e)
			{}
			reader.close();
			connection.close();
		}
	}
}
