package lib;

/**
 * A program hosted by the launcher. It runs inside the launcher's own MIDlet, mid.
 */
public abstract class MIDlet {
    public static javax.microedition.midlet.MIDlet mid;
    Display display;
    // 0 running, 1 destroyApp under way, 2 ended
    private int state;

    protected abstract void startApp();

    protected abstract void pauseApp();

    protected abstract void destroyApp(boolean unconditional);

    public void start() {
        Display.midlets.addElement(this);
        Display.getDisplay(this).show();
        startApp();
    }

    /**
     * Runs destroyApp once, which may call back here, then hands the program to the launcher.
     */
    public void notifyDestroyed() {
        if (state == 0) {
            state = 1;
            try {
                destroyApp(true);
            }
            catch (Throwable throwable) {
                Display.mc.showError(throwable, this);
            }
        }
        if (state == 1) {
            state = 2;
            if (Display.front == this) {
                Display.front = null;
            }
            Display.mc.destroy(this);
        }
    }

    public void showDisplay() {
        Display.getDisplay(this).show();
    }
}
