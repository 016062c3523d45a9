package de.galberex.anfe.node_wizard.pages;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;

/**
 * Immutable options class for routing domain parameters valid in the {@link RoutingDomainsPage}.
 * 
 * @see Builder
 */
public final class RoutingDomainsPageOptions {

    /**
     * Built from a fresh builder, so the default instance holds the empty name set.
     */
    private static final RoutingDomainsPageOptions DEFAULT_INSTANCE = new RoutingDomainsPageOptions(Builder.newInstance());

    /**
     * Returns the default instance.
     * 
     * @return a default instance
     */
    public static RoutingDomainsPageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores an instance from a {@link Store}.
     * 
     * @param store
     *            the data {@link Store}
     * @return an instance
     */
    public static RoutingDomainsPageOptions restore(Store store) {
        return Builder.restore(store).build();
    }

    private final CsObjectRecordNameSet stackNames;

    /**
     * Creates an instance.
     * 
     * @param builder
     *            the builder
     */
    private RoutingDomainsPageOptions(Builder builder) {
        super();
        Arguments.checkNotNull(builder, "builder");
        stackNames = builder.stackNames;
    }

    /**
     * Gets {@link #stackNames}.
     * 
     * @return the routing domains on the remote station
     */
    public CsObjectRecordNameSet getStackNames() {
        return stackNames;
    }

    public Store store() {
        final Store.Builder storeBuilder = Store.Builder.newInstance();
        // The name set is always written, even when empty, as a nested store under "stackNames".
        storeBuilder.setStore(Stores.STACK_NAMES.getAddress(), stackNames.store());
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
            // The cached value is computed once per instance; the name set must stay unchanged for
            // the cache to stay valid.
            result = prime * result + stackNames.hashCode();
            hash = result;
        }
        return result;
    }

    private int hash;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RoutingDomainsPageOptions)) {
            return false;
        }

        final RoutingDomainsPageOptions other = (RoutingDomainsPageOptions) obj;

        // The shortcut compares cached hashes only when both sides have already computed them.
        // Differing cached values prove inequality without comparing the sets.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        if (!stackNames.equals(other.stackNames)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    private enum Stores implements StoreField {
        STACK_NAMES("stackNames");
        private final StoreAddress address;

        private Stores(String address) {
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {
            return address;
        }
    }

    public static final class Builder {

        /**
         * Creates an instance.
         * 
         * @return an instance
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Restores an instance from {@code source}.
         * 
         * @param source
         *            the source instance
         * @return an instance
         */
        public static Builder copyOf(RoutingDomainsPageOptions source) {
            return new Builder(source);
        }

        /**
         * Restores an instance from {@code store}.
         * 
         * @param store
         *            the data {@link Store}
         * @return an instance
         */
        public static Builder restore(Store store) {
            Arguments.checkNotNull(store, "store");

            final Builder builder = newInstance();
            // A missing "stackNames" store keeps the empty set; a present store replaces the set
            // entirely rather than merging into it.
            final Optional<Store> stackNamesStore = store.getStore(Stores.STACK_NAMES.getAddress());
            if (stackNamesStore.isPresent()) {
                builder.setStackNames(CsObjectRecordNameSet.restore(stackNamesStore.get()));
            }
            return builder;
        }

        private CsObjectRecordNameSet stackNames;

        /**
         * Creates an instance.
         */
        private Builder() {
            super();
            // Starts empty, not null, so the instance's store and hash methods never see null.
            stackNames = CsObjectRecordNameSet.getEmptyInstance();
        }

        /**
         * Creates an instance from {@code source}.
         * 
         * @param source
         *            the source
         */
        private Builder(RoutingDomainsPageOptions source) {
            super();
            Arguments.checkNotNull(source, "source");
            // The name set is shared with the source, not copied.
            stackNames = source.stackNames;
        }

        /**
         * Gets {@link #stackNames}.
         * 
         * @return the routing domains on the remote station
         */
        public CsObjectRecordNameSet getStackNames() {
            return stackNames;
        }

        /**
         * Sets {@link #stackNames}.
         * 
         * @param stackNames
         *            the routing domains on the remote station
         * @return the builder
         */
        public Builder setStackNames(CsObjectRecordNameSet stackNames) {
            Arguments.checkNotNull(stackNames, "stackNames");
            this.stackNames = stackNames;
            return this;
        }

        /**
         * Builds the actual instance.
         * 
         * @return the instance
         */
        public RoutingDomainsPageOptions build() {
            return new RoutingDomainsPageOptions(this);
        }

        public Store store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builds on each call, so the hash follows the builder's current set of names.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof RoutingDomainsPageOptions.Builder)) {
                return false;
            }

            final Builder other = (Builder) obj;

            // Two builders are equal when what they would build is equal, not when they are the
            // same object.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

}
