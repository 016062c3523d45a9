/*
 * Carries the mns module's info as a single immutable PbStore. MnsModule's storeInfo writes it out
 * through store(), and MnsModule's Builder reads it back through restore(). The nested Builder is
 * the only route to an instance. hashCode, equals and toString depend on the store alone, and the
 * hash is cached after its first use. Values and Stores name the addresses that restore would
 * strip before keeping the rest.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class MnsModuleInfo {

    /**
     * Created from a fresh Builder, so it carries PbStore.getEmptyInstance() as its options.
     */
    private static final MnsModuleInfo DEFAULT_INSTANCE = Builder.newInstance().build();

    public static MnsModuleInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static MnsModuleInfo restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private final PbStore unknownOptions;

    /**
     * Zero until hashCode() fills it in. It stays zero when 31 plus the store's hash is 0, for
     * instance a store hash of -31.
     */
    private int hash;

    private MnsModuleInfo(final Builder builder) {
        super();
        PbArguments.checkNotNull(builder, "builder");
        this.unknownOptions = builder.unknownOptions;
    }

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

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
        // For a store hash of 12, the first call computes 31 * 1 + 12 = 43 and caches it.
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

        if (!(obj instanceof MnsModuleInfo)) {
            return false;
        }

        final MnsModuleInfo other = (MnsModuleInfo) obj;
        // A mismatch between two computed hashes proves inequality cheaply. If either side is
        // still 0, the code falls back to comparing stores.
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
        // Uses store(), so the string is that of the rebuilt PbStore.
        return store().toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final MnsModuleInfo source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();
            // A builder copy of the input, from which known addresses would be deleted.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            // Neither enum has constants, so both loops are empty and the full input store is
            // kept.
            for (final Values field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (final Stores field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * Starts empty; every path that changes it checks for null first.
         */
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
            super();
        }

        private Builder(final MnsModuleInfo source) {
            super();
            PbArguments.checkNotNull(source, "source");
            // Shares the source's store, so copying then building yields an instance equal to the
            // source.
            this.unknownOptions = source.unknownOptions;
        }

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public MnsModuleInfo build() {
            return new MnsModuleInfo(this);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builds an MnsModuleInfo on every call, so the value tracks the builder's current
            // store without caching.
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
            // Equal when the instances built from both builders are equal.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    public static enum Values implements PbStoreField {
        ;

        private final PbStoreAddress address;

        /**
         * Rejects a null address string, then parses it into a PbStoreAddress once per constant.
         */
        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    public static enum Stores implements PbStoreField {
        ;

        private final PbStoreAddress address;

        /**
         * restore() removes each of these addresses as a whole sub-store through delStore.
         */
        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
