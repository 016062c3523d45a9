/*
 * Turns bytes written one at a time into text using the platform default charset, and sends each
 * completed line, without its separator, to the native errorOut call together with the handle from
 * JvmInstance. All state is guarded by a private monitor, so concurrent writes run one after
 * another. If the native method is not linked, the stream switches to its fallback: that line is
 * printed there, and when a fallback is present, later bytes go to it without decoding.
 */
package de.galberex.xzwo_jni.jvm;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;

public final class ErrorOutputStream extends OutputStream {
    
    public static ErrorOutputStream newInstance() {
        return new ErrorOutputStream(PbOptional.empty());
    }
    
    public static ErrorOutputStream newInstance(final PrintStream fallbackStream) {
        return new ErrorOutputStream(PbOptional.of(fallbackStream));
    }
    
    private final Object monitor = new Object();
    private final PbOptional<PrintStream> fallbackStream;
    private boolean useFallback;
    
    private static final String lineSeparator = System.lineSeparator();
    private CharsetDecoder decoder = Charset.defaultCharset().newDecoder();
    /**
     * Small buffer: each write adds one byte, and bytes the decoder cannot finish yet stay
     * here until later writes complete the character.
     */
    private ByteBuffer buffer = ByteBuffer.allocate(
            2 * (int) Math.ceil(Charset.defaultCharset().newEncoder().maxBytesPerChar()));
    private StringBuilder strBuilder = new StringBuilder();
    
    private ErrorOutputStream(final PbOptional<PrintStream> fallbackStream) {
        PbArguments.checkNotNull(fallbackStream, "fallbackStream");
        this.fallbackStream = fallbackStream;
    }
    
    @Override
    public void write(final int b) throws IOException {
        synchronized (monitor) {
            if (useFallback && fallbackStream.isPresent()) {
                fallbackStream.get().write(b);
                return;
            }
            // Decode byte by byte; undecoded bytes stay in the buffer until the character is complete.
            buffer.put((byte) b);
            buffer.flip();
            final CharBuffer chars = CharBuffer.allocate(buffer.capacity());
            final CoderResult result = decoder.decode(buffer, chars, false);
            if (result.isError()) result.throwException();
            chars.flip();
            strBuilder.append(chars);
            buffer.compact();
            // Only System.lineSeparator() ends a line, so where it is "\r\n", a bare "\n" stays
            // inside the accumulated text.
            int pos = strBuilder.indexOf(lineSeparator);
            while (pos >= 0) {
                final String str = strBuilder.substring(0, pos);
                try {
                    errorOut(JvmInstance.getXzwoJvmInstanceHandle(), str);
                } catch (final UnsatisfiedLinkError e) {
                    // The flag is never reset. With no fallback stream it has no effect, so each
                    // later line tries the native call again and is dropped if it fails.
                    useFallback = true;
                    if (fallbackStream.isPresent()) fallbackStream.get().println(str);
                }
                // Removes the line and its separator so the loop can emit any further complete
                // lines already in the builder.
                strBuilder.delete(0, pos + lineSeparator.length());
                pos = strBuilder.indexOf(lineSeparator);
            }
        }
    }
    
    private static native void errorOut(final long handle, final String line);
    
}
