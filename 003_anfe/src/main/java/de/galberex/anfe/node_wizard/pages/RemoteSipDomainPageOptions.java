package de.galberex.anfe.node_wizard.pages;

import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;

/**
 * Immutable options class for SIP domain parameters valid in the {@link RemoteSipDomainPage}.
 * 
 * @see Builder
 */
public final class RemoteSipDomainPageOptions {

    /**
     * Built from a fresh builder, so it holds the builder's defaults: the default SIP domain
     * options. The builder must therefore be initialized before this field, which holds because
     * the nested class is initialized on first use.
     */
    private static final RemoteSipDomainPageOptions DEFAULT_INSTANCE = new RemoteSipDomainPageOptions(Builder.newInstance());

    /**
     * Returns the default instance.
     * 
     * @return a default instance
     */
    public static RemoteSipDomainPageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores an instance from a {@link Store}.
     * 
     * @param store
     *            the data {@link Store}
     * @return an instance
     */
    public static RemoteSipDomainPageOptions restore(Store store) {
        // A store without a "sipDomain" entry restores to the default instance's value, so an
        // empty store yields an instance equal to the default one.
        return Builder.restore(store).build();
    }

    private final SipDomainOptions sipDomain;

    /**
     * Creates an instance.
     * 
     * @param builder
     *            the builder
     */
    private RemoteSipDomainPageOptions(Builder builder) {
        super();
        Arguments.checkNotNull(builder, "builder");
        sipDomain = builder.sipDomain;
    }

    /**
     * Gets {@link #sipDomain}.
     * 
     * @return the SIP domain information
     */
    public SipDomainOptions getSipDomain() {
        return sipDomain;
    }

    /**
     * The SIP domain is always written as a nested store under "sipDomain", which is the layout
     * restore reads back.
     */
    public Store store() {
        final Store.Builder storeBuilder = Store.Builder.newInstance();
        storeBuilder.setStore(Stores.SIP_DOMAIN.getAddress(), sipDomain.store());
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Lazily cached hash. Zero means "not yet computed", so a hash that really comes out as
        // zero is recomputed on every call. The benign race on this field only repeats the same
        // computation.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + sipDomain.hashCode();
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
        if (!(obj instanceof RemoteSipDomainPageOptions)) {
            return false;
        }

        final RemoteSipDomainPageOptions other = (RemoteSipDomainPageOptions) obj;

        // The shortcut compares cached hashes only when both sides have already computed them.
        // Equal objects always have equal hashes, so differing cached values prove inequality
        // without comparing fields.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        if (!sipDomain.equals(other.sipDomain)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // The text form is the stored form, so two instances print alike exactly when they store
        // alike.
        return store().toString();
    }

    private enum Stores implements StoreField {
        SIP_DOMAIN("sipDomain");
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
        public static Builder copyOf(RemoteSipDomainPageOptions source) {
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
            // A missing nested store leaves the builder's default in place rather than failing.
            final Optional<Store> sipDomainStore = store.getStore(Stores.SIP_DOMAIN.getAddress());
            if (sipDomainStore.isPresent()) {
                builder.setSipDomain(SipDomainOptions.restore(sipDomainStore.get()));
            }
            return builder;
        }

        private SipDomainOptions sipDomain;

        /**
         * Creates an instance.
         */
        private Builder() {
            super();
            // Never null: every path into this field either starts from the default or passes the
            // null check in the setter.
            sipDomain = SipDomainOptions.getDefaultInstance();
        }

        /**
         * Creates an instance from {@code source}.
         * 
         * @param source
         *            the source
         */
        private Builder(RemoteSipDomainPageOptions source) {
            super();
            Arguments.checkNotNull(source, "source");
            // The field is shared with the source rather than copied; this relies on the options
            // value itself being immutable.
            sipDomain = source.sipDomain;
        }

        /**
         * Gets {@link #sipDomain}.
         * 
         * @return the SIP domain information
         */
        public SipDomainOptions getSipDomain() {
            return sipDomain;
        }

        /**
         * Sets {@link #sipDomain}.
         * 
         * @param sipDomain
         *            the SIP domain information
         * @return the builder
         */
        public Builder setSipDomain(SipDomainOptions sipDomain) {
            Arguments.checkNotNull(sipDomain, "sipDomain");
            this.sipDomain = sipDomain;
            return this;
        }

        /**
         * Builds the actual instance.
         * 
         * @return the instance
         */
        public RemoteSipDomainPageOptions build() {
            return new RemoteSipDomainPageOptions(this);
        }

        public Store store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builds a fresh instance on each call, so the hash follows the builder's current
            // state and changes after a setter call. A builder used as a hash key must not be
            // mutated.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof RemoteSipDomainPageOptions.Builder)) {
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
