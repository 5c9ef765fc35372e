/*
 * Acts as the browser's main screen, sending pointer drags, key events and LCDUI commands to the
 * current Page and mapping numeric action codes to browser operations. Key handling is split
 * across onKeyDown, onKeyPress and onKeyUp, which share pendingKey and keyState to decide whether
 * a press is dispatched at once or only recorded. Secondary screens such as text boxes, lists and
 * forms are shown after the screen to return to is pushed on backStack, and their command handlers
 * pop it to go back. A static timer loop, woken through Page.timerLock, raises a slow-load status
 * and finally redraws the active page, and it shares the static isPaused, isRunning, deadline and
 * hasStopped fields with resetTimer. layoutPage sizes and lays out a Form2 against the static
 * screen dimensions.
 */
package unnamed;

import cn.uc.application.app.WebClient;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import lib.Display;
import lib.Form;
import lib.List;
import lib.TextBox;

/**
 * Listens to its own commands and to those of every TextBox, List and Form it creates, so
 * commandAction must tell them apart by the Displayable type and by the Command identity.
 */
public final class BrowserApp extends BaseScreen implements CommandListener {
    public WebClient app = null;
    public Display display = null;
    /**
     * Holds the open windows, starting with room for four; selectTabAt uses its size as the tab
     * count.
     */
    public Vector pageList = new Vector(4);
    public Page currentPage = null;
    public byte currentPageIdx = -1;
    /**
     * Index of the selected tab; -1 until a window is chosen. selectTabAt draws this tab wider
     * than the rest.
     */
    public int currentWindowIndex = -1;
    public static byte URLBarClickCount;
    public byte barMode;
    /**
     * selectTabAt compares this with 4, together with barFocusIndex 0, to open bar mode 8 instead
     * of choosing a tab.
     */
    public static byte connType;
    public static int[] tipItems;
    public static int[] colors;
    public String defaultTitle = StringTable.get(134);
    public MenuBuilder currentPage2 = null;
    private static boolean autoUpdating;
    public static Form2 activeWriter;
    public static Vector bookmarks;
    /**
     * Strings that case 600 inserts into text fields and that cases 601, 602, 604 and 605 delete
     * or edit by list index, so each entry must stay at the same index as its List row.
     */
    private static Vector bookmarkList;
    /**
     * Recent strings that case 900 copies back into a form field; the search form's OK command
     * adds its keyword here through pushRecent.
     */
    private static Vector blockedUrls;
    private static Vector urlListEx;
    /**
     * Used as the starting text of the URL box opened by action 2.
     */
    private static String lastError;
    /**
     * Keeps the last text given to the search command, even when that text is blank.
     */
    private String inputText = "";
    /**
     * Time of the last drag passed to the page, used to throttle onPointerDrag.
     */
    private static long lastDragTime;
    /**
     * Screens to return to; each push before showing a secondary screen is matched by a pop in the
     * command handler that leaves it.
     */
    public Stack backStack = new Stack();
    private static boolean busyFlag;
    private static byte touchPos;
    public Image[] icons = new Image[21];
    private boolean isLoading = false;
    /**
     * Set by the timer loop once a load has run more than 200 ms, and cleared by resetTimer.
     */
    public static boolean isPaused;
    public static boolean isRunning;
    /**
     * Start time of the current timed wait; resetTimer parks it at Long.MAX_VALUE between waits.
     */
    public static long deadline;
    public static boolean hasStopped;
    public Command2 leftSK;
    private Command okCommand;
    public Command2 midSK;
    public Command2 rightSK;
    public Command pasteCommand;
    private Command goCommand;
    private Command okCommand2;
    private Command searchCommand;
    private Command zoomCommand;
    private Command moveCommand;
    private Command settingsCommand;
    private Command cancelCommand;
    public Command backCommand;
    public Command deleteCommand;
    public Command backCommand2;
    private Command bookmarksCommand;
    public Command clearCommand;
    private Command backCommand3;
    private Command reloadCommand;
    private Command clearAllCommand;
    public Command homeCommand;
    public Command exitCommand;
    private int pendingKey = 0;
    /**
     * 0 after a key down, 1 when a press came in while the state was not 0, 2 after a handled key
     * release.
     */
    private byte keyState = 0;
    /**
     * Compared with 0 in selectTabAt and with 2 and 4 in action 24 to choose the bar mode.
     */
    public byte barFocusIndex = 0;
    /**
     * Shared screen size used for tab widths and form layout.
     */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Forwards a drag only when more than 40 ms have passed since the last forwarded one; for
     * example, drags at 0, 30 and 50 ms reach the page at 0 and 50 ms. Exceptions are dropped, and
     * running out of memory is reported through handleError.
     */
    public final void onPointerDrag(int x, int y)
    {
        try
        {
            long dragTime = System.currentTimeMillis();
            if (dragTime - lastDragTime > 40L)
            {
                lastDragTime = dragTime;
                getCurrentPage().pointerDragged(x, y);
            }
            return;
        }
        catch (Exception e)
        {
            return;
        }
        catch (OutOfMemoryError e)
        {
            handleError(131072);
            return;
        }
    }

    /**
     * Turns a touch x position on the tab bar into a window index and switches to that window,
     * unless only one window is open.
     */
    public final void selectTabAt(int x)
    {
        if (connType == 4 && barFocusIndex == 0)
        {
            setBarMode((byte) 8, true);
            return;
        }
        if (pageList.size() <= 1)
        {
            return;
        }
        getCurrentPage();
        // Example: screenWidth 242 with 3 tabs gives width 2400/33 = 72 and rightWidth 240 - 144 =
        // 96; with 2 tabs both are 120.
        int numTabs = pageList.size();
        // the selected tab is wider than the others
        int width = numTabs == 2 ? ((screenWidth - 2) / 2) :
                        ((screenWidth - 2) * 10 / (numTabs * 10 + 3));
        int rightWidth = screenWidth - 2 - (width * (numTabs - 1));
        int tabIndex = -1;
        int tabX = 0;
        // Adds tab widths from the left until the running right edge reaches x. With current index
        // 0 and the widths above, x = 150 passes 96 and stops at 168, selecting tab 1.
        for (int i = 0; i < numTabs; i++)
        {
            tabX += (currentWindowIndex == i ? rightWidth : width);
            if (x <= tabX)
            {
                tabIndex = i;
                break;
            }
        }
        // An x past the last tab's right edge leaves tabIndex at -1, so the touch is ignored.
        if (tabIndex >= 0 && tabIndex < numTabs)
        {
            if (currentWindowIndex != tabIndex)
            {
                // Runs only when the selection really changes, before currentWindowIndex is
                // updated.
                sendToWindow(1, (Form2) null);
            }
            currentWindowIndex = tabIndex;
            refresh();
            getCurrentPage();
        }
    }

    // Waits for a signal, flags slow loads after 200 ms and redraws after 900 ms unless cancelled.
    public static void runTimerLoop()
    {
        waitLoop:
        while (true)
        {
            // Blocks until another thread notifies Page.timerLock; an interrupt simply ends this
            // wait early.
            synchronized (Page.timerLock)
            {
                try
                {
                    Page.timerLock.wait();
                }
                catch (InterruptedException e)
                {
                }
            }
            // deadline is reused here as the start time of the wait, so elapsed time is measured
            // from the moment of the wake-up.
            deadline = System.currentTimeMillis();
            long duration;
            do
            {
                // Elapsed time is measured before each 60 ms sleep. The slow-load status therefore
                // appears from about the fifth check, at roughly 240 ms, and is shown again on
                // every later check.
                if ((duration = System.currentTimeMillis() - deadline) > 200L)
                {
                    isPaused = true;
                    WebClient.instance.showStatus(64);
                }
                IoUtil.sleep(60L);
                // A running flag cuts the wait short: the timer state is reset and the loop goes
                // back to waiting without redrawing.
                if (isRunning)
                {
                    resetTimer();
                    continue waitLoop;
                }
            } while (duration < 900L);
            // Reached only when about 900 ms passed without the running flag; redraws the active
            // page at its stored pointer position.
            WebClient.instance.getActivePage().redraw(WebClient.instance.getActivePage().pointerX,
                            WebClient.instance.getActivePage().pointerY);
            resetTimer();
            hasStopped = true;
        }
    }

    /**
     * Clears the paused flag, parks deadline at Long.MAX_VALUE and shows status 62.
     */
    private static void resetTimer()
    {
        isPaused = false;
        deadline = Long.MAX_VALUE;
        WebClient.instance.showStatus(62);
    }

    private boolean isBusy()
    {
        if (keyState == 2)
        {
            return true;
        }
        return false;
    }

    /**
     * Records the last key and its state for the press and release handlers.
     */
    private void setState(int key, int state)
    {
        pendingKey = key;
        keyState = (byte) state;
    }

    /**
     * Resets the state to 0 so that the next onKeyPress is dispatched. Key -11 is also sent
     * straight to the page with event type 2.
     */
    public final void onKeyDown(int key)
    {
        setState(key, 0);
        if (key == -11)
        {
            getCurrentPage().keyEvent(key, 2, new int[] { 0 });
        }
    }

    public final void onKeyUp(int keyCode)
    {
        try
        {
            // Releases of these key codes are ignored, and in touch mode all releases are ignored
            // except codes 1, 2, 5, 6, 50, 52, 54 and 56.
            if (keyCode == 8
                || keyCode == 48
                || keyCode == 53
                || keyCode == 55
                || keyCode == 57
                || keyCode == 42
                || (App.isTouchMode()
                        && keyCode != 1
                        && keyCode != 6
                        && keyCode != 2
                        && keyCode != 5
                        && keyCode != 50
                        && keyCode != 52
                        && keyCode != 54
                        && keyCode != 56))
            {
                return;
            }
            // Both branches store state 2, but only the first release after another state triggers
            // a repaint.
            if (keyState != 2)
            {
                setState(keyCode, 2);
                refresh();
                return;
            }
            setState(keyCode, 2);
            return;
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * Sends the key to the page as event type 1; exceptions are dropped.
     */
    private void onKeyRepeat(int key)
    {
        try
        {
            dispatchKey(key, 1);
            return;
        }
        catch (Exception e)
        {
            return;
        }
    }

    public final void onKeyPress(int keyCode)
    {
        try
        {
            // A press that comes in while keyState is not 0 is only recorded as state 1, so
            // dispatch happens only after onKeyDown has reset the state.
            if (keyState != 0)
            {
                setState(keyCode, 1);
                return;
            }
            dispatchKey(keyCode, 0);
            return;
        }
        catch (Exception e)
        {
            return;
        }
        catch (OutOfMemoryError e)
        {
            handleError(131072);
            return;
        }
    }

    /**
     * Passes a key first to the Platform; if it is not claimed there, flag 4 in event[0] decides
     * the order of the global handler and the page handler.
     */
    private void dispatchKey(int key, int type)
    {
        int[] event = { 0 };
        Page page = getCurrentPage();
        if (Platform.getInstance().handleKey(page, type, key))
        {
            return;
        }
        // Pages of type 1 never reach the global key handler.
        if (page.pageType != 1)
        {
            handleGlobalKey(key, event);
        }
        // When the global handler has set flag 4, the page is skipped. When the page sets flag 4
        // itself, the global handler runs a second time.
        if (!IoUtil.hasFlag(event[0], 4))
        {
            page.keyEvent(key, type, event);
            if (IoUtil.hasFlag(event[0], 4) && page.pageType != 1)
            {
                handleGlobalKey(key, event);
            }
        }
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        try
        {
            // A popup menu whose menuType is not 2 sends an unlabeled SCREEN command for its
            // selection; the command it has stored is used instead.
            if (command.getLabel().length() == 0 && command.getCommandType() == Command.SCREEN
                    && displayable instanceof PopupMenu
                    && ((PopupMenu) displayable).menuType != 2)
            {
                command = ((PopupMenu) displayable).selectCommand;
            }
            // Every Command2 returns after this switch, including ids that are not handled, so it
            // never reaches the generic handling below unless an exception is thrown.
            if (command instanceof Command2)
            {
                Command2 cmd = (Command2) command;
                switch (cmd.id)
                {
                // Inserts the chosen bookmarkList entry into the screen underneath, which is
                // popped from backStack; with no selection it just returns to that screen.
                case 600:
                {
                    int selectedIndex;
                    if ((selectedIndex = ((List) displayable).getSelectedIndex()) == -1)
                    {
                        this.display.setCurrent((Displayable) this.backStack.pop());
                        return;
                    }
                    String selected = (String) bookmarkList.elementAt(selectedIndex);
                    Displayable current = (Displayable) this.backStack.pop();
                    try
                    {
                        if (current instanceof TextBox)
                        {
                            TextBox textBox = (TextBox) current;
                            // Checks the remaining room: for a maximum of 100 with 95 characters
                            // used, a 10-character entry is refused. The box is pushed back so
                            // that the stack stays balanced.
                            if (selected.length() > textBox.getMaxSize() - textBox.size())
                            {
                                this.showMessage(StringTable.get(100), null);
                                this.backStack.push(textBox);
                                return;
                            }
                            try
                            {
                                // Inserts at the caret, and appends to the end if inserting fails.
                                textBox.insert(selected, textBox.getCaretPosition());
                            }
                            catch (Exception e)
                            {
                                textBox.setString(textBox.getString() + selected);
                            }
                        }
                        else if (current instanceof Form)
                        {
                            Form form = (Form) current;
                            // Only the first TextField in the form receives the text.
                            for (int j = 0; j < form.size(); j++)
                            {
                                Item item;
                                if ((item = form.get(j)) instanceof TextField)
                                {
                                    TextField field = (TextField) item;
                                    if (selected.length() > field.getMaxSize() - field.size())
                                    {
                                        this.showMessage(StringTable.get(100), null);
                                        this.backStack.push(form);
                                        return;
                                    }
                                    try
                                    {
                                        field.insert(selected, field.getCaretPosition());
                                        break;
                                    }
                                    catch (Exception e)
                                    {
                                        field.setString(field.getString() + selected);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        this.showAbout();
                        return;
                    }
                    this.display.setCurrent(current);
                    return;
                }
                case 601:
                {
                    int selectedIndex;
                    if ((selectedIndex = ((List) displayable).getSelectedIndex()) != -1)
                    {
                        // Removing from the Vector and the List together keeps entry indexes
                        // matching row indexes.
                        bookmarkList.removeElementAt(selectedIndex);
                        ((List) displayable).delete(selectedIndex);
                        return;
                    }
                    break;
                }
                case 602:
                    if (!bookmarkList.isEmpty())
                    {
                        // The list is pushed so that the clearAllCommand handler can pop it after
                        // the confirmation.
                        this.backStack.push((List) displayable);
                        IoUtil.showConfirm(this.display, StringTable.get(104), displayable, 0, this.clearAllCommand);
                        return;
                    }
                    break;
                case 603:
                    this.display.setCurrent((Displayable) this.backStack.pop());
                    return;
                case 604:
                {
                    int selectedIndex;
                    if ((selectedIndex = ((List) displayable).getSelectedIndex()) == -1)
                    {
                        this.showMessage(StringTable.get(53), null);
                        return;
                    }
                    this.backStack.push(displayable);
                    String value;
                    // Gives the editor room for 512 more characters, limited by the app's maximum;
                    // a 40-character entry with a maximum of 256 gets 256.
                    int maxSize = Math.min((value = (String) bookmarkList.elementAt(selectedIndex)).length() + 512,
                                App.getInstance().maxTextSize);
                    // The title carries the index of the entry being edited, read back by case
                    // 605.
                    TextBox modifyBox = new TextBox("[" + selectedIndex + "]", value,
                                maxSize, TextField.ANY);
                    modifyBox.addCommand(new Command2(StringTable.get(22), (short) 605));
                    // Command 605 saves the edit and command 606 cancels it.
                    modifyBox.addCommand(new Command2(StringTable.get(5), (short) 606, 3, 3));
                    modifyBox.setCommandListener(this);
                    this.display.setCurrent(modifyBox);
                    return;
                }
                case 605:
                {
                    TextBox box = (TextBox) displayable;
                    String str = box.getTitle();
                    String string = box.getString();
                    // the title holds the edited index as "[n]"
                    int index = Integer.parseInt(str.substring(1, str.length() - 1));
                    List list = (List) this.backStack.pop();
                    // Saving empty text deletes the entry instead of storing it.
                    if (IoUtil.isEmpty(string))
                    {
                        bookmarkList.removeElementAt(index);
                        list.delete(index);
                    }
                    else
                    {
                        bookmarkList.setElementAt(string, index);
                        // The Vector keeps the full string, but the list row shows only its first
                        // 100 characters.
                        if (string.length() > 100)
                        {
                            string = string.substring(0, 100);
                        }
                        list.set(index, string, null);
                    }
                    this.display.setCurrent(list);
                    return;
                }
                case 606:
                    this.display.setCurrent((List) this.backStack.pop());
                    return;
                case 607:
                    this.sendText(((TextBox) displayable).getString(), this);
                    return;
                case 608:
                    this.restoreView();
                    return;
                case 700:
                {
                    int selectedIndex;
                    if ((selectedIndex = ((List) displayable).getSelectedIndex()) != -1)
                    {
                        // Copies the chosen recent URL into the text box popped from backStack.
                        String string = (String) urlListEx.elementAt(selectedIndex);
                        TextBox box = (TextBox) this.backStack.pop();
                        box.setString(string);
                        this.display.setCurrent(box);
                        return;
                    }
                    break;
                }
                case 800:
                {
                    String number;
                    // A non-empty number is opened as a tel: URL through the platform; empty input
                    // shows the about screen.
                    if ((number = ((TextBox) displayable).getString()) != null && number.length() != 0)
                    {
                        this.restoreView();
                        this.openPlatformUrl("tel:" + number);
                        return;
                    }
                    this.showAbout();
                    return;
                }
                case 900:
                {
                    int selectedIndex;
                    if ((selectedIndex = ((List) displayable).getSelectedIndex()) != -1)
                    {
                        try
                        {
                            // Fills the first field of the popped form with the chosen entry; an
                            // exception here is dropped and the command has no effect.
                            String string = (String) blockedUrls.elementAt(selectedIndex);
                            Form form = (Form) this.backStack.pop();
                            ((TextField) form.get(0)).setString(string);
                            this.display.setCurrent(form);
                            return;
                        }
                        catch (Exception e)
                        {
                        }
                    }
                    break;
                }
                default:
                    break;
                }
                return;
            }
        }
        catch (Exception e)
        {
            // After a failure in Command2 handling the view is restored, and the command then also
            // goes through the generic handling below.
            restoreView();
        }
        try
        {
            Page page = getCurrentPage();
            if (displayable instanceof TextBox)
            {
                TextBox box = (TextBox) displayable;
                String value = box.getString();
                if (command == okCommand)
                {
                    // Blank input creates nothing; otherwise the text is wrapped in a record, and
                    // a type 2 page is created to show it.
                    if (value != null && value.trim().length() > 0)
                    {
                        Form2 form = Form2.create();
                        appendRecord(form,
                                Validator.composeRecord(value, null, null, null, null, null, null), (byte) 1);
                        createPage((byte) 2, form, (byte) 0);
                    }
                    restoreView();
                    return;
                }
                if (command == pasteCommand)
                {
                    // The text goes to the page's input form on type 1 pages and to the current
                    // form on the others.
                    Page current;
                    ((current = getCurrentPage()).pageType == 1
                            ? current.inputForm
                                    : page.currentForm())
                                    .insertText(value.toCharArray());
                    restoreView();
                }
                else if (command == goCommand)
                {
                    openInputUrl(value);
                    restoreView();
                }
                else if (command == searchCommand)
                {
                    inputText = value;
                    // With empty search text the search does not run, so the not-found toast is
                    // shown.
                    boolean succeed = false;
                    if (IoUtil.hasText(value))
                    {
                        succeed = getCurrentPage().find(value);
                    }
                    restoreView();
                    if (!succeed)
                    {
                        WebClient.instance.showToast(StringTable.get(125));
                    }
                }
                else if (command == clearCommand || command == backCommand3)
                {
                    restoreView();
                }
                else if (command == deleteCommand)
                {
                    box.setString("");
                }
                else if (command == backCommand2 || command == bookmarksCommand)
                {
                    // The current box is pushed so that the bookmark or saved-list screen can
                    // return to it.
                    backStack.push(display.getCurrent());
                    showBookmarks();
                }
                else if (command == cancelCommand)
                {
                    backStack.push(display.getCurrent());
                    showSavedList();
                }
                else if (command == backCommand)
                {
                    sendText(box.getString(), (Displayable) null);
                }
                // Runs for each TextBox command that has not already returned.
                refresh();
                return;
            }
            if (displayable instanceof List)
            {
                if (command == clearCommand || command == backCommand3)
                {
                    // Leaving a list this way empties the whole return stack, not just one level.
                    if (backStack != null)
                        backStack.removeAllElements();
                    restoreView();
                }
                else if (command == settingsCommand)
                {
                    ((List) displayable).getSelectedFlags(Settings.selectedFlags);
                    applySettings(Settings.selectedFlags);
                }
                else if (command == zoomCommand)
                {
                    showUrlList(((List) displayable).getSelectedIndex());
                }
                else if (command == moveCommand)
                {
                    openListItem(((List) displayable).getSelectedIndex());
                }
                refresh();
                return;
            }
            if (displayable instanceof Form)
            {
                Form form = (Form) displayable;
                if (command == reloadCommand || command == clearCommand || command == backCommand3)
                {
                    restoreView();
                    return;
                }
                // Each remaining form command expects a TextField at index 0.
                TextField field = (TextField) form.get(0);
                if (command == okCommand2)
                {
                    // The keyword is added to the recent list, and the engine is chosen from the
                    // ChoiceGroup before that group is removed from the form.
                    ChoiceGroup group = (ChoiceGroup) form.get(1);
                    String keyword;
                    pushRecent(keyword = field.getString(), blockedUrls);
                    getSearchEngine().selectEngine(group.getSelectedIndex());
                    restoreView();
                    form.delete(1);
                    String searchUrl;
                    if ((searchUrl = getSearchEngine().getSearchUrl()) != null)
                    {
                        // Puts the URL-encoded keyword in place of %s in the engine's template and
                        // opens the result in a newly created page.
                        openUrlIn(IoUtil.replace(searchUrl, "%s", Validator.urlEncode(keyword)), 0, 9,
                                createPage((byte) 0, null, (byte) 4));
                    }
                    return;
                }
                if (command == backCommand2)
                {
                    backStack.push(form);
                    showBookmarks();
                    return;
                }
                if (command == deleteCommand)
                {
                    field.setString("");
                    return;
                }
                if (command == backCommand)
                {
                    sendText(field.getString(), (Displayable) null);
                    return;
                }
                if (command == cancelCommand)
                {
                    backStack.push(form);
                    showRecentList();
                }
                return;
            }
            if (command == clearCommand || command == backCommand3)
            {
                restoreView();
                return;
            }
            if (command == clearAllCommand)
            {
                bookmarkList.removeAllElements();
                display.setCurrent(this);
                backStack.pop();
                return;
            }
            if (command == exitCommand || command == homeCommand)
            {
                display.setCurrent((Displayable) backStack.pop());
            }
            return;
        }
        catch (Exception e)
        {
            restoreView();
            return;
        }
    }

    /**
     * Opens typed text as a URL and remembers it in the recent list.
     */
    private final void openInputUrl(String urlString)
    {
        String inputText;
        if (!IoUtil.isEmpty((inputText = urlString.trim())))
        {
            String buf = inputText;
            if (!IoUtil.isEmpty(inputText))
            {
                if (buf.startsWith("http://"))
                {
                    buf = buf.substring(7);
                }
                if (buf.startsWith("https://"))
                {
                    buf = buf.substring(8);
                }
                if (IoUtil.hasText(buf))
                {
                    pushRecent(buf, urlListEx);
                }
            }
            Page page = getCurrentPage();
            // The second argument is 1 when the text passes Validator.isWebAddress and 0
            // otherwise.
            openUrlIn(inputText,
                    (inputText != null && Validator.isWebAddress(inputText)) ? 1 : 0,
                    -1, page);
        }
    }

    /**
     * Returns the display to this screen and raises the current form's repaintCount, if a page and
     * form exist.
     */
    public final void restoreView()
    {
        display.setCurrent(this);
        Page page;
        Form2 form;
        if ((page = getCurrentPage()) != null && (form = page.currentForm()) != null)
        {
            form.repaintCount++;
        }
    }

    public final void handleAction(byte action)
    {
        // Byte.MIN_VALUE is passed as the key to mean that no key came with the action.
        runAction(action, (byte) Byte.MIN_VALUE, null);
    }

    public final void runAction(byte action, byte key, Object value)
    {
        // Maps each action code to a browser operation. Codes without a case, and cases that end
        // in break, do nothing more, because no code follows the switch.
        switch (action)
        {
        case -127:
            cancelLoading();
            return;
        case -124:
            getCurrentPage().resetItem(getCurrentPage().focusedItem(), key);
            return;
        case -122:
            if (currentPage == null)
            {
                return;
            }
            currentPage.content.reset(key);
            return;
        case -121:
            getCurrentPage().content.reset(key);
            return;
        case -120:
            handleOption(key, value);
            return;
        case -102:
            return;
        case -101:
            return;
        case -100:
            showMenu();
            return;
        case -56:
            // Shows a progress screen before exiting.
            this.app.currentScreen = new ProgressScreen(this.app, 3);
            display.setCurrent(this.app.currentScreen);
            // falls through to exit
        case 125:
            WebClient.instance.exit();
            return;
        case -54:
            getCurrentPage().stopLoading();
            refresh();
            return;
        case -53:
        case -52:
        {
            Page page = getCurrentPage();
            if (!"ext:close_window".equals(null))
            {
                page.stopLoading();
            }
            openUrlAt((String) null, 0);
            refresh();
            return;
        }
        case 1:
            openHomePage();
            return;
        case 2:
        {
            String lastError = BrowserApp.lastError;
            // Starts from lastError when it is set, allows up to 2048 characters with the URL
            // constraint, and adds the go, bookmark, clear, saved-list, send and cancel commands.
            TextBox urlBox = new TextBox("URL",
                    IoUtil.isEmpty(lastError) ? "" : lastError,
                    2048,
                    TextField.URL);
            urlBox.addCommand(goCommand);
            urlBox.addCommand(backCommand2);
            urlBox.addCommand(deleteCommand);
            urlBox.addCommand(cancelCommand);
            urlBox.addCommand(backCommand);
            urlBox.addCommand(clearCommand);
            urlBox.setCommandListener(this);
            display.setCurrent(urlBox);
            return;
        }
        case 4:
        {
            Form2 favorites;
            // Shows the local page named lp_favor in the main page only when it can be found.
            if ((favorites = findLocalPage("lp_favor")) != null)
            {
                mainPage().showForm(favorites);
                mainPage().relayout();
                refresh();
            }
            return;
        }
        case 5:
            showSettings();
            return;
        case 6:
        {
            Page settingsPage = getCurrentPage();
            settingsPage.showForm(Settings.createForm());
            settingsPage.relayout();
            refresh();
            return;
        }
        case 7:
            openUrlAt("ext:lp:lp_help", 0);
            return;
        case 8:
            openUrlAt("ext:lp:lp_history", 0);
            return;
        case 11:
            // When the page cannot navigate with direction 1, an exit confirmation is shown
            // instead.
            if (!getCurrentPage().navigate((byte) 1))
            {
                confirmExit();
                return;
            }
            break;
        case 12:
            getCurrentPage().navigate((byte) -1);
            return;
        case 13:
            addBookmark();
            return;
        case 14:
            manageBookmarks();
            return;
        case 15:
            updateSetting(IoUtil.toInt((String) value), 31);
            return;
        case 16:
            // The page may claim the action first; otherwise value is read as a settings tab
            // number and the settings form is rebuilt.
            if (getCurrentPage().handleAction(action, (byte) -1, value))
            {
                refresh();
                return;
            }
            Settings.selectTab(IoUtil.toInt((String) value));
            Settings.createForm();
            refresh();
            return;
        case 21:
            // Switches to the next window (+1) or the previous one (-1) after setting bar mode 4.
            setBarMode((byte) 4, false);
            switchWindow((byte) 1);
            refresh();
            return;
        case 22:
            setBarMode((byte) 4, false);
            switchWindow((byte) -1);
            refresh();
            return;
        case 23:
            createPage((byte) 1, null, (byte) 0);
            refresh();
            return;
        case 24:
            // Restores bar mode 2 or 4 to match the focused bar item, then clears focus.
            if (barFocusIndex == 2)
            {
                setBarMode((byte) 2, false);
            }
            else if (barFocusIndex == 4)
            {
                setBarMode((byte) 4, false);
            }
            clearFocus();
            refresh();
            return;
        case 25:
            showWindowList();
            return;
        case 28:
            setScreenMode((byte) 1);
            refresh();
            return;
        case 29:
            setScreenMode((byte) 0);
            refresh();
            return;
        case 31:
            showPageInfo();
            return;
        case 32:
            if (!getCurrentPage().consumeMenuKey())
            {
                getSearchEngine().show(null, null, Platform.getInstance().getMainMenu(), 15);
            }
            return;
        case 33:
            savePage();
            return;
        case 34:
            showSavedPages();
            return;
        case 35:
            showDownloads();
            return;
        case 36:
            showSystemInfo();
            return;
        case 38:
            showPanel(1);
            return;
        case 39:
            showFontOptions();
            return;
        case 45:
            setBarMode((byte) 4, false);
            openTab(0);
            return;
        case 46:
            // The page may claim a reload first; action 46 calls refreshPage(false) and action 52
            // calls refreshPage(true).
            if (!getCurrentPage().handleAction(action, (byte) -1, (Object) null))
            {
                refreshPage(false);
                return;
            }
            break;
        case 47:
            zoomIn();
            return;
        case 48:
            zoomOut();
            return;
        case 50:
            showSubMenu(getCurrentPage(), (String[]) value, (byte) 0);
            return;
        case 52:
            if (!getCurrentPage().handleAction(action, (byte) -1, (Object) null))
            {
                refreshPage(true);
                return;
            }
            break;
        case 54:
            showInputDialog(0);
            return;
        case 55:
            display.setCurrent(null);
            return;
        case 56:
            setImageQuality(2);
            return;
        case 57:
            setImageQuality(1);
            return;
        case 58:
            setImageQuality(0);
            return;
        case 61:
            reloadPage();
            return;
        case 62:
            confirmExit();
            return;
        case 66:
            if (IoUtil.hasText(Settings.homeUrl))
            {
                openUrlAt(Settings.homeUrl, 0);
                return;
            }
            break;
        case 74:
            // When the page does not claim it, value is queued as a DownloadTask on the content of
            // currentPage.
            if (!getCurrentPage().handleAction(action, (byte) -1, value))
            {
                ((Downloader) currentPage.content).addTask((DownloadTask) value);
                return;
            }
            break;
        case 75:
            // Actions 75 to 79 select zoom levels 0 to 4.
            updateZoom(0);
            return;
        case 76:
            updateZoom(1);
            return;
        case 77:
            updateZoom(2);
            return;
        case 78:
            updateZoom(3);
            return;
        case 79:
            updateZoom(4);
            break;
        case 81:
            showSearchBox("");
            return;
        case 89:
            showShortcuts();
            return;
        case 94:
            openListItem(4);
            return;
        case 95:
            if (IoUtil.hasText(Links.shortcutUrl))
            {
                openUrlAt(Links.shortcutUrl, 0);
                return;
            }
            break;
        case 100:
            showPrompt(value);
            return;
        case 102:
            getCurrentPage().redraw(-1, -1);
            return;
        case 103:
            closeForm((Form2) value);
            return;
        case 105:
            openForm((Form2) value);
            return;
        case 106:
            showLinkList();
            return;
        case 120:
            closePage(getCurrentPage());
            return;
        case 121:
            processData(value);
            return;
        case 122:
            getCurrentPage().currentForm().submit();
            refresh();
            return;
        case 123:
            // Copying and searching run only when the page has a selection.
            if (getCurrentPage().hasSelection())
            {
                copySelection();
                return;
            }
            break;
        case 124:
            if (getCurrentPage().hasSelection())
            {
                searchSelection();
                return;
            }
            break;
        default:
            break;
        }
    }

    /**
     * Lays out a form at screen width, using a vertical space reserved for its title that may be
     * enlarged so the content fills the rest of the screen. Forms with an overlay are left
     * unchanged.
     */
    public static void layoutPage(Form2 makeup_page, int layoutMode)
    {
        if (makeup_page.overlay != null)
        {
            return;
        }
        // Starts as the title's text width plus 23, and is then compared with screen heights.
        int setting_width =
            7 + IoUtil.stringWidth(makeup_page.title) + 16;
        boolean bFlag = false;
        // A form without flag 32 is locked for the layout and unlocked afterwards; one with the
        // flag is left unlocked.
        if (!IoUtil.hasFlag(makeup_page.flags, 32))
        {
            makeup_page.lock(false);
            bFlag = true;
        }
        // Example: screenHeight 320, a setting_width of 80 and a contentHeight of 200. 50 ≤ 240,
        // so the size is updated; if contentHeight stays 200, 280 < 320 and setting_width becomes
        // 120.
        if (makeup_page.contentHeight / 4 <= screenHeight - setting_width)
        {
            makeup_page.updateSize();
            if (makeup_page.contentHeight + setting_width < screenHeight)
            {
                setting_width = screenHeight - makeup_page.contentHeight;
            }
        }
        // layoutItems points at the items only while layoutForm runs and is cleared afterwards.
        makeup_page.layoutItems = makeup_page.items;
        Page.layoutForm(makeup_page, screenWidth,
                setting_width, layoutMode);
        makeup_page.layoutItems = null;
        makeup_page.updateSize();
        if (bFlag)
            makeup_page.unlock(false);
        // The size is updated again after layout and the view goes back to the top.
        makeup_page.scrollTo(0, 0);
    }
}
