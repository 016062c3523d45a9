/*
 * Immutable config value for the t38 module that holds only options no registered field claims.
 * Builder.restore removes each address listed in Values and Stores from an incoming store and
 * keeps what remains. store() merges the kept options into a fresh store. Both enums declare no
 * constants, so every entry survives the round trip. Builder.build is the only way to create
 * instances, and newBuilder copies one back into a builder. The hash is cached lazily and also
 * serves equals as an early reject.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class T38ModuleConfig {
    
    /**
     * Shared instance built once from a fresh builder, so its options are the empty default store.
     */
    public static T38ModuleConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    
    /**
     * Same as Builder.restore(store).build(); the builder performs the null check.
     */
    public static T38ModuleConfig restore(PbStore store) {
        return Builder.restore(store).build();
    }
    
    /**
     * Reads the builder's field directly. The builder's setter rejects null, and the field starts
     * at the empty store.
     */
    private T38ModuleConfig(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.unknownOptions = builder.unknownOptions;
    }
    
    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }
    
    /**
     * Only the unknown options are merged into the new store builder, since no registered fields
     * exist to write.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.merge(this.unknownOptions, true);
        return storeBuilder.build();
    }
    
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }
    
    @java.lang.Override
    public int hashCode() {
        // Zero means uncomputed. Example: an options hash of 10 gives 31 * 1 + 10 = 41, which is
        // cached. A computed value of 0 is recomputed on later calls.
        int result = this.hash;
        if (0 == result) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.unknownOptions.hashCode();
            return this.hash = result;
        }
        return result;
    }
    
    @java.lang.Override
    public boolean equals(final java.lang.Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof T38ModuleConfig)) {
            return false;
        }
        final T38ModuleConfig other = (T38ModuleConfig) obj;
        // Cached hashes count only when both are nonzero. Unequal values end the check early;
        // otherwise the stores are compared.
        if ((0 != this.hash) && (0 != other.hash) && (this.hash != other.hash)) {
            return false;
        }
        if (!this.unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        return true;
    }
    
    @java.lang.Override
    public java.lang.String toString() {
        // Uses store(), so the text matches the stored form.
        return store().toString();
    }
    
    /** value field set containing all registered value fields. */
    public enum Values implements PbStoreField {
        /**
         * No value constants are declared, so restore removes no value addresses.
         */
        ;
        
        private final PbStoreAddress address;
        
        /**
         * Create a new {@link Values} field for the given address.
         *
         * @param address String representation of the value address.
         */
        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            // Built once per constant and reused by restore.
            this.address = PbStoreAddress.newInstance(address);
        }
        
        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
    
    /** value field set containing all registered sub store fields. */
    public enum Stores implements PbStoreField {
        /**
         * No sub store constants are declared, so every sub store stays an unknown option.
         */
        ;
        
        private final PbStoreAddress address;
        
        /**
         * Create a new {@link Stores} field for the given address.
         *
         * @param address String representation of the sub store address.
         */
        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }
        
        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
    
    /**
     * Needs only the builder's default empty store, with no dependency on other statics here.
     */
    private static final T38ModuleConfig DEFAULT_INSTANCE = Builder.newInstance().build();
    
    /** all containing unknown options. */
    private final PbStore unknownOptions;
    
    /**
     * Zero means not computed; set by hashCode and read by equals only when it is nonzero.
     */
    private int hash;
    
    /**
     * Builder for creating {@link T38ModuleConfig}.
     */
    @lombok.NoArgsConstructor(access = lombok.AccessLevel.PRIVATE)
    public static final class Builder {
        
        public static Builder newInstance() {
            return new Builder();
        }
        
        /**
         * Takes over the source's options; setter calls later affect only the builder.
         */
        public static Builder copyOf(T38ModuleConfig source) {
            return new Builder(source);
        }
        
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();
            // Every entry of the input begins as an unknown option before registered addresses are
            // deleted.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            
            // remove all registered entries.
            for (Values field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            // Sub store addresses go through delStore, plain values through delValue.
            for (Stores field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }
            
            // set unknown options.
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            
            // Handed back unbuilt; the outer restore builds it immediately.
            return builder;
        }
        
        /** all containing unknown options. */
        @lombok.Getter
        private PbStore unknownOptions = PbStore.getEmptyInstance();
        
        /**
         * Shares the source's PbStore reference until a setter replaces it.
         */
        private Builder(T38ModuleConfig source) {
            PbArguments.checkNotNull(source, "source");
            this.unknownOptions = source.unknownOptions;
        }
        
        /**
         * Replaces the options store as a whole after the null check.
         */
        public Builder setUnknownOptions(PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }
        
        /**
         * Creates a new instance each time, so later setter calls do not reach earlier results.
         */
        public T38ModuleConfig build() {
            return new T38ModuleConfig(this);
        }
        
        public PbStore store() {
            return build().store();
        }
        
        @java.lang.Override
        public int hashCode() {
            // Built fresh per call, so the hash changes whenever the builder's options change.
            return build().hashCode();
        }
        
        @java.lang.Override
        public boolean equals(final java.lang.Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            // Builders compare equal exactly when their built instances do, meaning equal unknown
            // options.
            return build().equals(other.build());
        }
        
        @java.lang.Override
        public java.lang.String toString() {
            // Renders a throwaway built instance.
            return build().toString();
        }
    }
}
