package app.files;

import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public final class StdFileOps {
    public static final String[] listFiles(final String s, final boolean b) {
        String[] array = (String[])null;
        FileConnection fileConnection = null;
        try {
            fileConnection = (FileConnection)lib.Connector.open(new StringBuffer("file:///").append(s).append("/").toString());
            int n = 0;
            // An Enumeration has no size, so one pass counts and a second fills. Entries added
            // between passes are dropped; removed ones leave trailing nulls.
            Enumeration list = fileConnection.list(new StringBuffer("*").append("").toString(), b);
            while (list.hasMoreElements()) {
                list.nextElement();
                ++n;
            }
            array = new String[n];
            n = 0;
            list = fileConnection.list(new StringBuffer("*").append("").toString(), b);
            while (list.hasMoreElements()) {
                array[n] = list.nextElement().toString();
                ++n;
            }
            fileConnection.close();
        }
        catch (Exception ex) {
            try { fileConnection.close(); } catch (Exception ex2) {}
        }
        return array;
    }

    public static final String[] listRoots() {
        String[] array = (String[])null;
        try {
            int n = 0;
            // Same count-then-fill over the registered roots.
            Enumeration roots = FileSystemRegistry.listRoots();
            while (roots.hasMoreElements()) {
                roots.nextElement();
                ++n;
            }
            array = new String[n];
            n = 0;
            roots = FileSystemRegistry.listRoots();
            while (roots.hasMoreElements()) {
                array[n] = roots.nextElement().toString();
                ++n;
            }
        }
        catch (Exception ex) {}
        return array;
    }

    public static final boolean writeFile(final String s, final byte[] b) {
        boolean b2 = false;
        FileConnection fileConnection = null;
        OutputStream outputStream = null;
        try {
            fileConnection = (FileConnection)lib.Connector.open(new StringBuffer("file:///").append(s).toString());
            // Creates the file if absent and empties it, so no old bytes stay after shorter data;
            // true only once the write and both closes succeed.
            if (!fileConnection.exists()) {
                fileConnection.create();
            }
            fileConnection.truncate(0L);
            outputStream = fileConnection.openOutputStream();
            outputStream.write(b);
            outputStream.close();
            fileConnection.close();
            b2 = true;
        }
        catch (Exception ex) {
            try { outputStream.close(); } catch (Exception ex2) {}
            try { fileConnection.close(); } catch (Exception ex2) {}
        }
        return b2;
    }

    public static final boolean isDirectory(final String s) {
        boolean directory = false;
        try {
            final FileConnection fileConnection = (FileConnection)lib.Connector.open(new StringBuffer("file:///").append(s).toString());
            // False also when the path cannot be opened or does not exist.
            directory = fileConnection.isDirectory();
            fileConnection.close();
        }
        catch (Exception ex) {}
        return directory;
    }
}
