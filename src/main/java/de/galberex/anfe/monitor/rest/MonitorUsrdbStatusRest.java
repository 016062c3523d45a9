/*
 * Turns one user database status snapshot from the monitor into two outward forms: a JSON object
 * keyed by the Values constants, and the IPCX dashboard directory status structure. Both
 * conversions read the same getters and share the two private toIpcx mappers. These mappers
 * translate the database type and state enums constant by constant and throw for any constant they
 * do not list. The class holds no state and cannot be instantiated.
 */
package de.galberex.anfe.monitor.rest;

import de.galberex.anfe.monitor.status.MonitorUsrdbStatus;
import de.galberex.anfe_ipcx.dashboard.db_directory.AnfeIpcxDashboardDbDirectoryStatus;
import de.galberex.anfe_ipcx.dashboard.db_directory.AnfeIpcxDatabaseState;
import de.galberex.anfe_ipcx.dashboard.db_directory.AnfeIpcxDatabaseType;
import de.galberex.anynodemon.status.UsrdbDbState;
import de.galberex.anynodemon.status.UsrdbDbType;
import de.galberex.base.JsonObject;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.PbArguments;

/**
 * Static class for conversion of {@link MonitorUsrdbStatus} to json and to the IPCX structure.
 */
public final class MonitorUsrdbStatusRest {

    /**
     * Each constant carries its JSON key, and toString returns that key, so the builder calls
     * below pass the key text directly.
     */
    private enum Values {
        DISPLAY_NAME("displayName"),
        NAME("name"),
        DATABASE_TYPE("databaseType"),
        STATE("state"),
        /**
         * The key is spelled "successfullSearches" on the wire, as for the LDAP directories.
         */
        SUCCESSFULL_SEARCHES("successfullSearches"),
        FAILED_SEARCHES("failedSearches"),
        LAST_SEARCH("lastSearch");

        private final String name;

        Values(final String name) {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Convert to json object. Absent name, database type and state leave their keys out.
     * @param source source object
     */
    public static JsonObject toJson(final MonitorUsrdbStatus source) {
        PbArguments.checkNotNull(source, "source");

        final JsonObject.Builder builder = JsonObject.Builder.newInstance();

        // The display name comes from the status comment and is written in every case, unlike the
        // three optional keys that follow.
        builder.putString(Values.DISPLAY_NAME.toString(), source.getComment());

        if (source.getObjectRecordName().isPresent()) {
            // The record name is written as its toString text, whereas toIpcxStruct hands the
            // record name object itself to the builder.
            builder.putString(Values.NAME.toString(), source.getObjectRecordName().get().toString());
        }
        if (source.getDbType().isPresent()) {
            // The type is first mapped to the IPCX enum and then written as that constant's
            // toString text; the state below follows the same path.
            builder.putString(Values.DATABASE_TYPE.toString(), toIpcx(source.getDbType().get()).toString());
        }
        if (source.getDbState().isPresent()) {
            builder.putString(Values.STATE.toString(), toIpcx(source.getDbState().get()).toString());
        }

        // Both counters are narrowed with intValue before being written as JSON integers.
        builder.putInt(Values.SUCCESSFULL_SEARCHES.toString(), source.getSearchSuccessCount().intValue());
        builder.putInt(Values.FAILED_SEARCHES.toString(), source.getSearchErrorCount().intValue());

        // The boolean flag becomes a word: true gives "failed", false gives "success".
        if (source.isLastSearchFailed()) {
            builder.putString(Values.LAST_SEARCH.toString(), "failed");
        } else {
            builder.putString(Values.LAST_SEARCH.toString(), "success");
        }

        return builder.build();
    }

    /**
     * Builds the IPCX structure from the same getters as toJson; optional name, type and state are
     * set only when present, the counters go in without conversion, and the last search stays a
     * boolean.
     */
    public static AnfeIpcxDashboardDbDirectoryStatus toIpcxStruct(final MonitorUsrdbStatus source) {
        PbArguments.checkNotNull(source, "source");

        final AnfeIpcxDashboardDbDirectoryStatus.Builder builder = AnfeIpcxDashboardDbDirectoryStatus.Builder.newInstance();

        builder.setDisplayName(source.getComment());
        if (source.getObjectRecordName().isPresent()) {
            builder.setName(source.getObjectRecordName().get());
        }
        if (source.getDbType().isPresent()) {
            builder.setDatabaseType(toIpcx(source.getDbType().get()));
        }
        if (source.getDbState().isPresent()) {
            builder.setState(toIpcx(source.getDbState().get()));
        }
        builder.setSuccessfullSearches(source.getSearchSuccessCount());
        builder.setFailedSearches(source.getSearchErrorCount());
        builder.setLastSearchFailed(source.isLastSearchFailed());

        return builder.build();
    }

    /**
     * Maps each user database type to the IPCX constant of the same name; any constant without a
     * case here throws UnimplementedEnumError when a status carrying it is converted.
     */
    private static AnfeIpcxDatabaseType toIpcx(final UsrdbDbType type) {
        switch (type) {
            case SQLITE:
                return AnfeIpcxDatabaseType.SQLITE;
            case MSSQL:
                return AnfeIpcxDatabaseType.MSSQL;
            case MARIASQL:
                return AnfeIpcxDatabaseType.MARIASQL;
            case POSTGRESQL:
                return AnfeIpcxDatabaseType.POSTGRESQL;
            default:
                throw new UnimplementedEnumError(type);
        }
    }

    /**
     * States map the same way: OPENING, OPEN and ERROR map one to one, and any other state throws
     * UnimplementedEnumError.
     */
    private static AnfeIpcxDatabaseState toIpcx(final UsrdbDbState state) {
        switch (state) {
            case OPENING:
                return AnfeIpcxDatabaseState.OPENING;
            case OPEN:
                return AnfeIpcxDatabaseState.OPEN;
            case ERROR:
                return AnfeIpcxDatabaseState.ERROR;
            default:
                throw new UnimplementedEnumError(state);
        }
    }

    /**
     * Private, so the class is used only through its static methods.
     */
    private MonitorUsrdbStatusRest() {}
}
