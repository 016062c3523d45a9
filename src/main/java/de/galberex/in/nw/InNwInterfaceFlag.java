/*
 * Flags an interface can carry, each given a bit index whose id is derived through PbIdEnumSets.id
 * instead of being stated directly. The fromString overloads look flags up through PbIdEnums, and
 * normalize turns any iterable of flags into an immutable enum set.
 */
package de.galberex.in.nw;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum InNwInterfaceFlag implements PbIdEnum {

	CANNOT_SET_STATUS("IN_NW_INTERFACE_FLAG_CANNOT_SET_STATUS", 0x00),
	HIDE("IN_NW_INTERFACE_FLAG_HIDE", 0x01);

	private final String name;
	private final long id;

	/**
	 * The id comes from the bit index, for example 0 for CANNOT_SET_STATUS and 1 for HIDE, passed
	 * through PbIdEnumSets.id.
	 */
	InNwInterfaceFlag(String name, int bit) {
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

	public static PbOptional<InNwInterfaceFlag> fromString(String value) {
		return PbIdEnums.fromString(value, values());
	}

	public static PbOptional<InNwInterfaceFlag> fromString(PbOptional<String> value) {
		return PbIdEnums.fromString(value, values());
	}

	/**
	 * Duplicates collapse, and the returned set iterates in declaration order regardless of the
	 * input order.
	 */
	public static ImmutableSet<InNwInterfaceFlag> normalize(Iterable<InNwInterfaceFlag> values) {
		PbArguments.checkNotNull(values, "values");
		return Sets.immutableEnumSet(values);
	}
}
