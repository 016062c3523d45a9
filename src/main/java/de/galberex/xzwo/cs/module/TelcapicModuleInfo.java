/*
 * Holds an immutable telcapic info record made only of a PbStore of unknown options, with a
 * mutable Builder to create, copy or restore it. Builder.restore strips the addresses named in
 * Values and Stores from the input store and stores the rest as unknown options. store() writes
 * them back by merging into a new PbStore. Because both enums are empty, nothing is stripped and
 * the whole input store is kept. equals and hashCode look only at unknownOptions, and the hash is
 * cached on the instance after its first computation.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class TelcapicModuleInfo {
    /**
     * Created once at class initialisation from an empty Builder, giving
     * PbStore.getEmptyInstance() as its options.
     */
    private static final TelcapicModuleInfo DEFAULT_INSTANCE = Builder.newInstance().build();

    public static TelcapicModuleInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static TelcapicModuleInfo restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private final PbStore unknownOptions;

    /**
     * Lazily filled hash, where 0 means not yet computed; an actual hash of 0 is recalculated on
     * every call.
     */
    private int hash;

    private TelcapicModuleInfo(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        unknownOptions = builder.unknownOptions;
    }

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Begins with an empty builder and merges the unknown options into it, so only those
        // entries appear in the result; the true argument's effect is defined by
        // PbStore.Builder.merge.
        storeBuilder.merge(unknownOptions, true);

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;

        // Gives 31 + unknownOptions.hashCode(), wrapping on overflow, e.g. a store hash of 2 gives
        // 33; a store hash of -31 gives 0 and stays uncached.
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

        if (!(obj instanceof TelcapicModuleInfo)) {
            return false;
        }

        final TelcapicModuleInfo other = (TelcapicModuleInfo) obj;

        // The shortcut is used only when both hashes are cached and non-zero; unequal hashes then
        // settle the result without comparing the stores.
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

        public static Builder copyOf(final TelcapicModuleInfo source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            final de.galberex.pb.PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            // Values and Stores are empty enums, so this loop and the next never iterate and the
            // input store is kept whole.
            for (final TelcapicModuleInfo.Values field : TelcapicModuleInfo.Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for (final TelcapicModuleInfo.Stores field : TelcapicModuleInfo.Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        private Builder(final TelcapicModuleInfo source) {
            PbArguments.checkNotNull(source, "source");

            // Reuses the source's PbStore reference; a later setUnknownOptions installs a new
            // reference instead of changing the shared store.
            unknownOptions = source.unknownOptions;
        }

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        public Builder setUnknownOptions(final PbStore unknownOptions) {
            // Ruling out null here lets the built instance use unknownOptions in equals, hashCode
            // and store without a check.
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");

            this.unknownOptions = unknownOptions;

            return this;
        }

        public TelcapicModuleInfo build() {
            return new TelcapicModuleInfo(this);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // A new instance is built per call, so the hash follows the builder's current options
            // and changes after setUnknownOptions.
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

            // Equality is judged by comparing freshly built instances, so distinct builders with
            // equal options are equal.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
