/*
 * Builds a form of five text fields filled from the MessageClient instance's current connection
 * values. On save it parses each field back into MessageClient's static setters, then returns
 * through owner.navigate(0, null). Times are kept in milliseconds but edited in seconds and
 * minutes, so the constructor divides and commandAction multiplies. Back leaves without writing
 * anything, and any parse failure is reported through owner.showErrorText.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * The application's network settings form
 */
public final class NetworkSettingsForm extends Form implements CommandListener
{
  private AppController owner;
  private MessageClient settings;
  private static final Command saveCommand = new Command("Cập nhật", Command.OK, 1);
  private Command backCommand = new Command("Trở về", Command.BACK, 1);
  
  // ------------------------------------------------------------------------
  
  private TextField ipField;
  private TextField serverPortField;
  private TextField waitTimeField;
  private TextField pingIntervalField;
  private TextField trafficLimitField;
  
  // ------------------------------------------------------------------------
  
  public NetworkSettingsForm(AppController owner, MessageClient settings)
  {
    super("Thông số hệ thống");
    this.owner = owner;
    this.settings = settings;
    
    ipField = new TextField("IP máy chủ", this.settings.getServerIp(), 15, TextField.ANY);
    // Shows and saves the server port, limited to 6 digits.
    serverPortField = new TextField("Máy chủ phụ", new Integer(this.settings.getServerPort()).toString(), 6, TextField.NUMERIC);
    // Stored milliseconds show as whole seconds, and integer division drops the remainder: 20000
    // shows as 20, while 1500 shows as 1 and is saved back as 1000.
    waitTimeField = new TextField("Thời gian chờ (S)", new Integer(this.settings.getAckTimeout() / 1000).toString(), 4, TextField.NUMERIC);
    // The interval is shown in minutes from a stored millisecond value, e.g. 900000 displays as 15.
    pingIntervalField = new TextField("Thời gian ngắn (M)", new Long(this.settings.getPingInterval() / 60000L).toString(), 4, TextField.NUMERIC);
    // Shown and saved as is, with no unit conversion.
    trafficLimitField = new TextField("Kiểm soát lưu lượng", new Long(this.settings.getFlowControlInterval()).toString(), 4, TextField.NUMERIC);
    
    append(ipField);
    append(serverPortField);
    append(waitTimeField);
    append(pingIntervalField);
    append(trafficLimitField);
  
    // ----------------------------------------------------------------------

    addCommand(backCommand);
    addCommand(saveCommand);
    setCommandListener(this);
  }
  
  // ------------------------------------------------------------------------

  public void commandAction(Command command, Displayable displayable)
  {
    try
    {
      if (command == saveCommand)
      {
        // Server settings
        MessageClient.setServerIp(ipField.getString());
        // Setters run in field order, so if a later field fails to parse (an empty field throws
        // NumberFormatException), the values before it stay applied. With at most four digits the
        // minute product stays within int range: 9999 × 60000 = 599940000.
        MessageClient.setServerPort(Integer.parseInt(serverPortField.getString()));
        
        // Advanced settings
        MessageClient.setAckTimeout(Integer.parseInt(waitTimeField.getString()) * 1000);
        // Minutes are multiplied in int arithmetic, e.g. 5 becomes 300000 ms.
        MessageClient.setPingInterval(Integer.parseInt(pingIntervalField.getString()) * 60000);
        MessageClient.setFlowControlInterval(Integer.parseInt(trafficLimitField.getString()));
        
        owner.navigate(0, null);
      }
      else if (command == backCommand)
      {
        owner.navigate(0, null);
      }
    }
    catch (Exception e)
    {
      owner.showErrorText("Lỗi cập nhật các giá trị ..." + e.toString());
    }
  }
}
