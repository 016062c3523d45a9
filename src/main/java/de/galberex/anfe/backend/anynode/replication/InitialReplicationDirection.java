/*
 * Names the two directions for initial replication and parses them case-insensitively, returning
 * an empty optional instead of throwing when nothing matches.
 */
package de.galberex.anfe.backend.anynode.replication;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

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
     * Scans the constants in order, so "replica_to_primary" yields REPLICA_TO_PRIMARY; null is
     * rejected and any unknown text gives empty.
     */
    public static PbOptional<InitialReplicationDirection> fromString(String value) {
        PbArguments.checkNotNull(value, "value");
        for (InitialReplicationDirection enumValue : values()) {
            if (enumValue.toString().equalsIgnoreCase(value)) {
                return PbOptional.of(enumValue);
            }
        }
        return PbOptional.empty();
    }

    /**
     * An absent value yields empty without scanning the constants.
     */
    public static PbOptional<InitialReplicationDirection> fromString(PbOptional<String> value) {
        PbArguments.checkNotNull(value, "value");
        if (value.isPresent()) {
            return fromString(value.get());
        }
        return PbOptional.empty();
    }

}
