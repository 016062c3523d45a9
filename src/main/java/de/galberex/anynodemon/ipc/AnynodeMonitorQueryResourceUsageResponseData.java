/*
 * Wraps a ResourceStatus as a resource usage response and adds no fields of its own. store(),
 * restore(), hashCode() and equals() all pass straight to the wrapped status, so the response's
 * stored form is exactly the status's stored form and two responses are equal exactly when their
 * statuses are.
 */
package de.galberex.anynodemon.ipc;

import de.galberex.anynodemon.status.ResourceStatus;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;

public final class AnynodeMonitorQueryResourceUsageResponseData {

    /**
     * Uses the status type's default instance, so the default response stores whatever that
     * default stores.
     */
    private static final AnynodeMonitorQueryResourceUsageResponseData DEFAULT_INSTANCE =
            new AnynodeMonitorQueryResourceUsageResponseData(ResourceStatus.getDefaultInstance());


    public static AnynodeMonitorQueryResourceUsageResponseData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AnynodeMonitorQueryResourceUsageResponseData newInstance(final ResourceStatus resourceStatus) {
        return new AnynodeMonitorQueryResourceUsageResponseData(resourceStatus);
    }

    public static AnynodeMonitorQueryResourceUsageResponseData restore(final PbStore store) {
        // The whole store is handed to ResourceStatus.restore, matching store(), which adds no
        // nesting level of its own.
        return newInstance(ResourceStatus.restore(store));
    }


    private final ResourceStatus resourceStatus;

    private AnynodeMonitorQueryResourceUsageResponseData(final ResourceStatus resourceStatus) {
        // newInstance, restore and the default all come through this constructor, so the null
        // check covers every creation path.
        PbArguments.checkNotNull(resourceStatus, "resourceStatus");

        this.resourceStatus = resourceStatus;
    }

    public ResourceStatus getResourceStatus() {
        return this.resourceStatus;
    }

    public PbStore store() {
        return this.resourceStatus.store();
    }

    @Override
    public int hashCode() {
        return this.resourceStatus.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof AnynodeMonitorQueryResourceUsageResponseData)) {
            return false;
        }

        final AnynodeMonitorQueryResourceUsageResponseData other = (AnynodeMonitorQueryResourceUsageResponseData) obj;
        if (!this.resourceStatus.equals(other.resourceStatus)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return this.store().toString();
    }
}
