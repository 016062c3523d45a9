/*
 * Describes one filter entry made of a provider string and a TelRewriteTable, and converts it to
 * and from a PbStore. The provider is written as a plain value and the rewrite table as a nested
 * store produced by the table's own store(); restore reads both back, each one optional. Instances
 * are immutable and made through the Builder, which starts from an empty provider and the rewrite
 * table's default instance, so any field absent from a store keeps that default. Neither field can
 * become null, which hashCode and equals rely on.
 */
package de.galberex.anynodeucma.tapi;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.tel.rewrite.TelRewriteTable;

public final class UcmaServerTapiFilter {

    /**
     * This enumeration contains all intermediate {@link StoreField}s which are valid for {@link UcmaServerTapiFilter}.
     */
    private static enum Stores implements PbStoreField {
        // @formatter:off
        REWRITE("rewrite"),;
        // @formatter:on

        private final PbStoreAddress address;

        /**
         * Stores names the nested-store address and Values the plain-value address; each constant
         * converts its key into a PbStoreAddress once, when the enum loads.
         */
        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

    /**
     * This enumeration contains all leaf {@link StoreField}s which are valid for {@link UcmaServerTapiFilter}.
     */
    private static enum Values implements PbStoreField {
        // @formatter:off
        PROVIDER("provider"),;
        // @formatter:on

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

    /**
     * Shared instance with the empty provider and the default rewrite table;
     * Builder.newInstance().build() gives an equal value but a separate object.
     */
    private static final UcmaServerTapiFilter DEFAULT_INSTANCE = new UcmaServerTapiFilter(Builder.newInstance());

    public static UcmaServerTapiFilter getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Never reports a missing address: absent entries keep the builder defaults, so an empty store
     * restores to a value equal to the default instance.
     */
    public static UcmaServerTapiFilter restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private final String provider;
    private final TelRewriteTable rewrite;
    /**
     * Cached hash, zero while not yet computed; a computed hash of zero is recomputed on each
     * call.
     */
    private int hash;

    private UcmaServerTapiFilter(Builder builder) {
        super();
        PbArguments.checkNotNull(builder, "builder");
        this.provider = builder.provider;
        this.rewrite = builder.rewrite;
    }

    public String getProvider() {
        return provider;
    }

    public TelRewriteTable getRewrite() {
        return rewrite;
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.PROVIDER.getAddress(), provider);
        // The rewrite table goes in as a nested store under its own address, so
        // TelRewriteTable.restore can read it back as a whole.
        storeBuilder.setStore(Stores.REWRITE.getAddress(), rewrite.store());
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // Both fields are non-null through the builder's checks and defaults, so neither
            // hashCode call can meet a null.
            result = prime * result + provider.hashCode();
            result = prime * result + rewrite.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof UcmaServerTapiFilter)) {
            return false;
        }
        final UcmaServerTapiFilter other = (UcmaServerTapiFilter) obj;

        // Differing cached hashes prove inequality; when either side has not cached its hash yet,
        // the fields decide.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        if (!provider.equals(other.provider)) {
            return false;
        }

        if (!rewrite.equals(other.rewrite)) {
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

        public static Builder copyOf(UcmaServerTapiFilter source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();

            // for each value addressed within the store:
            // do check the presence of this at first.
            // we do restore nothing for this value, if it is not present.

            final PbOptional<String> provider = store.getValue(Values.PROVIDER.getAddress());
            // With no provider in the store the empty-string default from newInstance() stays, so
            // several such filters share the same provider key.
            if (provider.isPresent()) {
                builder.setProvider(provider.get());
            }

            // for each intermediate store addressed within the store:
            // do restore this by calling its 'restore()', if it is present.

            final PbOptional<PbStore> rewriteStore = store.getStore(Stores.REWRITE.getAddress());
            // The nested store is restored whole by TelRewriteTable.restore; when it is absent,
            // the default table set in the constructor stays.
            if (rewriteStore.isPresent()) {
                builder.setRewrite(TelRewriteTable.restore(rewriteStore.get()));
            }

            return builder;
        }

        private String provider;
        private TelRewriteTable rewrite;

        private Builder() {
            super();
            // These defaults match the shared default instance: an empty provider and the default
            // rewrite table.
            this.provider = "";
            this.rewrite = TelRewriteTable.getDefaultInstance();
        }

        private Builder(UcmaServerTapiFilter source) {
            super();
            PbArguments.checkNotNull(source, "source");
            this.provider = source.provider;
            this.rewrite = source.rewrite;
        }

        public String getProvider() {
            return provider;
        }

        /**
         * Null is rejected here, which keeps the non-null invariant that hashCode and equals
         * depend on.
         */
        public Builder setProvider(String provider) {
            PbArguments.checkNotNull(provider, "provider");
            this.provider = provider;
            return this;
        }

        public TelRewriteTable getRewrite() {
            return rewrite;
        }

        public Builder setRewrite(TelRewriteTable rewrite) {
            PbArguments.checkNotNull(rewrite, "rewrite");
            this.rewrite = rewrite;
            return this;
        }

        public UcmaServerTapiFilter build() {
            return new UcmaServerTapiFilter(this);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builds a fresh filter on each call, so the hash changes whenever a setter changes
            // the builder.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof UcmaServerTapiFilter.Builder)) {
                return false;
            }
            final UcmaServerTapiFilter.Builder other = (UcmaServerTapiFilter.Builder) obj;

            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

}
