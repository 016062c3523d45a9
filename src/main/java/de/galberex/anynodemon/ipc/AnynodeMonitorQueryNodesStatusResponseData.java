package de.galberex.anynodemon.ipc;

import de.galberex.anynodemon.status.NodeStatusList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;

/**
 * The response content carrying node statuses.
 */
public final class AnynodeMonitorQueryNodesStatusResponseData
{
    /**
     * Get default instance.
     *
     * @return default instance
     */
    public static AnynodeMonitorQueryNodesStatusResponseData getDefaultInstance()
    {
        // The shared default wraps an empty node status list and is created once.
        return DEFAULT_INSTANCE;
    }

    /**
     * Create new {@link AnynodeMonitorQueryNodesStatusResponseData}.
     *
     * @param nodeStatuses node statuses
     * @return {@link AnynodeMonitorQueryNodesStatusResponseData}
     */
    public static AnynodeMonitorQueryNodesStatusResponseData newInstance(NodeStatusList nodeStatuses)
    {
        // Uses the constructor, so a null list is rejected.
        return new AnynodeMonitorQueryNodesStatusResponseData(nodeStatuses);
    }

    /**
     * Restore {@link AnynodeMonitorQueryNodesStatusResponseData} from {@link Store}.
     *
     * @param store {@link Store}
     * @return {@link AnynodeMonitorQueryNodesStatusResponseData}
     */
    public static AnynodeMonitorQueryNodesStatusResponseData restore(PbStore store)
    {
        // Works as the inverse of store(), which writes only the list's representation.
        return newInstance(NodeStatusList.restore(store));
    }



    private static final AnynodeMonitorQueryNodesStatusResponseData DEFAULT_INSTANCE =
            new AnynodeMonitorQueryNodesStatusResponseData(NodeStatusList.getEmptyInstance());

    /** Node statuses. */
    private final NodeStatusList nodeStatuses;

    private AnynodeMonitorQueryNodesStatusResponseData(NodeStatusList nodeStatuses)
    {
        // The methods below use the field without checking it, so null is refused here.
        PbArguments.checkNotNull(nodeStatuses, "nodeStatuses");
        this.nodeStatuses = nodeStatuses;
    }

    /**
     * Get node statuses.
     *
     * @return node statuses
     */
    public NodeStatusList getNodeStatuses()
    {
        return this.nodeStatuses;
    }

    /**
     * Get {@link Store} representation of this object.
     *
     * @return {@link Store}
     */
    public PbStore store()
    {
        // The list's store is returned unwrapped.
        return nodeStatuses.store();
    }

    @Override
    public int hashCode()
    {
        // The hash comes from the list alone, consistent with equals().
        return nodeStatuses.hashCode();
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof AnynodeMonitorQueryNodesStatusResponseData))
        {
            return false;
        }
        final AnynodeMonitorQueryNodesStatusResponseData other = (AnynodeMonitorQueryNodesStatusResponseData)obj;
        if (!nodeStatuses.equals(other.nodeStatuses))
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
