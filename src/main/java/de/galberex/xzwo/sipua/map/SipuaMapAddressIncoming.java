/*
 * Wraps an immutable-by-interface SipuaMapAddressIncomingEntryList and converts it to and from a
 * PbStore, where the list sits as a sub-store under the address "entries". Changes such as
 * addEntries go through newBuilder, a builder mutation and build, so they return a new instance
 * and leave the original untouched. The hash is cached lazily and equals uses it as a quick
 * reject. The builder's equals, hashCode and toString each build a temporary instance first.
 */
package de.galberex.xzwo.sipua.map;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class SipuaMapAddressIncoming {

    // constants
    private static final SipuaMapAddressIncoming DEFAULT_INSTANCE = new SipuaMapAddressIncoming(Builder.newInstance());

    // fields
    private final SipuaMapAddressIncomingEntryList entries;
    /**
     * Cached hash. Zero means it has not been computed yet, so a hash that really is zero is
     * recomputed on every call.
     */
    private int hash;

    // factory methods

    public static SipuaMapAddressIncoming getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static SipuaMapAddressIncoming newInstance(SipuaMapAddressIncomingSource... sources) {
        PbArguments.checkNotNull(sources, "sources");

        // An empty varargs array returns the shared default instead of building a new object. A
        // null array is rejected just above.
        if (sources.length == 0) {
            return getDefaultInstance();
        }
        else {
            return Builder.newInstance(sources).build();
        }
    }

    public static SipuaMapAddressIncoming restore(PbStore store) {
        // A store without an "entries" sub-store restores to an instance with an empty list.
        return Builder.restore(store).build();
    }

    // constructors

    /**
     * Private constructor (use Builder.build() to create new instances)
     * 
     * @param builder builder used to construct object instance
     */
    private SipuaMapAddressIncoming(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        // Keeps the same list reference the builder held.
        this.entries = builder.entries;
    }

    // methods

    public SipuaMapAddressIncomingEntryList getEntries() {
        return entries;
    }

    public PbStore store() {
        Stores storeFields = Stores.ENTRIES;

        // create store with property objects
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // The entry list writes its own store, which is nested under "entries". Restore reads from
        // the same address, so the two must stay in step.
        storeBuilder.setStore(storeFields.getAddress(), entries.store());

        return storeBuilder.build();
    }

    public SipuaMapAddressIncoming addEntries(SipuaMapAddressIncomingSource... sources) {
        // The entries field is final, so this instance stays unchanged and a new one is returned.
        return newBuilder().addEntries(sources).build();
    }

    public SipuaMapAddressIncoming removeEntries(SipuaMapAddressIncomingSource... sources) {
        return newBuilder().removeEntries(sources).build();
    }



    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        if (hash == 0) {
            final int prime = 31;
            int result = 1;
            // With result starting at 1, the hash is 31 plus the list hash. For example, a list
            // hash of 5 gives 36.
            result = prime * result + entries.hashCode();

            hash = result;
        }

        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (!(obj instanceof SipuaMapAddressIncoming))
            return false;

        SipuaMapAddressIncoming other = (SipuaMapAddressIncoming)obj;

        // Rejects early only when both hashes are already cached and differ. Otherwise the lists
        // are compared below.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        if (!entries.equals(other.entries)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Renders the store form, so the output mirrors the persisted layout.
        return store().toString();
    }

    public static final class Builder {

        // factory methods

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(SipuaMapAddressIncomingSource... sources) {
            PbArguments.checkNotNull(sources, "sources");

            Builder builder = newInstance();

            builder.setEntries(SipuaMapAddressIncomingEntryList.newInstance(sources));

            return builder;
        }

        public static Builder copyOf(SipuaMapAddressIncoming source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
          PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();

            // If the sub-store is missing, the empty list set by the constructor stays in place.
            PbOptional<PbStore> entriesStore = store.getStore(Stores.ENTRIES.getAddress());

            if (entriesStore.isPresent()) {
                builder.setEntries(SipuaMapAddressIncomingEntryList.restore(entriesStore.get()));
            }

            return builder;
        }

        // fields
        private SipuaMapAddressIncomingEntryList entries;

        // constructors

        private Builder() {
            // A builder built without setEntries yields an instance equal to the default instance.
            entries = SipuaMapAddressIncomingEntryList.getEmptyInstance();
        }

        private Builder(SipuaMapAddressIncoming source) {
            PbArguments.checkNotNull(source, "source");
            // Shares the source's list reference rather than copying it.
            entries = source.entries;
        }

        // methods

        public SipuaMapAddressIncomingEntryList getEntries() {
            return entries;
        }

        public Builder setEntries(SipuaMapAddressIncomingEntryList entries) {
            PbArguments.checkNotNull(entries, "entries");
            this.entries = entries;

            return this;
        }

        public Builder addEntries(SipuaMapAddressIncomingSource... sources) {
            // Replaces the field with the list returned by addAll. removeEntries below does the
            // same with removeAll.
            entries = entries.addAll(sources);

            return this;
        }

        public Builder removeEntries(SipuaMapAddressIncomingSource... sources) {
            entries = entries.removeAll(sources);

            return this;
        }

        // methods

        public SipuaMapAddressIncoming build() {
            return new SipuaMapAddressIncoming(this);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builds a new instance on each call, so nothing is cached across calls. The result
            // changes whenever the builder's entries change.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;

            if (!(obj instanceof Builder))
                return false;

            Builder other = (Builder)obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    private enum Stores implements PbStoreField {

        /**
         * This is the only sub-store address, and both store and restore use it.
         */
        ENTRIES("entries");

        // fields
        private final PbStoreAddress address;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");   
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
