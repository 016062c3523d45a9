/*
 * Lists three master recovery modes for standby. Each pairs a text that toString returns, which
 * differs from the constant's identifier, with a numeric id exposed through PbIdEnum. The
 * fromString overloads resolve plain or PbOptional text via PbIdEnums.fromString across all
 * constants.
 */
package de.galberex.anfe_ipcx.hot_standby;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum AnfeIpcxAnStandbyMasterRecoveryMode implements PbIdEnum {
    /**
     * Wiederherstellung so bald wie möglich.
     */
    IMMEDIATE("AS_SOON_AS_POSSIBLE", 0L),

    /**
     * Keine Wiederherstellung; das Standbysystem bleibt inaktiv.
     */
    NEVER("STANDBY_SYSTEM_INACTIVE", 1L),

    /**
     * Wiederherstellung abhängig von Bedingungen.
     */
    CONDITION("CONDITIONALLY", 2L);

    private final String name;
    /**
     * Kept apart from the ordinal, so reordering the constants does not change the ids 0, 1 and 2.
     */
    private final long id;

    private AnfeIpcxAnStandbyMasterRecoveryMode(String name, long id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public long id() {
        return id;
    }

    public static PbOptional<AnfeIpcxAnStandbyMasterRecoveryMode> fromString(String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<AnfeIpcxAnStandbyMasterRecoveryMode> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }
}
