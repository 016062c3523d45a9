package de.galberex.base.deprecated;

import java.io.IOException;
import java.io.InputStream;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.deprecated.PbDeprecatedExceptionStrings;

public class PbBufferInputStream extends InputStream {
	
	
	
	private PbBuffer buffer;
	private int position;
	private int markPosition;
	
	
	
	public PbBufferInputStream(PbBuffer buffer) {
		if (buffer == null) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("buffer"));
		}
		
		this.position = 0;
		this.markPosition = 0;
		this.buffer = buffer;
	}
	
	
	
	public PbBufferInputStream(PbBuffer buffer, int position) {
		if (buffer == null) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("buffer"));
		}
		if (position < 0) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gte("position", position, "0", 0));
		}
		if (position > buffer.length()) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.lte("position", position, "buffer.length()", buffer.length()));
		}
		
		this.position = 0;
		this.markPosition = 0;
		this.buffer = buffer;
		// Position is assigned twice; the final value is the validated argument.
		this.position = position;
	}

	
	@Override
	public int read() throws IOException {
		if (this.position >= buffer.length()) {
    		return -1;
    	}
    	
    	int result = buffer.readByte(this.position) & 0xFF;
    	this.position++;
    	
    	return result;
	}
	
	
	
	/**
	 * Returns the number of bytes available in this stream.
	 */
	@Override
	public int available() throws IOException {
		// Guards against the buffer shrinking below the current position, which would otherwise
		// give a negative count.
		if (this.buffer.length() >= this.position) {
			return this.buffer.length() - this.position;
		}
		else {
			return 0;
		}
	}
	
	
	
	/**
     * Reads at most {@code count} bytes from this stream and stores
     * them in the byte array {@code buffer} starting at
     * {@code offset}.
     *
     * @param buffer
     *            the byte array in which to store the read bytes.
     * @param offset
     *            the offset position in {@code buffer} to store the read bytes.
     * @param count
     *            the maximum number of bytes to store in {@code buffer}.
     * @return the number of bytes actually read or -1 if the end of the stream
     *         has been reached.
     * @throws IndexOutOfBoundsException
     *             if {@code offset < 0} or {@code count < 0}, or if
     *             {@code offset + count} is greater than the size of
     *             {@code buffer}.
     */
	@Override
	public int read(byte[] buffer, int offset, int count) throws IOException {
		// Written as count > length - offset so a large offset plus count cannot overflow.
		if (offset < 0 || count < 0 || count > buffer.length - offset) {
	        throw new IndexOutOfBoundsException();
		}
		
		// A zero-length read returns 0 even at end of stream, as the InputStream contract
		// requires.
		if (count == 0) {
			return 0;
		}
		
		if (this.position >= this.buffer.length()) {
			return -1;
		}
		
		// Caps the copy at the remaining bytes; e.g. 10 left and count 16 reads 10.
		int readCount = Math.min(count, available());
		this.buffer.readBytes(this.position, buffer, offset, readCount);
		this.position += readCount;
		return readCount;
	}
	
	
	
	/**
     * Reads bytes from this stream and stores them in the byte array
     * {@code buffer}.
     *
     * @param buffer
     *            the byte array in which to store the read bytes.
     * @return the number of bytes actually read or -1 if the end of the stream
     *         has been reached.
     */
	@Override
	public int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}
	
	
	
	/**
     * Skips {@code count} number of bytes in this stream. Subsequent {@code
     * read()}'s will not return these bytes unless {@code reset()} is used.
     *
     * @param count
     *            the number of bytes to skip.
     * @return the number of bytes actually skipped.
     */
	@Override
	public long skip(long count) throws IOException {
		// A negative count gives a negative result and moves the position backwards.
		long skipCount = Math.min(count, this.available());
		this.position += skipCount;
		return skipCount;
	}
	
	
	
	public boolean markSupported() {
		return true;
	}
	
	
	
	/**
     * Marks the current position in this stream. A subsequent call to {@code
     * reset()} will reposition the stream at the marked position. The
     * parameter {@code readLimit} is ignored.
     *
     * @param readLimit
     *            ignored.
     */
	public synchronized void mark(int readLimit) {
		// The read limit is ignored; the mark stays valid for any number of reads.
		markPosition = position;
	}
    
    
    
    /**
     * Sets the current position to the one so recently marked in this stream.
     *
     * @see #mark
     */
	public synchronized void reset() throws IOException {
		// Without a prior mark this returns to the start, or to 0 even if the stream was created
		// at a later position.
		position = markPosition;
	}
	
	
	
}
