/*
 * Maps the two IP address versions to fixed numeric ids and display names, and turns ids or
 * strings back into constants by handing the full constant array to PbIdEnums helpers.
 */
package de.galberex.in;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum InAddressVersion implements PbIdEnum {
	/**
	 * Ids are given explicitly rather than taken from the ordinal, so fromId(0) yields V4 and
	 * fromId(1) yields V6 regardless of declaration order.
	 */
	V4("IN_ADDRESS_VERSION_4", 0),
	V6("IN_ADDRESS_VERSION_6", 1),
	;

	private final String name;
	private final long id;

	private InAddressVersion(String name, long id) {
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

	public static PbOptional<InAddressVersion> fromId(long id) {
		return PbIdEnums.fromId(id, InAddressVersion.values());
	}

	public static InAddressVersion fromIdOrThrow(long id) {
		return PbIdEnums.fromIdOrThrow(id, InAddressVersion.values());
	}

	/** @deprecated do not use */
	@Deprecated
	public static InAddressVersion fromNullableString(String value) {
		return PbIdEnums.parse(value, InAddressVersion.values());
	}

	public static PbOptional<InAddressVersion> fromString(String value) {
		return PbIdEnums.fromString(value, InAddressVersion.values());
	}

	public static PbOptional<InAddressVersion> fromString(PbOptional<String> value) {
		return PbIdEnums.fromString(value, InAddressVersion.values());
	}
}
