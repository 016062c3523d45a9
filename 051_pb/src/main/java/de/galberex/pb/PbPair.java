/*
 * Holds an immutable pair of two values, both required to be non-null. Equality and hashing
 * combine both values in order, so swapping them gives a different pair. toString renders the pair
 * through a two-entry PbStore.
 */
package de.galberex.pb;

import static de.galberex.pb.PbArguments.checkNotNull;

public final class PbPair<V0, V1> {

    // CHECKSTYLE IGNORE HiddenField [5 LINES]
    public static <V0, V1> PbPair<V0, V1> newInstance(V0 value0, V1 value1) {
        return new PbPair<V0, V1>(value0, value1);
    }

    private final V0 value0;

    private final V1 value1;

    // CHECKSTYLE IGNORE HiddenField [5 LINES]
    private PbPair(V0 value0, V1 value1) {
        // Rejecting nulls here lets hashCode and equals call both values without null checks.
        checkNotNull(value0, "value0");
        checkNotNull(value1, "value1");
        this.value0 = value0;
        this.value1 = value1;
    }

    public V0 getValue0() {
        return value0;
    }

    public V1 getValue1() {
        return value1;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Position matters: with 31 as multiplier, (a, b) and (b, a) usually hash differently and
        // never compare equal.
        result = prime * result + value0.hashCode();
        result = prime * result + value1.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PbPair)) {
            return false;
        }
        PbPair<?, ?> other = (PbPair<?, ?>) obj;
        if (!value0.equals(other.value0)) {
            return false;
        }
        if (!value1.equals(other.value1)) {
            return false;
        }
        return true;
    }

    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The store keys "value0" and "value1" name the positions, not the value types.
        storeBuilder.setValue("value0", value0);
        storeBuilder.setValue("value1", value1);
        return storeBuilder.build();
    }

    @Override
    public String toString() {
        return store().toString();
    }
}
