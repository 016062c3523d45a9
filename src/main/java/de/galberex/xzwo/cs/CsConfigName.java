package de.galberex.xzwo.cs;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * The name of one of several configurations of a domain; it becomes part of the configuration
 * file name, cs-NAME.xzconfig.
 */
public final class CsConfigName implements Comparable<CsConfigName> {

	public static CsConfigName newInstance(final String value) {
		if (!isOk(value)) {
			// Null also fails isOk, so it ends here as IllegalArgumentException rather than as a
			// null-check failure. The message carries the rejected text.
			throw new IllegalArgumentException("Invalid value: " + value);
		}

		return new CsConfigName(value);
	}

	/**
	 * Unlike newInstance, invalid input yields an empty optional instead of throwing; null still
	 * fails the argument check.
	 */
	public static PbOptional<CsConfigName> fromString(final String value) {
		PbArguments.checkNotNull(value, "value");

		if (!isOk(value)) {
			return PbOptional.empty();
		}

		return PbOptional.of(new CsConfigName(value));
	}

	public static PbOptional<CsConfigName> fromString(final PbOptional<String> value) {
		PbArguments.checkNotNull(value, "value");

		if (value.isPresent()) {
			return fromString(value.get());
		}

		return PbOptional.empty();
	}

	/**
	 * A name is non-empty and consists of letters, digits, "-", "_" and "." only, so that it is a valid
	 * part of a file name on every platform.
	 */
	public static boolean isOk(final String value) {
		if (value == null || value.isEmpty()) {
			return false;
		}
		for (int i = 0; i < value.length(); ++i) {
			final char c = value.charAt(i);
			// Only ASCII ranges are tested, so a space or letters such as 'é' are rejected.
			if (!(c >= 'a' && c <= 'z') && !(c >= 'A' && c <= 'Z') && !(c >= '0' && c <= '9') && c != '-' && c != '_' && c != '.') {
				return false;
			}
		}
		return true;
	}

	private final String value;

	private CsConfigName(final String value) {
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
		if (!(obj instanceof CsConfigName)) {
			return false;
		}
		return value.equals(((CsConfigName) obj).value);
	}

	@Override
	public String toString() {
		return value;
	}

	/**
	 * Ordering is by plain String comparison, consistent with equals.
	 */
	@Override
	public int compareTo(final CsConfigName other) {
		// A null other throws NullPointerException when its value is read.
		return value.compareTo(other.value);
	}
}
