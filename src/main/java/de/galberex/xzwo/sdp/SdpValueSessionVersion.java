/*
 * Wraps a non-empty string of hex digits, 0 to 9 and upper-case A to F, kept as given. fromString
 * returns empty for text that fails isOk, newInstance throws IllegalArgumentException through
 * checkOk, and the optional overload passes absence through. Equality, hash and ordering all use
 * the text.
 */
package de.galberex.xzwo.sdp;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbOptional;

/**
 * The version of the offered session description; consists of hex digits
 * only.
 * 
 */
public final class SdpValueSessionVersion
		implements
			Comparable<SdpValueSessionVersion> {
	private final String version;

	public static SdpValueSessionVersion newInstance(final String version) {
		return new SdpValueSessionVersion(version);
	}

	public static PbOptional<SdpValueSessionVersion> fromString(
			final String version) {
		checkNotNull(version, "version");

		if (isOk(version))
			return PbOptional.of(newInstance(version));
		else
			return PbOptional.empty();
	}

	public static PbOptional<SdpValueSessionVersion> fromString(
			final PbOptional<String> version) {
		checkNotNull(version, "version");

		if (version.isPresent())
			return fromString(version.get());
		else
			return PbOptional.empty();
	}

	public static boolean isOk(final String version) {
		checkNotNull(version, "version");

		// Without this check the empty string would pass the loop below, since it has no
		// characters to test.
		if (version.isEmpty())
			return false;

		// SdpChar.isHexdig accepts only upper-case letters, so "1F" is valid and "1f" fails at
		// index 1.
		for (int i = 0; i < version.length(); ++i)
			if (!SdpChar.isHexdig(version.charAt(i)))
				return false;

		return true;
	}

	private SdpValueSessionVersion(final String version) {
		checkOk(version);

		this.version = version;
	}

	@Override
	public int hashCode() {
		return version.hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;

		if (!(obj instanceof SdpValueSessionVersion))
			return false;
		final SdpValueSessionVersion other = (SdpValueSessionVersion) obj;

		if (!this.version.equals(other.version))
			return false;

		return true;
	}

	@Override
	public String toString() {
		return version;
	}

	@Override
	public int compareTo(final SdpValueSessionVersion other) {
		// Uses plain string order, so "A" sorts after "10" and "0A" is not equal to "A".
		return this.version.compareTo(other.version);
	}

	private void checkOk(final String version) {
		if (!isOk(version))
			throw new IllegalArgumentException(
					"Invalid SDP session version: " + version);
	}
}
