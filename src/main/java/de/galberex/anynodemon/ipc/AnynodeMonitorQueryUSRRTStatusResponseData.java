/*
 * Wraps a USRRTStatusList as a query response and adds nothing of its own. Storing, restoring,
 * hashing and equality are delegated to the list, so the response's stored form equals the list's
 * stored form and two responses are equal exactly when their lists are.
 */
package de.galberex.anynodemon.ipc;

import de.galberex.anynodemon.status.USRRTStatusList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;

public final class AnynodeMonitorQueryUSRRTStatusResponseData {

    /**
     * Starts from the list type's empty instance, so the default never returns null from
     * getUsrrtStatuses().
     */
    private static final AnynodeMonitorQueryUSRRTStatusResponseData DEFAULT_INSTANCE =
            new AnynodeMonitorQueryUSRRTStatusResponseData(USRRTStatusList.getEmptyInstance());


    public static AnynodeMonitorQueryUSRRTStatusResponseData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AnynodeMonitorQueryUSRRTStatusResponseData newInstance(final USRRTStatusList usrrtStatuses) {
        return new AnynodeMonitorQueryUSRRTStatusResponseData(usrrtStatuses);
    }

    public static AnynodeMonitorQueryUSRRTStatusResponseData restore(final PbStore store) {
        // Hands the entire store to USRRTStatusList.restore, mirroring store(), which adds no
        // wrapping level around the list.
        return newInstance(USRRTStatusList.restore(store));
    }


    private final USRRTStatusList usrrtStatuses;

    private AnynodeMonitorQueryUSRRTStatusResponseData(final USRRTStatusList usrrtStatuses) {
        // newInstance, restore and the default all reach this constructor, so the null check
        // applies on every creation path.
        PbArguments.checkNotNull(usrrtStatuses, "usrrtStatuses");

        this.usrrtStatuses = usrrtStatuses;
    }

    public USRRTStatusList getUsrrtStatuses() {
        return this.usrrtStatuses;
    }

    public PbStore store() {
        return this.usrrtStatuses.store();
    }

    @Override
    public int hashCode() {
        return this.usrrtStatuses.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof AnynodeMonitorQueryUSRRTStatusResponseData)) {
            return false;
        }

        final AnynodeMonitorQueryUSRRTStatusResponseData other = (AnynodeMonitorQueryUSRRTStatusResponseData) obj;
        if (!this.usrrtStatuses.equals(other.usrrtStatuses)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return this.store().toString();
    }
}
