package de.galberex.acme.authorization;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.base.Storable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;

/**
 * Immutable aggregate of the service's authorization refresh state and lifecycle state; both parts
 * are required and non-null, and each is persisted as its own nested store.
 */
public final class AcmeAuthorizationServiceState implements Storable {

    /**
     * Method which restores/reconstructs an {@link AcmeAuthorizationServiceState}.
     * <p>
     * The method fulfils {@link RestoreThrowableFactory}.
     *
     * @param store   the store
     * @param options the restore options
     * @return an {@link AcmeAuthorizationServiceState} object
     * @throws PbRestorationException if the {@link AcmeAuthorizationServiceState} object
     *                                could not be restored/reconstructed
     */
    public static AcmeAuthorizationServiceState restore(PbStore store, PbRestoreOptions options)
            throws PbRestorationException {
        return Builder.restore(store, options).build();
    }

    /**
     * The reference to {@link #restore(Store,RestoreOptions)}.
     */
    public static final PbRestoreThrowableFactory<AcmeAuthorizationServiceState> RESTORE_FACTORY =
            AcmeAuthorizationServiceState::restore;

    private final AcmeAuthorizationServiceAuthorizationRefreshState authorizationRefresh;
    private final AcmeAuthorizationServiceLifecycleState lifecycle;

    /**
     * Lazily cached hash where zero means "not computed"; a true hash of zero is simply recomputed
     * each time.
     */
    private int hash;

    private AcmeAuthorizationServiceState(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.authorizationRefresh = builder.authorizationRefresh;
        this.lifecycle = builder.lifecycle;
    }

    public AcmeAuthorizationServiceAuthorizationRefreshState getAuthorizationRefresh() {
        return authorizationRefresh;
    }

    public AcmeAuthorizationServiceLifecycleState getLifecycle() {
        return lifecycle;
    }

    /**
     * {@inheritDoc}
     * <p>
     * Consult the field {@code static final RestoreThrowableFactory RESTORE_FACTORY} for a reference
     * to a method which restores/reconstructs an {@link AcmeAuthorizationServiceState}.
     */
    @Override
    public PbStore store(PbStoreOptions options) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Each part stores itself with the same options, so options such as the to-string instance
        // also reach the nested stores.
        storeBuilder.setStore(Stores.AUTHORIZATION_REFRESH.getAddress(), authorizationRefresh.store(options));
        storeBuilder.setStore(Stores.LIFECYCLE.getAddress(), lifecycle.store(options));

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + authorizationRefresh.hashCode();
            result = prime * result + lifecycle.hashCode();

            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AcmeAuthorizationServiceState)) {
            return false;
        }

        AcmeAuthorizationServiceState other = (AcmeAuthorizationServiceState) obj;
        // Short-circuits only when both sides have a cached hash and the hashes differ; otherwise
        // both parts are compared in full.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        if (!this.authorizationRefresh.equals(other.authorizationRefresh)) {
            return false;
        }
        if (!this.lifecycle.equals(other.lifecycle)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * A {@link Builder} for {@link AcmeAuthorizationServiceState}.
     */
    public static final class Builder implements Storable {

        /**
         * Provides the {@link Builder} without defaults for given {@code authorizationRefresh} and {@code lifecycle}.
         *
         * @param authorizationRefresh the {@link AcmeAuthorizationServiceAuthorizationRefreshState}
         * @param lifecycle            the {@link AcmeAuthorizationServiceLifecycleState}
         * @return the {@link Builder}
         */
        public static Builder newInstance(AcmeAuthorizationServiceAuthorizationRefreshState authorizationRefresh,
                AcmeAuthorizationServiceLifecycleState lifecycle) {
            return new Builder(authorizationRefresh, lifecycle);
        }

        /**
         * Copies {@code source}.
         *
         * @param source the {@link AcmeAuthorizationServiceState}
         * @return the {@link Builder}
         */
        public static Builder copyOf(AcmeAuthorizationServiceState source) {
            return new Builder(source);
        }

        /**
         * Method which restores/reconstructs an {@link Builder}.
         *
         * @param store   the store
         * @param options the restore options
         * @return an {@link Builder} object
         * @throws PbRestorationException if the {@link AcmeAuthorizationServiceState} object
         *                                could not be restored/reconstructed
         */
        public static Builder restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            // Both nested stores are checked for presence before either is restored, so a missing
            // lifecycle is reported even when the refresh part would fail to restore.
            PbOptional<PbStore> authorizationRefreshStore = store.getStore(Stores.AUTHORIZATION_REFRESH.getAddress());
            if (!authorizationRefreshStore.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Stores.AUTHORIZATION_REFRESH.getAddress());
            }

            PbOptional<PbStore> lifecycleStore = store.getStore(Stores.LIFECYCLE.getAddress());
            if (!lifecycleStore.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Stores.LIFECYCLE.getAddress());
            }

            // The refresh part is restored before the lifecycle part; a failure in either
            // propagates as PbRestorationException.
            Builder builder = newInstance(AcmeAuthorizationServiceAuthorizationRefreshState.restore(
                    authorizationRefreshStore.get(), options),
                    AcmeAuthorizationServiceLifecycleState.restore(lifecycleStore.get(), options));

            return builder;
        }

        private AcmeAuthorizationServiceAuthorizationRefreshState authorizationRefresh;
        private AcmeAuthorizationServiceLifecycleState lifecycle;

        /**
         * Routes through the setters so that newly created builders reject null parts.
         */
        private Builder(AcmeAuthorizationServiceAuthorizationRefreshState authorizationRefresh,
                AcmeAuthorizationServiceLifecycleState lifecycle) {
            setAuthorizationRefresh(authorizationRefresh);
            setLifecycle(lifecycle);
        }

        /**
         * Copies references without checks; the source already holds non-null parts.
         */
        private Builder(AcmeAuthorizationServiceState source) {
            PbArguments.checkNotNull(source, "source");

            this.authorizationRefresh = source.authorizationRefresh;
            this.lifecycle = source.lifecycle;
        }

        /**
         * Returns the currently stored {@link #authorizationRefresh}.
         *
         * @return the {@link #authorizationRefresh}
         */
        public AcmeAuthorizationServiceAuthorizationRefreshState getAuthorizationRefresh() {
            return authorizationRefresh;
        }

        /**
         * Sets the {@link #authorizationRefresh}.
         *
         * @param authorizationRefresh the {@link #authorizationRefresh}
         * @return this instance
         */
        public Builder setAuthorizationRefresh(
                AcmeAuthorizationServiceAuthorizationRefreshState authorizationRefresh) {
            PbArguments.checkNotNull(authorizationRefresh, "authorizationRefresh");

            this.authorizationRefresh = authorizationRefresh;
            return this;
        }

        /**
         * Returns the currently stored {@link #lifecycle}.
         *
         * @return the {@link #lifecycle}
         */
        public AcmeAuthorizationServiceLifecycleState getLifecycle() {
            return lifecycle;
        }

        /**
         * Sets the {@link #lifecycle}.
         *
         * @param lifecycle the {@link #lifecycle}
         * @return this instance
         */
        public Builder setLifecycle(AcmeAuthorizationServiceLifecycleState lifecycle) {
            PbArguments.checkNotNull(lifecycle, "lifecycle");

            this.lifecycle = lifecycle;
            return this;
        }

        /**
         * Builds this builder.
         *
         * @return the {@link AcmeAuthorizationServiceState}
         */
        public AcmeAuthorizationServiceState build() {
            return new AcmeAuthorizationServiceState(this);
        }

        /**
         * {@inheritDoc}
         *
         * @return the {@link AcmeAuthorizationServiceState} as {@link Store}
         */
        @Override
        public PbStore store(PbStoreOptions options) {
            return build().store(options);
        }

        @Override
        public int hashCode() {
            // Delegates to a freshly built state, so equality and hash follow the current builder
            // contents and change after setters are called.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }

            Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Nested store addresses; renaming one makes previously stored data fail restore with a
     * missing address.
     */
    private enum Stores implements PbStoreField {
        AUTHORIZATION_REFRESH("authorizationRefresh"),
        LIFECYCLE("lifecycle");

        private final PbStoreAddress address;

        Stores(String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
