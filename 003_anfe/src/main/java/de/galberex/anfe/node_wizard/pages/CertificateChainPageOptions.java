/*
 * Holds one immutable wizard-page setting, a certificate chain, and converts it to and from a
 * Store. Instances come only from the nested Builder: newInstance starts from an empty chain,
 * copyOf and newBuilder start from an existing instance, and restore reads a Store back. store()
 * nests the chain's own Store under the "certificateChain" address, so restore(store()) goes back
 * through CryX509CertificateList.restore. Equality and hashing depend only on the chain, and
 * toString prints the stored form.
 */
package de.galberex.anfe.node_wizard.pages;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;

public final class CertificateChainPageOptions {

    /**
     * Built from a fresh builder, so its chain is the empty list; the same object is returned to
     * every caller of getDefaultInstance.
     */
    private static final CertificateChainPageOptions DEFAULT_INSTANCE = new CertificateChainPageOptions(Builder.newInstance());

    public static CertificateChainPageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static CertificateChainPageOptions restore(final Store store) {
        return Builder.restore(store).build();
    }

    private final CryX509CertificateList certificateChain;

    /**
     * Cached hash code, where 0 means not yet computed; it is not final, but because the chain is
     * final, any thread that computes it gets the same value.
     */
    private int hash;

    private CertificateChainPageOptions(final Builder builder) {
        super();
        Arguments.checkNotNull(builder, "builder");

        this.certificateChain = builder.certificateChain;
    }

    public CryX509CertificateList getCertificateChain() {
        return certificateChain;
    }

    public Store store() {
        final Store.Builder storeBuilder = Store.Builder.newInstance();
        // The chain is written as a nested store rather than a plain value, which is why
        // Builder.restore reads it back with getStore.
        storeBuilder.setStore(CertificateChainPageOptions.Stores.CERTIFICATE_CHAIN.getAddress(), this.certificateChain.store());
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;
        // A computed result of 0 looks the same as "not cached" and is then recomputed on every
        // call. With one field the result is 31 + chain hash, e.g. a chain hash of 5 gives 36; the
        // arithmetic wraps on int overflow.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + certificateChain.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        // same reference?
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CertificateChainPageOptions)) {
            return false;
        }
        CertificateChainPageOptions other = (CertificateChainPageOptions) obj;
        // Cached hashes are compared only when both sides already hold one; unequal hashes prove
        // unequal chains, so the list comparison is skipped without forcing a hash computation.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!certificateChain.equals(other.certificateChain)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    private enum Stores implements StoreField {
        CERTIFICATE_CHAIN("certificateChain");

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

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final CertificateChainPageOptions source) {
            return new Builder(source);
        }

        public static Builder restore(final Store store) {
            Arguments.checkNotNull(store, "store");

            final Builder builder = newInstance();
            {
                final Optional<Store> certificateChainStore = store.getStore(Stores.CERTIFICATE_CHAIN.getAddress());
                // Without the entry the builder keeps its empty-list default instead of failing,
                // so an empty Store restores to an instance equal to the default instance.
                if (certificateChainStore.isPresent()) {
                    builder.setCertificateChain(CryX509CertificateList.restore(certificateChainStore.get()));
                }
            }

            return builder;
        }

        /**
         * Never null, because setCertificateChain rejects null; build, store and hashCode
         * dereference it without checks.
         */
        private CryX509CertificateList certificateChain = CryX509CertificateList.getEmptyInstance();

        private Builder() {
            super();
        }

        private Builder(final CertificateChainPageOptions source) {
            super();
            Arguments.checkNotNull(source, "source");

            this.certificateChain = source.certificateChain;
        }

        public CryX509CertificateList getCertificateChain() {
            return certificateChain;
        }

        public Builder setCertificateChain(final CryX509CertificateList certificateChain) {
            Arguments.checkNotNull(certificateChain, "certificateChain");
            this.certificateChain = certificateChain;
            return this;
        }

        public CertificateChainPageOptions build() {
            return new CertificateChainPageOptions(this);
        }

        public Store store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builds a new options object on each call, so nothing is cached here and the value
            // follows the builder's current chain; changing a builder that is used as a hash key
            // changes its hash.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            // same reference?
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

}
