/*
 * Immutable options value for a to-do task that reports two unsigned counts: network security
 * profiles still to update and digital identity and trust entries still to update. Instances come
 * from newInstance when the counts are known, or from restore reading a PbStore. That store is the
 * one written by store, which records the options type plus the two counts under the addresses
 * held by the Values enum. The task asks for read-write configuration access and user interface
 * access, is never marked important, and caches its hash code to speed up equality checks.
 */
package de.galberex.anfe.planned_migrations.migration20220419;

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

public final class Migration20220419ToDoTaskOptions implements PermissionsToDoTaskOptions {

    /**
     * Shared by every instance, and getMinimumPermissions returns this same object.
     */
    private static final Permissions MINIMUM_PERMISSIONS =
        Permissions.Builder.newInstance()
            .setUserInterface(AccessPrivilege.ACCESS)
            .setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
            .build();

    private final PbIntUnsigned networkSecurityProfilesToUpdate;
    private final PbIntUnsigned digitalIdentityAndTrustsToUpdate;

    /**
     * Lazily computed hash where zero means not yet computed, so a combination that truly hashes
     * to zero is recomputed on each call.
     */
    private int hash;

    public static Migration20220419ToDoTaskOptions newInstance(
        final PbIntUnsigned networkSecurityProfilesToUpdate, final PbIntUnsigned digitalIdentityAndTrustsToUpdate) {
        return new Migration20220419ToDoTaskOptions(
            networkSecurityProfilesToUpdate, digitalIdentityAndTrustsToUpdate);
    }

    /**
     * Reads both counts back from the addresses that store writes them to. If converting either
     * stored int yields no unsigned value, restoration fails with an exception naming that
     * address, and network security profiles are checked first.
     */
    public static Migration20220419ToDoTaskOptions restore(final PbStore store) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        final PbOptional<PbIntUnsigned> networkSecurityProfilesToUpdate = PbIntUnsigned.fromInt(
            store.getValueInt(Values.NETWORK_SECURITY_PROFILES_TO_UPDATE.getAddress()));
        if (!networkSecurityProfilesToUpdate.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(
                Values.NETWORK_SECURITY_PROFILES_TO_UPDATE.getAddress());
        }

        final PbOptional<PbIntUnsigned> digitalIdentityAndTrustsToUpdate = PbIntUnsigned.fromInt(
            store.getValueInt(Values.DIGITAL_IDENTITY_AND_TRUSTS_TO_UPDATE.getAddress()));
        if (!digitalIdentityAndTrustsToUpdate.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(
                Values.DIGITAL_IDENTITY_AND_TRUSTS_TO_UPDATE.getAddress());
        }

        return new Migration20220419ToDoTaskOptions(
            networkSecurityProfilesToUpdate.get(), digitalIdentityAndTrustsToUpdate.get());
    }

    private Migration20220419ToDoTaskOptions(
        final PbIntUnsigned networkSecurityProfilesToUpdate, final PbIntUnsigned digitalIdentityAndTrustsToUpdate) {
        this.networkSecurityProfilesToUpdate = networkSecurityProfilesToUpdate;
        this.digitalIdentityAndTrustsToUpdate = digitalIdentityAndTrustsToUpdate;
    }

    public PbIntUnsigned getNetworkSecurityProfilesToUpdate() {
        return networkSecurityProfilesToUpdate;
    }

    public PbIntUnsigned getDigitalIdentityAndTrustsToUpdate() {
        return digitalIdentityAndTrustsToUpdate;
    }

    /**
     * Written into the store by store as the type tag of this options kind.
     */
    public final @Override String getOptionsType() {
        return "MIGRATION_20220419";
    }

    public @Override boolean isImportant() {
        return false;
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        ToDoTaskOptionsUtils.storeOptionsType(storeBuilder, getOptionsType());
        storeBuilder.setValueInt(
            Values.NETWORK_SECURITY_PROFILES_TO_UPDATE.getAddress(), networkSecurityProfilesToUpdate.intValue());
        storeBuilder.setValueInt(
            Values.DIGITAL_IDENTITY_AND_TRUSTS_TO_UPDATE.getAddress(), digitalIdentityAndTrustsToUpdate.intValue());
        return storeBuilder.build();
    }

    @Override
    public int hashCode() {
        // Standard 31-based combination cached in hash after the first call; for example, field
        // hashes 2 and 5 give 31*(31*1+2)+5 = 1028.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + networkSecurityProfilesToUpdate.hashCode();
            result = prime * result + digitalIdentityAndTrustsToUpdate.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof Migration20220419ToDoTaskOptions)) {
            return false;
        }
        final Migration20220419ToDoTaskOptions other = (Migration20220419ToDoTaskOptions) obj;

        // Shortcut that applies only when both sides have already cached a hash: differing cached
        // hashes prove inequality, otherwise the fields decide.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }

        if (!networkSecurityProfilesToUpdate.equals(other.networkSecurityProfilesToUpdate)) {
            return false;
        }

        if (!digitalIdentityAndTrustsToUpdate.equals(other.digitalIdentityAndTrustsToUpdate)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Builds a fresh store on every call, so the text matches what would be persisted.
        return store().toString();
    }

    public @Override Permissions getMinimumPermissions() {
        return MINIMUM_PERMISSIONS;
    }

    /**
     * Maps each count to its store address. The address strings are the keys that store writes and
     * restore reads, so renaming them breaks reading stores written earlier.
     */
    private enum Values implements PbStoreField {
        NETWORK_SECURITY_PROFILES_TO_UPDATE("networkSecurityProfilesToUpdate"),
        DIGITAL_IDENTITY_AND_TRUSTS_TO_UPDATE("digitalIdentityAndTrustsToUpdate");

        private final PbStoreAddress address;

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
