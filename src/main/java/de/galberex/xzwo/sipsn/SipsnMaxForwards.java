/*
 * Holds a value that isOk accepts, from 0 to 255. valueOf serves 0 to 99 from a prebuilt cache, so
 * those values share one instance each, and builds a new object for larger values. The constructor
 * throws IllegalArgumentException for anything out of range. fromInt returns an empty optional
 * instead of throwing. Equality compares the int, so cached and uncached objects with the same
 * value are equal.
 */
package de.galberex.xzwo.sipsn;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;

public final class SipsnMaxForwards implements Comparable<SipsnMaxForwards> {

    /**
     * Filled in the static block below; every index from 0 to 99 passes checkOk, so building the
     * cache cannot throw.
     */
    private final static SipsnMaxForwards[] CACHE = new SipsnMaxForwards[100];
    static {
        for (int i = 0; i < CACHE.length; ++i) {
            CACHE[i] = new SipsnMaxForwards(i);
        }
    }

    private final int value;

    /* PUBLIC_STATIC_METHODS_AND_CONSTRUCTORS_BY_ALPHA */

    public static SipsnMaxForwards valueOf(final int maxForwards) {

        // new SipsnMaxForwards
        if ((0 <= maxForwards) && (maxForwards < CACHE.length)) {
            return CACHE[maxForwards];
        }

        return new SipsnMaxForwards(maxForwards);
    }

    public static PbOptional<SipsnMaxForwards> fromInt(final PbOptional<Integer> intValue) {

        PbArguments.checkNotNull(intValue, "intValue");

        if (!intValue.isPresent()) {
            return PbOptional.empty();
        }

        // The cast unboxes the Integer; presence was checked just above.
        return fromInt((int)intValue.get());
    }

    public static PbOptional<SipsnMaxForwards> fromInt(final int intValue) {

        // isOk
        if (!isOk(intValue)) {
            return PbOptional.empty();
        }

        return PbOptional.of(valueOf(intValue));
    }

    public static boolean isOk(final int maxForwards) {

        return (maxForwards >= 0) && (maxForwards <= 255);
    }

    /* PRIVATE_CONSTRUCTORS_BY_ALPHA */

    private SipsnMaxForwards(final int maxForwards) {

        this.checkOk(maxForwards);

        this.value = maxForwards;
    }

    /* PUBLIC_METHODS_BY_ALPHA */

    public int intValue() {

        return value;
    }

    @Override
    public int hashCode() {

        // The value itself is the hash, so equal values hash alike.
        return value;
    }

    @Override
    public boolean equals(final Object obj) {

        if (this == obj) {
            return true;
        }

        if (!(obj instanceof SipsnMaxForwards)) {
            return false;
        }

        final SipsnMaxForwards other = (SipsnMaxForwards)obj;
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
    public int compareTo(final SipsnMaxForwards o) {

        // compare
        return PbIntegers.compare(value, o.value);
    }

    /* PRIVATE_METHODS_BY_ALPHA */

    private void checkOk(final int maxForwards) {

        // isOk
        if (!isOk(maxForwards)) {
            throw new IllegalArgumentException("Invalid sipsn max forwards: " + maxForwards);
        }
    }
}
