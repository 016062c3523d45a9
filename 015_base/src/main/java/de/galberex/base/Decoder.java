package de.galberex.base;

import java.util.ArrayList;
import java.util.List;

/**
 * Decodes data from an input {@link de.galberex.base.Buffer}.<br>
 * <ul>
 * <li>The length field is a variable length encoding of a signed long.</li>
 * <li>The boolean <code>true</code> will be decoded to the byte <code>1</code> and <code>false</code> to
 * <code>0</code>.</li>
 * <li>All strings, code points and buffers are prefixed with their length value.</li>
 * </ul>
 */
public final class Decoder {

    /**
     * The buffer is read by absolute position. This decoder keeps its own read offset and never
     * changes the buffer.
     */
    private Buffer in;
    /**
     * The offset grows only after a read has fully succeeded, except where tryDecodeBuffer rolls
     * it back.
     */
    private int offset;

    /**
     * Creates a new decoder for the given input buffer.
     * @param inputBuffer The input buffer to decode from.
     * @return The new decoder.
     * @throws NullPointerException If inputBuffer is null.
     */
    public static final Decoder newInstance(Buffer inputBuffer) {
        return new Decoder(inputBuffer);
    }

    private Decoder(Buffer inputBuffer) {
        Arguments.checkNotNull(inputBuffer, "inputBuffer");

        this.in = inputBuffer;
    }

    /**
     * Gets the underlying input buffer.
     * @return The input buffer.
     */
    public Buffer getBuffer() {
        return this.in;
    }

    /**
     * Ensures the end of the underlying buffer has been reached during decoding.
     * @throws ParsingException If not all bytes of the input buffer has been decoded.
     */
    public void ensureEof() throws ParsingException {
        int remaining = remaining();
        if (remaining != 0) {
            throw new ParsingException("Unexpected trailing bytes found: " + remaining);
        }
    }

    /**
     * Gets the remaining number of bytes of the underlying input buffer to decode.
     * @return The number of remaining bytes to decode.
     */
    public int remaining() {
        // The result is 0 once the whole buffer has been consumed.
        return this.in.size() - this.offset;
    }

    /**
     * Checks if any remaining bytes of the underlying input buffer are available to decode.
     * @return <code>true</code> if any remaining bytes are available, otherwise <code>false</code>.
     */
    public boolean hasRemaining() {
        return remaining() > 0;
    }

    /**
     * Reads the next uint8 of the underlying input buffer and increments the position of the reader by 1.
     * @return The read uint8 value. Range: 0..255.
     * @throws InsufficientRemainingDataException If an attempt has been made to read past the end of the
     * underlying buffer.
     */
    public int readByte() throws ParsingException {
        this.checkRemaining(1);

        int read = this.in.read(this.offset);
        // The masking maps a signed byte to 0..255. For example, -1 becomes 255.
        read &= 0xFF;

        this.offset++;

        return read;
    }

    /**
     * Reads the next bytes of the underlying input buffer fully to an output buffer of length
     * <code>dest.length</code> and increments the position of the reader by <code>dest.length</code>.
     * @param dest The output buffer to write the read bytes to.
     * @throws NullPointerException If dest is null.
     * @throws InsufficientRemainingDataException If an attempt has been made to read past the end of the
     * underlying buffer.
     */
    public void readBytes(byte[] dest) throws ParsingException {
        Arguments.checkNotNull(dest, "dest");

        // The length is checked before any copy, so a short buffer throws without writing to dest
        // or moving the offset.
        this.checkRemaining(dest.length);

        this.in.read(this.offset, dest);

        this.offset += dest.length;
    }

    /**
     * Reads the next bytes of the underlying input buffer fully for a given length to an output buffer and increments
     * the position of the reader by <code>count</code>.
     * @param dest The output buffer to write the read bytes to.
     * @param destOffset The offset of the output buffer to write the read data to.
     * @param count The number of data bytes to read and write to the output buffer.
     * @throws NullPointerException If dest is null.
     * @throws IllegalArgumentException If count is negative.
     * @throws InsufficientRemainingDataException If an attempt has been made to read past the end of the
     * underlying buffer.
     */
    public void readBytes(byte[] dest, int destOffset, int count) throws ParsingException {
        Arguments.checkNotNull(dest, "dest");

        // A negative count is rejected inside checkRemaining.
        this.checkRemaining(count);

        this.in.read(this.offset, dest, destOffset, count);

        this.offset += count;
    }

    /* PbConverter */

    /**
     * Decodes a boolean.
     * @return <code>true</code> if a true byte has been decoded, else <code>false</code>.
     * @throws InsufficientRemainingDataException If an attempt has been made to decode past the end of the
     * underlying buffer.
     * @throws ParsingException If the boolean byte was not <code>0</code> or <code>1</code>.
     */
    public boolean decodeBool() throws ParsingException {
        int b = this.readByte();
        // Any byte other than 0 or 1 is rejected, so the stream has a single boolean encoding.
        switch (b) {
            case 0:
                return false;
            case 1:
                return true;
            default:
                throw new ParsingException("Invalid boolean: " + b);
        }
    }

    /**
     * Decodes a signed long according to the variable length encoding schema: a first byte holding the sign bit and
     * the byte count, followed by the big-endian magnitude bytes.
     * @return The decoded signed long value.
     * @throws InsufficientRemainingDataException If an attempt has been made to decode past the end of the buffer.
     * @throws ParsingException if a variable length is invalid.
     */
    public long decodeLong() throws ParsingException {
        // Bit 7 of the first byte is the sign. The low 7 bits give the number of magnitude bytes
        // that follow.
        int firstByte = this.readByte();

        // a byte count of 127 means the real byte count follows as an encoded long
        long length;
        // Counts 0..126 are stored directly. For example, 0x02 0x01 0x00 decodes to 256, and 0x82
        // 0x01 0x00 decodes to -256.
        if ((firstByte & 0x7F) != 127) {
            length = firstByte & 0x7F;
        } else {
            // The escape value 127 nests one more encoded long as the count. Each level consumes
            // at least one byte, so the recursion ends when the input runs out.
            length = this.decodeLong();
            if (length < 0) {
                throw new ParsingException("Invalid length: " + length);
            }
        }

        // A first byte of 0x00 or 0x80 with no magnitude bytes decodes to 0.
        boolean negative = (firstByte & 0x80) > 0;

        long val = 0;
        for (long i = 0; i < length; i++) {
            int b = this.readByte();
            // Negative values are built by subtracting each byte, so Long.MIN_VALUE can be reached
            // without negating at the end. Leading zero bytes are accepted, so a count above 8 is
            // valid as long as the value fits.
            if (Longs.isMulOk(val, 256) && Longs.isAddOk(val * 256, negative ? -b : b)) {
                val = (val * 256) + (negative ? -b : b);
            } else {
                throw new ParsingException("Long overflow detected.");
            }
        }

        return val;
    }

    /**
     * Decodes a non-negative int value according to the variable length encoding schema.
     * @return The decoded non-negative int value.
     * @throws ParsingException If the decoded value is negative or does not fit into a 32-bit integer.
     */
    public int decodeLength() throws ParsingException {
        long length = this.decodeLong();

        // This check is needed because decodeLong may return any signed value.
        if (length < 0) {
            throw new ParsingException("Invalid length: " + length);
        }

        // The value must fit an int, since callers use it for array sizes and offsets.
        if (!Integers.isOk(length)) {
            throw new ParsingException("Int overflow detected.");
        }

        return (int) length;
    }

    /**
     * Decodes a Unicode code point.
     * @return The decoded Unicode code point.
     * @throws InsufficientRemainingDataException If an attempt has been made to decode past the end of the buffer.
     * @throws ParsingException If the first byte has an invalid bit pattern.
     */
    public int decodeCodePoint() throws ParsingException {
        /* high bit clear: 1 byte; otherwise 3 bytes holding 5 + 8 + 8 bits */

        int[] in = new int[3];
        in[0] = this.readByte();

        // One byte carries 0..127.
        if ((in[0] & 0x80) == 0) {
            // 1 byte
            return in[0];
        } else if ((in[0] & 0x60) == 0) {
            // 3 bytes
            in[1] = this.readByte();
            in[2] = this.readByte();
            // For example, 0x81 0x00 0x00 gives 1 << 16 = 0x10000.
            return ((in[0] & 0x1f) << (8 * 2)) | (in[1] << 8) | in[2];
        }

        // First bytes with bit 6 or bit 5 set, 0xA0..0xFF, are rejected here.
        throw new ParsingException("Invalid codepoint: " + in[0]);
    }

    /**
     * Decodes a string of a length <code>length</code>.
     * @param length The length of the string to decode.
     * @return The decoded string.
     * @throws ParsingException If an attempt was made to decode past the end of the buffer or the decoded code points
     * contain invalid code points.
     */
    public String decodeStringDirect(int length) throws ParsingException {
        int[] codePoints = this.decodeCodePointsDirect(length);
        // The String constructor rejects values that are not valid code points with
        // IllegalArgumentException, which is rethrown as ParsingException.
        try {
            return new String(codePoints, 0, codePoints.length);
        } catch (IllegalArgumentException e) {
            throw new ParsingException("Invalid code point in string: " + e.getMessage());
        }
    }

    /**
     * Decodes a direct code points array of a length <code>length</code>.<br>
     * <b>Attention:</b> This method should only be used for performance reasons if codePoint encoding and decoding is
     * managed manually. The length prefix size and actual array length must match.
     * @param length The length of the code point array to decode.
     * @return The code point array decoded from the buffer. Not validated to only contain valid Unicode
     * code points.
     * @throws ParsingException If an attempt was made to decode past the end of the buffer.
     */
    public int[] decodeCodePointsDirect(int length) throws ParsingException {
        Arguments.checkGreaterOrEqual(length, "length", 0, "0");

        // every code point occupies at least one byte
        this.checkRemaining(length);

        // The remaining-bytes check above bounds this allocation by the input size, so a forged
        // length cannot allocate far more than the data holds.
        int[] codePoints = new int[length];
        for (int i = 0; i < length; i++) {
            codePoints[i] = this.decodeCodePoint();
        }

        return codePoints;
    }

    /**
     * Decodes a string.
     * @return The decoded string.
     * @throws ParsingException If an attempt was made to decode past the end of the buffer or the encoded length is
     * invalid or the decoded code points contain invalid code points.
     */
    public String decodeString() throws ParsingException {
        int length = this.decodeLength();
        return this.decodeStringDirect(length);
    }

    /**
     * Decodes string value that has at most <code>maxLength</code> code points.
     * @param maxLength The maximum length in code points.
     * @return The decoded string.
     * @throws ParsingException If an attempt was made to decode past the end of the buffer or the encoded length
     * exceeds <code>maxLength</code> or the decoded code points contain invalid code points.
     */
    public String decodeString(int maxLength) throws ParsingException {
        Arguments.checkGreaterOrEqual(maxLength, "maxLength", 0, "0");

        int length = this.decodeLength();

        // The length is compared before any code point is read, so an oversized value fails before
        // allocation.
        if (length > maxLength) {
            throw new ParsingException(
                    "Length exceeds max length: Length=" + length + ", Max Length=" + maxLength);
        }

        return this.decodeStringDirect(length);
    }

    /**
     * Decodes code points.
     * @return The decoded code points. Not validated to only contain valid Unicode code points.
     * @throws ParsingException If an attempt was made to decode past the end of the buffer or the
     * encoded length is invalid.
     */
    public int[] decodeCodePoints() throws ParsingException {
        int length = this.decodeLength();

        return this.decodeCodePointsDirect(length);
    }

    /**
     * Decodes code points that have at most <code>maxLength</code> entries.
     * @param maxLength The maximum number of code points.
     * @return The decoded code points. Not validated to only contain valid Unicode code points.
     * @throws ParsingException If an attempt was made to decode past the end of the buffer or the
     * encoded length exceeds <code>maxLength</code>.
     */
    public int[] decodeCodePoints(int maxLength) throws ParsingException {
        Arguments.checkGreaterOrEqual(maxLength, "maxLength", 0, "0");

        int length = this.decodeLength();

        if (length > maxLength) {
            throw new ParsingException(
                    "Length exceeds max length: Length=" + length + ", Max Length=" + maxLength);
        }

        return this.decodeCodePointsDirect(length);
    }

    /**
     * Tries to decode a buffer. If not enough data is available yet, the position is left unchanged.
     * @param maxLength The maximum number of bytes allowed to decode.
     * @return The decoded buffer, or empty if not enough data is available.
     * @throws ParsingException If the encoded length is invalid or greater than the specified maximum length.
     */
    public Optional<Buffer> tryDecodeBuffer(int maxLength) throws ParsingException {
        Arguments.checkGreaterOrEqual(maxLength, "maxLength", 0, "0");

        // An empty input buffer always yields empty, whatever the offset.
        if (this.in.isEmpty()) {
            return Optional.empty();
        }

        // The start is saved so a partial read leaves the decoder where it was, and the caller can
        // retry once more data has arrived.
        int lastOffset = this.offset;
        int length;
        try {
            length = this.decodeLength();
        } catch (InsufficientRemainingDataException e) {
            // Other parse errors in the length are not caught and propagate with the offset
            // already moved.
            this.offset = lastOffset;
            return Optional.empty();
        }

        // An oversized length throws even if its data is not yet available, and the offset is not
        // restored.
        if (length > maxLength) {
            throw new ParsingException(
                    "Length exceeds max length: Length=" + length + ", Max Length=" + maxLength);
        }

        if (!this.hasRemaining(length)) {
            this.offset = lastOffset;
            return Optional.empty();
        }

        // The sub-buffer is taken only after the whole length is known to be present.
        Buffer result = this.in.subBuffer(this.offset, length);
        this.offset += length;
        return Optional.of(result);
    }

    /**
     * Decodes a buffer.
     * @return The decoded buffer.
     * @throws ParsingException If an attempt was made to decode past the end of the buffer or the encoded length is
     * invalid.
     */
    public Buffer decodeBuffer() throws ParsingException {
        int length = this.decodeLength();

        // The length is checked before subBuffer, so a truncated input fails with
        // InsufficientRemainingDataException.
        this.checkRemaining(length);

        Buffer result = this.in.subBuffer(this.offset, length);
        this.offset += length;
        return result;
    }

    /**
     * Decodes buffer value that has at most a length of <code>maxLength</code>.
     * @param maxLength The maximum length of the buffer value.
     * @return The decoded buffer.
     * @throws ParsingException If an attempt was made to decode past the end of the buffer or the encoded length
     * exceeds <code>maxLength</code>.
     */
    public Buffer decodeBuffer(int maxLength) throws ParsingException {
        Arguments.checkGreaterOrEqual(maxLength, "maxLength", 0, "0");

        int length = this.decodeLength();

        if (length > maxLength) {
            throw new ParsingException(
                    "Length exceeds max length: Length=" + length + ", Max Length=" + maxLength);
        }

        this.checkRemaining(length);

        Buffer result = this.in.subBuffer(this.offset, length);
        this.offset += length;
        return result;
    }

    /* modul format */

    /**
     * Decodes a store.
     * @return The decoded store.
     * @throws ParsingException If an error occurred while decoding the store.
     */
    public Store decodeStore() throws ParsingException {
        return Store.decodeFrom(this);
    }

    /* collection converter */

    /**
     * Decodes a list of string.
     * @return the decoded list of strings.
     * @throws ParsingException If an error occurred while decoding the list.
     */
    public List<String> decodeStringList() throws ParsingException {
        int length = this.decodeLength();
        // every string occupies at least one byte for its length prefix
        this.checkRemaining(length);
        List<String> list = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            list.add(this.decodeString());
        }
        return list;
    }

    /* optional converter */

    /**
     * Decodes an optional string.
     * @return The decoded string.
     * @throws ParsingException If an error occurred while decoding.
     */
    public Optional<String> decodeOptionalString() throws ParsingException {
        // Each optional value is preceded by one presence byte, 0 for absent and 1 for present.
        // Any other byte throws.
        if (!this.decodeBool()) {
            return Optional.empty();
        } else {
            return Optional.of(decodeString());
        }
    }

    /**
     * Decodes an optional string that has at most a length of <code>maxLength</code>.
     * @param maxLength The maximum length of the string to decode.
     * @return The decoded string.
     * @throws ParsingException If an attempt was made to decode past the end of the buffer or the encoded length
     * exceeds <code>maxLength</code> or the decoded code points contain invalid code points.
     */
    public Optional<String> decodeOptionalString(int maxLength) throws ParsingException {
        if (!this.decodeBool()) {
            return Optional.empty();
        } else {
            return Optional.of(decodeString(maxLength));
        }
    }

    /**
     * Decodes an optional code points.
     * @return The decoded code points. Not validated to only contain valid Unicode code points.
     * @throws ParsingException If an error occurred while decoding.
     */
    public Optional<int[]> decodeOptionalCodePoints() throws ParsingException {
        if (!this.decodeBool()) {
            return Optional.empty();
        } else {
            return Optional.of(decodeCodePoints());
        }
    }

    /**
     * Decodes an optional code points that have at most a length of <code>maxLength</code>.
     * @param maxLength The maximum length of the code points value to decode.
     * @return The decoded code points value. Not validated to only contain valid Unicode code points.
     * @throws ParsingException If an error occurred while decoding.
     */
    public Optional<int[]> decodeOptionalCodePoints(int maxLength) throws ParsingException {
        if (!this.decodeBool()) {
            return Optional.empty();
        } else {
            return Optional.of(decodeCodePoints(maxLength));
        }
    }

    /**
     * Decodes an optional buffer.
     * @return The decoded buffer.
     * @throws ParsingException If an error occurred while decoding.
     */
    public Optional<Buffer> decodeOptionalBuffer() throws ParsingException {
        if (!this.decodeBool()) {
            return Optional.empty();
        } else {
            return Optional.of(decodeBuffer());
        }
    }

    /**
     * Decodes an optional buffer that has at most a length of <code>maxLength</code>.
     * @param maxLength The maximum length of the buffer value to decode.
     * @return The decoded buffer.
     * @throws ParsingException If an error occurred while decoding.
     */
    public Optional<Buffer> decodeOptionalBuffer(int maxLength) throws ParsingException {
        if (!this.decodeBool()) {
            return Optional.empty();
        } else {
            return Optional.of(decodeBuffer(maxLength));
        }
    }

    /**
     * Decodes an optional store.
     * @return The decoded store.
     * @throws ParsingException If an error occurred while decoding.
     */
    public Optional<Store> decodeOptionalStore() throws ParsingException {
        if (!this.decodeBool()) {
            return Optional.empty();
        } else {
            return Optional.of(decodeStore());
        }
    }

    /**
     * Decodes an optional list of strings.
     * @return the decoded optional list of strings.
     * @throws ParsingException If an error occurred while decoding the optional list.
     */
    public Optional<List<String>> decodeOptionalStringList() throws ParsingException {
        if (!this.decodeBool()) {
            return Optional.empty();
        } else {
            return Optional.of(decodeStringList());
        }
    }

    /**
     * Checks if the remaining number of bytes to be decoded is greater or equal than count.
     * @param count The count of bytes that are required.
     * @throws InsufficientRemainingDataException If the remaining number of bytes is lower than the required ones.
     */
    private void checkRemaining(int count) throws InsufficientRemainingDataException {
        // A negative count is a programming error and fails as an IllegalArgumentException, not as
        // a parse error.
        Arguments.checkGreaterOrEqual(count, "count", 0, "0");

        int remaining = this.remaining();
        if (count > remaining) {
            throw new InsufficientRemainingDataException(
                    "Insufficient remaining data: Required=" + count + ", Remaining=" + remaining);
        }
    }

    /**
     * Checks if the remaining number of bytes to be decoded is greater or equal than count.
     * @param count The count of bytes that are required.
     * @return <code>true</code> if enough bytes remain, otherwise <code>false</code>.
     */
    private boolean hasRemaining(int count) {
        // Unlike checkRemaining, this reports the shortage without throwing, which is what
        // tryDecodeBuffer needs.
        Arguments.checkGreaterOrEqual(count, "count", 0, "0");
        return count <= this.remaining();
    }
}
