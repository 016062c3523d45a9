/*
 * Stores one leaf value of a store. The content is always kept as a String, and the typed
 * factories record the intended type as a hint flag (NULL, BOOL, INT or REAL) next to an optional
 * source location. The typed getters parse the text when called and do not look at the hints, so a
 * plain string value such as "42" still answers getInt. Hints and location take part in equality,
 * hashing and ordering, and removeAllLocationsAndHints returns a copy with both emptied.
 */
package de.galberex.pb;

import de.galberex.pb.io.PbLocation;
import de.galberex.base.Booleans;

public final class PbStoreValue extends PbStoreElement {

	/**
	 * Shared hint sets, one for each factory; a plain string carries an empty set.
	 */
	private static final PbFlagSet<PbStoreValueHints> STRING_HINTS = PbFlagSet.<PbStoreValueHints>getEmptyInstance();
	private static final PbFlagSet<PbStoreValueHints> NULL_HINTS = PbFlagSet.of(PbStoreValueHints.NULL);
	private static final PbFlagSet<PbStoreValueHints> BOOL_HINTS = PbFlagSet.of(PbStoreValueHints.BOOL);
	private static final PbFlagSet<PbStoreValueHints> INT_HINTS = PbFlagSet.of(PbStoreValueHints.INT);
	private static final PbFlagSet<PbStoreValueHints> REAL_HINTS = PbFlagSet.of(PbStoreValueHints.REAL);


	public static PbStoreValue newInstance(String value,
		PbOptional<PbLocation> location) {
		PbArguments.checkNotNull(value, "value");
		PbArguments.checkNotNull(location, "location");

		return new PbStoreValue(value, STRING_HINTS, location);
	}

	public static PbStoreValue newInstanceNull(
		PbOptional<PbLocation> location) {
		PbArguments.checkNotNull(location, "location");

		// Null is stored as empty text plus the NULL hint, so only isNull, and not the text, tells
		// it apart from an empty string.
		return new PbStoreValue("", NULL_HINTS, location);
	}

	public static PbStoreValue newInstanceBool(boolean value,
		PbOptional<PbLocation> location) {
		PbArguments.checkNotNull(value, "value");
		PbArguments.checkNotNull(location, "location");

		// Example: true is stored as the text "true" with the BOOL hint, and getBool parses that
		// text back to true.
		return new PbStoreValue(value ? "true" : "false", BOOL_HINTS, location);
	}

	public static PbStoreValue newInstanceInt(int value,
		PbOptional<PbLocation> location) {
		PbArguments.checkNotNull(value, "value");
		PbArguments.checkNotNull(location, "location");

		return new PbStoreValue(PbIntegers.toString(value), INT_HINTS, location);
	}

	public static PbStoreValue newInstanceLong(long value,
		PbOptional<PbLocation> location) {
		PbArguments.checkNotNull(value, "value");
		PbArguments.checkNotNull(location, "location");

		return new PbStoreValue(PbLongs.toString(value), INT_HINTS, location);
	}

	public static PbStoreValue newInstanceDouble(double value,
		PbOptional<PbLocation> location) {
		PbArguments.checkNotNull(value, "value");
		PbArguments.checkNotNull(location, "location");

		return new PbStoreValue(PbDoubles.toString(value), REAL_HINTS, location);
	}

	public static PbStoreValue newInstanceWithHints(String value,
		PbFlagSet<PbStoreValueHints> hints, PbOptional<PbLocation> location) {
		PbArguments.checkNotNull(value, "value");
		PbArguments.checkNotNull(hints, "hints");
		PbArguments.checkNotNull(location, "location");

		return new PbStoreValue(value, hints, location);
	}


	private final PbFlagSet<PbStoreValueHints> hints;
	private final String value;
	private final PbOptional<PbLocation> location;
	private int hash;


	private PbStoreValue(String value, PbFlagSet<PbStoreValueHints> hints,
		PbOptional<PbLocation> location) {
		this.hints = hints;
		this.value = value;
		this.location = location;
	}


	public PbFlagSet<PbStoreValueHints> getHints() {
		return hints;
	}

	public String getValue() {
		return value;
	}


	/**
	 * Decides by the NULL flag alone; a value whose text is empty but has no NULL hint is not
	 * null.
	 */
	public boolean isNull() {
		return hints.getKnownFlags().contains(PbStoreValueHints.NULL);
	}

	public PbOptional<Boolean> getBool() {
		final boolean acceptNumbers = true;
		final PbOptional<Booleans.ParseResult> parseResult = Booleans.parse(value, acceptNumbers);
		// The parse has to consume the whole text. A result that read fewer characters than
		// value.length(), for example because of trailing characters, gives an empty optional. The
		// getInt, getLong and getDouble methods below apply the same rule.
		if (parseResult.isPresent() && (parseResult.get().getCharsRead() == value.length())) {
			return PbOptional.of(parseResult.get().boolValue());
		}
		return PbOptional.empty();
	}

	public PbOptional<Integer> getInt() {
		final int base = -1;
		final PbOptional<PbIntegers.ParseResult> parseResult = PbIntegers.parse(value, base);
		if (parseResult.isPresent() && (parseResult.get().getCharsRead() == value.length())) {
			return PbOptional.of(parseResult.get().intValue());
		}
		return PbOptional.empty();
	}

	public PbOptional<Long> getLong() {
		final int base = -1;
		final PbOptional<PbLongs.ParseResult> parseResult = PbLongs.parse(value, base);
		if (parseResult.isPresent() && (parseResult.get().getCharsRead() == value.length())) {
			return PbOptional.of(parseResult.get().longValue());
		}
		return PbOptional.empty();
	}

	public PbOptional<Double> getDouble() {
		final int base = -1;
		final PbOptional<PbDoubles.ParseResult> parseResult = PbDoubles.parse(value, base);
		if (parseResult.isPresent() && (parseResult.get().getCharsRead() == value.length())) {
			return PbOptional.of(parseResult.get().doubleValue());
		}
		return PbOptional.empty();
	}


	public final PbOptional<PbLocation> getLocation() {
		return location;
	}


	public PbStoreValue removeAllLocationsAndHints() {
		// Returns this when there is neither a hint nor a location, so stripping a value that is
		// already bare creates no new object.
		if (!hints.isEmpty() || location.isPresent()) {
			return newInstanceWithHints(value, PbFlagSet.<PbStoreValueHints>getEmptyInstance(), PbOptional.<PbLocation>empty());
		} else {
			return this;
		}
	}


	@Override
	public int hashCode() {
		// Computed once from the superclass part, the hints, the text and the location, then
		// cached; 0 means not yet computed.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = hashCodeImpl(prime, result);
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof PbStoreValue)) {
			return false;
		}
		final PbStoreValue other = (PbStoreValue) obj;

		// When both hashes are already cached and differ, the values cannot be equal, so the field
		// comparison is skipped.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			return false;
		}

		if (!equalsImpl(other)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return "Value: " + value
			+ ", Hints: " + hints
			+ ", Location: " + location.toString("-");
	}


	@Override
	protected int hashCodeImpl(int prime, int result) {
		result = super.hashCodeImpl(prime, result);
		result = prime * result + hints.hashCode();
		result = prime * result + value.hashCode();
		result = prime * result + location.hashCode();
		return result;
	}

	protected boolean equalsImpl(PbStoreValue other) {
		if (!super.equalsImpl(other)) {
			return false;
		}
		if (!hints.equals(other.hints)) {
			return false;
		}
		if (!value.equals(other.value)) {
			return false;
		}
		if (!location.equals(other.location)) {
			return false;
		}
		return true;
	}


	/**
	 * Orders by hints, then text, then location, passing each earlier result into the next
	 * PbObjects.compare call.
	 */
	public int compareTo(PbStoreValue other) {
		PbArguments.checkNotNull(other, "other");

		int result = PbObjects.compare(hints, other.hints);
		result = PbObjects.compare(result, value, other.value);
		result = PbObjects.compare(result, location, other.location);
		return result;
	}
}
