package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/** Worker that sends SMS messages */
public final class SmsSender implements Runnable
{
  String message;
  String address;
  
  public void run()
  {
    final StringBuffer sb = new StringBuffer(20);
    sb.append("sms://");
    sb.append(address);
    String addressAsString = sb.toString();
    MessageConnection mc = null;
    
    try
    {
      mc = (MessageConnection) Connector.open(addressAsString);
      TextMessage tm = (TextMessage) mc.newMessage(MessageConnection.TEXT_MESSAGE);
      tm.setAddress(addressAsString);
      tm.setPayloadText(message);
      mc.send(tm);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    
    // Closed outside the try, so a connection that opened is released even when sending failed; if
    // opening failed, mc stays null.
    if (mc != null)
    {
      try
      {
        mc.close();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
  }
}
