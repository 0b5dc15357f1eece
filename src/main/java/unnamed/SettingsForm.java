/*
 * Builds a form of four choice groups, set from MessageClient's static flags and the instance's
 * reconnection count. On OK it writes the selections back through MessageClient's static setters,
 * then calls owner.navigate(0, null). Nothing is written until OK, so Cancel leaves every setting
 * as it was. Picking a tone in the popup plays it at once as a preview. The network choice also
 * overwrites the ping interval and acknowledgement timeout that the network settings form edits.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

/**
 * The application's settings form
 */
public final class SettingsForm extends Form implements CommandListener, ItemStateListener
{
  private AppController owner;
  private MessageClient settings;
  private static final Command okCommand = new Command("OK", Command.OK, 1);
  private Command cancelCommand = new Command("Hủy", Command.CANCEL, 2);
  
  // ------------------------------------------------------------------------
  
  private ChoiceGroup vibrateGroup;
  private ChoiceGroup soundGroup;
  private ChoiceGroup autoAddGroup;
  private ChoiceGroup networkGroup;
  
  // ------------------------------------------------------------------------
  
  public SettingsForm(AppController owner, MessageClient settings)
  {
    super("Tuỳ chọn");
    this.owner = owner;
    this.settings = settings;
    
    String s;
    int i;
    
    Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        
    // ----------------------------------------------------------------------
    
    vibrateGroup = new ChoiceGroup("Rung", ChoiceGroup.MULTIPLE, new String[]{"Mở"}, null);
    vibrateGroup.setFont(0, font);
    vibrateGroup.setSelectedIndex(0, MessageClient.isVibrateEnabled());
    append(vibrateGroup);
    
    // ----------------------------------------------------------------------
    
    soundGroup = new ChoiceGroup("Chuông tin nhắn", ChoiceGroup.POPUP, new String[]{"Im lặng", "Bíp"}, null);
    // Falls back to the first entry when the stored tone name matches neither entry; otherwise the
    // loop keeps the index whose text equals the stored name exactly.
    int selectedIndex = 0;
    String selectedString = MessageClient.getNotificationTone();
    
    for (i = 0; i < 2; i ++)
    {
      soundGroup.setFont(i, font);
      s = soundGroup.getString(i);

      if (s.compareTo(selectedString) == 0)
        selectedIndex = i;
    }
    
    soundGroup.setSelectedIndex(selectedIndex, true);
    append(soundGroup);
    
    // ----------------------------------------------------------------------
    
    autoAddGroup = new ChoiceGroup("Tự thêm người nhận", ChoiceGroup.MULTIPLE, new String[]{"Mở"}, null);
    autoAddGroup.setFont(0, font);
    autoAddGroup.setSelectedIndex(0, MessageClient.isDynamicRecipients());
    append(autoAddGroup);
    
    // ----------------------------------------------------------------------
    
    networkGroup = new ChoiceGroup("Mạng", ChoiceGroup.POPUP, new String[]{"Không giới hạn", "Giới hạn", "Không chọn"}, null);
    networkGroup.setFont(0, font);

    // Only the counts written by the OK presets map back: 100 selects the first entry, 10 the
    // second, and any other count, including 0, the third.
    int n = this.settings.getReconnectionCount();
    if (n == 100)
      networkGroup.setSelectedIndex(0, true);  
    else if (n == 10)
      networkGroup.setSelectedIndex(1, true);
    else
      networkGroup.setSelectedIndex(2, true);
    
    append(networkGroup);
    
    // ----------------------------------------------------------------------
    
    addCommand(cancelCommand);
    addCommand(okCommand);
    setCommandListener(this);
    setItemStateListener(this);
  }
  
  // ------------------------------------------------------------------------
  
  public void commandAction(Command command, Displayable displayable)
  {
    try
    {
      if (command == okCommand)
      {
        // One flag slot is enough because each MULTIPLE group here holds a single "Mở" entry. It
        // starts with the receipts setting, which this form keeps as it is.
        boolean[] b = { MessageClient.isRequireReceipts() };

        // Read vibrate group
        MessageClient.setRequireReceipts(b[0]);
        // The same one-slot array serves each group, so each flag is stored before the next
        // getSelectedFlags call overwrites b[0].
        vibrateGroup.getSelectedFlags(b);
        MessageClient.setVibrateEnabled(b[0]);

        // Read auto add group
        autoAddGroup.getSelectedFlags(b);
        MessageClient.setDynamicRecipients(b[0]);

        // Read sound group
        MessageClient.setNotificationTone(soundGroup.getString(soundGroup.getSelectedIndex()));
                
        // Read network group
        if (networkGroup.getSelectedIndex() == 0) // No limit
        {
          // Each preset sets three values together; this one stores a 900000 ms ping interval and
          // a 20000 ms acknowledgement timeout.
          MessageClient.setReconnectionCount(100L);
          MessageClient.setPingInterval(15L * 60000L);
          MessageClient.setAckTimeout(20000);
        }
        else if (networkGroup.getSelectedIndex() == 1) // Limited
        {
          MessageClient.setReconnectionCount(10L);
          MessageClient.setPingInterval(25L * 60000L);
          MessageClient.setAckTimeout(30000);
        }
        else // Not selected
        {
          // Third entry: a count of 0, which the constructor maps back to this entry, a 2700000 ms
          // ping interval and a 45000 ms timeout.
          MessageClient.setReconnectionCount(0L);
          MessageClient.setPingInterval(45L * 60000L);
          MessageClient.setAckTimeout(45000);          
        }       
        
        owner.navigate(0, null);
      }
      else if (command == cancelCommand)
      {
        owner.navigate(0, null);
      }
    }
    catch (Exception e)
    {
      // Settings written before the failing call stay as set.
      owner.showErrorText("Lỗi cập nhật các giá trị ..." + e.toString());
    }
  }
  
  public void itemStateChanged(Item item)
  {
    // Only the tone popup reacts here; the other groups take effect only on OK.
    if (item == soundGroup)
    {
      Notifier.playTone(soundGroup.getString(soundGroup.getSelectedIndex()));      
    }
  }
}
