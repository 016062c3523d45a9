/*
 * Wraps a long that must be at least 1. Instances come only from the static methods. valueOf
 * shares one instance for each value from 1 to 255 and builds a new one above that. fromLong and
 * asErrorable test isOk first, so a bad value gives an empty optional or an error instead of an
 * exception. Equality, hashing and ordering use only the wrapped value, so a cached instance and a
 * new one with the same value are equal.
 */
package de.galberex.base;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbErrorable;
import de.galberex.pb.PbLongs;
import de.galberex.pb.PbOptional;

public final class Increment64
implements Comparable<Increment64> {

    /**
     * Slot i holds the instance for value i + 1, so CACHE[0] is 1 and CACHE[254] is 255.
     */
    private static final Increment64[] CACHE = new Increment64[255];
    public static final Increment64 MAX_VALUE = new Increment64(Long.MAX_VALUE);

    static {
        for (int i = 0; i < CACHE.length; i++) {
            CACHE[i] = new Increment64(i + 1);
        }
    }

    public static Increment64 valueOf(long increment) {
        // Example: 255 maps to CACHE[254], and 256 gets a new instance. 0 or any negative value
        // reaches the constructor and throws IllegalArgumentException.
        if (0 < increment && increment <= CACHE.length) {
            return CACHE[(int) (increment - 1)];
        } else {
            return new Increment64(increment);
        }
    }

    public static PbOptional<Increment64> fromLong(PbOptional<Long> longValue) {
        PbArguments.checkNotNull(longValue, "longValue");

        if (!longValue.isPresent()) {
            return PbOptional.empty();
        } else {
            // Unboxes into the long overload, so the same isOk test decides.
            return fromLong(longValue.get());
        }
    }

    public static PbOptional<Increment64> fromLong(long intValue) {
        if (!Increment64.isOk(intValue)) {
            return PbOptional.empty();
        } else {
            return PbOptional.of(valueOf(intValue));
        }
    }

    public static PbErrorable<Increment64> asErrorable(long longValue) {
        if (!Increment64.isOk(longValue)) {
            return PbErrorable.error();
        } else {
            return PbErrorable.of(valueOf(longValue));
        }
    }

    public static boolean isOk(long increment) {
        return increment >= 1;
    }

    private final long value;

    /**
     * Enforces the at-least-1 rule, covering the cached instances as well as any instance valueOf
     * creates.
     */
    private Increment64(long increment) {
        if (!isOk(increment)) {
            throw new IllegalArgumentException("Invalid increment: " + increment);
        }

        value = increment;
    }

    public boolean isOne() {
        return value == 1;
    }

    public long longValue() {
        return value;
    }

    @Override
    public int hashCode() {
        return PbLongs.hashCode(value);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof Increment64)) {
            return false;
        }

        Increment64 other = (Increment64) obj;
        if (value != other.value) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return Long.toString(value);
    }

    @Override
    public int compareTo(Increment64 o) {
        return PbLongs.compare(value, o.value);
    }
}
