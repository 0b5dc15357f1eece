/*
 * Holds one packet and converts it to and from bytes through ByteWrapper. writeWire and readWire
 * handle the wire form in the same field order; it is shared by the socket and both store layouts.
 * toBytes and fromBytes append the store fields after it, and layout 1 stops after id, type and
 * status. Any change to a writer must be mirrored in its reader, or stored records and server
 * packets no longer parse.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A message packet: the header fields sent over the socket, its parts, and the bookkeeping the
 * record stores add. Layouts: 0 is a store record, 1 a messagebox entry; the wire layout is the
 * part both start with.
 */
public final class Message
{
  public byte version;
  public byte kind;
  public byte operation;
  public byte type;
  public byte status;

  public NamedData origin = new NamedData();
  public NamedData payload = new NamedData();
  public String address;
  public String corId;

  public Hashtable headers = new Hashtable();
  public Hashtable properties = new Hashtable();
  public MessagePart[] parts;

  public int id;
  public int refId;
  public int localId;
  public int displayIndex;
  public int size;
  public long globalId;
  public StatusRecord metadata;

  public Message()
  {
  }

  /** Reads the wire layout */
  public Message(ByteWrapper w) throws Exception
  {
    readWire(w);
    size = w.getLength();
  }

  public final byte[] toByteArray() throws Exception
  {
    ByteWrapper w = new ByteWrapper(256);
    writeWire(w);
    return w.toByteArray();
  }

  public final byte[] serialize() throws Exception
  {
    return toBytes(0);
  }

  /** Layout 1 is the messagebox entry; any other value the full store record */
  public final byte[] toBytes(int layout) throws Exception
  {
    ByteWrapper w = new ByteWrapper(256);
    writeWire(w);
    w.writeInt(id);
    w.writeByte(type);
    w.writeByte(status);
    // Layout 1 writes only the wire part plus id, type and status. Any other layout adds the
    // record ids, the optional status record behind a presence flag, and the properties table.
    if (layout != 1)
    {
      w.writeInt(refId);
      w.writeInt(localId);
      w.writeLong(globalId);
      w.writeInt(displayIndex);
      // The boolean tells the reader whether the status byte and timestamp follow.
      w.writeBoolean(metadata != null);
      if (metadata != null)
      {
        w.writeByte(metadata.status);
        w.writeLong(metadata.timestamp);
      }
      writeTable(w, properties);
    }
    return w.toByteArray();
  }

  public final void fromBytes(ByteWrapper w) throws Exception
  {
    fromBytes(w, 0);
  }

  public final void fromBytes(ByteWrapper w, int layout) throws Exception
  {
    readWire(w);
    id = w.readInt();
    type = w.readByte();
    status = w.readByte();
    if (layout != 1)
    {
      refId = w.readInt();
      localId = w.readInt();
      globalId = w.readLong();
      displayIndex = w.readInt();
      // Cleared first so that a record without the flag does not keep a status record from an
      // earlier read into the same object.
      metadata = null;
      if (w.readBoolean())
      {
        metadata = new StatusRecord();
        metadata.status = w.readByte();
        metadata.timestamp = w.readLong();
      }
      properties = readTable(w);
    }
    size = w.getLength();
  }

  private void writeWire(ByteWrapper w) throws Exception
  {
    w.writeByte(version);
    w.writeByte(kind);
    w.writeByte(operation);
    w.writeString(text(origin.name));
    // A null payload is written as length 0, and readWire turns length 0 back into null, so null
    // and empty payloads read back the same.
    byte[] data = payload.data == null ? new byte[0] : payload.data;
    w.writeInt(data.length);
    w.writeBytes(data);
    // Null strings are written as empty ones, so they read back as empty strings, not null.
    w.writeString(text(address));
    w.writeString(text(corId));
    writeTable(w, headers);
    // Null parts are written as a count of 0 and read back as an empty array.
    w.writeInt(parts == null ? 0 : parts.length);
    for (int i = 0; parts != null && i < parts.length; i++)
    {
      w.writeBoolean(parts[i].isText);
      // Missing part headers go out as an empty table, and missing part data as length 0.
      writeTable(w, parts[i].headers == null ? new Hashtable() : parts[i].headers);
      w.writeInt(parts[i].data == null ? 0 : parts[i].data.length);
      if (parts[i].data != null)
        w.writeBytes(parts[i].data);
    }
  }

  private void readWire(ByteWrapper w) throws Exception
  {
    version = w.readByte();
    kind = w.readByte();
    operation = w.readByte();
    origin.name = w.readString();
    int length = w.readInt();
    payload.data = length == 0 ? null : w.readBytes(length);
    address = w.readString();
    corId = w.readString();
    headers = readTable(w);
    parts = new MessagePart[w.readInt()];
    for (int i = 0; i < parts.length; i++)
    {
      parts[i] = new MessagePart();
      parts[i].isText = w.readBoolean();
      parts[i].headers = readTable(w);
      // Unlike the payload, part data of length 0 reads back as an empty array, not null.
      parts[i].data = w.readBytes(w.readInt());
    }
  }

  private static String text(String s)
  {
    return s == null ? "" : s;
  }

  private static void writeTable(ByteWrapper w, Hashtable table) throws Exception
  {
    // Every key and value must be a String, since both are cast before writing. The count goes
    // first so readTable knows how many pairs follow. Hashtable order is not fixed, so equal
    // tables may give different bytes.
    w.writeInt(table.size());
    Enumeration e = table.keys();
    while (e.hasMoreElements())
    {
      String key = (String) e.nextElement();
      w.writeString(key);
      w.writeString((String) table.get(key));
    }
  }

  private static Hashtable readTable(ByteWrapper w) throws Exception
  {
    Hashtable table = new Hashtable();
    int count = w.readInt();
    for (int i = 0; i < count; i++)
    {
      String key = w.readString();
      // A repeated key keeps the last value read.
      table.put(key, w.readString());
    }
    return table;
  }

  /** Part 0 as text */
  public final String getBody()
  {
    try
    {
      // Falls back to an empty string when there are no parts, part 0 has no data, or decoding
      // throws.
      if (parts != null && parts.length > 0 && parts[0].data != null)
        return new String(parts[0].data, ByteWrapper.charset);
    }
    catch (Exception e)
    {
    }
    return "";
  }

  public final String getAddress()
  {
    return address;
  }

  public final String getRecipients()
  {
    return text((String) headers.get("Người nhận"));
  }

  /** The recipients other than alias (all of them when alias is null) */
  public final String[] getRecipients(String alias)
  {
    // Moves the kept names to the front of the split array, then copies that many into a fitting
    // array. Null entries, empty entries and alias are dropped.
    String[] all = split(getRecipients());
    int count = 0;
    for (int i = 0; i < all.length; i++)
    {
      if (all[i] != null && all[i].length() > 0 && !all[i].equals(alias))
        all[count++] = all[i];
    }
    String[] result = new String[count];
    System.arraycopy(all, 0, result, 0, count);
    return result;
  }

  /** The number of parties named in the recipients header */
  public final int getPartyCount()
  {
    // Passing null drops only null and empty entries, so every named recipient counts.
    return getRecipients(null).length;
  }

  private static String[] split(String s)
  {
    // One more item than there are commas: a,b,c has two commas and gives 3.
    int items = 1;
    for (int i = s.indexOf(','); i >= 0; i = s.indexOf(',', i + 1))
      items++;
    return TextUtil.split(s, ',', items);
  }

  /** Text shown for an incoming message */
  public final String getSummary()
  {
    return "Từ: " + text(address) + "\n" + getBody();
  }

  /** Text shown for a sent message */
  public final String getSentText()
  {
    return "Tới: " + text((String) headers.get("Recipients")) + "\n" + getBody();
  }

  public final String toString()
  {
    return getBody();
  }
}
