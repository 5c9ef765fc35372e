package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

import lib.GameCanvas;

/**
 * The game's canvas: it shows one menu view at a time, the main view first, hands keys and
 * pointer events to it, and plays the chosen transition when a menu opens another.
 */
public class GameScreen extends GameCanvas
{
    public MenuScreen mainView;
    public MenuScreen pendingView;
    private MenuScreen currentView;
    // the navigator on the screen, and the one built last, which starts at item focus
    private Navigator shown;
    Navigator built;
    int focus;
    // the focused item of each view in Engine.views
    private final java.util.Stack positions = new java.util.Stack();

    public GameScreen()
    {
        super(false);
        setFullScreenMode(true);
        Layout.apply(getWidth(), getHeight());
    }

    /** Shows the main view: the page saved last, or the first page. */
    public void start()
    {
        String title = Pages.first;
        try
        {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(Records.state));
            title = in.readUTF();
            for (int i = 0; i < Globals.settings.length; ++i)
            {
                Globals.settings[i] = in.readInt();
            }
        }
        catch (Exception e)
        {
        }
        mainView = new MenuScreen(title, this, false);
        show(mainView, -1, 0);
    }

    public MenuScreen getCurrentView()
    {
        return currentView;
    }

    /** Keeps the current page and the settings in Records. */
    public void saveState()
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(shown.getTitle());
            for (int i = 0; i < Globals.settings.length; ++i)
            {
                out.writeInt(Globals.settings[i]);
            }
            Records.save(bytes.toByteArray());
        }
        catch (Exception e)
        {
        }
    }

    /** Opens the page of that title over the current view. */
    void open(String title)
    {
        Engine.views.addElement(currentView);
        positions.push(new Integer(shown.getPosition()));
        show(new MenuScreen(title, this, true), 1, 0);
    }

    /** Back to the view before; closing the main view ends the game. */
    public void onMenuClosed(boolean resume, boolean animate)
    {
        if (Engine.views.isEmpty())
        {
            NDGE.instance.notifyDestroyed();
            shown = null;
            return;
        }
        MenuScreen previous = (MenuScreen)Engine.views.lastElement();
        Engine.views.removeElementAt(Engine.views.size() - 1);
        show(previous, animate ? 2 : -1, ((Integer)positions.pop()).intValue());
    }

    /**
     * Makes the view current, focused on that item: with a direction, the new menu is painted
     * into the snapshot and the transition plays over the old screen (settings[8] slides it in
     * instead).
     */
    private void show(MenuScreen view, int direction, int position)
    {
        pendingView = view;
        focus = position;
        Graphics g = getGraphics();
        MenuScreen.setTransitionType(Globals.settings[8] == 0 ? Globals.settings[9] : 1);
        if (direction > 0 && shown != null && Globals.settings[8] == 0)
        {
            view.paintMenu(MenuScreen.createSnapshotGraphics());
            view.redrawMenu();
            MenuScreen.playTransition(direction, this, g);
        }
        view.paintMenu(g);
        shown = built;
        currentView = view;
        pendingView = null;
        view.redrawMenu();
    }

    /** While a view is being shown, the frames drawn into the buffer are the screen. */
    public void PAINT(Graphics g)
    {
        if (shown != null && pendingView == null)
        {
            shown.paintTo(g);
        }
        else
        {
            super.PAINT(g);
        }
    }

    protected void leyPressed(int key)
    {
        int position = shown.getPosition();
        switch (getGameAction(key))
        {
            case UP:
                currentView.focusItem(position - 1);
                break;
            case DOWN:
                currentView.focusItem(position + 1);
                break;
            case LEFT:
            case RIGHT:
                currentView.toggleItem(position);
                break;
            case FIRE:
                currentView.selectItem(position);
                break;
            default:
                currentView.refreshMenu();
                shown = built;
        }
    }

    protected void pointerPressed(int x, int y)
    {
        currentView.focusAt(x, y);
    }

    protected void pointerDragged(int x, int y)
    {
        currentView.toggleAt(x, y);
    }

    protected void pointerReleased(int x, int y)
    {
        currentView.selectAt(x, y);
    }
}
