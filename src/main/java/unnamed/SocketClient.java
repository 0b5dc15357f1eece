package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * Client for a length-prefixed socket protocol: each frame is a 4-byte LSB-first size followed by
 * that many payload bytes. run() reads frames on its own thread and hands each decoded Message to
 * the listener.
 */
public final class SocketClient implements Runnable 
{
   private SocketConnection socket;
   private OutputStream output;
   private InputStream input;
   private AppController listener = null;
   private boolean connected = false;
   
   /* ****** LIFECYCLE ****** */
   public final void disconnect(String msg) 
   {
	  // Makes disconnect idempotent, so the reader thread and a failing send() can both call it
	  // and the listener is told only once.
	  if (!connected) return;
      connected = false;

      try {
         if (socket != null) {
            try{ output.close(); }catch(Exception e) {}
            try{ input.close(); } catch(Exception e2){}
            socket.close(); 
            socket = null;
         }
      } catch (Exception ioe) { }

      // Runs even when the socket was never opened, so listener must already be set; connect()
      // calls disconnect("") before assigning it, which is skipped only because connected is still
      // false then.
      listener.connectionLost(msg);
   }
   
   public final void connect(AppController listener, String host, int port) throws IOException
   {
      // Closes any previous connection first; on the first call this returns early because
      // connected is false.
      disconnect("");

      socket = (SocketConnection)Connector.open("socket://" + host + ":" + new Integer(port).toString());
      socket.setSocketOption(SocketConnection.RCVBUF,30000);
      input = socket.openInputStream();
      output = socket.openOutputStream();
      
      connected = true;
      // The listener is set before the reader thread starts, so run() never sees it unassigned.
      this.listener = listener;
      
      Thread t = new Thread(this);
      t.start();
   }

   /* ****** WRITING AND READING ****** */
   public final void send(Message msg) {
      try 
      {
         byte[] buff = msg.toByteArray();
         // writing the packet size at the beginning of the stream
         synchronized(output) {
            output.write(ByteWrapper.intToBytes(buff.length));
            // writing the stream
        	output.write(buff, 0, buff.length);
            output.flush();
         }
      }
      catch(Exception e) 
      {
         disconnect(e.toString());
      }
   }

	    
 
   /**
    * Upper bound on an incoming frame size, so a corrupt prefix cannot force a huge allocation.
    */
   private final static int MaxMessageSize = 1000000;

	/**
	 * Two-state reader: state 0 fills the shared 4-byte buffer with the size, state 1 fills a
	 * fresh array of that size. Reads may return fewer bytes than asked, so offset and remaining
	 * count carry over between loop passes.
	 */
	public void run() 
	{
		try
		{
			// creating variables to process the incoming messages
			byte[] data;
			int dataOffset, dataLeft, byteRead, size;
			byte[] buffer = new byte[4];
			byte state = 0;
			dataLeft = 4;
			dataOffset = 0;
			data = buffer;
			while (true)
			{
				if (dataLeft > 0)
				{
					// reading data from the socket
					if ((byteRead = this.input.read( data, dataOffset, dataLeft)) == -1)
					{
						// the connection has been closed normally so closing the 
						// resources and notifying the listener
						disconnect("Connection closed");
						return;
					}
					dataOffset += byteRead;
					dataLeft -= byteRead;
				}
				else
				{
					if (state == 0)
					{
						// receiving the size of the message
						size = ByteWrapper.bytesToInt(data);
						dataOffset = 0;
						// Zero and negative sizes are rejected as well as oversize ones, because
						// bytesToInt can yield a negative value from a high top byte.
						if ((size > MaxMessageSize) || (size <= 0))
						{
							throw (new Exception("Incorrect message size " +
									" Size: " + new Integer(size).toString() +
									" " + new Byte(data[0]).toString() + "," +
									new Byte(data[1]).toString() + "," +
									new Byte(data[2]).toString() + "," +
									new Byte(data[3]).toString()));
						}
						data = new byte[size];
						state = 1;
						dataLeft = size;
					}
					else if (state == 1)
					{
						// The message is fully loaded; wrapping it and
						// sending it to the listener
						Message m = new Message(new ByteWrapper(data));
						listener.packetReceived(m);

						// change the status back to receive the next packet's 
						// size and reseting the temporary buffer and variables left
						state = 0;	
						// Returns to the shared size buffer; the payload array was handed to the
						// Message and is not reused.
						data = buffer;
						dataOffset = 0;
						dataLeft = 4;						
					}
				}
			}
		}
		catch (IOException ioe)
		{
			disconnect("Connection lost" + ioe.toString());
		}
		catch (Exception e)
		{
			disconnect("Error while receiving data (" + e.toString() + ")");
		}
	}

}
