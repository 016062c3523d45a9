/*
 * Keeps a config value as one immutable PbStore of unmapped options, with a Builder for new,
 * copied and restored instances. restore takes the incoming store, deletes any address named by
 * the Values or Stores enums, and keeps the remainder. Since both enums are empty, the whole store
 * is retained. store rebuilds a store by merging unknownOptions, toString prints it, and equals
 * and hashCode consider only unknownOptions.
 */
package de.galberex.xzwo.cs.module;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class SipstModuleConfig {
    /**
     * Built from a Builder that starts with PbStore.getEmptyInstance(), so the shared default
     * config holds an empty store.
     */
    private static final SipstModuleConfig DEFAULT_INSTANCE = SipstModuleConfig.Builder.newInstance().build();

    public static SipstModuleConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static SipstModuleConfig restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Always set: the Builder supplies the empty store or a copied one, and setUnknownOptions
     * rejects null.
     */
    private final PbStore unknownOptions;

    private SipstModuleConfig(final Builder builder) {
        checkNotNull(builder, "builder");

        this.unknownOptions = builder.unknownOptions;
    }

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * Any constant here would name a value address, parsed once at construction, that restore
     * deletes from the kept store.
     */
    public enum Values implements PbStoreField {

        ;

        private final PbStoreAddress address;

        Values(final String address) {
            checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

    /**
     * Works like Values, but restore drops nested stores at these addresses with delStore.
     */
    public enum Stores implements PbStoreField {

        ;

        private final PbStoreAddress address;

        Stores(final String address) {
            checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

    /**
     * Creates a new store per call rather than handing out the unknownOptions field.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Lazily computed hash; 0 means "not yet", so a hash that truly equals 0 is computed again on
     * each call.
     */
    private int hash;

    @Override
    public int hashCode() {
        int result = this.hash;

        // Example: unknownOptions.hashCode() of 3 yields 31 * 1 + 3 = 34; int overflow wraps
        // silently.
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
        if (!(obj instanceof SipstModuleConfig)) {
            return false;
        }

        final SipstModuleConfig other = (SipstModuleConfig) obj;

        // Cached hashes that differ settle inequality at once; if either is 0, the store
        // comparison below decides.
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

        public static Builder copyOf(final SipstModuleConfig source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();

            // Deletions act on a builder taken from the store, and only the built result is kept
            // as unknownOptions.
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

        private Builder(final SipstModuleConfig source) {
            checkNotNull(source, "source");

            this.unknownOptions = source.unknownOptions;
        }

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        public Builder setUnknownOptions(final PbStore unknownOptions) {
            checkNotNull(unknownOptions, "unknownOptions");

            this.unknownOptions = unknownOptions;

            return this;
        }

        /**
         * Each call yields a fresh instance sharing the current store, with its hash cache at 0.
         */
        public SipstModuleConfig build() {
            return new SipstModuleConfig(this);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Derived from a newly built instance on every call, so it reflects the latest
            // setUnknownOptions.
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

}
