package DRAVINEX;

import java.util.Enumeration;

import javax.microedition.lcdui.Image;

import lib.Stack;

/**
 * One program of the start menu, from an application property "name, /icon.png, class". Its
 * statics are reset through the class Static of the program's top package (app.Static for
 * app.VideoPlayer.MainCl), a lib.Stack.
 */
public class MidletInfo {
    public static int iconwidth = 20;
    public static int iconheight = 20;
    public String name;
    public Image icon;
    private String iconPath;
    private String className;
    private boolean destroyed;

    public static MidletInfo getInstance(String property) {
        MidletInfo midletInfo = new MidletInfo();
        int first = property.indexOf(',');
        int second = property.indexOf(',', first + 1);
        midletInfo.name = property.substring(0, first).trim();
        midletInfo.iconPath = property.substring(first + 1, second).trim();
        midletInfo.className = property.substring(second + 1).trim();
        midletInfo.updateIcon();
        return midletInfo;
    }

    /**
     * Loads the icon scaled to iconwidth x iconheight; null when it cannot be read.
     */
    public void updateIcon() {
        icon = null;
        try {
            Image image = Image.createImage(iconPath);
            int width = image.getWidth();
            int height = image.getHeight();
            int[] pixels = new int[width * height];
            image.getRGB(pixels, 0, width, 0, 0, width, height);
            int[] scaled = new int[iconwidth * iconheight];
            for (int y = 0; y < iconheight; ++y) {
                for (int x = 0; x < iconwidth; ++x) {
                    scaled[y * iconwidth + x] = pixels[y * height / iconheight * width + x * width / iconwidth];
                }
            }
            icon = Image.createRGBImage(scaled, iconwidth, iconheight, true);
        }
        catch (Exception exception) {
            // the row shows no icon
        }
    }

    /**
     * The icon of a running program: the icon in a green frame.
     */
    public static Image runimg(Image icon) {
        int width = icon == null ? iconwidth : icon.getWidth();
        int height = icon == null ? iconheight : icon.getHeight();
        int[] pixels = new int[width * height];
        if (icon != null) {
            icon.getRGB(pixels, 0, width, 0, 0, width, height);
        }
        for (int index = 0; index < pixels.length; ++index) {
            int x = index % width;
            int y = index / width;
            if (x < 2 || y < 2 || x >= width - 2 || y >= height - 2) {
                pixels[index] = 0xFF00C000;
            }
        }
        return Image.createRGBImage(pixels, width, height, true);
    }

    /**
     * A new instance of the program; a program closed before gets its statics initialised again.
     */
    public lib.MIDlet newInstance() throws Exception {
        java.lang.Class midletClass = java.lang.Class.forName(className);
        if (destroyed) {
            destroyed = false;
            Stack stack = statics();
            Enumeration ids = stack.ids.elements();
            while (ids.hasMoreElements()) {
                stack.cinitclones(((Integer)ids.nextElement()).intValue());
            }
        }
        return (lib.MIDlet)midletClass.newInstance();
    }

    /**
     * Resets the statics of the closed program.
     */
    public void destroy(lib.MIDlet midlet) {
        try {
            Stack stack = statics();
            Enumeration ids = stack.ids.elements();
            while (ids.hasMoreElements()) {
                stack.clears(((Integer)ids.nextElement()).intValue());
            }
            destroyed = true;
        }
        catch (Exception exception) {
            // a program without a Static keeps its statics
        }
    }

    private Stack statics() throws Exception {
        return (Stack)java.lang.Class.forName(className.substring(0, className.indexOf('.') + 1).concat("Static")).newInstance();
    }
}
