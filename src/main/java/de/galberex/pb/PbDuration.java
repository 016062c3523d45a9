/*
 * Wraps a non-negative int as an immutable duration value; valueOf, fromInt and the private
 * constructor all go through isOk, so no instance ever holds a negative number. valueOf throws on
 * negative input, while both fromInt variants return empty instead, and sub clamps at zero rather
 * than going below it.
 */
package de.galberex.pb;

/**
 * A non-negative duration whose unit is chosen by the caller (milliseconds, seconds or minutes,
 * as the name of the field or method holding it says). The 64 bit variant is
 * {@link PbDuration64}.
 */
public final class PbDuration implements Comparable<PbDuration> {

    /**
     * Shared instances for 0..99, filled once when the class loads; equal values above 99 may be
     * different objects, so compare with equals, not ==.
     */
    private static final PbDuration[] CACHE = new PbDuration[100];

    static {
        for (int i = 0; i < CACHE.length; i++) {
            CACHE[i] = new PbDuration(i);
        }
    }

    /**
     * @throws IllegalArgumentException if duration is negative.
     */
    public static PbDuration valueOf(int duration) {
        // A negative argument falls through to the constructor, whose checkOk throws
        // IllegalArgumentException.
        if (0 <= duration && duration < CACHE.length) {
            return CACHE[duration];
        } else {
            return new PbDuration(duration);
        }
    }

    public static PbOptional<PbDuration> fromInt(PbOptional<Integer> intValue) {
        PbArguments.checkNotNull(intValue, "intValue");

        if (!intValue.isPresent()) {
            return PbOptional.empty();
        }

        return fromInt(intValue.get().intValue());
    }

    public static PbOptional<PbDuration> fromInt(int intValue) {
        if (!isOk(intValue)) {
            return PbOptional.empty();
        }

        return PbOptional.of(valueOf(intValue));
    }

    public static boolean isOk(int duration) {
        return duration >= 0;
    }

    private final int value;

    private PbDuration(int duration) {
        checkOk(duration);

        this.value = duration;
    }

    public int intValue() {
        return value;
    }

    public long longValue() {
        return value;
    }

    public PbDuration sub(PbDuration duration) {
        PbArguments.checkNotNull(duration, "duration");

        return sub(duration.intValue());
    }

    public PbDuration sub(int duration) {
        checkOk(duration);

        // Both operands are at least 0, so the difference cannot overflow; a result at or below 0
        // is clamped, for example 5 minus 8 gives the cached 0.
        if (value - duration > 0) {
            return valueOf(value - duration);
        } else {
            return valueOf(0);
        }
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof PbDuration)) {
            return false;
        }

        PbDuration other = (PbDuration) obj;

        return value == other.value;
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }

    @Override
    public int compareTo(PbDuration o) {
        return PbIntegers.compare(value, o.value);
    }

    private void checkOk(int duration) {
        if (!isOk(duration)) {
            throw new IllegalArgumentException("Invalid duration: " + duration);
        }
    }

}
