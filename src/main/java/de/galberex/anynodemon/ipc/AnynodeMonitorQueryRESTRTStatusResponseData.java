package de.galberex.anynodemon.ipc;

import de.galberex.anynodemon.status.RESTRTStatusList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;

/**
 * The response content carrying RESTRT statuses.
 */
public final class AnynodeMonitorQueryRESTRTStatusResponseData
{
    /**
     * Get default instance.
     *
     * @return default instance
     */
    public static AnynodeMonitorQueryRESTRTStatusResponseData getDefaultInstance()
    {
        // The shared default wraps an empty RESTRT list and is created once.
        return DEFAULT_INSTANCE;
    }

    /**
     * Create new {@link AnynodeMonitorQueryRESTRTStatusResponseData}.
     *
     * @param restrtStatuses RESTRT statuses
     * @return {@link AnynodeMonitorQueryRESTRTStatusResponseData}
     */
    public static AnynodeMonitorQueryRESTRTStatusResponseData newInstance(RESTRTStatusList restrtStatuses)
    {
        // Uses the constructor, so a null list is rejected.
        return new AnynodeMonitorQueryRESTRTStatusResponseData(restrtStatuses);
    }

    /**
     * Restore {@link AnynodeMonitorQueryRESTRTStatusResponseData} from {@link Store}.
     *
     * @param store {@link Store}
     * @return {@link AnynodeMonitorQueryRESTRTStatusResponseData}
     */
    public static AnynodeMonitorQueryRESTRTStatusResponseData restore(PbStore store)
    {
        // Works as the inverse of store(), which writes only the list's representation.
        return newInstance(RESTRTStatusList.restore(store));
    }



    private static final AnynodeMonitorQueryRESTRTStatusResponseData DEFAULT_INSTANCE =
            new AnynodeMonitorQueryRESTRTStatusResponseData(RESTRTStatusList.getEmptyInstance());

    /** RESTRT statuses. */
    private final RESTRTStatusList restrtStatuses;

    private AnynodeMonitorQueryRESTRTStatusResponseData(RESTRTStatusList restrtStatuses)
    {
        // The methods below use the field without checking it, so null is refused here.
        PbArguments.checkNotNull(restrtStatuses, "restrtStatuses");
        this.restrtStatuses = restrtStatuses;
    }

    /**
     * Get RESTRT statuses.
     *
     * @return RESTRT statuses
     */
    public RESTRTStatusList getRestrtStatuses()
    {
        return this.restrtStatuses;
    }

    /**
     * Get {@link Store} representation of this object.
     *
     * @return {@link Store}
     */
    public PbStore store()
    {
        // No wrapping key is added, so restore() reads the list directly.
        return restrtStatuses.store();
    }

    @Override
    public int hashCode()
    {
        // The hash comes from the list alone, consistent with equals().
        return restrtStatuses.hashCode();
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof AnynodeMonitorQueryRESTRTStatusResponseData))
        {
            return false;
        }
        final AnynodeMonitorQueryRESTRTStatusResponseData other = (AnynodeMonitorQueryRESTRTStatusResponseData)obj;
        if (!restrtStatuses.equals(other.restrtStatuses))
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
