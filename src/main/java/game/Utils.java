/*
 * Loads resource bytes and works on pixels: nearest-neighbour scaling, darkening with a
 * translucent black, and a four-neighbour blur. The field status is shared: loadResource sets it
 * to 0 and then to 1 on success, toImage sets it to 0 on failure, and lastStatus reports it.
 */
package game;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Resources and pixel work; lastStatus() is 1 when the last load or decode succeeded.
 */
public final class Utils
{
    private static int status;

    /** The bytes of a resource, under base when fromBase is set; null when it cannot be read. */
    public static byte[] loadResource(String path, boolean fromBase, String base)
    {
        // Reset first, so any failure below leaves 0.
        status = 0;
        try
        {
            // A relative path is put under base when fromBase is set: "pages.txt" with "/" gives
            // "/pages.txt"; a path starting with "/" is used as it is.
            InputStream in = Utils.class.getResourceAsStream(fromBase && !path.startsWith("/") ? base + path : path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            // A missing resource gives a null stream, whose read throws, so the method returns
            // null.
            while ((n = in.read(buffer)) > 0)
            {
                out.write(buffer, 0, n);
            }
            in.close();
            status = 1;
            return out.toByteArray();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static Image toImage(byte[] data)
    {
        try
        {
            return Image.createImage(data, 0, data.length);
        }
        catch (Exception e)
        {
            status = 0;
            return null;
        }
    }

    public static int lastStatus()
    {
        return status;
    }

    /** Mode 1 scales to the width, keeping the aspect and at most the height. */
    public static Image scaleImage(Image image, int mode, int width, int height)
    {
        int w = image.getWidth();
        int h = image.getHeight();
        // Example: a 200 x 100 image, width 190, height 30: 100 * 190 / 200 = 95, capped to 30.
        int newHeight = Math.max(1, Math.min(height, h * width / w));
        int[] pixels = new int[w * h];
        image.getRGB(pixels, 0, w, 0, 0, w, h);
        int[] scaled = new int[width * newHeight];
        for (int y = 0; y < newHeight; ++y)
        {
            for (int x = 0; x < width; ++x)
            {
                // Nearest source pixel: each target row and column maps back proportionally,
                // rounding down.
                scaled[y * width + x] = pixels[y * h / newHeight * w + x * w / width];
            }
        }
        return Image.createRGBImage(scaled, width, newHeight, true);
    }

    /** Darkens the area: black with that alpha (0-255). */
    public static void fillAlpha(int x, int y, int width, int height, int alpha, Graphics g)
    {
        int[] row = new int[width];
        for (int i = 0; i < width; ++i)
        {
            // Black, its alpha capped at 255.
            row[i] = Math.min(255, alpha) << 24;
        }
        // A scan length of 0 repeats the same row on every line of the area.
        g.drawRGB(row, 0, 0, x, y, width, height, true);
    }

    /** A copy averaged over neighbours dist / 25 pixels apart (at least 1). */
    public static Image blur(Image image, int dist)
    {
        int w = image.getWidth();
        int h = image.getHeight();
        // Example: dist 100 gives 4; any dist below 50 gives 1.
        int r = Math.max(1, dist / 25);
        int[] pixels = new int[w * h];
        image.getRGB(pixels, 0, w, 0, 0, w, h);
        int[] blurred = new int[w * h];
        for (int y = 0; y < h; ++y)
        {
            for (int x = 0; x < w; ++x)
            {
                int[] sum = new int[4];
                // Left, right, above and below at distance r, clamped at the edges; the pixel
                // itself is not included.
                int[] at = {y * w + Math.max(0, x - r), y * w + Math.min(w - 1, x + r), Math.max(0, y - r) * w + x, Math.min(h - 1, y + r) * w + x};
                for (int i = 0; i < 4; ++i)
                {
                    for (int shift = 0; shift < 4; ++shift)
                    {
                        // Shift 0 to 3 take the four bytes of the ARGB pixel, blue first and alpha
                        // last.
                        sum[shift] += pixels[at[i]] >>> (shift * 8) & 0xFF;
                    }
                }
                // Each channel is the mean of the four neighbours.
                blurred[y * w + x] = sum[3] / 4 << 24 | sum[2] / 4 << 16 | sum[1] / 4 << 8 | sum[0] / 4;
            }
        }
        return Image.createRGBImage(blurred, w, h, true);
    }

    public static void cinitclone()
    {
        status = 0;
    }

    public static void clears()
    {
        status = 0;
    }

    static
    {
        Static.regClass(4);
        cinitclone();
    }
}
