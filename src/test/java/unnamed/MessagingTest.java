/*
 * Runs the app end to end against a Peer on the number PEER: registering a number with the pass
 * code, then sending, reading, replying, forwarding, drafting, deleting and following a delivery
 * report. Widgets are found by position, and text(i) reads the StringItem at position i of the
 * current Form. Every test that opens a Peer closes it at its end.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.AppHarness.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Registration, log-in, sending, reading, replying, drafts, deleting, delivery reports */
public class MessagingTest
{
  private static String text(int item)
  {
    return ((StringItem) ((Form) current()).get(item)).getText();
  }

  @Test
  public void registersANumberWithThePassCodeTheServerTexted() throws Exception
  {
    // Starting from a wiped app brings up the phone number form; "09" is refused there, with an
    // error text at position 1.
    wipe();
    registerNumber("09");
    assertTrue(current() instanceof PhoneNumberForm);
    assertEquals("Số này không hợp lệ ...", text(1));
    field(0).setString("0987654321");
    press("OK");
    screen(PassCodeForm.class);
    // The pass code form repeats the entered number in the form ALIAS.
    assertEquals(ALIAS, field(0).getString());
    enterPassCode(passCodeFor(ALIAS));
    screen(TaggedList.class);
    assertEquals(ALIAS, MessageClient.getAlias());
  }

  @Test
  public void aWrongPassCodeStaysOnThePassCodeFormWithTheServersText() throws Exception
  {
    wipe();
    registerNumber("0987654321");
    screen(PassCodeForm.class);
    String code = passCodeFor(ALIAS);
    // Whatever the right code is, this picks the other of "1111" and "2222", so the entry is
    // always wrong; the server's refusal text appears at position 2 and the form stays open.
    enterPassCode(code.equals("1111") ? "2222" : "1111");
    waitFor(() -> text(2).equals("Mã xác nhận không đúng"));
    assertTrue(current() instanceof PassCodeForm);
    enterPassCode(code);
    screen(TaggedList.class);
  }

  @Test
  public void sendsToTwoNumbersAndMovesTheCopyFromOutboxToSent() throws Exception
  {
    ready();
    Peer peer = new Peer(PEER);
    // With two recipients the composer holds the numbers in fields 0 and 1 and the body in field
    // 2; an empty body keeps the composer open.
    compose(new String[] { "0912345678", "+84900000003" }, "", "Gửi");
    assertTrue("an empty body sends nothing", current() instanceof MessageComposer);
    field(2).setString("Xin chào");
    press("Gửi");
    Message got = peer.next(2, 2);
    assertEquals("Xin chào", got.getBody());
    assertEquals(ALIAS, got.address);
    // The local number 0912345678 reaches the peer as +84912345678.
    assertEquals("+84912345678,+84900000003", got.getRecipients());
    waitFor(() -> box("Tin đã gửi").size() == 1);
    // A sent row shows the recipients and a shortened body, so "Xin chào" appears as "Xin...".
    assertEquals("+84912345678,+84900000003: Xin...", list().getString(0));
    assertEquals(0, box("Tin chưa gửi").size());
    // Reopens the sent box so that select picks from it after the outbox check above.
    box("Tin đã gửi");
    select(0);
    screen(MessageViewer.class);
    press("Chi tiết");
    screen(MessageDetailsForm.class);
    assertTrue(text(0), text(0).contains("Trình bày: "));
    peer.close();
  }

  @Test
  public void readsAReceivedMessageAndItsDetails() throws Exception
  {
    ready();
    Peer peer = new Peer(PEER);
    peer.sendText(ALIAS, "Hẹn gặp lúc 5 giờ", false);
    waitFor(() -> list().size() > 0 && list().getString(0).contains("Hẹn gặp"));
    select(0);
    screen(MessageViewer.class);
    assertEquals("Từ: " + PEER + "\nHẹn gặp lúc 5 giờ", text(0));
    // A message with only one recipient offers no reply-all command.
    assertFalse(hasCommand("Trả lời tất cả"));
    press("Chi tiết");
    screen(MessageDetailsForm.class);
    assertTrue(text(0).startsWith("Người nhận: " + ALIAS + "\nĐã gửi: "));
    peer.close();
  }

  @Test
  public void repliesRepliesToAllAndForwards() throws Exception
  {
    ready();
    Peer peer = new Peer(PEER);
    peer.sendText(ALIAS + ",+84900000003", "Ai đi ăn trưa?", false);
    waitFor(() -> list().size() == 1);
    select(0);
    screen(MessageViewer.class);
    // Reply-all fills in the sender and the other recipient but leaves out the app's own ALIAS.
    press("Trả lời tất cả");
    screen(MessageComposer.class);
    assertEquals(PEER, field(0).getString());
    assertEquals("+84900000003", field(1).getString());
    press("Back");
    select(0);
    screen(MessageViewer.class);
    press("Chuyển tiếp");
    screen(MessageComposer.class);
    // Forwarding copies the body but no recipient.
    assertEquals("", field(0).getString());
    assertEquals("Ai đi ăn trưa?", field(1).getString());
    press("Back");
    select(0);
    screen(MessageViewer.class);
    press("Trả lời");
    screen(MessageComposer.class);
    assertEquals(PEER, field(0).getString());
    field(1).setString("Tôi đi");
    press("Gửi");
    Message reply = peer.next(2, 2);
    assertEquals("Tôi đi", reply.getBody());
    assertEquals(PEER, reply.getRecipients());
    peer.close();
  }

  @Test
  public void savesADraftOpensItAndSendsIt() throws Exception
  {
    ready();
    Peer peer = new Peer(PEER);
    // Leaving the composer with Back saves a draft, which reopens with the number in the form
    // PEER.
    compose(new String[] { "0912345678" }, "Bản nháp", "Back");
    assertEquals(1, box("Tin nháp").size());
    select(0);
    screen(MessageComposer.class);
    assertEquals(PEER, field(0).getString());
    assertEquals("Bản nháp", field(2).getString());
    press("Gửi");
    assertEquals("Bản nháp", peer.next(2, 2).getBody());
    assertEquals(0, box("Tin nháp").size());
    // After the test opens and closes the outbox store, the next send fails with an error alert,
    // and Back still saves the text as a draft.
    RecordStore.openRecordStore(MessageStore.outboxStore, false).closeRecordStore();
    compose(new String[] { PEER }, "Chưa gửi được", "Gửi");
    assertEquals(AlertType.ERROR, screen(Alert.class).getType());
    screen(MessageComposer.class);
    press("Back");
    assertEquals(1, box("Tin nháp").size());
    peer.close();
  }

  @Test
  public void deletesOneMessageThenAllInTheBox() throws Exception
  {
    ready();
    Peer peer = new Peer(PEER);
    peer.sendText(ALIAS, "Một", false);
    peer.sendText(ALIAS, "Hai", false);
    waitFor(() -> list().size() == 2);
    select(0);
    screen(MessageViewer.class);
    // Row 0 is the later message, "Hai", so after it is deleted the remaining entry is "Một".
    press("Xóa");
    waitFor(() -> current() instanceof TaggedList && list().size() == 1);
    assertEquals(PEER + ": Một", box("Hộp thư đến").getString(0));
    press("Xóa tất cả");
    assertEquals(0, box("Hộp thư đến").size());
    peer.close();
  }

  @Test
  public void aDeliveryReportOpensTheSentOriginal() throws Exception
  {
    ready();
    Peer peer = new Peer(PEER);
    compose(new String[] { PEER }, "Có nhận được không?", "Gửi");
    // Sending to PEER gives one sent entry and, in the inbox, a delivery report whose "Xem tin
    // gốc" command opens the sent original titled "Đã gửi".
    peer.next(2, 2);
    waitFor(() -> box("Tin đã gửi").size() == 1);
    waitFor(() -> box("Hộp thư đến").size() == 1);
    select(0);
    screen(MessageViewer.class);
    press("Xem tin gốc");
    waitFor(() -> "Đã gửi".equals(current().getTitle()));
    assertEquals("Tới: " + PEER + "\nCó nhận được không?", text(0));
    peer.close();
  }
}
