/*
 * Holds a text together with red, green and blue colour components kept as separate public ints.
 */
package app.files;

public final class ItemState {
    public String text;
    public int red;
    public int green;
    public int blue;

    public ItemState(final String text, final int red, final int green, final int blue) {
        super();
        this.text = text;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }
}
