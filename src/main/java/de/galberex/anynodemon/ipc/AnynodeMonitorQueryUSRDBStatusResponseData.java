/*
 * Wraps a USRDBStatusList as a query response and adds no fields. Storing, restoring, hashing and
 * equality all pass straight to the list, so the response's stored form is the list's stored form
 * and two responses match exactly when their lists do.
 */
package de.galberex.anynodemon.ipc;

import de.galberex.anynodemon.status.USRDBStatusList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;

public final class AnynodeMonitorQueryUSRDBStatusResponseData {

    /**
     * Holds the list type's empty instance rather than null, so getUsrdbStatuses() on the default
     * still returns a list.
     */
    private static final AnynodeMonitorQueryUSRDBStatusResponseData DEFAULT_INSTANCE =
            new AnynodeMonitorQueryUSRDBStatusResponseData(USRDBStatusList.getEmptyInstance());


    public static AnynodeMonitorQueryUSRDBStatusResponseData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AnynodeMonitorQueryUSRDBStatusResponseData newInstance(final USRDBStatusList usrdbStatuses) {
        return new AnynodeMonitorQueryUSRDBStatusResponseData(usrdbStatuses);
    }

    public static AnynodeMonitorQueryUSRDBStatusResponseData restore(final PbStore store) {
        // The entire store goes to USRDBStatusList.restore, mirroring store(), which adds no
        // wrapping level of its own.
        return newInstance(USRDBStatusList.restore(store));
    }


    private final USRDBStatusList usrdbStatuses;

    private AnynodeMonitorQueryUSRDBStatusResponseData(final USRDBStatusList usrdbStatuses) {
        // newInstance, restore and the default all come through this constructor, so the null
        // check covers every creation path.
        PbArguments.checkNotNull(usrdbStatuses, "usrdbStatuses");

        this.usrdbStatuses = usrdbStatuses;
    }

    public USRDBStatusList getUsrdbStatuses() {
        return this.usrdbStatuses;
    }

    public PbStore store() {
        return this.usrdbStatuses.store();
    }

    @Override
    public int hashCode() {
        return this.usrdbStatuses.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof AnynodeMonitorQueryUSRDBStatusResponseData)) {
            return false;
        }

        final AnynodeMonitorQueryUSRDBStatusResponseData other = (AnynodeMonitorQueryUSRDBStatusResponseData) obj;
        if (!this.usrdbStatuses.equals(other.usrdbStatuses)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return this.store().toString();
    }
}
