/*
 * Reads the resource pages.txt once, when the class initialises, into two tables keyed by page
 * title: the items of each page and its picture path. Each line is title|label|action; a label of
 * @ makes the action the page's picture path, and lines starting with # or without a bar are
 * skipped. first holds the title of the first data line. items copies a page's items into an
 * array.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The menu pages, read from the resource pages.txt: for each title its items, each a label and
 * an action, and the path of its picture.
 */
public final class Pages
{
    public static String first;
    private static Hashtable items;
    private static Hashtable pictures;

    /** Label and action of each item of the page. */
    public static String[][] items(String title)
    {
        Vector page = (Vector)items.get(title);
        // An unknown title gives a zero-length array.
        String[][] result = new String[page == null ? 0 : page.size()][];
        for (int i = 0; i < result.length; ++i)
        {
            result[i] = (String[])page.elementAt(i);
        }
        return result;
    }

    public static String picture(String title)
    {
        return (String)pictures.get(title);
    }

    public static void cinitclone()
    {
        items = new Hashtable();
        pictures = new Hashtable();
        try
        {
            // When the resource cannot be read, loadResource returns null, the stream constructor
            // throws, and the catch leaves both tables empty.
            Reader in = new InputStreamReader(new ByteArrayInputStream(Utils.loadResource("pages.txt", true, "/")), "UTF-8");
            StringBuffer line = new StringBuffer();
            int c;
            // The loop runs once more after the end of input while text is buffered, so a last
            // line without a newline is still parsed; c is then -1.
            while ((c = in.read()) != -1 || line.length() > 0)
            {
                if (c != '\n' && c != -1)
                {
                    line.append((char)c);
                    continue;
                }
                String text = line.toString().trim();
                line.setLength(0);
                int bar = text.indexOf('|');
                // Blank lines have no bar and are skipped too.
                if (text.startsWith("#") || bar < 0)
                {
                    continue;
                }
                String title = text.substring(0, bar);
                // A line with only one bar makes substring throw, which ends parsing in the catch
                // and drops all later lines.
                String label = text.substring(bar + 1, text.indexOf('|', bar + 1));
                String action = text.substring(text.indexOf('|', bar + 1) + 1);
                if (first == null)
                {
                    // Taken from the first data line, a picture line included.
                    first = title;
                }
                if (label.equals("@"))
                {
                    // A later picture line for the same title replaces the earlier one.
                    pictures.put(title, action);
                    continue;
                }
                if (!items.containsKey(title))
                {
                    // Items keep the order of the file.
                    items.put(title, new Vector());
                }
                ((Vector)items.get(title)).addElement(new String[] {label, action});
            }
        }
        catch (Exception e)
        {
        }
    }

    public static void clears()
    {
        // cinitclone never resets first, so clearing it here is what lets the next initialisation
        // pick the first title again.
        first = null;
        items = null;
        pictures = null;
    }

    static
    {
        Static.regClass(6);
        cinitclone();
    }
}
