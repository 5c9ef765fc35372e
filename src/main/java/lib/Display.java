/*
 * Each program gets one Display, made on its first getDisplay and kept in the MIDlet. It remembers
 * the screen the program set; show makes its owner the front program and puts that screen on the
 * real display.
 */
package lib;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;

/**
 * A program's display: it keeps the program's current screen, and only the program in front
 * reaches the real display d.
 */
public class Display {
    public static MidControl mc;
    public static javax.microedition.lcdui.Display d;
    public static Vector midlets = new Vector();
    static MIDlet front;
    private final MIDlet owner;
    private Displayable current;

    private Display(MIDlet owner) {
        this.owner = owner;
    }

    public static Display getDisplay(MIDlet midlet) {
        if (midlet.display == null) {
            midlet.display = new Display(midlet);
        }
        return midlet.display;
    }

    public void setCurrent(Displayable displayable) {
        current = displayable;
        // A program not in front only has its screen recorded; show puts it up later. A null
        // screen is never passed on.
        if (front == owner && displayable != null) {
            d.setCurrent(displayable);
        }
    }

    public Displayable getCurrent() {
        return current;
    }

    /**
     * A program without a screen yet becomes front but leaves the real display as it is.
     */
    void show() {
        front = owner;
        if (current != null) {
            d.setCurrent(current);
        }
    }
}
