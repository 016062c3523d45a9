/*
 * Defines seven standby up-status flags, each with a wire name and a numeric id computed from its
 * bit position. fromString matches text against all constants through PbIdEnums. normalize reduces
 * any mix of flags to one primary flag, plus RECOVERY_CONDITION when the input allows it.
 */
package de.galberex.xzwo.an_standby.slave;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

import java.util.EnumSet;

/**
 * Standby up state flags.
 */
public enum AnStandbySlaveUpStatusFlag implements PbIdEnum {

	/**
	 * Disabled.
	 */
	DISABLED("AN_STANDBY_SLAVE_UP_STATUS_FLAG_DISABLED", 0),

	/**
	 * Initial standby.
	 */
	INITIAL_STANDBY("AN_STANDBY_SLAVE_UP_STATUS_FLAG_INITIAL_STANDBY", 1),

	/**
	 * Standby up master maintenance.
	 */
	MAINTENANCE("AN_STANDBY_SLAVE_UP_STATUS_FLAG_MAINTENANCE", 2),

	/**
	 * Standby up master inactive.
	 */
	INACTIVE("AN_STANDBY_SLAVE_UP_STATUS_FLAG_INACTIVE", 3),

	/**
	 * Standby up condition.
	 */
	CONDITION("AN_STANDBY_SLAVE_UP_STATUS_FLAG_CONDITION", 4),

	/**
	 * Standby up master active.
	 */
	ACTIVE("AN_STANDBY_SLAVE_UP_STATUS_FLAG_ACTIVE", 5),

	/**
	 * Standby up recovery condition.
	 */
	RECOVERY_CONDITION("AN_STANDBY_SLAVE_UP_STATUS_FLAG_RECOVERY_CONDITION", 6),

	/**
	 * The lone semicolon ends the constant list; bits 0 to 6 are already taken by the constants
	 * above.
	 */
	;

	private final String name;
	private final long id;

	/**
	 * PbIdEnumSets.id turns the bit into the id once, here, so id() only returns the stored value.
	 */
	private AnStandbySlaveUpStatusFlag(String name, int bit) {
		this.name = name;
		this.id = PbIdEnumSets.id(bit);
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public long id() {
		return id;
	}

	/**
	 * Create from string.
	 * 
	 * @param value
	 *            String.
	 * @return AnStandbySlaveUpStatusFlag.
	 */
	public static PbOptional<AnStandbySlaveUpStatusFlag> fromString(String value) {
		return PbIdEnums.fromString(value, values());
	}

	/**
	 * Create from string.
	 * 
	 * @param value
	 *            String.
	 * @return AnStandbySlaveUpStatusFlag.
	 */
	public static PbOptional<AnStandbySlaveUpStatusFlag> fromString(PbOptional<String> value) {
		return PbIdEnums.fromString(value, values());
	}

	/**
	 * Normalize.
	 * 
	 * @param values
	 *            Values.
	 * @return Normalized values.
	 */
	public static ImmutableSet<AnStandbySlaveUpStatusFlag> normalize(Iterable<AnStandbySlaveUpStatusFlag> values) {
		PbArguments.checkNotNull(values, "values");

		// Copying into an immutable enum set drops duplicates, so the contains checks below run
		// against a set whatever Iterable was passed.
		final ImmutableSet<AnStandbySlaveUpStatusFlag> oldValues = Sets.immutableEnumSet(values);
		final EnumSet<AnStandbySlaveUpStatusFlag> newValues = EnumSet.noneOf(AnStandbySlaveUpStatusFlag.class);

		// Only one primary flag is kept, by precedence ACTIVE, DISABLED, INITIAL_STANDBY,
		// MAINTENANCE, INACTIVE, CONDITION; for example {CONDITION, INACTIVE} gives {INACTIVE},
		// and an empty input leaves newValues empty.
		if (oldValues.contains(ACTIVE)) {
			newValues.add(ACTIVE);
		} else if (oldValues.contains(DISABLED)) {
			newValues.add(DISABLED);
		} else if (oldValues.contains(INITIAL_STANDBY)) {
			newValues.add(INITIAL_STANDBY);
		} else if (oldValues.contains(MAINTENANCE)) {
			newValues.add(MAINTENANCE);
		} else if (oldValues.contains(INACTIVE)) {
			newValues.add(INACTIVE);
		} else if (oldValues.contains(CONDITION)) {
			newValues.add(CONDITION);
		}

		// The test reads the input, not the chosen flag; {CONDITION, INACTIVE, RECOVERY_CONDITION}
		// gives {INACTIVE, RECOVERY_CONDITION}, while RECOVERY_CONDITION alone gives an empty set.
		if ((oldValues.contains(ACTIVE) || oldValues.contains(MAINTENANCE) || oldValues.contains(INACTIVE) || oldValues.contains(CONDITION)) && oldValues.contains(RECOVERY_CONDITION)) {
			newValues.add(RECOVERY_CONDITION);
		}

		// Both branches hold the same elements; the input is passed on only when it already equals
		// the normalized set.
		return Sets.immutableEnumSet(newValues.equals(values) ? values : newValues);
	}

}
