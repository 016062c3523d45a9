/*
 * Wraps one ActiveCounters value and passes serialization, hashing and equality through to it.
 * store() is the counters' own store and restore reads the whole store as ActiveCounters, so the
 * wrapper contributes no extra keys.
 */
package de.galberex.anynodemon.ipc;

import de.galberex.anynodemon.status.ActiveCounters;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;

public final class AnynodeMonitorQueryActiveCountersResponseData
{
    /**
     * Uses the counters' default instance, so storing it yields whatever ActiveCounters writes for
     * its default.
     */
    private static final AnynodeMonitorQueryActiveCountersResponseData DEFAULT_INSTANCE = new AnynodeMonitorQueryActiveCountersResponseData(ActiveCounters.getDefaultInstance());

    public static AnynodeMonitorQueryActiveCountersResponseData getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    public static AnynodeMonitorQueryActiveCountersResponseData newInstance(final ActiveCounters activeCounters)
    {
        return new AnynodeMonitorQueryActiveCountersResponseData(activeCounters);
    }

    /**
     * No wrapper-level key is read; the complete store is handed to ActiveCounters.restore.
     */
    public static AnynodeMonitorQueryActiveCountersResponseData restore(final PbStore store)
    {
        return AnynodeMonitorQueryActiveCountersResponseData.newInstance(
                ActiveCounters.restore(store));
    }

    private final ActiveCounters activeCounters;

    private AnynodeMonitorQueryActiveCountersResponseData(final ActiveCounters activeCounters)
    {
        super();

        PbArguments.checkNotNull(activeCounters, "activeCounters");

        this.activeCounters = activeCounters;
    }

    public ActiveCounters getActiveCounters()
    {
        return this.activeCounters;
    }

    /**
     * Returns the counters' store unchanged, so a round trip through restore depends only on
     * ActiveCounters.
     */
    public PbStore store()
    {
        return this.activeCounters.store();
    }

    @Override
    public int hashCode()
    {
        return this.activeCounters.hashCode();
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if (!(obj instanceof AnynodeMonitorQueryActiveCountersResponseData))
        {
            return false;
        }

        final AnynodeMonitorQueryActiveCountersResponseData other = (AnynodeMonitorQueryActiveCountersResponseData) obj;

        if (!this.activeCounters.equals(other.activeCounters))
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
