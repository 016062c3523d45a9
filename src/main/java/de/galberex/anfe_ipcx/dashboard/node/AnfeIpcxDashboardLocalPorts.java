/*
 * Holds up to three optional local port entries, keyed udp, tcp and tls, and a mutable Builder is
 * the only way to set them. Values reach the object either through the Builder setters and
 * build(), or through restore(), which reads each keyed sub-store and restores the nested port
 * from it. store() writes only the present entries under the same keys, so restore() can read back
 * what it wrote. newBuilder() copies the current fields back into a Builder for making changed
 * copies, and hashCode caches its result in the one non-final field.
 */
package de.galberex.anfe_ipcx.dashboard.node;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxDashboardLocalPorts implements PbToStoreConvertible {

    /**
     * Shared instance with all three entries empty; its store() yields a store with no fields set.
     */
    private static final AnfeIpcxDashboardLocalPorts DEFAULT_INSTANCE = new AnfeIpcxDashboardLocalPorts(Builder.newInstance());

    public static AnfeIpcxDashboardLocalPorts getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AnfeIpcxDashboardLocalPorts restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private final PbOptional<AnfeIpcxDashboardLocalPort> udp;
    private final PbOptional<AnfeIpcxDashboardLocalPort> tcp;
    private final PbOptional<AnfeIpcxDashboardLocalPort> tls;

    /**
     * Cached hashCode; 0 means not yet computed, so a value whose real hash is 0 is recomputed on
     * each call.
     */
    private int hash;

    /**
     * Takes the builder's current PbOptional references as they are; the builder setters reassign
     * rather than mutate those fields, so later builder changes do not reach this object.
     */
    public AnfeIpcxDashboardLocalPorts(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.udp = builder.udp;
        this.tcp = builder.tcp;
        this.tls = builder.tls;
    }

    public PbOptional<AnfeIpcxDashboardLocalPort> getUdp() {
        return this.udp;
    }

    public PbOptional<AnfeIpcxDashboardLocalPort> getTcp() {
        return this.tcp;
    }

    public PbOptional<AnfeIpcxDashboardLocalPort> getTls() {
        return this.tls;
    }

    @Override
    public PbStore store(PbStoreOptions options) {
        PbStore.Builder builder = PbStore.Builder.newInstance();

        // Absent entries are left out rather than written empty, and restore() reads a missing key
        // back as empty.
        if (this.udp.isPresent())
            builder.setStore(Stores.UDP.getAddress(), this.udp.get().store(options));

        if (this.tcp.isPresent())
            builder.setStore(Stores.TCP.getAddress(), this.tcp.get().store(options));

        if (this.tls.isPresent())
            builder.setStore(Stores.TLS.getAddress(), this.tls.get().store(options));

        return builder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Combines the three entry hashes as 31*(31*(31*1+u)+t)+s, that is 29791 + 961u + 31t + s
        // with int wrap-around; for example u=1, t=2, s=3 give 29791+961+62+3 = 30817.
        int result = this.hash;

        if (result == 0) {
            final int prime = 31;
            result = 1;

            result = prime * result + this.udp.hashCode();
            result = prime * result + this.tcp.hashCode();
            result = prime * result + this.tls.hashCode();

            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj)
            return true;

        if (!(obj instanceof AnfeIpcxDashboardLocalPorts))
            return false;

        AnfeIpcxDashboardLocalPorts other = (AnfeIpcxDashboardLocalPorts) obj;

        // Quick reject only when both hashes have already been computed and differ; if either is
        // still 0 the field comparisons below decide.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash)
            return false;

        if (!this.udp.equals(other.udp))
            return false;

        if (!this.tcp.equals(other.tcp))
            return false;

        if (!this.tls.equals(other.tls))
            return false;

        return true;
    }

    @Override
    public String toString() {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Keys under which store() writes each entry and restore() looks it up; both sides must use
     * the same key for an entry to round-trip.
     */
    private static enum Stores implements PbStoreField {
        UDP("udp"),
        TCP("tcp"),
        TLS("tls");

        private final PbStoreAddress address;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(AnfeIpcxDashboardLocalPorts source) {
            return new Builder(source);
        }

        /**
         * A missing key leaves the matching field empty; any exception thrown while restoring a
         * nested port is not caught here, so it ends the whole restore.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();

            final PbOptional<PbStore> udpStore = store.getStore(Stores.UDP.getAddress());
            if (udpStore.isPresent()) {
                builder.setUdp(AnfeIpcxDashboardLocalPort.restore(udpStore.get()));
            }

            final PbOptional<PbStore> tcpStore = store.getStore(Stores.TCP.getAddress());
            if (tcpStore.isPresent()) {
                builder.setTcp(AnfeIpcxDashboardLocalPort.restore(tcpStore.get()));
            }

            final PbOptional<PbStore> tlsStore = store.getStore(Stores.TLS.getAddress());
            if (tlsStore.isPresent()) {
                builder.setTls(AnfeIpcxDashboardLocalPort.restore(tlsStore.get()));
            }

            return builder;
        }

        private PbOptional<AnfeIpcxDashboardLocalPort> udp;
        private PbOptional<AnfeIpcxDashboardLocalPort> tcp;
        private PbOptional<AnfeIpcxDashboardLocalPort> tls;

        private Builder() {
            this.udp = PbOptional.empty();
            this.tcp = PbOptional.empty();
            this.tls = PbOptional.empty();
        }

        /**
         * Copies the three PbOptional references, not their contents, so a fresh builder starts
         * out building a value equal to the source.
         */
        private Builder(AnfeIpcxDashboardLocalPorts source) {
            PbArguments.checkNotNull(source, "source");

            this.udp = source.udp;
            this.tcp = source.tcp;
            this.tls = source.tls;
        }

        public PbOptional<AnfeIpcxDashboardLocalPort> getUdp() {
            return this.udp;
        }

        public Builder setUdp(PbOptional<AnfeIpcxDashboardLocalPort> udp) {
            PbArguments.checkNotNull(udp, "udp");
            this.udp = udp;
            return this;
        }

        /**
         * Wraps a single port with PbOptional.of and delegates to the checked setter; to clear an
         * entry, pass PbOptional.empty() to the other overload.
         */
        public Builder setUdp(AnfeIpcxDashboardLocalPort udp) {
            return setUdp(PbOptional.of(udp));
        }

        public PbOptional<AnfeIpcxDashboardLocalPort> getTcp() {
            return this.tcp;
        }

        public Builder setTcp(PbOptional<AnfeIpcxDashboardLocalPort> tcp) {
            PbArguments.checkNotNull(tcp, "tcp");
            this.tcp = tcp;
            return this;
        }

        public Builder setTcp(AnfeIpcxDashboardLocalPort tcp) {
            return setTcp(PbOptional.of(tcp));
        }

        public PbOptional<AnfeIpcxDashboardLocalPort> getTls() {
            return this.tls;
        }

        public Builder setTls(PbOptional<AnfeIpcxDashboardLocalPort> tls) {
            PbArguments.checkNotNull(tls, "tls");
            this.tls = tls;
            return this;
        }

        public Builder setTls(AnfeIpcxDashboardLocalPort tls) {
            return setTls(PbOptional.of(tls));
        }

        public AnfeIpcxDashboardLocalPorts build() {
            return new AnfeIpcxDashboardLocalPorts(this);
        }

        public PbStore store(PbStoreOptions options) {
            return build().store(options);
        }

        /**
         * Builds a new instance on each call, so nothing is cached and the result follows the
         * builder's current fields.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (!(obj instanceof Builder))
                return false;
            return build().equals(((Builder) obj).build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
