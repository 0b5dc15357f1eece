package unnamed;

/**
 * Formats byte arrays into hexadecimal digit strings
 */
public final class HexUtil
{
  private static final char[] HEX_DIGITS = {
    '0', '1', '2', '3', '4', '5', '6', '7', 
    '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
  };
  
  /** Compares two byte arrays */
  public static boolean equalBytes(byte[] b1, byte[] b2)
  {
    // Accept only non null parameters
    if ((b1 == null) || (b2 == null))
      return false;

    // Arrays of different length are never equal, so the element loop can assume both have the
    // same bounds.
    if (b1.length != b2.length)
      return false;
    
    int i = 0;
    final int length = b1.length;

    // The do-while reads index 0 before testing, so an empty pair must return here to avoid
    // indexing past the end.
    if (length == 0)
      return true;

    do {
      if (b1[i] != b2[i])
        return false;
    }
    while (++i < length);

    return true;
  }
  
  /** Formats a byte array into a hex string */
  public static String toHex(byte[] b)
  {
    final int length = b.length;
    // Two hex digits per byte, so the buffer is sized to twice the input length.
    StringBuffer sb = new StringBuffer(length << 1);

    for (int i = 0; i < length; i ++)
    {
      // Maps a signed byte (-128..127) to 0..255, e.g. -1 becomes 255, which prints as "ff".
      int value = (b[i] + 256) % 256;
      int high = value >> 4;
      int low = value & 0xf;
      
      sb.append(HEX_DIGITS[high]);
      sb.append(HEX_DIGITS[low]);            
    }
    
    return sb.toString();
  }
}
