package de.galberex.base;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbErrorable;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;

/**
 * Count storage class.
 */
public final class Count implements Comparable<Count>
{
    /**
     * A cache with the smallest values.
     */
    final private static Count[] CACHE = new Count[255];

    static {
        /**
         * Fill the cache.
         */
        for(int i = 0; i < CACHE.length; i++) {
            /**
             * Create
             */
            CACHE[i] = new Count(i);
        }
    }

    /**
     * Converts an {@code int} into an {@code Count}.
     *
     * @param count
     *     The count.
     *
     * @return
     *     The new instance.
     */
    public static Count valueOf(int count)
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
            return new Count(count);
        }
    }

    /**
     * Converts an {@code int} into an {@code Count}.
     *
     * @param intValue
     *     The integer object.
     *
     * @return
     *     The new instance.
     */
    public static PbErrorable<Count> asErrorable(PbOptional<Integer> intValue)
    {
        /**
         * Convert
         */
        final PbOptional<Count> count = fromInt(intValue);
        /**
         * Return
         */
        return PbErrorable.ofOptional(count);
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
    public static PbOptional<Count> fromString(PbOptional<String> str)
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
             * Parse to integer.
             */
            try {
                /**
                 * Create
                 */
                final int intValue = new Integer(str.get());
                /**
                 * Return
                 */
                return Count.fromInt(intValue);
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
     *     If str is a valid true string, a new instance otherwise an empty optional.
     */
    public static PbOptional<Count> fromString(String str)
    {
        /**
         * Pass
         */
        return Count.fromString(PbOptional.of(str));
    }

    /**
     * Converts an {@code int} into an {@code Count}.
     *
     * @param intValue
     *     The integer object.
     *
     * @return
     *     The new instance.
     */
    public static PbOptional<Count> fromInt(PbOptional<Integer> intValue)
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
         * Build a new count.
         */
        else {
            /**
             * Create
             */
            final int intVal = intValue.get();
            /**
             * Return
             */
            return Count.fromInt(intVal);
        }
    }

    /**
     * Converts an {@code int} into an {@code Count}.
     *
     * @param intValue
     *     The int.
     *
     * @return
     *     The new instance.
     */
    public static PbOptional<Count> fromInt(int intValue)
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
         * Build a new count.
         */
        else {
            /**
             * Return
             */
            return PbOptional.of(valueOf(intValue));
        }
    }

    /**
     * Returns a count from an increment.
     *
     * @param value
     *     The increment to be converted.
     *
     * @return
     *     The new instance.
     */
    public static Count fromIncrement(Increment value)
    {
        /**
         * Check
         */
        PbArguments.checkNotNull(value, "value");
        /**
         * Return
         */
        return Count.valueOf(value.intValue());
    }

    /**
     * Returns a count from an optional increment.
     *
     * @param value
     *     The optional increment object.
     *
     * @return
     *     The new instance.
     */
    public static Count fromIncrement(PbOptional<Increment> value)
    {
        /**
         * Check
         */
        PbArguments.checkNotNull(value, "value");
        /**
         * Check if val is missing.
         */
        if(!value.isPresent()) {
            /**
             * Return
             */
            return Count.valueOf(0);
        }
        /**
         * Build a new count.
         */
        else {
            /**
             * Return
             */
            return Count.fromIncrement(value.get());
        }
    }

    /**
     * Returns a count from an optional increment.
     *
     * @param value
     *     The optional increment object.
     *
     * @return
     *     The new instance.
     */
    public static PbDefaultable<Count> fromIncrement(PbDefaultable<PbOptional<Increment>> value)
    {
        /**
         * Check
         */
        PbArguments.checkNotNull(value, "value");
        /**
         * Check if val is missing.
         */
        if(value.isDefault()) {
            /**
             * Return
             */
            return PbDefaultable.getDefault();
        }
        /**
         * Build a new count.
         */
        else {
            /**
             * Return
             */
            return PbDefaultable.of(Count.fromIncrement(value.get()));
        }
    }

    /**
     * Checks if the input integer can be stored as {@code Count} members.
     *
     * @param str
     *     The integer as string.
     *
     * @return
     *     {@code true} if an instance can be created from this integer, otherwise {@code false}.
     */
    public static boolean isOk(String str)
    {
        /**
         * Check
         */
        PbArguments.checkNotNull(str, "str");
        /**
         * Parse str to int.
         */
        try {
            /**
             * Create the int.
             */
            final int value = new Integer(str);
            /**
             * Return
             */
            return isOk(value);
        }
        catch(NumberFormatException e) {
            /**
             * Return
             */
            return false;
        }
    }

    /**
     * Checks if the input integer can be stored as {@code Count} members.
     *
     * @param count
     *     The integer.
     *
     * @return
     *     {@code true} if an instance can be created from this integer, otherwise {@code false}.
     */
    public static boolean isOk(int count)
    {
        /**
         * 0 and positive values are valid.
         */
        return count >= 0;
    }

    /** Holds the count. */
    final private int value;

    /**
     * Constructor from count.
     *
     * A check of count allows positive interger.
     */
    private Count(int count)
    {
        /**
         * Check
         */
        if(!isOk(count)) {
            // Only values from 0 upward are allowed; valueOf with a negative number fails here,
            // while fromInt returns empty instead.
            throw new IllegalArgumentException("Invalid count: " + count);
        }
        /**
         * Member.
         */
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
     * The value itself is the hash, which is consistent with equals comparing only the value.
     */
    @Override
    public int hashCode()
    {
        /**
         * Return
         */
        return this.value;
    }

    /**
     * Values 0 to 254 share one instance from the cache, but larger values are new objects, so
     * compare with equals, never with ==.
     */
    @Override
    public boolean equals(Object obj)
    {
        // Same instance, so trivially equal.
        if(this == obj) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false.
        if(!(obj instanceof Count)) {
            return false;
        }
        // Two counts are equal exactly when their int values are equal.
        Count other = (Count)obj;
        // The value is the only state, so it is the only thing compared.
        if(this.value != other.value) {
            return false;
        }
        // All state matched.
        return true;
    }

    /**
     * The text is the plain decimal value, for example 42 gives "42".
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
    public int compareTo(Count o)
    {
        /**
         * Compare
         */
        return PbIntegers.compare(this.value, o.value);
    }
}
