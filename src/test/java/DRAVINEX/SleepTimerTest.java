/*
 * Checks the sleep timer. A timeout saved in the third settings field, then command 25 given with
 * the player running, must start sleepThread, and once the timeout passes it closes the player and
 * destroys the launcher.
 */
package DRAVINEX;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class SleepTimerTest {
    @Test
    public void sleepTimerClosesEveryProgramAndTheLauncherOnceItsTimeoutPasses() throws Exception {
        List menu = (List)Host.shown(List.class);
        Host.command(3, menu);
        Form form = (Form)Host.shown(Form.class);
        ((TextField)form.get(2)).setString("1");
        Host.command(9, form);
        Host.command(0, menu);
        app.files.PlayerCanvas canvas = (app.files.PlayerCanvas)Host.shown(app.files.PlayerCanvas.class);
        Host.command(25, menu);
        assertNotNull(Host.field(Host.launcher(), "sleepThread"));
        assertTrue(lib.Display.midlets.contains(canvas.controller));
        // The field counts seconds, as 60 becomes 60000 ms in SettingsTest, so the 1 s timeout
        // passes within this 1.5 s wait.
        Thread.sleep(1500);
        assertFalse(lib.Display.midlets.contains(canvas.controller));
        assertTrue((Boolean)Host.field(Host.launcher(), "destroyed"));
    }
}
