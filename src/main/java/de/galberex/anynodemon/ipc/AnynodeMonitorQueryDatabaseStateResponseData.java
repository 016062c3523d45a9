package de.galberex.anynodemon.ipc;

import de.galberex.anynodemon.status.DatabaseState;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;

/**
 * The response content carrying the monitor database state.
 */
public final class AnynodeMonitorQueryDatabaseStateResponseData
{
    /**
     * Get the {@link AnynodeMonitorQueryDatabaseStateResponseData} default instance.
     *
     * @return default instance
     */
    public static AnynodeMonitorQueryDatabaseStateResponseData getDefaultInstance()
    {
        // The default wraps the database state's default instance rather than an empty list.
        return DEFAULT_INSTANCE;
    }

    /**
     * Create new {@link AnynodeMonitorQueryDatabaseStateResponseData}.
     *
     * @param monitorDatabaseState monitor {@link DatabaseState}
     * @return {@link AnynodeMonitorQueryDatabaseStateResponseData}
     */
    public static AnynodeMonitorQueryDatabaseStateResponseData newInstance(DatabaseState monitorDatabaseState)
    {
        // Creation goes through the constructor, so a null state is rejected here.
        return new AnynodeMonitorQueryDatabaseStateResponseData(monitorDatabaseState);
    }

    /**
     * Restore {@link AnynodeMonitorQueryDatabaseStateResponseData} from {@link Store}.
     *
     * @param store {@link Store}
     * @return {@link AnynodeMonitorQueryDatabaseStateResponseData}
     */
    public static AnynodeMonitorQueryDatabaseStateResponseData restore(PbStore store)
    {
        // store() writes the database state's own store with no extra key, so restoring the state
        // is enough to rebuild this object.
        return newInstance(DatabaseState.restore(store));
    }


    /**
     * The default is created once at class initialisation and shared by all callers.
     */
    private static final AnynodeMonitorQueryDatabaseStateResponseData DEFAULT_INSTANCE =
            new AnynodeMonitorQueryDatabaseStateResponseData(DatabaseState.getDefaultInstance());

    /** Monitor {@link DatabaseState}. */
    private final DatabaseState monitorDatabaseState;

    private AnynodeMonitorQueryDatabaseStateResponseData(DatabaseState monitorDatabaseState)
    {
        // A null state would otherwise break store(), hashCode() and equals(), which all use the
        // field without checking it.
        PbArguments.checkNotNull(monitorDatabaseState, "monitorDatabaseState");
        this.monitorDatabaseState = monitorDatabaseState;
    }

    /**
     * Get monitor database state.
     *
     * @return {@link DatabaseState}
     */
    public DatabaseState getDatabaseState()
    {
        return this.monitorDatabaseState;
    }

    /**
     * Get {@link Store} representation of this object.
     *
     * @return {@link Store} representation
     */
    public PbStore store()
    {
        // The state's store is returned as it is; restore() expects exactly this layout.
        return monitorDatabaseState.store();
    }

    @Override
    public int hashCode()
    {
        // The hash comes from the state alone, consistent with equals().
        return monitorDatabaseState.hashCode();
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof AnynodeMonitorQueryDatabaseStateResponseData))
        {
            return false;
        }
        final AnynodeMonitorQueryDatabaseStateResponseData other = (AnynodeMonitorQueryDatabaseStateResponseData)obj;
        if (!monitorDatabaseState.equals(other.monitorDatabaseState))
        {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        // The text is the store's text, so it follows the store format.
        return store().toString();
    }
}
