/*
 * Routes link activations from a page to their handlers, and manages local pages, in-page anchor
 * jumps, reuse of cached pages, update checks and the reset of settings for the browser screen.
 * dispatchUrlCommand is the entry point. It checks the link, tries phone links, then reuses an
 * already loaded context through tryOpenPage and openIfAvailable. Otherwise it decodes "u:" and
 * "ext:" pseudo-URLs into form fields or in-app actions and hands them to startRequest. Command
 * data travels in two Object arrays that handlers change in place before re-issuing: cmdArgs (URL
 * at 0, referer at 3, field names and values at 5 and 6, flags at 9) and extraArgs (source page,
 * context, frame info).
 */
package unnamed;

import cn.uc.application.app.WebClient;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;

import lib.Display;

public final class BrowserApp extends BaseScreen implements CommandListener {
    public WebClient webClient = null;
    public Display display = null;
    public Vector tabs = new Vector(4);
    public Page currentPage = null;
    public byte currentWindowIndex = -1;
    public int activeIndex = -1;
    public static byte fontStyle;
    public byte flags;
    public static int[] colorTable;
    public static int backgroundColor;
    public MenuItem history = null;
    public Vector favorites = null;
    public byte[] dataBuffer = null;
    /**
     * Set true by checkAutoUpdate when an automatic check starts; while it is true, further
     * automatic checks are skipped.
     */
    private static boolean autoUpdating;
    public static Vector bookmarks;
    private static Vector bookmarkList;
    private static Vector blockedUrls;
    private static Vector downloadList;
    private static byte defaultSize;
    /**
     * Twenty-one slots, all set to null by resetPageSlots.
     */
    public Image[] icons = new Image[21];
    int slotStart = 0;
    int slotEnd = 0;
    int[] slotRange = new int[2];
    private boolean busy = false;
    private Command okCommand;
    private Command backCommand3;
    private static int[] pageKeys;
    /**
     * Incremented by handleTelUrl for each phone link shown and zeroed by resetTelCount.
     */
    public static int pageCount;
    private int lastPageState = -2;
    public Navigator navigator = null;
    public static int pageFlags;
    public static int imageMode;
    public static int gapX;
    public static byte fontSizeLevel;
    public static int pageId;

    /**
     * Returns true when the link was consumed here and false when the caller should load it as an
     * ordinary page. Invalid links, phone links, reused pages and every "u:" and "ext:" link
     * (outside frame index -2) all return true, even when no branch matches the code.
     */
    private boolean dispatchUrlCommand(Object[] cmdArgs, Object[] extraArgs) {
      String url = (String) cmdArgs[0];
      String referer = (String) cmdArgs[3];
      String[] method = (String[]) cmdArgs[5];
      int[] cmdFlags = (int[]) cmdArgs[9];
      int linkType = cmdFlags[0];
      int entryType = cmdFlags[1];
      Page sourcePage = (Page) extraArgs[0];
      int[] frameInfo = (int[]) extraArgs[2];
      int selectedPage = frameInfo[0];
      BrowserContext context = (BrowserContext) extraArgs[1];
      // An invalid link is swallowed with true, so nothing is loaded for it.
      if (!LinkParser.isValidLink(url))
        return true;
      if (this.handleTelUrl(url)) return true;
      // Entry type 2 skips reuse of an already loaded context, so such links are always fetched
      // again.
      if (entryType != 2 && this.tryOpenPage(linkType, url, sourcePage)) {
        return true;
      }
      // "u:" codes become a form whose "command" field names the action, sent with an empty URL.
      // An unknown code builds no fields, sends nothing and still returns true.
      if (url != null && url.startsWith("u:")) {
        String[] nm = null;
        String[] vl = null;
        if (url.equals("u:bsc")) {
          nm = new String[] { "command" };
          vl = new String[] { "favo" };
        } else if (url.equals("u:bsd")) {
          nm = new String[] { "command" };
          vl = new String[] { "downloadFavo" };
        } else if (url.equals("u:bsu")) {
          // For u:bsu, slot 0 holds the command, slot 1 the protocol and slot 2 the first selected
          // item. With three items the arrays have length 5, and the loop runs for i=2 and i=3,
          // filling nm[3]="favoData2"/values[1] and nm[4]="favoData3"/values[2].
          String[] values = ListPanel.selectedItems();
          nm = new String[values.length + 2];
          vl = new String[values.length + 2];
          nm[0] = "command";
          vl[0] = "uploadFavo";
          nm[1] = "protocol";
          vl[1] = "20091212";
          for (int i = 2; i < (nm.length - 1); i++) {
            nm[i + 1] = "favoData" + i;
            vl[i + 1] = values[i - 1];
          }
          // With nothing selected only the command and protocol are sent.
          if (values.length > 0) {
            nm[2] = "favoData";
            vl[2] = values[0];
          }
        } else if (url.equals("u:cc")) {
          nm = new String[] { "command" };
          vl = new String[] { "delck" };
        }
        // Clearing the URL and link flag makes startRequest submit the name/value pairs in slots 5
        // and 6 instead of following a link.
        if ((nm != null) && (vl != null)) {
          cmdArgs[5] = nm;
          cmdArgs[6] = vl;
          cmdArgs[0] = "";
          cmdFlags[0] = 0;
          this.startRequest(cmdArgs, extraArgs);
        }
        return true;
      } else if (url != null && url.startsWith("ext:") && (selectedPage != -2)) {
        { if ("ext:bmk".equals(url)) {
            this.handleAction((byte) 4);
          } else if ("ext:shortcut_key".equals(url)) {
            cmdArgs[0] = "ext:lp:lp_help#key";
            this.startRequest(cmdArgs, extraArgs);
          }
          else if ("ext:startpage".equals(url)) {
            this.switchWindow();
          } else if ("ext:back".equals(url)) {
            this.handleAction((byte) 12);
          } else if ("ext:upload_favo".equals(url)) {
            cmdArgs[0] = "u:bsu";
            this.startRequest(cmdArgs, extraArgs);
          } else if ("ext:dwsave".equals(url)) {
            runAction((byte) 103, (byte) -1, context);
          } else if ("ext:ds".equals(url)) {
            runAction((byte) 105, (byte) -1, context);
          } else if (url.startsWith("ext:dwbywap:")) {
            String[] arr = null;
            // Keeps the first "||"-separated field after the first "||". For "ext:dwbywap:x||a||b"
            // the array is {"a"}.
            arr = new String[]{StringUtil.split(url.substring(url.indexOf("||")+"||".length()),"||")[0]};
            this.showDownloadItemWith(sourcePage, arr , (byte) 1);
          } else if (url.startsWith("ext:add_dl/")) {
            String[] decodeArrs = parseAddDlFields(url);
            this.showDownloadItemWith(sourcePage,decodeArrs, (byte) 0);
          } else if (url.startsWith("ext:uc_dw:")) {
            handleUcDwLink(activePage(),url);
          } else if (url.startsWith("ext:uc_dw_batch:")) {
            handleBatchLink(activePage(),url);
          } else if (url.equals("ext:refresh"))  {
            reopenCurrent();
          } else if (url.equals("ext:close_window")) {
            closeWindow();
            refreshScreen();
          } else if ("ext:web_share".equals(url)) {
            handleAction((byte) 31);
          } else if (url != null) {
            // ext:a: and ext:e: strip their prefix and re-issue the rest with link flag 1 or 0.
            if (url.startsWith("ext:a:")) {
              cmdArgs[0] = url.substring("ext:a:".length());
              cmdFlags[0] = 1;
              this.startRequest(cmdArgs, extraArgs);
            } else if (url.startsWith("ext:e:")) {
              cmdArgs[0] = url.substring("ext:e:".length());
              cmdFlags[0] = 0;
              this.startRequest(cmdArgs, extraArgs);
            } else if (url.startsWith("ext:as:") || url.startsWith("ext:es:")) {
              // The format is prefix, type, colon, target. For "ext:as:web:abc" the type "web" is
              // pushed to the recent list and "abc" is requested with flag 1; ext:es: uses flag 0.
              boolean useGbk = url.startsWith("ext:as:");
              int gbkOffset = useGbk ? "ext:as:".length() : "ext:es:".length();
              int n = url.indexOf(':', gbkOffset);
              String type = url.substring(gbkOffset, n);
              String str = url.substring(n + 1, url.length());
              Worker.pushRecent(type, 1);
              cmdArgs[0] = str;
              cmdFlags[0] = (useGbk) ? 1 : 0;
              this.startRequest(cmdArgs, extraArgs);
            } else if (url.startsWith("ext:asb:")) {
              int prefixLen = "ext:asb:".length();
              cmdFlags[0] = 0;
              // Re-issued under the "t:asb:" scheme with the same suffix and flag 0.
              cmdArgs[0] = "t:asb:" + url.substring(prefixLen);
              this.startRequest(cmdArgs, extraArgs);
            } else if (url.startsWith("ext:lp:")) {
              // The text before '#' names the local page, and a fragment after it means the page
              // must also be re-requested.
              String postfix = url.substring("ext:lp:".length(), url.length());
              int n = postfix.indexOf('#');
              String path = null;
              path = (n == -1) ? postfix : postfix.substring(0, n);
              BrowserContext p = null;
              Page sp = sourcePage != null ? sourcePage : this.getCurrentPage();
              // A context is looked up or built unless the current page already shows this path
              // and a fragment follows. In that case p stays null and the current context is kept
              // for the anchor jump.
              if ((path == null || !("ext:lp:" + path).equals((sp.getContext()).url))
                  || n <= 0) {
                if ((p = this.findLoadedPage(path)) == null) {
                  p = this.openLocalPage(path);
                }
              }
              if (p != null)  {
                sp.setContext(p);
              }
              if (n > 0) {
                cmdFlags[0] = 0;
                // Marks the re-issued request so it skips the ext: block when it returns to
                // dispatchUrlCommand.
                frameInfo[0] = -2;
                this.startRequest(cmdArgs, extraArgs);
              }
              sp.clearState();
              sp.showContext(p);
              refreshScreen();
            } else if (url.startsWith("ext:cp:")) {
              String name = url.substring("ext:cp:".length(), url.length());
              openCpPage(name, this);
            } else if (url.startsWith("ext:wo:")) {
              String cpCode = url.substring("ext:wo:".length());
              openWebPage(cpCode);
              refreshScreen();
            } else if (url.startsWith("ext:check_network")) {
              handleAction((byte) 39);
            }  else if (url.startsWith("ext:settings")) { //设置项
              // Settings links act only when the source page's URL passes Navigator.isAllowedUrl.
              // The "/pre_read_www" part sets or clears option 1 depending on "|true|" or
              // "|false|", and the settings are saved even when neither marker is found.
              if (Navigator.isAllowedUrl((sourcePage.getContext()).url)) {
                int n = url.indexOf("/pre_read_www");
                if (n != -1) {
                  if (url.indexOf("|false|", n) != -1){
                    Settings.clearOption(1);
                    showText(StringTable.get(214));
                  }
                  else if (url.indexOf("|true|", n) != -1 ) {
                    Settings.setOption(1);
                    showText(StringTable.get(213));
                  }
                }
                Settings.save();
              }
            }else if (url.startsWith("ext:use_theme:")) {
              runAction((byte) 15, (byte) -128,
                        url.substring("ext:use_theme:".length()));
            } else if (url.startsWith("ext:delete_theme:")) {
              runAction((byte) 16, (byte) -128,
                        url.substring("ext:delete_theme:".length()));
            }else if (url.startsWith("ext:cf:")) {
              // Expected layout: title`label:target`label:target`on_select`tip, optionally
              // followed by a second "ext:cf:" section taken as on_load. A part without a colon
              // leaves both its label and its target null.
              String s = url.substring("ext:cf:".length());
              String[] strs = StringUtil.split(s, "ext:cf:");
              String firstLabel = null;
              String secondLabel = null;
              String firstTarget = null;
              String secondTarget = null;
              String title = null;
              String on_select = null;
              String on_load = null;
              String tip = null;
              if (strs != null && strs.length > 0) {
                if (strs.length > 1) {
                  on_load = strs[1];
                }
                strs = StringUtil.split(strs[0], "`");
                if (strs != null && strs.length > 0) {
                  title = strs[0];
                  int colon;
                  if (strs.length > 1 && strs[1] != null) {
                    colon = strs[1].indexOf(':');
                    if (colon != -1) {
                      firstLabel = strs[1].substring(0, colon);
                      firstTarget = strs[1].substring(colon + 1);
                    }
                  }
                  if (strs.length > 2 && strs[2] != null) {
                    colon = strs[2].indexOf(':');
                    if (colon != -1) {
                      secondLabel = strs[2].substring(0, colon);
                      secondTarget = strs[2].substring(colon + 1);
                    }
                  }
                  on_select = strs.length > 3 ? strs[3] : null;
                  tip = strs.length > 4 ? strs[4] : null;
                }
              }

              // An empty first target falls back to on_load; otherwise the target is resolved
              // against the context's base URL.
              cmdArgs[0] = (StringUtil.isEmpty(firstTarget) ? on_load : LinkParser.resolveLink(
                  context.baseUrl, firstTarget));
              // The second command gets its own shallow copy of cmdArgs, so setting its URL leaves
              // the first command's URL unchanged. Nested arrays such as the flags stay shared.
              Object[] secondArgs = new Object[cmdArgs.length];
              System.arraycopy(cmdArgs, 0, secondArgs, 0, secondArgs.length);
              // With no second target, the URL is on_load only when on_select is present, and null
              // otherwise.
              secondArgs[0] = StringUtil.isEmpty(secondTarget) ? (on_select == null ? null : on_load)
                  : LinkParser.resolveLink(context.baseUrl, secondTarget);

              sourcePage.addCommand(title, firstLabel, new Object[] {cmdArgs ,extraArgs, on_select },
                                    secondLabel,new Object[] {secondArgs ,extraArgs, tip} );
            } else if (url.startsWith("ext:fresh_us_data")) {
                if (Navigator.isAllowedUrl((sourcePage.getContext()).url)) {
                  activePage().postAction( (byte) -56, (byte)-1, (Object) null);
                }
              }else if (url.startsWith("ext:add_favorite")) {
                addFavorite(); // 添加书签
              } else if (url.startsWith("ext:dl_by_netdisk:")) {
                //下载   通过网盘服务端来下载
                this.downloadFromNetdisk(url,sourcePage);
              }
            }
        } return true;

      } else
      {
        // A plain link is consumed only as an in-page jump. That needs no form method, a non-empty
        // referer, a frame index other than -1, a page context that is not ready, and a successful
        // matchesAnchor.
        boolean relFrag = url != null && StringUtil.isEmpty(referer);
        if (null == method
            && !relFrag
            && -1 != selectedPage
            && !sourcePage.getContext().isReady()
            && this.matchesAnchor(url, sourcePage)) {
          return true;
        } else {
          return false;
        }
      }
    }



    public final boolean handleTelUrl(String url) {
      boolean i = false;
      int c = url == null ? -1 : (url.startsWith("tel:") ? 4 : (url
          .startsWith("ext:tel/") ? 8 : (url.startsWith("wtai://wp/mc;") ? 13
          : -1)));
      if (c != -1) {
        String phone = url.substring(c);
        ++pageCount;
        showPhoneNumberBox(phone);
        i = true;
      }
      return i;
    }

    public static void resetTelCount() {
      pageCount = 0;
    }

    /**
     * The link is recorded in the recent list only when an existing context was reused.
     */
    private boolean tryOpenPage(int linkType, String url, Page p) {
      boolean result = this.openIfAvailable(linkType, url, p);
      if (!result) return result;
      Worker.pushRecent((new LinkParser(url)).link, 0);
      return result;
    }


    /**
     * Resets the context's status, inserts it at the page's content view, opens it, and re-issues
     * its stored request without adding history. It always returns true.
     */
    public final boolean reloadPage(BrowserContext base, Page p) {
      base.setStatus(0);
      p.addPageAt(p.contentView, base);
      this.openPage(base, (String) null);
      this.refreshPage(p, base, false);
      return true;
    }


    /**
     * Works only when the setting for this link type is on (0 automatic, 1 manual). A context
     * found by URL becomes current, is scrolled to any anchor, and its request is re-issued
     * through refreshPage with a history entry. Any exception is swallowed and yields the result
     * reached so far.
     */
    private boolean openIfAvailable(int linkType, String url, Page sourcePage) {
      boolean opened = false;
      if (((linkType == 0 && Settings.isAutoOn()) || (linkType == 1 && Settings
          .isManualOn()))) {
        try {
          BrowserContext found;
          if ((found = sourcePage.findContext(url)) != null) {
            opened = true;
            found.setStatus(0);
            sourcePage.setContext(found);
            this.matchesAnchor(url, sourcePage);
            if ((!found.isStateSet(0))) {
              Worker w;
              // When state bit 0 is unset and the page's worker caches this context, the worker is
              // switched to mode 1 and then to mode 2.
              if ((w = sourcePage.worker) != null
                  && (found.equals(w.cachedPage))) {
                try {
                  w.setMode(1);
                  w.setMode(2);
                } catch (Exception e) {
                }
              }
            }
            sourcePage.clearState();
            sourcePage.refresh();
            this.openPage(found, (String) null);
            if (found.extra != null) {
              // Queues three lines: extra[1], the URL and extra[0].
              Worker.pendingList.addElement(StringUtil.join(
                  found.extra[1], "\n", found.url, "\n",
                  found.extra[0]));
            }
          }
          // This also runs when nothing was found; refreshPage returns false for a null context.
          refreshPage(sourcePage,found, true);
        } catch (Exception e) {
        }
      }
      return opened;
    }

    /**
     * Re-issues the request stored for a context only when a response and request id exist and
     * flag 0 is not yet set. The new context gets flag 0, so it is not refreshed again.
     */
    public final boolean refreshPage(Page p, BrowserContext tp, boolean update) {
      boolean result = false;
      if (tp == null || tp.response == null || tp.requestId == null) {
        ;
      } else if (!tp.hasFlag(0)) {
        Object[] a;
        String url;
        int anchorPos = (url = (String) (a = tp.client.getRequestArgs(tp.requestId, 2))[0]).indexOf('#');
        // A stored request that differs from the context URL only by a fragment is not re-issued.
        // For example, "a.htm#top" against "a.htm" returns false.
        if (anchorPos != -1 && tp.url.equals(url.substring(0, anchorPos))) return false;
        BrowserContext pg = TextUtil.createPage(((int[]) a[9])[0]);
        pg.extra = tp.extra;
        pg.setFlag(0);
        if (update) {
          p.addHistory(pg, (String) a[0]);
        }
        this.startRequest(a, TextUtil.buildPage(p, tp, 0, pg));
        result = true;
      }
      return result;
    }

    /**
     * Compares the part of the link before '#' with the current context URL minus its fragment,
     * normalised through LinkParser. With an empty anchor the result is that equality alone. With
     * an anchor, the page items are scanned for that name.
     */
    public final boolean matchesAnchor(String url, Page p) {
      boolean matched = false;
      int anchorPos;
      if (url != null && p != null && (anchorPos = url.lastIndexOf('#')) != -1) {
        String anchor = url.substring(anchorPos + 1, url.length());
        String base = url.substring(0, anchorPos);
        BrowserContext current;
        int hashPos;
        String ref_url;
        if ((current = p.getContext()).url != null && (hashPos = current.url.lastIndexOf('#')) != -1) {
          ref_url = current.url.substring(0, hashPos);
        } else {
          ref_url = current.url;
        }
        if (StringUtil.isBlank(ref_url)) return false;
        String refUrl = (new LinkParser(ref_url, false)).toUrl();
        if (!(anchor == null || anchor.length() == 0)) {
          if (base.length() == 0 || base.equals(refUrl)) {
            boolean found = false;
            byte[] data, cdata;
            Reader[] ptr = new Reader[] {current.resource};
            int[] pos = new int[] {-1};
            // walk the page items until the anchor with this name is found
            while (true) {
              // Each call returns the next matching item; non-matching items continue the loop and
              // null ends it.
              if ((data = current.client.nextItem(current.resource, 134217728L,
                  null, ptr, pos, 1)) != null
                  && (anchor.equals((Reader.decode(data,BrowserContext.encoding , 0))))) {
                cdata = data;
                if (!current.needsReload()) {
                  cdata = current.client.nextItem(current.resource, -315392708715531525L,
                      null, ptr, pos, 1);
                }
                if (cdata != null) {
                  int[] range = new int[2];
                  // A first byte of 0 means the target must be resolved by collecting items at its
                  // offset, and the first collected item is used.
                  if (cdata[0] == 0) {
                    Vector comps;
                    if ((comps = current.collectItems(ptr[0], ptr[0]
                        .offsetOf(cdata),1)) != null
                        && comps.size() != 0) {
                      cdata = (byte[]) comps.elementAt(0);
                    } else {
                      cdata = null;
                    }
                  }
                  if (cdata != null) {
                    current.locate(ptr[0], cdata, range);
                    // Scrolls the context to the located range, with the end shortened by two.
                    current.setRange(range[0], range[1] - 2);
                  }
                  found = true;
                  this.refreshScreen();
                }
              } else if (data != null) {
                continue;
              }
              // A bare "#name" link counts as matched even when no item carries that name.
              matched = found || base.length() == 0;
              break;
            }
          }
          // Local-page links always count as matched.
          if (base.startsWith("ext:lp:")) {
            matched = true;
          }
        } else {
          matched = base.equals(refUrl);
        }
      }
      return matched;
    }

    /**
     * Returns null for a blank name. Otherwise it scans the favorites for an entry whose URL is
     * "ext:lp:" plus the name, and loads the first match into a fresh start-page context.
     */
    public final BrowserContext findLoadedPage(String p) {
      BrowserContext result = null;
      if (StringUtil.isBlank(p))
        return null;
      String prefix = "ext:lp:";
      int size = favorites == null ? 0 : favorites.size();
      String _url;
      for (int i = 0; i < size; ++i) {
        if ( (_url = (String) ((Object[]) favorites.elementAt(i))[0]).startsWith(prefix)
            && p.equals(_url.substring(prefix.length(), _url.length()))) {
          result = this.createStartPage();
          this.getCurrentPage().loadContextAt(result, i);
          break;
        }
      }
      return result;
    }

    public final BrowserContext openLocalPage(String p) {
      BrowserContext page = null;
      MenuNode node = null;
      try {
        // Both "ext:lp:name" and "name" are accepted.
        p = p.startsWith("ext:lp:") ? p.substring("ext:lp:".length()) : p;
        node = Navigator.newMenuNode();

        Vector path = Config.findMenuNodes(this.getStore().menuRoot, p, node, this);
        // From here the node holds the first search result or null, and that is what the finally
        // block closes.
        node = null;
        if (path != null && path.size() > 0) {
          node = (MenuNode) path.elementAt(0);
        }
        if (node != null) {
          BrowserContext factory = BrowserContext.create(2, 4);
          factory.setUrl("ext:lp:" + p);
          factory.flags |= 4;
          factory.setFlag(9);
          factory.setFlag(14);
          // The bounds and viewport come from the static layout fields, so those must be set
          // before any local page is opened.
          factory.setBounds(fontSizeLevel, pageFlags, gapX - fontSizeLevel);
          factory.setViewport(imageMode, gapX - factory.top);
          navigator.showMenu(factory, node);
          page = factory;
        }
      } catch (Exception e) {
      } finally {
        StringUtil.closeQuietly(node);
      }
      // When no menu node matches, only lp_help and lp_history get content. lp_help is parsed from
      // the bundled "/h.htm", and any other name returns an empty context.
      if (page == null) {
        page = BrowserContext.createEmpty();
        if ("ext:lp:lp_help".equals("ext:lp:" + p)) {
          page.setUrl("ext:lp:lp_help");

          String path = "/h.htm";
          ByteArrayInputStream b;
          try {
            page.setUrl("ext:lp:lp_help");
            byte[] data = StringUtil.readResource(path, this);
            b = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(b);
            LimitedInputStream inp = new LimitedInputStream(b);
            Config c = new Config(this, this.getCurrentPage(), page, in, inp);

            c.parseHeader();
            c.parseBody();
            c.finish();
          } catch (Exception e) {
          }
        } else if ("ext:lp:lp_history".equals("ext:lp:" + p) ) {
          try {
            page.setTitle(StringTable.get(44));
            page.setFlag(13);
            this.getStore();
            Navigator.showNaviPage(page);
          } catch (Exception e) {
          }
        }
      }
      return page;
    }

    /**
     * Argument 0 forces a manual update request. Any other value requests an automatic check only
     * if none is running, the interval is non-zero, and more than the interval has passed since
     * the last check. With lastCheckTime 0 and the one-day default, the first call passes.
     */
    public final boolean checkAutoUpdate(int i) {
      boolean result = false;
      if (i == 0) {
        requestUpdate("t:cp:", 0, 12, activePage());
        result = true;
      } else {
        if (!autoUpdating &&
            System.currentTimeMillis() - Settings.lastCheckTime > Settings.checkInterval
            && Settings.checkInterval != 0) {
          // The timestamp and flag are set before the request goes out, so repeated calls cannot
          // start a second check.
          Settings.lastCheckTime = System.currentTimeMillis();
          autoUpdating = true;

          result = true;
          requestUpdate("t:acp:", 0, 12, activePage());

        }
      }
      return result;
    }
    private void showLoadingScreen() {
      webClient.view = new StartScreen(webClient, 1);
      display.setCurrent(webClient.view);
    }

    /**
     * Clears the slot bookkeeping so later layout starts from an empty range.
     */
    private void resetPageSlots() {
      for (int i = 0; i < icons.length; ++i) {
        icons[i] = null;
      }
      slotEnd = 0;
      slotStart = 0;
      slotRange[0] = 0;
      slotRange[1] = 0;
    }

    /**
     * With reset true, settings, cache, paths, all four lists and flags go back to defaults and
     * are reloaded. With false, the slots are cleared and the current settings saved. In both
     * cases the layout, caches, favorites and main menu are rebuilt.
     */
    private final void restoreDefaults(boolean reset) {
      // Captured before any change so that a theme altered by the reset is reapplied.
      byte k = Settings.theme;
      if (reset) {
        Settings.resetOption(Settings.defaults[0]);
        Settings.resetOption(Settings.defaults[3]);
        Settings.resetOption(Settings.defaults[5]);
        this.getStore().cache = null;
        this.getStore().cacheSize = 0;

        BrowserApp.pageId = 0;
        Settings.lastCheckTime = 0L;
        // 86400000 ms is 24 hours between automatic update checks.
        Settings.checkInterval = 86400000L;
        Paths.base = "/";

        //保存路径
        Downloader.rootPath = "/";

        bookmarks.removeAllElements();
        BrowserApp.downloadList.removeAllElements();
        bookmarkList.removeAllElements();
        blockedUrls.removeAllElements();

        Settings.flags = new boolean[] {true, true, true, false, false, false,
                                 };
        Settings.load();
        this.resetPageSlots();
      } else {
        this.resetPageSlots();
        Settings.saveAll();
      }
      // The theme option is applied again only when the reset or reload changed it.
      if (k != Settings.theme) {
        this.applyOption(Settings.theme, 4);
      }
      this.recalcLayout();
      showMessage(StringTable.get(57), null);

      StringUtil.clearCache();
      Page.resetAll();
      this.activePage().buildFavorites();
      this.buildMainMenu();
    }

  }
