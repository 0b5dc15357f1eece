/*
 * Connects to the message server and sends registration, log-in and message packets. It keeps the
 * settings as typed preferences in MessageStore. connect retries the socket up to the stored
 * reconnection count, then logs in again when an alias and credential are stored. The private send
 * connects first whenever connected is false; the flag is set here and cleared by
 * AppController.connectionLost. Outgoing messages are written to the outbox before any send, and
 * AppController moves them to the sentbox when the server acknowledges them.
 */
package unnamed;

/**
 * The connection to the message server and the settings kept as preferences: registration,
 * log-in, sending, and drafts.
 */
public final class MessageClient implements Runnable
{
  private AppController controller;
  private SocketClient socket = new SocketClient();
  boolean connected = false;

  public MessageClient(AppController controller)
  {
    this.controller = controller;
  }

  /* ****** CONNECTION ****** */

  /** Connects in the background */
  public final void run()
  {
    try
    {
      connect();
    }
    catch (Exception e)
    {
      controller.showAlert("Không thể kết nối " + e.toString());
    }
  }

  /** Tries up to the reconnection count times, then logs in again when a credential is kept */
  public final synchronized void connect() throws Exception
  {
    // Always at least one attempt: a stored count of 0 or below still tries once, and a count of
    // 10 tries up to 10 times with no pause between.
    int tries = Math.max(1, getReconnectionCount());
    for (int i = 1; ; i++)
    {
      try
      {
        socket.connect(controller, getServerIp(), getServerPort());
        break;
      }
      catch (Exception e)
      {
        // Only the last failure is thrown; earlier ones are dropped.
        if (i >= tries)
          throw e;
      }
    }
    connected = true;
    byte[] credential = MessageStore.getBytesPref("Credential", null);
    // The stored credential is sent without asking for the pass code again, so a reconnect
    // restores the session by itself.
    if (credential != null && getAlias().length() > 0)
      socket.send(newLoginPacket(credential));
  }

  public final void disconnect()
  {
    socket.disconnect("");
  }

  /**
   * Synchronized with connect, so two senders do not both start a connection. A failed connect
   * propagates to the caller and nothing is sent.
   */
  private synchronized void send(Message packet) throws Exception
  {
    if (!connected)
      connect();
    socket.send(packet);
  }

  private static Message newLoginPacket(byte[] credential)
  {
    Message packet = RequestFactory.newDomainPacket(credential);
    packet.headers.put("Alias", getAlias());
    return packet;
  }

  /* ****** REQUESTS ****** */

  /** Registers the alias */
  public final void register(String alias) throws Exception
  {
    send(RequestFactory.newAliasPacket(alias));
  }

  /** Logs in with the SHA-1 of the pass code as the credential */
  public final void sendCredentials(String phone, String pass) throws Exception
  {
    // Alias and credential are saved before sending, so the next startApp skips registration even
    // if the server rejects this log-in.
    setAlias(phone);
    byte[] credential = credentialOf(pass);
    MessageStore.putBytesPref("Credential", credential);
    send(newLoginPacket(credential));
  }

  /** The 20-byte SHA-1 of the pass code, hash words big-endian */
  public static byte[] credentialOf(String pass) throws Exception
  {
    Sha1Digest digest = new Sha1Digest();
    // Encoded with ByteWrapper.charset; the test peer builds its credential with java.security
    // SHA-1 over the UTF-8 bytes of its pass code.
    byte[] bytes = pass.getBytes(ByteWrapper.charset);
    digest.update(bytes, 0, bytes.length);
    digest.finish();
    byte[] credential = new byte[20];
    Sha1Digest.writeInt(digest.hash0, credential, 0);
    Sha1Digest.writeInt(digest.hash1, credential, 4);
    Sha1Digest.writeInt(digest.hash2, credential, 8);
    Sha1Digest.writeInt(digest.hash3, credential, 12);
    Sha1Digest.writeInt(digest.hash4, credential, 16);
    return credential;
  }

  /** Stores the message in the outbox and sends it when connected */
  public final void sendMessageTo(String recips, String body, byte[] data, String type, String sender, boolean outgoing) throws Exception
  {
    // The packet takes the stored credential and the receipt setting as they are at send time.
    Message packet = RequestFactory.newSendPacket(MessageStore.getBytesPref("Credential", null), recips, body, isRequireReceipts(), data, type, outgoing);
    if (sender != null)
      packet.address = sender;
    // Stored in the outbox before sending. When not connected it stays there; it leaves only when
    // an acknowledgement carrying its record id arrives.
    MessageStore.storeMessage(MessageStore.outboxStore, packet);
    if (connected)
      socket.send(packet);
  }

  /** Saves a draft */
  public final void saveDraft(int count, String recips, String body, byte[] data, String type, boolean outgoing) throws Exception
  {
    Message packet = RequestFactory.newSendPacket(MessageStore.getBytesPref("Credential", null), recips, body, isRequireReceipts(), data, type, outgoing);
    // The recipient count and list are kept as headers so the draft can be reopened; WO with an
    // empty value marks a draft written as outgoing.
    packet.headers.put("NumRecips", new Integer(count).toString());
    packet.headers.put("Người nhận", recips);
    if (outgoing)
      packet.headers.put("WO", "");
    MessageStore.storeMessage(MessageStore.draftboxStore, packet);
  }

  /** Drops the record with that key, i.e. the draft being edited */
  public final void deleteMessage(String store, String key) throws Exception
  {
    MessageStore.deleteMessage(store, key);
  }

  /** The sentbox record with that id, read afresh */
  public static Message readSentMessage(int id) throws Exception
  {
    return MessageStore.readMessageRecord(MessageStore.sentboxStore, id);
  }

  /* ****** SETTINGS ****** */

  private static String getString(String name, String defaultValue)
  {
    // Each getter returns its default when reading the preference throws, so callers need no
    // exception handling.
    try
    {
      return MessageStore.getStringPref(name, defaultValue);
    }
    catch (Exception e)
    {
      return defaultValue;
    }
  }

  private static int getInt(String name, int defaultValue)
  {
    try
    {
      return MessageStore.getIntPref(name, defaultValue);
    }
    catch (Exception e)
    {
      return defaultValue;
    }
  }

  private static long getLong(String name, long defaultValue)
  {
    try
    {
      return MessageStore.getLongPref(name, defaultValue);
    }
    catch (Exception e)
    {
      return defaultValue;
    }
  }

  private static void putBoolean(String name, boolean value) throws Exception
  {
    // Booleans are stored as int 1 or 0, and readers treat any nonzero value as on.
    MessageStore.putIntPref(name, value ? 1 : 0);
  }

  public static String getAlias()
  {
    return getString("Alias", "");
  }

  public static void setAlias(String alias) throws Exception
  {
    MessageStore.putStringPref("Alias", alias);
  }

  public static String getServerIp()
  {
    return getString("ServerIp", "127.0.0.1");
  }

  public static void setServerIp(String ip) throws Exception
  {
    MessageStore.putStringPref("ServerIp", ip);
  }

  public static int getServerPort()
  {
    return getInt("ServerPort", 7070);
  }

  public static void setServerPort(int port) throws Exception
  {
    MessageStore.putIntPref("ServerPort", port);
  }

  public static int getAckTimeout()
  {
    return getInt("AckTimeout", 30000);
  }

  public static void setAckTimeout(int ms) throws Exception
  {
    MessageStore.putIntPref("AckTimeout", ms);
  }

  public static long getPingInterval()
  {
    return getLong("PingInterval", 300000L);
  }

  public static void setPingInterval(long ms) throws Exception
  {
    MessageStore.putLongPref("PingInterval", ms);
  }

  public static long getFlowControlInterval()
  {
    return getLong("FlowControlInterval", 0L);
  }

  public static void setFlowControlInterval(long value) throws Exception
  {
    MessageStore.putLongPref("FlowControlInterval", value);
  }

  public static int getReconnectionCount()
  {
    // Kept as a long but narrowed to int when read.
    return (int) getLong("ReconnectionCount", 10L);
  }

  public static void setReconnectionCount(long count) throws Exception
  {
    MessageStore.putLongPref("ReconnectionCount", count);
  }

  public static boolean isVibrateEnabled()
  {
    return getInt("Vibrate", 0) != 0;
  }

  public static void setVibrateEnabled(boolean on) throws Exception
  {
    putBoolean("Vibrate", on);
  }

  public static String getNotificationTone()
  {
    return getString("NotificationTone", "Bíp");
  }

  public static void setNotificationTone(String tone) throws Exception
  {
    MessageStore.putStringPref("NotificationTone", tone);
  }

  public static boolean isDynamicRecipients()
  {
    return getInt("DynamicRecipients", 0) != 0;
  }

  public static void setDynamicRecipients(boolean on) throws Exception
  {
    putBoolean("DynamicRecipients", on);
  }

  public static boolean isRequireReceipts()
  {
    // Receipts default to on; the other boolean settings default to off.
    return getInt("RequireReceipts", 1) != 0;
  }

  public static void setRequireReceipts(boolean on) throws Exception
  {
    putBoolean("RequireReceipts", on);
  }

  public static String getCameraImageSize()
  {
    return getString("CameraImageSize", "Mặc định");
  }

  public static void setCameraImageSize(String size) throws Exception
  {
    MessageStore.putStringPref("CameraImageSize", size);
  }

  public static String getCameraImageTypeEncoding()
  {
    return getString("CameraImageTypeEncoding", "Tự động");
  }

  public static void setCameraImageTypeEncoding(String encoding) throws Exception
  {
    MessageStore.putStringPref("CameraImageTypeEncoding", encoding);
  }

  public static int getDebugEnabled()
  {
    return getInt("Debug", 0);
  }

  public static void setDebugEnabled(int level) throws Exception
  {
    MessageStore.putIntPref("Debug", level);
  }

  /** 0 means attachments are not bought */
  public static int getMaxAttachLength()
  {
    return getInt("MaxAttachLength", 0);
  }

  public static int getMaxTextLength()
  {
    return getInt("MaxTextLength", 1000);
  }
}
