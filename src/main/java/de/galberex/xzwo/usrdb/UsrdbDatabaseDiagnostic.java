package de.galberex.xzwo.usrdb;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * The different database diagnostic options.
 */
public enum UsrdbDatabaseDiagnostic implements PbIdEnum {

    /**
     * Disables database diagnostic.
     */
    NONE("USRDB_DATABASE_DIAGNOSTIC_NONE", 0),

    /**
     * Enable database diagnostic only for the column names.
     */
    COLUMN_NAMES("USRDB_DATABASE_DIAGNOSTIC_COLUMN_NAMES", 1),

    /**
     * Enable database diagnostic for column names and more data.
     */
    COLUMN_NAMES_DATA("USRDB_DATABASE_DIAGNOSTIC_COLUMN_NAMES_DATA", 2);

    /**
     * Text form used by toString and matched by fromString; it differs from the constant name, so
     * renaming a constant does not change stored values.
     */
    private final String name;
    /**
     * Numeric id exposed through the PbIdEnum contract; it must stay unique across the constants.
     */
    private final long id;

    private UsrdbDatabaseDiagnostic(String name, long id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString() {
        return name;
    }

    public long id() {
        return id;
    }

    /**
     * Returns the {@link UsrdbDatabaseDiagnostic} if there is one with the given String.
     *
     * @param value String to match.
     * @return {@link UsrdbDatabaseDiagnostic} if matched, {@link PbOptional#empty()} else.
     */
    public static PbOptional<UsrdbDatabaseDiagnostic> fromString(String value) {
        // Matching is delegated to PbIdEnums over all constants, so a newly added constant is
        // found without changing this method.
        return PbIdEnums.fromString(value, UsrdbDatabaseDiagnostic.values());
    }

    /**
     * Returns the {@link UsrdbDatabaseDiagnostic} if there is one with the given Optional String.
     *
     * @param value Optional String to match.
     * @return {@link UsrdbDatabaseDiagnostic} if the given Optional is present, and there is a match, {@link PbOptional#empty()} else.
     */
    public static PbOptional<UsrdbDatabaseDiagnostic> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, UsrdbDatabaseDiagnostic.values());
    }

};
