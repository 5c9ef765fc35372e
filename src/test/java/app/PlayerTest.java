/*
 * Exercises the video player as the launcher hosts it, on the files that Media writes under the E:
 * root once for the class. Each test gets the player through Media.player, which launches it only
 * while the static Midlet is null and otherwise reuses it after clearing its playlist. Because of
 * that the playlist starts empty in every test, but settings and the state of the last media can
 * carry over. Commands go through Host.act and keys through lib.Keys, on the host's event thread,
 * and results are read from the canvas's public fields, its controller and the real display.
 */
package app;

import static org.junit.Assert.*;

import java.io.File;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import DRAVINEX.Host;
import app.files.PlayerCanvas;
import lib.Keys;

public class PlayerTest {
    @BeforeClass
    public static void files() throws Exception {
        Media.files();
    }

    /**
     * Paints into an off-screen image the size of the canvas, so the drawing code runs for every
     * screen mode without relying on the display.
     */
    private static void paint(PlayerCanvas canvas) {
        Keys.paint(canvas, Image.createImage(canvas.width, canvas.height).getGraphics());
    }

    @Test
    public void startShowsTheEmptyPlaylistWithItsCommandsOnTheSoftKeys() throws Exception {
        PlayerCanvas canvas = Media.player();
        assertTrue(Host.shows(canvas));
        assertEquals("playlist", canvas.screenMode);
        assertEquals(0, canvas.playlistSize);
        paint(canvas);
        // the host hands the soft keys to a full-screen canvas as raw keys, not as its commands
        assertFalse(org.microemu.device.DeviceFactory.getDevice().getDeviceDisplay().isFullScreenMode());
    }

    /** Plays the 60 s sub/long.wav, alone in the playlist. */
    private static PlayerCanvas playLong() throws Exception {
        PlayerCanvas canvas = Media.player();
        Media.browse(canvas, "E:/media/sub");
        Media.select(canvas, "long.wav");
        Host.act(canvas, canvas.cmdAddFile, canvas);
        Host.act(canvas, canvas.cmdPlay, canvas);
        return canvas;
    }

    @Test
    public void theShownTimeStopsWithPauseAndRunsAgainAfterResume() throws Exception {
        PlayerCanvas canvas = playLong();
        // Key -5 toggles pause. While paused, position stays 0 across 1.3 s. After the playlist
        // and resume, the value is exactly 1000000 µs after 1.3 s, so position moves in whole
        // seconds.
        Keys.press(canvas, -5);
        Thread.sleep(1300);
        assertEquals(0L, canvas.position);

        Keys.press(canvas, -5);
        Host.act(canvas, canvas.cmdToPlaylist, canvas);
        Host.act(canvas, canvas.cmdResume, canvas);
        Thread.sleep(1300);
        assertEquals(1000000L, canvas.position);
    }

    @Test
    public void fileBrowserOpensFoldersAndGoesBackUp() throws Exception {
        PlayerCanvas canvas = Media.player();
        Media.browse(canvas, "E:/media");
        assertEquals("subory", canvas.screenMode);
        assertEquals("E:/media", canvas.currentDir);
        String kinds = "";
        String[] names = {"sub", "clip.wav", "movie.mp4", "notes.txt"};
        for (int index = 0; index < names.length; ++index) {
            Media.select(canvas, names[index]);
            kinds += canvas.entries[canvas.selectedEntry].kind;
        }
        // The kinds, one digit per entry, are 0 for the folder, 2 for the WAV, 1 for the MP4 and 3
        // for the text file.
        assertEquals("0213", kinds);
        paint(canvas);

        // Going up to E: selects the folder that was just left.
        Host.act(canvas, canvas.cmdParent, canvas);
        assertEquals("E:", canvas.currentDir);
        assertEquals("media", canvas.entries[canvas.selectedEntry].path);

        Media.select(canvas, "empty");
        // Opening the empty folder leaves the browser in E: and shows the alert with text 27.
        Keys.press(canvas, -5);
        assertEquals("E:", canvas.currentDir);
        assertEquals(canvas.controller.getText(27), ((Alert)Host.shown(Alert.class)).getString());
    }

    @Test
    public void addSelectedFileAllVideosAllAudioAllMediaAndTypedPath() throws Exception {
        PlayerCanvas canvas = Media.player();
        // The text file is not added, so only clip.wav counts, and adding a file returns to the
        // playlist.
        Media.add(canvas, new String[] {"notes.txt", "clip.wav"});
        assertEquals(1, canvas.playlistSize);
        assertEquals("playlist", canvas.screenMode);
        Media.browse(canvas, "E:/media");
        // Duplicates are kept. The movie goes to index 1; the three audio files make 2 + 3 = 5;
        // all four media files make 5 + 4 = 9; and the cursor ends on the last entry, index 8.
        Host.act(canvas, canvas.cmdAddVideos, canvas);
        assertEquals("movie", canvas.playlist[1].name);
        Host.act(canvas, canvas.cmdBrowse, canvas);
        Host.act(canvas, canvas.cmdAddAudio, canvas);
        assertEquals(5, canvas.playlistSize);
        Host.act(canvas, canvas.cmdBrowse, canvas);
        Host.act(canvas, canvas.cmdAddMedia, canvas);
        assertEquals(9, canvas.playlistSize);
        assertEquals(8, canvas.currentIndex);

        Host.act(canvas, canvas.cmdEnterPath, canvas);
        // A typed path is added by file name without its extension, and its type reads as the
        // extension followed by text 26.
        canvas.controller.pathField.setString("E:/media/song.mp3");
        Host.act(canvas.controller, canvas.controller.addCommand, canvas.controller.addForm);
        assertEquals("song", canvas.playlist[9].name);
        assertEquals("mp3 - " + canvas.controller.getText(26), canvas.playlist[9].mimeType);
        assertTrue(Host.shows(canvas));
        paint(canvas);
    }

    @Test
    public void playShowsTimeAndAMissingFileGivesTheErrorAlert() throws Exception {
        PlayerCanvas canvas = Media.player();
        Media.add(canvas, new String[] {"clip.wav"});
        Host.act(canvas, canvas.cmdPlay, canvas);
        assertEquals("prehravanie", canvas.screenMode);
        // Durations are in microseconds: the 300 ms clip lasts 300000, and formatTime shows 00:00
        // for both values because each is under one second.
        assertEquals(300000L, canvas.duration);
        assertTrue(canvas.isPlaying);
        assertEquals("00:00 / 00:00", canvas.formatTime(canvas.position) + " / " + canvas.formatTime(canvas.duration));
        paint(canvas);

        Host.act(canvas, canvas.cmdToPlaylist, canvas);
        Host.act(canvas, canvas.cmdEnterPath, canvas);
        canvas.controller.pathField.setString("E:/media/gone.wav");
        Host.act(canvas.controller, canvas.controller.addCommand, canvas.controller.addForm);
        // Playing the missing file leaves the playlist on screen and shows text 52, a line break
        // and 1.
        Host.act(canvas, canvas.cmdPlay, canvas);
        assertEquals("playlist", canvas.screenMode);
        assertEquals(canvas.controller.getText(52) + "\n1", ((Alert)Host.shown(Alert.class)).getString());
    }

    @Test
    public void playingScreenKeys() throws Exception {
        PlayerCanvas canvas = Media.player();
        Media.add(canvas, new String[] {"clip.wav", "movie.mp4", "second.wav"});
        canvas.currentIndex = 1;
        canvas.controller.setSetting("screenshot", "E:/shots");
        File shotsFolder = new File(Host.ROOT, "shots");
        shotsFolder.mkdirs();
        for (File old : shotsFolder.listFiles()) {
            old.delete();
        }
        Host.act(canvas, canvas.cmdPlay, canvas);
        // Volume moves in steps of 10 and is capped at 100: 95 + 10 goes to 100 with -1, and 100 -
        // 10 gives 90 with -2. Key 48 ('0') mutes.
        canvas.volume = 95;
        Keys.press(canvas, -1);
        assertEquals(100, canvas.volumeControl.getLevel());
        Keys.press(canvas, -2);
        assertEquals(90, canvas.volumeControl.getLevel());
        Keys.press(canvas, 48);
        assertTrue(canvas.volumeControl.isMuted());

        // Key 51 ('3') saves one JPEG of the current video, named after it with an 8-digit and a
        // 6-digit number; it is 320 wide, like the mp4's track header.
        Keys.press(canvas, 51);
        File[] shots = new File(Host.ROOT, "shots").listFiles();
        assertEquals(1, shots.length);
        assertTrue(shots[0].getName().matches("movie_\\d{8}_\\d{6}\\.jpg"));
        Image shot = Image.createImage(java.nio.file.Files.readAllBytes(shots[0].toPath()), 0, (int)shots[0].length());
        assertEquals(320, shot.getWidth());

        // Next (-4) goes 1 to 2, then wraps from 2 to 0; previous (-3) wraps from 0 back to 2.
        Keys.press(canvas, -4);
        assertEquals(2, canvas.currentIndex);
        Keys.press(canvas, -4);
        assertEquals(0, canvas.currentIndex);
        Keys.press(canvas, -3);
        assertEquals(2, canvas.currentIndex);
        Keys.press(canvas, 49);
        assertTrue(canvas.mediaOpen);
        Keys.press(canvas, 50);
        assertTrue(canvas.isPlaying);

        // Key -5 toggles playback, and key 54 ('6') toggles the progress display, so pressing it
        // twice restores it.
        Keys.press(canvas, -5);
        assertFalse(canvas.isPlaying);
        Keys.press(canvas, -5);
        assertTrue(canvas.isPlaying);
        Keys.press(canvas, 54);
        assertFalse(canvas.showProgress);
        Keys.press(canvas, 54);

        // On the movie, key 35 ('#') seeks ahead to at least 20 s of media time.
        canvas.currentIndex = 1;
        Keys.press(canvas, 50);
        Keys.press(canvas, 35);
        assertTrue(canvas.player.getMediaTime() >= 20000000L);

        // Key 52 ('4') opens the time form; 5 s with seek mode 0 lands between 5 and 6 s, and OK
        // returns to the canvas.
        Keys.press(canvas, 52);
        assertSame(canvas.controller.timeForm, Host.shown(lib.Form.class));
        canvas.controller.secondsField.setString("5");
        canvas.controller.seekModeChoice.setSelectedIndex(0, true);
        Host.act(canvas.controller, canvas.controller.timeOkCommand, canvas.controller.timeForm);
        assertTrue(canvas.player.getMediaTime() >= 5000000L && canvas.player.getMediaTime() < 6000000L);
        assertTrue(Host.shows(canvas));

        // Key 53 ('5') opens the volume form; gauge 3 gives level 30, and clearing the sound
        // choice unmutes.
        Keys.press(canvas, 53);
        assertSame(canvas.controller.volumeForm, Host.shown(lib.Form.class));
        canvas.controller.volumeGauge.setValue(3);
        canvas.controller.soundChoice.setSelectedIndex(0, false);
        Host.act(canvas.controller, canvas.controller.volumeOkCommand, canvas.controller.volumeForm);
        assertEquals(30, canvas.volumeControl.getLevel());
        assertFalse(canvas.volumeControl.isMuted());
        assertTrue(Host.shows(canvas));
    }

    private static void playToTheEnd(PlayerCanvas canvas, int koniecvidea, int koniecplaylistu, int poradie) throws Exception {
        // Writes the three end-of-media settings, then plays and waits 500 ms, long enough for the
        // 300 ms clip to end.
        canvas.controller.setSetting("prehravanie_koniecvidea", koniecvidea);
        canvas.controller.setSetting("prehravanie_koniecplaylistu", koniecplaylistu);
        canvas.controller.setSetting("poradie", poradie);
        Host.act(canvas, canvas.cmdPlay, canvas);
        Thread.sleep(500);
    }

    @Test
    public void endOfMediaFollowsTheSettings() throws Exception {
        PlayerCanvas canvas = Media.player();
        Media.add(canvas, new String[] {"clip.wav", "second.wav"});
        canvas.currentIndex = 0;
        // With (0, 0, 0) the end moves on to index 1. With (0, 1, 1) playback stops on index 0.
        // With (0, 0, 1) it moves to index 1 and keeps playing.
        playToTheEnd(canvas, 0, 0, 0);
        assertEquals(1, canvas.currentIndex);
        canvas.currentIndex = 0;
        playToTheEnd(canvas, 0, 1, 1);
        assertFalse(canvas.isPlaying);
        assertEquals(0, canvas.currentIndex);
        paint(canvas);
        canvas.currentIndex = 0;
        playToTheEnd(canvas, 0, 0, 1);
        assertEquals(1, canvas.currentIndex);
        assertTrue(canvas.isPlaying);

        canvas.currentIndex = 0;
        // The first setting decides what happens to the clip itself: 1 plays index 0 again, 2
        // stops at its end, 300000 µs, and 3 stops back at 0.
        playToTheEnd(canvas, 1, 0, 0);
        assertEquals(0, canvas.currentIndex);
        assertTrue(canvas.isPlaying);
        playToTheEnd(canvas, 2, 0, 0);
        assertFalse(canvas.isPlaying);
        assertEquals(300000L, canvas.player.getMediaTime());
        playToTheEnd(canvas, 3, 0, 0);
        assertFalse(canvas.isPlaying);
        assertEquals(0L, canvas.player.getMediaTime());
        canvas.controller.initSettings();
    }

    @Test
    public void backToThePlaylistResumeAndBacklight() throws Exception {
        PlayerCanvas canvas = Media.player();
        Media.add(canvas, new String[] {"movie.mp4", "clip.wav"});
        canvas.currentIndex = 0;
        Host.act(canvas, canvas.cmdPlay, canvas);
        // The lights are at 100 while a video plays and go to 0 on the playlist, where the player
        // waits PREFETCHED until resume starts it again.
        assertEquals(100, com.nokia.mid.ui.DeviceControl.lights);
        Keys.press(canvas, -2);
        Host.act(canvas, canvas.cmdToPlaylist, canvas);
        assertEquals("playlist", canvas.screenMode);
        assertEquals(0, com.nokia.mid.ui.DeviceControl.lights);
        assertEquals(javax.microedition.media.Player.PREFETCHED, canvas.player.getState());
        Host.act(canvas, canvas.cmdResume, canvas);
        assertEquals("prehravanie", canvas.screenMode);
        assertEquals(javax.microedition.media.Player.STARTED, canvas.player.getState());
    }

    @Test
    public void playlistEditing() throws Exception {
        PlayerCanvas canvas = Media.player();
        Media.add(canvas, new String[] {"clip.wav", "movie.mp4", "second.wav"});
        // Moving wraps around the three entries: -2 lands on 0 and -1 from 0 on 2. A further -1
        // selects movie.mp4 at index 1 for removal, so second moves up to index 1.
        Keys.press(canvas, -2);
        assertEquals(0, canvas.currentIndex);
        Keys.press(canvas, -1);
        assertEquals(2, canvas.currentIndex);
        Keys.press(canvas, -1);
        Host.act(canvas, canvas.cmdRemove, canvas);
        assertEquals(2, canvas.playlistSize);
        assertEquals("second", canvas.playlist[1].name);
        assertEquals(0, canvas.currentIndex);
        Host.act(canvas, canvas.cmdShuffle, canvas);
        assertEquals(2, canvas.playlistSize);
        assertTrue(canvas.playlist[0] != canvas.playlist[1]);
        Host.act(canvas, canvas.cmdClear, canvas);
        assertEquals(0, canvas.playlistSize);
        assertEquals(-1, canvas.currentIndex);
    }

    @Test
    public void savedPlaylistsOpenAndDelete() throws Exception {
        PlayerCanvas canvas = Media.player();
        Media.add(canvas, new String[] {"clip.wav", "movie.mp4"});
        // Saving asks for a name in the controller's form; the saved playlist is then listed by
        // that name, and selecting it loads both entries back.
        Host.act(canvas, canvas.cmdSavePlaylist, canvas);
        assertSame(canvas.controller.form, Host.shown(lib.Form.class));
        canvas.controller.field.setString("mine");
        Host.act(canvas.controller, canvas.controller.saveOkCommand, canvas.controller.form);
        Host.act(canvas, canvas.cmdClear, canvas);

        Host.act(canvas, canvas.cmdOpenPlaylist, canvas);
        lib.List saved = canvas.controller.playlistList;
        assertSame(saved, Host.shown(lib.List.class));
        assertEquals("mine", saved.getString(0));
        Host.act(canvas.controller, javax.microedition.lcdui.List.SELECT_COMMAND, saved);
        assertEquals(2, canvas.playlistSize);
        assertEquals("movie", canvas.playlist[1].name);

        Host.act(canvas, canvas.cmdSavePlaylist, canvas);
        canvas.controller.field.setString("second");
        Host.act(canvas.controller, canvas.controller.saveOkCommand, canvas.controller.form);
        Host.act(canvas, canvas.cmdOpenPlaylist, canvas);
        String deleted = canvas.controller.playlistList.getString(0);
        // The first delete removes the selected playlist and keeps the other; the delete after
        // that answers with the alert of text 73.
        Host.act(canvas.controller, canvas.controller.deleteCommand, canvas.controller.playlistList);
        assertEquals(1, canvas.controller.playlistList.size());
        assertFalse(deleted.equals(canvas.controller.playlistList.getString(0)));
        Host.act(canvas.controller, canvas.controller.deleteCommand, canvas.controller.playlistList);
        assertEquals(canvas.controller.getText(73), ((Alert)Host.shown(Alert.class)).getString());
    }

    @Test
    public void settingsAreSavedAndReadAtTheNextStart() throws Exception {
        PlayerCanvas canvas = Media.player();
        Host.act(canvas, canvas.cmdOptions, canvas);
        app.VideoPlayer.MainCl controller = canvas.controller;
        assertSame(controller.menuList, Host.shown(lib.List.class));
        // Menu entries 1 to 5 open these screens in order. The graphics and screenshot screens
        // take a typed value, and the others take choice 1.
        String[] screens = {"prehravanie", "poradie", "grafika", "screenshot", "jazyk"};
        for (int index = 0; index < screens.length; ++index) {
            controller.menuList.setSelectedIndex(index + 1, true);
            Host.act(controller, javax.microedition.lcdui.List.SELECT_COMMAND, controller.menuList);
            assertEquals(screens[index], controller.currentScreen);
            if (index == 2) {
                controller.valueField.setString("200");
            } else if (index == 3) {
                controller.valueField.setString("E:/shots");
            } else {
                controller.choiceGroup.setSelectedIndex(1, true);
            }
            Host.act(controller, controller.settingsOkCommand, controller.settingsForm);
            assertSame(controller.menuList, Host.shown(lib.List.class));
        }
        // Leaving clears the static Midlet, so the next Media.player launches anew and has to read
        // the settings back from storage.
        Host.act(canvas, canvas.cmdLeave, canvas);
        assertNull(app.teldetec.microedition.midlet.MIDlet.Midlet);

        canvas = Media.player();
        assertEquals(1, canvas.controller.getIntSetting("prehravanie_koniecvidea"));
        assertEquals(1, canvas.controller.getIntSetting("poradie"));
        assertEquals(200, canvas.controller.getIntSetting("grafika_pozadie_r"));
        assertEquals("E:/shots", canvas.controller.getSetting("screenshot"));
        // Language choice 1 changes text 29 to this word; setting the language back to 0 and
        // saving keeps the texts the other tests compare.
        assertEquals("Pridať", canvas.controller.getText(29));
        canvas.controller.setSetting("jazyk", 0);
        canvas.controller.saveSettings();
    }

    @Test
    public void helpAndAboutScroll() throws Exception {
        PlayerCanvas canvas = Media.player();
        Host.act(canvas, canvas.cmdHelp, canvas);
        assertEquals("informacie", canvas.screenMode);
        // Help has 27 lines and scrolls 20 px per key: -2 goes down and -1 goes back to 0. The
        // about text has 26 lines.
        assertEquals(27, canvas.infoLineCount);
        Keys.press(canvas, -2);
        assertEquals(20, canvas.infoScrollY);
        Keys.press(canvas, -1);
        assertEquals(0, canvas.infoScrollY);
        Host.act(canvas, canvas.cmdInfoBack, canvas);
        Host.act(canvas, canvas.cmdInfo, canvas);
        assertEquals(26, canvas.infoLineCount);
        paint(canvas);
        Host.act(canvas, canvas.cmdInfoBack, canvas);
        assertEquals("playlist", canvas.screenMode);
    }

    @Test
    public void exitReturnsToTheStartMenuAndStopsThePlayer() throws Exception {
        // Leaving while playing must close the player and clear the progress task, besides
        // returning to the start menu.
        PlayerCanvas canvas = playLong();
        javax.microedition.media.Player player = canvas.player;
        Host.act(canvas, canvas.cmdLeave, canvas);
        assertTrue(Host.shows((lib.List)Host.field(Host.launcher(), "startMenu")));
        assertFalse(lib.Display.midlets.contains(canvas.controller));
        assertEquals(javax.microedition.media.Player.CLOSED, player.getState());
        assertNull(canvas.progressTask);
    }

    @Test
    public void timerClosesThePlayerWhenItsTimePasses() throws Exception {
        PlayerCanvas canvas = Media.player();
        // Key 42 ('*') opens the timer form; a null command on it returns to the canvas.
        Keys.press(canvas, 42);
        app.teldetec.microedition.lcdui.TimerForm timer = app.teldetec.microedition.midlet.MIDlet.timerForm;
        assertSame(timer, Host.shown(lib.Form.class));
        Host.act(timer, null, timer);
        assertTrue(Host.shows(canvas));

        javax.microedition.lcdui.DateField date = (javax.microedition.lcdui.DateField)timer.get(0);
        date.setDate(new java.util.Date(System.currentTimeMillis() + 1000));
        final app.teldetec.microedition.lcdui.TimerForm form = timer;
        // The item action runs on the host's event thread, like Host.act, and arms the timer for
        // the date 1 s ahead; after 2.5 s the player is closed.
        Keys.serially(new Runnable() {
            public void run() {
                form.commandAction(null, form.get(1));
            }
        });
        assertTrue(lib.Display.midlets.contains(canvas.controller));
        Thread.sleep(2500);
        assertFalse(lib.Display.midlets.contains(canvas.controller));
    }
}
