/*
 * Checks the app's building blocks directly: the three byte layouts of Message, recipient lists,
 * number normalization, Sha1Digest against the platform SHA-1, ByteWrapper encoding, preferences,
 * the delete queue, contacts, the SMS sender and the key check. Most tests call app classes
 * without the UI. Tests that need stores first call start() or ready(). A few read private static
 * fields of MessageStore by reflection, so renaming those fields breaks them.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.AppHarness.*;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The rules the app rests on: numbers, layouts, digests, stores, contacts, SMS and keys */
public class RulesTest
{
  /**
   * Fills the wire, store and metadata fields with values that would show a lost or truncated
   * field: a negative status, a globalId below the int range and a 300-byte image part.
   */
  private static Message sample() throws Exception
  {
    Message m = RequestFactory.newSendPacket(new byte[] { 1, 2, 3 }, "+84912345678,+84900000003", "Chào bạn", true, new byte[300], "image/jpeg", true);
    m.address = "+84987654321";
    m.corId = "12";
    m.headers.put("Người nhận", "+84912345678,+84900000003");
    m.id = 5;
    m.type = 2;
    m.status = -1;
    m.refId = 7;
    m.localId = 9;
    m.globalId = -4000000000L;
    m.displayIndex = 3;
    m.metadata = new StatusRecord();
    m.metadata.status = 4;
    m.metadata.timestamp = 1234567890123L;
    m.properties.put("Ghi chú", "quan trọng");
    return m;
  }

  /**
   * Compares only what each of the three layouts carries: kind, operation, origin, payload,
   * address, correlation id, headers and each part; the test checks the layout-specific fields
   * itself.
   */
  private static void assertWireEquals(Message expected, Message actual)
  {
    assertEquals(expected.kind, actual.kind);
    assertEquals(expected.operation, actual.operation);
    assertEquals(expected.origin.name, actual.origin.name);
    assertArrayEquals(expected.payload.data, actual.payload.data);
    assertEquals(expected.address, actual.address);
    assertEquals(expected.corId, actual.corId);
    assertEquals(expected.headers, actual.headers);
    assertEquals(expected.parts.length, actual.parts.length);
    for (int i = 0; i < expected.parts.length; i++)
    {
      assertEquals(expected.parts[i].isText, actual.parts[i].isText);
      assertEquals(expected.parts[i].headers, actual.parts[i].headers);
      assertArrayEquals(expected.parts[i].data, actual.parts[i].data);
    }
  }

  @Test
  public void eachLayoutBringsTheMessageBackFieldForField() throws Exception
  {
    Message m = sample();
    byte[] wire = m.toByteArray();
    Message fromWire = new Message(new ByteWrapper(wire));
    assertWireEquals(m, fromWire);
    // The wire layout records its own length as size.
    assertEquals(wire.length, fromWire.size);

    Message box = new Message();
    box.fromBytes(new ByteWrapper(m.toBytes(1)), 1);
    assertWireEquals(m, box);
    assertEquals(5, box.id);
    assertEquals(2, box.type);
    assertEquals(-1, box.status);
    // The box layout keeps id, type and status but not refId, which reads back as 0.
    assertEquals(0, box.refId);

    Message stored = new Message();
    stored.fromBytes(new ByteWrapper(m.serialize()));
    assertWireEquals(m, stored);
    assertEquals(7, stored.refId);
    assertEquals(9, stored.localId);
    // -4000000000 lies below the int range, so it comes back only if globalId is stored as a long.
    assertEquals(-4000000000L, stored.globalId);
    assertEquals(3, stored.displayIndex);
    assertEquals(4, stored.metadata.status);
    assertEquals(1234567890123L, stored.metadata.timestamp);
    assertEquals(m.properties, stored.properties);

    // A null metadata must round-trip as null, not as an empty record.
    m.metadata = null;
    stored.fromBytes(new ByteWrapper(m.serialize()));
    assertNull(stored.metadata);
  }

  @Test
  public void recipientsLeaveOutTheAliasAndCountTheParties() throws Exception
  {
    Message m = new Message();
    m.headers.put("Người nhận", "+84987654321,,+84912345678");
    // From "+84987654321,,+84912345678" the alias and the empty slot are dropped, leaving one
    // recipient, while the party count is 2; with no parts the body is "".
    assertArrayEquals(new String[] { "+84912345678" }, m.getRecipients("+84987654321"));
    assertEquals(2, m.getPartyCount());
    assertEquals("", m.getBody());
  }

  @Test
  public void readMessageLaysTheRecordOverItsEntryAndBoxesListOldestFirst() throws Exception
  {
    ready();
    for (int i = 1; i <= 3; i++)
    {
      Message m = sample();
      // The copies differ only in the Recipients header, which the box rows show: the last one
      // stored, +84900000003, is row 0, and the first is row 2.
      m.headers.put("Recipients", "+8490000000" + i);
      MessageStore.storeMessage(MessageStore.outboxStore, m);
    }
    TaggedList outbox = box("Tin chưa gửi");
    assertEquals(3, outbox.size());
    assertTrue(outbox.getString(0).startsWith("+84900000003: "));
    assertTrue(outbox.getString(2).startsWith("+84900000001: "));
    // The item under a row is the key that readMessage takes; the record read back keeps its
    // headers, metadata and properties.
    Message read = MessageStore.readMessage(MessageStore.outboxStore, (String) outbox.getItem(0));
    assertEquals("+84900000003", read.headers.get("Recipients"));
    assertEquals(1234567890123L, read.metadata.timestamp);
    assertEquals("quan trọng", read.properties.get("Ghi chú"));
  }

  @Test
  public void normalizeNumberCoversEachShapeOfNumber()
  {
    CountryDirectory directory = new CountryDirectory();
    String home = "+84987654321";
    // With a +84 home number, 0912345678 loses its 0 and gains +84, 004420123 has its 00 turned
    // into +, and 447712345678 just gains +. A home number without +, here 12345, leaves the
    // number as it is, and a +31 or +421 home number supplies its own country code.
    assertEquals("611", directory.normalizeNumber(home, "6119"));
    assertEquals("0912345678", directory.normalizeNumber("12345", "0912345678"));
    assertEquals("+4420123", directory.normalizeNumber(home, "+4420123"));
    assertEquals("+4420123", directory.normalizeNumber(home, "004420123"));
    assertEquals("+447712345678", directory.normalizeNumber(home, "447712345678"));
    assertEquals("+84912345678", directory.normalizeNumber(home, "0912345678"));
    assertEquals("+31612345678", directory.normalizeNumber("+31612345678", "0612345678"));
    assertEquals("+5551234", directory.normalizeNumber(home, "5551234"));
    assertEquals("+421903123456", directory.normalizeNumber("+421901234567", "0903123456"));
  }

  @Test
  public void sha1MatchesTheStandardDigestAtEveryPaddingLength() throws Exception
  {
    byte[] input = new byte[130];
    for (int i = 0; i < input.length; i++)
      input[i] = (byte) (i * 7 + 3);
    // Lengths 0 to 130 cross every padding case of the 64-byte blocks: a length of 56 to 63 modulo
    // 64 needs an extra block for the length field.
    for (int length = 0; length <= input.length; length++)
    {
      Sha1Digest digest = new Sha1Digest();
      digest.update(input, 0, length);
      digest.finish();
      byte[] ours = new byte[20];
      // The five state words pass through writeInt into 20 bytes, which must come out big-endian
      // to match the standard digest.
      int[] words = { digest.hash0, digest.hash1, digest.hash2, digest.hash3, digest.hash4 };
      for (int i = 0; i < 5; i++)
        Sha1Digest.writeInt(words[i], ours, i * 4);
      MessageDigest standard = MessageDigest.getInstance("SHA-1");
      standard.update(input, 0, length);
      assertArrayEquals("length " + length, standard.digest(), ours);
    }
    Sha1Digest abc = new Sha1Digest();
    abc.update("abc".getBytes(), 0, 3);
    abc.finish();
    // These are the first and last words of the known digest of "abc".
    assertEquals(0xa9993e36, abc.hash0);
    assertEquals(0x9cd0d89d, abc.hash4);
  }

  @Test
  public void byteWrapperWritesLsbFirstAndLongStrings() throws Exception
  {
    // Ints are written least significant byte first, so 1 becomes 1, 0, 0, 0.
    assertArrayEquals(new byte[] { 1, 0, 0, 0 }, ByteWrapper.intToBytes(1));
    assertEquals(-2, ByteWrapper.bytesToInt(ByteWrapper.intToBytes(-2)));
    // A hundred copies of a non-ASCII letter test a long multi-byte string.
    StringBuffer text = new StringBuffer();
    for (int i = 0; i < 100; i++)
      text.append("ữ");
    // The buffer starts with a capacity of 4 and must grow to hold everything written after it.
    ByteWrapper w = new ByteWrapper(4);
    w.writeInt(-2);
    w.writeLong(Long.MIN_VALUE + 5);
    w.writeString(text.toString());
    w.writeString("");
    w.writeBoolean(true);
    w.writeNullableBytes(null);
    w.writeNullableBytes(new byte[16]);
    ByteWrapper r = new ByteWrapper(w.toByteArray());
    assertEquals(-2, r.readInt());
    assertEquals(Long.MIN_VALUE + 5, r.readLong());
    assertEquals(text.toString(), r.readString());
    assertEquals("", r.readString());
    assertTrue(r.readBoolean());
    assertNull(r.readNullableBytes());
    assertEquals(16, r.readNullableBytes().length);
    // Wrapping an array puts the write position after its bytes, so a write appends: {1} followed
    // by 2 gives {1, 2}.
    ByteWrapper grown = new ByteWrapper(new byte[] { 1 });
    grown.writeByte((byte) 2);
    assertArrayEquals(new byte[] { 1, 2 }, grown.toByteArray());
    ByteWrapper empty = new ByteWrapper(0);
    empty.writeByte((byte) 3);
    assertArrayEquals(new byte[] { 3 }, empty.toByteArray());
  }

  @Test
  public void preferencesSurviveAReload() throws Exception
  {
    start();
    MessageStore.putStringPref("Test.Text", "giá trị");
    MessageStore.putIntPref("Test.Int", -7);
    MessageStore.putLongPref("Test.Long", 1L << 40);
    MessageStore.putBytesPref("Test.Bytes", new byte[] { 9, 8 });
    // The wait comes before the cache is dropped; the reads below rely on the values having
    // reached the store by then.
    Thread.sleep(2500);
    Field cache = MessageStore.class.getDeclaredField("preferences");
    cache.setAccessible(true);
    // Setting the private cache to null makes each getter load from the store again.
    cache.set(null, null);
    assertEquals("giá trị", MessageStore.getStringPref("Test.Text", null));
    assertEquals(-7, MessageStore.getIntPref("Test.Int", 0));
    assertEquals(1L << 40, MessageStore.getLongPref("Test.Long", 0));
    assertArrayEquals(new byte[] { 9, 8 }, MessageStore.getBytesPref("Test.Bytes", null));
    // A missing key returns the given default, for ints and for bytes.
    assertEquals(5, MessageStore.getIntPref("Test.Missing", 5));
    assertArrayEquals(new byte[] { 5 }, MessageStore.getBytesPref("Test.Missing", new byte[] { 5 }));
  }

  @Test
  public void aMessageboxEntryThatIsAlreadyGoneLeavesTheDeleteQueue() throws Exception
  {
    ready();
    Message gone = sample();
    Message kept = sample();
    MessageStore.storeMessage(MessageStore.inboxStore, gone);
    MessageStore.storeMessage(MessageStore.inboxStore, kept);
    // The messagebox record behind gone is removed directly, so its delete finds nothing there;
    // the test passes only once pendingDeletes is empty, so that entry must leave the queue too.
    // Keys are id, "-" and refId.
    RecordStore.openRecordStore("WEXT_MESSAGEBOX", false).deleteRecord(gone.refId);
    MessageStore.deleteMessage(MessageStore.inboxStore, gone.id + "-" + gone.refId);
    MessageStore.deleteMessage(MessageStore.inboxStore, kept.id + "-" + kept.refId);
    Field queue = MessageStore.class.getDeclaredField("pendingDeletes");
    queue.setAccessible(true);
    waitFor(() -> ((Hashtable) queue.get(null)).isEmpty());
  }

  @Test
  public void contactsAreSavedAndLoaded() throws Exception
  {
    start();
    MessageStore.loadContacts();
    MessageStore.saveContact(new TextPair("Lan", "+84911111111"));
    // A fresh table makes loadContacts read the saved contact back; contacts are keyed by number,
    // with the name first in the TextPair.
    MessageStore.contacts = new Hashtable();
    MessageStore.loadContacts();
    assertEquals("Lan", ((TextPair) MessageStore.contacts.get("+84911111111")).getFirst());
  }

  @Test
  public void smsSenderTextsThroughThePhone() throws Exception
  {
    start();
    SmsSender sender = new SmsSender();
    sender.address = "+84900000009";
    sender.message = "Mời bạn dùng thử";
    clearPrinted();
    // run() is called on this thread, so its printed line is the whole output since clearPrinted.
    sender.run();
    assertEquals("SMS to +84900000009: Mời bạn dùng thử\n", printed());
  }

  @Test
  public void aMadeUpKeyIsRefused()
  {
    assertFalse(AppConstants.isValidKey("ABCD-1234-5678"));
  }
}
