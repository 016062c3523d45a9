/*
 * Holds the outcome of reading certificates and a private key: a certificate list, an optional key
 * and an optional exception, put together through the nested builder. A result converts to and
 * from a key/value store under three fixed addresses defined by the private enum. The certificate
 * list is always written and is required on restore, while the key and the exception are written
 * only when present. The builder's equality, hash and text forms each build a fresh result and
 * delegate to it, and a result caches its hash after the first computation.
 */
package de.galberex.anfe_ipcxs;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;

import javax.annotation.Nonnull;

/**
 * AnFe IPCXS read certificates and private key result.
 */
public class AnfeIpcxsReadCertificateAndPrivateKeyResult {

    /**
     * Single store fields used to store objects.
     */
    private enum Stores implements PbStoreField {

        /** Certificates. */
        CERTIFICATES("certificates"),

        /** Private key. */
        PRIVATE_KEY("privateKey"),

        /** Exception. */
        EXCEPTION("exception"),

        ;


        /**
         * Created once per constant when the enum is initialised, so every getAddress call on a
         * constant returns the same address object.
         */
        private final PbStoreAddress address;


        private Stores(@Nonnull String address) {
            checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }


        @Override
        public @Nonnull PbStoreAddress getAddress() {
            return address;
        }

    }

    /**
     * Default instance.
     */
    private static final @Nonnull AnfeIpcxsReadCertificateAndPrivateKeyResult DEFAULT_INSTANCE = new AnfeIpcxsReadCertificateAndPrivateKeyResult(Builder.newInstance());

    /**
     * Gets the default instance.
     *
     * @return The default instance.
     */
    public static @Nonnull AnfeIpcxsReadCertificateAndPrivateKeyResult getDefaultInstance() {
        // The default has an empty certificate list, no private key and no exception, as set by
        // the builder's no-argument constructor.
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores a result object from a store.
     *
     * @param store The source store. Must not be <code>null</code>.
     * @return The restored result object.
     * @throws PbRestorationException If the store cannot be transformed to a result object.
     */
    public static @Nonnull
    AnfeIpcxsReadCertificateAndPrivateKeyResult restore(@Nonnull PbStore store) throws PbRestorationException {
        // Restoration is delegated to the builder, which throws when the certificates entry is
        // missing.
        return Builder.restore(store).build();
    }



    private final @Nonnull CryX509CertificateList certificates;

    private final @Nonnull PbOptional<CryPkeyPrivate> privateKey;

    private final @Nonnull PbOptional<PbException> exception;

    /**
     * Lazily computed hash where zero means not yet computed, so a hash that really works out to
     * zero is recomputed on every call.
     */
    private int hash;



    /**
     * Takes the builder's current field references; setter calls on the builder afterwards only
     * reassign the builder's own fields and leave this result unchanged.
     */
    public AnfeIpcxsReadCertificateAndPrivateKeyResult(@Nonnull Builder builder) {
        checkNotNull(builder, "builder");

        certificates = builder.certificates;
        privateKey = builder.privateKey;
        exception = builder.exception;
    }



    public @Nonnull CryX509CertificateList getCertificates() {
        return certificates;
    }

    public @Nonnull PbOptional<CryPkeyPrivate> getPrivateKey() {
        return privateKey;
    }

    public @Nonnull PbOptional<PbException> getException() {
        return exception;
    }



    /**
     * The certificate list is always written, but the key and the exception only when present, so
     * an absent optional leaves no entry and is restored as empty.
     */
    public @Nonnull PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setStore(Stores.CERTIFICATES.getAddress(), certificates.store());
        if (privateKey.isPresent()) {
            storeBuilder.setStore(Stores.PRIVATE_KEY.getAddress(), privateKey.get().store());
        }
        if (exception.isPresent()) {
            // The exception is stored with the serialization options, and restore reads it back
            // with the matching serialization restore options.
            storeBuilder.setStore(Stores.EXCEPTION.getAddress(), exception.get().store(PbStoreOptions.SERIALIZATION_INSTANCE));
        }
        return storeBuilder.build();
    }

    public @Nonnull Builder newBuilder() {
        return Builder.copyOf(this);
    }



    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + certificates.hashCode();
            result = prime * result + privateKey.hashCode();
            result = prime * result + exception.hashCode();
            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnfeIpcxsReadCertificateAndPrivateKeyResult)) {
            return false;
        }
        final AnfeIpcxsReadCertificateAndPrivateKeyResult other = (AnfeIpcxsReadCertificateAndPrivateKeyResult) obj;
        // Shortcut: when both sides already have cached nonzero hashes that differ, the results
        // cannot be equal, because equal results compute the same hash from the same three fields.
        if (hash != 0 && other.hash != 0 && (hash != other.hash)) {
            return false;
        }
        if (!certificates.equals(other.certificates)) {
            return false;
        }
        if (!privateKey.equals(other.privateKey)) {
            return false;
        }
        if (!exception.equals(other.exception)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text form is the store's text, so it shows exactly the entries that store writes.
        return store().toString();
    }



    public static final class Builder {

        public static @Nonnull Builder newInstance() {
            return new Builder();
        }

        public static @Nonnull Builder copyOf(@Nonnull AnfeIpcxsReadCertificateAndPrivateKeyResult source) {
            return new Builder(source);
        }

        /**
         * Certificates are mandatory: a missing entry throws a missing-address exception for the
         * certificates address. Missing key or exception entries leave the builder's empty
         * defaults in place.
         */
        public static @Nonnull Builder restore(@Nonnull PbStore store) throws PbRestorationException {
            checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();

            final PbOptional<PbStore> certificatesStore = store.getStore(Stores.CERTIFICATES.getAddress());
            if (certificatesStore.isPresent()) {
                builder.setCertificates(CryX509CertificateList.restore(certificatesStore.get()));
            } else {
                throw PbRestorationException.newMissingAddressInstance(Stores.CERTIFICATES.getAddress());
            }

            final PbOptional<PbStore> privateKeyStore = store.getStore(Stores.PRIVATE_KEY.getAddress());
            if (privateKeyStore.isPresent()) {
                builder.setPrivateKey(CryPkeyPrivate.restore(privateKeyStore.get()));
            }

            final PbOptional<PbStore> exceptionStore = store.getStore(Stores.EXCEPTION.getAddress());
            if (exceptionStore.isPresent()) {
                builder.setException(PbException.restore(exceptionStore.get(), PbRestoreOptions.SERIALIZATION_INSTANCE));
            }

            return builder;
        }



        private @Nonnull CryX509CertificateList certificates;

        private @Nonnull PbOptional<CryPkeyPrivate> privateKey;

        private @Nonnull PbOptional<PbException> exception;



        /**
         * These defaults match the default instance, so a builder built with no setter calls gives
         * a result equal to getDefaultInstance.
         */
        private Builder() {
            this.certificates = CryX509CertificateList.getEmptyInstance();
            this.privateKey = PbOptional.empty();
            this.exception = PbOptional.empty();
        }

        private Builder(AnfeIpcxsReadCertificateAndPrivateKeyResult source) {
            checkNotNull(source, "source");

            certificates = source.certificates;
            privateKey = source.privateKey;
            exception = source.exception;
        }



        public @Nonnull CryX509CertificateList getCertificates() {
            return certificates;
        }

        public @Nonnull Builder setCertificates(CryX509CertificateList certificates) {
            checkNotNull(certificates, "certificates");

            this.certificates = certificates;
            return this;
        }

        public @Nonnull PbOptional<CryPkeyPrivate> getPrivateKey() {
            return privateKey;
        }

        public @Nonnull Builder setPrivateKey(@Nonnull PbOptional<CryPkeyPrivate> privateKey) {
            checkNotNull(privateKey, "privateKey");

            this.privateKey = privateKey;
            return this;
        }

        /**
         * Wraps the key in a present optional; passing an empty optional to the other overload
         * clears the key instead.
         */
        public @Nonnull Builder setPrivateKey(CryPkeyPrivate privateKey) {
            return setPrivateKey(PbOptional.of(privateKey));
        }

        public @Nonnull PbOptional<PbException> getException() {
            return exception;
        }

        public @Nonnull Builder setException(@Nonnull PbOptional<PbException> exception) {
            checkNotNull(exception, "exception");

            this.exception = exception;
            return this;
        }

        /**
         * Wraps the exception in a present optional, replacing any exception set before; only the
         * optional overload can clear it.
         */
        public @Nonnull Builder setException(PbException exception) {
            return setException(PbOptional.of(exception));
        }



        /**
         * Each call creates a new result, so one call's cached hash does not carry over to the
         * next.
         */
        public @Nonnull AnfeIpcxsReadCertificateAndPrivateKeyResult build() {
            return new AnfeIpcxsReadCertificateAndPrivateKeyResult(this);
        }

        public @Nonnull PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builds a new result on each call, so hashing or comparing builders costs a full
            // build and a hash or comparison of all three fields.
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
            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

}
