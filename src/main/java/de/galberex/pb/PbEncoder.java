/*
 * Appends primitive values, text, buffers and PbStore trees to a growing PbBuffer.Builder, and
 * toBuffer() turns what has been written into a PbBuffer. Integers use a first byte that holds the
 * sign and the length, followed by the magnitude bytes in big-endian order; a code point takes one
 * byte up to 0x7F and three bytes above it. The length-prefixed forms write the element count with
 * encodeLong before the elements, the Direct forms skip that prefix, and the optional forms write
 * a boolean flag byte followed by the value only when it is present. Each write method returns
 * this so that calls can be chained.
 */
package de.galberex.pb;

import java.util.List;

public final class PbEncoder {

    public static PbEncoder newInstance() {
        return new PbEncoder();
    }

    public static PbEncoder newInstance(
            final int initialCapacity) {

        return new PbEncoder(initialCapacity);
    }

    /**
     * Estimates how many bytes encodeStore will write, e.g. to choose an initial capacity. It
     * counts lengths in chars at one byte each, but encodeCodePoint writes three bytes for every
     * code point above 0x7F, so non-ASCII text encodes larger than this estimate. An empty store
     * costs 1 byte, the lone zero first byte that encodeLong(0) writes.
     */
    public static int approximateEncodedSize(
            final PbStore store) {

        PbArguments.checkNotNull(store, "store");

        if (store.length() == 0) {
            return 1;
        }

        // Entry-count prefix: a first byte plus one magnitude byte, with one more byte once the
        // count reaches 256.
        int size = 1 + 1;
        if (store.length() >= 256) {
            ++size;
        }

        for (final PbStoreEntry entry : store) {
            final String address = entry.getAddress().toString();
            size += address.length();
            // Mirrors encodeLong of the length: 0 takes only the first byte, 1 to 255 take a first
            // byte plus one magnitude byte, and longer lengths are counted with two magnitude
            // bytes. E.g. a 10-char address adds 10 + 2 = 12.
            if (address.length() == 0) {
                ++size;
            } else if (address.length() < 256) {
                size += 2;
            } else {
                size += 3;
            }

            final PbOptional<String> value = entry.getValueString();
            // Flag byte from encodeOptionalString, counted whether or not a value follows it.
            size += 1;
            if (value.isPresent()) {
                size += value.get().length();
                if (value.get().length() == 0) {
                    ++size;
                } else if (value.get().length() < 256) {
                    size += 2;
                } else {
                    size += 3;
                }
            }

            final PbOptional<PbStore> subStore = entry.getStore();
            // Flag byte from encodeOptionalStore; a sub-store that is present is estimated
            // recursively.
            size += 1;
            if (subStore.isPresent()) {
                size += approximateEncodedSize(subStore.get());
            }
        }

        return size;
    }

    /**
     * Accumulates all output; every write method appends here, and toBuffer() builds the result
     * from it.
     */
    private final PbBuffer.Builder out;

    private PbEncoder() {
        out = PbBuffer.Builder.newInstance();
    }

    private PbEncoder(
            final int initialCapacity) {

        out = PbBuffer.Builder.newInstance(
                initialCapacity
        );
    }

    /**
     * The byte cast keeps only the low 8 bits of value, e.g. 0x1FF writes 0xFF.
     */
    public PbEncoder writeByte(
            final int value) {

        out
                .append(
                        (byte) value
                );

        return this;
    }

    public PbEncoder writeBytes(
            final byte[] bytes) {

        out
                .append(
                        bytes
                );

        return this;
    }

    public PbEncoder writeBytes(
            final byte[] bytes,
            final int bytesOffset,
            final int count) {

        out
                .append(
                        bytes,
                        bytesOffset,
                        count
                );

        return this;
    }

    /**
     * Appends the buffer's bytes with no length prefix; encodeBuffer is the form that writes a
     * prefix.
     */
    public PbEncoder writeBuffer(
            final PbBuffer buffer) {

        out
                .append(
                        buffer
                );

        return this;
    }

    /**
     * Writes one byte, 1 for true and 0 for false; the optional encoders use it as their presence
     * flag.
     */
    public PbEncoder encodeBool(
            final boolean b) {

        return writeByte(
                b ? 1 : 0
        );
    }

    /**
     * The first byte holds the sign in bit 7 and the number of magnitude bytes in bits 0-6, where
     * 127 means the count itself follows as an encodeLong. The magnitude follows, most significant
     * byte first. E.g. 300 gives 02 01 2C, -300 gives 82 01 2C, and 0 is the single byte 00.
     */
    public PbEncoder encodeLong(
            long value) {

        long tmp = value;
        int bytes = 0;

        // count magnitude bytes; the sign is carried in the first byte
        while (tmp != 0) {
            tmp /= 256;
            ++bytes;
        }

        int firstByte = 0;
        if (value < 0) {
            firstByte |= 1 << 7;
        }

        if (bytes < 127) {
            firstByte |= bytes & (1 << 7) - 1;
        } else {
            firstByte |= (1 << 7) - 1;
        }

        writeByte(firstByte);

        if (bytes >= 127) {
            encodeLong(bytes);
        }

        // A long has at most eight magnitude bytes, so Long.BYTES is enough. The buffer is filled
        // from its end, so the bytes come out most significant first.
        final byte[] encBuf = new byte[java.lang.Long.BYTES];
        int encBufLength = 0;

        for (int i = 0; i < bytes; i++) {
            // For a negative value, value % 256 is negative, so Math.abs gives the magnitude byte;
            // e.g. -300 % 256 is -44, written as 2C, and value then becomes -1.
            encBuf[encBuf.length - 1 - encBufLength] = (byte) Math.abs(value % 256);
            value /= 256;
            ++encBufLength;
        }

        if (encBufLength > 0) {
            writeBytes(
                    encBuf,
                    encBuf.length - encBufLength,
                    encBufLength
            );
        }

        return this;
    }

    /**
     * A single char of a surrogate pair is not a complete code point, so surrogates are rejected
     * here; a pair must go through encodeChars or encodeCharsDirect, which combine the two chars.
     */
    public PbEncoder encodeChar(
            final char ch) {

        if (Character.isLowSurrogate(ch) || Character.isHighSurrogate(ch)) {
            throw new IllegalArgumentException("ch must not be a surrogate character");
        }

        return encodeCodePoint(ch);
    }

    /**
     * Above 0x7F, three bytes are written: the first has bit 7 set and holds code point bits
     * 16-20, the second holds bits 8-15 and the third bits 0-7. E.g. U+00E9 gives 80 00 E9 and
     * U+1F600 gives 81 F6 00. A one-byte form never has bit 7 set, which tells the two forms
     * apart.
     */
    public PbEncoder encodeCodePoint(
            final int codePoint) {

        PbChars.checkCodePointOk(codePoint, "codePoint");

        if (codePoint <= 0x7f) {
            writeByte(
                    codePoint
            );
        } else {
            final byte[] outBytes = new byte[3];

            outBytes[0] = (byte) ((codePoint >>> 16) & (1 << 5) - 1 | (1 << 7));
            outBytes[1] = (byte) ((codePoint >>> 8) & (1 << 8) - 1);
            outBytes[2] = (byte) (codePoint & (1 << 8) - 1);

            writeBytes(
                    outBytes
            );
        }

        return this;
    }

    /**
     * Writes the code points without a count, so whoever reads them must learn the length some
     * other way.
     */
    public PbEncoder encodeCharsDirect(
            final CharSequence charSequence) {

        final PbCodePointIterator it = PbCodePointIterator.newInstance(
                charSequence
        );
        while (it.hasNext()) {
            encodeCodePoint(
                    it.next()
            );
        }

        return this;
    }

    public PbEncoder encodeChars(
            final CharSequence charSequence) {

        PbArguments.checkNotNull(charSequence, "charSequence");

        // Sized by the char count, which is never smaller than the code point count because a
        // surrogate pair yields a single code point.
        final int[] codePoints = new int[charSequence.length()];

        int length = 0;
        final PbCodePointIterator it = PbCodePointIterator.newInstance(
                charSequence
        );

        while (it.hasNext()) {
            codePoints[length] = it.next();
            ++length;
        }

        // The prefix is the code point count, not the char count; e.g. "a" followed by U+1F600 is
        // three chars but is written as 01 02, then 61, then 81 F6 00.
        encodeLong(length);

        for (int i = 0; i < length; i++) {
            encodeCodePoint(
                    codePoints[i]
            );
        }

        return this;
    }

    public PbEncoder encodeCodePointsDirect(
            final int[] codePoints) {

        PbArguments.checkNotNull(codePoints, "codePoints");
        for (int i = 0; i < codePoints.length; i++) {
            encodeCodePoint(
                    codePoints[i]
            );
        }

        return this;
    }

    public PbEncoder encodeCodePoints(
            final int[] codePoints) {

        PbArguments.checkNotNull(codePoints, "codePoints");

        encodeLong(
                codePoints.length
        );

        for (int i = 0; i < codePoints.length; i++) {
            encodeCodePoint(
                    codePoints[i]
            );
        }

        return this;
    }

    public PbEncoder encodeCodePointsDirect(
            final int[] codePoints,
            final int offset,
            final int count) {

        PbArguments.checkNotNull(codePoints, "codePoints");
        // The range check runs before anything is written, so if it rejects the range, no output
        // has been produced.
        PbArrayUtils.checkOffsetAndCount(
                offset,
                "offset",
                count,
                "count",
                codePoints.length,
                "codePoints.length"
        );

        for (int i = offset; i < offset + count; i++) {
            encodeCodePoint(
                    codePoints[i]
            );
        }

        return this;
    }

    public PbEncoder encodeCodePoints(
            final int[] codePoints,
            final int offset,
            final int count) {

        PbArguments.checkNotNull(codePoints, "codePoints");
        PbArrayUtils.checkOffsetAndCount(
                offset,
                "offset",
                count,
                "count",
                codePoints.length,
                "codePoints.length"
        );

        // The prefix is count, not the array length, so it announces only the selected slice.
        encodeLong(count);

        for (int i = offset; i < offset + count; i++) {
            encodeCodePoint(
                    codePoints[i]
            );
        }

        return this;
    }

    public PbEncoder encodeStringDirect(
            final String str) {

        return encodeCharsDirect(str);
    }

    public PbEncoder encodeString(
            final String str) {

        return encodeChars(str);
    }

    /**
     * Writes a size prefix and then the raw bytes, e.g. a 3-byte buffer becomes 01 03 followed by
     * its three bytes.
     */
    public PbEncoder encodeBuffer(
            final PbBuffer buffer) {

        PbArguments.checkNotNull(buffer, "buffer");
        encodeLong(
                buffer.size()
        );

        out
                .append(buffer);

        return this;
    }

    /**
     * Writes the entry count, then for each entry its address as a prefixed string, an optional
     * value string and an optional nested store, in that order; approximateEncodedSize follows the
     * same layout. Nested stores are handled by recursion through encodeOptionalStore.
     */
    public PbEncoder encodeStore(
            final PbStore store) {

        PbArguments.checkNotNull(store, "store");
        encodeLong(
                store.length()
        );

        for (final PbStoreEntry entry : store) {
            encodeString(
                    entry.getAddress().toString()
            );

            encodeOptionalString(
                    entry.getValueString()
            );

            encodeOptionalStore(
                    entry.getStore()
            );
        }

        return this;
    }

    /**
     * Writes the list size, then each string with its own code point count prefix.
     */
    public PbEncoder encodeStringList(
            final List<String> list) {

        PbArguments.checkNotNull(list, "list");
        encodeLong(
                list.size()
        );

        for (final String str : list) {
            encodeString(
                    str
            );
        }

        return this;
    }

    /**
     * Writes the flag byte 01 followed by the prefixed string when a value is present, or only the
     * byte 00 when it is absent.
     */
    public PbEncoder encodeOptionalString(
            final PbOptional<String> str) {

        PbArguments.checkNotNull(str, "str");
        if (str.isPresent()) {
            encodeBool(true);
            encodeString(
                    str.get()
            );
        } else {
            encodeBool(false);
        }

        return this;
    }

    public PbEncoder encodeOptionalCodePoints(
            final PbOptional<int[]> codePoints) {

        PbArguments.checkNotNull(codePoints, "codePoints");
        if (codePoints.isPresent()) {
            encodeBool(true);
            encodeCodePoints(
                    codePoints.get()
            );
        } else {
            encodeBool(false);
        }

        return this;
    }

    /**
     * offset and length are passed on as encodeCodePoints' offset and count, so they are checked
     * only when a value is present.
     */
    public PbEncoder encodeOptionalCodePoints(
            final PbOptional<int[]> codePoints,
            final int offset,
            final int length) {

        PbArguments.checkNotNull(codePoints, "codePoints");
        if (codePoints.isPresent()) {
            encodeBool(true);
            encodeCodePoints(
                    codePoints.get(),
                    offset,
                    length
            );
        } else {
            encodeBool(false);
        }

        return this;
    }

    public PbEncoder encodeOptionalBuffer(
            final PbOptional<PbBuffer> buffer) {

        PbArguments.checkNotNull(buffer, "buffer");
        if (buffer.isPresent()) {
            encodeBool(true);
            encodeBuffer(buffer.get());
        } else {
            encodeBool(false);
        }

        return this;
    }

    public PbEncoder encodeOptionalStore(
            final PbOptional<PbStore> store) {

        PbArguments.checkNotNull(store, "store");
        if (store.isPresent()) {
            encodeBool(true);
            encodeStore(
                    store.get()
            );
        } else {
            encodeBool(false);
        }

        return this;
    }

    public PbEncoder encodeOptionalStringList(
            final PbOptional<? extends List<String>> list) {

        PbArguments.checkNotNull(list, "list");
        if (list.isPresent()) {
            encodeBool(true);
            encodeStringList(
                    list.get()
            );
        } else {
            encodeBool(false);
        }

        return this;
    }

    /**
     * Returns the bytes written so far as a PbBuffer.
     */
    public PbBuffer toBuffer() {
        return out
                .build();
    }
}
