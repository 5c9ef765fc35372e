package lib;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A hosted program's canvas: the launcher's background image is drawn over what PAINT draws, and
 * holding menukey for waittime ms returns to the launcher's start menu.
 */
public class Canvas extends javax.microedition.lcdui.Canvas {
    public static Image buff;
    public static Image image;
    public static int menukey = KEY_STAR;
    public static long waittime = 500L;
    static long pressedAt;

    protected void paint(Graphics graphics) {
        PAINT(graphics);
        drawBackground(graphics);
    }

    static void drawBackground(Graphics graphics) {
        if (image != null) {
            graphics.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * As MIDP says, removing a command that is not there (null too) does nothing.
     */
    public void removeCommand(Command command) {
        if (command != null) {
            super.removeCommand(command);
        }
    }

    /**
     * The runtime keeps a program's canvas out of full-screen mode, so the soft keys carry its
     * commands.
     */
    public void setFullScreenMode(boolean mode) {
    }

    protected void PAINT(Graphics graphics) {
    }

    protected void leyPressed(int key) {
    }

    protected void keyPressed(int key) {
        if (key == menukey) {
            pressedAt = System.currentTimeMillis();
        } else {
            leyPressed(key);
        }
    }

    protected void keyReleased(int key) {
        if (key == menukey && !held()) {
            leyPressed(key);
        }
    }

    /**
     * True, once the start menu is in front, when menukey was held for waittime ms; a shorter
     * press of menukey is the program's.
     */
    static boolean held() {
        if (System.currentTimeMillis() - pressedAt < waittime) {
            return false;
        }
        Display.front = null;
        Display.mc.pause();
        return true;
    }
}
