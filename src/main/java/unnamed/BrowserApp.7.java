/*
 * Coordinates the browser screen's tabs, downloads, saved state, message pages and memory
 * reclamation. Download requests from a focused image or link go one of three ways: to a save
 * dialog, to the platform through `platformRequest`, or out as a "uclx" or "download" command
 * through `sendCommand`. `saveState` writes one record, plus a history record, in exactly the
 * field order that `loadState` and `loadHistory` read back, so the two sides must change together.
 * The bookmark and recent lists are static Vectors shared by these methods. `checkAllowed` frees
 * memory in escalating steps whenever `Capabilities` reports memory as low.
 */
package unnamed;

import cn.uc.application.app.WebClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import lib.Display;

public final class BrowserApp extends BaseScreen implements CommandListener {
	public WebClient webClient = null;
	public Display display = null;
	/**
	 * Pages open as tabs. `checkAllowed` scans them when freeing memory, and `showDownloads`
	 * appends the download page here.
	 */
	public Vector tabs = new Vector(4);
	/**
	 * Holds the download page, which `showDownloads` creates on first use. `saveTabs` only
	 * persists download tasks once this page exists.
	 */
	public MenuPage currentPage = null;
	public byte currentWindowIndex = -1;
	public int activeIndex = -1;
	public static byte fontStyle;
	private int fontId = 0;
	public byte flags;
	public static int[] colorTable;
	public static int backgroundColor;
	private boolean hasSavedLink = false;
	public String defaultTitle = StringTable.get(134);
	public MenuItem history = null;
	public Vector favorites = null;
	public byte[] dataBuffer = null;
	private static boolean autoUpdating;
	public static BrowserContext activeWriter;
	public static Vector bookmarks;
	private static Vector bookmarkList;
	private static Vector blockedUrls;
	private static Vector downloadList;
	/**
	 * Pages navigated back through.
	 */
	public Stack backStack = new Stack();
	private static long lastCheckTime;
	private static boolean busyFlag;
	private static byte defaultSize;
	public Hashtable cacheMap = null;
	public Image[] icons = new Image[21];
	int[] slotRange = new int[2];
	public static Hashtable imageCache;
	/**
	 * Set by `quitApp` so that `autoSave` cannot start a second save while the app is exiting.
	 */
	private boolean busy = false;
	public static boolean loadingFlag;
	public static boolean dirty;
	public ItemList menuA;
	public ItemList forwardItem;
	public ItemList editForm;
	private Command exitCommand2;
	private Command backCommand3;
	public Command exitCommand;
	/**
	 * Shared buffer that `nextDots` overwrites and returns on every call.
	 */
	private char[] dotBuffer = new char[3];
	private static byte pending;
	private int lastPageState = -2;
	private static byte popupState;
	public ListRenderer navigator = null;
	public static int pageFlags;
	private static int screenHeight;
	public static int leftMargin;
	private static int contentHeight;
	public static int pageId;
	public static String imei;
	public static String buildVersion;
	private static byte maxItems;
	private static String nullCommand;

	/**
	 * Action 0 prepares a save dialog for the download described by `info`. Action 1 hands
	 * `info[0]` to the platform. Any other action is ignored.
	 */
	public final void handleDownloadAction(MenuPage page, String[] info, byte action) {
		switch (action) {
			case 0: {
				String[] fileInfo = info;
				try {
					// File info is looked up only when slots 2 and 3 are both empty. If the lookup
					// throws, the original array is kept.
					if (fileInfo[2] == null && fileInfo[3] == null) {
						fileInfo = LinkParser.lookupFileInfo(fileInfo[0], fileInfo[1]);
					}
				} catch (Exception e) {
				}
				page.userData = fileInfo;
				byte[] title = StringUtil.toBytes(StringTable.get(71));
				boolean renamed = false;
				String fileName;
				// A null result from the lookup lands here and falls back to the default name,
				// string 319.
				if (page.userData != null && page.userData instanceof String[]) {
					String[] data;
					if ((data = (String[]) page.userData).length > 3 && data[3] != null && data[3].length() > 0) {
						// The `renamed` flag records that sanitizing changed the suggested name,
						// so the dialog can tell the user.
						if (!(fileName = sanitizeFileName(data[3])).equals(data[3])) {
							renamed = true;
						}
					} else {
						fileName = StringTable.get(319);
					}
				} else {
					fileName = StringTable.get(319);
				}
				this.openSaveDialog(page, title, StringUtil.toBytes(fileName), "ext:dwsave", renamed);
				return;
			}
			case 1:
				this.openUrl2(info[0]);
				break;
			default:
				break;
		}
	}

	/**
	 * Sends a "uclx" command for the focused image or link of the active page. It does nothing
	 * when there is no focus, when the page URL is internal, or when the element is neither an
	 * image nor type 14.
	 */
	private final void downloadCurrentExternal() {
		MenuPage page;
		if ((page = this.activePage()) == null) {
			return;
		}
		BrowserContext context;
		if ((context = page.getContext()) == null) {
			return;
		}
		int focus;
		if ((focus = context.focusIndex) != -1 && context.url != null && !LinkParser.isInternalUrl(context.url)) {
			byte[] info;
			if (!BrowserContext.isImage((info = BrowserContext.getElementInfo(context.elements, focus))[0]) && info[0] != 14) {
				return;
			}
			// `keys` and `values` are filled as parallel lists, so each `addElement` on one must
			// be matched on the other before `copyInto` builds the arrays.
			Vector keys = new Vector();
			Vector values = new Vector();
			keys.addElement("command");
			values.addElement("uclx");
			keys.addElement("page_url");
			values.addElement(context.url);
			String linkUrl = context.getLinkUrl();
			byte[] element;
			if (BrowserContext.isImage((element = (byte[]) context.getElementData(context.elements, context.focusIndex, 0).elementAt(0))[0])) {
				// For images, an image URL of 4 characters or fewer is treated as unusable, and
				// the link URL is used instead.
				if ((linkUrl = context.getImageUrl()) == null || linkUrl.length() <= 4) {
					linkUrl = context.getLinkUrl();
				}
				if (linkUrl != null) {
					keys.addElement("img_url");
					values.addElement(linkUrl);
				}
			} else if (linkUrl != null) {
				// A focused link that points to an internal URL cancels the whole command.
				if (LinkParser.isInternalUrl(linkUrl)) {
					keys.removeAllElements();
					values.removeAllElements();
					return;
				}
				keys.addElement("link_url");
				values.addElement(linkUrl);
			}
			// Pages in wap-direct mode also carry the link or image cookie and the page cookie, so
			// the request can be replayed with the same session.
			if (context.isWapDirect()) {
				keys.addElement("wap_direct");
				values.addElement("");
				CookieJar.getInstance();
				String linkCookie = CookieJar.getCookie(linkUrl);
				if (BrowserContext.isImage(element[0])) {
					keys.addElement("img_cookie");
					values.addElement(linkCookie);
				} else {
					keys.addElement("link_cookie");
					values.addElement(linkCookie);
				}
				CookieJar.getInstance();
				String pageCookie = CookieJar.getCookie(context.url);
				keys.addElement("page_cookie");
				values.addElement(pageCookie);
			}
			String[] names = new String[keys.size()];
			String[] texts = new String[values.size()];
			keys.copyInto(names);
			values.copyInto(texts);
			this.sendCommand(TextUtil.buildParams(names, texts), TextUtil.buildTarget(page, 0, TextUtil.getContext(0)));
		}
	}

	/**
	 * Example: "ext:dl_by_netdisk:A|B|C|D" splits into four parts. Link A and page URL D are sent,
	 * with A's cookie. The URL therefore needs at least four '|'-separated parts.
	 */
	private final void downloadFromNetdisk(String downloadUrl, MenuPage parentPage) {
		String[] urlParts = StringUtil.split(downloadUrl.substring(downloadUrl.indexOf("ext:dl_by_netdisk:") + "ext:dl_by_netdisk:".length()),
				"|");
		CookieJar.getInstance();
		String cookie = CookieJar.getCookie(urlParts[0]);
		this.sendCommand(TextUtil.buildParams(new String[] { "wap_direct", "command", "link_url", "page_url", "link_cookie" },
				new String[] { "", "uclx", urlParts[0], urlParts[3], cookie }),
				TextUtil.buildTarget(parentPage, 0, TextUtil.getContext(0)));
	}

	/**
	 * Downloads the focused image or link. It uses the same element checks and image-URL fallback
	 * as `downloadCurrentExternal`.
	 */
	private final void downloadCurrent2() {
		MenuPage currentMenuPage;
		if ((currentMenuPage = this.activePage()) == null) {
			return;
		}
		BrowserContext currentContext;
		if ((currentContext = currentMenuPage.getContext()) == null) {
			return;
		}
		byte[] attributes;
		if (!BrowserContext.isImage((attributes = BrowserContext.getElementInfo(currentContext.elements, currentContext.focusIndex))[0]) && (attributes[0] != 14)) {
			return;
		}
		String downloadUrl;
		if (BrowserContext.isImage(((byte[]) currentContext.getElementData(currentContext.elements, currentContext.focusIndex, 0).elementAt(0))[0])) {
			if ((downloadUrl = currentContext.getImageUrl()) == null || downloadUrl.length() <= 4) {
				downloadUrl = currentContext.getLinkUrl();
			}
		} else {
			downloadUrl = currentContext.getLinkUrl();
		}
		if (LinkParser.isInternalUrl(downloadUrl)) {
			return;
		}
		if (currentContext.isWapDirect()) {
			// Slots 2 and 3 are left null. That is the state in which `handleDownloadAction` looks
			// the file info up.
			this.showDownloadDialog(currentMenuPage, new String[] { downloadUrl, currentContext.url, null, null, null, null });
			return;
		}
		// Otherwise a "download" command is sent, with the page URL as referer, or an empty string
		// when the page has none.
		String referer = currentContext.url;
		if (downloadUrl != null) {
			Object[] params = TextUtil.buildParams(new String[] { "command", "url", "ref" },
					new String[] { "download", downloadUrl, referer == null ? "" : referer });
			BrowserContext defaultContext = TextUtil.getContext(0);
			this.sendCommand(params, TextUtil.buildTarget(this.activePage(), 0, defaultContext));
		}
	}

	/**
	 * Mode 2 is refused with a message when `currentWindowIndex` is already 0, and is otherwise
	 * treated as mode 0. Mode 0 also makes the last tab active.
	 */
	private void showDownloads(int mode) {
		boolean existed = true;
		if (this.currentPage == null) {
			// The download page is built lazily, with a Downloader handler bound to a fresh
			// context.
			this.currentPage = new MenuPage(this, (byte) 8);
			BrowserContext context = BrowserContext.create();
			Downloader handler;
			((PageHandler) (handler = new Downloader(this, this.currentPage))).bind(context);
			this.currentPage.setHandler(handler);
			this.currentPage.setContent(context);
			existed = false;
		}
		if (mode == 2) {
			if (this.currentWindowIndex == 0) {
				this.showMessage(StringTable.get(329), this);
				return;
			}
			mode = 0;
		}
		// The page is appended to the tabs only if it is not already one, so repeated calls never
		// add a duplicate tab.
		if (this.currentWindowIndex != 0) {
			this.currentWindowIndex = (byte) mode;
			if (this.tabs.indexOf(this.currentPage) == -1) {
				// an already built page is reloaded before it is shown again
				if (existed) {
					Downloader.loadMode = 1;
					((Downloader) this.currentPage.handler).reload();
				}
				this.tabs.addElement(this.currentPage);
			}
		}
		if (mode == 0) {
			this.activeIndex = this.tabs.size() - 1;
		}
		this.refresh();
	}

	private final void showModePage(int mode) {
		// The page is shown before its handler is bound to the new context.
		MenuPage page = new MenuPage(this, (byte) 7);
		this.showPage(page);
		BrowserContext context = BrowserContext.create();
		ModePage handler;
		(handler = new ModePage(this, page, mode)).bind(context);
		page.setHandler(handler);
	}

	private void toggleMode() {
		// Switches between mode 0 and the last non-zero mode. Example: with mode 0 and lastMode 3,
		// the mode becomes 3 and string 118 is shown. lastMode must stay within 0..4 to index the
		// table.
		Settings.mode = (byte) (Settings.mode == 0 ? Settings.lastMode : 0);
		Settings.apply();
		this.showMessage(StringTable.get((new int[] { 115, 116, 117, 118, 119 })[Settings.mode == 0 ? 0 : Settings.lastMode]), null);
	}

	private void cleanup() {
		StringUtil.reset();
		this.updateDeviceFlags();
		this.recalcLayout();
	}

	/**
	 * `notifyDestroyed` sits in `finally`, so the app exits even when saving throws.
	 */
	private void quitApp() {
		this.busy = true;
		try {
			saveState(true);
		} catch (Exception e) {
		} finally {
			this.webClient.notifyDestroyed();
		}
	}

	public final void autoSave() {
		if (!this.busy) {
			this.saveState(false);
		}
	}

	/**
	 * Each failure inside the main record is swallowed. The history record and the cookie flush
	 * still run afterwards.
	 */
	private void saveState(boolean main) {
		saveTabs(main);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			try {
				dos.writeInt(pageId);
				dos.writeLong(Settings.installTime);
				dos.writeLong(Settings.updateTime);
				dos.writeUTF(ModePage.lastPath);
				dos.writeUTF(Downloader.saveDir);
				dos.writeByte(Settings.options.length);
				for (int i = 0; i < Settings.options.length; ++i) {
					dos.writeBoolean(Settings.options[i]);
				}
				int count = bookmarks.size();
				// Example: with 12 bookmarks and little storage, `size` is 5 and the loop writes
				// entries 7 to 11, which are the newest.
				int size = count;
				// with little storage left only the five newest entries are kept
				if (count >= 5 && 524288 > Settings.availableSize(Settings.storeNames[3])) {
					size = 5;
				}
				// Counts are stored as single bytes. `loadState` reads them back with `readByte`.
				dos.writeByte(size);
				for (int i = count - size; i < count; ++i) {
					PageRecord rec = (PageRecord) bookmarks.elementAt(i);
					dos.writeByte(rec.type);
					dos.writeUTF(rec.title);
					dos.writeUTF(rec.url);
				}
				dos.writeByte(downloadList.size());
				for (int i = 0; i < downloadList.size(); ++i) {
					dos.writeUTF((String) downloadList.elementAt(i));
				}
				Config2.save(dos);
				this.navigator.save(dos);
				dos.writeUTF(ListRenderer.homeUrl);
				dos.writeUTF(imei);
				byte[] pref = TextUtil.exportData();
				// A null export is written as length 0 with no bytes following, which `loadState`
				// skips.
				count = pref == null ? 0 : pref.length;
				dos.writeInt(count);
				if (count > 0) {
					dos.write(pref);
				}
				dos.writeByte(this.getStore().selectedIndex);
				dos.writeUTF(StringUtil.nullToEmpty(this.getStore().selectedName));
				dos.writeInt(ListRenderer.version);
				Settings.saveMain(baos.toByteArray(), main);
			} catch (Exception e) {
			}
		} finally {
			StringUtil.close(dos);
			StringUtil.close(baos);
		}
		saveHistory(main);
		CookieJar.getInstance().flush();
	}

	public final void saveTabs(boolean main) {
		if (this.currentPage != null) {
			Downloader.save(Downloader.tasks, main);
		}
	}

	/**
	 * Fills `ctx` as the local navigation page. It writes quick links and bookmarks, then links to
	 * history (string 44) and help (string 3) in the shared link style. An exception leaves the
	 * page as far as it got.
	 */
	public final void writeNaviPage(BrowserContext ctx) {
		try {
			ctx.setPageUrl("ext:lp:lp_navi");
			ctx.setType(14);
			ctx.layoutMode = 2;
			ctx.setLocal(true);
			this.getStore();
			ListRenderer.writeQuickLinks(ctx);
			this.getStore();
			ListRenderer.writeBookmarks(ctx);
			ctx.closeBlock();
			String dest = BrowserContext.linkStyle;
			ctx.beginLink("ext:lp:lp_history", null);
			ctx.setStyle(dest);
			ctx.appendText(StringTable.get(44).toCharArray());
			ctx.endLink();
			ctx.newLine();
			ctx.beginLink("ext:lp:lp_help", null);
			ctx.setStyle(dest);
			ctx.appendText(StringTable.get(3).toCharArray());
			ctx.endLink();
			ctx.finish();
		} catch (Exception e) {
		}
	}

	/**
	 * Starts a message page whose block must be closed by `finishPage`. The block height fills the
	 * content area, less `leftMargin` and 5 pixels.
	 */
	private static BrowserContext buildMessagePage() {
		BrowserContext ctx = BrowserContext.create();
		ctx.flags |= 1;
		ctx.flags |= 2;
		ctx.flags |= 4;
		ctx.setType(7);
		ctx.setLayoutWidth(BrowserApp.pageFlags);
		ctx.setBounds(BrowserApp.pageFlags, 0);
		ctx.setPageUrl("ext:msg");
		ctx.setBackground(Settings.colors[149]);
		ctx.initLayout();
		int h = BrowserApp.contentHeight - BrowserApp.leftMargin;
		// zoom is a fixed-point factor where 256 means 100%
		if (ctx.zoom > 256) {
			// Example: h = 300 with zoom 512 gives (300 << 8) / 512 - 5 = 145, so the block still
			// fills the screen after zooming.
			h = (h << 8) / ctx.zoom - 5;
		} else {
			h -= 5;
		}
		ctx.setStyle(new StringBuffer().append("width:100%;padding:5px 8px;height: ").append(h).append("px").toString());
		ctx.openBlock();
		return ctx;
	}

	private static void finishPage(BrowserContext ctx) {
		ctx.closeBlock();
		ctx.finish();
	}

	/**
	 * Each line gets its own colour style from `Settings.colors[150]` and ends with a new line. A
	 * null `lines` gives a page with only the title.
	 */
	public static BrowserContext buildMessage(String[] lines, String title) {
		BrowserContext ctx;
		(ctx = buildMessagePage()).setTitle(title == null ? StringTable.get(51) : title);
		String hex = new StringBuffer().append("color:#").append(Integer.toHexString(Settings.colors[150])).toString();
		if (lines != null) {
			for (int i = 0; i < lines.length; ++i) {
				ctx.setStyle(hex);
				ctx.appendText(lines[i].toCharArray());
				ctx.newLine();
			}
		}
		finishPage(ctx);
		return ctx;
	}

	/**
	 * Writes the URL (a single space if null), the label, and a link to "ext:cp:" plus the label,
	 * showing string 236. All three use the same colour.
	 */
	private static void addLinkRow(BrowserContext ctx, String url, String label, int bgColor) {
		char[] dash = new char[] { ' ' };
		ctx.setStyle(new StringBuffer().append("color:#").append(Integer.toHexString(bgColor)).append(";").toString());
		ctx.appendText(url == null ? dash : url.toCharArray());
		ctx.setStyle(new StringBuffer().append("color:#").append(Integer.toHexString(bgColor)).append(";").toString());
		ctx.appendText(label.toCharArray());
		ctx.beginLink(new StringBuffer().append("ext:cp:").append(label).toString(), null);
		ctx.setStyle(new StringBuffer().append("color:#").append(Integer.toHexString(bgColor)).append(";").toString());
		ctx.appendText(StringTable.get(236).toCharArray());
		ctx.endLink();
		ctx.newLine();
	}

	/**
	 * Writes two texts on one row. A null text is written as a single space.
	 */
	private static void addTextRow(BrowserContext ctx, String a, String b, int bgColor) {
		char[] dash = new char[] { ' ' };
		ctx.setStyle(new StringBuffer().append("color:#").append(Integer.toHexString(bgColor)).append(";").toString());
		ctx.appendText(a == null ? dash : a.toCharArray());
		ctx.setStyle(new StringBuffer().append("color:#").append(Integer.toHexString(bgColor)).append(";").toString());
		ctx.appendText(b == null ? dash : b.toCharArray());
		ctx.newLine();
	}

	/**
	 * Moves or inserts `item` at the front and keeps at most 10 entries. Example: [a,b,c] with b
	 * gives [b,a,c]. An item already at the front leaves the list unchanged, and empty items are
	 * ignored.
	 */
	private static void pushRecent(String item, Vector list) {
		if (StringUtil.isEmpty(item)) {
			return;
		}
		int size = list.size();
		int i = 0;
		while (true) {
			if (i < size) {
				if (!item.equals((String) list.elementAt(i))) {
					++i;
					continue;
				}
				if (i == 0) {
					return;
				}
				list.removeElementAt(i);
			}
			break;
		}
		list.insertElementAt(item, 0);
		if (list.size() > 10) {
			list.removeElementAt(list.size() - 1);
		}
	}

	/**
	 * Uses the context's URL when it has one, otherwise the given URL. Excluded are "t:"
	 * addresses, internal addresses and command URLs.
	 */
	public static void addBookmark(BrowserContext context, String url) {
		if (!StringUtil.isEmpty(url = (context != null && context.url != null) ? context.url : url)
				&& (!url.startsWith("t:") && !LinkParser.isInternalUrl(url) && !url.startsWith("http://command/command="))) {
			PageRecord rec;
			String title = null;
			// `getTitle` on a null context throws. The exception is swallowed, so the URL becomes
			// the title.
			try {
				title = context.getTitle();
			} catch (Exception e) {
			}
			(rec = new PageRecord()).title = StringUtil.isEmpty(title) ? url : title;
			rec.url = url;
			if (context != null) {
				rec.type = (byte) ((int[]) context.properties[9])[0];
			}
			// Every older record with the same URL is removed, so each URL appears at most once,
			// at the newest end.
			int i = bookmarks.size() - 1;
			while (i >= 0) {
				PageRecord r;
				if ((r = (PageRecord) bookmarks.elementAt(i)) != null) {
					if (r.url != null && r.url.equals(rec.url)) {
						bookmarks.removeElementAt(i);
					}
				}
				--i;
			}
			// At `maxItems` the oldest record, at index 0, is dropped. The list is ordered oldest
			// to newest, which `saveState` relies on when it keeps the tail.
			if (bookmarks.size() < maxItems) {
				bookmarks.addElement(rec);
			} else {
				bookmarks.removeElementAt(0);
				bookmarks.addElement(rec);
			}
		}
	}

	/**
	 * Reads the fields written by `saveState`, in the same order. A read failure stops loading
	 * there: earlier fields keep their new values and later ones keep their old ones.
	 */
	public final void loadState() {
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		try {
			byte[] pref = Settings.loadMain();
			if (pref != null) {
				bais = new ByteArrayInputStream(pref);
				dis = new DataInputStream(bais);
				pageId = dis.readInt();
				Settings.installTime = dis.readLong();
				Settings.updateTime = dis.readLong();
				ModePage.lastPath = dis.readUTF();
				Downloader.saveDir = dis.readUTF();
				byte mus = dis.readByte();
				int i = 0;
				// The option count comes from the stored byte, not from the current
				// `Settings.options` length.
				while (i < mus) {
					Settings.options[i] = dis.readBoolean();
					++i;
				}
				bookmarks.removeAllElements();
				mus = dis.readByte();
				i = 0;
				while (i < mus) {
					PageRecord record;
					(record = new PageRecord()).type = dis.readByte();
					record.title = dis.readUTF();
					record.url = dis.readUTF();
					bookmarks.addElement(record);
					++i;
				}
				downloadList.removeAllElements();
				mus = dis.readByte();
				i = 0;
				while (i < mus) {
					downloadList.addElement(dis.readUTF());
					++i;
				}
				Config2.load(dis);
				this.navigator.load(dis);
				ListRenderer.homeUrl = dis.readUTF();
				imei = dis.readUTF();
				int count;
				if ((count = dis.readInt()) > 0) {
					byte[] serial = new byte[count];
					dis.read(serial);
					TextUtil.importData(serial);
				}
				this.getStore().selectedIndex = dis.readByte();
				this.getStore().selectedName = dis.readUTF();
				ListRenderer.version = dis.readInt();
			}
		} catch (Exception e) {
		} finally {
			StringUtil.close((InputStream) dis);
			StringUtil.close(bais);
		}
	}

	/**
	 * Writes `bookmarkList` and then `blockedUrls`, each as a byte count followed by UTF strings.
	 * `loadHistory` expects exactly this layout.
	 */
	private static void saveHistory(boolean main) {
		ByteArrayOutputStream bytes = null;
		DataOutputStream dataOut = null;
		try {
			bytes = new ByteArrayOutputStream();
			dataOut = new DataOutputStream(bytes);
			int count = bookmarkList.size();
			dataOut.writeByte(count);
			int i = 0;
			while (i < count) {
				dataOut.writeUTF((String) bookmarkList.elementAt(i));
				++i;
			}
			count = blockedUrls.size();
			dataOut.writeByte(count);
			i = 0;
			while (i < count) {
				dataOut.writeUTF((String) blockedUrls.elementAt(i));
				++i;
			}
			Settings.saveHistory(bytes.toByteArray(), main);
		} catch (Exception e) {
		} finally {
			StringUtil.close(dataOut);
			StringUtil.close(bytes);
		}
	}

	public static void loadHistory() {
		ByteArrayInputStream bytesIn = null;
		DataInputStream dataIn = null;
		try {
			byte[] data;
			if ((data = Settings.loadHistory()) != null) {
				bytesIn = new ByteArrayInputStream(data);
				dataIn = new DataInputStream(bytesIn);
				bookmarkList.removeAllElements();
				byte count = dataIn.readByte();
				int i = 0;
				while (i < count) {
					bookmarkList.addElement(dataIn.readUTF());
					++i;
				}
				byte blockedCount = dataIn.readByte();
				blockedUrls.removeAllElements();
				count = blockedCount;
				i = 0;
				while (i < count) {
					blockedUrls.addElement(dataIn.readUTF());
					++i;
				}
			}
		} catch (Exception e) {
		} finally {
			StringUtil.close((InputStream) dataIn);
			StringUtil.close(bytesIn);
		}
	}

	/**
	 * The app quits only when the platform needs the app to exit before serving the request
	 * (result 1) and the device capabilities say to exit.
	 */
	public final void openUrl2(String url) {
		if (this.platformOpen(url) == 1 && Capabilities.exitOnPlatformRequest()) {
			this.quitApp();
		}
	}

	/**
	 * Returns 1 when `platformRequest` reports that the app must exit first, 0 when it does not,
	 * and 2 when the call throws.
	 */
	private final int platformOpen(String requestUrl) {
		try {
			if (this.webClient.platformRequest(requestUrl)) {
				return 1;
			}
			return 0;
		} catch (Throwable ex) {
			return 2;
		}
	}

	private void showMessage(String message, Displayable successDisplayable) {
		// After the alert, the display returns to the given screen, or to whatever is current when
		// none is given.
		StringUtil.showAlert(this.display, message, successDisplayable != null ? successDisplayable : this.display.getCurrent());
	}

	public final void showText(String message) {
		this.showMessage(message, null);
	}

	public final void showTextIfIdle(String message) {
		// Messages are dropped while `popupState` is not 0.
		if (BrowserApp.popupState == 0) {
			this.showMessage(message, null);
		}
	}

	public final void showAbout() {
		this.showMessage(StringTable.get(59), null);
	}

	/**
	 * Resumes a paused active page. When `flags` is 1, it opens the first favorite whose stored
	 * context (element 2) is the navigation page, then clears `flags`. The start page is opened at
	 * index 0 in every case.
	 */
	public final void resumeSession() {
		MenuPage page;
		if ((page = this.activePage()) != null && page.isPaused()) {
			page.resume();
		}
		if (this.flags == 1) {
			for (int i = 0; i < this.favorites.size(); ++i) {
				String url = ((BrowserContext) ((Object[]) this.favorites.elementAt(i))[2]).url;
				if ("ext:lp:lp_navi".equals(url)) {
					this.openLocalPage(url);
					break;
				}
			}
			this.flags = 0;
		}
		this.openUrlAt("ext:startpage", 0);
	}

	/**
	 * Reclamation runs only when `Capabilities` reports low memory for this request. Otherwise the
	 * request is allowed at once.
	 */
	public final boolean isAllowed(int resourceCode) {
		boolean cleared = true;
		if (Capabilities.getInstance().isLowMemory(resourceCode)) {
			cleared = this.checkAllowed(resourceCode);
		}
		return cleared;
	}

	// Frees memory step by step until the request fits; after a failed run it waits 8 seconds before trying again.
	private boolean checkAllowed(int resourceCode) {
		boolean cleared = false;
		long now = System.currentTimeMillis();
		if (busyFlag) {
			if ((now - lastCheckTime) < 8000L) {
				return false;
			}
		}
		busyFlag = false;
		int step = 0;
		while (true) {
			// After each step the loop stops as soon as something was released or memory is no
			// longer low. Steps 0, 1 and 2 free progressively more, and step 3 only re-checks.
			switch (step) {
				case 0: {
					BrowserContext context = null;
					try {
						context = (this.windowPage()).getContext();
					} catch (Exception ex) {
					}
					this.sendToWindow(1, context);
					this.sendToWindow(2, (BrowserContext) null);
					Config2.freeCache();
					Capabilities.gc();
					break;
				}
				case 1: {
					int orderIndex;
					// step is always 1 here. It is passed to release so a page can tell
					// which stage asked.
					boolean released = false;
					int count = this.tabs.size();
					// Row 0 holds tab indices and row 1 their entry counts. Tabs are then tried in
					// the order `sortPairs` returns, skipping the download page, until one
					// releases.
					int[][] order = new int[2][count];
					orderIndex = 0;
					while (orderIndex < count) {
						MenuPage page;
						page = (MenuPage) this.tabs.elementAt(orderIndex);
						order[0][orderIndex] = orderIndex;
						order[1][orderIndex] = page.entries.size();
						++orderIndex;
					}
					int[] sorted = StringUtil.sortPairs(order)[0];
					orderIndex = 0;
					while (orderIndex < sorted.length) {
						MenuPage candidate = (MenuPage) this.tabs.elementAt(sorted[orderIndex]);
						if (candidate == null || candidate.equals(this.currentPage) || !(released = candidate.release(resourceCode, step))) {
							++orderIndex;
							continue;
						}
						break;
					}
					cleared = released;
					break;
				}
				case 2: {
					this.resetPageSlots();
					BrowserContext.objectCache.clear();
					Capabilities.gc();
					break;
				}
				default:
					break;
			}
			if (!(cleared = (cleared || !Capabilities.getInstance().isLowMemory(resourceCode)))) {
				if (step != 3) {
					++step;
					continue;
				}
				// Only a run that ends with memory still low starts the cooldown, so every call
				// within the next 8000 ms returns false without freeing anything.
				busyFlag = true;
				lastCheckTime = System.currentTimeMillis();
			}
			break;
		}
		return cleared;
	}

	/**
	 * Returns the result of `isAllowed` for 131072.
	 */
	public final boolean isLimitReached() {
		return this.isAllowed(131072);
	}

	public final char[] nextDots() {
		// `pending` is static and cycles 0, 1, 2. Positions up to `pending` become dots and the
		// rest spaces. Example: `pending` 1 gives ".. " and `pending` 0 gives ".  ".
		BrowserApp.pending = (byte) (++BrowserApp.pending % this.dotBuffer.length);
		int i = 0;
		while (i < this.dotBuffer.length) {
			if (i > BrowserApp.pending) {
				this.dotBuffer[i] = 32;
			} else {
				this.dotBuffer[i] = '.';
			}
			++i;
		}
		return this.dotBuffer;
	}

	/**
	 * A value of -1 selects the default threshold of 2048. The result is true when used memory is
	 * at most the threshold.
	 */
	public static final boolean hasFreeMemory(int v) {
		int i = v;
		if (v == -1) {
			i = 2048;
		}
		if (Capabilities.getInstance().getUsedMemory() <= i) {
			return true;
		}
		return false;
	}
}
