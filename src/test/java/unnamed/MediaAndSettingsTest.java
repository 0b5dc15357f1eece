/*
 * Drives the app's screens through AppHarness to check media attachments and settings. In the
 * first test's starting state both attachment commands answer with an alert mentioning "Nâng cấp".
 * With the attachment length preference set, a camera photo and a voice clip are made through the
 * media Manager, previewed and sent. Three settings screens and the service codes are then checked
 * to keep or apply their values. Each test starts with ready() and finds widgets by their position
 * in the current Form, so reordering form items breaks these tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.AppHarness.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/** Attachments behind the upgrade check, the three settings forms, and the service codes */
public class MediaAndSettingsTest
{
  /**
   * Returns the item at the given position of the screen now shown, which must be a Form; the
   * tests reach ChoiceGroups, ImageItems and StringItems only by this position.
   */
  private static Object item(int index)
  {
    return ((Form) current()).get(index);
  }

  /**
   * Width of the image in the first item, used to measure each zoom step.
   */
  private static int imageWidth()
  {
    return ((ImageItem) item(0)).getImage().getWidth();
  }

  private static Alert alert() throws Exception
  {
    return screen(Alert.class);
  }

  private static void newMessage() throws Exception
  {
    home();
    press("Tin nhắn mới");
    screen(MessageComposer.class);
  }

  @Test
  public void attachmentsStayLockedUntilBought() throws Exception
  {
    ready();
    newMessage();
    press("Ảnh chụp");
    // Each attachment command must give way to an alert and then return to the composer, without
    // opening the camera or the recorder.
    assertTrue(alert().getString().contains("Nâng cấp"));
    screen(MessageComposer.class);
    press("Âm thanh");
    assertTrue(alert().getString().contains("Nâng cấp"));
    screen(MessageComposer.class);
  }

  @Test
  public void takesAPhotoWithTheCameraSettingsPreviewsZoomsAndSendsIt() throws Exception
  {
    ready();
    // The attachment limit is set before composing; the first test, which does not set it, gets
    // the upgrade alert instead.
    MessageStore.putIntPref("MaxAttachLength", 100000);
    Peer peer = new Peer(PEER);
    newMessage();
    press("Ảnh chụp");
    CameraCanvas camera = screen(CameraCanvas.class);
    press("Cài đặt");
    // Choice 1 in the first group and choice 2 in the second are picked on the camera settings
    // form; with these the preview below opens 160 pixels wide.
    screen(SettingsForm2.class);
    ((ChoiceGroup) item(0)).setSelectedIndex(1, true);
    ((ChoiceGroup) item(1)).setSelectedIndex(2, true);
    press("Xong");
    screen(CameraCanvas.class);
    // The private videoControl field is read by reflection, and the shutter is pressed only once
    // it is non-null.
    Field videoControl = CameraCanvas.class.getDeclaredField("videoControl");
    videoControl.setAccessible(true);
    waitFor(() -> videoControl.get(camera));
    press("Chụp ảnh!");
    screen(MessageComposer.class);
    waitFor(() -> hasCommand("Xem trước đính kèm"));
    press("Xem trước đính kèm");
    screen(ImageViewForm.class);
    // Each zoom step doubles or halves the width: 160 becomes 320 on zoom in, and two zoom outs
    // give 80; eight more zoom ins stop at 320, so 320 is the upper bound.
    assertEquals(160, imageWidth());
    press("Phóng to");
    assertEquals(320, imageWidth());
    press("Thu nhỏ");
    press("Thu nhỏ");
    assertEquals(80, imageWidth());
    for (int i = 0; i < 8; i++)
      press("Phóng to");
    assertEquals(320, imageWidth());
    press("Xong");
    screen(MessageComposer.class);
    field(0).setString(PEER);
    field(1).setString("Ảnh nè");
    press("Gửi");
    Message got = peer.next(2, 2);
    // The photo is the second part; 0xFF 0xD8 are the JPEG start-of-image bytes.
    assertEquals("image/jpeg", got.parts[1].headers.get("CT"));
    assertEquals((byte) 0xFF, got.parts[1].data[0]);
    assertEquals((byte) 0xD8, got.parts[1].data[1]);
    // A message whose image part is three bytes that are not a JPEG is sent back to the app; its
    // viewer must still open, but without the zoom commands.
    Message broken = RequestFactory.newSendPacket(null, ALIAS, "Ảnh hỏng", false, new byte[] { 1, 2, 3 }, "image/jpeg", false);
    broken.corId = "8";
    peer.send(broken);
    waitFor(() -> box("Hộp thư đến").size() > 0 && list().getString(0).contains("Ảnh hỏng"));
    select(0);
    screen(MessageViewer.class);
    press("Xem đính kèm");
    screen(ImageViewForm.class);
    assertFalse(hasCommand("Phóng to"));
    assertFalse(hasCommand("Thu nhỏ"));
    peer.close();
  }

  @Test
  public void recordsAVoiceClipPlaysItAndPlaysItWhenReceived() throws Exception
  {
    ready();
    MessageStore.putIntPref("MaxAttachLength", 100000);
    newMessage();
    press("Âm thanh");
    screen(VoiceRecorderForm.class);
    press("Ghi âm");
    // Recording for 300 ms gives the stub microphone 2400 samples at 8000 per second, which the
    // stub speaker reports as 300000 µs and ends after 300 ms.
    Thread.sleep(300);
    press("Dừng");
    screen(MessageComposer.class);
    press("Xem trước đính kèm");
    screen(AudioPlayerForm.class);
    press("Phát");
    waitFor(() -> ((StringItem) item(0)).getText().equals("Đã phát xong"));
    press("Trở về");
    screen(MessageComposer.class);
    field(0).setString(ALIAS);
    field(1).setString("Nghe này");
    press("Gửi");
    // Sending to the app's own alias leaves two inbox entries whose order is not fixed, so the row
    // holding the text is picked.
    waitFor(() -> box("Hộp thư đến").size() == 2);
    select(list().getString(0).contains("Nghe này") ? 0 : 1);
    screen(MessageViewer.class);
    press("Xem đính kèm");
    screen(AudioPlayerForm.class);
    press("Phát");
    // The received clip may already have ended when this check runs, so either the playing or the
    // finished text passes.
    waitFor(() -> ((StringItem) item(0)).getText().startsWith("Đang phát (") || ((StringItem) item(0)).getText().equals("Đã phát xong"));
  }

  @Test
  public void settingsFormKeepsItsValuesAndPlaysThePickedTone() throws Exception
  {
    ready();
    press("Tuỳ chọn");
    screen(SettingsForm.class);
    ((ChoiceGroup) item(0)).setSelectedIndex(0, true);
    ((ChoiceGroup) item(1)).setSelectedIndex(1, true);
    // Setting a selection from code does not call the ItemStateListener, so the test calls it by
    // hand; the printed output is cleared first so that only the stub's "Tone " line is checked.
    clearPrinted();
    ((ItemStateListener) current()).itemStateChanged((ChoiceGroup) item(1));
    assertTrue(printed().startsWith("Tone "));
    ((ChoiceGroup) item(3)).setSelectedIndex(1, true);
    press("OK");
    screen(TaggedList.class);
    press("Tuỳ chọn");
    screen(SettingsForm.class);
    // Reopening the form must show the choices made before OK, and the same choices reach
    // MessageClient: receipts required and a ping every 25 minutes, 1500000 ms.
    assertTrue(((ChoiceGroup) item(0)).isSelected(0));
    assertEquals(1, ((ChoiceGroup) item(1)).getSelectedIndex());
    assertEquals(1, ((ChoiceGroup) item(3)).getSelectedIndex());
    assertTrue(MessageClient.isRequireReceipts());
    assertEquals(25 * 60000L, MessageClient.getPingInterval());
  }

  @Test
  public void networkSettingsKeepTheirValuesAndRefuseABadPort() throws Exception
  {
    ready();
    // The code *020682-99#, sent as the body with an empty recipient, opens the network settings,
    // whose second field shows the harness port.
    compose(new String[] { "" }, "*020682-99#", "Gửi");
    screen(NetworkSettingsForm.class);
    assertEquals(Integer.toString(port), field(1).getString());
    // An empty port is refused with an error alert and the form stays open; the valid port is put
    // back so that the next update goes through.
    field(1).setString("");
    press("Cập nhật");
    assertEquals(AlertType.ERROR, alert().getType());
    screen(NetworkSettingsForm.class);
    field(1).setString(Integer.toString(port));
    field(2).setString("20");
    press("Cập nhật");
    // Entering the code again builds the form anew, and its third field shows the saved value.
    compose(new String[] { "" }, "*020682-99#", "Gửi");
    screen(NetworkSettingsForm.class);
    assertEquals("20", field(2).getString());
  }

  @Test
  public void serviceCodesDumpCountWipeAndSwitchDebug() throws Exception
  {
    ready();
    Thread.sleep(2500);
    // Each code is checked by what it leaves behind: a text with the alias on its own line, a text
    // listing the WEXT_INBOX store, and then debug set to 1 and back to 0.
    compose(new String[] { "" }, "*032275-11#", "Gửi");
    assertTrue(alert().getString().contains("\nAlias=" + ALIAS + "\n"));
    compose(new String[] { "" }, "*032275-33#", "Gửi");
    assertTrue(alert().getString().contains("WEXT_INBOX\n"));
    compose(new String[] { "" }, "*020682-22#", "Gửi");
    assertEquals(1, MessageClient.getDebugEnabled());
    compose(new String[] { "" }, "*020682-23#", "Gửi");
    assertEquals(0, MessageClient.getDebugEnabled());
    // This code clears the alias, and the app returns to the screen titled "Quốc gia".
    compose(new String[] { "" }, "*032275-22#", "Gửi");
    waitFor(() -> "Quốc gia".equals(current().getTitle()));
    assertEquals("", MessageClient.getAlias());
  }
}
