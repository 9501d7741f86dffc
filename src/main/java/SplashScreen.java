import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Shows one image, loaded from the resource path, centred on a white background, then hands the
 * display to the next screen after a short pause.
 */
public final class SplashScreen extends Canvas {

    private Image image;

    /**
     * Shows itself at once and switches to next 2000 ms later, on the timer's thread.
     */
    public SplashScreen(final Display display, final Displayable next, String path, MIDlet midlet) {
        try {
            this.image = Image.createImage(path);
        } catch (IOException ex) {
            // A failed load leaves image null, so paint draws only the white background.
            System.out.println(ex);
        }
        display.setCurrent(this);
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            public final void run() {
                display.setCurrent(next);
                // Cancelling from its own task ends the timer's thread once the one switch is
                // done.
                timer.cancel();
            }
        }, 2000L);
    }

    protected final void paint(Graphics g) {
        // 16777215 is 0xFFFFFF, which is white.
        g.setColor(16777215);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        if (this.image != null) {
            g.drawImage(this.image, this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
}
