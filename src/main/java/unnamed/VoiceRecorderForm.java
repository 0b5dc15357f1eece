/*
 * Records audio from the device microphone into memory. Record realizes a capture player, points
 * its record control at a byte stream and starts both. Stop commits the recording, copies the
 * bytes to recordedData, closes the player and tells the listener with a null command. Cancel and
 * any failure close the player without setting recordedData.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.RecordControl;

/**
 * Voice recording screen. Stop keeps the clip in recordedData and reports back to the listener
 * with a null command, as CameraCanvas does; Cancel hands its command on.
 */
public final class VoiceRecorderForm extends Form implements CommandListener
{
  private CommandListener listener;
  private AppController errorListener;
  private Player player;
  private RecordControl recordControl;
  private ByteArrayOutputStream output;
  /** The recorded clip; null until recording stops */
  byte[] recordedData = null;
  private StringItem status = new StringItem(null, "Nhấn Ghi âm để bắt đầu");
  private Command record = new Command("Ghi âm", Command.OK, 1);
  private Command stop = new Command("Dừng", Command.OK, 1);
  private Command cancel = new Command("Hủy", Command.CANCEL, 1);

  public VoiceRecorderForm(CommandListener listener, AppController errorListener)
  {
    super("Ghi âm");
    this.listener = listener;
    this.errorListener = errorListener;
    append(status);
    addCommand(record);
    addCommand(cancel);
    setCommandListener(this);
  }

  public final void commandAction(Command c, Displayable d)
  {
    try
    {
      if (c == record)
      {
        player = Manager.createPlayer("capture://audio");
        // The player must be realized before getControl can return its record control.
        player.realize();
        recordControl = (RecordControl) player.getControl("RecordControl");
        output = new ByteArrayOutputStream();
        // The stream is set before recording starts; commit below completes writing into it.
        recordControl.setRecordStream(output);
        recordControl.startRecord();
        player.start();
        // Record is swapped for Stop, so only one recording can be started on this form.
        removeCommand(record);
        addCommand(stop);
        status.setText("Đang ghi âm...");
      }
      else if (c == stop)
      {
        recordControl.stopRecord();
        recordControl.commit();
        // Read only after commit, when the stream holds the finished clip.
        recordedData = output.toByteArray();
        release();
        // A null command means done; the listener takes the clip from recordedData on this form.
        listener.commandAction(null, this);
      }
      else if (c == cancel)
      {
        release();
        listener.commandAction(c, this);
      }
    }
    catch (Exception e)
    {
      release();
      errorListener.showErrorText("Lỗi ghi âm. " + e.toString());
    }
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
