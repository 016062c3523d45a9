/*
 * Lists the actions that BackendShutdownService switches on: MAINTENANCE_HALT and
 * MAINTENANCE_REBOOT first wait for zero active sessions and are then rewritten to HALT or REBOOT.
 */
package de.galberex.anfe.admn.shutdown;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * toString returns the key string, not the constant name; fromString matches against values()
 * through Enums.
 */
public enum ShutdownAction {
    /**
     * NONE is the starting action, and the service sets it again after a shutdown, rollback or
     * error.
     */
    NONE("FE_ADMN_SHUTDOWN_ACTION_NONE"),
    MAINTENANCE_HALT("FE_ADMN_SHUTDOWN_ACTION_MAINTENANCE_HALT"),
    MAINTENANCE_REBOOT("FE_ADMN_SHUTDOWN_ACTION_MAINTENANCE_REBOOT"),
    HALT("FE_ADMN_SHUTDOWN_ACTION_HALT"),
    REBOOT("FE_ADMN_SHUTDOWN_ACTION_REBOOT");

    /**
     * Only toString returns this key; name() still returns the constant name.
     */
    private final String name;

    private ShutdownAction(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static PbOptional<ShutdownAction> fromString(final String value) {
        return Enums.fromString(value, values());
    }

    public static PbOptional<ShutdownAction> fromString(final PbOptional<String> value) {
        return Enums.fromString(value, values());
    }
}
