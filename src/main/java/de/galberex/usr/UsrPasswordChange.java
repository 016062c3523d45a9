/*
 * Lists whether a password change is recommended or required, with a text form equal to each
 * constant's name and lookup from plain or optional text through the shared Enums helper over all
 * constants.
 */
package de.galberex.usr;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum UsrPasswordChange {
    RECOMMENDED("RECOMMENDED"),
    REQUIRED("REQUIRED"),
    ;

    private UsrPasswordChange(final String name) {
        this.name = name;
    }

    private final String name;

    @Override
    public String toString() {
        return this.name;
    }

    public static PbOptional<UsrPasswordChange> fromString(final String value) {
        PbArguments.checkNotNull(value, "value");
        return Enums.fromString(value, UsrPasswordChange.values());
    }

    public static PbOptional<UsrPasswordChange> fromString(final PbOptional<String> value) {
        PbArguments.checkNotNull(value, "value");
        return Enums.fromString(value, UsrPasswordChange.values());
    }
}
