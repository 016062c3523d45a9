package de.galberex.xzwo.tel.rewrite;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Rewriting rule types.
 * 
 */
public enum TelRewriteType implements PbIdEnum {
	/**
	 * Apply pattern matching and replacing.
	 */
	MATCH("TEL_REWRITE_TYPE_MATCH", 0),
	/**
	 * Manipulate text segments
	 */
	SEGMENTS("TEL_REWRITE_TYPE_SEGMENTS", 1),
	/**
	 * Branch into another rule
	 */
	BRANCH("TEL_REWRITE_TYPE_BRANCH", 2),
	/**
	 * Legacy rewriting of prefix and suffix
	 */
	LEGACY_PREFIX_SUFFIX("TEL_REWRITE_TYPE_LEGACY_PREFIX_SUFFIX", 3),
	/**
	 * Legacy function to replace a wildcard pattern.
	 */
	LEGACY_WILDCARD_PATTERN("TEL_REWRITE_TYPE_LEGACY_WILDCARD_PATTERN", 4),
	/**
	 * Legacy function to remove an extension from the left side.
	 */
	LEGACY_REMOVE_EXT("TEL_REWRITE_TYPE_LEGACY_REMOVE_EXT", 5);

	private final String name;
	private final long id;

	/**
	 * The id is the numeric code and name the text form; toString returns name, not the constant's
	 * Java name.
	 */
	private TelRewriteType(String name, long id) {
		this.name = name;
		this.id = id;
	}

	@Override
	public String toString() {
		return name;
	}

	public long id() {
		return id;
	}

	/**
	 * Obtain an PbIdEnum from it's string representation.
	 * 
	 * @param txt
	 * @return parsed PbIdEnum, or absent if invalid
	 */
	public static PbOptional<TelRewriteType> fromString(final String txt) {
		// Parses by the text form returned by toString, through the shared PbIdEnums lookup over
		// all constants.
		return PbIdEnums.fromString(txt, values());
	}

	/**
	 * Obtain an PbIdEnum from it's string representation.
	 * 
	 * @param text
	 * @return parsed PbIdEnum, or absent if invalid
	 */
	public static PbOptional<TelRewriteType> fromString(PbOptional<String> text) {
		return PbIdEnums.fromString(text, values());
	}

	// Type normalization

	/**
	 * Normalize values.
	 * 
	 * @param values
	 * @return the normalized values.
	 * @throws NullPointerException
	 *             if any element of values is null
	 */
	public static ImmutableSet<TelRewriteType> normalize(final Iterable<TelRewriteType> values) {
		// Null iterable is rejected here; null elements make the enum set creation throw.
		PbArguments.checkNotNull(values, "values");

		// Duplicates collapse and the result iterates in declaration order, so equal inputs in any
		// order give equal sets.
		return Sets.immutableEnumSet(values);
	}
}
