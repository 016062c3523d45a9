package de.galberex.anynodemon.ipc;

import de.galberex.anynodemon.status.NodeDetailStatusList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;

/**
 * The response content carrying node detail statuses.
 */
public final class AnynodeMonitorQueryNodesResponseData
{
    /**
     * Get default instance.
     *
     * @return default instance
     */
    public static AnynodeMonitorQueryNodesResponseData getDefaultInstance()
    {
        // The shared default wraps an empty node detail list and is created once.
        return DEFAULT_INSTANCE;
    }

    /**
     * Create new {@link AnynodeMonitorQueryNodesResponseData}.
     *
     * @param nodeDetailStatuses node detail statuses
     * @return {@link AnynodeMonitorQueryNodesResponseData}
     */
    public static AnynodeMonitorQueryNodesResponseData newInstance(NodeDetailStatusList nodeDetailStatuses)
    {
        // Uses the constructor, so a null list is rejected.
        return new AnynodeMonitorQueryNodesResponseData(nodeDetailStatuses);
    }

    /**
     * Restore {@link AnynodeMonitorQueryNodesResponseData} from {@link Store}.
     *
     * @param store {@link Store}
     * @return {@link AnynodeMonitorQueryNodesResponseData}
     */
    public static AnynodeMonitorQueryNodesResponseData restore(PbStore store)
    {
        // Works as the inverse of store(), which writes only the list's representation.
        return newInstance(NodeDetailStatusList.restore(store));
    }



    private static final AnynodeMonitorQueryNodesResponseData DEFAULT_INSTANCE =
            new AnynodeMonitorQueryNodesResponseData(NodeDetailStatusList.getEmptyInstance());

    /** Node detail statuses. */
    private final NodeDetailStatusList nodeDetailStatuses;

    private AnynodeMonitorQueryNodesResponseData(NodeDetailStatusList nodeDetailStatuses)
    {
        // The methods below use the field without checking it, so null is refused here.
        PbArguments.checkNotNull(nodeDetailStatuses, "nodeDetailStatuses");
        this.nodeDetailStatuses = nodeDetailStatuses;
    }

    /**
     * Get node detail statuses.
     *
     * @return node detail statuses
     */
    public NodeDetailStatusList getNodeDetailStatuses()
    {
        return this.nodeDetailStatuses;
    }

    /**
     * Get {@link Store} representation of this object.
     *
     * @return {@link Store}
     */
    public PbStore store()
    {
        // No wrapping key is added, so restore() reads the list directly.
        return nodeDetailStatuses.store();
    }

    @Override
    public int hashCode()
    {
        // The hash comes from the list alone, consistent with equals().
        return nodeDetailStatuses.hashCode();
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof AnynodeMonitorQueryNodesResponseData))
        {
            return false;
        }
        final AnynodeMonitorQueryNodesResponseData other = (AnynodeMonitorQueryNodesResponseData)obj;
        if (!nodeDetailStatuses.equals(other.nodeDetailStatuses))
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
