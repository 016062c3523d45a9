/*
 * Immutable wrapper for an int of at least 1, with the instances for 1 through 255 built once and
 * shared. The fromInt and fromCount factories turn ints, optional ints and PbIntUnsigned counts
 * into optionals that are empty when the value is not positive, so callers avoid the constructor's
 * exception. Equality, hash and order all depend on the wrapped int alone.
 */
package de.galberex.pb;

public final class PbIntPositive implements Comparable<PbIntPositive> {

	private static final PbIntPositive[] CACHE = new PbIntPositive[255];
	public static final PbIntPositive MIN_VALUE;
	public static final PbIntPositive MAX_VALUE;
	static {
		for (int i = 0; i < CACHE.length; i++) {
			CACHE[i] = new PbIntPositive(i + 1);
		}
		MIN_VALUE = CACHE[0];
		MAX_VALUE = new PbIntPositive(Integer.MAX_VALUE);
	}
	
	public static PbIntPositive valueOf(int value) {
		// The CACHE index is the value minus one: valueOf(1) returns CACHE[0], valueOf(255)
		// returns CACHE[254], and valueOf(256) builds a new object. Values below 1 reach the
		// constructor and throw.
		if (0 < value && value <= CACHE.length) {
			return CACHE[value - 1];
		} else {
			return new PbIntPositive(value);
		}
	}

	public static PbOptional<PbIntPositive> fromInt(PbOptional<Integer> intValue) {
		PbArguments.checkNotNull(intValue, "intValue");

		if (!intValue.isPresent()) {
			return PbOptional.empty();
		}
		
		return fromInt(intValue.get());
	}
	
	public static PbOptional<PbIntPositive> fromInt(int intValue) {
		if (!isOk(intValue)) {
			return PbOptional.empty();
		}
		
		return PbOptional.of(PbIntPositive.valueOf(intValue));
	}
	
	public static PbOptional<PbIntPositive> fromCount(PbIntUnsigned value) {
		PbArguments.checkNotNull(value, "value");

		// A count of zero has no positive equivalent and maps to empty;
		// PbIntUnsigned.fromIncrement maps empty back to zero.
		if (value.intValue() == 0) {
			return PbOptional.empty();
		}
		
		return PbOptional.of(PbIntPositive.valueOf(value.intValue()));
	}
	
	public static PbDefaultable<PbOptional<PbIntPositive>> fromCount(PbDefaultable<PbIntUnsigned> value) {
		PbArguments.checkNotNull(value, "value");

		// A default input stays default rather than being converted.
		if (value.isDefault()) {
			return PbDefaultable.getDefault();
		}
		
		return PbDefaultable.of(fromCount(value.get()));
	}
	
	public static boolean isOk(int value) {
		
		return value >= 1;
	}
	
	private final int value;

	private PbIntPositive(int value) {
		super();

		if (!PbIntPositive.isOk(value)) {
			throw new IllegalArgumentException("Invalid positive int: " + value);
		}
		
		this.value = value;
	}
	
	public boolean isOne() {
		return value == 1;
	}
	
	public int intValue() {
		
		return this.value;
	}

	@Override
	public int hashCode() {

		return this.value;
	}

	/**
	 * Values above 255 are separate objects, so instances must be compared with equals, not ==.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof PbIntPositive)) {
			return false;
		}
		PbIntPositive other = (PbIntPositive) obj;
		if (this.value != other.value) {
			return false;
		}
		return true;
	}
	
	@Override
	public String toString() {
		return Integer.toString(value);
	}

	@Override
	public int compareTo(PbIntPositive o) {
		
		return PbIntegers.compare(this.value, o.value);
	}
}
