/*
 * Immutable value object holding module info as one PbStore of options that no declared field
 * claims, created only through its nested Builder. Builder.restore copies an incoming store and
 * strips the addresses listed by the Values and Stores enums. Neither enum declares a constant, so
 * the whole store is kept. store() writes the options back into a new store, and toString prints
 * that store. Equality and hashing look at unknownOptions only, and the hash is cached after first
 * use.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class TelsipregModuleInfo {

    /**
     * Built once at class initialisation from an empty builder, so it holds
     * PbStore.getEmptyInstance(). Every getDefaultInstance call returns this same object.
     */
    private static final TelsipregModuleInfo DEFAULT_INSTANCE
            = Builder.newInstance().build();

    private final PbStore unknownOptions;
    private int hash;

    public static TelsipregModuleInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static TelsipregModuleInfo restore(
            PbStore store) {
        return Builder.restore(store).build();
    }

    private TelsipregModuleInfo(
            final Builder builder) {

        PbArguments.checkNotNull(builder, "builder");

        this.unknownOptions = builder.unknownOptions;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * Merges unknownOptions into a fresh PbStore.Builder and returns what that builder produces.
     * With no declared fields, this is the whole serialised content.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder
                = PbStore.Builder.newInstance();
        storeBuilder.merge(this.unknownOptions, true);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Computes 31 * 1 + unknownOptions.hashCode() on first use. For example, a store hash of
        // -2 gives 29. A result of 0 is never treated as cached.
        int result = this.hash;

        if (result == 0) {
            final int prime = 31;
            int hashCode = 1;

            hashCode = prime * hashCode
                        + this.unknownOptions.hashCode();

            result = hashCode;

            this.hash = result;
        }

        return result;
    }


    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }

        if (!(obj instanceof TelsipregModuleInfo)) {
            return false;
        }

        final TelsipregModuleInfo other
                = (TelsipregModuleInfo) obj;

        // Skips the full store comparison when both cached hashes exist and differ. This is valid
        // because the hash comes only from unknownOptions.
        if ((this.hash != 0)
                && (other.hash != 0)
                && (this.hash != other.hash)) {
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

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(
                final TelsipregModuleInfo source) {

            return new Builder(source);
        }

        /**
         * Rejects a null store, then removes every declared value and nested-store address from a
         * copy of it, so only undeclared entries survive. With both enums empty, nothing is
         * removed.
         */
        public static Builder restore(
                final PbStore store) {

            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            final PbStore.Builder unknownOptionsBuilder
                    = store.newBuilder();

            for (final Values field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for (final Stores field : Stores.values()) {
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
         * Takes the source's unknownOptions reference over as its starting state. A null source
         * fails the check before the field is read.
         */
        private Builder(
                final TelsipregModuleInfo source) {

            PbArguments.checkNotNull(source, "source");

            this.unknownOptions
                    = source.unknownOptions;
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }


        public Builder setUnknownOptions(
                final PbStore unknownOptions) {

            PbArguments.checkNotNull(unknownOptions,
                    "unknownOptions");

            this.unknownOptions = unknownOptions;

            return this;
        }


        public TelsipregModuleInfo build() {
            return new TelsipregModuleInfo(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Builds a throwaway instance on each call, so nothing is cached here and the result
         * follows the current unknownOptions.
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

            final Builder other = (Builder) obj;

            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

    public static enum Values
            implements PbStoreField {

        ;

        private final PbStoreAddress address;

        private Values(final String address) {

            PbArguments.checkNotNull(address, "address");

            this.address
                    = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    }


    /**
     * Same role as Values, but for addresses of nested stores, which restore removes with
     * delStore. It declares no constants.
     */
    public static enum Stores
            implements PbStoreField {

        ;

        private final PbStoreAddress address;

        private Stores(final String address) {

            PbArguments.checkNotNull(address, "address");

            this.address
                    = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    }

}
