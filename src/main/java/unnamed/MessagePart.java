/*
 * Holds one part of a message: a text flag, its header table and its raw bytes.
 */
package unnamed;

import java.util.Hashtable;

	  public final class MessagePart {
	  	
		public boolean isText;

		// header dictionary
		public Hashtable headers;
		
		public byte[] data;
		
  }
