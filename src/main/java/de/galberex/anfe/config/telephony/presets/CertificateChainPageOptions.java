/*
 * Holds whether the certificate chain page is shown and which X.509 chain it carries, as an
 * immutable value made through its nested Builder. store writes both fields under fixed addresses
 * from the Values and Stores enums, and restore reads those same addresses back through a builder,
 * so the two sides must keep matching keys. A new builder starts hidden with the empty chain, and
 * build copies the builder's current fields into a new instance. equals and hashCode compare both
 * fields, and the hash is cached on the instance after first use.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;

/**
 * Immutable options for the certificate chain page: visibility and the chain. Defaults are hidden
 * with an empty chain.
 */
public final class CertificateChainPageOptions {
    /**
     * Built from a fresh builder, so it takes the builder's field defaults, hidden with the empty
     * chain, and is shared by every caller of getDefaultInstance.
     */
    private static final CertificateChainPageOptions DEFAULT_INSTANCE = new CertificateChainPageOptions(
            Builder.newInstance());

    private final boolean visible;
    private final CryX509CertificateList certificateChain;
    /**
     * Lazily cached hash code; zero means not yet computed.
     */
    private int hash;

    public static CertificateChainPageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static CertificateChainPageOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Fields are read from the builder once, so later builder changes do not reach this instance;
     * the chain is never null because the builder starts with the empty list and its setter
     * rejects null.
     */
    private CertificateChainPageOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        visible = builder.visible;
        certificateChain = builder.certificateChain;
    }

    public boolean isVisible() {
        return visible;
    }

    public CryX509CertificateList getCertificateChain() {
        return certificateChain;
    }

    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The flag is written even when false, so a stored default instance still holds a visible
        // entry.
        storeBuilder.setValueBool(Values.VISIBLE.getAddress(), visible);
        // The chain is nested as its own store under certificateChain, and restore reads it back
        // from that same address.
        storeBuilder.setStore(Stores.CERTIFICATE_CHAIN.getAddress(), certificateChain.store());
        return storeBuilder.build();
    }

    /**
     * Only the chain is passed on; the visible flag does not reach the node wizard options.
     */
    public de.galberex.anfe.config.telephony.presets.CertificateChainPageOptions toNodeWizardOptions() {
        // The result comes from a fresh builder, so its visible flag is false whatever this
        // instance holds; for example a visible page with three certificates yields a hidden page
        // with those three certificates.
        return de.galberex.anfe.config.telephony.presets.CertificateChainPageOptions.Builder
                .newInstance()
                .setCertificateChain(certificateChain)
                .build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;

        // A computed hash that is itself zero cannot be told apart from the not-yet-computed
        // state, so for such a value the fields are hashed again on every call.
        if (result == 0) {
            final int prime = 31;

            result = 1;
            result = prime * result + Booleans.hashCode(visible);
            result = prime * result + certificateChain.hashCode();

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof CertificateChainPageOptions)) {
            return false;
        }

        CertificateChainPageOptions other = (CertificateChainPageOptions)obj;

        // Differing cached hashes prove inequality early; zero means not yet cached and is
        // skipped.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }

        if (visible != other.visible) {
            return false;
        }

        // Reached only when the flags match; the chain comparison is left to the list's own
        // equals.
        if (!certificateChain.equals(other.certificateChain)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }


    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(CertificateChainPageOptions source) {
            return new Builder(source);
        }

        /**
         * Each missing entry keeps its builder default, so an empty store restores the default
         * instance.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();

            // An absent flag leaves the builder's false in place.
            PbOptional<Boolean> visible = store.getValueBool(Values.VISIBLE.getAddress());
            if (visible.isPresent()) {
                builder.setVisible(visible.get());
            }
            PbOptional<PbStore> certificateChainStore = store.getStore(Stores.CERTIFICATE_CHAIN.getAddress());
            if (certificateChainStore.isPresent()) {
                // A chain present in the store replaces the empty default list.
                builder.setCertificateChain(CryX509CertificateList.restore(certificateChainStore.get()));
            }

            return builder;
        }


        private boolean visible = false;
        private CryX509CertificateList certificateChain = CryX509CertificateList.getEmptyInstance();

        private Builder() {
        }

        /**
         * Copies the source's field references, so a builder from newBuilder builds an instance
         * equal to its source until a setter is called.
         */
        private Builder(CertificateChainPageOptions source) {
            PbArguments.checkNotNull(source, "source");
            visible = source.visible;
            certificateChain = source.certificateChain;
        }

        public boolean isVisible() {
            return visible;
        }

        public Builder setVisible(boolean visible) {
            this.visible = visible;
            return this;
        }

        public CryX509CertificateList getCertificateChain() {
            return certificateChain;
        }

        public Builder setCertificateChain(CryX509CertificateList certificateChain) {
            // No chain is expressed as the empty list, never as null, which keeps hashCode and
            // equals free of null checks.
            PbArguments.checkNotNull(certificateChain, "certificateChain");
            this.certificateChain = certificateChain;
            return this;
        }


        public CertificateChainPageOptions build() {
            return new CertificateChainPageOptions(this);
        }


        public PbStore store() {
            // Builds a throwaway instance on each call, so the store always reflects the builder's
            // current state.
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builds a fresh instance per call, so the hash follows the builder's current state;
            // do not keep a builder as a hash key while changing it.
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

            Builder other = (Builder)obj;

            // Builders are equal when the instances they would build are equal, even when they are
            // different objects; each call builds from both builders.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

    /**
     * Holds the addresses of plain values; changing a string changes the key, and stores written
     * under the old key no longer restore that field.
     */
    private static enum Values implements PbStoreField {
        VISIBLE("visible")
        ;

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            // Each constant's address is created once, when the enum is initialized, and is then
            // shared by every read and write.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

    /**
     * Holds the addresses of nested stores, read and written by store and restore; the same rule
     * about changing a key applies here as for Values.
     */
    private static enum Stores implements PbStoreField {
        CERTIFICATE_CHAIN("certificateChain")
        ;

        private final PbStoreAddress address;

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
