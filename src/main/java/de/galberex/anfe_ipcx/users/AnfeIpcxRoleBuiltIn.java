/*
 * Lists the built-in roles, each carrying text equal to its constant name, which toString returns
 * and fromString looks up.
 */
package de.galberex.anfe_ipcx.users;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AnfeIpcxRoleBuiltIn {

    ADMINISTRATOR("ADMINISTRATOR"),

    CALL_HISTORY_EXPORTER("CALL_HISTORY_EXPORTER"),

    CONFIGURATOR("CONFIGURATOR"),

    MEDIA_RECORDER("MEDIA_RECORDER"),

    MONITOR("MONITOR"),

    ONLY_USER_INTERFACE("ONLY_USER_INTERFACE")

    ;

    /**
     * Every constant passes its own name here, so toString gives the same text as name().
     */
    private AnfeIpcxRoleBuiltIn(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Null is rejected up front; the lookup over all constants is done by Enums.fromString.
     */
    public static PbOptional<AnfeIpcxRoleBuiltIn> fromString(String value) {
        PbArguments.checkNotNull(value, "value");
        return Enums.fromString(value, AnfeIpcxRoleBuiltIn.values());
    }

    /**
     * The optional form checks only that the wrapper is non-null before handing it to the same
     * lookup.
     */
    public static PbOptional<AnfeIpcxRoleBuiltIn> fromString(PbOptional<String> value) {
        PbArguments.checkNotNull(value, "value");
        return Enums.fromString(value, AnfeIpcxRoleBuiltIn.values());
    }

    private final String name;
}
