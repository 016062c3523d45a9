/*
 * Immutable value holding a PbStore of options that no declared field claims, together with a
 * Builder that creates, copies or restores it. Restoring starts from a builder of the input store
 * and deletes the addresses of every Values and Stores constant. Both enums declare no constants,
 * so the whole input is kept as unknown options. store() merges those options into a fresh store,
 * so restore and store form a round trip. Equality and hashing depend only on the unknown options,
 * and the hash is cached lazily in a non-final field.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class UsrtwebrtcModuleInfo {

    /**
     * Built once at class initialization from an empty builder. getDefaultInstance hands out this
     * same shared instance on every call.
     */
    private static final UsrtwebrtcModuleInfo DEFAULT_INSTANCE = Builder.newInstance().build();
    
    public static UsrtwebrtcModuleInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    
    /**
     * Shortcut for Builder.restore followed by build. A null store is rejected by the builder's
     * null check before anything is built.
     */
    public static UsrtwebrtcModuleInfo restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Scalar fields mapped to store addresses. No constants are declared, so Values.values() is
     * empty and restore deletes no values.
     */
    public enum Values implements PbStoreField {
        ;
        
        private final PbStoreAddress address;
        
        /**
         * Each constant's path becomes its store address when the enum initializes. A null path is
         * rejected before any address is created.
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
     * Nested-store fields. Like Values, it declares no constants, so restore deletes no
     * sub-stores.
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
     * Holds what restore did not map to a known field. The builder's setter rejects null, and the
     * copy constructor takes a value already held by a built instance.
     */
    private final PbStore unknownOptions;
    /**
     * Cached hash code, where 0 means not yet computed. It is written only by hashCode.
     */
    private int hash;
    
    private UsrtwebrtcModuleInfo(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        
        unknownOptions = builder.unknownOptions;
    }
    
    
    public PbStore getUnknownOptions() {
        return unknownOptions;
    }
    
    
    /**
     * Starts from an empty store builder and merges the unknown options into it. Since no known
     * fields exist, nothing else is written.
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
        // Uses the cache when it is non-zero. A computed result of 0 is stored as 0 and therefore
        // recomputed on every call: if unknownOptions.hashCode() is -31, then 31 * 1 + (-31) = 0.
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
        
        if (!(obj instanceof UsrtwebrtcModuleInfo)) {
            return false;
        }
        
        final UsrtwebrtcModuleInfo other = (UsrtwebrtcModuleInfo) obj;
        
        // Fast rejection that skips the store comparison. When both hashes are cached and differ,
        // the objects cannot be equal. A 0 on either side means the hash was not computed, so the
        // full comparison runs.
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
        // Prints the serialized form, so the text matches what store() produces.
        return store().toString();
    }
    
    
    public static final class Builder {
        
        public static Builder newInstance() {
            return new Builder();
        }
        
        public static Builder copyOf(final UsrtwebrtcModuleInfo source) {
            return new Builder(source);
        }
        
        /**
         * Creates a fresh builder and then replaces its empty options with the filtered store.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            
            final Builder builder = newInstance();
                
            // everything not mapped to a known field is kept as unknown options
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            {
                // Deleting every known address keeps declared fields out of the unknown options.
                // With the current empty enums, both loops run zero times.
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
            // Starts empty so that build() works without any setter call.
            Builder.this.unknownOptions = PbStore.getEmptyInstance();
        }
        
        private Builder(final UsrtwebrtcModuleInfo source) {
            PbArguments.checkNotNull(source, "source");

            // Takes over the source's store reference as it is. Later setter calls on this builder
            // replace the reference and leave the source untouched.
            Builder.this.unknownOptions = source.unknownOptions;
            
        }
        
        private PbStore unknownOptions;
        
        
        public PbStore getUnknownOptions() {
            return unknownOptions;
        }
        
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            // Rejecting null here keeps every built instance holding a non-null store.
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            
            Builder.this.unknownOptions = unknownOptions;
            
            return Builder.this;
        }
        
        
        /**
         * Each call creates a new instance with an empty hash cache. Instances built earlier are
         * not affected by later setter calls.
         */
        public UsrtwebrtcModuleInfo build() {
            return new UsrtwebrtcModuleInfo(Builder.this);
        }
        
        public PbStore store() {
            return build().store();
        }
        
        /**
         * Builds a throwaway instance on every call, so a builder hashes exactly like the value it
         * would produce.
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
        
            if (!(obj instanceof Builder)) {
                return false;
            }
        
            final Builder other = (Builder) obj;
        
            // Compares the values the two builders would build. Both are freshly built with hash
            // 0, so the cached-hash shortcut in equals never applies.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
