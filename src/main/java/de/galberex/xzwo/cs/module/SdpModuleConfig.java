/*
 * Holds a module config with no named fields: what a PbStore holds is kept as unknownOptions and
 * written back out by store(). Its single final field is set only through the nested Builder,
 * which can start empty, copy an instance, or restore from a store. Restoring deletes the
 * addresses listed in the Values and Stores enums and keeps the rest, and neither enum declares
 * any constants. Hashing, equality and toString use only unknownOptions, and the Builder's
 * versions of these build an instance first.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class SdpModuleConfig {

    private static final SdpModuleConfig DEFAULT_INSTANCE = Builder.newInstance().build();

    public static SdpModuleConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static SdpModuleConfig restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * The restored store minus any Values or Stores addresses; with both enums empty, that is the
     * whole store. It starts as the empty store in a new Builder.
     */
    private final PbStore unknownOptions;

    /**
     * Memoised hash, where 0 stands for not yet computed; a config whose real hash is 0 recomputes
     * it every time and is never rejected early by equals.
     */
    private int hash;

    private SdpModuleConfig(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.unknownOptions = builder.unknownOptions;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    public PbStore store() {
        // Produces a newly built PbStore by merging unknownOptions into a fresh builder, instead
        // of handing out the field.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.merge(this.unknownOptions, true);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Worked example: an unknownOptions hash of 7 gives 31 * 1 + 7 = 38, which is then cached
        // in hash; a store hash of -31 would give 0 and stay uncached.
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
        } else if (!(obj instanceof SdpModuleConfig)) {
            return false;
        }
        final SdpModuleConfig other = (SdpModuleConfig) obj;
        // Differing non-zero cached hashes settle inequality at once; otherwise the unknownOptions
        // stores are compared.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        } else if (!this.unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Text is that of the store built by store().
        return store().toString();
    }


    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final SdpModuleConfig source) {
            return new Builder(source);
        }

        /**
         * Takes an editable copy of the store, deletes each Values address as a value and each
         * Stores address as a sub-store, and keeps the remainder as unknownOptions. Both loops run
         * zero times because the enums are empty.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();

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

        /**
         * Shares the source's PbStore reference; its contents are not copied.
         */
        private Builder(final SdpModuleConfig source) {
            PbArguments.checkNotNull(source, "source");
            this.unknownOptions = source.unknownOptions;
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        public Builder setUnknownOptions(PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public SdpModuleConfig build() {
            return new SdpModuleConfig(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Builds a new SdpModuleConfig on each call and hashes or compares that, so builders with
         * equal unknownOptions are equal.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof Builder)) {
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
     * Lists single-value addresses that restore strips out, each stored as a PbStoreAddress; this
     * enum declares no constants.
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
            return this.address;
        }
    }

    /**
     * Lists nested-store addresses that restore removes with delStore; this enum is also without
     * constants.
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
            return this.address;
        }
    }
}
