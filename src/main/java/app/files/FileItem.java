/*
 * Builds a browser entry from a listed name. It trims one leading and one trailing slash or
 * backslash, then splits the name and lowercase extension through PlayerCanvas. It sets kind after
 * asking FileAccess whether folder/path is a directory.
 */
package app.files;

public final class FileItem {
    public String name;
    public String path;
    public String extension;
    public int kind;

    /**
     * path must be non-empty. An empty folder marks the entry a directory without asking the
     * filesystem.
     */
    public FileItem(final String path, final String folder, final PlayerCanvas playerCanvas) {
        super();
        this.name = "";
        this.extension = "";
        this.path = path;
        final StringBuffer sb = new StringBuffer(path.length());
        sb.append(path);
        // A path of a single slash leaves the buffer empty, and the next check then throws.
        if (sb.charAt(0) == '\\' || sb.charAt(0) == '/') {
            sb.deleteCharAt(0);
        }
        if (sb.charAt(sb.length() - 1) == '\\' || sb.charAt(sb.length() - 1) == '/') {
            sb.deleteCharAt(sb.length() - 1);
        }
        this.path = sb.toString();
        // Without an extension, the whole trimmed path is the name.
        if (!playerCanvas.hasExtension(this.path)) {
            this.name = this.path;
            this.extension = "";
        }
        else {
            this.name = playerCanvas.getBaseName(this.path);
            this.extension = playerCanvas.getSuffix(this.path);
        }
        // Lowercasing makes format lookups ignore case, so "MP3" and "mp3" match.
        this.extension = this.extension.toLowerCase();
        boolean directory = false;
        if (folder.equals("")) {
            directory = true;
        }
        else if (FileAccess.isDirectory(new StringBuffer(String.valueOf(folder)).append("/").append(this.path).toString())) {
            directory = true;
        }
        // kind: 0 directory, 3 unknown format, 1 video format, 2 any other known format.
        if (directory) {
            this.kind = 0;
        }
        else if (playerCanvas.getFormatLabel(this.extension).equals("")) {
            this.kind = 3;
        }
        else {
            if (playerCanvas.findFormat(this.extension).video) {
                this.kind = 1;
            }
            else {
                this.kind = 2;
            }
        }
    }
}
