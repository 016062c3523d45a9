/*
 * Tells whether a password change is recommended or required. Each constant's string is its own
 * identifier, which toString returns and the fromString overloads match through Enums.fromString.
 */
package de.galberex.anfe.user_management;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum PasswordChange {

    RECOMMENDED("RECOMMENDED"),
    REQUIRED("REQUIRED");

    private final String name;

    private PasswordChange(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public static PbOptional<PasswordChange> fromString(final String value) {
        PbArguments.checkNotNull(value, "value");

        return Enums.fromString(value, PasswordChange.values());
    }

    /**
     * Takes a store-lookup optional directly; the optional itself must not be null even when it is
     * empty.
     */
    public static PbOptional<PasswordChange> fromString(final PbOptional<String> value) {
        PbArguments.checkNotNull(value, "value");

        return Enums.fromString(value, PasswordChange.values());
    }
}
