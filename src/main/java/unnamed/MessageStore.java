/*
 * Keeps messages, contacts and preferences in MIDP record stores, with a static table that maps
 * each store name to its open RecordStore or to a marker until openStore first opens it. init must
 * run before anything else: on first run it creates and opens every store, otherwise it only
 * registers the names that exist. Each stored message has two records, a messagebox entry and a
 * record in a named box that points to the entry through refId, and keys of the form "id-refId"
 * join them again. Preference writes and messagebox deletions are deferred: putPref and the delete
 * methods call scheduleSync, whose repeating timer task (run) rewrites the single preferences
 * record and removes queued messagebox entries.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Instances exist only as the timer task created by scheduleSync; all state is static, so every
 * instance works on the same tables.
 */
public final class MessageStore extends TimerTask
{
  /**
   * Used both as the first delay and as the repeat period of the sync timer.
   */
  private static int syncIntervalMs = 2000;

  /**
   * Set by init and used to show alerts, including those raised from the timer thread.
   */
  private static AppController logger;

  /**
   * Names of the record stores; preferences and messagebox are internal, and getStoreNames leaves
   * them out.
   */
  private static String preferencesStoreName = "WEXT_PREFERENCES";
  public static String inboxStore = "WEXT_INBOX";
  public static String contactsStore = "WEXT_CONTACTS";
  private static String nonWextContactsStore = "NON_WEXT_CONTACTS";
  public static String draftboxStore = "WEXT_DRAFTBOX";
  public static String outboxStore = "WEXT_OUTBOX";
  public static String sentboxStore = "WEXT_SENTBOX";
  private static String reportboxStore = "WEXT_REPORTBOX";
  private static String messageboxStore = "WEXT_MESSAGEBOX";

  // Store name to its open RecordStore, or emptySentinel until it is opened
  private static Hashtable openStores;

  /**
   * Built with new String so it is a distinct object, compared only by identity with != or ==, so
   * it can never be mistaken for an open RecordStore.
   */
  private static String emptySentinel = new String("");

  // Timer to handle background flushing of storage
  private static Timer syncTimer = null;

  /**
   * Maps a sentbox message's corId to its record id; appendMessage adds to it for the sentbox,
   * forEachMessage rebuilds it and deleteMessages clears it.
   */
  public static Hashtable corIdToId;

  /**
   * Queue of messagebox record ids awaiting deletion, with key and value both the refId so
   * duplicates collapse; always accessed while synchronized on itself.
   */
  private static Hashtable pendingDeletes;

  /**
   * Reports the free space of the preferences store, opening it if needed.
   */
  public static long getAvailableSize() throws Exception
  {
    RecordStore store = openStore(preferencesStoreName);
    return store.getSizeAvailable();
  }

  /**
   * Only stores already opened are counted; names still holding the marker add nothing, so the
   * total grows as more stores are used.
   */
  public static long getTotalSize() throws Exception
  {
    long value = 0;
    Enumeration e = openStores.keys();
    while (e.hasMoreElements())
    {
      String id = (String) e.nextElement();
      Object o;
      if ((o = openStores.get(id)) != emptySentinel)
      {
        RecordStore store = (RecordStore) o;
        value += store.getSize();
      }
    }
    return value;
  }

  /**
   * Each store is handled in its own try, so a failure to close or delete one is swallowed and the
   * loop moves on to the next.
   */
  public static void resetStores() throws Exception
  {
    Enumeration e = openStores.keys();
    while (e.hasMoreElements())
    {
      try
      {
        String id = (String) e.nextElement();
        Object o;
        if ((o = openStores.get(id)) != emptySentinel)
        {
          try
          {
            RecordStore store = (RecordStore) o;
            store.closeRecordStore();
          }
          catch (Exception e2)
          {
          }
        }
        // Runs for marker entries too, so stores never opened in this session are deleted as well.
        RecordStore.deleteRecordStore(id);
      }
      catch (Exception ex)
      {
      }
    }
    // Every store, including preferences, has just been deleted, so init takes the first-run path
    // and recreates all of them; the cached preferences go with them.
    preferences = null;
    init(logger);
  }

  /**
   * Guards the dirty flag shared by putPref and the timer task.
   */
  private static Object lock = new Object();

  /**
   * Must be called before any other method, since it builds openStores, corIdToId and
   * pendingDeletes.
   */
  public static void init(AppController l) throws Exception
  {
    RecordStore store;
    boolean freshStart = true;

    logger = l;

    try
    {
      // Opening with create false throws RecordStoreNotFoundException when the store is absent,
      // which skips the next line and leaves freshStart true.
      if ((store = RecordStore.openRecordStore(preferencesStoreName, false)) != null)
      {
        store.closeRecordStore();
      }
      freshStart = false;
    }
    catch (RecordStoreNotFoundException ex)
    {
    }

    openStores = new Hashtable();

    // On first run all nine stores are created and kept open, so openStore never has to open them
    // later.
    if (freshStart == true)
    {
      openStores.put(inboxStore, RecordStore.openRecordStore(inboxStore, true));
      openStores.put(contactsStore, RecordStore.openRecordStore(contactsStore, true));
      openStores.put(nonWextContactsStore, RecordStore.openRecordStore(nonWextContactsStore, true));
      openStores.put(draftboxStore, RecordStore.openRecordStore(draftboxStore, true));
      openStores.put(outboxStore, RecordStore.openRecordStore(outboxStore, true));
      openStores.put(sentboxStore, RecordStore.openRecordStore(sentboxStore, true));
      openStores.put(reportboxStore, RecordStore.openRecordStore(reportboxStore, true));
      openStores.put(messageboxStore, RecordStore.openRecordStore(messageboxStore, true));
      openStores.put(preferencesStoreName, RecordStore.openRecordStore(preferencesStoreName, true));
    }
    else
    {
      // Only stores that already exist get a marker; a name missing here makes openStore return
      // null later.
      String ids[] = RecordStore.listRecordStores();
      for (int i = 0; i < ids.length; i++)
      {
        openStores.put(ids[i], emptySentinel);
      }
    }

    corIdToId = new Hashtable();
    pendingDeletes = new Hashtable();
  }

  /**
   * Returns a fixed array of seven slots filled in Hashtable order; on first run exactly the seven
   * non-internal stores fill it, and any unused slots stay null.
   */
  public static String[] getStoreNames()
  {
    String[] result = new String[7];
    int count = 0;
    String id;
    Enumeration e = openStores.keys();
    while (e.hasMoreElements())
    {
      id = (String) e.nextElement();
      if (id.equals(preferencesStoreName) == false && id.equals(messageboxStore) == false)
      {
        result[count++] = id;
      }
    }
    return result;
  }

  /**
   * Locks the box and then the messagebox while writing both records. Example: messagebox next id
   * 5, box next id 12 gives an entry with id 5, then a box record with refId 5, id, localId and
   * corId "12".
   */
  public static void storeMessage(String name, Message message) throws Exception
  {
    RecordStore store = openStore(name);
    RecordStore messageBox = openStore(messageboxStore);

    synchronized (store)
    {
      synchronized (messageBox)
      {
        // Messagebox entries to denote the deliveries for messages
        message.id = messageBox.getNextRecordID();
        // Format 1 is the messagebox form; readMessageBox and describeStores read it back with
        // fromBytes(..., 1).
        byte[] bytes = message.toBytes(1);
        messageBox.addRecord(bytes, 0, bytes.length);

        // The stored message refers back to its messagebox entry
        message.refId = message.id;
        // getNextRecordID gives the id the following addRecord will get, so while the lock is held
        // the id written inside the record matches its record id.
        message.id = store.getNextRecordID();
        message.localId = message.id;
        message.corId = new Integer(message.id).toString();
        bytes = message.serialize();
        store.addRecord(bytes, 0, bytes.length);
      }
    }
  }

  public static Hashtable contacts;

  /**
   * Rebuilds the contact cache from scratch; each record holds two UTF strings, first then second.
   */
  public static void loadContacts() throws Exception
  {
    contacts = new Hashtable();
    RecordStore store = openStore(contactsStore);
    synchronized (store)
    {
      RecordEnumeration e = store.enumerateRecords(null, null, false);
      while (e.hasNextElement())
      {
        TextPair pair = new TextPair();
        byte[] record = store.getRecord(e.nextRecordId());
        ByteArrayInputStream bais = new ByteArrayInputStream(record);
        DataInputStream dis = new DataInputStream(bais);
        pair.first = dis.readUTF();
        pair.second = dis.readUTF();
        dis.close();
        putContact(pair);
      }
    }
  }

  /**
   * Keyed by the second string, so of two contacts with the same second value only the later one
   * stays in the cache.
   */
  private static void putContact(TextPair pair)
  {
    contacts.put(pair.getSecond(), pair);
  }

  /**
   * Always adds a new record, even for an existing contact, while the cache entry for that key is
   * replaced.
   */
  public static void saveContact(TextPair pair) throws Exception
  {
    RecordStore store = openStore(contactsStore);
    synchronized (store)
    {
      ByteArrayOutputStream outputBytes = new ByteArrayOutputStream();
      DataOutputStream outputObject = new DataOutputStream(outputBytes);
      outputObject.writeUTF(pair.getFirst());
      outputObject.writeUTF(pair.getSecond());
      outputObject.close();
      byte[] bytes = outputBytes.toByteArray();
      store.addRecord(bytes, 0, bytes.length);
    }
    putContact(pair);
  }

  /**
   * The message takes the next record id; a nonzero localId is kept. Outbox messages without a
   * globalId get the base client id plus the record id, e.g. base 1000000 and id 7 give 1000007.
   */
  public static int appendMessage(String name, Message message) throws Exception
  {
    RecordStore store = openStore(name);
    synchronized (store)
    {
      message.id = store.getNextRecordID();
      if (message.localId == 0)
      {
        message.localId = message.id;
      }
      if (name.compareTo(outboxStore) == 0 && message.globalId == 0)
      {
        // Determine a suitable global id for outbound messages
        message.globalId = getLongPref("Wext.BaseClientID", 0) + message.id;
      }
      byte[] bytes = message.serialize();
      store.addRecord(bytes, 0, bytes.length);
      if (name.compareTo(sentboxStore) == 0)
      {
        corIdToId.put(message.corId, new Integer(message.id));
      }
    }
    return message.id;
  }

  /**
   * deleteRecord reports its failures instead of throwing, so the append still runs; the message
   * then gets a new record id.
   */
  public static int replaceMessage(String name, Message message) throws Exception
  {
    deleteRecord(name, message.id);
    return appendMessage(name, message);
  }

  /**
   * Key "12-5" deletes record 12 from the box and queues messagebox entry 5. A bad key or missing
   * record is swallowed, and nothing is queued, since the exception comes before the put.
   */
  public static void deleteMessage(String name, String key) throws Exception
  {
    RecordStore store = openStore(name);
    openStore(messageboxStore);
    // Messagebox entries are removed later by the sync task
    synchronized (store)
    {
      try
      {
        int delimiter = key.indexOf("-");
        int id = Integer.parseInt(key.substring(0, delimiter));
        int refId = Integer.parseInt(key.substring(delimiter + 1));
        store.deleteRecord(id);

        synchronized (pendingDeletes)
        {
          pendingDeletes.put(new Integer(refId), new Integer(refId));
        }
        scheduleSync();
      }
      catch (Exception ex)
      {
      }
    }
  }

  /**
   * Each key is handled as in deleteMessage, and a bad key only skips itself. The whole batch is
   * queued before one new timer is started.
   */
  public static void deleteMessages(String name, String[] keys) throws Exception
  {
    RecordStore store = openStore(name);
    openStore(messageboxStore);
    if (syncTimer != null)
    {
      // A cancelled Timer cannot schedule again, so the field is cleared so that scheduleSync
      // creates a new one.
      syncTimer.cancel();
      syncTimer = null;
    }
    synchronized (store)
    {
      try
      {
        for (int i = 0; i < keys.length; i++)
        {
          try
          {
            int delimiter = keys[i].indexOf("-");
            int id = Integer.parseInt(keys[i].substring(0, delimiter));
            int refId = Integer.parseInt(keys[i].substring(delimiter + 1));
            store.deleteRecord(id);

            synchronized (pendingDeletes)
            {
              pendingDeletes.put(new Integer(refId), new Integer(refId));
            }
          }
          catch (Exception ex)
          {
          }
        }
        if (name.compareTo(sentboxStore) == 0)
        {
          // The whole sentbox map is dropped, not just the deleted entries; forEachMessage
          // rebuilds it.
          corIdToId.clear();
        }
      }
      catch (Exception ex)
      {
        logger.showAlert("Error on looping store clear" + ex.toString());
      }
    }
    scheduleSync();
  }

  /**
   * Failures are reported as alerts rather than thrown.
   */
  public static void deleteRecord(String name, int id) throws Exception
  {
    RecordStore store = openStore(name);
    synchronized (store)
    {
      try
      {
        store.deleteRecord(id);
      }
      catch (Exception ex)
      {
        logger.showAlert("Error on marker message deletion" + ex.toString());
      }
    }
  }

  /**
   * With key "12-5", messagebox entry 5 is the base message; when name is given, metadata and
   * properties of record 12 in that box are laid over it. Any failure is rethrown with the key in
   * its text.
   */
  public static Message readMessage(String name, String key) throws Exception
  {
    try
    {
      int delimiter = key.indexOf("-");
      int id = Integer.parseInt(key.substring(0, delimiter));
      int refId = Integer.parseInt(key.substring(delimiter + 1));
      Message message = readMessageBox(refId);
      if (name != null)
      {
        Message temp = readMessageRecord(name, id);
        message.metadata = temp.metadata;
        Enumeration e = temp.properties.keys();
        while (e.hasMoreElements())
        {
          String propertyName = (String) e.nextElement();
          String propertyValue = (String) temp.properties.get(propertyName);
          message.properties.put(propertyName, propertyValue);
        }
      }
      return message;
    }
    catch (Exception e)
    {
      throw new Exception("Không thể lấy dữ liệu tin nhắn '" + key + "' " + e.toString());
    }
  }

  /**
   * Reads a messagebox entry in format 1, wrapping any failure in an exception naming the id.
   */
  public static Message readMessageBox(int messageRefId) throws Exception
  {
    try
    {
      RecordStore store = openStore(messageboxStore);
      Message message = new Message();
      byte[] bytes = store.getRecord(messageRefId);
      message.fromBytes(new ByteWrapper(bytes), 1);
      return message;
    }
    catch (Exception e)
    {
      throw new Exception("Không thể lấy dữ liệu tin nhắn '" + new Integer(messageRefId) + "' " + e.toString());
    }
  }

  /**
   * Reads a box record in the default format, without locking the store.
   */
  public static Message readMessageRecord(String name, int messageId) throws Exception
  {
    RecordStore store = openStore(name);
    Message message = new Message();
    byte[] bytes = store.getRecord(messageId);
    message.fromBytes(new ByteWrapper(bytes));
    return message;
  }

  /**
   * Hands every record of the box to the controller in the order set by MessageComparator. For the
   * sentbox, corIdToId is rebuilt from the records read; unreadable records are reported and
   * skipped.
   */
  public static void forEachMessage(String name, AppController controller) throws Exception
  {
    RecordStore store = openStore(name);
    MessageComparator idComparator = new MessageComparator();
    RecordEnumeration e = store.enumerateRecords(null, idComparator, false);
    e.numRecords();
    if (name.compareTo(sentboxStore) == 0)
    {
      corIdToId.clear();
    }
    while (e.hasNextElement())
    {
      try
      {
        Message m1 = new Message();
        byte[] bytes = e.nextRecord();
        m1.fromBytes(new ByteWrapper(bytes));
        if (name.compareTo(sentboxStore) == 0 && m1.corId != null)
        {
          corIdToId.put(m1.corId, new Integer(m1.id));
        }
        controller.addMessageRow(m1);
      }
      catch (Exception ex)
      {
        logger.showAlert("Error on GetMessages " + ex.toString());
      }
    }
  }

  // Preferences are loadable from store on demand.
  private static Hashtable preferences;

  /**
   * putPref stores a literal in place of null, and this identity check maps it back to null; an
   * absent name gives the default.
   */
  public static byte[] getBytesPref(String name, byte[] defaultValue) throws Exception
  {
    if (preferences == null)
    {
      loadPreferences();
    }
    Object result;
    if ((result = preferences.get(name)) == "")
    {
      return null;
    }
    if (result == null)
    {
      return defaultValue;
    }
    return (byte[]) result;
  }

  /**
   * The stored value is cast to byte[], so the name must have been written with putLongPref or as
   * bytes.
   */
  public static long getLongPref(String name, long defaultValue) throws Exception
  {
    if (preferences == null)
    {
      loadPreferences();
    }
    Object result;
    if ((result = preferences.get(name)) == null)
    {
      return defaultValue;
    }
    return ByteWrapper.bytesToLong((byte[]) result);
  }

  /**
   * The stored value is cast to String, so it must have been written with putStringPref.
   */
  public static String getStringPref(String name, String defaultValue) throws Exception
  {
    if (preferences == null)
    {
      loadPreferences();
    }
    Object result;
    if ((result = preferences.get(name)) == null)
    {
      return defaultValue;
    }
    return (String) result;
  }

  /**
   * Like getLongPref, but decodes with ByteWrapper.bytesToInt.
   */
  public static int getIntPref(String name, int defaultValue) throws Exception
  {
    if (preferences == null)
    {
      loadPreferences();
    }
    Object result;
    if ((result = preferences.get(name)) == null)
    {
      return defaultValue;
    }
    return ByteWrapper.bytesToInt((byte[]) result);
  }

  public static void putLongPref(String name, long value) throws Exception
  {
    putPref(name, ByteWrapper.longToBytes(value));
  }

  public static void putIntPref(String name, int value) throws Exception
  {
    putPref(name, ByteWrapper.intToBytes(value));
  }

  public static void putBytesPref(String name, byte[] value) throws Exception
  {
    putPref(name, value);
  }

  public static void putStringPref(String name, String value) throws Exception
  {
    putPref(name, value);
  }

  /**
   * Starts a timer only when none is running; the task first fires after syncIntervalMs and then
   * repeats at that period until deleteMessages cancels it.
   */
  private static void scheduleSync()
  {
    if (syncTimer == null)
    {
      syncTimer = new Timer();
      MessageStore task = new MessageStore();
      // Periodically flush preferences and pending messagebox deletions
      syncTimer.schedule(task, syncIntervalMs, syncIntervalMs);
    }
  }

  /**
   * Set by putPref and cleared by run once the preferences record is written.
   */
  private static boolean dirty = false;

  /**
   * Runs on the timer thread in two phases: the preferences write when dirty, then the queued
   * messagebox deletions.
   */
  public final void run()
  {
    synchronized (lock)
    {
      if (dirty == true)
      {
        try
        {
          RecordStore store = openStore(preferencesStoreName);
          synchronized (store)
          {
            int size = preferences.size();
            // Sizes the buffer at 60 bytes per entry, e.g. 180 for three preferences.
            ByteWrapper wrapper = new ByteWrapper((size << 1) * 30);
            // Layout: entry count, then per entry the key and a type byte, 0 followed by length
            // and bytes, or 1 followed by a string; loadPreferences and describeStores read the
            // same layout.
            wrapper.writeInt(size);
            Enumeration e = preferences.keys();
            while (e.hasMoreElements())
            {
              String key = (String) e.nextElement();
              Object value = preferences.get(key);
              wrapper.writeString(key);
              if (value instanceof byte[])
              {
                wrapper.writeByte((byte) 0);
                byte[] bytes = (byte[]) value;
                wrapper.writeInt(bytes.length);
                wrapper.writeBytes(bytes);
              }
              else
              {
                wrapper.writeByte((byte) 1);
                wrapper.writeString((String) value);
              }
            }
            byte[] data = wrapper.toByteArray();
            // The store holds a single record, so an existing one is deleted and the new data
            // added in its place.
            if (store.getNumRecords() == 0)
            {
              store.addRecord(data, 0, data.length);
            }
            else
            {
              // There can ONLY BE ONE!
              RecordEnumeration records = store.enumerateRecords(null, null, false);
              store.deleteRecord(records.nextRecordId());
              store.addRecord(data, 0, data.length);
            }
          }
          // Reset only once written, so a failed write is tried again on the next run.
          dirty = false;
        }
        catch (Exception e)
        {
        }
      }
    }
    // The deletion phase runs whether or not preferences were dirty.
    int count = 0;
    synchronized (pendingDeletes)
    {
      if (pendingDeletes.size() == 0)
      {
        // An empty queue returns early, so no alert is shown.
        return;
      }
      try
      {
        Enumeration e = pendingDeletes.keys();
        while (e.hasMoreElements())
        {
          int messageRefId = ((Integer) e.nextElement()).intValue();
          RecordStore store = openStore(messageboxStore);
          synchronized (store)
          {
            try
            {
              store.deleteRecord(messageRefId);
              count++;
            }
            catch (Exception ex)
            {
              // An entry that cannot be deleted, e.g. one already removed, is reported and dropped.
              logger.showAlert("Lỗi xóa hộp thư tin nhắn" + ex.toString());
            }
          }
        }
        // The queue is cleared once every entry has been tried.
        pendingDeletes.clear();
      }
      catch (Exception e)
      {
        logger.showAlert("Lỗi xóa hộp thư tin nhắn" + e.toString());
      }
    }
    // Reports how many entries were removed on each run that found queued entries.
    logger.showAlert(new Integer(count).toString() + " messages successfully deleted");
  }

  /**
   * Only updates the cache and marks it dirty; the record is written by the next timer run.
   */
  private static void putPref(String name, Object value) throws Exception
  {
    if (preferences == null)
    {
      loadPreferences();
    }
    if (value == null)
    {
      value = "";
    }
    synchronized (preferences)
    {
      preferences.put(name, value);
    }

    // Delay the storage of preferences until later
    scheduleSync();

    synchronized (lock)
    {
      dirty = true;
    }
  }

  /**
   * Replaces the cache; an empty store gives an empty table, otherwise the first record is decoded
   * with the layout written by run.
   */
  private static void loadPreferences() throws Exception
  {
    preferences = new Hashtable();
    RecordStore store = openStore(preferencesStoreName);
    if (store.getNumRecords() == 0)
    {
      return;
    }
    RecordEnumeration e = store.enumerateRecords(null, null, false);
    ByteWrapper wrapper = new ByteWrapper(e.nextRecord());
    int size = wrapper.readInt();
    for (int i = 0; i < size; i++)
    {
      String key = wrapper.readString();
      byte type = wrapper.readByte();
      if (type == 0)
      {
        int len = wrapper.readInt();
        preferences.put(key, wrapper.readBytes(len));
      }
      else
      {
        String str = wrapper.readString();
        preferences.put(key, str);
      }
    }
  }

  /**
   * A marker entry is opened without create and cached in the table; a name absent from the table
   * yields null.
   */
  private static RecordStore openStore(String id) throws Exception
  {
    RecordStore store;
    Object entry;
    if ((entry = openStores.get(id)) == emptySentinel)
    {
      store = RecordStore.openRecordStore(id, false);
      openStores.put(id, store);
    }
    else
    {
      store = (RecordStore) entry;
    }
    return store;
  }

  /**
   * Writes a text dump of preferences, the inbox, outbox, sentbox, the corId map and the
   * messagebox. A failing record is marked and skipped, while any other failure ends the dump with
   * an error line.
   */
  public static void describeStores(StringBuffer output)
  {
    try
    {
      output.append("Tuỳ chọn dữ liệu:\n");
      RecordStore store = openStore(preferencesStoreName);
      RecordEnumeration e = store.enumerateRecords(null, null, false);
      // With no preferences record, nextRecord throws and the outer catch ends the dump here.
      ByteWrapper wrapper = new ByteWrapper(e.nextRecord());
      int size = wrapper.readInt();
      for (int i = 0; i < size; i++)
      {
        String key = wrapper.readString();
        output.append(key + "=");
        byte type = wrapper.readByte();
        if (type == 0)
        {
          int len = wrapper.readInt();
          byte[] bytes = wrapper.readBytes(len);
          // Byte values are shown in hex, string values as they are.
          output.append(HexUtil.toHex(bytes));
        }
        else
        {
          output.append(wrapper.readString());
        }
        output.append("\n");
      }
      output.append("Hộp thư tin nhắn\n");
      store = openStore(inboxStore);
      e = store.enumerateRecords(null, null, false);
      while (e.hasNextElement())
      {
        int nr = e.nextRecordId();
        output.append(new Integer(nr).toString() + " : ");
        try
        {
          Message m = new Message();
          byte[] buf = store.getRecord(nr);
          m.fromBytes(new ByteWrapper(buf));
          output.append(new Byte(m.type).toString() + "-" + new Byte(m.status).toString());
          output.append(" ID=" + new Integer(m.id).toString() + " Cor ID=" + m.corId + " Ref ID=" + new Integer(m.refId));
          output.append(" [" + new Integer(buf.length) + "]\n");
        }
        catch (Exception e2)
        {
          output.append("ERROR READING MESSAGE\n");
        }
      }
      output.append("Tin chưa gửi\n");
      store = openStore(outboxStore);
      e = store.enumerateRecords(null, null, false);
      while (e.hasNextElement())
      {
        int nr = e.nextRecordId();
        output.append(new Integer(nr).toString() + " : ");
        try
        {
          Message m = new Message();
          byte[] buf = store.getRecord(nr);
          m.fromBytes(new ByteWrapper(buf));
          output.append(new Byte(m.type).toString() + "-" + new Byte(m.status).toString());
          output.append(" ID=" + new Integer(m.id).toString() + " Cor ID=" + m.corId + " Ref ID=" + new Integer(m.refId));
          output.append(" [" + new Integer(buf.length) + "]\n");
        }
        catch (Exception e2)
        {
          output.append("ERROR READING MESSAGE\n");
        }
      }
      output.append("Tin đã gửi\n");
      store = openStore(sentboxStore);
      e = store.enumerateRecords(null, null, false);
      while (e.hasNextElement())
      {
        int nr = e.nextRecordId();
        output.append(new Integer(nr).toString() + " : ");
        try
        {
          Message m = new Message();
          byte[] buf = store.getRecord(nr);
          m.fromBytes(new ByteWrapper(buf));
          output.append(new Byte(m.type).toString() + "-" + new Byte(m.status).toString());
          output.append(" ID=" + new Integer(m.id).toString() + " Cor ID=" + m.corId + " Ref ID=" + new Integer(m.refId));
          output.append(" [" + new Integer(buf.length) + "]\n");
        }
        catch (Exception e2)
        {
          output.append("ERROR READING MESSAGE\n");
        }
      }
      output.append("Logo tin đã gử\n");
      // Lists the cached corId to record id pairs, not the stored records.
      Enumeration keys = corIdToId.keys();
      while (keys.hasMoreElements())
      {
        String corId = (String) keys.nextElement();
        Integer id = (Integer) corIdToId.get(corId);
        output.append("Cor: " + corId + " Lưu trữ: " + id.toString() + "\n");
      }
      output.append("MessageBox\n");
      store = openStore(messageboxStore);
      e = store.enumerateRecords(null, null, false);
      while (e.hasNextElement())
      {
        int nr = e.nextRecordId();
        output.append(new Integer(nr).toString() + " : ");
        try
        {
          Message m = new Message();
          byte[] buf = store.getRecord(nr);
          // Messagebox entries use format 1, like readMessageBox.
          m.fromBytes(new ByteWrapper(buf), 1);
          output.append(new Byte(m.type).toString() + "-" + new Byte(m.status).toString());
          output.append(" ID=" + new Integer(m.id).toString());
          output.append("\n");
        }
        catch (Exception e2)
        {
          output.append("ERROR READING MESSAGE\n");
        }
      }
    }
    catch (Exception ex)
    {
      output.append("*** ERROR " + ex.toString());
    }
  }
}
