/*
 * Holds the options of a to-do task whose one payload is the set of network peer whitelist names
 * to migrate. An instance is saved with store, under the type string from getOptionsType and one
 * nested store, and restore reads it back from that nested store. Equality and hashing depend only
 * on the name set, and toString prints the stored form. The task is not marked important, and its
 * minimum permissions are user interface access plus read-write configuration mode.
 */
package de.galberex.anfe.planned_migrations.migration20220110;

import de.galberex.anfe.to_do_task.PermissionsToDoTaskOptions;
import de.galberex.anfe.to_do_task.ToDoTaskOptionsUtils;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;

public final class Migration20220110ToDoTaskOptions implements PermissionsToDoTaskOptions
{
    // =============================================================================================================================================================
    // Constants.
    // =============================================================================================================================================================

    /** The minimum permissions. */
    private static final Permissions MINIMUM_PERMISSIONS = Permissions.Builder.newInstance().setUserInterface(AccessPrivilege.ACCESS)
            .setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS).build();

    /**
     * Each constant maps a field to a fixed store address made once when the enum loads.
     */
    private enum Stores implements PbStoreField
    {
        /** The names of all network peer whitelists to update. */
        NETWORK_PEER_WHITELISTS_TO_UPDATE("networkPeerWhitelistsToUpdate");

        // =========================================================================================================================================================
        // Attributes.
        // =========================================================================================================================================================

        /** The address. */
        private final PbStoreAddress address;

        // =========================================================================================================================================================
        // Methods.
        // =========================================================================================================================================================

        /**
         * Creates a new instance.
         * @param address the address as single string
         */
        Stores(final String address)
        {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }
    }

    // =============================================================================================================================================================
    // Permanent members.
    // =============================================================================================================================================================

    /** The names of all network peer whitelists to update. */
    private final CsObjectRecordNameSet networkPeerWhitelistsToUpdate;

    // =============================================================================================================================================================
    // Internal members.
    // =============================================================================================================================================================

    /** The hash code. */
    private int hash;

    // =============================================================================================================================================================
    // Methods.
    // =============================================================================================================================================================

    /**
     * Creates a new instance.
     * @param networkPeerWhitelistsToUpdate the names of all network peer whitelists to update
     * @return the instance
     */
    public static Migration20220110ToDoTaskOptions newInstance(final CsObjectRecordNameSet networkPeerWhitelistsToUpdate)
    {
        return new Migration20220110ToDoTaskOptions(networkPeerWhitelistsToUpdate);
    }

    /**
     * Creates a new instance by restoration.
     * @param store the store
     * @return the instance
     * @throws PbRestorationException if restoration failed
     */
    public static Migration20220110ToDoTaskOptions restore(final PbStore store) throws PbRestorationException
    {
        PbArguments.checkNotNull(store, "store");

        // The name set must be present under its address; if it is missing, restoration fails
        // rather than yielding an empty set.
        final PbOptional<PbStore> networkPeerWhitelistsToUpdateStore = store.getStore(Stores.NETWORK_PEER_WHITELISTS_TO_UPDATE.getAddress());
        if(!networkPeerWhitelistsToUpdateStore.isPresent())
        {
            throw PbRestorationException.newMissingAddressInstance(Stores.NETWORK_PEER_WHITELISTS_TO_UPDATE.getAddress());
        }

        // Parsing errors in the nested store come from CsObjectRecordNameSet.restore.
        return new Migration20220110ToDoTaskOptions(CsObjectRecordNameSet.restore(networkPeerWhitelistsToUpdateStore.get()));
    }

    /**
     * Creates a new instance.
     * @param networkPeerWhitelistsToUpdate the names of all network peer whitelists to update
     */
    private Migration20220110ToDoTaskOptions(final CsObjectRecordNameSet networkPeerWhitelistsToUpdate)
    {
        this.networkPeerWhitelistsToUpdate = networkPeerWhitelistsToUpdate;
    }

    /**
     * @return Returns the names of all network peer whitelists to update.
     */
    public CsObjectRecordNameSet getNetworkPeerWhitelistsToUpdate()
    {
        return networkPeerWhitelistsToUpdate;
    }

    @Override
    public final String getOptionsType()
    {
        return "MIGRATION_20220110";
    }

    @Override
    public boolean isImportant()
    {
        return false;
    }

    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The type is written before the payload, in the same store that restore later reads.
        ToDoTaskOptionsUtils.storeOptionsType(storeBuilder, getOptionsType());

        storeBuilder.setStore(Stores.NETWORK_PEER_WHITELISTS_TO_UPDATE.getAddress(), networkPeerWhitelistsToUpdate.store());

        return storeBuilder.build();
    }

    @Override
    public int hashCode()
    {
        // The cached value 0 means not computed yet. With an element hash of h the result is 31 *
        // 1 + h, so for h = 5 it is 36; when the result is 0 it is recomputed on each call.
        int result = hash;
        if (result == 0)
        {
            final int prime = 31;
            result = 1;

            result = prime * result + networkPeerWhitelistsToUpdate.hashCode();

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof Migration20220110ToDoTaskOptions))
        {
            return false;
        }
        final Migration20220110ToDoTaskOptions other = (Migration20220110ToDoTaskOptions) obj;

        // Both cached hashes are used only when both are non-zero, as a quick mismatch test;
        // otherwise the sets are compared directly.
        if (hash != 0 && other.hash != 0)
        {
            if (hash != other.hash)
            {
                return false;
            }
        }

        if (!networkPeerWhitelistsToUpdate.equals(other.networkPeerWhitelistsToUpdate))
        {
            return false;
        }

        return true;
    }

    @Override
    public String toString()
    {
        // Builds a full store on each call, so the text matches the saved form, including the
        // type.
        return store().toString();
    }

    @Override
    public Permissions getMinimumPermissions()
    {
        return MINIMUM_PERMISSIONS;
    }
}
