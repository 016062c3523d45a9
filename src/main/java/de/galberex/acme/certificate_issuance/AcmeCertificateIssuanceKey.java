/*
 * Holds an immutable key that adds three identifiers (service, account and order) to the fields of
 * the base CertificateIssuanceKey. Keys are only made through Builder, which starts fresh, copies
 * an existing key, or restores from a PbStore by parsing the string values found at the Values
 * addresses. store writes the base fields and then those same three addresses, so store and
 * restore round-trip. Hashing, equality and ordering each run the base class step first and then
 * the three identifiers in a fixed order. Friend.startup registers RESTORE_FACTORY with the base
 * class under TYPE, and shutdown removes that registration.
 */
package de.galberex.acme.certificate_issuance;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbObjects;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceKey;
import de.galberex.pb.PbIdentifier;

public final class AcmeCertificateIssuanceKey extends CertificateIssuanceKey {
    /**
     * Yields a Builder rather than a finished key, and it is the factory that Friend.startup
     * registers.
     */
    public static final PbRestoreThrowableFactory<Builder> RESTORE_FACTORY = Builder::restore;

    /**
     * Returned by getType on both the key and its Builder, and used as the registration name in
     * Friend.
     */
    public static final String TYPE = "ACME_CERTIFICATE_ISSUANCE_KEY";

    /**
     * None of the three fields is ever null, because every Builder path ends in setters that
     * reject null or copies from an existing key; hashCodeImpl and equalsImpl rely on this and
     * dereference them unchecked.
     */
    private final PbIdentifier acmeServiceIdentifier;
    private final PbIdentifier accountIdentifier;
    private final PbIdentifier orderIdentifier;

    public static AcmeCertificateIssuanceKey restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
        return Builder.restore(store, options).build();
    }

    private AcmeCertificateIssuanceKey(Builder builder) {
        super(builder);

        // Java requires the super call first, so this check can only come after the base
        // constructor has already used the builder.
        PbArguments.checkNotNull(builder, "builder");

        this.acmeServiceIdentifier = builder.acmeServiceIdentifier;
        this.accountIdentifier = builder.accountIdentifier;
        this.orderIdentifier = builder.orderIdentifier;
    }

    @Override // base
    public String getType() {
        return TYPE;
    }

    public PbIdentifier getAcmeServiceIdentifier() {
        return acmeServiceIdentifier;
    }

    public PbIdentifier getAccountIdentifier() {
        return accountIdentifier;
    }

    public PbIdentifier getOrderIdentifier() {
        return orderIdentifier;
    }

    @Override // base
    public PbStore store(PbStoreOptions options) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeImpl(storeBuilder, options);

        return storeBuilder.build();
    }

    @Override // base
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Caches the computed hash, with 0 meaning not yet computed; a key whose real hash is 0
     * recomputes it on every call.
     */
    private int hash;

    @Override // base
    public int hashCode() {
        int result = this.hash;

        if (result == 0) {
            final int prime = 31;
            result = 1;

            result = hashCodeImpl(prime, result);

            this.hash = result;
        }

        return result;
    }

    @Override // base
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AcmeCertificateIssuanceKey)) {
            return false;
        }

        final AcmeCertificateIssuanceKey other = (AcmeCertificateIssuanceKey) obj;
        // When both cached hashes are set and differ, the keys cannot be equal, so the
        // field-by-field comparison is skipped; if either is still 0 the full check runs.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }

        if (!equalsImpl(other)) {
            return false;
        }

        return true;
    }

    @Override // base
    public int compareTo(CertificateIssuanceKey o) {
        // If the base comparison already separates the keys, o may be any CertificateIssuanceKey;
        // only a tie reaches the assertion that o is this subclass.
        int result = super.compareImpl(o);
        if (result != 0) {
            return result;
        }

        PbAsserts.assertInstanceOf(o instanceof AcmeCertificateIssuanceKey, "o", AcmeCertificateIssuanceKey.class);

        // compareImpl calls super.compareImpl again, so the base comparison runs twice on this
        // path.
        return compareImpl((AcmeCertificateIssuanceKey) o);
    }

    @Override // base
    public String toString() {
        // Renders the same store the key would persist, so the text lists exactly the fields
        // storeImpl writes.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    @Override // internal
    protected void storeImpl(PbStore.Builder storeBuilder, PbStoreOptions options) {
        // Base fields go first, then the identifiers at the Values addresses that Builder.restore
        // reads back.
        super.storeImpl(storeBuilder, options);

        storeBuilder.setValue(Values.ACME_SERVICE_IDENTIFIER.getAddress(), this.acmeServiceIdentifier);
        storeBuilder.setValue(Values.ACCOUNT_IDENTIFIER.getAddress(), this.accountIdentifier);
        storeBuilder.setValue(Values.ORDER_IDENTIFIER.getAddress(), this.orderIdentifier);
    }

    @Override // internal
    protected int hashCodeImpl(int prime, int result) {
        result = super.hashCodeImpl(prime, result);

        // Each field folds in as result = 31 * result + hash, so field order matters; with base
        // result r, the service hash h gives 31r + h before the account field is added.
        result = prime * result + this.acmeServiceIdentifier.hashCode();
        result = prime * result + this.accountIdentifier.hashCode();
        result = prime * result + this.orderIdentifier.hashCode();

        return result;
    }

    protected boolean equalsImpl(AcmeCertificateIssuanceKey other) {
        // A base mismatch returns false before any identifier is compared.
        if (!super.equalsImpl(other)) {
            return false;
        }

        if (!this.acmeServiceIdentifier.equals(other.acmeServiceIdentifier)) {
            return false;
        }
        if (!this.accountIdentifier.equals(other.accountIdentifier)) {
            return false;
        }
        if (!this.orderIdentifier.equals(other.orderIdentifier)) {
            return false;
        }

        return true;
    }

    protected int compareImpl(AcmeCertificateIssuanceKey other) {
        int result = super.compareImpl(other);

        // Each call receives the previous result, chaining the comparison through service, account
        // and order after the base fields.
        result = PbObjects.compare(result, this.acmeServiceIdentifier, other.acmeServiceIdentifier);
        result = PbObjects.compare(result, this.accountIdentifier, other.accountIdentifier);
        result = PbObjects.compare(result, this.orderIdentifier, other.orderIdentifier);

        return result;
    }

    public static final class Builder extends CertificateIssuanceKey.Builder {
        public static Builder newInstance(PbIdentifier acmeServiceIdentifier, PbIdentifier accountIdentifier, PbIdentifier orderIdentifier) {
            return new Builder(acmeServiceIdentifier, accountIdentifier, orderIdentifier);
        }

        public static Builder copyOf(AcmeCertificateIssuanceKey source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            // Arguments are evaluated left to right, so the first of service, account or order
            // that cannot be read throws PbRestorationException naming its address; the base
            // fields are restored only after all three succeed.
            Builder builder = newInstance(restoreAcmeServiceIdentifierImpl(store, options), restoreAccountImpl(store, options), restoreOrderIdentifierImpl(store, options));

            restoreImpl(builder, store);

            return builder;
        }

        private static PbIdentifier restoreAcmeServiceIdentifierImpl(PbStore store, PbRestoreOptions options) throws PbRestorationException {
            // Any empty result from fromString is reported as a missing address.
            PbOptional<PbIdentifier> acmeServiceIdentifier = PbIdentifier.fromString(store.getValue(Values.ACME_SERVICE_IDENTIFIER.getAddress()));
            if (!acmeServiceIdentifier.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.ACME_SERVICE_IDENTIFIER.getAddress());
            }

            return acmeServiceIdentifier.get();
        }

        private static PbIdentifier restoreAccountImpl(PbStore store, PbRestoreOptions options) throws PbRestorationException {
            PbOptional<PbIdentifier> account = PbIdentifier.fromString(store.getValue(Values.ACCOUNT_IDENTIFIER.getAddress()));
            if (!account.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.ACCOUNT_IDENTIFIER.getAddress());
            }

            return account.get();
        }

        private static PbIdentifier restoreOrderIdentifierImpl(PbStore store, PbRestoreOptions options) throws PbRestorationException {
            PbOptional<PbIdentifier> orderIdentifier = PbIdentifier.fromString(store.getValue(Values.ORDER_IDENTIFIER.getAddress()));
            if (!orderIdentifier.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.ORDER_IDENTIFIER.getAddress());
            }

            return orderIdentifier.get();
        }

        protected static void restoreImpl(Builder builder, PbStore store) throws PbRestorationException {
            CertificateIssuanceKey.Builder.restoreImpl(builder, store);
        }

        private PbIdentifier acmeServiceIdentifier;
        private PbIdentifier accountIdentifier;
        private PbIdentifier orderIdentifier;

        /**
         * No explicit super call, so the base builder's no-argument constructor runs first; the
         * setters then throw on any null identifier.
         */
        private Builder(PbIdentifier acmeServiceIdentifier, PbIdentifier accountIdentifier, PbIdentifier orderIdentifier) {
            setAcmeServiceIdentifier(acmeServiceIdentifier);
            setAccountIdentifier(accountIdentifier);
            setOrderIdentifier(orderIdentifier);
        }

        /**
         * The fields are assigned directly rather than through the setters, which is sound because
         * a built key's identifiers are already non-null.
         */
        private Builder(AcmeCertificateIssuanceKey source) {
            super(source);
            PbArguments.checkNotNull(source, "source");

            this.acmeServiceIdentifier = source.acmeServiceIdentifier;
            this.accountIdentifier = source.accountIdentifier;
            this.orderIdentifier = source.orderIdentifier;
        }

        @Override // base
        public String getType() {
            return TYPE;
        }

        public PbIdentifier getAcmeServiceIdentifier() {
            return acmeServiceIdentifier;
        }

        public Builder setAcmeServiceIdentifier(PbIdentifier acmeServiceIdentifier) {
            PbArguments.checkNotNull(acmeServiceIdentifier, "acmeServiceIdentifier");

            this.acmeServiceIdentifier = acmeServiceIdentifier;

            return this;
        }

        public PbIdentifier getAccountIdentifier() {
            return accountIdentifier;
        }

        public Builder setAccountIdentifier(PbIdentifier accountIdentifier) {
            PbArguments.checkNotNull(accountIdentifier, "accountIdentifier");

            this.accountIdentifier = accountIdentifier;

            return this;
        }

        public PbIdentifier getOrderIdentifier() {
            return orderIdentifier;
        }

        public Builder setOrderIdentifier(PbIdentifier orderIdentifier) {
            PbArguments.checkNotNull(orderIdentifier, "orderIdentifier");

            this.orderIdentifier = orderIdentifier;

            return this;
        }

        @Override // base
        public AcmeCertificateIssuanceKey build() {
            // The key copies the builder's three references, so setter calls made on this builder
            // after build do not change the returned key.
            return new AcmeCertificateIssuanceKey(this);
        }
    }

    public interface Friend {
        /**
         * Must run before the base class can restore this TYPE through a registered factory;
         * shutdown is its counterpart.
         */
        static void startup() {
            CertificateIssuanceKey.registerRestoreFactory(TYPE, RESTORE_FACTORY);
        }

        static void shutdown() {
            CertificateIssuanceKey.deregisterRestoreFactory(TYPE);
        }
    }

    /**
     * The strings are the names under which values sit in a PbStore, so renaming one stops earlier
     * stored keys from restoring.
     */
    private enum Values implements PbStoreField {
        ACME_SERVICE_IDENTIFIER("acmeServiceIdentifier"),
        ACCOUNT_IDENTIFIER("accountIdentifier"),
        ORDER_IDENTIFIER("orderIdentifier");

        private final PbStoreAddress address;

        Values(String address) {
            PbArguments.checkNotNull(address, "address");

            // Each address is created once, when the enum constant is initialised.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
