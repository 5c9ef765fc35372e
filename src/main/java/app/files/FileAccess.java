package app.files;

public final class FileAccess {
    /**
     * Strips at most one trailing '/' then '\', and one leading '/' then '\': "/music/" becomes
     * "music". Entries must be non-empty; a lone "/" empties and then throws.
     */
    private static String[] normalizePaths(final String[] array) {
        for (int i = 0; i < array.length; ++i) {
            if (array[i].charAt(array[i].length() - 1) == '/') {
                array[i] = array[i].substring(0, array[i].length() - 1);
            }
            if (array[i].charAt(array[i].length() - 1) == '\\') {
                array[i] = array[i].substring(0, array[i].length() - 1);
            }
            if (array[i].charAt(0) == '/') {
                array[i] = array[i].substring(1, array[i].length());
            }
            if (array[i].charAt(0) == '\\') {
                array[i] = array[i].substring(1, array[i].length());
            }
        }
        return array;
    }

    public static final String[] listFiles(final String s, final boolean b) {
        String[] array = (String[])null;
        // The Siemens File API goes first only on MIDP 2+, where its list call takes the flag; on
        // MIDP 1 it is the last resort.
        if (hasSiemensFileApi() && isMidp2OrLater()) {
            array = SiemensFileApi.listFiles(s, b);
        }
        else if (hasSiemensFileConnection()) {
            array = SiemensFileConnOps.listFiles(s, b);
        }
        else if (hasJsr75FileConnection()) {
            array = StdFileOps.listFiles(s, b);
        }
        else if (hasSiemensFileApi()) {
            array = SiemensFileApi.listFiles(s, b);
        }
        // Empty listings become null, so callers test only for null.
        if (array != null && array.length == 0) {
            array = (String[])null;
        }
        if (array != null) {
            array = normalizePaths(array);
        }
        return array;
    }

    public static final String[] listRoots() {
        String[] array = (String[])null;
        // Roots prefer the Siemens File API, unlike writes and directory checks.
        if (hasSiemensFileApi()) {
            array = SiemensFileApi.listRoots();
        }
        else if (hasJsr75FileConnection()) {
            array = StdFileOps.listRoots();
        }
        else if (hasSiemensFileConnection()) {
            array = SiemensFileConnOps.listRoots();
        }
        if (array != null && array.length == 0) {
            array = (String[])null;
        }
        if (array != null) {
            array = normalizePaths(array);
        }
        return array;
    }

    public static final boolean writeFile(final String s, final byte[] array) {
        boolean b = false;
        // Prefers JSR-75, then Siemens FileConnection, then the Siemens File API; false when none
        // is present.
        if (hasJsr75FileConnection()) {
            b = StdFileOps.writeFile(s, array);
        }
        else if (hasSiemensFileConnection()) {
            b = SiemensFileConnOps.writeFile(s, array);
        }
        else if (hasSiemensFileApi()) {
            b = SiemensFileApi.writeFile(s, array);
        }
        return b;
    }

    public static final boolean isDirectory(final String s) {
        boolean b = false;
        if (hasJsr75FileConnection()) {
            b = StdFileOps.isDirectory(s);
        }
        else if (hasSiemensFileConnection()) {
            b = SiemensFileConnOps.isDirectory(s);
        }
        else if (hasSiemensFileApi()) {
            b = SiemensFileApi.isDirectory(s);
        }
        return b;
    }

    private static boolean hasSiemensFileApi() {
        boolean b = false;
        // Probes by class name on every call; any exception counts as absent.
        try {
            lib.Class.borName("com.siemens.mp.io.File");
            b = true;
        }
        catch (Exception ex) {}
        return b;
    }

    private static boolean hasSiemensFileConnection() {
        boolean b = false;
        try {
            lib.Class.borName("com.siemens.mp.io.file.FileConnection");
            b = true;
        }
        catch (Exception ex) {}
        return b;
    }

    private static boolean hasJsr75FileConnection() {
        boolean b = false;
        try {
            lib.Class.borName("javax.microedition.io.file.FileConnection");
            b = true;
        }
        catch (Exception ex) {}
        return b;
    }

    public static final boolean isMidp2OrLater() {
        // Anything other than exactly "MIDP-1.0" counts as later; a null property throws.
        return !System.getProperty("microedition.profiles").equals("MIDP-1.0");
    }
}
