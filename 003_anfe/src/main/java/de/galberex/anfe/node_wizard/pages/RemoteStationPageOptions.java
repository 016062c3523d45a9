package de.galberex.anfe.node_wizard.pages;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.sipsn.SipsnHost;

/**
 * Immutable options class for station parameters valid in the {@link RemoteStationPage}.
 * 
 * @see Builder
 */
public final class RemoteStationPageOptions {

    /**
     * Built from a fresh builder, so the default instance has no host.
     */
    private static final RemoteStationPageOptions DEFAULT_INSTANCE = new RemoteStationPageOptions(Builder.newInstance());

    /**
     * Returns the default instance.
     * 
     * @return a default instance
     */
    public static RemoteStationPageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores an instance from a {@link Store}.
     * 
     * @param store
     *            the data {@link Store}
     * @return an instance
     */
    public static RemoteStationPageOptions restore(Store store) {
        return Builder.restore(store).build();
    }

    private final Optional<SipsnHost> host;

    /**
     * Creates an instance.
     * 
     * @param builder
     *            the builder
     */
    private RemoteStationPageOptions(Builder builder) {
        super();
        Arguments.checkNotNull(builder, "builder");
        host = builder.host;
    }

    /**
     * Gets {@link #host}.
     * 
     * @return the FQDN of the remote station
     */
    public Optional<SipsnHost> getHost() {
        return host;
    }

    /**
     * An absent host writes nothing, so storing and restoring an empty instance round-trips to an
     * empty store and back to an absent host.
     */
    public Store store() {
        final Store.Builder storeBuilder = Store.Builder.newInstance();
        if (host.isPresent()) {
            storeBuilder.setValue(Values.HOST.getAddress(), host.get());
        }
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
            // Hashes the Optional wrapper itself, so an absent host contributes the empty
            // Optional's hash rather than failing.
            result = prime * result + host.hashCode();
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
        if (!(obj instanceof RemoteStationPageOptions)) {
            return false;
        }

        final RemoteStationPageOptions other = (RemoteStationPageOptions) obj;

        // The shortcut compares cached hashes only when both sides have already computed them.
        // Differing cached values prove inequality without comparing the host.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        if (!host.equals(other.host)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    private enum Values implements StoreField {
        HOST("host");
        private final StoreAddress address;

        private Values(String address) {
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
        public static Builder copyOf(RemoteStationPageOptions source) {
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
            // The raw optional value is handed straight to the parser. Per the check below, a
            // missing or unparsable entry leaves the host absent instead of throwing.
            final Optional<SipsnHost> host = SipsnHost.fromString(store.getValue(Values.HOST.getAddress()));
            if (host.isPresent()) {
                // Passes the Optional itself, which selects the Optional overload of the setter
                // rather than the one taking a host.
                builder.setHost(host);
            }
            return builder;
        }

        private Optional<SipsnHost> host;

        /**
         * Creates an instance.
         */
        private Builder() {
            super();
            // The empty Optional, never null, is the "no host" state; the setters reject null to
            // keep it so.
            host = Optional.empty();
        }

        /**
         * Creates an instance from {@code source}.
         * 
         * @param source
         *            the source
         */
        private Builder(RemoteStationPageOptions source) {
            super();
            Arguments.checkNotNull(source, "source");
            host = source.host;
        }

        /**
         * Gets {@link #host}.
         * 
         * @return the FQDN of the remote station
         */
        public Optional<SipsnHost> getHost() {
            return host;
        }

        /**
         * Sets {@link #host}.
         * 
         * @param host
         *            the FQDN of the remote station
         * @return the builder
         */
        public Builder setHost(Optional<SipsnHost> host) {
            // Only the wrapper is checked here. Clearing the host is done by passing an empty
            // Optional, not null.
            Arguments.checkNotNull(host, "host");
            this.host = host;
            return this;
        }

        /**
         * Sets {@link #host}.
         * 
         * @param host
         *            the FQDN of the remote station
         * @return the builder
         */
        public Builder setHost(SipsnHost host) {
            return setHost(Optional.of(host));
        }

        /**
         * Sets {@link #host}.
         * 
         * @param host
         *            the FQDN of the remote station
         * @return the builder
         */
        public Builder setHost(String host) {
            // Parsing is delegated to the host factory; any rejection of malformed text happens
            // there, before the builder changes.
            return setHost(SipsnHost.newInstance(host));
        }

        /**
         * Builds the actual instance.
         * 
         * @return the instance
         */
        public RemoteStationPageOptions build() {
            return new RemoteStationPageOptions(this);
        }

        public Store store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builds on each call, so the hash changes whenever the host is reset on this builder.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof RemoteStationPageOptions.Builder)) {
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
