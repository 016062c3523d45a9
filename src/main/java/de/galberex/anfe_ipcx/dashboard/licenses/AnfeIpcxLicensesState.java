/*
 * Lists the license states as enum constants, each carrying a string that toString returns, and
 * parses strings back into a PbOptional through Enums.fromString.
 */
package de.galberex.anfe_ipcx.dashboard.licenses;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AnfeIpcxLicensesState {

	/**
	 * Each stored string matches its constant's name, so toString and name() return the same text.
	 */
	ACTIVE("ACTIVE"),
	SUBSCRIPTION_ACTIVE("SUBSCRIPTION_ACTIVE"),
	ALREADY_IN_USE("ALREADY_IN_USE"),
	EXPIRED("EXPIRED"),
	INACTIVE("INACTIVE"),
	INVALID("INVALID"),
	INVALID_HARDWARE_ID("INVALID_HARDWARE_ID"),
	INVALID_PRODUCT("INVALID_PRODUCT"),
	INVALID_SIGNATURE("INVALID_SIGNATURE"),
	SUS_EXPIRED("SUS_EXPIRED"),
	UNKNOWN("UNKNOWN");

	private final String name;

	AnfeIpcxLicensesState(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

	public static PbOptional<AnfeIpcxLicensesState> fromString(String value) {
		return Enums.fromString(value, AnfeIpcxLicensesState.values());
	}

	public static PbOptional<AnfeIpcxLicensesState> fromString(PbOptional<String> value) {
		return Enums.fromString(value, AnfeIpcxLicensesState.values());
	}

}
