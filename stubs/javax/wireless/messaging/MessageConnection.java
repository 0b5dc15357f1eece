/*
 * Stand-in for the phone's SMS API (JSR-120), which MicroEmulator lacks: the connection that
 * Connector.open("sms://...") returns (see org.microemu.cldc.sms.Connection).
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection
{
  String TEXT_MESSAGE = "text";

  Message newMessage(String type);

  void send(Message message) throws IOException;
}
