/*
 * Represents one challenge's state in certificate issuance as an immutable value made of an IRI, a
 * challenge-refresh state and a lifecycle state, and converts it to and from a PbStore. The nested
 * Builder's constructors and setters reject null, so each built state holds three non-null parts.
 * Builder.restore reads the IRI as a value and the other two parts as nested stores under fixed
 * addresses, failing with PbRestorationException when any of them is missing. Equality and hashing
 * cover all three parts, with the hash computed lazily and cached, and the builder compares and
 * hashes by building a state first.
 */
package de.galberex.acme.certificate_issuance;

import de.galberex.acme.challenge.AcmeChallengeServiceChallengeRefreshState;
import de.galberex.acme.challenge.AcmeChallengeServiceLifecycleState;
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

public final class AcmeCertificateIssuanceChallengeState implements Storable {

    /**
     * Addresses of the plain values written into the store; the IRI is kept under "iri".
     */
    private static enum Values implements PbStoreField {

        IRI("iri");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Addresses of the nested sub-stores, one for each child state.
     */
    private static enum Stores implements PbStoreField {

        CHALLENGE_REFRESH("challengeRefresh"),
        LIFECYCLE("lifecycle");

        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Declared with the throwing factory type because restore passes on the PbRestorationException
     * raised when a required address is absent.
     */
    public static final PbRestoreThrowableFactory <AcmeCertificateIssuanceChallengeState> RESTORE_FACTORY = (store, options) -> restore(store, options);

    public static AcmeCertificateIssuanceChallengeState restore(final PbStore store, final PbRestoreOptions options) throws PbRestorationException {
        return Builder.restore(store, options).build();
    }

    private final Iri iri;
    private final AcmeChallengeServiceChallengeRefreshState challengeRefresh;
    private final AcmeChallengeServiceLifecycleState lifecycle;

    /**
     * Cache for hashCode; zero means not yet computed, so a state whose computed hash is actually
     * zero recomputes it on each call.
     */
    private int hash = 0;

    /**
     * Takes the builder's fields as they are; the builder's constructors and setters are what keep
     * them non-null.
     */
    private AcmeCertificateIssuanceChallengeState(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        iri = builder.iri;
        challengeRefresh = builder.challengeRefresh;
        lifecycle = builder.lifecycle;
    }

    public Iri getIri() {
        return iri;
    }

    public AcmeChallengeServiceChallengeRefreshState getChallengeRefresh() {
        return challengeRefresh;
    }

    public AcmeChallengeServiceLifecycleState getLifecycle() {
        return lifecycle;
    }

    @Override
    public PbStore store(final PbStoreOptions options) {
        // Writes the IRI as a value and each child state as its own sub-store, under the same
        // addresses that Builder.restore looks up.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.IRI.getAddress(), iri);
        storeBuilder.setStore(Stores.CHALLENGE_REFRESH.getAddress(), challengeRefresh.store(options));
        storeBuilder.setStore(Stores.LIFECYCLE.getAddress(), lifecycle.store(options));
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Combines the three parts with the usual multiply-by-31 scheme; if the IRI, refresh and
        // lifecycle hashes were 1, 2 and 3, the steps give 32, 994 and finally 30817, which is
        // then cached.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + iri.hashCode();
            result = prime * result + challengeRefresh.hashCode();
            result = prime * result + lifecycle.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AcmeCertificateIssuanceChallengeState)) {
            return false;
        }
        final AcmeCertificateIssuanceChallengeState other = (AcmeCertificateIssuanceChallengeState) obj;
        // Hashes are compared only when both are already cached, since a zero may just mean unset;
        // differing cached hashes prove inequality without comparing fields.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!iri.equals(other.iri)) {
            return false;
        }
        if (!challengeRefresh.equals(other.challengeRefresh)) {
            return false;
        }
        if (!lifecycle.equals(other.lifecycle)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    public static final class Builder implements Storable {

        public static Builder newInstance(final Iri iri, final AcmeChallengeServiceChallengeRefreshState challengeRefresh, final AcmeChallengeServiceLifecycleState lifecycle) {
            return new Builder(iri, challengeRefresh, lifecycle);
        }

        public static Builder copyOf(final AcmeCertificateIssuanceChallengeState state) {
            return new Builder(state);
        }

        public static Builder restore(final PbStore store, final PbRestoreOptions options) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");
            // The IRI is parsed from the stored value; if no IRI results, restoration fails and
            // names the iri address.
            final PbOptional<Iri> iri = Iri.fromString(store.getValue(Values.IRI.getAddress()));
            if (!iri.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.IRI.getAddress());
            }
            final PbOptional<PbStore> challengeRefresh = store.getStore(Stores.CHALLENGE_REFRESH.getAddress());
            if (!challengeRefresh.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Stores.CHALLENGE_REFRESH.getAddress());
            }
            final PbOptional<PbStore> lifecycle = store.getStore(Stores.LIFECYCLE.getAddress());
            if (!lifecycle.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Stores.LIFECYCLE.getAddress());
            }
            // The child states are restored only after all three addresses were found, so a
            // missing part is reported before any nested restoration is attempted.
            final Builder builder = newInstance(
                    iri.get(),
                    AcmeChallengeServiceChallengeRefreshState.restore(challengeRefresh.get(), options),
                    AcmeChallengeServiceLifecycleState.restore(lifecycle.get(), options)
            );
            return builder;
        }

        private Iri iri;
        private AcmeChallengeServiceChallengeRefreshState challengeRefresh;
        private AcmeChallengeServiceLifecycleState lifecycle;

        /**
         * Goes through the setters so their null checks apply to every value given at creation.
         */
        private Builder(final Iri iri, final AcmeChallengeServiceChallengeRefreshState challengeRefresh, final AcmeChallengeServiceLifecycleState lifecycle) {
            setIri(iri);
            setChallengeRefresh(challengeRefresh);
            setLifecycle(lifecycle);
        }

        /**
         * Copies the fields directly without checks, which holds because a built state already
         * carries non-null values.
         */
        private Builder(final AcmeCertificateIssuanceChallengeState source) {
            PbArguments.checkNotNull(source, "source");
            this.iri = source.iri;
            this.challengeRefresh = source.challengeRefresh;
            this.lifecycle = source.lifecycle;
        }

        public Iri getIri() {
            return iri;
        }

        public Builder setIri(final Iri iri) {
            PbArguments.checkNotNull(iri, "iri");
            this.iri = iri;
            return this;
        }

        public AcmeChallengeServiceChallengeRefreshState getChallengeRefresh() {
            return challengeRefresh;
        }

        public Builder setChallengeRefresh(final AcmeChallengeServiceChallengeRefreshState challengeRefresh) {
            PbArguments.checkNotNull(challengeRefresh, "challengeRefresh");
            this.challengeRefresh = challengeRefresh;
            return this;
        }

        public AcmeChallengeServiceLifecycleState getLifecycle() {
            return lifecycle;
        }

        public Builder setLifecycle(final AcmeChallengeServiceLifecycleState lifecycle) {
            PbArguments.checkNotNull(lifecycle, "lifecycle");
            this.lifecycle = lifecycle;
            return this;
        }

        /**
         * Each call creates a new state from the current fields, so later setter calls do not
         * change states built earlier.
         */
        public AcmeCertificateIssuanceChallengeState build() {
            return new AcmeCertificateIssuanceChallengeState(this);
        }

        @Override
        public PbStore store(final PbStoreOptions options) {
            return build().store(options);
        }

        @Override
        public int hashCode() {
            // Builds a state to hash, so two builders with equal fields hash alike; this allocates
            // a state on every call.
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
            // Builders are equal when the states they would build are equal, field by field.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
