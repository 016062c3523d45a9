/*
 * Holds an immutable record of a user, a location, a certificate, and an optional private key and
 * chain, and converts it to and from a PbStore. Instances come only from the nested Builder. Its
 * constructors set user, location and certificate through null-checking setters and start both
 * optionals empty, so every built object has non-null fields. store writes user and location as
 * plain values and the certificate, key and chain as nested stores, under the addresses of the two
 * private enums. Builder.restore reads those same addresses back, so both sides must keep the same
 * address strings.
 */
package de.galberex.xzwo.ana_admin.misc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;

public final class AnaAdminCertificateStoreAddRequestData {

    public static AnaAdminCertificateStoreAddRequestData restore(PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }

    private final AnaAdminCertificateStoreUser user;

    private final AnaAdminCertificateStoreLocation location;

    private final CryX509Certificate certificate;

    private final PbOptional<CryPkeyPrivate> privateKey;

    private final PbOptional<CryX509CertificateList> chain;

    /**
     * Cached result of hashCode, where zero means not yet computed; a record whose real hash is
     * zero recomputes it on every call.
     */
    private int hash;

    private AnaAdminCertificateStoreAddRequestData(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.user = builder.user;
        this.location = builder.location;
        this.certificate = builder.certificate;
        this.privateKey = builder.privateKey;
        this.chain = builder.chain;
    }

    public AnaAdminCertificateStoreUser getUser() {
        return this.user;
    }

    public AnaAdminCertificateStoreLocation getLocation() {
        return this.location;
    }

    public CryX509Certificate getCertificate() {
        return this.certificate;
    }

    public PbOptional<CryPkeyPrivate> getPrivateKey() {
        return this.privateKey;
    }

    public PbOptional<CryX509CertificateList> getChain() {
        return this.chain;
    }

    /**
     * Builds a fresh store on each call, with user and location as values and the certificate
     * always as a nested store.
     */
    public PbStore store(boolean includePrivateData) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.USER.getAddress(), this.user);
        storeBuilder.setValue(Values.LOCATION.getAddress(), this.location);
        storeBuilder.setStore(Stores.CERTIFICATE.getAddress(), this.certificate.store());
        // The key is written only when it is present and includePrivateData is true; a store
        // written with false restores to a record with an empty private key. The chain is written
        // whenever present, whatever the flag.
        if (this.privateKey.isPresent() && includePrivateData) {
            storeBuilder.setStore(Stores.PRIVATE_KEY.getAddress(), this.privateKey.get().store());
        }
        if (this.chain.isPresent()) {
            storeBuilder.setStore(Stores.CHAIN.getAddress(), this.chain.get().store());
        }
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Combines all five fields with multiplier 31, and int overflow simply wraps; for field
        // hashes u, l, c, k, h the result is 923521 + 29791u + 961l + 31c + k multiplied out with
        // h added last (31·(…)+h).
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.user.hashCode();
            result = prime * result + this.location.hashCode();
            result = prime * result + this.certificate.hashCode();
            result = prime * result + this.privateKey.hashCode();
            result = prime * result + this.chain.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        else if (!(obj instanceof AnaAdminCertificateStoreAddRequestData)) {
            return false;
        }
        AnaAdminCertificateStoreAddRequestData other = (AnaAdminCertificateStoreAddRequestData) obj;
        // Two cached hashes that differ prove inequality without comparing fields; a zero,
        // uncomputed hash on either side skips this shortcut.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        if (!this.user.equals(other.user)) {
            return false;
        }
        if (!this.location.equals(other.location)) {
            return false;
        }
        if (!this.certificate.equals(other.certificate)) {
            return false;
        }
        // The optionals are compared as wholes, so a record with an empty key never equals one
        // with a present key.
        if (!this.privateKey.equals(other.privateKey)) {
            return false;
        }
        if (!this.chain.equals(other.chain)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Uses store(false) so the private key never appears in the text form.
        return this.store(false).toString();
    }

    /**
     * Mutable builder whose setters all reject null, so build never receives a null field.
     */
    public static final class Builder {

        public static Builder newInstance(AnaAdminCertificateStoreUser user, AnaAdminCertificateStoreLocation location,
                CryX509Certificate certificate) {
            return new Builder(user, location, certificate);
        }

        public static Builder copyOf(AnaAdminCertificateStoreAddRequestData source) {
            return new Builder(source);
        }

        /**
         * Required entries are checked in order user, location, certificate, and the first missing
         * one raises a missing-address exception naming its address.
         */
        public static Builder restore(PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");
            // fromString receives the optional raw value, and an empty result is reported as a
            // missing user address.
            PbOptional<AnaAdminCertificateStoreUser> user = AnaAdminCertificateStoreUser.fromString(
                    store.getValue(Values.USER.getAddress()));
            if (!user.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.USER.getAddress());
            }
            PbOptional<AnaAdminCertificateStoreLocation> location = AnaAdminCertificateStoreLocation.fromString(
                    store.getValue(Values.LOCATION.getAddress()));
            if (!location.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.LOCATION.getAddress());
            }
            PbOptional<PbStore> certificateStore = store.getStore(Stores.CERTIFICATE.getAddress());
            if (!certificateStore.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Stores.CERTIFICATE.getAddress());
            }
            CryX509Certificate certificate;
            try {
                certificate = CryX509Certificate.restore(certificateStore.get());
            }
            catch (PbRestorationException e) {
                // A certificate store that is present but fails to restore is rethrown wrapped
                // with the certificate address, keeping the original as cause.
                throw PbRestorationException.newRestorationFailedInstance(Stores.CERTIFICATE.getAddress(), e);
            }
            Builder builder = newInstance(user.get(), location.get(), certificate);
            // Optional entries are set only when their nested store is present; otherwise the
            // builder keeps its empty default.
            PbOptional<PbStore> privateKeyStore = store.getStore(Stores.PRIVATE_KEY.getAddress());
            if (privateKeyStore.isPresent()) {
                try {
                    builder.setPrivateKey(CryPkeyPrivate.restore(privateKeyStore.get()));
                }
                catch (PbRestorationException e) {
                    // A private key that fails to restore is dropped here, so the result simply
                    // has no key; this differs from the certificate, whose failure ends the whole
                    // restore.
                    ;
                }
            }
            PbOptional<PbStore> chainStore = store.getStore(Stores.CHAIN.getAddress());
            if (chainStore.isPresent()) {
                // Restoration errors from the chain are not caught here and leave restore
                // unwrapped.
                builder.setChain(CryX509CertificateList.restore(chainStore.get()));
            }
            return builder;
        }

        private AnaAdminCertificateStoreUser user;

        private AnaAdminCertificateStoreLocation location;

        private CryX509Certificate certificate;

        /**
         * Both optionals default to empty, so a builder from newInstance can build without setting
         * them.
         */
        private PbOptional<CryPkeyPrivate> privateKey = PbOptional.empty();

        private PbOptional<CryX509CertificateList> chain = PbOptional.empty();

        private Builder(AnaAdminCertificateStoreUser user, AnaAdminCertificateStoreLocation location,
                CryX509Certificate certificate) {
            this.setUser(user);
            this.setLocation(location);
            this.setCertificate(certificate);
        }

        /**
         * Copies the fields directly instead of through the setters, since a built object already
         * holds non-null values.
         */
        private Builder(AnaAdminCertificateStoreAddRequestData source) {
            PbArguments.checkNotNull(source, "source");
            this.user = source.user;
            this.location = source.location;
            this.certificate = source.certificate;
            this.privateKey = source.privateKey;
            this.chain = source.chain;
        }

        public AnaAdminCertificateStoreUser getUser() {
            return this.user;
        }

        public Builder setUser(AnaAdminCertificateStoreUser user) {
            PbArguments.checkNotNull(user, "user");
            this.user = user;
            return this;
        }

        public AnaAdminCertificateStoreLocation getLocation() {
            return this.location;
        }

        public Builder setLocation(AnaAdminCertificateStoreLocation location) {
            PbArguments.checkNotNull(location, "location");
            this.location = location;
            return this;
        }

        public CryX509Certificate getCertificate() {
            return this.certificate;
        }

        public Builder setCertificate(CryX509Certificate certificate) {
            PbArguments.checkNotNull(certificate, "certificate");
            this.certificate = certificate;
            return this;
        }

        public PbOptional<CryPkeyPrivate> getPrivateKey() {
            return this.privateKey;
        }

        public Builder setPrivateKey(PbOptional<CryPkeyPrivate> privateKey) {
            PbArguments.checkNotNull(privateKey, "privateKey");
            this.privateKey = privateKey;
            return this;
        }

        /**
         * Wraps the key with PbOptional.of; to clear the key, pass PbOptional.empty() to the other
         * overload.
         */
        public Builder setPrivateKey(CryPkeyPrivate privateKey) {
            return this.setPrivateKey(PbOptional.of(privateKey));
        }

        public PbOptional<CryX509CertificateList> getChain() {
            return this.chain;
        }

        public Builder setChain(PbOptional<CryX509CertificateList> chain) {
            PbArguments.checkNotNull(chain, "chain");
            this.chain = chain;
            return this;
        }

        public Builder setChain(CryX509CertificateList chain) {
            return this.setChain(PbOptional.of(chain));
        }

        /**
         * Each call creates a new immutable object, so later setter calls do not affect objects
         * already built.
         */
        public AnaAdminCertificateStoreAddRequestData build() {
            return new AnaAdminCertificateStoreAddRequestData(this);
        }

        public PbStore store(boolean includePrivateData) {
            return this.build().store(includePrivateData);
        }

        /**
         * Builder hash, equality and text each build a snapshot of the current fields. They change
         * as the builder is changed, so a builder used as a hash key must not be changed
         * afterwards.
         */
        @Override
        public int hashCode() {
            return this.build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            else if (!(obj instanceof Builder)) {
                return false;
            }
            Builder other = (Builder) obj;
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }
    }

    /**
     * Addresses of the plain string values; store and restore both look them up here.
     */
    private static enum Values implements PbStoreField {

        USER("user"),

        LOCATION("location");

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Addresses of the nested stores; the private key address is filled only when store is asked
     * for private data.
     */
    private static enum Stores implements PbStoreField {

        CERTIFICATE("certificate"),

        PRIVATE_KEY("privateKey"),

        CHAIN("chain");

        private final PbStoreAddress address;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
}
