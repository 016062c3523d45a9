/*
 * Holds one immutable set of options for adapting a peer whitelist entry: four boolean switches
 * plus a nested hosts value, and converts them to and from a PbStore. Instances are made only
 * through the nested Builder, either fresh, copied from an instance by newBuilder, or filled from
 * a store by restore. store() writes each field under the address of its Values or Stores
 * constant, and restore reads the same addresses back, so the two must stay in step. The hash code
 * is computed lazily and cached in the instance, and equals uses that cache as a fast rejection.
 */
package de.galberex.anfe.network_peer_whitelist_adaption.gwt;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class NetworkPeerWhitelistHostAdaptionOptions
        implements Comparable<NetworkPeerWhitelistHostAdaptionOptions> {

    /**
     * Built from a fresh Builder, so all four flags are false and hosts is
     * NetworkPeerWhitelistAdaptionHosts.getDefaultInstance().
     */
    private final static NetworkPeerWhitelistHostAdaptionOptions DEFAULT_INSTANCE = new NetworkPeerWhitelistHostAdaptionOptions(Builder.newInstance());

    private final boolean addNewEntry;
    private final boolean removeOldEntry;
    private final boolean oldHostInWhitelist;
    private final boolean newHostInWhitelist;
    private final NetworkPeerWhitelistAdaptionHosts hosts;

    /**
     * Cached hash, 0 meaning not yet computed; it is the only non-final field and is written at
     * most by hashCode.
     */
    private int hash;

    public static NetworkPeerWhitelistHostAdaptionOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Fields absent from the store keep the Builder defaults rather than failing, so an empty
     * store yields a value equal to the default instance.
     */
    public static NetworkPeerWhitelistHostAdaptionOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private NetworkPeerWhitelistHostAdaptionOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.addNewEntry = builder.addNewEntry;
        this.removeOldEntry = builder.removeOldEntry;
        this.oldHostInWhitelist = builder.oldHostInWhitelist;
        this.newHostInWhitelist = builder.newHostInWhitelist;
        this.hosts = builder.hosts;
    }

    public boolean isAddNewEntry() {
        return this.addNewEntry;
    }

    public boolean isRemoveOldEntry() {
        return this.removeOldEntry;
    }

    public boolean isOldHostInWhitelist() {
        return this.oldHostInWhitelist;
    }

    public boolean isNewHostInWhitelist() {
        return this.newHostInWhitelist;
    }

    public NetworkPeerWhitelistAdaptionHosts getHosts() {
        return this.hosts;
    }

    /**
     * Every field is written on each call, including false flags and a default hosts value, so a
     * restored copy never depends on defaults for a stored value.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValueBool(Values.ADD_NEW_ENTRY.getAddress(), this.addNewEntry);
        storeBuilder.setValueBool(Values.REMOVE_OLD_ENTRY.getAddress(), this.removeOldEntry);
        storeBuilder.setValueBool(Values.OLD_HOST_IN_WHITELIST.getAddress(), this.oldHostInWhitelist);
        storeBuilder.setValueBool(Values.NEW_HOST_IN_WHITELIST.getAddress(), this.newHostInWhitelist);
        storeBuilder.setStore(Stores.HOSTS.getAddress(), this.hosts.store());
        return storeBuilder.build();
    }

    /**
     * The returned Builder starts with this instance's values; changing it never alters this
     * instance, whose fields are final.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = this.hash;
        // A computed hash that happens to be 0 is never cached, so such an instance recomputes the
        // value on every call; the result is the same either way.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + Booleans.hashCode(this.addNewEntry);
            result = prime * result + Booleans.hashCode(this.removeOldEntry);
            result = prime * result + Booleans.hashCode(this.oldHostInWhitelist);
            result = prime * result + Booleans.hashCode(this.newHostInWhitelist);
            result = prime * result + this.hosts.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NetworkPeerWhitelistHostAdaptionOptions)) {
            return false;
        }
        final NetworkPeerWhitelistHostAdaptionOptions other = (NetworkPeerWhitelistHostAdaptionOptions) obj;
        // Both hashes are only compared once both have been cached; equal objects always produce
        // equal hashes, so differing cached hashes prove inequality without checking fields.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        if (this.addNewEntry != other.addNewEntry) {
            return false;
        }
        if (this.removeOldEntry != other.removeOldEntry) {
            return false;
        }
        if (this.oldHostInWhitelist != other.oldHostInWhitelist) {
            return false;
        }
        if (this.newHostInWhitelist != other.newHostInWhitelist) {
            return false;
        }
        if (!this.hosts.equals(other.hosts)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text is the stored form, so it shows the same field names that store() writes.
        return this.store().toString();
    }

    /**
     * Mutable counterpart of the options; it has no thread safety of its own and is turned into an
     * immutable value only by build().
     */
    public final static class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final NetworkPeerWhitelistHostAdaptionOptions source) {
            return new Builder(source);
        }

        /**
         * Each flag is set only when its address is present, and the hosts store is decoded
         * recursively through NetworkPeerWhitelistAdaptionHosts.restore.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            final PbOptional<Boolean> addNewEntry = store.getValueBool(Values.ADD_NEW_ENTRY.getAddress());
            if (addNewEntry.isPresent()) {
                builder.setAddNewEntry(addNewEntry.get());
            }
            final PbOptional<Boolean> removeOldEntry = store.getValueBool(Values.REMOVE_OLD_ENTRY.getAddress());
            if (removeOldEntry.isPresent()) {
                builder.setRemoveOldEntry(removeOldEntry.get());
            }
            final PbOptional<Boolean> oldHostInWhitelist = store.getValueBool(Values.OLD_HOST_IN_WHITELIST.getAddress());
            if (oldHostInWhitelist.isPresent()) {
                builder.setOldHostInWhitelist(oldHostInWhitelist.get());
            }
            final PbOptional<Boolean> newHostInWhitelist = store.getValueBool(Values.NEW_HOST_IN_WHITELIST.getAddress());
            if (newHostInWhitelist.isPresent()) {
                builder.setNewHostInWhitelist(newHostInWhitelist.get());
            }
            final PbOptional<PbStore> hostsStore = store.getStore(Stores.HOSTS.getAddress());
            if (hostsStore.isPresent()) {
                builder.setHosts(NetworkPeerWhitelistAdaptionHosts.restore(hostsStore.get()));
            }
            return builder;
        }

        private boolean addNewEntry;
        private boolean removeOldEntry;
        private boolean oldHostInWhitelist;
        private boolean newHostInWhitelist;
        private NetworkPeerWhitelistAdaptionHosts hosts;

        /**
         * Flags start false by Java defaults; hosts needs an explicit default so that build()
         * never stores a null hosts value.
         */
        private Builder() {
            this.hosts = NetworkPeerWhitelistAdaptionHosts.getDefaultInstance();
        }

        private Builder(NetworkPeerWhitelistHostAdaptionOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.addNewEntry = source.addNewEntry;
            this.removeOldEntry = source.removeOldEntry;
            this.oldHostInWhitelist = source.oldHostInWhitelist;
            this.newHostInWhitelist = source.newHostInWhitelist;
            // The hosts reference is shared with the source rather than rebuilt.
            this.hosts = source.hosts;
        }

        public boolean isAddNewEntry() {
            return this.addNewEntry;
        }

        public Builder setAddNewEntry(final boolean addNewEntry) {
            this.addNewEntry = addNewEntry;
            return this;
        }

        public boolean isRemoveOldEntry() {
            return this.removeOldEntry;
        }

        public Builder setRemoveOldEntry(final boolean removeOldEntry) {
            this.removeOldEntry = removeOldEntry;
            return this;
        }

        public boolean isOldHostInWhitelist() {
            return this.oldHostInWhitelist;
        }

        public Builder setOldHostInWhitelist(final boolean oldHostInWhitelist) {
            PbArguments.checkNotNull(oldHostInWhitelist, "oldHostInWhitelist");
            this.oldHostInWhitelist = oldHostInWhitelist;
            return this;
        }

        public boolean isNewHostInWhitelist() {
            return this.newHostInWhitelist;
        }

        public Builder setNewHostInWhitelist(final boolean newHostInWhitelist) {
            PbArguments.checkNotNull(newHostInWhitelist, "newHostInWhitelist");
            this.newHostInWhitelist = newHostInWhitelist;
            return this;
        }

        public NetworkPeerWhitelistAdaptionHosts getHosts() {
            return this.hosts;
        }

        public Builder setHosts(final NetworkPeerWhitelistAdaptionHosts hosts) {
            // Rejecting null here keeps the built instance's hosts non-null, which hashCode,
            // equals, store and compareTo all dereference.
            PbArguments.checkNotNull(hosts, "hosts");
            this.hosts = hosts;
            return this;
        }

        /**
         * Each call creates a new instance; later setter calls on this Builder do not affect
         * values already built.
         */
        public NetworkPeerWhitelistHostAdaptionOptions build() {
            return new NetworkPeerWhitelistHostAdaptionOptions(this);
        }

        public PbStore store() {
            return this.build().store();
        }

        /**
         * Builds a fresh instance on every call, so the hash follows the current setter state and
         * changes after any setter; a Builder used as a hash key must not be changed afterwards.
         */
        @Override
        public int hashCode() {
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
            // Two builders are equal when the instances they would build are equal, which compares
            // all five fields.
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }
    }

    /**
     * The strings are the keys of the boolean values in the stored form; renaming one makes
     * restore miss older stores and fall back to false for that flag.
     */
    private static enum Values implements PbStoreField {

        ADD_NEW_ENTRY("addNewEntry"),
        REMOVE_OLD_ENTRY("removeOldEntry"),
        OLD_HOST_IN_WHITELIST("oldHostInWhitelist"),
        NEW_HOST_IN_WHITELIST("newHostInWhitelist");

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
     * Address of the nested hosts store, kept apart from the boolean values because it is written
     * with setStore and read with getStore.
     */
    private static enum Stores implements PbStoreField {

        HOSTS("hosts");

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

    @Override
    public int compareTo(final NetworkPeerWhitelistHostAdaptionOptions other) {
        // Order is taken from hosts alone, so the four flags play no part in sorting.
        return this.hosts.compareTo(other.hosts);
    }
}
