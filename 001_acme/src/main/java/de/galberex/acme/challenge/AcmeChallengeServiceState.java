package de.galberex.acme.challenge;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.PbRestorationException;
import de.galberex.base.RestoreOptions;
import de.galberex.base.RestoreThrowableFactory;
import de.galberex.base.Storable;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.StoreOptions;
import de.galberex.base.deprecated.StoreField;

/**
 * Groups the two parts of the service state; both are required, so a stored form without either
 * key is rejected.
 */
@SuppressWarnings("restriction")
public final class AcmeChallengeServiceState implements Storable {

    public static final RestoreThrowableFactory<AcmeChallengeServiceState> RESTORE_FACTORY = (store,
            options) -> AcmeChallengeServiceState.restore(store, options);


    /**
     * The options are marked unused but are passed on to the nested restores.
     */
    public static AcmeChallengeServiceState restore( //
            final Store store, //
            @SuppressWarnings("unused") final RestoreOptions options //
    )
            throws PbRestorationException //
    {

        return Builder.restore(store, options).build();
    }


    private enum Stores implements StoreField {

        CHALLENGE_REFRESH( //
                "challengeRefresh" //
        ), //
        LIFECYCLE( //
                "lifecycle" //
        );

        private final StoreAddress address;


        private Stores(final String address) {

            Arguments.checkNotNull(address, "address");

            this.address = StoreAddress.newInstance(address);
        }


        @Override
        public StoreAddress getAddress() {

            return this.address;
        }
    }


    private final AcmeChallengeServiceChallengeRefreshState challengeRefresh;

    private final AcmeChallengeServiceLifecycleState lifecycle;

    // lazy-init:
    private int hash;


    private AcmeChallengeServiceState(final Builder builder) {

        Arguments.checkNotNull(builder, "builder");

        this.challengeRefresh = builder.challengeRefresh;
        this.lifecycle = builder.lifecycle;
    }


    public AcmeChallengeServiceChallengeRefreshState getChallengeRefresh() {

        return this.challengeRefresh;
    }


    public AcmeChallengeServiceLifecycleState getLifecycle() {

        return this.lifecycle;
    }


    @Override
    public Store store(final StoreOptions options) {

        final Store.Builder storeBuilder = Store.Builder.newInstance();

        storeBuilder.setStore( //
                Stores.CHALLENGE_REFRESH.getAddress(), //
                this.challengeRefresh.store(options) //
        );
        storeBuilder.setStore( //
                Stores.LIFECYCLE.getAddress(), //
                this.lifecycle.store(options) //
        );

        return storeBuilder.build();
    }


    public Builder newBuilder() {

        return Builder.copyOf(this);
    }


    @Override
    public int hashCode() {

        int result = this.hash;
        // Lazy hash over final fields; zero doubles as "not computed", so a real hash of 0 is just
        // recomputed every time.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.challengeRefresh.hashCode();
            result = prime * result + this.lifecycle.hashCode();
            this.hash = result;
        }
        return result;
    }


    @Override
    public boolean equals(final Object obj) {

        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AcmeChallengeServiceState)) {
            return false;
        }
        final AcmeChallengeServiceState other = (AcmeChallengeServiceState) obj;
        // Compares cached hashes only when both are already computed, to exit early without
        // comparing the parts.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        if (!this.challengeRefresh.equals(other.challengeRefresh)) {
            return false;
        }
        if (!this.lifecycle.equals(other.lifecycle)) {
            return false;
        }
        return true;
    }


    @Override
    public String toString() {

        return this.store(StoreOptions.TO_STRING_INSTANCE).toString();
    }


    /**
     * This builder implements Storable, unlike the remote state's builder; it is stored by
     * building a state first.
     */
    public static final class Builder implements Storable {

        public static Builder newInstance( //
                final AcmeChallengeServiceChallengeRefreshState challengeRefresh, //
                final AcmeChallengeServiceLifecycleState lifecycle //
        ) {

            return new Builder(challengeRefresh, lifecycle);
        }


        public static Builder copyOf( //
                final AcmeChallengeServiceState source //
        ) {

            return new Builder(source);
        }


        public static Builder restore( //
                final Store store, //
                @SuppressWarnings("unused") final RestoreOptions options //
        )
                throws PbRestorationException //
        {

            Arguments.checkNotNull(store, "store");

            // Both nested stores are checked for presence before either is restored, so a missing
            // key is reported before any restore error inside a part.
            final Optional<Store> challengeRefreshStore = store.getStore(Stores.CHALLENGE_REFRESH.getAddress());
            if (!challengeRefreshStore.isPresent()) {

                throw PbRestorationException.newMissingAddressInstance(Stores.CHALLENGE_REFRESH.getAddress());
            }

            final Optional<Store> lifecycleStore = store.getStore(Stores.LIFECYCLE.getAddress());
            if (!lifecycleStore.isPresent()) {

                throw PbRestorationException.newMissingAddressInstance(Stores.LIFECYCLE.getAddress());
            }

            // challengeRefresh is restored before lifecycle, so when both are malformed the
            // challengeRefresh failure is the one reported.
            final Builder builder = Builder.newInstance( //
                    AcmeChallengeServiceChallengeRefreshState.restore(challengeRefreshStore.get(), options), //
                    AcmeChallengeServiceLifecycleState.restore(lifecycleStore.get(), options) //
            );

            return builder;
        }


        private AcmeChallengeServiceChallengeRefreshState challengeRefresh;

        private AcmeChallengeServiceLifecycleState lifecycle;


        private Builder( //
                final AcmeChallengeServiceChallengeRefreshState challengeRefresh, //
                final AcmeChallengeServiceLifecycleState lifecycle //
        ) {

            this.setChallengeRefresh(challengeRefresh);
            this.setLifecycle(lifecycle);
        }


        /**
         * Copies references only; the parts are shared with the source and are not copied deeply.
         */
        private Builder( //
                final AcmeChallengeServiceState source //
        ) {

            Arguments.checkNotNull(source, "source");

            this.challengeRefresh = source.challengeRefresh;
            this.lifecycle = source.lifecycle;
        }


        public AcmeChallengeServiceChallengeRefreshState getChallengeRefresh() {

            return this.challengeRefresh;
        }


        public Builder setChallengeRefresh(final AcmeChallengeServiceChallengeRefreshState challengeRefresh) {

            Arguments.checkNotNull(challengeRefresh, "challengeRefresh");

            this.challengeRefresh = challengeRefresh;
            return this;
        }


        public AcmeChallengeServiceLifecycleState getLifecycle() {

            return this.lifecycle;
        }


        public Builder setLifecycle(final AcmeChallengeServiceLifecycleState lifecycle) {

            Arguments.checkNotNull(lifecycle, "lifecycle");

            this.lifecycle = lifecycle;
            return this;
        }


        public AcmeChallengeServiceState build() {

            return new AcmeChallengeServiceState(this);
        }


        public Store store(final StoreOptions options) {

            return this.build().store(options);
        }


        @Override
        public int hashCode() {

            // The hash depends on the builder's current content and changes after a setter call,
            // so a builder kept in a hash set must not be changed.
            return this.build().hashCode();
        }


        @Override
        public boolean equals(final Object obj) {

            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            return this.build().equals(other.build());
        }


        @Override
        public String toString() {

            return this.build().toString();
        }
    }
}
