/*
 * Immutable record of an account refresh that pairs a status with a remote state or error, plus a
 * Builder to create, copy and restore it. Every instance is made through Builder, whose setters
 * reject null, so both fields of a built state are non-null. store writes the status as a plain
 * value and the remote state as a nested store under fixed addresses, and restore reads the same
 * addresses back, failing if either is absent. newBuilder copies a state into a builder for edits,
 * and build makes a new instance instead of changing the old one.
 */
package de.galberex.acme.account;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.base.Storable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbException;
import de.galberex.pb.PbStoreField;

public final class AcmeAccountServiceAccountRefreshState implements Storable {

    /**
     * Lets generic restoration code rebuild this type from a store; it delegates to restore, so
     * missing fields raise the same PbRestorationException.
     */
    public static final PbRestoreThrowableFactory<AcmeAccountServiceAccountRefreshState> RESTORE_FACTORY =
            (store, options) -> AcmeAccountServiceAccountRefreshState.restore(store, options);

    public static AcmeAccountServiceAccountRefreshState restore(final PbStore store, final PbRestoreOptions options)
            throws PbRestorationException {
        // The checks for both addresses live in Builder.restore and run before any instance
        // exists; this method only builds the result.
        return AcmeAccountServiceAccountRefreshState.Builder.restore(store, options)
                .build();
    }

    // == ENUMS ========================================================================================================

    private enum Values implements PbStoreField {
        /**
         * Address of the status, kept as a plain value in the store, unlike the remote state,
         * which sits in a nested store under Stores.
         */
        STATUS("status");

        // == ATTRIBUTES ===============================================================================================

        private final PbStoreAddress address;

        // == CONSTRUCTORS =============================================================================================

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            // Each address is built once per constant, so store and restore use identical
            // addresses for every field.
            this.address = PbStoreAddress.newInstance(address);
        }

        // == METHODS ==================================================================================================

        public PbStoreAddress getAddress() {
            return address;
        }
    }

    private enum Stores implements PbStoreField {
        /**
         * Address of the remote state, written as a nested store produced by the remote state's
         * own store method.
         */
        REMOTE_STATE("remoteState");

        private final PbStoreAddress address;

        Stores(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress() {
            return address;
        }
    }

    // == ATTRIBUTES ===================================================================================================

    private final AcmeAccountServiceAccountRefreshStatus status;
    private final AcmeAccountServiceRemoteStateOrError remoteState;

    /**
     * Lazily computed hash; 0 means not yet computed, so a state whose fields really hash to 0 is
     * recomputed on each call. It is not final because hashCode fills it after construction.
     */
    private int hash;

    // == CONSTRUCTORS =================================================================================================

    private AcmeAccountServiceAccountRefreshState(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        // The builder's fields come from null-checked setters or from an existing state, so
        // neither value is null here.
        status = builder.status;
        remoteState = builder.remoteState;
    }

    // == METHODS ======================================================================================================

    public AcmeAccountServiceAccountRefreshStatus getStatus() {
        return status;
    }

    public AcmeAccountServiceRemoteStateOrError getRemoteState() {
        return remoteState;
    }

    @Override
    public PbStore store(final PbStoreOptions options) {
        PbArguments.checkNotNull(options, "options");

        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue(Values.STATUS.getAddress(), this.status);
        // The remote state serializes itself with the same options, so the layout of that nested
        // store is decided by its own type.
        storeBuilder.setStore(Stores.REMOTE_STATE.getAddress(), this.remoteState.store(options));

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        // Returns a builder seeded with this state's fields; changes to it leave this instance
        // untouched.
        return AcmeAccountServiceAccountRefreshState.Builder.copyOf(this);
    }

    // ------------------------------------------------------------------------------------------------
    // Object
    // ------------------------------------------------------------------------------------------------

    @Override
    public int hashCode() {
        int result = hash;
        // On the first call hash is 0, so the result is computed as 31 * (31 * 1 + status hash) +
        // remote state hash and cached; later calls return the cached number directly.
        if (0 == result) {
            final int prime = 31;
            result = 1;
            result = prime * result + status.hashCode();
            result = prime * result + remoteState.hashCode();
            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;

        if (!(obj instanceof AcmeAccountServiceAccountRefreshState))
            return false;

        final AcmeAccountServiceAccountRefreshState other = (AcmeAccountServiceAccountRefreshState) obj;
        // Quick reject: if both hashes are cached and differ, the objects cannot be equal; a 0 on
        // either side means uncached, and the field comparison decides.
        if (0 != hash && 0 != other.hash && hash != other.hash)
            return false;

        if (!status.equals(other.status))
            return false;

        if (!remoteState.equals(other.remoteState))
            return false;

        return true;
    }

    @Override
    public String toString() {
        // Renders through the store form with the to-string options, so the text shows the same
        // fields that persistence writes.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    // == INNER CLASSES ================================================================================================

    public static final class Builder implements Storable {

        // == STATIC METHODS ===========================================================================================

        public static Builder newInstance(final AcmeAccountServiceAccountRefreshStatus status,
                                          final AcmeAccountServiceRemoteStateOrError remoteState) {
            // Goes through the setter-based constructor, so a null status or remote state is
            // rejected here.
            return new Builder(status, remoteState);
        }

        public static Builder copyOf(final AcmeAccountServiceAccountRefreshState source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store, final PbRestoreOptions options)
                throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            // The status is read as a stored value and parsed with fromString; when it is absent
            // or fromString yields no value, restoration stops with a missing-address error for
            // the status address.
            final PbOptional<AcmeAccountServiceAccountRefreshStatus> status =
                    AcmeAccountServiceAccountRefreshStatus.fromString(store.getValue(Values.STATUS.getAddress()));
            if (!status.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.STATUS.getAddress());
            }

            // The remote state must exist as a nested store; its own restore receives the same
            // options and may throw on its contents.
            final PbOptional<PbStore> remoteStateStore = store.getStore(Stores.REMOTE_STATE.getAddress());
            if (!remoteStateStore.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Stores.REMOTE_STATE.getAddress());
            }

            final Builder builder = Builder.newInstance(
                    status.get(),
                    AcmeAccountServiceRemoteStateOrError.restore(remoteStateStore.get(), options));

            return builder;
        }

        // == ATTRIBUTES ===============================================================================================

        private AcmeAccountServiceAccountRefreshStatus status;
        private AcmeAccountServiceRemoteStateOrError remoteState;

        // == CONSTRUCTORS =============================================================================================

        private Builder(final AcmeAccountServiceAccountRefreshStatus status,
                        final AcmeAccountServiceRemoteStateOrError remoteState) {
            // Calling the setters applies their null checks at construction.
            setStatus(status);
            setRemoteState(remoteState);
        }

        private Builder(final AcmeAccountServiceAccountRefreshState source) {
            PbArguments.checkNotNull(source, "source");

            // Copies fields without null checks, because a built state already holds non-null
            // values.
            this.status = source.getStatus();
            this.remoteState = source.getRemoteState();
        }

        // == METHODS ==================================================================================================

        public AcmeAccountServiceAccountRefreshStatus getStatus() {
            return status;
        }

        public Builder setStatus(final AcmeAccountServiceAccountRefreshStatus status) {
            PbArguments.checkNotNull(status, "status");

            this.status = status;
            return this;
        }

        public AcmeAccountServiceRemoteStateOrError getRemoteState() {
            return remoteState;
        }

        public Builder setRemoteState(final AcmeAccountServiceRemoteStateOrError remoteState) {
            PbArguments.checkNotNull(remoteState, "remoteState");

            this.remoteState = remoteState;
            return this;
        }

        /**
         * Convenience overloads wrap a plain remote state or an error in the OrError type and
         * reuse the null-checked setter.
         */
        public Builder setRemoteState(final AcmeAccountServiceRemoteState remoteState) {
            return setRemoteState(AcmeAccountServiceRemoteStateOrError.of(remoteState));
        }

        public Builder setRemoteState(final PbException error) {
            return setRemoteState(AcmeAccountServiceRemoteStateOrError.ofError(error));
        }

        /**
         * Each call creates a new instance; the builder stays usable, and later edits do not reach
         * states already built.
         */
        public AcmeAccountServiceAccountRefreshState build() {
            return new AcmeAccountServiceAccountRefreshState(this);
        }

        @Override
        public PbStore store(final PbStoreOptions options) {
            // Stores by building a temporary state, so a builder and the state it would build
            // produce the same store.
            return build().store(options);
        }

        // ------------------------------------------------------------------------------------------------
        // Object
        // ------------------------------------------------------------------------------------------------

        @Override
        public int hashCode() {
            // hashCode, equals and toString each build a fresh state, so two builders are equal
            // exactly when the states they would build are equal; every call allocates, and no
            // hash is cached across calls.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj)
                return true;

            // A builder never equals a built state, even with the same fields, since only other
            // Builder instances pass this check.
            if (!(obj instanceof Builder))
                return false;

            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
