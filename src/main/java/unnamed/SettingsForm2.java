/*
 * Lets the user pick the camera image size and snapshot encoding, preselecting the values stored
 * in MessageClient. Done saves the chosen labels back through MessageClient's setters; both Done
 * and Back then return to the parent screen given at construction. The saved labels are read as
 * they are by CameraCanvas, which maps them to snapshot parameters.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;

public final class SettingsForm2 extends Form implements CommandListener {
   private AppController listener;
   private Displayable parent;
   private static final Command doneCommand = new Command("Xong", Command.OK, 1);
   private Command backCommand = new Command("Trở về", Command.BACK, 2);   
   private ChoiceGroup encoding;
   private ChoiceGroup imageSize;
   
   public SettingsForm2(AppController listener, Displayable parent) 
   {
      super("Cài đặt máy ảnh");
      this.listener = listener;
      this.parent = parent;
      Font smallFont = Font.getFont (Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      // The size labels must stay in step with the string comparisons in
      // CameraCanvas.commandAction; the first entry means no size is requested.
      imageSize = new ChoiceGroup("Độ phân giải ảnh", ChoiceGroup.POPUP,new String[]{"Mặc định","160 x 120", "240 x 180","320 x 240","640 x 480"}, null);
      imageSize.setFont(0,smallFont);
      append(imageSize);
      // The first entry asks CameraCanvas to derive the encoding from the platform; every other
      // entry is passed to getSnapshot exactly as written.
      encoding = new ChoiceGroup("Mã hóa ảnh",ChoiceGroup.POPUP,new String[] {"Tự động","jpg","jpeg","encoding=jpeg","encoding=jpg","encoding=image/jpeg","encoding=image/jpg"},null);
      encoding.setFont(0,smallFont);
      append(encoding);
      int selectedIndex = 0;
      
      String cameraImageSize = MessageClient.getCameraImageSize();
      // Preselects the entry whose label equals the stored value exactly; with no match, index 0
      // stays selected.
      for(int i = 0; i < imageSize.size(); i++) 
      {
         imageSize.setFont(i, smallFont);
         if (   imageSize.getString(i).compareTo(cameraImageSize) == 0 )
       	  selectedIndex = i;
         
      }
      imageSize.setSelectedIndex(selectedIndex, true);
      
      selectedIndex = 0;
      String cameraImageTypeEncoding =  MessageClient.getCameraImageTypeEncoding();
      // Same matching as for the size: the stored encoding label must equal an entry exactly, or
      // the automatic entry is selected.
      for(int i = 0; i < encoding.size(); i++) 
      {
    	  encoding.setFont(i, smallFont);
          if (   encoding.getString(i).compareTo(cameraImageTypeEncoding) == 0 )
        	  selectedIndex = i;
      }
     
      encoding.setSelectedIndex(selectedIndex, true);
      
      addCommand(backCommand);
      addCommand(doneCommand);
      setCommandListener(this);
   }

   public final void commandAction(Command c, Displayable d) 
   {
      try 
      {
         if (c == doneCommand) 
         {            
        	MessageClient.setCameraImageSize(imageSize.getString(imageSize.getSelectedIndex()));
        	MessageClient.setCameraImageTypeEncoding(encoding.getString(encoding.getSelectedIndex()));            
         }
         // Runs for Back as well as Done, so Back returns without changing the stored settings.
         listener.setScreen(parent);
      }
      catch(Exception e) 
      {
         listener.showErrorText("Lỗi cập nhật các giá trị ..." + e.toString());
      }
   }
}
