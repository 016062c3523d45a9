/*
 * Holds the siplb module's info as an immutable value whose only content is a PbStore of unknown
 * options. Builder.restore takes a builder of the given store, deletes the addresses named by the
 * Values and Stores enums, and keeps the rest. Because neither enum has constants, every entry
 * survives. store() copies those options back into a fresh store. equals and hashCode look only at
 * the unknown options and reuse a lazily cached hash.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class SiplbModuleInfo {
    private static final SiplbModuleInfo DEFAULT_INSTANCE =
        Builder.newInstance().build();

    public static SiplbModuleInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static SiplbModuleInfo restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Holds all entries not mapped to a named field. It cannot be null: the builder starts with
     * the empty store and checks every set.
     */
    private final PbStore unknownOptions;

    /**
     * Zero marks the hash as not yet computed; hashCode fills it in on first use.
     */
    private int hash;

    private SiplbModuleInfo(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.unknownOptions = builder.unknownOptions;
    }

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * Merges the unknown options into a new, empty store builder, so the output carries only those
     * entries. toString relies on this method.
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
        // The hash is 31 + unknownOptions.hashCode(); for example, 10 yields 41. The result is
        // stored for reuse unless it comes out as 0, which happens when the options hash is -31;
        // in that case it is recomputed on every call.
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
        if (obj instanceof SiplbModuleInfo == false) {
            return false;
        }
        final SiplbModuleInfo other = (SiplbModuleInfo) obj;
        // Two different cached hashes prove the objects are unequal without comparing stores. When
        // either hash is still 0, the full comparison runs.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }
        if (unknownOptions.equals(other.unknownOptions) == false) {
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

        public static Builder copyOf(final SiplbModuleInfo source) {
            return new Builder(source);
        }

        /**
         * Fails on a null store before anything else. Otherwise it removes each known address from
         * a builder of the store, and the remainder becomes the unknown options.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            final PbStore.Builder unknownOptionsbuilder = store.newBuilder();
            // With no constants in either enum, these loops do nothing.
            for (final Values value : Values.values()) {
                unknownOptionsbuilder.delValue(value.getAddress());
            }
            for (final Stores value : Stores.values()) {
                unknownOptionsbuilder.delStore(value.getAddress());
            }
            builder.setUnknownOptions(unknownOptionsbuilder.build());

            return builder;
        }

        /**
         * Defaults to the shared empty store, so an untouched builder yields info with no entries.
         */
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        private Builder(final SiplbModuleInfo source) {
            PbArguments.checkNotNull(source, "source");
            this.unknownOptions = source.unknownOptions;
        }

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        /**
         * This null check is what guarantees unknownOptions is never null in the built info.
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public SiplbModuleInfo build() {
            return new SiplbModuleInfo(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Builds an info object per call, so builder equality and hashing follow those of the info
         * each builder would produce.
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
            if (obj instanceof Builder == false) {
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
     * Would name the single-value addresses this info reads; each constructor refuses a null
     * string and turns it into a PbStoreAddress.
     */
    public static enum Values
        implements PbStoreField {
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
     * Mirrors Values for nested-store addresses, which restore deletes with delStore.
     */
    public static enum Stores
        implements PbStoreField {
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
}
