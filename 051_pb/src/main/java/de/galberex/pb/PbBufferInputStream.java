package de.galberex.pb;

import java.io.IOException;
import java.io.InputStream;

/**
 * Java InputStream mit Buffer im Hintergrund.
 * <p>
 * VORSICHT: Bitte beachten Sie, dass der Buffer unverändert bleiben sollte
 * (nicht verändern), da der Stream die Inhalte des Buffer direkt verwendet. Ein
 * Buffer-Builder kann aber verändert werden.
 */
public final class PbBufferInputStream extends InputStream {

	/**
	 * Aktuelle Position.
	 */
	private int pos;

	/**
	 * Position, die sich gemerkt wird, um darauf zurückspringen zu können.
	 */
	private int markPos;

	/**
	 * Buffer, von dem gelesen wird. VORSICHT: Dieser Buffer sollte
	 * unveränderlich sein (nicht verändern), da der Stream die Inhalte direkt
	 * verwendet.
	 */
	private PbBuffer buffer;

	/**
	 * Erzeugt einen InputStream vom Typ PbBufferInputStream.
	 * <p>
	 * VORSICHT: Bitte beachten Sie, dass der Buffer unverändert bleiben sollte
	 * (nicht verändern), da der Stream die Inhalte des Buffer direkt verwendet.
	 * Ein Buffer-Builder kann aber verändert werden.
	 * 
	 * @param buffer
	 *            Buffer, von dem gelesen wird. Darf nicht {@code null} sein. VORSICHT: Dieser Buffer
	 *            sollte unveränderlich sein, da der Stream die Inhalte direkt
	 *            verwendet.
	 * @return InputStream mit {@code pos} = 0.
	 */
	public static PbBufferInputStream newInstance(PbBuffer buffer) {

		return newInstance(0, buffer);
	}

	/**
	 * Erzeugt einen InputStream vom Typ PbBufferInputStream.
	 * <p>
	 * VORSICHT: Bitte beachten Sie, dass der Buffer unverändert bleiben sollte
	 * (nicht verändern), da der Stream die Inhalte des Buffer direkt verwendet.
	 * Ein Buffer-Builder kann aber verändert werden.
	 * 
	 * @param pos
	 *            aktuelle Position.
	 * @param buffer
	 *            Buffer, von dem gelesen wird. Darf nicht {@code null} sein. VORSICHT: Dieser Buffer
	 *            sollte unveränderlich sein, da der Stream die Inhalte direkt
	 *            verwendet.
	 * @return InputStream mit aktueller Position {@code pos}.
	 */
	public static PbBufferInputStream newInstance(int pos, PbBuffer buffer) {

		return new PbBufferInputStream(pos, buffer);
	}

	/**
	 * Erzeugt einen InputStream vom Typ PbBufferInputStream.
	 * <p>
	 * VORSICHT: Bitte beachten Sie, dass der Buffer unverändert bleiben sollte
	 * (nicht verändern), da der Stream die Inhalte des Buffer direkt verwendet.
	 * Ein Buffer-Builder kann aber verändert werden.
	 * 
	 * @param pos
	 *            aktuelle Position.
	 * @param buffer
	 *            Buffer, von dem gelesen wird. Darf nicht {@code null} sein. VORSICHT: Dieser Buffer
	 *            sollte unveränderlich sein, da der Stream die Inhalte direkt
	 *            verwendet.
	 */
	private PbBufferInputStream(int pos, PbBuffer buffer) {
		super();

		PbArguments.checkNotNull(buffer, "buffer");
		// The position may equal buffer.size(): such a stream starts at its end, and every read
		// returns -1 at once.
		PbArguments.checkGreaterOrEqual(pos, "pos", 0, "0");
		PbArguments.checkLessOrEqual(pos, "pos", buffer.size(),
				"buffer.size()");

		this.pos = pos;
		this.buffer = buffer;
	}

	@Override
	public int read() throws IOException {
		// End of stream is exactly pos == size; the constructor and all moves keep pos within
		// 0..size, so no greater value can occur.
		if (pos == buffer.size()) {
			return -1;
		}
		else {
			// The mask turns the signed byte into 0..255 as InputStream requires, so that -1 stays
			// reserved for end of stream; for example byte -1 becomes 255.
			return (buffer.read(pos++) & 0xff);
		}
	}

	@Override
	public int read(byte[] b) throws IOException {
		PbArguments.checkNotNull(b, "b");
		// At the end -1 is returned even for an empty array; with bytes remaining an empty array
		// reads 0 bytes.
		if (pos == buffer.size()) {
			return -1;
		}

		// The count is capped at the remaining bytes, so a short read returns fewer than b.length.
		// Example: size 10, pos 7, b.length 5 gives count 3.
		int count = b.length;
		int remaining = buffer.size() - pos;
		if (count > remaining) {
			count = remaining;
		}

		buffer.read(pos, b, 0, count);
		pos += count;
		return count;

	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		PbArguments.checkNotNull(b, "b");
		PbIndices.checkIndexOutOfBounds(off, "off", b.length, "b.length");
		// The final true lets len equal b.length - off, so a read filling the rest of the array is
		// allowed, and so is len 0.
		PbIndices.checkIndexOutOfBounds(len, "len", (b.length - off),
				"(b.length - off)", true);
		if (pos == buffer.size()) {
			return -1;
		}

		int count = len;
		int remaining = buffer.size() - pos;
		if (count > remaining) {
			count = remaining;
		}

		buffer.read(pos, b, off, count);
		pos += count;
		return count;
	}

	@Override
	public long skip(long n) throws IOException {
		// Negative skips move nothing and report 0, as InputStream allows.
		if (n < 0) {
			return 0;
		}

		long count = n;
		int remaining = buffer.size() - pos;
		// Capping at the remaining bytes keeps pos at most size and makes the long to int addition
		// fit.
		if (count > remaining) {
			count = remaining;
		}

		pos += count;
		return count;
	}

	@Override
	public int available() throws IOException {
		return (buffer.size() - pos);
	}

	@Override
	public void close() throws IOException {

	}

	@Override
	public synchronized void mark(int readlimit) {
		// readlimit is not needed: the whole buffer stays reachable, so a mark never becomes
		// invalid. Without an earlier mark, reset returns to 0, not to the start position.
		markPos = pos;
	}

	@Override
	public synchronized void reset() throws IOException {
		pos = markPos;
	}

	@Override
	public boolean markSupported() {
		return true;
	}

}
