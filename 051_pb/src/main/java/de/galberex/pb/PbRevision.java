/*
 * Wraps an int revision counter as an immutable value that starts at 0 and advances with next(),
 * which returns a new instance. Equality, hashing and ordering all use the int alone. The
 * fromString and fromInt variants return an empty PbOptional when the input is absent.
 */
package de.galberex.pb;

public final class PbRevision implements Comparable<PbRevision> {
	/**
	 * Shared instance for revision 0; valueOf(0) builds a separate but equal object, so revisions
	 * must be compared with equals, not by identity.
	 */
	private static final PbRevision START_INSTANCE = new PbRevision(0);
	
	public static PbRevision getStartInstance() {
		return START_INSTANCE;
	}
	
	public static PbRevision valueOf(final int count) {
		return new PbRevision(count);
	}
	
	public static PbOptional<PbRevision> fromString(final PbOptional<String> str) {
		PbArguments.checkNotNull(str, "str");
		
		if (!str.isPresent()) {
			return PbOptional.empty();
		}
		
		try {
			// Parses a signed decimal: "12" gives revision 12, while "1.5" throws
			// NumberFormatException and yields an empty result.
			final int intValue = Integer.parseInt(str.get());
			
			return fromInt(intValue);
		}
		catch (final NumberFormatException e) {
			return PbOptional.empty();
		}
	}
	
	public static PbOptional<PbRevision> fromString(final String str) {
		return fromString(PbOptional.of(str));
	}
	
	public static PbOptional<PbRevision> fromInt(final PbOptional<Integer> intValue) {
		PbArguments.checkNotNull(intValue, "intValue");
		
		if (!intValue.isPresent()) {
			return PbOptional.empty();
		}
		
		return fromInt(intValue.get().intValue());
	}
	
	public static PbOptional<PbRevision> fromInt(final int intValue) {
		return PbOptional.of(valueOf(intValue));
	}
	
	public static boolean isOk(final int count) {
		return true;
	}
	
	private final int value;
	
	private PbRevision(final int count) {
		this.value = count;
	}

	public PbRevision next() {
		return new PbRevision(value + 1);
	}
	
	public int intValue() { return value; }
	
	@Override
	public int hashCode() {
		return value;
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) { return true; }
		
		if (!(obj instanceof PbRevision)) { return false; }
		
		final PbRevision other = (PbRevision) obj;
		
		if (value != other.value) { return false; }
		
		return true;
	}
	
	@Override
	public String toString() {
		return Integer.toString(value);
	}
	
	@Override
	public int compareTo(final PbRevision o) {
		return PbIntegers.compare(value, o.value);
	}
}
