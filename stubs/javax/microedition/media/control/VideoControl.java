/*
 * Stand-in for the phone's camera control (JSR-135 VideoControl), which MicroEmulator lacks.
 * Only the members the app calls; Manager's camera player implements it.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control
{
  int USE_DIRECT_VIDEO = 1;

  Object initDisplayMode(int mode, Object arg);

  void setDisplayLocation(int x, int y);

  int getDisplayWidth();

  int getDisplayHeight();

  void setVisible(boolean visible);

  byte[] getSnapshot(String imageType) throws MediaException;
}
