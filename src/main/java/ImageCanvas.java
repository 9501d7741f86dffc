/*
 * Draws one image resource, named by path, centred on a white canvas; it reloads the image from
 * path on every paint, so a changed path shows at the next repaint.
 */
import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class ImageCanvas extends Canvas {

    private int width,
            height;
    private Image image;
    public String path;

    public ImageCanvas(MIDlet midlet, String path) {
        new Timer();
        this.width = this.getWidth();
        this.height = this.getHeight();
        this.path = path;
    }

    protected final void paint(Graphics g) {
        g.setColor(16777215);
        // The fill uses the size read at construction, while the image is centred on the current
        // size.
        g.fillRect(0, 0, this.width, this.height);
        try {
            this.image = Image.createImage(path);
            g.drawImage(image, this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        } catch (IOException ex) {
            System.out.println(ex);
        }

    }
}
