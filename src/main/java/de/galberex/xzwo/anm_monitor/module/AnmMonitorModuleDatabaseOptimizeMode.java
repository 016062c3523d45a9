/*
 * Maps each database maintenance mode to a fixed text form and back. Each constant carries a name
 * spelled like the constant itself, which toString and getName return, while both fromString
 * overloads hand the input and values() to Enums.fromString for the lookup.
 */
package de.galberex.xzwo.anm_monitor.module;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * How the monitor module maintains its database.
 */
public enum AnmMonitorModuleDatabaseOptimizeMode {
    DB_OPTIMIZE_MODE_NONE("DB_OPTIMIZE_MODE_NONE"),
    DB_OPTIMIZE_MODE_ANALYZE("DB_OPTIMIZE_MODE_ANALYZE"),
    DB_OPTIMIZE_MODE_VACUUM("DB_OPTIMIZE_MODE_VACUUM");

    /**
     * Holds the text each constant stores; since each matches its constant, name() and toString()
     * give the same text.
     */
    private final String name;

    AnmMonitorModuleDatabaseOptimizeMode(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Parses the stored name, not the constant name; returns empty when nothing matches.
     */
    public static PbOptional<AnmMonitorModuleDatabaseOptimizeMode> fromString(final String value) {
        return Enums.fromString(value, AnmMonitorModuleDatabaseOptimizeMode.values());
    }

    public static PbOptional<AnmMonitorModuleDatabaseOptimizeMode> fromString(final PbOptional<String> value) {
        return Enums.fromString(value, AnmMonitorModuleDatabaseOptimizeMode.values());
    }
}
