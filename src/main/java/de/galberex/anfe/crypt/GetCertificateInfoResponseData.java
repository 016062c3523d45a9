package de.galberex.anfe.crypt;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.crypt.xzwo_additions.cert.CertCertificateExt;

/**
 *  {@code GetCertificateInfoResponseData} is a response to
 * {@code GetCertificateInfoRequestData}.
 *
 * @see GetCertificateInfoRequestData
 */
public final class GetCertificateInfoResponseData {

    /**
     * Returns the shared instance built from an empty builder, whose certificate information is
     * the default CertCertificateExt instance.
     */
    public static GetCertificateInfoResponseData getDefaultInstance() {
        return mDEFAULT_INSTANCE;
    }

    /**
     * Never fails on a missing field: an absent certificateInfo entry leaves the default
     * CertCertificateExt in place.
     */
    public static GetCertificateInfoResponseData restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Copies the builder's reference, so later changes to the builder do not affect this instance.
     */
    private GetCertificateInfoResponseData(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        mCertificateInfo = builder.mCertificateInfo;
    }

    /**
     * Returns the certificate information. The instance is never {@code null}.
     *
     * @return The certificate information. The instance is never {@code null}.
     */
    public CertCertificateExt getCertificateInfo() {
        return mCertificateInfo;
    }

    /**
     * Writes the certificate information as a nested store under the address "certificateInfo";
     * restore reads the same address back.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setStore(Stores.CERTIFICATE_INFO.getAddress(), mCertificateInfo.store());
        return storeBuilder.build();
    }

    /**
     * Returns a builder with same values.
     *
     * @return A builder with same values.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-based scheme with one field, so the result is 31 + the field's hash,
        // e.g. 31 + 7 = 38 for a field hash of 7.
        final int prime = 31;
        int result = 1;
        Object value;
        
        value = mCertificateInfo;
        result = prime * result + ((value == null) ? 0 : value.hashCode());
        
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj instanceof GetCertificateInfoResponseData) {
            GetCertificateInfoResponseData other = (GetCertificateInfoResponseData) obj;
            
            Object value;
            Object valueOther;
            
            value = mCertificateInfo;
            valueOther = other.mCertificateInfo;
            if (!((value == valueOther) || ((value != null) && value.equals(valueOther)))) {
                return false;
            }
            
        } else {
            return false;
        }
        
        return true;
    }

    /** @return A human readable String representation. */
    @Override
    public String toString() {
        // The text form is the store form, so it shows exactly what would be serialised.
        return this.store().toString();
    }

    /**
     * The enum Stores represents all names of store fields.
     */
    private enum Stores implements PbStoreField {

        /** The certificate information. */
        CERTIFICATE_INFO("certificateInfo");

        /**
         * The constructor of {@code Stores}.
         *
         * @param address
         *          The path to the field. The instance is not {@code null}.
         */
        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            
            mAddress = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            
            return mAddress;
        }

        /** The path to the field. */
        private final PbStoreAddress mAddress;
    }

    /** The default instance of {@code GetCertificateInfoResponseData}. */
    private static final GetCertificateInfoResponseData mDEFAULT_INSTANCE = new GetCertificateInfoResponseData(Builder.newInstance());

    /** The certificate information. The instance is never {@code null}. */
    private final CertCertificateExt mCertificateInfo;

    /**
     * {@code Builder} builds a response to {@code GetCertificateInfoRequestData}.
     *
     * @see GetCertificateInfoRequestData
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(GetCertificateInfoResponseData source) {
            return new Builder(source);
        }

        /**
         * Starts from a default builder and overrides only the fields that are present, so a
         * missing entry is treated as the default rather than as an error.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            
            Builder builder;
            builder = newInstance();
            
            PbOptional<PbStore> storeField;
            
            storeField = store.getStore(Stores.CERTIFICATE_INFO.getAddress());
            if (storeField.isPresent()) {
                builder.setCertificateInfo(CertCertificateExt.restore(storeField.get()));
            }
            
            return builder;
        }

        /**
         * Starts from the default CertCertificateExt, so a builder is never in a null state even
         * if no setter is called.
         */
        private Builder() {
            mCertificateInfo = CertCertificateExt.getDefaultInstance();
        }

        /**
         * Shares the source's field reference rather than copying the value.
         */
        private Builder(GetCertificateInfoResponseData source) {
            PbArguments.checkNotNull(source, "source");
            mCertificateInfo = source.mCertificateInfo;
        }

        /**
         * Returns the certificate information. The instance is never {@code null}.
         *
         * @return The certificate information. The instance is never {@code null}.
         */
        public CertCertificateExt getCertificateInfo() {
            return mCertificateInfo;
        }

        /**
         * Sets the certificate information.
         *
         * @param certificateInfo
         *          The certificate information. The instance is not {@code null}.
         *          Default is the default {@code CertCertificateExt} instance.
         *
         * @return This instance.
         */
        public Builder setCertificateInfo(CertCertificateExt certificateInfo) {
            PbArguments.checkNotNull(certificateInfo, "certificateInfo");
            mCertificateInfo = certificateInfo;
            return this;
        }

        /**
         * Builds a response to {@code GetCertificateInfoRequestData}.
         *
         * @return
         *          A new instance of {@code GetCertificateInfoResponseData}.
         */
        public GetCertificateInfoResponseData build() {
            return new GetCertificateInfoResponseData(this);
        }


        /**
         * Shortcut method for {@code this.build().store()}.
         *
         * @return The result of {@code this.build().store()}.
         */
        public final PbStore store() {
            return build().store();
        }


        /**
         * Builds a new instance on each call, so hashing a builder costs one build; the hash
         * changes whenever the builder is changed.
         */
        @Override
        public final int hashCode() {
           return build().hashCode();
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if (obj instanceof Builder) {
                Builder other = (Builder) obj;
                // Two builders are equal when the instances they would build are equal, not when
                // they are the same object.
                return build().equals(other.build());
            } else {
                return false;
            }
        }

        /** @return A human readable String representation. */
        @Override
        public final String toString() {
            return build().toString();
        }

        /** The certificate information. The instance is never {@code null}. */
        private CertCertificateExt mCertificateInfo;
    }
}
