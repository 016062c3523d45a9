/*
 * Defines six ICE behaviour flags, each with a prefixed display name and an id derived from a bit
 * argument by PbIdEnumSets.id. fromString maps names back through PbIdEnums, and normalize
 * converts any iterable into an immutable enum set.
 */
package de.galberex.xzwo.ice;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum IceFlag implements PbIdEnum {
	LITE("ICE_FLAG_LITE", 0),
	EARLY("ICE_FLAG_EARLY", 1),
	AGGRESSIVE_NOMINATION("ICE_FLAG_AGGRESSIVE_NOMINATION", 2),
	STUN_LYNC("ICE_FLAG_STUN_LYNC", 3),
	CONTROLLED_UPDATED_SETUP("ICE_FLAG_CONTROLLED_UPDATED_SETUP", 4),
	RELAXED("ICE_FLAG_RELAXED", 5),
	;

	// -----------------------------------------------------------------------
	// member variables
	// -----------------------------------------------------------------------

	private final String name;
	private final long id;

	// -----------------------------------------------------------------------
	// constructor
	// -----------------------------------------------------------------------

	private IceFlag(final String name, final int bit) {
		this.name = name;
		// Bits here run from 0 (LITE) to 5 (RELAXED), matching each constant's ordinal, unlike the
		// connection flags, which start at 1.
		this.id = PbIdEnumSets.id(bit);
	}

	// -----------------------------------------------------------------------
	// public
	// -----------------------------------------------------------------------

	@Override
	public String toString() {
		return name;
	}

	public long id() {
		return id;
	}

	public static PbOptional<IceFlag> fromString(final String value) {
		return PbIdEnums.fromString(value, values());
	}

	public static PbOptional<IceFlag> fromString(final PbOptional<String> value) {
		return PbIdEnums.fromString(value, values());
	}

	public static ImmutableSet<IceFlag> normalize(
			final Iterable<IceFlag> values
	) {
		checkNotNull(values, "values");
		// Duplicates collapse and order becomes declaration order, so [RELAXED, LITE, RELAXED]
		// gives {LITE, RELAXED}. Unlike the agent flags, no combination is pruned.
		return Sets.immutableEnumSet(values);
	}

}
