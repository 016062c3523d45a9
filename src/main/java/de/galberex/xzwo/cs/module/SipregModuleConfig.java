/*
 * Holds the sipreg configuration as an immutable value that, with no named fields, consists only
 * of a PbStore of unknown options. Builder.restore works on a builder of the given store and
 * deletes every address named in the Values and Stores enums. Both enums are empty, so all entries
 * stay as unknown options. store() writes them into a fresh store. Equality and hashing use the
 * unknown options alone, with the hash cached once it is computed.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class SipregModuleConfig {
    private static final SipregModuleConfig DEFAULT_INSTANCE =
        Builder.newInstance().build();

    public static SipregModuleConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static SipregModuleConfig restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Every entry not taken by a named field. It is never null, since the builder starts from the
     * empty store and checks each set.
     */
    private final PbStore unknownOptions;

    /**
     * Lazily cached hash code; the value zero means it has not been computed yet.
     */
    private int hash;

    private SipregModuleConfig(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.unknownOptions = builder.unknownOptions;
    }

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * Merges the unknown options into an empty store builder, so the built store contains only
     * those entries. toString prints this same store.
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
        // The result is 31 + unknownOptions.hashCode(); for example, an options hash of 7 gives
        // 38, which is cached. If the options hash is -31, the result is 0, which matches the
        // uncomputed marker, so it is worked out again on each call.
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
        if (obj instanceof SipregModuleConfig == false) {
            return false;
        }
        final SipregModuleConfig other = (SipregModuleConfig) obj;
        // When both sides have a cached hash and the two differ, the configs cannot be equal, so
        // the store comparison is skipped. Otherwise the full comparison runs.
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

        public static Builder copyOf(final SipregModuleConfig source) {
            return new Builder(source);
        }

        /**
         * Rejects a null store first. It then strips each known value and sub-store address from a
         * builder of the store, and what remains becomes the unknown options.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            final PbStore.Builder unknownOptionsbuilder = store.newBuilder();
            // These loops delete nothing while Values and Stores have no constants.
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
         * Begins as the shared empty store, so a fresh builder produces a config without options.
         */
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        private Builder(final SipregModuleConfig source) {
            PbArguments.checkNotNull(source, "source");
            this.unknownOptions = source.unknownOptions;
        }

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        /**
         * The null check here is what keeps the built config's unknownOptions non-null.
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public SipregModuleConfig build() {
            return new SipregModuleConfig(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Builds a config on every call, so two builders are equal, and hash alike, exactly when
         * the configs they would build are.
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
     * Would list single-value addresses; each constructor rejects a null string and wraps it in a
     * PbStoreAddress.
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
     * Same pattern as Values, for nested-store addresses, which restore removes with delStore.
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
