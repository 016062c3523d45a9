/*
 * Holds the saved settings of one node-wizard page, an optional SIP host, as an immutable value
 * that only the nested Builder creates. store() writes the host into a Store under the key from
 * the private Values enum. restore() reads that key back into a fresh Builder and builds it.
 * Because the field is final, hashCode caches its result in hash, and equals uses that cache to
 * reject unequal pairs early. The Builder's equals, hashCode and toString each build a snapshot
 * and delegate to it, so they follow the builder's current state.
 */
package de.galberex.anfe.node_wizard.pages;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.sipsn.SipsnHost;

public final class LocalSipDomainPageOptions {

    /**
     * Built from a fresh Builder, so its host is empty; getDefaultInstance returns this same
     * shared object on every call.
     */
    private static final LocalSipDomainPageOptions DEFAULT_INSTANCE =
            new LocalSipDomainPageOptions(Builder.newInstance());

    private final Optional<SipsnHost> host;

    /**
     * Cached hash code; 0 means not yet computed, so a hash that happens to be 0 is recomputed on
     * each call.
     */
    private int hash;

    public static LocalSipDomainPageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static LocalSipDomainPageOptions restore(Store store) {
        return Builder.restore(store).build();
    }

    private LocalSipDomainPageOptions(Builder builder) {
        Arguments.checkNotNull(builder, "builder");

        this.host = builder.host;
    }

    public Optional<SipsnHost> getHost() {
        return host;
    }

    /**
     * The host key is written only when a host is present, so an empty host yields an empty store
     * and restoring that store gives an empty host again.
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
        // With prime 31 the result is 31 * 1 + host.hashCode(); a host hash of 5, for example,
        // gives 36, which is then kept in hash.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + host.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if ((obj instanceof LocalSipDomainPageOptions)) {
            final LocalSipDomainPageOptions other = (LocalSipDomainPageOptions)obj;
            // Different cached hashes prove inequality, but this shortcut applies only when both
            // sides have already computed theirs; otherwise the field comparison decides.
            if (hash != 0
                    && other.hash != 0
                    && hash != other.hash) {
                return false;
            }
            if (!host.equals(other.host)) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        // Delegates to store(), so the text shows exactly the keys that would be saved.
        return store().toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final LocalSipDomainPageOptions source) {
            return new Builder(source);
        }

        /**
         * Starts from the defaults and sets the host only when parsing the stored value yields
         * one; otherwise the host stays empty.
         */
        public static Builder restore(final Store store) {
            Arguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            {
                final Optional<SipsnHost> host =
                        SipsnHost.fromString(store.getValue(Values.HOST.getAddress()));
                if (host.isPresent()) {
                    builder.setHost(host);
                }
            }
            return builder;
        }

        /**
         * Starts empty; build() copies this reference into the immutable instance.
         */
        private Optional<SipsnHost> host = Optional.empty();

        private Builder() {
            super();
        }

        private Builder(final LocalSipDomainPageOptions source) {
            super();

            Arguments.checkNotNull(source, "source");

            this.host = source.host;
        }

        public Optional<SipsnHost> getHost() {
            return host;
        }

        public Builder setHost(Optional<SipsnHost> host) {
            Arguments.checkNotNull(host, "host");
            this.host = host;
            return this;
        }

        public Builder setHost(SipsnHost host) {
            return setHost(Optional.of(host));
        }

        /**
         * Wraps the string into a host and then into a present optional, ending at the optional
         * overload's null check.
         */
        public Builder setHost(String host) {
            return setHost(SipsnHost.newInstance(host));
        }

        public LocalSipDomainPageOptions build() {
            return new LocalSipDomainPageOptions(this);
        }

        public Store store() {
            return build().store();
        }

        /**
         * Builds a throwaway snapshot on each call, so two builders hash alike whenever their
         * built instances do.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder)obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

    /**
     * Maps each stored field to its store key; store() and restore() both look keys up here, so
     * both always use the same address.
     */
    private static enum Values implements StoreField {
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

}
