package game;

import java.util.Vector;

/**
 * The views that opened the current one, newest last.
 */
public final class Engine
{
    public static Vector views;

    public static void cinitclone()
    {
        views = new Vector();
    }

    public static void clears()
    {
        views = null;
    }

    static
    {
        Static.regClass(1);
        cinitclone();
    }
}
