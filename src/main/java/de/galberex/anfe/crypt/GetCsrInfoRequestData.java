package de.galberex.anfe.crypt;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cry.x509.CryX509Csr;

/**
 *  {@code GetCsrInfoRequestData} is a request to the certificate signing request information.
 */
public final class GetCsrInfoRequestData {

    /**
     * Unlike the response classes, this throws when the csr field is missing, because the request
     * has no default instance.
     */
    public static GetCsrInfoRequestData restore(final PbStore store)
            throws PbRestorationException
    {
        return Builder.restore(store).build();
    }

    /**
     * Takes the builder's CSR reference; the builder has already rejected null, so the field is
     * never null.
     */
    private GetCsrInfoRequestData(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        mCsr = builder.mCsr;
    }

    /**
     * Returns the certificate signing request. The instance is never {@code null}.
     *
     * @return The certificate signing request. The instance is never {@code null}.
     */
    public CryX509Csr getCsr() {
        return mCsr;
    }

    /**
     * Writes the CSR as a nested store under "csr", the address that restore requires.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setStore(Stores.CSR.getAddress(), mCsr.store());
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
        // Lazily caches the hash in mHash. A computed hash of 0 is not cached and is recomputed on
        // each call, which gives the same result.
        int result = mHash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            Object value;
            
            value = mCsr;
            result = prime * result + ((value == null) ? 0 : value.hashCode());
            
            mHash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj instanceof GetCsrInfoRequestData) {
            GetCsrInfoRequestData other = (GetCsrInfoRequestData) obj;

            // Two cached hashes that differ prove inequality without comparing the CSRs; a 0 on
            // either side means the hash has not been computed yet, so the shortcut is skipped.
            if ((mHash != 0) && (other.mHash != 0) && (mHash != other.mHash)) {
                return false;
            }
            
            Object value;
            Object valueOther;
            
            value = mCsr;
            valueOther = other.mCsr;
            // The full comparison is still needed when the hashes match, because equal hashes do
            // not imply equal CSRs.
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

        /** The certificate signing request. */
        CSR("csr");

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

    /** The certificate signing request. The instance is never {@code null}. */
    private final CryX509Csr mCsr;

    /**
     * {@code Builder} builds a request to the certificate signing request information.
     *
     * @see GetCsrInfoRequestData
     */
    public static final class Builder {

        /**
         * Requires the CSR up front, since this class has no default value for it.
         */
        public static Builder newInstance(CryX509Csr csr) {
            return new Builder(csr);
        }

        public static Builder copyOf(GetCsrInfoRequestData source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store)
                throws PbRestorationException
        {
            PbArguments.checkNotNull(store, "store");

            PbOptional<PbStore> storeField;

            storeField = store.getStore(Stores.CSR.getAddress());
            // A missing csr field is an error, not a default; the exception names the missing
            // address.
            if (!storeField.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Stores.CSR.getAddress());
            }

            // CryX509Csr.restore may itself fail on malformed content, and that failure reaches
            // the caller.
            Builder builder = newInstance(CryX509Csr.restore(storeField.get()));
            return builder;

        }

        /**
         * Goes through setCsr so the non-null check also applies at construction.
         */
        private Builder(CryX509Csr csr) {
            setCsr(csr);
        }

        private Builder(GetCsrInfoRequestData source) {
            PbArguments.checkNotNull(source, "source");
            mCsr = source.mCsr;
        }

        /**
         * Returns the certificate signing request. The instance is never {@code null}.
         *
         * @return The certificate signing request. The instance is never {@code null}.
         */
        public CryX509Csr getCsr() {
            return mCsr;
        }

        /**
         * Sets the certificate signing request.
         *
         * @param csr
         *          The certificate signing request. The instance is not {@code null}.
         *
         * @return This instance.
         */
        public Builder setCsr(CryX509Csr csr) {
            PbArguments.checkNotNull(csr, "csr");
            mCsr = csr;
            return this;
        }

        /**
         * Builds a request to the certificate signing request information.
         *
         * @return
         *          A new instance of {@code GetCsrInfoRequestData}.
         */
        public GetCsrInfoRequestData build() {
            return new GetCsrInfoRequestData(this);
        }


        /**
         * Shortcut method for {@code this.build().store()}.
         *
         * @return The result of {@code this.build().store()}.
         */
        public PbStore store() {
            return build().store();
        }


        @Override
        public int hashCode() {
           // Each call builds a new instance, so the cached hash of the built instance is not
           // reused between calls.
           return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if (obj instanceof Builder) {
                Builder other = (Builder) obj;
                return build().equals(other.build());
            } else {
                return false;
            }
        }

        /** @return A human readable String representation. */
        @Override
        public String toString() {
            return build().toString();
        }

        /** The certificate signing request. The instance is never {@code null}. */
        private CryX509Csr mCsr;
    }

    /** Holds the cached hash code; {@code 0} until computed. */
    private int mHash;
}
