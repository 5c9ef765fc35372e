package game;

import javax.microedition.lcdui.Font;

/**
 * Fits the menus to the screen: header and footer heights from the font.
 */
public final class Layout
{
    public static Font font;

    public static void apply(int width, int height)
    {
        Globals.screenWidth = width;
        Globals.screenHeight = height;
        Globals.headerHeight = font.getHeight() + 4;
        Globals.footerHeight = font.getHeight() + 4;
    }

    public static void cinitclone()
    {
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    public static void clears()
    {
        font = null;
    }

    static
    {
        Static.regClass(3);
        cinitclone();
    }
}
