package lib;

/**
 * What the launcher does for the programs it hosts.
 */
public interface MidControl {
    void showError(Throwable throwable, Object object);

    void destroy(MIDlet midlet);

    void pause();

    void resume();
}
