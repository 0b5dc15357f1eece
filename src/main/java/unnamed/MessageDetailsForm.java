/*
 * Shows a message's details as one read-only text block. The block is built once in the
 * constructor from whichever headers are present, and back returns to the viewer that opened the
 * form. SDT and D are parsed with Long.parseLong, so a malformed value makes the constructor
 * throw.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class MessageDetailsForm extends Form implements CommandListener {
	private Display display;
	private Message message = null;
	private MessageViewer viewer;
	
	private Command backCommand = new Command("Trở về", Command.BACK, 1);
	
	public MessageDetailsForm(MessageViewer viewer, Message message, Display display) { 
		super("Chi tiết");
		this.message = message;
		this.viewer = viewer;
		this.display = display;
		
		this.addCommand(backCommand);
		this.setCommandListener(this);

		
		String text = "";
		
		if(this.message.headers.get("WextOut") != null) {
			text += "WextOut";
			// The count in parentheses comes from the WOR header, or 0 when that header is absent.
			if(this.message.headers.containsKey("WOR")) text += " (" + this.message.headers.get("WOR") + ")\n";
			else text += " (0)\n";
		} 
		
		if(this.message.headers.get("Người nhận") != null) {
			text += "Người nhận: " + this.message.getRecipients() + "\n";
		} 
		 
		if(this.message.headers.get("SDT") != null) {
			text += "Đã gửi: " + TextUtil.formatDate(Long.parseLong((String)this.message.headers.get("SDT"))) + "\n";
		} 
		 
		if(this.message.headers.get("D") != null) {
			// Subtracts 10 from displayIndex and narrows the result to a byte; for example, 13
			// shows as 3.
			text += "Trình bày: " + (new Byte((byte)(this.message.displayIndex - 10)).toString()) + "\n";
			text += "Trình bày: " + TextUtil.formatDate(Long.parseLong((String)this.message.headers.get("D"))) + "\n";
		} 
		 
		 
		
		text += "Kích thước: " + new Integer(this.message.size).toString() + " Bytes"+ "\n";
		
		
		this.append(new StringItem(null, text));  
	}
	
	public final void commandAction(Command cmd, Displayable disp) {
		if(cmd == this.backCommand) {
			// Only back is handled, and it returns to the viewer that opened this form.
			display.setCurrent(this.viewer);
		}
	}
}
