/*
 * Holds a string that the token grammar accepts in full, checked in the private constructor so
 * every instance is valid. valueOf reports bad input as a PbParsingException, while newInstance
 * reports it as an IllegalArgumentException.
 */
package de.galberex.xzwo.sipsn;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStrings;

public final class SipsnToken
		implements Comparable<SipsnToken>
{
	public static SipsnToken newInstance(final String token)
	{
		return new SipsnToken(token);
	}

	public static SipsnToken valueOf(final String token)
			throws PbParsingException
	{
		if (isOk(token)) {
		return newInstance(token);
	} else {
		throw PbParsingException.newInstance(
						"Invalid token: " + token);
	}
	}

	public static boolean isOk(final String token)
	{
		PbArguments.checkNotNull(token, "token");
		// The empty string is rejected before any code points are scanned.
		if (token.length() == 0) {
			return false;
		}
		final int[] src = PbStrings.getCodePoints(token);
		// The text is valid only if the scan from index 0 ends exactly at the end. If skipToken
		// stopped at 3 on a 7-code-point input, 3 != 7 and the text is rejected. Lengths are
		// counted in code points, not chars.
		return (SipsnSkip.skipToken(src, 0) == src.length);
	}

	private SipsnToken(final String token)
	{
		if (!SipsnToken.isOk(token)) {
			throw new IllegalArgumentException("Invalid token: " + token);
		}
		this.token = token;
	}

	/**
	 * Lower-cases with the default locale and passes the result through the constructor check
	 * again.
	 */
	public SipsnToken normalize()
	{
		return SipsnToken.newInstance(this.token.toLowerCase());
	}

	@Override
	public int hashCode()
	{
		return this.token.hashCode();
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof SipsnToken)) {
			return false;
		}
		final SipsnToken other = (SipsnToken) obj;
		if (!this.token.equals(other.token)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString()
	{
		return this.token;
	}

	@Override
	public int compareTo(final SipsnToken other)
	{
		return this.token.compareTo(other.token);
	}

	public int compareToIgnoreCase(final SipsnToken other)
	{
		return this.token.compareToIgnoreCase(other.token);
	}

	private final String token;
}
