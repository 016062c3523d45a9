package de.galberex.anfe.acme;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.PbRestorationException;
import de.galberex.base.RestoreOptions;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.StoreOptions;
import de.galberex.base.UnexpectedException;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.iri.Iri;

/**
 * Immutable result of probing an ACME service. It carries optional metadata, an optional error and
 * an optional ACME URL. Absent parts are left out of the store, and all three stay empty in the
 * default instance.
 */
public class ProbeAcmeServiceResult {

    private static final ProbeAcmeServiceResult DEFAULT_INSTANCE = new ProbeAcmeServiceResult(Builder.newInstance());
    
    
    public static ProbeAcmeServiceResult getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    
    public static ProbeAcmeServiceResult restore(final Store store) {
        return Builder.restore(store).build();
    }
    
    
    private enum Values implements StoreField {
        ACME_URL("acmeUrl");
        
        private final StoreAddress address;
        
        private Values(final String address) {
            Arguments.checkNotNull(address, "address");
            
            this.address = StoreAddress.newInstance(address);
        }
        
        @Override
        public StoreAddress getAddress() {
            return address;
        }
    }
    
    private enum Stores implements StoreField {
        META_DATA("metaData"),
        ERROR("error");
        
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
    
    private final Optional<AcmeServiceMetaDataRpc> metaData;
    private final Optional<UnexpectedException> error;
    private final Optional<Iri> acmeUrl;


    /**
     * This is a lazily cached hash code, where 0 means "not yet computed". A state whose hash
     * really is 0 is simply recomputed on each call.
     */
    private int hash;

    
    private ProbeAcmeServiceResult(final Builder builder) {
        Arguments.checkNotNull(builder, "builder");
        
        this.metaData = builder.metaData;
        this.error = builder.error;
        this.acmeUrl = builder.acmeUrl;
    }
    
    
    public Optional<AcmeServiceMetaDataRpc> getMetaData() {
        return metaData;
    }

    public Optional<UnexpectedException> getError() {
        return error;
    }

    public Optional<Iri> getAcmeUrl() {
        return acmeUrl;
    }

    public Store store() {
        Store.Builder storeBuilder = Store.Builder.newInstance();
        
        if(metaData.isPresent()) {
            storeBuilder.setStore(Stores.META_DATA.getAddress(), metaData.get().store());
        }
        if(error.isPresent()) {
            // The error is stored with TO_STRING_INSTANCE options. Restoring then reads it with
            // SERIALIZATION_INSTANCE and silently drops it if that fails, so an error may not
            // survive a store/restore round trip.
            storeBuilder.setStore(Stores.ERROR.getAddress(), error.get().store(StoreOptions.TO_STRING_INSTANCE));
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
        
        // Once both hashes are cached and differ, the objects cannot be equal, so the field
        // comparison is skipped. A hash that is still uncached, with a value of 0, never
        // short-circuits.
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
        
        public static Builder restore(final Store store) {
            Arguments.checkNotNull(store, "store");
            
            final Builder builder = newInstance();
            
            // Unlike the error, a metadata sub-store that fails to restore is not caught here.
            final Optional<Store> metaDataStore = store.getStore(Stores.META_DATA.getAddress());
            if (metaDataStore.isPresent()) {
                final AcmeServiceMetaDataRpc restoredMetaData = AcmeServiceMetaDataRpc.restore(metaDataStore.get());
                builder.setMetaData(restoredMetaData);
            }
            final Optional<Store> errorStore = store.getStore(Stores.ERROR.getAddress());
            // An error that cannot be restored is dropped, and the result is built without it.
            if (errorStore.isPresent()) {
                try {
                    final UnexpectedException restoredError = UnexpectedException.restore(errorStore.get(), RestoreOptions.SERIALIZATION_INSTANCE);
                    builder.setError(restoredError);
                } catch (PbRestorationException ignored) {
                    // unable to restore error
                }
            }
            // The URL is set only when the stored value parses as an Iri. A missing or unparsable
            // value leaves acmeUrl empty.
            final Optional<Iri> restoredAcmeUrl = Iri.fromString(store.getValue(Values.ACME_URL.getAddress()));
            if (restoredAcmeUrl.isPresent()) {
                builder.setAcmeUrl(restoredAcmeUrl);
            }
            
            return builder;
        }
        

        private Optional<AcmeServiceMetaDataRpc> metaData = Optional.empty();
        private Optional<UnexpectedException> error = Optional.empty();
        private Optional<Iri> acmeUrl = Optional.empty();

        
        private Builder() {
            super();
        }
        
        private Builder(final ProbeAcmeServiceResult source) {
            super();
            Arguments.checkNotNull(source, "source");
            
            this.metaData = source.metaData;
            this.error = source.error;
            this.acmeUrl = source.acmeUrl;
        }

        public Optional<AcmeServiceMetaDataRpc> getMetaData() {
            return metaData;
        }

        public Builder setMetaData(final Optional<AcmeServiceMetaDataRpc> metaData) {
            Arguments.checkNotNull(metaData, "metaData");
            
            this.metaData = metaData;
            return this;
        }

        /**
         * Wraps the value with Optional.of. Use the Optional overload to clear the field instead.
         */
        public Builder setMetaData(final AcmeServiceMetaDataRpc metaData) {
            return setMetaData(Optional.of(metaData));
        }

        public Optional<UnexpectedException> getError() {
            return error;
        }

        public Builder setError(final Optional<UnexpectedException> error) {
            Arguments.checkNotNull(error, "error");
            
            this.error = error;
            return this;
        }

        public Builder setError(final UnexpectedException error) {
            return setError(Optional.of(error));
        }

        public Optional<Iri> getAcmeUrl() {
            return acmeUrl;
        }

        public Builder setAcmeUrl(final Optional<Iri> acmeUrl) {
            Arguments.checkNotNull(acmeUrl, "acmeUrl");
            
            this.acmeUrl = acmeUrl;
            return this;
        }

        public Builder setAcmeUrl(final Iri acmeUrl) {
            return setAcmeUrl(Optional.of(acmeUrl));
        }

        public ProbeAcmeServiceResult build() {
            return new ProbeAcmeServiceResult(this);
        }

        public Store store() {
            return build().store();
        }

        /**
         * Hashing and equality are delegated to a freshly built result, so two builders are equal
         * exactly when their results would be equal. Each call builds a new object.
         */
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
