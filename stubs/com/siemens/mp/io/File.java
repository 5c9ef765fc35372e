package com.siemens.mp.io;

import java.io.IOException;

/**
 * Compile-only stand-in for the Siemens file API; it is not on the running class path, so the
 * program probes it as absent and uses JSR-75.
 */
public class File {
    public static String[] list(String dir) throws IOException {
        throw new IOException(dir);
    }

    public static String[] list(String dir, boolean hidden) throws IOException {
        throw new IOException(dir);
    }

    public static int exists(String name) {
        return -1;
    }

    public static boolean isDirectory(String name) throws IOException {
        throw new IOException(name);
    }

    public int open(String name) throws IOException {
        throw new IOException(name);
    }

    public int write(int handle, byte[] data, int offset, int length) throws IOException {
        throw new IOException();
    }

    public void close(int handle) throws IOException {
    }
}
