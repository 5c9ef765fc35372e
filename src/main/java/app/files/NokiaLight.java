/*
 * Sets Nokia light 0 to level 100 for on and level 0 for off.
 */
package app.files;

public final class NokiaLight {
    public static final void turnOn() {
        com.nokia.mid.ui.DeviceControl.setLights(0, 100);
    }

    public static final void turnOff() {
        com.nokia.mid.ui.DeviceControl.setLights(0, 0);
    }
}
