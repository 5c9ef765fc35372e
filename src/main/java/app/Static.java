/*
 * Keeps one class-wide Vector that regClass fills with Integer-wrapped ids and that every instance
 * passes to the Stack constructor. The static initializer creates it before any instance exists.
 * Only id 0 makes cinitclones or clears call MIDlet; other ids do nothing.
 */
package app;

import app.teldetec.microedition.midlet.MIDlet;

import java.util.Vector;

import lib.Stack;

public final class Static extends Stack {
    private static Vector staticvector;

    public Static() {
        super(Static.staticvector);
    }

    static {
        Static.staticvector = new Vector();
    }

    public static void regClass(final int n) {
        Static.staticvector.addElement(new Integer(n));
    }

    public final void cinitclones(final int n) {
        switch (n) {
            case 0: {
                MIDlet.cinitclone();
            }
            default: {
                // nop
            }
        }
    }

    public final void clears(final int n) {
        switch (n) {
            case 0: {
                MIDlet.clears();
            }
            default: {
                // nop
            }
        }
    }
}
