package de.galberex.acme.challenge;

import de.galberex.acme.protocol.AcmeChallenge;
import de.galberex.acme.protocol.AcmeChallengeStatus;
import de.galberex.acme.protocol.AcmeMainProblemDetails;
import de.galberex.base.Arguments;
import de.galberex.base.DateTime;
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
 * Immutable snapshot of a challenge as last reported by the remote server: a required status, plus
 * an optional validation time and an optional error.
 */
@SuppressWarnings("restriction")
public final class AcmeChallengeServiceRemoteState implements Storable {

    public static final RestoreThrowableFactory<AcmeChallengeServiceRemoteState> RESTORE_FACTORY = (store,
            options) -> AcmeChallengeServiceRemoteState.restore(store, options);


    /**
     * Copies only status, validated and error from the challenge; any other field of the challenge
     * is dropped.
     */
    public static AcmeChallengeServiceRemoteState from(final AcmeChallenge challenge) {

        return Builder.from(challenge).build();
    }


    /**
     * Reverse of store(): fails if the status is absent or is not a known status, while validated
     * and error may be absent.
     */
    public static AcmeChallengeServiceRemoteState restore( //
            final Store store, //
            @SuppressWarnings("unused") final RestoreOptions options //
    )
            throws PbRestorationException //
    {

        return Builder.restore(store, options).build();
    }


    /**
     * Keys of plain values in the stored form; renaming an address makes previously stored data
     * fail to restore or lose that field.
     */
    private enum Values implements StoreField {

        STATUS( //
                "status" //
        ), //
        VALIDATED( //
                "validated" //
        );

        private final StoreAddress address;


        private Values(final String address) {

            Arguments.checkNotNull(address, "address");

            this.address = StoreAddress.newInstance(address);
        }


        @Override
        public StoreAddress getAddress() {

            return this.address;
        }
    }


    /**
     * Keys of nested stores, kept apart from the plain values because the error is written with
     * setStore rather than setValue.
     */
    private enum Stores implements StoreField {

        ERROR( //
                "error" //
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


    private final AcmeChallengeStatus status;

    private final Optional<DateTime> validated;

    /**
     * Never null; an empty Optional means no error was reported, and such an error writes no key
     * at all.
     */
    private final Optional<AcmeMainProblemDetails> error;

    // lazy-init:
    private int hash;


    private AcmeChallengeServiceRemoteState(final Builder builder) {

        Arguments.checkNotNull(builder, "builder");

        this.status = builder.status;
        this.validated = builder.validated;
        this.error = builder.error;
    }


    public final AcmeChallengeStatus getStatus() {

        return this.status;
    }


    public final Optional<DateTime> getValidated() {

        return this.validated;
    }


    public final Optional<AcmeMainProblemDetails> getError() {

        return this.error;
    }


    @Override
    public Store store(final StoreOptions options) {

        Arguments.checkNotNull(options, "options");

        final Store.Builder storeBuilder = Store.Builder.newInstance();

        storeBuilder.setValue( //
                Values.STATUS.getAddress(), //
                this.status //
        );
        // An absent validation time writes no key, so restore sees the same empty Optional and the
        // round trip keeps equality.
        if (this.validated.isPresent()) {
            storeBuilder.setValue( //
                    Values.VALIDATED.getAddress(), //
                    this.validated.get() //
            );
        }
        if (this.error.isPresent()) {
            storeBuilder.setStore( //
                    Stores.ERROR.getAddress(), //
                    this.error.get().store(options.isIncludeDefaults()) //
            );
        }

        return storeBuilder.build();
    }


    public Builder newBuilder() {

        return Builder.copyOf(this);
    }


    @Override
    public int hashCode() {

        int result = this.hash;
        // Benign race: every thread computes the same value from final fields, so an
        // unsynchronized write to hash can only repeat work.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.status.hashCode();
            result = prime * result + this.validated.hashCode();
            result = prime * result + this.error.hashCode();
            this.hash = result;
        }
        return result;
    }


    @Override
    public boolean equals(final Object obj) {

        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AcmeChallengeServiceRemoteState)) {
            return false;
        }
        final AcmeChallengeServiceRemoteState other = (AcmeChallengeServiceRemoteState) obj;
        // Fast reject only when both hashes are already cached; a 0 means not computed, so it
        // cannot be used to tell the objects apart.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        if (!this.status.equals(other.status)) {
            return false;
        }
        if (!this.validated.equals(other.validated)) {
            return false;
        }
        if (!this.error.equals(other.error)) {
            return false;
        }
        return true;
    }


    @Override
    public String toString() {

        // The text form is the store produced with the to-string options, so adding a field to
        // store() also changes toString().
        return this.store(StoreOptions.TO_STRING_INSTANCE).toString();
    }


    /**
     * Mutable and not thread-safe. Each build() copies the current fields into a new immutable
     * state.
     */
    public static final class Builder {

        public static final RestoreThrowableFactory<Builder> RESTORE_FACTORY = (store, options) -> Builder.restore(store,
                options);


        public static Builder newInstance( //
                final AcmeChallengeStatus status //
        ) {

            return new Builder(status);
        }


        public static Builder copyOf(final AcmeChallengeServiceRemoteState source) {

            return new Builder(source);
        }


        public static Builder from(final AcmeChallenge challenge) {

            Arguments.checkNotNull(challenge, "challenge");

            // status must not be null: setStatus rejects null, so a challenge with no status fails
            // here.
            return newInstance( //
                    challenge.getStatus() //
            )
                    .setValidated(challenge.getValidated()) //
                    .setError(challenge.getError()) //
            ;
        }


        public static Builder restore( //
                final Store store, //
                @SuppressWarnings("unused") final RestoreOptions options //
        )
                throws PbRestorationException //
        {

            Arguments.checkNotNull(store, "store");

            // A missing key and an unrecognized status string are treated the same and both count
            // as a missing address.
            final Optional<AcmeChallengeStatus> status = AcmeChallengeStatus
                    .fromString(store.getValue(Values.STATUS.getAddress()));
            if (!status.isPresent()) {

                throw PbRestorationException.newMissingAddressInstance(Values.STATUS.getAddress());
            }

            final Builder builder = Builder.newInstance( //
                    status.get() //
            );

            final Optional<DateTime> validated = DateTime.fromString(store.getValue(Values.VALIDATED.getAddress()));
            // Set only when present, leaving the builder default of empty; the value is not
            // rejected if malformed, it is just treated as absent.
            if (validated.isPresent()) {
                builder.setValidated(validated);
            }

            final Optional<Store> errorStore = store.getStore(Stores.ERROR.getAddress());
            if (errorStore.isPresent()) {
                builder.setError(AcmeMainProblemDetails.restore( //
                        errorStore.get() //
                ));
            }

            return builder;
        }


        private AcmeChallengeStatus status;

        private Optional<DateTime> validated = Optional.empty();

        private Optional<AcmeMainProblemDetails> error = Optional.empty();


        private Builder(final AcmeChallengeStatus status) {

            this.setStatus(status);
        }


        /**
         * Shares the source's field references; this is sound because the state is immutable and
         * setters only replace references.
         */
        private Builder(final AcmeChallengeServiceRemoteState source) {

            Arguments.checkNotNull(source, "source");

            this.status = source.status;
            this.validated = source.validated;
            this.error = source.error;
        }


        public AcmeChallengeStatus getStatus() {

            return this.status;
        }


        public Builder setStatus(final AcmeChallengeStatus status) {

            Arguments.checkNotNull(status, "status");

            this.status = status;
            return this;
        }


        public Optional<DateTime> getValidated() {

            return this.validated;
        }


        public Builder setValidated(final Optional<DateTime> validated) {

            Arguments.checkNotNull(validated, "validated");

            this.validated = validated;
            return this;
        }


        /**
         * Convenience overload; a null argument is passed to Optional.of, so null must be handled
         * there rather than by the null check below.
         */
        public Builder setValidated(final DateTime validated) {

            return this.setValidated(Optional.of(validated));
        }


        public Optional<AcmeMainProblemDetails> getError() {

            return this.error;
        }


        public Builder setError(final Optional<AcmeMainProblemDetails> error) {

            Arguments.checkNotNull(error, "error");

            this.error = error;
            return this;
        }


        public Builder setError(final AcmeMainProblemDetails error) {

            return this.setError(Optional.of(error));
        }


        public AcmeChallengeServiceRemoteState build() {

            return new AcmeChallengeServiceRemoteState(this);
        }


        public Store store(final StoreOptions options) {

            return this.build().store(options);
        }


        /**
         * Builds a fresh state on each call, so the result follows the builder's current content
         * and changes whenever a setter is called.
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
            // Builders compare equal only with builders, never with a built state, even when the
            // content is the same.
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
