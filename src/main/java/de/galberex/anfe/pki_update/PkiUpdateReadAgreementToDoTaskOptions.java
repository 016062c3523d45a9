/*
 * Describes a to-do task option with no data of its own. A single shared instance reports a fixed
 * type string and is marked not important. It requires user-interface access plus read-write
 * configuration mode, and its stored form holds only that type.
 */
package de.galberex.anfe.pki_update;

import de.galberex.anfe.to_do_task.PermissionsToDoTaskOptions;
import de.galberex.anfe.to_do_task.ToDoTaskOptionsUtils;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;

public final class PkiUpdateReadAgreementToDoTaskOptions implements PermissionsToDoTaskOptions {

    private static final Permissions MINIMUM_PERMISSIONS =
            Permissions.Builder.newInstance()
                    .setUserInterface(AccessPrivilege.ACCESS)
                    .setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
                    .build();

    private static final PkiUpdateReadAgreementToDoTaskOptions INSTANCE = new PkiUpdateReadAgreementToDoTaskOptions();

    public static PkiUpdateReadAgreementToDoTaskOptions getInstance() {
        return INSTANCE;
    }

    /**
     * Only the null check touches the store; its content is ignored because these options hold no
     * state.
     */
    public static PkiUpdateReadAgreementToDoTaskOptions restore(PbStore store) {
        PbArguments.checkNotNull(store, "store");

        return INSTANCE;
    }

    @Override
    public final String getOptionsType() {
        return "PKI_UPDATE_READ_AGREEMENT_TASK";
    }

    @Override
    public boolean isImportant() {
        return false;
    }

    public final PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Must stay the same string that getOptionsType returns.
        ToDoTaskOptionsUtils.storeOptionsType(storeBuilder, "PKI_UPDATE_READ_AGREEMENT_TASK");

        return storeBuilder.build();
    }

    /**
     * Equality is identity. getInstance and restore both hand out the same instance, so optional
     * values holding it compare equal.
     */
    @Override
    public final int hashCode() {
        return super.hashCode();
    }

    @Override
    public final boolean equals(Object obj) {
        return super.equals(obj);
    }

    @Override
    public final String toString() {
        // The text form is the stored form, which holds just the type.
        return this.store().toString();
    }

    @Override
    public Permissions getMinimumPermissions() {
        return MINIMUM_PERMISSIONS;
    }
}
