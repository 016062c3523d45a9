/*
 * Lists trace verbosity levels, each carrying a text name equal to its constant name, which both
 * toString and getName return. The fromString overloads map text or optional text to a level
 * through Enums.fromString over all values().
 */
package de.galberex.xzwo.anm_monitor.module;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AnmMonitorModuleConfigTraceLevel {

    NONE("NONE"),
    ERROR("ERROR"),
    WARNING("WARNING"),
    DEBUG("DEBUG"),
    DEBUG_HIGH("DEBUG_HIGH");


    private final String name;

    AnmMonitorModuleConfigTraceLevel(String name) {
        this.name = name;
    }


    @Override
    public String toString() {
        return this.name;
    }

    public String getName() {
        return this.name;
    }


    public static PbOptional<AnmMonitorModuleConfigTraceLevel> fromString(String value) {
        return Enums.fromString(value, values());
    }

    public static PbOptional<AnmMonitorModuleConfigTraceLevel> fromString(
        PbOptional<String> value
    ) {
        return Enums.fromString(value, values());
    }

}
