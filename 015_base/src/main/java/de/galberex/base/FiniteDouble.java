/*
 * Wraps a double that is neither NaN nor infinite. valueOf throws on such input, while the
 * fromDouble overloads return an empty Optional instead, so callers choose between an exception
 * and absence.
 */
package de.galberex.base;

/**
 * A class that holds a finite double value, that is neither NaN nor infinite.
 * 
 */
public final class FiniteDouble implements Comparable<FiniteDouble> {

	public static FiniteDouble valueOf(final double doubleValue) {

		return new FiniteDouble(doubleValue);
	}
	
	public static Optional<FiniteDouble> fromDouble(final Optional<Double> doubleValue) {
		
		Arguments.checkNotNull(doubleValue, "doubleValue");
		if (doubleValue.isPresent()) {
			return fromDouble(doubleValue.get());
		}
		return Optional.empty();
	}

	public static Optional<FiniteDouble> fromDouble(final double doubleValue) {
		
		if (!isOk(doubleValue)) {
			return Optional.empty();
		}
		return Optional.of(valueOf(doubleValue));
	}
	
	public static boolean isOk(final double doubleValue) {
		return !Double.isNaN(doubleValue) && !Double.isInfinite(doubleValue);
	}
	
	private final double value;

	private FiniteDouble(final double doubleValue) {

		super();

		// Every construction path passes through this check, so no instance can hold NaN or an
		// infinity.
		if (!isOk(doubleValue)) {
			throw new IllegalArgumentException("Invalid double: " + doubleValue);
		}

		value = doubleValue;
	}
	
	public boolean isZero() {
		// Also true for -0.0, since -0.0 == 0.0 holds for primitives.
		return value == 0.0;
	}
	
	public double doubleValue() {

		return value;
	}
	
	@Override
	public int hashCode() {

		return Doubles.hashCode(value);
	}

	@Override
	public boolean equals(final Object obj) {

		if (this == obj) {
			return true;
		}
		if (!(obj instanceof FiniteDouble)) {
			return false;
		}

		final FiniteDouble other = (FiniteDouble) obj;
		// Uses primitive ==, so -0.0 equals 0.0 here, whereas compareTo via Double.compare ranks
		// -0.0 below 0.0.
		if (value != other.value) {
			return false;
		}
		return true;
	}
	
	@Override
	public String toString() {
		
		return Double.toString(value);
	}

	@Override
	public int compareTo(FiniteDouble o) {

		return Double.compare(value, o.value);
	}
}
