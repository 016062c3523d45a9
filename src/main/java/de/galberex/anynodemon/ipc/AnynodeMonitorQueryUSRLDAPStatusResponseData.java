/*
 * Wraps a USRLDAPStatusList as a query response without adding fields. store(), restore(),
 * hashCode() and equals() each delegate to the list, so the response is stored exactly as the list
 * stores itself and two responses are equal exactly when their lists are equal.
 */
package de.galberex.anynodemon.ipc;

import de.galberex.anynodemon.status.USRLDAPStatusList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;

public final class AnynodeMonitorQueryUSRLDAPStatusResponseData {

    /**
     * Uses the list type's empty instance, so the default response holds a list with nothing in it
     * instead of null.
     */
    private static final AnynodeMonitorQueryUSRLDAPStatusResponseData DEFAULT_INSTANCE =
            new AnynodeMonitorQueryUSRLDAPStatusResponseData(USRLDAPStatusList.getEmptyInstance());


    public static AnynodeMonitorQueryUSRLDAPStatusResponseData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AnynodeMonitorQueryUSRLDAPStatusResponseData newInstance(final USRLDAPStatusList usrldapStatuses) {
        return new AnynodeMonitorQueryUSRLDAPStatusResponseData(usrldapStatuses);
    }

    public static AnynodeMonitorQueryUSRLDAPStatusResponseData restore(final PbStore store) {
        // The whole store is passed to USRLDAPStatusList.restore, matching store(), which writes
        // the list with no extra nesting.
        return newInstance(USRLDAPStatusList.restore(store));
    }


    private final USRLDAPStatusList usrldapStatuses;

    private AnynodeMonitorQueryUSRLDAPStatusResponseData(final USRLDAPStatusList usrldapStatuses) {
        // Every way of creating an instance, including restore and the default, runs this null
        // check.
        PbArguments.checkNotNull(usrldapStatuses, "usrldapStatuses");

        this.usrldapStatuses = usrldapStatuses;
    }

    public USRLDAPStatusList getUsrldapStatuses() {
        return this.usrldapStatuses;
    }

    public PbStore store() {
        return this.usrldapStatuses.store();
    }

    @Override
    public int hashCode() {
        return this.usrldapStatuses.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof AnynodeMonitorQueryUSRLDAPStatusResponseData)) {
            return false;
        }

        final AnynodeMonitorQueryUSRLDAPStatusResponseData other = (AnynodeMonitorQueryUSRLDAPStatusResponseData) obj;
        if (!this.usrldapStatuses.equals(other.usrldapStatuses)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return this.store().toString();
    }
}
