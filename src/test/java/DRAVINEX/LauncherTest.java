/*
 * Drives the one launcher that Host starts in the headless host by giving it commands, which Host
 * tells apart by priority alone. The results are checked on the real display, on the launcher's
 * private fields read by reflection, and in the platform record stores. The tests start and close
 * the video player from the start menu, show the alert for the program that cannot start, and
 * cover brightness, the memory list, record-store export and import, the connection catalog and
 * the background. All tests share that launcher and its screens, so several of them set the start
 * menu current again before they give commands.
 */
package DRAVINEX;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.File;

import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import app.files.PlayerCanvas;

public class LauncherTest {
    /**
     * The start menu is read from the launcher's private field, so tests compare against that list
     * itself and not against whatever the display shows at the moment.
     */
    private static List menu() throws Exception {
        return (List)Host.field(Host.launcher(), "startMenu");
    }

    /**
     * Copies every ARGB pixel, row after row, into one array of width times height ints, so two
     * images can be compared with Arrays.equals; a 20 by 20 icon gives 400 ints.
     */
    private static int[] pixels(Image image) {
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return pixels;
    }

    /**
     * Command 1 closes a running program, as the close-and-launch test shows, so the launch always
     * starts from the menu. The menu is then made current again and awaited before command 0
     * launches the entry at index 0.
     */
    private static PlayerCanvas launchPlayer() throws Exception {
        List menu = menu();
        Host.command(1, menu);
        lib.Display.d.setCurrent(menu);
        assertTrue(Host.shows(menu));
        menu.setSelectedIndex(0, true);
        Host.command(0, menu);
        Object shown = Host.shown(PlayerCanvas.class);
        // When the launch fails and an alert is shown instead, its text is printed before the cast
        // below throws, so the cause shows up in the test output.
        if (shown instanceof Alert) System.err.println("ALERT " + ((Alert)shown).getString());
        return (PlayerCanvas)shown;
    }

    @Test
    public void startMenuListsTheProgramsWithIcons() throws Exception {
        Host.launcher();
        assertSame(menu(), Host.shown(List.class));
        assertEquals("VideoPlayer", menu().getString(0));
        // Icons are 20 px wide unless the settings change the icon size, as SettingsTest does with
        // 24*16, and that test runs in its own JVM.
        assertEquals(20, menu().getImage(0).getWidth());
    }

    @Test
    public void launchCloseAndLaunchAgainFromFreshStatics() throws Exception {
        Host.launcher();
        // The icon is taken while the player is stopped; while the player runs the menu shows a
        // different icon, and after the player closes the pixels match this one again.
        Image stopped = menu().getImage(0);
        PlayerCanvas first = launchPlayer();
        assertNotNull(first);
        assertFalse(java.util.Arrays.equals(pixels(stopped), pixels(menu().getImage(0))));

        Host.command(1, menu());
        assertTrue(Host.shows(menu()));
        assertArrayEquals(pixels(stopped), pixels(menu().getImage(0)));
        // Closing must leave no static state behind, so a second launch builds a new canvas, and
        // its controller becomes the new static Midlet.
        assertNull(app.teldetec.microedition.midlet.MIDlet.Midlet);
        assertFalse(lib.Display.midlets.contains(first.controller));

        PlayerCanvas second = launchPlayer();
        assertNotSame(first, second);
        assertSame(second.controller, app.teldetec.microedition.midlet.MIDlet.Midlet);
    }

    @Test
    public void aProgramThatCannotStartGivesAnAlert() throws Exception {
        Host.launcher();
        // The last entry is the extra Missing program that Host appends to the jad, whose class
        // missing.Program cannot be loaded.
        menu().setSelectedIndex(menu().size() - 1, true);
        Thread.sleep(1600); // the launcher shows one alert in 1.5 s at most
        Host.command(0, menu());
        Alert alert = (Alert)Host.shown(Alert.class);
        assertTrue(alert.getString().contains("missing.Program"));
        // The dismiss command goes to the launcher as the alert's listener; the menu is then set
        // current explicitly before the check.
        Host.act(Host.launcher(), Alert.DISMISS_COMMAND, alert);
        lib.Display.d.setCurrent(menu());
        assertTrue(Host.shows(menu()));
    }

    @Test
    public void holdingTheMenuKeyReturnsToTheStartMenuAndLaunchShowsTheProgramAgain() throws Exception {
        PlayerCanvas canvas = launchPlayer();
        // Holding the menu key returns to the start menu but keeps the program in
        // lib.Display.midlets, unlike command 1, which closes it.
        lib.Keys.hold(canvas, lib.Canvas.menukey);
        assertTrue(Host.shows(menu()));
        assertTrue(lib.Display.midlets.contains(canvas.controller));

        // the program behind the menu does not take the screen
        canvas.controller.display.setCurrent(canvas.controller.settingsForm);
        // This gives the program's setCurrent time to reach the real display if it were going to,
        // so the assert that the menu is still current means something.
        Thread.sleep(200);
        assertSame(menu(), lib.Display.d.getCurrent());
        canvas.controller.display.setCurrent(canvas);

        // With the program still running, command 0 shows the same canvas again instead of
        // starting a new one.
        Host.command(0, menu());
        assertTrue(Host.shows(canvas));

        // a short press is the program's: the player's timer form
        lib.Keys.press(canvas, lib.Canvas.menukey);
        assertTrue(Host.shows(app.teldetec.microedition.midlet.MIDlet.timerForm));
    }

    @Test
    public void minimizeKeepsTheLauncherRunning() throws Exception {
        Host.launcher();
        // Command 5 minimizes and must leave the launcher alive; command 4 then opens the shared
        // list, which the heap test shows is the memory list.
        Host.command(5, menu());
        assertFalse((Boolean)Host.field(Host.launcher(), "destroyed"));
        Host.command(4, menu());
        assertTrue(Host.shows((List)Host.field(Host.launcher(), "sharedList")));
    }

    @Test
    public void brightnessGaugesAreLinkedAndSetTheBacklight() throws Exception {
        // Command 8 opens the brightness form: a fine gauge in tens of percent steps and a coarse
        // one. Fine 47 sets coarse to 4, since 47 / 10 = 4 in integer division, and coarse 7 sets
        // fine to 70. Each time the lights follow the value that was changed.
        Host.command(8, menu());
        Form form = (Form)Host.shown(Form.class);
        Gauge fine = (Gauge)form.get(0);
        Gauge coarse = (Gauge)form.get(1);
        fine.setValue(47);
        Host.launcher().itemStateChanged(fine);
        assertEquals(4, coarse.getValue());
        assertEquals(47, com.nokia.mid.ui.DeviceControl.lights);
        coarse.setValue(7);
        Host.launcher().itemStateChanged(coarse);
        assertEquals(70, fine.getValue());
        assertEquals(70, com.nokia.mid.ui.DeviceControl.lights);
        // Command 24 saves and returns to the menu. In record 1 of DRAVINEX_rms_setting, two ints
        // and two UTF strings come before the brightness, which is stored as a short.
        Host.command(24, form);
        assertTrue(Host.shows(menu()));
        RecordStore store = RecordStore.openRecordStore("DRAVINEX_rms_setting", false);
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(store.getRecord(1)));
        in.readInt();
        in.readInt();
        in.readUTF();
        in.readUTF();
        assertEquals(70, in.readShort());
        store.closeRecordStore();
    }

    @Test
    public void heapIndicatorTogglesCleanUpAndShowsTheLastException() throws Exception {
        // The reported exception must appear as the last line of the memory list, below the first
        // line, which starts with RAM:.
        Host.launcher().showError(new IllegalStateException("boom"), "test");
        Host.command(4, menu());
        List memory = (List)Host.field(Host.launcher(), "sharedList");
        assertTrue(Host.shows(memory));
        assertTrue(memory.getString(0).startsWith("RAM:"));
        assertTrue(memory.getString(memory.size() - 1).contains("boom"));
        assertNull(Host.field(Host.launcher(), "gcThread"));
        // Command 27 toggles the cleanup thread: the first call starts gcThread and the second
        // sets it back to null.
        Host.command(27, memory);
        assertTrue(((Thread)Host.field(Host.launcher(), "gcThread")).isAlive());
        Host.command(27, memory);
        assertNull(Host.field(Host.launcher(), "gcThread"));
        // After command 11 the memory list still holds at least three lines; command 10 returns to
        // the start menu.
        Host.command(11, memory);
        assertTrue(memory.size() >= 3);
        Host.command(10, memory);
        assertTrue(Host.shows(menu()));
    }

    @Test
    public void rmsExportAndImportRoundTrip() throws Exception {
        Host.launcher();
        // with no record store at all, the export gives no error
        String[] names = RecordStore.listRecordStores();
        for (int index = 0; names != null && index < names.length; ++index) {
            RecordStore.deleteRecordStore(names[index]);
        }
        // lastError is static, so it is read and cleared with a null owner; it must still be null
        // after an export that finds no stores at all.
        java.lang.reflect.Field lastError = DRAVINEX_2.class.getDeclaredField("lastError");
        lastError.setAccessible(true);
        lastError.set(null, null);
        Host.command(6, menu());
        assertNull(lastError.get(null));

        // The store gets record ids 1, 2 and 3, and id 2 is then deleted, leaving a gap that the
        // export and import have to keep.
        RecordStore store = RecordStore.openRecordStore("roundtrip", true);
        store.addRecord(new byte[] {1, 2, 3}, 0, 3);
        store.addRecord(new byte[0], 0, 0);
        store.addRecord(new byte[] {9}, 0, 1);
        store.deleteRecord(2);
        store.closeRecordStore();
        // Command 6 exports every store into DRAVINEX.db under the E: root. Command 7 imports it
        // after the store is deleted, and ids 1 and 3 must come back with their bytes.
        Host.command(6, menu());
        assertTrue(new File(Host.ROOT, "DRAVINEX.db").length() > 0);

        RecordStore.deleteRecordStore("roundtrip");
        Host.command(7, menu());
        store = RecordStore.openRecordStore("roundtrip", false);
        assertArrayEquals(new byte[] {1, 2, 3}, store.getRecord(1));
        assertArrayEquals(new byte[] {9}, store.getRecord(3));
        store.closeRecordStore();
    }

    /** What MicroEmulator shows while it hands a command chosen from its soft-key Menu. */
    private static void showHostMenu() throws Exception {
        // Puts the kind of list MicroEmulator shows while it hands over a soft-key Menu command,
        // so the next command arrives while the launcher's own screen is not current.
        List hostMenu = new List("Menu", List.IMPLICIT);
        lib.Display.d.setCurrent(hostMenu);
        assertTrue(Host.shows(hostMenu));
    }

    @Test
    public void catalogEditsSavesAndRedirectsConnections() throws Exception {
        Host.write("real.txt", "real".getBytes());
        Host.command(3, menu());
        Form settings = (Form)Host.shown(Form.class);
        showHostMenu();
        Host.command(17, settings);
        List catalog = (List)Host.field(Host.launcher(), "sharedList");
        assertTrue(Host.shows(catalog));
        assertEquals("sms://106*", catalog.getString(0));

        Host.command(18, catalog);
        Form form = (Form)Host.shown(Form.class);
        ((TextField)form.get(0)).setString("file:///E:/alias*");
        ((TextField)form.get(1)).setString("file:///E:/wrong.txt");
        // Command 18 opens the form for a new entry, with the pattern in field 0 and the target in
        // field 1; command 22 stores it, giving two entries.
        Host.command(22, form);
        assertTrue(Host.shows(catalog));
        assertEquals(2, catalog.size());

        catalog.setSelectedIndex(1, true);
        showHostMenu();
        // Command 20 edits the selected entry, and saving it replaces the target that
        // DRAVINEX_2.map holds for the alias pattern.
        Host.command(20, catalog);
        form = (Form)Host.shown(Form.class);
        ((TextField)form.get(1)).setString("file:///E:/real.txt");
        Host.command(22, form);
        assertTrue(Host.shows(catalog));
        assertEquals("file:///E:/real.txt", DRAVINEX_2.map.get("file:///E:/alias*"));

        catalog.setSelectedIndex(0, true);
        // Command 19 removes the selected sms entry, and command 21 writes the catalog to
        // DRAVINEX_rms_urlmap, where record 1 starts with the remaining pattern.
        Host.command(19, catalog);
        assertEquals(1, catalog.size());
        Host.command(21, catalog);
        RecordStore store = RecordStore.openRecordStore("DRAVINEX_rms_urlmap", false);
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(store.getRecord(1)));
        assertEquals("file:///E:/alias*", in.readUTF());
        store.closeRecordStore();

        FileConnection connection = (FileConnection)lib.Connector.open("file:///E:/alias.txt");
        assertEquals("real.txt", connection.getName());
        connection.close();
        showHostMenu();
        // Command 26 leaves the catalog for the settings form it was opened from.
        Host.command(26, catalog);
        assertTrue(Host.shows(settings));
    }

    @Test
    public void backgroundIsDrawnOverHostedCanvasesWithItsTransparency() throws Exception {
        Host.launcher();
        Image red = Image.createImage(4, 4);
        Graphics redGraphics = red.getGraphics();
        redGraphics.setColor(0xFF0000);
        redGraphics.fillRect(0, 0, 4, 4);
        Host.write("DRAVINEX.png", toPng(red));
        Host.command(3, menu());
        Form settings = (Form)Host.shown(Form.class);
        ((TextField)settings.get(5)).setString("128");
        ((TextField)settings.get(6)).setString("file:///E:/DRAVINEX.png");
        // Field 5 holds the alpha, 128, and field 6 the image path; command 9 applies them, so the
        // red pixel 0xFF0000 becomes 0x80FF0000, with 128 = 0x80 as its alpha.
        Host.command(9, settings);
        assertEquals(0x80FF0000, pixels(lib.Canvas.image)[0]);

        Image shot = Image.createImage(4, 4);
        Graphics graphics = shot.getGraphics();
        // A canvas painted full blue through lib.Keys.paint gets the half-transparent red
        // background drawn over it, so the first pixel has both red and blue above 100.
        lib.Keys.paint(new lib.Canvas() {
            protected void PAINT(Graphics graphics) {
                graphics.setColor(0x0000FF);
                graphics.fillRect(0, 0, 4, 4);
            }
        }, graphics);
        int pixel = pixels(shot)[0];
        assertTrue((pixel >> 16 & 0xFF) > 100 && (pixel & 0xFF) > 100);
    }

    /**
     * Copies the pixels into an AWT ARGB image so that ImageIO can write them as PNG bytes, which
     * Host then stores under the E: root.
     */
    private static byte[] toPng(Image image) throws Exception {
        int[] argb = pixels(image);
        java.awt.image.BufferedImage buffered = new java.awt.image.BufferedImage(image.getWidth(), image.getHeight(), java.awt.image.BufferedImage.TYPE_INT_ARGB);
        buffered.setRGB(0, 0, image.getWidth(), image.getHeight(), argb, 0, image.getWidth());
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(buffered, "png", out);
        return out.toByteArray();
    }
}
