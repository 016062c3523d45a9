/*
 * Immutable configuration value whose only content is a PbStore of options not claimed by any
 * declared field. Its Builder creates, copies or restores it. restore builds from the input store,
 * deletes every address named by the Values and Stores enums, and keeps the rest. Neither enum
 * declares a constant, so the entire input survives as unknown options. store() merges them into a
 * new store. Equality, hashing and toString all derive from that one store, and the hash is cached
 * lazily.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class WebrtcModuleConfig {

    /**
     * Shared empty configuration, built once when the class initializes and returned by
     * getDefaultInstance.
     */
    private static final WebrtcModuleConfig DEFAULT_INSTANCE = Builder.newInstance().build();
    
    public static WebrtcModuleConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    
    /**
     * Equivalent to Builder.restore(store).build(). A null store fails the builder's null check.
     */
    public static WebrtcModuleConfig restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Known scalar settings keyed by store address. The enum has no constants, so the deletion
     * loop in restore does nothing.
     */
    public enum Values implements PbStoreField {
        ;
        
        private final PbStoreAddress address;
        
        /**
         * Converts the path into a PbStoreAddress once per constant. A null path is rejected.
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
     * Known nested settings keyed by store address. It is also empty, so restore deletes no
     * sub-store.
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
     * Whatever restore could not assign to a known field. The setter's null check keeps it
     * non-null.
     */
    private final PbStore unknownOptions;
    /**
     * Lazily computed hash, where 0 stands for not computed yet.
     */
    private int hash;
    
    private WebrtcModuleConfig(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        
        unknownOptions = builder.unknownOptions;
    }
    
    
    public PbStore getUnknownOptions() {
        return unknownOptions;
    }
    
    
    /**
     * Writes the unknown options into a fresh, empty store builder, so the output adds nothing
     * beyond what restore kept.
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
        // Returns the cached value when it is non-zero. Otherwise it computes 31 * 1 +
        // unknownOptions.hashCode() and caches it. A sum of 0, as with an options hash of -31, is
        // recomputed on each call.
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
        
        if (!(obj instanceof WebrtcModuleConfig)) {
            return false;
        }
        
        final WebrtcModuleConfig other = (WebrtcModuleConfig) obj;
        
        // When both sides already cached a hash and the values differ, the store comparison is
        // skipped and the result is false. A 0 hash means unknown, so it never triggers this
        // shortcut.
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
        // Shows the serialized store, so the output mirrors store().
        return store().toString();
    }
    
    
    public static final class Builder {
        
        public static Builder newInstance() {
            return new Builder();
        }
        
        public static Builder copyOf(final WebrtcModuleConfig source) {
            return new Builder(source);
        }
        
        /**
         * A new builder is created first, and its empty default options are then overwritten by
         * the filtered store.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            
            final Builder builder = newInstance();
                
            // everything not mapped to a known field is kept as unknown options
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            {
                // Strips every known address so that declared fields never also appear among the
                // unknown options. With both enums empty, nothing is stripped.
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
            // An empty default lets build() succeed before any setter is called.
            Builder.this.unknownOptions = PbStore.getEmptyInstance();
        }
        
        private Builder(final WebrtcModuleConfig src) {
            PbArguments.checkNotNull(src, "source");

            // Reuses the source's store reference directly. setUnknownOptions later replaces the
            // reference, so the source stays unchanged.
            Builder.this.unknownOptions = src.unknownOptions;
            
        }
        
        private PbStore unknownOptions;
        
        
        public PbStore getUnknownOptions() {
            return unknownOptions;
        }
        
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            // Null is rejected so every built configuration holds a non-null store.
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            
            Builder.this.unknownOptions = unknownOptions;
            
            return Builder.this;
        }
        
        
        /**
         * Creates a new instance on every call, each with an empty hash cache. Later changes to
         * the builder do not reach instances already built.
         */
        public WebrtcModuleConfig build() {
            return new WebrtcModuleConfig(Builder.this);
        }
        
        public PbStore store() {
            return build().store();
        }
        
        @Override
        public int hashCode() {
            // Hashes by building a temporary instance, so a builder's hash equals that of the
            // configuration it would build.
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
        
            // Two builders are equal when the configurations they would build are equal. Both
            // instances are fresh, so the hash shortcut is never taken.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
