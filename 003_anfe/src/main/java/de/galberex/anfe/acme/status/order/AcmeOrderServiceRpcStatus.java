package de.galberex.anfe.acme.status.order;

import de.galberex.base.Arguments;
import de.galberex.base.DateTime;
import de.galberex.base.Optional;
import de.galberex.base.PbRestorationException;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.StringList;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.pb.PbIdentifier;

/**
 * Immutable snapshot of one order's service status; every field is non-null, with absence
 * expressed as an empty Optional or an empty StringList.
 */
public class AcmeOrderServiceRpcStatus {
    private final PbIdentifier orderIdentifier;
    private final AcmeOrderServiceRpcState state;
    private final Optional<String> creationError;
    private final Optional<String> refreshError;
    private final Optional<String> lifecycleError;
    private final StringList authorizationErrors;
    private final StringList challengeErrors;
    private final Optional<CryX509Certificate> certificate;
    private final Optional<DateTime> renewalDateTime;

    /**
     * Lazily cached hash; 0 means not yet computed, so a real hash of 0 is simply recomputed on
     * every call.
     */
    private int hash;

    /**
     * Restore AcmeOrderServiceRpcStatus from {@link Store}.
     */
    public static AcmeOrderServiceRpcStatus restore(Store store) throws PbRestorationException {
        return Builder.restore(store).build();
    }

    private AcmeOrderServiceRpcStatus(Builder builder) {
        Arguments.checkNotNull(builder, "builder");
        this.orderIdentifier = builder.orderIdentifier;
        this.state = builder.state;
        this.creationError = builder.creationError;
        this.refreshError = builder.refreshError;
        this.lifecycleError = builder.lifecycleError;
        this.authorizationErrors = builder.authorizationErrors;
        this.challengeErrors = builder.challengeErrors;
        this.certificate = builder.certificate;
        this.renewalDateTime = builder.renewalDateTime;
    }

    public PbIdentifier getOrderIdentifier() {
        return orderIdentifier;
    }

    public AcmeOrderServiceRpcState getState() {
        return state;
    }

    public Optional<String> getCreationError() {
        return creationError;
    }

    public Optional<String> getRefreshError() {
        return refreshError;
    }

    public Optional<String> getLifecycleError() {
        return lifecycleError;
    }

    public StringList getAuthorizationErrors() {
        return authorizationErrors;
    }

    public StringList getChallengeErrors() {
        return challengeErrors;
    }

    public Optional<CryX509Certificate> getCertificate() {
        return certificate;
    }

    public Optional<DateTime> getRenewalDateTime() {
        return renewalDateTime;
    }

    /**
     * Empty Optionals and empty lists are left out of the store entirely, so restore falls back to
     * the Builder defaults for them.
     */
    public Store store() {
        Store.Builder storeBuilder = Store.Builder.newInstance();
        storeBuilder.setValue(Values.ORDER_IDENTIFIER.getAddress(), this.orderIdentifier);
        storeBuilder.setValue(Values.STATE.getAddress(), this.state);
        if (this.creationError.isPresent()) {
            storeBuilder.setValue(Values.CREATION_ERROR.getAddress(), this.creationError.get());
        }
        if (this.refreshError.isPresent()) {
            storeBuilder.setValue(Values.REFRESH_ERROR.getAddress(), this.refreshError.get());
        }
        if (this.lifecycleError.isPresent()) {
            storeBuilder.setValue(Values.LIFECYCLE_ERROR.getAddress(), this.lifecycleError.get());
        }
        if (!this.authorizationErrors.isEmpty()) {
            // The address constant and its key "authorizationErros" must keep this spelling;
            // restore reads the same key, and renaming it would make existing stored data lose its
            // authorization errors.
            storeBuilder.setStore(Stores.AUTHORIZATION_ERROS.getAddress(), this.authorizationErrors.store());
        }
        if (!this.challengeErrors.isEmpty()) {
            storeBuilder.setStore(Stores.CHALLENGE_ERRORS.getAddress(), this.challengeErrors.store());
        }
        if (this.certificate.isPresent()) {
            storeBuilder.setStore(Stores.CERTIFICATE.getAddress(), this.certificate.get().store());
        }
        if (this.renewalDateTime.isPresent()) {
            storeBuilder.setValue(Values.RENEWAL_DATE_TIME.getAddress(), this.renewalDateTime.get());
        }

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Reads the cache into a local so a concurrent write of hash cannot change the value
        // returned by this call.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.orderIdentifier.hashCode();
            result = prime * result + this.state.hashCode();
            result = prime * result + this.creationError.hashCode();
            result = prime * result + this.refreshError.hashCode();
            result = prime * result + this.lifecycleError.hashCode();
            result = prime * result + this.authorizationErrors.hashCode();
            result = prime * result + this.challengeErrors.hashCode();
            result = prime * result + this.certificate.hashCode();
            result = prime * result + this.renewalDateTime.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AcmeOrderServiceRpcStatus)) {
            return false;
        }

        AcmeOrderServiceRpcStatus other = (AcmeOrderServiceRpcStatus) obj;
        // Short-cut only when both hashes are already cached; an uncomputed hash of 0 must not be
        // compared.
        if ((this.hash != 0) && (other.hash != 0)) {
            if (this.hash != other.hash) {
                return false;
            }
        }

        if (!this.orderIdentifier.equals(other.orderIdentifier)) {
            return false;
        }
        if (!this.state.equals(other.state)) {
            return false;
        }
        if (!this.creationError.equals(other.creationError)) {
            return false;
        }
        if (!this.refreshError.equals(other.refreshError)) {
            return false;
        }
        if (!this.lifecycleError.equals(other.lifecycleError)) {
            return false;
        }
        if (!this.authorizationErrors.equals(other.authorizationErrors)) {
            return false;
        }
        if (!this.challengeErrors.equals(other.challengeErrors)) {
            return false;
        }
        if (!this.certificate.equals(other.certificate)) {
            return false;
        }
        if (!this.renewalDateTime.equals(other.renewalDateTime)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Prints the store form, so empty optional fields and empty lists do not appear in the
        // output.
        return store().toString();
    }

    /**
     * Mutable builder; the order identifier is mandatory and all other fields start at defaults.
     */
    public final static class Builder {
        private PbIdentifier orderIdentifier;

        /**
         * Create new instance of Builder.
         */
        public static Builder newInstance(PbIdentifier orderIdentifier) {
            return new Builder(orderIdentifier);
        }

        /**
         * Create new instance of Builder from existing
         * {@link AcmeOrderServiceRpcStatus}.
         */
        public static Builder copyOf(AcmeOrderServiceRpcStatus source) {
            return new Builder(source);
        }

        /**
         * Restore Builder from {@link Store}.
         */
        public static Builder restore(Store store) throws PbRestorationException {
            // Only a missing or unparsable order identifier aborts the restore; every other field
            // falls back to its default when absent or unreadable.
            Arguments.checkNotNull(store, "store");

            Optional<PbIdentifier> orderIdentifier = PbIdentifier
                    .fromString(store.getValue(Values.ORDER_IDENTIFIER.getAddress()));
            if (!orderIdentifier.isPresent()) {
                throw PbRestorationException.newInstance("orderIdentifier is missing.");
            }

            Builder builder = Builder.newInstance(orderIdentifier.get());

            // An unknown state string is ignored rather than rejected, leaving NOT_INITIALIZED in
            // place.
            Optional<AcmeOrderServiceRpcState> state = AcmeOrderServiceRpcState
                    .fromString(store.getValue(Values.STATE.getAddress()));
            if (state.isPresent()) {
                builder.setState(state.get());
            }
            Optional<String> creationError = store.getValue(Values.CREATION_ERROR.getAddress());
            if (creationError.isPresent()) {
                builder.setCreationError(creationError.get());
            }
            Optional<String> refreshError = store.getValue(Values.REFRESH_ERROR.getAddress());
            if (refreshError.isPresent()) {
                builder.setRefreshError(refreshError.get());
            }
            Optional<String> lifecycleError = store.getValue(Values.LIFECYCLE_ERROR.getAddress());
            if (lifecycleError.isPresent()) {
                builder.setLifecycleError(lifecycleError.get());
            }

            Optional<Store> authorizationErrors = store.getStore(Stores.AUTHORIZATION_ERROS.getAddress());
            if (authorizationErrors.isPresent()) {
                builder.setAuthorizationErrors(StringList.restore(authorizationErrors.get()));
            }
            Optional<Store> challengeErrors = store.getStore(Stores.CHALLENGE_ERRORS.getAddress());
            if (challengeErrors.isPresent()) {
                builder.setChallengeErrors(StringList.restore(challengeErrors.get()));
            }
            Optional<Store> certificate = store.getStore(Stores.CERTIFICATE.getAddress());
            if (certificate.isPresent()) {
                builder.setCertificate(CryX509Certificate.restore(certificate.get()));
            }
            // An unparsable renewal date is treated the same as an absent one.
            Optional<DateTime> renewalDateTime = DateTime
                    .fromString(store.getValue(Values.RENEWAL_DATE_TIME.getAddress()));
            if (renewalDateTime.isPresent()) {
                builder.setRenewalDateTime(renewalDateTime);
            }

            return builder;
        }

        /**
         * NOT_INITIALIZED is the default, so a status stored without a state comes back as
         * NOT_INITIALIZED.
         */
        private AcmeOrderServiceRpcState state = AcmeOrderServiceRpcState.NOT_INITIALIZED;
        private Optional<String> creationError = Optional.empty();
        private Optional<String> refreshError = Optional.empty();
        private Optional<String> lifecycleError = Optional.empty();
        private StringList authorizationErrors = StringList.getEmptyInstance();
        private StringList challengeErrors = StringList.getEmptyInstance();
        private Optional<CryX509Certificate> certificate = Optional.empty();
        private Optional<DateTime> renewalDateTime = Optional.empty();

        private Builder(PbIdentifier orderIdentifier) {
            Arguments.checkNotNull(orderIdentifier, "orderIdentifier");
            this.orderIdentifier = orderIdentifier;
        }

        /**
         * Copies references only; the source's field values are shared with the new builder.
         */
        private Builder(AcmeOrderServiceRpcStatus source) {
            Arguments.checkNotNull(source, "source");
            this.orderIdentifier = source.orderIdentifier;
            this.state = source.state;
            this.creationError = source.creationError;
            this.refreshError = source.refreshError;
            this.lifecycleError = source.lifecycleError;
            this.authorizationErrors = source.authorizationErrors;
            this.challengeErrors = source.challengeErrors;
            this.certificate = source.certificate;
            this.renewalDateTime = source.renewalDateTime;
        }

        public PbIdentifier getOrderIdentifier() {
            return orderIdentifier;
        }

        public Builder setOrderIdentifier(PbIdentifier orderIdentifier) {
            Arguments.checkNotNull(orderIdentifier, "orderIdentifier");
            this.orderIdentifier = orderIdentifier;
            return this;
        }

        public AcmeOrderServiceRpcState getState() {
            return state;
        }

        public Builder setState(AcmeOrderServiceRpcState state) {
            Arguments.checkNotNull(state, "state");
            this.state = state;
            return this;
        }

        public Optional<String> getCreationError() {
            return creationError;
        }

        public Builder setCreationError(Optional<String> creationError) {
            Arguments.checkNotNull(creationError, "creationError");
            this.creationError = creationError;
            return this;
        }

        public Builder setCreationError(String creationError) {
            return setCreationError(Optional.of(creationError));
        }

        public Optional<String> getRefreshError() {
            return refreshError;
        }

        public Builder setRefreshError(Optional<String> refreshError) {
            Arguments.checkNotNull(refreshError, "refreshError");
            this.refreshError = refreshError;
            return this;
        }

        public Builder setRefreshError(String refreshError) {
            return setRefreshError(Optional.of(refreshError));
        }

        public Optional<String> getLifecycleError() {
            return lifecycleError;
        }

        public Builder setLifecycleError(Optional<String> lifecycleError) {
            Arguments.checkNotNull(lifecycleError, "lifecycleError");
            this.lifecycleError = lifecycleError;
            return this;
        }

        public Builder setLifecycleError(String lifecycleError) {
            return setLifecycleError(Optional.of(lifecycleError));
        }

        public StringList getAuthorizationErrors() {
            return authorizationErrors;
        }

        public Builder setAuthorizationErrors(StringList authorizationErrors) {
            Arguments.checkNotNull(authorizationErrors, "authorizationErrors");
            this.authorizationErrors = authorizationErrors;
            return this;
        }

        public StringList getChallengeErrors() {
            return challengeErrors;
        }

        public Builder setChallengeErrors(StringList challengeErrors) {
            Arguments.checkNotNull(challengeErrors, "challengeErrors");
            this.challengeErrors = challengeErrors;
            return this;
        }

        public Optional<CryX509Certificate> getCertificate() {
            return certificate;
        }

        public Builder setCertificate(Optional<CryX509Certificate> certificate) {
            Arguments.checkNotNull(certificate, "certificate");
            this.certificate = certificate;
            return this;
        }

        public Builder setCertificate(CryX509Certificate certificate) {
            return setCertificate(Optional.of(certificate));
        }

        public Optional<DateTime> getRenewalDateTime() {
            return renewalDateTime;
        }

        public Builder setRenewalDateTime(Optional<DateTime> renewalDateTime) {
            Arguments.checkNotNull(renewalDateTime, "renewalDateTime");
            this.renewalDateTime = renewalDateTime;
            return this;
        }

        public Builder setRenewalDateTime(DateTime renewalDateTime) {
            return setRenewalDateTime(Optional.of(renewalDateTime));
        }

        /**
         * Creates a new AcmeOrderServiceRpcStatus with the current configuration.
         */
        public AcmeOrderServiceRpcStatus build() {
            return new AcmeOrderServiceRpcStatus(this);
        }

        /**
         * store, hashCode, equals and toString each build a fresh instance, so two builders
         * compare by their current field values.
         */
        public Store store() {
            return build().store();
        }

        @Override
        public int hashCode() {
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
     * Store keys for plain values; changing a key string breaks reading data written earlier.
     */
    private enum Values implements StoreField {
        ORDER_IDENTIFIER("orderIdentifier"),
        STATE("state"),
        CREATION_ERROR("creationError"),
        REFRESH_ERROR("refreshError"),
        LIFECYCLE_ERROR("lifecycleError"),
        RENEWAL_DATE_TIME("renewalDateTime");

        private final StoreAddress address;

        private Values(String address) {
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Store keys for nested sub-stores; the keys are kept separate from the plain values in
     * Values.
     */
    private enum Stores implements StoreField {
        AUTHORIZATION_ERROS("authorizationErros"),
        CHALLENGE_ERRORS("challengeErrors"),
        CERTIFICATE("certificate");

        private final StoreAddress address;

        private Stores(String address) {
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {
            return address;
        }
    }
}
