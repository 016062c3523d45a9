/*
 * Six service states whose names equal their constant names, so toString and both fromString
 * lookups over values() work with that same text.
 */
package de.galberex.anfe_ipcx.ms_teams_sba;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AnfeIpcxMsTeamsSbaSecureAndGeneralConfigServiceState {
	
	INACTIVE("INACTIVE"),
	GETTING_SECURE_CONFIG("GETTING_SECURE_CONFIG"),
	GETTING_GENERAL_CONFIG("GETTING_GENERAL_CONFIG"),
	ACTIVE("ACTIVE"),
	SETTING_SECURE_CONFIG("SETTING_SECURE_CONFIG"),
	SETTING_GENERAL_CONFIG("SETTING_GENERAL_CONFIG");
	
	private final String name;
	
	private AnfeIpcxMsTeamsSbaSecureAndGeneralConfigServiceState(final String name) {
		this.name = name;
	}
	
	@Override
	public String toString() {
		return this.name;
	}
	
	/**
	 * Both overloads pass the text, plain or optional, to Enums.fromString together with values()
	 * and return its optional result.
	 */
	public static PbOptional<AnfeIpcxMsTeamsSbaSecureAndGeneralConfigServiceState> fromString(final String value) {
		return Enums.fromString(value, values());
	}
	
	public static PbOptional<AnfeIpcxMsTeamsSbaSecureAndGeneralConfigServiceState> fromString(final PbOptional<String> value) {
		return Enums.fromString(value, values());
	}
}
