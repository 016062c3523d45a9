/*
 * Holds three boolean flags as an immutable value and converts them to and from a PbStore under
 * fixed string keys. A Builder collects the flags, and build() copies them into a new instance.
 * store() writes every flag. restore() reads back only the keys that are present, so any missing
 * flag stays false. newBuilder() returns a Builder seeded from an existing instance, which lets
 * callers change a copy. Equality and hashing compare the three flags, and the Builder bases its
 * own equals, hashCode and toString on a freshly built instance.
 */
package de.galberex.anfe.network_peer_whitelist_adaption.gwt;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class NetworkPeerWhitelistAdaptionOptions {
    /**
     * Built from an empty Builder, so all three flags are false. Calling restore() on a store with
     * none of the keys gives an instance equal to this one.
     */
    private static final NetworkPeerWhitelistAdaptionOptions DEFAULT_INSTANCE = new NetworkPeerWhitelistAdaptionOptions(Builder.newInstance());

    /**
     * Each constant ties one flag to its store key. store() writes under these keys and restore()
     * reads from them, so changing a string means values saved under the old key are no longer
     * found and restore as false.
     */
    private static enum Values implements PbStoreField {

        ADD_NEW_ENTRY("addNewEntry"),
        REMOVE_OLD_ENTRY("removeOldEntry"),
        SHOW_WHITELIST("showWhitelist");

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

    public static NetworkPeerWhitelistAdaptionOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Absent keys fall back to the Builder's default of false, so an empty store restores to the
     * default instance.
     */
    public static NetworkPeerWhitelistAdaptionOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private final boolean addNewEntry;
    private final boolean removeOldEntry;
    private final boolean showWhitelist;

    private NetworkPeerWhitelistAdaptionOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.addNewEntry = builder.addNewEntry;
        this.removeOldEntry = builder.removeOldEntry;
        this.showWhitelist = builder.showWhitelist;
    }

    public boolean isAddNewEntry() {
        return addNewEntry;
    }

    public boolean isRemoveOldEntry() {
        return removeOldEntry;
    }

    public boolean isShowWhitelist() {
        return showWhitelist;
    }

    /**
     * All three flags are written, including false ones. This means restore(store()) always yields
     * an instance equal to this one.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValueBool(Values.ADD_NEW_ENTRY.getAddress(), addNewEntry);
        storeBuilder.setValueBool(Values.REMOVE_OLD_ENTRY.getAddress(), removeOldEntry);
        storeBuilder.setValueBool(Values.SHOW_WHITELIST.getAddress(), showWhitelist);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Lazily cached hash, where 0 means not yet computed. If the computed hash is itself 0, it is
     * recomputed on each call, which is harmless because the fields never change.
     */
    private int hash;

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = (prime * result) + Booleans.hashCode(addNewEntry);
            result = (prime * result) + Booleans.hashCode(removeOldEntry);
            result = (prime * result) + Booleans.hashCode(showWhitelist);
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NetworkPeerWhitelistAdaptionOptions)) {
            return false;
        }
        final NetworkPeerWhitelistAdaptionOptions other = (NetworkPeerWhitelistAdaptionOptions) obj;
        // Exit early only when both hashes are already cached and differ. Equal flags always
        // produce equal hashes, so this cannot reject equal objects. An uncached hash of 0 skips
        // the check.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }
        if (addNewEntry != other.addNewEntry) {
            return false;
        }
        if (removeOldEntry != other.removeOldEntry) {
            return false;
        }
        if (showWhitelist != other.showWhitelist) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text comes from the PbStore form, so it shows the same keys that store() writes.
        return store().toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(NetworkPeerWhitelistAdaptionOptions source) {
            return new Builder(source);
        }

        /**
         * Starts from a fresh Builder and applies each stored value only if it is present. The
         * result can be changed further before build().
         */
        public static Builder restore(PbStore store) {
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
            final PbOptional<Boolean> showWhitelist = store.getValueBool(Values.SHOW_WHITELIST.getAddress());
            if (showWhitelist.isPresent()) {
                builder.setShowWhitelist(showWhitelist.get());
            }
            return builder;
        }

        private boolean addNewEntry;
        private boolean removeOldEntry;
        private boolean showWhitelist;

        private Builder() {
            // empty
        }

        /**
         * Copies the source's current flags. Later setters change only this Builder and never the
         * source.
         */
        private Builder(NetworkPeerWhitelistAdaptionOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.addNewEntry = source.addNewEntry;
            this.removeOldEntry = source.removeOldEntry;
            this.showWhitelist = source.showWhitelist;
        }

        public boolean isAddNewEntry() {
            return addNewEntry;
        }

        public Builder setAddNewEntry(boolean addNewEntry) {
            this.addNewEntry = addNewEntry;
            return this;
        }

        public boolean isRemoveOldEntry() {
            return removeOldEntry;
        }

        public Builder setRemoveOldEntry(boolean removeOldEntry) {
            this.removeOldEntry = removeOldEntry;
            return this;
        }

        public boolean isShowWhitelist() {
            return showWhitelist;
        }

        public Builder setShowWhitelist(boolean showWhitelist) {
            this.showWhitelist = showWhitelist;
            return this;
        }

        public NetworkPeerWhitelistAdaptionOptions build() {
            return new NetworkPeerWhitelistAdaptionOptions(this);
        }

        /**
         * Each call builds a new instance from the current flags.
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // The result follows the Builder's current state and changes after any setter call. A
            // Builder kept in a hash-based collection is found only while its flags stay
            // unchanged.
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
            final Builder other = (Builder) obj;
            // Two Builders are equal when they would build equal instances. A Builder never equals
            // a built options instance.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }


}
