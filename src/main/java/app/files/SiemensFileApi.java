package app.files;

import com.siemens.mp.io.File;

public final class SiemensFileApi {
    public static final String[] listFiles(final String s, final boolean b) {
        String[] list = (String[])null;
        try {
            // The flag is passed only on MIDP 2+; otherwise the one-argument list is used. Null on
            // any exception.
            if (FileAccess.isMidp2OrLater()) {
                list = File.list(new StringBuffer(String.valueOf(s)).append("/").toString(), b);
            }
            else {
                list = File.list(new StringBuffer(String.valueOf(s)).append("/").toString());
            }
        }
        catch (Exception ex) {}
        return list;
    }

    public static final String[] listRoots() {
        String[] array = (String[])null;
        try {
            int n = 0;
            // Candidate drives are tested in this order; "0:" precedes "a:" so the skip below can
            // see it.
            final String[] array2 = { "0:", "1:", "2:", "3:", "4:", "a:", "b:" };
            boolean b = false;
            for (int i = 0; i < array2.length; ++i) {
                // A drive counts if it exists either with or without a trailing slash.
                if (exists(new StringBuffer(String.valueOf(array2[i])).append("/").toString()) || exists(array2[i])) {
                    // "a:" is dropped whenever "0:" was already found.
                    if (array2[i].equals("a:")) {
                        if (b) {
                            continue;
                        }
                    }
                    if (array2[i].equals("0:")) {
                        b = true;
                    }
                    ++n;
                }
            }
            array = new String[n];
            n = 0;
            b = false;
            // The second pass repeats the same tests to fill; if results differ from the count,
            // entries are lost or left null.
            for (int j = 0; j < array2.length; ++j) {
                if (exists(new StringBuffer(String.valueOf(array2[j])).append("/").toString()) || exists(array2[j])) {
                    if (array2[j].equals("a:")) {
                        if (b) {
                            continue;
                        }
                    }
                    if (array2[j].equals("0:")) {
                        b = true;
                    }
                    array[n] = array2[j];
                    ++n;
                }
            }
        }
        catch (Exception ex) {}
        return array;
    }

    public static final boolean exists(final String s) {
        boolean b = false;
        try {
            // Any non-negative result counts as existing.
            b = File.exists(s) > -1;
        }
        catch (Exception ex) {}
        return b;
    }

    public static final boolean writeFile(final String s, final byte[] array) {
        boolean b = false;
        try {
            final File file = new File();
            // Writes the whole array through the returned handle, which is closed also when the
            // write fails; false on any exception.
            final int open = file.open(s);
            try {
                file.write(open, array, 0, array.length);
            }
            finally {
                file.close(open);
            }
            b = true;
        }
        catch (Exception ex) {}
        return b;
    }

    public static final boolean isDirectory(final String s) {
        boolean directory = false;
        try {
            directory = File.isDirectory(s);
        }
        catch (Exception ex) {}
        return directory;
    }
}
