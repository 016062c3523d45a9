/*
 * Describes the to-do entry that asks for the initial super user password as a stateless
 * singleton: getInstance and restore both return the one shared instance, store writes only the
 * options type tag, and toString shows that stored form. The entry is marked important and
 * requires user interface and administration access.
 */
package de.galberex.anfe.password_change;

import de.galberex.anfe.to_do_task.PermissionsToDoTaskOptions;
import de.galberex.anfe.to_do_task.ToDoTaskOptionsUtils;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;

public final class SetInitialSuperUserPasswordToDoTaskOptions implements PermissionsToDoTaskOptions {

    /**
     * Access a user needs for this task: both the user interface and the administration privilege
     * set to ACCESS, built once and shared by every call.
     */
    private static final Permissions MINIMUM_PERMISSIONS =
            Permissions.Builder.newInstance().
                setUserInterface(AccessPrivilege.ACCESS).
                setAdministration(AccessPrivilege.ACCESS).
                build();
    private static final SetInitialSuperUserPasswordToDoTaskOptions INSTANCE = new SetInitialSuperUserPasswordToDoTaskOptions();

    public static SetInitialSuperUserPasswordToDoTaskOptions getInstance() {
        return INSTANCE;
    }

    /**
     * The stored form holds nothing beyond the type tag, so restoring only rejects a null store
     * and returns the shared instance.
     */
    public static SetInitialSuperUserPasswordToDoTaskOptions restore(final PbStore store) {
        PbArguments.checkNotNull(store, "store");

        return INSTANCE;
    }

    @Override
    public final String getOptionsType() {
        return "SET_INITIAL_SUPER_USER_PASSWORD_TASK";
    }

    @Override
    public boolean isImportant() {
        return true;
    }

    public final PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Writes the same tag string that getOptionsType reports, so the stored form names the
        // options type.
        ToDoTaskOptionsUtils.storeOptionsType(storeBuilder, "SET_INITIAL_SUPER_USER_PASSWORD_TASK");

        return storeBuilder.build();
    }

    @Override
    public final int hashCode() {
        return super.hashCode();
    }

    /**
     * Compares by identity; getInstance and restore both return INSTANCE, so options obtained
     * through them compare equal and share one hash code.
     */
    @Override
    public final boolean equals(final Object obj) {
        return super.equals(obj);
    }

    @Override
    public final String toString() {
        return store().toString();
    }

    @Override
    public Permissions getMinimumPermissions() {
        return MINIMUM_PERMISSIONS;
    }
}
