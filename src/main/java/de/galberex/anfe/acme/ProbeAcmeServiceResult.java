/*
 * Holds the outcome of probing an ACME service as an immutable value with three optional parts:
 * service metadata, an error and the ACME URL. A Builder collects the parts, and build() copies
 * its three fields into a new value; newBuilder goes back the other way through Builder.copyOf.
 * The value is turned into a PbStore by store and read back by Builder.restore, and both use the
 * addresses held in the Values and Stores enums. Only present parts are written, and restore sets
 * only the parts it finds. The hash code is computed on first use and cached, and equals uses both
 * cached hashes as a shortcut.
 */
package de.galberex.anfe.acme;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbException;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.iri.Iri;

public class ProbeAcmeServiceResult {

    /**
     * Built from a fresh builder, so all three parts are empty.
     */
    private static final ProbeAcmeServiceResult DEFAULT_INSTANCE = new ProbeAcmeServiceResult(Builder.newInstance());
    
    
    public static ProbeAcmeServiceResult getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    
    public static ProbeAcmeServiceResult restore(final PbStore store) {
        return Builder.restore(store).build();
    }
    
    
    /**
     * Addresses of plain values, kept apart from Stores, which lists the addresses of nested
     * stores. store and Builder.restore both read these constants, so changing an address string
     * changes where each part is written and where it is looked for.
     */
    private enum Values implements PbStoreField {
        ACME_URL("acmeUrl");
        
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
        META_DATA("metaData"),
        ERROR("error");
        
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
    
    private final PbOptional<AcmeServiceMetaDataRpc> metaData;
    private final PbOptional<PbException> error;
    private final PbOptional<Iri> acmeUrl;


    /**
     * Cached result of hashCode, where 0 means not yet computed. A real hash of 0 is therefore
     * recomputed on every call, which gives the same result because all three parts are final.
     */
    private int hash;

    
    private ProbeAcmeServiceResult(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        
        this.metaData = builder.metaData;
        this.error = builder.error;
        this.acmeUrl = builder.acmeUrl;
    }
    
    
    public PbOptional<AcmeServiceMetaDataRpc> getMetaData() {
        return metaData;
    }

    public PbOptional<PbException> getError() {
        return error;
    }

    public PbOptional<Iri> getAcmeUrl() {
        return acmeUrl;
    }

    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        
        // Each part is written only when present, so a default instance produces a store with no
        // entries. The error is stored with the to-string options, while restore reads it back
        // with the serialization options.
        if(metaData.isPresent()) {
            storeBuilder.setStore(Stores.META_DATA.getAddress(), metaData.get().store());
        }
        if(error.isPresent()) {
            storeBuilder.setStore(Stores.ERROR.getAddress(), error.get().store(PbStoreOptions.TO_STRING_INSTANCE));
        }
        if(acmeUrl.isPresent()) {
            storeBuilder.setValue(Values.ACME_URL.getAddress(), acmeUrl.get());
        }
        
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;
        // The hash is computed once, combining the three parts with the usual multiply-by-31
        // scheme, and then stored in hash.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + metaData.hashCode();
            result = prime * result + error.hashCode();
            result = prime * result + acmeUrl.hashCode();
            hash = result;
        }
        
        return result;
    }
    
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ProbeAcmeServiceResult)) {
            return false;
        }
        final ProbeAcmeServiceResult other = (ProbeAcmeServiceResult)obj;
        
        // Both hashes are compared only when each side has already cached one. Unequal hash codes
        // prove that the objects are unequal, so the field comparison can be skipped.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }

        if (!metaData.equals(other.metaData))
            return false;
        if (!error.equals(other.error))
            return false;
        if (!acmeUrl.equals(other.acmeUrl))
            return false;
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
        
        public static Builder copyOf(final ProbeAcmeServiceResult source) {
            return new Builder(source);
        }
        
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            
            final Builder builder = newInstance();
            
            // A metadata store that is present is restored without a try block, so any exception
            // from AcmeServiceMetaDataRpc.restore reaches the caller.
            final PbOptional<PbStore> metaDataStore = store.getStore(Stores.META_DATA.getAddress());
            if (metaDataStore.isPresent()) {
                final AcmeServiceMetaDataRpc restoredMetaData = AcmeServiceMetaDataRpc.restore(metaDataStore.get());
                builder.setMetaData(restoredMetaData);
            }
            // An error store that fails with PbRestorationException is dropped, leaving the error
            // empty while the other parts are still restored.
            final PbOptional<PbStore> errorStore = store.getStore(Stores.ERROR.getAddress());
            if (errorStore.isPresent()) {
                try {
                    final PbException restoredError = PbException.restore(errorStore.get(), PbRestoreOptions.SERIALIZATION_INSTANCE);
                    builder.setError(restoredError);
                } catch (PbRestorationException ignored) {
                    // unable to restore error
                }
            }
            // The URL is set only when Iri.fromString yields a present value, so otherwise the
            // builder keeps its empty default.
            final PbOptional<Iri> restoredAcmeUrl = Iri.fromString(store.getValue(Values.ACME_URL.getAddress()));
            if (restoredAcmeUrl.isPresent()) {
                builder.setAcmeUrl(restoredAcmeUrl);
            }
            
            return builder;
        }
        

        /**
         * Every part starts empty, so build() on a new builder gives a value equal to the default
         * instance.
         */
        private PbOptional<AcmeServiceMetaDataRpc> metaData = PbOptional.empty();
        private PbOptional<PbException> error = PbOptional.empty();
        private PbOptional<Iri> acmeUrl = PbOptional.empty();

        
        private Builder() {
            super();
        }
        
        /**
         * Takes over the source's PbOptional references as they are, so the builder starts with
         * exactly the parts of source.
         */
        private Builder(final ProbeAcmeServiceResult source) {
            super();
            PbArguments.checkNotNull(source, "source");
            
            this.metaData = source.metaData;
            this.error = source.error;
            this.acmeUrl = source.acmeUrl;
        }

        public PbOptional<AcmeServiceMetaDataRpc> getMetaData() {
            return metaData;
        }

        /**
         * A null optional is rejected, and PbOptional.empty() clears the part. The overload taking
         * a plain value wraps it with PbOptional.of.
         */
        public Builder setMetaData(final PbOptional<AcmeServiceMetaDataRpc> metaData) {
            PbArguments.checkNotNull(metaData, "metaData");
            
            this.metaData = metaData;
            return this;
        }

        public Builder setMetaData(final AcmeServiceMetaDataRpc metaData) {
            return setMetaData(PbOptional.of(metaData));
        }

        public PbOptional<PbException> getError() {
            return error;
        }

        public Builder setError(final PbOptional<PbException> error) {
            PbArguments.checkNotNull(error, "error");
            
            this.error = error;
            return this;
        }

        public Builder setError(final PbException error) {
            return setError(PbOptional.of(error));
        }

        public PbOptional<Iri> getAcmeUrl() {
            return acmeUrl;
        }

        public Builder setAcmeUrl(final PbOptional<Iri> acmeUrl) {
            PbArguments.checkNotNull(acmeUrl, "acmeUrl");
            
            this.acmeUrl = acmeUrl;
            return this;
        }

        public Builder setAcmeUrl(final Iri acmeUrl) {
            return setAcmeUrl(PbOptional.of(acmeUrl));
        }

        public ProbeAcmeServiceResult build() {
            return new ProbeAcmeServiceResult(this);
        }

        /**
         * store, hashCode, equals and toString each build a fresh value first. Two builders are
         * therefore equal when they would build equal results, and no hash is cached between calls
         * because each call works on a new value.
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj instanceof Builder) {
                final Builder other = (Builder)obj;
                return build().equals(other.build());
            }
            
            return false;
        }

        @Override
        public String toString() {
            return build().toString();
        }
        
    }

}
