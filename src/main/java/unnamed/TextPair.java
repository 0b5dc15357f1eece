/*
 * Holds two strings whose getters return an empty string in place of null, as after the
 * no-argument constructor.
 */
package unnamed;

/**
 * Pair (2-tuple) of text strings
 */
public final class TextPair
{
  String first;
  String second;
 
  public TextPair()
  {
  }
  
  public TextPair(String a, String b)
  {
    first = a;
    second = b;
  }
  
  public String getFirst()
  {
    return first != null ? first : "";    
  }

  public String getSecond()
  {
    return second != null ? second : "";
  }
}
