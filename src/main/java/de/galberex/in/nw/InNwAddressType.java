/*
 * Enumerates the network address kinds, currently only MAC; toString yields the prefixed constant
 * name, id yields its numeric id, and both fromString overloads look constants up through
 * PbIdEnums over values(), returning a PbOptional.
 */
package de.galberex.in.nw;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum InNwAddressType implements PbIdEnum {

	MAC("IN_NW_ADDRESS_TYPE_MAC", 0x0);

	private final String name;
	private final long id;

	InNwAddressType(String name, long id) {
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

	public static PbOptional<InNwAddressType> fromString(String value) {
		return PbIdEnums.fromString(value, values());
	}

	public static PbOptional<InNwAddressType> fromString(PbOptional<String> value) {
		return PbIdEnums.fromString(value, values());
	}
}
