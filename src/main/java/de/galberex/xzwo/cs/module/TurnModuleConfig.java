/*
 * Holds a turn module configuration as an immutable wrapper around one PbStore of entries it does
 * not model, and provides a mutable Builder to make and change it. restore turns a store into an
 * instance by deleting the addresses of known fields and keeping the rest; store turns the
 * instance back into a PbStore. Values and Stores declare no constants, so every entry of the
 * input ends up in the unknown options. Equality, hashing and text all rest on that one store, and
 * the Builder delegates each of them to a freshly built instance.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class TurnModuleConfig {

    public static final class Builder {
        private Builder() {}

        /**
         * Takes the source's store reference as it is, so copyOf followed by build yields an
         * instance equal to the source.
         */
        private Builder(TurnModuleConfig source) {
            PbArguments.checkNotNull(source, "source");
            this.unknownOptions = source.unknownOptions;
        }

        public static TurnModuleConfig.Builder newInstance() {
            return new TurnModuleConfig.Builder();
        }

        public static TurnModuleConfig.Builder copyOf(TurnModuleConfig source) {
            return new TurnModuleConfig.Builder(source);
        }

        /**
         * Deletes every known field address from a builder derived from the input, so only entries
         * this class does not model remain. Both enums are empty, so both loops run zero times and
         * every entry is kept. A null store fails in checkNotNull.
         */
        public static TurnModuleConfig.Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final TurnModuleConfig.Builder builder = newInstance();
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (final TurnModuleConfig.Values field : TurnModuleConfig.Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (final TurnModuleConfig.Stores field : TurnModuleConfig.Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }

        /**
         * Starts as the empty store, so newInstance().build() gives an instance with no entries;
         * DEFAULT_INSTANCE holds exactly this.
         */
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        public TurnModuleConfig.Builder setUnknownOptions(PbStore unknownOptions) {
            // Rejecting null here means a built instance's store is never null, so hashCode and
            // equals can dereference it without checks.
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public TurnModuleConfig build() {
            return new TurnModuleConfig(this);
        }

        public PbStore store() {
            return this.build().store();
        }

        /**
         * Builds a new instance on every call, so no hash is cached on the builder and the value
         * tracks whichever store is set at that moment.
         */
        @Override
        public int hashCode() {
            return this.build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof TurnModuleConfig.Builder)) {
                return false;
            }
            final TurnModuleConfig.Builder other = (TurnModuleConfig.Builder) obj;
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }

    }
    
    public static enum Values implements PbStoreField {

        /**
         * No constants are declared, so values() is an empty array and restore deletes no plain
         * values.
         */
        ;

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    }

    public static enum Stores implements PbStoreField {

        /**
         * Empty like Values, so restore removes no nested stores either.
         */
        ;

        private final PbStoreAddress address;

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
     * Built once at class load from an empty builder; getDefaultInstance returns this same object
     * on every call.
     */
    private static final TurnModuleConfig DEFAULT_INSTANCE = TurnModuleConfig.Builder.newInstance().build();

    public static TurnModuleConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static TurnModuleConfig restore(PbStore store) {
        return TurnModuleConfig.Builder.restore(store).build();
    }

    private final PbStore unknownOptions;

    private TurnModuleConfig(TurnModuleConfig.Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.unknownOptions = builder.unknownOptions;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Assembles the output in a new builder with the unknown options merged in; toString
        // prints this result and Builder.store returns it.
        storeBuilder.merge(this.unknownOptions, true);
        return storeBuilder.build();
    }

    public TurnModuleConfig.Builder newBuilder() {
        return TurnModuleConfig.Builder.copyOf(this);
    }

    /**
     * Cache for hashCode, where 0 means not yet computed; equals reads it but never sets it.
     */
    private int hash;

    @Override
    public int hashCode() {
        // Example: if the store hashes to 5, result is 31 * 1 + 5 = 36 and is cached. If the store
        // hashes to -31, result is 0, so it is recomputed on each call but always comes out the
        // same. Int overflow wraps silently.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.unknownOptions.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TurnModuleConfig)) {
            return false;
        }
        final TurnModuleConfig other = (TurnModuleConfig) obj;
        // Instances whose cached hashes are both set and differ cannot hold equal stores, so the
        // store comparison is skipped. A zero hash means not computed and never triggers this
        // shortcut.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        if (!this.unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return this.store().toString();
    }

}
