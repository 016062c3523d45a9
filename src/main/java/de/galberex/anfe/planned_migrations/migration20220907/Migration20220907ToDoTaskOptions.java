/*
 * Describes a to-do task by two unsigned counts: network security profiles and digital identity
 * and trust objects to update. The options are persisted as a PbStore, tagged with their type
 * string and the two counts under fixed keys, and rebuilt by restore, which rejects a missing or
 * invalid value. Instances are immutable values with field-based equality and a lazily cached
 * hash, and they require user interface access plus read-write configuration mode.
 */
package de.galberex.anfe.planned_migrations.migration20220907;

import de.galberex.anfe.to_do_task.PermissionsToDoTaskOptions;
import de.galberex.anfe.to_do_task.ToDoTaskOptionsUtils;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class Migration20220907ToDoTaskOptions implements PermissionsToDoTaskOptions{
    /**
     * Built once and shared; every instance reports the same minimum permissions.
     */
    private static final Permissions MINIMUM_PERMISSIONS = Permissions.Builder.newInstance().setUserInterface(AccessPrivilege.ACCESS).setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS).build();

    /**
     * Counts are stored as given; only restore validates values read from a store.
     */
    public static Migration20220907ToDoTaskOptions newInstance(PbIntUnsigned networkSecurityProfilesToUpdate, PbIntUnsigned digitalIdentityAndTrustsToUpdate){
        return new Migration20220907ToDoTaskOptions(networkSecurityProfilesToUpdate, digitalIdentityAndTrustsToUpdate);
    }

    /**
     * Both counts must be stored and valid; a missing or out-of-range value fails the restore
     * instead of defaulting.
     */
    public static Migration20220907ToDoTaskOptions restore(PbStore store) throws PbRestorationException{
        PbArguments.checkNotNull(store, "store");

        PbOptional<PbIntUnsigned> networkSecurityProfilesToUpdate = PbIntUnsigned.fromInt(store.getValueInt(Values.NETWORK_SECURITY_PROFILES_TO_UPDATE.getAddress()));
        // A value that cannot be turned into an unsigned count is reported with the same
        // missing-address exception as an absent one.
        if(!networkSecurityProfilesToUpdate.isPresent()) throw PbRestorationException.newMissingAddressInstance(Values.NETWORK_SECURITY_PROFILES_TO_UPDATE.getAddress());

        PbOptional<PbIntUnsigned> digitalIdentityAndTrustsToUpdate = PbIntUnsigned.fromInt(store.getValueInt(Values.DIGITAL_IDENTITY_AND_TRUSTS_TO_UPDATE.getAddress()));
        if(!digitalIdentityAndTrustsToUpdate.isPresent()) throw PbRestorationException.newMissingAddressInstance(Values.DIGITAL_IDENTITY_AND_TRUSTS_TO_UPDATE.getAddress());

        return new Migration20220907ToDoTaskOptions(networkSecurityProfilesToUpdate.get(), digitalIdentityAndTrustsToUpdate.get());
    }

    

    private final PbIntUnsigned networkSecurityProfilesToUpdate;
    private final PbIntUnsigned digitalIdentityAndTrustsToUpdate;

    /**
     * Zero marks the hash as not yet computed; filled in on the first hashCode call.
     */
    private int hash;

    private Migration20220907ToDoTaskOptions(PbIntUnsigned networkSecurityProfilesToUpdate, PbIntUnsigned digitalIdentityAndTrustsToUpdate){
        this.networkSecurityProfilesToUpdate = networkSecurityProfilesToUpdate;
        this.digitalIdentityAndTrustsToUpdate = digitalIdentityAndTrustsToUpdate;
    }

    public PbIntUnsigned getNetworkSecurityProfilesToUpdate(){
        return networkSecurityProfilesToUpdate;
    }

    public PbIntUnsigned getDigitalIdentityAndTrustsToUpdate(){
        return digitalIdentityAndTrustsToUpdate;
    }

    @Override
    public final String getOptionsType(){
        return "MIGRATION_20220907";
    }

    @Override
    public boolean isImportant(){
        return false;
    }

    public PbStore store(){
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The type key written here must match getOptionsType so the stored options can be
        // recognised on restore.
        ToDoTaskOptionsUtils.storeOptionsType(storeBuilder, "MIGRATION_20220907");

        // Stored as plain ints through intValue; restore converts them back with fromInt, so a
        // stored value round-trips to an equal count.
        storeBuilder.setValueInt(Values.NETWORK_SECURITY_PROFILES_TO_UPDATE.getAddress(), networkSecurityProfilesToUpdate.intValue());
        storeBuilder.setValueInt(Values.DIGITAL_IDENTITY_AND_TRUSTS_TO_UPDATE.getAddress(), digitalIdentityAndTrustsToUpdate.intValue());

        return storeBuilder.build();
    }

    @Override
    public int hashCode(){
        int result = this.hash;
        // A zero hash means not yet computed; a real hash of 0 is just recomputed each call, which
        // stays correct.
        if(result == 0){
            int prime = 31;
            result = 1;
            // Example: field hashes 2 and 3 give 31 * 1 + 2 = 33, then 31 * 33 + 3 = 1026.
            result = prime * result + this.networkSecurityProfilesToUpdate.hashCode();
            result = prime * result + this.digitalIdentityAndTrustsToUpdate.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj){
        if(this == obj) return true;
        // The class is final, so instanceof admits only instances of this exact class.
        if(!(obj instanceof Migration20220907ToDoTaskOptions)) return false;
        Migration20220907ToDoTaskOptions other = (Migration20220907ToDoTaskOptions)obj;
        // Cached hashes are compared only when both are computed, as a quick reject before field
        // comparison.
        if(this.hash != 0 && other.hash != 0 && this.hash != other.hash) return false;
        // Equality depends only on the two counts, the same fields the hash uses.
        if(!this.networkSecurityProfilesToUpdate.equals(other.networkSecurityProfilesToUpdate)) return false;
        if(!this.digitalIdentityAndTrustsToUpdate.equals(other.digitalIdentityAndTrustsToUpdate)) return false;
        return true;
    }

    

    @Override
    public String toString(){
        // Reuses the stored form so the text shows the same fields that are persisted.
        return this.store().toString();
    }

    @Override
    public Permissions getMinimumPermissions(){
        return MINIMUM_PERMISSIONS;
    }

    /**
     * Maps each persisted count to its store address; shared by store and restore so both use the
     * same keys.
     */
    private static enum Values implements PbStoreField{
        /**
         * These address strings are the persisted keys; renaming them makes earlier stored options
         * fail to restore.
         */
        NETWORK_SECURITY_PROFILES_TO_UPDATE("networkSecurityProfilesToUpdate"),
        DIGITAL_IDENTITY_AND_TRUSTS_TO_UPDATE("digitalIdentityAndTrustsToUpdate");

        private final PbStoreAddress address;

        private Values(String address){
            PbArguments.checkNotNull(address, "address");

            // Each address is built once when the enum constant is created and reused on every
            // store and restore.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress(){
            return this.address;
        }
    }
}
