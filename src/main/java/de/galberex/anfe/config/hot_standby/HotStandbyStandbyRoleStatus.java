/*
 * Enumerates the standby role states, each carrying a prefixed text name and a numeric id.
 * fromString resolves text to a constant through PbIdEnums over all four values.
 */
package de.galberex.anfe.config.hot_standby;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum HotStandbyStandbyRoleStatus implements PbIdEnum {

    INACTIVE("HOT_STANDBY_STANDBY_ROLE_STATUS_INACTIVE", 0L),
    CONDITION("HOT_STANDBY_STANDBY_ROLE_STATUS_CONDITION", 1L),
    ACTIVE("HOT_STANDBY_STANDBY_ROLE_STATUS_ACTIVE", 2L),
    RECOVERY_CONDITION("HOT_STANDBY_STANDBY_ROLE_STATUS_RECOVERY_CONDITION", 3L);

    private final String name;
    private final long id;

    private HotStandbyStandbyRoleStatus(final String name, final long id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString() {
        // Returns the prefixed name, not the Java constant name.
        return name;
    }

    @Override
    public long id() {
        return id;
    }

    public static PbOptional<HotStandbyStandbyRoleStatus> fromString(
            final String value
    ) {
        // Returns the matching constant wrapped in PbOptional, or empty when nothing matches.
        return PbIdEnums.fromString(
                value,
                HotStandbyStandbyRoleStatus.values()
        );
    }

    public static PbOptional<HotStandbyStandbyRoleStatus> fromString(
            final PbOptional<String> value
    ) {
        // Same lookup for a value that may itself be absent.
        return PbIdEnums.fromString(
                value,
                HotStandbyStandbyRoleStatus.values()
        );
    }
}
