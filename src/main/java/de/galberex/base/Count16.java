package de.galberex.base;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;

/**
 * The Count16 implementation.
 */
public final class Count16 implements Comparable<Count16>
{
    /**
     * A cache with the smallest values.
     */
    final private static Count16[] CACHE = new Count16[255];

    static {
        /**
         * Fill the cache.
         */
        for(int i = 0; i < CACHE.length; i++) {
            /**
             * Create
             */
            CACHE[i] = new Count16(i);
        }
    }

    /**
     * Creates an {@code Count16} from an {@code int}.
     *
     * @param count
     *     The count as int.
     *
     * @return
     *     The new instance.
     */
    public static Count16 valueOf(int count)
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
            return new Count16(count);
        }
    }

    /**
     * Converts an {@code Integer} into an {@code Count16}.
     *
     * @param intValue
     *     The integer object.
     *
     * @return
     *     The new instance.
     */
    public static PbOptional<Count16> fromInt(PbOptional<Integer> intValue)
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
         * Build a new count16.
         */
        else {
            /**
             * Create
             */
            final int intVal = intValue.get();
            /**
             * Return
             */
            return Count16.fromInt(intVal);
        }
    }

    /**
     * Converts an {@code int} into an {@code Count16}.
     *
     * @param intValue
     *     The int.
     *
     * @return
     *     The new instance.
     */
    public static PbOptional<Count16> fromInt(int intValue)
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
         * Build a new count16.
         */
        else {
            /**
             * Return
             */
            return PbOptional.of(Count16.valueOf(intValue));
        }
    }

    /**
     * Checks if the input integer can be stored as {@code Count16}.
     *
     * @param count
     *     The integer.
     *
     * @return
     *     {@code true} if an instance can be created from this integer, otherwise {@code false}.
     */
    public static boolean isOk(int count)
    {
        // The allowed range is 0 to 0xFFFF, that is 0 to 65535, so 65536 or -1 is rejected.
        return 0 <= count && count <= 0xFFFF;
    }

    /** Holds the count. */
    final private int value;

    /**
     * Constructor from count.
     *
     * A check of count allows positive interger.
     */
    private Count16(int count)
    {
        // valueOf reaches this check for every value outside the cache of 0 to 254, so out of
        // range input throws here.
        if(!Count16.isOk(count)) {
            // fromInt returns empty for these values instead of throwing.
            throw new IllegalArgumentException("Invalid count: " + count);
        }
        // The value is within 0 to 65535 from here on.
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
     * Only 0 to 254 come from the cache; larger values are separate objects, so use equals.
     */
    @Override
    public boolean equals(Object obj)
    {
        // Same instance, so trivially equal.
        if(this == obj) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false.
        if(!(obj instanceof Count16)) {
            return false;
        }
        // Two counts are equal exactly when their values are equal.
        Count16 other = (Count16)obj;
        // The value is the only state that is compared.
        if(this.value != other.value) {
            return false;
        }
        // All state matched.
        return true;
    }

    /**
     * The text is the plain decimal value.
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
    public int compareTo(Count16 o)
    {
        /**
         * Compare
         */
        return PbIntegers.compare(this.value, o.value);
    }
}
