/*
 * One object serves as player, VolumeControl and VideoControl. start spawns a thread that waits
 * until the duration and then notifies listeners, and stop or close clears clock so that the
 * thread returns.
 */
package javax.microedition.media;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

/**
 * The media stand-in's player: media time follows the clock while started, and at the duration
 * it stops and sends END_OF_MEDIA. A video gives a VideoControl whose snapshot is a black PNG of
 * the source size.
 */
final class ClockPlayer implements Player, Runnable, VolumeControl, VideoControl {
    private final long duration;
    private final int[] sourceSize;
    private final Vector listeners = new Vector();
    private int state = UNREALIZED;
    private long mediaTime;
    private long startedAt;
    private Thread clock;
    private int level = 100;
    private boolean muted;

    ClockPlayer(long duration, int[] sourceSize) {
        this.duration = duration;
        this.sourceSize = sourceSize;
    }

    /**
     * Width and height of the first track header box (tkhd) of a 3gp or mp4 file, else 176x144.
     */
    static int[] videoSize(byte[] data) {
        for (int index = 4; index + 4 <= data.length; ++index) {
            if (data[index] == 't' && data[index + 1] == 'k' && data[index + 2] == 'h' && data[index + 3] == 'd') {
                int end = index - 4 + bigEndian(data, index - 4);
                if (end <= data.length && end >= index + 8) {
                    return new int[] {bigEndian(data, end - 8) >>> 16, bigEndian(data, end - 4) >>> 16};
                }
            }
        }
        return new int[] {176, 144};
    }

    private static int bigEndian(byte[] data, int offset) {
        return (data[offset] & 0xFF) << 24 | (data[offset + 1] & 0xFF) << 16 | (data[offset + 2] & 0xFF) << 8 | data[offset + 3] & 0xFF;
    }

    /**
     * Unlike JSR-135, which throws IllegalStateException on a closed player, realize and prefetch
     * here only raise the state and never throw.
     */
    public void realize() {
        if (state < REALIZED) {
            state = REALIZED;
        }
    }

    public void prefetch() {
        if (state < PREFETCHED) {
            state = PREFETCHED;
        }
    }

    public synchronized void start() throws MediaException {
        if (state == CLOSED) {
            throw new MediaException("closed");
        }
        if (state != STARTED) {
            state = STARTED;
            startedAt = System.currentTimeMillis();
            clock = new Thread(this);
            clock.start();
        }
    }

    public synchronized void stop() {
        if (state == STARTED) {
            mediaTime = getMediaTime();
            state = PREFETCHED;
            clock = null;
            notifyAll();
        }
    }

    public void deallocate() {
    }

    public synchronized void close() {
        stop();
        state = CLOSED;
    }

    public synchronized long setMediaTime(long time) {
        mediaTime = Math.max(0, duration == TIME_UNKNOWN ? time : Math.min(time, duration));
        startedAt = System.currentTimeMillis();
        notifyAll();
        return mediaTime;
    }

    public synchronized long getMediaTime() {
        long time = mediaTime;
        if (state == STARTED) {
            time += (System.currentTimeMillis() - startedAt) * 1000L;
        }
        return duration == TIME_UNKNOWN ? time : Math.min(time, duration);
    }

    /**
     * Waits, while started, for the media time to reach the duration.
     */
    public void run() {
        synchronized (this) {
            while (true) {
                if (clock != Thread.currentThread() || duration == TIME_UNKNOWN) {
                    return;
                }
                long left = duration - getMediaTime();
                if (left <= 0) {
                    break;
                }
                try {
                    wait(left / 1000 + 1);
                }
                catch (InterruptedException exception) {
                    return;
                }
            }
            mediaTime = duration;
            state = PREFETCHED;
            clock = null;
        }
        for (int index = 0; index < listeners.size(); ++index) {
            ((PlayerListener)listeners.elementAt(index)).playerUpdate(this, PlayerListener.END_OF_MEDIA, new Long(duration));
        }
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        return duration;
    }

    public String getContentType() {
        return sourceSize == null ? "audio/x-wav" : "video/mp4";
    }

    /**
     * The loop count is ignored, so a player always plays once, where JSR-135 would repeat it.
     */
    public void setLoopCount(int count) {
    }

    public void addPlayerListener(PlayerListener listener) {
        listeners.addElement(listener);
    }

    public void removePlayerListener(PlayerListener listener) {
        listeners.removeElement(listener);
    }

    public Control[] getControls() {
        return new Control[] {this};
    }

    public Control getControl(String type) {
        if (type.endsWith("VolumeControl") || type.endsWith("VideoControl") && sourceSize != null) {
            return this;
        }
        return null;
    }

    public void setMute(boolean mute) {
        muted = mute;
    }

    public boolean isMuted() {
        return muted;
    }

    public int setLevel(int level) {
        this.level = Math.max(0, Math.min(100, level));
        return this.level;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Always null in this stub; JSR-135 gives a GUI object for USE_GUI_PRIMITIVE.
     */
    public Object initDisplayMode(int mode, Object canvas) {
        return null;
    }

    public int getSourceWidth() {
        return sourceSize[0];
    }

    public int getSourceHeight() {
        return sourceSize[1];
    }

    // Nothing is drawn, so the place and visibility of the video need no keeping.
    public void setDisplaySize(int width, int height) {
    }

    public void setDisplayLocation(int x, int y) {
    }

    public void setVisible(boolean visible) {
    }

    public byte[] getSnapshot(String imageType) throws MediaException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(sourceSize[0], sourceSize[1], BufferedImage.TYPE_INT_RGB), "png", out);
            return out.toByteArray();
        }
        catch (IOException exception) {
            throw new MediaException(exception.toString());
        }
    }
}
