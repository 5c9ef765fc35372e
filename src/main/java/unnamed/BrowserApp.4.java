/*
 * Central controller of the browser: it holds the open windows (tabs of MenuPage), the display,
 * the shared command objects and several static lists, and turns menu actions into new screens,
 * page content or network requests. Screens such as lists, text boxes and forms are built on the
 * fly with this object as their command listener, while info pages are assembled as BrowserContext
 * content and attached to a MenuPage. Every URL load goes through openUrl, openUrlAt, openUrlIn
 * and openUrlWith, each adding a default, down to startRequest, which either handles the request
 * locally or builds a Worker and attaches it to the target page before starting it. Most actions
 * begin from getActivePage and assume it returns a page.
 */
package unnamed;

import cn.uc.application.app.WebClient;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import lib.Display;
import lib.Form;
import lib.TextBox;

/**
 * Registered as the listener of every list, text box and form built below, so their command
 * selections come back to this object.
 */
public final class BrowserApp extends BaseScreen implements CommandListener {
  public WebClient webClient = null;

  public Display display = null;

  /**
   * Open windows as MenuPage objects, initial capacity 4; closeOtherWindows and clearSelected walk
   * it by index.
   */
  public Vector tabs = new Vector<>(4);

  public MenuPage currentPage = null;

  //-------------------------------------------------------------------------
  //
  // state variables
  //
  //-------------------------------------------------------------------------

  public byte currentWindowIndex = -1;
  /**
   * Index in tabs of the window that closeOtherWindows keeps open.
   */
  public int activeIndex = -1;
  public byte flags;

  public static int[] offsets;
  public static int[] heights;
  public static int offsetCount;

  private boolean hasSavedLink = false;

  public Vector favorites = null;

  private static boolean autoUpdating;

  public static Vector bookmarks;
  /**
   * Strings listed by showUrlList; when empty that method shows a message instead of a list.
   */
  private static Vector currentFormtags;
  private static Vector blockedUrls;

  /**
   * Strings listed by showDownloadList; emptied, together with blockedUrls, when clearSelected is
   * given its second flag.
   */
  private static Vector downloadList;

  private static String lastError;

  private String inputText = "";

  public Stack pageStack = new Stack<>();

  private static byte defaultSize;

  public Image[] icons = new Image[21];

  public static Hashtable imageCache;

  public static long lastLoadTime;

  private boolean busy = false;
  public static boolean initialized;
  public static long startTime;
  public static boolean firstRun;

  /**
   * Created with string 255 and command code -1 when the object is constructed.
   */
  public Command2 backCommandItem = new Command2(StringTable.get(255), (short) -1);
  public Command2 selectCommand;
  private Command confirmCommand;
  public Command2 menuCommand;
  public Command2 menuSelectCommand;
  public Command2 menuBackCommand;
  private Command okCommand;
  private Command searchCommand;
  private Command zoomCommand;
  private Command cancelCommand;
  public Command backCommand;
  public Command deleteCommand;
  public Command backCommand2;
  private Command editCommand;
  public Command clearCommand;
  private Command backCommand3;
  private Command reloadCommand;
  public Command exitCommand;

  public static int activeRequests;
  public static int pageId;

  /**
   * Flips Settings.viewMode between 0 and 1, reshows or reloads the active page, refreshes every
   * page and persists the setting.
   */
  public final void toggleMode() {
    if (Settings.viewMode == 0) {
      Settings.viewMode = 1;
      final MenuPage page = getActivePage();
      final BrowserContext context = page.getContext();
      // A context with no layout is rebuilt and prepared first, so showContext receives a laid-out
      // context.
      if (context.layout == null) {
        context.model.rebuild();
        prepareContext(context, 0);
      }
      showMessage(StringTable.get(367), null);
      showContext(page, context, false);
      MenuPage.refreshAll();
      Settings.commit();
      refresh();
    } else {
      Settings.viewMode = 0;
      // Going back to mode 0 reloads the current page through the shared browser instance instead
      // of reusing the prepared context.
      WebClient.browser.openCurrentPage();
      showMessage(StringTable.get(368), null);
      MenuPage.refreshAll();
      Settings.commit();
    }
    refresh();
  }

  /**
   * Shows the notice only in view mode 0, when not limited, for the active page whose content is
   * complete; noticeCount, saved through Settings.save, caps it at five showings overall, and
   * defaultSize caps it at one per run.
   */
  public final void maybeShowNotice(MenuPage page) {
    BrowserContext context;
    if (Settings.viewMode == 0 && !App.isLimited()) {
      if (page != null && page == WebClient.browser.getActivePage()) {
        context = page.getContext();
        if (context != null && context.isComplete() && defaultSize == 0) {
          if (Settings.noticeCount < 5) {
            showMessage(StringTable.get(370), null);
            Settings.noticeCount++;
            defaultSize = (byte) 1;
            Settings.save();
          }
        }
      }
    }
  }

  private void toggleSetting() {
    // The message is chosen before toggle(), so it reflects the state that is being switched away
    // from.
    showMessage(StringTable.get(Platform.getInstance().isActive() ? 110 : 111), null);
    Platform.getInstance().toggle();
  }

  /**
   * The source is an Object[] holding a request array, a target array and an optional text; a null
   * source does nothing.
   */
  private void openSavedPage(final Object commandSource) {
    final Object[] values = (Object[]) commandSource;
    if (values == null) return;

    Object[] requestVector = (Object[]) values[0];

    // Optional text is filled into the Object[] in request slot 13, and the slot is then set to
    // null before the request is started.
    if (values.length > 2 && values[2] != null) {
      final String s = (String) values[2];
      TextUtil.fill((Object[])requestVector[13], s);
      requestVector[13] = null;
    }

    // The request is started only when its URL in slot 0 has text.
    if (StringUtil.hasText((String) requestVector[0])) {
      final Object[] requestValues = (Object[]) values[1];
      startRequest(requestVector, requestValues);
    }
  }

  /**
   * Uses the given context, or the active page's context when value is null, and copies its
   * setting pairs into Settings.
   */
  private void applySettings(final Object value) {
    final MenuPage page = getActivePage();
    BrowserContext context = (value == null) ? page.getContext() : (BrowserContext)value;

    if (context != null) {
        // Two parallel arrays: row 0 holds keys, row 1 the matching values at the same index.
        final String[][] obj = context.model.getSettingPairs();
              // Each key sets one setting; numeric values go through Byte.parseByte, which throws
              // NumberFormatException on non-numeric text, while flag keys treat an empty value as
              // off and any other text as on, so key "21" with "" calls disableOption(0).
              for (int i = 0; i < obj[0].length; ++i) {
                  if ("1".equals(obj[0][i])) {
                      final byte parsed = Byte.parseByte(obj[1][i]);
                      if (parsed != Settings.fontSize) {
                          Settings.fontSize = parsed;
                      }
                  } else if ("3".equals(obj[0][i])) {
                      // lastDisplayLevel keeps the last nonzero level: the pair "3"/"0" sets
                      // displayLevel to 0 and leaves lastDisplayLevel unchanged.
                      if (Byte.parseByte(obj[1][i]) != 0 && Settings.lastDisplayLevel != Byte.parseByte(obj[1][i])) {
                          Settings.lastDisplayLevel = Byte.parseByte(obj[1][i]);
                      }
                      Settings.displayLevel = Byte.parseByte(obj[1][i]);
                  } else if ("12".equals(obj[0][i])) {
                      Settings.scrollStep = Byte.parseByte(obj[1][i]);
                  } else if ("13".equals(obj[0][i])) {
                      Settings.preloadMode = Byte.parseByte(obj[1][i]);
                  } else if ("2".equals(obj[0][i])) {
                      Settings.pageMode = Byte.parseByte(obj[1][i]);
                  } else if ("21".equals(obj[0][i])) {
                      if ("".equals(obj[1][i])) {
                          Settings.disableOption(0);
                      }
                      else {
                          Settings.enableOption(0);
                      }
                  } else if ("22".equals(obj[0][i])) {
                      if ("".equals(obj[1][i])) {
                          Settings.disableOption(1);
                      }
                      else {
                          Settings.enableOption(1);
                      }
                  } else if ("24".equals(obj[0][i])) {
                      Settings.showStatusBar = !obj[1][i].equals("");
                  } else if ("6".equals(obj[0][i])) {
                      Settings.imageMode = !obj[1][i].equals("");
                  } else if ("ext:bh_bt".equals(obj[0][i])) {
                      Settings.buttonStyle = Byte.parseByte(obj[1][i]);
                  } else if ("14".equals(obj[0][i])) {
                      Settings.encoding = Byte.parseByte(obj[1][i]);
                  } else if ("12".equals(obj[0][i])) {
                      Settings.scrollStep = Byte.parseByte(obj[1][i]);
                  } else if ("20".equals(obj[0][i])) {
                      Settings.autoFit = (byte)(obj[1][i].equals("") ? 0 : 1);
                  } else if ("25".equals(obj[0][i])) {
                      // Inverted compared with the flags above: an empty value sets hideTips to
                      // true.
                      Settings.hideTips = obj[1][i].equals("");
                  } else if ("ext:bh_uz".equals(obj[0][i])) {
                      Settings.zoomEnabled = !obj[1][i].equals("");
                  } else if ("18".equals(obj[0][i])) {
                      Settings.timeoutLevel = Byte.parseByte(obj[1][i]);
                  }
              }
              // Commit, slot reset and cleanup run only when a context was found; the refresh
              // steps after the block run in either case.
              Settings.commit();
              this.resetPageSlots();
              this.cleanup();
              StringUtil.update();
    }
    MenuPage.refreshAll();
    showMessage(StringTable.get(206), null);
    // Always refreshes the active page, even when a different context was passed in, so an active
    // page must exist.
    page.refreshContent();
    refresh();
  }

  /**
   * Shows the zoom-level list for the visible page, or else shows its data as an image.
   */
  private void showZoomMenu() {
    // Both a visible page and its context are required; otherwise nothing is shown.
    final MenuPage page = getVisiblePage();
    final BrowserContext context = page == null ? null : page.getContext();
    if (page == null || context == null) return;
    // The five entries are indices 0 to 4, with index 0 preselected.
    if (context.isZoomable()) {
      final SelectList zoomList = new SelectList(StringTable.get(40));
      zoomList.append("100%", null);
      zoomList.append("300%", null);
      zoomList.append("500%", null);
      zoomList.append(StringTable.get(83), null);
      zoomList.append(StringTable.get(82), null);
      zoomList.setSelectedIndex(0, true);
      zoomList.addCommand(zoomCommand);
      zoomList.addCommand(clearCommand);
      zoomList.setCommandListener(this);
      display.setCurrent(zoomList);
      refresh();
    } else {
      showImage(page, context.getData(), context.getUrl());
    }
  }

  /**
   * Adds the active page's title and request URL to the link store with kind 8; nothing happens
   * while the page is loading or has no context.
   */
  private void downloadCurrent() {
    final MenuPage page = getActivePage();
    final BrowserContext context = page.getContext();
    if (page.isLoading() || context == null) return;
    final String title = context.getTitle();
    final String url = context.requestUrl;
    getLinkStore().add(title, url, null, 8);
  }

  /**
   * Works only when more than one window exists and the active page is not currentPage.
   */
  private void closeOtherWindows() {
    final MenuPage currentPage = getActivePage();
    if (tabs.size() > 1 && currentPage != this.currentPage) {
      // Counts down so that closing a window does not shift the indices still to be visited; with
      // three tabs and activeIndex 1 it closes 2 and then 0.
      for (int i = tabs.size() - 1; i >= 0; i--) {
        if (i != this.activeIndex) {
          closeWindow(i);
        }
      }
      currentPage.relayout();
    }
    refresh();
  }

  /**
   * Saves the active context's raw bytes under a file name taken from its URL; empty data returns
   * early and any exception is swallowed, so failures show nothing.
   */
  private void saveDownload() {
    byte[] data;
    BrowserContext context;
    int itemIndex;
    try {
      context = getActivePage().getContext();
      data = context.getData();
      if (data == null || data.length == 0) return;
      String url = context.getUrl();
      String prefix = "ext:ds";
      if (url != null) {
        // Keeps the last path segment and drops the query, so a URL ending in /img/b.jpg?x=1 gives
        // b.jpg.
        url = url.substring(url.lastIndexOf('/') + 1);
        if ((itemIndex = url.indexOf('?')) != -1) {
          url = url.substring(0, itemIndex);
        }
      }
      byte[] encodedUrl = StringUtil.toBytes(url);
      // The bytes are placed in the visible page's pendingData before saveResource is called for
      // the active page.
      getVisiblePage().pendingData = data;
      byte[] encodedPath = StringUtil.toBytes(StringTable.get(19));
      saveResource(getActivePage(), encodedPath, encodedUrl, prefix, false);
    } catch (Exception e) {
    }
  }

  /**
   * Reloads the resources of the active context only if the page, context and resourceKey exist,
   * the context is not cancelled and flag 18 is not set.
   */
  private void reloadImages() {
    final MenuPage currentPage;
    final BrowserContext context;
    if ((currentPage = getActivePage()) == null) return;
    if ((context = currentPage.getContext()) == null) return;
    if (context.resourceKey == null) return;
    if (context.isCancelled()) return;
    if (context.hasFlag(18)) return;
    // The key is marked with 1 before load is given this object and the page.
    context.model.mark(context.resourceKey, (byte)1);
    context.model.load(context.resourceKey, this, currentPage);
  }

  /**
   * The index is narrowed to a byte, so values over 127 wrap (200 becomes -56); an overlay takes
   * the action before the context's handler, and the handler is reached only when no overlay is
   * present.
   */
  private final void forwardAction(int index, Object value) {
    final MenuPage page = getActivePage();
    byte code = (byte) index;
    if (page.hasOverlay()) {
      page.overlay.handle(code, value);
      return;
    }
    // Without an overlay the page must have a context, because hasHandler is called on it
    // directly.
    final BrowserContext context = page.getContext();
    if (context.hasHandler()) {
      context.handler.dispatch(code, value);
    }
  }

  /**
   * Does nothing for currentPage; pages showing an overlay are not relaid out.
   */
  private void switchWindow() {
    final MenuPage currentPage;
    if ((currentPage = getActivePage()) == this.currentPage) return;
    if (!currentPage.hasOverlay()) {
      currentPage.setPageMode(getPageMode());
      currentPage.relayout();
      refresh();
    }
  }

  /**
   * Displays the info panel for the current page
   */
  private final void showPageInfo() {
    App.updateStats();
    final BrowserContext context = newInfoContext();
    final BrowserContext source = getVisiblePage().getContext();

    context.setId("ext:pg_attribute");
    context.setTitle(StringTable.get(56));

    // The colour is written as hex into a CSS rule, so 0x336699 gives "color:#336699;", and each
    // label and value row uses it.
    final int color = Settings.colors[150];
    final String colorObj = "color:#" + Integer.toHexString(color) + ";";
    context.setStyle(colorObj);
    context.appendText(StringTable.get(65).toCharArray());
    context.setStyle(colorObj);
    final String title = source.getTitle();
    // A null title is shown as a single space, so the row is still drawn.
    context.appendText(title == null ? " ".toCharArray() : title.toCharArray());
    context.newLine();

    // Request and base URLs are hidden when LinkParser marks them internal; the page URL at 359 is
    // shown without that check.
    String url = source.requestUrl;
    if(url != null && LinkParser.isInternal(url)) url = null;
    if (StringUtil.hasText(url)) {
        appendLinkRow(context, StringTable.get(62), url, color);
    }

    final String pageUrl = source.getUrl();
    if (StringUtil.hasText(pageUrl)) {
      appendLinkRow(context, StringTable.get(63), pageUrl, color);
    }

    String base = source.getBaseUrl();
    if (base != null && LinkParser.isInternal(base)) base = null;
    if (StringUtil.hasText(base)) {
        appendLinkRow(context, StringTable.get(64), base, color);
    }

    appendTextRow(context, StringTable.get(66), String.valueOf(source.getSize()), color);
    appendTextRow(context, StringTable.get(68),StringUtil.formatSize(App.getReceivedBytes()),color);
    appendTextRow(context, StringTable.get(69),StringUtil.formatSize(App.getSentBytes()),color);

    // The finished info context is pushed onto the active page with mode 1 rather than replacing
    // its content.
    completeInfo(context);

    MenuPage page = getActivePage();
    page.pushContext(context, 1);
    refresh();
  }

  /**
   * Shows raw image bytes as a one-image page; it returns silently on null data, on a width or
   * height that is not positive, or on any exception.
   */
  public final void showImage(MenuPage page, byte[] data, String name) {
    if (data == null) {
      return;
    }
    try {
      byte[] encodedName = StringUtil.toBytes(name);
      int[] size;
      if ((size = StringUtil.getImageSize(data))[0] <= 0 || size[1] <= 0) {
        return;
      }
      final BrowserContext context = BrowserContext.create();
      context.setType(3);
      context.width = (short) size[0];
      // Horizontal extent uses maxOffset only when the image is wider than the viewport, and 0
      // otherwise.
      context.setExtent(context.width, context.width > context.viewportWidth ? (int) context.maxOffset : 0);
      // Opening calls are paired with closing calls in reverse order (begin/end,
      // beginBlock/endBlock, openTag/closeTag).
      context.begin();
      context.beginBlock();
      context.openTag("img", null);
      context.addImage(encodedName, null, data);
      context.closeTag();
      context.endBlock();
      context.end();
      page.setContext(context);
      page.relayout();
      refresh();
    } catch (Exception e) {
    }
  }

  /**
   * Opens a new window with code -1 and fills it with six rows, each an 18 by 18 icon plus a
   * label.
   */
  private final void showPrivacyMenu() {
    final MenuPage page = new MenuPage(this, (byte) -1);
    page.setCommands(menuSelectCommand, menuBackCommand);
    final BrowserContext context = BrowserContext.create();
    context.setLayout(2);
    page.setContext(context);
    addWindow(page);
    context.setTitle(StringTable.get(239));
    context.begin();
    context.setStyle("padding-left:4px;padding-top:4px;");
    context.beginBlock();
    byte[] pageCache = StringUtil.toBytes("ext:page_cache");
    // The same id bytes serve as the three name arguments, and the matching Settings.entryIds
    // element supplies that row's value.
    context.addIcon(0, pageCache, pageCache, pageCache, 18, 18, Settings.entryIds[0], false, false, false);
    context.addLabel(StringTable.get(72));
    context.newLine();
    byte[] inputHistory = StringUtil.toBytes("ext:input_history");
    context.addIcon(0, inputHistory, inputHistory, inputHistory, 18, 18, Settings.entryIds[1], false, false, false);
    context.addLabel(StringTable.get(73));
    context.newLine();
    byte[] accessHistory = StringUtil.toBytes("ext:access_history");
    context.addIcon(0, accessHistory, accessHistory, accessHistory, 18, 18, Settings.entryIds[2], false, false, false);
    context.addLabel(StringTable.get(74));
    context.newLine();
    byte[] flowRate = StringUtil.toBytes("ext:access_flow_rate");
    context.addIcon(0, flowRate, flowRate, flowRate, 18, 18, Settings.entryIds[3], false, false, false);
    context.addLabel(StringTable.get(75));
    context.newLine();
    byte[] cookies = StringUtil.toBytes("ext:cookies");
    context.addIcon(0, cookies, cookies, cookies, 18, 18, Settings.entryIds[4], false, false, false);
    context.addLabel(StringTable.get(76));
    context.newLine();
    byte[] formPassword = StringUtil.toBytes("ext:form_password");
    context.addIcon(0, formPassword, formPassword, formPassword, 18, 18, Settings.entryIds[5], false, false, false);
    context.addLabel(StringTable.get(212));
    context.newLine();
    context.endBlock();
    context.end();
    refresh();
  }

  private final void showPhoneNumberBox(String value) {
    // A null result from the conversion leaves the box empty; input is limited to 512 characters
    // with the PHONENUMBER constraint.
    String str = StringUtil.toPhoneNumber(value);
    final TextBox textBox = new TextBox("PHONE NUMBER", (str == null) ? "" : str, 512, TextField.PHONENUMBER);
    textBox.addCommand(new Command2(StringTable.get(242), (short)800));
    textBox.addCommand(this.clearCommand);
    textBox.setCommandListener(this);
    this.display.setCurrent(textBox);
  }

  /**
   * An empty list shows a message instead; longer entries are cut to their first 100 characters
   * for display, and command codes 700 and 603 are attached.
   */
  private final void showDownloadList() {
    if (downloadList.size() == 0) {
      showMessage(StringTable.get(61), null);
      return;
    }
    String str;
    final SelectList list = new SelectList(StringTable.get(73));
    for (int i = 0; i < downloadList.size(); i++) {
      str = (String)downloadList.elementAt(i);
      if (str.length() > 100) {
        str = str.substring(0, 100);
      }
      list.append(str, null);
    }
    list.setSelectedIndex(0, true);
    list.addCommand(new Command2(StringTable.get(22), (short) 700, 4, 1));
    list.addCommand(new Command2(StringTable.get(5), (short) 603, 3, 4));
    list.setCommandListener(this);
    this.display.setCurrent(list);
  }

  /**
   * Same layout as showDownloadList, but its first command carries code 900.
   */
  private final void showBlockedUrls() {
    if (blockedUrls.size() == 0) {
      showMessage(StringTable.get(61), null);
      return;
    }
    String str;
    final SelectList list = new SelectList(StringTable.get(73));
    for (int i = 0; i < blockedUrls.size(); i++) {
      str = (String)blockedUrls.elementAt(i);
      if (str.length() > 100) {
        str = str.substring(0, 100);
      }
      list.append(str, null);
    }
    list.setSelectedIndex(0, true);
    list.addCommand(new Command2(StringTable.get(22), (short) 900, 4, 1));
    list.addCommand(new Command2(StringTable.get(5), (short) 603, 3, 4));
    list.setCommandListener(this);
    this.display.setCurrent(list);
  }

  private final void showBookmarks() {
    showUrlList(0);
  }

  /**
   * An argument of 0 adds the 600 command and the 603 command; any other value attaches
   * clearCommand instead.
   */
  private final void showUrlList(final int bookmarks) {
    int i = 0;
    if (BrowserApp.currentFormtags.size() == 0) {
      showMessage(StringTable.get(53), null);
      return;
    }
    String s;
    final SelectList select = new SelectList(StringTable.get(54));
    while (i < BrowserApp.currentFormtags.size()) {
      // Entries pass through toDisplayText before being cut to 100 characters.
      s = StringUtil.toDisplayText((String)BrowserApp.currentFormtags.elementAt(i));
      if (s.length() > 100) {
        s = s.substring(0, 100);
      }
      select.append(s, null);
      ++i;
    }
    select.setSelectedIndex(0, true);
    if (bookmarks == 0) {
      select.addCommand(new Command2(StringTable.get(22), (short) 600, 4, 1));
    }
    select.addCommand(new Command2(StringTable.get(9), (short) 604, 4, 1));
    select.addCommand(new Command2(StringTable.get(13), (short) 601, 4, 1));
    select.addCommand(new Command2(StringTable.get(55), (short) 602, 4, 1));
    if (bookmarks == 0) {
      select.addCommand(new Command2(StringTable.get(5), (short) 603, 3, 1));
    }
    else {
      select.addCommand(this.clearCommand);
    }
    select.setCommandListener(this);
    this.display.setCurrent(select);
  }

  private final void showPageInfoPanel() {
    final BrowserContext context = getActivePage().getContext();
    // Pages of kind 1 load the panel with 4, all others with 0.
    final int cmd = (context.getKind() == 1) ? 4 : 0;
    String title;
    String url;
    try {
      title = context.getTitle();
      url = context.requestUrl;
    }
    catch (Exception ex) {
      title = null;
      url = null;
    }
    // The new window with code 5 is added first; the panel is loaded only after it and an empty
    // context are attached.
    final MenuPage page = new MenuPage(this, (byte)5);
    addWindow(page);
    final BrowserContext resultHandler = BrowserContext.create();
    final ListPanel listPanel = new ListPanel(this, page);
    listPanel.init();
    page.setPanel(listPanel);
    page.setContext(resultHandler);
    listPanel.load(cmd, title, url);
    this.refresh();
  }

  /**
   * Starts a new request for the given context on the active page.
   *
   * @param context BrowserContext whose request is started again
   */
  public final void openPage(BrowserContext context) {
    MenuPage page;
    // Nothing happens while an overlay is shown, or when the context is null, has no stored
    // request, or has flag 14 set.
    if (!(page = getActivePage()).hasOverlay()) {
      if (context == null || context.request == null || context.hasFlag(14)) return;
      MenuPage.remember(context);
      // The worker reuses the context's requestUrl and kind; startRequest stores the request at
      // 782, which is what makes this restart possible.
      final Worker worker = new Worker(this, page, context, context.requestUrl, 0, null, null, null, null, null, context.getKind(), null, 0);
      page.setWorker(worker);
      worker.start();
    }
  }

  private void openCurrentPage() {
    final MenuPage currentPage = getActivePage();
    openPage(currentPage.getContext());
  }

  /**
   * Requests the full-size version of the current page's image.
   * @param zoom
   */
  private final void openFullImage(int zoom) {
    // With no URL the active window is closed and the display updated instead of sending a
    // request.
    String url = getActivePage().getContext().getUrl();

    if (url == null) {
      closeActiveWindow();
      updateDisplay();
      return;
    }

    // Index 3 becomes 999 and 4 or more becomes 99; the other indices map to 1 + 2 × zoom, so 0, 1
    // and 2 give 1, 3 and 5.
    if (zoom == 3) {
      zoom = 999;
    } else if (zoom >= 4) {
      zoom = 99;
    }
    final int level = zoom != 99 && zoom != 999 ? 1 + (zoom << 1) : zoom;

    final Object[] request = TextUtil.createCommand(
      new String[]{"command", "url", "zoom"},
      new String[]{"fullimg", url, String.valueOf(level)}
    );
    // The result is loaded into a new type 3 context on the active page.
    final BrowserContext context = TextUtil.newContext(0);
    context.setType(3);
    startRequest(request, TextUtil.createTarget(getActivePage(), 3, context));

    updateDisplay();
  }

  /**
   * Clears the data chosen by the six flags in {@code typeFlags}.
   */
  public final void clearSelected(final boolean[] typeFlags) {
    // The array must hold six entries; a shorter one throws, is caught at 672, and the method
    // returns without a message.
    try {
      boolean clearImages = typeFlags[0];
      boolean clearDownloads = typeFlags[1];
      boolean clearBookmarks = typeFlags[2];
      boolean clearHistory = typeFlags[3];
      boolean clearCookies = typeFlags[4];
      boolean clearForms = typeFlags[5];

      // v is 1 when any flag is set; it only decides whether the message at 667 is shown.
      int v = (clearImages || clearDownloads || clearBookmarks || clearHistory || clearCookies || clearForms) ? 1 : 0;

      // All workers are cancelled even when no flag is set.
      Worker.cancelAll();
      if (clearImages) { // release the resources of every page but currentPage
        final int tabCount = tabs.size();
        for (int i = 0; i < tabCount; ++i) {
          MenuPage page;
          if ((page = (MenuPage)tabs.elementAt(i)) != currentPage) {
            // Bits 1, 2 and 4 of the mask checked by isFlagSet decide whether images, media or
            // cache are released.
            if (StringUtil.isFlagSet(1, 1)) page.releaseImages();
            if (StringUtil.isFlagSet(1, 2)) page.releaseMedia();
            if (StringUtil.isFlagSet(1, 4)) page.releaseCache();
          }
        }
        final int tabCount2 = tabs.size();
        for (int i = 0; i < tabCount2; ++i) {
          MenuPage page = (MenuPage)tabs.elementAt(i);
          // Only pages with no running task are relaid out after the release.
          if (page != currentPage && page.task == null) {
            page.relayout();
          }
        }
      }
      if (clearDownloads) {
        BrowserApp.downloadList.removeAllElements();
        BrowserApp.downloadList.trimToSize();
        blockedUrls.removeAllElements();
        blockedUrls.trimToSize();
      }
      if (clearBookmarks) {
        // With the third flag, lastError is emptied along with the bookmarks list.
        BrowserApp.lastError = "";
        BrowserApp.bookmarks.removeAllElements();
        BrowserApp.bookmarks.trimToSize();
      }
      if (clearHistory) {
        BrowserApp.pageId = 0;
      }
      if (clearCookies) {
        CookieStore.getInstance().clear();
        // After the cookie store is cleared, the "u:cc" URL is loaded on the active page.
        this.openUrlAt("u:cc", 0);
      }
      if (clearForms) {
        TextUtil.clearSaved();
      }
      if (v != 0) {
        showMessage(StringTable.get(77), this);
        Worker.activeCount = 0;
      }
    }
    catch (Throwable t) {
      return;
    }
  }

  private final void showEditUrl() {
    final Form form = new Form(StringTable.get(46));
    // Prefers the platform's saved text and falls back to the active page's display URL.
    String url = Platform.getInstance().getSavedText();
    if (StringUtil.isEmpty(url)) {
      final MenuPage currentPage = getActivePage();
      url = currentPage.getContext().getDisplayUrl();
    }
    String text = StringUtil.isEmpty(url) ? "" : url;
    // Text longer than 1024 characters is cut to its first 1023, which fits the field's 1024
    // limit.
    if (text.length() > 1024) {
      text = text.substring(0, 1023);
    }
    form.append(new TextField("", text, 1024, TextField.ANY));
    form.addCommand(okCommand);
    form.addCommand(backCommand2);
    form.addCommand(cancelCommand);
    form.addCommand(backCommand);
    form.addCommand(deleteCommand);
    form.addCommand(reloadCommand);
    form.setCommandListener(this);

    try {
      // Adds a choice group of link store entries, whose element 0 is the name and element 2 the
      // icon; the last entry matching selectedName is preselected.
      if (getLinkStore().entries != null && getLinkStore().entries.size() != 0) {
        final ChoiceGroup choiceGroup = new ChoiceGroup(StringTable.get(79), 1);
        form.append(choiceGroup);
        final int size = getLinkStore().entries.size();
        int selected = 0;
        for (int i = 0; i < size; i++) {
          final Object[] array = (Object[])getLinkStore().entries.elementAt(i);
          final String string = (String)array[0];
          choiceGroup.append(string, (Image)array[2]);
          if (string.equals(getLinkStore().selectedName)) {
            selected = i;
          }
        }
        // The modulo keeps the index inside 0..size-1; an exception anywhere in this block is
        // swallowed, so the form is still shown.
        choiceGroup.setSelectedIndex(selected % size, true);
      }
    }
    catch (Exception ex) {}
    display.setCurrent(form);
  }

  private final void showTextInput() {
    // Prefilled with the stored inputText and limited to 512 characters.
    final TextBox textBox = new TextBox(StringTable.get(240), this.inputText, 512, TextField.ANY);
    textBox.addCommand(this.searchCommand);
    textBox.addCommand(this.clearCommand);
    textBox.addCommand(this.deleteCommand);
    textBox.addCommand(this.backCommand2);
    textBox.addCommand(this.backCommand);
    textBox.setCommandListener(this);
    this.display.setCurrent(textBox);
  }

  /**
   * The new image mode is committed, then caches and page slots are cleared before every page is
   * refreshed.
   */
  private void toggleImageMode() {
    Settings.imageMode = !Settings.imageMode;
    Settings.commit();
    cleanup();
    resetPageSlots();
    MenuPage.refreshAll();
    setState((byte) 0, false);
    refresh();
  }

  /**
   * openUrl, openUrlAt and openUrlIn each fill one default with 0 (and openUrlAt the active page)
   * before openUrlWith builds the request and target arrays.
   */
  public final void openUrl(final String string) {
    this.openUrlAt(string, 0);
  }

  public final void openUrlAt(final String url, final int n) {
    openUrlIn(url, n, 0, getActivePage());
  }

  public final void openUrlIn(final String url, final int n, final int n2, final MenuPage menuPage) {
    openUrlWith(url, n, n2, menuPage, 0);
  }

  public final void openUrlWith(final String url, final int n, final int n2, final MenuPage menuPage, final int n3) {
    startRequest(
      TextUtil.createRequest(url, n, n3),
      TextUtil.createTarget(menuPage, n2, TextUtil.newContext(n))
    );
  }

  /**
   * Request slots read here: 0 URL, 2, 3 extra, 5 to 8 string arrays, 9 int codes, 10, 11
   * downloader; target slots: 0 page, 1 source context, 3 context that receives the result.
   */
  public final void startRequest(final Object[] request, final Object[] target) {
    isAllowed(131072);
    Worker worker;
      // Requests handled by handleLocally create no worker, and nothing is started.
      if (handleLocally(request, target)) {
          worker = null;
      }
      else {
          final String url = (String)request[0];
          final String s2 = (String)request[2];
          final String extra = (String)request[3];
          final String[] array3 = (String[])request[5];
          final String[] array4 = (String[])request[6];
          final String[] array5 = (String[])request[7];
          final String[] array6 = (String[])request[8];
          final int[] codes = (int[])request[9];
          final String s4 = (String)request[10];
          final int n = codes[2];
          final int n2 = codes[1];
          final int encoding = codes[3];
          final Downloader downloader = (Downloader)request[11];
          final MenuPage menuPage = (MenuPage)target[0];
          final BrowserContext browserContext = (BrowserContext)target[1];
          final BrowserContext targetContext = (BrowserContext)target[3];
          // codes[0] is rewritten in place from the URL, whether the source context is sticky
          // (false when it is null) and codes[2].
          codes[0] = TextUtil.adjustFlags(codes[0], url, browserContext != null && browserContext.isSticky(), (byte)n);
          // The request is stored on the receiving context so openPage can start it again later.
          targetContext.request = request;
          // Encoding -1 sends an empty content type, 0 sends urlencoded and any other value sends
          // multipart.
          worker = new Worker(this, menuPage, targetContext, url, n, array3, array4, array5, array6, new String[] { s4, (encoding == -1) ? "" : ((encoding == 0) ? "application/x-www-form-urlencoded" : "multipart/form-data"), s2 }, codes[0], browserContext, n2);
          worker.extra = extra;
          // A downloader is attached only when it reports ready.
          if (downloader != null && downloader.isReady()) {
            worker.downloader = downloader;
          }
          // A foreground worker resets the page status and becomes its worker; any other worker is
          // parked in pendingWorker.
          if (worker.isForeground()) {
            menuPage.setStatus(0);
            menuPage.setWorker(worker);
          }
          else {
            menuPage.pendingWorker = worker;
          }
      }
    // Both foreground and parked workers are started here.
    if (worker != null) {
        worker.start();
    }
  }
}
