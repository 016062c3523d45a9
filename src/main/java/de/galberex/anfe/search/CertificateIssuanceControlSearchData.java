/*
 * Pairs a certificate issuance key with the list of fingerprints and subjects found for it, as an
 * immutable value with a mutable Builder. Values are made through the Builder, written to a
 * PbStore as two named sub-stores, and restored from one only when both sub-stores are present.
 * Equality and hashing cover both fields, and the hash is cached after its first computation.
 */
package de.galberex.anfe.search;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceKey;

/**
 * Holds the fingerprints (hex encoded) and subjects of the analysed certificates (chain and key) of the referenced certificate issuance.
 */
public class CertificateIssuanceControlSearchData {
    public static CertificateIssuanceControlSearchData restore(PbStore store, PbRestoreOptions options)
        throws PbRestorationException {
        return Builder.restore(store, options).build();
    }


    public static CertificateIssuanceControlSearchData newInstance(CertificateIssuanceKey key,
        FingerprintAndSubjectList fingerprintsAndSubjects) {
        return Builder.newInstance(key, fingerprintsAndSubjects).build();
    }

    private final CertificateIssuanceKey key;

    private final FingerprintAndSubjectList fingerprintsAndSubjects;

    /**
     * Cached hash, where 0 means not computed yet; a value whose real hash is 0 simply recomputes
     * it on every call.
     */
    private int hash;

    /**
     * Takes the builder's fields as they are; only the builder itself is checked for null here.
     */
    private CertificateIssuanceControlSearchData(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        key = builder.key;
        fingerprintsAndSubjects = builder.fingerprintsAndSubjects;
    }

    public CertificateIssuanceKey getKey() {
        return key;
    }

    public FingerprintAndSubjectList getFingerprintsAndSubjects() {
        return fingerprintsAndSubjects;
    }

    /**
     * The key is written with the given options and the list without them, each under its address
     * from Stores, the same addresses Builder.restore looks up.
     */
    public PbStore store(PbStoreOptions options) {
        PbArguments.checkNotNull(options, "options");
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setStore(Stores.KEY.getAddress(), key.store(options));
        storeBuilder.setStore(Stores.FINGERPRINTS_AND_SUBJECTS.getAddress(), fingerprintsAndSubjects.store());
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;
        // Computed once and cached: 31 * (31 * 1 + key hash) + list hash, so key hash 2 and list
        // hash 5 give 31 * 33 + 5 = 1028. Threads racing here compute the same number, so the
        // unsynchronised write only costs a repeated computation.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + key.hashCode();
            result = prime * result + fingerprintsAndSubjects.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof CertificateIssuanceControlSearchData)) {
            return false;
        } else {
            final CertificateIssuanceControlSearchData other = (CertificateIssuanceControlSearchData) obj;
            // Shortcut: when both hashes are already cached and they differ, the values cannot be
            // equal, so the field comparison is skipped; an uncached 0 on either side falls
            // through to the full comparison.
            if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
                return false;
            } else if (!key.equals(other.key)) {
                return false;
            } else if (!fingerprintsAndSubjects.equals(other.fingerprintsAndSubjects)) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public String toString() {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * The address strings are what store writes and restore reads, so renaming one makes stores
     * written before the change unreadable as this type.
     */
    private enum Stores implements PbStoreField {
        FINGERPRINTS_AND_SUBJECTS("fingerprintsAndSubjects"), KEY("key");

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

    public static final class Builder {
        public static Builder newInstance(CertificateIssuanceKey key,
            FingerprintAndSubjectList fingerprintsAndSubjects) {
            return new Builder(key, fingerprintsAndSubjects);
        }

        public static Builder copyOf(final CertificateIssuanceControlSearchData source) {
            return new Builder(source);
        }

        /**
         * Both addresses are required: a missing one throws a missing-address
         * PbRestorationException before anything is restored, and the nested restores of the key
         * and the list can throw as well.
         */
        public static Builder restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");
            final PbOptional<PbStore> keyStore = store.getStore(Stores.KEY.getAddress());
            if (!keyStore.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Stores.KEY.getAddress());
            }
            final PbOptional<PbStore> fingerprintsAndSubhectsStore = store
                .getStore(Stores.FINGERPRINTS_AND_SUBJECTS.getAddress());
            if (!fingerprintsAndSubhectsStore.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Stores.FINGERPRINTS_AND_SUBJECTS.getAddress());
            }
            Builder builder = newInstance(CertificateIssuanceKey.restore(keyStore.get(), options),
                FingerprintAndSubjectList.restore(fingerprintsAndSubhectsStore.get()));
            return builder;
        }

        private CertificateIssuanceKey key;

        private FingerprintAndSubjectList fingerprintsAndSubjects = FingerprintAndSubjectList
            .getEmptyInstance();

        /**
         * Unlike setKey, takes both arguments without null checks.
         */
        private Builder(CertificateIssuanceKey key, FingerprintAndSubjectList fingerprintsAndSubjects) {
            this.key = key;
            this.fingerprintsAndSubjects = fingerprintsAndSubjects;
        }

        private Builder(final CertificateIssuanceControlSearchData source) {
            PbArguments.checkNotNull(source, "source");
            key = source.key;
            fingerprintsAndSubjects = source.fingerprintsAndSubjects;
        }

        public CertificateIssuanceKey getKey() {
            return key;
        }

        public Builder setKey(CertificateIssuanceKey key) {
            PbArguments.checkNotNull(key, "key");
            this.key = key;
            return this;
        }

        public CertificateIssuanceControlSearchData build() {
            return new CertificateIssuanceControlSearchData(this);
        }

        public PbStore store(PbStoreOptions options) {
            return build().store(options);
        }

        /**
         * Builds a fresh value on every call and uses its hash, so the result tracks the builder's
         * current fields and nothing is cached between calls.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof Builder)) {
                return false;
            } else {
                final Builder other = (Builder) obj;
                // Two builders are equal exactly when the values they would build now are equal.
                return build().equals(other.build());
            }
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
