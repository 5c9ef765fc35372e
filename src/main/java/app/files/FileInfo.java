/*
 * Splits a slash-separated path into a base name and a lowercase extension. It then classifies the
 * path through the PlayerCanvas format table into kind 3 (unknown), 1 (video) or 2 (other known).
 * mimeType is set to the format label, or to a generic text plus the extension.
 */
package app.files;

public final class FileInfo {
    public int kind;
    public String path;
    public String name;
    public String extension;
    public String mimeType;

    public FileInfo(final String path, final PlayerCanvas playerCanvas) {
        super();
        this.name = "";
        this.extension = "";
        this.path = path;
        boolean inName = false;
        if (!playerCanvas.hasExtension(path)) {
            inName = true;
        }
        boolean inFolder = false;
        // Scans from the end: characters before the first dot seen go to extension, later ones go
        // to name, and all collecting stops at the first '/'. For example, "/music/song.MP3" gives
        // extension "MP3" and name "song". When hasExtension is false, the whole last segment,
        // dots included, becomes the name.
        for (int i = path.length() - 1; i >= 0; --i) {
            if (path.charAt(i) == '.' && !inName) {
                inName = true;
            }
            else {
                if (path.charAt(i) == '/') {
                    inFolder = true;
                }
                else {
                    if (!inName && !inFolder) {
                        this.extension = new StringBuffer(String.valueOf(path.charAt(i))).append(this.extension).toString();
                    }
                    if (inName && !inFolder) {
                        this.name = new StringBuffer(String.valueOf(path.charAt(i))).append(this.name).toString();
                    }
                }
            }
        }
        this.extension = this.extension.toLowerCase();
        if (playerCanvas.getFormatLabel(this.extension).equals("")) {
            this.kind = 3;
            this.mimeType = new StringBuffer(String.valueOf(playerCanvas.controller.getText(53))).append(" (").append(this.extension).append(")").toString();
        }
        else {
            this.mimeType = playerCanvas.getFormatLabel(this.extension);
            if (playerCanvas.findFormat(this.extension).video) {
                this.kind = 1;
            }
            else {
                this.kind = 2;
            }
        }
    }
}
