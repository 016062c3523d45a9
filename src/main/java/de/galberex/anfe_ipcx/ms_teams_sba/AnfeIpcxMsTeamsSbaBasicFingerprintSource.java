/*
 * Names the three kinds of fingerprint source, each paired with the text that stores write and
 * that fromString maps back through Enums.fromString.
 */
package de.galberex.anfe_ipcx.ms_teams_sba;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AnfeIpcxMsTeamsSbaBasicFingerprintSource {
    MS_TEAMS_NODE("MS_TEAMS_NODE"),
    CUSTOM("CUSTOM"),
    NONE("NONE");
    
    private final String name;
    
    private AnfeIpcxMsTeamsSbaBasicFingerprintSource(final String name) {
	// The text here is what toString returns and what gets stored, so changing it alters stored
	// data.
	this.name = name;
    }
    
    @Override
    public String toString() {
	return name;
    }
    
    public static PbOptional<AnfeIpcxMsTeamsSbaBasicFingerprintSource> fromString(final String value) {
	return Enums.fromString(value, values());
    }
    
    public static PbOptional<AnfeIpcxMsTeamsSbaBasicFingerprintSource> fromString(final PbOptional<String> value) {
	return Enums.fromString(value, values());
    }
}
