package app.files;

public final class PathEntry {
    public String name;
    public String path;
    public boolean directory;

    public PathEntry(final String name, final String path, final boolean directory) {
        super();
        this.name = name;
        this.path = path;
        this.directory = directory;
    }
}
