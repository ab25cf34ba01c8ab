package Utilities;

import Structs.RecordDB;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

public class RMSSupport
{
	public static void putRecHeader(DataOutputStream dtStream, String name) throws IOException
	{
		dtStream.writeUTF(name);
	}

	public static void putRecordDB(String storeName, int recordId, byte[] data)
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore(storeName, true);
			while (store.getNextRecordID() <= recordId)
				store.addRecord(null, 0, 0);
			store.setRecord(recordId, data, 0, data.length);
			store.closeRecordStore();
		}
		catch (Exception e)
		{}
	}

	/**
	 * Returns the offset just past the marker written by putRecHeader, or -1 when the store, the
	 * record or its marker is missing.
	 */
	public static int getRecordDB(String storeName, RecordDB recordDB)
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore(storeName, false);
			recordDB.dataRecord = store.getRecord(recordDB.recordId);
			store.closeRecordStore();
			// The marker is a writeUTF string: its length in two bytes, then its bytes.
			int nPos = 2 + (((recordDB.dataRecord[0] & 0xFF) << 8) | (recordDB.dataRecord[1] & 0xFF));
			if (nPos <= recordDB.dataRecord.length) return nPos;
		}
		catch (Exception e)
		{}
		return -1;
	}
}
