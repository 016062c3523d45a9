package de.galberex.anfe.crypt;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.crypt.xzwo_additions.cert.CertSigningRequestExt;

/**
 *  {@code GetCsrInfoResponseData} is a response to
 * {@code GetCsrInfoRequestData}.
 *
 * @see GetCsrInfoRequestData
 */
public final class GetCsrInfoResponseData {

    /**
     * Returns the shared instance whose CSR information is the default CertSigningRequestExt
     * instance.
     */
    public static GetCsrInfoResponseData getDefaultInstance() {
        return mDEFAULT_INSTANCE;
    }

    /**
     * Lenient: an absent csrInfo field produces the default CSR information instead of an
     * exception.
     */
    public static GetCsrInfoResponseData restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Copies the builder's reference; the builder's setter has already rejected null.
     */
    private GetCsrInfoResponseData(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        mCsrInfo = builder.mCsrInfo;
    }

    /**
     * Returns the certificate signing request information. The instance is never {@code null}.
     *
     * @return The certificate signing request information. The instance is never {@code null}.
     */
    public CertSigningRequestExt getCsrInfo() {
        return mCsrInfo;
    }

    /**
     * Writes the CSR information as a nested store under "csrInfo", which restore reads back.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setStore(Stores.CSR_INFO.getAddress(), mCsrInfo.store());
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
        // One-field 31-based hash: 31 + the field's hash. It is recomputed on every call, unlike
        // the request class.
        final int prime = 31;
        int result = 1;
        Object value;
        
        value = mCsrInfo;
        result = prime * result + ((value == null) ? 0 : value.hashCode());
        
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj instanceof GetCsrInfoResponseData) {
            GetCsrInfoResponseData other = (GetCsrInfoResponseData) obj;
            
            Object value;
            Object valueOther;
            
            value = mCsrInfo;
            // Compares only the CSR information; the null branch is defensive because the builder
            // never holds null.
            valueOther = other.mCsrInfo;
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
        return this.store().toString();
    }

    /**
     * The enum Stores represents all names of store fields.
     */
    private enum Stores implements PbStoreField {

        /** The certificate signing request information. */
        CSR_INFO("csrInfo");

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

    /** The default instance of {@code GetCsrInfoResponseData}. */
    private static final GetCsrInfoResponseData mDEFAULT_INSTANCE = new GetCsrInfoResponseData(Builder.newInstance());

    /** The certificate signing request information. The instance is never {@code null}. */
    private final CertSigningRequestExt mCsrInfo;

    /**
     * {@code Builder} builds a response to {@code GetCsrInfoRequestData}.
     *
     * @see GetCsrInfoRequestData
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(GetCsrInfoResponseData source) {
            return new Builder(source);
        }

        /**
         * Starts from defaults and overrides only the fields that are present, so an empty store
         * restores to the default instance.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            
            Builder builder;
            builder = newInstance();
            
            PbOptional<PbStore> storeField;
            
            storeField = store.getStore(Stores.CSR_INFO.getAddress());
            if (storeField.isPresent()) {
                builder.setCsrInfo(CertSigningRequestExt.restore(storeField.get()));
            }
            
            return builder;
        }

        /**
         * Initialises to the default instance so the field is never null before a setter is
         * called.
         */
        private Builder() {
            mCsrInfo = CertSigningRequestExt.getDefaultInstance();
        }

        /**
         * Shares the source's reference to the CSR information.
         */
        private Builder(GetCsrInfoResponseData source) {
            PbArguments.checkNotNull(source, "source");
            mCsrInfo = source.mCsrInfo;
        }

        /**
         * Returns the certificate signing request information. The instance is never {@code null}.
         *
         * @return The certificate signing request information. The instance is never {@code null}.
         */
        public CertSigningRequestExt getCsrInfo() {
            return mCsrInfo;
        }

        /**
         * Sets the certificate signing request information.
         *
         * @param csrInfo
         *          The certificate signing request information. The instance is not {@code null}.
         *          Default is the default {@code CertSigningRequestExt} instance.
         *
         * @return This instance.
         */
        public Builder setCsrInfo(CertSigningRequestExt csrInfo) {
            PbArguments.checkNotNull(csrInfo, "csrInfo");
            mCsrInfo = csrInfo;
            return this;
        }

        /**
         * Builds a response to {@code GetCsrInfoRequestData}.
         *
         * @return
         *          A new instance of {@code GetCsrInfoResponseData}.
         */
        public GetCsrInfoResponseData build() {
            return new GetCsrInfoResponseData(this);
        }


        /**
         * Shortcut method for {@code this.build().store()}.
         *
         * @return The result of {@code this.build().store()}.
         */
        public final PbStore store() {
            return build().store();
        }


        @Override
        public final int hashCode() {
           // Builds a new instance for each hash, so the value changes when the builder is
           // changed.
           return build().hashCode();
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if (obj instanceof Builder) {
                Builder other = (Builder) obj;
                // Builders are compared by the instances they would build.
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

        /** The certificate signing request information. */
        private CertSigningRequestExt mCsrInfo;
    }
}
