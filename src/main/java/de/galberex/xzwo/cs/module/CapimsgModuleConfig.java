/*
 * Holds the config of one module purely as a PbStore of unknown options, in an object that has no
 * setters. Instances come from the nested Builder, either fresh, copied from an existing config or
 * restored from a store, and store() turns them back into a PbStore. Values and Stores have no
 * constants, so restoring keeps every input entry. Equality, hashing and text output on the config
 * and on its builder all depend only on that store, and the hash is cached.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class CapimsgModuleConfig {

    /**
     * Created once from an empty builder, so it carries PbStore.getEmptyInstance(). Every call to
     * getDefaultInstance returns this instance.
     */
    private static final CapimsgModuleConfig DEFAULT_INSTANCE = Builder.newInstance().build();

    public static CapimsgModuleConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Same as Builder.restore followed by build. The store becomes the unknown options minus any
     * address declared in Values or Stores.
     */
    public static CapimsgModuleConfig restore(PbStore store) {
        return Builder.restore(store).build();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(CapimsgModuleConfig source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();

            // Seeds a builder from the input store, then deletes each declared field address so
            // only unmodelled entries survive. Both enums are empty, so the loops delete nothing.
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

        /**
         * Starts as the shared empty store, so an untouched builder yields a config equal to the
         * default instance.
         */
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        private Builder(CapimsgModuleConfig source) {
            PbArguments.checkNotNull(source, "source");
            // Keeps the source's store reference. The builder changes it only by replacing it
            // through setUnknownOptions and never alters it in place, so the source keeps its
            // contents.
            unknownOptions = source.unknownOptions;
        }

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        public Builder setUnknownOptions(PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public CapimsgModuleConfig build() {
            return new CapimsgModuleConfig(this);
        }

        /**
         * Serializes a temporary built config, so the result matches the builder at this moment.
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // A fresh config is allocated per call, and its cached hash does not survive past the
            // call.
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
            // Builders are equal exactly when the configs they would build are equal, which means
            // their unknown options match.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    private final PbStore unknownOptions;
    /**
     * Cache for hashCode, where 0 marks it as not yet computed.
     */
    private int hash;

    private CapimsgModuleConfig(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        unknownOptions = builder.unknownOptions;
    }

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Merges the unknown options, flag true, into a blank store builder. With no declared
        // fields, nothing else is added.
        storeBuilder.merge(unknownOptions, true);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Worked out on first use and cached. A value that computes to 0 cannot be told apart from
        // the unset marker, so it is recomputed on each call. Example: an options hash of 7 gives
        // 31 * 1 + 7 = 38, and big values wrap around int.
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
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CapimsgModuleConfig)) {
            return false;
        }
        CapimsgModuleConfig other = (CapimsgModuleConfig) obj;
        // Short-circuits only when both sides already cached a hash and the two differ. Since the
        // hash comes from unknownOptions alone, different hashes mean different stores. Otherwise
        // the stores are compared directly.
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
        // Text is produced from store(), so it shows the serialized entries.
        return store().toString();
    }

    /**
     * Plain-value addresses that restore deletes from the input. No constants are declared, so
     * none are deleted.
     */
    public static enum Values implements PbStoreField {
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

    /**
     * Nested-store addresses that restore deletes with delStore. Being empty, it leaves every
     * nested store among the unknown options.
     */
    public static enum Stores implements PbStoreField {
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
}
