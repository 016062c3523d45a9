package de.galberex.pb.json2;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDoubles;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbLongs;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.base.Scanner;

/**
 * A JSON number.
 */
public final class PbJsonNumber implements Comparable<PbJsonNumber> {
	/**
	 * Creates the specified JSON number.
	 *
	 * @param str
	 *            The string, not {@code null}.
	 * @return The JSON number, not {@code null}.
	 * @throws NullPointerException
	 *             If {@code str} is {@code null}.
	 * @throws IllegalArgumentException
	 *             If {@code str} is no JSON number.
	 */
	public static PbJsonNumber newInstance(String str) {
		try {
			check(str);
		} catch (PbParsingException cause) {
			throw new IllegalArgumentException(cause);
		}
		return new PbJsonNumber(str);
	}

	/**
	 * Parses a JSON number.
	 *
	 * @param str
	 *            The string, not {@code null}.
	 * @return The JSON number, not {@code null}.
	 * @throws NullPointerException
	 *             If {@code str} is {@code null}.
	 * @throws PbParsingException
	 *             If {@code str} is no JSON number.
	 */
	public static PbJsonNumber parse(String str) throws PbParsingException {
		check(str);
		return new PbJsonNumber(str);
	}

	/**
	 * Checks whether a string contains a valid JSON number.
	 *
	 * @param str
	 *            The string, not {@code null}.
	 * @return {@code true} if {@code str} contains a valid JSON number, or
	 *         {@code false} otherwise.
	 * @throws NullPointerException
	 *             If {@code str} is {@code null}.
	 */
	public static boolean isOk(String str) {
		PbArguments.checkNotNull(str, "str");
		// An empty string is rejected before scanning.
		if (str.isEmpty()) {
			return false;
		}
		// Valid only if the whole string is consumed. Example: "12a" skips 2 of 3 characters and
		// fails; "-0.5e3" skips all 6 and passes.
		return PbJsonSkip.skipNumber(Scanner.newInstance(str)) == str.length();
	}

	/**
	 * Checks whether a string contains a valid JSON number, and throws a
	 * {@code PbParsingException} if it is not the case.
	 *
	 * @param str
	 *            The string, not {@code null}.
	 * @throws NullPointerException
	 *             If {@code str} is {@code null}.
	 * @throws PbParsingException
	 *             If {@link #isOk(String) !isOk(str)}.
	 */
	public static void check(String str) throws PbParsingException {
		if (!isOk(str)) {
			throw PbParsingException.newInstance("Invalid JSON number: " + str);
		}
	}

	private final String valueNumber;
	private final boolean valueIsInt;
	private final int valueInt;
	private final boolean valueIsLong;
	private final long valueLong;
	private final boolean valueIsDouble;
	private final double valueDouble;

	private int hash;

	/**
	 * The string is kept as given; int, long and double forms are computed once here and cached.
	 */
	private PbJsonNumber(String str) {
		this.valueNumber = str;

		PbOptional<PbIntegers.ParseResult> valueIntParseResult = PbIntegers.parse(valueNumber, 10);
		// A parse counts only if it consumed every character, so "1.5" is not an int and
		// "3000000000" is a long but not an int.
		if (valueIntParseResult.isPresent() //
			&& (valueIntParseResult.get().getCharsRead() == valueNumber.length())) {
			this.valueIsInt = true;
			this.valueInt = valueIntParseResult.get().intValue();
		} else {
			this.valueIsInt = false;
			this.valueInt = 0;
		}

		PbOptional<PbLongs.ParseResult> valueLongParseResult = PbLongs.parse(valueNumber, 10);
		if (valueLongParseResult.isPresent() //
			&& (valueLongParseResult.get().getCharsRead() == valueNumber.length())) {
			this.valueIsLong = true;
			this.valueLong = valueLongParseResult.get().longValue();
		} else {
			this.valueIsLong = false;
			this.valueLong = 0L;
		}

		PbOptional<PbDoubles.ParseResult> valueDoubleParseResult = PbDoubles.parse(valueNumber, 10);
		if (valueDoubleParseResult.isPresent() //
			&& (valueDoubleParseResult.get().getCharsRead() == valueNumber.length())) {
			this.valueIsDouble = true;
			this.valueDouble = valueDoubleParseResult.get().doubleValue();
		} else {
			this.valueIsDouble = false;
			this.valueDouble = 0.0d;
		}
	}

	/**
	 * Returns a string representation of this JSON number.
	 *
	 * @return The string, not {@code null}.
	 */
	public String asString() {
		return valueNumber;
	}

	/**
	 * Returns whether this JSON number could be converted to an {@code int}.
	 *
	 * @return {@code true} if the JSON number could be converted to an
	 *         {@code int}, or {@code false} otherwise.
	 */
	public boolean isInt() {
		return valueIsInt;
	}

	/**
	 * Returns this JSON number as an {@code int}.
	 * 
	 * @return The {@code int}, or undefined, if this instance is not
	 *         {@link #isInt() int}.
	 */
	public int getInt() {
		return valueInt;
	}

	/**
	 * Returns whether this JSON number could be converted to a {@code long}.
	 *
	 * @return {@code true} if the JSON number could be converted to a
	 *         {@code long}, or {@code false} otherwise.
	 */
	public boolean isLong() {
		return valueIsLong;
	}

	/**
	 * Returns this JSON number as a {@code long}.
	 * 
	 * @return The {@code long}, or undefined, if this instance is not
	 *         {@link #isLong() long}.
	 */
	public long getLong() {
		return valueLong;
	}

	/**
	 * Returns whether this JSON number could be converted to a {@code double}.
	 *
	 * @return {@code true} if the JSON number could be converted to a
	 *         {@code double}, or {@code false} otherwise.
	 */
	public boolean isDouble() {
		return valueIsDouble;
	}

	/**
	 * Returns this JSON number as a {@code double}.
	 * 
	 * @return The {@code double}, or undefined, if this instance is not
	 *         {@link #isDouble() double}.
	 */
	public double getDouble() {
		return valueDouble;
	}

	@Override
	public int hashCode() {
		// A cached hash of 0 means not yet computed; a number whose real hash is 0 is recomputed
		// each time, which is harmless.
		int h = hash;

		if (h == 0) {
			final int prime = 31;
			h = 1;
			h = prime * h + valueNumber.hashCode();

			hash = h;
		}

		return h;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof PbJsonNumber)) {
			return false;
		}

		PbJsonNumber jsonObj = (PbJsonNumber)obj;

		// Hashes are compared only when both are already cached, as a cheap early rejection; 0
		// means unknown.
		if ((hash != 0) //
			&& (jsonObj.hash != 0) //
			&& (hash != jsonObj.hash)) {
			return false;
		}

		// Equality is by exact text, so "1.0" and "1" are not equal even though compareTo may
		// treat them as equal.
		if (!valueNumber.equals(jsonObj.valueNumber)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return valueNumber;
	}

	@Override
	public int compareTo(PbJsonNumber o) {
		// The narrowest type both sides share is used, so 5 and 10 compare numerically as ints,
		// not as strings.
		if (valueIsInt && o.valueIsInt) {
			return PbIntegers.compare(valueInt, o.valueInt);
		}

		if (valueIsLong && o.valueIsLong) {
			return PbLongs.compare(valueLong, o.valueLong);
		}

		if (valueIsDouble && o.valueIsDouble) {
			return PbDoubles.compare(valueDouble, o.valueDouble);
		}

		// Falls back to text order when no numeric form is shared by both numbers.
		return valueNumber.compareTo(o.valueNumber);
	}
}
