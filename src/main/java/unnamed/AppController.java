/*
 * Runs the messaging app's screens. startApp opens the record stores, starts the client's connect
 * thread and shows either the country list for registration or the current box. commandAction
 * serves the main list and the country list, navigate takes numeric codes from the other screens,
 * and packetReceived reacts to server replies and incoming messages. All three share box,
 * mainList, openBox and openTag: box is the box on show, and openBox with openTag name the message
 * opened last so that a later delete can find it.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: starts the store and the connection, shows the message boxes, and takes the
 * packets that arrive from the server.
 */
public final class AppController extends MIDlet implements CommandListener
{
  /**
   * Set on the first startApp; a non-null value makes later startApp calls, such as a resume after
   * pause, return without starting everything twice.
   */
  private Display display;
  private MessageClient client;
  private List countryList;
  private PhoneNumberForm phoneNumberForm;
  private PassCodeForm passCodeForm;
  private TaggedList mainList;
  /**
   * Must hold one of MessageStore's store-name constants, since showList, addMessageRow and
   * packetReceived compare it with ==.
   */
  private String box = MessageStore.inboxStore;
  /**
   * Store and key of the message opened last; navigate code 5 deletes exactly this record.
   */
  private String openBox;
  private String openTag;

  /**
   * The ten main-list commands; priorities 1 to 10 fix their menu order.
   */
  private Command newCommand = new Command("Tin nhắn mới", Command.SCREEN, 1);
  private Command newOutgoingCommand = new Command("Tin nhắn đi mới", Command.SCREEN, 2);
  private Command inviteCommand = new Command("Thêm bạn bè", Command.SCREEN, 3);
  private Command inboxCommand = new Command("Hộp thư đến", Command.SCREEN, 4);
  private Command sentCommand = new Command("Tin đã gửi", Command.SCREEN, 5);
  private Command draftsCommand = new Command("Tin nháp", Command.SCREEN, 6);
  private Command outboxCommand = new Command("Tin chưa gửi", Command.SCREEN, 7);
  private Command deleteAllCommand = new Command("Xóa tất cả", Command.SCREEN, 8);
  private Command settingsCommand = new Command("Tuỳ chọn", Command.SCREEN, 9);
  private Command exitCommand = new Command("Thoát", Command.EXIT, 10);

  protected void startApp()
  {
    if (display != null)
      return;
    display = Display.getDisplay(this);
    try
    {
      // The store must be open before the client is made and before the alias and credential
      // preferences are read below.
      MessageStore.init(this);
      client = new MessageClient(this);
      // Connecting runs on its own thread so startApp returns while the socket is opened and
      // retried.
      new Thread(client).start();
      // Registration is shown unless both an alias and a stored credential exist; either one alone
      // is not enough to log in.
      if (MessageClient.getAlias().length() == 0 || MessageStore.getBytesPref("Credential", null) == null)
        showCountries();
      else
        showList(box);
    }
    catch (Exception e)
    {
      showErrorText("Lỗi khởi động " + e.toString());
    }
  }

  protected void pauseApp()
  {
  }

  protected void destroyApp(boolean unconditional)
  {
    client.disconnect();
  }

  private void showCountries()
  {
    // Built anew each time, so commandAction can tell it apart by identity from the main list.
    countryList = new List("Quốc gia", List.IMPLICIT, new CountryDirectory().getCountryNames(), null);
    countryList.setCommandListener(this);
    setScreen(countryList);
  }

  private void showList(String name) throws Exception
  {
    box = name;
    // Chooses the title by reference comparison; any name other than the three constants gets the
    // inbox title.
    String title = name == MessageStore.sentboxStore ? "Tin đã gửi" : name == MessageStore.draftboxStore ? "Tin nháp"
        : name == MessageStore.outboxStore ? "Tin chưa gửi" : "Hộp thư đến";
    mainList = new TaggedList(title, List.IMPLICIT, null);
    // The store calls back addMessageRow for each record, which writes into mainList, so mainList
    // must be assigned above this scan.
    MessageStore.forEachMessage(name, this);
    mainList.addCommand(newCommand);
    mainList.addCommand(newOutgoingCommand);
    mainList.addCommand(inviteCommand);
    mainList.addCommand(inboxCommand);
    mainList.addCommand(sentCommand);
    mainList.addCommand(draftsCommand);
    mainList.addCommand(outboxCommand);
    mainList.addCommand(deleteAllCommand);
    mainList.addCommand(settingsCommand);
    mainList.addCommand(exitCommand);
    mainList.setCommandListener(this);
    setScreen(mainList);
  }

  /** Adds a row for each message that MessageStore.forEachMessage hands over */
  public final void addMessageRow(Message m)
  {
    // Inbox rows show the sender; every other box shows the Recipients header.
    String who = box == MessageStore.inboxStore ? m.getAddress() : (String) m.headers.get("Recipients");
    // Rows go in at index 0, so the last message handed over appears on top. The hidden key is id
    // and refId joined by a hyphen, for example 12-0.
    mainList.insertItem(0, TextUtil.truncate(who + ": " + m.getBody(), 30, "..."), null, m.id + "-" + m.refId);
  }

  private MessageComposer newComposer(boolean outgoing)
  {
    MessageComposer composer = new MessageComposer(display, this, client, outgoing);
    setScreen(composer);
    return composer;
  }

  public final void commandAction(Command c, Displayable d)
  {
    try
    {
      // The country list carries no added commands, so any action on it is a selection and leads
      // on to entering the phone number.
      if (d == countryList)
      {
        phoneNumberForm = new PhoneNumberForm(this, client, countryList.getString(countryList.getSelectedIndex()));
        setScreen(phoneNumberForm);
      }
      else if (c == List.SELECT_COMMAND)
      {
        // Remembered so that a later delete from the viewer removes this record even if box
        // changes meanwhile.
        openBox = box;
        openTag = (String) mainList.getSelectedItem();
        // Sent messages are read by the numeric id before the hyphen, 12 from 12-0; other boxes
        // are read by the full key.
        Message msg = box == MessageStore.sentboxStore
            ? MessageClient.readSentMessage(Integer.parseInt(openTag.substring(0, openTag.indexOf("-"))))
            : MessageStore.readMessage(box, openTag);
        // Drafts reopen in an editable composer together with their key; everything else opens in
        // a read-only viewer.
        if (box == MessageStore.draftboxStore)
          newComposer(false).loadDraft(msg, openTag);
        else
          setScreen(new MessageViewer(msg, display, this, client));
      }
      else if (c == newCommand)
        newComposer(false).addRecipients(new String[] { "" });
      else if (c == newOutgoingCommand)
        newComposer(true).addRecipients(new String[] { "" });
      else if (c == inviteCommand)
        newComposer(true).addRecipientWithNote();
      else if (c == inboxCommand)
        showList(MessageStore.inboxStore);
      else if (c == sentCommand)
        showList(MessageStore.sentboxStore);
      else if (c == draftsCommand)
        showList(MessageStore.draftboxStore);
      else if (c == outboxCommand)
        showList(MessageStore.outboxStore);
      else if (c == deleteAllCommand)
      {
        // Deletes the keys now listed, then rebuilds the list from the store.
        MessageStore.deleteMessages(box, mainList.getItemStrings());
        showList(box);
      }
      else if (c == settingsCommand)
        setScreen(new SettingsForm(this, client));
      else if (c == exitCommand)
      {
        destroyApp(true);
        notifyDestroyed();
      }
    }
    catch (Exception e)
    {
      showErrorText(e.toString());
    }
  }

  /**
   * With a message, codes 1 to 3 open a composer filled from it, 4 shows it as a sent message and
   * 5 deletes the opened record. Without one, 0 shows the box again, 1 and 4 show store details, 2
   * disconnects, 3 wipes all data and restarts registration, and 5 reconnects. Other codes do
   * nothing.
   */
  public final void navigate(int code, Message msg)
  {
    try
    {
      if (msg != null)
      {
        if (code == 1)
          newComposer(false).fillSingleRecipient(msg);
        else if (code == 2)
          newComposer(false).fillFromMessage(msg);
        else if (code == 3)
          newComposer(false).loadReply(msg);
        else if (code == 4)
        {
          // Code 4 sets the opened record to the sentbox, keyed id-refId the same way list rows
          // are.
          openBox = MessageStore.sentboxStore;
          openTag = msg.id + "-" + msg.refId;
          setScreen(new MessageViewer(msg, display, this, client));
        }
        else if (code == 5)
        {
          MessageStore.deleteMessage(openBox, openTag);
          showList(box);
        }
        return;
      }
      if (code == 0)
        showList(box);
      else if (code == 1)
      {
        StringBuffer sb = new StringBuffer();
        MessageStore.describeStores(sb);
        showInfo(sb.toString());
      }
      else if (code == 2)
        client.disconnect();
      else if (code == 3)
      {
        client.disconnect();
        // Disconnects first, then clears the stores, so registration starts with no alias and no
        // credential.
        MessageStore.resetStores();
        showCountries();
      }
      else if (code == 4)
      {
        String[] names = MessageStore.getStoreNames();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < names.length; i++)
          if (names[i] != null)
            sb.append(names[i] + "\n");
        sb.append("Tổng: " + MessageStore.getTotalSize() + " Bytes\nCòn trống: " + MessageStore.getAvailableSize() + " Bytes");
        showInfo(sb.toString());
      }
      else if (code == 5)
      {
        // Starts another connect thread; connect is synchronized, so it waits for any attempt
        // already running.
        new Thread(client).start();
        showList(box);
      }
    }
    catch (Exception e)
    {
      showErrorText(e.toString());
    }
  }

  private void showInfo(String text) throws Exception
  {
    // Rebuilds the list first so that, once dismissed, the alert returns to a fresh mainList.
    showList(box);
    Alert alert = new Alert("Thông báo", text, null, AlertType.INFO);
    alert.setTimeout(Alert.FOREVER);
    display.setCurrent(alert, mainList);
  }

  /** Takes a packet from the server (SocketClient's reader thread) */
  public final void packetReceived(Message m)
  {
    try
    {
      // May be null; the literal is compared first, so a missing Status counts as failure.
      String status = (String) m.headers.get("Status");
      // Kind 1 with operation 4 is the reply to alias registration. OK moves on to the pass code
      // form; any other status is shown on the phone number form if one exists.
      if (m.kind == 1 && m.operation == 4)
      {
        if ("OK".equals(status))
        {
          passCodeForm = new PassCodeForm(this, client, MessageClient.getAlias());
          setScreen(passCodeForm);
        }
        else if (phoneNumberForm != null)
          phoneNumberForm.setStatus(status);
      }
      else if (m.kind == 1 && m.operation == 2)
      {
        if ("OK".equals(status))
        {
          // Only a log-in begun from the pass code form switches to the inbox; the automatic
          // log-in after a reconnect leaves the screen alone.
          if (passCodeForm != null)
          {
            passCodeForm = null;
            showList(MessageStore.inboxStore);
          }
        }
        else
        {
          // A failed automatic log-in also lands on the pass code form, which is created if
          // needed.
          if (passCodeForm == null)
            passCodeForm = new PassCodeForm(this, client, MessageClient.getAlias());
          passCodeForm.setStatus(status);
          setScreen(passCodeForm);
        }
      }
      else if (m.kind == 2 && m.operation == 2)
      {
        MessageStore.storeMessage(MessageStore.inboxStore, m);
        if (box == MessageStore.inboxStore && mainList != null)
          addMessageRow(m);
        if (MessageClient.isVibrateEnabled())
          display.vibrate(500);
        Notifier.playTone(MessageClient.getNotificationTone());
      }
      else if (m.kind == 2 && m.operation == 3)
      {
        // Kind 2 with operation 3 acknowledges a sent message, and its CID header holds the outbox
        // record id. A missing or non-numeric CID throws and ends in the alert below.
        int id = Integer.parseInt((String) m.headers.get("CID"));
        Message sent = MessageStore.readMessageRecord(MessageStore.outboxStore, id);
        // Moves the record: it is read, deleted from the outbox, stamped under D with the
        // acknowledgement time in milliseconds and appended to the sentbox.
        MessageStore.deleteRecord(MessageStore.outboxStore, id);
        sent.headers.put("D", Long.toString(System.currentTimeMillis()));
        if (m.headers.get("WOR") != null)
          sent.headers.put("WOR", m.headers.get("WOR"));
        MessageStore.appendMessage(MessageStore.sentboxStore, sent);
        // Refreshes only while the main list is on screen, so an open composer or viewer is not
        // replaced.
        if (display.getCurrent() == mainList)
          showList(box);
      }
    }
    catch (Exception e)
    {
      // Receive errors appear only when debug is on, because showAlert checks it.
      showAlert("Lỗi nhận tin " + e.toString());
    }
  }

  /** The connection is gone */
  public final void connectionLost(String text)
  {
    // With the flag cleared, the client's next send connects again first.
    client.connected = false;
    if (text != null && text.length() > 0)
      showAlert(text);
  }

  public final void showErrorText(String text)
  {
    alert("Lỗi", text, AlertType.ERROR);
  }

  /** Shown only while debug is on */
  public final void showAlert(String text)
  {
    if (MessageClient.getDebugEnabled() != 0)
      alert("Thông báo", text, AlertType.INFO);
  }

  private void alert(String title, String text, AlertType type)
  {
    Alert alert = new Alert(title, text, null, type);
    alert.setTimeout(3000);
    Displayable current = display.getCurrent();
    // Display.setCurrent throws IllegalArgumentException when the screen to return to is an Alert,
    // so over an alert, or over nothing, the new alert is shown alone.
    if (current == null || current instanceof Alert)
      display.setCurrent(alert);
    else
      display.setCurrent(alert, current);
  }

  public final void setScreen(Displayable d)
  {
    display.setCurrent(d);
  }
}
