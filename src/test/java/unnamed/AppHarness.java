/*
 * Drives the app end to end in tests. start launches the message server on a free port and the app
 * under headless MicroEmulator once per JVM, and tees System.out so the pass codes the server
 * prints can be read back. The helpers act through the screens' own listeners and commands,
 * reaching Displayable's commands by reflection, and waitFor polls until the expected screen
 * appears. Peer plays a second phone over a raw socket using the app's own packet classes.
 */
package unnamed;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import server.MessageServer;

/**
 * Starts the server stand-in and the app in MicroEmulator (headless, record stores in memory)
 * once per JVM, and presses the screens' own commands.
 */
final class AppHarness
{
  static final String ALIAS = "+84987654321";
  static final String PEER = "+84912345678";
  static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
  static int port;
  static AppController app;
  static Display display;

  static synchronized void start() throws Exception
  {
    if (app != null)
      return;
    // Binding to port 0 finds a free port, which is closed again and handed to the server.
    ServerSocket probe = new ServerSocket(0);
    port = probe.getLocalPort();
    probe.close();
    Thread server = new Thread(() -> {
      try
      {
        MessageServer.main(new String[] { Integer.toString(port) });
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    });
    // A daemon thread, so the server does not keep the JVM alive after the tests.
    server.setDaemon(true);
    server.start();
    Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "unnamed.AppController" });
    // Polls until the emulator has created the MIDlet.
    app = waitFor(() -> (AppController) MIDletBridge.getCurrentMIDlet());
    display = Display.getDisplay(app);
    final PrintStream out = System.out;
    // Every byte still reaches the real console and is also kept in printed, under its lock
    // because several threads print.
    System.setOut(new PrintStream(new OutputStream()
    {
      public void write(int b)
      {
        out.write(b);
        synchronized (printed)
        {
          printed.write(b);
        }
      }
    }, true, "UTF-8"));
    // Startup ends once the first list is showing, whether that is the country list or a box.
    waitFor(() -> display.getCurrent() instanceof List);
  }

  /** Data wiped, registered again as ALIAS, logged in, on the inbox */
  static void ready() throws Exception
  {
    wipe();
    // The number entered with Vietnam selected must register as ALIAS, since the pass code is
    // awaited for that alias.
    registerNumber("0987654321");
    screen(PassCodeForm.class);
    enterPassCode(passCodeFor(ALIAS));
    waitFor(() -> current() instanceof TaggedList && "Hộp thư đến".equals(current().getTitle()));
  }

  /** Wipes all data: the app starts registration again */
  static void wipe() throws Exception
  {
    start();
    Displayable before = current();
    // Code 3 disconnects, clears the stores and shows the country list. Waiting for a different
    // screen object keeps an already shown country list from passing too early.
    app.navigate(3, null);
    waitFor(() -> current() != before && "Quốc gia".equals(current().getTitle()));
  }

  /** From the country list to the pass code form */
  static void registerNumber(String number) throws Exception
  {
    List countries = (List) current();
    for (int i = 0; i < countries.size(); i++)
      if (countries.getString(i).equals("Vietnam"))
        countries.setSelectedIndex(i, true);
    listener(countries).commandAction(List.SELECT_COMMAND, countries);
    screen(PhoneNumberForm.class);
    // Stored before the disconnect below, because connect reads the port preference each time it
    // runs.
    MessageClient.setServerPort(port);
    app.navigate(2, null);
    field(0).setString(number);
    // Cleared before OK so that passCodeFor cannot match a code printed for an earlier
    // registration.
    clearPrinted();
    press("OK");
  }

  static void enterPassCode(String code) throws Exception
  {
    field(1).setString(code);
    press("OK");
  }

  static String passCodeFor(String alias) throws Exception
  {
    return waitFor(() -> {
      String s = printed();
      int i = s.lastIndexOf("SMS to " + alias + ": ");
      // Takes the last line for the alias and the text between its first colon and the line end:
      // from SMS to +84987654321: 1234 it returns 1234. Returning null keeps waitFor polling.
      return i < 0 ? null : s.substring(i).split("[:\\n]")[1].trim();
    });
  }

  static String printed() throws Exception
  {
    synchronized (printed)
    {
      return printed.toString("UTF-8");
    }
  }

  static void clearPrinted()
  {
    synchronized (printed)
    {
      printed.reset();
    }
  }

  static Displayable current()
  {
    return display.getCurrent();
  }

  static <T> T screen(Class<T> type) throws Exception
  {
    return waitFor(() -> type.isInstance(current()) ? type.cast(current()) : null);
  }

  static TextField field(int index)
  {
    return (TextField) ((Form) current()).get(index);
  }

  static Object call(Displayable d, String method) throws Exception
  {
    // getCommandListener and getCommands are looked up on Displayable itself and made accessible,
    // because they are not public there.
    Method m = Displayable.class.getDeclaredMethod(method);
    m.setAccessible(true);
    return m.invoke(d);
  }

  static CommandListener listener(Displayable d) throws Exception
  {
    return (CommandListener) call(d, "getCommandListener");
  }

  static boolean hasCommand(String label) throws Exception
  {
    return command(current(), label) != null;
  }

  private static Command command(Displayable d, String label) throws Exception
  {
    Vector commands = (Vector) call(d, "getCommands");
    for (int i = 0; i < commands.size(); i++)
      if (((Command) commands.elementAt(i)).getLabel().equals(label))
        return (Command) commands.elementAt(i);
    return null;
  }

  /** Presses the current screen's command with that label */
  static void press(String label) throws Exception
  {
    Displayable d = current();
    Command c = command(d, label);
    // fail throws, so a missing command stops the test here.
    if (c == null)
      fail("no command " + label + " on " + d);
    listener(d).commandAction(c, d);
  }

  /** Selects a row of the current list */
  static void select(int index) throws Exception
  {
    List list = screen(TaggedList.class);
    list.setSelectedIndex(index, true);
    listener(list).commandAction(List.SELECT_COMMAND, list);
  }

  static TaggedList list()
  {
    return (TaggedList) current();
  }

  /** Back on the main list, freshly filled */
  static TaggedList home() throws Exception
  {
    Displayable before = current();
    app.navigate(0, null);
    // showList builds a new list each time, so a changed screen object shows that the refresh
    // happened.
    return waitFor(() -> current() != before && current() instanceof TaggedList ? list() : null);
  }

  /** Shows a box by its command and returns its freshly filled list */
  static TaggedList box(String title) throws Exception
  {
    Displayable before = screen(TaggedList.class);
    press(title);
    return waitFor(() -> current() != before && title.equals(current().getTitle()) ? list() : null);
  }

  /** Composes a new message to those recipients and presses the command */
  static void compose(String[] recipients, String body, String command) throws Exception
  {
    home();
    press("Tin nhắn mới");
    screen(MessageComposer.class);
    // Relies on the composer's form layout: one text field per recipient first, each further one
    // added by Thêm người nhận, and the body field right after them.
    field(0).setString(recipients[0]);
    for (int i = 1; i < recipients.length; i++)
    {
      press("Thêm người nhận");
      field(i).setString(recipients[i]);
    }
    field(recipients.length).setString(body);
    press(command);
  }

  static <T> T waitFor(Callable<T> condition) throws Exception
  {
    // Polls up to 500 times with 20 ms pauses, about 10 seconds. A value counts only when it is
    // neither null nor FALSE, so conditions may return a boolean or the object wanted. fail
    // throws, so the return below is never reached.
    for (int i = 0; i < 500; i++)
    {
      T value = condition.call();
      if (value != null && !Boolean.FALSE.equals(value))
        return value;
      Thread.sleep(20);
    }
    fail("timed out waiting; printed: " + printed() + " screen " + current());
    return null;
  }

  /** The other phone, played over the socket with the project's own packets */
  static final class Peer
  {
    private Socket socket;
    private DataInputStream input;

    Peer(String alias) throws Exception
    {
      start();
      socket = new Socket("127.0.0.1", port);
      // Reads block at most 10 seconds, so next throws instead of hanging when no matching packet
      // comes.
      socket.setSoTimeout(10000);
      input = new DataInputStream(socket.getInputStream());
      send(RequestFactory.newAliasPacket(alias));
      // Waits for the registration reply before reading the pass code the server prints for it.
      next(1, 4);
      Message login = RequestFactory.newDomainPacket(MessageDigest.getInstance("SHA-1").digest(passCodeFor(alias).getBytes("UTF-8")));
      login.headers.put("Alias", alias);
      send(login);
      assertTrue("OK".equals(next(1, 2).headers.get("Status")));
    }

    void send(Message m) throws Exception
    {
      byte[] bytes = m.toByteArray();
      // Each packet goes out prefixed by its length as four bytes, the framing next reads back.
      socket.getOutputStream().write(ByteWrapper.intToBytes(bytes.length));
      socket.getOutputStream().write(bytes);
    }

    /** Sends a text; the ack is read */
    void sendText(String recipients, String text, boolean report) throws Exception
    {
      Message m = RequestFactory.newSendPacket(null, recipients, text, report, null, null, false);
      // A correlation id is set on the packet, and the acknowledgement, kind 2 operation 3, is
      // awaited before returning.
      m.corId = "7";
      send(m);
      next(2, 3);
    }

    /** The next packet of that kind and operation */
    Message next(int kind, int operation) throws Exception
    {
      while (true)
      {
        byte[] size = new byte[4];
        input.readFully(size);
        byte[] data = new byte[ByteWrapper.bytesToInt(size)];
        input.readFully(data);
        Message m = new Message(new ByteWrapper(data));
        // Packets of any other kind or operation are read and dropped.
        if (m.kind == kind && m.operation == operation)
          return m;
      }
    }

    void close() throws Exception
    {
      socket.close();
    }
  }
}
