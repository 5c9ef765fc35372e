package com.siemens.mp.io.file;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connection;

/**
 * Compile-only stand-in for Siemens' own FileConnection; it is not on the running class path.
 */
public interface FileConnection extends Connection {
    Enumeration list(String filter, boolean includeHidden) throws IOException;

    boolean exists();

    void create() throws IOException;

    void truncate(long byteOffset) throws IOException;

    OutputStream openOutputStream() throws IOException;

    boolean isDirectory();
}
