package de.galberex.pb;

import java.util.NoSuchElementException;

/**
 * Holds a value of at least one of two possible sorts, Value0 and Value1. It
 * has a set of methods giving the stored values back. Additionally is
 * immutable and final.
 *
 * @param <T0> type of Value0
 * @param <T1> type of Value1
 */
public final class PbAtLeastOneOf<T0, T1> {

	/**
	 * Passing null here creates an instance that holds neither value, since the constructor does
	 * not check.
	 */
	public static <T0, T1> PbAtLeastOneOf<T0, T1> ofValue0(T0 value0) {
		return new PbAtLeastOneOf<T0, T1>(value0, null);
	}

	public static <T0, T1> PbAtLeastOneOf<T0, T1> ofValue1(T1 value1) {
		return new PbAtLeastOneOf<T0, T1>(null, value1);
	}

	public static <T0, T1> PbAtLeastOneOf<T0, T1> of(T0 value0, T1 value1) {
		return new PbAtLeastOneOf<T0, T1>(value0, value1);
	}

	// private

	private final T0 value0;
	private final T1 value1;

	private PbAtLeastOneOf(T0 value0, T1 value1) {
		this.value0 = value0;
		this.value1 = value1;
	}

	/**
	 * A value counts as held only when it is non-null.
	 */
	public boolean isValueV0() {
		return value0 != null;
	}

	public boolean isValueV1() {
		return value1 != null;
	}

	/**
	 * This throws NoSuchElementException rather than returning null.
	 */
	public T0 getValue0() {
		if (value0 == null) {
			throw new NoSuchElementException();
		}
		return value0;
	}

	public T1 getValue1() {
		if (value1 == null) {
			throw new NoSuchElementException();
		}
		return value1;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Nulls are allowed in either slot, and hashing is consistent with equals.
		result = prime * result + PbObjects.hashCodeOfNullable(value0);
		result = prime * result + PbObjects.hashCodeOfNullable(value1);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof PbAtLeastOneOf)) {
			return false;
		}
		PbAtLeastOneOf<?, ?> other = (PbAtLeastOneOf<?, ?>) obj;
		return PbObjects.equalOfNullables(value0, other.value0)
				&& PbObjects.equalOfNullables(value1, other.value1);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Only the non-null values are listed. For example, with only value1 = 7 the result is
		// "AtLeastOneOf[Value1 = 7]".
		sb.append("AtLeastOneOf[");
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
