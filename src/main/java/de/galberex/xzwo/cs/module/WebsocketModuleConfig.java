/*
 * Immutable configuration value whose entire state is a PbStore of options that no declared field
 * claims. Its Builder creates, copies or restores it. restore deletes the addresses of all Values
 * and Stores constants from a builder of the input store and keeps whatever remains. Since both
 * enums are empty, the full input is kept. store() merges the kept options into a new store, and
 * equality, hashing and toString all rest on that one store, with the hash cached lazily.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class WebsocketModuleConfig {

    /**
     * Shared empty configuration, created once at class initialization and returned by
     * getDefaultInstance.
     */
    private static final WebsocketModuleConfig DEFAULT_INSTANCE = Builder.newInstance().build();
    
    public static WebsocketModuleConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    
    /**
     * Runs Builder.restore and then build. A null store is rejected in the builder.
     */
    public static WebsocketModuleConfig restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Known scalar settings and their addresses. With no constants declared, restore deletes no
     * value.
     */
    public enum Values implements PbStoreField {
        ;
        
        private final PbStoreAddress address;
        
        /**
         * Creates the store address from the path once per constant and rejects a null path.
         */
        private Values(final String path) {
            PbArguments.checkNotNull(path, "address");
            
            this.address = PbStoreAddress.newInstance(path);
        }
        
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
    
    /**
     * Known nested settings. It is empty as well, so restore deletes no sub-store.
     */
    public enum Stores implements PbStoreField {
        ;
        
        private final PbStoreAddress address;
        
        private Stores(final String path) {
            PbArguments.checkNotNull(path, "address");
            
            this.address = PbStoreAddress.newInstance(path);
        }
        
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
    
    /**
     * Everything restore did not attribute to a known field. The setter's null check keeps it
     * non-null.
     */
    private final PbStore unknownOptions;
    /**
     * Lazy hash cache, where 0 marks it as not computed.
     */
    private int hash;
    
    private WebsocketModuleConfig(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        
        unknownOptions = builder.unknownOptions;
    }
    
    
    public PbStore getUnknownOptions() {
        return unknownOptions;
    }
    
    
    /**
     * Merges the unknown options into a new, empty store builder. No known fields exist, so
     * nothing else is added.
     */
    public PbStore store() {
        final PbStore.Builder storageBuilder = PbStore.Builder.newInstance();
        
        storageBuilder.merge(unknownOptions, true);
        
        return storageBuilder.build();
    }
    
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }
    
    @Override
    public int hashCode() {
        // A non-zero cache is returned directly. Otherwise the code computes 31 * 1 +
        // unknownOptions.hashCode(). When that comes out as 0, for example with an options hash of
        // -31, it is recomputed on every call.
        int result = hash;
        
        if (result == 0) {
            final int prime = 31;
        
            result = 1;
            
            result = prime * result + unknownOptions.hashCode();
            
            hash = result;
        }
        
        return result;
    }
    
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        
        if (!(obj instanceof WebsocketModuleConfig)) {
            return false;
        }
        
        final WebsocketModuleConfig other = (WebsocketModuleConfig) obj;
        
        // Short-circuits to false when both hashes are cached and differ. A 0 on either side skips
        // this check and falls through to comparing the stores.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        
        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        
        return true;
    }
    
    @Override
    public String toString() {
        // Returns the text of the serialized store, matching what store() produces.
        return store().toString();
    }
    
    
    public static final class Builder {
        
        public static Builder newInstance() {
            return new Builder();
        }
        
        public static Builder copyOf(final WebsocketModuleConfig source) {
            return new Builder(source);
        }
        
        /**
         * Makes an empty builder first, then swaps in the filtered store as its unknown options.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            
            final Builder builder = newInstance();
                
            // everything not mapped to a known field is kept as unknown options
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            {
                // Removing each known address prevents declared fields from being duplicated in
                // the unknown options. Both enums are empty, so neither loop runs.
                for (final Values field : Values.values()) {
                    unknownOptionsBuilder.delValue(field.getAddress());
                }

                for (final Stores field : Stores.values()) {
                    unknownOptionsBuilder.delStore(field.getAddress());
                }
            }
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            
            return builder;
        }
        
        
        private Builder() {
            // The empty default makes build() valid without any prior setter call.
            Builder.this.unknownOptions = PbStore.getEmptyInstance();
        }
        
        private Builder(final WebsocketModuleConfig src) {
            PbArguments.checkNotNull(src, "source");

            // Holds the same store reference as the source. Replacing it later through the setter
            // does not alter the source.
            Builder.this.unknownOptions = src.unknownOptions;
            
        }
        
        private PbStore unknownOptions;
        
        
        public PbStore getUnknownOptions() {
            return unknownOptions;
        }
        
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            // The null check guarantees that every built configuration has a non-null store.
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            
            Builder.this.unknownOptions = unknownOptions;
            
            return Builder.this;
        }
        
        
        /**
         * Each call yields a new instance whose hash is not yet cached. Builder changes made
         * afterwards leave earlier instances unchanged.
         */
        public WebsocketModuleConfig build() {
            return new WebsocketModuleConfig(Builder.this);
        }
        
        public PbStore store() {
            return build().store();
        }
        
        @Override
        public int hashCode() {
            // Builds a throwaway configuration so a builder's hash matches the value it would
            // produce.
            return build().hashCode();
        }
        
        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
        
            if (!(obj instanceof Builder)) {
                return false;
            }
        
            final Builder other = (Builder) obj;
        
            // Compares the two configurations the builders would build. Both are fresh with hash
            // 0, so the cached-hash shortcut is never used.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
