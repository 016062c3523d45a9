/*
 * Holds turn module info as an immutable object wrapping a single PbStore of unmodelled entries,
 * and pairs it with a mutable Builder. restore strips the addresses of known fields from an input
 * store and keeps the remainder; store writes that remainder back out. Values and Stores have no
 * constants, so nothing is stripped and the whole input survives as unknown options. hashCode,
 * equals and toString depend only on that store, and the Builder answers them by building an
 * instance.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class TurnModuleInfo {

    public static final class Builder {
        private Builder() {}

        /**
         * Reuses the source's store reference, so a builder from copyOf builds an instance equal
         * to its source.
         */
        private Builder(TurnModuleInfo source) {
            PbArguments.checkNotNull(source, "source");
            this.unknownOptions = source.unknownOptions;
        }

        public static TurnModuleInfo.Builder newInstance() {
            return new TurnModuleInfo.Builder();
        }

        public static TurnModuleInfo.Builder copyOf(TurnModuleInfo source) {
            return new TurnModuleInfo.Builder(source);
        }

        /**
         * Strips every known field address from a builder derived from the input and keeps what is
         * left as unknown options. Neither enum has constants, so no address is removed. A null
         * store fails in checkNotNull.
         */
        public static TurnModuleInfo.Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final TurnModuleInfo.Builder builder = newInstance();
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (final TurnModuleInfo.Values field : TurnModuleInfo.Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (final TurnModuleInfo.Stores field : TurnModuleInfo.Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }

        /**
         * Defaults to the empty store; a builder that is never set builds an instance equal to
         * DEFAULT_INSTANCE.
         */
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        public TurnModuleInfo.Builder setUnknownOptions(PbStore unknownOptions) {
            // Null is refused here, so the built instance never holds a null store and its
            // hashCode and equals need no null checks.
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public TurnModuleInfo build() {
            return new TurnModuleInfo(this);
        }

        public PbStore store() {
            return this.build().store();
        }

        /**
         * Each call creates a fresh instance, so nothing is cached and the result follows the
         * current store.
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
            if (!(obj instanceof TurnModuleInfo.Builder)) {
                return false;
            }
            final TurnModuleInfo.Builder other = (TurnModuleInfo.Builder) obj;
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }

    }
    
    public static enum Values implements PbStoreField {

        /**
         * Declares no constants; values() is empty and restore deletes no plain values.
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
         * Also empty, so no nested store is deleted during restore.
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
     * Created once when the class loads, from an untouched builder, and shared by every
     * getDefaultInstance call.
     */
    private static final TurnModuleInfo DEFAULT_INSTANCE = TurnModuleInfo.Builder.newInstance().build();

    public static TurnModuleInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static TurnModuleInfo restore(PbStore store) {
        return TurnModuleInfo.Builder.restore(store).build();
    }

    private final PbStore unknownOptions;

    private TurnModuleInfo(TurnModuleInfo.Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.unknownOptions = builder.unknownOptions;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Builds the output by merging the held store into a new builder; toString prints this
        // result.
        storeBuilder.merge(this.unknownOptions, true);
        return storeBuilder.build();
    }

    public TurnModuleInfo.Builder newBuilder() {
        return TurnModuleInfo.Builder.copyOf(this);
    }

    /**
     * Lazily filled by hashCode; 0 stands for not computed yet.
     */
    private int hash;

    @Override
    public int hashCode() {
        // Example: a store hash of 10 gives 31 * 1 + 10 = 41, which is cached. A store hash of -31
        // gives 0, which is never cached, so the value is recomputed on each call but stays the
        // same.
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
        if (!(obj instanceof TurnModuleInfo)) {
            return false;
        }
        final TurnModuleInfo other = (TurnModuleInfo) obj;
        // Skips the store comparison when both cached hashes are known and unequal; when either
        // hash is still 0, the store comparison decides.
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
