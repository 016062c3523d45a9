package de.galberex.base;

import java.util.NoSuchElementException;
import de.galberex.pb.PbObjects;

/**
 * Strict version of {@link java.util.Optional} with 2 values.
 * The number of items must be {@code 2} and at least one value must be in.
 *
 * @param <T0> a parameter type 0
 * @param <T1> a parameter type 1
 */
public final class AtLeastOneOf<T0, T1> {

    /**
     * Create an {@link AtLeastOneOf} with {@code value0} and no {@code value1}.
     *
     * @param value0 a value
     * @param <T0>   a parameter type 0
     * @param <T1>   a parameter type 1
     * @return an {@link AtLeastOneOf}.
     */
    public static <T0, T1> AtLeastOneOf<T0, T1> ofValue0(T0 value0) {
        // The absent side is stored as null, and the accessors below treat null as "no value".
        return new AtLeastOneOf<>(value0, null);
    }

    /**
     * Create an {@link AtLeastOneOf} with {@code value1} and no {@code value0}.
     *
     * @param value1 a value
     * @param <T0>   a parameter type 0
     * @param <T1>   a parameter type 1
     * @return an {@link AtLeastOneOf}.
     */
    public static <T0, T1> AtLeastOneOf<T0, T1> ofValue1(T1 value1) {
        return new AtLeastOneOf<>(null, value1);
    }

    /**
     * Create an {@link AtLeastOneOf} with {@code value0} and {@code value1}.
     *
     * @param value0 a value
     * @param value1 a value
     * @param <T0>   a parameter type 0
     * @param <T1>   a parameter type 1
     * @return an {@link AtLeastOneOf}.
     */
    public static <T0, T1> AtLeastOneOf<T0, T1> of(T0 value0, T1 value1) {
        return new AtLeastOneOf<>(value0, value1);
    }

    private final T0 value0;
    private final T1 value1;

    /**
     * Constructor.
     *
     * @param value0 the value 0
     * @param value1 the value 1
     */
    private AtLeastOneOf(T0 value0, T1 value1) {
        this.value0 = value0;
        this.value1 = value1;
    }

    /**
     * Returns <code>true</code> if the first value is not <code>null</code>.
     *
     * @return <code>true</code> if the first value is not <code>null</code>.
     */
    public boolean isValueV0() {
        // Presence means "not null"; a factory call given a null argument yields a side that
        // reports as absent.
        return value0 != null;
    }

    /**
     * Returns <code>true</code> if the second value is not <code>null</code>.
     *
     * @return <code>true</code> if the second value is not <code>null</code>.
     */
    public boolean isValueV1() {
        return value1 != null;
    }

    /**
     * Returns the first value.
     *
     * @return the first value
     * @throws NoSuchElementException If the first value is not set
     */
    public T0 getValue0() {
        // The check is against null, so it throws exactly when isValueV0 returns false.
        if (value0 == null) {
            throw new NoSuchElementException();
        }
        return value0;
    }

    /**
     * Returns the second value.
     *
     * @return the second value
     * @throws NoSuchElementException If the second value is not set
     */
    public T1 getValue1() {
        if (value1 == null) {
            throw new NoSuchElementException();
        }
        return value1;
    }

    /**
     * Returns the hash code of this instance.
     *
     * @return the hash code of this instance.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Both fields feed the hash, so instances with the same values on the same sides hash
        // alike, matching equals.
        result = prime * result + PbObjects.hashCodeOfNullable(value0);
        result = prime * result + PbObjects.hashCodeOfNullable(value1);
        return result;
    }

    /**
     * Returns <code>true</code> if the calling instance is equals to {@code object}.
     *
     * @param object a {@link Object}
     * @return <code>true</code> if {@code object} is equals
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) return true;

        if (!(object instanceof AtLeastOneOf)) {
            return false;
        }

        AtLeastOneOf<?, ?> other = (AtLeastOneOf<?, ?>) object;
        // Absent sides compare equal to each other through equalOfNullables, so ofValue0(x) equals
        // of(x, null).
        return PbObjects.equalOfNullables(value0, other.value0)
                && PbObjects.equalOfNullables(value1, other.value1);
    }

    /**
     * Returns a string representation of this object.
     *
     * @return a string representation of this object.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("AtLeastOneOf[");
        // A comma goes in only when value0 was printed. With value1 alone the output is
        // "AtLeastOneOf[Value1 = ...]", with no leading separator.
        boolean seperator = false;
        if (value0 != null) {
            sb.append("Value0 = ");
            sb.append(value0.toString());
            seperator = true;
        }
        if (value1 != null) {
            if (seperator) {
                sb.append(", ");
            }
            sb.append("Value1 = ");
            sb.append(value1.toString());
        }
        sb.append("]");
        return sb.toString();
    }
}
