/*
 * Plain holder pairing a name with raw bytes; both start null.
 */
package unnamed;

public final class NamedData
{
  public String name;
  public byte[] data;
}
