package de.galberex.xzwo.anm_monitor.module;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * Database engines the monitor module can write to; the name is the stored text form.
 */
public enum AnmMonitorModuleDatabaseType {
    /**
     * Each constant carries its text form explicitly, and toString and getName return that text,
     * so renaming a constant leaves the text unchanged unless the string is edited too.
     */
    DB_TYPE_SQLITE("DB_TYPE_SQLITE"),
    DB_TYPE_MSSQL("DB_TYPE_MSSQL"),
    DB_TYPE_MARIASQL("DB_TYPE_MARIASQL"),
    DB_TYPE_POSTGRESQL("DB_TYPE_POSTGRESQL");

    private final String name;

    AnmMonitorModuleDatabaseType(final String name) {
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
    public static PbOptional<AnmMonitorModuleDatabaseType> fromString(final String value) {
        return Enums.fromString(value, AnmMonitorModuleDatabaseType.values());
    }

    public static PbOptional<AnmMonitorModuleDatabaseType> fromString(final PbOptional<String> value) {
        return Enums.fromString(value, AnmMonitorModuleDatabaseType.values());
    }
}
