/*
 * Holds an immutable pair: a certificate-and-private-key source selection and an ACME service
 * type. Instances are made only through the nested Builder, whose field defaults
 * (UPLOAD_CERTIFICATE, LETS_ENCRYPT) also form the shared default instance. store() writes both
 * values into a Store under the keys from Values, and toString prints that Store. newBuilder
 * copies an instance for changes, and toNodeWizardOptions hands the same two values to the
 * node-wizard page options builder. Equality and hashing compare both fields, and the hash is
 * cached lazily in a mutable field.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.base.Arguments;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;

public class CertificateAndPrivateKeySourceSelectionPageOptions {
    /**
     * Built from an untouched Builder, so it carries the Builder's field defaults;
     * getDefaultInstance returns this one shared object.
     */
    private static final CertificateAndPrivateKeySourceSelectionPageOptions DEFAULT_INSTANCE = new CertificateAndPrivateKeySourceSelectionPageOptions(
            Builder.newInstance());

    private final CertificateAndPrivateKeySourceSelection selection;
    private final AcmeServiceType acmeServiceType;
    /**
     * Cached hash code, where 0 means not yet computed; an instance whose computed hash is 0
     * recomputes it on every call.
     */
    private int hash;

    public static CertificateAndPrivateKeySourceSelectionPageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static CertificateAndPrivateKeySourceSelectionPageOptions restore(Store store) {
        return Builder.restore(store).build();
    }

    /**
     * Copies the builder's current values, so later setter calls on the same builder leave this
     * instance unchanged. Both fields are non-null because the builder's defaults are non-null and
     * its setters reject null.
     */
    private CertificateAndPrivateKeySourceSelectionPageOptions(Builder builder) {
        Arguments.checkNotNull(builder, "builder");
        selection = builder.selection;
        acmeServiceType = builder.acmeServiceType;
    }


    public CertificateAndPrivateKeySourceSelection getSelection() {
        return selection;
    }

    public AcmeServiceType getAcmeServiceType() {
        return acmeServiceType;
    }

    /**
     * Each field goes under its key from Values, and the resulting Store is also what toString
     * shows.
     */
    public Store store() {
        Store.Builder storeBuilder = Store.Builder.newInstance();
        storeBuilder.setValue(Values.SELECTION.getAddress(), selection);
        storeBuilder.setValue(Values.ACME_SERVICE_TYPE.getAddress(), acmeServiceType);
        return storeBuilder.build();
    }

    public de.galberex.anfe.node_wizard.pages.CertificateAndPrivateKeySourceSelectionPageOptions toNodeWizardOptions() {
        return de.galberex.anfe.node_wizard.pages.CertificateAndPrivateKeySourceSelectionPageOptions.Builder
                .newInstance()
                .setSelection(selection)
                .setAcmeServiceType(acmeServiceType)
                .build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Uses the usual 31-based combination, 31 * (31 * 1 + selection hash) + service type hash,
     * computed once and kept in hash unless the result is 0.
     */
    @Override
    public int hashCode() {
        int result = hash;

        if (result == 0) {
            final int prime = 31;

            result = 1;
            result = prime * result + selection.hashCode();
            result = prime * result + acmeServiceType.hashCode();

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof CertificateAndPrivateKeySourceSelectionPageOptions)) {
            return false;
        }

        CertificateAndPrivateKeySourceSelectionPageOptions other = (CertificateAndPrivateKeySourceSelectionPageOptions)obj;

        // Equal objects must have equal hashes, so two cached hashes that differ prove inequality
        // without a field comparison; an uncached hash of 0 on either side skips this shortcut.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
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


    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(CertificateAndPrivateKeySourceSelectionPageOptions source) {
            return new Builder(source);
        }

        /**
         * Rejects a null store and returns a builder holding the same defaults as newInstance.
         */
        public static Builder restore(Store store) {
            Arguments.checkNotNull(store, "store");

            Builder builder = newInstance();

            return builder;
        }


        /**
         * Defaults used by newInstance, and therefore by the default instance and by restore.
         */
        private CertificateAndPrivateKeySourceSelection selection = CertificateAndPrivateKeySourceSelection.UPLOAD_CERTIFICATE;
        private AcmeServiceType acmeServiceType = AcmeServiceType.LETS_ENCRYPT;

        private Builder() {
        }

        /**
         * Takes over both fields of an existing instance, so a later build without changes yields
         * an equal object.
         */
        private Builder(CertificateAndPrivateKeySourceSelectionPageOptions source) {
            Arguments.checkNotNull(source, "source");
            selection = source.selection;
            acmeServiceType = source.acmeServiceType;
        }

        public CertificateAndPrivateKeySourceSelection getSelection() {
            return selection;
        }

        public Builder setSelection(CertificateAndPrivateKeySourceSelection selection) {
            Arguments.checkNotNull(selection, "selection");
            this.selection = selection;
            return this;
        }

        public AcmeServiceType getAcmeServiceType() {
            return acmeServiceType;
        }

        public Builder setAcmeServiceType(AcmeServiceType acmeServiceType) {
            Arguments.checkNotNull(acmeServiceType, "acmeServiceType");
            this.acmeServiceType = acmeServiceType;
            return this;
        }


        public CertificateAndPrivateKeySourceSelectionPageOptions build() {
            return new CertificateAndPrivateKeySourceSelectionPageOptions(this);
        }


        public Store store() {
            return build().store();
        }

        /**
         * Builds a temporary instance so that a builder hashes like the options it would produce;
         * two builders holding the same values give the same hash.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        /**
         * Builders compare by the options they would build rather than by identity, which keeps
         * this consistent with hashCode above.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof Builder)) {
                return false;
            }

            Builder other = (Builder)obj;

            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

    /**
     * Store keys used by store(); changing a key string changes the layout of the stored data.
     */
    private static enum Values implements StoreField {
        SELECTION("selection"),
        ACME_SERVICE_TYPE("acmeServiceType");

        private final StoreAddress address;

        private Values(String address) {
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {
            return address;
        }

    }

    private static enum Stores implements StoreField {
        ;

        private final StoreAddress address;

        private Stores(String address) {
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {
            return address;
        }

    }

}
