/*
 * Holds the info part that TeamssnModule carries, as a value whose only state is a PbStore of
 * entries that no named field claims. Builder.restore copies an incoming store into a builder,
 * drops each address listed in the Values and Stores enums, and keeps what is left as unknown
 * options. store merges those options into a fresh store. Because both enums are empty, restore
 * keeps everything it receives. The hash is cached on first use, and the Builder defines equality,
 * hashing and printing by building an instance.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class TeamssnModuleInfo {
    public static TeamssnModuleInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static TeamssnModuleInfo restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private static final TeamssnModuleInfo DEFAULT_INSTANCE = Builder.newInstance().build();

    /**
     * Lists named value fields with their store addresses. It has no constants, so restore removes
     * no values from the incoming store.
     */
    public enum Values implements PbStoreField {
        ;

        private final PbStoreAddress address;

        Values(String address) {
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

        Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(TeamssnModuleInfo source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            // The builder starts with the incoming entries. Each known address is then deleted so
            // that the rest become unknown options; with no constants in either enum, nothing is
            // deleted.
            PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (Values field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (Stores field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }

        private Builder() {
        }

        /**
         * Takes the source's option store. This replaces the empty store the instance initialiser
         * set a moment earlier.
         */
        private Builder(TeamssnModuleInfo source) {
            PbArguments.checkNotNull(source, "source");
            unknownOptions = source.unknownOptions;
        }

        private PbStore unknownOptions;

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        public Builder setUnknownOptions(PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public TeamssnModuleInfo build() {
            return new TeamssnModuleInfo(this);
        }

        public PbStore store() {
            return build().store();
        }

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

        {
            // Runs before any constructor body. A builder from newInstance therefore holds the
            // empty store, and build gives state equal to the default instance.
            unknownOptions = PbStore.getEmptyInstance();
        }
    }

    private TeamssnModuleInfo(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        unknownOptions = builder.unknownOptions;
    }

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.merge(unknownOptions, true);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Zero marks an uncomputed hash. The value is 31 * 1 + unknownOptions.hashCode(), so a sum
        // of exactly 0 is recomputed on each call.
        int result = hash;
        if (result == 0) {
            int prime = 31;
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
        if (!(obj instanceof TeamssnModuleInfo)) {
            return false;
        }
        TeamssnModuleInfo other = (TeamssnModuleInfo) obj;
        // When both sides have a cached hash and the hashes differ, the instances are unequal and
        // the store comparison is skipped. An uncached side with hash 0 always reaches the full
        // comparison.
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
        // Built from store, so printing shows exactly the entries a save would write.
        return store().toString();
    }

    private final PbStore unknownOptions;

    private int hash;
}
