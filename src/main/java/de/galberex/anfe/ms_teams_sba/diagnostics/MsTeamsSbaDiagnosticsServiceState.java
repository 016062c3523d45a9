/*
 * Lists the states the diagnostics service reports, each carrying a name string that toString
 * returns. fromString looks a name up among values() through Enums.fromString and gives a
 * PbOptional. The PbOptional overload lets a possibly absent stored string be passed straight in.
 */
package de.galberex.anfe.ms_teams_sba.diagnostics;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum MsTeamsSbaDiagnosticsServiceState {
    IDLE("IDLE"),
    DISABLED("DISABLED"),
    GETTING_DIAGNOSTICS_STATE("GETTING_DIAGNOSTICS_STATE"),
    GETTING_USERS("GETTING_USERS"),
    ;

    private final String name;


    MsTeamsSbaDiagnosticsServiceState(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public static PbOptional<MsTeamsSbaDiagnosticsServiceState> fromString(final String name) {
        return Enums.fromString(name, values());
    }

    public static PbOptional<MsTeamsSbaDiagnosticsServiceState> fromString(final PbOptional<String> name) {
        return Enums.fromString(name, values());
    }

} // MsTeamsSbaDiagnosticsServiceState
