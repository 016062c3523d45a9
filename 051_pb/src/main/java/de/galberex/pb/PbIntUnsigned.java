/*
 * Wraps an int that is zero or greater and counts something. Values 0 to 254 come from a shared
 * cache, and larger values are built on demand by the checking private constructor. The factories
 * accept ints, optional ints and strings, and return an empty optional for negative, absent or
 * unparsable input. The `fromIncrement` factories convert `PbIntPositive` back, with an absent
 * positive value mapped to zero. Equality, hashing and ordering use only the int.
 */
package de.galberex.pb;

public final class PbIntUnsigned implements Comparable<PbIntUnsigned> {

    /**
     * Holds 255 shared instances, where slot i holds the value i, so 0 to 254 are cached.
     */
    private static final PbIntUnsigned[] CACHE = new PbIntUnsigned[0xFF];

    static {
        // Runs during class initialisation, so the cache is full before any factory reads it.
        for (int i = 0; i < CACHE.length; i++) {
            CACHE[i] = new PbIntUnsigned(i);
        }
    }

    /**
     * For example, 254 returns CACHE[254] and 255 builds a new object. A negative value reaches
     * the constructor and throws IllegalArgumentException.
     */
    public static PbIntUnsigned valueOf(int count) {
        if (0 <= count && count < CACHE.length) {
            return CACHE[count];
        }

        return new PbIntUnsigned(count);
    }

    /**
     * Negative or absent input reaches `PbErrorable.ofOptional` as an empty optional.
     */
    public static PbErrorable<PbIntUnsigned> asErrorable(PbOptional<Integer> intValue) {
        return PbErrorable.ofOptional(fromInt(intValue));
    }

    /**
     * Parsing and range checking are separate steps. For example, "-5" parses but `fromInt`
     * rejects it, while "abc" or a number beyond the int range throws NumberFormatException, which
     * is turned into empty. Both cases return empty.
     */
    public static PbOptional<PbIntUnsigned> fromString(PbOptional<String> str) {
        PbArguments.checkNotNull(str, "str");

        if (!str.isPresent()) {
            return PbOptional.empty();
        }

        try {
            Integer intValue = new Integer(str.get());
            return fromInt(intValue.intValue());
        } catch (NumberFormatException exception) {
            return PbOptional.empty();
        }
    }

    public static PbOptional<PbIntUnsigned> fromString(String str) {
        return fromString(PbOptional.of(str));
    }

    public static PbOptional<PbIntUnsigned> fromInt(PbOptional<Integer> intValue) {
        PbArguments.checkNotNull(intValue, "intValue");

        if (!intValue.isPresent()) {
            return PbOptional.empty();
        }

        return fromInt(intValue.get().intValue());
    }

    /**
     * Unlike `valueOf`, this rejects negative values by returning empty instead of throwing.
     */
    public static PbOptional<PbIntUnsigned> fromInt(int intValue) {
        if (!isOk(intValue)) {
            return PbOptional.empty();
        }

        return PbOptional.of(valueOf(intValue));
    }

    /**
     * Any positive value is also a valid count, so `valueOf` cannot throw here.
     */
    public static PbIntUnsigned fromIncrement(PbIntPositive value) {
        PbArguments.checkNotNull(value, "value");
        return valueOf(value.intValue());
    }

    /**
     * Together with `PbIntPositive.fromCount`, which maps zero to empty, this round-trips. Empty
     * becomes 0 and 0 becomes empty, while n becomes n for every n of 1 or more.
     */
    public static PbIntUnsigned fromIncrement(PbOptional<PbIntPositive> value) {
        PbArguments.checkNotNull(value, "value");

        if (!value.isPresent()) {
            return valueOf(0);
        }

        return fromIncrement(value.get());
    }

    /**
     * A default input stays default and is not converted to zero.
     */
    public static PbDefaultable<PbIntUnsigned> fromIncrement(PbDefaultable<PbOptional<PbIntPositive>> value) {
        PbArguments.checkNotNull(value, "value");

        if (value.isDefault()) {
            return PbDefaultable.getDefault();
        }

        return PbDefaultable.of(fromIncrement(value.get()));
    }

    /**
     * Applies the same parse-then-check rule as `fromString`, so "0" gives true while "-1" and
     * "abc" give false. A null string is rejected by the argument check.
     */
    public static boolean isOk(String str) {
        PbArguments.checkNotNull(str, "str");

        try {
            return isOk(new Integer(str).intValue());
        } catch (NumberFormatException exception) {
            return false;
        }
    }

    public static boolean isOk(int count) {
        return count >= 0;
    }

    private PbIntUnsigned(int count) {
        if (!isOk(count)) {
            throw new IllegalArgumentException("Invalid count: " + count);
        }

        this.value = count;
    }


    /********************************************************************************************
     * final fields
     ********************************************************************************************/

    private final int value;


    /********************************************************************************************
     * methods
     ********************************************************************************************/

    /**
     * Indicates whether the count is zero.
     */
    public boolean isZero() {
        return value == 0;
    }

    public int intValue() {
        return value;
    }


    /********************************************************************************************
     * overridden methods
     ********************************************************************************************/

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        // The identity check is only a shortcut, because counts of 255 and above are separate
        // objects for equal values.
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof PbIntUnsigned)) {
            return false;
        }

        PbIntUnsigned other = (PbIntUnsigned) obj;
        if (value != other.value) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }

    @Override
    public int compareTo(PbIntUnsigned o) {
        return PbIntegers.compare(value, o.value);
    }

}
