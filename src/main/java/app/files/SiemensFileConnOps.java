package app.files;

import com.siemens.mp.io.file.FileConnection;
import com.siemens.mp.io.file.FileSystemRegistry;

import java.io.OutputStream;
import java.util.Enumeration;

public final class SiemensFileConnOps {
    /**
     * Same contract as the JSR-75 version, on the Siemens FileConnection classes: path without a
     * leading slash, includeHidden includes hidden entries, null on any exception.
     */
    public static final String[] listFiles(final String path, final boolean includeHidden) {
        String[] files = null;
        FileConnection fileConnection = null;
        try {
            fileConnection = (FileConnection)lib.Connector.open(new StringBuffer("file:///").append(path).append("/").toString());
            // An Enumeration has no size, so the entries are counted first and then listed again
            // to fill an array of that length.
            int count = 0;
            Enumeration list = fileConnection.list("*", includeHidden);
            while (list.hasMoreElements()) {
                list.nextElement();
                ++count;
            }
            files = new String[count];
            count = 0;
            list = fileConnection.list("*", includeHidden);
            while (list.hasMoreElements()) {
                files[count] = list.nextElement().toString();
                ++count;
            }
            fileConnection.close();
        }
        catch (Exception ex) {
            // fileConnection is still null when the open failed; the resulting exception is
            // swallowed by the inner catch.
            try { fileConnection.close(); } catch (Exception ex2) {}
        }
        return files;
    }

    /**
     * Counts the registered roots, then enumerates them again to copy each one's toString into the
     * sized array.
     */
    public static final String[] listRoots() {
        String[] names = null;
        try {
            int count = 0;
            Enumeration roots = FileSystemRegistry.listRoots();
            while (roots.hasMoreElements()) {
                roots.nextElement();
                ++count;
            }
            names = new String[count];
            count = 0;
            roots = FileSystemRegistry.listRoots();
            while (roots.hasMoreElements()) {
                names[count] = roots.nextElement().toString();
                ++count;
            }
        }
        catch (Exception ex) {}
        return names;
    }

    public static final boolean writeFile(final String path, final byte[] data) {
        boolean written = false;
        FileConnection fileConnection = null;
        OutputStream outputStream = null;
        try {
            // No trailing slash here, since the path names a file.
            fileConnection = (FileConnection)lib.Connector.open(new StringBuffer("file:///").append(path).toString());
            // Creates the file when absent and empties it, so no old bytes stay after shorter
            // data; true only after writing and both closes.
            if (!fileConnection.exists()) {
                fileConnection.create();
            }
            fileConnection.truncate(0L);
            outputStream = fileConnection.openOutputStream();
            outputStream.write(data);
            outputStream.close();
            fileConnection.close();
            written = true;
        }
        catch (Exception ex) {
            // Either handle may be null if the failure came before it was set, and the inner
            // catches absorb that.
            try { outputStream.close(); } catch (Exception ex2) {}
            try { fileConnection.close(); } catch (Exception ex2) {}
        }
        return written;
    }

    /**
     * Opens the path without a trailing slash and returns false on any failure, including a path
     * that cannot be opened.
     */
    public static final boolean isDirectory(final String path) {
        boolean directory = false;
        try {
            final FileConnection fileConnection = (FileConnection)lib.Connector.open(new StringBuffer("file:///").append(path).toString());
            directory = fileConnection.isDirectory();
            fileConnection.close();
        }
        catch (Exception ex) {}
        return directory;
    }
}
