package com.nokia.mid.ui;

/**
 * Stand-in for the phone's backlight control (no registry serves Nokia's UI API): it keeps the
 * level last set, which is all the emulated phone has of a backlight.
 */
public class DeviceControl {
    public static int lights;

    public static void setLights(int num, int level) {
        lights = level;
    }
}
