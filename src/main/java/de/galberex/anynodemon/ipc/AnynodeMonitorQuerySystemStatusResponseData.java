/*
 * Wraps a SystemStatus as a system status response and adds no fields of its own. Storing,
 * restoring, hashing and equality all delegate to the wrapped status, so the stored form of the
 * response is the status's stored form and two responses match exactly when their statuses do.
 */
package de.galberex.anynodemon.ipc;

import de.galberex.anynodemon.status.SystemStatus;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;

public final class AnynodeMonitorQuerySystemStatusResponseData {

    /**
     * Built from the status type's default instance, so the default response never holds null.
     */
    private static final AnynodeMonitorQuerySystemStatusResponseData DEFAULT_INSTANCE =
            new AnynodeMonitorQuerySystemStatusResponseData(SystemStatus.getDefaultInstance());


    public static AnynodeMonitorQuerySystemStatusResponseData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AnynodeMonitorQuerySystemStatusResponseData newInstance(final SystemStatus systemStatus) {
        return new AnynodeMonitorQuerySystemStatusResponseData(systemStatus);
    }

    public static AnynodeMonitorQuerySystemStatusResponseData restore(final PbStore store) {
        // The entire store goes to SystemStatus.restore, mirroring store(), which writes the
        // status without any wrapping level.
        return newInstance(SystemStatus.restore(store));
    }


    private final SystemStatus systemStatus;

    private AnynodeMonitorQuerySystemStatusResponseData(final SystemStatus systemStatus) {
        // Every creation path, including restore and the default, passes through this check.
        PbArguments.checkNotNull(systemStatus, "systemStatus");

        this.systemStatus = systemStatus;
    }

    public SystemStatus getSystemStatus() {
        return this.systemStatus;
    }

    public PbStore store() {
        return this.systemStatus.store();
    }

    @Override
    public int hashCode() {
        return this.systemStatus.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof AnynodeMonitorQuerySystemStatusResponseData)) {
            return false;
        }

        final AnynodeMonitorQuerySystemStatusResponseData other = (AnynodeMonitorQuerySystemStatusResponseData) obj;
        if (!this.systemStatus.equals(other.systemStatus)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return this.store().toString();
    }
}
