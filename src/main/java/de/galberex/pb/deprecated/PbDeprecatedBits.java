/*
 * Bit helpers on longs; bitHighest finds the top set bit by probing each bit with bitSet.
 */
package de.galberex.pb.deprecated;

/**
 * Static utility methods for bit fiddling.
 */
public class PbDeprecatedBits {

    public static long bitSet(long value, long bit) {
        if (!((0L <= bit) && (bit < Long.SIZE))) {
            throw new IndexOutOfBoundsException(PbDeprecatedExceptionStrings.indexOutOfBounds("bit", bit, "0", 0, "Long.SIZE", Long.SIZE));
        }
        return (value | (1L << (int) bit));
    }

    public static int bitHighest(long value) {
        for (int i = Long.SIZE - 1; i >= 0; i--) {
            // For 0x50 the first hit is bit 6; any negative value returns 63, and 0 finds no bit
            // and returns -1.
            if ((bitSet(0, i) & value) != 0)
                return i;
        }
        return -1;
    }
}
