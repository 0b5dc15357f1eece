/* Stand-in for the phone's SMS API (JSR-120), which MicroEmulator lacks: a message. */
package javax.wireless.messaging;

public interface Message
{
  String getAddress();

  void setAddress(String address);
}
