/*
 * Wraps an int that is at least 1. Values 1 to 255 come from a prebuilt cache, so `valueOf` hands
 * out shared objects for them and builds new ones above that range. The `fromInt` and `fromCount`
 * factories turn plain ints, optional ints and unsigned counts into an optional positive value,
 * with zero, negative or absent input giving empty. The private constructor throws for anything
 * below 1, so no instance can hold such a value. Equality, hashing and ordering look only at the
 * wrapped int.
 */
package de.galberex.pb;

public final class PbIntPositive implements Comparable<PbIntPositive> {

    /**
     * Holds 255 shared instances, where slot i holds the value i + 1: slot 0 holds 1 and slot 254
     * holds 255.
     */
    private static final PbIntPositive[] CACHE = new PbIntPositive[0xFF];

    static {
        // The cache is filled while the class is initialised, before any factory can run.
        for (int i = 0; i < CACHE.length; i++) {
            CACHE[i] = new PbIntPositive(i + 1);
        }
    }

    /**
     * Must stay below the static block: static initialisers run in textual order, so an earlier
     * declaration would read CACHE[0] while it is still null.
     */
    public static final PbIntPositive MIN_VALUE = CACHE[0];
    public static final PbIntPositive MAX_VALUE = new PbIntPositive(Integer.MAX_VALUE);

    /**
     * For example, 3 passes the range check and returns CACHE[2], while 300 builds a new object. A
     * value of 0 or below falls through to the constructor, which throws IllegalArgumentException,
     * so callers with unchecked input should use `fromInt`.
     */
    public static PbIntPositive valueOf(int increment) {
        if (0 < increment && increment <= CACHE.length) {
            return CACHE[increment - 1];
        }

        return new PbIntPositive(increment);
    }

    public static PbOptional<PbIntPositive> fromInt(PbOptional<Integer> intValue) {
        PbArguments.checkNotNull(intValue, "intValue");

        if (!intValue.isPresent()) {
            return PbOptional.empty();
        }

        return fromInt(intValue.get().intValue());
    }

    /**
     * Unlike `valueOf`, this rejects values below 1 by returning empty instead of throwing.
     */
    public static PbOptional<PbIntPositive> fromInt(int intValue) {
        if (!isOk(intValue)) {
            return PbOptional.empty();
        }

        return PbOptional.of(valueOf(intValue));
    }

    /**
     * A count can never be negative, so every nonzero count is at least 1 and is accepted by
     * `valueOf`. Zero has no positive counterpart and becomes empty.
     */
    public static PbOptional<PbIntPositive> fromCount(PbIntUnsigned value) {
        PbArguments.checkNotNull(value, "value");

        if (value.intValue() == 0) {
            return PbOptional.empty();
        }

        return PbOptional.of(valueOf(value.intValue()));
    }

    /**
     * A default input is passed through as default and is not converted to empty.
     */
    public static PbDefaultable<PbOptional<PbIntPositive>> fromCount(PbDefaultable<PbIntUnsigned> value) {
        PbArguments.checkNotNull(value, "value");

        if (value.isDefault()) {
            return PbDefaultable.getDefault();
        }

        return PbDefaultable.of(fromCount(value.get()));
    }

    public static boolean isOk(int increment) {
        return increment >= 1;
    }

    private PbIntPositive(int increment) {
        if (!isOk(increment)) {
            throw new IllegalArgumentException("Invalid increment: " + increment);
        }

        this.value = increment;
    }


    /********************************************************************************************
     * final fields
     ********************************************************************************************/

    private final int value;


    /********************************************************************************************
     * methods
     ********************************************************************************************/

    /**
     * Indicates whether the intValue equals the numerical value one.
     *
     * @return <code>true</code> if the intValue equals <code>1</code> or <code>false</code> if not
     */
    public boolean isOne() {
        return value == 1;
    }

    /**
     * Returns the numerical value as an <code>int</code>.
     *
     * @return the value as an <code>int</code>.
     */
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
        // The identity check is only a shortcut: values above 255 are not cached, so two calls to
        // `valueOf(300)` give distinct objects that are still equal here.
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof PbIntPositive)) {
            return false;
        }

        PbIntPositive other = (PbIntPositive) obj;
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
    public int compareTo(PbIntPositive o) {
        // Delegates to `PbIntegers.compare` on the two wrapped ints.
        return PbIntegers.compare(value, o.value);
    }

}
