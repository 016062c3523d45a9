/*
 * Holds an immutable byte sequence and a mutable Builder that assembles one. PbBuffer factories
 * copy their input into a private array that nothing in this class writes to afterwards, and
 * store() and restore() turn the bytes into lines of two-digit hex text in a PbStore and back.
 * Builder keeps its content in backing[frontSpace, frontSpace + size) with spare gaps on both
 * sides, so prepends and appends often move no existing bytes. Inserts, appends and prepends all
 * go through makeRoom, which opens a gap and grows size, then a write that fills it; removals
 * shift the gap bounds, then call compact(). build() copies the live range into a new PbBuffer.
 */
package de.galberex.pb;

import com.google.common.annotations.GwtIncompatible;
import com.google.common.base.Charsets;

import de.galberex.pb.PbBuffer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * An immutable buffer.
 */
public final class PbBuffer implements Comparable<PbBuffer> {
    public static final PbName SORT = PbName.newInstance("PB_BUFFER");

    /**
     * Bytes per line in multi-line store output; each such line holds 128 hex characters, two per
     * byte.
     */
    private static final int STORE_LINE_LENGTH = 64;

    /**
     * Shared result for every zero-length copyOf call, so empty buffers from those factories are
     * one instance; sharing works because no method in this class changes a wrapped array.
     */
    private static final PbBuffer EMPTY_INSTANCE = new PbBuffer(new byte[0]);

    public static PbBuffer getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

//////////
// New instance

    @GwtIncompatible("File")
    public static PbBuffer newInstance(File file, int maxBytes) throws IOException {
        // The builder reads at most maxBytes from the file and throws IOException if the file
        // holds more, so an oversized file yields no buffer.
        return Builder.newInstance(file, maxBytes).build();
    }

    public static PbBuffer copyOf(PbBuffer buffer) {
        // Copies the whole backing array through the ranged copyOf, so the result never shares an
        // array with the argument except when both are empty, where EMPTY_INSTANCE comes back.
        return copyOf(buffer.backing, 0, buffer.length());
    }

    public static PbBuffer copyOf(byte[] bytes) {
        PbArguments.checkNotNull(bytes, "bytes");
        if (bytes.length == 0) {
            return getEmptyInstance();
        }
        // The private constructor keeps the array it is given, so this copy stops later changes to
        // the caller's array from reaching the buffer.
        byte[] copiedBytes = new byte[bytes.length];
        System.arraycopy(bytes, 0, copiedBytes, 0, bytes.length);
        return new PbBuffer(copiedBytes);
    }

    public static PbBuffer copyOf(byte[] bytes, int offset, int count) {
        PbArguments.checkNotNull(bytes, "bytes");
        // The range is checked against bytes.length before the zero-count shortcut, so a zero
        // count returns the empty instance only for an offset that passes that check.
        PbArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", bytes.length, "bytes.length");
        if (count == 0) {
            return getEmptyInstance();
        }
        byte[] copiedBytes = new byte[count];
        System.arraycopy(bytes, offset, copiedBytes, 0, count);
        return new PbBuffer(copiedBytes);
    }

    @GwtIncompatible("ByteBuffer")
    public static PbBuffer copyOf(ByteBuffer buffer, boolean consumeBuffer) {
        PbArguments.checkNotNull(buffer, "buffer");
        if (buffer.remaining() == 0) {
            return getEmptyInstance();
        }
        // Without consuming, the bytes come from a duplicate, which shares content but has its own
        // position, so the caller's position stays put; with consumeBuffer the caller's position
        // advances by all remaining bytes.
        if (!consumeBuffer) {
            buffer = buffer.duplicate();
        }
        byte[] copiedBytes = new byte[buffer.remaining()];
        buffer.get(copiedBytes);
        return new PbBuffer(copiedBytes);
    }

    @GwtIncompatible("ByteBuffer")
    public static PbBuffer copyOf(ByteBuffer buffer, int count, boolean consumeBuffer) {
        PbArguments.checkNotNull(buffer, "buffer");
        PbArguments.checkGreaterOrEqual(count, "count", 0, "0");
        // count must lie in [0, buffer.remaining()]; only the first count bytes after the position
        // are copied, e.g. remaining 10 and count 4 leaves 6 unread when consuming.
        PbArguments.checkLessOrEqual(count, "count", buffer.remaining(), "buffer.remaining()");
        if (count == 0) {
            return getEmptyInstance();
        }
        if (!consumeBuffer) {
            buffer = buffer.duplicate();
        }
        byte[] copiedBytes = new byte[count];
        buffer.get(copiedBytes);
        return new PbBuffer(copiedBytes);
    }

    public static PbBuffer fromStringUtf8(String str) {
        PbArguments.checkNotNull(str, "str");
        // The size is the UTF-8 byte length, not the char count; a character outside ASCII takes
        // two or more bytes.
        return copyOf(str.getBytes(StandardCharsets.UTF_8));
    }

    public static PbBuffer restore(PbStore store) throws PbRestorationException {
        // Builder.restore parses the hex lines, then build() copies them into the new buffer.
        return Builder.restore(store).build();
    }


//////////
// Fields and constructors

    private final byte[] backing;

    /**
     * Cache for hashCode; 0 means not yet computed, so content whose array hash is 0 is rehashed
     * on each call, and the empty buffer always reports 0.
     */
    private int hash;


    /**
     * Does <b>not</b> make a copy of {@code backing}.
     */
    private PbBuffer(byte[] backing) {
        PbArguments.checkNotNull(backing, "backing");
        // Every factory in this class hands in an array it just allocated, so no outside reference
        // to it exists.
        this.backing = backing;
    }


//////////
// Methods

    public boolean isEmpty() {
        return backing.length == 0;
    }

    public int size() {
        return backing.length;
    }

    /**
     * Same as {@link #size()}.
     */
    public int length() {
        return size();
    }

    public int space() {
        // Room left before the length would pass Integer.MAX_VALUE, e.g. a 10-byte buffer reports
        // 2147483637.
        return Integer.MAX_VALUE - backing.length;
    }

    public PbBuffer subBuffer(int offset, int count) {
        // Copies the range rather than sharing backing, so the result owns its array; count 0
        // gives the shared empty instance.
        return PbBuffer.copyOf(backing, offset, count);
    }

//////////
// Read

    public byte read(int offset) {
        // Checks a one-byte range at offset against size(), so offset must name an existing byte.
        PbArrayUtils.checkOffsetAndCount(offset, "offset", 1, "1", size(), "size()");
        return backing[offset];
    }

    public void read(int offset, byte[] dest) {
        PbArguments.checkNotNull(dest, "dest");
        // dest.length is the number of bytes read, so all of dest is filled from backing starting
        // at offset.
        PbArrayUtils.checkOffsetAndCount(offset, "offset", dest.length, "dest.length", size(), "size()");
        System.arraycopy(backing, offset, dest, 0, dest.length);
    }

    public void read(int offset, byte[] dest, int destOffset, int count) {
        PbArguments.checkNotNull(dest, "dest");
        PbArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", size(), "size()");
        // Both ranges are checked before copying, so a bad range in either array leaves dest
        // untouched.
        PbArrayUtils.checkOffsetAndCount(destOffset, "destOffset", count, "count", dest.length, "dest.length");
        System.arraycopy(backing, offset, dest, destOffset, count);
    }

    /**
     * Same as {@link #read(int)}.
     */
    public byte readByte(int offset) {
        return read(offset);
    }

    /**
     * Same as {@link #read(int, byte[])}.
     */
    public void readBytes(int offset, byte[] dest) {
        read(offset, dest);
    }

    /**
     * Same as {@link #read(int, byte[], int, int)}.
     */
    public void readBytes(int offset, byte[] dest, int destOffset, int count) {
        read(offset, dest, destOffset, count);
    }

    @GwtIncompatible("OutputStream")
    public void read(OutputStream dest) throws IOException {
        PbArguments.checkNotNull(dest, "dest");
        // Writes every byte in one call and leaves dest open; flushing and closing stay with the
        // caller.
        dest.write(backing);
    }

    @GwtIncompatible("OutputStream")
    public void read(int offset, OutputStream dest, int count) throws IOException {
        PbArguments.checkNotNull(dest, "dest");
        PbArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", size(), "size()");
        dest.write(backing, offset, count);
    }

    @GwtIncompatible("OutputStream")
    public void read(File dest) throws IOException {
        PbArguments.checkNotNull(dest, "dest");
        // Creates or truncates the file, and the finally block closes it even when the write
        // throws.
        FileOutputStream outputStream = new FileOutputStream(dest);
        try {
            outputStream.write(backing);
        }
        finally {
            outputStream.close();
        }
    }

    @GwtIncompatible("ByteBuffer")
    public void read(ByteBuffer dest) {
        PbArguments.checkNotNull(dest, "dest");
        // put copies all bytes at dest's position and advances it; if dest has fewer than size()
        // bytes remaining it throws BufferOverflowException and transfers nothing.
        dest.put(backing);
    }

    @GwtIncompatible("ByteBuffer")
    public void read(int offset, ByteBuffer dest, int count) {
        PbArguments.checkNotNull(dest, "dest");
        PbArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", size(), "size()");
        dest.put(backing, offset, count);
    }

    public String readString(String charset) throws UnsupportedEncodingException {
        PbArguments.checkNotNull(charset, "charset");
        // Throws UnsupportedEncodingException when the JVM knows no charset by that name.
        return new String(backing, charset);
    }

    public String readString(Charset charset) {
        PbArguments.checkNotNull(charset, "charset");
        return new String(backing, charset);
    }

    public String readUtf8String() {
        return readString(Charsets.UTF_8);
    }

    public String readAsciiString() {
        return readString(Charsets.US_ASCII);
    }

    public String readString(int offset, int count, String charset) throws UnsupportedEncodingException {
        PbArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", size(), "size()");
        PbArguments.checkNotNull(charset, "charset");
        return new String(backing, offset, count, charset);
    }

    public String readString(int offset, int count, Charset charset) {
        PbArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", size(), "size()");
        PbArguments.checkNotNull(charset, "charset");
        return new String(backing, offset, count, charset);
    }

    public String readUtf8String(int offset, int count) {
        try {
            // Every JVM must support UTF-8, so the checked exception cannot occur and is rethrown
            // as AssertionError.
            return readString(offset, count, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    public String readAsciiString(int offset, int count) {
        try {
            // Every JVM must support US-ASCII, so the checked exception cannot occur and is
            // rethrown as AssertionError.
            return readString(offset, count, "US-ASCII");
        }
        catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

//////////
// Add

    public PbBuffer append(PbBuffer src) {
        PbArguments.checkNotNull(src, "src");
        // Fails when the combined size would pass Integer.MAX_VALUE, before any array is
        // allocated.
        PbIntegers.checkAddOk(size(), "size()", src.size(), "src.size()");
        if (src.isEmpty()) {
            return this; // Returns "this" since it's immutable.
        }
        if (isEmpty()) {
            return src; // Returns "src" since it's immutable.
        }
        // Example: a 3-byte buffer appended with a 2-byte one yields a 5-byte array holding the
        // source at indexes 3 and 4.
        byte[] newBytes = new byte[backing.length + src.backing.length];
        System.arraycopy(backing, 0, newBytes, 0, backing.length);
        System.arraycopy(src.backing, 0, newBytes, backing.length, src.backing.length);
        return new PbBuffer(newBytes);
    }

//////////
// Remove

    public PbBuffer removeLeading(int count) {
        PbArrayUtils.checkOffsetAndCount(0, "0", count, "count", size(), "size()");
        // Keeps bytes [count, size()); e.g. removing 2 from a 5-byte buffer copies the last 3, and
        // count equal to size() yields the empty instance.
        return subBuffer(count, size() - count);
    }

//////////
// Conversion

    public byte[] toByteArray() {
        // Returns a fresh copy, so changes to the result never reach this buffer.
        byte[] result = new byte[backing.length];
        System.arraycopy(backing, 0, result, 0, backing.length);
        return result;
    }

    @GwtIncompatible("ByteBuffer")
    public ByteBuffer toByteBuffer() {
        // The view shares backing without copying; its position starts at 0 and its limit at
        // size().
        return ByteBuffer.wrap(backing).asReadOnlyBuffer(); // Returns read-only buffer since PbBuffer is immutable.
    }

    @GwtIncompatible("ByteBuffer")
    public ByteBuffer toByteBuffer(int offset, int count) {
        PbArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", size(), "size()");
        // The view shares backing without copying; its position is offset and its limit offset +
        // count.
        return ByteBuffer.wrap(backing, offset, count).asReadOnlyBuffer(); // Returns read-only buffer since PbBuffer is immutable.
    }

    public PbBuffer toPbBuffer() {
        return this;
    }

    public PbStore store() {
        return store(true);
    }

    public PbStore store(boolean multiLine) {
        // Array-form store that receives one hex string value per line.
        PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

        // At least 1 so that an empty buffer yields no lines instead of dividing by zero.
        int lineLength = multiLine ? STORE_LINE_LENGTH : Math.max(1, backing.length);
        // Ceiling division: 130 bytes at 64 per line give 2 full lines plus 1 for the 2 leftover
        // bytes, so 3 lines of 128, 128 and 4 hex characters; single-line mode always gives one
        // line for non-empty content.
        int lineCount = backing.length / lineLength;
        if (backing.length % lineLength > 0) {
            lineCount++;
        }

        for (int i = 0; i < lineCount; i++) {

            StringBuilder lineBuilder = new StringBuilder(2 * lineLength);
            int offset = i * lineLength;
            // The last line may be shorter; count is whatever remains after offset.
            int count = Math.min(lineLength, backing.length - offset);
            for (int j = 0; j < count; j++) {
                // Masking with 0xFF turns the signed byte into 0..255, e.g. -1 into 255, giving
                // "ff"; values below 16 give one digit, e.g. 10 gives "a", padded to "0a" below.
                String hex = Integer.toHexString(backing[offset + j] & 0xFF);
                if (hex.length() == 1) {
                    lineBuilder.append("0");
                }
                lineBuilder.append(hex);
            }

            storeBuilder.appendValue(lineBuilder.toString());
        }

        return storeBuilder.build();
    }

    @Override
    public int hashCode() {
        // Copies the field to a local so a concurrent write between check and return cannot change
        // the returned value; racing threads compute and store the same hash because the content
        // never changes.
        int h = hash;
        if ((h == 0) && (backing.length > 0)) {
            h = Arrays.hashCode(backing);
            hash = h;
        }
        return h;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if ( !(obj instanceof PbBuffer) ) {
            return false;
        }
        PbBuffer other = (PbBuffer) obj;
        // When both hashes are cached and differ, the contents must differ, so the array
        // comparison is skipped; a zero hash means not cached and forces the full comparison.
        if ( (hash != 0) && (other.hash != 0) && (hash != other.hash) ) {
            return false;
        }
        if (!Arrays.equals(backing, other.backing)) {
            return false;
        }
        return true;
    }

    public Builder newBuilder() {
        // The new Builder holds a copy of this buffer's bytes, with no spare gaps yet.
        return new Builder(this);
    }

    @Override
    public int compareTo(PbBuffer o) {
        return PbBytes.compareUnsigned(backing, o.backing);
    }

    public String toHexString() {
        return PbArrayUtils.toHexString(backing, "");
    }

    public String toHexString(int maxLength) {
        return PbArrayUtils.toHexString(backing, maxLength, "");
    }

    @GwtIncompatible
    public void toFile(File file) throws IOException {
        PbArguments.checkNotNull(file, "file");
        // Buffered, and closed in the finally block even when writing throws; the file is created
        // or truncated.
        OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file));
        try {
            this.read(outputStream);
        }
        finally {
            outputStream.close();
        }
    }

    @Override
    public String toString() {
        // Prints the bytes as signed decimals, e.g. [-1, 10], not as hex.
        return Arrays.toString(backing);
    }


    ///////////////////////////////////////////////////////////////////////////////////
    // Builder
    ///////////////////////////////////////////////////////////////////////////////////

    public static final class Builder {

        /**
         * Gap sizes given to a freshly allocated backing array: 640 free bytes before the content
         * and 1280 after it.
         */
        private static final int FRONT_SPACE = 640;
        private static final int BACK_SPACE = 1280;

        /**
         * compact() reallocates once the front gap exceeds 1280 or the back gap exceeds 320 bytes.
         */
        private static final int MAX_FRONT_SPACE = 1280;
        private static final int MAX_BACK_SPACE = 320;

        /**
         * Chunk size for reading streams in append(InputStream) and insertMax.
         */
        private static final int TEMP_BUFFER_SIZE = 8192;

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(int initialCapacity) {
            return new Builder(initialCapacity);
        }

        @GwtIncompatible("File")
        public static Builder newInstance(File file, int maxBytes) throws IOException {
            PbArguments.checkNotNull(file, "file");
            // The min of an int and a long is at most maxBytes, so the cast cannot overflow; a
            // shorter file shrinks the initial array to the file's length.
            int capacity = (int) Math.min(maxBytes, file.length());
            InputStream inputStream = new BufferedInputStream(new FileInputStream(file));
            try {
                // The new builder is empty with capacity bytes of back room beyond the usual gap,
                // so appendMax fills it and throws IOException if more than maxBytes are
                // available; the finally block closes the stream either way.
                return new Builder(capacity).appendMax(inputStream, maxBytes);
            }
            finally {
                inputStream.close();
            }
        }

        public static Builder copyOf(PbBuffer source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");
            // First pass only validates and totals, so the array is sized exactly before any
            // parsing; an odd-length line fails with its zero-based index.
            int byteCount = 0;
            int i = 0;
            for (String line : store.valueStrings()) {
                if (line.length() % 2 != 0) {
                    throw new PbRestorationException("Invalid length at line " + i + ": " + line.length());
                }
                int lineByteCount = line.length() / 2;
                // Rejects totals above Integer.MAX_VALUE before they wrap.
                if (!PbIntegers.isAddOk(byteCount, lineByteCount)) {
                    throw new PbRestorationException("Too many bytes.");
                }
                byteCount += lineByteCount;
                i++;
            }
            // Second pass decodes each pair of hex digits into one byte, e.g. line "0aff" gives
            // bytes 10 and -1.
            byte[] bytes = new byte[byteCount];
            int offset = 0;
            for (String line : store.valueStrings()) {
                int lineByteCount = line.length() / 2;
                for (int j = 0; j < lineByteCount; j++) {
                    try {
                        // Integer.parseInt with radix 16 accepts either letter case; a non-hex
                        // pair raises NumberFormatException, rethrown as PbRestorationException.
                        bytes[offset++] = (byte) Integer.parseInt(line.substring(j * 2, (j + 1) * 2), 16);
                    }
                    catch (NumberFormatException e) {
                        throw new PbRestorationException(e);
                    }
                }
            }
            // The builder takes over the array without copying and with no front or back gap, so
            // the first insert reallocates or shifts.
            return new Builder(bytes);
        }


//////////
// Fields and constructors

        private byte[] backing;
        /**
         * Number of content bytes; the content is backing[frontSpace, frontSpace + size) and
         * everything outside it is free gap.
         */
        private int size;
        /**
         * Free bytes before the content; the free bytes after it are computed by backSpace()
         * rather than stored.
         */
        private int frontSpace;

        private Builder() {
            // Starts with an empty array; the first makeRoom allocates one with both gaps.
            backing = new byte[0];
        }

        private Builder(int initialCapacity) {
            // Content starts after a FRONT_SPACE gap, and the back gap is BACK_SPACE +
            // initialCapacity, e.g. initialCapacity 100 gives a 2020-byte array with backSpace
            // 1380, so that many bytes append without reallocation.
            backing = new byte[FRONT_SPACE + BACK_SPACE + initialCapacity];
            frontSpace = FRONT_SPACE;
        }

        /**
         * Does <b>not</b> make a copy of {@code backing}.
         * Make sure that you do not modify {@code backing} after passing it to this constructor.
         */
        private Builder(byte[] backing) {
            PbArguments.checkNotNull(backing, "backing");
            this.backing = backing;
            // frontSpace stays 0, so the array is entirely content.
            size = backing.length;
        }


        private Builder(PbBuffer source) {
            PbArguments.checkNotNull(source, "source");
            // Copies so that writes through this builder never reach the immutable source.
            backing = new byte[source.backing.length];
            size = backing.length;
            System.arraycopy(source.backing, 0, backing, 0, backing.length);
        }


//////////
// Methods

        public int size() {
            return size;
        }

        public int space() {
            // Headroom before size would pass Integer.MAX_VALUE; it does not reflect how much of
            // backing is free.
            return Integer.MAX_VALUE - size;
        }

        public boolean isEmpty() {
            return size == 0;
        }

        public Builder clear() {
            // Drops the array instead of zeroing it, so the next insert allocates fresh gaps
            // through makeRoom.
            backing = new byte[0];
            size = 0;
            frontSpace = 0;
            return this;
        }

        public void ensureSpace(int count) {
            // Goes through makeRoom at the end, which grows size by count like an append; the
            // added bytes are not written and hold whatever the backing array had there.
            makeRoom(size, count);
        }

//////////
// Read

        public PbBuffer subBuffer(int offset, int count) {
            PbArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", size, "size");
            // Offsets are relative to the content, so frontSpace is added to reach the backing
            // index; the result is a copy.
            return PbBuffer.copyOf(backing, frontSpace + offset, count);
        }

        public String readString(Charset charset) {
            PbArguments.checkNotNull(charset, "charset");
            // Decodes exactly the content, skipping both gaps.
            return new String(backing, frontSpace, size, charset);
        }

        public String readUtf8String() {
            return readString(Charsets.UTF_8);
        }

        public String readAsciiString() {
            return readString(Charsets.US_ASCII);
        }

        public String readString(int offset, int count, Charset charset) {
            PbArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", size(), "size()");
            PbArguments.checkNotNull(charset, "charset");
            return new String(backing, frontSpace + offset, count, charset);
        }

        public String readUtf8String(int offset, int count) {
            return readString(offset, count, Charsets.UTF_8);
        }

        public String readAsciiString(int offset, int count) {
            return readString(offset, count, Charsets.US_ASCII);
        }

//////////
// Write

        public Builder write(int offset, PbBuffer buffer) {
            PbArguments.checkNotNull(buffer, "buffer");
            // Overwrites existing bytes and never grows the builder, so the whole buffer must fit
            // inside [offset, size).
            return write(offset, buffer.backing);
        }

        public Builder write(int offset, byte b) {
            PbArrayUtils.checkOffsetAndCount(offset, "offset", 1, "1", size, "size");
            backing[frontSpace + offset] = b;
            return this;
        }

        public Builder write(int offset, byte b, int count) {
            PbArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", size, "size");
            // Fills count existing bytes with b; e.g. write(2, (byte) 0, 3) on a 6-byte builder
            // zeros content indexes 2 to 4.
            Arrays.fill(backing, frontSpace + offset, frontSpace + offset + count, b);
            return this;
        }

        public Builder write(int offset, byte[] src) {
            PbArguments.checkNotNull(src, "src");
            PbArrayUtils.checkOffsetAndCount(offset, "offset", src.length, "src.length", size, "size");
            if (src.length == 0) {
                return this;
            }
            System.arraycopy(src, 0, backing, frontSpace + offset, src.length);
            return this;
        }

        public Builder write(int offset, String srcStr, String charset) throws UnsupportedEncodingException {
            PbArguments.checkNotNull(srcStr, "srcStr");
            PbArguments.checkNotNull(charset, "charset");
            // The string is encoded first, so the range check applies to its encoded byte length,
            // not its char count.
            return write(offset, srcStr.getBytes(charset));
        }

        public Builder write(int offset, String srcStr, Charset charset) {
            PbArguments.checkNotNull(srcStr, "srcStr");
            PbArguments.checkNotNull(charset, "charset");
            return write(offset, srcStr.getBytes(charset));
        }

        public Builder writeUtf8(int offset, String srcStr) {
            try {
                return write(offset, srcStr, "UTF-8");
            }
            catch (UnsupportedEncodingException e) {
                throw new AssertionError(e);
            }
        }

        public Builder writeAscii(int offset, String srcStr) {
            try {
                return write(offset, srcStr, "US-ASCII");
            }
            catch (UnsupportedEncodingException e) {
                throw new AssertionError(e);
            }
        }

        public Builder write(int offset, byte[] src, int srcOffset, int count) {
            PbArguments.checkNotNull(src, "src");
            PbArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", size, "size");
            PbArrayUtils.checkOffsetAndCount(srcOffset, "srcOffset", count, "count", src.length, "src.length");
            if (count == 0) {
                return this;
            }
            System.arraycopy(src, srcOffset, backing, frontSpace + offset, count);
            return this;
        }

        @GwtIncompatible("InputStream")
        public Builder write(int offset, InputStream in, int count) throws IOException {
            PbArguments.checkNotNull(in, "in");
            // Overwrites count existing bytes from the stream; the range must already lie inside
            // the content.
            PbArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", size, "size");
            if (count == 0) {
                return this;
            }
            // read may return fewer bytes than asked, so the loop advances offset and shrinks
            // count until all arrive; an early end throws EOFException with the bytes read so far
            // already written.
            while (count > 0) {
                int read = in.read(backing, frontSpace + offset, count);
                if (read == -1) {
                    throw new EOFException();
                }
                // Guards against a zero-length read, which would leave the loop without progress.
                PbAsserts.assertGreater(read, "read", 0, "0");
                offset += read;
                count -= read;
            }
            return this;
        }

        @GwtIncompatible("ByteBuffer")
        public Builder write(int offset, ByteBuffer buffer, boolean consumeBuffer) {
            PbArguments.checkNotNull(buffer, "buffer");
            // remaining() is checked before duplicating, which gives the same value either way
            // since a duplicate keeps position and limit.
            PbArrayUtils.checkOffsetAndCount(offset, "offset", buffer.remaining(), "buffer.remaining()", size, "size");
            if (!consumeBuffer) {
                buffer = buffer.duplicate();
            }
            // Copies all remaining bytes; consuming moves the caller's position to its limit.
            buffer.get(backing, frontSpace + offset, buffer.remaining());
            return this;
        }

        @GwtIncompatible("ByteBuffer")
        public Builder write(int offset, ByteBuffer buffer, int count, boolean consumeBuffer) {
            PbArguments.checkNotNull(buffer, "buffer");
            PbArguments.checkLessOrEqual(count, "count", buffer.remaining(), "buffer.remaining()");
            PbArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", size, "size");
            if (!consumeBuffer) {
                buffer = buffer.duplicate();
            }
            buffer.get(backing, frontSpace + offset, count);
            return this;
        }

//////////
// Add

        @GwtIncompatible("InputStream")
        public Builder append(InputStream in) throws IOException {
            PbArguments.checkNotNull(in, "in");
            try {
                // Reads TEMP_BUFFER_SIZE chunks until end of stream, appending each; the finally
                // block closes the stream even on failure, so callers cannot reuse it.
                byte[] buffer = new byte[TEMP_BUFFER_SIZE];
                while (true) {
                    int res = in.read(buffer);
                    if (res == -1) {
                        break;
                    }
                    // A zero-byte read appends nothing and the loop reads again.
                    if (res > 0) {
                        append(buffer, 0, res);
                    }
                }
                return this;
            }
            finally {
                in.close();
            }
        }

        public Builder append(PbBuffer buffer) {
            // Appending is inserting at offset size, which makeRoom serves from the back gap when
            // that gap is large enough.
            return insert(size, buffer);
        }

        public Builder append(byte b) {
            return insert(size, b);
        }

        public Builder append(byte b, int count) {
            return insert(size, b, count);
        }

        public Builder append(byte[] src) {
            return insert(size, src);
        }

        public Builder append(byte[] src, int srcOffset, int count) {
            return insert(size, src, srcOffset, count);
        }

        public Builder append(String srcStr, String charset) throws UnsupportedEncodingException {
            return insert(size, srcStr, charset);
        }

        public Builder append(String srcStr, Charset charset) {
            return insert(size, srcStr, charset);
        }

        public Builder appendUtf8(String srcStr) {
            try {
                return append(srcStr, "UTF-8");
            }
            catch (UnsupportedEncodingException e) {
                throw new AssertionError(e);
            }
        }

        public Builder appendAscii(String srcStr) {
            try {
                return append(srcStr, "US-ASCII");
            }
            catch (UnsupportedEncodingException e) {
                throw new AssertionError(e);
            }
        }

        @GwtIncompatible("InputStream")
        public Builder append(InputStream in, int count) throws IOException {
            return insert(size, in, count);
        }

        @GwtIncompatible("InputStream")
        public Builder appendMax(InputStream in, int maxCount) throws IOException {
            return insertMax(size, in, maxCount);
        }

        @GwtIncompatible("ByteBuffer")
        public Builder append(ByteBuffer buffer, boolean consumeBuffer) {
            return insert(size, buffer, consumeBuffer);
        }

        @GwtIncompatible("ByteBuffer")
        public Builder append(ByteBuffer buffer, int count, boolean consumeBuffer) {
            return insert(size, buffer, count, consumeBuffer);
        }

//////////
// Prepend

        public Builder prepend(PbBuffer buffer) {
            // Prepending is inserting at offset 0, which makeRoom serves by lowering frontSpace
            // when the front gap is large enough.
            return insert(0, buffer);
        }

        public Builder prepend(byte b) {
            return insert(0, b);
        }

        public Builder prepend(byte b, int count) {
            return insert(0, b, count);
        }

        public Builder prepend(byte[] src) {
            return insert(0, src);
        }

        public Builder prepend(byte[] src, int srcOffset, int count) {
            return insert(0, src, srcOffset, count);
        }

        public Builder prepend(String srcStr, String charset) throws UnsupportedEncodingException {
            return insert(0, srcStr, charset);
        }

        public Builder prepend(String srcStr, Charset charset) {
            return insert(0, srcStr, charset);
        }

        public Builder prependUtf8(String srcStr) {
            try {
                return prepend(srcStr, "UTF-8");
            }
            catch (UnsupportedEncodingException e) {
                throw new AssertionError(e);
            }
        }

        public Builder prependAscii(String srcStr) {
            try {
                return prepend(srcStr, "US-ASCII");
            }
            catch (UnsupportedEncodingException e) {
                throw new AssertionError(e);
            }
        }

        @GwtIncompatible("InputStream")
        public Builder prepend(InputStream in, int count) throws IOException {
            return insert(0, in, count);
        }

        @GwtIncompatible("InputStream")
        public Builder prependMax(InputStream in, int maxCount) throws IOException {
            return insertMax(0, in, maxCount);
        }

        @GwtIncompatible("ByteBuffer")
        public Builder prepend(ByteBuffer buffer, boolean consumeBuffer) {
            return insert(0, buffer, consumeBuffer);
        }

        @GwtIncompatible("ByteBuffer")
        public Builder prepend(ByteBuffer buffer, int count, boolean consumeBuffer) {
            return insert(0, buffer, count, consumeBuffer);
        }

//////////
// Insert

        public Builder insert(int offset, PbBuffer buffer) {
            // makeRoom must run first: it grows size by the inserted count, so write's range check
            // against size passes and write fills the gap opened at offset.
            makeRoom(offset, buffer.size());
            return write(offset, buffer);
        }

        public Builder insert(int offset, byte b) {
            makeRoom(offset, 1);
            return write(offset, b);
        }

        public Builder insert(int offset, byte b, int count) {
            makeRoom(offset, count);
            return write(offset, b, count);
        }

        public Builder insert(int offset, byte[] src) {
            PbArguments.checkNotNull(src, "src");
            makeRoom(offset, src.length);
            return write(offset, src);
        }

        public Builder insert(int offset, byte[] src, int srcOffset, int count) {
            PbArguments.checkNotNull(src, "src");
            makeRoom(offset, count);
            return write(offset, src, srcOffset, count);
        }

        public Builder insert(int offset, String srcStr, String charset) throws UnsupportedEncodingException {
            PbArguments.checkNotNull(srcStr, "srcStr");
            PbArguments.checkNotNull(charset, "charset");
            // Encodes before inserting, so the gap matches the encoded byte count.
            return insert(offset, srcStr.getBytes(charset));
        }

        public Builder insert(int offset, String srcStr, Charset charset) {
            PbArguments.checkNotNull(srcStr, "srcStr");
            PbArguments.checkNotNull(charset, "charset");
            return insert(offset, srcStr.getBytes(charset));
        }

        public Builder insertUtf8(int offset, String srcStr) {
            try {
                return insert(offset, srcStr, "UTF-8");
            }
            catch (UnsupportedEncodingException e) {
                throw new AssertionError(e);
            }
        }

        public Builder insertAscii(int offset, String srcStr) {
            try {
                return insert(offset, srcStr, "US-ASCII");
            }
            catch (UnsupportedEncodingException e) {
                throw new AssertionError(e);
            }
        }

        @GwtIncompatible("InputStream")
        public Builder insert(int offset, InputStream in, int count) throws IOException {
            PbArguments.checkNotNull(in, "in");
            makeRoom(offset, count);
            return write(offset, in, count);
        }

        @GwtIncompatible("InputStream")
        public Builder insertMax(int offset, InputStream in, int maxCount) throws IOException {
            PbArguments.checkNotNull(in, "in");
            PbArrayUtils.checkOffsetAndCount(offset, "offset", maxCount, "maxCount", Integer.MAX_VALUE, "Integer.MAX_VALUE");
            // The chunk array is no bigger than maxCount, so a limit of 100 allocates 100 bytes
            // instead of 8192; maxCount 0 allocates none and skips the loop.
            int tempBufferSize = Math.min(TEMP_BUFFER_SIZE, maxCount);
            byte[] tempBuffer = new byte[tempBufferSize];
            int tempOffset = 0;
            int count = maxCount;
            while (count > 0) {
                // Each read asks for no more than the chunk's free space and the bytes still
                // allowed.
                int len = Math.min(tempBuffer.length - tempOffset, count);
                int read = in.read(tempBuffer, tempOffset, len);
                if (read == -1) {
                    break;
                }
                PbAsserts.assertGreater(read, "read", 0, "0");
                tempOffset += read;
                count -= read;
                // A full chunk is inserted at offset and offset moves past it, so later chunks
                // land after earlier ones even when inserting mid-content.
                if (tempOffset == tempBuffer.length) {
                    insert(offset, tempBuffer);
                    offset += tempBuffer.length;
                    tempOffset = 0;
                }
            }
            // Flushes the partly filled final chunk.
            if (tempOffset > 0) {
                insert(offset, tempBuffer, 0, tempOffset);
            }
            // Only when exactly maxCount bytes were read does it probe for more: available()
            // first, then a one-byte read, which consumes that byte. Data beyond the limit throws
            // IOException with the maxCount bytes already inserted.
            if ((count == 0) && ((in.available() > 0) || (in.read() != -1))) {
                throw new IOException("The input stream contains more data than the maximum allowed. Max count: " + maxCount);
            }
            return this;
        }

        @GwtIncompatible("ByteBuffer")
        public Builder insert(int offset, ByteBuffer buffer, boolean consumeBuffer) {
            PbArguments.checkNotNull(buffer, "buffer");
            // Sizes the gap from remaining() before write may duplicate or consume the buffer.
            makeRoom(offset, buffer.remaining());
            return write(offset, buffer, consumeBuffer);
        }

        @GwtIncompatible("ByteBuffer")
        public Builder insert(int offset, ByteBuffer buffer, int count, boolean consumeBuffer) {
            PbArguments.checkNotNull(buffer, "buffer");
            makeRoom(offset, count);
            return write(offset, buffer, count, consumeBuffer);
        }

//////////
// Remove

        public Builder removeLeading(int count) {
            return removeInner(0, count);
        }

        public Builder removeTrailing(int count) {
            PbArguments.checkGreaterOrEqual(count, "count", 0, "0");
            PbArguments.checkLessOrEqual(count, "count", size, "size");
            // Removing count trailing bytes is removing the range that starts at size - count;
            // e.g. size 10 and count 3 removes indexes 7 to 9.
            return removeInner(size - count, count);
        }

        public Builder removeInner(int offset, int count) {
            PbArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", size, "size");
            if (count == 0) {
                return this;
            }
            // Removing everything drops the array through clear() instead of keeping empty gaps.
            if (count == size) {
                return clear();
            }
            if (offset == 0) {
                // Front removal only widens the front gap, e.g. frontSpace 640 and count 10 become
                // 650, with no bytes moved; the check stops frontSpace from wrapping.
                PbIntegers.checkAddOk(frontSpace, "frontSpace", count, "count");
                frontSpace += count;
                size -= count;
                compact();
            }
            else if (offset + count == size) {
                // Back removal only shrinks size, which widens the back gap.
                size -= count;
                compact();
            }
            else {
                // Middle removal slides the tail left over the removed range; e.g. removing 2 at
                // offset 3 of 10 moves content bytes 5..9 to 3..7.
                System.arraycopy(backing, frontSpace + offset + count, backing, frontSpace + offset, size - (offset + count));
                size -= count;
                compact();
            }
            return this;
        }

        public Builder removeOuter(int offset, int count) {
            PbArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", size, "size");
            // Keeping the whole content leaves the builder as it is.
            if (count == size) {
                return this;
            }
            // Keeping nothing clears the builder.
            if (count == 0) {
                return clear();
            }
            // Keeps only [offset, offset + count): the kept bytes stay in place while the front
            // gap absorbs the leading bytes and size cuts off the trailing ones; e.g. offset 2 and
            // count 3 on 10 bytes keeps content indexes 2 to 4.
            PbIntegers.checkAddOk(frontSpace, "frontSpace", offset, "offset");
            frontSpace += offset;
            size = count;
            compact();
            return this;
        }

//////////
// Misc

        public PbBuffer build() {
            // Copies the live range, so the built buffer never sees later changes and the builder
            // stays usable.
            return PbBuffer.copyOf(backing, frontSpace, size);
        }

        @Override
        public String toString() {
            // Builds a full copy just to print it, in the signed decimal form of
            // PbBuffer.toString().
            return build().toString();
        }

//////////
// Private

        private int backSpace() {
            // Free bytes after the content: the array length minus the front gap and the content.
            return backing.length - (frontSpace + size);
        }

        private void makeRoom(int offset, int count) {
            // offset may equal size, which means appending; a negative count or an offset + count
            // that overflows is rejected.
            PbArguments.checkGreaterOrEqual(offset, "offset", 0, "0");
            PbArguments.checkLessOrEqual(offset, "offset", size, "size");
            PbArguments.checkGreaterOrEqual(count, "count", 0, "0");
            PbIntegers.checkAddOk(offset, "offset", count, "count");
            if (count == 0) {
                // Nothing to do.
                return;
            }
            if (backing.length == 0) {
                // Backing is empty: allocate a fresh array with front and back space.
                PbIntegers.checkAddOk(FRONT_SPACE + BACK_SPACE, "FRONT_SPACE + BACK_SPACE", count, "count");
                backing = new byte[FRONT_SPACE + BACK_SPACE + count];
                // With no array, size was 0, so the whole content is the count new bytes, placed
                // after the front gap.
                size = count;
                frontSpace = FRONT_SPACE;
            }
            else if (offset == 0) {
                // Room in the front gap: lowering frontSpace exposes count bytes right before the
                // content, e.g. frontSpace 640 and count 10 give 630; a gap exactly equal to count
                // falls to the next branch.
                if (frontSpace > count) {
                    frontSpace -= count;
                    size += count;
                }
                else if (frontSpace + backSpace() >= count) {
                    // Both gaps together suffice: the content slides so it starts at index count,
                    // leaving the first count bytes for the new data and frontSpace 0.
                    System.arraycopy(backing, frontSpace, backing, count, size);
                    frontSpace = 0;
                    size += count;
                }
                else {
                    // Neither gap suffices: the checks keep the new length within
                    // Integer.MAX_VALUE, then a fresh array gets both standard gaps and the old
                    // content lands at FRONT_SPACE + count, so the inserted bytes sit at
                    // FRONT_SPACE.
                    PbIntegers.assertAddOk(FRONT_SPACE + BACK_SPACE, "FRONT_SPACE + BACK_SPACE", size, "size");
                    PbIntegers.checkAddOk(FRONT_SPACE + BACK_SPACE + size, "FRONT_SPACE + BACK_SPACE + size", count, "count");
                    byte[] newBacking = new byte[FRONT_SPACE + size + count + BACK_SPACE];
                    System.arraycopy(backing, frontSpace, newBacking, FRONT_SPACE + count, size);
                    backing = newBacking;
                    frontSpace = FRONT_SPACE;
                    size += count;
                }
            }
            else if (offset == size) {
                // Appending uses the back gap alone, since front gap bytes cannot follow the
                // content.
                if (backSpace() >= count) {
                    size += count;
                }
                else {
                    PbIntegers.checkAddOk(frontSpace + size, "frontSpace + size", count, "count");
                    PbIntegers.checkAddOk(frontSpace + size + count, "frontSpace + size + count", BACK_SPACE, "BACK_SPACE");
                    // The grown array keeps the same front gap and adds a fresh BACK_SPACE after
                    // the new bytes; e.g. frontSpace 640, size 100 and count 2000 give length
                    // 4020.
                    byte[] newBacking = new byte[frontSpace + size + count + BACK_SPACE];
                    System.arraycopy(backing, frontSpace, newBacking, frontSpace, size);
                    backing = newBacking;
                    size += count;
                }
            }
            else {
                if (backSpace() >= count) {
                    // Middle insert with room behind: the tail shifts right by count, opening the
                    // gap at offset.
                    System.arraycopy(backing, frontSpace + offset, backing, frontSpace + offset + count, size - offset);
                    size += count;
                }
                else if (frontSpace + backSpace() >= count) {
                    // Back gap too small but both gaps suffice: the prefix moves left by count -
                    // backSpace() and the tail right by backSpace(), leaving exactly count free
                    // bytes at offset; e.g. frontSpace 10, backSpace 4, count 6 moves the prefix
                    // left 2 and gives frontSpace 8. backSpace() is read before frontSpace or size
                    // change, so all three uses agree.
                    System.arraycopy(backing, frontSpace, backing, frontSpace - (count - backSpace()), offset);
                    System.arraycopy(backing, frontSpace + offset, backing, frontSpace + offset + backSpace(), size - offset);
                    frontSpace -= count - backSpace();
                    size += count;
                }
                else {
                    PbIntegers.assertAddOk(FRONT_SPACE + BACK_SPACE, "FRONT_SPACE + BACK_SPACE", size, "size");
                    PbIntegers.checkAddOk(FRONT_SPACE + BACK_SPACE + size, "FRONT_SPACE + BACK_SPACE + size", count, "count");
                    byte[] newBacking = new byte[FRONT_SPACE + size + count + BACK_SPACE];
                    // Fresh array: the prefix goes to FRONT_SPACE and the tail to FRONT_SPACE +
                    // offset + count, leaving the count-byte gap between them.
                    System.arraycopy(backing, frontSpace, newBacking, FRONT_SPACE, offset);
                    System.arraycopy(backing, frontSpace + offset, newBacking, FRONT_SPACE + offset + count, size - offset);
                    backing = newBacking;
                    frontSpace = FRONT_SPACE;
                    size += count;
                }
            }
        }

        private void compact() {
            // Reallocation happens only when a gap exceeds its maximum; the fresh array restores
            // the standard FRONT_SPACE and BACK_SPACE gaps around the content.
            if ( (frontSpace > MAX_FRONT_SPACE) || (backSpace() > MAX_BACK_SPACE) ) {
                // A zero size drops the array entirely, matching clear().
                if (size == 0) {
                    frontSpace = 0;
                    backing = new byte[0];
                }
                else {
                    PbIntegers.assertAddOk(FRONT_SPACE + BACK_SPACE, "FRONT_SPACE + BACK_SPACE", size, "size");
                    // e.g. size 50 gives a 1970-byte array with the content at index 640.
                    byte[] newBacking = new byte[FRONT_SPACE + size + BACK_SPACE];
                    System.arraycopy(backing, frontSpace, newBacking, FRONT_SPACE, size);
                    backing = newBacking;
                    frontSpace = FRONT_SPACE;
                }
            }
        }
    }
}
