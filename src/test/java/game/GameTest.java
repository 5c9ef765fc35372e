package game;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.Test;

import DRAVINEX.Host;

public class GameTest {
    private static GameScreen launch() throws Exception {
        List menu = (List)Host.field(Host.launcher(), "startMenu");
        menu.setSelectedIndex(1, true);
        Host.command(0, menu);
        for (int i = 0; i < 100 && (NDGE.gameScreen == null || NDGE.gameScreen.getCurrentView() == null); ++i) {
            Thread.sleep(50);
        }
        assertTrue(Host.shows(NDGE.gameScreen));
        return NDGE.gameScreen;
    }

    private static Navigator shown(GameScreen screen) throws Exception {
        return (Navigator)Host.field(screen, "shown");
    }

    private static void key(final GameScreen screen, final int action) throws Exception {
        lib.Keys.serially(new Runnable() {
            public void run() {
                screen.leyPressed(screen.getKeyCode(action));
            }
        });
    }

    @Test
    public void menusTransitionsStateAndFreshStatics() throws Exception {
        GameScreen screen = launch();
        assertEquals("NDGE", shown(screen).getTitle());
        NDGE.instance.startApp();
        assertSame(screen, NDGE.gameScreen);

        key(screen, Canvas.DOWN);
        assertEquals(1, shown(screen).getPosition());
        key(screen, Canvas.UP);
        key(screen, Canvas.UP);
        assertEquals(2, shown(screen).getPosition());
        screen.getCurrentView().focusItem(1);
        screen.getCurrentView().refreshMenu();
        assertEquals(1, shown(screen).getPosition());

        // Options: each transition, then a toggle and a slide-in
        for (int type = 1; type <= 4; ++type) {
            screen.getCurrentView().focusItem(1);
            key(screen, Canvas.FIRE);
            assertEquals("Options", shown(screen).getTitle());
            screen.getCurrentView().selectItem(type);
            assertEquals(type, Globals.settings[9]);
            screen.getCurrentView().selectItem(5);
            assertEquals("NDGE", shown(screen).getTitle());
        }
        screen.getCurrentView().selectItem(1);
        screen.getCurrentView().toggleAt(10, Globals.headerHeight + 2);
        assertEquals(1, Globals.settings[8]);
        screen.getCurrentView().selectItem(5);
        assertEquals("NDGE", shown(screen).getTitle());

        // a long menu with a picture and a scroll bar
        screen.getCurrentView().selectItem(0);
        Navigator levels = shown(screen);
        assertEquals("Levels", levels.getTitle());
        screen.getCurrentView().focusItem(11);
        javax.microedition.lcdui.Image frame = javax.microedition.lcdui.Image.createImage(Globals.screenWidth, Globals.screenHeight);
        screen.PAINT(frame.getGraphics());
        Thread.sleep(300);
        screen.PAINT(frame.getGraphics());
        screen.getCurrentView().selectAt(10, Globals.headerHeight + 33);
        assertEquals("NDGE", shown(screen).getTitle());

        // closing from the launcher saves the state, and the next launch restores it
        Host.command(1, (List)Host.field(Host.launcher(), "startMenu"));
        assertNull(NDGE.gameScreen);
        assertNull(Globals.settings);
        screen = launch();
        assertEquals(1, Globals.settings[8]);
        assertEquals(4, Globals.settings[9]);
        assertEquals("NDGE", shown(screen).getTitle());
    }
}
