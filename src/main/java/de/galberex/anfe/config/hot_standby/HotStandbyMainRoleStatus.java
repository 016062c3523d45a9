package de.galberex.anfe.config.hot_standby;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Status indicating the current role of the main system.
 */
public enum HotStandbyMainRoleStatus implements PbIdEnum {
    /**
     * Failover is not allowed. The condition(s) assigned to the main system currently
     * evaluate to {@code TRUE}
     */
    CONDITION("HOT_STANDBY_MAIN_ROLE_STATUS_CONDITION", 0L),
    /**
     * The current system takes over the role of master. One of the following requirements is met.
     * <ul>
     *   <li>Failover is requested</li>
     *   <li>The mate's line is non-operative.<br>This happens when the mate
     *   completes the switch to standby.<br>
     *   This event indicates that the fail-over was completed successfully.</li>
     * </ul>
     */
    ACTIVE("HOT_STANDBY_MAIN_ROLE_STATUS_ACTIVE", 1L),
    /**
     * This state causes the active system's to warn the mate that he is currently Not In the STandby State (NISTS)
     * and wishes to acquire the master role.
     */
    HANDOVER_HOLD_OR_CONDITION("HOT_STANDBY_MAIN_ROLE_STATUS_HANDOVER_HOLD_OR_CONDITION", 2L),
    /**
     * Indicates that the mains system has switched to standby and ceases to operate as a master.
     */
    INACTIVE("HOT_STANDBY_MAIN_ROLE_STATUS_INACTIVE", 3L),
    /**
     * The mates-link is inoperative. Recovery after a line failure.
     * Apart from the monitoring process the 'Main' system is passive.
     * It waits for the fail-over request from the mate, which are sent by
     * event of the a mates line failure, or configuration changes.
     */
    RECOVERY_HOLD("HOT_STANDBY_MAIN_ROLE_STATUS_RECOVERY_HOLD", 4L),
    /**
     * The recovery procedure starts when the condition is fulfilled (or if the condition does not exist).
     * The collected data is received from the mate.
     */
    RECOVERING("HOT_STANDBY_MAIN_ROLE_STATUS_RECOVERING", 5L);

    /**
     * Creates a new {@link HotStandbyMainRoleStatus} instance.
     *
     * @param name The name of the status.
     * @param id The numeric ID of the status.
     */
    private HotStandbyMainRoleStatus(String name, long id) {
        // The name is the external text form used by toString and fromString. Renaming it changes
        // which strings parse back to this constant.
        this.name = name;
        // The id is the numeric form exposed through id(). Changing it alters the number other
        // code sees for this status.
        this.id = id;
    }

    @Override
    public String toString() {
        return this.name;
    }

    @Override
    public long id() {
        return this.id;
    }

    private final String name;
    private final long id;

    /**
     * Return the status object with the given name.
     *
     * @param value The status name.
     * @return The status object or empty if no status with the given name exists.
     */
    public static PbOptional<HotStandbyMainRoleStatus> fromString(String value) {
        // An unknown name yields an empty result instead of an exception.
        return PbIdEnums.fromString(value, values());
    }

    /**
     * Return the status object with the given name.
     *
     * @param value The status name.
     * @return The status object or empty if no status with the given name exists.
     */
    public static PbOptional<HotStandbyMainRoleStatus> fromString(PbOptional<String> value) {
        // An empty optional input also yields an empty result.
        return PbIdEnums.fromString(value, values());
    }
}
