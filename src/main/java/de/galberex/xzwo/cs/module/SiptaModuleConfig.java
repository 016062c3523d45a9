/*
 * Immutable configuration value whose only content is a PbStore of unrecognised options, built
 * through its nested Builder. Builder.restore copies the incoming store and removes each address
 * listed in the Values and Stores enums. Neither enum has constants, so nothing is removed and the
 * whole store is kept. store() turns the held options back into a PbStore, and toString, equals
 * and hashCode are all based on that single field. Builder.copyOf and newBuilder give a mutable
 * starting point from an existing instance.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class SiptaModuleConfig {

    /**
     * Shared empty configuration, created at class load from a builder holding
     * PbStore.getEmptyInstance().
     */
    private static final SiptaModuleConfig DEFAULT_INSTANCE = Builder.newInstance().build();

    public static SiptaModuleConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static SiptaModuleConfig restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Value addresses this type would claim for itself. restore deletes each one so it is not
     * duplicated among the unknown options.
     */
    public static enum Values implements PbStoreField {

        ;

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
     * Nested-store addresses, removed from the incoming store with delStore.
     */
    public static enum Stores implements PbStoreField {

        ;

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

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final SiptaModuleConfig source) {
            return new Builder(source);
        }

        /**
         * Because both enums are empty, neither loop runs, so the result keeps every entry of
         * store as unknown options. A null store is rejected by checkNotNull first.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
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
         * Stays non-null: it is set from the empty store or from a source instance, and
         * setUnknownOptions rejects null.
         */
        private PbStore unknownOptions;

        private Builder() {
            this.unknownOptions = PbStore.getEmptyInstance();

        }

        private Builder(final SiptaModuleConfig source) {
            PbArguments.checkNotNull(source, "source");

            // Copies the reference only, so the builder and the source hold the same PbStore.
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

        public SiptaModuleConfig build() {
            return new SiptaModuleConfig(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Calls build() each time, so the value changes whenever the builder is changed. A builder
         * used as a hash key must not be changed afterwards.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        /**
         * Equality is decided by the built values, so separate builders with equal options are
         * equal.
         */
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

    private final PbStore unknownOptions;
    /**
     * Memoised hashCode; 0 marks it as not yet computed.
     */
    private int hash;

    private SiptaModuleConfig(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.unknownOptions = builder.unknownOptions;
    }

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * Starts from a new, empty PbStore builder and merges the unknown options into it.
     */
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
        // The result is 31 + unknownOptions.hashCode(); for example, an options hash of 10 gives
        // 41. An options hash of -31 gives 0, which is never cached and is recomputed each time.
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
        if (!(obj instanceof SiptaModuleConfig)) {
            return false;
        }
        final SiptaModuleConfig other = (SiptaModuleConfig) obj;
        // This shortcut is used only when both hashes are cached. A mismatch means the values are
        // not equal, and a match still requires unknownOptions to be equal.
        if (this.hash != 0 && other.hash != 0) {
            if (this.hash != other.hash) {
                return false;
            }
        }

        if (!this.unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Rebuilds a PbStore through store() on every call.
        return store().toString();
    }

}
