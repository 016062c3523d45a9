/*
 * Nine up-states of a standby master, each carrying a prefixed string name and a numeric id. The
 * ids run from 0 to 8 in declaration order. toString returns the prefixed name, and both
 * fromString overloads delegate the lookup over values() to PbIdEnums.
 */
package de.galberex.xzwo.an_standby.master;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum AnStandbyMasterUpStatus implements PbIdEnum {

    DISABLED("AN_STANDBY_MASTER_UP_STATUS_DISABLED", 0L),

    MAINTENANCE("AN_STANDBY_MASTER_UP_STATUS_MAINTENANCE", 1L),

    CONDITION("AN_STANDBY_MASTER_UP_STATUS_CONDITION", 2L),

    ACTIVE("AN_STANDBY_MASTER_UP_STATUS_ACTIVE", 3L),

    HANDOVER_HOLD("AN_STANDBY_MASTER_UP_STATUS_HANDOVER_HOLD", 4L),

    HANDOVER_CONDITION("AN_STANDBY_MASTER_UP_STATUS_HANDOVER_CONDITION", 5L),

    INACTIVE("AN_STANDBY_MASTER_UP_STATUS_INACTIVE", 6L),

    RECOVERY_HOLD("AN_STANDBY_MASTER_UP_STATUS_RECOVERY_HOLD", 7L),

    RECOVERING("AN_STANDBY_MASTER_UP_STATUS_RECOVERING", 8L);

    private final String name;

    private final long id;

    private AnStandbyMasterUpStatus(final String name, final long id) {
        this.name = name;
        this.id = id;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        // Returns the prefixed name, for example "AN_STANDBY_MASTER_UP_STATUS_ACTIVE", not the
        // constant name that Enum.name() gives.
        return name;
    }

    public long id() {
        return id;
    }

    public static PbOptional<AnStandbyMasterUpStatus> fromString(final String value) {
        return PbIdEnums.fromString(value, values());
    }

    /**
     * Overload for an optional input; both overloads search the same values() array.
     */
    public static PbOptional<AnStandbyMasterUpStatus> fromString(final PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }
}
