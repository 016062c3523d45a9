package de.galberex.base;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;

/**
 * Represents a step size, that is a positive (non-zero) value.
 */
public final class Increment implements Comparable<Increment> {

	private static final Increment[] CACHE;

	static {
		// Values 1 to 255 are cached, so valueOf returns a shared instance for them. Compare
		// instances with equals, because larger values get new instances.
		CACHE = new Increment[255];
		for (int i = 0; i < CACHE.length; i++) {
			CACHE[i] = new Increment(i + 1);
		}
	}

	/**
	 * Minimum increment.
	 */
	public static final Increment MIN_VALUE = CACHE[0];

	/**
	 * Maximum increment.
	 */
	public static final Increment MAX_VALUE = new Increment(Integer.MAX_VALUE);

	public static Increment valueOf(int increment) {
		// Maps increment n to slot n - 1, e.g. 1 to CACHE[0]. Values of zero or less reach the
		// constructor and throw.
		if (0 < increment && increment <= CACHE.length) {
			return CACHE[increment - 1];
		}

		return new Increment(increment);
	}

	/**
	 * Converts the given optional integer. The result is {@link Optional#empty() empty} if the integer is absent or is
	 * not a valid increment.
	 */
	public static PbOptional<Increment> fromInt(PbOptional<Integer> intValue) {
		PbArguments.checkNotNull(intValue, "intValue");

		if (!intValue.isPresent()) {
			return PbOptional.empty();
		}

		return fromInt(intValue.get());
	}

	/**
	 * Converts the given integer. The result is {@link Optional#empty() empty} if the integer is not a valid increment.
	 */
	public static PbOptional<Increment> fromInt(int intValue) {
		// Zero and negative values give empty instead of throwing.
		if (!isOk(intValue)) {
			return PbOptional.empty();
		}

		return PbOptional.of(valueOf(intValue));
	}

	public static PbOptional<Increment> fromCount(Count value) {
		PbArguments.checkNotNull(value, "value");

		// A zero count has no increment. Negative counts reach valueOf and would throw.
		if (value.intValue() == 0) {
			return PbOptional.empty();
		}
		return PbOptional.of(valueOf(value.intValue()));
	}

	public static PbDefaultable<PbOptional<Increment>> fromCount(PbDefaultable<Count> value) {
		PbArguments.checkNotNull(value, "value");

		// A default input stays a default output, and is not turned into empty.
		if (value.isDefault()) {
			return PbDefaultable.getDefault();
		}
		return PbDefaultable.of(fromCount(value.get()));
	}

	public static boolean isOk(int increment) {
		return increment >= 1;
	}

	private final int value;

	private Increment(int increment) {
		if (!isOk(increment)) {
			throw new IllegalArgumentException("Invalid increment: " + increment);
		}

		this.value = increment;
	}

	public boolean isOne() {
		return this.value == 1;
	}

	public int intValue() {
		return this.value;
	}

	@Override
	public int hashCode() {
		return this.value;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof Increment)) {
			return false;
		}

		Increment other = (Increment) obj;
		if (this.value != other.value) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return Integer.toString(this.value);
	}

	@Override
	public int compareTo(Increment o) {
		// Ordered by numeric value, consistent with equals.
		return PbIntegers.compare(this.value, o.value);
	}
}
