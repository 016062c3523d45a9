/*
 * Carries a demo module's configuration, which has no named options, so everything it holds sits
 * in one PbStore of unknown options. restore() copies the incoming store and deletes every address
 * listed in the Values and Stores enums; both enums have no constants, so nothing is deleted and
 * the whole store is kept. store() merges those options into an empty store builder. The nested
 * Builder, the lazily cached hash and the equality checks follow the same pattern as the other
 * stored types here.
 */
package de.galberex.xzwo.cs.module;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class AnDemoModuleConfig {
    /**
     * Holds PbStore.getEmptyInstance() as its unknown options, as the no-argument builder sets it.
     */
    private static final AnDemoModuleConfig DEFAULT_INSTANCE = Builder.newInstance().build();
    /**
     * Every entry of a restored store whose address is not listed in Values or Stores, kept so
     * that store() can write those entries out again.
     */
    private final PbStore unknownOptions;
    /**
     * Cached hash, where 0 means not yet computed, so a true hash of 0 is recomputed on each call.
     */
    private int hash;

    public static AnDemoModuleConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AnDemoModuleConfig restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private AnDemoModuleConfig(final Builder builder) {
        checkNotNull(builder, "builder");
        this.unknownOptions = builder.unknownOptions;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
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
        if (!(obj instanceof AnDemoModuleConfig)) {
            return false;
        }
        final AnDemoModuleConfig other = (AnDemoModuleConfig) obj;
        // Two cached hashes that differ already prove inequality; otherwise the stores themselves
        // are compared.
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

    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final AnDemoModuleConfig source) {
            return new Builder(source);
        }

        /**
         * Strips the known fields from a copy of the store so that only unrecognized entries
         * remain, with plain values removed by delValue and nested stores by delStore. With both
         * enums empty, the loops do nothing and the unknown options equal the whole input.
         */
        public static Builder restore(final PbStore store) {
            checkNotNull(store, "store");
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

        private PbStore unknownOptions;

        private Builder() {
            this.unknownOptions = PbStore.getEmptyInstance();
        }

        private Builder(final AnDemoModuleConfig source) {
            checkNotNull(source, "source");
            this.unknownOptions = source.unknownOptions;
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        /**
         * Replaces the whole unknown-options store at once; null is rejected.
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public AnDemoModuleConfig build() {
            return new AnDemoModuleConfig(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * hashCode, equals and toString go through a fresh build(), so nothing is cached and
         * builders compare by their current content.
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

    /**
     * Lists the addresses of known plain-value options, of which there are none; a constant added
     * here is stripped from the unknown options by restore, so store() no longer writes that entry
     * unless a field for it is added.
     */
    public enum Values implements PbStoreField {
        ;

        private final PbStoreAddress address;

        private Values(final String address) {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Plays the same role for the addresses of nested-store options, which restore removes with
     * delStore.
     */
    public enum Stores implements PbStoreField {
        ;

        private final PbStoreAddress address;

        private Stores(final String address) {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
}
