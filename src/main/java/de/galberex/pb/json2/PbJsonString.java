package de.galberex.pb.json2;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbParsingException;

/**
 * The text of a JSON string (without quotes and escapes), for example a value or an object key.
 * A JSON text is Unicode, so the string must be well-formed UTF-16: a surrogate must be part of
 * a pair.
 */
public final class PbJsonString implements Comparable<PbJsonString> {

	/**
	 * Creates the specified JSON string.
	 *
	 * @param str
	 *            The string, not {@code null}.
	 * @return The JSON string, not {@code null}.
	 * @throws NullPointerException
	 *             If {@code str} is {@code null}.
	 * @throws IllegalArgumentException
	 *             If {@code str} is no JSON string.
	 */
	public static PbJsonString newInstance(String str) {
		// A null string fails inside isOk before any instance is built.
		try {
			check(str);
		} catch (PbParsingException cause) {
			throw new IllegalArgumentException(cause);
		}
		return new PbJsonString(str);
	}

	/**
	 * Parses a JSON string.
	 *
	 * @param str
	 *            The string, not {@code null}.
	 * @return The JSON string, not {@code null}.
	 * @throws NullPointerException
	 *             If {@code str} is {@code null}.
	 * @throws PbParsingException
	 *             If {@code str} is no JSON string.
	 */
	public static PbJsonString parse(String str) throws PbParsingException {
		check(str);
		return new PbJsonString(str);
	}

	/**
	 * Checks whether a string may be the text of a JSON string, that is whether every surrogate
	 * in it is part of a pair. The empty string is a JSON string.
	 *
	 * @param str
	 *            The string, not {@code null}.
	 * @return {@code true} if {@code str} is a valid JSON string, or
	 *         {@code false} otherwise.
	 * @throws NullPointerException
	 *             If {@code str} is {@code null}.
	 */
	public static boolean isOk(String str) {
		PbArguments.checkNotNull(str, "str");
		final int length = str.length();
		for (int i = 0; i < length; i++) {
			final char ch = str.charAt(i);
			if (Character.isHighSurrogate(ch)) {
				if (i + 1 >= length || !Character.isLowSurrogate(str.charAt(i + 1))) {
					return false;
				}
				// The low surrogate of the pair is skipped.
				i++;
			} else if (Character.isLowSurrogate(ch)) {
				// Paired low surrogates were already skipped, so any low surrogate reaching this
				// branch stands alone.
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks whether a string may be the text of a JSON string, and throws a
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
			// The message carries the whole input string, including the unpaired surrogate.
			throw PbParsingException.newInstance("Invalid JSON string: " + str);
		}
	}

	private final String valueString;

	private PbJsonString(String str) {
		// The constructor does not check. Both factories call check first, so every instance holds
		// well-formed UTF-16.
		this.valueString = str;
	}

	/**
	 * Returns the text of this JSON string.
	 *
	 * @return The string, not {@code null}.
	 */
	public String asString() {
		return valueString;
	}

	@Override
	public int hashCode() {
		return valueString.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof PbJsonString)) {
			return false;
		}
		return valueString.equals(((PbJsonString) obj).valueString);
	}

	@Override
	public String toString() {
		return valueString;
	}

	/**
	 * Orders by the UTF-16 text, as {@link String#compareTo(String)}.
	 */
	@Override
	public int compareTo(PbJsonString o) {
		// Returns 0 exactly when equals is true, so the ordering is consistent with equals.
		return valueString.compareTo(o.valueString);
	}
}
