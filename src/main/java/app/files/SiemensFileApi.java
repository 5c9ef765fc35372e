/*
 * Performs listing, root probing, existence, writing and directory checks through the Siemens
 * com.siemens.mp.io.File class. Every method catches any exception and then returns null or false,
 * so callers see failure only through the result.
 */
package app.files;

import com.siemens.mp.io.File;

public final class SiemensFileApi {
    /**
     * Appends "/" to the folder. On MIDP-1 the one-argument list is used, so includeHidden has no
     * effect there.
     */
    public static final String[] listFiles(final String path, final boolean includeHidden) {
        String[] list = null;
        try {
            if (FileAccess.isMidp2OrLater()) {
                list = File.list(new StringBuffer(String.valueOf(path)).append("/").toString(), includeHidden);
            }
            else {
                list = File.list(new StringBuffer(String.valueOf(path)).append("/").toString());
            }
        }
        catch (Exception ex) {}
        return list;
    }

    /**
     * Probes a fixed list of drive names, each with and without a trailing slash, in two passes.
     * The first pass counts hits to size the array; the second fills it using the same tests.
     */
    public static final String[] listRoots() {
        String[] roots = null;
        try {
            int count = 0;
            final String[] drives = { "0:", "1:", "2:", "3:", "4:", "a:", "b:" };
            boolean zeroFound = false;
            for (int i = 0; i < drives.length; ++i) {
                if (exists(new StringBuffer(String.valueOf(drives[i])).append("/").toString()) || exists(drives[i])) {
                    // "a:" is skipped once "0:" has been found, which works because "0:" comes
                    // first. If "0:", "4:" and "a:" all exist, the result is {"0:", "4:"}.
                    if (drives[i].equals("a:")) {
                        if (zeroFound) {
                            continue;
                        }
                    }
                    if (drives[i].equals("0:")) {
                        zeroFound = true;
                    }
                    ++count;
                }
            }
            roots = new String[count];
            count = 0;
            zeroFound = false;
            for (int j = 0; j < drives.length; ++j) {
                if (exists(new StringBuffer(String.valueOf(drives[j])).append("/").toString()) || exists(drives[j])) {
                    if (drives[j].equals("a:")) {
                        if (zeroFound) {
                            continue;
                        }
                    }
                    if (drives[j].equals("0:")) {
                        zeroFound = true;
                    }
                    roots[count] = drives[j];
                    ++count;
                }
            }
        }
        catch (Exception ex) {}
        return roots;
    }

    /**
     * Any File.exists result above -1 counts as present; -1 or lower, or an exception, gives
     * false.
     */
    public static final boolean exists(final String path) {
        boolean found = false;
        try {
            found = File.exists(path) > -1;
        }
        catch (Exception ex) {}
        return found;
    }

    public static final boolean writeFile(final String path, final byte[] data) {
        boolean written = false;
        try {
            final File file = new File();
            // Writes all the data through the returned handle, which is closed also when the
            // write fails; false on any exception.
            final int handle = file.open(path);
            try {
                file.write(handle, data, 0, data.length);
            }
            finally {
                file.close(handle);
            }
            written = true;
        }
        catch (Exception ex) {}
        return written;
    }

    /**
     * Returns false both for a non-directory and for any exception.
     */
    public static final boolean isDirectory(final String path) {
        boolean directory = false;
        try {
            directory = File.isDirectory(path);
        }
        catch (Exception ex) {}
        return directory;
    }
}
