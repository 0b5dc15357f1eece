package unnamed;

import java.util.Calendar;
import java.util.Date;

public final class TextUtil
{
  /** Splits a string at commas into at most maxItems parts */
  public static String[] split(String s, char ch, int maxItems)
  {
    int i = 0;
    int comma = 0;
    int numItems = 0;
    String[] result = new String[maxItems];

    do
    {
      // Always splits at ',' whatever ch is passed; with more than maxItems parts the remainder is
      // dropped, and unused slots stay null.
      comma = s.indexOf(',', i);

      if (comma >= 0)
      {
        result[numItems++] = s.substring(i, comma);
        i = comma + 1;
      }
    }
    while (comma >= 0 && numItems < maxItems);

    // Stores the text after the last comma, e.g. "a,b" with maxItems 3 gives {"a","b",null}.
    if (comma == -1 && numItems < maxItems)
      result[numItems] = s.substring(i);

    return result;
  }
  
  /** Truncates a string to a maximum length and appends a suffix when cut */
  public static String truncate(String s, int maxLength, String ellipsis)
  {
    if (s.length () <= maxLength)
      return s;

    // The suffix is added beyond maxLength, so the result can be longer than maxLength.
    return new StringBuffer().append(s.substring(0, maxLength)).append(ellipsis).toString();
  }

  /** Formats a timestamp into a date string with format D.M.YYYY (h:mm) */
  public static String formatDate(long date)
  {
    try
    {
      Date d = new Date(date);
      String s = d.toString();
  
      // Use the platform's own date text unless it starts with "java"
      if (!s.startsWith("java"))
        return s;
  
      // Build the string
      Calendar c = Calendar.getInstance();
      c.setTime(d);

      final StringBuffer sb = new StringBuffer("");
      sb.append(c.get(Calendar.DATE));
      sb.append(".");
      sb.append(c.get(Calendar.MONTH) + 1);
      sb.append(".");
      sb.append(c.get(Calendar.YEAR));
      sb.append(" (");
      // HOUR is the 12-hour value with no AM/PM marker, so 1 PM and 1 AM print the same.
      sb.append(c.get(Calendar.HOUR));
      sb.append(":");
      sb.append(c.get(Calendar.MINUTE) < 10 ? "0" : "");
      sb.append(c.get(Calendar.MINUTE));
      sb.append(")");
  
      return sb.toString();
    }
    catch (Exception e)
    {
      // Any formatting failure yields "NA" instead of an exception.
      return "NA";
    }
  }
}
