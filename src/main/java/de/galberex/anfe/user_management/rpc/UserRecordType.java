/*
 * Names the two kinds of user record and maps each to and from its text name; an unknown name
 * gives an empty optional instead of an error.
 */
package de.galberex.anfe.user_management.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public enum UserRecordType {
    SUPER_USER("SUPER_USER"),
    CUSTOM("CUSTOM");

    private final String name;

    private UserRecordType(
        final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static PbOptional<UserRecordType> fromString(
        final String  value) {
        PbArguments.checkNotNull(value, "value");

        for (final UserRecordType  enumValue:UserRecordType.values()) {
            // Matching ignores case, so custom yields CUSTOM, and text that matches no name falls
            // through to an empty result.
            if (enumValue.toString().equalsIgnoreCase(value)) {
                return PbOptional.of(enumValue);
            }
        }

        return PbOptional.empty();
    }

    public static PbOptional<UserRecordType> fromString(
        final PbOptional<String>  value) {

        PbArguments.checkNotNull(value, "value");

        if (value.isPresent()) {
            return fromString(value.get());
        } else {
            return PbOptional.empty();
        }
    }
}
