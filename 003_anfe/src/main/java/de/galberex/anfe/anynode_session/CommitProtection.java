package de.galberex.anfe.anynode_session;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;

public enum CommitProtection {

    ENABLE("ENABLE"),
    DISABLE("DISABLE");

    private final String name;


    private CommitProtection(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Matching ignores case, so "enable" and "Enable" both give ENABLE; an unknown value gives
     * empty instead of throwing.
     */
    public static Optional<CommitProtection> fromString(
            String value) {
        Arguments.checkNotNull(value, "value");

        for (CommitProtection enumValue : CommitProtection.values())
            if (enumValue.toString().equalsIgnoreCase(value))
                return Optional.of(enumValue);

        return Optional.empty();
    }

    /**
     * An empty input gives empty, so callers can pass an optional setting straight through.
     */
    public static Optional<CommitProtection> fromString(
            Optional<String> value) {
        Arguments.checkNotNull(value, "value");

        if (value.isPresent())
            return fromString(value.get());

        return Optional.empty();
    }

}
