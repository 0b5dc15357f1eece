/*
 * Displays an image decoded from a byte array and lets the user zoom in and out by powers of two;
 * the close command is passed back to the parent listener. The constructor decodes the image once,
 * and commandAction swaps the ImageItem's picture between the original, a reduced copy from
 * halfImage and enlarged centre crops from tileImage. zoomLevel holds the current state: 0 for the
 * reduced view, 1 for the original, and 2, 4, 8 and so on for crops.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

public final class ImageViewForm
    extends Form implements CommandListener {
    private Command zoomInCommand;
    private Command zoomOutCommand;
    private Command closeCommand;
    private CommandListener parentListener;
    private ImageItem imageItem;
    private byte[] imageData = null;
    private Image image;
    private int zoomLevel;
    /**
     * halfImage returns the source unchanged when its reduced copy would have more pixels than
     * this.
     */
    private static int maxHalfImagePixels = 320*240;
    public ImageViewForm( byte[] imageData, CommandListener parent )
    {
        super("Xem ảnh");
        parentListener = parent;
        this.imageData = imageData;

        closeCommand = new Command("Xong", Command.BACK, 1);
        zoomInCommand = new Command("Phóng to", Command.ITEM, 1);
        zoomOutCommand = new Command("Thu nhỏ", Command.ITEM, 1);

        addCommand(closeCommand);
        addCommand( zoomInCommand);
        addCommand( zoomOutCommand);

        setCommandListener(this);

        try
        {
            // try to load the image
            image = Image.createImage(imageData, 0, imageData.length);
            imageItem = new ImageItem( null, image, ImageItem.LAYOUT_DEFAULT,
                                        null);
            imageItem.setLayout(ImageItem.LAYOUT_CENTER|ImageItem.LAYOUT_NEWLINE_AFTER);
            append( imageItem);
        }
        catch( Exception e)
        {
            // Any decoding exception ends up here. Removing the zoom commands also stops
            // commandAction's zoom branches from running while imageItem is null.
            append(new StringItem(null, "Điện thoại của bạn không hỗ trợ các định dạng chuẩn. " +
                    "Xem hình ảnh trên qua chatapp.example!"));
            // Without an image there is nothing to zoom
            removeCommand(zoomInCommand);
            removeCommand(zoomOutCommand);
        }

        zoomLevel = 1;
    }

    public final void commandAction(Command command, Displayable d) 
    {
        if (command == closeCommand)
        {
            parentListener.commandAction( command, d);
        }
        else  if ( command == zoomInCommand)
        {
            // At level 0 the reduced view is showing, so zooming in returns to the original
            // instead of doubling the level.
            if (zoomLevel == 0)
            {
                zoomLevel = 1;
                imageItem.setImage(image);
            }
            else if (image.getWidth() / zoomLevel >= 4 && image.getHeight() / zoomLevel >= 4)
            {
                // Zooming in goes on only while the next level's tiles are still at least one pixel.
                zoomLevel <<= 1;
                // Example: a 176-pixel-wide image at level 32 passes the check (176/32 = 5), so
                // the level becomes 64 and each tile is 176/64/2 = 1 pixel wide. At level 64,
                // 176/64 = 2 fails the check and zooming in stops.
                imageItem.setImage(tileImage(image, zoomLevel));
            }
        }
        else if (command == zoomOutCommand)
        {
            // Level 0 is the lowest level, so zooming out from it matches no branch and does
            // nothing.
            if (zoomLevel == 1)
            {
                zoomLevel = 0;
                imageItem.setImage(halfImage(image));
            }
            else if (zoomLevel == 2)
            {
                imageItem.setImage(image);
                zoomLevel = 1;
            }
            else if (zoomLevel > 2)
            {
                zoomLevel >>= 1;
                imageItem.setImage(tileImage(image, zoomLevel));
            }
        }
    }
/**  this method resamples rgb data to the given size
     by picking the nearest source pixel
*/
    private static int[] resampleRgb(int[] source, int srcW, int srcH, int targetW, int targetH)
    {
        // Target row j reads source row j*srcH/targetH, and target column i reads source column
        // i*srcW/targetW. When scaling 320 columns down to 80, target column 3 takes source column
        // 12. A zero target size returns an empty array without dividing.
        int[] target = new int[targetW*targetH];
        for (int j = 0; j < targetH; j++)
        {
            int srcRow = j*srcH/targetH;
            for (int i = 0; i < targetW; i++)
            {
                target[j*targetW + i] = source[srcW*srcRow + i*srcW/targetW];
            }
        }
        return target;
    }

    /**
     * Builds a 320x240 picture of the source's centre region, which is width/zoomLevel by
     * height/zoomLevel. The region is read as four tileW by tileH quarters, starting one tile in
     * from the top-left corner, and each quarter is stretched to 160x120 in its own quadrant.
     * Example: for a 640x480 source at level 2, tileW is 160 and tileH is 120, so the crop spans x
     * 160 to 480 and y 120 to 360.
     */
    private  Image tileImage(Image source, int zoomLevel)
    {
        Image target = Image.createImage(320,240);
        Graphics graphics = target.getGraphics();
        int tileW = source.getWidth()/zoomLevel/2;
        int tileH = source.getHeight()/zoomLevel/2;
        int[] rgb = new int[tileW*tileH];

        source.getRGB(rgb, 0, tileW, tileW, tileH, tileW, tileH);
        graphics.drawRGB(resampleRgb(rgb, tileW, tileH,160,120), 0,160, 0,      0,      160,120, false);

        // This read is one tile lower and fills the bottom-left quadrant; the next two reads fill
        // the right column in the same way.
        source.getRGB(rgb, 0, tileW, tileW, tileH + tileH, tileW, tileH);
        graphics.drawRGB(resampleRgb(rgb, tileW, tileH,160,120), 0,160, 0,      120,    160,120, false);

        source.getRGB(rgb, 0, tileW, tileW + tileW, tileH, tileW, tileH);
        graphics.drawRGB(resampleRgb(rgb, tileW, tileH,160,120), 0,160, 160,    0,      160,120, false);

        source.getRGB(rgb, 0, tileW, tileW + tileW, tileH + tileH, tileW, tileH);
        graphics.drawRGB(resampleRgb(rgb, tileW, tileH,160,120), 0,160, 160,    120,    160,120, false);

        return target;
    }

    /**
     * The reduced size is half the source, or a quarter when the source is wider than 400 pixels.
     * The source is read in four fullW by fullH quadrants, so the buffer holds only a quarter of
     * the source's pixels. Example: a 640x480 source gives a 160x120 result, with each 320x240
     * quadrant shrunk to 80x60.
     */
    private Image halfImage(Image source)
    {
        int sizeDivisor = 2;
        if (source.getWidth() > 400)
            sizeDivisor = 4;

        int width = source.getWidth()/sizeDivisor;
        int height = source.getHeight()/sizeDivisor;
        int halfW = width>>1;
        int halfH = height>>1;
        int fullW = source.getWidth()>>1;
        int fullH = source.getHeight()>>1;

        Image target;
        // Example: a 1600x1200 source would reduce to 400x300, which is 120000 pixels, so the
        // original is shown at level 0.
        if (width*height > maxHalfImagePixels)
        {
            target = source;
        }
        else
        {
            target = Image.createImage(width, height);
            Graphics graphics = target.getGraphics();
            int[] rgb = new int[fullW*fullH];
            source.getRGB(rgb, 0, fullW, 0, 0,  fullW, fullH);
            graphics.drawRGB(resampleRgb(rgb, fullW, fullH,halfW,halfH),    0, halfW, 0,    0,      halfW, halfH, false);
            source.getRGB(rgb, 0, fullW, 0, fullH, fullW, fullH);
            graphics.drawRGB(resampleRgb(rgb,fullW, fullH,halfW,halfH),     0, halfW, 0,    halfH,  halfW, halfH, false);
            source.getRGB(rgb, 0, fullW, fullW, 0,  fullW, fullH);
            graphics.drawRGB(resampleRgb(rgb,fullW, fullH,halfW,halfH),     0, halfW, halfW, 0,     halfW, halfH, false);
            source.getRGB(rgb, 0, fullW, fullW, fullH, fullW, fullH);
            graphics.drawRGB(resampleRgb(rgb, fullW, fullH,halfW,halfH),    0, halfW, halfW, halfH, halfW, halfH, false);
        }

        return target;
    }
}
