package de.galberex.xzwo.sipua.map;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable holder for the outgoing entry list. The default instance holds the empty list, which
 * is also the builder's starting value.
 */
public final class SipuaMapAddressOutgoing {
    private static final SipuaMapAddressOutgoing DEFAULT_INSTANCE = new SipuaMapAddressOutgoing(
            Builder.newInstance());

    /**
     * @return the default instance.
     */
    public static SipuaMapAddressOutgoing getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * @param sources
     *            the sources to add.
     *
     * @return the new instance.
     */
    public static SipuaMapAddressOutgoing newInstance(
            final SipuaMapAddressOutgoingSource... sources) {
        PbArguments.checkNotNull(sources, "sources");
        if (sources.length == 0) {
            // An empty argument array gives the shared default instance.
            return getDefaultInstance();
        } else {
            return Builder.newInstance(sources)//
                    .build();
        }
    }

    /**
     * @param store
     *            the store to get the data from.
     *
     * @return the new instance.
     */
    public static SipuaMapAddressOutgoing restore(final PbStore store) {
        return Builder.restore(store)//
                .build();
    }

    private final SipuaMapAddressOutgoingEntryList entries;
    /**
     * Cached hash code. Zero means not computed yet, so a real hash of zero is recomputed on every
     * call. This is harmless because the fields are immutable.
     */
    private int hash;

    private SipuaMapAddressOutgoing(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.entries = builder.entries;
    }

    /**
     * @return the stored entries
     */
    public SipuaMapAddressOutgoingEntryList getEntries() {
        return this.entries;
    }

    /**
     * @return the store with the data.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The entries are nested as a sub-store under the address entries; restore reads them back
        // from the same address.
        storeBuilder.setStore(Stores.ENTRIES.getAddress(), this.entries.store());
        return storeBuilder.build();
    }

    /**
     * @param sources
     *            the sources to add.
     *
     * @return the result.
     */
    public SipuaMapAddressOutgoing addEntries(
            final SipuaMapAddressOutgoingSource... sources) {
        return newBuilder().addEntries(sources).build();
    }

    /**
     * @param sources
     *            the sources to remove.
     *
     * @return the result.
     */
    public SipuaMapAddressOutgoing removeEntries(
            final SipuaMapAddressOutgoingSource... sources) {
        return newBuilder().removeEntries(sources).build();
    }

    /**
     * @return a builder with the data of this instance.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    /** {@inheritDoc} */
    public int hashCode() {
        // Lazy caching without synchronization is tolerable: every thread computes the same value
        // from immutable fields.
        int hashCode = this.hash;
        if (hashCode == 0) {
            final int prime = 31;
            hashCode = 1;
            hashCode = prime * hashCode + this.entries.hashCode();
            this.hash = hashCode;
        }
        return hashCode;
    }

    @Override
    /** {@inheritDoc} */
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SipuaMapAddressOutgoing)) {
            return false;
        }
        final SipuaMapAddressOutgoing other = (SipuaMapAddressOutgoing) obj;
        // Shortcut used only when both hashes are already cached. Different cached hashes prove
        // inequality without comparing the lists.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        if (!this.entries.equals(other.entries)) {
            return false;
        }
        return true;
    }

    @Override
    /** {@inheritDoc} */
    public String toString() {
        return store().toString();
    }

    public static final class Builder {
        /**
         * @return an empty Builder.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * @param sources
         *            the source to add.
         *
         * @return a Builder with the given entries.
         */
        public static Builder newInstance(
                final SipuaMapAddressOutgoingSource... sources) {
            PbArguments.checkNotNull(sources, "sources");
            final Builder builder = newInstance();
            builder.setEntries(SipuaMapAddressOutgoingEntryList
                    .newInstance(sources));
            return builder;
        }

        /**
         * @param entries
         *            the entries to copy.
         *
         * @return the new Builder.
         */
        public static Builder copyOf(final SipuaMapAddressOutgoing entries) {
            return new Builder(entries);
        }

        /**
         * @param store
         *            the store to get the data from.
         *
         * @return the new Builder.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            final PbOptional<PbStore> entriesStore = store
                    .getStore(Stores.ENTRIES.getAddress());
            // A store without an entries sub-store restores to an empty entry list, not an error.
            if (entriesStore.isPresent()) {
                builder.setEntries(SipuaMapAddressOutgoingEntryList.restore(
                        entriesStore.get()//
                        ));
            }
            return builder;
        }

        /**
         * Starts empty, so the entries are never null even when setEntries is never called.
         */
        private SipuaMapAddressOutgoingEntryList entries = SipuaMapAddressOutgoingEntryList
                .getEmptyInstance();

        private Builder() {
            super();
        }

        private Builder(final SipuaMapAddressOutgoing source) {
            PbArguments.checkNotNull(source, "source");
            this.entries = source.entries;
        }

        /**
         * @return the entries.
         */
        public SipuaMapAddressOutgoingEntryList getEntries() {
            return this.entries;
        }

        /**
         * @param entries
         *            the entries to set.
         *
         * @return the Builder.
         */
        public Builder
                setEntries(final SipuaMapAddressOutgoingEntryList entries) {
            PbArguments.checkNotNull(entries, "entries");
            this.entries = entries;
            return this;
        }

        /**
         * @param sources
         *            the sources to add.
         *
         * @return the Builder.
         */
        public Builder
                addEntries(final SipuaMapAddressOutgoingSource... sources) {
            // The entry list is immutable, so adding replaces the field with a new list rather
            // than changing a list shared with built instances.
            this.entries = this.entries.addAll(sources);
            return this;
        }

        /**
         * @param sources
         *            the sources to remove.
         *
         * @return the Builder.
         */
        public Builder
                removeEntries(final SipuaMapAddressOutgoingSource... sources) {
            this.entries = this.entries.removeAll(sources);
            return this;
        }

        /**
         * @return the new instance.
         */
        public SipuaMapAddressOutgoing build() {
            return new SipuaMapAddressOutgoing(this);
        }

        /**
         * @return a new store that contains all data of this instance.
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        /** {@inheritDoc} */
        public int hashCode() {
            // Hash and equality follow the built value, so two builders with equal entries are
            // equal. Each call builds a new instance.
            return build().hashCode();
        }

        @Override
        /** {@inheritDoc} */
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        /** {@inheritDoc} */
        public String toString() {
            return build().toString();
        }
    }

    private enum Stores implements PbStoreField {
        /**
         * The store key for the entry list. Renaming it makes data stored under the old key
         * restore as empty.
         */
        ENTRIES("entries");

        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        /** {@inheritDoc} */
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
}
