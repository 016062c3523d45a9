package de.galberex.xzwo.sdp;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * The user name of an SDP origin line (RFC 4566 5.2), for example "-" when the host has no user ids.
 */
public final class SdpValueUserName implements Comparable<SdpValueUserName> {

	/**
	 * Null and empty input fail isOk, so they throw IllegalArgumentException with the value in the
	 * message.
	 */
	public static SdpValueUserName newInstance(final String value) {
		if (!isOk(value)) {
			throw new IllegalArgumentException("Invalid value: " + value);
		}

		return new SdpValueUserName(value);
	}

	/**
	 * Unlike newInstance, invalid input yields an empty optional instead of throwing; null still
	 * fails the argument check.
	 */
	public static PbOptional<SdpValueUserName> fromString(final String value) {
		PbArguments.checkNotNull(value, "value");

		if (!isOk(value)) {
			return PbOptional.empty();
		}

		return PbOptional.of(new SdpValueUserName(value));
	}

	public static PbOptional<SdpValueUserName> fromString(final PbOptional<String> value) {
		PbArguments.checkNotNull(value, "value");

		if (value.isPresent()) {
			return fromString(value.get());
		}

		return PbOptional.empty();
	}

	/**
	 * A user name is a non-empty string without white space or control characters.
	 */
	public static boolean isOk(final String value) {
		if (value == null || value.isEmpty()) {
			return false;
		}
		for (int i = 0; i < value.length(); ++i) {
			final char c = value.charAt(i);
			// Rejects space, the C0 controls and DEL; characters above 0x7f pass, including the C1
			// controls.
			if (c <= 0x20 || c == 0x7f) {
				return false;
			}
		}
		return true;
	}

	private final String value;

	/**
	 * No check here; every instance comes through isOk in one of the factories.
	 */
	private SdpValueUserName(final String value) {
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
		if (!(obj instanceof SdpValueUserName)) {
			return false;
		}
		return value.equals(((SdpValueUserName) obj).value);
	}

	@Override
	public String toString() {
		return value;
	}

	/**
	 * Ordering is by plain String comparison, consistent with equals.
	 */
	@Override
	public int compareTo(final SdpValueUserName other) {
		// A null other throws NullPointerException.
		return value.compareTo(other.value);
	}
}
