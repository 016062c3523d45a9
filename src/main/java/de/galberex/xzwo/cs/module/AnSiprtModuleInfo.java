/*
 * Immutable value that holds a module's info as a store of options it does not interpret, with a
 * builder to create, copy and restore it. Restoring copies the input store and removes every
 * address listed in the Values and Stores enums. Whatever is left is kept as unknown options, and
 * since both enums declare no constants, the whole store is kept. store() copies those options
 * into a new store. Equality, hashing and text depend only on the unknown options, and the builder
 * compares and prints by building a fresh instance.
 */
package de.galberex.xzwo.cs.module;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class AnSiprtModuleInfo {

    /**
     * Built once when the class loads, with the empty store as its unknown options, so
     * getDefaultInstance returns this same shared object on every call.
     */
    private final static AnSiprtModuleInfo DEFAULT_INSTANCE = Builder.newInstance().build();

    public static AnSiprtModuleInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shortcut for Builder.restore(store).build(), so a null store is rejected by the builder's
     * null check.
     */
    public static AnSiprtModuleInfo restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Only Builder.build calls this. It takes the builder's store reference as it stands, so later
     * changes to the builder do not reach an instance already built.
     */
    private AnSiprtModuleInfo(final Builder builder) {
        checkNotNull(builder, "builder");
        unknownOptions = builder.unknownOptions;
    }

    private final PbStore unknownOptions;

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * Returns a new store on each call, filled by merging in the unknown options. toString prints
     * this store.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.merge(unknownOptions, true);

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Cached hash code, where 0 means it has not been computed yet.
     */
    private int hash;

    @Override
    public int hashCode() {
        int result = hash;
        // A result that works out to 0 is never cached and is recomputed on each call. Starting
        // from 1 with prime 31, that happens when the options' hash is -31, since 31*1 + (-31) =
        // 0.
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
        if (this ==
                obj) return true;
        if (!(obj instanceof AnSiprtModuleInfo)) return false;
        final AnSiprtModuleInfo other = (AnSiprtModuleInfo) obj;

        // If both hashes are cached and differ, the options must differ, so it returns early. If
        // either hash is still 0 the shortcut is skipped, because 0 only means not computed.
        if (hash != 0 && other.hash != 0) {
            if (hash != other.hash) return false;
        }

        if (!unknownOptions.equals(other.unknownOptions)) return false;

        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * Mutable builder that starts with the empty store. Each setter returns this builder, so calls
     * can be chained.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final AnSiprtModuleInfo source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            checkNotNull(store, "store");
            final Builder builder = newInstance();

            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            // Strips every field address this class knows by name so only unrecognized entries
            // remain. Both enums are empty, so nothing is removed and the entire store becomes
            // unknown options.
            for (final Values field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for (final Stores field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        private Builder() {
        }

        private Builder(final AnSiprtModuleInfo source) {
            checkNotNull(source, "source");
            unknownOptions = source.unknownOptions;
        }

        /**
         * Never null, because it starts as the empty store and the setter rejects null.
         */
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        public Builder setUnknownOptions(PbStore unknownOptions) {
            checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public AnSiprtModuleInfo build() {
            return new AnSiprtModuleInfo(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Builder hash and equality are those of the value it would build right now, so they
         * change whenever the builder is changed. A fresh instance is built on each call, so its
         * hash cache does not carry over.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof Builder)) return false;
            final Builder other = (Builder) obj;

            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Addresses of named values this class reads, which restore removes before keeping the rest.
     * It declares no constants.
     */
    public enum Values implements PbStoreField {
        ;

        private final PbStoreAddress address;

        Values(final String address) {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Plays the same role as Values for nested stores and also declares no constants.
     */
    public enum Stores implements PbStoreField {
        ;

        private final PbStoreAddress address;

        Stores(final String address) {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
