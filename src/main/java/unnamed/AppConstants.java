/*
 * Holds shared static values that any class can reassign, since none is final: a separator, three
 * public identifiers, numbered short codes, and four private keys that isValidKey checks against.
 */
package unnamed;

/** Application constants */
public final class AppConstants
{
  public static String separator = "$";
  private static String validKeyOne = "VALID_KEY_1_PLACEHOLDER";
  private static String validKeyTwo = "VALID_KEY_2_PLACEHOLDER";
  private static String validKeyThree = "VALID_KEY_3_PLACEHOLDER";
  private static String validKeyFour = "VALID_KEY_4_PLACEHOLDER";
  public static String primaryId = "PRIMARY_ID_PLACEHOLDER";
  public static String secondaryId = "SECONDARY_ID_PLACEHOLDER";
  public static String tertiaryId = "TERTIARY_ID_PLACEHOLDER";
  
  public static short code1 = 1;
  public static short code2 = 2;
  public static short code3 = 3;
  public static short code4 = 4;
  public static short code5 = 5;
  public static short code6 = 6;
  public static short code7 = 7;
  public static short code10 = 10;
  public static short code22 = 22;
  public static short code11 = 11;
  public static short code12 = 12;
  public static short code13 = 13;
 
  public static short code14 = 14;
  public static short code15 = 15;
  public static short code16 = 16;
  public static short code17 = 17;
  public static short code18 = 18;
  public static short code19 = 19;
  public static short code21 = 21;

  /**
   * Returns true when s exactly matches any of the four private keys (compareTo of zero, so case
   * matters), checked in turn; a null s throws NullPointerException at the first comparison.
   */
  public static boolean isValidKey(String s)
  {
    if (s.compareTo(validKeyOne) == 0)
      return true;
    
    if (s.compareTo(validKeyTwo) == 0)
      return true;

    if (s.compareTo(validKeyThree) == 0)
      return true;
    
    if (s.compareTo(validKeyFour) == 0)
      return true;
    
    return false;
  }
}
