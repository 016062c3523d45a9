package de.galberex.anynodemon.ipc;

import de.galberex.anynodemon.status.NetworkInterfaceStatusList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;

/**
 * The response content carrying network interface statuses.
 */
public final class AnynodeMonitorQueryNetworkInterfacesResponseData
{
    /**
     * Get default instance.
     *
     * @return default instance
     */
    public static AnynodeMonitorQueryNetworkInterfacesResponseData getDefaultInstance()
    {
        // The shared default wraps an empty network interface list and is the same object on every
        // call.
        return DEFAULT_INSTANCE;
    }

    /**
     * Create new {@link AnynodeMonitorQueryNetworkInterfacesResponseData}.
     *
     * @param networkInterfaceStatuses network interface statuses
     * @return {@link AnynodeMonitorQueryNetworkInterfacesResponseData}
     */
    public static AnynodeMonitorQueryNetworkInterfacesResponseData newInstance(NetworkInterfaceStatusList
                                                                                   networkInterfaceStatuses)
    {
        // Goes through the private constructor, so a null list fails here instead of later.
        return new AnynodeMonitorQueryNetworkInterfacesResponseData(networkInterfaceStatuses);
    }

    /**
     * Restore {@link AnynodeMonitorQueryNetworkInterfacesResponseData} from {@link Store}.
     *
     * @param store {@link Store}
     * @return {@link AnynodeMonitorQueryNetworkInterfacesResponseData}
     */
    public static AnynodeMonitorQueryNetworkInterfacesResponseData restore(PbStore store)
    {
        // Works as the inverse of store(): the store holds only the list's representation.
        return newInstance(NetworkInterfaceStatusList.restore(store));
    }



    private static final AnynodeMonitorQueryNetworkInterfacesResponseData DEFAULT_INSTANCE =
            new AnynodeMonitorQueryNetworkInterfacesResponseData(NetworkInterfaceStatusList.getEmptyInstance());

    /** Network interface statuses. */
    private final NetworkInterfaceStatusList networkInterfaceStatuses;

    private AnynodeMonitorQueryNetworkInterfacesResponseData(NetworkInterfaceStatusList networkInterfaceStatuses)
    {
        // The other methods use the field without a null check, so the constructor guarantees it
        // is set.
        PbArguments.checkNotNull(networkInterfaceStatuses, "networkInterfaceStatuses");
        this.networkInterfaceStatuses = networkInterfaceStatuses;
    }

    /**
     * Get network interface statuses.
     *
     * @return network interface statuses
     */
    public NetworkInterfaceStatusList getNetworkInterfaceStatuses()
    {
        return this.networkInterfaceStatuses;
    }

    /**
     * Get {@link Store} representation of this object.
     *
     * @return {@link Store}
     */
    public PbStore store()
    {
        // The list's store is passed through without a wrapping key, which restore() depends on.
        return networkInterfaceStatuses.store();
    }

    @Override
    public int hashCode()
    {
        // The hash comes from the list alone, matching equals().
        return networkInterfaceStatuses.hashCode();
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof AnynodeMonitorQueryNetworkInterfacesResponseData))
        {
            return false;
        }
        final AnynodeMonitorQueryNetworkInterfacesResponseData other =
                (AnynodeMonitorQueryNetworkInterfacesResponseData)obj;
        if (!networkInterfaceStatuses.equals(other.networkInterfaceStatuses))
        {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        // The text is the store's text, so it changes with the store format.
        return store().toString();
    }
}
