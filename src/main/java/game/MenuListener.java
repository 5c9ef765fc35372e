package game;

/**
 * Told of what happens to a menu; event 1: the menu was dismissed.
 */
public interface MenuListener
{
    void onMenuEvent(Navigator source, int event);
}
