package unnamed;

/**
 * Growable byte buffer with a read cursor. Integers are LSB first, and strings are UTF-8 with a
 * 7-bit variable-length byte count in front.
 */
public final class ByteWrapper {
   private byte[] data;
   private int length; 
   private int readPos;
   private int capacity;
   
   public final int getLength()
   {
	   return length;
   }
   
   /**
    * Shared by every instance; changing it affects all string reads and writes.
    */
   public static String charset = "UTF-8";
   
   public ByteWrapper(byte[] data)
   {
      this.data = data;
      length = this.data.length;
      capacity = length;
      readPos = 0;
   }

   public ByteWrapper(int initialCapacity)
   {
      capacity = initialCapacity;
      data = new byte[capacity];
      length = 0;
      readPos = 0;
   }

   public final byte[] toByteArray() 
   {
      // copies the written bytes into a new array of the exact length
      byte[] ret = new byte[length];
      for(int i = 0; i < length; i++) 
      {
         ret[i] = data[i];
      }
      return ret;
   }

   /**
    * Returns the internal byte[]. Note, that the length is given by the getLength() method.
    */
   public final byte[] getData()
   {
      return data;
   }
   
   public final void writeByte(byte data_val) 
   {
      // checks if theres room in the array
      if(length >= capacity-1) 
      {
         capacity = (capacity << 1) + 1;
         // if Theres not enough room, then allocate a new array
         // that is bigger, then move the original information to
         // the new one
         byte[] newData = new byte[capacity];
         for(int i = 0; i < length; i++) 
         {
            newData[i] = data[i];
         }
         data = newData;
      }      
      // insert data
      data[length++] = data_val;
   }

   public final void writeBytes(byte[] newData) 
   {
      if(length+newData.length >= capacity) 
      {
         // Doubling plus the incoming length always leaves enough room. Example: capacity 10,
         // length 8, 5 new bytes gives capacity 25.
         capacity = 2 * capacity + newData.length;
         byte[] tempBuf = new byte[capacity];
         //Transfers the data from the array storing the old data to a temporary   
         //array
         for(int i = 0; i < length; i++) 
         {
            tempBuf[i] = data[i];
         }
         data = tempBuf;
      }
      
      for(int i = 0; i < newData.length; i++) 
      {
         data[length++] = newData[i];
      }
   }
   
   public final byte readByte() throws Exception
   {
      if (readPos >= length)
         throw new Exception("Invalid Bytewrapper array index");
      return data[readPos++];
   }

   public final byte[] readBytes(int l) throws Exception
   {
      if ((readPos + l) > length)
         throw new Exception("Invalid Bytewrapper array index");
      
      byte[] temp = new byte[l];
      
      for (int i = 0; i<l; i++)
      {
         temp[i] = data[readPos++];
      }   
      return temp;
   }

   public final void readInto(byte[] dst) throws Exception
   {
      int l = dst.length;
      if ((readPos + l) > length)
         throw new Exception("Invalid Bytewrapper array index");
      
      for (int i = 0; i<l; i++)
      {
         dst[i] = data[readPos++];
      }   
   }

   /** Reads a presence flag followed by 16 bytes; returns null when the flag is 0. */
   public final byte[] readNullableBytes() throws Exception
   {
	      // Any nonzero flag means 16 bytes follow.
	      int c = readByte();
	      if (c==0) 
	    	  return null;
	      else return readBytes(16); 
   }
   
   public final String readString() throws Exception
   { 
      int stringLength = read7BitInt(); // length of string
      // A zero length returns "" without reading any payload.
      if (stringLength <= 0) return "";
      String ret = "";
      byte[] data = readBytes(stringLength);
      try
      {
    	   ret = new String(data, charset);
	  }
	  catch (Exception e)
	  {
		  ret = "**ERR DECODING**";
	  }
	  
	  return ret;
   }   
   
   public final boolean readBoolean() throws Exception
   {
	      boolean b = false;
	      if (readByte() != 0)
	      { 
	         b = true;
	      }
	      return b;
   }

   /**
    * Converts the bytes in the byte array into an integer (LSB first)
    */
   public static int bytesToInt(byte[] b)
   {
      int x = 0;
      int mask = 0xFF;
      // Walks from the highest index down, so b[0] ends up as the least significant byte. Example:
      // {1,0,0,0} gives 1.
      for (int k = 3; k >= 0; k--)
      {
         x = (x << 8) | ((b[k]  & mask));
      }
      return x;
   }

   /** Converts bytes in the byte array into a long (LSB first)
    */
   public static long bytesToLong(byte[] b)
   {
      long x = 0;
      long mask = 0xFF;
      for (int k = 7; k >= 0; k--)
      {
         x = (x << 8) | ((b[k] & mask));
      }
      return x;
   }
 
   /**
    * Converts an Int into a 4 element byte array (LSB first)
    */
   public static byte[] intToBytes(int n)
   {
      byte[] ret = new byte[4];
      int b = 0;
      for (int k = 0; k < 4; k++)
      {
         
         ret[b++] = (byte) n;
         // An arithmetic shift is fine here because only the low 8 bits are kept in each step.
         n >>= 8;
      }
      return ret;
   }

   public static byte[] longToBytes(long n)
   {
      byte[] ret = new  byte[8];
      int b = 0;
      for (int k = 0; k < 8; k++)
      {
         
         ret[b++] = (byte) n;
         n >>= 8;
      }
      return ret;
   }

   
   /**Reads an integer (LSB first) from the byte array
    */
   public final int readInt() throws Exception
   {
      return bytesToInt(readBytes(4));
   }

   public final long readLong() throws Exception
   {
      return bytesToLong(readBytes(8));
   }

   public final void writeBoolean(boolean value)
   {
      if (value == false)
      {
         writeByte((byte)0);
      }
      else
      {
         writeByte((byte)1);
      }
   }

   /**
    * writes a raw long value into the stream
    */
   public final void writeLong(long data_val)
   {
      writeByte((byte)data_val);
      writeByte((byte)(data_val >> 8));
      writeByte((byte)(data_val >> 16));
      writeByte((byte)(data_val >> 24));
      writeByte((byte)(data_val >> 32));
      writeByte((byte)(data_val >> 40));
      writeByte((byte)(data_val >> 48));
      writeByte((byte)(data_val >> 56));
   }
      
   /**
    * writes a raw integer value into the stream (LSB first)
    */
   
   public final void writeInt(int n)
   {
      for (int i = 0; i < 4; i++)
      {         
         writeByte((byte) n);
         n >>= 8;
      }
   }
   
   public static void putInt(int n, byte[] dst)
   {
      int b = 0;
      for (int i = 0; i < 4; i++)
      {         
         dst[b++] = (byte) n;
         n >>= 8;
      }
   }

   public final void writeString(String s) throws Exception
   {      
      // An empty string writes a single zero length byte.
      if(s.length() == 0) 
      {
         write7BitInt(0);
         return;
      }
      byte[] data = s.getBytes(charset);
      write7BitInt(data.length);
      writeBytes(data);
   }
   
   private int read7BitInt() throws Exception
   {
	      int ret = 0;
	      int sw = 0;
	      byte b;	      
	      do 
	      {
	         // At most 5 groups of 7 bits are read (35 bits); a 6th continuation byte is rejected.
	         if (sw==5*7)
	         {            
	        	 throw new Exception("Format_Bad7BitInt32onRead"); 
	         }
	         b = readByte();
	         ret |= (b & 0x7F) << (sw&31); 	             
	         sw+=7;
	      }  while ((b&0x80)!=0);
	      
	      return ret;
   }
   
   private void write7BitInt(int i) 
   {
      int num = i;      
      // Seven bits per byte with the high bit set as a continuation flag. Example: 300 is written
      // as 0xAC 0x02. The signed shift means a negative value never leaves the loop.
      while(num >= (1 << 7)) 
      {
         writeByte((byte)(num | (1 << 7)));
         num = num >> 7;
      }
      writeByte((byte)num);
   }
  
   public final void writeNullableBytes(byte[] data)
   {
	   if (data==null)
	   {
		   writeByte((byte)0);
	   	   return;
	   }
	   // write data while checking to 
	   // see if there is sufficient space
	   writeByte((byte)1);
	   writeBytes(data);
	   
   }
   
}
