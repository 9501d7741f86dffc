/*
 * Plays an eight-frame looping animation on a canvas, with an optional status line. The
 * constructor loads the frame images, then starts a Timer whose task advances frame every
 * frameDelay milliseconds and asks for a repaint. paint draws whichever frame is current.
 * setMessage can be called at any time to change the red text drawn at the bottom.
 */
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimationCanvas extends Canvas {

    /**
     * frame stays 0 until the first tick, which paint treats as no image; the timer thread writes
     * frame and paint reads it.
     */
    private int frame,
            frameDelay;
    public Image frame1,
            frame2,
            frame3,
            frame4,
            frame5,
            frame6,
            frame7,
            frame8;
    private String message;

    public final void setMessage(String msg) {
        this.message = msg;
        this.repaint();
    }

    public AnimationCanvas() {
        frame = 0;
        // This is read once, when the timer is scheduled below, so changing it later does not
        // change the speed.
        frameDelay = 500;
        this.loadFrames();
        TimerTask timerTask = new TimerTask() {

            public final void run() {
                // Cycles through 1..8 after the first tick.
                frame++;
                if (frame > 8) {
                    frame = 1;
                }
                repaint();
            }
        };
        Timer timer = new Timer();
        // With zero initial delay the first tick runs at once, so frame 1 shows immediately; each
        // frame then stays up 500 ms, and a full loop of eight takes 4 seconds.
        timer.schedule(timerTask, 0L, frameDelay);
    }

    private void loadFrames() {
        try {
            // All frames share one try, so a failed load leaves that frame and every later one
            // null.
            this.frame1 = Image.createImage("/optim/1.png");
            this.frame2 = Image.createImage("/optim/2.png");
            this.frame3 = Image.createImage("/optim/3.png");
            this.frame4 = Image.createImage("/optim/4.png");
            this.frame5 = Image.createImage("/optim/5.png");
            this.frame6 = Image.createImage("/optim/6.png");
            this.frame7 = Image.createImage("/optim/7.png");
            this.frame8 = Image.createImage("/optim/8.png");
        } catch (IOException e) {
            System.out.println(e);
        }
    }

    public final void paint(Graphics g) {
        // 16777215 is 0xFFFFFF, white; the whole canvas is cleared before each frame so the
        // previous image does not show through.
        g.setColor(16777215);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        switch (frame) {
            case 1:
                // Each frame is centred on the screen.
                g.drawImage(this.frame1, this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 2:
                g.drawImage(this.frame2, this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 3:
                g.drawImage(this.frame3, this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 4:
                g.drawImage(this.frame4, this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 5:
                g.drawImage(this.frame5, this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 6:
                g.drawImage(this.frame6, this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 7:
                g.drawImage(this.frame7, this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 8:
                g.drawImage(this.frame8, this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        // 16711680 is 0xFF0000, red, used for the message text.
        g.setColor(16711680);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
        if (message != null) {
            // The text is anchored bottom-centre, 2 pixels above the lower edge, and is drawn
            // after the image so it sits on top.
            g.drawString(this.message, this.getWidth() / 2, this.getHeight() - 2, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }
}
