/*
 * Lists the flags that can accompany a change of role. Each flag has a string name, used by
 * toString and fromString, and an id derived from its position number through PbIdEnumSets.id.
 * normalize turns any collection of these flags into an immutable enum set and applies a
 * precedence rule between two of them.
 */
package de.galberex.xzwo.an_standby.main;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbEnumSets;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

import java.util.EnumSet;

public enum AnStandbyMainChangeRoleFlag
		implements PbIdEnum {

	HANDOVER("AN_STANDBY_MAIN_CHANGE_ROLE_FLAG_HANDOVER", 0),

	RECOVER("AN_STANDBY_MAIN_CHANGE_ROLE_FLAG_RECOVER", 1),

	FORCE("AN_STANDBY_MAIN_CHANGE_ROLE_FLAG_FORCE", 2),

	IMMEDIATELY("AN_STANDBY_MAIN_CHANGE_ROLE_FLAG_IMMEDIATELY", 3),

	;

	private final String name;
	private final long id;

	private AnStandbyMainChangeRoleFlag(final String name, final int i) {
		this.name = name;
		// The position number passed in is converted by PbIdEnumSets.id rather than stored
		// directly.
		this.id = PbIdEnumSets.id(i);
	}

	@Override public String toString() { return name; }

	public long id() { return id; }

	public static PbOptional<AnStandbyMainChangeRoleFlag> fromString(final String name) {
		return PbIdEnums.fromString(name, values());
	}

	public static PbOptional<AnStandbyMainChangeRoleFlag> fromString(final PbOptional<String> name) {
		return PbIdEnums.fromString(name, values());
	}

	/**
	 * For example, {HANDOVER, RECOVER, FORCE} becomes {HANDOVER, FORCE}, while {RECOVER, FORCE}
	 * stays as given. Duplicates in the input collapse because the values are first copied into an
	 * EnumSet.
	 */
	public static ImmutableSet<AnStandbyMainChangeRoleFlag> normalize(
			final Iterable<AnStandbyMainChangeRoleFlag> values) {
		PbArguments.checkNotNull(values, "values");
		EnumSet<AnStandbyMainChangeRoleFlag> newValues = PbEnumSets.copyOf(values,
				AnStandbyMainChangeRoleFlag.class);
		// HANDOVER takes precedence over RECOVER
		if (newValues.contains(HANDOVER)) {
			newValues.remove(RECOVER);
		}
		// If the input already equals the copied set, the input itself goes to immutableEnumSet. A
		// List input never equals an EnumSet, so the copy is used, with the same elements either
		// way.
		return Sets.immutableEnumSet(newValues.equals(values) ? values : newValues);
	}

}
