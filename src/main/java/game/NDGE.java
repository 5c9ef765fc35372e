package game;

import lib.Display;
import lib.MIDlet;

public class NDGE extends MIDlet {
    public static NDGE instance;
    public static Display appDisplay;
    public static GameScreen gameScreen;
    public static void cinitclone() {
    }
    static{
        Static.regClass(5);
        cinitclone();
    }

    public void startApp() {
        // Only the first call builds the game; a later startApp after a pause keeps the existing
        // screen.
        if (gameScreen == null) {
            instance = this;
            appDisplay = Display.getDisplay(this);
            gameScreen = new GameScreen();
            appDisplay.setCurrent(gameScreen);
            gameScreen.start();
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        boolean hasScreen=(gameScreen!=null);
        // State is saved while the main view is current or a view change is pending; without a
        // screen there is nothing to save.
        if(hasScreen&&((gameScreen.getCurrentView()!=null&&gameScreen.getCurrentView().equals(gameScreen.mainView))||gameScreen.pendingView!=null)) {
            gameScreen.saveState();
        }
        notifyDestroyed();
    }
    public static void clears(){
        instance = null;
        appDisplay = null;
        gameScreen = null;
    }
}
