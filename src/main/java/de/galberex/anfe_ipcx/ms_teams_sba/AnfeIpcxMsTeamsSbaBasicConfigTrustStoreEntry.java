/*
 * Holds an immutable trust store entry with three optional parts: a PEM certificate, a PEM value
 * for the node id and a list of extra PEM certificates. It uses the same builder pattern as the
 * status class: the Builder starts with empty optionals, build hands them by reference to a new
 * instance, and newBuilder copies them back. store nests each present part as a sub-store under a
 * Stores address, and Builder.restore reads those addresses back, each part through its own
 * restore method. Unlike the status class, store takes no options, restore declares no checked
 * exception and the class does not implement PbToStoreConvertible.
 */
package de.galberex.anfe_ipcx.ms_teams_sba;

import de.galberex.anfe_ipcx.xzwo.cry.AnfeIpcxCryPem;
import de.galberex.anfe_ipcx.xzwo.cry.AnfeIpcxCryPemList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class AnfeIpcxMsTeamsSbaBasicConfigTrustStoreEntry {

    /**
     * Instance with all three parts empty, built from a fresh Builder.
     */
    private static final AnfeIpcxMsTeamsSbaBasicConfigTrustStoreEntry DEFAULT_INSTANCE = new AnfeIpcxMsTeamsSbaBasicConfigTrustStoreEntry(Builder.newInstance());

    public static AnfeIpcxMsTeamsSbaBasicConfigTrustStoreEntry getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shortcut for Builder.restore then build; parts missing from the store are left empty.
     */
    public static AnfeIpcxMsTeamsSbaBasicConfigTrustStoreEntry restore(PbStore pStore) {
        return Builder.restore(pStore).build();
    }

    /**
     * None of these is null when built from a Builder, which starts them empty and passes setter
     * arguments through PbArguments.checkNotNull; an empty optional means the part is absent.
     */
    private final PbOptional<AnfeIpcxCryPem> certificate;
    private final PbOptional<AnfeIpcxCryPem> msTeamsNodeId;
    private final PbOptional<AnfeIpcxCryPemList> extraCertificates;

    /**
     * Lazily computed hash where 0 means not yet computed, so an entry whose hash really is 0
     * recomputes it on every call.
     */
    private int hash;

    public AnfeIpcxMsTeamsSbaBasicConfigTrustStoreEntry(Builder pBuilder) {
        PbArguments.checkNotNull(pBuilder, "builder");

        this.certificate = pBuilder.certificate;
        this.msTeamsNodeId = pBuilder.msTeamsNodeId;
        this.extraCertificates = pBuilder.extraCertificates;
    }

    public PbOptional<AnfeIpcxCryPem> getCertificate() {
        return certificate;
    }

    public PbOptional<AnfeIpcxCryPem> getMsTeamsNodeId() {
        return msTeamsNodeId;
    }

    public PbOptional<AnfeIpcxCryPemList> getExtraCertificates() {
        return extraCertificates;
    }

    /**
     * Each present part is written as its own nested store at its Stores address; absent parts
     * leave no entry, which Builder.restore maps back to empty.
     */
    public PbStore store() {

        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (this.certificate.isPresent()) {
            storeBuilder.setStore(Stores.CERTIFICATE.getAddress(), this.certificate.get().store());
        }
        if (this.msTeamsNodeId.isPresent()) {
            storeBuilder.setStore(Stores.MS_TEAMS_NODE_ID.getAddress(), this.msTeamsNodeId.get().store());
        }
        if (this.extraCertificates.isPresent()) {
            storeBuilder.setStore(Stores.EXTRA_CERTIFICATES.getAddress(), this.extraCertificates.get().store());
        }

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Cached after the first nonzero result; the chain unrolls to 29791 + 961*h(certificate) +
     * 31*h(msTeamsNodeId) + h(extraCertificates), since 31^3 = 29791 and 31^2 = 961, with int
     * overflow wrapping around.
     */
    @Override
    public int hashCode() {
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.certificate.hashCode();
            result = prime * result + this.msTeamsNodeId.hashCode();
            result = prime * result + this.extraCertificates.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object pObj) {
        if (this == pObj) {
            return true;
        }
        if (!(pObj instanceof AnfeIpcxMsTeamsSbaBasicConfigTrustStoreEntry)) {
            return false;
        }

        final AnfeIpcxMsTeamsSbaBasicConfigTrustStoreEntry other = (AnfeIpcxMsTeamsSbaBasicConfigTrustStoreEntry) pObj;

        // Only two already-cached, different hashes prove inequality; otherwise the parts are
        // compared one by one.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }

        if (!this.certificate.equals(other.certificate)) {
            return false;
        }

        if (!this.msTeamsNodeId.equals(other.msTeamsNodeId)) {
            return false;
        }

        if (!this.extraCertificates.equals(other.extraCertificates)) {
            return false;
        }

        return true;
    }

    /**
     * Renders the store from store(), so the text shows only present parts.
     */
    @Override
    public String toString() {
        return store().toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(AnfeIpcxMsTeamsSbaBasicConfigTrustStoreEntry pSource) {
            return new Builder(pSource);
        }

        /**
         * Reads each address on its own; a missing nested store leaves that part empty, and
         * present ones are turned back into objects by AnfeIpcxCryPem.restore or
         * AnfeIpcxCryPemList.restore.
         */
        public static Builder restore(PbStore pStore) {
            PbArguments.checkNotNull(pStore, "store");

            final Builder builder = newInstance();

            final PbOptional<PbStore> certificate = pStore.getStore(Stores.CERTIFICATE.getAddress());
            if (certificate.isPresent()) {
                builder.setCertificate(AnfeIpcxCryPem.restore(certificate.get()));
            }

            final PbOptional<PbStore> msTeamsNodeId = pStore.getStore(Stores.MS_TEAMS_NODE_ID.getAddress());
            if (msTeamsNodeId.isPresent()) {
                builder.setMsTeamsNodeId(AnfeIpcxCryPem.restore(msTeamsNodeId.get()));
            }

            final PbOptional<PbStore> extraCertificates = pStore.getStore(Stores.EXTRA_CERTIFICATES.getAddress());
            if (extraCertificates.isPresent()) {
                builder.setExtraCertificates(AnfeIpcxCryPemList.restore(extraCertificates.get()));
            }

            return builder;
        }

        private PbOptional<AnfeIpcxCryPem> certificate;
        private PbOptional<AnfeIpcxCryPem> msTeamsNodeId;
        private PbOptional<AnfeIpcxCryPemList> extraCertificates;

        private Builder() {
            this.certificate = PbOptional.empty();
            this.msTeamsNodeId = PbOptional.empty();
            this.extraCertificates = PbOptional.empty();
        }

        /**
         * Takes the source's optionals by reference, so the builder starts equal to the source and
         * can be edited without touching it.
         */
        private Builder(AnfeIpcxMsTeamsSbaBasicConfigTrustStoreEntry pSource) {
            PbArguments.checkNotNull(pSource, "source");

            this.certificate = pSource.certificate;
            this.msTeamsNodeId = pSource.msTeamsNodeId;
            this.extraCertificates = pSource.extraCertificates;
        }

        public PbOptional<AnfeIpcxCryPem> getCertificate() {
            return certificate;
        }

        /**
         * An empty optional clears the part; null is refused by PbArguments.checkNotNull.
         */
        public Builder setCertificate(PbOptional<AnfeIpcxCryPem> pCertificate) {
            PbArguments.checkNotNull(pCertificate, "certificate");
            this.certificate = pCertificate;
            return this;
        }

        public Builder setCertificate(AnfeIpcxCryPem pCertificate) {
            return setCertificate(PbOptional.of(pCertificate));
        }

        public PbOptional<AnfeIpcxCryPem> getMsTeamsNodeId() {
            return msTeamsNodeId;
        }

        public Builder setMsTeamsNodeId(PbOptional<AnfeIpcxCryPem> pMsTeamsNodeId) {
            PbArguments.checkNotNull(pMsTeamsNodeId, "msTeamsNodeId");
            this.msTeamsNodeId = pMsTeamsNodeId;
            return this;
        }

        public Builder setMsTeamsNodeId(AnfeIpcxCryPem pMsTeamsNodeId) {
            return setMsTeamsNodeId(PbOptional.of(pMsTeamsNodeId));
        }

        public PbOptional<AnfeIpcxCryPemList> getExtraCertificates() {
            return extraCertificates;
        }

        public Builder setExtraCertificates(PbOptional<AnfeIpcxCryPemList> pExtraCertificates) {
            PbArguments.checkNotNull(pExtraCertificates, "extraCertificates");
            this.extraCertificates = pExtraCertificates;
            return this;
        }

        public Builder setExtraCertificates(AnfeIpcxCryPemList pExtraCertificates) {
            return setExtraCertificates(PbOptional.of(pExtraCertificates));
        }

        /**
         * Creates a new instance per call; setters replace fields rather than change them, so
         * instances built earlier keep their values.
         */
        public AnfeIpcxMsTeamsSbaBasicConfigTrustStoreEntry build() {
            return new AnfeIpcxMsTeamsSbaBasicConfigTrustStoreEntry(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Builds a fresh instance on each call, so builders hash and compare by the entry they
         * would produce and nothing is cached on the builder.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object pObj) {
            if (this == pObj) {
                return true;
            }
            if (!(pObj instanceof Builder)) {
                return false;
            }

            final Builder other = (Builder) pObj;

            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

    /**
     * store and restore both use these addresses, so renaming one makes stores written earlier
     * lose that part on restore.
     */
    private enum Stores implements PbStoreField {

        CERTIFICATE("certificate"),
        MS_TEAMS_NODE_ID("msTeamsNodeId"),
        EXTRA_CERTIFICATES("extraCertificates");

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
