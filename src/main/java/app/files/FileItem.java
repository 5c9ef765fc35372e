package app.files;

public final class FileItem {
    public String name;
    public String path;
    public String extension;
    public int kind;

    /**
     * path must be non-empty. An empty s marks the entry a directory without asking the
     * filesystem.
     */
    public FileItem(final String path, final String s, final PlayerCanvas playerCanvas) {
        super();
        this.name = "";
        this.extension = "";
        this.path = path;
        final StringBuffer sb = new StringBuffer(path.length());
        sb.append(path);
        // Removes one leading and one trailing separator; path keeps the stripped form.
        if (sb.charAt(0) == '\\' || sb.charAt(0) == '/') {
            sb.deleteCharAt(0);
        }
        if (sb.charAt(sb.length() - 1) == '\\' || sb.charAt(sb.length() - 1) == '/') {
            sb.deleteCharAt(sb.length() - 1);
        }
        final String string = sb.toString();
        this.path = sb.toString();
        if (!playerCanvas.hasExtension(string)) {
            this.name = string;
            this.extension = "";
        }
        else {
            this.name = playerCanvas.getExtension(string);
            this.extension = playerCanvas.getSuffix(string);
        }
        // Lowercased so "MP3" and "mp3" give the same format lookup.
        this.extension = this.extension.toLowerCase();
        boolean b = false;
        if (s.equals("")) {
            b = true;
        }
        else if (FileAccess.isDirectory(new StringBuffer(String.valueOf(s)).append("/").append(string).toString())) {
            b = true;
        }
        // kind: 0 directory, 3 unknown format, 1 format flagged as directory, 2 any other known
        // format.
        if (b) {
            this.kind = 0;
            playerCanvas.controller.getText(54);
        }
        else if (playerCanvas.getFormatLabel(this.extension).equals("")) {
            this.kind = 3;
            new StringBuffer(String.valueOf(playerCanvas.controller.getText(53))).append(" (").append(this.extension).append(")").toString();
        }
        else {
            playerCanvas.getFormatLabel(this.extension);
            if (playerCanvas.findFormat(this.extension).directory) {
                this.kind = 1;
            }
            else {
                this.kind = 2;
            }
        }
    }
}
