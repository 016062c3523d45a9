package de.galberex.acme.order;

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
import de.galberex.base.UnexpectedException;
import de.galberex.base.deprecated.StoreField;

/**
 * Immutable snapshot of order creation: a status (or error) plus optional renewal and retry times.
 * Status is always present; both times may be empty.
 */
public final class AcmeOrderServiceOrderCreationState implements Storable {

    public static final RestoreThrowableFactory<AcmeOrderServiceOrderCreationState> RESTORE_FACTORY = (store, options) -> restore(store, options);

    public static AcmeOrderServiceOrderCreationState restore(final Store store, final RestoreOptions options)
        throws PbRestorationException {
        return Builder.restore(store, options).build();
    }

    private final AcmeOrderServiceOrderCreationStatusOrError status;
    private final Optional<DateTime> renewalDateTime;
    private final Optional<DateTime> retryDateTime;

    /**
     * Cached hash code; 0 means not yet computed. A state whose real hash is 0 recomputes it on
     * every call, which is harmless.
     */
    private int hash;

    private AcmeOrderServiceOrderCreationState(final Builder builder) {
        Arguments.checkNotNull(builder, "builder");
        this.status = builder.status;
        this.renewalDateTime = builder.renewalDateTime;
        this.retryDateTime = builder.retryDateTime;
    }

    public AcmeOrderServiceOrderCreationStatusOrError getStatus() {
        return status;
    }

    public Optional<DateTime> getRenewalDateTime() {
        return renewalDateTime;
    }

    public Optional<DateTime> getRetryDateTime() {
        return retryDateTime;
    }

    @Override
    public Store store(final StoreOptions options) {
        final Store.Builder builder = Store.Builder.newInstance();
        // Empty times are left out of the store entirely rather than written as an empty value;
        // restore treats a missing address as empty.
        if (renewalDateTime.isPresent()) {
            builder.setValue(Values.RENEWAL_DATE_TIME.getAddress(), renewalDateTime.get());
        }
        if (retryDateTime.isPresent()) {
            builder.setValue(Values.RETRY_DATE_TIME.getAddress(), retryDateTime.get());
        }
        // Status is written as a nested store, matching restore, which requires it and fails
        // without it.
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
        // Cached hashes are compared only when both sides have already computed one, as a
        // shortcut; otherwise the fields decide.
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
        return store(StoreOptions.TO_STRING_INSTANCE).toString();
    }

    public static final class Builder implements Storable {

        public static Builder newInstance(final AcmeOrderServiceOrderCreationStatusOrError status) {
            return new Builder(status);
        }

        public static Builder copyOf(final AcmeOrderServiceOrderCreationState source) {
            return new Builder(source);
        }

        /**
         * The status sub-store is required and its absence throws. The two times are optional: a
         * missing or unparsable value leaves the builder's empty default.
         */
        public static Builder restore(final Store store, final RestoreOptions options) throws PbRestorationException {
            Arguments.checkNotNull(store, "store");
            final Optional<Store> statusStore = store.getStore(Stores.STATUS.getAddress());
            if (!statusStore.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Stores.STATUS.getAddress());
            }
            final Builder builder = newInstance(AcmeOrderServiceOrderCreationStatusOrError.restore(statusStore.get(), options));
            Optional<DateTime> renewalDateTime = DateTime
                .fromString(store.getValue(Values.RENEWAL_DATE_TIME.getAddress()));
            if (renewalDateTime.isPresent()) {
                builder.setRenewalDateTime(renewalDateTime);
            }
            Optional<DateTime> retryDateTime = DateTime.fromString(store.getValue(Values.RETRY_DATE_TIME.getAddress()));
            if (retryDateTime.isPresent()) {
                builder.setRetryDateTime(retryDateTime);
            }
            return builder;
        }

        private AcmeOrderServiceOrderCreationStatusOrError status;
        private Optional<DateTime> renewalDateTime = Optional.empty();
        private Optional<DateTime> retryDateTime = Optional.empty();

        /**
         * Goes through setStatus so a null status is rejected up front, which is why built states
         * never hold a null status.
         */
        private Builder(final AcmeOrderServiceOrderCreationStatusOrError status) {
            setStatus(status);
        }

        /**
         * Copies fields directly; the source already passed its null checks, and the fields are
         * immutable values.
         */
        private Builder(final AcmeOrderServiceOrderCreationState source) {
            Arguments.checkNotNull(source, "source");
            this.status = source.status;
            this.renewalDateTime = source.renewalDateTime;
            this.retryDateTime = source.retryDateTime;
        }

        public AcmeOrderServiceOrderCreationStatusOrError getStatus() {
            return status;
        }

        public Builder setStatus(final AcmeOrderServiceOrderCreationStatusOrError status) {
            Arguments.checkNotNull(status, "status");
            this.status = status;
            return this;
        }

        public Builder setStatus(final AcmeOrderServiceOrderCreationStatus status) {
            return setStatus(AcmeOrderServiceOrderCreationStatusOrError.of(status));
        }

        public Builder setStatus(final UnexpectedException error) {
            return setStatus(AcmeOrderServiceOrderCreationStatusOrError.ofError(error));
        }

        public Optional<DateTime> getRenewalDateTime() {
            return renewalDateTime;
        }

        public Builder setRenewalDateTime(final Optional<DateTime> renewalDateTime) {
            Arguments.checkNotNull(renewalDateTime, "renewalDateTime");
            this.renewalDateTime = renewalDateTime;
            return this;
        }

        /**
         * Wraps in Optional.of; passing null here is not the way to clear the time, use
         * setRenewalDateTime(Optional.empty()).
         */
        public Builder setRenewalDateTime(final DateTime renewalDateTime) {
            return setRenewalDateTime(Optional.of(renewalDateTime));
        }

        public Optional<DateTime> getRetryDateTime() {
            return retryDateTime;
        }

        public Builder setRetryDateTime(final Optional<DateTime> retryDateTime) {
            Arguments.checkNotNull(retryDateTime, "retryDateTime");
            this.retryDateTime = retryDateTime;
            return this;
        }

        public Builder setRetryDateTime(final DateTime retryDateTime) {
            return setRetryDateTime(Optional.of(retryDateTime));
        }

        public AcmeOrderServiceOrderCreationState build() {
            return new AcmeOrderServiceOrderCreationState(this);
        }

        @Override
        public Store store(final StoreOptions options) {
            return build().store(options);
        }

        /**
         * Builder equality and hash are computed from a freshly built state, so two builders are
         * equal when they would build equal states; results change as the builder is modified.
         */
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
     * Addresses of plain values in the stored form; renaming these strings changes the stored
     * format and breaks restoring earlier stores.
     */
    private enum Values implements StoreField {
        RENEWAL_DATE_TIME("renewalDateTime"),
        RETRY_DATE_TIME("retryDateTime"),
        ;

        private final StoreAddress address;

        private Values(final String address) {
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Address of the nested status store; the same stored-format rule applies.
     */
    private enum Stores implements StoreField {
        STATUS("status"),
        ;

        private final StoreAddress address;

        private Stores(final String address) {
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {
            return address;
        }
    }
}
