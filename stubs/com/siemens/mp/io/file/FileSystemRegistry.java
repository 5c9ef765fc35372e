package com.siemens.mp.io.file;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Compile-only stand-in for Siemens' file system registry; it is not on the running class path.
 */
public class FileSystemRegistry {
    public static Enumeration listRoots() {
        return new Vector().elements();
    }
}
