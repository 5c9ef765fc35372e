package game;

/**
 * Screen metrics and the game's settings; settings[8] slides a menu in when it is painted,
 * settings[9] is the transition type (1 slide, 2 wipe, 3 fade, 4 blur).
 */
public final class Globals
{
    public static int screenWidth;
    public static int screenHeight;
    public static int headerHeight;
    public static int footerHeight;
    public static boolean rotated;
    public static int[] settings;
    public static int[] options;
    public static String resourceBase;

    public static void cinitclone()
    {
        settings = new int[10];
        settings[9] = 1;
        options = new int[29];
        resourceBase = "/";
    }

    public static void clears()
    {
        screenWidth = 0;
        screenHeight = 0;
        headerHeight = 0;
        footerHeight = 0;
        rotated = false;
        settings = null;
        options = null;
        resourceBase = null;
    }

    static
    {
        Static.regClass(2);
        cinitclone();
    }
}
