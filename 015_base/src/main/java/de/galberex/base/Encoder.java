/*
 * Builds a byte Buffer through chained calls that all append to one Buffer.Builder, and toBuffer
 * produces the result. The write methods append raw bytes. The encode methods add a
 * self-describing format: a sign-and-length header for longs, one or three bytes per code point, a
 * count before each sequence, and a boolean byte before each optional. Composite encoders reuse
 * the primitive ones, so a list of strings becomes a long count, then per string a long code point
 * count followed by its code points.
 */
package de.galberex.base;

import java.util.List;

public final class Encoder
{
    public static Encoder newInstance()
    {
        return new Encoder();
    }

    public static Encoder newInstance(
            final int initialCapacity)
    {
        return new Encoder(initialCapacity);
    }

    /**
     * Delegates to the store's own size estimate, which can serve as the initialCapacity of
     * newInstance(int).
     */
    public static int approximateEncodedSize(final Store store)
    {
        Arguments.checkNotNull(store, "store");

        return store.approximateEncodedByteSize();
    }

    private final Buffer.Builder out;

    private Encoder()
    {
        this.out = Buffer.Builder.newInstance();
    }

    private Encoder(
            final int initialCapacity)
    {
        this.out = Buffer.Builder.newInstance(initialCapacity);
    }

    public Encoder writeByte(
            final int value)
    {
        // Only the low 8 bits are kept; for example 0x182 is written as 0x82.
        out.append((byte) value);
        return this;
    }

    public Encoder writeBytes(
            final byte[] bytes)
    {
        out.append(bytes);
        return this;
    }

    public Encoder writeBytes(
            final byte[] bytes,
            final int bytesOffset,
            final int count)
    {
        out.append(bytes, bytesOffset, count);
        return this;
    }

    public Encoder writeBuffer(
            final Buffer buffer)
    {
        out.append(buffer);
        return this;
    }

    public Encoder encodeBool(
            final boolean value)
    {
        return writeByte(value ? 1 : 0);
    }

    public Encoder encodeLong(
            long value)
    {
        // The loop counts the bytes in the magnitude. For 0 it counts none, so zero is encoded as
        // the single header byte 0x00.
        long tmp = value;
        int bytes = 0;
        while (tmp != 0)
        {
            tmp = tmp / 256;
            bytes++;
        }

        int firstByte = 0;

        if (value < 0)
        {
            firstByte |= 0x80;
        }

        // Truncating division by 256 reaches zero after at most eight steps, even for
        // Long.MIN_VALUE, so the count is 0 to 8 and fits in the header's low seven bits; bit 7
        // carries the sign.
        if (bytes < 0x7f)
        {
            firstByte |= (bytes & 0x7f);
        }
        else
        {
            // special case meaning that the length of the long value in bytes
            // follows as a separately encoded long
            firstByte |= 0x7f;
        }

        writeByte(firstByte);

        if (bytes >= 0x7f)
        {
            encodeLong(bytes);
        }

        // magnitude bytes, most significant first
        final byte[] encBuf = new byte[8];
        int encBufLength = 0;
        for (int i = 0; i < bytes; i++)
        {
            // Java's % keeps the sign of the dividend, so Math.abs yields the magnitude byte.
            // Example: -300 gives header 0x82, then -300 % 256 = -44 becomes 0x2C, and -1 % 256
            // becomes 0x01, written as 0x82 0x01 0x2C. This is the magnitude, not two's
            // complement.
            encBuf[encBuf.length - 1 - encBufLength] = (byte) (Math.abs(value % 256));
            value /= 256;
            encBufLength++;
        }

        if (encBufLength > 0)
        {
            writeBytes(encBuf, encBuf.length - encBufLength, encBufLength);
        }

        return this;
    }

    public Encoder encodeChar(
            final char ch)
    {
        // A lone surrogate is half of a code point. Supplementary characters must go through
        // encodeCodePoint or the sequence methods, which combine surrogate pairs.
        if (Character.isLowSurrogate(ch) ||
            Character.isHighSurrogate(ch))
        {
            throw new IllegalArgumentException("ch must not be a surrogate character");
        }
        return encodeCodePoint((int) ch);
    }

    public Encoder encodeCodePoint(
            final int codePoint)
    {
        Chars.checkCodePointOk(codePoint, "codePoint");

        // Single-byte values have bit 7 clear. Longer code points use three bytes whose first byte
        // has bit 7 set and carries bits 16 to 20 in its low five bits. For example 0xE9 becomes
        // 0x80 0x00 0xE9.
        if (codePoint <= 0x7f)
        {
            writeByte(codePoint);
        }
        else
        {
            byte outBytes[] = new byte[3];
            outBytes[0] = (byte) ((codePoint >>> 16) & 0x1f | 0x80);
            outBytes[1] = (byte) ((codePoint >>> 8) & 0xff);
            outBytes[2] = (byte) (codePoint & 0xff);
            writeBytes(outBytes);
        }

        return this;
    }

    /**
     * No count is written, so the reader must know from context where the characters end.
     */
    public Encoder encodeCharsDirect(
            final CharSequence charSequence)
    {
        final CodePointIterator it = CodePointIterator.newInstance(charSequence);
        while (it.hasNext())
        {
            encodeCodePoint(it.next());
        }
        return this;
    }

    public Encoder encodeChars(
            final CharSequence charSequence)
    {
        Arguments.checkNotNull(charSequence, "charSequence");

        // A string never has more code points than chars, because a surrogate pair collapses to
        // one, so this array is large enough.
        int[] codePoints = new int[charSequence.length()];
        int length = 0;
        final CodePointIterator it = CodePointIterator.newInstance(charSequence);
        while (it.hasNext())
        {
            codePoints[length] = it.next();
            length++;
        }

        // The prefix is the code point count, not the char count: "a" followed by one surrogate
        // pair has length 3 but is written with prefix 2.
        encodeLong(length);
        for (int i = 0; i < length; i++)
        {
            encodeCodePoint(codePoints[i]);
        }

        return this;
    }

    public Encoder encodeCodePointsDirect(
            final int[] codePoints)
    {
        Arguments.checkNotNull(codePoints, "codePoints");

        for (int i = 0; i < codePoints.length; i++)
        {
            encodeCodePoint(codePoints[i]);
        }
        return this;
    }

    public Encoder encodeCodePoints(
            final int[] codePoints)
    {
        Arguments.checkNotNull(codePoints, "codePoints");

        encodeLong(codePoints.length);
        for (int i = 0; i < codePoints.length; i++)
        {
            encodeCodePoint(codePoints[i]);
        }

        return this;
    }

    public Encoder encodeCodePointsDirect(
            final int[] codePoints,
            final int offset,
            final int count)
    {
        Arguments.checkNotNull(codePoints, "codePoints");
        ArrayUtils.checkOffsetAndCount(
                offset, "offset",
                count, "count",
                codePoints.length, "codePoints.length");

        for (int i = offset; i < offset + count; i++)
        {
            encodeCodePoint(codePoints[i]);
        }
        return this;
    }

    public Encoder encodeCodePoints(
            final int[] codePoints,
            final int offset,
            final int count)
    {
        Arguments.checkNotNull(codePoints, "codePoints");
        ArrayUtils.checkOffsetAndCount(
                offset, "offset",
                count, "count",
                codePoints.length, "codePoints.length");

        // The prefix is count, not the whole array length, so the reader sees only the selected
        // slice.
        encodeLong(count);
        for (int i = offset; i < offset + count; i++)
        {
            encodeCodePoint(codePoints[i]);
        }
        return this;
    }

    public Encoder encodeStringDirect(
            final String str)
    {
        return encodeCharsDirect(str);
    }

    public Encoder encodeString(
            final String str)
    {
        return encodeChars(str);
    }

    public Encoder encodeBuffer(
            final Buffer buffer)
    {
        Arguments.checkNotNull(buffer, "buffer");

        // The byte count precedes the raw bytes, so the reader knows how many bytes to take.
        encodeLong(buffer.size());
        out.append(buffer);
        return this;
    }

    public Encoder encodeStore(
            final Store store)
    {
        Arguments.checkNotNull(store, "store");

        // The store writes itself through this same encoder, so its bytes land in this encoder's
        // buffer at the current position.
        store.encodeToEncoder(this);
        return this;
    }

    public Encoder encodeStringList(
            final List<String> list)
    {
        Arguments.checkNotNull(list, "list");

        encodeLong(list.size());
        for (final String str : list)
        {
            encodeString(str);
        }

        return this;
    }

    public Encoder encodeOptionalString(
            final Optional<String> str)
    {
        Arguments.checkNotNull(str, "str");

        // Present values are written as byte 1 followed by the payload, and empty values as a
        // single byte 0. The other encodeOptional methods use the same layout.
        if (str.isPresent())
        {
            encodeBool(true);
            encodeString(str.get());
        }
        else
        {
            encodeBool(false);
        }

        return this;
    }

    public Encoder encodeOptionalCodePoints(
            final Optional<int[]> codePoints)
    {
        Arguments.checkNotNull(codePoints, "codePoints");

        if (codePoints.isPresent())
        {
            encodeBool(true);
            encodeCodePoints(codePoints.get());
        }
        else
        {
            encodeBool(false);
        }

        return this;
    }

    public Encoder encodeOptionalCodePoints(
            final Optional<int[]> codePoints,
            final int offset,
            final int length)
    {
        Arguments.checkNotNull(codePoints, "codePoints");

        if (codePoints.isPresent())
        {
            encodeBool(true);
            encodeCodePoints(codePoints.get(), offset, length);
        }
        else
        {
            encodeBool(false);
        }

        return this;
    }

    public Encoder encodeOptionalBuffer(
            final Optional<Buffer> buffer)
    {
        Arguments.checkNotNull(buffer, "buffer");

        if (buffer.isPresent())
        {
            encodeBool(true);
            encodeBuffer(buffer.get());
        }
        else
        {
            encodeBool(false);
        }

        return this;
    }

    public Encoder encodeOptionalStore(
            final Optional<Store> store)
    {
        Arguments.checkNotNull(store, "store");

        if (store.isPresent())
        {
            encodeBool(true);
            encodeStore(store.get());
        }
        else
        {
            encodeBool(false);
        }

        return this;
    }

    public Encoder encodeOptionalStringList(
            final Optional<? extends List<String>> list)
    {
        Arguments.checkNotNull(list, "list");

        if (list.isPresent())
        {
            encodeBool(true);
            encodeStringList(list.get());
        }
        else
        {
            encodeBool(false);
        }

        return this;
    }

    public Buffer toBuffer()
    {
        return out.build();
    }
}
