package de.galberex.anynodemon.ipc;

import de.galberex.anynodemon.status.NUMVALRTStatusList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;

/**
 * The response content carrying NUMVALRT statuses.
 */
public final class AnynodeMonitorQueryNUMVALRTStatusResponseData
{
    /**
     * Get default instance.
     *
     * @return default instance
     */
    public static AnynodeMonitorQueryNUMVALRTStatusResponseData getDefaultInstance()
    {
        // The shared default wraps an empty NUMVALRT list and is created once.
        return DEFAULT_INSTANCE;
    }

    /**
     * Create new {@link AnynodeMonitorQueryNUMVALRTStatusResponseData}.
     *
     * @param numvalrtStatuses numvalrt statuses
     * @return {@link AnynodeMonitorQueryNUMVALRTStatusResponseData}
     */
    public static AnynodeMonitorQueryNUMVALRTStatusResponseData newInstance(NUMVALRTStatusList numvalrtStatuses)
    {
        // Uses the constructor, so a null list is rejected.
        return new AnynodeMonitorQueryNUMVALRTStatusResponseData(numvalrtStatuses);
    }

    /**
     * Restore {@link AnynodeMonitorQueryNUMVALRTStatusResponseData} from {@link Store}.
     *
     * @param store {@link Store}
     * @return {@link AnynodeMonitorQueryNUMVALRTStatusResponseData}
     */
    public static AnynodeMonitorQueryNUMVALRTStatusResponseData restore(PbStore store)
    {
        // Works as the inverse of store(), which writes only the list's representation.
        return newInstance(NUMVALRTStatusList.restore(store));
    }



    private static final AnynodeMonitorQueryNUMVALRTStatusResponseData DEFAULT_INSTANCE =
            new AnynodeMonitorQueryNUMVALRTStatusResponseData(NUMVALRTStatusList.getEmptyInstance());

    /** NUMVALRT statuses. */
    private final NUMVALRTStatusList numvalrtStatuses;

    private AnynodeMonitorQueryNUMVALRTStatusResponseData(NUMVALRTStatusList numvalrtStatuses)
    {
        // The methods below use the field without checking it, so null is refused here.
        PbArguments.checkNotNull(numvalrtStatuses, "numvalrtStatuses");
        this.numvalrtStatuses = numvalrtStatuses;
    }

    /**
     * Get NUMVALRT statuses.
     *
     * @return NUMVALRT statuses
     */
    public NUMVALRTStatusList getNumvalrtStatuses()
    {
        return this.numvalrtStatuses;
    }

    /**
     * Get {@link Store} representation of this object.
     *
     * @return {@link Store}
     */
    public PbStore store()
    {
        // No extra key is added, so restore() reads the list directly.
        return numvalrtStatuses.store();
    }

    @Override
    public int hashCode()
    {
        // The hash comes from the list alone, consistent with equals().
        return numvalrtStatuses.hashCode();
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof AnynodeMonitorQueryNUMVALRTStatusResponseData))
        {
            return false;
        }
        final AnynodeMonitorQueryNUMVALRTStatusResponseData other = (AnynodeMonitorQueryNUMVALRTStatusResponseData)obj;
        if (!numvalrtStatuses.equals(other.numvalrtStatuses))
        {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        // The text form comes from store().
        return store().toString();
    }
}
