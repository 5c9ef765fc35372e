package unnamed;

import java.util.Vector;

/** A background thread that renders the queued pages.
  */
public final class QueueWorker extends Thread {

    private final BrowserApp owner;
    /**
     * Each entry is an Object[5] of context, reader, cache key, int[] {link index, link x} and
     * int[] spot location. Entries of any other shape are skipped.
     */
    Vector queue;
    /** Object used for waiting on. */
    Object lock;

    QueueWorker(BrowserApp running) {
        this.owner = running;
        queue = new Vector();
        lock = new Object();
    }

    public final void run() {
        // The outer catch keeps the worker alive after any failure in a batch.
        while(true) {
            try {
                while(true) {
                    // Producers must call notify on lock after queuing. The check is made holding
                    // the lock, so a notify after it reaches the wait. An interrupt just resumes
                    // the loop.
                    synchronized (lock) {
                        if(queue == null || queue.size() == 0) {
                            try {
                                lock.wait();
                            } catch (InterruptedException e) {}
                        }
                    }

                    // Sending the first context to the window is attempted only with at least 256
                    // KB free.
                    if(BrowserApp.hasFreeMemory(256 * 1024)) {
                        try { // encompass memory failures
                            BrowserApp.sendToWindow(1,
                                    (BrowserContext) ((Object[]) queue.elementAt(0))[0]);
                        } catch (Throwable t) {}
                    }

                    Object m[];
                    short targetMode = -1;
                    int extraFlags = -1;
                    short linkState = -1;
                    short depth = -1;
                    long start = System.currentTimeMillis();
                    int i;
                    for (i = 0; i < queue.size(); i++) {
                        try {
                            if ((m = (Object[]) queue.elementAt(i)) != null && m.length == 5) { // screen,streamreader,key,pos,link
                                BrowserContext c = (BrowserContext) m[0];
                                ContentReader targetReader = (ContentReader) m[1];
                                int canvasLinkIx = ((int[]) m[3])[0];
                                int canvasLinkX = ((int[]) m[3])[1];
                                int[] spotLocation = (int[]) m[4];
                                // A cancel flag ends the whole batch; the remaining entries are
                                // dropped below.
                                if (StringUtil.hasFlag(c.pageId, 1)) {
                                    i = queue.size();
                                    break; // cancelled
                                }
                                try {
                                    targetMode = c.mode;
                                    extraFlags = c.extraFlags;
                                    linkState = c.linkState;
                                    depth = c.depth;
                                } catch (Exception e) {
                                }
                                boolean ok = c.renderTo(targetReader, canvasLinkIx, targetMode, extraFlags,
                                        linkState, depth, 0);
                                if (ok && BrowserApp.getCached(m[2]) == null) {
                                    BrowserApp.putCached(m[2], BrowserApp.buildResult(c, canvasLinkX, spotLocation));
                                }
                                c.gapX++;

                                // Repaints at most every 300 ms during a batch, plus once after
                                // the last entry.
                                if (System.currentTimeMillis() - start >= 300) {
                                    owner.repaint();
                                    start = System.currentTimeMillis();
                                }
                                else if (i == queue.size() - 1) { // last one
                                    owner.repaint();
                                }
                            }
                        } catch (Throwable t) {
                        }
                    }
                    // Only the entries of this batch go; one queued after it waits for the next.
                    while (i-- > 0) {
                        queue.removeElementAt(0);
                    }
                }
            } catch (Throwable t) {
            }
        }
    }

}
