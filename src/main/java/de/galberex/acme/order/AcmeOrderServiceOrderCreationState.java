/*
 * An immutable snapshot of order creation: a required status-or-error plus optional renewal and
 * retry times. It is built only through the nested Builder, which needs a status up front and
 * defaults both times to empty; newBuilder and Builder.copyOf turn a state back into an editable
 * builder. store writes the times as plain values and the status as a nested sub-store, at fixed
 * addresses from the private Values and Stores enums. restore reads these back and fails when the
 * status sub-store is missing. hashCode is cached in hash, and equals uses the cached hashes as a
 * quick inequality test.
 */
package de.galberex.acme.order;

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
import de.galberex.pb.PbException;
import de.galberex.pb.PbStoreField;

public final class AcmeOrderServiceOrderCreationState implements Storable {

    /**
     * Uses the throwing factory type because restore fails when the status sub-store is missing.
     */
    public static final PbRestoreThrowableFactory<AcmeOrderServiceOrderCreationState> RESTORE_FACTORY = (store, options) -> restore(store, options);

    public static AcmeOrderServiceOrderCreationState restore(final PbStore store, final PbRestoreOptions options)
        throws PbRestorationException {
        return Builder.restore(store, options).build();
    }

    private final AcmeOrderServiceOrderCreationStatusOrError status;
    private final PbOptional<DateTime> renewalDateTime;
    private final PbOptional<DateTime> retryDateTime;

    /**
     * Lazily filled cache of hashCode, where 0 means not yet computed. A state whose computed hash
     * is really 0 therefore recomputes it on every call.
     */
    private int hash;

    /**
     * Builder constructors always set status, either through setStatus, which rejects null, or by
     * copying an existing state, so status here is never null.
     */
    private AcmeOrderServiceOrderCreationState(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.status = builder.status;
        this.renewalDateTime = builder.renewalDateTime;
        this.retryDateTime = builder.retryDateTime;
    }

    public AcmeOrderServiceOrderCreationStatusOrError getStatus() {
        return status;
    }

    public PbOptional<DateTime> getRenewalDateTime() {
        return renewalDateTime;
    }

    public PbOptional<DateTime> getRetryDateTime() {
        return retryDateTime;
    }

    @Override
    public PbStore store(final PbStoreOptions options) {
        final PbStore.Builder builder = PbStore.Builder.newInstance();
        // An absent time leaves no address at all, and restore then keeps the builder's empty
        // default, so empty values survive a store and restore round trip.
        if (renewalDateTime.isPresent()) {
            builder.setValue(Values.RENEWAL_DATE_TIME.getAddress(), renewalDateTime.get());
        }
        if (retryDateTime.isPresent()) {
            builder.setValue(Values.RETRY_DATE_TIME.getAddress(), retryDateTime.get());
        }
        // The status goes in as a nested store, because a status-or-error writes its own structure
        // rather than a single value.
        builder.setStore(Stores.STATUS.getAddress(), status.store(options));
        return builder.build();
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
            // The usual 31-multiplier combination of the three fields, in the same order that
            // equals compares them.
            result = prime * result + status.hashCode();
            result = prime * result + renewalDateTime.hashCode();
            result = prime * result + retryDateTime.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AcmeOrderServiceOrderCreationState)) {
            return false;
        }
        final AcmeOrderServiceOrderCreationState other = (AcmeOrderServiceOrderCreationState) obj;
        // Only when both hashes are already cached do different values prove inequality. Equal or
        // uncached hashes fall through to the full field comparison.
        if (this.hash != 0 && other.hash != 0) {
            if (this.hash != other.hash) {
                return false;
            }
        }
        if (!this.status.equals(other.status)) {
            return false;
        }
        if (!this.renewalDateTime.equals(other.renewalDateTime)) {
            return false;
        }
        if (!this.retryDateTime.equals(other.retryDateTime)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    public static final class Builder implements Storable {

        public static Builder newInstance(final AcmeOrderServiceOrderCreationStatusOrError status) {
            return new Builder(status);
        }

        public static Builder copyOf(final AcmeOrderServiceOrderCreationState source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store, final PbRestoreOptions options) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");
            // Status is the one required part; without its sub-store there is nothing to build
            // with, so restore throws.
            final PbOptional<PbStore> statusStore = store.getStore(Stores.STATUS.getAddress());
            if (!statusStore.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Stores.STATUS.getAddress());
            }
            // The builder is created with the restored status, so a failure inside the status
            // restore propagates before any time is read.
            final Builder builder = newInstance(AcmeOrderServiceOrderCreationStatusOrError.restore(statusStore.get(), options));
            // When fromString yields empty, the builder keeps its empty default.
            PbOptional<DateTime> renewalDateTime = DateTime
                .fromString(store.getValue(Values.RENEWAL_DATE_TIME.getAddress()));
            if (renewalDateTime.isPresent()) {
                builder.setRenewalDateTime(renewalDateTime);
            }
            PbOptional<DateTime> retryDateTime = DateTime.fromString(store.getValue(Values.RETRY_DATE_TIME.getAddress()));
            if (retryDateTime.isPresent()) {
                builder.setRetryDateTime(retryDateTime);
            }
            return builder;
        }

        private AcmeOrderServiceOrderCreationStatusOrError status;
        /**
         * Times start empty, so a builder made only from a status builds a state with no renewal
         * or retry time.
         */
        private PbOptional<DateTime> renewalDateTime = PbOptional.empty();
        private PbOptional<DateTime> retryDateTime = PbOptional.empty();

        private Builder(final AcmeOrderServiceOrderCreationStatusOrError status) {
            setStatus(status);
        }

        /**
         * Copies fields directly, skipping the setter checks, because a built state's fields came
         * through those checks already.
         */
        private Builder(final AcmeOrderServiceOrderCreationState source) {
            PbArguments.checkNotNull(source, "source");
            this.status = source.status;
            this.renewalDateTime = source.renewalDateTime;
            this.retryDateTime = source.retryDateTime;
        }

        public AcmeOrderServiceOrderCreationStatusOrError getStatus() {
            return status;
        }

        public Builder setStatus(final AcmeOrderServiceOrderCreationStatusOrError status) {
            PbArguments.checkNotNull(status, "status");
            this.status = status;
            return this;
        }

        /**
         * Wraps a plain status as the value side of a status-or-error.
         */
        public Builder setStatus(final AcmeOrderServiceOrderCreationStatus status) {
            return setStatus(AcmeOrderServiceOrderCreationStatusOrError.of(status));
        }

        /**
         * Wraps an error as the error side, for when order creation failed.
         */
        public Builder setStatus(final PbException error) {
            return setStatus(AcmeOrderServiceOrderCreationStatusOrError.ofError(error));
        }

        public PbOptional<DateTime> getRenewalDateTime() {
            return renewalDateTime;
        }

        public Builder setRenewalDateTime(final PbOptional<DateTime> renewalDateTime) {
            PbArguments.checkNotNull(renewalDateTime, "renewalDateTime");
            this.renewalDateTime = renewalDateTime;
            return this;
        }

        public Builder setRenewalDateTime(final DateTime renewalDateTime) {
            return setRenewalDateTime(PbOptional.of(renewalDateTime));
        }

        public PbOptional<DateTime> getRetryDateTime() {
            return retryDateTime;
        }

        public Builder setRetryDateTime(final PbOptional<DateTime> retryDateTime) {
            PbArguments.checkNotNull(retryDateTime, "retryDateTime");
            this.retryDateTime = retryDateTime;
            return this;
        }

        public Builder setRetryDateTime(final DateTime retryDateTime) {
            return setRetryDateTime(PbOptional.of(retryDateTime));
        }

        /**
         * Each call makes a new state from the current fields, so later setter calls do not affect
         * states already built.
         */
        public AcmeOrderServiceOrderCreationState build() {
            return new AcmeOrderServiceOrderCreationState(this);
        }

        /**
         * Storable on the builder works by building a state and storing that.
         */
        @Override
        public PbStore store(final PbStoreOptions options) {
            return build().store(options);
        }

        @Override
        public int hashCode() {
            // The hash follows the current fields, so it changes after any setter. A builder kept
            // in a hash-based collection must not be changed while it is there.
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
            // Builders are equal when the states they would build are equal, regardless of
            // instance.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Addresses for plain values written with setValue; nested structures use Stores instead.
     */
    private enum Values implements PbStoreField {
        RENEWAL_DATE_TIME("renewalDateTime"),
        RETRY_DATE_TIME("retryDateTime"),
        ;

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
     * Addresses for nested sub-stores; only the status needs one.
     */
    private enum Stores implements PbStoreField {
        STATUS("status"),
        ;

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
