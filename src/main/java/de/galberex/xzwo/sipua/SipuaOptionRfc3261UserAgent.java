/*
 * Wraps a user-agent string that passes both the SIP User-Agent and Server header checks, so every
 * instance holds a value valid for either header. newInstance throws IllegalArgumentException on
 * invalid text, while the fromString overloads return an empty PbOptional instead. Equality,
 * hashing, natural ordering and toString all use the wrapped string.
 */
package de.galberex.xzwo.sipua;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.sipsn.SipsnServer;
import de.galberex.xzwo.sipsn.SipsnUserAgent;

public final class SipuaOptionRfc3261UserAgent implements Comparable<SipuaOptionRfc3261UserAgent>
{
	public static SipuaOptionRfc3261UserAgent newInstance (final String userAgent)
	{
		return new SipuaOptionRfc3261UserAgent (userAgent);
	}

	public static PbOptional<SipuaOptionRfc3261UserAgent> fromString (final String userAgent)
	{
		PbArguments.checkNotNull (userAgent, "userAgent");

		if (isOk (userAgent))
		{
			return PbOptional.of (newInstance (userAgent));
		}
		else
		{
			return PbOptional.empty ();
		}
	}

	/**
	 * An absent input maps to empty; a present string goes through the same validation as the
	 * String overload.
	 */
	public static PbOptional<SipuaOptionRfc3261UserAgent> fromString (final PbOptional<String> userAgent)
	{
		PbArguments.checkNotNull (userAgent, "userAgent");

		if (userAgent.isPresent ())
		{
			return fromString (userAgent.get ());
		}
		else
		{
			return PbOptional.empty ();
		}
	}

	public static final boolean isOk (final String userAgent)
	{
		// The value is used for both the User-Agent and the Server header.
		return SipsnUserAgent.isOk (userAgent) && SipsnServer.isOk (userAgent);
	}

	private SipuaOptionRfc3261UserAgent (final String userAgent)
	{
		// The check is repeated here so that newInstance cannot build an invalid object. On the
		// fromString path, isOk therefore runs twice.
		if (!isOk (userAgent))
		{
			throw new IllegalArgumentException ("Invalid userAgent: " + userAgent);
		}

		this.userAgent = userAgent;
	}

	@Override
	public int hashCode ()
	{
		return userAgent.hashCode ();
	}

	@Override
	public boolean equals (final Object obj)
	{
		if (this == obj)
		{
			return true;
		}

		if (!(obj instanceof SipuaOptionRfc3261UserAgent))
		{
			return false;
		}
		final SipuaOptionRfc3261UserAgent other = (SipuaOptionRfc3261UserAgent) obj;

		if (!userAgent.equals (other.userAgent))
		{
			return false;
		}

		return true;
	}

	@Override
	public String toString ()
	{
		return userAgent;
	}

	@Override
	public int compareTo (final SipuaOptionRfc3261UserAgent other)
	{
		return userAgent.compareTo (other.userAgent);
	}

	/**
	 * This is not consistent with equals: "ABC" and "abc" compare as 0 here yet are unequal, so a
	 * sorted set using this ordering would keep only one of them.
	 */
	public int compareToIgnoreCase (final SipuaOptionRfc3261UserAgent other)
	{
		return userAgent.compareToIgnoreCase (other.userAgent);
	}

	private final String userAgent;

}
