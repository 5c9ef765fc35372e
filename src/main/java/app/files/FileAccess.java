/*
 * Routes file listing, root listing, writing and directory checks to one of three backends, chosen
 * on each call by whether a Siemens File class, a Siemens FileConnection class or the JSR-75
 * FileConnection class can be loaded. Each operation has its own backend order. Listings get one
 * cleanup: an empty array becomes null, and each name loses one leading and one trailing slash or
 * backslash. With no backend present, lists come back null and the boolean calls return false.
 */
package app.files;

public final class FileAccess {
    /**
     * Works in place on the caller's array: each entry loses one trailing slash, then one trailing
     * backslash, then one leading slash and one leading backslash, so "/music/" becomes "music".
     * Entries must be non-empty, and one that empties midway, such as "/", makes a later charAt
     * throw.
     */
    private static String[] normalizePaths(final String[] paths) {
        for (int i = 0; i < paths.length; ++i) {
            if (paths[i].charAt(paths[i].length() - 1) == '/') {
                paths[i] = paths[i].substring(0, paths[i].length() - 1);
            }
            if (paths[i].charAt(paths[i].length() - 1) == '\\') {
                paths[i] = paths[i].substring(0, paths[i].length() - 1);
            }
            if (paths[i].charAt(0) == '/') {
                paths[i] = paths[i].substring(1, paths[i].length());
            }
            if (paths[i].charAt(0) == '\\') {
                paths[i] = paths[i].substring(1, paths[i].length());
            }
        }
        return paths;
    }

    public static final String[] listFiles(final String path, final boolean includeHidden) {
        String[] files = null;
        // The Siemens File API wins here only on MIDP-2 or later, where its list call honours
        // includeHidden; on MIDP-1 it is tried last.
        if (hasSiemensFileApi() && isMidp2OrLater()) {
            files = SiemensFileApi.listFiles(path, includeHidden);
        }
        else if (hasSiemensFileConnection()) {
            files = SiemensFileConnOps.listFiles(path, includeHidden);
        }
        else if (hasJsr75FileConnection()) {
            files = StdFileOps.listFiles(path, includeHidden);
        }
        else if (hasSiemensFileApi()) {
            files = SiemensFileApi.listFiles(path, includeHidden);
        }
        // An empty listing is reported as null, the same as a failed one.
        if (files != null && files.length == 0) {
            files = null;
        }
        if (files != null) {
            files = normalizePaths(files);
        }
        return files;
    }

    public static final String[] listRoots() {
        String[] roots = null;
        // Roots prefer the Siemens File API on any profile, then JSR-75, then Siemens
        // FileConnection.
        if (hasSiemensFileApi()) {
            roots = SiemensFileApi.listRoots();
        }
        else if (hasJsr75FileConnection()) {
            roots = StdFileOps.listRoots();
        }
        else if (hasSiemensFileConnection()) {
            roots = SiemensFileConnOps.listRoots();
        }
        if (roots != null && roots.length == 0) {
            roots = null;
        }
        if (roots != null) {
            roots = normalizePaths(roots);
        }
        return roots;
    }

    public static final boolean writeFile(final String path, final byte[] data) {
        boolean written = false;
        if (hasJsr75FileConnection()) {
            written = StdFileOps.writeFile(path, data);
        }
        else if (hasSiemensFileConnection()) {
            written = SiemensFileConnOps.writeFile(path, data);
        }
        else if (hasSiemensFileApi()) {
            written = SiemensFileApi.writeFile(path, data);
        }
        return written;
    }

    public static final boolean isDirectory(final String path) {
        boolean directory = false;
        if (hasJsr75FileConnection()) {
            directory = StdFileOps.isDirectory(path);
        }
        else if (hasSiemensFileConnection()) {
            directory = SiemensFileConnOps.isDirectory(path);
        }
        else if (hasSiemensFileApi()) {
            directory = SiemensFileApi.isDirectory(path);
        }
        return directory;
    }

    /**
     * Counts the class as present when the lookup returns without throwing; the lookup is repeated
     * on every call and nothing is cached.
     */
    private static boolean hasSiemensFileApi() {
        boolean present = false;
        try {
            lib.Class.borName("com.siemens.mp.io.File");
            present = true;
        }
        catch (Exception ex) {}
        return present;
    }

    private static boolean hasSiemensFileConnection() {
        boolean present = false;
        try {
            lib.Class.borName("com.siemens.mp.io.file.FileConnection");
            present = true;
        }
        catch (Exception ex) {}
        return present;
    }

    private static boolean hasJsr75FileConnection() {
        boolean present = false;
        try {
            lib.Class.borName("javax.microedition.io.file.FileConnection");
            present = true;
        }
        catch (Exception ex) {}
        return present;
    }

    /**
     * Any profile string other than exactly "MIDP-1.0" counts as later.
     */
    public static final boolean isMidp2OrLater() {
        return !System.getProperty("microedition.profiles").equals("MIDP-1.0");
    }
}
