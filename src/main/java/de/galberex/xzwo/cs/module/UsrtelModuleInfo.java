/*
 * Carries a module's info part as one PbStore of entries not claimed by any declared field.
 * Builder.restore takes a store, removes the addresses in Values and Stores, and keeps what
 * remains as unknownOptions. store merges those entries into a newly built PbStore for writing
 * back. With no constants in either enum, every input entry survives the round trip. Objects are
 * immutable apart from the lazily cached hash, and come only from the nested Builder.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class UsrtelModuleInfo {

    private static final UsrtelModuleInfo DEFAULT_INSTANCE = Builder.newInstance().build();

    public static UsrtelModuleInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static UsrtelModuleInfo restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Value addresses this type handles itself. Each one is removed with delValue during restore.
     */
    public static enum Values implements PbStoreField {;

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

    /**
     * Sub-store addresses this type handles itself. Each one is removed with delStore during
     * restore.
     */
    public static enum Stores implements PbStoreField {;

        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

    private final PbStore unknownOptions;

    /**
     * Lazily cached hash, with 0 standing for not yet computed. If the real hash is 0, it is
     * recomputed on each call.
     */
    private int hash;

    private UsrtelModuleInfo(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.unknownOptions = builder.unknownOptions;
    }

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Merging into a fresh builder produces a separately built store instead of handing out
        // unknownOptions itself. The second argument is set to true.
        storeBuilder.merge(unknownOptions, true);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // Example: when unknownOptions.hashCode() is 7, this gives 31 * 1 + 7 = 38, which is
            // stored in hash.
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
        if (!(obj instanceof UsrtelModuleInfo)) {
            return false;
        }
        final UsrtelModuleInfo other = (UsrtelModuleInfo) obj;
        // Cached hashes settle inequality early only when both are nonzero and differ. Otherwise
        // the stores are compared in full.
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
        return store().toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final UsrtelModuleInfo source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            // The whole input store is copied into a builder first, so only the known addresses
            // are deleted and the rest is kept.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (Values field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (Stores field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }

        private PbStore unknownOptions;

        private Builder() {
            // Starting from the empty store means build never receives null. setUnknownOptions and
            // copyOf also never introduce null.
            this.unknownOptions = PbStore.getEmptyInstance();
        }

        private Builder(final UsrtelModuleInfo source) {
            PbArguments.checkNotNull(source, "source");
            // Reuses the source's PbStore reference; the builder keeps nothing else.
            this.unknownOptions = source.unknownOptions;
        }

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        public Builder setUnknownOptions(PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public UsrtelModuleInfo build() {
            return new UsrtelModuleInfo(this);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Each call builds a new instance and hashes it, so builder hashes are never cached.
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
            // Equality is judged on the instances both builders would build.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

}
