/*
 * Builds the browser's settings page, its download confirmation forms and its download item pages
 * by driving a BrowserContext writer through a begin, startBody, content, closeAll or closeBlock,
 * finish sequence, then attaching the writer to a MenuPage and calling refresh. Settings changes
 * are written into static Auth fields and persisted with Auth.save(). Download links prefixed
 * "ext:uc_dw:" or "ext:uc_dw_batch:" are split into field arrays by parseDownloadSpec and shown
 * either as a single item page or as a batch form. For the batch form, the field arrays are kept
 * as pendingFiles on the page and later matched against the submitted "file"+index checkboxes in
 * saveSelectedFiles. The background tile image is built lazily and cached in icons[20], and
 * setImageQuality clears that cache.
 */
package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import lib.Display;
import lib.TextBox;

public final class BrowserApp extends BaseScreen implements CommandListener {
    public Display display = null;
    public MenuPage currentPage = null;
    public byte currentWindowIndex = -1;
    public int activeIndex = -1;
    public static byte fontStyle;
    private int fontId = 0;
    public byte flags;
    public static int[] palette;
    public String defaultTitle = StringTable.get(134);
    public MenuItem history = null;
    public MenuItem currentPage2 = null;
    public Vector favorites = null;
    public static BrowserContext activeWriter;
    private static Vector downloadList;
    private static byte defaultSize;
    /**
     * Slot 20 caches the tinted background tile that tileBackground builds. Slot 16 is cleared
     * together with it when the background choice changes.
     */
    public Image[] icons = new Image[21];
    public ItemList bookmarkForm;
    private Command okCommand;
    public ItemList detailList;
    public ItemList editForm;
    public Command backCommand;
    public Command deleteCommand;
    public Command backCommand2;
    public Command clearCommand;
    private Command backCommand3;
    /**
     * Tint colours indexed by Auth.backgroundIndex; the array length is also the bound that
     * setImageQuality checks a requested index against.
     */
    private static int[] pageKeys;
    private int lastPageState = -2;
    /**
     * Used as the width of the download form's text and path fields, and as the screen width when
     * buildSizeMenu centres its popup.
     */
    public static int imageMode;
    /**
     * Element 0 is the vertical reference for the buildSizeMenu popup, which is placed 5 pixels
     * above it.
     */
    public static int[] barBounds;

    /**
     * Builds the settings page as a form. Each control is named by a numeric string key ("1", "2",
     * "3", "6", "14", "18", "20" to "25"), each option value is its index as a string, and the
     * option preselected is the one whose index equals the current Auth setting.
     */
    private final void buildMainMenu() {
        MenuPage m = new MenuPage(this, (byte) 1);
        MenuItem n;
        (n = new MenuItem(4, 2, this)).add(StringTable.get(224), (byte) 100, null);
        n.add(StringTable.get(225), (byte) 46, null);
        n.add(StringTable.get(226), (byte) 52, null);
        m.setMenu(n);
        BrowserContext writer;
        (writer = BrowserContext.create()).setMode(2);
        m.setContent(writer);
        // The page is dispatched before its content is written, so the writer fills a page that is
        // already shown. Any exception while writing is swallowed, and refresh still runs with
        // whatever content was written.
        dispatch(m);
        try {
            // Select rows are the font's line height plus 4 pixels tall and 6 pixels narrower than
            // the writer, so they fit inside the page margins.
            int ww = StringUtil.lineHeight(writer.font);
            ww += 4;
            int widths = writer.width - 6;
            writer.begin();
            writer.startBody();
            writer.setTitle(StringTable.get(205));
            int bg = Auth.colors[3];
            int fg = Auth.colors[4];
            writer.setStyle(new StringBuffer().append("background-color:#").append(Integer.toHexString(bg)).append(";").toString());
            writer.openBlock();
            writer.setStyle(new StringBuffer().append("color:#").append(Integer.toHexString(fg)).append(";").toString());
            writer.text(StringTable.get(227).toCharArray());
            writer.closeBlock();
            writer.lineBreak();
            writer.write(StringTable.get(186));
            writer.lineBreak();
            byte[] a = StringUtil.toBytes("1");
            writer.beginSelect(0, a, a, widths, ww, false, false, false);
            String[] s = { StringTable.get(187), StringTable.get(188), StringTable.get(189) };
            for (int i = 0; i < 3; i++) {
                writer.addOption(0, StringUtil.toBytes(s[i]), String.valueOf(i).getBytes(), null, Auth.downloadMode == i);
            }
            writer.endSelect(0);
            writer.lineBreak();
            writer.write(StringTable.get(199));
            writer.lineBreak();
            byte[] b = StringUtil.toBytes("2");
            writer.beginSelect(0, b, b, widths, ww, false, false, false);
            // Page size choices: index 0 is a named entry from the string table and indices 1 to 6
            // are fixed sizes, matched against Auth.pageSize.
            String[] cs = { StringTable.get(209), "8K", "15K", "25K", "50K", "100K", "200K" };
            for (int i = 0; i < 7; i++) {
                writer.addOption(0, StringUtil.toBytes(cs[i]), String.valueOf(i).getBytes(), null, Auth.pageSize == i);
            }
            writer.endSelect(0);
            writer.lineBreak();
            writer.write(StringTable.get(190));
            writer.lineBreak();
            byte[] c = StringUtil.toBytes("3");
            writer.beginSelect(0, c, c, widths, ww, false, false, false);
            String[] ss = { StringTable.get(191), StringTable.get(192), StringTable.get(193), StringTable.get(194), StringTable.get(195) };
            for (int i = 0; i < 5; i++) {
                writer.addOption(0, StringUtil.toBytes(ss[i]), String.valueOf(i).getBytes(), null, Auth.displayStyle == i);
            }
            writer.endSelect(0);
            writer.lineBreak();
            byte[] compactKey = StringUtil.toBytes("6");
            writer.addCheckbox(0, compactKey, compactKey, compactKey, 18, 18, Auth.compactLayout, false, false, false);
            writer.write(StringTable.get(204));
            writer.lineBreak();
            writer.setStyle(new StringBuffer().append("background-color:#").append(Integer.toHexString(bg)).append(";").toString());
            writer.openBlock();
            writer.setStyle(new StringBuffer().append("color:#").append(Integer.toHexString(fg)).append(";").toString());
            writer.text(StringTable.get(228).toCharArray());
            writer.closeBlock();
            writer.lineBreak();
            writer.write(StringTable.get(207));
            writer.lineBreak();
            byte[] agentKey = StringUtil.toBytes("14");
            writer.beginSelect(0, agentKey, agentKey, widths, ww, false, false, false);
            String[] uaName = {
                    StringTable.get(210), "PHONE UA", "OPENWAVE", "OPERA" };
            for (int i = 0; i < uaName.length; i++) {
                writer.addOption(0, StringUtil.toBytes(uaName[i]), String.valueOf(i).getBytes(), null, Auth.userAgent == i);
            }
            writer.endSelect(0);
            writer.lineBreak();
            if (Capabilities.hasDownloadManager()) {
                writer.write(StringTable.get(200));
                writer.lineBreak();
                byte[] cacheKey = StringUtil.toBytes("18");
                writer.beginSelect(0, cacheKey, cacheKey, widths, ww, false, false, false);
                String[] cache = { "100K", "300K", "600K", "1M" };
                // Clamps the stored cache index: cacheSize % 4 equals cacheSize only for 0 to 3,
                // so 2 stays 2 while 5 (5 % 4 = 1) falls back to 1. A negative value such as -1
                // gives -1 % 4 = -1 in Java, so it is kept and no option is preselected.
                byte ruleValue = Auth.cacheSize % cache.length == Auth.cacheSize ? Auth.cacheSize : (byte) 1;
                for (int i = 0; i < cache.length; i++) {
                    writer.addOption(0, StringUtil.toBytes(cache[i]), String.valueOf(i).getBytes(), null, ruleValue == i);
                }
                writer.endSelect(0);
                writer.lineBreak();
            }
            byte[] layoutKey = StringUtil.toBytes("20");
            writer.addCheckbox(0, layoutKey, layoutKey, layoutKey, 18, 18, Auth.layoutMode == 1, false, false, false);
            writer.write(StringTable.get(211));
            writer.lineBreak();
            writer.setStyle(new StringBuffer().append("background-color:#").append(Integer.toHexString(bg)).append(";").toString());
            writer.openBlock();
            writer.setStyle(new StringBuffer().append("color:#").append(Integer.toHexString(fg)).append(";").toString());
            writer.text(StringTable.get(229).toCharArray());
            writer.closeBlock();
            writer.lineBreak();
            byte[] quickKey = StringUtil.toBytes("21");
            writer.addCheckbox(0, quickKey, quickKey, quickKey, 18, 18, Auth.isQuickMode(), false, false, false);
            writer.write(StringTable.get(201));
            writer.lineBreak();
            byte[] smartKey = StringUtil.toBytes("22");
            writer.addCheckbox(0, smartKey, smartKey, smartKey, 18, 18, Auth.isSmartMode(), false, false, false);
            writer.write(StringTable.get(202));
            writer.lineBreak();
            byte[] historyKey = StringUtil.toBytes("24");
            writer.addCheckbox(0, historyKey, historyKey, historyKey, 18, 18, Auth.keepHistory, false, false, false);
            writer.write(StringTable.get(203));
            writer.lineBreak();
            byte[] soundKey = StringUtil.toBytes("25");
            // The sound checkbox is checked when Auth.muted is false, so its state is the inverse
            // of the stored flag.
            writer.addCheckbox(0, soundKey, soundKey, soundKey, 18, 18, !Auth.muted, false, false, false);
            writer.write(StringTable.get(208));
            writer.lineBreak();
            writer.closeBlock();
            writer.finish();
        } catch (Exception e) {
        }
        refresh();
    }

    /**
     * Persists the new download mode, then runs cleanup before refresh so the repaint reflects the
     * new state.
     */
    private final void setDownloadMode(int mode) {
        Auth.downloadMode = (byte) mode;
        Auth.save();
        cleanup();
        refresh();
    }

    /**
     * Indices outside 0 to pageKeys.length-1 fall back to 0, which tileBackground treats as no
     * tiled background. An unchanged index returns early and skips the save and the redraw.
     */
    private void setImageQuality(int quality) {
        byte mode = (quality < pageKeys.length) && (quality >= 0) ? (byte) quality
                : (byte) 0;
        if (Auth.backgroundIndex == mode) {
            return;
        }
        Auth.backgroundIndex = mode;
        Auth.save();
        // With a native skin the change is handed to launchWorker. With tiled backgrounds the
        // cached tile images are dropped so the next tileBackground call rebuilds icons[20] in the
        // new colour.
        if (Capabilities.usesNativeSkin()) {
            launchWorker();
        } else if (Capabilities.supportsTiledBackground()) {
            icons[20] = null;
            icons[16] = null;
            refresh();
        }
    }

    /**
     * Fills the rectangle x, y, width, height with the cached tile. It does nothing when
     * backgroundIndex is 0 or a native skin is in use.
     */
    public final void tileBackground(CanvasPainter m, int x, int y, int width, int height, boolean resetClip) {
        if ((Auth.backgroundIndex == 0) || Capabilities.usesNativeSkin()) {
            return;
        }
        if (Capabilities.supportsTiledBackground()) {
            if (icons[20] == null) {
                try {
                    Image img;
                    Graphics g;
                    (g = (img = Image.createImage(16, 16)).getGraphics()).setColor(0);
                    g.fillRect(0, 0, 16, 16);
                    icons[20] = StringUtil.tintImage(pageKeys[Auth.backgroundIndex], img);
                } catch (Exception e) {
                }
            }
            m.save();
            // With resetClip the painter's own clipRect and drawImage are used. Otherwise the clip
            // and drawing go straight to the underlying Graphics. save and restore bracket both
            // paths.
            if (resetClip) {
                m.clipRect(x, y, width, height);
            } else {
                m.graphics.setClip(x, y, width, height);
            }
            int iw = icons[20].getWidth();
            int ih = icons[20].getHeight();
            // Tiles step by the image size from the top-left corner. For example, a width of 40
            // with 16-pixel tiles draws columns at x, x+16 and x+32, and the clip trims the last
            // one. Anchor 20 is Graphics.TOP | Graphics.LEFT.
            for (int tileX = x; tileX < (x + width); tileX += iw) {
                for (int tileY = y; tileY < (y + height); tileY += ih) {
                    if (resetClip) {
                        m.drawImage(icons[20], tileX, tileY, 20);
                    } else {
                        m.graphics.drawImage(icons[20], tileX, tileY, 20);
                    }
                }
            }
            m.restore();
        }
    }

    /**
     * Maps choice to a theme via Auth.themeFor, and a negative result is returned unchanged with
     * nothing applied. The options bits select the side effects: 1 stores and saves the theme if
     * it changed, 2 resets page slots, 4 sends window 2 a null context and invalidates all menus,
     * 8 repaints, and 16 applies the theme.
     */
    public final int applyOption(int choice, int options) {
        int t;
        if ((t = Auth.themeFor(choice)) < 0) {
            return t;
        }
        if ((options & 1) == 1 && (Auth.theme != t)) {
            Auth.theme = (byte) t;
            Auth.save();
        }
        // The link style is rebuilt from colour 142 on every successful call, whatever the
        // options, so links written later use the current theme's link colour.
        BrowserContext.linkStyle = new StringBuffer().append("color:#").append(Integer.toHexString(Auth.colors[142])).append(";").toString();
        if (StringUtil.hasFlag(options, 2)) {
            resetPageSlots();
        }
        if (StringUtil.hasFlag(options, 4)) {
            sendToWindow(2, (BrowserContext) null);
            MenuPage.invalidateAll();
        }
        if (StringUtil.hasFlag(options, 8)) {
            refresh();
        }
        if (StringUtil.hasFlag(options, 16)) {
            Auth.applyTheme();
        }
        return t;
    }

    /**
     * 31 is 1|2|4|8|16, which sets all five option bits of applyOption.
     */
    public final int applyOptionAll(int c) {
        return applyOption(c, 31);
    }

    /**
     * Shows a popup of page commands, each string table entry paired with its command code. The
     * popup is centred horizontally on the width of "1.State": with imageMode 240 and a text width
     * of 40, x is (240 - 40) / 2 = 100.
     */
    private final void buildSizeMenu(MenuPage lastPage) {
        int x = ((imageMode - StringUtil.textWidth(fontStyle, "1.State")) / 2);
        int xx = barBounds[0] - 5;
        MenuItem reload;
        (reload = new MenuItem(12, -125, this)).add(StringTable.get(262), (byte) 2, null);
        reload.add(StringTable.get(28), (byte) 28, null);
        reload.add(StringTable.get(2), (byte) 4, null);
        reload.add(StringTable.get(232), (byte) 22, null);
        reload.add(StringTable.get(235), (byte) 13, null);
        reload.add(StringTable.get(219), (byte) 5, null);
        reload.add(StringTable.get(234), (byte) 24, null);
        reload.add(StringTable.get(239), (byte) 34, null);
        reload.add(StringTable.get(236), (byte) 89, null);
        reload.add(StringTable.get(263), (byte) 122, null);
        reload.add(StringTable.get(264), (byte) 123, null);
        reload.add(StringTable.get(265), (byte) 124, null);
        lastPage.showPopup(null, x, xx, reload);
        refresh();
    }

    /**
     * Returns true when the lowercased name contains ".jar" or ".jad" anywhere, not only at the
     * end, so "a.JAR.txt" also matches. An empty name skips the loop and returns false.
     */
    private static boolean isArchiveName(String fileName) {
        String[] ext = { ".jar", ".jad" };
        for (int i = 0; !StringUtil.isEmpty(fileName) && (i < ext.length); i++) {
            if (fileName.toLowerCase().indexOf(ext[i]) != (-1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares case-insensitively against the two MIME types for an application descriptor and a
     * Java archive. An empty type returns false.
     */
    private static boolean isDescriptorType(String type) {
        if (StringUtil.isNotEmpty(type)) {
            if (type.toLowerCase().equals("text/vnd.sun.j2me.app-descriptor")) {
                return true;
            } else if (type.toLowerCase().equals("application/java-archive")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only archive-like names on platforms that need renaming are changed. Every dot becomes an
     * underscore, so "game.jar" becomes "game_jar". Any other name is returned as given.
     */
    public static String sanitizeFileName(String fn) {
        String v = fn;
        if (!Capabilities.needsArchiveRename() || !isArchiveName(fn)) {
            return v;
        }
        try {
            v = fn.replace('.', '_');
        } catch (Exception e) {
            v = fn;
        }
        return v;
    }

    public final void openSecondDialog() {
        openDialog(2);
    }

    /**
     * Opens a popup form, in writer mode 7, as a child of lastPage. The form has the file name, a
     * "dwfn" text field prefilled with the url bytes, a "dwurl" path field for the download
     * directory and a submit button. Red notes follow, with one extra note when isRedirect is set.
     * A failure to open the child or to write is ignored, and the page is still attached and
     * refreshed.
     */
    private void showDownloadForm(MenuPage lastPage, byte[] fname, byte[] url, String message, boolean isRedirect) {
        MenuPage m = new MenuPage(this);
        BrowserContext writer;
        (writer = BrowserContext.create()).popup = true;
        writer.setMode(7);
        m.setContent(writer);
        try {
            lastPage.openChild(m);
        } catch (Exception e) {
        }
        try {
            writer.action = message;
            writer.begin();
            writer.startBody();
            writer.rawText(fname);
            writer.text(StringTable.get(84).toCharArray());
            byte[] fbyte = StringUtil.toBytes("dwfn");
            int fwidth = StringUtil.lineHeight(fontStyle);
            fwidth += 4;
            writer.addTextField(0, fbyte, null, url, imageMode, fwidth, 1024, 1, 0, false, false, false, false);
            writer.text(StringTable.get(320).toCharArray());
            int margin = writer.beginForm(StringUtil.toBytes(message), 1, 0, null, null);
            byte[] urlKey = StringUtil.toBytes("dwurl");
            String dirName;
            // When the directory is the "/" string, a label from the string table is shown instead
            // of the bare path.
            byte[] dir = StringUtil.toBytes((dirName = Downloader.downloadDir) == "/" ? StringTable.get(321) : dirName);
            writer.addPathField(margin, urlKey, urlKey, dir, dir, null, -1, imageMode, fwidth, 2, 0);
            // The submit label is the file name bytes decoded as UTF-8. An unsupported encoding
            // would throw into the outer catch and stop the form at this point.
            writer.addSubmit(margin, "down", new String(fname, "UTF-8"), fontStyle);
            String style = "color:#f00;";
            writer.setStyle(style);
            writer.lineBreak();
            writer.lineBreak();
            writer.text(StringUtil.concat("  ", StringTable.get(337)).toCharArray());
            writer.lineBreak();
            if (isRedirect) {
                writer.setStyle(style);
                writer.text(StringUtil.concat(StringTable.get(327), StringTable.get(328)).toCharArray());
                writer.lineBreak();
            }
            writer.setStyle(style);
            writer.text(StringTable.get(341).toCharArray());
            writer.lineBreak();
            writer.setStyle(style);
            writer.text(StringTable.get(338).toCharArray());
            writer.lineBreak();
            writer.setStyle(style);
            writer.text(StringTable.get(339).toCharArray());
            writer.lineBreak();
            writer.setStyle(style);
            writer.text(StringTable.get(340).toCharArray());
            writer.lineBreak();
            writer.closeAll();
            writer.finish();
        } catch (Exception e) {
        }
        m.attach(null, detailList);
        refresh();
    }

    public final void openFirstDialog() {
        openDialog(1);
    }

    private final void onSaveCommand(BrowserContext browser) {
        // Acts only when the top page's action is the "ext:dwsave" string that handleBatchLink
        // sets on batch forms.
        if (getTopPage().getContext().action == "ext:dwsave") {
            try {
                boolean dwCompleted = saveSelectedFiles(getDownloadPage().pendingFiles, browser);
                // Only a save that queued at least one file closes the form, switches to tab 2 and
                // asks the downloader on the now current page to update.
                if (dwCompleted) {
                    closeDownloadForm();
                    addTab(2);
                    ((Downloader) currentPage.handler).update();
                }
            } catch (Exception e) {
                // An exception whose text is exactly "java.lang.Exception: exist" gets its own
                // message. Any other exception opens the error options instead.
                if (e.toString().trim().equals("java.lang.Exception: exist")) {
                    showMessage(StringTable.get(324), null);
                } else {
                    showErrorMenu();
                }
            }
        }
    }

    /**
     * Shows two choices with a heading on the top page, then repaints.
     */
    public final void showErrorMenu() {
        getTopPage().showOptions(new String[] { StringTable.get(322), StringTable.get(323) }, 1, StringTable.get(325));
        refresh();
    }

    /**
     * addTab(1) runs first and is expected to make currentPage non-null; otherwise nothing is
     * saved. A String[] is a single file: its name field is replaced by the submitted "dwfn" value
     * and it is queued. A String[][] is a batch, and each entry whose "file"+index checkbox was
     * submitted non-empty is queued. Returns true if anything was queued.
     */
    private boolean saveSelectedFiles(Object dir, BrowserContext browser) {
        boolean flag = false;
        Exception exception = null;
        addTab(1);
        if (currentPage == null) {
            return false;
        }
        if (dir instanceof String[]) {
            if (browser != null) {
                String[][] attrs = browser.form.getValues();
                dir = mergeFileNames(TextUtil.findValue(attrs[0], attrs[1], "dwfn"), dir);
            }
            Downloader.enqueue((String[]) dir, Downloader.downloadDir);
            flag = true;
        } else if (dir instanceof String[][]) {
            if (browser != null) {
                String[][] dirs = browser.form.getValues();
                // A failure on one entry does not stop the loop. Only the first exception is kept,
                // and it picks the message shown once the loop ends.
                for (int i = 0; i < ((String[][]) dir).length; i++) {
                    try {
                        if (!TextUtil.findValue(dirs[0], dirs[1], StringUtil.concat("file", new StringBuffer().append("").append(i).toString())).equals("")) {
                            Downloader.enqueue(((String[][]) dir)[i], Downloader.downloadDir);
                            flag = true;
                        }
                    } catch (Exception e) {
                        if (exception == null) {
                            exception = e;
                        }
                    }
                }
                if (exception != null) {
                    if (exception.toString().trim().equals("java.lang.Exception: exist")) {
                        showMessage(StringTable.get(271), null);
                    } else {
                        showErrorMenu();
                    }
                } else if (!flag) {
                    showMessage(StringTable.get(272), null);
                }
            }
        }
        return flag;
    }

    /**
     * Overwrites slot 3, the file name, in the given array in place and returns the same object. A
     * null or empty name, or an array shorter than 3, leaves it untouched. An array of exactly 3
     * entries reaches the assignment, and the resulting index exception is swallowed.
     */
    private static Object mergeFileNames(String fileName, Object dir) {
        if ((fileName == null) || (fileName.length() <= 0)) {
            return dir;
        }
        String[] srcName;
        if ((srcName = (String[]) dir).length < 3) {
            return dir;
        }
        try {
            if (srcName[3] != fileName) {
                srcName[3] = fileName;
            }
        } catch (Exception e) {
        }
        return dir;
    }

    /**
     * Closes the form, then clears the download page's pending files and data so a later save
     * cannot reuse them, and finally lets Capabilities release resources.
     */
    public final void closeDownloadForm() {
        getTopPage().close();
        refresh();
        if (getDownloadPage() != null) {
            getDownloadPage().pendingFiles = null;
            getDownloadPage().pendingData = null;
        }
        Capabilities.releaseResources();
    }

    /**
     * Reads the "dwfn" name from the submitted form and saves the download page's pending data
     * under that name in the current download directory.
     */
    private final void saveSingleFile(BrowserContext browser) {
        String[] fileName = { null, null };
        String[][] datas = browser.form.getValues();
        fileName[0] = TextUtil.findValue(datas[0], datas[1], "dwfn");
        new Downloader(this).saveFile(Downloader.downloadDir, fileName[0], getDownloadPage().pendingData);
    }

    /**
     * Opens a native URL entry box with a limit of 512 characters, using this object as its
     * command listener.
     */
    private final void showUrlTextBox() {
        TextBox d;
        (d = new TextBox(StringTable.get(354), "", 512, TextField.URL)).addCommand(okCommand);
        d.addCommand(clearCommand);
        d.addCommand(deleteCommand);
        d.addCommand(backCommand2);
        d.addCommand(backCommand);
        d.setCommandListener(this);
        display.setCurrent(d);
    }

    public final void showDownloadItem(MenuPage oldPage, String[] data) {
        showDownloadItemFrom(oldPage, data);
    }

    /**
     * A null oldPage means the current top page is reused. Data is copied into seven slots so
     * LinkParser.parse always gets seven arguments, with missing ones null; more than seven
     * entries throw and the exception is swallowed. The parsed attributes are rendered and the
     * page is replaced and repainted.
     */
    private void showDownloadItemFrom(MenuPage oldPage, String[] data) {
        MenuPage mts;
        try {
            mts = oldPage;
            if (oldPage == null) {
                mts = getTopPage();
            }
            String[] buddy = new String[7];
            System.arraycopy(data, 0, buddy, 0, data.length);
            String[] attrs = LinkParser.parse(buddy[0], buddy[1], buddy[2], buddy[3], buddy[4], buddy[5], buddy[6]);
            BrowserContext writer = BrowserContext.create();
            writeItemEntry(writer, attrs, (byte) 0);
            mts.setContent(writer);
            refresh();
        } catch (Exception e) {
        }
    }

    /**
     * Writes the item page. attrs[3] is the title, attrs[0] goes into the links, and attrs[0] with
     * attrs[5] decide whether the item is an application. The options bits collected here go to
     * OptionStore.appendOptions: 3 for an application, otherwise 5, plus 0x20 or 8 when a download
     * manager exists. For example, a .jar with download manager and install support gives 3 | 0x20
     * = 0x23.
     */
    private void writeItemEntry(BrowserContext browser, String[] attrs, byte source) {
        String title;
        String fileType = null;
        String addDlLink = null;
        String linkTitle = null;
        String backLink = null;
        try {
            short options = 0;
            title = attrs[3];
            browser.begin();
            browser.startBody();
            browser.setTitle(StringTable.get(71));
            browser.text(" ".toCharArray());
            browser.setStyle("font-weight:bold;");
            browser.text(StringUtil.concat(StringTable.get(84), ": ").toCharArray());
            browser.text(title.toCharArray());
            browser.lineBreak();
            // The application test is repeated three times in this method, with the same result
            // each time, because attrs is not changed in between.
            if (isArchiveName(attrs[0]) || isDescriptorType(attrs[5])) {
                fileType = StringTable.get(85);
                options |= 3;
            } else {
                fileType = StringTable.get(0);
                options |= 5;
            }
            browser.text("  ".toCharArray());
            if (isArchiveName(attrs[0]) || isDescriptorType(attrs[5])) {
                if (Capabilities.canInstallApps()) {
                    browser.beginLink(StringUtil.buildLink("ext:dwbywap:", "||", attrs[0]), null);
                    browser.setStyle(BrowserContext.linkStyle);
                    browser.text(StringUtil.concat(fileType, StringTable.get(93)).toCharArray());
                    browser.endLink();
                } else {
                    browser.beginLink(StringUtil.buildLink("ext:dwbywap:", "||", attrs[0]), null);
                    browser.setStyle(BrowserContext.linkStyle);
                    browser.text(fileType.toCharArray());
                    browser.endLink();
                }
            } else {
                browser.beginLink(StringUtil.buildLink("ext:dwbywap:", "||", attrs[0]), null);
                browser.setStyle(BrowserContext.linkStyle);
                browser.text(fileType.toCharArray());
                browser.endLink();
            }
            browser.lineBreak();
            if (Capabilities.hasDownloadManager()) {
                if (Capabilities.canInstallApps() && ((isArchiveName(attrs[0]) || isDescriptorType(attrs[5])))) {
                    addDlLink = buildAddDlLink("ext:add_dl/", attrs);
                    linkTitle = StringUtil.concat(StringTable.get(19), StringTable.get(94));
                    options |= 0x20;
                    browser.text("  ".toCharArray());
                    browser.beginLink(addDlLink, null);
                    browser.setStyle(BrowserContext.linkStyle);
                    browser.text(linkTitle.toCharArray());
                    browser.endLink();
                } else {
                    addDlLink = buildAddDlLink("ext:add_dl/", attrs);
                    linkTitle = StringTable.get(19);
                    options |= 8;
                    browser.text("  ".toCharArray());
                    browser.beginLink(addDlLink, null);
                    browser.setStyle(BrowserContext.linkStyle);
                    browser.text(linkTitle.toCharArray());
                    browser.endLink();
                }
                browser.lineBreak();
            }
            // Only source 0 adds the back link.
            if (source == 0) {
                backLink = "ext:back";
                linkTitle = StringTable.get(86);
                browser.text("  ".toCharArray());
                browser.beginLink(backLink, null);
                browser.setStyle(BrowserContext.linkStyle);
                browser.text(linkTitle.toCharArray());
                browser.endLink();
            }
            getStore();
            OptionStore.appendOptions(browser, options);
            browser.closeAll();
            browser.finish();
        } catch (Exception e) {
        }
    }

    /**
     * Joins the escaped fields after the prefix with "||" between them and no trailing separator.
     * For example, {"a", "b"} with "ext:add_dl/" gives "ext:add_dl/a||b". A null array gives null.
     */
    private static String buildAddDlLink(String source, String[] attrs) {
        if (attrs == null) {
            return null;
        }
        StringBuffer buf = new StringBuffer((attrs.length << 1) + 1);
        buf.append(source);
        for (int i = 0; i < attrs.length; i++) {
            buf.append(StringUtil.escape(attrs[i])).append((i == (attrs.length - 1)) ? "" : "||");
        }
        return buf.toString();
    }

    /**
     * Strips the "ext:add_dl/" prefix and splits the rest on "||". The link must start with that
     * prefix, since only its length is removed.
     */
    private static String[] parseAddDlFields(String link) {
        return StringUtil.split(link.substring("ext:add_dl/".length()), "||");
    }

    /**
     * A value shorter than the prefix makes substring throw. That is caught and leaves spec null,
     * and the method then returns without showing anything.
     */
    private void handleUcDwLink(MenuPage oldPage, String value) {
        String[] fields;
        if (StringUtil.isEmpty(value)) {
            return;
        }
        String spec = null;
        try {
            spec = value.substring("ext:uc_dw:".length());
        } catch (Exception e) {
        }
        if (StringUtil.isEmpty(spec)) {
            return;
        }
        if ((fields = parseDownloadSpec(spec)) == null) {
            return;
        }
        showDownloadItemFrom(oldPage, fields);
    }

    /**
     * Splits on "|" and returns null when the first token is empty. At most the first 4 tokens are
     * copied into a 6-slot array, and the rest stay null. Slots 1 and 3 are then swapped:
     * "u|a|b|c|d" gives {u, c, b, a, null, null}.
     */
    private static String[] parseDownloadSpec(String spec) {
        String[] buf = new String[6];
        String[] tmp;
        if (StringUtil.isEmpty((tmp = StringUtil.tokenize(spec, "|", true))[0])) {
            return null;
        }
        int count = tmp.length;
        for (int i = 0; ((4 >= count) && (i < count)) || ((4 < count) && (i < 4)); i++) {
            buf[i] = tmp[i];
        }
        // swap the second and fourth fields
        String swap = buf[1];
        buf[1] = buf[3];
        buf[3] = swap;
        return buf;
    }

    /**
     * Entries are separated by "^", each is parsed with parseDownloadSpec, and invalid entries are
     * dropped. The result becomes a batch form whose action "ext:dwsave" routes its submit to
     * onSaveCommand.
     */
    private void handleBatchLink(MenuPage oldPage, String value) {
        if (StringUtil.isEmpty(value)) {
            return;
        }
        String spec = null;
        try {
            spec = value.substring("ext:uc_dw_batch:".length());
        } catch (Exception e) {
        }
        if (StringUtil.isEmpty(spec)) {
            return;
        }
        String[] items;
        if ((items = StringUtil.tokenize(spec, "^", true)) == null) {
            return;
        }
        Vector v = new Vector();
        for (int i = 0; i < items.length; i++) {
            String[] fields;
            if ((fields = parseDownloadSpec(items[i])) != null) {
                v.addElement(fields);
            }
        }
        String[][] data = new String[v.size()][];
        boolean needSafe = false;
        for (int i = 0; i < v.size(); i++) {
            data[i] = (String[]) v.elementAt(i);
            // Entries carrying only the first two fields are re-parsed with LinkParser.parseSimple
            // from the url and slot 1, to fill in the rest.
            if (data[i][2] == null && data[i][3] == null) {
                data[i] = LinkParser.parseSimple(data[i][0], data[i][1]);
            }
            // A non-empty name that sanitizeFileName changes is replaced in place. needSafe is
            // then set, so the form shows the compatibility note.
            if (data[i].length > 3) {
                String safeName;
                if (!StringUtil.isNotEmpty(data[i][3]) || ((safeName = sanitizeFileName(data[i][3])).equals(data[i][3]))) {
                } else {
                    data[i][3] = safeName;
                    needSafe = true;
                }
            }
        }
        writeBatchForm(oldPage, StringTable.get(71), "ext:dwsave", needSafe, data);
    }

    /**
     * Only a String[][] produces a body. Any other files value leaves the popup with a title and
     * action but no content, and it is still attached. The files are stored as
     * lastPage.pendingFiles so the save step can look them up by index.
     */
    private void writeBatchForm(MenuPage lastPage, String title, String value, boolean needCompatible, Object files) {
        try {
            MenuPage p = new MenuPage(this);
            BrowserContext writer;
            (writer = BrowserContext.create()).popup = true;
            writer.setMode(7);
            p.setContent(writer);
            try {
                lastPage.openChild(p);
            } catch (Exception e2) {
            }
            writer.setTitle(title);
            writer.setAction(value);
            if (files instanceof String[][]) {
                lastPage.pendingFiles = files;
                writer.begin();
                writer.startBody();
                int width = StringUtil.lineHeight(fontStyle);
                width += 4;
                int margin = writer.beginForm(StringUtil.toBytes(value), 1, 0, null, null);
                writer.text(StringTable.get(320).toCharArray());
                String dirName;
                byte[] urlKey = StringUtil.toBytes("dwurl");
                byte[] dir = StringUtil.toBytes((dirName = Downloader.downloadDir) == "/" ? StringTable.get(321) : dirName);
                writer.addPathField(margin, urlKey, urlKey, dir, dir, null, -1, imageMode, width, 2, 0);
                writer.lineBreak();
                writer.text(StringUtil.concat(StringTable.get(41), ":").toCharArray());
                writer.lineBreak();
                for (int i = 0; i < ((String[][]) files).length; i++) {
                    // Checkbox i is named "file"+i, for example "file0", which is the key
                    // saveSelectedFiles reads back to see whether entry i was ticked. Slot 3 of
                    // each entry is shown as its file name.
                    String args = StringUtil.concat("file", new StringBuffer().append("").append(i).toString());
                    writer.addFileCheckbox(margin, args, args, args);
                    writer.write(((String[][]) files)[i][3]);
                    writer.lineBreak();
                }
                writer.addSubmit(margin, "down", title, fontStyle);
                String style = "color:#f00;";
                writer.setStyle(style);
                writer.lineBreak();
                writer.lineBreak();
                writer.lineBreak();
                writer.text(StringUtil.concat("  ", StringTable.get(337)).toCharArray());
                writer.lineBreak();
                if (needCompatible) {
                    writer.setStyle(style);
                    writer.text(StringUtil.concat(StringTable.get(327), StringTable.get(328)).toCharArray());
                    writer.lineBreak();
                }
                writer.setStyle(style);
                writer.text(StringTable.get(341).toCharArray());
                writer.lineBreak();
                writer.closeAll();
                writer.finish();
            }
            p.attach(null, detailList);
            refresh();
        } catch (Exception e) {
        }
    }
}
