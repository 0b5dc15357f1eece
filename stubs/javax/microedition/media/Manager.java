/*
 * Stand-in for the phone's media hardware, which MicroEmulator lacks (its createPlayer(String)
 * returns null and its players need a sound card). It replaces MicroEmulator's Manager, coming
 * first on the class path, with the members the app calls:
 * - camera ("capture://video"): getSnapshot draws a picture of the asked width and height
 *   (320x240 by default) and returns it as JPEG; the phone property video.snapshot.encodings
 *   reports jpeg;
 * - microphone ("capture://audio"): a RecordControl that writes a WAV as long as recording ran;
 * - speaker (createPlayer(stream, type)): reads the WAV header, reports its duration, and tells
 *   listeners STARTED and, once that time has passed, END_OF_MEDIA;
 * - tones: printed.
 */
package javax.microedition.media;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VideoControl;

public final class Manager
{
  static
  {
    if (System.getProperty("video.snapshot.encodings") == null)
      System.setProperty("video.snapshot.encodings", "encoding=jpeg");
  }

  public static Player createPlayer(String locator) throws IOException, MediaException
  {
    if (locator.startsWith("capture://video"))
      return new DevicePlayer(DevicePlayer.CAMERA, null);
    if (locator.startsWith("capture://audio"))
      return new DevicePlayer(DevicePlayer.MICROPHONE, null);
    throw new MediaException("Unsupported locator " + locator);
  }

  public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException
  {
    ByteArrayOutputStream data = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    for (int n; (n = stream.read(buffer)) > 0;)
      data.write(buffer, 0, n);
    return new DevicePlayer(DevicePlayer.SPEAKER, data.toByteArray());
  }

  public static void playTone(int note, int duration, int volume) throws MediaException
  {
    System.out.println("Tone " + note + " for " + duration + " ms at volume " + volume);
  }

  /** The camera, the microphone or the speaker */
  static final class DevicePlayer implements Player, VideoControl, RecordControl
  {
    static final int CAMERA = 0, MICROPHONE = 1, SPEAKER = 2;
    private static final int SAMPLE_RATE = 8000;

    private final int device;
    private int state = UNREALIZED;
    private Vector listeners = new Vector();
    private long duration = TIME_UNKNOWN;
    private OutputStream recordStream;
    private long recordStart, recordedMs;

    DevicePlayer(int device, byte[] wav) throws MediaException
    {
      this.device = device;
      if (wav != null)
        duration = wavDuration(wav);
    }

    /** Microseconds of sound in a WAV file: the data chunk's size over the byte rate */
    private static long wavDuration(byte[] wav) throws MediaException
    {
      if (wav.length < 44 || !new String(wav, 0, 4).equals("RIFF") || !new String(wav, 8, 4).equals("WAVE"))
        throw new MediaException("Not a WAV file");
      long byteRate = readInt(wav, 28);
      for (int i = 12; i + 8 <= wav.length; i += 8 + readInt(wav, i + 4))
      {
        if (new String(wav, i, 4).equals("data") && byteRate > 0)
          return readInt(wav, i + 4) * 1000000L / byteRate;
      }
      throw new MediaException("WAV file without data");
    }

    private static int readInt(byte[] b, int off)
    {
      return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
    }

    private static void writeInt(OutputStream out, int value, int bytes) throws IOException
    {
      for (int i = 0; i < bytes; i++)
        out.write(value >> (8 * i));
    }

    private void notifyListeners(String event, Object data)
    {
      for (int i = 0; i < listeners.size(); i++)
        ((PlayerListener) listeners.elementAt(i)).playerUpdate(this, event, data);
    }

    public void realize()
    {
      if (state < REALIZED)
        state = REALIZED;
    }

    public void prefetch()
    {
      if (state < PREFETCHED)
        state = PREFETCHED;
    }

    public void start()
    {
      // Unlike a real Player, which throws IllegalStateException once closed, this start also runs
      // on a closed player.
      state = STARTED;
      if (device != SPEAKER)
        return;
      System.out.println("Speaker plays " + duration / 1000 + " ms of audio");
      notifyListeners(PlayerListener.STARTED, new Long(0));
      new Thread()
      {
        public void run()
        {
          try
          {
            Thread.sleep(duration / 1000);
          }
          catch (InterruptedException e)
          {
          }
          if (state == STARTED)
          {
            state = PREFETCHED;
            notifyListeners(PlayerListener.END_OF_MEDIA, new Long(duration));
          }
        }
      }.start();
    }

    public void stop()
    {
      if (state == STARTED)
      {
        state = PREFETCHED;
        notifyListeners(PlayerListener.STOPPED, new Long(0));
      }
    }

    /**
     * Does nothing here; a real Player frees its resources and drops back to REALIZED.
     */
    public void deallocate()
    {
    }

    public void close()
    {
      state = CLOSED;
      notifyListeners(PlayerListener.CLOSED, null);
    }

    public long setMediaTime(long now)
    {
      // Ignores the requested time and returns 0, whereas a real Player seeks and returns the time
      // it actually set; getMediaTime likewise stays 0 during playback.
      return 0;
    }

    public long getMediaTime()
    {
      return 0;
    }

    public int getState()
    {
      return state;
    }

    public long getDuration()
    {
      return duration;
    }

    public String getContentType()
    {
      return device == CAMERA ? "image/jpeg" : "audio/x-wav";
    }

    /**
     * The count is ignored and clips play once, whereas a real Player repeats them.
     */
    public void setLoopCount(int count)
    {
    }

    public void addPlayerListener(PlayerListener listener)
    {
      listeners.addElement(listener);
    }

    public void removePlayerListener(PlayerListener listener)
    {
      listeners.removeElement(listener);
    }

    public Control[] getControls()
    {
      return new Control[] { this };
    }

    public Control getControl(String type)
    {
      if (device == CAMERA && type.endsWith("VideoControl") || device == MICROPHONE && type.endsWith("RecordControl"))
        return this;
      return null;
    }

    /* ****** camera ****** */

    public Object initDisplayMode(int mode, Object arg)
    {
      return null;
    }

    public void setDisplayLocation(int x, int y)
    {
    }

    public int getDisplayWidth()
    {
      return 320;
    }

    public int getDisplayHeight()
    {
      return 240;
    }

    public void setVisible(boolean visible)
    {
    }

    /** Takes parameters such as "encoding=jpeg&width=160&height=120" */
    public byte[] getSnapshot(String imageType) throws MediaException
    {
      int width = 320, height = 240;
      String[] params = (imageType == null ? "" : imageType).split("&");
      for (int i = 0; i < params.length; i++)
      {
        if (params[i].startsWith("width="))
          width = Integer.parseInt(params[i].substring(6));
        else if (params[i].startsWith("height="))
          height = Integer.parseInt(params[i].substring(7));
        else if (params[i].length() > 0 && params[i].indexOf("jp") < 0)
          throw new MediaException("Unsupported encoding " + params[i]);
      }
      BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
      Graphics2D g = image.createGraphics();
      for (int y = 0; y < height; y++)
      {
        g.setColor(new Color(40, 80 + 120 * y / height, 200 - 120 * y / height));
        g.drawLine(0, y, width, y);
      }
      g.setColor(Color.YELLOW);
      g.fillOval(width / 3, height / 4, width / 3, height / 2);
      g.dispose();
      try
      {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        System.out.println("Camera took a " + width + "x" + height + " picture");
        return out.toByteArray();
      }
      catch (IOException e)
      {
        throw new MediaException(e.toString());
      }
    }

    /* ****** microphone ****** */

    public void setRecordStream(OutputStream stream)
    {
      recordStream = stream;
    }

    public void startRecord()
    {
      // Counts time even when the player was never started, whereas real recording runs only while
      // the Player is STARTED.
      recordStart = System.currentTimeMillis();
    }

    public void stopRecord()
    {
      if (recordStart != 0)
        recordedMs += System.currentTimeMillis() - recordStart;
      recordStart = 0;
    }

    /** Writes the clip as an 8 kHz, 8-bit mono WAV holding a 440 Hz hum */
    public void commit() throws IOException
    {
      stopRecord();
      int samples = (int) (recordedMs * SAMPLE_RATE / 1000);
      recordStream.write("RIFF".getBytes());
      writeInt(recordStream, 36 + samples, 4);
      recordStream.write("WAVEfmt ".getBytes());
      writeInt(recordStream, 16, 4);
      writeInt(recordStream, 1, 2);
      writeInt(recordStream, 1, 2);
      writeInt(recordStream, SAMPLE_RATE, 4);
      writeInt(recordStream, SAMPLE_RATE, 4);
      writeInt(recordStream, 1, 2);
      writeInt(recordStream, 8, 2);
      recordStream.write("data".getBytes());
      writeInt(recordStream, samples, 4);
      for (int i = 0; i < samples; i++)
        recordStream.write(128 + (int) (60 * Math.sin(2 * Math.PI * 440 * i / SAMPLE_RATE)));
      recordStream.flush();
      System.out.println("Microphone recorded " + recordedMs + " ms");
    }
  }
}
