/*
 * Names the states of the secure and general config service, from inactive through getting each
 * config to active and setting each config; each constant carries its own name as the string
 * toString returns.
 */
package de.galberex.anfe.ms_teams_sba.secure_and_general_config;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum MsTeamsSbaSecureAndGeneralConfigServiceState {

    INACTIVE("INACTIVE"),

    GETTING_SECURE_CONFIG("GETTING_SECURE_CONFIG"),

    GETTING_GENERAL_CONFIG("GETTING_GENERAL_CONFIG"),

    ACTIVE("ACTIVE"),

    SETTING_SECURE_CONFIG("SETTING_SECURE_CONFIG"),

    SETTING_GENERAL_CONFIG("SETTING_GENERAL_CONFIG");

    /**
     * Both overloads hand the lookup to Enums.fromString with all six constants and return a
     * PbOptional, so callers must check whether a constant was found.
     */
    public static PbOptional<MsTeamsSbaSecureAndGeneralConfigServiceState> fromString(
            final String value) {
        return Enums.fromString(value, MsTeamsSbaSecureAndGeneralConfigServiceState.values());
    }

    public static PbOptional<MsTeamsSbaSecureAndGeneralConfigServiceState> fromString(
            final PbOptional<String> value) {
        return Enums.fromString(value, MsTeamsSbaSecureAndGeneralConfigServiceState.values());
    }

    private MsTeamsSbaSecureAndGeneralConfigServiceState(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    private final String name;

}
