/*
 * Holds an immutable value for a module's info section whose only content is a PbStore of entries
 * that no declared field claims. Instances are made only through the nested Builder. newInstance
 * starts from the empty store and copyOf reuses an existing instance's store. restore removes the
 * addresses listed in the Values and Stores enums from an incoming store and keeps the rest. store
 * writes the held entries into a fresh PbStore, so restore followed by store gives back the
 * unclaimed entries, and the hash code is cached lazily in a mutable field that equals also reads.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Module info for the SIPTP module.
 */
public final class SiptpModuleInfo {

    /**
     * Built once during class initialisation from a builder with no setters called, so it carries
     * the store returned by PbStore.getEmptyInstance.
     */
    private static final SiptpModuleInfo DEFAULT_INSTANCE = Builder.newInstance().build();


    public static SiptpModuleInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Delegates to Builder.restore, so a null store is rejected by PbArguments.checkNotNull before
     * any instance is created.
     */
    public static SiptpModuleInfo restore(final PbStore store) {
        return Builder.restore(store).build();
    }


    /**
     * Taken from the builder at construction time; the builder's setter rejects null, and copyOf
     * shares the source instance's store object rather than copying it.
     */
    private final PbStore unknownOptions;
    /**
     * Cached hash code, where zero means it has not been computed yet; it is written without
     * synchronisation by hashCode.
     */
    private int hash;


    private SiptpModuleInfo(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.unknownOptions = builder.unknownOptions;
    }


    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * Returns a newly built store rather than the held one, made by merging unknownOptions into an
     * empty builder; toString prints this result.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.merge(this.unknownOptions, true);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }


    @Override
    public int hashCode() {
        // A computed value of zero cannot be told apart from not cached: if
        // unknownOptions.hashCode() is -31, then 31 * 1 + (-31) = 0, nothing is kept, and the sum
        // is redone on every call.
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
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SiptpModuleInfo)) {
            return false;
        }
        final SiptpModuleInfo other = (SiptpModuleInfo) obj;
        // Cached hashes are compared only when both sides have one; two different non-zero values
        // prove inequality without comparing stores, while a zero on either side falls through to
        // the full store comparison.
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
        return store().toString();
    }


    /**
     * Builder for the module info.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final SiptpModuleInfo source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            // Strips each declared plain value address so that only undeclared entries stay as
            // unknown options; Values declares no constants, so this loop removes nothing and the
            // whole store is kept.
            for (final Values field: Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            // Same removal for declared sub-store addresses; Stores also has no constants, so
            // nothing is removed here either.
            for (final Stores field: Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }


        private PbStore unknownOptions;


        private Builder() {
            this.unknownOptions = PbStore.getEmptyInstance();
        }

        /**
         * Shares the source's store reference directly, so a builder made by copyOf and then built
         * without changes holds the same store object as its source.
         */
        private Builder(final SiptpModuleInfo source) {
            PbArguments.checkNotNull(source, "source");

            this.unknownOptions = source.unknownOptions;
        }


        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");

            this.unknownOptions = unknownOptions;

            return this;
        }


        public SiptpModuleInfo build() {
            return new SiptpModuleInfo(this);
        }

        public PbStore store() {
            return build().store();
        }


        /**
         * Builds a throwaway instance so that builder hashing, equality and printing match the
         * built value; each call allocates a new instance, so its hash cache is never reused.
         */
        @Override
        public int hashCode() {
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
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }


    public enum Stores implements PbStoreField {
        ;

        private final PbStoreAddress address;


        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }


        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    public enum Values implements PbStoreField {
        ;

        private final PbStoreAddress address;


        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }


        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
}
