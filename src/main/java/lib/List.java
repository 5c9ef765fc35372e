/*
 * The launcher's List type; both constructors pass their arguments unchanged to the platform List.
 */
package lib;

import javax.microedition.lcdui.Image;

public class List extends javax.microedition.lcdui.List {
    public List(String title, int listType) {
        super(title, listType);
    }

    public List(String title, int listType, String[] stringElements, Image[] imageElements) {
        super(title, listType, stringElements, imageElements);
    }
}
