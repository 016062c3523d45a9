/*
 * Holds two immutable wizard-page choices, a CertificateAndPrivateKeySourceSelection and an
 * AcmeServiceType, and converts them to and from a PbStore. Instances come only from the nested
 * Builder: newInstance starts from the field defaults, copyOf and newBuilder copy an existing
 * instance, and restore parses each stored value with that type's fromString. store() writes both
 * fields as flat values under the addresses in Values. Equality, hashing and toString are all
 * derived from the two fields.
 */
package de.galberex.anfe.node_wizard.pages;

import de.galberex.anfe.config.telephony.presets.AcmeServiceType;
import de.galberex.anfe.config.telephony.presets.CertificateAndPrivateKeySourceSelection;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class CertificateAndPrivateKeySourceSelectionPageOptions {

    /**
     * Built from a fresh builder, so it holds UPLOAD_CERTIFICATE and LETS_ENCRYPT.
     */
    private static final CertificateAndPrivateKeySourceSelectionPageOptions DEFAULT_INSTANCE = new CertificateAndPrivateKeySourceSelectionPageOptions(Builder.newInstance());

    public static CertificateAndPrivateKeySourceSelectionPageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static CertificateAndPrivateKeySourceSelectionPageOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private final CertificateAndPrivateKeySourceSelection selection;

    /**
     * This class has no getter for it; it can be read through newBuilder().getAcmeServiceType() or
     * from store().
     */
    private final AcmeServiceType acmeServiceType;

    /**
     * Cached hash code, where 0 means not yet computed; since both fields are final, every
     * computation yields the same value.
     */
    private int hash;

    private CertificateAndPrivateKeySourceSelectionPageOptions(final Builder builder) {
        super();
        PbArguments.checkNotNull(builder, "builder");

        this.selection = builder.selection;
        this.acmeServiceType = builder.acmeServiceType;
    }

    public CertificateAndPrivateKeySourceSelection getSelection() {
        return selection;
    }

    /**
     * Writes both fields as plain values under "selection" and "acmeServiceType".
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(CertificateAndPrivateKeySourceSelectionPageOptions.Values.SELECTION.getAddress(), this.selection);
        storeBuilder.setValue(CertificateAndPrivateKeySourceSelectionPageOptions.Values.ACME_SERVICE_TYPE.getAddress(), this.acmeServiceType);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;
        // The result is (31 + selection hash) * 31 + service hash; with hashes 2 and 3: 31 + 2 =
        // 33, 33 * 31 = 1023, 1023 + 3 = 1026. A result of 0 is recomputed on every call, and
        // overflow wraps.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + selection.hashCode();
            result = prime * result + acmeServiceType.hashCode();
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
        if (!(obj instanceof CertificateAndPrivateKeySourceSelectionPageOptions)) {
            return false;
        }
        CertificateAndPrivateKeySourceSelectionPageOptions other = (CertificateAndPrivateKeySourceSelectionPageOptions) obj;
        // Cached hashes are compared only when both sides have computed one; a difference proves
        // inequality without comparing the fields.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!selection.equals(other.selection)) {
            return false;
        }
        if (!acmeServiceType.equals(other.acmeServiceType)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * Declares no constants; both fields are flat values and are addressed through Values instead.
     */
    private enum Stores implements PbStoreField {
        ;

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

    /**
     * These addresses are shared by store() and Builder.restore; changing one of the strings means
     * values written under the old name are no longer found and the defaults are used.
     */
    private enum Values implements PbStoreField {
        SELECTION("selection"),
        ACME_SERVICE_TYPE("acmeServiceType");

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

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final CertificateAndPrivateKeySourceSelectionPageOptions source) {
            return new Builder(source);
        }

        /**
         * An absent or unreadable key leaves the matching default in place.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();
            // The result of getValue goes straight to fromString, which decides absence and parse
            // failure; only a present result replaces the default.
            final PbOptional<CertificateAndPrivateKeySourceSelection> selection =
                CertificateAndPrivateKeySourceSelection.fromString(store.getValue(Values.SELECTION.getAddress()));
            if (selection.isPresent()) {
                builder.setSelection(selection.get());
            }
            // Each field is parsed independently, so a missing or unparseable selection does not
            // stop acmeServiceType from being restored, and the reverse.
            final PbOptional<AcmeServiceType> acmeServiceType =
                AcmeServiceType.fromString(store.getValue(Values.ACME_SERVICE_TYPE.getAddress()));
            if (acmeServiceType.isPresent()) {
                builder.setAcmeServiceType(acmeServiceType.get());
            }

            return builder;
        }

        /**
         * These defaults are what getDefaultInstance and restore of an empty store produce.
         */
        private CertificateAndPrivateKeySourceSelection selection = CertificateAndPrivateKeySourceSelection.UPLOAD_CERTIFICATE;

        private AcmeServiceType acmeServiceType = AcmeServiceType.LETS_ENCRYPT;

        private Builder() {
            super();
        }

        /**
         * Copies both fields so the builder starts equal to the source; later setter calls do not
         * affect the source.
         */
        private Builder(final CertificateAndPrivateKeySourceSelectionPageOptions source) {
            super();
            PbArguments.checkNotNull(source, "source");

            this.selection = source.selection;
            this.acmeServiceType = source.acmeServiceType;
        }

        public CertificateAndPrivateKeySourceSelection getSelection() {
            return selection;
        }

        public Builder setSelection(final CertificateAndPrivateKeySourceSelection selection) {
            // Null is rejected here and in setAcmeServiceType, which lets hashCode and equals
            // dereference both fields without null checks.
            PbArguments.checkNotNull(selection, "selection");
            this.selection = selection;
            return this;
        }

        public AcmeServiceType getAcmeServiceType() {
            return acmeServiceType;
        }

        public Builder setAcmeServiceType(final AcmeServiceType acmeServiceType) {
            PbArguments.checkNotNull(acmeServiceType, "acmeServiceType");
            this.acmeServiceType = acmeServiceType;
            return this;
        }

        public CertificateAndPrivateKeySourceSelectionPageOptions build() {
            return new CertificateAndPrivateKeySourceSelectionPageOptions(this);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builds a new options object on each call, so the hash follows the builder's current
            // fields and is not cached; changing a builder that is used as a hash key changes its
            // hash.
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
