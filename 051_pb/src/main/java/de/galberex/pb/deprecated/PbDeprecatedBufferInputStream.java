/*
 * Exposes a PbDeprecatedBuffer as an InputStream through one read cursor: the read methods copy
 * bytes at the cursor and advance it, available and skip measure what is left against the buffer's
 * current length, and mark/reset save and restore the cursor.
 */
package de.galberex.pb.deprecated;

import java.io.IOException;
import java.io.InputStream;

/**
 * {@link InputStream} implementation for reading from a {@link PbDeprecatedBuffer}.
 */
public class PbDeprecatedBufferInputStream extends InputStream {
    /**
     * Current position in {@link #buffer}.
     */
    private int position  = 0;
    /**
     * Internal buffer.
     */
    private PbDeprecatedBuffer buffer;
    /**
     * Cursor saved by mark; it starts at 0, so reset without an earlier mark returns to 0 even
     * when the stream was opened at a later position.
     */
    private int          markPosition = 0;

    /**
     * Initializes the stream with the {@link PbDeprecatedBuffer}, starting at position 0.
     *
     * @param buffer
     */
    public PbDeprecatedBufferInputStream(PbDeprecatedBuffer buffer) {
        if (buffer == null)
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("buffer"));
        this.buffer = buffer;
    }

    /**
     * Initializes the stream with the {@link PbDeprecatedBuffer}, starting at the specified position.
     *
     * @param buffer
     * @param position
     */
    public PbDeprecatedBufferInputStream(PbDeprecatedBuffer buffer, int position) {
        if (buffer == null)
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("buffer"));
        if (position < 0)
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gte("position", position, "0", 0));
        // A position equal to length is allowed and gives a stream that is already at its end.
        if (position > buffer.length())
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.lte("position", position, "buffer.length()", buffer.length()));
        this.buffer = buffer;
        this.position = position;
    }

    public int read() throws IOException {
        if (position >= buffer.length())
            return -1;
        // Masking turns a negative byte such as -16 into 240, so data values stay in 0..255 and
        // never collide with the -1 end marker.
        int result = buffer.readByte(position) & 0xff;
        position += 1;
        return result;
    }

    public int available() throws IOException {
        if (buffer.length() >= position)
            return buffer.length() - position;
        else
            return 0;
    }

    public int read(byte b[], int off, int len) throws IOException {
        if (off < 0 || len < 0 || len > b.length - off)
            throw new IndexOutOfBoundsException();
        // A zero-length request returns 0 before the end check, so it never reports -1.
        if (len == 0) {
            return 0;
        }
        if (position >= buffer.length())
            return -1;
        // Copies fewer bytes than asked when less is left: with 3 bytes left and len 10, 3 are
        // read and the next call returns -1.
        int toRead = Math.min(len, available());
        buffer.readBytes(position, b, off, toRead);
        position += toRead;
        return toRead;
    }

    public int read(byte b[]) throws IOException {
        return this.read(b, 0, b.length);
    }

    public long skip(long n) throws IOException {
        // Capped at available(), so skipping past the end stops exactly at the end.
        long toSkip = Math.min(n, available());
        position += toSkip;
        return toSkip;
    }

    public synchronized void mark(int readlimit) {
        markPosition = position;
    }

    public synchronized void reset() throws IOException {
        position = markPosition;
    }

    public boolean markSupported() {
        return true;
    }
}
