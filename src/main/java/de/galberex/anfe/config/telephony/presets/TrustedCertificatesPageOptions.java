/*
 * Holds the settings for a trusted certificates page, an activation flag and a list of X.509
 * certificates, as an immutable value that is built only through its nested Builder. store()
 * writes the flag as a value under the Values key and the list as a nested sub-store under the
 * Stores key. Builder.restore() reads both back, and anything that is absent keeps the builder
 * default. Instances cache their hash code, while the builder's hashCode, equals and toString
 * compare or print a freshly built snapshot.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;

public final class TrustedCertificatesPageOptions {

    /**
     * Built from an untouched builder, so it is not activated and has an empty certificate list.
     */
    private static final TrustedCertificatesPageOptions DEFAULT_INSTANCE = new TrustedCertificatesPageOptions(TrustedCertificatesPageOptions.Builder.newInstance());

    public static TrustedCertificatesPageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static TrustedCertificatesPageOptions restore(final PbStore store) {
        return TrustedCertificatesPageOptions.Builder.restore(store).build();
    }

    /**
     * Values holds the key for plain entries and Stores the key for nested stores. Each constant
     * builds its address once.
     */
    private enum Values implements PbStoreField {

        ACTIVATED("activated");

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

    private enum Stores implements PbStoreField {

        TRUSTED_CERTIFICATES("trustedCertificates");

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

    private final boolean activated;
    private final CryX509CertificateList trustedCertificates;
    /**
     * Zero means not computed yet. A computed 0 is only recomputed on the next call.
     */
    private int hash;

    private TrustedCertificatesPageOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        activated = builder.activated;
        trustedCertificates = builder.trustedCertificates;
    }

    public boolean isActivated() {
        return activated;
    }

    public CryX509CertificateList getTrustedCertificates() {
        return trustedCertificates;
    }

    /**
     * The flag is always written, but the certificate list only when it is not empty. Restoring
     * turns a missing sub-store back into the empty default, so an empty list survives the round
     * trip.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValueBool(Values.ACTIVATED.getAddress(), activated);

        if (!trustedCertificates.isEmpty()) {
            storeBuilder.setStore(Stores.TRUSTED_CERTIFICATES.getAddress(), trustedCertificates.store());
        }

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    public int hashCode() {
        int result = hash;

        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + Booleans.hashCode(activated);
            result = prime * result + trustedCertificates.hashCode();
            hash = result;
        }

        return result;
    }

    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof TrustedCertificatesPageOptions)) {
            return false;
        }

        final TrustedCertificatesPageOptions other = (TrustedCertificatesPageOptions) obj;

        // When both hashes are cached and differ, the objects cannot be equal. Otherwise the flag
        // and then the list decide.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        } else if (activated != other.activated) {
            return false;
        } else if (!trustedCertificates.equals(other.trustedCertificates)) {
            return false;
        }

        return true;

    }

    /**
     * Shows the same entries that store() writes.
     */
    public String toString() {
        return store().toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final TrustedCertificatesPageOptions source) {
            return new Builder(source);
        }

        /**
         * A missing flag stays false and a missing certificate sub-store leaves the empty list.
         * For example, an empty store restores to an instance equal to the default instance.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            final PbOptional<Boolean> activated = store.getValueBool(Values.ACTIVATED.getAddress());
            if (activated.isPresent()) {
                builder.setActivated(activated.get());
            }

            final PbOptional<PbStore> trustedCertificatesStore = store.getStore(Stores.TRUSTED_CERTIFICATES.getAddress());
            if (trustedCertificatesStore.isPresent()) {
                // The nested store is turned back into a list by CryX509CertificateList.restore.
                builder.setTrustedCertificates(CryX509CertificateList.restore(trustedCertificatesStore.get()));
            }

            return builder;
        }

        private boolean activated;
        private CryX509CertificateList trustedCertificates;

        /**
         * Defaults are not activated and the shared empty list, and both the default instance and
         * restore() start from them.
         */
        private Builder() {
            activated = false;
            trustedCertificates = CryX509CertificateList.getEmptyInstance();
        }

        /**
         * Takes the source's certificate list object as it is, rather than rebuilding it.
         */
        private Builder(final TrustedCertificatesPageOptions source) {
            PbArguments.checkNotNull(source, "source");
            activated = source.activated;
            trustedCertificates = source.trustedCertificates;
        }

        public boolean isActivated() {
            return activated;
        }

        public Builder setActivated(final boolean activated) {
            this.activated = activated;
            return this;
        }

        public CryX509CertificateList getTrustedCertificates() {
            return trustedCertificates;
        }

        /**
         * Null is rejected here. An empty list is allowed, and store() then leaves the sub-store
         * out.
         */
        public Builder setTrustedCertificates(final CryX509CertificateList trustedCertificates) {
            PbArguments.checkNotNull(trustedCertificates, "trustedCertificates");
            this.trustedCertificates = trustedCertificates;
            return this;
        }

        public TrustedCertificatesPageOptions build() {
            return new TrustedCertificatesPageOptions(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Each call builds a new instance, so the results follow the builder's current contents
         * and change after any setter.
         */
        public int hashCode() {
            return build().hashCode();
        }

        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof Builder)) {
                return false;
            }

            final Builder other = (Builder) obj;

            return build().equals(other.build());
        }

        public String toString() {
            return build().toString();
        }
    }

}
