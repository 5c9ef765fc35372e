package com.siemens.mp.game;

/**
 * Compile-only stand-in for a Siemens phone's backlight; it is not on the running class path, so
 * the program finds no Siemens light and takes its other branches.
 */
public class Light {
    public static void setLightOn() {
    }

    public static void setLightOff() {
    }
}
