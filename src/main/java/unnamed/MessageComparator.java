/*
 * Sorts record-store records by the message id inside each record, smaller ids first. Each
 * comparison parses both records in full, and a record that fails to parse counts as id 0.
 */
package unnamed;

import javax.microedition.rms.RecordComparator;

/** Orders store records by their message id, oldest first */
public final class MessageComparator implements RecordComparator
{
  public int compare(byte[] rec1, byte[] rec2)
  {
    int id1 = idOf(rec1);
    int id2 = idOf(rec2);
    if (id1 == id2)
      return RecordComparator.EQUIVALENT;
    return id1 < id2 ? RecordComparator.PRECEDES : RecordComparator.FOLLOWS;
  }

  private static int idOf(byte[] record)
  {
    try
    {
      Message m = new Message();
      m.fromBytes(new ByteWrapper(record));
      return m.id;
    }
    catch (Exception e)
    {
      return 0;
    }
  }
}
