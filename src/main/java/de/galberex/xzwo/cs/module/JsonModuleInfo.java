/*
 * Holds a module's info part as a value wrapping a single PbStore of unrecognised entries. restore
 * copies the given store, deletes each address named by the Values and Stores enums, and keeps the
 * remainder as unknownOptions. store merges those entries into a new store to write them out
 * again. Only the nested Builder creates instances, and equals, hashCode and toString are all
 * based on unknownOptions.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class JsonModuleInfo {
    /**
     * Created from a builder whose unknownOptions starts as the empty PbStore, so the shared
     * default has no entries.
     */
    private static final JsonModuleInfo DEFAULT_INSTANCE = Builder.newInstance().build();

    public static JsonModuleInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }


    public static JsonModuleInfo restore(final PbStore store) {
        return Builder.restore(store).build();
    }


    /**
     * Cannot be null: the builder starts it at PbStore.getEmptyInstance() and setUnknownOptions
     * rejects null.
     */
    private final PbStore unknownOptions;

    private JsonModuleInfo(final Builder builder) {
        super();
        PbArguments.checkNotNull(builder, "builder");
        unknownOptions = builder.unknownOptions;
    }


    public PbStore getUnknownOptions() {
        return unknownOptions;
    }


    public PbStore store() {
        // Merges unknownOptions into a freshly created store with the merge flag set to true; a
        // new PbStore comes back on each call.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.merge(unknownOptions, true);
        return storeBuilder.build();
    }


    public Builder newBuilder() {
        return Builder.copyOf(this);
    }


    /**
     * Lazily filled hash, with 0 meaning not computed yet; equals uses it to skip the store
     * comparison when both cached values differ.
     */
    private int hash;

    @Override
    public int hashCode() {
        // The result is 31 plus unknownOptions.hashCode(), stored after the first call; for
        // example an inner hash of 10 yields 41. An inner hash of -31 yields 0, which looks
        // uncomputed, so that value is rebuilt each time.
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
        if (!(obj instanceof JsonModuleInfo)) {
            return false;
        }
        final JsonModuleInfo other = (JsonModuleInfo)obj;
        // The early return needs both hashes already cached, since 0 means unknown; otherwise the
        // stores themselves are compared.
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

        public static Builder copyOf(final JsonModuleInfo source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            // Neither enum has any constants, so these loops remove nothing and the whole input
            // store ends up as unknownOptions; declaring a constant would make restore drop that
            // address.
            for (final Values field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (final Stores field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }


        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
            super();
        }

        /**
         * Reuses the source's PbStore reference instead of copying the entries; a null source is
         * rejected.
         */
        private Builder(final JsonModuleInfo source) {
            super();
            PbArguments.checkNotNull(source, "source");
            unknownOptions = source.unknownOptions;
        }


        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }


        public JsonModuleInfo build() {
            return new JsonModuleInfo(this);
        }


        public PbStore store() {
            return build().store();
        }


        @Override
        public int hashCode() {
            // Each call builds a temporary JsonModuleInfo and hashes it, which keeps the hash
            // consistent with equals below.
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
            final Builder other = (Builder)obj;
            // Equality compares the instances both builders would build now, so it follows their
            // current unknownOptions.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }


    /**
     * Addresses of known single values that restore strips out; each constant's string is turned
     * into a PbStoreAddress when the enum is set up, and a null string fails the check there.
     */
    public enum Values implements PbStoreField {
        ;

        private final PbStoreAddress address;

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }


    /**
     * Works like Values, but lists nested-store addresses, which restore removes with delStore.
     */
    public enum Stores implements PbStoreField {
        ;

        private final PbStoreAddress address;

        Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

}
