package de.galberex.base;

import java.io.IOException;
import java.io.InputStream;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbIndices;

/**
 * BufferInputStream is used to read an {@link InputStream} from a base {@link Buffer}.
 * <p>
 * The base buffer will not be modified.
 */
public final class BufferInputStream extends InputStream {
	/**
	 * Read position in the buffer, from 0 up to buffer.size(). Reaching buffer.size() means end of
	 * stream.
	 */
	private int pos;
	/**
	 * Starts at 0, so reset() without an earlier mark() goes back to the beginning.
	 */
	private int markPos;
	private PbBuffer buffer;
	
	
	/**
	 * Creates a new instance of {@link BufferInputStream} from the {@link Buffer} {@code buffer}, positioned at the
	 * beginning.
	 * <p>
	 * If {@code buffer} is {@code null}, an {@link IllegalArgumentException} will be raised.
	 */
	public static BufferInputStream newInstance(PbBuffer buffer) {
		return newInstance(0, buffer);
	}
	
	/**
	 * Creates a new instance of {@link BufferInputStream} from the {@link Buffer} {@code buffer}, positioned as given
	 * by {@code pos}.
	 * <p>
	 * If {@code buffer} is {@code null}, an {@link IllegalArgumentException} will be raised.<br>
	 * If {@code pos} is {@code < 0}, an {@link IllegalArgumentException} will be raised.<br>
	 * If {@code pos} is &gt; {@code buffer.size()}, an {@link IllegalArgumentException} will be raised.
	 */
	public static BufferInputStream newInstance(int pos, PbBuffer buffer) {
		return new BufferInputStream(pos, buffer);
	}
	
	private BufferInputStream(int pos, PbBuffer buffer) {
		PbArguments.checkNotNull(buffer, "buffer");
		PbArguments.checkGreaterOrEqual(pos, "pos", 0, "0");
		// A pos equal to buffer.size() is allowed and gives a stream that is already at its end.
		PbArguments.checkLessOrEqual(pos, "pos", buffer.size(), "buffer.size()");
		this.pos = pos;
		this.buffer = buffer;
	}
	
	
	/**
	 * For further details about this function, see {@link InputStream#read()}.
	 */
	@Override
	public int read() throws IOException {
		if (pos == buffer.size()) {
			return -1;
		}
		
		// The mask turns a signed byte into 0..255, so a byte of -1 is never mistaken for the
		// end-of-stream value -1.
		return (((int) buffer.read(pos++)) & 0xFF);
	}
	
	/**
	 * For further details about this function, see {@link InputStream#read(byte[])}.
	 * <p>
	 * If {@code b} is {@code null}, an {@link IllegalArgumentException} will be raised.
	 */
	@Override
	public int read(byte[] b) throws IOException {
		PbArguments.checkNotNull(b, "b");
		
		if (pos == buffer.size()) {
			return -1;
		}
		
		// Copies at most the bytes that remain. For example, with size 10, pos 7 and b.length 5,
		// it copies 3 bytes.
		int count = b.length;
		int remaining = buffer.size() - pos;
		if (count > remaining) {
			count = remaining;
		}
		
		buffer.read(pos, b, 0, count);
		pos += count;
		return count;
	}
	
	/**
	 * For further details about this function, see {@link InputStream#read(byte[], int, int)}.
	 * <p>
	 * If {@code b} is {@code null}, an {@link IllegalArgumentException} will be raised.<br>
	 * If {@code off} is {@code < 0}, an {@link IndexOutOfBoundsException} will be raised.<br>
	 * If {@code len} is {@code < 0}, an {@link IndexOutOfBoundsException} will be raised.<br>
	 * If {@code off} is &gt; {@code b.length}, an {@link IndexOutOfBoundsException} will be raised.<br>
	 * If {@code len} is &gt; {@code (b.length - off)}, an {@link IndexOutOfBoundsException} will be raised.
	 */
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		PbArguments.checkNotNull(b, "b");
		PbIndices.checkIndexOutOfBounds(off, "off", b.length, "b.length");
		// The trailing true appears to allow len to equal b.length - off, which reads exactly to
		// the end of b.
		PbIndices.checkIndexOutOfBounds(len, "len", (b.length - off), "(b.length - off)", true);
		
		// This end-of-stream check comes after the argument checks, so bad arguments still raise
		// at end of stream.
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
	
	/**
	 * For further details about this function, see {@link InputStream#skip(long)}.
	 */
	@Override
	public long skip(long n) throws IOException {
		// A negative n skips nothing, and skip never moves past the end of the buffer.
		if (n < 0) {
			return 0;
		}
		
		long count = n;
		int remaining = buffer.size() - pos;
		if (count > remaining) {
			count = remaining;
		}
		
		pos += count;
		return count;
	}
	
	/**
	 * For further details about this function, see {@link InputStream#available()}.
	 */
	@Override
	public int available() throws IOException {
		return buffer.size() - pos;
	}
	
	/**
	 * For further details about this function, see {@link InputStream#close()}.
	 */
	@Override
	public void close() throws IOException {
	}
	
	/**
	 * For further details about this function, see {@link InputStream#mark(int)}.
	 */
	@Override
	public synchronized void mark(int readlimit) {
		// readlimit is ignored because the whole buffer stays reachable, so a mark never expires.
		markPos = pos;
	}
	
	/**
	 * For further details about this function, see {@link InputStream#reset()}.
	 */
	@Override
	public synchronized void reset() throws IOException {
		pos = markPos;
	}
	
	/**
	 * For further details about this function, see {@link InputStream#markSupported()}.
	 */
	@Override
	public boolean markSupported() {
		return true;
	}
}
