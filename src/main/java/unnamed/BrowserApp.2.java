package unnamed;

import cn.uc.application.app.WebClient;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import lib.Display;
import lib.TextBox;

/**
 * Main browser screen that manages tabs, the clipboard list, the image cache and painting.
 */
public final class BrowserApp extends BaseScreen implements CommandListener {
  public Display display = null;
  public Vector tabs = new Vector(4);
  public MenuPage currentPage = null;
  public byte currentWindowIndex = -1;
  public int activeIndex = -1;
  public static byte fontStyle;
  public byte viewMode;
  public static byte connType;
  public static int[] layoutData;
  public static int pendingCount;
  private boolean hasSavedLink = false;
  public String defaultTitle = StringTable.get(134);
  public MenuItem activeMenu = null;
  private static boolean paused;
  public static BrowserContext activeWriter;
  public static Vector savedPages;
  private static Vector bookmarkList;
  private static Vector pendingUrls;
  private static Vector taskList;
  private static byte lastMode;
  public static Hashtable imageCache;
  public short paintTime = 0;
  public static long lastFullPaintTime;
  private boolean waiting = false;
  public static boolean refreshing;
  public static boolean loadingFlag;
  private static TaskThread loader;
  private static long paintStart;
  public ItemList commandItem;
  private Command command;
  private QueueWorker listener = null;
  private int pendingKey = 0;
  private byte keyState = 0;
  public byte focusIndex = 0;
  private int tabOffset = -2;
  private static byte popupState;
  public Navigator navigator = null;
  public static int pageFlags;
  public static int padX;
  public static int imageMode;
  public static int gapX;
  public static int gapY;
  public static int[] margins;
  public static int[] tabBounds;
  private static int screenHeight;
  private static String savedText;

  /**
   * Creates a new browser tab.
   *
   * @param contextSource 0 or 3 = use the active context, 1 = create a new context,
   *                      2 = use the given context
   * @param context       browser context for the new tab when contextSource is 2
   * @param flags         1 = don't select the new tab, 4 = reuse the last tab when the limit is reached
   * @return the new or reused page, or null if the tab limit is reached
   */
  private MenuPage insertPage(final byte contextSource, final BrowserContext context, byte flags) {
    if (tabs == null) {
      return null;
    }
    MenuPage currentTab;
    // While the current tab is modal, flags is forced to 1. This also drops flag 4, so the new tab
    // is never selected and is never reused at the limit.
    if ((currentTab = getActivePage()) != null &&
        currentTab.modalState == 1) {
      flags = 1;
    }

    int tabCount = tabs.size();
    int adjustedTabCount;
    // The trailing prompt page (currentPage as the last tab) does not count toward the limit of
    // 14. For example, 15 tabs whose last one is currentPage count as 14, so the limit is reached.
    if ((adjustedTabCount = tabCount - (tabCount > 0 && tabs.elementAt(tabCount - 1).equals(currentPage) ? 1 : 0)) >= 14 &&
        !StringUtil.hasFlag(flags, 4)) {
      // Callers passing their own context (source 2) get null without a message.
      if (contextSource != 2) {
        String message = StringTable.get(80) + 14;
        getActiveTab().showMessages(new String[]{message});
      }
      return null;
    }

    // New tabs go in just before a trailing prompt page. For example, [A, B, P] with P as
    // currentPage becomes [A, B, new, P].
    int insertPosition = adjustedTabCount;
    // When the prompt page is active, the new tab is added without taking the selection from it.
    if (adjustedTabCount > 0 &&
        tabs.elementAt(activeIndex).equals(currentPage)) {
      flags = (byte) StringUtil.addFlag(flags, 1);
    }

    MenuPage page;
    // With flag 4 at the limit, the last counted tab is reused instead of adding one. It always
    // becomes active, whatever flag 1 says.
    if (adjustedTabCount >= 14 &&
        StringUtil.hasFlag(flags, 4)) {
      page = (MenuPage) tabs.elementAt(adjustedTabCount - 1);
      activeIndex = insertPosition = adjustedTabCount - 1;
    } else {
      page = new MenuPage(this);
      switch (contextSource) {
        case 0:
        case 3:
          page.setContext(activeWriter);
          break;
        case 1:
          page.setContext(createContext());
          break;
        case 2:
          page.setContext(context);
          break;
        default:
          break;
      }

      tabs.insertElementAt(page, insertPosition);
    }

    if (!StringUtil.hasFlag(flags, 1)) {
      activeIndex = insertPosition;
    }

    page.setViewSize(page.getViewWidth(), page.getViewHeight());
    this.setState((byte) 4, false);
    return page;
  }

  private MenuPage openNewPage(final String url) {
    MenuPage newPage = this.insertPage((byte) 0, activeWriter, (byte) 0);
    int isUrlType = 0;
    // Text that looks like a URL is opened as type 1. Anything else, including null, is opened as
    // type 0.
    if (url != null && LinkParser.isUrl(url)) {
      isUrlType = 1;
    }

    this.openUrlAt(url, isUrlType,
        11, newPage);
    return newPage;
  }

  public final MenuPage newPage(byte contextSource, byte flags) {
    return insertPage(contextSource, null, flags);
  }

  /**
   * Opens the focused link of the current page in a new tab.
   *
   * @param navigationType flags passed to insertPage for the new tab
   */
  private void openLinkPage(final byte navigationType) {
    MenuPage page;
    if ((page = this.getActivePage()) == null) {
      return;
    }

    BrowserContext context;
    if ((context = page.getContext()) == null) {
      return;
    }

    byte[] element;
    if ((element = context.getFocusedElement()) != null && BrowserContext.isLinkType(element[0])) {
      // Type-14 links open only with a valid URL.
      if (element[0] == 14 && !LinkParser.isValidUrl(Reader.readString(element, BrowserContext.URL_ATTR, 0))) {
        return;
      }

      MenuPage newPage;
      if ((newPage = this.insertPage((byte) 0, null, navigationType)) == null) {
        return;
      }

      // When the target cannot open a type-60 link itself, the resolved address (element 1 of the
      // result) is loaded in the new tab.
      if (!context.elements.openTarget(newPage, element) && element[0] == 60) {
        this.openUrlAt((String)
                navigator.resolveLink(false, context, element, null)[1],
            -1, 10, newPage);
      }
    }
  }

  /**
   * Closes the currently active tab.
   * Does nothing if there is only one tab open, or if the first tab is active
   * and the only other tab is the prompt page.
   */
  public final void closeCurrent() {
    int tabCount = tabs.size();
    // Two tabs with the first active and the prompt page second cannot be closed, so there is
    // always a normal page.
    if (tabCount <= 1 || (tabCount == 2 && activeIndex == 0 && tabs.elementAt(1).equals(currentPage))) {
      return;
    }

    this.removeTab(activeIndex);
    // The tab that took over the slot is shown.
    this.getActivePage().onShow();
  }

  /**
   * Closes a specific tab at the given index.
   * Cannot close if only one tab remains.
   * The prompt page is only taken out of the list when a window index is set.
   * Adjusts focusIndex and activeIndex after closing.
   *
   * @param index the tab index to close (0 to tabs.size()-1)
   */
  private void removeTab(int index) {
    if (index < 0 || index >= this.tabs.size() || this.tabs.size() == 1) {
      return;
    }

    MenuPage removingPage = (MenuPage) this.tabs.elementAt(index);
    if (removingPage == this.currentPage) {
      // The prompt page is never released. It is taken out of the list only when a window index is
      // set, and then the window index becomes 1.
      if (this.currentWindowIndex != -1) {
        this.currentWindowIndex = 1;
        if (this.currentPage != null) {
          index = this.tabs.indexOf(this.currentPage);
          if (index >= 0) {
            this.tabs.removeElementAt(index);
          }
        }
      }
    } else {
      removingPage.release();
      this.tabs.removeElementAt(index);
    }

    // Below two tabs there is no tab bar, so tab focus is reset.
    if (this.tabs.size() < 2) {
      this.focusIndex = 0;
    }

    // activeIndex is not shifted, so the next tab slides into the closed tab's slot. For example,
    // closing active tab 2 of 4 makes the former tab 3 active at index 2. Only a past-the-end
    // index is clamped to the last tab.
    if (activeIndex >= this.tabs.size()) {
      activeIndex = this.tabs.size() - 1;
    }

  }

  /**
   * Returns the active page in focus, or the associated page display.
   *
   * @return active page or linked page, or null if no tab exists.
   */
  public final MenuPage getActivePage() {
    MenuPage tab;
    if ((tab = this.getActiveTab()) == null) {
      return null;
    } else {
      // A linked page, when present, takes the place of the tab itself.
      return tab.getLinkedPage() == null ? tab :
          tab.getLinkedPage();
    }
  }

  /**
   * Retrieves the active tab.
   * @return page associated with activeIndex, or null if no such tab exists.
   */
  public final MenuPage getActiveTab() {
    return this.activeIndex < 0 || this.activeIndex >= this.tabs.size() || this.tabs == null ?
        null :
        (MenuPage) this.tabs.elementAt(this.activeIndex);
  }

  /**
   * Switch focus to current tab by step delta.
   * Wraps around when reaching tab limits.
   *
   * @param step direction to move; -1 for previous tab, +1 for next tab.
   */
  private void switchTab(byte step) {
    if (this.tabs.size() == 1) {
      return;
    }

    this.getActivePage();
    this.navigator.stopLoading();
    int index = this.activeIndex + step;
    // Moving past either end wraps around. For example, index 0 with step -1 goes to the last tab.
    if (index < 0) {
      index = this.tabs.size() - 1;
    }

    if (index > this.tabs.size() - 1) {
      index = 0;
    }

    if (this.activeIndex != index) {
      // With a null context, level 1 pruning drops every non-local cached image.
      BrowserApp.pruneImageCache(1,
          null);
    }

    this.activeIndex = index;

    try {
      MenuPage page = this.getActivePage();
      page.applyContext(page.getContext());
      this.dispatch(page);
    } catch (Exception e) {
    }

  }

  /**
   * Edits the clipboard text in a text box or stores it in the clipboard list.
   * Shows an error if the clipboard cannot be read or holds nothing usable.
   *
   * @param mode 2 or 3 edits clipboard text of up to 2048 characters in a text box,
   *             1 rejects single-line addresses, other values store the text
   */
  private void handleClipboard(int mode) {
    try {
      String text = Platform.getInstance().getClipboard();
      if ((mode == 2 || mode == 3) && text != null && text.length() <= 2048) {
        if (StringUtil.isEmpty(text)) {
          this.showMessage(StringTable.get(52), this);
          return;
        }

        // The edit box holds at least 1024 characters more than the text. For example, 1500
        // characters give room for at least 2524, or maxTextSize if that is larger.
        int max = Math.max(text.length() + 1024,
            Capabilities.getInstance().maxTextSize);
        TextBox box = new TextBox(StringTable.get(54),
            text, max, TextField.ANY);
        box.addCommand(new ItemList(StringTable.get(22),
            (short) 607));
        box.addCommand(new ItemList(StringTable.get(5),
            (short) 608, 3, 3));
        box.setCommandListener(this);
        this.display.setCurrent(box);
        return;
      }

      // In modes 2 and 3, null text or text over 2048 characters is stored rather than edited.
      // Mode 1 shows an error for single-line addresses instead of storing them.
      if (mode != 1 || !StringUtil.isSingleLine(text) || !LinkParser.isAddress(text)) {
        this.addClipText(text, this);
        return;
      }
    } catch (Throwable e) {
      this.showMessage(StringTable.get(52), this);
      return;
    }

    this.showMessage(StringTable.get(52), this);
  }

  /**
   * Stores text at the front of the clipboard list if it fits the size limits,
   * and shows a message with the outcome.
   *
   * @param text text to add
   * @param screen screen to show the message over
   */
  private final void addClipText(String text, Displayable screen) {
    if (StringUtil.isEmpty(text)) {
      this.showMessage(StringTable.get(52), screen);
      return;
    }
    // The size check uses the length minus the platform's reserved length. The 2048 limit applies
    // only when the platform limits the clipboard.
    int size = text.length() - Platform.getInstance().getReservedLength();
    if (Capabilities.limitsClipboard() && size > 2048) {
      this.showMessage(StringTable.get(99), screen);
      return;
    }
    // All entries share a budget of 5000 characters, measured on normalized text. For example,
    // 4800 stored plus 300 new is rejected.
    if (sumLength(bookmarkList) + size > 5000) {
      this.showMessage(StringTable.get(270), screen);
      return;
    }
    // The newest entry goes first.
    bookmarkList.insertElementAt(text, 0);
    this.showMessage(StringTable.get(98), screen);
  }

  /**
   * Calculates the total length of the normalized strings in a Vector.
   *
   * @param vector Vector containing strings to sum
   * @return total length of all strings in vector
   */
  private static int sumLength(Vector vector) {
    int total = 0;
    int size = vector.size();

    for (int i = 0; i < size; ++i) {
      String s = (String) vector.elementAt(i);
      total += StringUtil.normalize(s).length();
    }

    return total;
  }

  /**
   * Calculates remaining clipboard space.
   *
   * @return available space (5000 minus current usage)
   */
  public static int freeClipSpace() {
    return 5000 - sumLength(bookmarkList);
  }

  public final void wakeListener() {
    // The worker is woken only when work is queued. notify() requires holding the lock's monitor.
    if (this.listener != null && this.listener.queue != null && this.listener.queue.size() > 0) {
      QueueWorker worker = this.listener;
      synchronized (worker.lock) {
        worker.lock.notify();
      }
    }
  }

  /**
   * Computes the display size of an image.
   *
   * @param context    BrowserContext
   * @param imageData  element data holding the style reference
   * @param imageIndex image index (for the fallback to the image's own size)
   * @param width      requested width
   * @param height     requested height
   * @return array [width, height]; the image's own size if the styled size is missing
   */
  public static int[] computeSize(BrowserContext context,
                                  byte[] imageData, int imageIndex, int width, int height) {
    // When the context carries image sizes, the requested width is discarded and the styled size
    // (styles 42/43) is used. A missing or non-positive size falls back to the image's own size.
    // Without image sizes, the requested values are returned unchanged.
    if (context.hasImageSizes()) {
      int styleIndex = Reader.styleIndex(imageData);
      width = 0;
      if (styleIndex != -1) {
        width = Reader.readStyle(42, styleIndex, context, 0);
        height = Reader.readStyle(43, styleIndex, context, 0);
      }

      if (width <= 0 || height <= 0) {
        return StringUtil.imageSize(
            (byte[]) context.images.elementAt(imageIndex));
      }
    }

    return new int[]{width, height};
  }

  /**
   * Returns a cached image, loads a local image directly, or queues the image
   * for decoding on the worker thread.
   *
   * @param context    BrowserContext
   * @param formInput  element the image belongs to
   * @param formIndex  index of the element
   * @param flags      flags: 1 = load a local image
   * @param imageIndex image index
   * @param targetSize target dimensions [width, height]
   * @return the cached or local image, or null if it is not available yet
   */
  public final Image loadImage(BrowserContext context, Reader formInput, int formIndex, int flags,
                               int imageIndex, int[] targetSize) {
    Long key;
    // The cache key combines the image data, its index and the target size, so each scaled size is
    // cached separately.
    Image img = getCachedImage(key = StringUtil.imageKey(
        (byte[]) context.images.elementAt(imageIndex), imageIndex,
        targetSize[0], targetSize[1]));
    byte[] imgSrc;
    try {
      if (img != null) {
        return img;
      }

      imgSrc = (byte[]) context.images.elementAt(imageIndex);
      // Flag 1 loads only "ext:li:" URLs. The prefix is stripped and the rest unescaped. These
      // images are not put in the cache here.
      if (StringUtil.hasFlag(flags, 1)) {
        String imageResourcePath;
        if (StringUtil.isEmpty(imageResourcePath = StringUtil.decodeString(
            (byte[]) context.imageUrls.elementAt(imageIndex)))
            || !imageResourcePath.startsWith("ext:li:")) {
          return null;
        }

        return Settings.loadLocalImage(
            StringUtil.unescape(imageResourcePath.substring("ext:li:".length())));
      }
    } catch (Exception e) {
      return img;
    }

    if (imgSrc == null) {
      return null;
    }

    // Cache misses are queued for the worker and this call returns null. The caller gets the image
    // on a later paint, once it has been decoded and cached.
    try {
      if (key != null) {
        try {
          // The worker is restarted if it has died. Priority 3 is below Thread.NORM_PRIORITY (5),
          // so decoding yields to the UI.
          if (this.listener == null
              || !this.listener.isAlive()) {
            this.listener = new QueueWorker(this);
            this.listener.setPriority(3);
            this.listener.start();
          }
        } catch (Exception e) {
        }

        // Queue entry layout: {context, element, cache key, {formIndex, imageIndex}, targetSize}.
        this.listener.queue.addElement(new Object[]{context,
            formInput, key,
            new int[]{formIndex, imageIndex}, targetSize});
      }
    } catch (Exception e) {
    }

    return img;
  }

  public static Image loadScaledImage(BrowserContext context, int imageIndex, int[] targetSize) {
    Image image = null;

    decode:
    {
      try {
        image = decodeImage(context, imageIndex, targetSize);
      } catch (OutOfMemoryError oom) {
        // After an OutOfMemoryError, images not visible in this context are dropped and the decode
        // is retried once. If pruning itself fails, the retry still happens once.
        try {
          BrowserApp.pruneImageCache(1,
              context);
        } catch (Throwable cacheError) {
          try {
            image = decodeImage(context, imageIndex, targetSize);
          } catch (Throwable err) {
            // ignore
          }

          break decode;
        }

        try {
          image = decodeImage(context, imageIndex, targetSize);
        } catch (Throwable err) {
          // ignore
        }
      } catch (Throwable err) {
        // ignore
      }
    }

    // Never returns null. A failed decode yields the shared empty image.
    if (image == null) {
      image = StringUtil.emptyImage;
    }

    return image;
  }

  private static Image decodeImage(BrowserContext context,
                                   int sourceIndex, int[] targetSize) {
    Image img = null;

    try {
      byte[] rawData;
      if ((rawData = (byte[]) context.images.elementAt(sourceIndex)) != null) {
        try {
          img = StringUtil.createImage(rawData, rawData.length);
          int actualWidth = img.getWidth();
          int actualHeight = img.getHeight();
          // Scaling happens only when the decoded size differs from the target size.
          if (targetSize != null
              && (actualHeight != targetSize[1] || actualWidth != targetSize[0])) {
            img = StringUtil.scaleImage(img, targetSize[0],
                targetSize[1]);
          }
        } catch (Exception decodeFailure) {
          // Data that fails to decode is cleared, so later calls skip it instead of retrying.
          context.images.setElementAt(null, sourceIndex);
        }
      }
    } catch (Exception e) {
    }

    return img;
  }

  public static void clearUnusedImages() {
    BrowserApp.pruneImageCache(1, null);
  }

  /**
   * Prunes the image cache based on the specified level.
   * <ul>
   * <li>Level 1: Release non-local images that the given context does not currently show.</li>
   * <li>Level 2: Release local images only.</li>
   * <li>Level 3: Release all images.</li>
   * </ul>
   *
   * @param level integer indicating release level.
   * @param context parsed document for image reference retrieval.
   */
  public static void pruneImageCache(int level, BrowserContext context) {
    if (imageCache == null || imageCache.isEmpty()) {
      return;
    }

    // At level 1 collect the keys of the images that the visible part of
    // the document still references, so that these are kept.
    Hashtable referencedKeys = null;

    if (level == 1) {
      if (context != null
          && context.elements != null
          && !StringUtil.hasFlag(context.flags, 1) && imageCache != null) {
        Hashtable found = new Hashtable(32);
        int keyIdx = -1;
        int[] range;
        (range = new int[4])[0] = context.visibleStart;
        range[1] = context.visibleStartOffset;
        range[2] = context.visibleEnd;
        range[3] = context.visibleEndOffset;
        Reader[] parents = {context.root};
        int[] childIndex = {-1};
        int width = -1;
        int height = -1;
        byte[] element;
        // parents and childIndex act as an in/out cursor that findNext advances on each call.
        while ((element = context.elements.findNext(
            context.root, -315392708715531525L, range, parents,
            childIndex, 1)) != null) {
          int styleIdx = Reader.styleIndex(element);
          if (BrowserContext.isImageType(element[0])) {
            keyIdx = Reader.readInt(element,
                element[0] == 3 ? BrowserContext.IMAGE_ATTR
                    : BrowserContext.BACKGROUND_ATTR,
                0);
            width = Reader.readWidth(element, 5);
            height = Reader.readHeight(element, 5);
          } else if (styleIdx != -1 && (keyIdx = context.styles.lookup(styleIdx, 51)) != -1) {
            int[] size = StringUtil.imageSize((byte[]) context.images.elementAt(keyIdx));
            width = size[0];
            height = size[1];
            // The scale is fixed-point with 256 meaning 1.0, and it is applied only to enlarge.
            // For example, a scale of 384 turns a 100-pixel image into 150.
            if (context.scale > 256) {
              width = size[0] * context.scale >> 8;
              height = size[1] * context.scale >> 8;
            }
          }

          // continue the walk inside a nested element
          if (parents[0].children[childIndex[0]] instanceof Reader) {
            parents[0] = (Reader) parents[0].children[childIndex[0]];
            childIndex[0] = -1;
          }

          if (keyIdx != -1
              && context.images.elementAt(keyIdx) != null) {
            byte[] data = (byte[]) context.images.elementAt(keyIdx);
            int[] dims = computeSize(context, element, keyIdx, width, height);
            // The key must be built exactly as loadImage builds it, through computeSize, or images
            // still on screen would be dropped.
            Long key = StringUtil.imageKey(data, keyIdx, dims[0], dims[1]);
            found.put(key, key);
          }
        }
        referencedKeys = found;
      }
    }

    // Cache keys that are Strings starting with "ext:li:" are local images. Every other key counts
    // as non-local.
    Enumeration keys = imageCache.keys();
    while (keys.hasMoreElements()) {
      Object key = keys.nextElement();
      boolean local = false;
      if (key instanceof String) {
        local = ((String) key).startsWith("ext:li:");
      }

      // At level 1, a null referencedKeys drops every non-local image. This happens with a null
      // context or when context flag 1 is set.
      if (level == 1 && !local) {
        if (!(referencedKeys != null && referencedKeys.containsKey(key))) {
          imageCache.remove(key);
        }
        continue;
      }

      if (level == 2 && local) {
        imageCache.remove(key);
        continue;
      }

      if (level == 3) {
        imageCache.remove(key);
      }
    }

    if (referencedKeys != null) {
      referencedKeys.clear();
    }
  }

  public static Image getCachedImage(Object key) {
    return key == null ? null : (Image) lookupCache(key);
  }

  public static Object cacheImage(Object key, Object image) {
    if (key != null && image != null) {
      if (imageCache == null) {
        imageCache = new Hashtable();
      }

      // Null keys or images are never stored, but the image is returned either way.
      imageCache.put(key, image);
      return image;
    } else {
      return image;
    }
  }

  public static Object lookupCache(Object key) {
    return key != null && imageCache != null ? imageCache.get(key) : null;
  }

  public final void paintScreen(CanvasPainter g) {
    MenuPage page = null;
    paintStart = System.currentTimeMillis();
    // Flags are taken and cleared before painting, so repaint requests made during this pass
    // survive for the next one.
    int flags = this.repaintFlags;
    this.repaintFlags = 0;
    // Without flag 64, bits 2, 4, 8, 16 and 32 are all added, which forces a full paint.
    if (!StringUtil.hasFlag(flags, 64)) {
      flags |= 0x3e;
    }

    boolean fullPaint = StringUtil.hasFlag(flags, 2);

    try {
      // Layout is recalculated when the height differs from the stored padX, or when the tab count
      // disagrees with hasSavedLink (set with one tab, clear with several).
      if (getHeight() != padX || hasSavedLink && this.tabs.size() == 1 || !hasSavedLink && this.tabs.size() > 1) {
        recalcLayout();
      }

      if ((page = getActivePage()) == null) {
        return;
      }

      BrowserContext context = page.getContext();
      if (refreshing) {
        return;
      }

      if ((!StringUtil.hasFlag(flags, 16) || StringUtil.hasFlag(flags, 62))
          && (StringUtil.hasFlag(flags, 2) || StringUtil.hasFlag(flags, 32) || flags == 0) || page.needsRepaint()) {
        g.save();
        g.graphics.setClip(0, gapY, BrowserApp.pageFlags, gapX);
        if (page.isSimpleMode() && Settings.simpleRender) {
          page.paintSimple(g);
        } else {
          boolean decorate = page.paintContent(g, flags);
          if (context != null) {
            Platform.getInstance().paintInput(g, context);
          }

          if (decorate) {
            page.paintDecorations(g);
          }

          page.paintFocus(g);
          page.paintDecorations(g);
        }

        g.restore();
        this.paintTime = (short) (int) (System.currentTimeMillis() - paintStart);
      }

      if (flags == 0 || StringUtil.hasFlag(flags, 62) || StringUtil.hasFlag(flags, 4)) {
        int barHeight;
        // A zero-height title area gets one text line plus 4 pixels while input is active.
        if ((barHeight = margins[1] - margins[0]) == 0 && Platform.getInstance().isInputActive()) {
          barHeight = StringUtil.fontHeight(fontStyle) + 4;
        }

        page.paintTitleBar(g, margins[0], BrowserApp.pageFlags, barHeight);
        Platform.getInstance().paintInputBar(g, context, margins[0], BrowserApp.pageFlags, barHeight);
        page.paintTitleOverlay(g, margins[0], BrowserApp.pageFlags, barHeight);
        if (!Platform.getInstance().isInputActive()) {
          int tabCount;
          if ((tabCount = this.tabs.size()) >= 2) {
            int tabBarHeight = screenHeight;
            int count = this.tabs.size();
            // Two tabs split the width evenly. Otherwise each inactive tab gets 10/(n*10+3) of the
            // width and the active tab takes the remainder. For example, a width of 240 with 4
            // tabs gives 10*236/43 = 54 per inactive tab and 236 - 3*54 = 74 for the active one.
            // Together they fill width - 4, with 2 pixels left at each side.
            int tabWidth = tabCount == 2 ? (BrowserApp.pageFlags - 4) / 2
                : 10 * (BrowserApp.pageFlags - 4) / (tabCount * 10 + 3);
            int activeWidth = BrowserApp.pageFlags - 4 - tabWidth * (tabCount - 1);
            int tabX = 2;
            int tabY = this.tabOffset + 2;
            int width = BrowserApp.pageFlags;
            int height = tabBounds[1] - tabBounds[0];
            String title = null;
            g.translate(0, 0);
            int[] colors;
            int colorBase;
            if (this.focusIndex != 4) {
              colors = Settings.colors;
              colorBase = 79;
            } else {
              colors = Settings.colors;
              colorBase = 93;
            }

            int[] inactiveColors = Settings.colors;
            int[] loadingColors = Settings.colors;
            g.beginLayer();
            g.save();
            g.graphics.setColor(Settings.colors[131]);
            if (connType == 2 || connType == 1) {
              g.graphics.setClip(0, 0, width, height);
              g.graphics.fillRect(0, 0, width, height);
            }

            g.graphics.setClip(0, 0, width, height);
            boolean highlight = this.focusIndex != 0 && connType != 2 && connType != 1;
            for (int i = 0; i < count; i++) {
              g.save();
              boolean selected = i == this.activeIndex;
              MenuPage tab;
              BrowserContext tabContext;
              title = null;
              if ((tab = (MenuPage) this.tabs.elementAt(i)) != null && (tabContext = tab.getContext()) != null) {
                title = tabContext.getTitle();
              }

              // narrow tabs show their number instead of the title
              String label = tabWidth <= StringUtil.fontSpacing(fontStyle) + StringUtil.stringWidth(fontStyle, "...") + 4
                  ? String.valueOf(i + 1)
                  : i == count - 1 && this.tabs.elementAt(count - 1).equals(this.currentPage) ? StringTable.get(238)
                  : StringUtil.isEmpty(title) ? StringTable.get(120) : title;
              int step = selected ? activeWidth : tabWidth;
              boolean loading = ((MenuPage) this.tabs.elementAt(i)).isLoading();
              if (selected) {
                // The selected tab is drawn one pixel higher whenever focusIndex is not 0.
                drawTabItem(g, tabX, this.focusIndex == 0 ? tabY : tabY - 1, label,
                    activeWidth, tabBarHeight, colors, highlight, selected, colorBase);
              } else if (loading) {
                drawTabItem(g, tabX, tabY, label, tabWidth, tabBarHeight, loadingColors,
                    highlight, selected, 119);
              } else {
                drawTabItem(g, tabX, tabY, label, tabWidth, tabBarHeight, inactiveColors,
                    highlight, selected, 107);
              }

              tabX += step;
              g.restore();
            }

            g.graphics.setColor(colors[colorBase + 13]);
            g.graphics.drawLine(0, tabBarHeight - 3, BrowserApp.pageFlags, tabBarHeight - 3);
            // Each frame moves tabOffset by a third of the bar height and requests another
            // repaint. Focus 8 moves it down until it reaches -2 (state 2), and focus 16 moves it
            // up to height - 4 (state 0).
            if (this.focusIndex == 8) {
              this.tabOffset -= height / 3;
              if (this.tabOffset <= -2) {
                setState((byte) 2, false);
              }

              requestRepaint(4);
            }

            if (this.focusIndex == 16) {
              this.tabOffset += height / 3;
              if (this.tabOffset >= height - 4) {
                setState((byte) 0, false);
              }

              requestRepaint(4);
            }

            if (connType == 2 || connType == 1) {
              WebClient.tabOverlay.paint(g, 0, 0, width, height, false);
            }

            g.endLayer();
            g.restore();
          }
        }

        tileBackground(g, 0, margins[0], BrowserApp.pageFlags, barHeight, false);
      }

      if (flags == 0 || StringUtil.hasFlag(flags, 2) || StringUtil.hasFlag(flags, 62) || StringUtil.hasFlag(flags, 4)
          || StringUtil.hasFlag(flags, 16)) {
        page.paintStatus(g);
      }

      if (flags == 0 || StringUtil.hasFlag(flags, 2) || StringUtil.hasFlag(flags, 62) || StringUtil.hasFlag(flags, 16)) {
        page.paintSoftkeys(g);
      }

      if (page.modalState == 1) {
        page.paintModal(g);
      }

      if (popupState != 0) {
        paintPopup(g);
      }

      if (flags != 0 && !StringUtil.hasFlag(flags, 8) && !StringUtil.hasFlag(flags, 62) && connType != 2) {
        return;
      }

      page.paintCursor(g);
    } catch (OutOfMemoryError oom) {
      isAllowed(131072);
    } catch (Throwable e) {
    } finally {
      int elapsed;
      // When a key is pending or a repaint was requested, frames are held to at least 30 ms. For
      // example, a 12 ms paint sleeps 18 ms.
      if ((page != null && keyState != 0 || this.repaintFlags != 0)
          && (elapsed = (int) (System.currentTimeMillis() - paintStart)) < 30) {
        StringUtil.sleep(30 - elapsed);
      }

      // A pending key is replayed after the frame, as a repeat while busy and as a normal dispatch
      // otherwise.
      if (keyState != 0) {
        try {
          if (isBusy()) {
            onKeyRepeat(pendingKey);
          } else {
            dispatchKey(pendingKey, 0);
          }
        } catch (Throwable e) {
        }
      } else {
        cleanup();
      }

      // Only passes that had flag 2 set update lastFullPaintTime.
      if (fullPaint) {
        lastFullPaintTime = System.currentTimeMillis();
      }
    }
  }

  /**
   * Handles pointer press at given coordinates.
   * Delegates to active MenuPage and manages UI preparation/cleanup.
   * Starts the worker thread on first use and wakes the page painter
   * when the press lands in the content area.
   *
   * @param x pointer X coordinate (screen pixels)
   * @param y pointer Y coordinate (screen pixels)
   */
  public final void onPointerPress(int x, int y) {
    // The loader thread is started on the first press.
    if (BrowserApp.loader == null) {
      (BrowserApp.loader = new TaskThread(13, this)).start();
    }

    try {
      Platform.getInstance().beginEvent();
      this.hidePopup();
      this.getActivePage().pointerPressed(x, y);
      Platform.getInstance().endEvent();
      BrowserApp.loadingFlag = false;
      BrowserApp.refreshing = false;
      MenuPage page;
      MenuItem menu;
      BrowserContext context;
      boolean wake = false;
      // The page painter is woken only when all of these hold: no menu, modal or submenu is in
      // mode 1, the page is not loading, the press lies strictly inside the content area, input is
      // inactive, and both animators are idle.
      if (BrowserApp.loader != null
          && (page = this.getActivePage()) != null
          && !((menu = page.getMenu()) != null && menu.mode == 1 || page.modalState == 1
              || page.subMenu != null && page.subMenu.mode == 1)
          && !(context = this.getActivePage().getContext()).isLoading()
          && page.pointerY > BrowserApp.gapY
          && page.pointerY < BrowserApp.gapY + BrowserApp.gapX
          && page.pointerX > 0
          && page.pointerX < 0 + BrowserApp.imageMode) {
        wake = !Platform.getInstance().isInputActive()
            && !(page.animator != null && !page.animator.isIdle())
            && !(context.animator != null && !context.animator.isIdle());
      }

      if (wake) {
        synchronized (MenuPage.paintLock) {
          MenuPage.paintLock.notify();
        }
      }
    } catch (Exception e) {
    } catch (OutOfMemoryError oom) {
      this.isAllowed(131072);
    }
  }


  /**
   * Handles pointer releases at the specified coordinates.
   *
   * @param x horizontal position of the pointer
   * @param y vertical position of the pointer
   */
  public final void onPointerRelease(int x, int y) {
    // Pending input is flushed before the release is delivered.
    if (Platform.getInstance().isInputActive()) {
      Platform.getInstance().flushInput();
    }

    try {
      Platform.getInstance().beginEvent();
      this.getActivePage().pointerReleased(x, y);
      Platform.getInstance().endEvent();
      if (!Capabilities.isMenuLocked()) {
        if (Platform.getInstance().isInputActive()) {
          Platform.getInstance().hideInput();
        }

        Capabilities.getInstance().sendEvent(18);
        Settings.resetPointer();
      }
    } catch (Exception e) {
    } catch (OutOfMemoryError oom) {
      this.isAllowed(131072);
    }
  }
}
