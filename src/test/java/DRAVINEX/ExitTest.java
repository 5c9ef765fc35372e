/*
 * Checks the launcher's exit command with the video player running. After command 2 on the start
 * menu, the player's controller must be gone from lib.Display.midlets, its static Midlet must be
 * null, and the launcher must be destroyed.
 */
package DRAVINEX;

import static org.junit.Assert.*;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitClosesEveryProgramThenTheLauncher() throws Exception {
        List menu = (List)Host.shown(List.class);
        Host.command(0, menu);
        app.files.PlayerCanvas canvas = (app.files.PlayerCanvas)Host.shown(app.files.PlayerCanvas.class);
        Host.command(2, menu);
        assertFalse(lib.Display.midlets.contains(canvas.controller));
        assertNull(app.teldetec.microedition.midlet.MIDlet.Midlet);
        assertTrue((Boolean)Host.field(Host.launcher(), "destroyed"));
    }
}
