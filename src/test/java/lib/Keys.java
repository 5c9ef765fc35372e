package lib;

import javax.microedition.lcdui.Graphics;

/** Hands keys and paints to the canvases as the host does. */
public final class Keys {
    public static void press(Canvas canvas, int key) {
        canvas.keyPressed(key);
        canvas.keyReleased(key);
    }

    public static void hold(Canvas canvas, int key) throws InterruptedException {
        canvas.keyPressed(key);
        Thread.sleep(Canvas.waittime + 50);
        canvas.keyReleased(key);
    }

    public static void paint(Canvas canvas, Graphics graphics) {
        canvas.paint(graphics);
    }
}
