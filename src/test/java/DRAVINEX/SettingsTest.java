/*
 * Checks that the settings form's nine fields take effect at once and are read back by a new
 * DRAVINEX_2. That launcher then asks for the access code before it shows the program list. The
 * fields hold the menu key, wait time, sleep timeout, icon size, cleanup interval, background
 * alpha and path, archive path and access code, in that order.
 */
package DRAVINEX;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class SettingsTest {
    @Test
    public void settingsAreSavedAndReadBackBehindTheAccessCode() throws Exception {
        Host.command(3, Host.shown(List.class));
        Form form = (Form)Host.shown(Form.class);
        String[] values = {"35", "800", "60", "24*16", "7000", "200", "/player.png", "file:///E:/backup.db", "1234"};
        for (int index = 0; index < values.length; ++index) {
            ((TextField)form.get(index)).setString(values[index]);
        }
        // Command 9 saves the form; the menu key code 35 applies to lib.Canvas.menukey right away,
        // and 24*16 rebuilds the icons 24 wide.
        Host.command(9, form);
        assertEquals(35, lib.Canvas.menukey);
        assertEquals(24, ((List)Host.shown(List.class)).getImage(0).getWidth());

        // the next start reads them back and asks for the access code first
        lib.Canvas.menukey = 42;
        // The statics get other values first, so the asserts below can pass only if the new
        // launcher reads the saved ones back.
        MidletInfo.iconwidth = 20;
        DRAVINEX_2 next = new DRAVINEX_2();
        assertEquals(35, lib.Canvas.menukey);
        assertEquals(800L, lib.Canvas.waittime);
        assertEquals(24, MidletInfo.iconwidth);
        assertEquals(16, MidletInfo.iconheight);
        // The third value, 60, is kept as 60000 ms.
        assertEquals(60000L, Host.field(next, "sleepTimeout"));
        assertEquals(7000L, Host.field(next, "gcInterval"));
        assertEquals(200, Host.field(next, "bgAlpha"));
        assertEquals("/player.png", Host.field(next, "backgroundPath"));
        assertEquals("file:///E:/backup.db", Host.field(next, "archivePath"));

        Form code = (Form)Host.shown(Form.class);
        assertNotSame(form, code);
        ((TextField)code.get(0)).setString("0000");
        // Type 4 is Command.OK, and priority 12 checks the code; 0000 does not match 1234, so an
        // alert appears.
        Host.act(next, new javax.microedition.lcdui.Command("", 4, 12), code);
        assertTrue(Host.shown(Alert.class) instanceof Alert);
        ((TextField)code.get(0)).setString("1234");
        Host.act(next, new javax.microedition.lcdui.Command("", 4, 12), code);
        assertEquals("VideoPlayer", ((List)Host.shown(lib.List.class)).getString(0));

        // Type 7 is Command.EXIT; with priority 13 on the code form it destroys the launcher.
        Host.act(next, new javax.microedition.lcdui.Command("", 7, 13), code);
        assertTrue((Boolean)Host.field(next, "destroyed"));
    }
}
