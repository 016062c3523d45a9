/*
 * Serializes values into one growing byte buffer through chained calls: each write or encode
 * method turns its value into bytes and appends them to a single builder, and toBuffer returns
 * what has been collected. Integers get a header byte holding the sign and digit count, followed
 * by big-endian magnitude bytes. The same integer form prefixes strings, code-point arrays,
 * buffers and lists with their counts. Code points take one byte up to 0x7F and three bytes above
 * that. Optional values put a one-byte presence flag before the payload, and stores write
 * themselves back through this same encoder, so the bytes follow the order of the calls.
 */
package de.galberex.pb;

import static de.galberex.pb.PbArguments.checkNotNull;

import java.util.List;

public final class PbEncoder {
    public static PbEncoder newInstance() {
        return new PbEncoder();
    }

    public static PbEncoder newInstance(int initialCapacity) {
        return new PbEncoder(initialCapacity);
    }

    /**
     * Delegates entirely to the store's own estimate and writes nothing to any encoder.
     */
    public static int approximateEncodedSize(PbStore store) {
        checkNotNull(store, "store");
        return store.approximateEncodedByteSize();
    }

    private PbEncoder() {
        out = PbBuffer.Builder.newInstance();
    }

    private PbEncoder(int initialCapacity) {
        out = PbBuffer.Builder.newInstance(initialCapacity);
    }

    /**
     * The cast keeps only the low 8 bits, so 0x1FF goes out as 0xFF; the header and digit bytes
     * built as ints elsewhere in this class pass through here.
     */
    public PbEncoder writeByte(int value) {
        out.append((byte)value);
        return this;
    }
    public PbEncoder writeBytes(byte[] bytes) {
        out.append(bytes);
        return this;
    }

    public PbEncoder writeBytes(byte[] bytes, int bytesOffset, int count) {
        out.append(bytes, bytesOffset, count);
        return this;
    }

    public PbEncoder writeBuffer(PbBuffer buffer) {
        out.append(buffer);
        return this;
    }

    public PbEncoder encodeBool(boolean v) {
        return writeByte(v ? 0x01 : 0x00);
    }

    // Sign in the high bit of the first byte, byte count in its low 7 bits, then the magnitude big-endian.
    public PbEncoder encodeLong(long value) {
        // Counts base-256 digits by dividing until zero. Division truncates toward zero, so a
        // negative value counts the same as its magnitude. Zero counts as no digits, so only the
        // header byte 0x00 is written.
        final int bytes;
        {
            long tmp = value;
            int i2 = 0;
            while(tmp != 0) {
                tmp /= 256;
                ++i2;
            }
            bytes = i2;
        }

        int firstByte = 0;

        if (value < 0) {
            firstByte |= (1 << 7);
        }

        if (bytes < 127) {
            firstByte |= (bytes & 127);
        }
        else {
            firstByte |= 127;
        }

        writeByte(firstByte);

        if (bytes >= 127) {
            encodeLong(bytes);
        }

        {
            int i = 0;
            // Digits fill the scratch array from its end backwards, least significant first, so
            // the slice written afterwards comes out big-endian; eight slots cover any long.
            byte[] encBuf = new byte[8];
            int encBufLength = 0;

            while(i < bytes) {
                // For a negative value the remainder is zero or negative, and Math.abs yields the
                // magnitude's digit. Example: 300 gives digits 44 and then 1, so encodeLong(300)
                // writes 0x02 0x01 0x2C and encodeLong(-300) writes 0x82 0x01 0x2C.
                encBuf[encBuf.length - 1 - encBufLength] = (byte)Math.abs(value % 256);
                value /= 256;

                ++i;
                ++encBufLength;
            }

            if (encBufLength > 0) {
                writeBytes(encBuf, encBuf.length - encBufLength, encBufLength);
            }
        }

        return this;
    }

    public PbEncoder encodeChar(char ch) {
        // A lone surrogate half would be written as a code point of its own, so it is refused
        // here; the CharSequence and code-point methods take characters beyond a single char.
        if (Character.isLowSurrogate(ch) || Character.isHighSurrogate(ch)) {
            // The char is a surrogate and you should pass a real character as char to this method!
            throw new IllegalArgumentException("ch must not be a surrogate character");
        }

        return encodeCodePoint(ch);
    }

    public PbEncoder encodeCodePoint(int codePoint) {
        PbChars.checkCodePointOk(codePoint, "codePoint");

        if (codePoint <= 0x7F) { // 1 octet
            writeByte(codePoint);
        }
        else { // 3 octets
            final byte[] outBytes = new byte[3];
            outBytes[0] = (byte)(0x80 | ((codePoint >>> 16) & 0x1F));
            outBytes[1] = (byte)((codePoint >>> 8) & 0xFF);
            outBytes[2] = (byte)(codePoint & 0xFF);

            writeBytes(outBytes);
        }

        return this;
    }

    /**
     * Unlike encodeChars, no count goes first, so the bytes alone don't mark where the text ends.
     */
    public PbEncoder encodeCharsDirect(CharSequence charSequence) {
        final PbCodePointIterator it = PbCodePointIterator.newInstance(charSequence);

        while (it.hasNext()) {
            encodeCodePoint(it.next());
        }

        return this;
    }

    public PbEncoder encodeChars(CharSequence charSequence) {
        checkNotNull(charSequence, "charSequence");

        // The code points are gathered before anything is written because their count has to go
        // out first as the prefix.
        final int[] codePoints = new int[charSequence.length()];
        int length = 0;

        final PbCodePointIterator it = PbCodePointIterator.newInstance(charSequence);

        while (it.hasNext()) {
            codePoints[length] = it.next();
            ++length;
        }

        // The prefix counts the values the iterator returned, not charSequence.length().
        encodeLong(length);

        {
            for (int i = 0; i < length; ++i) {
                encodeCodePoint(codePoints[i]);
            }
        }

        return this;
    }

    public PbEncoder encodeCodePointsDirect(int[] codePoints) {
        checkNotNull(codePoints, "codePoints");

        for (int i = 0; i < codePoints.length; ++i) {
            encodeCodePoint(codePoints[i]);
        }

        return this;
    }

    public PbEncoder encodeCodePoints(int[] codePoints) {
        checkNotNull(codePoints, "codePoints");

        encodeLong(codePoints.length);

        for (int i = 0; i < codePoints.length; ++i) {
            encodeCodePoint(codePoints[i]);
        }

        return this;
    }

    public PbEncoder encodeCodePointsDirect(int[] codePoints, int offset, int count) {
        checkNotNull(codePoints, "codePoints");
        PbArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", codePoints.length, "codePoints.length");

        for (int i = offset; i < offset + count; ++i) {
            encodeCodePoint(codePoints[i]);
        }

        return this;
    }

    public PbEncoder encodeCodePoints(int[] codePoints, int offset, int count) {
        checkNotNull(codePoints, "codePoints");
        PbArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", codePoints.length, "codePoints.length");

        // The prefix is count, not codePoints.length, so it describes only the slice written
        // below.
        encodeLong(count);

        for (int i = offset; i < offset + count; ++i) {
            encodeCodePoint(codePoints[i]);
        }

        return this;
    }

    public PbEncoder encodeStringDirect(String s) {
        return encodeCharsDirect(s);
    }

    public PbEncoder encodeString(String s) {
        return encodeChars(s);
    }

    public PbEncoder encodeBuffer(PbBuffer buffer) {
        checkNotNull(buffer, "buffer");

        // The size goes first through encodeLong, then the raw bytes; writeBuffer appends the same
        // bytes with no size.
        encodeLong(buffer.size());
        out.append(buffer);

        return this;
    }

    public PbEncoder encodeStore(PbStore store) {
        checkNotNull(store, "store");

        // The store writes its contents through this encoder, so they land in the same output
        // right after earlier writes.
        store.encodeToEncoder(this);

        return this;
    }

    public PbEncoder encodeStringList(List<String> list) {
        checkNotNull(list, "list");

        // The element count comes first, then each string with its own code-point count from
        // encodeString.
        encodeLong(list.size());
        for (String current : list) {
            encodeString(current);
        }

        return this;
    }

    public PbEncoder encodeOptionalString(PbOptional<String> str) {
        checkNotNull(str, "str");

        // Presence flag first: 0x01 followed by the value, or 0x00 alone for an empty optional.
        // Every encodeOptional method uses this layout.
        if (str.isPresent()) {
            encodeBool(true);
            encodeString(str.get());
        }
        else {
            encodeBool(false);
        }

        return this;
    }

    public PbEncoder encodeOptionalCodePoints(PbOptional<int[]> codePoints) {
        checkNotNull(codePoints, "codePoints");

        if (codePoints.isPresent()) {
            encodeBool(true);
            encodeCodePoints(codePoints.get());
        } else {
            encodeBool(false);
        }

        return this;
    }

    public PbEncoder encodeOptionalCodePoints(PbOptional<int[]> codePoints, int offset, int length) {
        checkNotNull(codePoints, "codePoints");

        if (codePoints.isPresent()) {
            encodeBool(true);
            // offset and length are used only when a value is present; for an empty optional they
            // aren't looked at.
            encodeCodePoints(codePoints.get(), offset, length);
        } else {
            encodeBool(false);
        }

        return this;
    }

    public PbEncoder encodeOptionalBuffer(PbOptional<PbBuffer> buffer) {
        checkNotNull(buffer, "buffer");

        if (buffer.isPresent()) {
            encodeBool(true);
            encodeBuffer(buffer.get());
        }
        else {
            encodeBool(false);
        }

        return this;
    }

    public PbEncoder encodeOptionalStore(PbOptional<PbStore> store) {
        checkNotNull(store, "store");

        if (store.isPresent()) {
            encodeBool(true);
            encodeStore(store.get());
        }
        else {
            encodeBool(false);
        }

        return this;
    }

    public PbEncoder encodeOptionalStringList(PbOptional<? extends List<String>> list) {
        checkNotNull(list, "list");

        if (list.isPresent()) {
            encodeBool(true);
            encodeStringList(list.get());
        }
        else {
            encodeBool(false);
        }

        return this;
    }

    public PbBuffer toBuffer() {
        return out.build();
    }

    /**
     * Single output sink, appended to by every write and encode call in call order.
     */
    private final PbBuffer.Builder out;
}
