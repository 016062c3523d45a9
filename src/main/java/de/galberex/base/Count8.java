package de.galberex.base;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;

/**
 * The implementation of an unsigned 8 bit integer.
 */
public final class Count8 implements Comparable<Count8>
{
    /**
     * A cache with all possible values.
     */
    final private static Count8[] CACHE = new Count8[256];

    static {
        /**
         * Fill the cache.
         */
        for(int i = 0; i < CACHE.length; i++) {
            /**
             * Create
             */
            CACHE[i] = new Count8(i);
        }
    }

    /**
     * Creates an {@code Count8} from an {@code int}.
     *
     * @param count
     *     The count as int.
     *
     * @return
     *     The new instance.
     */
    public static Count8 valueOf(int count)
    {
        /**
         * Check
         */
        if(0 <= count && count < CACHE.length) {
            /**
             * Return
             */
            return CACHE[count];
        }
        else {
            /**
             * Return
             */
            return new Count8(count);
        }
    }

    /**
     * Converts an {@code Integer} into an {@code Count8}.
     *
     * @param intValue
     *     The integer object.
     *
     * @return
     *     The new instance.
     */
    public static PbOptional<Count8> fromInt(PbOptional<Integer> intValue)
    {
        /**
         * Check
         */
        PbArguments.checkNotNull(intValue, "intValue");
        /**
         * Check if val is missing.
         */
        if(!intValue.isPresent()) {
            /**
             * Return
             */
            return PbOptional.empty();
        }
        /**
         * Build a new count8.
         */
        else {
            /**
             * Create
             */
            final int intVal = intValue.get();
            /**
             * Return
             */
            return Count8.fromInt(intVal);
        }
    }

    /**
     * Converts an {@code int} into an {@code Count8}.
     *
     * @param intValue
     *     The int.
     *
     * @return
     *     The new instance.
     */
    public static PbOptional<Count8> fromInt(int intValue)
    {
        /**
         * Check
         */
        if(!isOk(intValue)) {
            /**
             * Return
             */
            return PbOptional.empty();
        }
        /**
         * Build a new count8.
         */
        else {
            /**
             * Return
             */
            return PbOptional.of(Count8.valueOf(intValue));
        }
    }

    /**
     * Checks if the input integer can be stored as {@code Count8}.
     *
     * @param count
     *     The integer.
     *
     * @return
     *     {@code true} if an instance can be created from this integer, otherwise {@code false}.
     */
    public static boolean isOk(int count)
    {
        // The range 0 to 255 matches the 256 cache entries, so valueOf only reaches the
        // constructor for values out of range and then throws.
        return 0 <= count && count <= 255;
    }

    /** Holds the count. */
    final private int value;

    /**
     * Constructor from count.
     *
     * A check of count allows positive interger.
     */
    private Count8(int count)
    {
        // This throws for every value outside 0 to 255, because every valid value is already
        // served from the cache.
        if(!Count8.isOk(count)) {
            // fromInt returns empty for these values instead of throwing.
            throw new IllegalArgumentException("Invalid count: " + count);
        }
        // The value is within 0 to 255 from here on.
        this.value = count;
    }

    /**
     * Returns {@code true} if {@code intValue() == 0}.
     *
     * @return
     *     {@code true} if {@code intValue() == 0}, otherwise {@code false}.
     */
    public boolean isZero()
    {
        /**
         * Return
         */
        return this.value == 0;
    }

    /**
     * Returns the count as int.
     *
     * @return
     *     The count as int.
     */
    public int intValue()
    {
        /**
         * Return
         */
        return this.value;
    }

    /**
     * The value is the hash, which is consistent with equals.
     */
    @Override
    public int hashCode()
    {
        /**
         * Return
         */
        return value;
    }

    /**
     * Every valid value has a single cached instance, but equals still compares the value so that
     * it works for any instance.
     */
    @Override
    public boolean equals(Object obj)
    {
        // Same instance, so trivially equal.
        if(this == obj) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false.
        if(!(obj instanceof Count8)) {
            return false;
        }
        // Two counts are equal exactly when their values are equal.
        Count8 other = (Count8)obj;
        // The value is the only state that is compared.
        if(this.value != other.value) {
            return false;
        }
        // All state matched.
        return true;
    }

    /**
     * The text is the plain decimal value, from "0" to "255".
     */
    @Override
    public String toString()
    {
        /**
         * Return
         */
        return Integer.toString(this.value);
    }

    /**
     * A null argument throws NullPointerException when its value is read.
     */
    @Override
    public int compareTo(Count8 o)
    {
        /**
         * Compare
         */
        return PbIntegers.compare(this.value, o.value);
    }
}
