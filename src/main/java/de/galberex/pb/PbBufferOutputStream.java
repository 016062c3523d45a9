/*
 * OutputStream that appends every written byte to a PbBuffer builder, so code writing through the
 * stream API can take the collected bytes out with toBuffer().
 */
package de.galberex.pb;

import java.io.IOException;
import java.io.OutputStream;

public final class PbBufferOutputStream extends OutputStream {

    public static PbBufferOutputStream newInstance() {
        return new PbBufferOutputStream();
    }


    private final PbBuffer.Builder builder = PbBuffer.Builder.newInstance();
    private boolean closed;


    private PbBufferOutputStream() {}


    /**
     * The byte cast keeps only the low eight bits, as the OutputStream contract expects: 0x1FF is
     * stored as 0xFF.
     */
    @Override
    public void write(int b) throws IOException {
        checkClosed();
        builder.append((byte) b);
    }

    @Override
    public void write(byte[] b) throws IOException {
        checkClosed();
        builder.append(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        checkClosed();
        builder.append(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        checkClosed();
    }

    /**
     * Closing only sets the flag; the builder keeps its bytes, so isEmpty, size, clear and
     * toBuffer still work afterwards while writes and flush throw.
     */
    @Override
    public void close() throws IOException {
        closed = true;
    }


    public boolean isEmpty() {
        return builder.isEmpty();
    }

    public int size() {
        return builder.size();
    }


    public void clear() {
        builder.clear();
    }

    public PbBuffer toBuffer() {
        return builder.build();
    }


    private void checkClosed() throws IOException {
        if (closed) {
            throw new IOException("Stream already closed.");
        }
    }
}
