/*
 * Immutable wrapper for a non-negative int, with the instances for 0 through 254 built once and
 * shared. The parsing and conversion factories return an empty optional for text that is not an
 * int or for negative values, instead of the exception the constructor throws. The fromIncrement
 * factories reverse PbIntPositive.fromCount, mapping an absent positive value to zero.
 */
package de.galberex.pb;

public final class PbIntUnsigned implements Comparable<PbIntUnsigned> {
	
	private static final PbIntUnsigned[] CACHE = new PbIntUnsigned[255];
	static {
		for (int i = 0; i < CACHE.length; i++) {
			CACHE[i] = new PbIntUnsigned(i);
		}
	}

	public static PbIntUnsigned valueOf(int count) {
		// Here the index equals the value, unlike in PbIntPositive: valueOf(0) returns CACHE[0],
		// valueOf(255) builds a new object, and a negative count throws from the constructor.
		if (0 <= count && count < CACHE.length) {
			return CACHE[count];
		} else {
			return new PbIntUnsigned(count);
		}
	}

    public static PbErrorable<PbIntUnsigned> asErrorable(PbOptional<Integer> intValue) {
    	
    	// The optional handed over is empty when the input is absent or negative.
    	return PbErrorable.ofOptional(fromInt(intValue));
    }
    
    public static PbOptional<PbIntUnsigned> fromString(PbOptional<String> str) {
		PbArguments.checkNotNull(str, "str");

		if (!str.isPresent()) {
			return PbOptional.empty();
		}
		
		final Integer intValue;
		try {
			// new Integer throws NumberFormatException for non-numeric text and for values outside
			// int range, and both map to empty; "-3" parses but is then rejected by fromInt, which
			// also gives empty.
			intValue = new Integer(str.get());
		} catch (NumberFormatException e) {
			return PbOptional.empty();
		}
		
		return fromInt(intValue.intValue());
	}
    
    public static PbOptional<PbIntUnsigned> fromString(String str) {
    	
    	return fromString(PbOptional.of(str));
    }
    
	public static PbOptional<PbIntUnsigned> fromInt(PbOptional<Integer> intValue) {
		PbArguments.checkNotNull(intValue, "intValue");

		if (!intValue.isPresent()) {
			return PbOptional.empty();
		}
		
		return fromInt(intValue.get());
	}
    
	public static PbOptional<PbIntUnsigned> fromInt(int intValue) {
		if (!isOk(intValue)) {
			return PbOptional.empty();
		}
		
		return PbOptional.of(PbIntUnsigned.valueOf(intValue));
	}
	
	public static PbIntUnsigned fromIncrement(PbIntPositive value) {
		PbArguments.checkNotNull(value, "value");
		
		return PbIntUnsigned.valueOf(value.intValue());
	}
	
	public static PbIntUnsigned fromIncrement(PbOptional<PbIntPositive> value) {
		PbArguments.checkNotNull(value, "value");

		if (!value.isPresent()) {
			// An absent positive value counts as zero, so
			// PbIntPositive.fromCount(fromIncrement(x)) gives back x whether x is present or
			// absent.
			return PbIntUnsigned.valueOf(0);
		}
		
		return PbIntUnsigned.fromIncrement(value.get());
	}
	
	public static PbDefaultable<PbIntUnsigned> fromIncrement(PbDefaultable<PbOptional<PbIntPositive>> value) {
		PbArguments.checkNotNull(value, "value");

		if (value.isDefault()) {
			return PbDefaultable.getDefault();
		}
		
		return PbDefaultable.of(PbIntUnsigned.fromIncrement(value.get()));
	}
	
	public static boolean isOk(String str) {
		PbArguments.checkNotNull(str, "str");

		try {
			
			// The text must parse as an int and be zero or more: "0" and "+7" pass, while "-1",
			// "2147483648" and "x" fail.
			return isOk(new Integer(str).intValue());
		} catch (NumberFormatException e) {
			
			return false;
		}
	}
	
	public static boolean isOk(int count) {
		
		return count >= 0;
	}
	
	private final int value;
	
	private PbIntUnsigned(int value) {
		super();
		
		if (!isOk(value)) {
			throw new IllegalArgumentException("Invalid unsigned int: " + value);
		}
		
		this.value = value;
	}
	
	public boolean isZero() {
		return value == 0;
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
		if (!(obj instanceof PbIntUnsigned)) {
			return false;
		}
		PbIntUnsigned other = (PbIntUnsigned) obj;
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
	public int compareTo(PbIntUnsigned o) {
		
		return PbIntegers.compare(this.value, o.value);
	}
}
