/*
 * Shows a `Navigator` as a menu over a `GameScreen`, passing each `MenuHandler` call straight to
 * it and reporting the close event back to the game screen. Static helpers sit beside it for
 * screen transitions, a scroll bar thumb, and growing or shrinking arrays. Transitions work on one
 * static offscreen snapshot: `createSnapshotGraphics` allocates it, the caller paints the target
 * frame into it, and `playTransition` animates from the canvas to it and then frees it. For the
 * bar, `setBarColors` comes before `initBar`, then `setBarProgress` and `drawBar`.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import lib.GameCanvas;

public class MenuScreen implements MenuHandler, MenuListener
{
    /**
     * Screen-sized target frame of the next transition; each of the four transition types sets it
     * back to null after playing.
     */
    private static Image snapshot;
    private static Graphics snapshotGraphics;
    /**
     * Chooses the case in `playTransition`; values other than 1 to 4 play nothing.
     */
    private static int transitionType;
    private String title;
    private boolean resumeFlag;
    private GameScreen gameScreen;
    private Graphics menuGraphics;
    private Navigator navigator;
    private static int barX;
    private static int barY;
    private static int trackHeight;
    private static int visibleCount;
    private static int minValue;
    private static int valueRange;
    private static int barValue;
    private static int thumbHeight;
    private static int innerColor;
    private static int edgeColor;
    private static Image thumbImage;

    public static void setTransitionType(int type)
    {
        transitionType = type;
    }

    public static void clearSnapshot()
    {
        snapshot = null;
        snapshotGraphics = null;
    }

    public static Graphics createSnapshotGraphics()   {
       snapshot = Image.createImage(Globals.screenWidth, Globals.screenHeight);
        snapshotGraphics = snapshot.getGraphics();
        return snapshotGraphics;
    }

    // animates from the current canvas content to the snapshot: 1 slide, 2 wipe, 3 fade, 4 blur
    public static void playTransition(int direction, GameCanvas canvas, Graphics screen)
    {
        // Direction -1 plays nothing and leaves the snapshot allocated.
        if (direction == -1)
        {
            return;
        }
        
        try {
            switch (transitionType) {
                case 1:
                    // Four frames, each moving one quarter of the width; a width of 240 gives
                    // 60-pixel steps.
                    byte numFrames = 4;
                    int frameDist = Globals.screenWidth / numFrames;
                    int xOffset = 0;
                    Image grabImage = null;
                    boolean grabbed = false;

                    try
                    {
                        // The old frame is captured by painting the canvas into an offscreen
                        // image; on OutOfMemoryError `grabbed` stays false and only the snapshot
                        // moves.
                        grabImage = Image.createImage(canvas.getWidth(), canvas.getHeight());
                        Graphics imageGraphics = grabImage.getGraphics();
                        canvas.PAINT(imageGraphics);

                        if (Globals.rotated)
                        {
                            // Turns the capture to match the rotated screen.
                            grabImage = Image.createImage(grabImage, 0, 0, grabImage.getWidth(), grabImage.getHeight(), Sprite.TRANS_ROT270);
                        }

                        grabbed = true;
                    }
                    catch (OutOfMemoryError oome) {
                    }
                    try {
                        int x;
                        switch (direction)
                        {
                        // Direction 1 slides the snapshot in from the right while the old frame
                        // moves left by the same step: with width 240, x is 240, 180, 120, 60 and
                        // the old frame sits at 0, -60, -120, -180.
                        case 1:
                            for (x = Globals.screenWidth; x > 0; x -= frameDist)
                            {
                                long t = System.currentTimeMillis();

                                if (grabbed)
                                {
                                    screen.drawImage(grabImage, xOffset, 0, 20);
                                    xOffset -= frameDist;
                                }

                                screen.drawImage(snapshot, x, 0, 20);
                                canvas.flushGraphics();
                                // Keeps each frame at about 33 ms, sleeping at least 5 ms when
                                // drawing took longer.
                                t = 33 - (System.currentTimeMillis() - t);
                                Thread.sleep(t > 0 ? t : 5);
                            }
                            break;
                        // Direction 2 is the mirror: the snapshot enters from the left at -240,
                        // -180, -120, -60 while the old frame moves right.
                        case 2:
                            for (x = -Globals.screenWidth; x < 0; x += frameDist)
                            {
                                long t = System.currentTimeMillis();

                                if (grabbed)
                                {
                                    screen.drawImage(grabImage, xOffset, 0, 20);
                                    xOffset += frameDist;
                                }

                                screen.drawImage(snapshot, x, 0, 20);
                                canvas.flushGraphics();
                                t = 33 - (System.currentTimeMillis() - t);
                                Thread.sleep(t > 0 ? t : 5);
                            }
                            break;
                        }
                    }
                    catch (InterruptedException ie) {
                    }
                    // A last full draw at 0 makes the end state exact, even when the width does
                    // not divide evenly into the steps or the loop was interrupted.
                    screen.drawImage(snapshot, 0, 0, 20);
                    canvas.flushGraphics();
                    clearSnapshot();
                    break;

                case 2:
                    // Wipe with four steps from the centre: width 240 gives xPos 120 and step 30.
                    int xPos = Globals.screenWidth / 2;
                    int step = Globals.screenWidth / 8;

                    try {
                        switch (direction)
                        {
                        case 1:
                            for (int i = xPos; i > 0; i -= step)
                            {
                                long t = System.currentTimeMillis();
                                // The clip grows out from the centre; `xPos - i << 1` is (xPos -
                                // i) * 2 because minus binds tighter than the shift, so i = 90
                                // gives a 60-pixel strip from x 90.
                                screen.setClip(i, 0, xPos - i << 1, Globals.screenHeight);
                                screen.drawImage(snapshot, 0, 0, 20);
                                canvas.flushGraphics();
                                t = 33 - (System.currentTimeMillis() - t);
                                Thread.sleep(t > 0 ? t : 5);
                            }
                            break;
                        case 2:
                            for (int i = 0; i < xPos; i += step)
                            {
                                long t = System.currentTimeMillis();
                                // Direction 2 uses two strips of width i, at the left and right
                                // edges, growing inward: 0, 30, 60, 90 with width 240.
                                screen.setClip(0, 0, i, Globals.screenHeight);
                                screen.drawImage(snapshot, 0, 0, 20);
                                screen.setClip(Globals.screenWidth - i, 0, i, Globals.screenHeight);
                                screen.drawImage(snapshot, 0, 0, 20);
                                canvas.flushGraphics();
                                t = 33 - (System.currentTimeMillis() - t);
                                Thread.sleep(t > 0 ? t : 5);
                            }
                            break;
                        }
                    }
                    catch (InterruptedException ie2) {
                    }
                    // The full-screen clip is set back before the final draw, so later painting is
                    // not limited to the last strip.
                    screen.setClip(0, 0, Globals.screenWidth, Globals.screenHeight);
                    screen.drawImage(snapshot, 0, 0, 20);
                    canvas.flushGraphics();
                    clearSnapshot();
                    break;

                case 3:
                    // Overlays `Utils.fillAlpha` at rising alpha 0, 70, 140, 210 on the current
                    // content, then draws the snapshot under falling alpha 255, 185, 115, 45.
                    int lastAlpha = 0;
                    int alphaInc = 70;
                    byte alphaSleepTime = 33;
                    int width = Globals.screenWidth;
                    int height = Globals.screenHeight;

                    try
                    {
                        for (int i = lastAlpha; i < 255; i += alphaInc)
                        {
                            long t = System.currentTimeMillis();
                            Utils.fillAlpha(0, 0, width, height, i, screen);
                            canvas.flushGraphics();
                            t = alphaSleepTime - (System.currentTimeMillis() - t);
                            Thread.sleep(t > 0 ? t : 5);
                        }

                        for (int i = 255; i > 0; i -= alphaInc)
                        {
                            long t = System.currentTimeMillis();
                            screen.drawImage(snapshot, 0, 0, 20);
                            Utils.fillAlpha(0, 0, width, height, i, screen);
                            canvas.flushGraphics();
                            t = alphaSleepTime - (System.currentTimeMillis() - t);
                            Thread.sleep(t > 0 ? t : 5);
                        }
                    }
                    catch (InterruptedException ie3) {
                    }
                    screen.drawImage(snapshot, 0, 0, 20);
                    canvas.flushGraphics();
                    clearSnapshot();
                    break;

                case 4:
                    // The snapshot is replaced by `Utils.blur`'s result and then shown for three
                    // frames of about 33 ms each.
                    byte blurDist = 100;
                    byte blurTime = 3;
                    byte blurSleepTime = 33;
                    snapshot = Utils.blur(snapshot, blurDist);

                    try
                    {
                        for (int i = 0; i < blurTime; ++i)
                        {
                            long t = System.currentTimeMillis();
                            screen.drawImage(snapshot, 0, 0, 20);
                            canvas.flushGraphics();
                            t = blurSleepTime - (System.currentTimeMillis() - t);
                            Thread.sleep(t > 0 ? t : 5);
                        }
                    }
                    catch (InterruptedException ie) {
                    }
                    clearSnapshot();
            }
        }
        catch (OutOfMemoryError oome2) {
        }
    }

    /**
     * `resumeFlag` is passed back unchanged to `onMenuClosed` when the menu closes.
     */
    public MenuScreen(String title, GameScreen screen, boolean resumeFlag)
    {
        this.title = title;
        gameScreen = screen;
        this.resumeFlag = resumeFlag;
    }

    public void paintMenu(Graphics pg)
    {
        // The Graphics is kept so `refreshMenu` can rebuild the navigator on the same target.
        menuGraphics = pg;
        createMenu(pg);

        // With setting 8 on, the new menu is painted into the snapshot and played with the current
        // transition type in direction 1.
        if (Globals.settings[8] != 0)
        {
            navigator.paintTo(createSnapshotGraphics());
            playTransition(1, gameScreen, pg);
        }
    }

    private void createMenu(Graphics pg)
    {
        // A new Navigator is made on every build; its bounds lie between header and footer, e.g.
        // height 320, header 20 and footer 30 give a 270-pixel area at y 20.
        navigator = new Navigator(new String(), new String(), null, null, null, false, false, false, false, false, false, gameScreen, pg);
        navigator.setBounds(0, Globals.headerHeight, Globals.screenWidth, Globals.screenHeight - (Globals.headerHeight + Globals.footerHeight));
        navigator.setTitle(title);
        navigator.setListener(this);
    }

    public void redrawMenu()
    {
        navigator.redraw();
    }

    public void focusItem(int itemIndex)
    {
        navigator.focusItem(itemIndex);
    }

    public void selectItem(int itemIndex)
    {
        navigator.selectItem(itemIndex);
    }

    public void toggleItem(int itemIndex)
    {
        navigator.toggleItem(itemIndex);
    }

    public void focusAt(int x, int y)
    {
        navigator.focusAt(x, y);
    }

    public void selectAt(int x, int y)
    {
        navigator.selectAt(x, y);
    }

    public void toggleAt(int x, int y)
    {
        navigator.toggleAt(x, y);
    }

    // rebuilds the navigator and keeps its position
    public void refreshMenu()
    {
        // The position is read from the old navigator and set on the new one, so the rebuilt menu
        // keeps its place.
        navigator.close();
        int pos = navigator.getPosition();
        createMenu(menuGraphics);
        navigator.setPosition(pos);
        redrawMenu();
    }

    public void onMenuEvent(Navigator source, int event)
    {
        // Events from any other navigator are ignored; only event 1, close, is handled.
        if (source.equals(navigator))
        {
            switch (event)
            {
            case 1:
                source.close();

                // After the game screen is told, the references are dropped so the closed menu
                // holds no screen or Graphics.
                gameScreen.onMenuClosed(resumeFlag, true);

                title = null;
                gameScreen = null;
                menuGraphics = null;

                break;
            }
        }
    }

    // builds the scroll bar thumb image; its height is proportional to the visible part
    public static void initBar(int x, int y, int height, int visible, int min, int max)
    {
        barX = x;
        barY = y;
        trackHeight = height;
        visibleCount = visible;
        minValue = min;
        valueRange = max - minValue;
        barValue = 0;
        // Thumb height is the visible share of the track, dividing by max: 5 visible of 20 on
        // a 100-pixel track gives 25.
        thumbHeight = visibleCount * trackHeight / (valueRange + minValue);

        // Small ratios round down to 0; one pixel keeps the image non-empty.
        if (thumbHeight == 0)
        {
            thumbHeight = 1;
        }

        // One row per array group of four: a 4-pixel-wide column laid out edge, inner, inner,
        // edge.
        int[] rgbdata = new int[4 * thumbHeight];

        for (int i = 0; i < rgbdata.length; i += 4)
        {
            rgbdata[i + 3] = rgbdata[i] = edgeColor;
            rgbdata[i + 2] = rgbdata[i + 1] = innerColor;
        }

        // At the top and bottom rows the outer pixels become 0, which is fully transparent because
        // alpha is processed, and the middle two take the edge color, which rounds the thumb ends.
        rgbdata[rgbdata.length - 1] = rgbdata[rgbdata.length - 4] = rgbdata[3] = rgbdata[0] = 0;
        rgbdata[rgbdata.length - 2] = rgbdata[rgbdata.length - 3] = rgbdata[2] = rgbdata[1] = edgeColor;
        thumbImage = Image.createRGBImage(rgbdata, 4, thumbHeight, true);
        System.gc();
    }

    public static void setBarColors(int inner, int edge)
    {
        innerColor = inner;
        edgeColor = edge;
    }

    public static void setBarProgress(int progress)
    {
        // Stored relative to the range start, e.g. min 10 and progress 15 give 5.
        barValue = progress;
        barValue -= minValue;
    }

    public static void drawBar(Graphics g)
    {
        // Offset is linear in the value: track 100, thumb 25, value 5 and range 20 give 75 * 5 /
        // 20 = 18 pixels.
        int ypos = (trackHeight - thumbHeight) * barValue / valueRange;
        g.drawImage(thumbImage, barX, barY + ypos, 20);
    }

    /**
     * Returns a new array one longer with `str` last; null counts as empty, and the input array is
     * left unchanged.
     */
    public static String[] appendString(String[] arr, String str)
    {
        String[] newArr = null;

        if (arr != null)
        {
            newArr = new String[arr.length + 1];
            System.arraycopy(arr, 0, newArr, 0, arr.length);
        }
        else
        {
            newArr = new String[1];
        }

        newArr[newArr.length - 1] = str;

        return newArr;
    }

    /**
     * Same as `appendString` for ints: null gives a one-element array holding `n`.
     */
    public static int[] appendInt(int[] arr, int n)
    {
        int[] newArr = null;

        if (arr != null)
        {
            newArr = new int[arr.length + 1];
            System.arraycopy(arr, 0, newArr, 0, arr.length);
        }
        else
        {
            newArr = new int[1];
        }

        newArr[newArr.length - 1] = n;

        return newArr;
    }

    /**
     * `index` is the number of entries dropped from the end: length 5 and index 2 keep the first
     * three; null gives an empty array.
     */
    public static String[] dropStrings(String[] arr, int index)
    {
        String[] newArr = null;

        if (arr != null)
        {
            newArr = new String[arr.length - index];
            System.arraycopy(arr, 0, newArr, 0, newArr.length);
        }
        else
        {
            newArr = new String[0];
        }

        return newArr;
    }

    /**
     * Drops the last element; null gives an empty array.
     */
    public static int[] dropInts(int[] arr)
    {
        int[] newArr = null;

        if (arr != null)
        {
            newArr = new int[arr.length - 1];
            System.arraycopy(arr, 0, newArr, 0, newArr.length);
        }
        else
        {
            newArr = new int[0];
        }

        return newArr;
    }

    public static void cinitclone()
    {
    }

    /**
     * Resets every static to its default, reached through `Static.clears(0)`.
     */
    public static void clears()
    {
        snapshot = null;
        snapshotGraphics = null;
        transitionType = 0;
        barX = 0;
        barY = 0;
        visibleCount = 0;
        minValue = 0;
        trackHeight = 0;
        valueRange = 0;
        barValue = 0;
        thumbHeight = 0;
        innerColor = 0;
        edgeColor = 0;
        thumbImage = null;
    }

    /**
     * Registers id 0, which `Static` maps back to this class.
     */
    static
    {
        Static.regClass(0);
        cinitclone();
    }
}
