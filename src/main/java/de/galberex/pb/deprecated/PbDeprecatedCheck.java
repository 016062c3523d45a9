package de.galberex.pb.deprecated;

import de.galberex.pb.PbLongs;

/**
 * Check conditions and simple transformations.
 */
public class PbDeprecatedCheck {
    /** Static error message to use if execution of code would lead to an unexpected exception. */
    public final static String UNEXPECTED_EXCEPTION_MSG = "An unexpected exception was thrown.";

    /**
     * Compare objects using null safety.
     *
     * Two objects are equal if <code>o1</code> is null and <code>o2</code> is null or
     * if <code>o1.equals(o2)</code>.
     *
     * @param o1  first object
     * @param o2  second object
     * @return
     */
    public static boolean objectsEqual(Object o1, Object o2) {
        return o1 == null ? o2 == null : o1.equals(o2);
    }

    /**
     * Are <code>bits</code> divisible by 8?
     * @param bits number of bits
     * @return     true if number of bits are divisible by 8, i.e.
     *             they can be stored in whole bytes
     */
    public static boolean bitAtBound(int bits) {
        // A negative multiple of 8 also counts as at a byte boundary, because % keeps the sign.
        return (bits % Byte.SIZE) == 0;
    }

    public static boolean bitAtBound(long bits) {
        return (bits % Byte.SIZE) == 0L;
    }

    /**
     * Compute number of bytes for the specified number of bits, rounding down.
     *
     * @param bits  must not be negative
     * @return      bits in integral bytes, round down
     */
    public static int bitsToBytesDown(int bits) {
        // Integer division truncates toward zero, so this rounds down only for non-negative bits.
        return bits / Byte.SIZE;
    }

    public static long bitsToBytesDown(long bits) {
        return bits / Byte.SIZE;
    }

    /**
     * Compute number of bytes for <code>bits</code> specified number of bits, rounding up.
     *
     * @param bits
     * @return
     */
    public static int bitsToBytesUp(int bits) {
        // E.g. 9 bits round up to 2 bytes and 16 bits stay at 2 bytes.
        int result = bitsToBytesDown(bits);
        if (bitAtBound(bits))
            return result;
        else
            return result + 1;
    }

    public static long bitsToBytesUp(long bits) {
        long result = bitsToBytesDown(bits);
        if (bitAtBound(bits))
            return result;
        else
            return result + 1L;
    }

    /**
     * Is it possible to represent <code>bytes</code> bytes as bits with a signed
     * int value?
     *
     * If an int variable should be interpreted as bit index and can reach a
     * maximum of maxBit <code>(maxBit == Integer.MAX_VALUE)</code>, then the
     * index of the first byte containing the bit can be computed with
     * <code>bitsToBytesDown(maxBit)</code>. To know whether this value exceeds
     * <code>Integer.MAX_VALUE</code> bytes<code>bytesToBitsOk(bytes)</code>
     * should be used instead, because <code>bytesToBits(bytes)</code> is not
     * always representable by a signed int, even if <code>bytes</code> is
     * a valid signed int.
     *
     * @param bytes
     * @return
     */
    public static boolean bytesToBitsOk(int bytes) {
        // The int limit is Integer.MAX_VALUE / 8 = 268435455 bytes, whose bits still fit in an
        // int.
        return (bytes >= 0) && ((Integer.MAX_VALUE / 8) >= bytes);
    }

    public static boolean bytesToBitsOk(long bytes) {
        return (bytes >= 0L) && ((Long.MAX_VALUE / 8L) >= bytes);
    }

    /**
     * Compute number of bits for the specified number of bytes.
     *
     * @param bytes  must not be negative
     * @return       number of bits in <code>bytes</code> integral bytes
     */
    public static int bytesToBits(int bytes) {
        if (!bytesToBitsOk(bytes)) {
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.bytesToBitsOk("bytes", bytes));
        }
        return bytes * Byte.SIZE;
    }

    public static long bytesToBits(long bytes) {
        // The long overload checks the multiplication instead of calling bytesToBitsOk, so
        // negative byte counts are accepted here.
        if (!PbLongs.isMulOk(bytes, Byte.SIZE)) {
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.longMulOk("bytes", bytes, "Byte.SIZE", Byte.SIZE));
        }
        return bytes * Byte.SIZE;
    }

    /**
     * Return an unsigned byte with the <code>bits</code>  lower bits
     * set to 1 and all remaining higher bits set to 0.
     *
     * Notes: <code>bits = 0</code> returns 0x0,
     * <code>bits = 8</code> returns 0xFF.
     *
     * @param bits 0 <= <code>bits</code> <= 8
     * @return byte with bits lowest bits as 1
     */
    public static int byteMaskLower(int bits) {
        // Valid only for 0..8; e.g. bits = 3 shifts 0xFF right by 5 and gives 0x07.
        return 0xFF >>> (Byte.SIZE - bits);
    }

    /**
     * Return an unsigned byte with the <code>bits</code>  highest bits
     * set to 1 and all remaining lower bits set to 0.
     *
     * Notes: <code>bits = 0</code> returns 0x0,
     * <code>bits = 8</code> returns 0xFF.
     *
     * @param bits 0 <= <code>bits</code> <= 8
     * @return byte with bits highest bits as 1
     */
    public static int byteMaskHigher(int bits) {
        // The & 0xFF drops the bits shifted above bit 7; e.g. bits = 3 gives 0xE0.
        return (0xFF << (Byte.SIZE - bits)) & 0xFF;
    }

    /**
     * Start of the byte a bit is stored in down to whole byte.
     *
     * @param bits
     * @return start of the byte a bit is stored in down to whole byte.
     */
    public static int bitsRoundDown(int bits) {
        // E.g. 13 gives 8; for bits near Integer.MAX_VALUE, bitsRoundUp throws in bytesToBits.
        return bytesToBits(bitsToBytesDown(bits));
    }

    public static long bitsRoundDown(long bits) {
        return bytesToBits(bitsToBytesDown(bits));
    }

    /**
     * Start of the next byte after a bit is stored in up to whole byte.
     *
     * @param bits
     * @return start of the next byte after a bit is stored in up to whole byte.
     */
    public static int bitsRoundUp(int bits) {
        return bytesToBits(bitsToBytesUp(bits));
    }

    public static long bitsRoundUp(long bits) {
        return bytesToBits(bitsToBytesUp(bits));
    }

}
