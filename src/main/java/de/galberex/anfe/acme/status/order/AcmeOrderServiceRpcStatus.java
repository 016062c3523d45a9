/*
 * Holds one order's service status in nine fields, built through the nested Builder and converted
 * to and from a PbStore. store writes each field under a fixed key taken from the private Values
 * or Stores enums, and Builder.restore reads those same keys back, so the two methods must stay in
 * step whenever a field is added or renamed. The Builder starts from defaults, and each Optional
 * and list setter rejects null. build hands the Builder's current references to the private
 * constructor. equals compares all nine fields, using the lazily cached hash from hashCode as an
 * early exit; the Builder's store, equality and printing all delegate to a freshly built instance.
 */
package de.galberex.anfe.acme.status.order;

import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStringList;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.pb.PbIdentifier;

/**
 * Immutable snapshot of one order's service status; every field is non-null, with absence
 * expressed as an empty Optional or an empty StringList.
 */
public class AcmeOrderServiceRpcStatus {
    /**
     * The order identifier is the one field without a default, and AcmeOrderServiceRpcStatusTable
     * uses it as the key for each status.
     */
    private final PbIdentifier orderIdentifier;
    private final AcmeOrderServiceRpcState state;
    private final PbOptional<String> creationError;
    private final PbOptional<String> refreshError;
    private final PbOptional<String> lifecycleError;
    /**
     * Both error lists are stored only when non-empty, so an empty list and a list that was never
     * set cannot be told apart after a store and restore round trip.
     */
    private final PbStringList authorizationErrors;
    private final PbStringList challengeErrors;
    private final PbOptional<CryX509Certificate> certificate;
    private final PbOptional<DateTime> renewalDateTime;

    /**
     * Lazily cached hash; 0 means not yet computed, so a real hash of 0 is simply recomputed on
     * every call.
     */
    private int hash;

    /**
     * Restore AcmeOrderServiceRpcStatus from {@link Store}.
     */
    public static AcmeOrderServiceRpcStatus restore(PbStore store) throws PbRestorationException {
        // Goes through the Builder, so a store without a readable order identifier fails with
        // PbRestorationException, while missing optional entries simply leave their defaults.
        return Builder.restore(store).build();
    }

    /**
     * Only Builder.build calls this constructor. The fields are taken as references without
     * further null checks, because every Builder field starts non-null and its setters reject
     * null.
     */
    private AcmeOrderServiceRpcStatus(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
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

    public PbOptional<String> getCreationError() {
        return creationError;
    }

    public PbOptional<String> getRefreshError() {
        return refreshError;
    }

    public PbOptional<String> getLifecycleError() {
        return lifecycleError;
    }

    public PbStringList getAuthorizationErrors() {
        return authorizationErrors;
    }

    public PbStringList getChallengeErrors() {
        return challengeErrors;
    }

    public PbOptional<CryX509Certificate> getCertificate() {
        return certificate;
    }

    public PbOptional<DateTime> getRenewalDateTime() {
        return renewalDateTime;
    }

    /**
     * Empty Optionals and empty lists are left out of the store entirely, so restore falls back to
     * the Builder defaults for them.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The identifier and state are written unconditionally because neither can be empty;
        // restore requires the identifier, but it quietly defaults a missing or unknown state.
        storeBuilder.setValue(Values.ORDER_IDENTIFIER.getAddress(), this.orderIdentifier);
        storeBuilder.setValue(Values.STATE.getAddress(), this.state);
        if (this.creationError.isPresent()) {
            // Only the contained string is written. On restore, a present key becomes
            // PbOptional.of(value) again.
            storeBuilder.setValue(Values.CREATION_ERROR.getAddress(), this.creationError.get());
        }
        if (this.refreshError.isPresent()) {
            storeBuilder.setValue(Values.REFRESH_ERROR.getAddress(), this.refreshError.get());
        }
        if (this.lifecycleError.isPresent()) {
            storeBuilder.setValue(Values.LIFECYCLE_ERROR.getAddress(), this.lifecycleError.get());
        }
        // The list's own store() output is nested as a sub-store, and restore rebuilds it with
        // PbStringList.restore.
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
            // The certificate is nested through its own store() and comes back through
            // CryX509Certificate.restore.
            storeBuilder.setStore(Stores.CERTIFICATE.getAddress(), this.certificate.get().store());
        }
        if (this.renewalDateTime.isPresent()) {
            // The DateTime is written as a plain value, and restore parses it back with
            // DateTime.fromString.
            storeBuilder.setValue(Values.RENEWAL_DATE_TIME.getAddress(), this.renewalDateTime.get());
        }

        // An instance with only an identifier and the default state produces a store with just
        // those two entries.
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        // The returned builder shares this instance's field references. Its setters only swap
        // references, so editing the builder never changes this status.
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Reads the cache into a local so a concurrent write of hash cannot change the value
        // returned by this call.
        int result = hash;
        if (result == 0) {
            // Each step multiplies the running value by 31 and adds the next field's hash, in
            // declaration order. For example, the first step gives 31 * 1 +
            // orderIdentifier.hashCode(); overflow wraps silently under Java int arithmetic.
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
            // This write is unsynchronized, so two threads may both compute the hash; because
            // every field is final, they store the same value.
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The instanceof test also returns false for a null argument.
        if (!(obj instanceof AcmeOrderServiceRpcStatus)) {
            return false;
        }

        AcmeOrderServiceRpcStatus other = (AcmeOrderServiceRpcStatus) obj;
        // Short-cut only when both hashes are already cached; an uncomputed hash of 0 must not be
        // compared.
        if ((this.hash != 0) && (other.hash != 0)) {
            // Differing cached hashes prove the objects unequal, while equal hashes still need the
            // full field comparison below.
            if (this.hash != other.hash) {
                return false;
            }
        }

        // Every field is compared with equals, and none can be null, so no null guards are needed.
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

    /**
     * The output therefore shows the same keys as the stored form, including the misspelled
     * authorization errors key.
     */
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
        public static Builder restore(PbStore store) throws PbRestorationException {
            // Only a missing or unparsable order identifier aborts the restore; every other field
            // falls back to its default when absent or unreadable.
            PbArguments.checkNotNull(store, "store");

            // store.getValue yields an Optional string, and PbIdentifier.fromString turns both an
            // absent key and an unparsable value into an empty result.
            PbOptional<PbIdentifier> orderIdentifier = PbIdentifier
                    .fromString(store.getValue(Values.ORDER_IDENTIFIER.getAddress()));
            if (!orderIdentifier.isPresent()) {
                throw PbRestorationException.newInstance("orderIdentifier is missing.");
            }

            // The Builder is created with the required identifier first; each later step only
            // overrides a default.
            Builder builder = Builder.newInstance(orderIdentifier.get());

            // An unknown state string is ignored rather than rejected, leaving NOT_INITIALIZED in
            // place.
            PbOptional<AcmeOrderServiceRpcState> state = AcmeOrderServiceRpcState
                    .fromString(store.getValue(Values.STATE.getAddress()));
            if (state.isPresent()) {
                builder.setState(state.get());
            }
            // The error strings are taken as stored, without parsing, so any present string is
            // accepted, including an empty one.
            PbOptional<String> creationError = store.getValue(Values.CREATION_ERROR.getAddress());
            if (creationError.isPresent()) {
                builder.setCreationError(creationError.get());
            }
            PbOptional<String> refreshError = store.getValue(Values.REFRESH_ERROR.getAddress());
            if (refreshError.isPresent()) {
                builder.setRefreshError(refreshError.get());
            }
            PbOptional<String> lifecycleError = store.getValue(Values.LIFECYCLE_ERROR.getAddress());
            if (lifecycleError.isPresent()) {
                builder.setLifecycleError(lifecycleError.get());
            }

            // The nested lists and the certificate are passed to their own restore methods, and
            // this method catches nothing those calls raise.
            PbOptional<PbStore> authorizationErrors = store.getStore(Stores.AUTHORIZATION_ERROS.getAddress());
            if (authorizationErrors.isPresent()) {
                builder.setAuthorizationErrors(PbStringList.restore(authorizationErrors.get()));
            }
            PbOptional<PbStore> challengeErrors = store.getStore(Stores.CHALLENGE_ERRORS.getAddress());
            if (challengeErrors.isPresent()) {
                builder.setChallengeErrors(PbStringList.restore(challengeErrors.get()));
            }
            PbOptional<PbStore> certificate = store.getStore(Stores.CERTIFICATE.getAddress());
            if (certificate.isPresent()) {
                builder.setCertificate(CryX509Certificate.restore(certificate.get()));
            }
            // An unparsable renewal date is treated the same as an absent one.
            PbOptional<DateTime> renewalDateTime = DateTime
                    .fromString(store.getValue(Values.RENEWAL_DATE_TIME.getAddress()));
            if (renewalDateTime.isPresent()) {
                // This passes the Optional itself, so the Optional overload of setRenewalDateTime
                // is used rather than the DateTime one.
                builder.setRenewalDateTime(renewalDateTime);
            }

            // The builder is returned unbuilt so callers can adjust it first; restore on the outer
            // class builds it straight away.
            return builder;
        }

        /**
         * NOT_INITIALIZED is the default, so a status stored without a state comes back as
         * NOT_INITIALIZED.
         */
        private AcmeOrderServiceRpcState state = AcmeOrderServiceRpcState.NOT_INITIALIZED;
        /**
         * Empty Optionals and the shared empty StringList instances mean a fresh builder holds no
         * errors, no certificate and no renewal time.
         */
        private PbOptional<String> creationError = PbOptional.empty();
        private PbOptional<String> refreshError = PbOptional.empty();
        private PbOptional<String> lifecycleError = PbOptional.empty();
        private PbStringList authorizationErrors = PbStringList.getEmptyInstance();
        private PbStringList challengeErrors = PbStringList.getEmptyInstance();
        private PbOptional<CryX509Certificate> certificate = PbOptional.empty();
        private PbOptional<DateTime> renewalDateTime = PbOptional.empty();

        /**
         * A null identifier is rejected here, before any other field is touched, so a builder
         * never exists without one.
         */
        private Builder(PbIdentifier orderIdentifier) {
            PbArguments.checkNotNull(orderIdentifier, "orderIdentifier");
            this.orderIdentifier = orderIdentifier;
        }

        /**
         * Copies references only; the source's field values are shared with the new builder.
         */
        private Builder(AcmeOrderServiceRpcStatus source) {
            // The copy constructor takes the source's orderIdentifier as is; the null check
            // applies only to the source itself.
            PbArguments.checkNotNull(source, "source");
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

        /**
         * Changing the identifier on a copied builder yields a status that a table will key under
         * the new identifier.
         */
        public Builder setOrderIdentifier(PbIdentifier orderIdentifier) {
            PbArguments.checkNotNull(orderIdentifier, "orderIdentifier");
            this.orderIdentifier = orderIdentifier;
            return this;
        }

        public AcmeOrderServiceRpcState getState() {
            return state;
        }

        public Builder setState(AcmeOrderServiceRpcState state) {
            PbArguments.checkNotNull(state, "state");
            this.state = state;
            return this;
        }

        public PbOptional<String> getCreationError() {
            return creationError;
        }

        /**
         * Passing PbOptional.empty() clears a previously set error; null is rejected rather than
         * treated as empty.
         */
        public Builder setCreationError(PbOptional<String> creationError) {
            PbArguments.checkNotNull(creationError, "creationError");
            this.creationError = creationError;
            return this;
        }

        public Builder setCreationError(String creationError) {
            // The String overload wraps its argument with PbOptional.of and then runs the Optional
            // setter's null check.
            return setCreationError(PbOptional.of(creationError));
        }

        public PbOptional<String> getRefreshError() {
            return refreshError;
        }

        public Builder setRefreshError(PbOptional<String> refreshError) {
            PbArguments.checkNotNull(refreshError, "refreshError");
            this.refreshError = refreshError;
            return this;
        }

        public Builder setRefreshError(String refreshError) {
            return setRefreshError(PbOptional.of(refreshError));
        }

        public PbOptional<String> getLifecycleError() {
            return lifecycleError;
        }

        public Builder setLifecycleError(PbOptional<String> lifecycleError) {
            PbArguments.checkNotNull(lifecycleError, "lifecycleError");
            this.lifecycleError = lifecycleError;
            return this;
        }

        public Builder setLifecycleError(String lifecycleError) {
            return setLifecycleError(PbOptional.of(lifecycleError));
        }

        public PbStringList getAuthorizationErrors() {
            return authorizationErrors;
        }

        /**
         * The list reference is stored as given. Passing PbStringList.getEmptyInstance() clears
         * the errors, and that empty list is left out of the store.
         */
        public Builder setAuthorizationErrors(PbStringList authorizationErrors) {
            PbArguments.checkNotNull(authorizationErrors, "authorizationErrors");
            this.authorizationErrors = authorizationErrors;
            return this;
        }

        public PbStringList getChallengeErrors() {
            return challengeErrors;
        }

        public Builder setChallengeErrors(PbStringList challengeErrors) {
            PbArguments.checkNotNull(challengeErrors, "challengeErrors");
            this.challengeErrors = challengeErrors;
            return this;
        }

        public PbOptional<CryX509Certificate> getCertificate() {
            return certificate;
        }

        /**
         * The Optional overload is the only way to remove a certificate once one is set.
         */
        public Builder setCertificate(PbOptional<CryX509Certificate> certificate) {
            PbArguments.checkNotNull(certificate, "certificate");
            this.certificate = certificate;
            return this;
        }

        public Builder setCertificate(CryX509Certificate certificate) {
            return setCertificate(PbOptional.of(certificate));
        }

        public PbOptional<DateTime> getRenewalDateTime() {
            return renewalDateTime;
        }

        /**
         * Restore calls this overload directly with the parsed Optional, which is always present
         * at that point.
         */
        public Builder setRenewalDateTime(PbOptional<DateTime> renewalDateTime) {
            PbArguments.checkNotNull(renewalDateTime, "renewalDateTime");
            this.renewalDateTime = renewalDateTime;
            return this;
        }

        public Builder setRenewalDateTime(DateTime renewalDateTime) {
            return setRenewalDateTime(PbOptional.of(renewalDateTime));
        }

        /**
         * Creates a new AcmeOrderServiceRpcStatus with the current configuration.
         */
        public AcmeOrderServiceRpcStatus build() {
            // build can be called repeatedly. Each call yields a new status holding the builder's
            // current references, and later setter calls do not affect statuses already built.
            return new AcmeOrderServiceRpcStatus(this);
        }

        /**
         * store, hashCode, equals and toString each build a fresh instance, so two builders
         * compare by their current field values.
         */
        public PbStore store() {
            // The store is produced by building first, so a builder and its built status always
            // give identical stores.
            return build().store();
        }

        @Override
        public int hashCode() {
            // The value follows the builder's current fields and changes after any setter call
            // that alters a field.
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
            // Builders with identical field values are equal even when they are different objects
            // or came from different sources.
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
    private enum Values implements PbStoreField {
        /**
         * Each key string is the name under which store writes the value and restore looks it up.
         */
        ORDER_IDENTIFIER("orderIdentifier"),
        STATE("state"),
        CREATION_ERROR("creationError"),
        REFRESH_ERROR("refreshError"),
        LIFECYCLE_ERROR("lifecycleError"),
        RENEWAL_DATE_TIME("renewalDateTime");

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            // Each address is created once, when the enum constant is initialised, and reused for
            // every store and restore call.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Store keys for nested sub-stores; the keys are kept separate from the plain values in
     * Values.
     */
    private enum Stores implements PbStoreField {
        AUTHORIZATION_ERROS("authorizationErros"),
        /**
         * Like Values, each key is used for writing in store and for reading in Builder.restore,
         * so both sides resolve the same address.
         */
        CHALLENGE_ERRORS("challengeErrors"),
        CERTIFICATE("certificate");

        private final PbStoreAddress address;

        /**
         * A null key string would fail here during class initialisation, before any status could
         * be stored.
         */
        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
