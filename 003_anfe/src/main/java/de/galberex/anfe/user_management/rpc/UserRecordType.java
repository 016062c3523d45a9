package de.galberex.anfe.user_management.rpc;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;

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

    /**
     * Matches the text against each constant's name ignoring case, so "custom" gives CUSTOM.
     * Unknown text gives an empty Optional; null is rejected.
     */
    public static Optional<UserRecordType> fromString(
        final String  value) {
        Arguments.checkNotNull(value, "value");

        for (final UserRecordType  enumValue:UserRecordType.values()) {
            if (enumValue.toString().equalsIgnoreCase(value)) {
                return Optional.of(enumValue);
            }
        }

        return Optional.empty();
    }

    /**
     * An empty Optional gives an empty result without a lookup; the Optional itself must not be
     * null.
     */
    public static Optional<UserRecordType> fromString(
        final Optional<String>  value) {

        Arguments.checkNotNull(value, "value");

        if (value.isPresent()) {
            return fromString(value.get());
        } else {
            return Optional.empty();
        }
    }
}
