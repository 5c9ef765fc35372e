/*
 * Drives the game inside the emulator: each test launches it from the host's start menu, waits for
 * its screen, and records every repaint as a pixel array in frames. Keys go through
 * lib.Keys.serially, so an assertion after a key sees its handling done. Tests cover menu
 * navigation, settings kept across a relaunch, transition frames, the Levels view and painting
 * after exit.
 */
package game;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.device.MutableImage;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEMutableImage;

import DRAVINEX.Host;

public class GameTest {
    /** The screens the host painted, as pixels. */
    private static final Vector frames = new Vector();

    /** The game launched from the start menu, on its main view with the first item focused. */
    private static GameScreen launch() throws Exception {
        // If a game is still up, command 1 closes it first, as the close test shows by nulling
        // NDGE.gameScreen, so each launch starts a new one.
        List menu = (List)Host.field(Host.launcher(), "startMenu");
        menu.setSelectedIndex(1, true);
        if (NDGE.gameScreen != null) {
            Host.command(1, menu);
        }
        Host.command(0, menu);
        // Polls every 50 ms, at most 100 times, which is about five seconds.
        for (int i = 0; i < 100 && (NDGE.gameScreen == null || NDGE.gameScreen.getCurrentView() == null); ++i) {
            Thread.sleep(50);
        }
        assertTrue(Host.shows(NDGE.gameScreen));
        Globals.settings[8] = 0;
        DeviceImpl.getEmulatorContext().getDisplayComponent().addDisplayRepaintListener(new DisplayRepaintListener() {
            public void repaintInvoked(MutableImage image) {
                java.awt.image.BufferedImage shot = (java.awt.image.BufferedImage)((J2SEMutableImage)image).getImage();
                frames.addElement(shot.getRGB(0, 0, shot.getWidth(), shot.getHeight(), null, 0, shot.getWidth()));
            }
        });
        return NDGE.gameScreen;
    }

    private static Navigator shown(GameScreen screen) throws Exception {
        return (Navigator)Host.field(screen, "shown");
    }

    private static void key(final GameScreen screen, final int code) throws Exception {
        lib.Keys.serially(new Runnable() {
            public void run() {
                screen.leyPressed(code);
            }
        });
    }

    private static void action(GameScreen screen, int action) throws Exception {
        key(screen, screen.getKeyCode(action));
    }

    /** Focuses the item and fires it, with the keys; frames then holds what the fire painted. */
    private static void choose(GameScreen screen, int item) throws Exception {
        // Focusing item - 1 and then pressing DOWN reaches position item by key: choose(screen, 1)
        // focuses 0 and DOWN moves to 1, which is Options on the main view. The clear drops the
        // repaint from DOWN.
        screen.getCurrentView().focusItem(item - 1);
        action(screen, Canvas.DOWN);
        frames.clear();
        action(screen, Canvas.FIRE);
    }

    private static int[] lastFrame() {
        return (int[])frames.lastElement();
    }

    @Test
    public void menusKeysPointerAndTheSavedState() throws Exception {
        GameScreen screen = launch();
        assertEquals("NDGE", shown(screen).getTitle());
        NDGE.instance.startApp();
        assertSame(screen, NDGE.gameScreen);

        // From 0, UP wraps to 2, the last of the main view's three items; DOWN wraps back to 0.
        action(screen, Canvas.UP);
        assertEquals(2, shown(screen).getPosition());
        action(screen, Canvas.DOWN);
        assertEquals(0, shown(screen).getPosition());

        choose(screen, 1);
        assertEquals("Options", shown(screen).getTitle());
        choose(screen, 4);
        assertEquals(4, Globals.settings[9]);
        // A pointer press 2 pixels below the header toggles slide-in, settings[8], from 0 to 1.
        screen.getCurrentView().toggleAt(10, Globals.headerHeight + 2);
        assertEquals(1, Globals.settings[8]);
        choose(screen, 5);
        assertEquals("NDGE", shown(screen).getTitle());

        // closing from the launcher saves the state, and the next launch restores it
        Host.command(1, (List)Host.field(Host.launcher(), "startMenu"));
        assertNull(NDGE.gameScreen);
        assertNull(Globals.settings);
        screen = launch();
        assertEquals(4, Globals.settings[9]);
        assertEquals("NDGE", shown(screen).getTitle());
    }

    @Test
    public void aRefreshedMenuStillMovesAndFires() throws Exception {
        GameScreen screen = launch();
        key(screen, '1');
        action(screen, Canvas.DOWN);
        assertEquals(1, shown(screen).getPosition());
        action(screen, Canvas.FIRE);
        assertEquals("Options", shown(screen).getTitle());
    }

    @Test
    public void transitionFramesAreShownFullScreenAndBackKeepsTheFocus() throws Exception {
        GameScreen screen = launch();
        int width = Globals.screenWidth;
        int height = Globals.screenHeight;
        // slide: a frame between the old and the new menu
        Globals.settings[9] = 1;
        choose(screen, 1);
        int[] first = (int[])frames.firstElement();
        boolean between = false;
        for (int i = 0; i < frames.size(); ++i) {
            int[] frame = (int[])frames.elementAt(i);
            between |= !java.util.Arrays.equals(frame, first) && !java.util.Arrays.equals(frame, lastFrame());
        }
        assertTrue(between);

        // fade: a frame darkened down to the screen's last row
        Globals.settings[9] = 3;
        choose(screen, 5);
        boolean dark = false;
        for (int i = 0; i < frames.size(); ++i) {
            // Index width * height - 1 is the bottom-right pixel; its low byte is blue, so a value
            // under 0x80 means that corner was darkened in some frame.
            dark |= (((int[])frames.elementAt(i))[width * height - 1] & 0xFF) < 0x80;
        }
        assertTrue(dark);
        // back on the main view, Options keeps the focus
        assertEquals("NDGE", shown(screen).getTitle());
        assertEquals(1, shown(screen).getPosition());

        // with slide in on, the menu slides in, whatever transition was chosen
        Globals.settings[9] = 4;
        Globals.settings[8] = 1;
        choose(screen, 1);
        // settings[9] is 4, yet MenuScreen's static transitionType reads 1, the slide type.
        assertEquals(1, Host.field(MenuScreen.class, "transitionType"));
    }

    @Test
    public void levelsPictureIsDrawnWithoutAKeyAboveTheRowsAndTheThumbReachesTheEnd() throws Exception {
        GameScreen screen = launch();
        int width = Globals.screenWidth;
        action(screen, Canvas.FIRE);
        assertEquals("Levels", shown(screen).getTitle());
        Thread.sleep(500);
        // the blank picture in place of the grey placeholder, and the first row below it
        int pictureTop = Globals.headerHeight * width;
        assertEquals(0xFFFFFF, lastFrame()[pictureTop + width / 2] & 0xFFFFFF);
        Image banner = Image.createImage("/banner.png");
        // The picture is width - 10 wide with the banner's aspect ratio, then a 2-pixel gap: a
        // 176-wide screen and a 100x50 banner give 166 * 50 / 100 = 83, so the row starts at
        // header + 85.
        int rowTop = Globals.headerHeight + (width - 10) * banner.getHeight() / banner.getWidth() + 2;
        assertEquals(0xC8FFC8, lastFrame()[(rowTop + 1) * width + 10] & 0xFFFFFF);

        // at the last item, the thumb ends with the last row
        screen.getCurrentView().focusItem(11);
        int[] frame = lastFrame();
        int rowEnd = 0;
        int thumbEnd = 0;
        for (int y = 0; y < Globals.screenHeight; ++y) {
            rowEnd = (frame[y * width + 10] & 0xFFFFFF) == 0xC8FFC8 ? y : rowEnd;
            thumbEnd = (frame[y * width + width - 4] & 0xFFFFFF) != 0xFFFFFF ? y : thumbEnd;
        }
        assertEquals(rowEnd, thumbEnd);
    }

    @Test
    public void exitEndsTheGameAndALaterPaintDoesNotThrow() throws Exception {
        final GameScreen screen = launch();
        // Position 2 on the main view exits; serially rethrows anything the later paint throws,
        // which fails the test.
        choose(screen, 2);
        assertNull(NDGE.gameScreen);
        lib.Keys.serially(new Runnable() {
            public void run() {
                screen.paint(Image.createImage(10, 10).getGraphics());
            }
        });
    }
}
