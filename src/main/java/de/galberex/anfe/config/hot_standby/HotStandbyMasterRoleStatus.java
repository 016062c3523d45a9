package de.galberex.anfe.config.hot_standby;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * The role status of the master system of a hot standby.
 */
public enum HotStandbyMasterRoleStatus implements PbIdEnum {

    /**
     * Ids 0 to 5 are the master role status codes; new constants need fresh ids so existing codes
     * keep mapping to the same status.
     */
    CONDITION("HOT_STANDBY_MASTER_ROLE_STATUS_CONDITION", 0L),
    ACTIVE("HOT_STANDBY_MASTER_ROLE_STATUS_ACTIVE", 1L),
    HANDOVER_HOLD_OR_CONDITION("HOT_STANDBY_MASTER_ROLE_STATUS_HANDOVER_HOLD_OR_CONDITION", 2L),
    INACTIVE("HOT_STANDBY_MASTER_ROLE_STATUS_INACTIVE", 3L),
    RECOVERY_HOLD("HOT_STANDBY_MASTER_ROLE_STATUS_RECOVERY_HOLD", 4L),
    RECOVERING("HOT_STANDBY_MASTER_ROLE_STATUS_RECOVERING", 5L);

    private final String name;
    private final long id;

    HotStandbyMasterRoleStatus(final String name, final long id) {
        this.name = name;
        this.id = id;
    }

    /**
     * toString yields the native name rather than the Java constant name, so native names, not
     * constant names, are used when converting back with fromString.
     */
    @Override
    public String toString() {
        return this.name;
    }

    @Override
    public long id() {
        return this.id;
    }

    /**
     * Converts native object names into the corresponding enum representation. This method is supposed to behave
     * similar to Enum.valueOf(), but especially in cases of invalid inputs it will return {@link Optional#empty()}
     * instead of throwing exceptions.
     *
     * @param value the input string to convert
     * @return an optional enum element matching the input string
     */
    public static PbOptional<HotStandbyMasterRoleStatus> fromString(final String value) {
        // Unknown or invalid names give an empty Optional; callers must handle that case instead
        // of catching an exception.
        return PbIdEnums.fromString(value, values());
    }

    /**
     * Converts native object names into the corresponding enum representation. This method is supposed to behave
     * similar to Enum.valueOf(), but especially in cases of invalid inputs it will return {@link Optional#empty()}
     * instead of throwing exceptions.
     *
     * @param value the input string to convert
     * @return an optional enum element matching the input string
     */
    public static PbOptional<HotStandbyMasterRoleStatus> fromString(final PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }
}
