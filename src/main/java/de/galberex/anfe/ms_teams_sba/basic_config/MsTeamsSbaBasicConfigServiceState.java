/*
 * Enumeration of the states of the basic config service: inactive, getting the config, active, and
 * the transient states for removing or setting a trust store entry or setting the config. Each
 * constant carries a text equal to its own constant name, which toString returns. Both fromString
 * overloads look a constant up through Enums.fromString and return a PbOptional.
 */
package de.galberex.anfe.ms_teams_sba.basic_config;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum MsTeamsSbaBasicConfigServiceState {

    INACTIVE("INACTIVE"),
    GETTING_BASIC_CONFIG("GETTING_BASIC_CONFIG"),
    ACTIVE("ACTIVE"),
    REMOVING_PERSONAL_TRUST_STORE_ENTRY("REMOVING_PERSONAL_TRUST_STORE_ENTRY"),
    REMOVING_TRUSTED_TRUST_STORE_ENTRY("REMOVING_TRUSTED_TRUST_STORE_ENTRY"),
    SETTING_PERSONAL_TRUST_STORE_ENTRY("SETTING_PERSONAL_TRUST_STORE_ENTRY"),
    SETTING_TRUSTED_TRUST_STORE_ENTRY("SETTING_TRUSTED_TRUST_STORE_ENTRY"),
    SETTING_BASIC_CONFIG("SETTING_BASIC_CONFIG");

    /*
     * name
     */
    private final String name;

    /*
     * constructor
     */
    private MsTeamsSbaBasicConfigServiceState(String name) {
        this.name = name;
    }

    /*
     * convert to string
     */
    @Override
    public String toString() {
        return this.name;
    }

    /*
     * converter
     */
    public static PbOptional<MsTeamsSbaBasicConfigServiceState> fromString(final String value) {
        // Passes every constant to Enums.fromString, which finds the constant for the given text.
        return Enums.fromString(value, MsTeamsSbaBasicConfigServiceState.values());
    }

    /*
     * converter
     */
    public static PbOptional<MsTeamsSbaBasicConfigServiceState> fromString(final PbOptional<String> value) {
        // The optional overload accepts a value that may be absent, such as the result of a store
        // lookup, without unwrapping it first.
        return Enums.fromString(value, MsTeamsSbaBasicConfigServiceState.values());
    }
}
