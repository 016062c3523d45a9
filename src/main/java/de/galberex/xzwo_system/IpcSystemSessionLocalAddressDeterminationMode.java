/*
 * Two-valued mode, AUTO or CUSTOM, each with a display name returned by toString and a numeric id
 * returned by id(). Both fromString overloads hand the text, plain or optional, to PbIdEnums
 * together with the full values() array and return its optional match.
 */
package de.galberex.xzwo_system;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * IPC system session local address determination mode.
 */
public enum IpcSystemSessionLocalAddressDeterminationMode implements PbIdEnum {

	/** Automatically determine the local address. */
	AUTO("AUTO", 0),
	/** Use a custom local address. */
	CUSTOM("CUSTOM", 1);

	private final String name;
	private final long id;

	private IpcSystemSessionLocalAddressDeterminationMode(String name, long id) {
		this.name = name;
		this.id = id;
	}

	@Override
	public String toString() {
		return name;
	}

	public long id() {
		return id;
	}

	public static PbOptional<IpcSystemSessionLocalAddressDeterminationMode> fromString(String value) {
		return PbIdEnums.fromString(value, values());
	}

	public static PbOptional<IpcSystemSessionLocalAddressDeterminationMode> fromString(PbOptional<String> value) {
		return PbIdEnums.fromString(value, values());
	}

}
