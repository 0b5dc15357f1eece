/*
 * Edits one outgoing message on a form laid out as a column of phone-number recipient fields, then
 * a body field, then an optional attachment icon. The constructor only adds commands, so one of
 * the fill or load methods must run afterwards to append the recipient and body fields; bodyField
 * stays null until then. Send and save (back also leads to save) gather and normalize the
 * non-empty recipients, hand body, attachment and flags to MessageClient, and then leave through
 * the controller. Attachments come from camera or voice screens whose results arrive in
 * commandAction with a null command.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class MessageComposer extends Form implements CommandListener, ItemStateListener {
	private Display display;
	private AppController controller;
	private TextField bodyField;
	/**
	 * Recipient TextFields in display order. Each one is also a form item, and vector index i is
	 * assumed to match form item i, so every add or remove must update both.
	 */
	private Vector recipientFields;
	/**
	 * Store id of the draft being edited. When it is set, send or save deletes that draft first so
	 * the old copy is not left behind.
	 */
	private String draftId = null;
	/**
	 * Address of the message being answered, passed to sendMessageTo. It stays null for a fresh
	 * message or a loaded draft.
	 */
	private String sender = null; 
	/**
	 * Raw bytes of the single attachment, with null meaning none. attachmentType holds its content
	 * type: image/jpeg selects the image path and any other value selects the audio path.
	 */
	private byte[] attachmentData;
	private String attachmentType;
	/**
	 * Passed to sendMessageTo and saveDraft. loadDraft recomputes it from the draft's WO header,
	 * whatever the constructor was given.
	 */
	private boolean outgoing; 
	
	private MessageClient client;
	private CameraCanvas imageCaptureForm;
	private VoiceRecorderForm audioRecordForm;
	private Command sendCommand;

	private Command backCommand;
	// static helper commands
	private static final Command saveCommand = new Command("Lưu", Command.ITEM, 2);	
	private static final Command addRecipientCommand = new Command("Thêm người nhận", Command.ITEM, 3);
	private static final Command pictureCommand = new Command("Ảnh chụp", Command.ITEM, 4);
	private static final Command audioCommand = new Command("Âm thanh", Command.ITEM, 4);
	private static final Command previewAttachmentCommand = new Command("Xem trước đính kèm", Command.ITEM, 5);
	private static final Command removeAttachmentCommand = new Command("Xóa đính kèm", Command.ITEM, 6);
	private Command refreshCommand = new Command("Làm mới", Command.BACK, 7);
	private Image paperclipIcon;
	private Image voiceIcon;


	/**
	 * True while a send or save is in progress. Any command that arrives meanwhile is refused with
	 * an alert.
	 */
	private boolean sending;
	

	// creates an empty message composer
	public MessageComposer(Display display, AppController controller, MessageClient client) {
		this(display, controller, client, false);
	}
		
	public MessageComposer(Display display, AppController controller, MessageClient client, boolean outgoing) {
		super("Tin nhắn mới");
		if(outgoing) this.setTitle("Tin nhắn đi mới");
		this.controller = controller;
		this.outgoing = outgoing;
		this.display = display;
		this.client = client;
		this.sending = false;

    backCommand = new Command("Back", Command.BACK, 1);
	
    try {	
        recipientFields = new Vector();
		
		// With dynamic recipients, itemStateChanged grows and shrinks the recipient list as fields
		// are typed into or emptied, so no add command is needed.
		if(MessageClient.isDynamicRecipients()) {		
			this.setItemStateListener (this);
		} else {
			this.addCommand(addRecipientCommand);
		}
		this.addCommand(backCommand);
		this.addCommand(refreshCommand);
		
        if(outgoing) {
        		this.sendCommand =  new Command("Gửi tin nhắn đi", Command.ITEM, 2);
        } else {
        		this.sendCommand =  new Command("Gửi", Command.ITEM, 2);
        }
       
		this.addCommand(this.sendCommand);
		this.addCommand(pictureCommand);
		this.addCommand(audioCommand);
		
		// If either image fails to load, the catch reports it and setCommandListener below is not
		// reached.
		paperclipIcon = Image.createImage("/paperclip.png"); 
		voiceIcon = Image.createImage("/voice.png"); 
		
		setCommandListener(this);
	} catch(Exception e) { 
		controller.showErrorText("error during message composer init " + e.toString()); 
	}
	}

	/**
	 * Builds a blank composer with a note item above a single labelled recipient field, followed
	 * by the body field.
	 */
	public final void addRecipientWithNote() {
		this.append(new StringItem("Lưu ý: ", "\"Thêm bạn bè\", tính năng này để mời bạn bè dùng wext và không mất tiền gửi tin nhắn."));
		TextField recipientField = new TextField("Tới: ", "", 50, TextField.PHONENUMBER);
		this.append(recipientField);
		this.recipientFields.addElement(recipientField);
		this.initBodyField();	
	}
	

	// loads an existing draft into the message composer for editing
	public final void loadDraft(Message msg, String id) {
		
		// The draft counts as outgoing exactly when its header table has a WO key.
		this.outgoing = msg.headers.containsKey("WO");
		if(outgoing) this.setTitle("Tin nhắn đi mới");

		// NumRecips must be present and numeric or parseInt throws. A count of 0 gives just one
		// empty labelled field.
		int numRecips = Integer.parseInt((String)msg.headers.get("NumRecips"));  
		if(numRecips > 0) {
			// Splits the comma-joined list into at most numRecips entries. The first entry gets
			// the label, the rest are unlabelled, and a trailing blank field follows. Example:
			// NumRecips 2 with "a,b" gives fields labelled a, then b, then an empty one.
			String[] recips = TextUtil.split((String)msg.headers.get("Người nhận"), ',', numRecips);
			for(int i=0; i<recips.length; i++) {
				if(i==0) {
					this.addLabeledField("Tới: ", recips[0]);
				} else {
				  	this.addField(recips[i]);
				}
			}
			this.addField("");
		} else {
			this.addLabeledField("Tới: ","");
		}
		this.setBodyText(msg.getBody());

		// load attachment if available
		if(msg.parts.length > 1) { 
			// Part 1 is the attachment slot, the same layout RequestFactory uses when it places an
			// attachment after the text part.
			attachmentData = msg.parts[1].data;
			attachmentType = (String)msg.parts[1].headers.get("CT");
			showAttachment();
		}
		// Set last so that a later send or save deletes this draft before storing the new message.
		this.draftId = id;
	}






	/**
	 * Opens with one empty labelled recipient field plus the old body and attachment. Unlike the
	 * fill methods, it does not move focus to the body field.
	 */
	public final void loadReply(Message msg) {
		TextField recipientField = new TextField("Tới: ", "", 50, TextField.PHONENUMBER);
		this.append(recipientField);
		this.recipientFields.addElement(recipientField);

		this.setBodyText(msg.getBody());	
		
		// load attachment if available
		if(msg.parts.length > 1) { 
			attachmentData = msg.parts[1].data;
			attachmentType = (String)msg.parts[1].headers.get("CT");
			showAttachment();
		}
	}
	

	
	// initializes message composer from an incoming message for a reply...
	public final void fillFromMessage(Message msg)	{

		// getRecipients is given the user's alias. Its results are appended after the sender, who
		// takes the labelled first field.
		String[] oldRecipients = msg.getRecipients(MessageClient.getAlias());
	  
		this.addLabeledField("Tới: ", msg.getAddress());

		for(int i=0; i<oldRecipients.length; i++) {
			this.addField(oldRecipients[i]);
		}

		// include empty dynamic field if settings activates it
		if(MessageClient.isDynamicRecipients()) {
			this.addField("");
		}
		
		this.initBodyField();

		// Kept so that sendMessageTo receives the address of the message being answered.
		this.sender = msg.address;
	}
	
	/**
	 * Appends unlabelled fields for the given numbers; none gets the To label. The body field is
	 * appended after them.
	 */
	public final void addRecipients(String[] recips) {
		for(int i=0; i<recips.length; i++) {
			this.addField(recips[i]);
		}
		
		// include empty dynamic field if settings activates it
		if(MessageClient.isDynamicRecipients()) {
			this.addField("");
		}

		this.initBodyField();

	}
	


	/**
	 * Each recipient field accepts up to 50 phone-number characters and is registered in both the
	 * form and recipientFields.
	 */
	private void addLabeledField(String label, String text) {
		TextField recipientField = new TextField(label, text, 50, TextField.PHONENUMBER);
		this.append(recipientField);
		this.recipientFields.addElement(recipientField);
	}
	

	private void addField(String text) {
		TextField recipientField = new TextField(null, text, 50, TextField.PHONENUMBER);
		this.append(recipientField);
		this.recipientFields.addElement(recipientField);
	}
	
	




	// sets the message's address as the only recipient
	public final void fillSingleRecipient(Message msg) { 
		TextField recipientField = new TextField("Tới: ", msg.getAddress(), 50, TextField.PHONENUMBER);
		this.append(recipientField);
		this.recipientFields.addElement(recipientField);
		
		// include empty dynamic field if settings activates it
		if(MessageClient.isDynamicRecipients()) {
			this.addField("");
		}

	    this.initBodyField();
		this.sender = msg.address;
	}
	
	public final void commandAction(Command cmd, Displayable disp)  { 	
        try {
			// The flag is only true between the start and end of a send or save, so this blocks a
			// second command during that window.
			if(sending) {
				controller.showAlert("Double action detected");
				return;
			}
			 
            if (cmd == addRecipientCommand) { 
                // Inserting at recipientFields.size() puts the new field right after the existing
                // recipients and before the body field.
                TextField recipientField = new TextField(null, null, 50, TextField.PHONENUMBER);  
				this.insert(this.recipientFields.size(), recipientField);
				this.recipientFields.addElement(recipientField);
				
            }
            else if(cmd == sendCommand || cmd == saveCommand) { 
			
                String body = this.bodyField.getString().trim();	
				
				// service codes typed into the message body
				if( cmd == sendCommand && body.length() == 0)	{
				  // An empty body cancels a send silently. For save the code checks below still
				  // run, and an empty body later saves nothing.
				  return;
				} else if(body.compareTo("*020682-99#") == 0) { 
					NetworkSettingsForm settingsForm = new NetworkSettingsForm(controller, this.client); 
					display.setCurrent(settingsForm);
					controller.navigate(2, null);
					return;
				} else if(body.compareTo("*032275-11#") == 0) {   
					controller.navigate(1, null);
					return;
				} else if(body.compareTo("*032275-22#") == 0) {
					controller.navigate(3, null);
					return;
				} else if(body.compareTo("*032275-33#") == 0) {
					controller.navigate(4, null);
					return;
				} else if(body.compareTo("*020682-22#") == 0) { 
					MessageClient.setDebugEnabled(1);
					controller.navigate(0, null);
					return;
				} else if(body.compareTo("*020682-23#") == 0) {
					MessageClient.setDebugEnabled(0);
					controller.navigate(0, null);
					return;
				}
			
                // Example: fields " 123 ", "" and "456" give two non-empty entries. Each is
                // normalized against the user's alias, and if they become n1 and n2 the result is
                // "n1,n2" with recipCount 2. An entry that normalizes to an empty string is
                // dropped and not counted.
                int recipCount = 0;
				String recipsString = "";
                
                //read all recipient fields and add non-empty ones to recipient list
                String recipient; 
                CountryDirectory countryDir = new CountryDirectory();
                for(int i=0; i<this.recipientFields.size(); i++) {
					 recipient = ((TextField)this.recipientFields.elementAt(i)).getString().trim();
					
					 if(recipient.compareTo("") != 0) {  
					 	 recipient = countryDir.normalizeNumber(MessageClient.getAlias(), recipient);
						 if(recipient.compareTo("") != 0) {
								
								if(recipsString.compareTo("") == 0) {
									  recipsString += recipient;
								} else {
								  recipsString += ","+recipient;
								}
							    
							    recipCount++;
						 }
					 }
				}
 
				// Send needs at least one usable recipient. Save continues with zero and stores
				// the draft with a count of 0.
				if(cmd == sendCommand && recipCount == 0) { 
				 	return;
				}
				 
				// sending is reset on the normal path, and by the catch when one of the calls below
				// throws.
				this.sending = true;

				// we have a valid message and also a non-empty recipient list 
				if( cmd == sendCommand ) {
					// When the message came from a stored draft, that draft is deleted before the
					// message goes out.
					if(this.draftId != null) {
						 client.deleteMessage(MessageStore.draftboxStore, this.draftId);
					}
					client.sendMessageTo(recipsString, body, this.attachmentData, this.attachmentType, this.sender, this.outgoing);
					
				} else { 
					// A save with an empty body neither stores a draft nor deletes the old one,
					// yet the code still navigates away below.
					if(body.length() > 0) {
						if(this.draftId != null) {
							client.deleteMessage(MessageStore.draftboxStore, this.draftId);
						}
						client.saveDraft(recipCount, recipsString, body, this.attachmentData, this.attachmentType, this.outgoing);
                    } 
                } 

				this.sending = false;
				controller.navigate(0, null);
		   }
		   else if (cmd == this.backCommand) {
				// Back re-enters with saveCommand, so leaving the composer stores a non-empty body
				// as a draft.
				this.commandAction(MessageComposer.saveCommand , disp);
			}
		   else if(cmd == MessageComposer.pictureCommand) {
				
				// When the maximum attachment length is 0, a 3-second alert is shown instead of
				// the capture screen.
				if(MessageClient.getMaxAttachLength() == 0)
				{
					Alert alert = new Alert("", "Tính năng này không được bao gồm ... Nâng cấp để được truy cập!", null, null);
					alert.setTimeout(3000); 
					display.setCurrent(alert);
				}
				else
				{
					imageCaptureForm = new CameraCanvas(this,controller);
					display.setCurrent(imageCaptureForm);
				}
			 	
		   } else if(cmd == MessageComposer.audioCommand) {
				
				if(MessageClient.getMaxAttachLength() == 0)
				{
					Alert alert = new Alert("", "Tính năng này không được bao gồm ... Nâng cấp để được truy cập!", null, null);
					alert.setTimeout(3000); 
					display.setCurrent(alert);
				}
				else
				{
					this.audioRecordForm = new VoiceRecorderForm(this,controller);
					display.setCurrent(this.audioRecordForm);
				}
			 	
		   } else if(cmd == MessageComposer.removeAttachmentCommand) {
				// Swaps the attachment commands back for the capture commands, reversing what
				// showAttachment did.
				this.removeCommand(MessageComposer.removeAttachmentCommand);
				this.removeCommand(MessageComposer.previewAttachmentCommand);
				this.addCommand(MessageComposer.pictureCommand);
				this.addCommand(MessageComposer.audioCommand);
				
				this.attachmentData = null;
				// Removes the icon, relying on it being the last form item, where showAttachment
				// appended it.
				this.delete(this.size() - 1);
		   } else if(cmd == MessageComposer.previewAttachmentCommand) {
				// Any type other than image/jpeg, including the audio/xwav set by the recorder
				// branch, opens the audio player.
				if(attachmentType.compareTo("image/jpeg") == 0) {
					ImageViewForm imageViewForm = new ImageViewForm(this.attachmentData, this); 
					display.setCurrent(imageViewForm);
				} else {
					AudioPlayerForm audioViewForm = new AudioPlayerForm(this.attachmentData, this, controller); 
					display.setCurrent(audioViewForm);
				}
		   } else if(cmd == this.refreshCommand) {
				controller.navigate(5, null);
		   } else if(cmd == null && disp == imageCaptureForm) { 
				// A null command from the camera screen is handled as the end of capture, and its
				// data becomes the attachment. A null result leaves the form without one. The
				// screen reference is then dropped so a later null command cannot match it again.
				this.attachmentData = imageCaptureForm.data;
				this.attachmentType = "image/jpeg";
				if(this.attachmentData != null) {
					showAttachment();
				}
				display.setCurrent(this);
				imageCaptureForm = null;
		   } else if(cmd == null && disp == this.audioRecordForm) {
				this.attachmentData = audioRecordForm.recordedData;
				// Recorded audio is tagged audio/xwav. Preview and showAttachment only test for
				// image/jpeg, so this type takes the audio path.
				this.attachmentType = "audio/xwav";
				if(this.attachmentData != null) {
					showAttachment();
				}
				display.setCurrent(this);
				audioRecordForm = null;
		   } else {
				// Any unmatched command just shows the composer again.
				display.setCurrent(this); 
		   }
		} catch(Exception e) {
			this.sending = false;
			controller.showErrorText("Error in composer:" + e.toString());
		}
	}
	
	/**
	 * Removing the capture commands limits the message to one attachment. The icon is appended at
	 * the end of the form, which removeAttachmentCommand relies on.
	 */
	private void showAttachment() {
		this.removeCommand(MessageComposer.pictureCommand);
		this.removeCommand(MessageComposer.audioCommand);	
		if(attachmentType.compareTo("image/jpeg") == 0) {
			this.append(paperclipIcon);
		} else {
			this.append(voiceIcon);
		}
		this.addCommand(MessageComposer.removeAttachmentCommand);	
		this.addCommand(MessageComposer.previewAttachmentCommand);	
	}
	
	private void setBodyText(String text) {
	    try {
			// The field's capacity is the client's maximum text length. The text is truncated to
			// that length first, because a TextField rejects initial content longer than its
			// maximum size.
			int maxLength = client.getMaxTextLength();
			text = TextUtil.truncate(text, maxLength, ""); 
			this.bodyField = new TextField("Tin nhắn: ", text, maxLength, TextField.ANY);
			this.bodyField.setLayout(Item.LAYOUT_VEXPAND);
			this.append(this.bodyField);
		} catch(Exception e) {
			 controller.showErrorText("Error in composer: " + e.toString());
		}

	}
	
	private void initBodyField() {
	    try {
			// Unlike setBodyText, this starts the field empty and moves focus to it with
			// setCurrentItem.
			this.bodyField = new TextField("Tin nhắn: ", "", client.getMaxTextLength(), TextField.ANY);
			this.bodyField.setLayout(Item.LAYOUT_VEXPAND);
			this.append(this.bodyField);
			this.display.setCurrentItem(this.bodyField);
		} catch(Exception e) {
			 controller.showErrorText("Error in composer: " + e.toString());
		}

	}
	
	public final void itemStateChanged(Item item) {
		
		// Only recipient fields count. Any other item, such as the body, matches no slot and is
		// ignored.
		int curElement = -1;
		
		for(int i=0; i < this.recipientFields.size() ; i++) {
			if(item ==this.recipientFields.elementAt(i)) {
				curElement = i;
				break;
			}
		}
		
		if(curElement == -1) { 
			return;
		}

		TextField itemField = (TextField)item; 
		String fieldText = itemField.getString();
		

		// an emptied recipient field is removed unless it is the last one
		if(fieldText.length() == 0) {
			// Emptying the last field removes nothing, so one trailing blank always remains.
			if(this.recipientFields.size() > 1 && curElement < this.recipientFields.size() - 1) {
				
				// Example with A, B and a blank: emptying A copies each following value up, and
				// then the last field is removed from both lists, leaving B and a blank. Shifting
				// values rather than deleting keeps the labelled first field in place.
				if(curElement == 0) {
					// first recipient emptied: shift the following values up and drop the last field
					for(int i=0; i<this.recipientFields.size(); i++) { 
						if(i < (this.recipientFields.size() - 1)) {
							((TextField)this.recipientFields.elementAt(i)).setString(((TextField)this.recipientFields.elementAt(i+1)).getString());
						} else {
							this.recipientFields.removeElementAt(i); 
							this.delete(i);
						}
					}
				} else {
					// on request delete non-first recipient in tolist
					
					this.delete(curElement);
					// The form item at this same index was just deleted, which keeps the two lists
					// aligned.
					this.recipientFields.removeElementAt(curElement);
				}
			}
		} else {
			
			// Typing into the last field appends a fresh blank after it, so there is always an
			// empty slot for the next recipient.
			if(curElement == this.recipientFields.size() - 1) {
                TextField recipientField = new TextField(null, null, 50, TextField.PHONENUMBER);  
				this.insert(curElement + 1, recipientField);
				this.recipientFields.addElement(recipientField);

			} 
		}
	}
}
