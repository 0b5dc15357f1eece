/*
 * Shows one message read-only. The commands and the title depend on its kind and operation:
 * replies are offered only for kind 2 with operation 2, which is titled with its SDT date. An
 * attachment in part 1 adds an icon and a view command. Most commands pass the message to
 * controller.navigate, while the details and attachment screens are opened directly. View-original
 * looks up a stored sent message through the OCID correlation id.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

public final class MessageViewer extends Form implements CommandListener {
	private Display display;
	private Message message = null;
	private AppController controller;
	/**
	 * Correlation id from the OCID header of a kind 2, operation 2 message. When it is present,
	 * the view-original command is offered.
	 */
	private String originalId = null;

	private MessageClient settings;
	
	// commands
    private Command viewAttachmentCommand = new Command("Xem đính kèm", Command.ITEM, 1);
	private Command backCommand = new Command("Trở về", Command.BACK, 1);
	private Command replyCommand = new Command("Trả lời", Command.ITEM, 2);
	private Command replyAllCommand = new Command("Trả lời tất cả", Command.ITEM, 3);
	private Command forwardCommand = new Command("Chuyển tiếp", Command.ITEM, 4);
	private Command detailsCommand = new Command("Chi tiết", Command.ITEM, 6);
	private Command viewOriginalCommand = new Command("Xem tin gốc", Command.ITEM, 5);
	private Command deleteCommand = new Command("Xóa", Command.ITEM, 6);	
	
	public MessageViewer(Message message, Display display, AppController controller, MessageClient settings) { 
		super("Wext");	
		this.controller = controller;
		this.message = message;
		this.display = display;
		this.settings = settings;
		
		
		this.addCommand(backCommand);
		this.addCommand(deleteCommand);
		
		// This is the same kind and operation pair as the branch marked incoming below, and it is
		// the only case that offers reply.
		if(message.kind == 2 && message.operation == 2) {
    		this.addCommand(replyCommand);
	
			// Reply-all is offered only when getPartyCount reports more than one.
			if(message.getPartyCount() > 1) {
				this.addCommand(replyAllCommand);
			}
		}

		this.addCommand(forwardCommand);
		this.addCommand(detailsCommand);
		this.setCommandListener(this);
		
		StringItem messageItem;
		String text;
		
		// create window title
		if(this.message.kind == 2 && this.message.operation == 2) {
			// tin nhắn đến
			this.originalId = (String)this.message.headers.get("OCID");
			if(this.originalId != null) {
				this.addCommand(viewOriginalCommand);
			}
			text = this.message.getSummary();
			// SDT must be present and numeric here, or parsing throws out of the constructor.
			this.setTitle(TextUtil.formatDate(Long.parseLong((String)this.message.headers.get("SDT"))));
		} else if(this.message.kind == 2 && this.message.operation == 1) {
			// tin nhắn đi
			 this.setTitle("Đã gửi");
			 text = this.message.getSentText();
		} else {
			text = this.message.toString();
		}
		
		messageItem = new StringItem(null, text); 
		messageItem.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
		this.append(messageItem); 
		// have attachment
		if( message.parts != null && message.parts.length > 1) {
			// Part 1 is the attachment. Its CT header chooses the image or voice icon, as in the
			// composer.
			this.addCommand(this.viewAttachmentCommand);
			
			// If the icon cannot be built, the catch drops it silently and the view-attachment
			// command stays.
			try {
				ImageItem icon;
				if(((String)message.parts[1].headers.get("CT")).compareTo("image/jpeg") == 0) {
					icon = new ImageItem("", Image.createImage("/paperclip.png"), ImageItem.LAYOUT_NEWLINE_BEFORE, "");
				} else {
					icon = new ImageItem("", Image.createImage("/voice.png"), ImageItem.LAYOUT_NEWLINE_BEFORE, "");
				}
				this.append(icon);
			} catch(Exception e) { }
		}
	}
	
	public final void commandAction(Command cmd, Displayable disp) {
		try
        {
			// Back, reply, reply-all, forward and delete pass a fixed code to controller.navigate,
			// leaving screen creation to the controller.
			if(cmd == backCommand) {
				controller.navigate(0, null);
			} else if(cmd == replyCommand) {
				controller.navigate(1, message);
			} else if(cmd == replyAllCommand) {
				controller.navigate(2, message);
			} else if(cmd == forwardCommand) {
				controller.navigate(3, message);
			} else if(cmd == this.viewAttachmentCommand) {
				// Part 1 is known to exist here, because the command is added only when parts has
				// more than one entry.
				if(((String)message.parts[1].headers.get("CT")).compareTo("image/jpeg") == 0) {
					ImageViewForm imageViewForm = new ImageViewForm(message.parts[1].data, this); 
					display.setCurrent(imageViewForm);
				} else {
					AudioPlayerForm audioViewForm = new AudioPlayerForm(message.parts[1].data, this, controller); 
					display.setCurrent(audioViewForm);
				}
			} else if(cmd == this.detailsCommand) {
				MessageDetailsForm msgDetailsForm = new MessageDetailsForm(this, message, display); 
				display.setCurrent(msgDetailsForm);
			} else if(cmd == this.deleteCommand) {
				controller.navigate(5, this.message); 
			} else if(cmd == this.viewOriginalCommand) {
				try {
					// corIdToId maps the correlation id to a sentbox record number. A missing
					// entry is turned into an exception so that the same alert path handles it.
					Object origKey = MessageStore.corIdToId.get(this.originalId);
					if(origKey == null) {
						throw new Exception("na");
					}

				    int orig = ((Integer)origKey).intValue();
					Message inst = MessageStore.readMessageRecord(MessageStore.sentboxStore, orig);
			  		// The stored record is read again by its id, and that fresh copy is what gets
			  		// opened.
			  		Message sessionCopy = MessageClient.readSentMessage(inst.id);
			  		controller.navigate(4, sessionCopy);
				} catch(Exception e) {
					Alert alert = new Alert("", "Original message no longer available!", null, null);
					alert.setTimeout(3000);
					// With the viewer as the listener, dismissing the alert arrives in
					// commandAction, falls through to the final branch and shows this viewer
					// again.
					alert.setCommandListener(this);
					display.setCurrent(alert);
				}
			} else {
				// just refresh view
				display.setCurrent(this); 
			}
        }
        catch (Exception e) 
        {
			controller.showErrorText("Lỗi trình xem tin nhắn ..." + e.toString());
		}
	}
}
