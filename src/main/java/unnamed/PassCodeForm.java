/*
 * Collects a phone number and a pass code and hands them to MessageClient.sendCredentials when OK
 * is pressed, while Cancel navigates to screen 0 instead. The status line shows progress and any
 * exception thrown while handling either command.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class PassCodeForm extends Form implements CommandListener{
   private AppController navigator;
   private static final Command okCommand = new Command("OK", Command.OK, 1);
   private Command cancelCommand = new Command("Cancel", Command.BACK, 1);
   private MessageClient authenticator;
   private TextField phoneNumber;
   private TextField passCode;
   private StringItem status;
   
   public PassCodeForm(AppController nav, MessageClient authenticator, String phone) {
      super("Confirm Pass Code");
      navigator = nav;
      this.authenticator = authenticator;
      status = new StringItem("", "");
      setStatus("Enter pass code sent in SMS or your existing password");
      // Starts with the stored alias, which a non-null phone argument then replaces; input is
      // limited to 19 characters.
      phoneNumber = new TextField("Phone Number:", MessageClient.getAlias(), 19, TextField.PHONENUMBER);      
      if (phone!=null)
	  { 
      	phoneNumber.setString(phone); 
      }
      
      passCode = new TextField("Pass Code:", "", 50, TextField.ANY);      
      append(phoneNumber);
      append(passCode);
      append(status);
      addCommand(cancelCommand);
      addCommand(okCommand);      
      setCommandListener(this);
   }

   /**
    * Public so the status text can also be replaced from outside the form.
    */
   public final void setStatus(String s) {
      status.setText(s);
   }
      
   public final void commandAction(Command c, Displayable d) {
      try {
         if (c == okCommand) {
            // The status changes before the call, so the wait message is already shown while the
            // credentials are sent.
            status.setText("Checking password. Please wait...");
            this.authenticator.sendCredentials(phoneNumber.getString(), passCode.getString());            
         } else {
            if (c == cancelCommand) 
               navigator.navigate(0, null);
         }
      }
      catch(Exception e) {
         status.setText("Error on updating values..." + e.toString());
      }
   }
}
