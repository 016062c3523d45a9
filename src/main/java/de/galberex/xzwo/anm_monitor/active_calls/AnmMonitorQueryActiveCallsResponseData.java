/*
 * Wraps a single ActiveCallsEntryList as the result of an active calls query and delegates
 * storage, equality and hashing to it. store() returns the list's own store and restore() reads
 * the whole store as a list, so the response adds no keys of its own.
 */
package de.galberex.xzwo.anm_monitor.active_calls;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;

public final class AnmMonitorQueryActiveCallsResponseData {

    /**
     * Holds the empty list, so the default response carries no entries.
     */
    private static final AnmMonitorQueryActiveCallsResponseData DEFAULT_INSTANCE = new AnmMonitorQueryActiveCallsResponseData(
            ActiveCallsEntryList.getEmptyInstance());

    public static AnmMonitorQueryActiveCallsResponseData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AnmMonitorQueryActiveCallsResponseData newInstance(final ActiveCallsEntryList activeSessions) {
        //@formatter:off
        return new AnmMonitorQueryActiveCallsResponseData(
                activeSessions);
        //@formatter:on
    }

    public static AnmMonitorQueryActiveCallsResponseData restore(final PbStore store) {
        return newInstance(
                ActiveCallsEntryList.restore(store));
    }

    private final ActiveCallsEntryList activeSessions;

    /**
     * The list is required; a null list fails here, whether it comes through newInstance or
     * restore.
     */
    private AnmMonitorQueryActiveCallsResponseData(final ActiveCallsEntryList activeSessions) {
        PbArguments.checkNotNull(activeSessions, "activeSessions");

        this.activeSessions = activeSessions;
    }

    public ActiveCallsEntryList getActiveSessions() {
        return activeSessions;
    }

    public PbStore store() {
        return activeSessions.store();
    }

    @Override
    public int hashCode() {
        return activeSessions.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnmMonitorQueryActiveCallsResponseData)) {
            return false;
        }
        final AnmMonitorQueryActiveCallsResponseData other = (AnmMonitorQueryActiveCallsResponseData) obj;
        if (!activeSessions.equals(other.activeSessions)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }
}
