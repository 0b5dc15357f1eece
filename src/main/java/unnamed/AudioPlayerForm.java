/*
 * Shows a form that plays a WAV clip held in memory. Play closes any earlier player and starts a
 * new one over the same bytes. The player listener writes the started and finished states into the
 * status line. Back closes the player before passing the command to the parent listener.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/** Plays a WAV clip; Back is handed to the parent listener, which decides the next screen */
public final class AudioPlayerForm extends Form implements CommandListener, PlayerListener
{
  private byte[] data;
  private CommandListener parent;
  private AppController errorListener;
  private Player player;
  private StringItem status = new StringItem(null, "");
  private Command play = new Command("Phát", Command.OK, 1);
  private Command stop = new Command("Dừng", Command.OK, 2);
  private Command back = new Command("Trở về", Command.BACK, 1);

  public AudioPlayerForm(byte[] data, CommandListener parent, AppController errorListener)
  {
    super("Âm thanh");
    this.data = data;
    this.parent = parent;
    this.errorListener = errorListener;
    append(status);
    addCommand(play);
    addCommand(stop);
    addCommand(back);
    setCommandListener(this);
  }

  public final void commandAction(Command c, Displayable d)
  {
    try
    {
      if (c == play)
      {
        // Only one player exists at a time; playing again starts from the beginning with a new
        // player.
        release();
        player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/x-wav");
        player.addPlayerListener(this);
        player.start();
      }
      else if (c == stop && player != null)
      {
        player.stop();
        status.setText("Đã dừng");
      }
      else if (c == back)
      {
        release();
        // The form itself is passed as the displayable so the parent can tell which screen sent
        // Back.
        parent.commandAction(c, this);
      }
    }
    catch (Exception e)
    {
      errorListener.showErrorText("Lỗi phát âm thanh. " + e.toString());
    }
  }

  public final void playerUpdate(Player p, String event, Object eventData)
  {
    if (PlayerListener.STARTED.equals(event))
      status.setText("Đang phát (" + p.getDuration() / 1000 + " ms)");
    else if (PlayerListener.END_OF_MEDIA.equals(event))
      status.setText("Đã phát xong");
  }

  private void release()
  {
    if (player != null)
    {
      player.close();
      player = null;
    }
  }
}
