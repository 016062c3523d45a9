/*
 * Lists the two interface statuses, each with a prefixed name and a numeric id. toString returns
 * the name, and both fromString overloads delegate the lookup over values() to PbIdEnums.
 */
package de.galberex.xzwo.in.nw;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum InNwInterfaceStatus implements PbIdEnum {

	DOWN("IN_NW_INTERFACE_STATUS_DOWN", 0L),
	UP("IN_NW_INTERFACE_STATUS_UP", 1L);

	private final String name;
	private final long id;

	private InNwInterfaceStatus(final String name, final long id) {
		this.name = name;
		this.id = id;
	}

	@Override
	public String toString() {
		return this.name;
	}

	@Override
	public long id() {
		return this.id;
	}

	public static PbOptional<InNwInterfaceStatus> fromString(final String value) {
		return PbIdEnums.fromString(value, values());
	}

	public static PbOptional<InNwInterfaceStatus> fromString(final PbOptional<String> value) {
		return PbIdEnums.fromString(value, values());
	}

}
