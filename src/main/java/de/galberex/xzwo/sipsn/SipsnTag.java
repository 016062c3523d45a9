/*
 * Wraps a validated SipsnToken as a tag value. The String factories check the text with
 * SipsnToken.isOk before building, and fromString turns invalid text into an empty PbOptional
 * instead of an exception. Equality, hashing, ordering and printing all delegate to the wrapped
 * token.
 */
package de.galberex.xzwo.sipsn;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public final class SipsnTag
	implements Comparable<SipsnTag>
{
	public static SipsnTag newInstance(final String tag)
	{
		// Invalid text fails here with IllegalArgumentException, and SipsnToken.newInstance then
		// checks the same rule again.
		if (!SipsnTag.isOk(tag)) {
			throw new IllegalArgumentException("Invalid tag: " + tag);
		}
		return newInstance(SipsnToken.newInstance(tag));
	}

	public static SipsnTag newInstance(final SipsnToken tag)
	{
		return new SipsnTag(tag);
	}

	public static PbOptional<SipsnTag> fromString(final String tag)
	{
		PbArguments.checkNotNull(tag, "tag");
		if (SipsnTag.isOk(tag)) {
			return PbOptional.of(SipsnTag.newInstance(tag));
		} else {
			return PbOptional.empty();
		}
	}

	public static PbOptional<SipsnTag> fromString(final PbOptional<String> tag)
	{
		PbArguments.checkNotNull(tag, "tag");
		// An absent input goes straight to empty, and a present one goes through the String
		// overload.
		if (tag.isPresent()) {
			return SipsnTag.fromString(tag.get());
		} else {
			return PbOptional.empty();
		}
	}

	public static final boolean isOk(final String tag)
	{
		return SipsnToken.isOk(tag);
	}

	private SipsnTag(final SipsnToken tag)
	{
		PbArguments.checkNotNull(tag, "tag");
		this.tag = tag;
	}

	@Override
	public int hashCode()
	{
		return this.tag.hashCode();
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof SipsnTag)) {
			return false;
		}
		final SipsnTag other = (SipsnTag) obj;
		if (!this.tag.equals(other.tag)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString()
	{
		return this.tag.toString();
	}

	@Override
	public int compareTo(final SipsnTag other)
	{
		return this.tag.compareTo(other.tag);
	}

	/**
	 * Equality stays case-sensitive, so "Ab" and "ab" are unequal tags even though this comparison
	 * returns 0 for them.
	 */
	public int compareToIgnoreCase(final SipsnTag other)
	{
		return this.tag.compareToIgnoreCase(other.tag);
	}

	private final SipsnToken tag;
}
