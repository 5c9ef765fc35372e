package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Image read from a resource on a worker thread the first time it is drawn.
 */
public final class LazyImage implements Runnable {
    private Image image;
    private String path;
    private int width;
    private int halfWidth;
    private int height;
    private volatile boolean loading;

    public LazyImage(String path) {
        this.path = path;
        this.loading = false;
    }

    public final void setImage(Image image) {
        this.image = image;
    }

    public final void setSize(int width, int height) {
        this.width = width;
        // Anchor 17 centres the drawing horizontally on x, so the placeholder starts half a width
        // to the left.
        this.halfWidth = width / 2;
        this.height = height;
    }

    public final int getHeight() {
        return this.height;
    }

    public final void clearImage() {
        this.image = null;
    }

    // starts loading in the background on first use and draws a grey placeholder until the image is ready
    public final void drawTo(int x, int y, Graphics g) {
        // The loading flag stops a second thread while one is running. A failed load leaves the
        // image null, so the next draw tries again.
        if (!this.loading && this.image == null) {
            this.loading = true;
            new Thread(this).start();
        }
        if (!this.loading && this.image != null) {
            g.drawImage(this.image, x, y, 17);
        } else {
            int color = g.getColor();
            g.setColor(8355711);
            g.fillRect(x - this.halfWidth, y, this.width, this.height);
            g.setColor(color);
        }
    }

    public final void run() {
        this.image = Utils.toImage(Utils.loadResource(this.path, Globals.options[28] != 0, Globals.resourceBase));
        // Any status other than 1 discards the decoded image.
        if (Utils.lastStatus() != 1) {
            this.image = null;
        } else {
            try {
                if (this.image.getWidth() != this.width || this.image.getHeight() != this.height) {
                    // On a size mismatch, the image is scaled to the screen width minus 10, not to
                    // the set size, and its height becomes the height.
                    this.image = Utils.scaleImage(this.image, 1, Globals.screenWidth - 10, Globals.screenHeight);
                    this.height = this.image.getHeight();
                }
            } catch (OutOfMemoryError e) {
                this.image = null;
            }
        }

        // Cleared only after the image field is set, so drawTo shows the placeholder until then;
        // as the flag is volatile, a paint that sees it cleared also sees the image and height.
        this.loading = false;
        // The screen is painted again, with the image in place of the placeholder.
        GameScreen screen = NDGE.gameScreen;
        if (screen != null) {
            screen.repaint();
        }
    }
}
