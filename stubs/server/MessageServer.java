/*
 * Stand-in for the message server the app talks to, which cannot be had here. It speaks the app's
 * socket protocol (a 4-byte LSB-first length, then a Message in the wire layout), keeps its
 * state in memory and prints one line per frame. Text messages to numbers that are not
 * registered are printed as "SMS to <number>: <text>" instead of being sent.
 * Start: java -cp "target/classes:target/dependency/*" server.MessageServer [port]  (7070)
 */
package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import unnamed.ByteWrapper;
import unnamed.HexUtil;
import unnamed.Message;
import unnamed.MessageClient;
import unnamed.MessagePart;
import unnamed.TextUtil;

public final class MessageServer
{
  /** alias to pass code, for every registered number */
  private Hashtable passCodes = new Hashtable();
  /** alias to the session it is logged in on */
  private Hashtable online = new Hashtable();
  /** alias to the messages waiting for it to log in */
  private Hashtable queues = new Hashtable();
  private Random random = new Random();

  public static void main(String[] args) throws IOException
  {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 7070;
    ServerSocket listener = new ServerSocket(port);
    System.out.println("Message server listening on port " + port);
    MessageServer server = new MessageServer();
    while (true)
      new Thread(server.new Session(listener.accept())).start();
  }

  private static Message packet(int kind, int operation)
  {
    Message m = new Message();
    m.version = 1;
    m.kind = (byte) kind;
    m.operation = (byte) operation;
    m.origin.name = "SERVER";
    m.address = "";
    return m;
  }

  private static Message textMessage(String sender, String recipients, String text) throws Exception
  {
    Message m = packet(2, 2);
    m.address = sender;
    m.headers.put("Người nhận", recipients);
    m.headers.put("SDT", Long.toString(System.currentTimeMillis()));
    m.parts = new MessagePart[] { new MessagePart() };
    m.parts[0].isText = true;
    m.parts[0].headers = new Hashtable();
    m.parts[0].headers.put("CT", "text/plain");
    m.parts[0].data = text.getBytes(ByteWrapper.charset);
    return m;
  }

  /** Hands a message to a registered alias now, or queues it until that alias logs in */
  private synchronized void deliver(String alias, Message m) throws Exception
  {
    Session session = (Session) online.get(alias);
    if (session == null || !session.write(m))
    {
      Vector queue = (Vector) queues.get(alias);
      if (queue == null)
        queues.put(alias, queue = new Vector());
      queue.addElement(m);
      return;
    }
    String reportTo = (String) m.properties.get("reportTo");
    if (reportTo != null)
    {
      Message report = textMessage(alias, reportTo, "Tin nhắn đã đến " + alias);
      report.headers.put("OCID", m.properties.get("OCID"));
      deliver(reportTo, report);
    }
  }

  private synchronized void flushQueue(String alias) throws Exception
  {
    Vector queue = (Vector) queues.remove(alias);
    for (int i = 0; queue != null && i < queue.size(); i++)
      deliver(alias, (Message) queue.elementAt(i));
  }

  /** One phone's connection */
  final class Session implements Runnable
  {
    private Socket socket;
    private OutputStream output;
    private String alias;

    Session(Socket socket)
    {
      this.socket = socket;
    }

    synchronized boolean write(Message m)
    {
      try
      {
        byte[] bytes = m.toByteArray();
        output.write(ByteWrapper.intToBytes(bytes.length));
        output.write(bytes);
        output.flush();
        return true;
      }
      catch (Exception e)
      {
        return false;
      }
    }

    public void run()
    {
      try
      {
        output = socket.getOutputStream();
        DataInputStream input = new DataInputStream(socket.getInputStream());
        byte[] size = new byte[4];
        while (true)
        {
          input.readFully(size);
          byte[] data = new byte[ByteWrapper.bytesToInt(size)];
          input.readFully(data);
          handle(new Message(new ByteWrapper(data)));
        }
      }
      catch (Exception e)
      {
        System.out.println("Connection of " + alias + " closed: " + e);
      }
      finally
      {
        if (alias != null)
          online.remove(alias, this);
        try
        {
          socket.close();
        }
        catch (IOException e)
        {
        }
      }
    }

    private void handle(Message m) throws Exception
    {
      String from = (String) m.headers.get("Alias");
      System.out.println("Frame " + m.kind + "/" + m.operation + " from " + (alias != null ? alias : from) + " " + m.headers);
      if (m.kind == 1 && m.operation == 4)
      {
        String code = Integer.toString(1000 + random.nextInt(9000));
        passCodes.put(from, code);
        System.out.println("SMS to " + from + ": " + code);
        Message answer = packet(1, 4);
        answer.headers.put("Status", "OK");
        write(answer);
      }
      else if (m.kind == 1 && m.operation == 2)
      {
        String code = (String) passCodes.get(from);
        Message answer = packet(1, 2);
        if (code == null)
          answer.headers.put("Status", "Số này chưa đăng ký");
        else if (!HexUtil.equalBytes(m.payload.data, MessageClient.credentialOf(code)))
          answer.headers.put("Status", "Mã xác nhận không đúng");
        else
        {
          answer.headers.put("Status", "OK");
          alias = from;
          online.put(alias, this);
        }
        write(answer);
        if (alias != null)
          flushQueue(alias);
      }
      else if (m.kind == 2 && m.operation == 1 && alias != null)
        send(m);
    }

    /** Delivers to registered recipients, texts the others when asked to, and acknowledges */
    private void send(Message m) throws Exception
    {
      String recipients = (String) m.headers.get("Recipients");
      String[] numbers = TextUtil.split(recipients, ',', recipients.length() + 1);
      int texted = 0;
      for (int i = 0; i < numbers.length && numbers[i] != null; i++)
      {
        if (passCodes.containsKey(numbers[i]))
        {
          Message incoming = textMessage(alias, recipients, "");
          incoming.parts = m.parts;
          if (m.headers.containsKey("X"))
          {
            incoming.properties.put("reportTo", alias);
            incoming.properties.put("OCID", m.corId);
          }
          deliver(numbers[i], incoming);
        }
        else if (m.headers.containsKey("WextOut") && numbers[i].length() > 0)
        {
          System.out.println("SMS to " + numbers[i] + ": " + m.getBody());
          texted++;
        }
      }
      Message ack = packet(2, 3);
      ack.headers.put("CID", m.corId);
      ack.headers.put("WOR", Integer.toString(texted));
      write(ack);
    }
  }
}
