/*
 * Combines a challenge refresh state and a lifecycle state into one immutable service state that
 * can be saved to and restored from a PbStore. Both parts are required. store writes each one as a
 * nested store under "challengeRefresh" and "lifecycle". restore needs both nested stores and
 * hands each to its own type's restore. The nested Builder holds the two parts while they are
 * changed, and build copies them into a new immutable instance.
 */
package de.galberex.acme.challenge;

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

@SuppressWarnings("restriction")
public final class AcmeChallengeServiceState implements Storable {

    /**
     * Exposes restore as a PbRestoreThrowableFactory so this state can be restored through that
     * functional interface.
     */
    public static final PbRestoreThrowableFactory<AcmeChallengeServiceState> RESTORE_FACTORY = (store,
            options) -> AcmeChallengeServiceState.restore(store, options);


    /**
     * Delegates to Builder.restore and builds at once, throwing PbRestorationException when either
     * nested store is missing or fails to restore.
     */
    public static AcmeChallengeServiceState restore( //
            final PbStore store, //
            @SuppressWarnings("unused") final PbRestoreOptions options //
    )
            throws PbRestorationException //
    {

        return Builder.restore(store, options).build();
    }


    /**
     * Addresses of the two nested stores, shared by store and Builder.restore so both sides use
     * the same names.
     */
    private enum Stores implements PbStoreField {

        CHALLENGE_REFRESH( //
                "challengeRefresh" //
        ), //
        LIFECYCLE( //
                "lifecycle" //
        );

        private final PbStoreAddress address;


        private Stores(final String address) {

            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }


        @Override
        public PbStoreAddress getAddress() {

            return this.address;
        }
    }


    private final AcmeChallengeServiceChallengeRefreshState challengeRefresh;

    private final AcmeChallengeServiceLifecycleState lifecycle;

    // lazy-init:
    private int hash;


    /**
     * Copies the Builder's current parts; both are non-null because every Builder path either
     * checks them or copies them from an existing instance.
     */
    private AcmeChallengeServiceState(final Builder builder) {

        PbArguments.checkNotNull(builder, "builder");

        this.challengeRefresh = builder.challengeRefresh;
        this.lifecycle = builder.lifecycle;
    }


    public AcmeChallengeServiceChallengeRefreshState getChallengeRefresh() {

        return this.challengeRefresh;
    }


    public AcmeChallengeServiceLifecycleState getLifecycle() {

        return this.lifecycle;
    }


    /**
     * Writes both parts unconditionally as nested stores and passes the options on to each part's
     * own store.
     */
    @Override
    public PbStore store(final PbStoreOptions options) {

        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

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


    /**
     * Caches the hash lazily, with zero meaning not yet computed. With part hashes c and l the
     * result is 961 + 31c + l, wrapping on int overflow. For c=1 and l=2 that gives 994.
     */
    @Override
    public int hashCode() {

        int result = this.hash;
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
        // Differing cached hashes prove inequality without comparing the parts; if either hash is
        // still zero the full comparison runs.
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

        return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }


    /**
     * This Builder implements Storable, unlike a plain builder, so it can be stored directly;
     * store, hashCode, equals and toString each work on a freshly built snapshot.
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


        /**
         * Checks the refresh store first and the lifecycle store second, so when both are absent
         * the exception names the challengeRefresh address.
         */
        public static Builder restore( //
                final PbStore store, //
                @SuppressWarnings("unused") final PbRestoreOptions options //
        )
                throws PbRestorationException //
        {

            PbArguments.checkNotNull(store, "store");

            final PbOptional<PbStore> challengeRefreshStore = store.getStore(Stores.CHALLENGE_REFRESH.getAddress());
            if (!challengeRefreshStore.isPresent()) {

                throw PbRestorationException.newMissingAddressInstance(Stores.CHALLENGE_REFRESH.getAddress());
            }

            final PbOptional<PbStore> lifecycleStore = store.getStore(Stores.LIFECYCLE.getAddress());
            if (!lifecycleStore.isPresent()) {

                throw PbRestorationException.newMissingAddressInstance(Stores.LIFECYCLE.getAddress());
            }

            // Each part is restored by its own type from its nested store, and the options are
            // passed through.
            final Builder builder = Builder.newInstance( //
                    AcmeChallengeServiceChallengeRefreshState.restore(challengeRefreshStore.get(), options), //
                    AcmeChallengeServiceLifecycleState.restore(lifecycleStore.get(), options) //
            );

            return builder;
        }


        private AcmeChallengeServiceChallengeRefreshState challengeRefresh;

        private AcmeChallengeServiceLifecycleState lifecycle;


        /**
         * Goes through both setters so null parts are rejected at construction.
         */
        private Builder( //
                final AcmeChallengeServiceChallengeRefreshState challengeRefresh, //
                final AcmeChallengeServiceLifecycleState lifecycle //
        ) {

            this.setChallengeRefresh(challengeRefresh);
            this.setLifecycle(lifecycle);
        }


        /**
         * Copies the parts without rechecking them, since the source instance already holds
         * non-null values.
         */
        private Builder( //
                final AcmeChallengeServiceState source //
        ) {

            PbArguments.checkNotNull(source, "source");

            this.challengeRefresh = source.challengeRefresh;
            this.lifecycle = source.lifecycle;
        }


        public AcmeChallengeServiceChallengeRefreshState getChallengeRefresh() {

            return this.challengeRefresh;
        }


        public Builder setChallengeRefresh(final AcmeChallengeServiceChallengeRefreshState challengeRefresh) {

            PbArguments.checkNotNull(challengeRefresh, "challengeRefresh");

            this.challengeRefresh = challengeRefresh;
            return this;
        }


        public AcmeChallengeServiceLifecycleState getLifecycle() {

            return this.lifecycle;
        }


        public Builder setLifecycle(final AcmeChallengeServiceLifecycleState lifecycle) {

            PbArguments.checkNotNull(lifecycle, "lifecycle");

            this.lifecycle = lifecycle;
            return this;
        }


        /**
         * Each call makes a new immutable instance, so the Builder can keep changing and be built
         * again.
         */
        public AcmeChallengeServiceState build() {

            return new AcmeChallengeServiceState(this);
        }


        public PbStore store(final PbStoreOptions options) {

            return this.build().store(options);
        }


        /**
         * Builds a snapshot on every call, so this hash changes whenever a setter replaces a part.
         */
        @Override
        public int hashCode() {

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
