/*
 * Sets up the main screen of a page-viewing client: it probes the display's capabilities, works
 * out channel and build properties, builds the option menu tree and command set, and then either
 * restarts or resumes navigation through its Navigator. setupScreen runs updateDeviceFlags before
 * recalcLayout, because recalcLayout reads the font style and the connType that updateDeviceFlags
 * stores. recalcLayout fills static layout values (screenWidth, gapX, barBounds, margins,
 * tabBounds and others) that buildFavorites later reads to size its forms. The favorites vector
 * holds entries of the form {key, icon, form}. buildFavorites, layoutSlots, createStartPage,
 * refreshFavor and indexOfPage all read or change that vector, and createStartPage hands the same
 * vector to the start-page form. Most entry points catch and discard every exception, so a failure
 * partway through leaves the state set up to that point.
 */
package unnamed;

import cn.uc.application.app.WebClient;

import com.nokia.mid.ui.DeviceControl;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Timer;
import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;

import lib.Display;

public final class BrowserApp extends BaseScreen implements CommandListener {
   public WebClient webClient = null;
   public Display display = null;
   /**
    * Open tabs; when there is more than one, recalcLayout reserves a tab strip and makes rows
    * taller on large screens.
    */
   public Vector tabs = new Vector(4);
   public Page currentPage = null;
   public byte currentWindowIndex = -1;
   public int activeIndex = -1;
   /**
    * Last font/OS code copied from IoUtil.osCode by updateDeviceFlags; recalcLayout uses it to
    * measure line height.
    */
   public static byte fontStyle;
   private int statusCode = 0;
   /**
    * Set to 1 by updateDeviceFlags when fontStyle changes from an earlier value other than -1.
    */
   public byte flags;
   /**
    * Layout variant picked by updateDeviceFlags: 4 or 1 with background support (normal or
    * compact), 0 or 2 without; each value has its own case in recalcLayout.
    */
   public static byte connType;
   public static int[] palette;
   public static int[] colorTable;
   public static int backgroundColor;
   private boolean hasSavedLink = false;
   public String defaultTitle = StringTable.get(134);
   public MenuItem history = null;
   public MenuItem currentPage2 = null;
   /**
    * Entries are Object[]{String key, Image icon, Form2 form}; the position of an entry is also
    * the id of its node in the currentPage2 menu.
    */
   public Vector favorites = null;
   /**
    * Slot order built by layoutSlots: position holds the entry index, filled from the middle
    * outward.
    */
   public byte[] dataBuffer = null;
   private static boolean autoUpdating;
   public static Form2 activeWriter;
   public static Vector bookmarks;
   private static Vector bookmarkList;
   private static Vector blockedUrls;
   private static Vector downloadList;
   private static String lastError;
   private String inputText = "";
   private static long lastDragTime;
   public Stack backStack = new Stack();
   private static long lastCheckTime;
   private static boolean initialized;
   private static byte defaultSize;
   public Hashtable cacheMap = null;
   public Image[] icons = new Image[21];
   int slotStart = 0;
   int slotEnd = 0;
   int[] slotRange = new int[2];
   public static Hashtable imageCache;
   public short scrollPos = 0;
   public static long lastLoadTime;
   private boolean busy = false;
   public static boolean refreshing;
   public static boolean loadingFlag;
   private static Ticker loader;
   public static long deadline;
   public static boolean dirty;
   private static long timeout;
   public Command2 startItem = new Command2(StringTable.get(4), (short) -1);
   public Command2 dismissItem = new Command2(StringTable.get(86), (short) -1);
   public Command2 optionItem = new Command2(StringTable.get(255), (short) -1);
   public Command2 homeItem;
   public Command2 okItem;
   public Command2 cancelItem;
   public Command2 forwardItem;
   public Command2 bookmarkForm;
   public Command2 searchItem;
   public Command2 copyItem;
   public Command2 menuA;
   private Command confirmCommand;
   public Command2 detailList;
   public Command2 deleteItem;
   public Command2 renameItem;
   public Command2 cacheItem;
   public Command2 editForm;
   public Command pasteCommand;
   private Command selectCommand;
   private Command okCommand2;
   private Command searchCommand;
   private Command zoomCommand;
   private Command closeCommand;
   private Command saveCommand;
   private Command cancelCommand;
   public Command backCommand;
   public Command deleteCommand;
   public Command backCommand2;
   private Command exitCommand2;
   public Command clearCommand;
   private Command backCommand3;
   private Command reloadCommand;
   private Command stopCommand;
   public Command goCommand;
   public Command exitCommand;
   private static int[] iconIds;
   private static byte[] lightLevels;
   private ItemSet itemSet = null;
   private int pendingKey = 0;
   private byte keyState = 0;
   public static int pageCount;
   private char[] textBuffer = new char[3];
   private static byte sizeMode;
   public byte focusIndex = 0;
   private int lastPageState = -2;
   private static byte stateShown;
   private static byte stateHiding;
   private static byte stateHidden;
   private static byte popupState;
   private static Timer timer;
   private static int[] popupBounds;
   private static char[][] labelTable;
   private int popupY = 0;
   public Navigator navigator = null;
   public static byte alignment;
   public static short lastCommandId;
   public static short focusId;
   public static int screenWidth;
   public static int screenHeightValue;
   public static int imageMode;
   public static int gapX;
   public static int gapY;
   public static byte tabIconWidth;
   /**
    * The arrays margins, tabBounds and barBounds are written in place by recalcLayout and never
    * created here, so they must already exist before it runs.
    */
   public static int[] margins;
   public static int[] tabBounds;
   private static int screenHeight;
   public static int[] barBounds;
   public static int leftMargin;
   public static int scrollY;
   public static int marginTop;
   public static int marginLeft;
   private static int contentHeight;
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
   public static String vendorName;
   private static String defaultBrand;
   public static String brandName;
   public static String appCode;
   public static String buildVersion;
   private static byte deviceClass;
   private static String startPageUrl;
   private static String searchPageUrl;
   private static String defaultLanguage;

   static {
      // The class is registered before cinitclone sets up the remaining static state.
      Static.regClass(0);
      cinitclone();
   }

   public BrowserApp(WebClient webClient) {
      this.webClient = webClient;
      this.display = webClient.display;
      this.navigator = new Navigator(this);
   }

   /**
    * Layout must follow the capability probes, because updateDeviceFlags decides connType from
    * Capabilities and Settings, and recalcLayout switches on it.
    */
   public final void setupScreen() {
      if (Capabilities.supportsFullScreen()) {
         this.setFullScreenMode(true);
      }

      this.setCommandListener(this);
      this.refreshState();
      Capabilities capabilities = Capabilities.getInstance();
      if (this.hasPointerEvents()) {
         capabilities.addCapability(1);
      }

      // A display with two alpha levels or fewer gets capability 3 and skips the alpha probe
      // entirely.
      if (this.display.numAlphaLevels() <= 2) {
         capabilities.addCapability(3);
      } else if (Capabilities.hasAlphaSupport()) {
         // probe whether pixels with different alpha values stay distinct
         Image image = Image.createRGBImage(new int[]{138696038, 474240358, 809784678, 1145328998}, 2, 2, true);
         // The four pixels are read back as a 2x2 block; if the first three come back equal, the
         // alpha values were merged, so capability 15 is added.
         int[] pixels = new int[4];
         image.getRGB(pixels, 0, 2, 0, 0, 2, 2);
         if (pixels[0] == pixels[1] && pixels[0] == pixels[2]) {
            capabilities.addCapability(15);
         }
      }

      // Capability 15 can be added twice, here and by the probe above; either path is enough.
      if (!Capabilities.supportsTranslucency()) {
         capabilities.addCapability(15);
      }

      // Background start mode is only chosen when the client asked to start on its own and the
      // device supports running in the background.
      if (this.webClient.autoStart && Capabilities.supportsBackground()) {
         Settings.startMode = 1;
      }

      this.updateDeviceFlags();
      this.recalcLayout();
   }

   /**
    * The properties read here (vendorName, brandName, appCode) are static, so they are only loaded
    * while Navigator reports that it is not yet loaded. Any Throwable ends setup early, but the
    * finally block still decides whether to start the light worker.
    */
   public final void init(boolean resume, boolean visible) {
      try {
         if (!Navigator.isLoaded()) {
            vendorName = webClient.getAppProperty("m_ch");
            brandName = webClient.getAppProperty("btype");
            appCode = webClient.getAppProperty("bmode");
            // The /data resource is only read when at least one application property is missing,
            // and it only fills the missing ones.
            if (vendorName == null || brandName == null || appCode == null) {
               InputStream stream = null;

               try {
                  // IoUtil.readAll is given the stream inline so that the finally block can close
                  // it, even when reading or parsing throws.
                  byte[] data = IoUtil.readAll(stream = this.getClass().getResourceAsStream("/data"), -1, 1024);
                  if (vendorName == null) {
                     vendorName = readProperty("m_ch", data);
                  }

                  if (brandName == null) {
                     brandName = readProperty("btype", data);
                  }

                  if (appCode == null) {
                     appCode = readProperty("bmode", data);
                  }
               } catch (Exception ignored) {
               } finally {
                  IoUtil.close(stream);
               }
            }

            // Fallbacks come after the resource lookup: brand takes defaultBrand and the mode
            // takes "WWW"; vendorName keeps null if both sources lack it.
            if (brandName == null) {
               brandName = defaultBrand;
            }

            if (appCode == null) {
               appCode = "WWW";
            }

            Navigator.initialize();
         }

         favorites = new Vector();
         // The menu tree is built top-down: seven top-level nodes with id 0 act as submenus, and
         // the leaves carry byte action ids with their parent node as the third argument.
         history = new MenuItem(this);
         MenuNode mainMenu = history.addNode(StringTable.get(0), (byte) 0, null);
         MenuNode bookmarkMenu = history.addNode(StringTable.get(230), (byte) 0, null);
         MenuNode pageMenu = history.addNode(StringTable.get(215), (byte) 0, null);
         MenuNode editMenu = history.addNode(StringTable.get(216), (byte) 0, null);
         MenuNode extrasMenu = history.addNode(StringTable.get(237), (byte) 0, null);
         MenuNode toolsMenu = history.addNode(StringTable.get(217), (byte) 0, null);
         MenuNode moreMenu = history.addNode(StringTable.get(3), (byte) 0, null);
         history.addNode(StringTable.get(218), (byte) -127, null);
         history.addNode(StringTable.get(1), (byte) 1, mainMenu);
         history.addNode(StringTable.get(2), (byte) 4, mainMenu);
         history.addNode(StringTable.get(18), (byte) 2, mainMenu);
         history.addNode(StringTable.get(220), (byte) 5, mainMenu);
         history.addNode(StringTable.get(44), (byte) 8, mainMenu);
         history.addNode(StringTable.get(235), (byte) 13, pageMenu);
         history.addNode(StringTable.get(221), (byte) 11, pageMenu);
         history.addNode(StringTable.get(222), (byte) 12, pageMenu);
         history.addNode(StringTable.get(130), (byte) 14, pageMenu);
         history.addNode(StringTable.get(247), (byte) 102, pageMenu);
         history.addNode(StringTable.get(233), (byte) 23, bookmarkMenu);
         history.addNode(StringTable.get(28), (byte) 28, bookmarkMenu);
         history.addNode(StringTable.get(231), (byte) 21, bookmarkMenu);
         history.addNode(StringTable.get(232), (byte) 22, bookmarkMenu);
         history.addNode(StringTable.get(234), (byte) 24, bookmarkMenu);
         history.addNode(StringTable.get(244), (byte) 25, bookmarkMenu);
         history.addNode(StringTable.get(236), (byte) 89, editMenu);
         MenuNode copyMenu = history.addNode(StringTable.get(251), (byte) 0, editMenu);
         history.addNode(StringTable.get(253), (byte) 31, copyMenu);
         history.addNode(StringTable.get(239), (byte) 34, editMenu);
         history.addNode(StringTable.get(54), (byte) 38, editMenu);
         history.addNode(StringTable.get(240), (byte) 35, editMenu);
         history.addNode(StringTable.get(56), (byte) 33, editMenu);
         // Some leaves are only added when the device supports them (audio, extended search,
         // zoom), so the menu can differ from one device to another.
         if (Capabilities.supportsAudio()) {
            history.addNode(StringTable.get(238), (byte) 45, extrasMenu);
         }

         history.addNode(StringTable.get(223), (byte) 47, extrasMenu);
         history.addNode(StringTable.get(241), (byte) 36, extrasMenu);
         if (Capabilities.supportsAudio() && Capabilities.supportsAudio()) {
            history.addNode(StringTable.get(245), (byte) 61, extrasMenu);
         }

         history.addNode(StringTable.get(205), (byte) -100, toolsMenu);
         MenuNode fileMenu = history.addNode(StringTable.get(291), (byte) 0, toolsMenu);
         history.addNode(StringTable.get(281), (byte) 6, fileMenu);
         history.addNode(StringTable.get(285), (byte) 66, fileMenu);
         if (Capabilities.supportsExtended()) {
            MenuNode searchMenu = history.addNode(StringTable.get(275), (byte) 0, toolsMenu);
            history.addNode(StringTable.get(276), (byte) 75, searchMenu);
            history.addNode(StringTable.get(277), (byte) 76, searchMenu);
            history.addNode(StringTable.get(278), (byte) 77, searchMenu);
            history.addNode(StringTable.get(279), (byte) 78, searchMenu);
            history.addNode(StringTable.get(280), (byte) 79, searchMenu);
         }

         MenuNode saveMenu = history.addNode(StringTable.get(186), (byte) 0, toolsMenu);
         history.addNode(StringTable.get(248), (byte) 56, saveMenu);
         history.addNode(StringTable.get(249), (byte) 57, saveMenu);
         history.addNode(StringTable.get(250), (byte) 58, saveMenu);
         if (Capabilities.supportsZoom()) {
            history.addNode(StringTable.get(243), (byte) 55, toolsMenu);
         }

         history.addNode(StringTable.get(298), (byte) 54, moreMenu);
         history.addNode(StringTable.get(127), (byte) 39, moreMenu);
         history.addNode(StringTable.get(252), (byte) 7, moreMenu);
         history.addNode(StringTable.get(254), (byte) 95, moreMenu);
         sendEvent(3);
         // The static activeWriter form is created and sent through its commit, show, finish and
         // release sequence only once per process.
         if (activeWriter == null) {
            (activeWriter = Form2.create()).setType(9);
            activeWriter.setStyle(1);
            activeWriter.setTitle("ext:waiting");
            activeWriter.commit();
            activeWriter.show();
            activeWriter.finish();
            activeWriter.release();
         }

         this.setState((byte) 1, (byte) 0);
         this.refreshState();
         IoUtil.notifyWindow(this, visible);
         this.homeItem = new Command2(StringTable.get(86), (short) -1);
         this.okItem = new Command2(StringTable.get(19), (short) -1);
         this.cancelItem = new Command2(StringTable.get(86), (short) -1);
         this.forwardItem = new Command2(StringTable.get(222), (short) 12);
         this.bookmarkForm = new Command2(StringTable.get(259), (short) -1);
         this.searchItem = new Command2(StringTable.get(22), (short) -1);
         this.copyItem = new Command2(StringTable.get(22), (short) -1);
         this.menuA = new Command2(StringTable.get(86), (short) -1);
         this.confirmCommand = new Command(StringTable.get(22), Command.OK, 1);
         this.detailList = new Command2(StringTable.get(86), (short) -1);
         this.deleteItem = new Command2(StringTable.get(22), (short) -1);
         this.renameItem = new Command2(StringTable.get(22), (short) -1);
         this.cacheItem = new Command2(StringTable.get(22), (short) -1);
         this.editForm = new Command2(StringTable.get(86), (short) -1);
         this.pasteCommand = new Command(StringTable.get(22), Command.OK, 1);
         this.selectCommand = new Command(StringTable.get(22), Command.OK, 1);
         this.okCommand2 = new Command(StringTable.get(220), Command.OK, 1);
         this.searchCommand = new Command(StringTable.get(22), Command.OK, 1);
         this.zoomCommand = new Command(StringTable.get(22), Command.OK, 1);
         this.closeCommand = new Command(StringTable.get(22), Command.OK, 1);
         this.saveCommand = new Command(StringTable.get(22), Command.OK, 1);
         this.cancelCommand = new Command(StringTable.get(73), Command.OK, 3);
         this.backCommand = new Command(StringTable.get(236), Command.OK, 3);
         this.deleteCommand = new Command(StringTable.get(260), Command.OK, 3);
         this.backCommand2 = new Command(StringTable.get(261), Command.OK, 3);
         this.exitCommand2 = new Command(StringTable.get(261), Command.CANCEL, 1);
         this.clearCommand = new Command(StringTable.get(86), Command.CANCEL, 99);
         this.backCommand3 = new Command(StringTable.get(86), Command.OK, 99);
         this.reloadCommand = new Command(StringTable.get(222), Command.BACK, 1);
         this.stopCommand = new Command(StringTable.get(22), Command.OK, 1);
         this.goCommand = new Command(StringTable.get(86), Command.CANCEL, 2);
         this.exitCommand = new Command(StringTable.get(22), Command.OK, 2);
         // The && binds first: a fresh, non-resumed start with two or more settings, a missing
         // client or a context with no current index all go to restart; otherwise navigation
         // resumes.
         if (!resume && this.getSettings().size() >= 2 || this.webClient == null || this.webClient.context.currentIndex == -1) {
            // On restart, a Worker with task type 7 is started before navigation, but only where
            // Capabilities allows workers.
            if (Capabilities.supportsWorker()) {
               Worker worker;
               (worker = new Worker(null)).taskType = 7;
               worker.start();
            }

            this.navigator.restart(false);
            this.sendEvent(99);
         } else {
            this.navigator.start();
            this.navigator.navigate(true, true);
         }
      } catch (Throwable ignored) {
      } finally {
         // This runs even when setup threw, so the light worker starts whenever threads are
         // supported and a blink count is set.
         if (Capabilities.supportsThreads() && Settings.blinkCount != 0) {
            this.launchWorker();
         }
      }
   }

   // reads "key:value" lines; the value starts one byte after the colon
   private static String readProperty(String key, byte[] data) {
      String value = null;
      if (data != null) {
         int pos = 0;
         int start = 0;
         boolean found = false;
         scan:
         while (pos < data.length) {
            switch (data[pos++]) {
               // A line feed does not match and falls through to start = pos, so the next key
               // begins after it.
               case 10:
                  break;
               case 13:
                  // A CR ends the value only once the key has matched; otherwise it resets start
                  // like a line feed.
                  if (found) {
                     value = IoUtil.readString(data, start + 1, pos - start - 2);
                     found = false;
                     break scan;
                  }
                  break;
               case 58:
                  // The text from start up to the colon is compared with key; start is not moved
                  // on a colon, so a later colon on a line that did not match compares the whole
                  // prefix, colon included.
                  if (!found && key.equals(IoUtil.readString(data, start, pos - start - 1))) {
                     start = pos;
                     found = true;
                  }
                  continue;
               default:
                  continue;
            }

            start = pos;
         }

         // A value on the last line with no closing CR runs to the end of data: length is
         // pos-start-1, one less than in the CR case because no terminator was consumed.
         if (found && value == null) {
            value = IoUtil.readString(data, start + 1, pos - start - 1);
         }

         return value;
      }
      return value;
   }

   protected final void showNotify() {
      try {
         // The key state is cleared before any pending action is handled, so a key held when the
         // screen was hidden does not carry over.
         this.keyState = 0;
         this.handleAction();
         this.refreshState();
      } catch (Throwable ignored) {
      }
   }

   public final void sizeChanged(int width, int height) {
      // Calls with an unchanged size or a non-positive size are ignored, so layout and page slots
      // are only rebuilt for a real change.
      if (width == screenWidth && height == screenHeightValue || width <= 0 || height <= 0) {
         return;
      }

      // The worker's image mode is reset before the layout is recalculated, and the change is then
      // passed on as command 62.
      Worker.imageMode = 0;
      this.recalcLayout();
      this.resetPageSlots();
      this.handleCommand(62);
   }

   /**
    * Does nothing when the client or its context is missing, so it can be called before the client
    * is fully wired up.
    */
   public final void sendEvent(int event) {
      if (this.webClient != null) {
         if (this.webClient.context != null) {
            this.webClient.context.sendEvent(event);
         }
      }
   }

   public final void setMode(byte mode) {
      if (this.webClient != null) {
         if (this.webClient.context != null) {
            this.webClient.context.mode = mode;
         }
      }
   }

   public final Page openPageOf(Form2 form, byte type) {
      return this.openPage((byte) 2, form, type);
   }

   /**
    * With two or more entries already present, it returns without changes. Otherwise it clears the
    * vector and rebuilds it with exactly two entries, navi and then favor, each given a menu node
    * whose id is its index.
    */
   public final void buildFavorites() {
      try {
         if (favorites == null) {
            favorites = new Vector();
         } else {
            if (favorites.size() >= 2) {
               return;
            }

            favorites.removeAllElements();
         }

         currentPage2 = null;
         currentPage2 = new MenuItem(2, -124, this);
         Image naviIcon;
         // The navi icon width plus 8 becomes both the form spacing and the static tabIconWidth,
         // which then offsets both forms' bounds.
         byte spacing = tabIconWidth = (byte) ((naviIcon = Settings.loadIcon(9)).getWidth() + 8);
         String naviKey = "ext:lp:lp_navi";
         Form2 naviForm;
         (naviForm = Form2.create()).setSpacing(spacing);
         naviForm.layoutFlags |= 4;
         this.writeNaviPage(naviForm);
         Object[] naviEntry = new Object[]{naviKey, naviIcon, naviForm};
         // Both forms are sized as screenWidth across and gapX minus the icon width; each is then
         // positioned at gapX minus its own height, so recalcLayout must have run first.
         naviForm.setBounds(tabIconWidth, screenWidth, gapX - tabIconWidth);
         naviForm.setPosition(imageMode, gapX - naviForm.height);
         favorites.addElement(naviEntry);
         currentPage2.addNode(StringTable.get(215), (byte) (favorites.size() - 1), null);
         Image favorIcon = Settings.loadIcon(10);
         String favorKey = "ext:lp:lp_favor";
         Form2 favorForm;
         (favorForm = Form2.create()).setBounds(tabIconWidth, screenWidth, gapX - tabIconWidth);
         favorForm.setPosition(imageMode, gapX - favorForm.height);
         favorForm.layoutFlags |= 4;
         ListPanel panel;
         (panel = new ListPanel(this, null, 4)).setForm(favorForm);
         favorForm.setPanel(panel);
         Object[] favorEntry = new Object[]{favorKey, favorIcon, favorForm};
         favorites.addElement(favorEntry);
         currentPage2.addNode(StringTable.get(2), (byte) (favorites.size() - 1), null);
         this.layoutSlots();
      } catch (Exception ignored) {
      }
   }

   /**
    * Rebuilds the slot order when the buffer is missing or its length differs from the favorites
    * count. Because the length is at least 5, a list of fewer than five entries leads to a rebuild
    * on every call.
    */
   public final void layoutSlots() {
      if (this.dataBuffer == null || this.dataBuffer.length != this.favorites.size()) {
         int count = Math.max(this.favorites.size(), 5);
         this.dataBuffer = new byte[count];
         int middle = count >> 1;

         // fill slots outward from the middle, alternating left and right
         for (int i = 0; i < this.dataBuffer.length; i++) {
            // Worked example for count 5 (middle 2): i=0 goes to slot 2, 1 to slot 1, 2 to slot 3,
            // 3 to slot 0 and 4 to slot 4, which gives [3,1,0,2,4]. For even counts the largest
            // odd i reaches slot 0, so every slot is filled.
            this.dataBuffer[middle + (i + 1 >> 1) * ((i & 1) == 1 ? -1 : 1)] = (byte) i;
         }
      }
   }

   public final Form2 createStartPage() {
      Form2 form;
      (form = Form2.createLayout(2, 4)).setType(9);
      form.setTitle("ext:startpage");
      // The start form shares the favorites vector itself, so later changes to favorites show up
      // in form.items.
      form.items = this.favorites;
      form.layoutFlags = 1;
      if (this.favorites.size() != 0) {
         // The entry at the form's selected index supplies its page form, and that form's update
         // counter goes up on each call.
         Form2 page = (Form2) ((Object[]) form.items.elementAt(form.selectedIndex))[2];
         page.updateCount++;
         // A selected page that already has cached data and a valid lastIndex leaves the start
         // form valid; an empty list or an uncached page sets invalidFlag so that it is rebuilt.
         if (page.cacheData != null && page.lastIndex >= 0) {
            return form;
         }
      }

      form.invalidFlag = 1;
      return form;
   }

   /**
    * Only the first favor entry with a non-null form is used. If that form has no panel, the
    * method stops without refreshing.
    */
   public final void refreshFavor(boolean reset) {
      int size = this.favorites.size();
      String favorKey = "ext:lp:lp_favor";
      int i = 0;

      while (i < size) {
         Object[] entry;
         if (!favorKey.equals((String) (entry = (Object[]) this.favorites.elementAt(i))[0]) || entry[2] == null) {
            i++;
            continue;
         }

         Form2 form;
         if ((form = (Form2) entry[2]).panel != null) {
            ListPanel panel = (ListPanel) form.panel;
            if (reset) {
               // The reset is a static call on ListPanel, done before the refresh of this panel.
               ListPanel.reset();
            }

            panel.refresh();
            return;
         }
         break;
      }
   }

   /**
    * Returns the index of the first entry whose key matches, or -1. It returns -1 at once for a
    * null form, without searching.
    */
   public final int indexOfPage(String key, Form2 form) {
      if (form == null) {
         return -1;
      } else {
         int size = this.favorites.size();
         int index = -1;
         Object[] found = null;

         for (int i = 0; i < size; ++i) {
            Object[] entry;
            if (key.equals((String) (entry = (Object[]) this.favorites.elementAt(i))[0])) {
               found = entry;
               index = i;
               break;
            }
         }

         // An entry that already holds a different form has that form cleared and replaced with
         // the new one; an entry whose form is null is left as it is.
         if (found != null && found[2] != null && form != found[2]) {
            ((Form2) found[2]).clear();
            found[2] = null;
            found[2] = form;
         }

         return index;
      }
   }

   /**
    * Adds one menu node for each recognised id in keys; unknown ids are skipped and repeated ids
    * add repeated nodes. keys must not be null.
    */
   public static final void addKeyBindings(MenuItem menu, int[] keys) {
      if (menu == null) {
         return;
      }
      for (int i = 0; i < keys.length; ++i) {
         switch (keys[i]) {
            case 5:
               menu.addNode(StringTable.get(219), (byte) 5, null);
               break;
            case 13:
               menu.addNode(StringTable.get(235), (byte) 13, null);
               break;
            case 23:
               menu.addNode(StringTable.get(233), (byte) 23, null);
               break;
            case 24:
               menu.addNode(StringTable.get(246), (byte) 24, null);
               break;
            case 25:
               menu.addNode(StringTable.get(244), (byte) 25, null);
               break;
            case 28:
               menu.addNode(StringTable.get(28), (byte) 28, null);
               break;
            case 30:
               // Key 30 adds the node with action id 89, the same action the main edit menu uses.
               menu.addNode(StringTable.get(236), (byte) 89, null);
               break;
            case 31:
            // Ids 31 and 32 both add a copy submenu holding a single leaf with action 31.
            case 32:
               MenuNode copyMenu = menu.addNode(StringTable.get(251), (byte) 0, null);
               menu.addNode(StringTable.get(253), (byte) 31, copyMenu);
               break;
            case 33:
               menu.addNode(StringTable.get(56), (byte) 33, null);
               break;
            case 36:
               menu.addNode(StringTable.get(241), (byte) 36, null);
               break;
            case 47:
               menu.addNode(StringTable.get(223), (byte) 47, null);
               break;
            case 61:
               if (Capabilities.supportsAudio()) {
                  menu.addNode(StringTable.get(245), (byte) 61, null);
               }
               break;
            default:
               break;
         }
      }
   }

   /**
    * Reads IoUtil's current codes; the connType encoding depends on background support and compact
    * mode, for example background with compact mode gives 1 and neither gives 0.
    */
   private final void updateDeviceFlags() {
      if (fontStyle != IoUtil.osCode) {
         if (fontStyle != -1) {
            this.flags = 1;
         }

         fontStyle = IoUtil.osCode;
      }

      this.statusCode = IoUtil.statusCode;
      int mode;
      if (Capabilities.supportsBackground()) {
         mode = Settings.compactMode ? 1 : 4;
      } else {
         mode = Settings.compactMode ? 2 : 0;
      }

      connType = (byte) mode;
   }

   /**
    * Each call starts a new Ticker of kind 9; nothing here stops one that is already running.
    */
   public final void launchWorker() {
      if (!Capabilities.supportsThreads()) {
         return;
      }

      new Ticker(9, this).start();
   }

   /**
    * Sets the same level three times with one-second pauses, so the caller is blocked for about
    * two seconds.
    */
   public static void blinkLights() {
      setLight(Settings.blinkCount);
      IoUtil.sleep(1000L);
      setLight(Settings.blinkCount);
      IoUtil.sleep(1000L);
      setLight(Settings.blinkCount);
   }

   public static void setLight(int level) {
      // Out-of-range levels and devices without thread support are ignored; otherwise light 0 is
      // set to the level from lightLevels, and any failure from DeviceControl is discarded.
      if (Capabilities.supportsThreads() && level >= 0 && level < lightLevels.length) {
         try {
            DeviceControl.setLights(0, lightLevels[level]);
         } catch (Throwable ignored) {
         }
      }
   }

   public final void dispatch(Page page) {
      try {
         // Forwards the page to the current page's dispatch; if no page is available, or the call
         // fails, the exception is swallowed.
         this.getPage().dispatch(page);
      } catch (Exception ignored) {
      }
   }

   public final void recalcLayout() {
      screenWidth = this.getWidth();
      screenHeightValue = this.getHeight();
      // Row height is the font height plus 2, plus 1 more on screens shorter than 150. For
      // example, a 14-pixel font on 240x320 gives 16.
      int lineHeight = IoUtil.fontHeight(fontStyle);
      IoUtil.fontHeight(this.statusCode);
      lineHeight += 2;
      if (screenHeightValue < 150) {
         ++lineHeight;
      }

      int baseHeight = lineHeight;
      this.hasSavedLink = this.tabs.size() > 1;
      // With several tabs on a screen where either side is at least 320, rows grow by 4: in the
      // example, 16 becomes 20, while baseHeight stays 16 for the bottom bar.
      if (this.hasSavedLink && (screenHeightValue >= 320 || screenWidth >= 320)) {
         lineHeight += 4;
      }

      screenHeight = lineHeight + 5;
      switch (connType) {
         // Layouts 0 and 4 put a tab/title strip on top and a bar at the bottom. In the example,
         // barBounds[0] = 320-16-4 = 300, margins[1] = 23, gapY = 23 and gapX = 277.
         case 0:
         case 4:
            barBounds[0] = screenHeightValue - baseHeight - 4;
            barBounds[1] = screenHeightValue;
            margins[0] = 0;
            margins[1] = this.hasSavedLink ? lineHeight + 3 : lineHeight + 2;
            tabBounds[0] = 0;
            tabBounds[1] = this.hasSavedLink ? margins[1] : 0;
            gapY = margins[1];
            gapX = barBounds[0] - gapY;
            break;
         case 1:
            // Layout 1 drops the top strip and keeps a 5-pixel tab band only when there are
            // several tabs; the bottom bar stays.
            margins[1] = 0;
            margins[0] = 0;
            tabBounds[0] = 0;
            tabBounds[1] = this.hasSavedLink ? 5 : 0;
            barBounds[0] = screenHeightValue - baseHeight - 4;
            barBounds[1] = screenHeightValue;
            gapY = tabBounds[1];
            gapX = barBounds[0] - gapY;
            break;
         case 2:
            margins[1] = 0;
            margins[0] = 0;
            tabBounds[0] = 0;
            tabBounds[1] = this.hasSavedLink ? 5 : 0;
            // Layout 2 has no bottom bar: both bar bounds sit at the screen height, so gapX
            // reaches the bottom of the screen.
            barBounds[0] = barBounds[1] = screenHeightValue;
            gapY = tabBounds[1];
            gapX = barBounds[0] - gapY;
            break;
         default:
            break;
      }

      imageMode = screenWidth;
      // The first tab is re-shown after the layout changes, but only when there is a single tab or
      // focus is on tab 0.
      if (this.tabs.size() == 1 || this.focusIndex == 0) {
         this.showTab((byte) 0, false);
      }

      marginTop = screenWidth;
      // Screens taller than 220 use two fifths of the height, and smaller ones half: 320 gives 128
      // and 200 gives 100.
      contentHeight = screenHeightValue > 220 ? (screenHeightValue << 1) / 5 : screenHeightValue >> 1;
      // Uses the bar and tab values chosen above; in the example it is 300 - 0 = 300.
      loadCount = barBounds[0] - tabBounds[0];
      leftMargin = lineHeight + 2;
   }
}
