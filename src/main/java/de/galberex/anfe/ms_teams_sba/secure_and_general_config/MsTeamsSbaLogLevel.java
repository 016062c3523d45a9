package de.galberex.anfe.ms_teams_sba.secure_and_general_config;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * Log level of the logger of the Microsoft Teams SBA, from the most to the least verbose. toString
 * gives the upper-case name.
 */
public enum MsTeamsSbaLogLevel {
    TRACE("TRACE"),
    DEBUG("DEBUG"),
    INFO("INFO"),
    WARN("WARN"),
    ERROR("ERROR"),
    FATAL("FATAL")
    ;

    /**
     * Every constant passes its own name, so getName and toString always equal name(). fromString
     * sees the constants in the order values() returns them.
     */
    private final String name;

    private MsTeamsSbaLogLevel(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public String getName() {
        return name;
    }

    public static PbOptional<MsTeamsSbaLogLevel> fromString(String value) {
        return Enums.fromString(value, values());
    }

    public static PbOptional<MsTeamsSbaLogLevel> fromString(PbOptional<String> value) {
        return Enums.fromString(value, values());
    }
}
