package unnamed;

/** Runs one background task, chosen by its type.
  */
public final class TaskThread extends Thread {

    private Object payload = null;
    /** 0 = flush config, 3 = stop download, 4 = restart download, 8 = write config,
      * 9 = blink lights, 13 = timer loop, 19 = platform flush, 20 = open page */
    private int taskType = 0;

    /** Creates a task thread, ready to run. */
    public TaskThread(int type, Object payload) {
        this.taskType = type;
        this.payload = payload;
    }

    /**
     * Each thread runs exactly one task and then ends; an unknown type does nothing.
     */
    public final void run() {
        switch(this.taskType) {

        case 9: // blink lights
            BrowserApp.blinkLights();
            break;

        case 0: // flush config
            Config2.flushConfig();
            break;

        case 8: // write config
            Config2.writeConfig();
            break;

        case 19: // platform flush
            Platform.instance().flush();
            break;

        case 13:
            BrowserApp.runTimerLoop();
            break;

        case 3:
            ((Downloader) this.payload).stop();
            break;

        case 4:
            ((Downloader) this.payload).restart();
            break;

        case 20:
            // Type 20 requires an Object[] of the handler, the BrowserContext and the URL string.
            Object[] parameters = (Object[]) this.payload;
            ((PageOpener) parameters[0]).handle((BrowserContext) parameters[1], (String) parameters[2]);
            break;

        default:
        }
    }

}
