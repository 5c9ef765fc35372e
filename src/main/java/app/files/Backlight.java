/*
 * Turns the phone backlight on or off through Siemens Light calls.
 */
package app.files;

public final class Backlight {
    public static final void turnOn() {
        com.siemens.mp.game.Light.setLightOn();
    }

    public static final void turnOff() {
        com.siemens.mp.game.Light.setLightOff();
    }
}
