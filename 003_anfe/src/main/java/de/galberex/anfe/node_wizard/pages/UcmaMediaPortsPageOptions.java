package de.galberex.anfe.node_wizard.pages;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.PbRestorationException;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.in.udp.InUdpPortRange;
import de.galberex.xzwo.in.udp.UdpPort;

/**
 * Immutable options for the UDP ports page; both ranges are optional and stored as nested stores.
 */
public final class UcmaMediaPortsPageOptions {

    private static enum Stores implements StoreField {

        UDP_PORT_RANGE("udpPortRange"),
        NEW_INSTANCE_UDP_PORT_RANGE("newInstanceUdpPortRange"),
        ;

        private Stores(final String address) {
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {
            return this.address;
        }

        private final StoreAddress address;
    }

    public static UcmaMediaPortsPageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static UcmaMediaPortsPageOptions restore(final Store store) {
        return Builder.restore(store).build();
    }

    private UcmaMediaPortsPageOptions(final Builder builder) {
        Arguments.checkNotNull(builder, "builder");
        this.udpPortRange = builder.udpPortRange;
        this.newInstanceUdpPortRange = builder.newInstanceUdpPortRange;
    }

    public Optional<InUdpPortRange> getUdpPortRange() {
        return this.udpPortRange;
    }

    public Optional<InUdpPortRange> getNewInstanceUdpPortRange() {
        return this.newInstanceUdpPortRange;
    }

    /**
     * Absent ranges are left out of the store, which restore then reads as empty for the
     * new-instance range.
     */
    public Store store() {
        final Store.Builder storeBuilder = Store.Builder.newInstance();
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

    private int hash;

    @Override
    public int hashCode() {
        // Zero marks "not yet computed"; a real hash of 0 is just recomputed each call.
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
        // Cached hashes can only reject equality when both have been computed, meaning both are
        // nonzero.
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
     * Holds no udpPortRange and a new-instance range of 10000 to 13000, taken from the Builder
     * defaults.
     */
    private static final UcmaMediaPortsPageOptions DEFAULT_INSTANCE = UcmaMediaPortsPageOptions.Builder.newInstance().build();

    private final Optional<InUdpPortRange> udpPortRange;
    private final Optional<InUdpPortRange> newInstanceUdpPortRange;

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final UcmaMediaPortsPageOptions source) {
            return new Builder(source);
        }

        /**
         * The two ranges restore differently. A missing udpPortRange stays empty. A missing
         * newInstanceUdpPortRange is set to empty explicitly, overriding the Builder default of
         * 10000 to 13000, so an old store without the key does not pick up that range.
         */
        public static Builder restore(final Store store) {
            Arguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();
            final Optional<Store> udpPortRangeStore = store.getStore(Stores.UDP_PORT_RANGE.getAddress());
            if (udpPortRangeStore.isPresent()) {
                // A range that fails to restore is ignored and the field keeps its current value,
                // empty here.
                try {
                    builder.setUdpPortRange(InUdpPortRange.restore(udpPortRangeStore.get()));
                } catch (final PbRestorationException ex) {
                }
            }
            final Optional<Store> newInstanceUdpPortRangeStore = store.getStore(Stores.NEW_INSTANCE_UDP_PORT_RANGE.getAddress());
            if (newInstanceUdpPortRangeStore.isPresent()) {
                // On a restore failure this field keeps the Builder default of 10000 to 13000,
                // unlike the missing-key case below.
                try {
                    builder.setNewInstanceUdpPortRange(InUdpPortRange.restore(newInstanceUdpPortRangeStore.get()));
                } catch (final PbRestorationException ex) {
                }
            } else {
                builder.setNewInstanceUdpPortRange(Optional.<InUdpPortRange>empty());
            }
            return builder;
        }

        public Optional<InUdpPortRange> getUdpPortRange() {
            return this.udpPortRange;
        }

        public Builder setUdpPortRange(final Optional<InUdpPortRange> udpPortRange) {
            Arguments.checkNotNull(udpPortRange, "udpPortRange");
            this.udpPortRange = udpPortRange;
            return this;
        }

        public Builder setUdpPortRange(final InUdpPortRange udpPortRange) {
            return setUdpPortRange(Optional.of(udpPortRange));
        }

        public Optional<InUdpPortRange> getNewInstanceUdpPortRange() {
            return this.newInstanceUdpPortRange;
        }

        public Builder setNewInstanceUdpPortRange(final Optional<InUdpPortRange> newInstanceUdpPortRange) {
            Arguments.checkNotNull(newInstanceUdpPortRange, "newInstanceUdpPortRange");
            this.newInstanceUdpPortRange = newInstanceUdpPortRange;
            return this;
        }

        public Builder setNewInstanceUdpPortRange(final InUdpPortRange newInstanceUdpPortRange) {
            return setNewInstanceUdpPortRange(Optional.of(newInstanceUdpPortRange));
        }

        public UcmaMediaPortsPageOptions build() {
            return new UcmaMediaPortsPageOptions(this);
        }

        public Store store() {
            return build().store();
        }

        /**
         * Builds a snapshot each time, so the value changes whenever the builder is changed.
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

        private Builder(final UcmaMediaPortsPageOptions source) {
            Arguments.checkNotNull(source, "source");
            this.udpPortRange = source.udpPortRange;
            this.newInstanceUdpPortRange = source.newInstanceUdpPortRange;
        }

        private Optional<InUdpPortRange> udpPortRange = Optional.empty();
        private Optional<InUdpPortRange> newInstanceUdpPortRange = Optional.of(InUdpPortRange.newInstance(UdpPort.newInstance(10000), UdpPort.newInstance(13000)));
    }
}
