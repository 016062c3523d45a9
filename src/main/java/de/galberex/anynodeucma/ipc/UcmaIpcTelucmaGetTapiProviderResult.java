package de.galberex.anynodeucma.ipc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Retrieved TAPI providers.
 */
public final class UcmaIpcTelucmaGetTapiProviderResult {
    
    /**
     * Immutable default instance of {@link UcmaIpcTelucmaGetTapiProviderResult}.
     */
    private static final UcmaIpcTelucmaGetTapiProviderResult DEFAULT_INSTANCE = new UcmaIpcTelucmaGetTapiProviderResult(Builder.newInstance());
    
    /**
     * Retrieved TAPI providers.
     */
    private final UcmaIpcTapiProviderTable tapiProvider;
    
    /**
     * The cached hash code.
     */
    private int hash;
    
    /**
     * {@link UcmaIpcTelucmaGetTapiProviderResult} builder.
     */
    public static final class Builder {
        
        /**
         * Creates and returns a new {@link Builder} instance.
         * 
         * @return The new {@link Builder} instance.
         */
        public static Builder newInstance() {
            return new Builder();
        }
        
        /**
         * Creates and returns a new {@link Builder} instance initialized from the
         * specified {@link UcmaIpcTelucmaGetTapiProviderResult} instance.
         * 
         * @param source The source {@link UcmaIpcTelucmaGetTapiProviderResult} instance.
         * @return The new {@link Builder} instance initialized from the specified {@link UcmaIpcTelucmaGetTapiProviderResult} instance.
         * @throws NullPointerException If {@code source} evaluates to {@code null}.
         */
        public static Builder copyOf(final UcmaIpcTelucmaGetTapiProviderResult source) {
            return new Builder(source);
        }
        
        /**
         * Creates and returns a new {@link Builder} instance initialized from the specified {@link Store} instance.
         * 
         * @param store The source {@link Store} instance.
         * @return The new {@link Builder} instance initialized from the specified {@link Store} instance.
         * @throws NullPointerException If {@code store} evaluates to {@code null}.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            
            final Builder builder = newInstance();
            {
                // A missing tapiProvider entry is not an error; the builder keeps its empty table.
                final PbOptional<PbStore> tapiProviderStore = store.getStore(Stores.TAPI_PROVIDER.getAddress());
                if (tapiProviderStore.isPresent()) {
                    builder.setTapiProvider(UcmaIpcTapiProviderTable.restore(tapiProviderStore.get()));
                }
            }
            return builder;
        }
        
        /**
         * Retrieved TAPI providers.
         */
        private UcmaIpcTapiProviderTable tapiProvider;
        
        /**
         * Creates a new builder instance with default values.
         */
        private Builder() {
            // The field starts as the empty table, never null, so build() and store() always have
            // a value.
            this.tapiProvider = UcmaIpcTapiProviderTable.getEmptyInstance();
        }
        
        /**
         * Creates a new builder instance initialized from the specified {@link UcmaIpcTelucmaGetTapiProviderResult} instance.
         * 
         * @param source The source {@link UcmaIpcTelucmaGetTapiProviderResult} instance to initialize from.
         * @throws NullPointerException If {@code source} evaluates to {@code null}.
         */
        private Builder(final UcmaIpcTelucmaGetTapiProviderResult source) {
            PbArguments.checkNotNull(source, "source");
            
            // Sharing the table is enough because the table is immutable.
            this.tapiProvider = source.tapiProvider;
        }
        
        /**
         * Returns the retrieved TAPI providers.
         * 
         * @return The retrieved TAPI providers.
         */
        public UcmaIpcTapiProviderTable getTapiProvider() {
            return tapiProvider;
        }
        
        /**
         * Sets the retrieved TAPI providers.
         * 
         * @param tapiProvider The retrieved TAPI providers to set.
         * @return The {@link Builder} instance with the new value set.
         * @throws NullPointerException If {@code tapiProvider} evaluates to {@code null}.
         */
        public Builder setTapiProvider(final UcmaIpcTapiProviderTable tapiProvider) {
            PbArguments.checkNotNull(tapiProvider, "tapiProvider");
            
            this.tapiProvider = tapiProvider;
            return this;
        }
        
        /**
         * Creates and returns a {@link UcmaIpcTelucmaGetTapiProviderResult} instance initialized from the contents of this builder.
         * 
         * @return The {@link UcmaIpcTelucmaGetTapiProviderResult} instance initialized from the contents of this builder.
         */
        public UcmaIpcTelucmaGetTapiProviderResult build() {
            return new UcmaIpcTelucmaGetTapiProviderResult(this);
        }
        
        /**
         * Creates and returns a {@link Store} instance initialized from the contents of this {@link Builder} instance.
         * 
         * @return The {@link Store} instance initialized from the contents of this {@link Builder} instance.
         * @see #build()
         */
        public PbStore store() {
            return build().store();
        }
        
        /**
         * @see UcmaIpcTelucmaGetTapiProviderResult#hashCode()
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }
        
        /**
         * @see UcmaIpcTelucmaGetTapiProviderResult#equals(Object)
         */
        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }
        
        /**
         * @see UcmaIpcTelucmaGetTapiProviderResult#toString()
         */
        @Override
        public String toString() {
            return build().toString();
        }
    }
    
    /**
     * Returns the immutable default instance.
     * 
     * @return The immutable default instance.
     */
    public static UcmaIpcTelucmaGetTapiProviderResult getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    
    /**
     * Creates and returns a {@link UcmaIpcTelucmaGetTapiProviderResult} instance
     * restored from the specified {@link Store} instance.
     * 
     * @param store The {@link Store} instance to restore from.
     * @return The {@link UcmaIpcTelucmaGetTapiProviderResult} instance with the
     *         specified setting restored.
     * @throws NullPointerException If {@code store} evaluates to {@code null}.
     */
    public static UcmaIpcTelucmaGetTapiProviderResult restore(final PbStore store) {
        return Builder.restore(store).build();
    }
    
    /**
     * Creates a {@link UcmaIpcTelucmaGetTapiProviderResult} instance from the
     * specified {@link Builder} instance.
     * 
     * @param builder The {@link Builder} instance to initialize from.
     * @throws NullPointerException If {@code builder} evaluates to {@code null}.
     */
    private UcmaIpcTelucmaGetTapiProviderResult(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        
        this.tapiProvider = builder.tapiProvider;
    }
    
    /**
     * Returns the retrieved TAPI providers.
     * 
     * @return The retrieved TAPI providers.
     */
    public UcmaIpcTapiProviderTable getTapiProvider() {
        return tapiProvider;
    }
    
    /**
     * Creates and returns a {@link Store} instance initialized from the contents of this {@link UcmaIpcTelucmaGetTapiProviderResult} instance.
     * 
     * @return A {@link Store} instance initialized from the contents of this {@link UcmaIpcTelucmaGetTapiProviderResult} instance.
     */
    @SuppressWarnings("boxing")
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Nesting under a fixed address is what lets restore find the table again through the same
        // Stores entry.
        storeBuilder.setStore(Stores.TAPI_PROVIDER.getAddress(), tapiProvider.store());
        return storeBuilder.build();
    }
    
    /**
     * Creates and returns a {@link Builder} instance representing the contents of this
     * {@link UcmaIpcTelucmaGetTapiProviderResult} instance.
     * <p>
     * NOTE: It's possible to modify the {@link Builder} instance returned by this
     * method, but doing so has no effect on this
     * {@link UcmaIpcTelucmaGetTapiProviderResult} instance.
     * 
     * @return The {@link Builder} instance representing the contents of this
     *         {@link UcmaIpcTelucmaGetTapiProviderResult} instance.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }
    
    /**
     * Returns the hash code for this object.
     * <p>
     * It is calculated from the hash codes of all member variables and cached for
     * better performance.
     * 
     * @return The hash code for this object.
     */
    @SuppressWarnings("null")
    @Override
    public int hashCode() {
        int result = this.hash;
        if (result == 0) {
            // Example: result starts at 1, so the hash is 31 + the table's hash; with an empty
            // table's hash h, it is 31 + h.
            final int prime = 31;
            result = 1;
            result = prime * result + this.tapiProvider.hashCode();
            // Zero marks "not computed", so a result of 0 is just recomputed on each call.
            this.hash = result;
        }
        return result;
    }
    
    /**
     * Indicates whether some other object is equal to this one.
     * <p>
     * The comparison is done on the basis of all member variables.
     * 
     * @param obj The object to compare.
     * @return {@code true} if the specified object is equal to this one, otherwise
     *         {@code false}.
     */
    @SuppressWarnings("null")
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UcmaIpcTelucmaGetTapiProviderResult)) {
            return false;
        }
        final UcmaIpcTelucmaGetTapiProviderResult other = (UcmaIpcTelucmaGetTapiProviderResult) obj;
        // Cached hashes give an early reject only when both are set and differ.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        if (!this.tapiProvider.equals(other.tapiProvider)) {
            return false;
        }
        return true;
    }
    
    /**
     * Returns a human readable string representation of this object.
     * <p>
     * It is calculated using the string representation of all member variables.
     * 
     * @return A human readable string representation of this object.
     */
    @Override
    public String toString() {
        return store().toString();
    }
    
    /**
     * Store definition for {@link UcmaIpcTelucmaGetTapiProviderResult}.
     */
    @SuppressWarnings({ "javadoc", "synthetic-access" })
    private static enum Stores implements PbStoreField {
        // The name given here is the store key; changing it breaks restoring data stored under the
        // old key.
        TAPI_PROVIDER("tapiProvider");
        
        private final PbStoreAddress address;
        
        /**
         * Creates a new enum with the specified base address.
         * 
         * @param address The base store address to use.
         * @throws NullPointerException If {@code address} evaluates to {@code null}.
         */
        @SuppressWarnings("boxing")
        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            
            // The address is built once per constant and reused by both store() and restore.
            this.address = PbStoreAddress.newInstance(address);
        }
        
        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
}
