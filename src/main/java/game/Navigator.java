/*
 * A menu page drawn on the game's canvas: setTitle loads the page's items and optional picture
 * from Pages, and paintTo draws the header, the picture, a window of rows that ends at the focused
 * one, and a scroll bar when needed. The constructor takes its starting focus from screen.focus
 * and registers itself as screen.built, which GameScreen adopts as its shown navigator. Keys and
 * pointer events arrive through focusItem, selectItem and toggleItem, each of which ends by
 * repainting into the screen's graphics and flushing. Setting changes are written straight into
 * Globals.settings.
 */
package game;

import javax.microedition.lcdui.Graphics;

/**
 * A menu: the items of the page of its title (from Pages), one focused, drawn in its bounds with
 * a scroll bar when they do not fit and the page's picture above them.
 */
public class Navigator
{
    private String title;
    /**
     * Empty until setTitle, so focusItem, selectItem and toggleItem do nothing before a page is
     * loaded.
     */
    private String[][] items = new String[0][];
    private LazyImage picture;
    private final GameScreen screen;
    private final Graphics graphics;
    private MenuListener listener;
    private int x;
    private int y;
    private int width;
    private int height;
    private int position;

    public Navigator(String header, String footer, String[] labels, String[] actions, LazyImage image, boolean a, boolean b, boolean c, boolean d, boolean e, boolean f, GameScreen screen, Graphics graphics)
    {
        this.screen = screen;
        this.graphics = graphics;
        // Starts at the item GameScreen put in focus before building this menu, which is how a
        // view returned to gets its old position back.
        position = screen.focus;
        // GameScreen sets shown to built after painting the view, so the newest navigator becomes
        // the one that gets input.
        screen.built = this;
    }

    public void setBounds(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setTitle(String title)
    {
        this.title = title;
        // A title with no lines in Pages gives zero items.
        items = Pages.items(title);
        String path = Pages.picture(title);
        picture = null;
        if (path != null)
        {
            picture = new LazyImage(path);
            // The picture is asked for a size of the screen width less 10 by 30.
            picture.setSize(Globals.screenWidth - 10, 30);
        }
    }

    public void setListener(MenuListener listener)
    {
        this.listener = listener;
    }

    private int rowHeight()
    {
        return Layout.font.getHeight() + 2;
    }

    private int top()
    {
        // Rows start below the picture with a 2-pixel gap, or at y when there is none.
        return y + (picture == null ? 0 : picture.getHeight() + 2);
    }

    private int visible()
    {
        // Example: y 20, height 100, no picture, font height 12 gives rows of 14 and 100 / 14 = 7
        // rows; at least 1 even when the area is smaller than a row.
        return Math.max(1, (y + height - top()) / rowHeight());
    }

    private int firstShown()
    {
        // Scrolls so the focused row is the last one shown: position 9 with 7 visible gives rows 3
        // to 9; positions below 7 show from row 0.
        return Math.max(0, position - visible() + 1);
    }

    public void paintTo(Graphics g)
    {
        g.setClip(0, 0, Globals.screenWidth, Globals.screenHeight);
        g.setFont(Layout.font);
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, Globals.screenWidth, Globals.screenHeight);
        g.setColor(0x000080);
        g.fillRect(0, 0, Globals.screenWidth, Globals.headerHeight);
        g.setColor(0xFFFFFF);
        g.drawString(title, Globals.screenWidth / 2, 2, Graphics.TOP | Graphics.HCENTER);
        if (picture != null)
        {
            picture.drawTo(Globals.screenWidth / 2, y, g);
        }
        int first = firstShown();
        for (int i = first; i < items.length && i < first + visible(); ++i)
        {
            int rowY = top() + (i - first) * rowHeight();
            g.setColor(i == position ? 0xC8FFC8 : 0xFFFFFF);
            // The row stops 6 pixels short of the right edge, leaving room for the scroll bar
            // drawn at x + width - 5.
            g.fillRect(x, rowY, width - 6, rowHeight());
            g.setColor(0);
            // For an action "toggle N", the label gets [x] when settings[N] is nonzero and [ ]
            // when it is zero.
            g.drawString(items[i][0] + (items[i][1].startsWith("toggle ") ? (Globals.settings[Integer.parseInt(items[i][1].substring(7))] != 0 ? " [x]" : " [ ]") : ""), x + 4, rowY + 1, Graphics.TOP | Graphics.LEFT);
        }
        if (items.length > visible())
        {
            MenuScreen.setBarColors(0xFF8080FF, 0xFF000080);
            // progress: the rows seen so far, from the visible ones to all items
            MenuScreen.initBar(x + width - 5, top(), visible() * rowHeight(), visible(), visible(), items.length);
            // Example: 10 items, 7 visible, focus on 9 gives first 3 and progress 10, the full
            // count.
            MenuScreen.setBarProgress(first + visible());
            MenuScreen.drawBar(g);
        }
    }

    public void redraw()
    {
        // Paints into the screen's buffer graphics, then flushGraphics puts the buffer on the
        // screen.
        paintTo(graphics);
        screen.flushGraphics();
    }

    public void focusItem(int index)
    {
        if (items.length > 0)
        {
            // Wraps around: with 5 items, index -1 becomes 4 and index 5 becomes 0.
            position = (index + items.length) % items.length;
            redraw();
        }
    }

    /** Runs the item's action: opens a page, closes the menu, or changes a setting. */
    public void selectItem(int index)
    {
        // Focusing first makes position the wrapped index that the action is read from.
        focusItem(index);
        if (items.length == 0)
        {
            return;
        }
        String action = items[position][1];
        if (action.startsWith("open "))
        {
            // The page title is the text after "open ".
            screen.open(action.substring(5));
        }
        else if (action.equals("close"))
        {
            listener.onMenuEvent(this, 1);
        }
        else
        {
            // Any other action is treated as a setting change.
            toggleItem(position);
        }
    }

    /** Changes the item's setting: toggle N flips settings[N], set N V sets it to V. */
    public void toggleItem(int index)
    {
        focusItem(index);
        if (items.length == 0)
        {
            return;
        }
        String[] words = split(items[position][1]);
        if (words[0].equals("toggle"))
        {
            int n = Integer.parseInt(words[1]);
            // Flips 0 to 1 and any nonzero value to 0.
            Globals.settings[n] = Globals.settings[n] == 0 ? 1 : 0;
        }
        else if (words[0].equals("set"))
        {
            // Example: "set 8 1" stores 1 in settings[8]; an action of neither form changes
            // nothing but still repaints.
            Globals.settings[Integer.parseInt(words[1])] = Integer.parseInt(words[2]);
        }
        redraw();
    }

    private static String[] split(String action)
    {
        String[] words = null;
        int start = 0;
        for (int i = 0; i <= action.length(); ++i)
        {
            // Cuts at each space and at the end: "set 8 1" gives set, 8 and 1; two spaces in a row
            // give an empty word.
            if (i == action.length() || action.charAt(i) == ' ')
            {
                words = MenuScreen.appendString(words, action.substring(start, i));
                start = i + 1;
            }
        }
        return words;
    }

    /** The item at that point, -1 for none. */
    private int indexAt(int px, int py)
    {
        // Only the vertical position counts. Example: top 20, rows of 14, first shown 3, py 48
        // gives 3 + 28 / 14 = 5.
        int index = py < top() ? -1 : firstShown() + (py - top()) / rowHeight();
        return index < items.length ? index : -1;
    }

    public void focusAt(int px, int py)
    {
        int index = indexAt(px, py);
        if (index >= 0)
        {
            focusItem(index);
        }
    }

    public void selectAt(int px, int py)
    {
        int index = indexAt(px, py);
        if (index >= 0)
        {
            selectItem(index);
        }
    }

    public void toggleAt(int px, int py)
    {
        int index = indexAt(px, py);
        if (index >= 0)
        {
            toggleItem(index);
        }
    }

    /** Stops telling the listener; the position stays. */
    public void close()
    {
        listener = null;
    }

    public String getTitle()
    {
        return title;
    }

    public int getPosition()
    {
        return position;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }
}
