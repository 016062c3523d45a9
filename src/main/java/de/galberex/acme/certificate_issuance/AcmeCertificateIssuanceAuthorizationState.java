/*
 * Holds an immutable snapshot of one authorization during certificate issuance: its IRI, an
 * authorization refresh state, a lifecycle state and a table of challenge states. Instances come
 * only from the nested Builder, which is created from the three required parts, copied from an
 * existing instance, or restored from a PbStore; build() freezes its current fields. store always
 * writes all four fields under the addresses from Values and Stores. restore requires the IRI,
 * refresh and lifecycle entries but falls back to an empty challenge table. Equality and the
 * cached hash cover all four fields.
 */
package de.galberex.acme.certificate_issuance;

import de.galberex.acme.authorization.AcmeAuthorizationServiceAuthorizationRefreshState;
import de.galberex.acme.authorization.AcmeAuthorizationServiceLifecycleState;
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
import de.galberex.xzwo.iri.Iri;

public final class AcmeCertificateIssuanceAuthorizationState implements Storable {

    /**
     * Lets this type be passed wherever a PbRestoreThrowableFactory is expected; it only forwards
     * to restore.
     */
    public static final PbRestoreThrowableFactory<AcmeCertificateIssuanceAuthorizationState> RESTORE_FACTORY = (store, options) -> restore(store, options);

    /**
     * Delegates to Builder.restore, which throws PbRestorationException when a required entry is
     * missing.
     */
    public static AcmeCertificateIssuanceAuthorizationState restore(final PbStore store, final PbRestoreOptions options) throws PbRestorationException {
        return Builder.restore(store, options).build();
    }

    private final Iri iri;
    private final AcmeAuthorizationServiceAuthorizationRefreshState authorizationRefresh;
    private final AcmeAuthorizationServiceLifecycleState lifecycle;
    /**
     * Never null: it defaults to the empty table and the setter rejects null.
     */
    private final AcmeCertificateIssuanceChallengeStateTable challenges;

    /**
     * Lazily cached hash code, where 0 means not yet computed; a real hash of 0 is recomputed on
     * every call.
     */
    private int hash;

    /**
     * Fields need no null checks because every builder path either checks them or copies from a
     * built instance.
     */
    private AcmeCertificateIssuanceAuthorizationState(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.iri = builder.iri;
        this.authorizationRefresh = builder.authorizationRefresh;
        this.lifecycle = builder.lifecycle;
        this.challenges = builder.challenges;
    }

    public Iri getIri() {
        return iri;
    }

    public AcmeAuthorizationServiceAuthorizationRefreshState getAuthorizationRefresh() {
        return authorizationRefresh;
    }

    public AcmeAuthorizationServiceLifecycleState getLifecycle() {
        return lifecycle;
    }

    public AcmeCertificateIssuanceChallengeStateTable getChallenges() {
        return challenges;
    }

    @Override
    public PbStore store(final PbStoreOptions options) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The IRI is stored as a plain value; restore reads it back and parses it with
        // Iri.fromString.
        storeBuilder.setValue(Values.IRI.getAddress(), iri);
        storeBuilder.setStore(Stores.AUTHORIZATION_REFRESH.getAddress(), authorizationRefresh.store(options));
        storeBuilder.setStore(Stores.LIFECYCLE.getAddress(), lifecycle.store(options));
        // Challenges are written even when the table is empty, while restore also accepts a store
        // without them.
        storeBuilder.setStore(Stores.CHALLENGES.getAddress(), challenges.store(options));
        return storeBuilder.build();
    }

    /**
     * The copy shares this instance's nested states and table. Builder setters only replace
     * references, so this instance stays unchanged.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Combines the fields in fixed order with multiplier 31 and wrapping int arithmetic. For
        // component hashes 5, 0, 0, 0 the steps give 36, 1116, 34596 and 1072476, so the field
        // order changes the result.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + iri.hashCode();
            result = prime * result + authorizationRefresh.hashCode();
            result = prime * result + lifecycle.hashCode();
            result = prime * result + challenges.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AcmeCertificateIssuanceAuthorizationState)) {
            return false;
        }
        final AcmeCertificateIssuanceAuthorizationState other = (AcmeCertificateIssuanceAuthorizationState) obj;
        // Different cached hashes, when both are computed, prove inequality without comparing
        // fields; otherwise the full comparison runs.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }
        if (!iri.equals(other.iri)) {
            return false;
        }
        if (!authorizationRefresh.equals(other.authorizationRefresh)) {
            return false;
        }
        if (!lifecycle.equals(other.lifecycle)) {
            return false;
        }
        if (!challenges.equals(other.challenges)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Text form follows the stored layout through the to-string store options.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Mutable builder. Its Storable, equality and text methods work on a freshly built instance.
     */
    public static final class Builder implements Storable {

        /**
         * All three parts are required and null-checked; challenges start as the empty table.
         */
        public static Builder newInstance(final Iri iri, final AcmeAuthorizationServiceAuthorizationRefreshState authorizationRefresh,
                final AcmeAuthorizationServiceLifecycleState lifecycle) {
            return new Builder(iri, authorizationRefresh, lifecycle);
        }

        public static Builder copyOf(final AcmeCertificateIssuanceAuthorizationState source) {
            return new Builder(source);
        }

        /**
         * Steps run in this order: parse the IRI, check that both required nested stores exist,
         * then restore them. A missing required entry therefore throws before any nested restore.
         * Nested restores may throw on bad content. An absent challenges store leaves the empty
         * default table.
         */
        public static Builder restore(final PbStore store, final PbRestoreOptions options) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");
            // Any empty result from Iri.fromString is reported as a missing iri address, the same
            // error as an absent value.
            final PbOptional<Iri> iri = Iri.fromString(store.getValue(Values.IRI.getAddress()));
            if (!iri.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.IRI.getAddress());
            }
            final PbOptional<PbStore> authorizationRefreshStore = store.getStore(Stores.AUTHORIZATION_REFRESH.getAddress());
            if (!authorizationRefreshStore.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Stores.AUTHORIZATION_REFRESH.getAddress());
            }
            final PbOptional<PbStore> lifecycleStore = store.getStore(Stores.LIFECYCLE.getAddress());
            if (!lifecycleStore.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Stores.LIFECYCLE.getAddress());
            }
            final Builder builder = newInstance(iri.get(), AcmeAuthorizationServiceAuthorizationRefreshState.restore(authorizationRefreshStore.get(), options),
                    AcmeAuthorizationServiceLifecycleState.restore(lifecycleStore.get(), options));
            final PbOptional<PbStore> challengesStore = store.getStore(Stores.CHALLENGES.getAddress());
            if (challengesStore.isPresent()) {
                builder.setChallenges(AcmeCertificateIssuanceChallengeStateTable.restore(challengesStore.get(), options));
            }
            return builder;
        }

        private Iri iri;
        private AcmeAuthorizationServiceAuthorizationRefreshState authorizationRefresh;
        private AcmeAuthorizationServiceLifecycleState lifecycle;
        private AcmeCertificateIssuanceChallengeStateTable challenges;

        private Builder(final Iri iri, final AcmeAuthorizationServiceAuthorizationRefreshState authorizationRefresh,
                final AcmeAuthorizationServiceLifecycleState lifecycle) {
            // The challenges default is set directly because the constructor calls no setter for
            // it; the three setters then throw on null.
            this.challenges = AcmeCertificateIssuanceChallengeStateTable.getEmptyInstance();
            setIri(iri);
            setAuthorizationRefresh(authorizationRefresh);
            setLifecycle(lifecycle);
        }

        /**
         * Copies references without checks, since a built source already holds non-null fields.
         */
        private Builder(final AcmeCertificateIssuanceAuthorizationState source) {
            PbArguments.checkNotNull(source, "source");
            this.iri = source.iri;
            this.authorizationRefresh = source.authorizationRefresh;
            this.lifecycle = source.lifecycle;
            this.challenges = source.challenges;
        }

        public Iri getIri() {
            return iri;
        }

        public Builder setIri(final Iri iri) {
            PbArguments.checkNotNull(iri, "iri");
            this.iri = iri;
            return this;
        }

        public AcmeAuthorizationServiceAuthorizationRefreshState getAuthorizationRefresh() {
            return authorizationRefresh;
        }

        public Builder setAuthorizationRefresh(final AcmeAuthorizationServiceAuthorizationRefreshState authorizationRefresh) {
            PbArguments.checkNotNull(authorizationRefresh, "authorizationRefresh");
            this.authorizationRefresh = authorizationRefresh;
            return this;
        }

        public AcmeAuthorizationServiceLifecycleState getLifecycle() {
            return lifecycle;
        }

        public Builder setLifecycle(final AcmeAuthorizationServiceLifecycleState lifecycle) {
            PbArguments.checkNotNull(lifecycle, "lifecycle");
            this.lifecycle = lifecycle;
            return this;
        }

        public AcmeCertificateIssuanceChallengeStateTable getChallenges() {
            return challenges;
        }

        /**
         * Replaces the whole table rather than merging entries into it.
         */
        public Builder setChallenges(final AcmeCertificateIssuanceChallengeStateTable challenges) {
            PbArguments.checkNotNull(challenges, "challenges");
            this.challenges = challenges;
            return this;
        }

        public AcmeCertificateIssuanceAuthorizationState build() {
            return new AcmeCertificateIssuanceAuthorizationState(this);
        }

        /**
         * Each call builds a new instance from the current fields. Results change after any
         * setter, so a builder used as a hash key must not be modified.
         */
        @Override
        public PbStore store(final PbStoreOptions options) {
            return build().store(options);
        }

        @Override
        public int hashCode() {
            return build().hashCode();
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
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Address of the single plain value. Renaming it makes earlier stored data fail to restore
     * with a missing-address error.
     */
    private enum Values implements PbStoreField {

        IRI("iri");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Addresses of nested stores. Renaming AUTHORIZATION_REFRESH or LIFECYCLE breaks restoring
     * earlier data, while renaming CHALLENGES makes it restore with an empty table.
     */
    private enum Stores implements PbStoreField {

        AUTHORIZATION_REFRESH("authorizationRefresh"),
        LIFECYCLE("lifecycle"),
        CHALLENGES("challenges");

        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
