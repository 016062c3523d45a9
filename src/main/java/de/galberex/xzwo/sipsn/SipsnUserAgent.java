/*
 * Holds a user-agent string that SipsnSkip.skipUserAgent accepts in full, enforced by the private
 * constructor. newInstance throws IllegalArgumentException on bad text, while both fromString
 * overloads turn it into an empty PbOptional. Equality, hashing and natural order use the raw
 * string case-sensitively, and compareToIgnoreCase offers a case-blind order.
 */
package de.galberex.xzwo.sipsn;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStrings;

public final class SipsnUserAgent
	implements Comparable<SipsnUserAgent>
{
	public static SipsnUserAgent newInstance(final String userAgent)
	{
		return new SipsnUserAgent(userAgent);
	}

	public static PbOptional<SipsnUserAgent> fromString(final String userAgent)
	{
		PbArguments.checkNotNull(userAgent, "userAgent");
		if (SipsnUserAgent.isOk(userAgent)) {
			return PbOptional.of(SipsnUserAgent.newInstance(userAgent));
		} else {
			return PbOptional.empty();
		}
	}

	public static PbOptional<SipsnUserAgent> fromString(final PbOptional<String> userAgent)
	{
		PbArguments.checkNotNull(userAgent, "userAgent");
		// An absent input returns empty without calling isOk.
		if (userAgent.isPresent()) {
			return SipsnUserAgent.fromString(userAgent.get());
		} else {
			return PbOptional.empty();
		}
	}

	public static final boolean isOk(final String userAgent)
	{
		PbArguments.checkNotNull(userAgent, "userAgent");
		// An empty string is rejected before the code points are scanned.
		if (userAgent.length() == 0) {
			return false;
		}

		final int[] src = PbStrings.getCodePoints(userAgent);
		// The scan must stop exactly after the last code point. Stopping earlier, say at 5 of 9,
		// leaves trailing text and returns false.
		return (SipsnSkip.skipUserAgent(src, 0) == src.length);
	}

	private SipsnUserAgent(final String userAgent)
	{
		if (!SipsnUserAgent.isOk(userAgent)) {
			throw new IllegalArgumentException("Invalid userAgent: " + userAgent);
		}
		this.userAgent = userAgent;
	}

	@Override
	public int hashCode()
	{
		return this.userAgent.hashCode();
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof SipsnUserAgent)) {
			return false;
		}
		final SipsnUserAgent other = (SipsnUserAgent) obj;
		if (!this.userAgent.equals(other.userAgent)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString()
	{
		return this.userAgent;
	}

	@Override
	public int compareTo(final SipsnUserAgent other)
	{
		return this.userAgent.compareTo(other.userAgent);
	}

	public int compareToIgnoreCase(final SipsnUserAgent other)
	{
		return this.userAgent.compareToIgnoreCase(other.userAgent);
	}

	private final String userAgent;
}
