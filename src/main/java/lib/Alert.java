/*
 * The launcher's Alert type, built from a title only.
 */
package lib;

public class Alert extends javax.microedition.lcdui.Alert {
    public Alert(String title) {
        super(title);
    }
}
