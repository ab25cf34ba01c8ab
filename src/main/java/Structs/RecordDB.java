/*
 * Record id together with the bytes RMSSupport.getRecordDB reads for it.
 */
package Structs;

public class RecordDB
{
	public int		recordId;
	public byte[]	dataRecord	= null;

	public RecordDB(int recordId)
	{
		this.recordId = recordId;
	}
}
