/*
 * Menu actions addressed by item index or by screen point, plus a rebuild.
 */
package game;

public interface MenuHandler
{
    void selectItem(int itemIndex);

    void selectAt(int x, int y);

    void toggleItem(int itemIndex);

    void focusItem(int itemIndex);

    void focusAt(int x, int y);

    void toggleAt(int x, int y);

    void refreshMenu();
}
