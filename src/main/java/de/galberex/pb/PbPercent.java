/*
 * Holds an integer percentage limited to 0..100. All 101 valid values are created once at class
 * load, and valueOf hands out those shared instances. fromInt converts unchecked ints into an
 * optional that is empty when the value is out of range.
 */
package de.galberex.pb;

import static de.galberex.pb.PbArguments.checkNotNull;

public final class PbPercent implements Comparable<PbPercent> {

    /**
     * The index equals the percent, so CACHE[50] is the instance for 50.
     */
    private static final PbPercent[] CACHE = new PbPercent[101];

    static {
        for (int i = 0; i < CACHE.length; i++) {
            CACHE[i] = new PbPercent(i);
        }
    }

    /**
     * Counts 0..100 return the cached instance. Any other count reaches the constructor, which
     * throws IllegalArgumentException; valueOf(-1) is one example.
     */
    public static PbPercent valueOf(int count) {
        if ((0 <= count)
                && (count < CACHE.length)) {
            return CACHE[count];
        }
        return new PbPercent(count);
    }

    public static PbOptional<PbPercent> fromInt(PbOptional<Integer> intValue) {
        checkNotNull(intValue, "intValue");
        // An empty input stays empty, and a present one gets the same range check as the int
        // overload.
        if (!intValue.isPresent()) {
            return PbOptional.empty();
        }
        return fromInt(intValue.get());
    }

    public static PbOptional<PbPercent> fromInt(int intValue) {
        // Out-of-range ints give empty rather than throwing: fromInt(101) is empty and
        // fromInt(100) is present.
        if (!isOk(intValue)) {
            return PbOptional.empty();
        }
        return PbOptional.of(valueOf(intValue));
    }

    public static boolean isOk(int count) {
        return (0 <= count) && (count <= 100);
    }

    private final int value;

    private PbPercent(int count) {
        if (!isOk(count)) {
            throw new IllegalArgumentException(
                    "Invalid count: " + count);
        }
        this.value = count;
    }

    public boolean isZero() {
        return value == 0;
    }

    public int intValue() {
        return value;
    }

    @Override
    public int hashCode() {
        // The value itself serves as the hash, which fits equals because that compares only the
        // value.
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PbPercent)) {
            return false;
        }
        PbPercent other = (PbPercent) obj;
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
    public int compareTo(PbPercent o) {
        // Orders by numeric value, so 5 sorts before 50.
        return PbIntegers.compare(value, o.value);
    }
}
