/*
 * Holds the sipauth module's info data as one PbStore of unknown options, which is set through the
 * nested Builder and written back out by store(). restore takes a builder from the given store and
 * deletes the addresses listed in Values and Stores. The remainder becomes the unknown options.
 * Neither enum has constants, so every entry survives. Equality and hashing look only at the
 * unknown options, and the hash is filled in lazily on first use.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class SipauthModuleInfo {

    /**
     * One shared info object with empty unknown options, created when the class is initialised.
     */
    private static final SipauthModuleInfo DEFAULT_INSTANCE = Builder.newInstance().build();

    public static SipauthModuleInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /** Construct module data from a given `store`. */
    public static SipauthModuleInfo restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Store entries not claimed by Values or Stores. The builder starts this field as the empty
     * store and checks its setter argument for null.
     */
    private final PbStore unknownOptions;

    private SipauthModuleInfo(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.unknownOptions = builder.unknownOptions;
    }

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /** Return data in `PbStore` representation. */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Merges the unknown options into a newly started store builder. Since no known fields
        // exist, the result holds only those options.
        storeBuilder.merge(unknownOptions, true);

        return storeBuilder.build();
    }

    /** Return a builder from data. */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Lazily filled hash, where 0 stands for not yet computed. A computed value of 0 causes
     * recomputation on each call.
     */
    private int hash;

    @Override
    public int hashCode() {
        int result = hash;

        if (result == 0) {
            final int prime = 31;
            result = 1;

            // Example: unknown options hashing to 7 give 31 * 1 + 7 = 38. Overflow wraps around
            // silently in int arithmetic.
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

        if (!(obj instanceof SipauthModuleInfo)) {
            return false;
        }

        SipauthModuleInfo other = (SipauthModuleInfo) obj;

        // Both hashes must already be cached and nonzero for this shortcut to apply. Since both
        // derive from unknownOptions by the same formula, a mismatch means the objects are
        // unequal.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }

        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Delegates to the PbStore text, so the output mirrors store().
        return store().toString();
    }

    /**
     * Address list of single-value fields that restore strips from the unknown options. It is
     * empty, so restore strips nothing.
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

    /**
     * Address list of nested stores that restore strips with delStore. It is also empty.
     */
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

    public final static class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(SipauthModuleInfo source) {
            return new Builder(source);
        }


        /** Construct a builder from a given `store`. */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();

            // The builder is reduced by the loops below, and what remains is kept as unknown
            // options.
            PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            // Runs zero times because Values has no constants. The same holds for the Stores loop.
            for (Values field: Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for (Stores field: Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * Starts as the empty store, so newInstance().build() equals the default instance.
         */
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        private Builder(SipauthModuleInfo source) {
            PbArguments.checkNotNull(source, "source");

            // Copies the reference only. Later setUnknownOptions calls replace it here and do not
            // reach source.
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

        public SipauthModuleInfo build() {
            return new SipauthModuleInfo(this);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // A fresh info object is built per call, so no hash caching happens at builder level.
            // The value agrees with the built object's hash.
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

            // Builders compare equal exactly when the info objects they build compare equal, that
            // is, when their unknown options are equal.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
