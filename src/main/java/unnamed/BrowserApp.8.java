/*
 * Runs the tab bar and the pop-up notice of the browser screen, and holds the static settings they
 * draw with. handleKey reads focusIndex, marks flags in the shared codes[0] array and moves focus
 * through setState, which picks the next focusIndex from connType and tabBounds; toggleMenu drives
 * the same transitions. showPopup measures and wraps a message and arms it in stateHiding, the
 * next paintPopup turns that into stateShown, and hidePopup or resetPopup switch to stateHidden so
 * the following paint clears it. cinitclone must run before any of this, since it allocates
 * popupBounds and tabBounds and sets the popup state codes; clears puts them back to zero or null.
 */
package unnamed;

import cn.uc.application.app.WebClient;
import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;

/**
 * Single screen object reached through getInstance; most of its configuration lives in static
 * fields, so all instances share it.
 */
public final class BrowserApp
        extends BaseScreen
        implements CommandListener {
    public static Form2 activeWriter;
    /**
     * Open tabs; handleKey, toggleMenu and setState do nothing while fewer than two are held.
     */
    public Vector tabs = new Vector(4);
    public Page currentPage = null;
    /**
     * Index of the highlighted tab, used to place the tab menu horizontally; starts at -1.
     */
    public int activeIndex = -1;
    private Command backCommand3;
    public byte flags;
    /**
     * Shared popup timer; hidePopup acts only while it exists, and paintPopup schedules a
     * PopupTask on it while a popup is shown.
     */
    private static Timer timer;
    /**
     * Focus mode read by handleKey; setState assigns only 0, 2, 4, 8 or 16.
     */
    public byte focusIndex = 0;
    /**
     * Set by setState to 0, 1 or a value derived from the tabBounds span, and to -100 by handleKey
     * in focus mode 8; starts at -2.
     */
    private int lastPageState = -2;
    /**
     * Popup state codes, set by cinitclone to 2, 4 and 8; a popupState of 0 means no popup.
     */
    private static byte stateShown;
    private static byte stateHiding;
    private static byte stateHidden;
    private static byte popupState;
    /**
     * Popup rectangle as x, top, width and height, filled by showPopup.
     */
    private static int[] popupBounds;
    private static char[][] popupLines;
    /**
     * Vertical draw offset of the popup: minus half its height for one slide-in or slide-out
     * frame, 0 once fully shown.
     */
    private int popupY = 0;
    public static int padX;
    public static int imageMode;
    public static int gapX;
    public static int gapY;
    private static int screenHeight;
    private static int extraMargin;
    public static int loadCount;
    public static String appModeName;
    public static String searchUrl;
    public static String bookmarkUrl;
    public static String language;
    public static String referrer;
    public static String platform;
    public static String defaultPage;
    public static int pageId;
    public static String cookie;
    public static String dataVersion;
    public static String sessionId;
    public static String imei;
    public static String uid;
    public static String channel;
    public static byte mode2;
    public static String deviceWidth;
    public static String deviceHeight;
    public static String browserName;
    public static String protocolVersion;
    public static String locale;
    public static String buildType;
    public static String proxyHost;
    private static String vendorName;
    public static String brandName;
    public static String appCode;
    public static String buildVersion;
    private static byte maxItems;
    private static String startPageCommand;
    private static String startPageSearchCommand;
    private static String nullCommand;
    public Image[] icons = new Image[21];
    public static Hashtable imageCache;
    public short scrollPos = 0;
    public static long lastLoadTime;
    public static boolean refreshing0;
    public static boolean loadingFlag;
    private static Ticker loader;
    public static long deadline;
    public static boolean dirty;
    private static long timeout;
    private static int[] pageKeys;
    private static byte[] alphaLevels;
    public static int pageCount;
    private static byte pending;
    public Navigator navigator = null;
    private static Vector bookmarkList;

    /**
     * Handles one key for the tab bar, but only when at least two tabs exist and no overlay of
     * type 1 is showing. codes[0] carries flags back to the caller through IoUtil. Several
     * branches add flag 4. Flag 2 marks a pending change that the next 1 or 50 key in focus mode 0
     * turns into flag 4. Focus modes without a case, such as 16, only reach refreshState.
     */
    private void handleKey(int keyCode, int[] codes) {
        Page page;
        if ((page = getCurrentPage()).overlay != null && page.overlay.type == 1) {
            return;
        }
        if (tabs.size() < 2)
            return;
        switch (focusIndex) {
            case 0:
                switch (keyCode) {
                    case 1:
                    case 50:
                        // Flag 2 left by key 6 or 56 in focus mode 2 is swapped for flag 4, and
                        // focus moves to mode 8 (or 2 when connType is 1 or 2).
                        if (IoUtil.hasFlag(codes[0], 2)) {
                            codes[0] = IoUtil.addFlag(codes[0], 4);
                            codes[0] = IoUtil.removeFlag(codes[0], 2);
                            setState((byte) 8, false);
                            moveFocus(4);
                            break;
                        }
                        codes[0] = IoUtil.addFlag(codes[0], 1);
                        break;
                }
                break;
            case 2:
                switch (keyCode) {
                    case 1:
                    case 50:
                        codes[0] = IoUtil.addFlag(codes[0], 4);
                        // keyFlags is not declared here; moveFocus runs only when some bit of it
                        // is already set.
                        if (keyFlags != 0)
                            moveFocus(4);
                        break;
                    case 8:
                    case 49:
                    case 53:
                        // open the tab menu centred under the active tab
                        int count;
                        int tabWidth;
                        int rest;
                        // With contentHeight 242 and three tabs, tabWidth is 2400 / 33 = 72 and
                        // rest is 240 - 144 = 96, so tab 1 gives x = 1 + 72 + 48 = 121. Two tabs
                        // split the 240 pixels into 120 each.
                        tabWidth = (count = tabs.size()) == 2 ? (contentHeight - 2) / 2 : 10 * (contentHeight - 2) / (count * 10 + 3);
                        int x = 1 + activeIndex * tabWidth + ((rest = contentHeight - 2 - tabWidth * (count - 1)) > 0 ? rest >> 1 : 0);
                        int y = screenHeight / 2;
                        MenuBuilder menuBuilder = null;
                        // The menu gets key bindings 24 and 25 before it is shown at x and half of
                        // screenHeight.
                        addKeyBindings(menuBuilder = new MenuBuilder(2, 1, this), new int[]{24, 25});
                        page.showMenu(menuBuilder, x, y);
                        codes[0] = IoUtil.addFlag(codes[0], 4);
                        moveFocus(62);
                        break;
                    case 5:
                    case 51:
                    case 54:
                        changeMode((byte) 1);
                        codes[0] = IoUtil.addFlag(codes[0], 4);
                        keyFlags |= 62;
                        break;
                    case 2:
                    case 52:
                        changeMode((byte) -1);
                        codes[0] = IoUtil.addFlag(codes[0], 4);
                        moveFocus(62);
                        break;
                    // Key -8 adds no flag and keeps focus mode 2.
                    case -8:
                        break;
                    case 6:
                    case 56:
                        // Flag 2 lets the next 1 or 50 key in mode 0 switch focus again; here
                        // focus drops to mode 16, or 0 when connType is 1 or 2.
                        codes[0] = IoUtil.addFlag(codes[0], 2);
                        setState((byte) 16, false);
                        moveFocus(4);
                        break;
                    default:
                        codes[0] = IoUtil.addFlag(codes[0], 4);
                        // Any other key leaves the tab bar and returns focus to mode 0.
                        setState((byte) 0, false);
                        moveFocus(4);
                        break;
                }
                break;
            case 4:
                // In mode 4, only the listed keys keep the mode, plus -7 while the current page
                // still equals currentPage; every other key returns focus to mode 0.
                if (keyCode != 51 && keyCode != -1002 && keyCode != -1004 && keyCode != -1007 && keyCode != -1017 && keyCode != -8 && (!getCurrentPage().equals(currentPage) || keyCode != -7)) {
                    setState((byte) 0, false);
                    moveFocus(4);
                }
                break;
            case 8:
                if (keyCode == 1 || keyCode == 50) {
                    if (keyFlags != 0)
                        moveFocus(4);
                    codes[0] = IoUtil.addFlag(codes[0], 4);
                    this.lastPageState = -100;
                }
        }
        // Runs after every key that passes the two early returns, whichever branch was taken.
        refreshState();
    }

    /**
     * Mode 2 goes to 16 (or 0 when connType is 1 or 2) and mode 4 goes to 0, both with a repaint.
     * Other modes, or fewer than two tabs, do nothing.
     */
    public final void toggleMenu() {
        if (tabs.size() < 2)
            return;
        if (focusIndex == 2) {
            setState((byte) 16, true);
            return;
        }
        if (focusIndex == 4)
            setState((byte) 0, true);
    }

    /**
     * Moves focusIndex to the requested mode and sets lastPageState to match. When connType is 1
     * or 2 (offset 1), mode 8 becomes 2 and mode 16 becomes 0. A request for 2 acts only from mode
     * 8, and one for 8 only from mode 0. Unknown requests change nothing but still repaint when
     * render is true.
     */
    private void setState(byte state, boolean render) {
        if (tabs.size() < 2)
            return;
        int offset = connType != 2 && connType != 1 ? 0 : 1;
        switch (state) {
            case 2:
                if (focusIndex == 8) {
                    this.lastPageState = (offset != 0) ? 0 : 1;
                    this.focusIndex = 2;
                }
                break;
            case 4:
                this.lastPageState = (offset != 0) ? 0 : 1;
                this.focusIndex = 4;
                break;
            case 8:
                if (this.focusIndex == 0) {
                    this.focusIndex = (byte) ((offset != 0) ? 2 : 8);
                    // With tabBounds {10, 40} the span is 30, so mode 8 stores 25 here and mode 0
                    // stores 23 below.
                    this.lastPageState = (offset != 0) ? 0 : (tabBounds[1] - tabBounds[0] - 5);
                }
                break;
            case 16:
                this.focusIndex = (byte) ((offset != 0) ? 0 : 16);
                break;
            case 0:
                this.lastPageState = (offset != 0) ? 0 : (tabBounds[1] - tabBounds[0] - 7);
                this.focusIndex = 0;
                break;
        }
        if (render)
            requestRepaint();
    }

    /**
     * Draws one tab: a frame in palette[offset + 10], a gradient fill, and two lines in
     * palette[offset + 8] and [offset + 9] just above the bottom edge. For y 0 and h 20 the lines
     * fall on rows 12 and 13, or on 13 and 14 when active. Only a selected tab gets its title,
     * clipped to its column and to the tabBounds height, with "..." passed as the overflow marker.
     */
    private static void drawTabItem(Graphics2 g, int x, int y, String title, int w, int h, int[] palette, boolean selected, boolean active, int offset) {
        g.setColor(palette[offset + 10]);
        g.drawFrame(x, y, w - 1, h - 2, 0, false);
        g.fillGradient(palette, x + 1, y + 1, w - 3, h - 5, false, offset, 8);
        int lineY = y + h - 7;
        if (active)
            lineY++;
        g.graphics.setColor(palette[offset + 8]);
        g.graphics.drawLine(x + 1, lineY - 1, x + 1 + w - 4, lineY - 1);
        g.graphics.setColor(palette[offset + 9]);
        g.graphics.drawLine(x + 1, lineY, x + 1 + w - 4, lineY);
        if (selected) {
            g.saveClip();
            g.graphics.setClip(x + 1, 0, w - 3, tabBounds[1] - tabBounds[0]);
            g.graphics.setColor(palette[offset + 11]);
            g.graphics.setFont(IoUtil.getFont(fontStyle));
            g.drawText(title, x + 2, y - 2, w - 4, h - 1, 2, "...", false, 1);
            g.restoreClip();
        }
    }

    /**
     * Wraps text and arms the popup. Width is the text width plus 5, capped at contentHeight - 30,
     * and x is contentHeight - width - 15 but never below 15. With contentHeight 240, a 100-pixel
     * text gives width 105 at x 120, while a 300-pixel text is capped at 210 and lands at x 15. A
     * null text leaves any current popup untouched.
     */
    public final void showPopup(String text) {
        if (text == null)
            return;
        if (popupLines != null)
            popupLines = null;
        popupBounds[1] = 0;
        popupBounds[2] = IoUtil.stringWidth(this.fontId, text) + 5;
        int maxWidth;
        if (popupBounds[2] > (maxWidth = contentHeight - 30))
            popupBounds[2] = maxWidth;
        popupLines = IoUtil.wrapText(text, popupBounds[2] - 4, null, this.fontId);
        popupBounds[0] = contentHeight - popupBounds[2] - 15;
        if (popupBounds[0] < 15)
            popupBounds[0] = 15;
        // Lines advance fontHeight + 2, as paintPopup draws them; one line keeps fontHeight + 4.
        popupBounds[3] = (IoUtil.fontHeight(this.fontId) + 2) * popupLines.length + 2;
        // The first paint draws half the box above the clip top. With font height 14 and two
        // lines, the height is 34 and popupY is -17.
        this.popupY = -(popupBounds[3] / 2);
        // Any earlier dismissal timer is cancelled. A popup already on screen is reset to 0 and
        // repainted before the new one is armed.
        stopTimer();
        if (popupState != 0) {
            popupState = 0;
            this.requestRepaint();
        }
        popupState = stateHiding;
        // stopTimer has just cleared the field, so a new timer is made on each call; hidePopup
        // depends on it.
        if (timer == null)
            timer = new Timer();
        requestRepaint();
    }

    /**
     * Starts the slide-out only while a timer exists. It cancels the timer, switches to
     * stateHidden and restores the half-height offset, so paintPopup draws one partial frame
     * before clearing. Without a timer it does nothing.
     */
    public final void hidePopup() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            popupState = stateHidden;
            popupY = -(popupBounds[3] / 2);
            requestRepaint();
        }
    }

    /**
     * Draws the popup for the current popupState and advances the state in finally, so a drawing
     * exception still moves it on. stateHiding draws at popupY and then becomes stateShown with
     * popupY 0. stateShown draws at the top. stateHidden draws a last frame and then clears the
     * state, the timer and the lines.
     */
    private void paintPopup(Graphics2 g) {
        if (popupState == 0)
            return;

        byte state = popupState;
        try {
            int x = popupBounds[0];
            int y = this.popupY;
            if (state == stateShown) {
                y = 0;
            }
            g.saveState();
            g.saveClip();
            int[] colors = Settings.palette;
            // The clip adds 5 rows below the box so the bottom line and border, drawn at and past
            // its height, stay visible.
            g.graphics.setClip(popupBounds[0], popupBounds[1], popupBounds[2], popupBounds[3] + 5);
            g.fillGradient(colors, x, y, popupBounds[2], popupBounds[3], false, 190, 3);
            int top = y;
            g.setColor(colors[194]);
            g.graphics.drawLine(x + 1, y + popupBounds[3], x + popupBounds[2] - 2, y + popupBounds[3]);
            g.graphics.setColor(colors[195]);
            g.setFontId(this.fontId);
            int lineHeight = IoUtil.fontHeight(this.fontId);
            // Several lines are stacked fontHeight + 2 apart from the top. A single line passes 2
            // rather than 1 as the argument after the row height.
            if (popupLines.length > 1) {
                for (int line = 0; line < popupLines.length; line++) {
                    g.drawTextLine(new String(popupLines[line]), x + 2, y, popupBounds[2] - 4, lineHeight + 2, 1, 2, false, 1);
                    y += lineHeight + 2;
                }
            } else {
                g.drawTextLine(new String(popupLines[0]), x + 2, y, popupBounds[2] - 4, lineHeight + 2, 2, 2, false, 1);
            }
            WebClient.screen.drawBorder(g, x, top, popupBounds[2], popupBounds[3] + 1, false);
            g.restoreState();
            g.restoreClip();
        } catch (Exception e) {
        } finally {
            // Each paint outside stateShown calls moveFocus(62), covering the slide-in and
            // slide-out frames.
            if (state != stateShown)
                moveFocus(62);
            if (state == stateHiding) {
                this.popupY = 0;
                popupState = stateShown;
            }
            if (state == stateHidden) {
                popupState = 0;
                stopTimer();
                popupLines = null;
            }
            // keep a shown popup on screen for four seconds
            if (state == stateShown && timer != null)
                timer.schedule(new PopupTask(1, this), 4000L);
        }
    }

    /**
     * Like hidePopup, but it neither needs nor cancels a timer; the stateHidden paint later calls
     * stopTimer.
     */
    public final void resetPopup() {
        popupState = stateHidden;
        popupY = -(popupBounds[3] / 2);
        requestRepaint();
    }

    /**
     * Cancels and drops the shared timer, and repaints only when one existed.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            requestRepaint();
        }
    }

    /**
     * Creates the Navigator on first use and returns that same one afterwards.
     */
    public final Navigator getStore() {
        if (this.navigator == null)
            this.navigator = new Navigator(this);
        return this.navigator;
    }

    /**
     * Settings table owned by the lazily created Navigator.
     */
    public final Hashtable getSettings() {
        return getStore().settings;
    }

    /**
     * Returns the screen held in WebClient.screen rather than creating one.
     */
    public static final BrowserApp getInstance() {
        return WebClient.screen;
    }

    public static Vector bookmarks;
    private static Vector blockedUrls, downloadList;
    public static byte fontStyle;
    private int fontId = 0;
    public static int contentHeight;
    public static int leftMargin, scrollY, marginTop, marginLeft;
    public static byte connType;
    public static int[] palette;
    public static int[] colorTable;
    public static int backgroundColor;
    private static boolean autoUpdating;
    public static byte alignment;
    private static String lastError;
    public static short lastCommandId;
    public static short focusId;
    private static long lastDragTime;
    private static long lastCheckTime;
    private static boolean busyFlag;
    private static byte defaultSize;
    public static int[] margins;
    public static int[] tabBounds;
    public static byte fontSizeLevel;
    public static int[] barBounds;

    /**
     * Sets the static fields to their starting values. It must run before the popup or tab code,
     * which indexes popupBounds and tabBounds and compares against the popup state codes set here.
     */
    public static void cinitclone() {
        fontStyle = -1;
        connType = 0;
        palette = null;
        colorTable = null;
        backgroundColor = 16777215;
        autoUpdating = false;
        activeWriter = null;
        bookmarks = new Vector(8);
        bookmarkList = new Vector(10);
        blockedUrls = new Vector(10);
        downloadList = new Vector(6);
        lastError = "";
        lastDragTime = 0L;
        lastCheckTime = 0L;
        busyFlag = false;
        defaultSize = 0;
        lastLoadTime = 0L;
        refreshing0 = false;
        loadingFlag = false;
        loader = null;
        deadline = Long.MAX_VALUE;
        dirty = false;
        pageKeys = new int[]{0, 51, 102, 153, 204};
        alphaLevels = new byte[]{100, 65, 45, 25, 5};
        pageCount = 0;
        pending = 0;
        stateShown = 2;
        stateHiding = 4;
        stateHidden = 8;
        popupState = 0;
        timer = null;
        popupBounds = new int[4];
        popupLines = null;
        alignment = 0;
        lastCommandId = -1;
        focusId = -1;
        contentHeight = 0;
        padX = 0;
        imageMode = 0;
        gapX = 0;
        gapY = 0;
        fontSizeLevel = 0;
        margins = new int[]{0, 0};
        tabBounds = new int[]{0, 0};
        screenHeight = 0;
        barBounds = new int[]{0, 0};
        leftMargin = 0;
        scrollY = 0;
        marginTop = 0;
        marginLeft = 0;
        extraMargin = 0;
        loadCount = 0;
        appModeName = "";
        searchUrl = "";
        bookmarkUrl = "";
        language = "";
        referrer = "";
        platform = "java";
        // Copies Worker.urls[1], so that array must already hold at least two entries.
        defaultPage = Worker.urls[1];
        pageId = 0;
        cookie = "";
        dataVersion = "?dataver=pb";
        sessionId = "";
        imei = "";
        uid = "";
        channel = "";
        mode2 = 0;
        deviceWidth = "352";
        deviceHeight = "90";
        browserName = "AcmeBrowser";
        protocolVersion = "3.1";
        locale = "ru";
        buildType = "release";
        proxyHost = null;
        vendorName = "Acme";
        brandName = "Acme";
        appCode = "WWW";
        buildVersion = "8.0.3.99";
        maxItems = 20;
        startPageCommand = "startpage";
        startPageSearchCommand = "startpage_search";
        nullCommand = "null";
        // The three command names are rewritten with the same fixed prefix, so the fields end up
        // holding the prefixed form.
        startPageCommand = "http://command/command=" + startPageCommand;
        startPageSearchCommand = "http://command/command=" + startPageSearchCommand;
        nullCommand = "http://command/command=" + nullCommand;
    }

    /**
     * Resets the static fields to zero, false or null and cancels the popup timer. Afterwards
     * popupBounds and tabBounds are null and all three popup state codes are 0, so showPopup,
     * resetPopup and the tabBounds branches of setState need cinitclone to run again first.
     */
    public static void clears() {
        fontStyle = 0;
        connType = 0;
        palette = null;
        colorTable = null;
        backgroundColor = 0;
        autoUpdating = false;
        activeWriter = null;
        bookmarks = null;
        bookmarkList = null;
        blockedUrls = null;
        downloadList = null;
        lastError = null;
        lastDragTime = 0L;
        lastCheckTime = 0L;
        busyFlag = false;
        defaultSize = 0;
        imageCache = null;
        lastLoadTime = 0L;
        refreshing0 = false;
        loadingFlag = false;
        loader = null;
        deadline = 0L;
        dirty = false;
        timeout = 0L;
        pageKeys = null;
        alphaLevels = null;
        pageCount = 0;
        pending = 0;
        stateShown = 0;
        stateHiding = 0;
        stateHidden = 0;
        popupState = 0;
        if (timer != null) timer.cancel();
        timer = null;
        popupBounds = null;
        popupLines = null;
        alignment = 0;
        lastCommandId = 0;
        focusId = 0;
        contentHeight = 0;
        padX = 0;
        imageMode = 0;
        gapX = 0;
        gapY = 0;
        fontSizeLevel = 0;
        margins = null;
        tabBounds = null;
        screenHeight = 0;
        barBounds = null;
        leftMargin = 0;
        scrollY = 0;
        marginTop = 0;
        marginLeft = 0;
        extraMargin = 0;
        loadCount = 0;
        appModeName = null;
        searchUrl = null;
        bookmarkUrl = null;
        language = null;
        referrer = null;
        platform = null;
        defaultPage = null;
        pageId = 0;
        cookie = null;
        dataVersion = null;
        sessionId = null;
        imei = null;
        uid = null;
        channel = null;
        mode2 = 0;
        deviceWidth = null;
        deviceHeight = null;
        browserName = null;
        protocolVersion = null;
        locale = null;
        buildType = null;
        proxyHost = null;
        vendorName = null;
        brandName = null;
        appCode = null;
        buildVersion = null;
        maxItems = 0;
        startPageCommand = null;
        startPageSearchCommand = null;
        nullCommand = null;
    }
}
