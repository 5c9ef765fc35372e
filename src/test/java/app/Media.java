package app;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.microedition.lcdui.List;

import DRAVINEX.Host;
import app.files.PlayerCanvas;
import app.teldetec.microedition.midlet.MIDlet;

/**
 * Files in the E:/ root and the video player as the launcher starts it.
 */
public final class Media {
    public static void files() throws IOException {
        new File(Host.ROOT, "media/sub").mkdirs();
        new File(Host.ROOT, "empty").mkdirs();
        Host.write("media/clip.wav", wav(300));
        Host.write("media/second.wav", wav(300));
        Host.write("media/movie.mp4", mp4(320, 240));
        Host.write("media/song.mp3", new byte[] {'I', 'D', '3'});
        Host.write("media/notes.txt", "notes".getBytes());
        Host.write("media/sub/long.wav", wav(60000));
    }

    /** A WAV file of that many ms of 8 kHz 8-bit mono sound. */
    public static byte[] wav(int ms) {
        int size = ms * 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("RIFF".getBytes(), 0, 4);
        little(out, 36 + size);
        out.write("WAVEfmt ".getBytes(), 0, 8);
        little(out, 16);
        little(out, 1 | 1 << 16);
        little(out, 8000);
        little(out, 8000);
        little(out, 1 | 8 << 16);
        out.write("data".getBytes(), 0, 4);
        little(out, size);
        out.write(new byte[size], 0, size);
        return out.toByteArray();
    }

    private static void little(ByteArrayOutputStream out, int value) {
        for (int shift = 0; shift < 32; shift += 8) {
            out.write(value >> shift);
        }
    }

    /** An mp4 file holding only a track header box of that size. */
    public static byte[] mp4(int width, int height) {
        byte[] box = new byte[92];
        box[3] = 92;
        System.arraycopy("tkhd".getBytes(), 0, box, 4, 4);
        box[84] = (byte)(width >> 8);
        box[85] = (byte)width;
        box[88] = (byte)(height >> 8);
        box[89] = (byte)height;
        return box;
    }

    /** The player, launched from the start menu when it is not running, in front. */
    public static PlayerCanvas player() throws Exception {
        List menu = (List)Host.field(Host.launcher(), "startMenu");
        menu.setSelectedIndex(0, true);
        if (MIDlet.Midlet == null) {
            Host.command(0, menu);
            Host.shown(PlayerCanvas.class);
            for (int i = 0; i < 100 && MIDlet.Midlet == null; ++i) {
                Thread.sleep(50);
            }
        }
        PlayerCanvas canvas = ((app.VideoPlayer.MainCl)MIDlet.Midlet).player;
        if (!canvas.screenMode.equals("playlist")) {
            Host.act(canvas, canvas.cmdToPlaylist, canvas);
        }
        Host.act(canvas, canvas.cmdClear, canvas);
        canvas.controller.display.setCurrent(canvas);
        MIDlet.Midlet.showDisplay();
        return canvas;
    }

    /** Opens the folders of that path in the file browser, from the roots. */
    public static void browse(PlayerCanvas canvas, String path) throws Exception {
        canvas.entries = null;
        canvas.currentDir = "";
        Host.act(canvas, canvas.cmdBrowse, canvas);
        String[] names = path.split("/");
        for (int index = 0; index < names.length; ++index) {
            select(canvas, names[index]);
            Host.act(canvas, canvas.cmdAddFile, canvas);
        }
    }

    public static void select(PlayerCanvas canvas, String name) {
        for (int index = 0; index < canvas.entryCount; ++index) {
            if (canvas.entries[index].path.equals(name)) {
                canvas.selectedEntry = index;
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** Adds the files of E:/media by name to the playlist. */
    public static void add(PlayerCanvas canvas, String[] names) throws Exception {
        browse(canvas, "E:/media");
        for (int index = 0; index < names.length; ++index) {
            select(canvas, names[index]);
            Host.act(canvas, canvas.cmdAddFile, canvas);
        }
    }
}
