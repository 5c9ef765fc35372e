/*
 * Wraps an InputStream in one of two modes: given a length, it is a limited view that reports the
 * end after that many bytes; otherwise it reads through a 512-byte buffer while bit 1 of
 * filterMode is set, or straight through when it is clear, adding the bytes read to byteCounter[0]
 * if present. close adds that count to TrafficStats.totalBytes once when bit 2 is set, then closes
 * the source.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class LimitedInputStream extends InputStream {

	/**
	 * In limited mode the bytes left under the limit; in buffered mode the unread bytes in buffer.
	 */
	public int remaining = 0;

	public int[] byteCounter = null;
	
	public byte filterMode = 1;
	
	private int bufferPos = 0;
	private byte mode = MODE_DEFAULT;
	private byte[] buffer = null;
	private InputStream source = null;
	
	private static final byte MODE_DEFAULT = 0;
	private static final byte MODE_LIMITED = 1;
	
	private static int bufferSize;
	
	static {
		Static.regClass(5);
		cinitclone();
	}
	
	public LimitedInputStream(InputStream in, int length) {
		remaining = length;
		source = in;
		mode = MODE_LIMITED;
	}

	public LimitedInputStream(InputStream in) {
		remaining = 0;
		buffer = new byte[bufferSize];
		source = in;
	}
	
	public final int read() throws IOException {
		if (mode == MODE_LIMITED) {
			// Past the limit a single-byte read throws EOFException, whereas the array read
			// returns -1.
			if (remaining <= 0) {
				throw new EOFException();
			}
			remaining--;
			return source.read();
		}
		if (!IoUtil.hasFlag(filterMode, 1)) {
			if (byteCounter != null) {
				byteCounter[0]++;
			}
			return source.read();
		}
		// Refills the buffer from the source, counting the bytes, and returns -1 at end.
		if (remaining <= 0) {
			bufferPos = 0;
			remaining = source.read(buffer, 0, bufferSize);
			if (remaining > 0) {
				if (byteCounter != null) {
					byteCounter[0] += remaining;
				}
			}
			if (remaining < 0) {
				return -1;
			}
		}
		remaining--;
		return buffer[bufferPos++] & 0xFF;
	}

	public final int read(byte[] bytes, int offset, int length) throws IOException {
		if (mode == MODE_LIMITED) {
			// Reads no further than the limit; at the limit or at the end of the source it gives -1.
			if (remaining <= 0) {
				return -1;
			}
			int i = source.read(bytes, offset, Math.min(length, remaining));
			if (i > 0) {
				remaining -= i;
			}
			return i;
		}
		if (!IoUtil.hasFlag(filterMode, 1)) {
			int k = source.read(bytes, offset, length);
			if (k > 0) {
				if (byteCounter != null) {
					byteCounter[0] += k;
				}
			}
			return k;
		}
		int res = 0;
		// Buffered bytes are served first and the rest read straight from the source, e.g. 100
		// buffered and 300 asked copies 100 and reads 200 directly.
		if (remaining > 0) {
			if (remaining > length) {
				res = length;
			} else {
				res = remaining;
			}
			System.arraycopy(buffer, bufferPos, bytes, offset, res);
			remaining -= res;
			bufferPos += res;
			offset += res;
			length -= res;
		}
		while (length > 0) {
			int k = source.read(bytes, offset, length);
			// At the end of the source it returns the bytes copied so far, or -1 if none.
			if (k < 0) {
				if (res == 0) {
					return -1;
				}
				return res;
			}
			if (byteCounter != null) {
				byteCounter[0] += k;
			}
			res += k;
			offset += k;
			length -= k;
		}
		return res;
	}

	public final boolean markSupported() {
		return false;
	}

	public final void close() throws IOException {
		super.close();
		// Bit 2 is cleared after adding the count, so a second close does not add it again.
		if (IoUtil.hasFlag(filterMode, 2)) {
			if (byteCounter != null) {
				if (byteCounter[0] > 0) {
					TrafficStats.totalBytes += byteCounter[0];
					filterMode = (byte) IoUtil.clearFlag(filterMode, 2);
				}
			}
		}
		if (source != null) {
			source.close();
		}
		buffer = null;
		source = null;
		
	}

	/**
	 * Buffer size used by the buffered constructor; clears sets it to 0.
	 */
	public static void cinitclone() {
		bufferSize = 512;
	}
	
	public static void clears() {
		bufferSize = 0;
	}

}
