/*
 * Shows a live camera viewfinder and captures one still image into the data field. The constructor
 * starts a thread whose run call opens the camera, because videoControl is still null then. The
 * capture command builds snapshotParameters from the stored camera settings and starts a second
 * thread, which finds videoControl set and takes the snapshot instead. After a snapshot, or on a
 * camera error in run, releaseCamera clears videoControl and player. A finished capture is
 * reported to the listener as commandAction(null, this), with data holding the image bytes or
 * null.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public final class CameraCanvas extends Canvas implements Runnable,CommandListener{

   private CommandListener listener;
   private AppController errorListener;
   private Player player = null;
   private VideoControl videoControl = null;
   /**
    * Package-visible captured image bytes, set by run before the listener is called; null when
    * nothing was captured or the snapshot came back empty.
    */
   byte[] data = null;
   private Command capture;
   private Command settings;
   /**
    * Query string given to getSnapshot, rebuilt on each capture command, for example
    * encoding=jpeg&width=320&height=240.
    */
   private String snapshotParameters;
   private Command cancel;
   
   public CameraCanvas(CommandListener listener, AppController errorListener) 
   {      
      this.listener = listener;
      this.errorListener = errorListener;
      capture = new Command("Chụp ảnh!", Command.OK, 1);
      settings = new Command("Cài đặt", Command.ITEM, 2);
      cancel = new Command("Hủy",Command.CANCEL,1);
      addCommand(capture);
      addCommand(settings);
      addCommand(cancel);      
      setCommandListener(this);
      
      // This first run finds videoControl null, so it opens the viewfinder rather than taking a
      // snapshot.
      Thread t = new Thread(this);      
      t.start();
   }

   public final void commandAction(Command c, Displayable d) 
   {
      try
      { 
        if (c == capture) 
        {
           // if the user has chosen 'automatic' as the image type to request from the phone,
           // then build the query parameter for the VideoControl's .getSnapshot() to request
           // image type based on the video.snapshot.encodings property
           String imageTypeEncoding = MessageClient.getCameraImageTypeEncoding();
			  // The automatic choice is replaced by a value derived from the platform's snapshot
			  // encodings; any other stored choice is passed through unchanged, so these labels
			  // must match the ones offered in SettingsForm2.
			  if (imageTypeEncoding.compareTo("Tự động")==0)
			  {
				 // getting the system property as lowercase
                  String s = System.getProperty("video.snapshot.encodings").toLowerCase();
                  int l = s.indexOf("jpeg");
                  if (l <0)
                  {
                	  throw new Exception("Điện thoại bạn không hỗ trợ jpeg!");
                  }
                  // Example: a property reading "encoding=jpeg encoding=png" contains both "jpeg"
                  // and "encoding", giving "encoding=jpeg"; a property holding only "jpeg" gives
                  // plain "jpeg".
                  l = s.indexOf("encoding");
                  imageTypeEncoding = (l < 0) ? "jpeg" : "encoding=jpeg";
		  }
		  
           // if the user has picked a different image size (width, then height), then add
           // the parameters to the query string
		   String imgSize = MessageClient.getCameraImageSize();
		   // These labels must match the imageSize choices in SettingsForm2 exactly; the default
		   // label maps to an empty string so no size is requested, and an unmatched label passes
		   // through as it is.
		   if ( imgSize.compareTo("Mặc định") == 0)
          	imgSize ="";
          else 
	       if (imgSize.compareTo("160 x 120") == 0)
	                	imgSize = "width=160&height=120";	       	 
		       else if (imgSize.compareTo("240 x 180") == 0)
			    	imgSize = "width=240&height=180";	        	
			       else if (imgSize.compareTo("320 x 240") == 0) 	    
			    	imgSize = "width=320&height=240";
			    	else if(imgSize.compareTo("640 x 480") == 0) 	 
			        imgSize = "width=640&height=480";
           // The two parts are joined with & only when both are non-empty; with the default size
           // and encoding=jpeg the result is just encoding=jpeg.
           snapshotParameters = (imgSize == "") ? imageTypeEncoding : ((imageTypeEncoding == "")? imgSize : imageTypeEncoding + "&" + imgSize);
           // This run finds videoControl already set, so it takes the snapshot instead of
           // reopening the camera.
           Thread t = new Thread(this);
           t.start();
           return;
        }
        if (c == cancel) 
        {
           // The camera is released before the cancel is forwarded, so the player is already
           // closed when the listener reacts.
           releaseCamera();
           this.listener.commandAction(c,d);
        } 
        else 
        {
           if (c== settings)
           {  
            	   // This canvas is passed as parent, so Done or Back in the settings form returns
            	   // here.
            	   SettingsForm2 settingsForm = new SettingsForm2(this.errorListener,this);
            	   errorListener.setScreen(settingsForm);
                
           }  
        }
      } 
      catch(Exception e) 
      {
         this.errorListener.showErrorText(e.toString());
      }
   }

   public void run() 
   {
      
         // videoControl selects the mode: null opens the viewfinder, non-null takes a snapshot.
         if (videoControl == null) 
         {                        
        	 try
        	 {        	         	        	 
	            player = Manager.createPlayer("capture://video");
	            player.realize();
	            videoControl = (VideoControl) player.getControl("VideoControl");
	            videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
	
	            int cw = getWidth();
	            int ch = getHeight();            
	            int vw = videoControl.getDisplayWidth();
	            int vh = videoControl.getDisplayHeight();
	
	            // Centers the video on the canvas; for example a 240x320 canvas with 176x144 video
	            // gives x=32 and y=88.
	            int x = (cw - vw) / 2;
	            int y = (ch - vh) / 2;				
	            videoControl.setDisplayLocation(x, y);
	            
	            player.start();
	            videoControl.setVisible(true);
            }
	        catch (Exception e) 
	    	{		  
	    	  this.errorListener.showErrorText("Không thể khởi tạo máy ảnh. " + e.toString());
	    	  this.releaseCamera();
	    	  return;
	        }	
         } 
         else 
         {         
             try
             {
			  this.data = this.videoControl.getSnapshot(snapshotParameters);
             }
             catch (Exception exc) 
             {
            	this.errorListener.showErrorText("Lỗi chụp ảnh. " + exc.toString() + " (" + snapshotParameters + ")");
            	this.releaseCamera();
				return;
             }
             // The camera is closed after every snapshot, which sets videoControl to null, so a
             // later capture command would reopen the viewfinder rather than snap.
             this.releaseCamera();
             // An empty snapshot is turned into null, so the listener only needs to test data for
             // null.
             if(this.data != null && this.data.length == 0) 
             {
                this.data=null;
             }
             // A null command tells the listener that the capture has finished and data is ready.
             listener.commandAction(null, this);
         }
        
   }

   /**
	 * Dealloacte the camera player and control before cancelling or after
	 * taking a camera snapshot.
	 * 
	 */
	private void releaseCamera()
	{
		// Each part is checked for null, so a second call, or a call after a failed start, does
		// nothing more.
		if (videoControl != null)
		{
			videoControl.setVisible(false);
			videoControl = null;
		}
		if (player != null)
		{
			player.deallocate();
	        player.close();
	        player = null;
		}
   }
	
   /**
    * Only clears the canvas to black; the live video is drawn directly by the VideoControl over
    * it.
    */
   protected final void paint(Graphics g) 
   {
      int cw = getWidth();
      int ch = getHeight();
      g.setColor(0x000000);
      g.fillRect(0, 0, cw, ch);
   }
}
