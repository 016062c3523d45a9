package de.galberex.xzwo.sipua.map;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Maps a data element.
 */
public final class SipuaMapAddressOutgoingEntry {
    /**
     * @param source
     *            the source to create an entry for.
     *
     * @return the new entry.
     */
    public static SipuaMapAddressOutgoingEntry newInstance(
            final SipuaMapAddressOutgoingSource source) {
        // A null source is rejected by the builder's setSource.
        return Builder.newInstance(source)//
                .build();
    }

    /**
     * @param store
     *            the store that contains all neccessary data.
     *
     * @return the new instance.
     *
     * @throws PbRestorationException
     *             in case of corrupted store data.
     */
    public static SipuaMapAddressOutgoingEntry restore(final PbStore store)
            throws PbRestorationException {
        // Throws if the source value is absent or not a known source name, unlike the list
        // restore, which skips such entries.
        return Builder.restore(store)//
                .build();
    }

    private final SipuaMapAddressOutgoingSource source;
    /**
     * Cached hash code with zero meaning not computed yet. Safe to recompute, because source is
     * final.
     */
    private int hash;

    private SipuaMapAddressOutgoingEntry(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.source = builder.source;
    }

    /**
     * @return the source.
     */
    public SipuaMapAddressOutgoingSource getSource() {
        return this.source;
    }

    /**
     * @return the store with the data.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The source is stored as a value under the address source; restore parses it back with
        // fromString.
        storeBuilder.setValue(Values.SOURCE.getAddress(), this.source);
        return storeBuilder.build();
    }

    /**
     * @return a builder with data of this instance.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    /** {@inheritDoc} */
    public int hashCode() {
        int hashCode = this.hash;
        if (hashCode == 0) {
            int prime = 31;
            hashCode = 1;
            hashCode = prime * hashCode + this.source.hashCode();
            this.hash = hashCode;
        }
        return hashCode;
    }

    @Override
    /** {@inheritDoc} */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SipuaMapAddressOutgoingEntry)) {
            return false;
        }
        SipuaMapAddressOutgoingEntry other = (SipuaMapAddressOutgoingEntry) obj;
        // Unequal cached hashes prove the entries differ without comparing sources. The check
        // applies only when both hashes are cached.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        if (!this.source.equals(other.source)) {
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
         * @param source
         *            the source to create a builder for.
         *
         * @return the builder.
         */
        public static Builder newInstance(
                final SipuaMapAddressOutgoingSource source) {
            return new Builder(source);
        }

        /**
         * @param source
         *            the source to copy.
         *
         * @return the new builder.
         */
        public static Builder copyOf(
                final SipuaMapAddressOutgoingEntry source) {
            return new Builder(source);
        }

        /**
         * @param store
         *            the store to get the data from.
         *
         * @return the new builder.
         *
         * @throws PbRestorationException
         *             in case of corrupted store data.
         */
        public static Builder restore(final PbStore store)
                throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");
            final PbOptional<SipuaMapAddressOutgoingSource> source = SipuaMapAddressOutgoingSource
                    .fromString(store.getValue(Values.SOURCE.getAddress()));
            // A missing or unrecognised source name is reported as a missing address. Both cases
            // are treated the same.
            if (source.isPresent() == false) {
                throw PbRestorationException.newMissingAddressInstance(//
                        Values.SOURCE.getAddress());
            }
            return newInstance(source.get());
        }

        /**
         * Never null once constructed: both constructors take it from a checked argument or from
         * an already built entry.
         */
        private SipuaMapAddressOutgoingSource source;

        private Builder(final SipuaMapAddressOutgoingSource source) {
            setSource(source);
        }

        private Builder(final SipuaMapAddressOutgoingEntry source) {
            PbArguments.checkNotNull(source, "source");
            this.source = source.source;
        }

        /**
         * @return the source.
         */
        public SipuaMapAddressOutgoingSource getSource() {
            return this.source;
        }

        /**
         * @param source
         *            the source to set.
         *
         * @return the Builder.
         */
        public Builder
                setSource(final SipuaMapAddressOutgoingSource source) {
            PbArguments.checkNotNull(source, "source");
            this.source = source;
            return this;
        }

        /**
         * @return the new instance.
         */
        public SipuaMapAddressOutgoingEntry build() {
            return new SipuaMapAddressOutgoingEntry(this);
        }

        /**
         * @return a new store with the data of this Builder.
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        /** {@inheritDoc} */
        public int hashCode() {
            // Builds a new entry on each call, so the result reflects the builder's current
            // source.
            return build().hashCode();
        }

        @Override
        /** {@inheritDoc} */
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        /** {@inheritDoc} */
        public String toString() {
            return build().toString();
        }
    }

    private static enum Values implements PbStoreField {
        /**
         * The store key for the source value. It must match between store and restore.
         */
        SOURCE("source");

        private final PbStoreAddress address;

        private Values(String address) {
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
