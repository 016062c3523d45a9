/*
 * Lists the ICE default profiles STANDARD, MICROSOFT_LYNC and MICROSOFT_TEAMS, each with a display
 * name and an id, and resolves names through PbIdEnums.fromString over values().
 */
package de.galberex.xzwo.ice;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum IceDefaults implements PbIdEnum {
	STANDARD("ICE_DEFAULTS_STANDARD", 0L),
	MICROSOFT_LYNC("ICE_DEFAULTS_MICROSOFT_LYNC", 1L),
	MICROSOFT_TEAMS("ICE_DEFAULTS_MICROSOFT_TEAMS", 2L),
	;

	// -----------------------------------------------------------------------
	// member variables
	// -----------------------------------------------------------------------

	private final String name;
	private final long id;

	// -----------------------------------------------------------------------
	// constructor
	// -----------------------------------------------------------------------

	private IceDefaults(final String name, final long id) {
		this.name = name;
		// Ids are stored exactly as given (0, 1 and 2) rather than derived from a bit as in the
		// flag enums, and there is no set normalization.
		this.id = id;
	}

	// -----------------------------------------------------------------------
	// public
	// -----------------------------------------------------------------------

	@Override
	public String toString() {
		return name;
	}

	public long id() {
		return id;
	}

	public static PbOptional<IceDefaults> fromString(final String value) {
		return PbIdEnums.fromString(value, values());
	}

	public static PbOptional<IceDefaults> fromString(final PbOptional<String> value) {
		return PbIdEnums.fromString(value, values());
	}
}
