package de.galberex.base;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbErrorable;
import de.galberex.pb.PbLongs;
import de.galberex.pb.PbOptional;

/**
 * The implementation of a unsigned long.
 */
public final class Count64 implements Comparable<Count64>
{
    /**
     * A cache with the smallest values.
     */
    final private static Count64[] CACHE = new Count64[255];

    static {
        /**
         * Fill the cache.
         */
        for(int i = 0; i < CACHE.length; i++) {
            /**
             * Create
             */
            CACHE[i] = new Count64(i);
        }
    }

    /**
     * Creates an {@code Count64} from an {@code long}.
     *
     * @param count
     *     The count as long.
     *
     * @return
     *     The new instance.
     */
    public static Count64 valueOf(long count)
    {
        /**
         * Check
         */
        if(0 <= count && count < CACHE.length) {
            /**
             * Return
             */
            return CACHE[(int)count];
        }
        else {
            /**
             * Return
             */
            return new Count64(count);
        }
    }

    /**
     * Converts an {@code Long} into an {@code Count64}.
     *
     * @param longValue
     *     The long object.
     *
     * @return
     *     The new instance.
     */
    public static PbOptional<Count64> fromLong(PbOptional<Long> longValue)
    {
        /**
         * Check
         */
        PbArguments.checkNotNull(longValue, "longValue");
        /**
         * Check if val is missing.
         */
        if(!longValue.isPresent()) {
            /**
             * Return
             */
            return PbOptional.empty();
        }
        /**
         * Build a new count.
         */
        else {
            /**
             * Create
             */
            final long longValueNum = longValue.get();
            /**
             * Return
             */
            return Count64.fromLong(longValueNum);
        }
    }

    /**
     * Converts an {@code long} into an {@code Count64}.
     *
     * @param longValue
     *     The long.
     *
     * @return
     *     The new instance.
     */
    public static PbOptional<Count64> fromLong(long longValue)
    {
        /**
         * Check
         */
        if(!isOk(longValue)) {
            /**
             * Return
             */
            return PbOptional.empty();
        }
        /**
         * Build a new count.
         */
        else {
            /**
             * Return
             */
            return PbOptional.of(Count64.valueOf(longValue));
        }
    }

    /**
     * Returns a new instance for an count, if str is a valid count string.
     *
     * @param str
     *     The count as string.
     *
     * @return
     *     If str is a valid true string, a new instance otherwise an empty optional.
     */
    public static PbOptional<Count64> fromString(PbOptional<String> str)
    {
        /**
         * Check
         */
        PbArguments.checkNotNull(str, "str");
        /**
         * Check if str is missing.
         */
        if(!str.isPresent()) {
            /**
             * Return
             */
            return PbOptional.empty();
        }
        /**
         * Build a new count.
         */
        else {
            /**
             * Parse to long.
             */
            try {
                /**
                 * Create
                 */
                final long longValue = new Long(str.get());
                /**
                 * Return
                 */
                return Count64.fromLong(longValue);
            }
            catch(NumberFormatException e) {
                /**
                 * Return
                 */
                return PbOptional.empty();
            }
        }
    }

    /**
     * Returns a new instance for an count, if str is a valid count string.
     *
     * @param str
     *     The count as string.
     *
     * @return
     *     If str is a valid string, a new instance otherwise an empty optional.
     */
    public static PbOptional<Count64> fromString(String str)
    {
        /**
         * Pass
         */
        return Count64.fromString(PbOptional.of(str));
    }

    /**
     * Converts an {@code long} into an {@code Count64}.
     *
     * @param longValue
     *     The long.
     *
     * @return
     *     The new instance.
     */
    public static PbErrorable<Count64> asErrorable(long longValue)
    {
        /**
         * Check
         */
        if(!isOk(longValue)) {
            /**
             * Return
             */
            return PbErrorable.error();
        }
        /**
         * Build a new count.
         */
        else {
            /**
             * Return
             */
            return PbErrorable.of(Count64.valueOf(longValue));
        }
    }

    /**
     * Checks if the input long can be stored as {@code Count64}.
     *
     * @param count
     *     The long.
     *
     * @return
     *     {@code true} if an instance can be created from this long, otherwise {@code false}.
     */
    public static boolean isOk(long count)
    {
        /**
         * 0 and positive values are valid.
         */
        return count >= 0;
    }

    /** Holds the count. */
    final private long value;

    /**
     * Constructor from count.
     */
    private Count64(long count)
    {
        // Negative longs are rejected here; fromLong and asErrorable check first and return empty
        // or an error instead.
        if(!Count64.isOk(count)) {
            // The message includes the rejected value, so a negative input shows up directly in
            // the exception.
            throw new IllegalArgumentException("Invalid count: " + count);
        }
        /**
         * Member.
         */
        this.value = count;
    }

    /**
     * Returns {@code true} if {@code longValue() == 0}.
     *
     * @return
     *     {@code true} if {@code longValue() == 0}, otherwise {@code false}.
     */
    public boolean isZero()
    {
        /**
         * Return
         */
        return this.value == 0;
    }

    /**
     * Returns the count as long.
     *
     * @return
     *     The count as long.
     */
    public long longValue()
    {
        /**
         * Return
         */
        return this.value;
    }

    /**
     * This folds the high 32 bits into the low 32 bits, the same way Long.hashCode does, so values
     * that differ only in the high half still hash apart.
     */
    @Override
    public int hashCode()
    {
        /**
         * Return
         */
        return (int)(this.value ^ this.value >>> 32);
    }

    /**
     * Only 0 to 254 are cached instances, so use equals for larger values.
     */
    @Override
    public boolean equals(Object obj)
    {
        // Same instance, so trivially equal.
        if(this == obj) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false.
        if(!(obj instanceof Count64)) {
            return false;
        }
        // Two counts are equal exactly when their long values are equal.
        Count64 other = (Count64)obj;
        // The value is the only state that is compared.
        if(this.value != other.value) {
            return false;
        }
        // All state matched.
        return true;
    }

    /**
     * The text is the plain decimal value, at most Long.MAX_VALUE because negatives are rejected.
     */
    @Override
    public String toString()
    {
        /**
         * Return
         */
        return Long.toString(this.value);
    }

    /**
     * Since both values are at least 0, signed comparison gives the same order as unsigned.
     */
    @Override
    public int compareTo(Count64 o)
    {
        /**
         * Compare
         */
        return PbLongs.compare(this.value, o.value);
    }
}
