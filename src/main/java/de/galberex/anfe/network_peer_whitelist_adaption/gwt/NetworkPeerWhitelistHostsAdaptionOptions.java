/*
 * Immutable top-level value combining a list of per-host adaption options with a flag to show the
 * whitelist, with a Builder and PbStore conversion in the same style as the per-host options.
 * store() nests the list's own store under the hostsOptions address and writes the flag as a
 * boolean value; restore reads both back, keeping defaults for absent entries. The hash code is
 * cached lazily, and equals uses it to reject quickly before comparing fields.
 */
package de.galberex.anfe.network_peer_whitelist_adaption.gwt;

import com.google.common.primitives.Booleans;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class NetworkPeerWhitelistHostsAdaptionOptions {

    /**
     * Built from a fresh Builder, so it holds the shared empty list and a false flag.
     */
    private final static NetworkPeerWhitelistHostsAdaptionOptions DEFAULT_INSTANCE = new NetworkPeerWhitelistHostsAdaptionOptions(Builder.newInstance());

    private final NetworkPeerWhitelistHostAdaptionOptionsList hostsOptions;
    private final boolean showWhitelist;

    /**
     * Cached hash, 0 meaning not yet computed; a result that is itself 0 is recomputed on each
     * call.
     */
    private int hash;

    public static NetworkPeerWhitelistHostsAdaptionOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static NetworkPeerWhitelistHostsAdaptionOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private NetworkPeerWhitelistHostsAdaptionOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.hostsOptions = builder.hostsOptions;
        this.showWhitelist = builder.showWhitelist;
    }

    public NetworkPeerWhitelistHostAdaptionOptionsList getHostsOptions() {
        return this.hostsOptions;
    }

    public boolean isShowWhitelist() {
        return this.showWhitelist;
    }

    /**
     * Both fields are always written, so an empty list still produces a nested store at
     * hostsOptions.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setStore(Stores.HOSTS_OPTIONS.getAddress(), this.hostsOptions.store());
        storeBuilder.setValueBool(Values.SHOW_WHITELIST.getAddress(), this.showWhitelist);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // With list hash h and showWhitelist true, the result is 31 * (31 * 1 + h) + 1231, because
        // Guava's Booleans.hashCode gives 1231 for true and 1237 for false.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.hostsOptions.hashCode();
            result = prime * result + Booleans.hashCode(this.showWhitelist);
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NetworkPeerWhitelistHostsAdaptionOptions)) {
            return false;
        }
        final NetworkPeerWhitelistHostsAdaptionOptions other = (NetworkPeerWhitelistHostsAdaptionOptions) obj;
        // Differing cached hashes prove inequality, since equal objects always hash alike; the
        // fields are compared only when this check cannot decide.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        if (!this.hostsOptions.equals(other.hostsOptions)) {
            return false;
        }
        if (this.showWhitelist != other.showWhitelist) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return this.store().toString();
    }

    public final static class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final NetworkPeerWhitelistHostsAdaptionOptions source) {
            return new Builder(source);
        }

        /**
         * A missing hostsOptions store leaves the empty list, and a missing flag leaves false, so
         * an empty store restores to a value equal to the default instance.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            final PbOptional<PbStore> hostsOptionsStore = store.getStore(Stores.HOSTS_OPTIONS.getAddress());
            if (hostsOptionsStore.isPresent()) {
                builder.setHostsOptions(NetworkPeerWhitelistHostAdaptionOptionsList.restore(hostsOptionsStore.get()));
            }
            final PbOptional<Boolean> showWhitelist = store.getValueBool(Values.SHOW_WHITELIST.getAddress());
            if (showWhitelist.isPresent()) {
                builder.setShowWhitelist(showWhitelist.get());
            }
            return builder;
        }

        private NetworkPeerWhitelistHostAdaptionOptionsList hostsOptions;
        private boolean showWhitelist;

        /**
         * The empty list is set explicitly so that built instances never hold a null list, which
         * hashCode, equals and store would dereference.
         */
        private Builder() {
            this.hostsOptions = NetworkPeerWhitelistHostAdaptionOptionsList.getEmptyInstance();
        }

        private Builder(final NetworkPeerWhitelistHostsAdaptionOptions source) {
            PbArguments.checkNotNull(source, "source");
            // The list is shared with the source; it is immutable, so sharing it cannot let one
            // value change another.
            this.hostsOptions = source.hostsOptions;
            this.showWhitelist = source.showWhitelist;
        }

        public NetworkPeerWhitelistHostAdaptionOptionsList getHostsOptions() {
            return this.hostsOptions;
        }

        public Builder setHostsOptions(final NetworkPeerWhitelistHostAdaptionOptionsList hostsOptions) {
            // Keeps the non-null list that the built instance relies on.
            PbArguments.checkNotNull(hostsOptions, "hostsOptions");
            this.hostsOptions = hostsOptions;
            return this;
        }

        public boolean isShowWhitelist() {
            return this.showWhitelist;
        }

        public Builder setShowWhitelist(final boolean showWhitelist) {
            PbArguments.checkNotNull(showWhitelist, "showWhitelist");
            this.showWhitelist = showWhitelist;
            return this;
        }

        /**
         * Each call builds a new instance; values built earlier are unaffected by later setter
         * calls.
         */
        public NetworkPeerWhitelistHostsAdaptionOptions build() {
            return new NetworkPeerWhitelistHostsAdaptionOptions(this);
        }

        public PbStore store() {
            return this.build().store();
        }

        @Override
        public int hashCode() {
            // Recomputed from a freshly built instance, so it changes with any setter; a Builder
            // must not be changed while used as a hash key.
            return this.build().hashCode();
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
            // Builders are equal when what they would build is equal, comparing both the list and
            // the flag.
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }
    }

    /**
     * The string is the key of the flag in the stored form; changing it makes restore miss older
     * stores and fall back to false.
     */
    private static enum Values implements PbStoreField {

        SHOW_WHITELIST("showWhitelist");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Address of the nested list store, read with getStore and written with setStore, unlike the
     * boolean value in Values.
     */
    private static enum Stores implements PbStoreField {

        HOSTS_OPTIONS("hostsOptions");

        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
}
