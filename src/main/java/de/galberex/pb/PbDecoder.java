/*
 * Reads values in sequence from a PbBuffer through a cursor, offset, that moves forward after each
 * successful read. The primitive readers readByte, decodeBool, decodeLong and decodeCodePoint feed
 * the composite ones. Lengths come from decodeLong through decodeLength. Strings and code point
 * arrays are a length followed by that many code points, and buffers are a length followed by a
 * byte slice. Stores nest recursively up to MAX_DECODING_DEPTH, and each optional form is a
 * presence boolean byte followed by the value. A failure partway through a composite leaves offset
 * where the last successful read stopped; only tryDecodeBuffer rewinds. Callers must decode fields
 * in the order they were written, and ensureEof can then reject trailing bytes.
 */
package de.galberex.pb;

import de.galberex.pb.deprecated.PbDeprecatedExceptionStrings;

import java.util.ArrayList;
import java.util.List;

public final class PbDecoder {

    public static final PbDecoder newInstance(PbBuffer inputBuffer) {
        return new PbDecoder(inputBuffer);
    }

    /**
     * Limits the recursion in decodeLong and decodeStore, so malformed input with long chains of
     * length prefixes or deeply nested stores throws instead of exhausting the stack.
     */
    private static final int MAX_DECODING_DEPTH = 100;

    private PbBuffer in;
    /**
     * Starts at 0 and only moves forward. It never passes in.size(), because every read checks the
     * remaining bytes first.
     */
    private int offset;

    private PbDecoder(PbBuffer inputBuffer) {
        PbArguments.checkNotNull(inputBuffer, "inputBuffer");

        in = inputBuffer;
    }

    public PbBuffer getBuffer() {
        return in;
    }

    /**
     * Call this after the last expected field to reject input that carries extra bytes.
     */
    public void ensureEof() throws PbParsingException {
        int remaining = remaining();
        if (remaining != 0) {
            throw new PbParsingException("Unexpected trailing bytes found: " + remaining);
        }
    }

    public int remaining() {
        return in.size() - offset;
    }

    public boolean hasRemaining() {
        return remaining() > 0;
    }

    public int readByte() throws PbParsingException {
        checkRemaining(1);
        // Masking keeps only the low eight bits, so the result is in 0..255.
        int read = in.read(offset) & 0xFF;
        offset++;
        return read;
    }

    /**
     * The whole count is checked before copying, so a short read throws without touching dest or
     * the offset.
     */
    public void readBytes(byte[] dest) throws PbParsingException {
        PbArguments.checkNotNull(dest, "dest");
        checkRemaining(dest.length);
        in.read(offset, dest);
        offset += dest.length;
    }

    public void readBytes(byte[] dest, int destOffset, int count) throws PbParsingException {
        PbArguments.checkNotNull(dest, "dest");
        checkRemaining(count);
        in.read(offset, dest, destOffset, count);
        offset += count;
    }

    public boolean decodeBool() throws PbParsingException {
        int b = readByte();
        // Only 0 and 1 are accepted; any other byte is a format error.
        switch (b) {
            case 0:
                return false;
            case 1:
                return true;
            default:
                throw new PbParsingException("Invalid boolean: " + b);
        }
    }

    public long decodeLong() throws PbParsingException {
        return decodeLong(0);
    }

    /**
     * The top bit of the first byte is the sign. Its low seven bits give the number of magnitude
     * bytes that follow, most significant first, except that 0x7F means the count is itself an
     * encoded long read recursively. Example: 0x02 0x01 0x00 decodes to 256, and 0x81 0x05 decodes
     * to -5.
     */
    private long decodeLong(int stackDepth) throws PbParsingException {
        if (stackDepth == MAX_DECODING_DEPTH) {
            throw new PbParsingException(
                    PbDeprecatedExceptionStrings.value("MAX_DECODING_DEPTH", MAX_DECODING_DEPTH) + " reached.");
        }
        // Goal is to decode the long from the most significant bytes
        int firstByte = readByte();
        long length;
        if ((firstByte & 0x7F) != 0x7F) {
            length = firstByte & 0x7F;
        } else {
            // Each nested count prefix uses one level of stackDepth, and a negative nested count
            // is rejected.
            length = decodeLong(stackDepth + 1);
            if (length < 0) {
                throw new PbParsingException("Invalid length: " + length);
            }
        }
        int sign;
        if ((firstByte & 0x80) > 0) {
            sign = -1;
        } else {
            sign = 1;
        }
        long val = 0;
        // A zero count reads no further bytes and yields 0.
        for (long i = 0; i < length; i++) {
            int b = readByte();
            // Negative values are built by adding each byte's negation, so the result is never
            // negated as a whole. The PbLongs checks throw before any step whose multiply or add
            // they reject.
            if (!PbLongs.isMulOk(val, 256) || !PbLongs.isAddOk(val * 256, sign * b)) {
                throw new PbParsingException("Long overflow detected.");
            }
            val = (val * 256 + (sign * b));
        }

        return val;
    }

    /**
     * Lengths use the long format but must be non-negative and fit in an int. For example, 0x81
     * 0x01 decodes to -1 and throws.
     */
    public int decodeLength() throws PbParsingException {
        long length = decodeLong();

        if (length < 0) {
            throw new PbParsingException("Invalid length: " + length);
        }

        if (!PbIntegers.isOk(length)) {
            throw new PbParsingException("Int overflow detected.");
        }

        return (int) length;
    }

    /**
     * A byte in 0..0x7F is the code point itself. Otherwise the first byte must have the form
     * 100xxxxx, and two more bytes follow to give a 21-bit value; for example, 0x80 0x00 0xE9
     * decodes to 233. Inside this method the local array named in hides the buffer field.
     */
    public int decodeCodePoint() throws PbParsingException {
        // Goal is to decode the code point from the most significant bytes.
        int[] in = new int[3];

        in[0] = readByte();

        if ((in[0] & 0x80) == 0x00) {
            // A clear top bit marks a code point stored in this single byte.
            return in[0];
        }

        if ((in[0] & 0x60) != 0x00) {
            // The three-byte form requires the two bits below the top bit to be clear.
            throw new PbParsingException("Invalid codepoint: " + in[0]);
        }

        in[1] = readByte();
        in[2] = readByte();

        // The low five bits of the first byte are the most significant bits of the code point.
        return ((in[0] & 0x1F) << 16) | (in[1] << 8) | in[2];
    }

    /**
     * length counts code points, not bytes. The three-byte form can reach 0x1FFFFF, so values
     * above the Unicode range are rejected before the String is built.
     */
    public String decodeStringDirect(int length) throws PbParsingException {
        int[] codePoints = decodeCodePointsDirect(length);
        for (int codePoint : codePoints) {
            if (!Character.isValidCodePoint(codePoint)) {
                throw new PbParsingException("Invalid codepoint: " + codePoint);
            }
        }

        try {
            return new String(codePoints, 0, codePoints.length);
        } catch (IllegalArgumentException e) {
            throw new PbParsingException("Invalid code point in string: " + e.getMessage());
        }
    }

    public int[] decodeCodePointsDirect(int length) throws PbParsingException {
        PbArguments.checkGreaterOrEqual(length, "length", 0, "0");

        // Every code point occupies at least one byte.
        checkRemaining(length);

        // Because of the check above, a length larger than the remaining byte count throws before
        // this array is allocated.
        int[] codePoints = new int[length];

        for (int i = 0; i < length; i++) {
            codePoints[i] = decodeCodePoint();
        }

        return codePoints;
    }

    public String decodeString() throws PbParsingException {
        int length = decodeLength();

        return decodeStringDirect(length);
    }

    public String decodeString(int maxLength) throws PbParsingException {
        PbArguments.checkGreaterOrEqual(maxLength, "maxLength", 0, "0");

        int length = decodeLength();

        // The limit is checked before any code point is read, so an oversized string throws after
        // consuming only its length prefix.
        if (length > maxLength) {
            throw new PbParsingException(
                    "Length exceeds max length: " + //
                            "Length=" + length + ", " + //
                            "Max Length=" + maxLength);
        }

        return decodeStringDirect(length);
    }

    public int[] decodeCodePoints() throws PbParsingException {
        int length = decodeLength();

        return decodeCodePointsDirect(length);
    }

    public int[] decodeCodePoints(int maxLength) throws PbParsingException {
        PbArguments.checkGreaterOrEqual(maxLength, "maxLength", 0, "0");

        int length = decodeLength();

        if (length > maxLength) {
            throw new PbParsingException(
                    "Length exceeds max length: " + //
                            "Length=" + length + ", " + //
                            "Max Length=" + maxLength);
        }

        return decodeCodePointsDirect(length);
    }

    /**
     * Returns empty with offset restored when the length prefix or the body is not yet fully
     * present. A length over maxLength still throws, and it does so after the prefix has been
     * consumed. A completely empty buffer returns empty at once.
     */
    public PbOptional<PbBuffer> tryDecodeBuffer(int maxLength) throws PbParsingException {
        PbArguments.checkGreaterOrEqual(maxLength, "maxLength", 0, "0");

        if (in.isEmpty()) {
            return PbOptional.empty();
        }

        int lastOffset = offset;

        int length;
        try {
            length = decodeLength();
        } catch (PbInsufficientRemainingDataException e) {
            offset = lastOffset;
            return PbOptional.empty();
        }

        if (length > maxLength) {
            throw new PbParsingException(
                    "Length exceeds max length: " + //
                            "Length=" + length + ", " + //
                            "Max Length=" + maxLength);
        }

        if (!hasRemaining(length)) {
            offset = lastOffset;
            return PbOptional.empty();
        }

        PbBuffer result = in.subBuffer(offset, length);
        offset += length;
        return PbOptional.of(result);
    }

    public PbBuffer decodeBuffer() throws PbParsingException {
        int length = decodeLength();
        checkRemaining(length);

        PbBuffer result = in.subBuffer(offset, length);
        offset += length;
        return result;
    }

    public PbBuffer decodeBuffer(int maxLength) throws PbParsingException {
        PbArguments.checkGreaterOrEqual(maxLength, "maxLength", 0, "0");

        int length = decodeLength();

        if (length > maxLength) {
            throw new PbParsingException(
                    "Length exceeds max length: " + //
                            "Length=" + length + ", " + //
                            "Max Length=" + maxLength);
        }

        checkRemaining(length);

        PbBuffer result = in.subBuffer(offset, length);
        offset += length;
        return result;
    }

    public PbStore decodeStore() throws PbParsingException {
        PbStore.Builder store = PbStore.Builder.newInstance();
        decodeStore(store, 0);
        return store.build();
    }

    /**
     * Reads an entry count, then for each entry an address string checked by PbStoreAddress.isOk,
     * an optional value string, and a boolean that says whether a child store in the same format
     * follows one level deeper.
     */
    private void decodeStore(PbStore.Builder builder, int stackDepth) throws PbParsingException {
        PbArguments.checkNotNull(builder, "builder");

        if (stackDepth == MAX_DECODING_DEPTH) {
            throw new PbParsingException(
                    PbDeprecatedExceptionStrings.value("MAX_DECODING_DEPTH", MAX_DECODING_DEPTH) + " reached.");
        }

        int storeLength = decodeLength();

        for (int i = 0; i < storeLength; i++) {
            String addressStr = decodeString();

            if (!PbStoreAddress.isOk(addressStr)) {
                throw new PbParsingException("Invalid address: " + addressStr);
            }

            PbStoreAddress address = PbStoreAddress.newInstance(addressStr);

            PbOptional<String> value = decodeOptionalString();

            if (value.isPresent()) {
                builder.setValue(address, value.get());
            }

            // The child is decoded into its own builder and attached under the same address only
            // after it is complete.
            boolean subStoreExists = decodeBool();

            if (subStoreExists) {
                PbStore.Builder subStore = PbStore.Builder.newInstance();
                decodeStore(subStore, stackDepth + 1);
                builder.setStore(address, subStore.build());
            }
        }
    }

    public List<String> decodeStringList() throws PbParsingException {
        int length = decodeLength();

        // Every string occupies at least one byte.
        checkRemaining(length);

        // The capacity is bounded by the remaining byte count checked just above.
        List<String> list = new ArrayList<>(length);

        for (int i = 0; i < length; i++) {
            list.add(decodeString());
        }

        return list;
    }

    public PbOptional<String> decodeOptionalString() throws PbParsingException {
        // decodeBool throws on any presence byte other than 0 or 1, so each optional form rejects
        // such bytes.
        if (!decodeBool()) {
            return PbOptional.empty();
        }

        return PbOptional.of(decodeString());
    }

    public PbOptional<String> decodeOptionalString(int maxLength) throws PbParsingException {
        if (!decodeBool()) {
            return PbOptional.empty();
        }

        return PbOptional.of(decodeString(maxLength));
    }

    public PbOptional<int[]> decodeOptionalCodePoints() throws PbParsingException {
        if (!decodeBool()) {
            return PbOptional.empty();
        }

        return PbOptional.of(decodeCodePoints());
    }

    public PbOptional<int[]> decodeOptionalCodePoints(int maxLength) throws PbParsingException {
        if (!decodeBool()) {
            return PbOptional.empty();
        }

        return PbOptional.of(decodeCodePoints(maxLength));
    }

    public PbOptional<PbBuffer> decodeOptionalBuffer() throws PbParsingException {
        if (!decodeBool()) {
            return PbOptional.empty();
        }

        return PbOptional.of(decodeBuffer());
    }

    public PbOptional<PbBuffer> decodeOptionalBuffer(int maxLength) throws PbParsingException {
        if (!decodeBool()) {
            return PbOptional.empty();
        }

        return PbOptional.of(decodeBuffer(maxLength));
    }

    public PbOptional<PbStore> decodeOptionalStore() throws PbParsingException {
        if (!decodeBool()) {
            return PbOptional.empty();
        }

        return PbOptional.of(decodeStore());
    }

    public PbOptional<List<String>> decodeOptionalStringList() throws PbParsingException {
        if (!decodeBool()) {
            return PbOptional.empty();
        }

        return PbOptional.of(decodeStringList());
    }

    /**
     * Throws the insufficient-data exception, which tryDecodeBuffer catches to detect a truncated
     * prefix. A negative count fails the argument check instead.
     */
    private void checkRemaining(int count) throws PbInsufficientRemainingDataException {
        PbArguments.checkGreaterOrEqual(count, "count", 0, "0");

        int remaining = remaining();

        if (count > remaining) {
            throw new PbInsufficientRemainingDataException(
                    "Insufficient remaining data: " + //
                            "Required=" + count + ", " + //
                            "Remaining=" + remaining);
        }
    }

    /**
     * Non-throwing form of checkRemaining, used where running short of bytes is an expected
     * outcome rather than an error.
     */
    private boolean hasRemaining(int count) {
        PbArguments.checkGreaterOrEqual(count, "count", 0, "0");

        return count <= remaining();
    }

}
