package app.files;

public final class ItemState {
    public String text;
    public int start;
    public int end;
    public int length;

    public ItemState(final String text, final int start, final int end, final int length) {
        super();
        this.text = text;
        this.start = start;
        this.end = end;
        this.length = length;
    }
}
