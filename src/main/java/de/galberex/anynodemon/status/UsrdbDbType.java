/*
 * Maps each database type to its prefixed external string, which getName and toString return. The
 * fromString overloads look up among the four constants.
 */
package de.galberex.anynodemon.status;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * The external strings carry a DB_TYPE_ prefix, so fromString("SQLITE") does not match SQLITE.
 */
public enum UsrdbDbType
{
    SQLITE("DB_TYPE_SQLITE"),
    MSSQL("DB_TYPE_MSSQL"),
    MARIASQL("DB_TYPE_MARIASQL"),
    POSTGRESQL("DB_TYPE_POSTGRESQL")
    ;

    private final String name;

    private UsrdbDbType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public String getName() {
        return name;
    }

    /**
     * Callers holding a bare type name must add the prefix before parsing.
     */
    public static PbOptional<UsrdbDbType> fromString(String value) {
        return Enums.fromString(value, values());
    }

    public static PbOptional<UsrdbDbType> fromString(PbOptional<String> value) {
        return Enums.fromString(value, values());
    }

}
