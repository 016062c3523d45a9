/*
 * Two database optimisation modes, each carrying a name string equal to its constant's name, which
 * both toString and getName return. Both fromString overloads pass the lookup over all constants
 * to Enums.fromString and return the result as a PbOptional.
 */
package de.galberex.xzwo.db;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum DbOptimizeMode {
    /**
     * Optimize for insert operations.
     */
    DB_OPTIMIZE_MODE_INSERT    ("DB_OPTIMIZE_MODE_INSERT"),
    /**
     * Optimize for query operations.
     */
    DB_OPTIMIZE_MODE_QUERY     ("DB_OPTIMIZE_MODE_QUERY");


    private final
    String                      name;

    private
    DbOptimizeMode(
        final String            name
    ) {
        this.name = name;
    }

    @Override
    public
    String toString(
    ) {
        return this.name;
    }

    public
    String getName(
    ) {
        return this.name;
    }

    public static
    PbOptional<DbOptimizeMode> fromString(
        final String            s
    ) {
        return Enums.fromString(s, DbOptimizeMode.values());
    }

    public static
    PbOptional<DbOptimizeMode> fromString(
        final PbOptional<String> o
    ) {
        return Enums.fromString(o, DbOptimizeMode.values());
    }

}
