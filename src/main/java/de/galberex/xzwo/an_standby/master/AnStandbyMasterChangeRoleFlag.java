/*
 * Lists the flags a standby master role change can carry, each with a string name and an id
 * derived from a bit position. normalize reduces any collection of these flags to an immutable
 * enum set and drops RECOVER whenever HANDOVER is present.
 */
package de.galberex.xzwo.an_standby.master;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbEnumSets;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

import java.util.EnumSet;

public enum AnStandbyMasterChangeRoleFlag implements PbIdEnum {

	/** Perform a handover before changing the roles. */
	HANDOVER("AN_STANDBY_MASTER_CHANGE_ROLE_FLAG_HANDOVER", 0),

	/** Recover the role before changing the roles. */
	RECOVER("AN_STANDBY_MASTER_CHANGE_ROLE_FLAG_RECOVER", 1),

	/** Switch roles even if the remote member is in unknown condition. */
	FORCE("AN_STANDBY_MASTER_CHANGE_ROLE_FLAG_FORCE", 2),

	/** Switch roles immediately. */
	IMMEDIATELY("AN_STANDBY_MASTER_CHANGE_ROLE_FLAG_IMMEDIATELY", 3),
	;

	private final String name;
	private final long id;

	private AnStandbyMasterChangeRoleFlag(final String name, final int bit) {
		this.name = name;
		// The id is not passed in directly; PbIdEnumSets.id derives it from the declared bit
		// position.
		this.id = PbIdEnumSets.id(bit);
	}

	@Override
	public String toString() {
		return this.name;
	}

	@Override
	public long id() {
		return this.id;
	}

	public static PbOptional<AnStandbyMasterChangeRoleFlag> fromString(final String value) {
		return PbIdEnums.fromString(value, values());
	}

	public static PbOptional<AnStandbyMasterChangeRoleFlag> fromString(final PbOptional<String> value) {
		return PbIdEnums.fromString(value, values());
	}

	public static ImmutableSet<AnStandbyMasterChangeRoleFlag> normalize(
			final Iterable<AnStandbyMasterChangeRoleFlag> values) {

		PbArguments.checkNotNull(values, "values");

		EnumSet<AnStandbyMasterChangeRoleFlag> newValues;

		{
			// Copying into an EnumSet collapses duplicates and ignores input order.
			newValues = PbEnumSets.copyOf(values, AnStandbyMasterChangeRoleFlag.class);

			// For example, {HANDOVER, RECOVER, FORCE} becomes {HANDOVER, FORCE}, while {RECOVER,
			// FORCE} stays as it is.
			if (newValues.contains(HANDOVER)) {
				// This flag is implied
				newValues.remove(RECOVER);
			}
		}

		// The input itself is used only when it equals the copy, which requires it to be a set
		// holding the same flags; otherwise the adjusted copy is used.
		return Sets.immutableEnumSet(
				newValues.equals(values)
						? values
						: newValues);
	}
}
