/*
 * Immutable info value that carries only a PbStore of options not bound to a declared field. Its
 * Builder can start empty, copy an existing value, or restore one from a store. During restore,
 * the addresses of all Values and Stores constants are deleted from a builder of the input store.
 * Both enums are empty, so everything is retained as unknown options. store() merges those options
 * into a new store, and equals, hashCode and toString are all derived from that same store.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class WebrtcModuleInfo {

    /**
     * Single shared empty instance, created at class initialization and handed out by
     * getDefaultInstance.
     */
    private static final WebrtcModuleInfo DEFAULT_INSTANCE = Builder.newInstance().build();
    
    public static WebrtcModuleInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    
    /**
     * Combines Builder.restore and build. A null store is rejected inside the builder.
     */
    public static WebrtcModuleInfo restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Declared scalar fields and their store addresses. There are no constants, so restore removes
     * no values.
     */
    public enum Values implements PbStoreField {
        ;
        
        private final PbStoreAddress address;
        
        /**
         * Builds each constant's store address from its path when the enum initializes. A null
         * path fails the check.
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
     * Declared sub-store fields. Having no constants, it makes restore remove no sub-stores.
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
     * Options that restore could not map to a known field. The setter's null check keeps this from
     * being null.
     */
    private final PbStore unknownOptions;
    /**
     * Hash cache that hashCode fills on first use. A value of 0 means it is empty.
     */
    private int hash;
    
    private WebrtcModuleInfo(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        
        unknownOptions = builder.unknownOptions;
    }
    
    
    public PbStore getUnknownOptions() {
        return unknownOptions;
    }
    
    
    /**
     * Copies the unknown options into a fresh, empty builder via merge. The result has no other
     * entries, since there are no known fields to write.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        
        storeBuilder.merge(unknownOptions, true);
        
        return storeBuilder.build();
    }
    
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }
    
    @Override
    public int hashCode() {
        // The cache is consulted first. A freshly computed 31 + unknownOptions.hashCode() that
        // equals 0, for instance when that hash is -31, stays uncached and is recomputed on each
        // call.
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
        
        if (!(obj instanceof WebrtcModuleInfo)) {
            return false;
        }
        
        final WebrtcModuleInfo other = (WebrtcModuleInfo) obj;
        
        // Rejects early when both cached hashes are set and unequal. If either is still 0, the
        // code falls through to the store comparison.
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
        // Prints the serialized store that store() would return.
        return store().toString();
    }
    
    
    public static final class Builder {
        
        public static Builder newInstance() {
            return new Builder();
        }
        
        public static Builder copyOf(final WebrtcModuleInfo source) {
            return new Builder(source);
        }
        
        /**
         * A fresh builder is made, then its empty options are replaced with the filtered input
         * store.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            
            final Builder builder = newInstance();
                
            // everything not mapped to a known field is kept as unknown options
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            {
                // Deleting known addresses keeps declared fields out of the unknown options.
                // Because both enums are empty, these loops never iterate.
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
            // Defaults to the empty store so that build() works straight away.
            Builder.this.unknownOptions = PbStore.getEmptyInstance();
        }
        
        private Builder(final WebrtcModuleInfo source) {
            PbArguments.checkNotNull(source, "source");

            // Adopts the source's store reference without copying. Replacing it through the setter
            // leaves the source value as it was.
            Builder.this.unknownOptions = source.unknownOptions;
            
        }
        
        private PbStore unknownOptions;
        
        
        public PbStore getUnknownOptions() {
            return unknownOptions;
        }
        
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            // Rejects null to preserve the non-null store in every built value.
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            
            Builder.this.unknownOptions = unknownOptions;
            
            return Builder.this;
        }
        
        
        /**
         * Returns a new instance on every call, with an empty hash cache. Instances built earlier
         * do not change when the builder does.
         */
        public WebrtcModuleInfo build() {
            return new WebrtcModuleInfo(Builder.this);
        }
        
        public PbStore store() {
            return build().store();
        }
        
        @Override
        public int hashCode() {
            // Builds a temporary instance on each call, so builders hash the same as their built
            // values.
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
        
            // Equality is decided by the two built values. Both start with hash 0, so the
            // early-rejection check never fires.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
