/*
 * Lists the three kinds of binary definition, each with a prefixed text name and a numeric id for
 * PbIdEnum. toString returns the prefixed name, not the constant name. Both fromString overloads
 * delegate the lookup to PbIdEnums over values().
 */
package de.galberex.xzwo.build.def;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum BuildDefBinType implements PbIdEnum {
    MODULE("BUILD_DEF_BIN_TYPE_MODULE", 0),
    LIBRARY("BUILD_DEF_BIN_TYPE_LIBRARY", 1),
    EXECUTABLE("BUILD_DEF_BIN_TYPE_EXECUTABLE", 2);

    private final String name;
    /**
     * Ids run 0 to 2 in declaration order; id() reports this number, not the ordinal, so
     * reordering the constants leaves it unchanged.
     */
    private final long id;

    BuildDefBinType(final String name, final long id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString() {
        return this.name;
    }

    @Override
    public long id() {
        return this.id;
    }

    public static PbOptional<BuildDefBinType> fromString(final String value) {
        return PbIdEnums.fromString(value, BuildDefBinType.values());
    }

    public static PbOptional<BuildDefBinType> fromString(final PbOptional<String> value) {
        return PbIdEnums.fromString(value, BuildDefBinType.values());
    }
}
