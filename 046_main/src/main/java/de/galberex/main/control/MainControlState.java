/*
 * Defines the control states, each with a string name and an id derived from its bit position. It
 * offers name lookup and a normalize step that keeps one primary state plus only the sub-state
 * that belongs to it.
 */
package de.galberex.main.control;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

import java.util.EnumSet;

public enum MainControlState implements PbIdEnum {

	WRITE_WAIT("MAIN_CONTROL_STATE_WRITE_WAIT", 0), //$NON-NLS-1$
	WRITE_ACTIVE("MAIN_CONTROL_STATE_WRITE_ACTIVE", 1), //$NON-NLS-1$
	WRITE_ACTIVE_BUSY("MAIN_CONTROL_STATE_WRITE_ACTIVE_BUSY", 2), //$NON-NLS-1$
	WRITE_OTHER("MAIN_CONTROL_STATE_WRITE_OTHER", 3), //$NON-NLS-1$
	WRITE_OTHER_PRIORITY("MAIN_CONTROL_STATE_WRITE_OTHER_PRIORITY", 4); //$NON-NLS-1$

	private final String name;
	private final long id;

	private MainControlState(String name, int bit) {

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

	public static PbOptional<MainControlState> fromString(String s) {
		return PbIdEnums.fromString(s, values());
	}

	public static PbOptional<MainControlState> fromString(
	    PbOptional<String> s) {
		return PbIdEnums.fromString(s, values());
	}

	/**
	 * Takes the first present of WRITE_WAIT, WRITE_ACTIVE and WRITE_OTHER; WRITE_ACTIVE_BUSY
	 * survives only beside WRITE_ACTIVE, and WRITE_OTHER_PRIORITY only beside WRITE_OTHER.
	 */
	public static ImmutableSet<MainControlState> normalize(
	    Iterable<MainControlState> values) {

		PbArguments.checkNotNull(values, "values"); //$NON-NLS-1$

		ImmutableSet<MainControlState> valuesSet = Sets.immutableEnumSet(values);
		EnumSet<MainControlState> newValues =
		    EnumSet.<MainControlState> noneOf(MainControlState.class);

		// For {WRITE_WAIT, WRITE_ACTIVE, WRITE_ACTIVE_BUSY} only WRITE_WAIT remains, while
		// {WRITE_ACTIVE_BUSY} alone has no primary state and yields an empty set.
		if (valuesSet.contains(WRITE_WAIT)) {
			newValues.add(WRITE_WAIT);
		} else if (valuesSet.contains(WRITE_ACTIVE)) {
			newValues.add(WRITE_ACTIVE);
			if (valuesSet.contains(WRITE_ACTIVE_BUSY)) {
				newValues.add(WRITE_ACTIVE_BUSY);
			}
		} else if (valuesSet.contains(WRITE_OTHER)) {
			newValues.add(WRITE_OTHER);
			if (valuesSet.contains(WRITE_OTHER_PRIORITY)) {
				newValues.add(WRITE_OTHER_PRIORITY);
			}
		}

		// Input that already equals the result is passed on unchanged instead of the rebuilt copy.
		return Sets.immutableEnumSet(newValues.equals(values) ? values : newValues);
	}
}
