/*
 * Represents a TTL limited to 0 through 255, enforced in the private constructor. fromString and
 * fromInt return an empty PbOptional instead of throwing when the text or value breaks the rules,
 * while newInstance throws IllegalArgumentException. Equality, hash and order all use the int
 * value.
 */
package de.galberex.xzwo.sipsn;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;

public final class SipsnTtl
	implements Comparable<SipsnTtl>
{
	public static final SipsnTtl newInstance(final int ttl)
	{
		return new SipsnTtl(ttl);
	}

	public static final PbOptional<SipsnTtl> fromString(final String ttl)
	{
		final PbOptional<PbIntegers.ParseResult> parseResult =
			PbIntegers.parse(ttl);
		// All three conditions must hold: a parse result exists, it consumed the whole string, and
		// the value is in range. For "64x", a parse that reads 2 of 3 chars gives empty, and "256"
		// parses but fails isOk.
		if (	(parseResult.isPresent()) &&
				(parseResult.get().getCharsRead() == ttl.length()) &&
				SipsnTtl.isOk(parseResult.get().intValue()))
		{
			return PbOptional.of(
				newInstance(parseResult.get().intValue()));
		} else {
			return PbOptional.empty();
		}
	}

	public static PbOptional<SipsnTtl> fromInt(final int ttl)
	{
		PbArguments.checkNotNull(ttl, "ttl");
		if (SipsnTtl.isOk(ttl)) {
			return PbOptional.of(SipsnTtl.newInstance(ttl));
		} else {
			return PbOptional.empty();
		}
	}

	public static PbOptional<SipsnTtl> fromInt(final PbOptional<Integer> ttl)
	{
		PbArguments.checkNotNull(ttl, "ttl");
		if (ttl.isPresent()) {
			return SipsnTtl.fromInt(ttl.get().intValue());
		} else {
			return PbOptional.empty();
		}
	}

	public static boolean isOk(final int ttl)
	{
		// The bounds are inclusive: 0 and 255 pass, while -1 and 256 fail.
		return ((ttl >= 0) && (ttl <= 255));
	}


	private SipsnTtl(final int ttl)
	{
		if (!SipsnTtl.isOk(ttl)) {
			throw new IllegalArgumentException("Invalid ttl: " + ttl);
		}
		this.ttl = ttl;
	}

	public int intValue()
	{
		return this.ttl;
	}

	@Override
	public int hashCode()
	{
		// The hash is the value itself, which is unique within the 0 to 255 range.
		return this.ttl;
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof SipsnTtl)) {
			return false;
		}
		final SipsnTtl other = (SipsnTtl) obj;
		if (this.intValue() != other.intValue()) {
			return false;
		}
		return true;
	}

	@Override
	public String toString()
	{
		return Integer.toString(this.ttl);
	}

	@Override
	public int compareTo(final SipsnTtl other)
	{
		final int thisValue = this.intValue();
		final int otherValue = other.intValue();

		// Compares directly and returns exactly 1, -1 or 0 rather than a difference.
		if (thisValue > otherValue) {
			return 1;
		} else if (thisValue < otherValue) {
			return -1;
		} else {
			return 0;
		}
	}

	private final int ttl;
}
