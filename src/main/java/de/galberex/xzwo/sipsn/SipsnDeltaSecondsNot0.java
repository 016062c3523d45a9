/*
 * Holds a strictly positive number of seconds as an immutable value that compares numerically.
 * Values 1 to 100 are created once at class load and shared by valueOf; any other valid value gets
 * a new instance, so equals must be used rather than identity. fromInt returns an empty optional
 * for zero or negative input, whereas valueOf and the constructor throw IllegalArgumentException.
 */
package de.galberex.xzwo.sipsn;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;

public final class SipsnDeltaSecondsNot0 implements Comparable<SipsnDeltaSecondsNot0> {

    private static final SipsnDeltaSecondsNot0[] CACHE;
    static {
        CACHE = new SipsnDeltaSecondsNot0[100];
        for (int i = 0; i < CACHE.length; i++) {
            // Slot i holds value i + 1, so slots 0 to 99 cover 1 to 100; building value i would
            // fail at slot 0 because 0 is rejected by isOk.
            CACHE[i] = new SipsnDeltaSecondsNot0(i + 1);
        }
    }

    public static SipsnDeltaSecondsNot0 valueOf(int seconds) {
        // e.g. valueOf(100) satisfies 100 <= 100 and returns CACHE[99]; valueOf(101) gets a new
        // instance, and 0 or a negative value reaches the constructor and throws.
        if (0 < seconds && seconds <= CACHE.length) {
            return CACHE[seconds - 1];
        } else {
            return new SipsnDeltaSecondsNot0(seconds);
        }
    }

    public static PbOptional<SipsnDeltaSecondsNot0> fromInt(PbOptional<Integer> intValue) {
        PbArguments.checkNotNull(intValue, "intValue");

        if (!intValue.isPresent()) {
            return PbOptional.empty();
        }
        return fromInt(intValue.get());
    }

    public static PbOptional<SipsnDeltaSecondsNot0> fromInt(int intValue) {
        if (isOk(intValue)) {
            return PbOptional.of(valueOf(intValue));
        } else {
            return PbOptional.empty();
        }
    }

    public final static boolean isOk(int value) {
        // Zero is rejected, unlike the sibling class that allows it.
        return value > 0;
    }

    private final int value;

    private SipsnDeltaSecondsNot0(int value) {
        checkOk(value);
        this.value = value;
    }

    public int intValue() {
        return value;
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
        if (!(obj instanceof SipsnDeltaSecondsNot0)) {
            return false;
        }
        SipsnDeltaSecondsNot0 other = (SipsnDeltaSecondsNot0) obj;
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
    public int compareTo(SipsnDeltaSecondsNot0 o) {
        return PbIntegers.compare(value, o.value);
    }

    private void checkOk(int value) {
        if (!isOk(value)) {
            throw new IllegalArgumentException("Invalid sipsn delta seconds: " + value);
        }
    }

}
