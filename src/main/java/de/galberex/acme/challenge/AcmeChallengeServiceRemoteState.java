/*
 * Holds the remote view of one ACME challenge as an immutable value: a required status, an
 * optional validation time and optional problem details. An instance is made by copying an
 * AcmeChallenge through from, by restoring a PbStore, or by setting fields on the nested Builder
 * and calling build. store and restore are inverses over the same addresses. The status is written
 * as the plain value "status" and the time as "validated". The error is written as the nested
 * store "error". Absent optionals are left out of the store. On restore they fall back to the
 * Builder's empty defaults.
 */
package de.galberex.acme.challenge;

import de.galberex.acme.protocol.AcmeChallenge;
import de.galberex.acme.protocol.AcmeChallengeStatus;
import de.galberex.acme.protocol.AcmeMainProblemDetails;
import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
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
public final class AcmeChallengeServiceRemoteState implements Storable {

    /**
     * Exposes restore as a PbRestoreThrowableFactory so callers can restore this type through that
     * functional interface instead of calling the static method.
     */
    public static final PbRestoreThrowableFactory<AcmeChallengeServiceRemoteState> RESTORE_FACTORY = (store,
            options) -> AcmeChallengeServiceRemoteState.restore(store, options);


    /**
     * Copies the status, validated time and error of the given challenge. The null check and the
     * copying happen in Builder.from.
     */
    public static AcmeChallengeServiceRemoteState from(final AcmeChallenge challenge) {

        return Builder.from(challenge).build();
    }


    /**
     * Delegates to Builder.restore and builds at once. It throws PbRestorationException when the
     * status cannot be read.
     */
    public static AcmeChallengeServiceRemoteState restore( //
            final PbStore store, //
            @SuppressWarnings("unused") final PbRestoreOptions options //
    )
            throws PbRestorationException //
    {

        return Builder.restore(store, options).build();
    }


    /**
     * Addresses of the scalar entries, written with setValue and read with getValue.
     */
    private enum Values implements PbStoreField {

        STATUS( //
                "status" //
        ), //
        VALIDATED( //
                "validated" //
        );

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


    /**
     * Addresses of nested entries, written with setStore and read with getStore, kept apart from
     * the scalar Values addresses.
     */
    private enum Stores implements PbStoreField {

        ERROR( //
                "error" //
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


    /**
     * Never null, because every Builder path either rejects a null status or copies one from an
     * existing instance.
     */
    private final AcmeChallengeStatus status;

    private final PbOptional<DateTime> validated;

    /**
     * Empty when no problem details were set; store then writes no "error" entry.
     */
    private final PbOptional<AcmeMainProblemDetails> error;

    // lazy-init:
    private int hash;


    /**
     * Copies the Builder's current fields, so later setter calls on the same Builder do not change
     * this instance.
     */
    private AcmeChallengeServiceRemoteState(final Builder builder) {

        PbArguments.checkNotNull(builder, "builder");

        this.status = builder.status;
        this.validated = builder.validated;
        this.error = builder.error;
    }


    public final AcmeChallengeStatus getStatus() {

        return this.status;
    }


    public final PbOptional<DateTime> getValidated() {

        return this.validated;
    }


    public final PbOptional<AcmeMainProblemDetails> getError() {

        return this.error;
    }


    /**
     * Always writes the status; the two optionals are written only when present, so restore must
     * treat their addresses as optional.
     */
    @Override
    public PbStore store(final PbStoreOptions options) {

        PbArguments.checkNotNull(options, "options");

        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue( //
                Values.STATUS.getAddress(), //
                this.status //
        );
        if (this.validated.isPresent()) {
            storeBuilder.setValue( //
                    Values.VALIDATED.getAddress(), //
                    this.validated.get() //
            );
        }
        if (this.error.isPresent()) {
            // The nested problem details get only the include-defaults flag of the options rather
            // than the whole options object.
            storeBuilder.setStore( //
                    Stores.ERROR.getAddress(), //
                    this.error.get().store(options.isIncludeDefaults()) //
            );
        }

        return storeBuilder.build();
    }


    /**
     * Returns a Builder preloaded with this instance's fields; editing it and calling build yields
     * a new instance and leaves this one unchanged.
     */
    public Builder newBuilder() {

        return Builder.copyOf(this);
    }


    /**
     * The hash is cached in the hash field, where zero means not yet computed. With status hash s,
     * validated hash v and error hash e, the result is 29791 + 961s + 31v + e with int
     * wrap-around. For s=1, v=0 and e=0 that is 30752. A result of exactly zero is recomputed on
     * every call.
     */
    @Override
    public int hashCode() {

        int result = this.hash;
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
        // Two cached, different hashes prove the values differ, so the field comparisons are
        // skipped. An uncached hash of zero never triggers this shortcut.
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

        // Reuses the store form for display, so the text lists exactly the fields that store
        // writes.
        return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }


    /**
     * Mutable companion of the immutable state; setters return the Builder for chaining, and build
     * can be called repeatedly to take independent snapshots.
     */
    public static final class Builder {

        public static final PbRestoreThrowableFactory<Builder> RESTORE_FACTORY = (store, options) -> Builder.restore(store,
                options);


        public static Builder newInstance( //
                final AcmeChallengeStatus status //
        ) {

            return new Builder(status);
        }


        public static Builder copyOf(final AcmeChallengeServiceRemoteState source) {

            return new Builder(source);
        }


        /**
         * Passes the challenge's status to newInstance, so the status is checked for null there.
         * The validated and error optionals are then copied through the PbOptional setters.
         */
        public static Builder from(final AcmeChallenge challenge) {

            PbArguments.checkNotNull(challenge, "challenge");

            return newInstance( //
                    challenge.getStatus() //
            )
                    .setValidated(challenge.getValidated()) //
                    .setError(challenge.getError()) //
            ;
        }


        /**
         * Reads the store written by store. The status is required; the validated time and error
         * are applied only when found, otherwise the empty defaults stay.
         */
        public static Builder restore( //
                final PbStore store, //
                @SuppressWarnings("unused") final PbRestoreOptions options //
        )
                throws PbRestorationException //
        {

            PbArguments.checkNotNull(store, "store");

            final PbOptional<AcmeChallengeStatus> status = AcmeChallengeStatus
                    .fromString(store.getValue(Values.STATUS.getAddress()));
            // When fromString gives no status, restoring stops with a missing-address exception
            // naming the status address.
            if (!status.isPresent()) {

                throw PbRestorationException.newMissingAddressInstance(Values.STATUS.getAddress());
            }

            final Builder builder = Builder.newInstance( //
                    status.get() //
            );

            final PbOptional<DateTime> validated = DateTime.fromString(store.getValue(Values.VALIDATED.getAddress()));
            if (validated.isPresent()) {
                // The time is applied only when it was parsed from the store; otherwise validated
                // keeps its empty default.
                builder.setValidated(validated);
            }

            final PbOptional<PbStore> errorStore = store.getStore(Stores.ERROR.getAddress());
            if (errorStore.isPresent()) {
                // The nested "error" store is restored through AcmeMainProblemDetails.restore
                // before it is set.
                builder.setError(AcmeMainProblemDetails.restore( //
                        errorStore.get() //
                ));
            }

            return builder;
        }


        private AcmeChallengeStatus status;

        /**
         * Defaults to empty so a Builder made with newInstance needs only a status.
         */
        private PbOptional<DateTime> validated = PbOptional.empty();

        private PbOptional<AcmeMainProblemDetails> error = PbOptional.empty();


        /**
         * Routes through setStatus so a null status is rejected at construction.
         */
        private Builder(final AcmeChallengeStatus status) {

            this.setStatus(status);
        }


        /**
         * Skips the setters' null checks because the source's fields were already checked when it
         * was built.
         */
        private Builder(final AcmeChallengeServiceRemoteState source) {

            PbArguments.checkNotNull(source, "source");

            this.status = source.status;
            this.validated = source.validated;
            this.error = source.error;
        }


        public AcmeChallengeStatus getStatus() {

            return this.status;
        }


        public Builder setStatus(final AcmeChallengeStatus status) {

            PbArguments.checkNotNull(status, "status");

            this.status = status;
            return this;
        }


        public PbOptional<DateTime> getValidated() {

            return this.validated;
        }


        public Builder setValidated(final PbOptional<DateTime> validated) {

            PbArguments.checkNotNull(validated, "validated");

            this.validated = validated;
            return this;
        }


        /**
         * Wraps a bare time in PbOptional.of. The PbOptional overload is the one that checks for
         * null.
         */
        public Builder setValidated(final DateTime validated) {

            return this.setValidated(PbOptional.of(validated));
        }


        public PbOptional<AcmeMainProblemDetails> getError() {

            return this.error;
        }


        public Builder setError(final PbOptional<AcmeMainProblemDetails> error) {

            PbArguments.checkNotNull(error, "error");

            this.error = error;
            return this;
        }


        public Builder setError(final AcmeMainProblemDetails error) {

            return this.setError(PbOptional.of(error));
        }


        public AcmeChallengeServiceRemoteState build() {

            return new AcmeChallengeServiceRemoteState(this);
        }


        public PbStore store(final PbStoreOptions options) {

            return this.build().store(options);
        }


        /**
         * Builds a fresh snapshot on each call, so the hash follows the current field values and
         * changes after any setter call.
         */
        @Override
        public int hashCode() {

            return this.build().hashCode();
        }


        /**
         * Two Builders are equal when the states they would build now are equal, regardless of
         * identity.
         */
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
