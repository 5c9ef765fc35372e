package app.files;

public final class RepaintThread implements Runnable {
    public PlayerCanvas owner;
    public volatile boolean finished;

    public RepaintThread(final PlayerCanvas owner) {
        super();
        this.finished = false;
        this.owner = owner;
    }

    public final void run() {
        while (!this.finished) {
            if (this.owner.showProgress) {
                this.owner.repaint(0, this.owner.height - this.owner.lineHeight * 2, this.owner.width, this.owner.lineHeight * 2);
            }
            try {
                Thread.sleep(1000L);
            }
            catch (InterruptedException ex) {}
            // Advances 1,000,000 per cycle, also when hidden; a thread told to finish during its
            // sleep adds nothing.
            if (!this.finished) this.owner.position += 1000000L;
        }
    }
}
