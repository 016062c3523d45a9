/*
 * Works like the error stream but sends lines to the native standardOut call, and treats "\r\n",
 * "\n" and a lone "\r" as line ends instead of System.lineSeparator(). Bytes are decoded with the
 * platform default charset under a private monitor. An unlinked native method switches output to
 * the fallback stream, and a decoding error discards the pending bytes before throwing.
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

public final class StandardOutputStream extends OutputStream {
    
    public static StandardOutputStream newInstance() {
        return new StandardOutputStream(PbOptional.empty());
    }
    
    public static StandardOutputStream newInstance(final PrintStream fallbackStream) {
        return new StandardOutputStream(PbOptional.of(fallbackStream));
    }
    
    private final Object monitor = new Object();
    private final PbOptional<PrintStream> fallbackStream;
    private boolean useFallback;
    
    private static final String lineSeparator = System.lineSeparator();
    private CharsetDecoder decoder = Charset.defaultCharset().newDecoder();
    /**
     * Rounding happens after doubling, unlike in the error stream: a reported maximum of 3.0 gives
     * 6 bytes, and 1.5 gives 3.
     */
    private ByteBuffer buffer = ByteBuffer.allocate((int) Math.ceil(2 * Charset.defaultCharset().newEncoder().maxBytesPerChar()));
    private StringBuilder strBuilder = new StringBuilder();
    
    private StandardOutputStream(final PbOptional<PrintStream> fallbackStream) {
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
            // Room for two chars covers a surrogate pair when one byte completes a supplementary
            // character.
            final CharBuffer chars = CharBuffer.allocate(2);
            final CoderResult result = decoder.decode(buffer, chars, false);
            if (result.isError()) {
                // Drops the pending bytes so that the next write starts a fresh character after a
                // malformed sequence.
                buffer.clear();
                result.throwException();
            }
            chars.flip();
            strBuilder.append(chars);
            buffer.compact();
            // Called after every appended character until it returns null, so strBuilder never
            // keeps a "\n" from one write to the next.
            String line = extractLine(strBuilder);
            while (line != null) {
                try {
                    standardOut(JvmInstance.getXzwoJvmInstanceHandle(), line);
                } catch (final UnsatisfiedLinkError e) {
                    useFallback = true;
                    if (fallbackStream.isPresent()) fallbackStream.get().println(line);
                }
                line = extractLine(strBuilder);
            }
        }
    }
    
    private String extractLine(final StringBuilder sb) {
        PbArguments.checkNotNull(sb, "sb");
        // The "\r\n" search runs first so that the pair is removed as one separator. For "ab\r\n"
        // the result is "ab", and four chars are deleted.
        int pos = sb.indexOf("\r\n");
        if (pos != -1) {
            final String result = sb.substring(0, pos);
            sb.delete(0, pos + 2);
            return result;
        }
        pos = sb.indexOf("\n");
        if (pos != -1) {
            final String result = sb.substring(0, pos);
            sb.delete(0, pos + 1);
            return result;
        }
        // A lone "\r" ends a line only when sb holds no "\n" at all, because the "\n" search runs
        // first, and only once another character follows it.
        pos = sb.indexOf("\r");
        // For "ab\rc" this returns "ab" and leaves "c". For "ab\r" it returns null and waits, so a
        // following "\n" turns the pair into one "\r\n" separator.
        if (pos != -1 && pos < sb.length() - 1) {
            final String result = sb.substring(0, pos);
            sb.delete(0, pos + 1);
            return result;
        }
        return null;
    }
    
    private static native void standardOut(final long handle, final String line);
    
}
