/*
 * Builds protocol packets as new Message objects. Each sets version 1 and origin SYSTEM, then
 * picks a kind and an operation and fills headers for its purpose. The send builder also lays out
 * the parts array, with a text/plain body first and an optional attachment second. Composer and
 * viewer read the attachment from that second slot.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

/*
 * Creates preconfigured Message packets.
 */
public final class RequestFactory {
	
	/**
	 * Kind 1, operation 4, carrying the phone number and a fixed client edition string as headers.
	 */
	public static Message newAliasPacket(String phoneNumber) {
	    Message packet = new Message();
	    packet.version = 1;
	    packet.kind = 1; 
	    packet.operation = 4;
	    packet.origin.name = "SYSTEM"; 
	    packet.headers.put("Alias", phoneNumber);
	    packet.headers.put("ClientEdition", "Getjar-WextMobile-1.28");
	    return packet;
	}
	
	/**
	 * Kind 1, operation 2, with the given payload, an empty address and a DomainSelector header of
	 * 3.
	 */
	public static Message newDomainPacket(byte[] payload) {
	    Message packet = new Message();
	    packet.version = 1;
	    packet.kind = 1; 
	    packet.operation = 2;
	    packet.origin.name = "SYSTEM"; 
	    packet.payload.data = payload;
	    packet.address = "";
	    packet.headers.put("DomainSelector", "3");
	    return packet;
	}
	
	public static Message newSendPacket(byte[] payload, String recipients, String messageText, boolean deliveryReport, byte[] attachmentData, String attachmentContentType, boolean wextOut) throws UnsupportedEncodingException {
		Message packet = new Message();
		packet.version = 1;
		packet.kind = 2;
		packet.operation = 1;
		packet.payload.data = payload;
		packet.address = "";
		packet.origin.name = "SYSTEM";
		packet.headers.put("Recipients", recipients);
		
		if(deliveryReport)
		{
			// These optional headers are flags. Only their presence matters, so they carry an
			// empty value.
			packet.headers.put("X", "");
		}
		
		if(wextOut)
		{
			packet.headers.put("WextOut", "");
		}
		
		// The array has two slots only when attachment data is present. A null attachment yields a
		// text-only packet.
		if(attachmentData != null) {
			packet.parts = new MessagePart[2];
		} else {
			packet.parts = new MessagePart[1];
		}
		
		packet.parts[0] = new MessagePart();
		packet.parts[0].isText = true;
		packet.parts[0].headers = new Hashtable();
		packet.parts[0].headers.put("T", "B");
		packet.parts[0].headers.put("CT", "text/plain");
		// getBytes with a named charset can throw UnsupportedEncodingException, which this method
		// passes on to its caller.
		packet.parts[0].data = messageText.getBytes(ByteWrapper.charset);
		
		if(attachmentData != null) {
			packet.parts[1] = new MessagePart();
			packet.parts[1].isText = false;
			// The caller's array is stored by reference, not copied.
			packet.parts[1].data = attachmentData; 
			packet.parts[1].headers = new Hashtable();
			packet.parts[1].headers.put("T", "A"); 
			packet.parts[1].headers.put("CT", attachmentContentType);
		}
		return packet;
	}
}
