/*
 * Range tests that tell whether a BigInteger fits in an int or a long, comparing it against each
 * type's limits held as BigInteger constants built once.
 */
package de.galberex.pb;

import static de.galberex.pb.PbArguments.checkNotNull;

import java.math.BigInteger;

public final class PbBigIntegers {

    /**
     * Bounds are inclusive, so Integer.MIN_VALUE itself fits.
     */
    private static final BigInteger INT_MIN = BigInteger.valueOf(Integer.MIN_VALUE);
    private static final BigInteger INT_MAX = BigInteger.valueOf(Integer.MAX_VALUE);

    private static final BigInteger LONG_MIN = BigInteger.valueOf(Long.MIN_VALUE);
    private static final BigInteger LONG_MAX = BigInteger.valueOf(Long.MAX_VALUE);


    public static boolean isInteger(BigInteger bi) {
        checkNotNull(bi, "bi");
        return bi.compareTo(INT_MIN) >= 0 && bi.compareTo(INT_MAX) <= 0;
    }

    /**
     * Together with isGreaterThanMaxLong this splits the out-of-range case by direction; exactly
     * one of the two is true whenever isLong is false.
     */
    public static boolean isLessThanMinLong(BigInteger bi) {
        checkNotNull(bi, "bi");
        return bi.compareTo(LONG_MIN) < 0;
    }

    public static boolean isGreaterThanMaxLong(BigInteger bi) {
        checkNotNull(bi, "bi");
        return bi.compareTo(LONG_MAX) > 0;
    }

    public static boolean isLong(BigInteger bi) {
        checkNotNull(bi, "bi");
        return bi.compareTo(LONG_MIN) >= 0 && bi.compareTo(LONG_MAX) <= 0;
    }


    private PbBigIntegers() {}
}
