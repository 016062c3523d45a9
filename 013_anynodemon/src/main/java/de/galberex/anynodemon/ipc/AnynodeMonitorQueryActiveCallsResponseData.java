/*
 * Wraps a single ActiveSessionsEntryList and delegates serialization, hashing and equality to it.
 * store() returns the list's own store, and restore hands the whole store to
 * ActiveSessionsEntryList.restore, so the wrapper adds no keys of its own.
 */
package de.galberex.anynodemon.ipc;

import de.galberex.anynodemon.activecalls.ActiveSessionsEntryList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;

public final class AnynodeMonitorQueryActiveCallsResponseData
{
    /**
     * Uses the empty session list, so its store is whatever an empty list stores.
     */
    private static final AnynodeMonitorQueryActiveCallsResponseData DEFAULT_INSTANCE = new AnynodeMonitorQueryActiveCallsResponseData(ActiveSessionsEntryList.getEmptyInstance());

    public static AnynodeMonitorQueryActiveCallsResponseData getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    public static AnynodeMonitorQueryActiveCallsResponseData newInstance(final ActiveSessionsEntryList activeSessions)
    {
        return new AnynodeMonitorQueryActiveCallsResponseData(activeSessions);
    }

    /**
     * The entire store is read as the list; no wrapper-level field is expected in it.
     */
    public static AnynodeMonitorQueryActiveCallsResponseData restore(final PbStore store)
    {
        return AnynodeMonitorQueryActiveCallsResponseData.newInstance(
                ActiveSessionsEntryList.restore(store));
    }

    private final ActiveSessionsEntryList activeSessions;

    private AnynodeMonitorQueryActiveCallsResponseData(final ActiveSessionsEntryList activeSessions)
    {
        super();

        PbArguments.checkNotNull(activeSessions, "activeSessions");

        this.activeSessions = activeSessions;
    }

    public ActiveSessionsEntryList getActiveSessions()
    {
        return this.activeSessions;
    }

    /**
     * Returns the list's store unchanged, so store and restore match only as far as the list's own
     * pair does.
     */
    public PbStore store()
    {
        return this.activeSessions.store();
    }

    @Override
    public int hashCode()
    {
        return this.activeSessions.hashCode();
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if (!(obj instanceof AnynodeMonitorQueryActiveCallsResponseData))
        {
            return false;
        }

        final AnynodeMonitorQueryActiveCallsResponseData other = (AnynodeMonitorQueryActiveCallsResponseData) obj;

        if (!this.activeSessions.equals(other.activeSessions))
        {
            return false;
        }

        return true;
    }

    @Override
    public String toString()
    {
        return this.store().toString();
    }
}
