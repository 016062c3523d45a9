/*
 * Defines a flag enum with explicit numeric ids and names, plus lookup from strings and a helper
 * that turns any collection of flags into one canonical immutable set.
 */
package de.galberex.in;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum InFlag implements PbIdEnum {
	LOOPBACK_ONLY("IN_FLAG_LOOPBACK_ONLY", 1),
	;

	private final String name;
	private final long id;

	private InFlag(String name, long id) {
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

	public static PbOptional<InFlag> fromString(String value) {
		return PbIdEnums.fromString(value, InFlag.values());
	}
	public static PbOptional<InFlag> fromString(PbOptional<String> value) {
		return PbIdEnums.fromString(value, InFlag.values());
	}

	/**
	 * Duplicates collapse and the result iterates in declaration order, so [LOOPBACK_ONLY,
	 * LOOPBACK_ONLY] becomes a one-element set; a null iterable is rejected first.
	 */
	public static ImmutableSet<InFlag> normalize(Iterable<InFlag> values) {
		checkNotNull(values, "values");
		return Sets.immutableEnumSet(values);
	}
}
