/*
 * Holds the cs module's info part, which models no fields of its own. Both field enums are empty,
 * so restore keeps the whole input store as unknownOptions, and store merges it into a new store
 * builder. Instances are immutable and come only from the nested Builder; getDefaultInstance
 * returns one shared instance with an empty store. Equality and hashing rest on the unknown
 * options alone, with the hash cached after first use.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class CsModuleInfo {

    /**
     * No constants, so the delValue loop in restore removes nothing; adding one takes its address
     * out of unknownOptions and then needs its own read and write code.
     */
    public enum Values implements PbStoreField {
        ;

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    public enum Stores implements PbStoreField {
        ;

        private final PbStoreAddress address;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Built from an empty builder, so its unknownOptions is the empty store.
     */
    private static final CsModuleInfo DEFAULT_INSTANCE = Builder.newInstance().build();

    public static CsModuleInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static CsModuleInfo restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private final PbStore unknownOptions;

    /**
     * Cached hashCode, 0 while not yet computed.
     */
    private int hash;

    private CsModuleInfo(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.unknownOptions = builder.unknownOptions;
    }

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // With no known fields, the stored form consists only of what the merge adds from
        // unknownOptions.
        storeBuilder.merge(unknownOptions, true);

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;

        // The result is 31 plus the store's hash; a result of 0 is recomputed on later calls.
        if (0 == result) {
            final int prime = 31;
            result = 1;
            result = prime * result + unknownOptions.hashCode();

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CsModuleInfo)) {
            return false;
        }
        CsModuleInfo other = (CsModuleInfo) obj;
        // Both hashes computed and different means not equal; otherwise the stores are compared.
        if ((0 != this.hash) && (0 != other.hash) && (this.hash != other.hash)) {
            return false;
        }
        if (!this.unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    public final static class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(CsModuleInfo source) {
            return new Builder(source);
        }

        /**
         * Unlike the config restore this cannot fail on content, since no field is required.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            Builder builder = Builder.newInstance();

            // Copy of the whole input; with both enums empty the loops below leave it intact.
            PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            for (CsModuleInfo.Values field : CsModuleInfo.Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for (CsModuleInfo.Stores field : CsModuleInfo.Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        private Builder(CsModuleInfo source) {
            PbArguments.checkNotNull(source, "source");

            this.unknownOptions = source.unknownOptions;
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        public Builder setUnknownOptions(PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");

            this.unknownOptions = unknownOptions;

            return this;
        }

        public CsModuleInfo build() {
            return new CsModuleInfo(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Builds a temporary info on each call, so builders with equal unknown options compare
         * equal.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
