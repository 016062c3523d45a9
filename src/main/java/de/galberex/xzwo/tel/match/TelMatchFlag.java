/*
 * Defines three case-handling flags, each with a stored text name and a single-bit id, and reduces
 * any collection of them to a consistent set. Text lookup is handed to PbIdEnums over all
 * constants, while normalize decides which flags may appear together.
 */
package de.galberex.xzwo.tel.match;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbEnumSets;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

import java.util.EnumSet;

public enum TelMatchFlag implements PbIdEnum {

	LOWER_CASE("TEL_MATCH_FLAG_LOWER_CASE", 1),

	UPPER_CASE("TEL_MATCH_FLAG_UPPER_CASE", 2),

	CASE_FOLD("TEL_MATCH_FLAG_CASE_FOLD", 4);

	private final String name;

	private final long id;

	private TelMatchFlag(String name, long id) {
		this.name = name;
		this.id = id;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public long id() {
		return id;
	}

	public static PbOptional<TelMatchFlag> fromString(final String value) {
		return PbIdEnums.fromString(value, values());
	}

	public static PbOptional<TelMatchFlag> fromString(final PbOptional<String> value) {
		return PbIdEnums.fromString(value, values());
	}

	/**
	 * At most one flag survives: LOWER_CASE wins over UPPER_CASE, which wins over CASE_FOLD. For
	 * example, {UPPER_CASE, CASE_FOLD} becomes {UPPER_CASE}, and an empty input gives an empty
	 * set.
	 */
	public static ImmutableSet<TelMatchFlag> normalize(Iterable<TelMatchFlag> values) {
		PbArguments.checkNotNull(values, "values");

		EnumSet<TelMatchFlag> newValues = PbEnumSets.copyOf(values, TelMatchFlag.class);
		if (newValues.contains(LOWER_CASE)) {
			newValues.remove(UPPER_CASE);
			newValues.remove(CASE_FOLD);
		} else if (newValues.contains(UPPER_CASE)) {
			newValues.remove(CASE_FOLD);
		}
		// When nothing was removed and the input is a Set with the same flags, the input itself is
		// wrapped. The resulting elements are the same either way.
		return Sets.immutableEnumSet(newValues.equals(values) ? values : newValues);
	}

}
