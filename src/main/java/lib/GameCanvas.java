package lib;

import javax.microedition.lcdui.Graphics;

/**
 * A hosted program's game canvas, with the launcher's background and menu key as in lib.Canvas.
 */
public class GameCanvas extends javax.microedition.lcdui.game.GameCanvas {
    protected GameCanvas(boolean suppressKeyEvents) {
        super(suppressKeyEvents);
    }

    public void paint(Graphics graphics) {
        PAINT(graphics);
        Canvas.drawBackground(graphics);
    }

    /**
     * The program's paint: by default what it drew into the canvas's off-screen buffer.
     */
    public void PAINT(Graphics graphics) {
        super.paint(graphics);
    }

    protected void leyPressed(int key) {
    }

    protected void keyPressed(int key) {
        if (key == Canvas.menukey) {
            Canvas.pressedAt = System.currentTimeMillis();
        } else {
            leyPressed(key);
        }
    }

    protected void keyReleased(int key) {
        if (key == Canvas.menukey && !Canvas.held()) {
            leyPressed(key);
        }
    }
}
