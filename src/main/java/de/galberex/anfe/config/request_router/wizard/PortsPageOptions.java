/*
 * Holds the choices made on the ports page as a value object that cannot be edited: two transport
 * ports that may stay at their default, two flags, and UDP and TCP port ranges in a plain and a
 * new-instance variant. A Builder starts from defaults or from a copy, its setters replace single
 * values, and build() fixes them into an options object; newBuilder() returns to a Builder for
 * edits. store() writes each port only when it is not default, always writes both flags, and nests
 * each range as its own store only when present. Equality and the cached hash cover all eight
 * fields, and toString prints the stored form.
 */
package de.galberex.anfe.config.request_router.wizard;

import de.galberex.xzwo.in.tcp.InTcpPortRange;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.xzwo.in.udp.InUdpPortRange;
import de.galberex.xzwo.in.udp.UdpPort;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.sipsn.SipsnPort;

/**
 * The options of the page {@link PortsPage}.
 *
 */
public class PortsPageOptions {

    /**
     * Options exactly as a fresh Builder leaves them, including the preset new-instance ranges of
     * 10000 to 13000. One instance can be shared because only the hash cache changes after
     * construction.
     */
    private static final PortsPageOptions DEFAULT_INSTANCE = new PortsPageOptions(Builder.newInstance());

    public static PortsPageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static PortsPageOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Addresses of the plain values. Each string is the key under which store() writes that value,
     * so changing one changes the persisted layout.
     */
    private static enum Values implements PbStoreField {

        TRANSPORT_PORT("transportPort"),
        TRANSPORT_TLS_PORT("transportTlsPort"),
        NEW_NETWORK_CONTROLLER_INSTANCE("newNetworkControllerInstance"),
        PORT_RANGE_VISIBLE("portRangeVisible");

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

    /**
     * Addresses of the nested stores, one per port range. Each range writes its own sub-store
     * through its store() method.
     */
    private static enum Stores implements PbStoreField {

        UDP_PORT_RAGE("udpPortRange"),
        TCP_PORT_RANGE("tcpPortRange"),
        NEW_INSTANCE_UPD_PORT_RANGE("newInstanceUdpPortRange"),
        NEW_INSTANCE_TCP_PORT_RANGE("newInstanceTcpPortRange");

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

    /**
     * Ports that can be left at their default. The default state means no explicit port was
     * chosen, and store() then omits the entry.
     */
    private final PbDefaultable<SipsnPort> transportPort;
    private final PbDefaultable<SipsnPort> transportTlsPort;
    private final boolean portRangeVisible;
    private final boolean newNetworkControllerInstance;
    private final PbOptional<InUdpPortRange> udpPortRange;
    private final PbOptional<InUdpPortRange> newInstanceUdpPortRange;
    private final PbOptional<InTcpPortRange> tcpPortRange;
    private final PbOptional<InTcpPortRange> newInstanceTcpPortRange;
    /**
     * Cache for hashCode, where 0 means not yet computed. Only hashCode writes it, and the value
     * depends only on the final fields.
     */
    private int hash;

    /**
     * Copies the Builder's values once, so later changes to that Builder do not affect this
     * object.
     */
    private PortsPageOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.transportPort = builder.transportPort;
        this.transportTlsPort = builder.transportTlsPort;
        this.portRangeVisible = builder.portRangeVisible;
        this.newNetworkControllerInstance = builder.newNetworkControllerInstance;
        this.udpPortRange = builder.udpPortRange;
        this.newInstanceUdpPortRange = builder.newInstanceUdpPortRange;
        this.tcpPortRange = builder.tcpPortRange;
        this.newInstanceTcpPortRange = builder.newInstanceTcpPortRange;
    }

    public PbDefaultable<SipsnPort> getTransportPort() {
        return transportPort;
    }

    public PbDefaultable<SipsnPort> getTransportTlsPort() {
        return transportTlsPort;
    }

    public boolean isPortRangeVisible() {
        return portRangeVisible;
    }

    public boolean isNewNetworkControllerInstance() {
        return newNetworkControllerInstance;
    }

    public PbOptional<InUdpPortRange> getUdpPortRange() {
        return udpPortRange;
    }

    public PbOptional<InUdpPortRange> getNewInstanceUdpPortRange() {
        return newInstanceUdpPortRange;
    }

    public PbOptional<InTcpPortRange> getTcpPortRange() {
        return tcpPortRange;
    }

    public PbOptional<InTcpPortRange> getNewInstanceTcpPortRange() {
        return newInstanceTcpPortRange;
    }

    /**
     * Serialises into a new store. Ports are written as plain ints only when explicitly set, both
     * booleans are always written, and each range is nested as its own store only when present.
     * For example, the defaults produce two boolean entries and the two new-instance range stores,
     * with no port entries.
     */
    public PbStore store() {

        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (!transportPort.isDefault()) {
            // Only the port's int value is persisted, not the SipsnPort object itself.
            storeBuilder.setValueInt(Values.TRANSPORT_PORT.getAddress(), transportPort.get().intValue());
        }
        if (!transportTlsPort.isDefault()) {
            storeBuilder.setValueInt(Values.TRANSPORT_TLS_PORT.getAddress(), transportTlsPort.get().intValue());
        }
        storeBuilder.setValueBool(Values.PORT_RANGE_VISIBLE.getAddress(), portRangeVisible);
        storeBuilder.setValueBool(Values.NEW_NETWORK_CONTROLLER_INSTANCE.getAddress(), newNetworkControllerInstance);
        if (udpPortRange.isPresent()) {
            storeBuilder.setStore(Stores.UDP_PORT_RAGE.getAddress(), udpPortRange.get().store());
        }
        if (newInstanceUdpPortRange.isPresent()) {
            storeBuilder.setStore(Stores.NEW_INSTANCE_UPD_PORT_RANGE.getAddress(),
                    newInstanceUdpPortRange.get().store());
        }
        if (tcpPortRange.isPresent()) {
            storeBuilder.setStore(Stores.TCP_PORT_RANGE.getAddress(), tcpPortRange.get().store());
        }
        if (newInstanceTcpPortRange.isPresent()) {
            storeBuilder.setStore(Stores.NEW_INSTANCE_TCP_PORT_RANGE.getAddress(),
                    newInstanceTcpPortRange.get().store());
        }

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Uses the cached value when it is not zero. Otherwise it folds the eight field hashes in
        // field order with the multiplier 31, passing the two flags through Booleans.hashCode. A
        // result of 0 cannot be told apart from "not yet computed", so it is computed again on
        // each call.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + transportPort.hashCode();
            result = prime * result + transportTlsPort.hashCode();
            result = prime * result + Booleans.hashCode(portRangeVisible);
            result = prime * result + Booleans.hashCode(newNetworkControllerInstance);
            result = prime * result + udpPortRange.hashCode();
            result = prime * result + newInstanceUdpPortRange.hashCode();
            result = prime * result + tcpPortRange.hashCode();
            result = prime * result + newInstanceTcpPortRange.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PortsPageOptions)) {
            return false;
        }
        final PortsPageOptions other = (PortsPageOptions) obj;
        // Shortcut: if both hashes are already cached and they differ, the objects cannot be
        // equal. A zero hash on either side skips this check and goes on to compare the fields.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        if (!this.transportPort.equals(other.transportPort)) {
            return false;
        }
        if (!this.transportTlsPort.equals(other.transportTlsPort)) {
            return false;
        }
        // The flags are primitives, so they are compared with != rather than with equals.
        if (this.portRangeVisible != other.portRangeVisible) {
            return false;
        }
        if (this.newNetworkControllerInstance != other.newNetworkControllerInstance) {
            return false;
        }
        if (!this.udpPortRange.equals(other.udpPortRange)) {
            return false;
        }
        if (!this.newInstanceUdpPortRange.equals(other.newInstanceUdpPortRange)) {
            return false;
        }
        if (!this.tcpPortRange.equals(other.tcpPortRange)) {
            return false;
        }
        if (!this.newInstanceTcpPortRange.equals(other.newInstanceTcpPortRange)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Prints the stored form, so default ports and absent ranges do not appear in the text.
        return store().toString();
    }

    /**
     * Mutable collector of the eight values. Each build() takes a snapshot, so the Builder can
     * keep changing and be built again.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(PortsPageOptions source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            return Builder.newInstance();
        }

        private PbDefaultable<SipsnPort> transportPort;
        private PbDefaultable<SipsnPort> transportTlsPort;
        private boolean portRangeVisible;
        private boolean newNetworkControllerInstance;
        private PbOptional<InUdpPortRange> udpPortRange;
        private PbOptional<InUdpPortRange> newInstanceUdpPortRange;
        private PbOptional<InTcpPortRange> tcpPortRange;
        private PbOptional<InTcpPortRange> newInstanceTcpPortRange;

        /**
         * Defaults: both ports at their default, both flags true, the plain ranges empty, and both
         * new-instance ranges preset to 10000 through 13000 for UDP and TCP alike.
         */
        private Builder() {
            this.transportPort = PbDefaultable.getDefault();
            this.transportTlsPort = PbDefaultable.getDefault();
            this.portRangeVisible = true;
            this.newNetworkControllerInstance = true;
            this.udpPortRange = PbOptional.empty();
            this.newInstanceUdpPortRange = PbOptional.of(InUdpPortRange.newInstance(UdpPort.newInstance(10000),
                    UdpPort.newInstance(13000)));
            this.tcpPortRange = PbOptional.empty();
            this.newInstanceTcpPortRange = PbOptional.of(InTcpPortRange.newInstance(TcpPort.newInstance(10000),
                    TcpPort.newInstance(13000)));
        }

        /**
         * Used by copyOf and newBuilder to start an edit from existing options, taking over all
         * eight of their values.
         */
        private Builder(PortsPageOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.transportPort = source.transportPort;
            this.transportTlsPort = source.transportTlsPort;
            this.portRangeVisible = source.portRangeVisible;
            this.newNetworkControllerInstance = source.newNetworkControllerInstance;
            this.udpPortRange = source.udpPortRange;
            this.newInstanceUdpPortRange = source.newInstanceUdpPortRange;
            this.tcpPortRange = source.tcpPortRange;
            this.newInstanceTcpPortRange = source.newInstanceTcpPortRange;
        }

        public PbDefaultable<SipsnPort> getTransportPort() {
            return transportPort;
        }

        /**
         * Passing PbDefaultable.getDefault() returns the port to its default, so store() will
         * leave the entry out.
         */
        public Builder setTransportPort(PbDefaultable<SipsnPort> transportPort) {
            PbArguments.checkNotNull(transportPort, "transportPort");
            this.transportPort = transportPort;
            return this;
        }

        public PbDefaultable<SipsnPort> getTransportTlsPort() {
            return transportTlsPort;
        }

        public Builder setTransportTlsPort(PbDefaultable<SipsnPort> transportTlsPort) {
            PbArguments.checkNotNull(transportTlsPort, "transportTlsPort");
            this.transportTlsPort = transportTlsPort;
            return this;
        }

        public boolean isPortRangeVisible() {
            return portRangeVisible;
        }

        /**
         * A plain boolean, so there is no empty state, and store() always writes it.
         */
        public Builder setPortRangeVisible(boolean portRangeVisible) {
            PbArguments.checkNotNull(portRangeVisible, "portRangeVisible");
            this.portRangeVisible = portRangeVisible;
            return this;
        }

        public boolean isNewNetworkControllerInstance() {
            return newNetworkControllerInstance;
        }

        public Builder setNewNetworkControllerInstance(boolean newNetworkControllerInstance) {
            PbArguments.checkNotNull(newNetworkControllerInstance, "newNetworkControllerInstance");
            this.newNetworkControllerInstance = newNetworkControllerInstance;
            return this;
        }

        public PbOptional<InUdpPortRange> getUdpPortRange() {
            return udpPortRange;
        }

        /**
         * Takes the optional itself, so passing PbOptional.empty() removes the range; the overload
         * below wraps a range as present.
         */
        public Builder setUdpPortRange(PbOptional<InUdpPortRange> udpPortRange) {
            PbArguments.checkNotNull(udpPortRange, "udpPortRange");
            this.udpPortRange = udpPortRange;
            return this;
        }

        public Builder setUdpPortRange(InUdpPortRange udpPortRange) {
            return setUdpPortRange(PbOptional.of(udpPortRange));
        }

        public PbOptional<InUdpPortRange> getNewInstanceUdpPortRange() {
            return newInstanceUdpPortRange;
        }

        /**
         * Passing PbOptional.empty() removes the preset 10000 to 13000 range, and store() then
         * omits that sub-store.
         */
        public Builder setNewInstanceUdpPortRange(PbOptional<InUdpPortRange> newInstanceUdpPortRange) {
            PbArguments.checkNotNull(newInstanceUdpPortRange, "newInstanceUdpPortRange");
            this.newInstanceUdpPortRange = newInstanceUdpPortRange;
            return this;
        }

        public PbOptional<InTcpPortRange> getTcpPortRange() {
            return tcpPortRange;
        }

        public Builder setTcpPortRange(PbOptional<InTcpPortRange> tcpPortRange) {
            PbArguments.checkNotNull(tcpPortRange, "tcpPortRange");
            this.tcpPortRange = tcpPortRange;
            return this;
        }

        public Builder setTcpPortRange(InTcpPortRange tcpPortRange) {
            return setTcpPortRange(PbOptional.of(tcpPortRange));
        }

        public PbOptional<InTcpPortRange> getNewInstanceTcpPortRange() {
            return newInstanceTcpPortRange;
        }

        /**
         * Passing PbOptional.empty() removes the preset 10000 to 13000 TCP range, and store() then
         * omits that sub-store.
         */
        public Builder setNewInstanceTcpPortRange(PbOptional<InTcpPortRange> newInstanceTcpPortRange) {
            PbArguments.checkNotNull(newInstanceTcpPortRange, "newInstanceTcpPortRange");
            this.newInstanceTcpPortRange = newInstanceTcpPortRange;
            return this;
        }

        /**
         * Each call creates a new options object from the current values.
         */
        public PortsPageOptions build() {
            return new PortsPageOptions(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Each call builds a temporary options object, so two Builders hash and compare alike
         * exactly when the options they would build are equal.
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
            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

}
