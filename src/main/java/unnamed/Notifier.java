package unnamed;

import javax.microedition.media.Manager;

/** Plays the notification tone chosen in the settings */
public final class Notifier
{
  /** "Bíp" plays a short tone; "Im lặng" and any other name play nothing */
  public static void playTone(String name)
  {
    try
    {
      if (name.compareTo("Bíp") == 0)
        Manager.playTone(72, 200, 80);
    }
    catch (Exception e)
    {
    }
  }
}
