package de.galberex.xzwo.telucma;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * The id under which a UCMA application is registered with the Microsoft server it works with.
 */
public final class TelucmaValueApplicationId implements Comparable<TelucmaValueApplicationId> {

	/**
	 * Null fails isOk too, so it is rejected here with IllegalArgumentException.
	 */
	public static TelucmaValueApplicationId newInstance(final String value) {
		if (!isOk(value)) {
			throw new IllegalArgumentException("Invalid value: " + value);
		}

		return new TelucmaValueApplicationId(value);
	}

	/**
	 * Unlike newInstance, invalid input yields an empty optional instead of throwing; null still
	 * fails the argument check.
	 */
	public static PbOptional<TelucmaValueApplicationId> fromString(final String value) {
		PbArguments.checkNotNull(value, "value");

		if (!isOk(value)) {
			return PbOptional.empty();
		}

		return PbOptional.of(new TelucmaValueApplicationId(value));
	}

	public static PbOptional<TelucmaValueApplicationId> fromString(final PbOptional<String> value) {
		PbArguments.checkNotNull(value, "value");

		if (value.isPresent()) {
			return fromString(value.get());
		}

		return PbOptional.empty();
	}

	/**
	 * An application id is a non-empty string of at most 256 characters without white space or control characters.
	 */
	public static boolean isOk(final String value) {
		// The limit counts UTF-16 chars, so a character outside the Basic Multilingual Plane uses
		// two of the 256.
		if (value == null || value.isEmpty() || value.length() > 256) {
			return false;
		}
		for (int i = 0; i < value.length(); ++i) {
			final char c = value.charAt(i);
			// Character.isWhitespace is false for no-break spaces such as U+00A0, so they pass
			// this check.
			if (Character.isWhitespace(c) || Character.isISOControl(c)) {
				return false;
			}
		}
		return true;
	}

	private final String value;

	private TelucmaValueApplicationId(final String value) {
		this.value = value;
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TelucmaValueApplicationId)) {
			return false;
		}
		return value.equals(((TelucmaValueApplicationId) obj).value);
	}

	@Override
	public String toString() {
		return value;
	}

	/**
	 * Ordering is by plain String comparison, consistent with equals.
	 */
	@Override
	public int compareTo(final TelucmaValueApplicationId other) {
		// A null argument throws NullPointerException.
		return value.compareTo(other.value);
	}
}
