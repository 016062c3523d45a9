package de.galberex.xzwo.build.def;

import com.google.common.collect.ImmutableSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Defines the dependency flags for a build definition source.
 */
public enum BuildDefSourceDepFlag implements PbIdEnum {
	/** 
	 * Depends on the file for C compilation.
	 */
	C ( "BUILD_DEF_SOURCE_DEP_FLAG_C",    PbIdEnumSets.id(0)),
	
	/** 
	 * Depends on the file for CXX compilation.
	 */
	CXX ( "BUILD_DEF_SOURCE_DEP_FLAG_CXX",   PbIdEnumSets.id(1)),
	
	/** 
	 * Depends on the file for linking.
	 */
	LINK ( "BUILD_DEF_SOURCE_DEP_FLAG_LINK",  PbIdEnumSets.id(2)),
	
	/** 
	 * Depends on the file for WINRC compilation.
	 */
	WINRC ( "BUILD_DEF_SOURCE_DEP_FLAG_WINRC", PbIdEnumSets.id(3))
	
	;
	
	/**
	 * Name used as the external string form; fromString matches against it.
	 */
	private final String name;
	/**
	 * Bit-style identifier from PbIdEnumSets.id, positions 0 to 3; changing a position changes
	 * stored flag sets.
	 */
	private final long id;
	
	private BuildDefSourceDepFlag(final String name, final long id) {
		this.name = name;
		this.id = id;
	}
	
	/**
	 * Returns the flag name.
	 * @return String
	 */
	@Override
	public String toString() {
		return this.name;
	}
	
	/**
	 * Returns the flag identifier.
	 * @return long
	 */
	@Override
	public long id() {
		return this.id;
	}

	/**
	 * Returns the build definition source flag for the specified string.
	 *
	 * @param value the string to get its build definition source flag
	 *
	 * @return a build definition source flag or PbOptional&lt;BuildDefSourceDepFlag&gt;.empty() if the specified string does not match any values
	 */
	public static PbOptional<BuildDefSourceDepFlag> fromString(final String value) {
		// Returns empty rather than throwing when no flag matches.
		return PbIdEnums.fromString(value, BuildDefSourceDepFlag.values());
	}

	public static PbOptional<BuildDefSourceDepFlag> fromString(final PbOptional<String> value) {
		return PbIdEnums.fromString(value, BuildDefSourceDepFlag.values());
	}
	
	/**
	 * Returns the build definition source flag for the specified string.
	 *
	 * @param value the string to get its build definition source flag
	 *
	 * @return a build definition source flag
	 *
	 * @throws BuildDefSourceDepFlagInvalidException if the specified string does not match any values
	 */
	public static BuildDefSourceDepFlag fromStringOrFail(final String value) throws BuildDefSourceDepFlagInvalidException {
		// Throws with the unmatched string kept in the exception.
		return PbIdEnums.fromStringOrFail(value, BuildDefSourceDepFlag.values(),
				valueStr -> new BuildDefSourceDepFlagInvalidException(valueStr));
	}

	/**
	 * An empty optional passes through as empty; only a present but unknown string fails.
	 */
	public static PbOptional<BuildDefSourceDepFlag> fromStringOrFail(final PbOptional<String> value) throws BuildDefSourceDepFlagInvalidException {
		return PbIdEnums.fromStringOrFail(value, BuildDefSourceDepFlag.values(),
				valueStr -> new BuildDefSourceDepFlagInvalidException(valueStr));
	}
	
	/**
	 * Returns a build definition source flag collection without duplications.
	 *
	 * @param values the values to normalize
	 *
	 * @return an unmodifiable collection
	 */
	public static ImmutableSet<BuildDefSourceDepFlag> normalize(final Iterable<BuildDefSourceDepFlag> values) {
		PbArguments.checkNotNull(values, "values");
		// Drops duplicates while keeping first-seen order; null elements are rejected by
		// ImmutableSet.
		return ImmutableSet.copyOf(values);
	}
}
