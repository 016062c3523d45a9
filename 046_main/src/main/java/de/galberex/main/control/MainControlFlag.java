/*
 * Defines the write-control flags, each with a string name returned by toString and a numeric id
 * derived from its bit position. It offers lookup by name and a normalize step that reduces any
 * flag combination to a consistent set.
 */
package de.galberex.main.control;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbEnumSets;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

import java.util.EnumSet;

public enum MainControlFlag implements PbIdEnum {

	WRITE("MAIN_CONTROL_FLAG_WRITE", 0), //$NON-NLS-1$
	PREFERRED("MAIN_CONTROL_FLAG_WRITE_PREFERRED", 1), //$NON-NLS-1$
	OVERRIDE("MAIN_CONTROL_FLAG_WRITE_OVERRIDE", 2), //$NON-NLS-1$
	TAKE_CONTROL("MAIN_CONTROL_FLAG_WRITE_TAKE_CONTROL", 3); //$NON-NLS-1$

	private final String name;
	private final long id;

	private MainControlFlag(String name, int bit) {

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

	public static PbOptional<MainControlFlag> fromString(String s) {
		return PbIdEnums.fromString(s, values());
	}

	public static PbOptional<MainControlFlag> fromString(
	    PbOptional<String> s) {
		return PbIdEnums.fromString(s, values());
	}

	/**
	 * Without WRITE the result is empty, and with WRITE present OVERRIDE removes PREFERRED; for
	 * example {WRITE, PREFERRED, OVERRIDE} becomes {WRITE, OVERRIDE}, and {PREFERRED,
	 * TAKE_CONTROL} becomes empty.
	 */
	public static ImmutableSet<MainControlFlag> normalize(
	    Iterable<MainControlFlag> values) {

		PbArguments.checkNotNull(values, "values"); //$NON-NLS-1$

		EnumSet<MainControlFlag> newValues =
		    PbEnumSets.copyOf(values, MainControlFlag.class);
		if (!newValues.contains(WRITE)) {
			newValues.clear();
		} else {
			if (newValues.contains(OVERRIDE)) {
				newValues.remove(PREFERRED);
			}
		}

		// When nothing was removed, the input is reused instead of the rebuilt copy.
		return Sets.immutableEnumSet(newValues.equals(values) ? values : newValues);
	}
}
