/*
 * Wraps a validated tag string; every construction path goes through the private constructor,
 * which rejects names that isOk refuses, so an instance always holds an accepted name. The
 * factories differ only in how they report failure: newInstance throws an unchecked
 * IllegalArgumentException, fromString returns an empty optional, and valueOf and decode throw the
 * checked PbParsingException.
 */
package de.galberex.pb.tag;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbNames;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.deprecated.PbDeprecatedExceptionStrings;

public final class PbTag implements Comparable<PbTag> {
	public static PbTag newInstance(final String tag) {
		try {
			return new PbTag(tag);
		} catch (final PbParsingException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	public static PbOptional<PbTag> fromString(final String tag) {
		PbArguments.checkNotNull(tag, "tag");
		if (isOk(tag))
			return PbOptional.of(PbTag.newInstance(tag));
		else
			return PbOptional.empty();
	}

	public static PbOptional<PbTag> fromString(final PbOptional<String> tag) {
		PbArguments.checkNotNull(tag, "tag");
		if (tag.isPresent())
			return fromString(tag.get());
		else
			return PbOptional.empty();
	}

	public static PbTag valueOf(final String tag) throws PbParsingException {
		return new PbTag(tag);
	}

	/**
	 * Rejects null through PbArguments.checkNotNull, then delegates to PbNames.isCamelCaseNameOk.
	 */
	public static final boolean isOk(final String tag) {
		PbArguments.checkNotNull(tag, "tag");
		return PbNames.isCamelCaseNameOk(tag, true);
	}

	public static final PbTag decode(final String value) throws PbParsingException {
		return new PbTag(value);
	}

	private final String tag;

	private PbTag(final String tag) throws PbParsingException {
		if (!isOk(tag))
			throw PbParsingException.newInstance("Illegal " + PbDeprecatedExceptionStrings.value("tag", tag) + ".");

		this.tag = tag;
	}

	/**
	 * encode and toString both return the raw string, which decode accepts back unchanged.
	 */
	public String encode() {
		return tag;
	}

	@Override
	public int hashCode() {
		return tag.hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof PbTag))
			return false;
		final PbTag other = (PbTag) obj;
		if (!tag.equals(other.tag))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return tag;
	}

	/**
	 * Case-sensitive String order; it also sets the order of PbTagDefinition and so of every
	 * PbTagDefinitionSet.
	 */
	@Override
	public int compareTo(final PbTag other) {
		return tag.compareTo(other.tag);
	}

	public int compareToIgnoreCase(final PbTag other) {
		return tag.compareToIgnoreCase(other.tag);
	}
}
