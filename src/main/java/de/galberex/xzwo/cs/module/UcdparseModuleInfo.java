/*
 * Holds the info of the ucdparse module as an immutable object wrapping a single PbStore of
 * unmodelled entries, created and changed through a mutable Builder. restore deletes known field
 * addresses from a store and keeps the remainder; store gives that remainder back as a PbStore.
 * Both field enums are empty, so the entire input is kept as unknown options. hashCode, equals and
 * toString depend only on that store, and the Builder answers them by building an instance.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class UcdparseModuleInfo {

    public static final class Builder {
        private Builder() {}

        /**
         * Keeps the source's store reference unchanged, so copyOf followed by build produces an
         * instance equal to the source.
         */
        private Builder(UcdparseModuleInfo source) {
            PbArguments.checkNotNull(source, "source");
            this.unknownOptions = source.unknownOptions;
        }

        public static UcdparseModuleInfo.Builder newInstance() {
            return new UcdparseModuleInfo.Builder();
        }

        public static UcdparseModuleInfo.Builder copyOf(UcdparseModuleInfo source) {
            return new UcdparseModuleInfo.Builder(source);
        }

        /**
         * Strips known field addresses from a builder derived from the input and keeps what is
         * left; with no constants in either enum, nothing is removed. A null store fails in
         * checkNotNull.
         */
        public static UcdparseModuleInfo.Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final UcdparseModuleInfo.Builder builder = newInstance();
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (final UcdparseModuleInfo.Values field : UcdparseModuleInfo.Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (final UcdparseModuleInfo.Stores field : UcdparseModuleInfo.Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }

        /**
         * Begins as the empty store, so an untouched builder builds an instance equal to
         * DEFAULT_INSTANCE.
         */
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        public UcdparseModuleInfo.Builder setUnknownOptions(PbStore unknownOptions) {
            // Null is rejected so that no built instance holds a null store, which hashCode and
            // equals rely on.
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public UcdparseModuleInfo build() {
            return new UcdparseModuleInfo(this);
        }

        public PbStore store() {
            return this.build().store();
        }

        /**
         * Builds on every call rather than caching, so the value follows the builder's current
         * store.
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
            if (!(obj instanceof UcdparseModuleInfo.Builder)) {
                return false;
            }
            final UcdparseModuleInfo.Builder other = (UcdparseModuleInfo.Builder) obj;
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }

    }
    
    public static enum Values implements PbStoreField {

        /**
         * No constants, so restore has no plain values to remove.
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
         * No constants either, so restore has no nested stores to remove.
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
     * One shared empty instance, created at class load and returned by getDefaultInstance.
     */
    private static final UcdparseModuleInfo DEFAULT_INSTANCE = UcdparseModuleInfo.Builder.newInstance().build();

    public static UcdparseModuleInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static UcdparseModuleInfo restore(PbStore store) {
        return UcdparseModuleInfo.Builder.restore(store).build();
    }

    private final PbStore unknownOptions;

    private UcdparseModuleInfo(UcdparseModuleInfo.Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.unknownOptions = builder.unknownOptions;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Merges the held store into a new builder; toString prints this result.
        storeBuilder.merge(this.unknownOptions, true);
        return storeBuilder.build();
    }

    public UcdparseModuleInfo.Builder newBuilder() {
        return UcdparseModuleInfo.Builder.copyOf(this);
    }

    /**
     * Cached hashCode result; 0 marks it as not computed.
     */
    private int hash;

    @Override
    public int hashCode() {
        // Example: a store hash of 2 gives 31 * 1 + 2 = 33, which is then cached. A store hash of
        // -31 gives 0, so nothing is cached and each call repeats the same calculation.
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
        if (!(obj instanceof UcdparseModuleInfo)) {
            return false;
        }
        final UcdparseModuleInfo other = (UcdparseModuleInfo) obj;
        // Differing nonzero cached hashes prove the stores are unequal, so false is returned
        // without comparing the stores.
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
