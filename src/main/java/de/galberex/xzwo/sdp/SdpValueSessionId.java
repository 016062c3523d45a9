/*
 * Wraps a non-empty string of ASCII decimal digits, stored as given. fromString returns empty for
 * text that fails isOk, newInstance throws IllegalArgumentException for it, and the optional
 * overload passes absence through. Equality and ordering work on the text, not on the numeric
 * value.
 */
package de.galberex.xzwo.sdp;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbOptional;

/**
 * Identifier of the offered session; consists of decimal digits only.
 * 
 */
public final class SdpValueSessionId
		implements
			Comparable<SdpValueSessionId> {
	private final String sessionId;

	public static SdpValueSessionId newInstance(final String sessionId) {
		return new SdpValueSessionId(sessionId);
	}

	public static PbOptional<SdpValueSessionId> fromString(
			final String sessionId) {
		checkNotNull(sessionId, "sessionId");

		if (isOk(sessionId))
			return PbOptional.of(newInstance(sessionId));
		else
			return PbOptional.empty();
	}

	public static PbOptional<SdpValueSessionId> fromString(
			final PbOptional<String> sessionId) {
		checkNotNull(sessionId, "sessionId");

		if (sessionId.isPresent())
			return fromString(sessionId.get());
		else
			return PbOptional.empty();
	}

	public static boolean isOk(final String sessionId) {
		checkNotNull(sessionId, "sessionId");

		// An empty string would pass the digit loop trivially, so it is rejected first.
		if (sessionId.isEmpty())
			return false;

		// Each char must be '0' to '9', so "12a" fails at index 2 and a signed value such as "-1"
		// fails at index 0.
		for (int i = 0; i < sessionId.length(); ++i)
			if (!SdpChar.isDigit(sessionId.charAt(i)))
				return false;

		return true;
	}

	private SdpValueSessionId(final String sessionId) {
		if (!isOk(sessionId))
			throw new IllegalArgumentException("Invalid sessionId: "
					+ sessionId);

		// !! All data validated upwards. !!
		this.sessionId = sessionId;
	}

	@Override
	public int hashCode() {
		return sessionId.hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;

		if (!(obj instanceof SdpValueSessionId))
			return false;
		final SdpValueSessionId other = (SdpValueSessionId) obj;

		if (!sessionId.equals(other.sessionId))
			return false;

		return true;
	}

	@Override
	public String toString() {
		return sessionId;
	}

	@Override
	public int compareTo(final SdpValueSessionId other) {
		// Compares text, so "9" sorts after "10" and "01" is not equal to "1".
		return this.sessionId.compareTo(other.sessionId);
	}
}
