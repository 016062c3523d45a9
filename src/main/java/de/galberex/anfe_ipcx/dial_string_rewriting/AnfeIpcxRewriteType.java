package de.galberex.anfe_ipcx.dial_string_rewriting;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Dial string rewriting rule type.
 */
public enum AnfeIpcxRewriteType implements PbIdEnum {
	/**
	 * Dial string rewriting by prefix/suffix.
	 */
	PREFIX_AND_SUFFIX("prefixAndSuffix", 0),

	/**
	 * Dial string rewriting by wildcard pattern.
	 */
	WILDCARD_PATTERN("wildcardPattern", 1),

	/**
	 * Dial string rewriting by the number of chars to remove or keep.
	 */
	CUT_EXTENSION_NUMBER("cutExtensionNumber", 2),

	/**
	 * Dial string & caller rewriting by list of prefixes and replacements.
	 */
	MATCH_AND_MODIFY("matchAndModify", 3),

	/**
	 * Dial string & caller rewriting by list of prefixes and optional direct destination.
	 */
	MATCH_AND_BRANCH("matchAndBranch", 4),

	/**
	 * Dial string rewriting by add special number extension prefix.
	 */
	ADD_EXT("addExt", 5);

	private final String name;
	private final long id;

	private AnfeIpcxRewriteType(final String name, final long id) {
		this.name = name;
		this.id = id;
	}

	@Override
	public String toString() {
		// The returned name is also the text written to and parsed from a store, so changing it
		// breaks restoring stored rule types.
		return name;
	}

	@Override
	public long id() {
		// Ids are fixed per constant and independent of declaration order, so reordering constants
		// does not change them.
		return id;
	}

	/**
	 * Get enum constant by string.
	 * 
	 * @param name
	 *            enum constant name, or null
	 * 
	 * @return present value of underlying enum type, or absent value when name does not map to any enum constant
	 */
	public static PbOptional<AnfeIpcxRewriteType> fromString(final String name) {
		// A name that maps to no constant yields an absent value rather than an exception.
		return PbIdEnums.fromString(name, values());
	}

	/**
	 * Get enum constant by string.
	 * 
	 * @param name
	 *            optional {@link String} naming enum constant, not null
	 * 
	 * @return present value of underlying enum type, or absent value when name does not map to any enum constant
	 */
	public static PbOptional<AnfeIpcxRewriteType> fromString(final PbOptional<String> name) {
		return PbIdEnums.fromString(name, values());
	}

	/**
	 * Normalize {@link Iterable} of {@link AnfeIpcxRewriteType} values.
	 * 
	 * @param values
	 *            {@link AnfeIpcxRewriteType} values, not null
	 * 
	 * @return normalized {@link ImmutableSet} of {@link AnfeIpcxRewriteType} values, not null
	 */
	public static ImmutableSet<AnfeIpcxRewriteType> normalize(final Iterable<AnfeIpcxRewriteType> values) {
		PbArguments.checkNotNull(values, "values");
		// Duplicates collapse and the result iterates in declaration order regardless of input
		// order.
		return Sets.immutableEnumSet(values);
	}
}
