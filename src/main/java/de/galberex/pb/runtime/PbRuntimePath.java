/*
 * Enumerates runtime path kinds, each with a text name and a numeric id from 0 to 8 in declaration
 * order. toString returns the text name rather than the constant identifier. All lookups by id or
 * by text are delegated to PbIdEnums over values().
 */
package de.galberex.pb.runtime;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum PbRuntimePath implements PbIdEnum {
    INSTALL("PB_RUNTIME_PATH_INSTALL", 0),
    PRODUCT("PB_RUNTIME_PATH_PRODUCT", 1),
    PRODUCT_BIN("PB_RUNTIME_PATH_PRODUCT_BIN", 2),
    PRODUCT_RES("PB_RUNTIME_PATH_PRODUCT_RES", 3),
    DATA("PB_RUNTIME_PATH_DATA", 4),
    DATA_STORAGE("PB_RUNTIME_PATH_DATA_STORAGE", 5),
    DATA_TRACE("PB_RUNTIME_PATH_DATA_TRACE", 6),
    DATA_ABORT("PB_RUNTIME_PATH_DATA_ABORT", 7),
    DATA_TEMP("PB_RUNTIME_PATH_DATA_TEMP", 8);

    /**
     * Returned by toString: INSTALL prints as "PB_RUNTIME_PATH_INSTALL", while name() still gives
     * "INSTALL".
     */
    private final String name;
    /**
     * The lookup key used by fromId and fromIdOrThrow; each constant currently has a distinct
     * value.
     */
    private final long id;

    private PbRuntimePath(String name, long id) {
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

    public static PbOptional<PbRuntimePath> fromId(long id) {
        return PbIdEnums.fromId(id, values());
    }

    public static PbRuntimePath fromIdOrThrow(long id) {
        return PbIdEnums.fromIdOrThrow(id, values());
    }
    public static PbOptional<PbRuntimePath> fromString(String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<PbRuntimePath> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }
}
