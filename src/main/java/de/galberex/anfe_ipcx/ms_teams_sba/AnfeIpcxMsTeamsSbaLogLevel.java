package de.galberex.anfe_ipcx.ms_teams_sba;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * Log level of the MS Teams SBA logger. Each constant's string name is what gets stored; changing
 * it breaks restoring earlier stores.
 */
public enum AnfeIpcxMsTeamsSbaLogLevel {
    /**
     * Each wire name equals its constant name, so toString and name() agree for every level.
     */
    TRACE("TRACE"),
    DEBUG("DEBUG"),
    INFO("INFO"),
    WARN("WARN"),
    ERROR("ERROR"),
    FATAL("FATAL");
    
    private final String name;
    
    private AnfeIpcxMsTeamsSbaLogLevel(final String name) {
	this.name = name;
    }
    
    @Override
    public String toString() {
	return name;
    }
    
    /**
     * Unknown strings give an empty optional rather than an exception.
     */
    public static PbOptional<AnfeIpcxMsTeamsSbaLogLevel> fromString(final String value) {
	return Enums.fromString(value, values());
    }
    
    /**
     * Overload for a possibly absent value, such as one read from a store. It is passed on without
     * unwrapping.
     */
    public static PbOptional<AnfeIpcxMsTeamsSbaLogLevel> fromString(final PbOptional<String> value) {
	return Enums.fromString(value, values());
    }
}
