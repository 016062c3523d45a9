/*
 * Immutable triple of values in which only value0 may be null. value1 and value2 are checked in
 * the constructor, so equals and hashCode need null handling for value0 alone. store writes the
 * three values under fixed keys, and toString prints that store.
 */
package de.galberex.base;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;

public final class Triplet<V0, V1, V2> {

    // Public Methods ******************************************************************************

    /**
    * @param value0
    *     The value0 can be {@code null}.
    * @param value1
    *     The value1 cannot be {@code null}.
    * @param value2
    *     The value2 cannot be {@code null}.
    */
    public static <V0, V1, V2> Triplet<V0, V1, V2> newInstance(V0 value0, V1 value1, V2 value2) {
        return new Triplet<V0, V1, V2>(value0, value1, value2);
    }

    public V0 getValue0() {
        return value0;
    }

    public V1 getValue1() {
        return value1;
    }

    public V2 getValue2() {
        return value2;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Objects.hashCode maps a null value0 to 0.
        result = prime * result + java.util.Objects.hashCode(value0);
        result = prime * result + value1.hashCode();
        result = prime * result + value2.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // Type arguments are erased, so triplets with equal values compare equal whatever their
        // declared types.
        if (!(obj instanceof Triplet<?, ?, ?>)) {
            return false;
        }

        Triplet<?, ?, ?> other = (Triplet<?, ?, ?>) obj;

        if (!java.util.Objects.equals(value0, other.value0)) {
            return false;
        }

        if (!value1.equals(other.value1)) {
            return false;
        }

        if (!value2.equals(other.value2)) {
            return false;
        }

        return true;
    }

    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // A null value0 is passed on to setValue unchanged.
        storeBuilder.setValue("value0", value0);
        storeBuilder.setValue("value1", value1);
        storeBuilder.setValue("value2", value2);
        return storeBuilder.build();
    }

    @Override
    public String toString() {
        return store().toString();
    }

    // Private Methods *****************************************************************************

    private Triplet(V0 value0, V1 value1, V2 value2) {
        // These checks let hashCode and equals call methods on value1 and value2 without null
        // tests.
        PbArguments.checkNotNull(value1, "value1");
        PbArguments.checkNotNull(value2, "value2");
        this.value0 = value0; // the generic type V0 can be nullable
        this.value1 = value1;
        this.value2 = value2;
    }

    // Private Fields ******************************************************************************

    private final V0 value0;

    private final V1 value1;

    private final V2 value2;

}
