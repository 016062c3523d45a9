package de.galberex.anfe.password_change;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable task options for a password change with change type
 * {@link PasswordChangeToDoTaskOptions.ChangeType#BY_EXPIRATION}.
 */
public final class PasswordChangeByExpirationToDoTaskOptions extends PasswordChangeToDoTaskOptions {

    /**
     * Zero minutes stands for an already expired password; both factories hand out this shared
     * instance for zero instead of a new one.
     */
    private static final PasswordChangeByExpirationToDoTaskOptions EXPIRED_INSTANCE = new PasswordChangeByExpirationToDoTaskOptions(
        PbDuration.valueOf(0));

    /**
     * Returns immutable options instance for a {@link PasswordChangeByExpirationToDoTaskOptions} meaning expired
     * passwords.
     * @return Immutable options instance for a {@link PasswordChangeByExpirationToDoTaskOptions} meaning expired
     * passwords.
     */
    public static PasswordChangeByExpirationToDoTaskOptions getExpiredInstance() {
        return EXPIRED_INSTANCE;
    }

    /**
     * Returns a new instance of {@link PasswordChangeByExpirationToDoTaskOptions} for the given expire warning
     * setting. If param "expireWarningMinutes" is given as {@link Duration#valueOf(long) Duration.valueOf(0)} the
     * predefined {@link PasswordChangeByExpirationToDoTaskOptions#EXPIRED_INSTANCE} will be returned instead of a new
     * instance.
     * @param expireWarningMinutes The number of minutes until the password expires.
     * @return New instance of {@link PasswordChangeByExpirationToDoTaskOptions}.
     */
    public static PasswordChangeByExpirationToDoTaskOptions newInstance(final PbDuration expireWarningMinutes) {
        PbArguments.checkNotNull(expireWarningMinutes, "expireWarningMinutes");

        // Zero is mapped to the shared instance; any other value, including a negative one, gets a
        // new instance.
        if (expireWarningMinutes.intValue() == 0) {
            return EXPIRED_INSTANCE;
        } else {
            return new PasswordChangeByExpirationToDoTaskOptions(expireWarningMinutes);
        }
    }

    /**
     * Restores immutable task options of this type from the given {@link Store}.
     * @param store The {@link Store} from which immutable task options of this type are to be restored.
     * @return Immutable task options of this type.
     * @throws PbRestorationException If the {@link Store} doesn't contain the expire warning minutes.
     */
    protected static PasswordChangeByExpirationToDoTaskOptions restoreImpl(final PbStore store) 
        throws PbRestorationException {
        // The stored value is an int of minutes, written by storeImpl via intValue.
        final PbOptional<PbDuration> expireWarningMinutes = PbDuration.fromInt(
            store.getValueInt(Values.EXPIRE_WARNING_MINUTES.getAddress())
        );

        // A missing or unconvertible value is reported as a missing address instead of being
        // replaced by a default.
        if (!expireWarningMinutes.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.EXPIRE_WARNING_MINUTES.getAddress());
        } else if (expireWarningMinutes.get().intValue() == 0) {
            return EXPIRED_INSTANCE;
        } else {
            return new PasswordChangeByExpirationToDoTaskOptions(expireWarningMinutes.get());
        }
    }

    private final PbDuration expiresWarningMinutes;

    private PasswordChangeByExpirationToDoTaskOptions(final PbDuration expiresWarningMinutes) {
        super();

        PbArguments.checkNotNull(expiresWarningMinutes, "expiresWarningMinutes");

        this.expiresWarningMinutes = expiresWarningMinutes;
    }

    /**
     * Returns the number of minutes until the password expires.
     * <p>
     * Use {@link PasswordChangeByExpirationToDoTaskOptions#isExpired()} to find out if the password has already
     * expired.</p>
     * @return The number of minutes until the password expires.
     */
    public PbDuration getExpiresWarningMinutes() {
        return this.expiresWarningMinutes;
    }

    /**
     * Returns whether the password has already expired, i.e. whether the number of minutes until the password
     * expires is zero.
     * <p>
     * Use {@link PasswordChangeByExpirationToDoTaskOptions#getExpiresWarningMinutes()} to find out the number of
     * minutes until the password expires.</p>
     * @return Whether the password has already expired.
     */
    public boolean isExpired() {
        // Compares the value, not identity, so it is correct for any instance holding zero, not
        // only the shared one.
        return (this.expiresWarningMinutes.intValue() == 0);
    }

    /**
     * Returns whether these task options specify important instructions.
     * @return Whether these task options specify important instructions.
     */
    @Override
    public boolean isImportant() {
        // Only an expired password makes these options important; a pending expiry warning does
        // not.
        return this.isExpired();
    }

    /**
     * Returns the type of change this task represents.
     * @return The type of change this task represents.
     */
    @Override
    protected ChangeType getChangeType() {
        return ChangeType.BY_EXPIRATION;
    }

    @Override
    protected void storeImpl(final PbStore.Builder storeBuilder) {
        // Stored as a plain int so that restoreImpl can read it back with getValueInt and
        // Duration.fromInt.
        storeBuilder.setValueInt(Values.EXPIRE_WARNING_MINUTES.getAddress(), this.expiresWarningMinutes.intValue());
    }

    /**
     * Ignores result and prime and hashes only the warning minutes.
     */
    @Override
    protected int hashCodeImpl(int result, final int prime) {
        return this.expiresWarningMinutes.hashCode();
    }

    @Override
    protected boolean equalsImpl(final Object obj) {
        if (!(obj instanceof PasswordChangeByExpirationToDoTaskOptions)) {
            return false;
        }

        final PasswordChangeByExpirationToDoTaskOptions other = (PasswordChangeByExpirationToDoTaskOptions) obj;

        if (!this.expiresWarningMinutes.equals(other.expiresWarningMinutes)) {
            return false;
        }

        return true;
    }

    /**
     * The cast assumes the caller compares only options of the same change type; any other
     * subclass throws ClassCastException.
     */
    @Override
    protected int compareToImpl(final PasswordChangeToDoTaskOptions other) {
        int result;

        result = this.expiresWarningMinutes
                .compareTo(((PasswordChangeByExpirationToDoTaskOptions)other).expiresWarningMinutes);

        return result;
    }

    /**
     * Enumerates all {@link StoreField}s this {@link PasswordChangeByExpirationToDoTaskOptions} can store in a
     * {@link Store}.
     */
    private enum Values implements PbStoreField {

        /**
         * The store key spells "expiresWarningMinutes" although the constant is
         * EXPIRE_WARNING_MINUTES; stored data uses the key string.
         */
        EXPIRE_WARNING_MINUTES("expiresWarningMinutes");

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
