package javax.microedition.media;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Stand-in for the phone's media engine, in place of MicroEmulator's Manager (whose
 * createPlayer(String) plays nothing). A player opens its file through FileConnection, so a
 * missing file fails as on a phone, and keeps media time by the clock; nothing is decoded.
 */
public final class Manager {
    public static Player createPlayer(String locator) throws IOException, MediaException {
        FileConnection file = (FileConnection)Connector.open(locator, Connector.READ);
        try {
            if (!file.exists() || file.isDirectory()) {
                throw new MediaException("cannot open " + locator);
            }
            byte[] data = new byte[(int)file.fileSize()];
            DataInputStream in = file.openDataInputStream();
            in.readFully(data);
            in.close();
            String name = locator.toLowerCase();
            return new ClockPlayer(name.endsWith(".wav") ? wavDuration(data) : Player.TIME_UNKNOWN,
                name.endsWith(".3gp") || name.endsWith(".mp4") ? ClockPlayer.videoSize(data) : null);
        }
        finally {
            file.close();
        }
    }

    /**
     * Microseconds of sound: the size of the data chunk over the byte rate of the fmt chunk.
     */
    static long wavDuration(byte[] data) throws MediaException {
        if (data.length < 12 || !new String(data, 8, 4).equals("WAVE")) {
            throw new MediaException("not a WAV file");
        }
        long byteRate = 0;
        for (int chunk = 12; chunk + 8 <= data.length; chunk += 8 + littleEndian(data, chunk + 4)) {
            String id = new String(data, chunk, 4);
            if (id.equals("fmt ") && chunk + 20 <= data.length) {
                byteRate = littleEndian(data, chunk + 16);
            }
            if (id.equals("data") && byteRate > 0) {
                return littleEndian(data, chunk + 4) * 1000000L / byteRate;
            }
        }
        throw new MediaException("not a WAV file");
    }

    private static long littleEndian(byte[] data, int offset) {
        return (data[offset] & 0xFFL) | (data[offset + 1] & 0xFFL) << 8 | (data[offset + 2] & 0xFFL) << 16 | (data[offset + 3] & 0xFFL) << 24;
    }
}
