package de.galberex.anfe.password_change;

import de.galberex.pb.PbStore;

/**
 * Immutable task options for a password change with change type
 * {@link PasswordChangeToDoTaskOptions.ChangeType#BY_PASSWORD_POLICY}.
 */
public final class PasswordChangeByPasswordPolicyToDoTaskOptions extends PasswordChangeToDoTaskOptions {

    /**
     * This type carries no state, so a single shared instance represents every value of it.
     */
    private static final PasswordChangeByPasswordPolicyToDoTaskOptions INSTANCE = new PasswordChangeByPasswordPolicyToDoTaskOptions();

    /**
     * Returns immutable options instance for a {@link PasswordChangeByPasswordPolicyToDoTaskOptions}.
     * @return Immutable options instance for a {@link PasswordChangeByPasswordPolicyToDoTaskOptions}.
     */
    public static PasswordChangeByPasswordPolicyToDoTaskOptions getInstance() {
        return INSTANCE;
    }

    /**
     * Restores immutable task options of this type from the given {@link Store}.
     * @param store The {@link Store} from which immutable task options of this type are to be restored.
     * @return The single immutable instance of this type.
     */
    protected static PasswordChangeByPasswordPolicyToDoTaskOptions restoreImpl(final PbStore store) {
        return INSTANCE;
    }

    private PasswordChangeByPasswordPolicyToDoTaskOptions() {
        super();
    }

    /**
     * Returns whether these task options specify important instructions.
     * @return Whether these task options specify important instructions.
     */
    @Override
    public boolean isImportant() {
        // A change demanded by the password policy always counts as important.
        return true;
    }

    /**
     * Returns the type of change this task represents.
     * @return The type of change this task represents.
     */
    @Override
    protected ChangeType getChangeType() {
        return ChangeType.BY_PASSWORD_POLICY;
    }

    @Override
    protected void storeImpl(final PbStore.Builder storeBuilder) {
    }

    /**
     * Every instance is equal, so a constant hash keeps hashing consistent with equalsImpl.
     */
    @Override
    protected int hashCodeImpl(final int result, final int prime) {
        return 0;
    }

    /**
     * Any instance of this type is equal to any other, since there is no state to compare.
     */
    @Override
    protected boolean equalsImpl(final Object obj) {
        if (!(obj instanceof PasswordChangeByPasswordPolicyToDoTaskOptions)) {
            return false;
        }

        return true;
    }

    /**
     * Always 0, because instances of this type carry no state to order by.
     */
    @Override
    protected int compareToImpl(final PasswordChangeToDoTaskOptions other) {
        return 0;
    }

}
