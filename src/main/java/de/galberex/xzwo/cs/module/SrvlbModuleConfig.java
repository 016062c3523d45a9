/*
 * Holds a single PbStore of options with no named field, plus a lazily cached hash, and is built
 * only through the nested Builder. restore() copies an incoming store into a Builder, deletes each
 * address listed by the Values and Stores enums, and keeps the remainder as unknown options;
 * neither enum declares a constant, so the entire store is kept. store() writes those options into
 * a fresh store, and toString prints it. equals and hashCode consider only the unknown options,
 * and the Builder's equality, hashing and printing each build a new instance first.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

@SuppressWarnings("unused")
public final class SrvlbModuleConfig {

    // Data

    private static final SrvlbModuleConfig DEFAULT_INSTANCE = Builder.newInstance().build();

    /**
     * Held as set on the builder; the constructor copies the reference rather than the entries.
     */
    private final PbStore unknownOptions;

    /**
     * Hash cache that reads 0 until it has been computed.
     */
    private int hash;

    // Serialization

    public static SrvlbModuleConfig getDefaultInstance() {
        // Built from an empty Builder, so its unknown options are PbStore.getEmptyInstance().
        return DEFAULT_INSTANCE;
    }

    /**
     * A null store meets the null check in Builder.restore.
     */
    public static SrvlbModuleConfig restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    // Construction

    private SrvlbModuleConfig(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        // A later setUnknownOptions on the builder replaces its field instead of editing this
        // store, so this instance does not change.
        unknownOptions = builder.unknownOptions;
    }

    // Access

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    // Serialization

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Merging the unknown options into an empty store gives the complete serialized form.
        storeBuilder.merge(unknownOptions, true);
        return storeBuilder.build();
    }

    // Update

    public Builder newBuilder() {
        // Building the returned Builder unchanged yields an instance equal to this one.
        return Builder.copyOf(this);
    }

    // Equality

    @Override
    public int hashCode() {
        int h = hash;

        // Example: if unknownOptions.hashCode() is 3, h = 31 * 1 + 3 = 34 and 34 is cached; only
        // -31 produces 0, and that is recomputed on every call.
        if (h == 0) {
            final int prime = 31;

            h = 1;
            h = prime * h + unknownOptions.hashCode();

            hash = h;
        }

        return h;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof SrvlbModuleConfig)) {
            return false;
        }

        final SrvlbModuleConfig other = (SrvlbModuleConfig) obj;

        // Returns false early only when both sides have cached a hash; otherwise the stores are
        // compared, because equal hashes never prove equality.
        if ((hash != 0) && (other.hash != 0)) {
            if (hash != other.hash) {
                return false;
            }
        }

        // The final result depends on PbStore.equals over the unknown options.
        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }

        return true;
    }

    // Debugging

    @Override
    public String toString() {
        // Printed output therefore matches what store() writes.
        return store().toString();
    }

    // Definitions

    public enum Values implements PbStoreField {
        // no values



        ;

        /**
         * Address of a named value; restore() deletes it from the incoming store with delValue so
         * it is not kept as an unknown option.
         */
        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            // The string is turned into a PbStoreAddress once, when the constant is created.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    public enum Stores implements PbStoreField {
        // no stores



        ;

        /**
         * Address of a nested store; restore() removes it with delStore instead of delValue.
         */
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

    // Builder

    public static final class Builder {

        // Construction

        public static Builder newInstance() {
            // Starts with PbStore.getEmptyInstance() as its unknown options.
            return new Builder();
        }

        public static Builder copyOf(final SrvlbModuleConfig source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // Deletions go to a builder derived from the store, so what remains is exactly the
            // entries no enum constant claims.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            // Each pass deletes one address and order is irrelevant; with no constants declared,
            // neither loop runs.
            for (final Values field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (final Stores field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }
            // No other data is taken from the store.
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        // Data

        private PbStore unknownOptions = PbStore.getEmptyInstance();

        // Construction

        private Builder() {
        }

        private Builder(final SrvlbModuleConfig source) {
            PbArguments.checkNotNull(source, "source");

            // Shares the source's store reference; no copy is taken.
            unknownOptions = source.unknownOptions;
        }

        // Access

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            // Swaps the reference after the null check and returns this so calls chain.
            this.unknownOptions = unknownOptions;
            return this;
        }

        // Construction

        public SrvlbModuleConfig build() {
            // Every call creates a new instance with its hash cache at 0.
            return new SrvlbModuleConfig(this);
        }

        // Serialization

        public PbStore store() {
            return build().store();
        }

        // Equality

        @Override
        public int hashCode() {
            // A new instance is built each call, so no hash is kept between calls.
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

            // Both instances are new with hash 0, so the cached-hash shortcut in equals never
            // applies and the stores are always compared.
            return build().equals(other.build());
        }

        // Debugging

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
