package DRAVINEX;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

/**
 * Starts the launcher once per test class (each runs in its own JVM) in MicroEmulator's headless
 * host, as the README's start does, with DRAVINEX.jad and one more program that cannot start.
 */
public final class Host {
    public static final File ROOT = new File(System.getProperty("user.home"), ".microemulator/filesystem/E:");
    private static DRAVINEX_2 launcher;

    public static synchronized DRAVINEX_2 launcher() throws Exception {
        if (launcher == null) {
            ROOT.mkdirs();
            String jad = new String(Files.readAllBytes(Paths.get("DRAVINEX.jad")), "UTF-8");
            int programs = 0;
            while (jad.contains("\n" + programs + ": ")) {
                ++programs;
            }
            File testJad = new File("target/test.jad");
            FileWriter writer = new FileWriter(testJad);
            writer.write(jad + programs + ": Missing, /nothing.png, missing.Program\n");
            writer.close();
            Headless.main(new String[] {"--appclassloader", "system", "--impl", "org.microemu.cldc.file.FileSystem",
                "--propertiesjad", testJad.getPath(), "DRAVINEX.DRAVINEX_2"});
            for (int i = 0; i < 100 && lib.MIDlet.mid == null; ++i) {
                Thread.sleep(50);
            }
            launcher = (DRAVINEX_2)lib.MIDlet.mid;
        }
        return launcher;
    }

    /** The real display's screen once it is of that class (or whatever it is after 5 s). */
    public static Displayable shown(java.lang.Class type) throws Exception {
        launcher();
        Displayable current = null;
        for (int i = 0; i < 100; ++i) {
            current = lib.Display.d.getCurrent();
            if (type.isInstance(current)) {
                break;
            }
            Thread.sleep(50);
        }
        return current;
    }

    /** True once the real display shows that screen, false after 5 s. */
    public static boolean shows(Displayable displayable) throws Exception {
        for (int i = 0; i < 100; ++i) {
            if (lib.Display.d.getCurrent() == displayable) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** The launcher's command of that priority, which is how it tells its commands apart. */
    public static void command(int priority, Displayable on) throws Exception {
        act(launcher(), new Command("", Command.SCREEN, priority), on);
    }

    /** A command given to its listener on the host's event thread. */
    public static void act(final CommandListener listener, final Command command, final Displayable on) throws Exception {
        lib.Keys.serially(new Runnable() {
            public void run() {
                listener.commandAction(command, on);
            }
        });
    }

    public static Object field(Object owner, String name) throws Exception {
        java.lang.Class type = owner instanceof java.lang.Class ? (java.lang.Class)owner : owner.getClass();
        while (true) {
            try {
                java.lang.reflect.Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            }
            catch (NoSuchFieldException exception) {
                type = type.getSuperclass();
            }
        }
    }

    public static void write(String name, byte[] data) throws IOException {
        Files.write(new File(ROOT, name).toPath(), data);
    }
}
