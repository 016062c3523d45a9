/*
 * Pairs an optional UDP port range with an optional TCP port range as an immutable value that
 * nests each range's own store under a fixed address. The nested Builder creates it empty, by
 * copying an instance, or by restore, which looks up the sub-store at each address and rebuilds
 * the range through that range type's restore. store takes no options here and the class does not
 * declare PbToStoreConvertible. The hash is computed lazily and cached, and equals uses cached
 * hashes to reject unequal objects early.
 */
package de.galberex.anfe_ipcx.dashboard.node;

import de.galberex.anfe_ipcx.xzwo.in.AnfeIpcxTcpPortRange;
import de.galberex.anfe_ipcx.xzwo.in.AnfeIpcxUdpPortRange;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class AnfeIpcxDashboardPortRanges {
    /**
     * Both ranges are absent, so its store is empty.
     */
    private static final AnfeIpcxDashboardPortRanges DEFAULT_INSTANCE = new AnfeIpcxDashboardPortRanges(Builder.newInstance());

    private final PbOptional<AnfeIpcxUdpPortRange> udp;
    private final PbOptional<AnfeIpcxTcpPortRange> tcp;

    /**
     * Cached hash; zero means not yet computed, so a real hash of zero is recomputed on each call.
     */
    private int hash;

    public static AnfeIpcxDashboardPortRanges getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AnfeIpcxDashboardPortRanges restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * A null builder is rejected by checkNotNull; the instance keeps the optionals the builder
     * holds at this moment.
     */
    public AnfeIpcxDashboardPortRanges(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.udp = builder.udp;
        this.tcp = builder.tcp;
    }

    public PbOptional<AnfeIpcxUdpPortRange> getUdp() {
        return udp;
    }

    public PbOptional<AnfeIpcxTcpPortRange> getTcp() {
        return tcp;
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Each present range is stored as a nested store under its own address rather than as flat
        // values; absent ranges add nothing.
        if (udp.isPresent()) {
            storeBuilder.setStore(Stores.UDP.getAddress(), udp.get().store());
        }

        if (tcp.isPresent()) {
            storeBuilder.setStore(Stores.TCP.getAddress(), tcp.get().store());
        }

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;

        if (result == 0) {
            final int prime = 31;
            result = 1;

            // Worked example: with udp hashing to 2 and tcp to 3 the result is 31*(31*1+2)+3 =
            // 1026.
            result = prime * result + udp.hashCode();
            result = prime * result + tcp.hashCode();

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof AnfeIpcxDashboardPortRanges)) {
            return false;
        }

        final AnfeIpcxDashboardPortRanges other = (AnfeIpcxDashboardPortRanges) obj;

        // Hashes are only compared when both are already cached; a mismatch proves inequality, a
        // match still falls through to the field checks.
        if (hash != 0 && other.hash != 0) {
            if (hash != other.hash) return false;
        }

        if (!udp.equals(other.udp)) return false;
        if (!tcp.equals(other.tcp)) return false;

        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final AnfeIpcxDashboardPortRanges source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();

            // A sub-store is restored only when present, so a store lacking either address yields
            // a builder with that range empty.
            final PbOptional<PbStore> udpStore = store.getStore(Stores.UDP.getAddress());
            if (udpStore.isPresent()) {
                builder.setUdp(AnfeIpcxUdpPortRange.restore(udpStore.get()));
            }

            final PbOptional<PbStore> tcpStore = store.getStore(Stores.TCP.getAddress());
            if (tcpStore.isPresent()) {
                builder.setTcp(AnfeIpcxTcpPortRange.restore(tcpStore.get()));
            }

            return builder;
        }

        private PbOptional<AnfeIpcxUdpPortRange> udp;
        private PbOptional<AnfeIpcxTcpPortRange> tcp;

        private Builder() {
            this.udp = PbOptional.empty();
            this.tcp = PbOptional.empty();
        }

        private Builder(final AnfeIpcxDashboardPortRanges source) {
            PbArguments.checkNotNull(source, "source");

            this.udp = source.udp;
            this.tcp = source.tcp;
        }

        public PbOptional<AnfeIpcxUdpPortRange> getUdp() {
            return udp;
        }

        /**
         * Passing PbOptional.empty() clears the range; a null optional is rejected by
         * checkNotNull.
         */
        public Builder setUdp(final PbOptional<AnfeIpcxUdpPortRange> udp) {
            PbArguments.checkNotNull(udp, "udp");

            this.udp = udp;

            return this;
        }

        public Builder setUdp(final AnfeIpcxUdpPortRange udp) {
            return setUdp(PbOptional.of(udp));
        }

        public PbOptional<AnfeIpcxTcpPortRange> getTcp() {
            return tcp;
        }

        public Builder setTcp(final PbOptional<AnfeIpcxTcpPortRange> tcp) {
            PbArguments.checkNotNull(tcp, "tcp");

            this.tcp = tcp;

            return this;
        }

        public Builder setTcp(final AnfeIpcxTcpPortRange tcp) {
            return setTcp(PbOptional.of(tcp));
        }

        /**
         * Each call makes a new instance, so the builder's hashCode, equals and toString below
         * rebuild on every call.
         */
        public AnfeIpcxDashboardPortRanges build() {
            return new AnfeIpcxDashboardPortRanges(this);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof Builder)) {
                return false;
            }

            final Builder other = (Builder) obj;

            // Builder equality reduces to equality of the instances the two builders would build.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Addresses of the two nested stores; store and restore both use these constants, so they fix
     * the stored layout.
     */
    private enum Stores implements PbStoreField {
        UDP("udp"),
        TCP("tcp");

        private final PbStoreAddress address;

        Stores(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
