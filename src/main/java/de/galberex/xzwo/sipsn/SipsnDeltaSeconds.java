/*
 * Holds a non-negative number of seconds as an immutable value that compares numerically. Values 0
 * to 99 are created once at class load and shared by valueOf, while larger values get a new
 * instance each call, so identity comparison is not reliable and equals must be used. fromInt
 * returns an empty optional for negative input, whereas valueOf and the constructor throw
 * IllegalArgumentException.
 */
package de.galberex.xzwo.sipsn;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;

public final class SipsnDeltaSeconds implements Comparable<SipsnDeltaSeconds> {

    /**
     * The slot index equals the value it holds, e.g. CACHE[42] holds 42.
     */
    private static final SipsnDeltaSeconds[] CACHE;
    static {
        CACHE = new SipsnDeltaSeconds[100];
        for (int i = 0; i < CACHE.length; i++) {
            CACHE[i] = new SipsnDeltaSeconds(i);
        }
    }

    public static SipsnDeltaSeconds valueOf(int seconds) {
        // Negative inputs bypass the cache and reach the constructor, which throws.
        if (0 <= seconds && seconds < CACHE.length) {
            return CACHE[seconds];
        } else {
            return new SipsnDeltaSeconds(seconds);
        }
    }

    public static PbOptional<SipsnDeltaSeconds> fromInt(PbOptional<Integer> intValue) {
        PbArguments.checkNotNull(intValue, "intValue");

        if (!intValue.isPresent()) {
            return PbOptional.empty();
        }
        return fromInt(intValue.get());
    }

    public static PbOptional<SipsnDeltaSeconds> fromInt(int intValue) {
        if (isOk(intValue)) {
            return PbOptional.of(valueOf(intValue));
        } else {
            return PbOptional.empty();
        }
    }

    public final static boolean isOk(int value) {
        // Zero is accepted; only negative values fail.
        return value >= 0;
    }

    private final int value;

    private SipsnDeltaSeconds(int value) {
        checkOk(value);
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    @Override
    public int hashCode() {
        // The value itself serves as hash, matching equals on the same field.
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SipsnDeltaSeconds)) {
            return false;
        }
        SipsnDeltaSeconds other = (SipsnDeltaSeconds) obj;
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
    public int compareTo(SipsnDeltaSeconds o) {
        return PbIntegers.compare(value, o.value);
    }

    private void checkOk(int value) {
        if (!isOk(value)) {
            throw new IllegalArgumentException("Invalid sipsn delta seconds: " + value);
        }
    }

}
