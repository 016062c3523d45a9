/*
 * Holds an optional host and two port-mapping lists, one TCP and one UDP, as an immutable value,
 * and converts it to and from a PbStore. Builder.restore copies the input store and deletes the
 * recognised addresses to form the unknown options. It then parses the host from a single value
 * and each mapping list from its own nested store. store() does the reverse: it writes the host if
 * present, always writes both list stores, and then merges the unknown options. Builder collects
 * fields, and build() snapshots them; newBuilder() goes the other way, from an instance to a
 * Builder.
 */
package de.galberex.in.map.static_;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class InMapStaticOptions {

    /**
     * Single-value addresses this class reads and writes; restore removes each from the
     * unknown-options copy with delValue.
     */
    private static enum Values implements PbStoreField {

        HOST("host");

        private final PbStoreAddress address;

        Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress() {
            return this.address;
        }

    }


    /**
     * Nested-store addresses for the two mapping lists; restore removes each from the
     * unknown-options copy with delStore, so the lists are never also carried as unknown data.
     */
    private static enum Stores implements PbStoreField {

        TCP_PORT_MAPPINGS("tcpPortMappings"),
        UDP_PORT_MAPPINGS("udpPortMappings");

        private final PbStoreAddress address;

        Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress() {
            return this.address;
        }

    }


    /**
     * Built from an empty Builder: no host, the empty TCP and UDP lists, and an empty
     * unknown-options store.
     */
    private static final InMapStaticOptions DEFAULT_INSTANCE = new InMapStaticOptions(Builder.newInstance());

    public static InMapStaticOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shorthand for Builder.restore(store).build(); Builder.restore rejects a null store.
     */
    public static InMapStaticOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private final PbOptional<InMapStaticOptionsHost> host;
    private final InMapStaticTcpPortMappingList tcpPortMappings;
    private final InMapStaticUdpPortMappingList udpPortMappings;
    /**
     * Entries of a restored store whose addresses match neither enum; store() merges them back so
     * they survive a round trip.
     */
    private final PbStore unknownOptions;

    private InMapStaticOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.host = builder.host;
        this.tcpPortMappings = builder.tcpPortMappings;
        this.udpPortMappings = builder.udpPortMappings;
        this.unknownOptions = builder.unknownOptions;
    }

    public PbOptional<InMapStaticOptionsHost> getHost() {
        return this.host;
    }

    public InMapStaticTcpPortMappingList getTcpPortMappings() {
        return this.tcpPortMappings;
    }

    public InMapStaticUdpPortMappingList getUdpPortMappings() {
        return this.udpPortMappings;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * Both list stores are written even when the lists are empty, while the host is written only
     * when present.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (this.host.isPresent()) {
            storeBuilder.setValue(Values.HOST.getAddress(), this.host.get());
        }

        storeBuilder.setStore(Stores.TCP_PORT_MAPPINGS.getAddress(), this.tcpPortMappings.store());
        storeBuilder.setStore(Stores.UDP_PORT_MAPPINGS.getAddress(), this.udpPortMappings.store());

        // Merging runs after the known entries are set, so how any clash at the same address
        // resolves depends on merge and its true flag.
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Cached hash code where 0 means not yet computed; a hash that really equals 0 is recomputed
     * on each call.
     */
    private int hash;

    /**
     * Folds the four fields with prime 31, giving 29791 + 961*host + 31*tcp + udp times 31 plus
     * unknown, each term meaning that field's hashCode(); the result is cached after the first
     * call.
     */
    public int hashCode() {
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.host.hashCode();
            result = prime * result + this.tcpPortMappings.hashCode();
            result = prime * result + this.udpPortMappings.hashCode();
            result = prime * result + this.unknownOptions.hashCode();
            this.hash = result;
        }
        return result;
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof InMapStaticOptions)) return false;
        InMapStaticOptions other = (InMapStaticOptions) obj;
        // This is only a shortcut: when both sides have a cached hash and the two differ, the
        // objects cannot be equal; otherwise every field is compared.
        if (((this.hash != 0) && (other.hash != 0)) && (this.hash != other.hash)) return false;
        if (!this.host.equals(other.host)) return false;
        if (!this.tcpPortMappings.equals(other.tcpPortMappings)) return false;
        if (!this.udpPortMappings.equals(other.udpPortMappings)) return false;
        if (!this.unknownOptions.equals(other.unknownOptions)) return false;
        return true;
    }

    public String toString() {
        return this.store().toString();
    }


    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(InMapStaticOptions source) {
            return new Builder(source);
        }

        /**
         * The unknown options are computed from the input before any field is parsed, so a
         * recognised address is removed from them even when its content fails to parse.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            PbStore unknownOptions;

            {

                // A full copy of the input, from which the two loops below delete every recognised
                // value and store address.
                PbStore.Builder unknownOptionsBuilder = store.newBuilder();

                for (PbStoreField field : Values.values()) {
                    unknownOptionsBuilder.delValue(field.getAddress());
                }

                for (PbStoreField field : Stores.values()) {
                    unknownOptionsBuilder.delStore(field.getAddress());
                }

                unknownOptions = unknownOptionsBuilder.build();

            }

            {

                {

                    // fromString returns empty when the value is missing or fails
                    // InMapStaticOptionsHost.isOk, so an invalid host string is kept neither as
                    // host nor in the unknown options.
                    PbOptional<InMapStaticOptionsHost> host = InMapStaticOptionsHost.fromString(store.getValue(Values.HOST.getAddress()));

                    if (host.isPresent()) {
                        builder.setHost(host);
                    }

                }

                {

                    // A missing TCP store leaves the builder's empty list in place; a present one
                    // is parsed by InMapStaticTcpPortMappingList.restore.
                    PbOptional<PbStore> tcpPortMappingsStore = store.getStore(Stores.TCP_PORT_MAPPINGS.getAddress());

                    if (tcpPortMappingsStore.isPresent()) {
                        builder.setTcpPortMappings(InMapStaticTcpPortMappingList.restore(tcpPortMappingsStore.get()));
                    }

                }

                {

                    // The same handling as the TCP list, using the UDP address and
                    // InMapStaticUdpPortMappingList.restore.
                    PbOptional<PbStore> udpPortMappingsStore = store.getStore(Stores.UDP_PORT_MAPPINGS.getAddress());

                    if (udpPortMappingsStore.isPresent()) {
                        builder.setUdpPortMappings(InMapStaticUdpPortMappingList.restore(udpPortMappingsStore.get()));
                    }

                }

            }

            builder.setUnknownOptions(unknownOptions);

            return builder;
        }

        /**
         * Defaults match the default instance, so a Builder from newInstance() builds an object
         * equal to getDefaultInstance().
         */
        private PbOptional<InMapStaticOptionsHost> host = PbOptional.empty();
        private InMapStaticTcpPortMappingList tcpPortMappings = InMapStaticTcpPortMappingList.getEmptyInstance();
        private InMapStaticUdpPortMappingList udpPortMappings = InMapStaticUdpPortMappingList.getEmptyInstance();
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        /**
         * Copies the source's field references, so the Builder starts equal to the instance it
         * came from.
         */
        private Builder(InMapStaticOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.host = source.host;
            this.tcpPortMappings = source.tcpPortMappings;
            this.udpPortMappings = source.udpPortMappings;
            this.unknownOptions = source.unknownOptions;
        }

        public PbOptional<InMapStaticOptionsHost> getHost() {
            return this.host;
        }

        public Builder setHost(PbOptional<InMapStaticOptionsHost> host) {
            PbArguments.checkNotNull(host, "host");
            this.host = host;
            return this;
        }

        /**
         * Wraps a present host; pass PbOptional.empty() to the overload above to clear it.
         */
        public Builder setHost(InMapStaticOptionsHost host) {
            return this.setHost(PbOptional.of(host));
        }

        /**
         * Goes through InMapStaticOptionsHost.newInstance, whose constructor throws
         * IllegalArgumentException when the string fails isOk.
         */
        public Builder setHost(String host) {
            return this.setHost(InMapStaticOptionsHost.newInstance(host));
        }

        public InMapStaticTcpPortMappingList getTcpPortMappings() {
            return this.tcpPortMappings;
        }

        public Builder setTcpPortMappings(InMapStaticTcpPortMappingList tcpPortMappings) {
            PbArguments.checkNotNull(tcpPortMappings, "tcpPortMappings");
            this.tcpPortMappings = tcpPortMappings;
            return this;
        }

        public InMapStaticUdpPortMappingList getUdpPortMappings() {
            return this.udpPortMappings;
        }

        public Builder setUdpPortMappings(InMapStaticUdpPortMappingList udpPortMappings) {
            PbArguments.checkNotNull(udpPortMappings, "udpPortMappings");
            this.udpPortMappings = udpPortMappings;
            return this;
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        public Builder setUnknownOptions(PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public InMapStaticOptions build() {
            return new InMapStaticOptions(this);
        }

        public PbStore store() {
            return this.build().store();
        }

        /**
         * Builds a new instance on each call, so builder hashing and equality reflect the current
         * fields at the cost of one build per call.
         */
        public int hashCode() {
            return this.build().hashCode();
        }

        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof Builder)) return false;
            Builder other = (Builder) obj;
            return this.build().equals(other.build());
        }

        public String toString() {
            return this.build().toString();
        }

    }

}
