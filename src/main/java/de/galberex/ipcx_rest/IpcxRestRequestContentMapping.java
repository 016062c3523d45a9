/*
 * Names five request content mappings, each with a string form equal to its constant name.
 * toString returns that form, and the two fromString overloads turn a string, or an optional
 * string, back into an optional constant through Enums.fromString.
 */
package de.galberex.ipcx_rest;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum IpcxRestRequestContentMapping {
    // @formatter:off
    MAP_FROM_NOTHING("MAP_FROM_NOTHING"),
    MAP_FROM_JSON("MAP_FROM_JSON"),
    MAP_FROM_TEXT("MAP_FROM_TEXT"),
    MAP_FROM_STORE("MAP_FROM_STORE"),
    MAP_FROM_BINARY("MAP_FROM_BINARY");
    
    private final String name;
    
    private IpcxRestRequestContentMapping(String name) {
        this.name = name;
    }
    
    @Override
    public String toString() {
        return name;
    }
    
    /**
     * What an unmatched or null value yields is decided by Enums.fromString.
     */
    public static PbOptional<IpcxRestRequestContentMapping> fromString(String value) {
        return Enums.fromString(value, values());
    }
    
    public static PbOptional<IpcxRestRequestContentMapping> fromString(PbOptional<String> value) {
        return Enums.fromString(value, values());
    }
    // @formatter:on
}
