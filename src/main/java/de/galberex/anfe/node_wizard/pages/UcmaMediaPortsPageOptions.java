/*
 * Holds two optional UDP port ranges as an immutable value and converts them to and from a
 * PbStore, each range as a nested store. A Builder supplies defaults (no general range, and 10000
 * to 13000 for the range of a new instance), build() freezes them, and newBuilder() or copyOf
 * reopen a value for editing. store() writes only ranges that are present, and restore() reads
 * them back so that an absent new-instance range stays absent rather than reverting to the builder
 * default. Equality, hashing and toString derive from the two fields.
 */
package de.galberex.anfe.node_wizard.pages;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.in.udp.InUdpPortRange;
import de.galberex.xzwo.in.udp.UdpPort;

public final class UcmaMediaPortsPageOptions {

    /**
     * Both ranges are stored as nested stores written by InUdpPortRange.store() and read back by
     * InUdpPortRange.restore().
     */
    private static enum Stores implements PbStoreField {

        UDP_PORT_RANGE("udpPortRange"),
        NEW_INSTANCE_UDP_PORT_RANGE("newInstanceUdpPortRange"),
        ;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

        private final PbStoreAddress address;
    }

    public static UcmaMediaPortsPageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static UcmaMediaPortsPageOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private UcmaMediaPortsPageOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.udpPortRange = builder.udpPortRange;
        this.newInstanceUdpPortRange = builder.newInstanceUdpPortRange;
    }

    public PbOptional<InUdpPortRange> getUdpPortRange() {
        return this.udpPortRange;
    }

    public PbOptional<InUdpPortRange> getNewInstanceUdpPortRange() {
        return this.newInstanceUdpPortRange;
    }

    /**
     * An empty range writes nothing, so an instance with both ranges empty produces an empty
     * store.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (this.udpPortRange.isPresent()) {
            storeBuilder.setStore(Stores.UDP_PORT_RANGE.getAddress(), this.udpPortRange.get().store());
        }
        if (this.newInstanceUdpPortRange.isPresent()) {
            storeBuilder.setStore(Stores.NEW_INSTANCE_UDP_PORT_RANGE.getAddress(), this.newInstanceUdpPortRange.get().store());
        }
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Cached hash code; 0 means not yet computed, which both hashCode and the equals shortcut
     * depend on.
     */
    private int hash;

    @Override
    public int hashCode() {
        if (this.hash == 0) {
            final int prime = 31;
            int result = 1;
            result = prime * result + this.udpPortRange.hashCode();
            result = prime * result + this.newInstanceUdpPortRange.hashCode();
            this.hash = result;
        }
        return this.hash;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UcmaMediaPortsPageOptions)) {
            return false;
        }
        final UcmaMediaPortsPageOptions other = (UcmaMediaPortsPageOptions) obj;
        // Differing cached hashes prove inequality without comparing the ranges; a hash still at 0
        // skips this check.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        if (!this.udpPortRange.equals(other.udpPortRange)) {
            return false;
        }
        if (!this.newInstanceUdpPortRange.equals(other.newInstanceUdpPortRange)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * Built from a fresh Builder, so it has no general range and a new-instance range of 10000 to
     * 13000; restoring an empty store does not yield an equal instance, since restore clears the
     * new-instance range.
     */
    private static final UcmaMediaPortsPageOptions DEFAULT_INSTANCE = UcmaMediaPortsPageOptions.Builder.newInstance().build();

    private final PbOptional<InUdpPortRange> udpPortRange;
    private final PbOptional<InUdpPortRange> newInstanceUdpPortRange;

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final UcmaMediaPortsPageOptions source) {
            return new Builder(source);
        }

        /**
         * A range whose nested store fails to restore is dropped without notice: the general range
         * then stays empty, while the new-instance range keeps its 10000 to 13000 default.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();
            final PbOptional<PbStore> udpPortRangeStore = store.getStore(Stores.UDP_PORT_RANGE.getAddress());
            if (udpPortRangeStore.isPresent()) {
                try {
                    builder.setUdpPortRange(InUdpPortRange.restore(udpPortRangeStore.get()));
                } catch (final PbRestorationException ex) {
                }
            }
            final PbOptional<PbStore> newInstanceUdpPortRangeStore = store.getStore(Stores.NEW_INSTANCE_UDP_PORT_RANGE.getAddress());
            if (newInstanceUdpPortRangeStore.isPresent()) {
                try {
                    builder.setNewInstanceUdpPortRange(InUdpPortRange.restore(newInstanceUdpPortRangeStore.get()));
                } catch (final PbRestorationException ex) {
                }
            } else {
                // No entry means store() saw an empty range, so the empty value is set explicitly;
                // without this the 10000 to 13000 default would replace it on every round trip.
                builder.setNewInstanceUdpPortRange(PbOptional.<InUdpPortRange>empty());
            }
            return builder;
        }

        public PbOptional<InUdpPortRange> getUdpPortRange() {
            return this.udpPortRange;
        }

        public Builder setUdpPortRange(final PbOptional<InUdpPortRange> udpPortRange) {
            PbArguments.checkNotNull(udpPortRange, "udpPortRange");
            this.udpPortRange = udpPortRange;
            return this;
        }

        public Builder setUdpPortRange(final InUdpPortRange udpPortRange) {
            return setUdpPortRange(PbOptional.of(udpPortRange));
        }

        public PbOptional<InUdpPortRange> getNewInstanceUdpPortRange() {
            return this.newInstanceUdpPortRange;
        }

        public Builder setNewInstanceUdpPortRange(final PbOptional<InUdpPortRange> newInstanceUdpPortRange) {
            PbArguments.checkNotNull(newInstanceUdpPortRange, "newInstanceUdpPortRange");
            this.newInstanceUdpPortRange = newInstanceUdpPortRange;
            return this;
        }

        public Builder setNewInstanceUdpPortRange(final InUdpPortRange newInstanceUdpPortRange) {
            return setNewInstanceUdpPortRange(PbOptional.of(newInstanceUdpPortRange));
        }

        public UcmaMediaPortsPageOptions build() {
            return new UcmaMediaPortsPageOptions(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Builds a new instance on each call so a builder hashes and compares like the value it
         * would produce.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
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
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

        private Builder() {
        }

        /**
         * Takes the source's values so edits through newBuilder() start from its current state.
         */
        private Builder(final UcmaMediaPortsPageOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.udpPortRange = source.udpPortRange;
            this.newInstanceUdpPortRange = source.newInstanceUdpPortRange;
        }

        private PbOptional<InUdpPortRange> udpPortRange = PbOptional.empty();
        /**
         * Default new-instance range from port 10000 to 13000; it is also what restore() keeps
         * when that entry exists but cannot be restored.
         */
        private PbOptional<InUdpPortRange> newInstanceUdpPortRange = PbOptional.of(InUdpPortRange.newInstance(UdpPort.newInstance(10000), UdpPort.newInstance(13000)));
    }
}
