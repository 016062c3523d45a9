/*
 * Names three expiration warning levels by a lowercase string, exposed through both toString and
 * getName. fromString resolves a string or a PbOptional string back to a level using
 * Enums.fromString over all values.
 */
package de.galberex.anfe_ipcx.dashboard.certificates;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AnfeIpcxExpirationWarning {
    NONE("none"),
    WARNING("warning"),
    CRITICAL("critical");

    private final String name;

    private AnfeIpcxExpirationWarning(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public String getName() {
        return name;
    }

    public static PbOptional<AnfeIpcxExpirationWarning> fromString(String value) {
        return Enums.fromString(value, values());
    }

    public static PbOptional<AnfeIpcxExpirationWarning> fromString(PbOptional<String> value) {
        return Enums.fromString(value, values());
    }
}
