package de.galberex.anfe.password_change;

import de.galberex.anfe.user_management.PasswordChange;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.PbStoreField;

/**
 * Immutable task options for a password change with change type
 * {@link PasswordChangeToDoTaskOptions.ChangeType#BY_ADMIN}.
 */
public final class PasswordChangeByAdminToDoTaskOptions extends PasswordChangeToDoTaskOptions {

    /**
     * One shared instance exists per PasswordChange value; the constructor is private, so these
     * two are the only instances of this class.
     */
    private static final PasswordChangeByAdminToDoTaskOptions RECOMMENDED_INSTANCE = new PasswordChangeByAdminToDoTaskOptions(
        PasswordChange.RECOMMENDED
    );

    private static final PasswordChangeByAdminToDoTaskOptions REQUIRED_INSTANCE = new PasswordChangeByAdminToDoTaskOptions(
        PasswordChange.REQUIRED
    );

    /**
     * Returns the immutable options instance for {@link PasswordChange#RECOMMENDED}.
     * @return Immutable options instance.
     */
    public static PasswordChangeByAdminToDoTaskOptions getRecommendedInstance() {
        return RECOMMENDED_INSTANCE;
    }

    /**
     * Returns the immutable options instance for {@link PasswordChange#REQUIRED}.
     * @return Immutable options instance.
     */
    public static PasswordChangeByAdminToDoTaskOptions getRequiredInstance() {
        return REQUIRED_INSTANCE;
    }

    /**
     * Restores immutable task options of this type from the given {@link Store}.
     * @param store The {@link Store} from which immutable task options of this type are to be restored.
     * @return Immutable task options of this type.
     * @throws PbRestorationException If the {@link Store} doesn't contain the password change setting.
     */
    protected static PasswordChangeByAdminToDoTaskOptions restoreImpl(final PbStore store) throws PbRestorationException {
        final PbOptional<PasswordChange> passwordChange = PasswordChange.fromString(
            store.getValue(Values.PASSWORD_CHANGE.getAddress())
        );
        // An absent or unparseable value is reported as a missing address, so restoring never
        // falls back to a default setting.
        if (!passwordChange.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.PASSWORD_CHANGE.getAddress());
        }

        // Restoring returns the shared instances rather than new ones, which keeps the identity
        // check in isImportant correct for restored options.
        switch (passwordChange.get()) {
            case RECOMMENDED:
                return RECOMMENDED_INSTANCE;

            case REQUIRED:
                return REQUIRED_INSTANCE;

            // Reached only if PasswordChange gains a constant this switch does not handle; a new
            // constant needs its own shared instance and case here.
            default:
                throw new UnimplementedEnumError(passwordChange.get());
        }
    }

    private final PasswordChange passwordChange;

    private PasswordChangeByAdminToDoTaskOptions(final PasswordChange passwordChange) {
        super();

        PbArguments.checkNotNull(passwordChange, "passwordChange");

        this.passwordChange = passwordChange;
    }

    /**
     * Returns whether the password change is recommended or required.
     * @return Whether the password change is recommended or required.
     */
    public PasswordChange getPasswordChange() {
        return this.passwordChange;
    }

    /**
     * Returns whether these task options specify important instructions.
     * @return Whether these task options specify important instructions.
     */
    @Override
    public boolean isImportant() {
        // Identity comparison works because only the two shared instances can exist; it is true
        // only for the REQUIRED instance.
        return ((PasswordChangeByAdminToDoTaskOptions)this == REQUIRED_INSTANCE);
    }

    /**
     * Returns the type of change this task represents.
     * @return The type of change this task represents.
     */
    @Override
    protected ChangeType getChangeType() {
        return ChangeType.BY_ADMIN;
    }

    @Override
    protected void storeImpl(final PbStore.Builder storeBuilder) {
        storeBuilder.setValue(Values.PASSWORD_CHANGE.getAddress(), this.passwordChange);
    }

    /**
     * Ignores result and prime and hashes only the password change setting, since that is the only
     * state this type holds.
     */
    @Override
    protected int hashCodeImpl(int result, final int prime) {
        return this.passwordChange.hashCode();
    }

    @Override
    protected boolean equalsImpl(final Object obj) {
        if (!(obj instanceof PasswordChangeByAdminToDoTaskOptions)) {
            return false;
        }

        final PasswordChangeByAdminToDoTaskOptions other = (PasswordChangeByAdminToDoTaskOptions) obj;

        if (!this.passwordChange.equals(other.passwordChange)) {
            return false;
        }

        return true;
    }

    /**
     * The cast assumes the caller only passes options of the same change type; any other subclass
     * throws ClassCastException here.
     */
    @Override
    protected int compareToImpl(final PasswordChangeToDoTaskOptions other) {
        int result;

        // Orders by enum declaration order of PasswordChange.
        result = this.passwordChange.compareTo(((PasswordChangeByAdminToDoTaskOptions)other).passwordChange);

        return result;
    }

    /**
     * Enumerates all {@link StoreField}s this {@link PasswordChangeByAdminToDoTaskOptions} can store in a {@link Store}.
     */
    private enum Values implements PbStoreField {

        PASSWORD_CHANGE("passwordChange");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

}
