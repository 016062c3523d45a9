package de.galberex.anynodemon.ipc;

import de.galberex.anynodemon.status.ConditionStatusList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;

/**
 * The response content carrying condition statuses.
 */
public final class AnynodeMonitorQueryConditionStatusResponseData
{
    /**
     * Get default instance.
     *
     * @return default instance
     */
    public static AnynodeMonitorQueryConditionStatusResponseData getDefaultInstance()
    {
        // The shared instance is built once at class initialisation around an empty list, so every
        // caller gets the same object.
        return DEFAULT_INSTANCE;
    }

    /**
     * Create new {@link AnynodeMonitorQueryConditionStatusResponseData}.
     *
     * @param conditionStatusSet condition statuses
     * @return {@link AnynodeMonitorQueryConditionStatusResponseData}
     */
    public static AnynodeMonitorQueryConditionStatusResponseData newInstance(ConditionStatusList conditionStatusSet)
    {
        // Goes through the private constructor, so a null list is rejected here rather than when
        // stored.
        return new AnynodeMonitorQueryConditionStatusResponseData(conditionStatusSet);
    }

    /**
     * Restore {@link AnynodeMonitorQueryConditionStatusResponseData} from {@link Store}.
     *
     * @param store {@link Store}
     * @return {@link AnynodeMonitorQueryConditionStatusResponseData}
     */
    public static AnynodeMonitorQueryConditionStatusResponseData restore(PbStore store)
    {
        // Restore simply wraps the list restored from the store, because store() writes nothing
        // but the list's own representation.
        return newInstance(ConditionStatusList.restore(store));
    }



    /**
     * The field is declared after the static methods, but static initialisation runs before any of
     * them can be called from outside.
     */
    private static final AnynodeMonitorQueryConditionStatusResponseData DEFAULT_INSTANCE =
            new AnynodeMonitorQueryConditionStatusResponseData(ConditionStatusList.getEmptyInstance());

    /** The condition statuses. */
    private final ConditionStatusList conditionStatusSet;

    private AnynodeMonitorQueryConditionStatusResponseData(ConditionStatusList conditionStatusSet)
    {
        // The other methods use the field without a null check, so this check is what keeps them
        // from failing later.
        PbArguments.checkNotNull(conditionStatusSet, "conditionStatusSet");
        this.conditionStatusSet = conditionStatusSet;
    }

    /**
     * Get condition statuses.
     *
     * @return condition statuses
     */
    public ConditionStatusList getConditionStatuses()
    {
        return this.conditionStatusSet;
    }

    /**
     * Get {@link Store} representation of this object.
     *
     * @return {@link Store}
     */
    public PbStore store()
    {
        // There is no wrapper key of its own: the store is exactly the list's store, which
        // restore() relies on.
        return conditionStatusSet.store();
    }

    @Override
    public int hashCode()
    {
        // The hash is taken from the list alone, matching equals(), which compares only the list.
        return conditionStatusSet.hashCode();
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof AnynodeMonitorQueryConditionStatusResponseData))
        {
            return false;
        }
        final AnynodeMonitorQueryConditionStatusResponseData other =
                (AnynodeMonitorQueryConditionStatusResponseData)obj;
        if (!conditionStatusSet.equals(other.conditionStatusSet))
        {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        // The text form comes from the store, so it changes whenever the store format changes.
        return store().toString();
    }
}
