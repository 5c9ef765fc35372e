/*
 * Each helper wraps canvas calls in serially, which queues them with callSerially and blocks on a
 * latch until they have run; press sends press and release as one event, hold sends them as two
 * events apart in time.
 */
package lib;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Graphics;

/** Hands keys, commands and paints to the programs on the host's event thread, as the host does. */
public final class Keys {
    public static void serially(final Runnable action) throws Exception {
        // The action's throwable is kept so the test thread can rethrow it; countDown runs after
        // the catch, so the latch opens even when the action fails.
        final Throwable[] failure = new Throwable[1];
        final CountDownLatch done = new CountDownLatch(1);
        Display.d.callSerially(new Runnable() {
            public void run() {
                try {
                    action.run();
                }
                catch (Throwable throwable) {
                    failure[0] = throwable;
                }
                done.countDown();
            }
        });
        // The ten-second limit turns a stuck event thread into a failure instead of a hang.
        if (!done.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("the host's event thread did not run the action");
        }
        if (failure[0] instanceof Exception) {
            throw (Exception)failure[0];
        }
        if (failure[0] != null) {
            throw (Error)failure[0];
        }
    }

    public static void press(final Canvas canvas, final int key) throws Exception {
        serially(new Runnable() {
            public void run() {
                canvas.keyPressed(key);
                canvas.keyReleased(key);
            }
        });
    }

    public static void hold(final Canvas canvas, final int key) throws Exception {
        serially(new Runnable() {
            public void run() {
                canvas.keyPressed(key);
            }
        });
        Thread.sleep(Canvas.waittime + 50);
        serially(new Runnable() {
            public void run() {
                canvas.keyReleased(key);
            }
        });
    }

    /**
     * Unlike the other helpers, this paints on the caller's thread.
     */
    public static void paint(Canvas canvas, Graphics graphics) {
        canvas.paint(graphics);
    }
}
