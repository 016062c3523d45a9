package de.galberex.anfe.backend.anynode.replication;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;

/**
 * toString returns the constant's own text, and that text is the form written into stores.
 */
public enum InitialReplicationDirection {

    PRIMARY_TO_REPLICA("PRIMARY_TO_REPLICA"),
    REPLICA_TO_PRIMARY("REPLICA_TO_PRIMARY");

    private final String name;

    private InitialReplicationDirection(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Matching ignores case, so "primary_to_replica" maps to PRIMARY_TO_REPLICA. Text that is not
     * recognised gives an empty Optional. A null argument is rejected.
     */
    public static Optional<InitialReplicationDirection> fromString(String value) {
        Arguments.checkNotNull(value, "value");
        for (InitialReplicationDirection enumValue : values()) {
            if (enumValue.toString().equalsIgnoreCase(value)) {
                return Optional.of(enumValue);
            }
        }
        return Optional.empty();
    }

    /**
     * An absent value gives an empty result and never an exception.
     */
    public static Optional<InitialReplicationDirection> fromString(Optional<String> value) {
        Arguments.checkNotNull(value, "value");
        if (value.isPresent()) {
            return fromString(value.get());
        }
        return Optional.empty();
    }

}
