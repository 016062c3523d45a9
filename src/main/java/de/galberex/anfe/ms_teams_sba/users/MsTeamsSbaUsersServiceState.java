package de.galberex.anfe.ms_teams_sba.users;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * The names returned by toString are the external form that fromString parses back.
 */
public enum MsTeamsSbaUsersServiceState {

    IDLE("IDLE"),
    DISABLED("DISABLED"),
    GETTING_USERS("GETTING_USERS");

    /**
     * Kept equal to the constant name, so toString and name() agree and renaming a constant
     * changes the external form.
     */
    private final String name;

    private MsTeamsSbaUsersServiceState(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Returns the {@code MsTeamsSbaUsersServiceState} corresponding to the given name.
     */
    public static PbOptional<MsTeamsSbaUsersServiceState> fromString(String value) {
        return Enums.fromString(value, MsTeamsSbaUsersServiceState.values());
    }

    /**
     * Returns the {@code MsTeamsSbaUsersServiceState} corresponding to the given name.
     */
    public static PbOptional<MsTeamsSbaUsersServiceState> fromString(PbOptional<String> value) {
        return Enums.fromString(value, MsTeamsSbaUsersServiceState.values());
    }
}
