/*
 * Holds a name, a label and a video flag in public fields set by the constructor.
 */
package app.files;

public final class PathEntry {
    public String name;
    public String label;
    public boolean video;

    public PathEntry(final String name, final String label, final boolean video) {
        super();
        this.name = name;
        this.label = label;
        this.video = video;
    }
}
