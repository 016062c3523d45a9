/*
 * Holds exactly one of two alternative values, and which one is set is told only by which field is
 * non-null. The factories fill one slot and leave the other null, and getValue0 or getValue1
 * throws NoSuchElementException for the empty side. equals and hashCode compare both slots, so
 * ofV0(x) never equals ofV1(x) even when both hold the same object.
 */
package de.galberex.pb;

import java.util.NoSuchElementException;

public final class PbOneOf<V0, V1> {
	private final V0 value0;
	private final V1 value1;

	public static <V0, V1> PbOneOf<V0, V1> ofV0(V0 value0) {
		return new PbOneOf<>(value0, null);
	}

	public static <V0, V1> PbOneOf<V0, V1> ofV1(V1 value1) {
		return new PbOneOf<>(null, value1);
	}

	private PbOneOf(V0 value0, V1 value1) {
		this.value0 = value0;
		this.value1 = value1;
	}

	public boolean isValueV0() {
		return value0 != null;
	}

	public boolean isValueV1() {
		return value1 != null;
	}

	public V0 getValue0() {

		if (value0 == null) {
			throw new NoSuchElementException();
		}

		return value0;
	}

	public V1 getValue1() {

		if (value1 == null) {
			throw new NoSuchElementException();
		}

		return value1;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With value0 hashing to 5 and value1 null, the result is 31 * (31 * 1 + 5) + 0 = 1116.
		result = prime * result + ((value0 == null) ? 0 : value0.hashCode());
		result = prime * result + ((value1 == null) ? 0 : value1.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {

		if (this == obj) {
			return true;
		}

		if (!(obj instanceof PbOneOf)) {
			return false;
		}
		PbOneOf<?, ?> other = (PbOneOf<?, ?>) obj;

		if (value0 == null) {
			if (other.value0 != null) {
				return false;
			}
		} else if (!value0.equals(other.value0)) {
			return false;
		}

		if (value1 == null) {
			if (other.value1 != null) {
				return false;
			}
		} else if (!value1.equals(other.value1)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {

		// Picks the side to print by checking value0 for null, so a V1 instance prints as "OneOf
		// [Value1 =...]".
		if (value0 == null) {
			return "OneOf [Value1 =" + value1.toString() + "]";
		} else {
			return "OneOf [Value0 =" + value0.toString() + "]";
		}
	}

}
