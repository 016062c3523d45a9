/*
 * Lists the four states of the diagnostics service, each paired with the text that stores write
 * and that fromString maps back through Enums.fromString.
 */
package de.galberex.anfe_ipcx.ms_teams_sba;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AnfeIpcxMsTeamsSbaDiagnosticsServiceState {
    IDLE("IDLE"),
    DISABLED("DISABLED"),
    GETTING_DIAGNOSTICS_STATE("GETTING_DIAGNOSTICS_STATE"),
    GETTING_USERS("GETTING_USERS");
    
    private final String name;
    
    private AnfeIpcxMsTeamsSbaDiagnosticsServiceState(final String name) {
	this.name = name;
    }
    
    @Override
    public String toString() {
	// Returns the constructor text, the form written into a PbStore and expected again by
	// fromString on restore.
	return name;
    }
    
    public static PbOptional<AnfeIpcxMsTeamsSbaDiagnosticsServiceState> fromString(final String value) {
	return Enums.fromString(value, values());
    }
    
    public static PbOptional<AnfeIpcxMsTeamsSbaDiagnosticsServiceState> fromString(final PbOptional<String> value) {
	return Enums.fromString(value, values());
    }
}
