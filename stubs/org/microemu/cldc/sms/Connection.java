/*
 * Stand-in for the phone's SMS sending: MicroEmulator opens "sms://" through this class name.
 * There is no radio here, so each text sent is printed as "SMS to <number>: <text>".
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection
{
  public javax.microedition.io.Connection open(String name) throws IOException
  {
    return new Connection();
  }

  public Message newMessage(String type)
  {
    return new TextMessage()
    {
      private String address;
      private String text;

      public String getAddress()
      {
        return address;
      }

      public void setAddress(String address)
      {
        this.address = address;
      }

      public String getPayloadText()
      {
        return text;
      }

      public void setPayloadText(String text)
      {
        this.text = text;
      }
    };
  }

  public void send(Message message) throws IOException
  {
    String number = message.getAddress();
    if (number.startsWith("sms://"))
      number = number.substring(6);
    System.out.println("SMS to " + number + ": " + ((TextMessage) message).getPayloadText());
  }

  public void close()
  {
  }
}
