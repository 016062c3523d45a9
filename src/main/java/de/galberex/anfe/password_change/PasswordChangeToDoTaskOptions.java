package de.galberex.anfe.password_change;

import de.galberex.anfe.to_do_task.ToDoTaskOptions;
import de.galberex.anfe.to_do_task.ToDoTaskOptionsUtils;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.base.UnimplementedEnumError;

/**
 * Immutable task options asking the user to change the password. The {@link ChangeType} tells why
 * the change is asked for; each change type has its own subclass holding the details.
 */
public abstract class PasswordChangeToDoTaskOptions implements ToDoTaskOptions, Comparable<PasswordChangeToDoTaskOptions> {

    /**
     * The options type written by {@link #store()}; it routes a stored entry back to this class.
     */
    public static final String OPTIONS_TYPE = "PASSWORD_CHANGE_TASK";

    /**
     * Why the password change is asked for.
     */
    public enum ChangeType {
        /** An administrator demanded or recommended the change. */
        BY_ADMIN,
        /** The password expires or has expired. */
        BY_EXPIRATION,
        /** The password does not satisfy the password policy. */
        BY_PASSWORD_POLICY;

        /**
         * Returns empty both for an empty input and for a string that is no constant name; the
         * match is exact and case-sensitive, so "by_admin" is not found.
         */
        public static PbOptional<ChangeType> fromString(final PbOptional<String> value) {
            PbArguments.checkNotNull(value, "value");

            if (value.isPresent()) {
                for (final ChangeType changeType : values()) {
                    if (changeType.name().equals(value.get())) {
                        return PbOptional.of(changeType);
                    }
                }
            }
            return PbOptional.empty();
        }
    }

    /**
     * Restores immutable task options from the given {@link PbStore}; the stored change type selects
     * the subclass.
     * @param store The {@link PbStore} from which the task options are to be restored.
     * @return Immutable task options.
     * @throws PbRestorationException If the {@link PbStore} doesn't contain a valid change type or the
     * details of that change type.
     */
    public static PasswordChangeToDoTaskOptions restore(final PbStore store) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");

        // An unknown stored change type is reported the same way as an absent one: as a missing
        // "changeType" address.
        final PbOptional<ChangeType> changeType = ChangeType.fromString(store.getValue(Values.CHANGE_TYPE.getAddress()));
        if (!changeType.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.CHANGE_TYPE.getAddress());
        }

        // Each ChangeType needs its own case here and its own subclass; a constant added without a
        // case ends in UnimplementedEnumError.
        switch (changeType.get()) {
            case BY_ADMIN:
                return PasswordChangeByAdminToDoTaskOptions.restoreImpl(store);

            case BY_EXPIRATION:
                return PasswordChangeByExpirationToDoTaskOptions.restoreImpl(store);

            case BY_PASSWORD_POLICY:
                return PasswordChangeByPasswordPolicyToDoTaskOptions.restoreImpl(store);

            default:
                throw new UnimplementedEnumError(changeType.get());
        }
    }

    /**
     * Lazily cached hash code; 0 means not yet computed.
     */
    private int hash;

    protected PasswordChangeToDoTaskOptions() {
    }

    @Override
    public final String getOptionsType() {
        return OPTIONS_TYPE;
    }

    /**
     * Returns the type of change this task represents.
     * @return The type of change this task represents.
     */
    protected abstract ChangeType getChangeType();

    /**
     * Writes the details of the subclass.
     * @param storeBuilder The builder to write to.
     */
    protected abstract void storeImpl(PbStore.Builder storeBuilder);

    /**
     * Receives the running result, which already includes the change type, and the prime 31; the
     * returned value is folded in once more by hashCode.
     */
    protected abstract int hashCodeImpl(int result, int prime);

    /**
     * Compares the details of the subclass; called only for options of the same change type.
     */
    protected abstract boolean equalsImpl(Object obj);

    /**
     * Orders the details of the subclass; called only for options of the same change type.
     */
    protected abstract int compareToImpl(PasswordChangeToDoTaskOptions other);

    /**
     * Returns the change type of these task options.
     * @return The change type.
     */
    public final ChangeType changeType() {
        return getChangeType();
    }

    /**
     * Writes the options type first, then "changeType", then the subclass details; restore reads
     * the change type from the same address, so storeImpl must not write to "changeType".
     */
    public final PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        ToDoTaskOptionsUtils.storeOptionsType(storeBuilder, OPTIONS_TYPE);
        storeBuilder.setValue(Values.CHANGE_TYPE.getAddress(), getChangeType().name());
        storeImpl(storeBuilder);

        return storeBuilder.build();
    }

    @Override
    public final int compareTo(final PasswordChangeToDoTaskOptions other) {
        PbArguments.checkNotNull(other, "other");

        // Options of different change types are ordered by the declaration order of ChangeType.
        final int result = getChangeType().compareTo(other.getChangeType());
        // Reordering the ChangeType constants changes how options of different change types sort.
        if (result != 0) {
            return result;
        }
        return compareToImpl(other);
    }

    @Override
    public final int hashCode() {
        int result = this.hash;

        // A hash that comes out as 0 is recomputed on every call; concurrent first calls compute
        // the same value, so the unguarded write is harmless for immutable options.
        if (result == 0) {
            final int prime = 31;

            result = 1;
            result = prime * result + getChangeType().hashCode();
            // Enum hashCode is identity-based, so this value differs between JVM runs and must not
            // be persisted; for example, result = 31 * (31 * 1 + changeTypeHash) +
            // hashCodeImpl(...).
            result = prime * result + hashCodeImpl(result, prime);

            this.hash = result;
        }

        return result;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PasswordChangeToDoTaskOptions)) {
            return false;
        }

        final PasswordChangeToDoTaskOptions other = (PasswordChangeToDoTaskOptions) obj;

        // Checking the change type first means equalsImpl only ever sees options of the same
        // change type.
        if (getChangeType() != other.getChangeType()) {
            return false;
        }
        return equalsImpl(other);
    }

    @Override
    public final String toString() {
        // Builds a complete store on every call.
        return store().toString();
    }

    private enum Values implements PbStoreField {

        CHANGE_TYPE("changeType");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
}
