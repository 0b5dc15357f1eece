package unnamed;

/** A status value with a timestamp */
public final class StatusRecord
{
  /**
   * A status byte paired with the time it was recorded.
   */
  public byte status;
  public long timestamp;
}
