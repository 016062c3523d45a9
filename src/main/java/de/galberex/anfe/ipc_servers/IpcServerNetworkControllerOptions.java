/*
 * Holds one immutable set of network settings for an IPC server's network controller: an optional
 * name, a network filter, DNS, TCP and UDP option objects, and a store of entries it does not
 * recognise. Instances are made only through the nested Builder, which can start empty, copy an
 * instance, read a PbStore or convert an InOptions. build() then copies the builder's fields into
 * a new instance. store() writes the settings back to a PbStore, and toXzwo() converts them to
 * InOptions. findAddressAndInterface hands the filter's criteria to an InNwInterfaceTable to pick
 * an address and interface.
 */
package de.galberex.anfe.ipc_servers;

import de.galberex.anfe.config.network_controller.IpAddressFilterAndPrefix;
import de.galberex.anfe.config.network_controller.NetworkFilter;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.InAddressFilter;
import de.galberex.in.InNetwork;
import de.galberex.xzwo.in.InOptions;
import de.galberex.xzwo.in.dns.InDnsOptions;
import de.galberex.in.nw.InNwInterface;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;
import de.galberex.in.tcp.InTcpOptions;
import de.galberex.xzwo.in.udp.InUdpOptions;

public final class IpcServerNetworkControllerOptions implements Comparable<IpcServerNetworkControllerOptions> {
    /**
     * Keys for plain values in the store. restore deletes each listed key from its copy of the
     * input, so a value key missing from this enum would survive into the unknown options.
     */
    private static enum Values implements PbStoreField {
        XZWO_NAME(
                        "xzwoName")
                        ;
        private final PbStoreAddress address;
        /* ******************************************************************* *
         * Constructor                                                         *
         * ******************************************************************* */
        private Values(String address) {
            // The check runs during enum initialisation, so a null key would fail as soon as the
            // class loads, not later when a store is read.
            PbArguments.checkNotNull(address ,"address");
            this.address = PbStoreAddress.newInstance(address);
        }
        /* ******************************************************************* *
         * Methods                                                             *
         * ******************************************************************* */
        @Override public PbStoreAddress getAddress() {
            return this.address;
        }
    }
    
    /**
     * Keys for nested stores. They are used by restore, which deletes each from the unknown copy,
     * and by store, which writes each one.
     */
    private static enum Stores implements PbStoreField {
        NETWORK_FILTER(
                        "networkFilter"),
        DNS_OPTIONS(
                        "dnsOptions"),
        TCP_OPTIONS(
                        "tcpOptions"),
        UDP_OPTIONS(
                        "udpOptions");
        private final PbStoreAddress address;
        /* ******************************************************************* *
         * Constructor                                                         *
         * ******************************************************************* */
        private Stores(String address) {
            PbArguments.checkNotNull(address ,"address");
            this.address = PbStoreAddress.newInstance(address);
        }
        /* ******************************************************************* *
         * Methods                                                             *
         * ******************************************************************* */
        @Override public PbStoreAddress getAddress() {
            return this.address;
        }
    }
    
    public static final class Builder {
        /* ******************************************************************* *
         * Static Methods                                                      *
         * ******************************************************************* */
        public static Builder newInstance() {
            return new Builder();
        }
        /**
         * The builder takes the source's field objects by reference. The instance's fields are
         * final and the builder's setters only reassign, so editing the builder leaves the source
         * unchanged.
         */
        public static Builder copyOf(IpcServerNetworkControllerOptions source) {
            return new Builder(source);
        }
        /**
         * Starts from a builder copy of the whole input store and deletes every known key from it,
         * so only the entries this class does not recognise remain. Any entry absent from the
         * input leaves the builder default in place: an empty name, the default filter, and DNS,
         * TCP and UDP marked as default.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = Builder.newInstance();
            PbStore.Builder  unknownOptionsBuilder = store.newBuilder();
            for (PbStoreField objectField : Values.values()) {
                unknownOptionsBuilder.delValue(objectField.getAddress());
            }
            for (PbStoreField objectField : Stores.values()) {
                unknownOptionsBuilder.delStore(objectField.getAddress());
            }
            // Name
            PbOptional<CsObjectRecordName> xzwoName = CsObjectRecordName.fromString(store.getValue(Values.XZWO_NAME.getAddress()));
            if (xzwoName.isPresent()) {
                builder.setXzwoName(xzwoName);
            }
            // Filter
            PbOptional<PbStore>  networkFilterStore = store.getStore(Stores.NETWORK_FILTER.getAddress());
            if (networkFilterStore.isPresent()) {
                // The whole filter store goes to NetworkFilter.restore. Only the three option
                // stores below have their leftover keys put back into the unknown options.
                builder.setNetworkFilter( NetworkFilter.restore(networkFilterStore.get()));
            }
            // DNS
            {
                PbOptional<PbStore> dnsOptionsStore = store.getStore(Stores.DNS_OPTIONS.getAddress());
                if (dnsOptionsStore.isPresent()) {
                    InDnsOptions dnsOptions = InDnsOptions.restore(dnsOptionsStore.get());
                    builder.setDnsOptions(dnsOptions);
                    // The whole DNS store was deleted from the unknown copy above. The keys
                    // InDnsOptions does not know are therefore put back under the same address, so
                    // store() can merge them back later.
                    PbStore dnsOptionsUnknownOptionsStore = InDnsOptions.restoreUnknownOptions(dnsOptionsStore.get());
                    // An empty remainder is skipped so that restoring and then storing does not
                    // add an empty nested DNS store.
                    if (!dnsOptionsUnknownOptionsStore.isEmpty()) {
                        unknownOptionsBuilder.setStore(Stores.DNS_OPTIONS.getAddress(), dnsOptionsUnknownOptionsStore);
                    }
                }
            }
            // TCP
            {
                PbOptional<PbStore> tcpOptionsStore = store.getStore(Stores.TCP_OPTIONS.getAddress());
                if (tcpOptionsStore.isPresent()) {
                    InTcpOptions tcpOptions = InTcpOptions.restore(tcpOptionsStore.get());
                    builder.setTcpOptions(tcpOptions);
                    // Same as DNS: TCP keys that InTcpOptions does not know go back under the TCP
                    // address, and only if there are any.
                    PbStore tcpOptionsUnknownOptionsStore = InTcpOptions.restoreUnknownOptions(tcpOptionsStore.get());
                    if (!tcpOptionsUnknownOptionsStore.isEmpty()) {
                        unknownOptionsBuilder.setStore(Stores.TCP_OPTIONS.getAddress(), tcpOptionsUnknownOptionsStore);
                    }
                }
            }
            // UDP
            {
                PbOptional<PbStore> udpOptionsStore = store.getStore(Stores.UDP_OPTIONS.getAddress());
                if (udpOptionsStore.isPresent()) {
                    InUdpOptions udpOptions = InUdpOptions.restore(udpOptionsStore.get());
                    builder.setUdpOptions(udpOptions);
                    // Same pattern for UDP: keys InUdpOptions does not recognise go back under the
                    // UDP address when non-empty.
                    PbStore udpOptionsUnknownOptionsStore = InUdpOptions.restoreUnknownOptions(udpOptionsStore.get());
                    if (!udpOptionsUnknownOptionsStore.isEmpty()) {
                        unknownOptionsBuilder.setStore(Stores.UDP_OPTIONS.getAddress(), udpOptionsUnknownOptionsStore);
                    }
                }
            }
            // return
            builder.setUnknownOptions(unknownOptionsBuilder.build()); 
            return builder;
        }
        /**
         * Converts InOptions into this form. If the options carry a network, its address and
         * prefix length become the filter's address part; otherwise the bare address is used. The
         * name is not set and stays empty.
         */
        public static Builder fromXzwo(InOptions xzwoOptions) {
            PbArguments.checkNotNull(xzwoOptions, "xzwoOptions");
            IpAddressFilterAndPrefix addressFilterAndPrefix;
            if (xzwoOptions.getNetwork().isPresent()) {
                addressFilterAndPrefix = IpAddressFilterAndPrefix.newInstance(xzwoOptions.getNetwork().get().getAddress(), xzwoOptions.getNetwork().get().getPrefixLength());
            } else {
                // No network means no prefix, so the filter holds just the address.
                // findAddressAndInterface and toXzwoBuilder later turn it back into a
                // single-address filter.
                addressFilterAndPrefix = IpAddressFilterAndPrefix.newInstance(xzwoOptions.getAddress()); 
            }
            NetworkFilter networkFilter = NetworkFilter.Builder.newInstance()
                    .setInterfaceFilter(xzwoOptions.getInterface())
                    .setAddressVersion(xzwoOptions.getAddressVersion())
                    .setAddressFilterAndPrefix(addressFilterAndPrefix)
                    .setFlags(xzwoOptions.getFlags())
                    .build();
            Builder builder = Builder.newInstance()
                    .setNetworkFilter(networkFilter)
                    .setDnsOptions(xzwoOptions.getDnsOptions())
                    .setTcpOptions(xzwoOptions.getTcpOptions())
                    .setUdpOptions(xzwoOptions.getUdpOptions())
                    .setUnknownOptions(xzwoOptions.getUnknownOptions());
            return builder;
        }
        /* ******************************************************************* *
         * Variable                                                            *
         * ******************************************************************* */
        private PbOptional<CsObjectRecordName> xzwoName = PbOptional.empty();
        /**
         * Starts from the shared default filter, which a later set call replaces.
         */
        private NetworkFilter networkFilter = NetworkFilter.getDefaultInstance();
        // XZWO Options
        private PbDefaultable<InDnsOptions> dnsOptions = PbDefaultable.getDefault();
        private PbDefaultable<InTcpOptions> tcpOptions = PbDefaultable.getDefault();
        private PbDefaultable<InUdpOptions> udpOptions = PbDefaultable.getDefault();
        // Unknown
        private PbStore unknownOptions = PbStore.getEmptyInstance();
        /* ******************************************************************* *
         * Constructor                                                         *
         * ******************************************************************* */
        private Builder() {}
        private Builder(IpcServerNetworkControllerOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.xzwoName = source.xzwoName;
            this.networkFilter = source.networkFilter;
            this.dnsOptions = source.dnsOptions;
            this.tcpOptions = source.tcpOptions;
            this.udpOptions = source.udpOptions;
            this.unknownOptions = source.unknownOptions;
        }
        /* ******************************************************************* *
         * Methods                                                             *
         * ******************************************************************* */
        public PbOptional<CsObjectRecordName> getXzwoName() {
            return this.xzwoName;
        }
        /**
         * Takes an optional, so a caller can clear the name by passing an empty one. Only a null
         * optional is rejected.
         */
        public Builder setXzwoName(PbOptional<CsObjectRecordName> xzwoName) {
            PbArguments.checkNotNull(xzwoName, "xzwoName");
            this.xzwoName = xzwoName;
            return this;
        }
        /**
         * Wraps the name in a present optional and goes through the checked setter.
         */
        public Builder setXzwoName(CsObjectRecordName xzwoName) {
            return setXzwoName(PbOptional.of(xzwoName));
        }
        public NetworkFilter getNetworkFilter() {
            return this.networkFilter;
        }
        public Builder setNetworkFilter(NetworkFilter networkFilter) {
            PbArguments.checkNotNull(networkFilter, "networkFilter");
            this.networkFilter = networkFilter;
            return this;
        }
        public PbDefaultable<InDnsOptions> getDnsOptions() {
            return this.dnsOptions;
        }
        /**
         * Passing a default value marks DNS as "not set". store(false) then leaves the DNS entry
         * out.
         */
        public Builder setDnsOptions(PbDefaultable<InDnsOptions> dnsOptions) {
            PbArguments.checkNotNull(dnsOptions, "dnsOptions");
            this.dnsOptions = dnsOptions;
            return this;
        }
        /**
         * Marks DNS as set explicitly. store() writes it even when includeDefaults is false.
         */
        public Builder setDnsOptions(InDnsOptions dnsOptions) {
            return setDnsOptions(PbDefaultable.of(dnsOptions));
        }
        public PbDefaultable<InTcpOptions> getTcpOptions() {
            return this.tcpOptions;
        }
        public Builder setTcpOptions(PbDefaultable<InTcpOptions> tcpOptions) {
            PbArguments.checkNotNull(tcpOptions, "tcpOptions");
            this.tcpOptions = tcpOptions;
            return this;
        }
        /**
         * Marks TCP as set explicitly, so store() writes it even when includeDefaults is false.
         */
        public Builder setTcpOptions(InTcpOptions tcpOptions) {
            return setTcpOptions(PbDefaultable.of(tcpOptions));
        }
        public PbDefaultable<InUdpOptions> getUdpOptions() {
            return this.udpOptions;
        }
        public Builder setUdpOptions(PbDefaultable<InUdpOptions> udpOptions) {
            PbArguments.checkNotNull(udpOptions, "udpOptions");
            this.udpOptions = udpOptions;
            return this;
        }
        /**
         * Marks UDP as set explicitly, so store() writes it even when includeDefaults is false.
         */
        public Builder setUdpOptions(InUdpOptions udpOptions) {
            return setUdpOptions(PbDefaultable.of(udpOptions));
        }
        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }
        /**
         * Replaces the whole unknown store instead of merging into it. Restored leftovers are lost
         * unless the caller includes them.
         */
        public Builder setUnknownOptions(PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }
        /**
         * Works the same as the instance method but reads the builder's current filter, so callers
         * can test an address choice before building.
         */
        public InNwInterfaceTable.FindResult findAddressAndInterface(PbOptional<InAddress> currentAddress, PbOptional<InNwInterface> currentPrimaryInterface, InNwInterfaceTable inNwInterfaces) {
            PbArguments.checkNotNull(inNwInterfaces, "inNwInterfaces");
            PbOptional<InNetwork> inNetwork = networkFilter.getAddressFilterAndPrefix().asInNetwork();
            // Create AddressFilter
            InAddressFilter addressFilter = InAddressFilter.getAnyAddressInstance();
            if (!inNetwork.isPresent()) {
                // inNetwork isEmpty when AddressFilter is just an address (and no prefix-length) => translate to a filter having just this address
                addressFilter = networkFilter.getAddressFilterAndPrefix().getAddress();
            }
            // Let inNwInterfaces find an address
            return inNwInterfaces.findAddressAndInterface(networkFilter.getFlags(), networkFilter.getInterfaceFilter(), inNetwork, networkFilter.getAddressVersion(), addressFilter, currentAddress, currentPrimaryInterface);
        }
        /**
         * Copies the builder's current field references. The builder can be reused afterwards
         * without affecting the built instance.
         */
        public IpcServerNetworkControllerOptions build() {
            return new IpcServerNetworkControllerOptions(this);
        }
        /**
         * Each of these delegating methods builds a fresh instance on every call. The built
         * instance's cached hash is therefore thrown away each time.
         */
        public PbStore store(boolean includeDefaults) {
            return build().store(includeDefaults);
        }
        public InOptions toXzwo() {
            return build().toXzwo();
        }
        @Override public int hashCode() {
            return build().hashCode();
        }
        /**
         * Two builders are equal exactly when the instances they would build are equal at this
         * moment. Because builders are mutable, this result can change after a set call.
         */
        @Override public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof Builder)) {
                return false;
            }
            Builder other = (Builder)obj;
            return this.build().equals(other.build());
        }
        @Override public String toString() {
            return build().toString();
        }
    }    
    /* ******************************************************************* *
     * Static variable                                                     *
     * ******************************************************************* */
    private static final IpcServerNetworkControllerOptions DEFAULT_INSTANCE = new IpcServerNetworkControllerOptions(Builder.newInstance());
    /* ******************************************************************* *
     * Static Methods                                                      *
     * ******************************************************************* */
    public static IpcServerNetworkControllerOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    public static IpcServerNetworkControllerOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }
    public static IpcServerNetworkControllerOptions fromXzwo(InOptions xzwoOptions) {
        return Builder.fromXzwo(xzwoOptions).build();
    }
    /**
     * Defaults come from InOptions, so store(true) writes the same values InOptions would use when
     * an option is not set.
     */
    public static InDnsOptions getDnsOptionsDefault() {
        return InOptions.getDnsOptionsDefault();
    }
    public static InTcpOptions getTcpOptionsDefault() {
        return InOptions.getTcpOptionsDefault();
    }
    public static InUdpOptions getUdpOptionsDefault() {
        return InOptions.getUdpOptionsDefault();
    }
    /* ******************************************************************* *
     * Variable                                                            *
     * ******************************************************************* */
    private final PbOptional<CsObjectRecordName> xzwoName;
    private final NetworkFilter networkFilter;
    // XZWO Options
    private final PbDefaultable<InDnsOptions> dnsOptions;
    private final PbDefaultable<InTcpOptions> tcpOptions;
    private final PbDefaultable<InUdpOptions> udpOptions;
    // Unknown
    private final PbStore unknownOptions;
    /* ******************************************************************* *
     * Variable                                                            *
     * ******************************************************************* */
    private int hash;
    /* ******************************************************************* *
     * Constructor                                                         *
     * ******************************************************************* */
    private IpcServerNetworkControllerOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.xzwoName = builder.xzwoName;
        this.networkFilter= builder.networkFilter;
        this.dnsOptions = builder.dnsOptions;
        this.tcpOptions = builder.tcpOptions;
        this.udpOptions = builder.udpOptions;
        this.unknownOptions = builder.unknownOptions;
    }
    /* ******************************************************************* *
     * Methods                                                             *
     * ******************************************************************* */
    public PbOptional<CsObjectRecordName> getXzwoName() {
        return this.xzwoName;
    }
    public NetworkFilter getNetworkFilter() {
        return this.networkFilter;
    }
    public PbDefaultable<InDnsOptions> getDnsOptions() {
        return this.dnsOptions;
    }
    public PbDefaultable<InTcpOptions> getTcpOptions() {
        return this.tcpOptions;
    }
    public PbDefaultable<InUdpOptions> getUdpOptions() {
        return this.udpOptions;
    }
    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }
    /**
     * Turns the filter into lookup criteria. With a prefix, asInNetwork is present and the address
     * filter stays "any", so the network alone restricts the result. Without a prefix, the network
     * is empty and the single address becomes the address filter. The current address and primary
     * interface are passed through unchanged for the table to weigh.
     */
    public InNwInterfaceTable.FindResult findAddressAndInterface(PbOptional<InAddress> currentAddress, PbOptional<InNwInterface> currentPrimaryInterface, InNwInterfaceTable inNwInterfaces) {
        PbArguments.checkNotNull(inNwInterfaces, "inNwInterfaces");
        PbOptional<InNetwork> inNetwork = this.networkFilter.getAddressFilterAndPrefix().asInNetwork();
        // Create AddressFilter
        InAddressFilter addressFilter = InAddressFilter.getAnyAddressInstance();
        if (!inNetwork.isPresent()) {
            // inNetwork isEmpty when AddressFilter is just an address (and no prefix-length) => translate to a filter having just this address
            addressFilter = this.networkFilter.getAddressFilterAndPrefix().getAddress();
        }
        // Let inNwInterfaces find an address
        return inNwInterfaces.findAddressAndInterface(this.networkFilter.getFlags(), this.networkFilter.getInterfaceFilter(), inNetwork, this.networkFilter.getAddressVersion(), addressFilter, currentAddress, currentPrimaryInterface);
    }
    /**
     * Writes the name only when present, and always writes the network filter. Each option store
     * is written if it was set explicitly, or if includeDefaults is true, in which case the
     * InOptions default fills in an unset value. Unknown options are merged in last.
     */
    public PbStore store(boolean includeDefaults) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Name
        if (this.xzwoName.isPresent()) {
            storeBuilder.setValue(Values.XZWO_NAME.getAddress(), xzwoName.get());
        }
        // Filter
        storeBuilder.setStore(Stores.NETWORK_FILTER.getAddress(), this.networkFilter.store());
        // DNS
        if (!this.dnsOptions.isDefault() || includeDefaults) {
            // includeDefaults is passed into the nested DNS store, so nested defaults follow the
            // same choice as the top level.
            storeBuilder.setStore(Stores.DNS_OPTIONS.getAddress(), this.dnsOptions.orDefault(getDnsOptionsDefault()).store(includeDefaults));
        }
        // TCP
        if (!this.tcpOptions.isDefault() || includeDefaults) {
            // The TCP nested store also gets includeDefaults, so store(false) omits TCP fields
            // still at their defaults.
            storeBuilder.setStore(Stores.TCP_OPTIONS.getAddress(), this.tcpOptions.orDefault(getTcpOptionsDefault()).store(includeDefaults));
        }
        // UDP
        if (!this.udpOptions.isDefault() || includeDefaults) {
            storeBuilder.setStore(Stores.UDP_OPTIONS.getAddress(), this.udpOptions.orDefault(getUdpOptionsDefault()).store());
        }
        // UNKNOWN
        storeBuilder.merge(this.unknownOptions, true);
        return storeBuilder.build();
    }
    /**
     * Returns a builder that starts with this instance's exact field references, ready for partial
     * edits.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }
    /**
     * Uses the same address and network split as findAddressAndInterface: exactly one of address
     * or network carries the real restriction. The name is not carried over. The option values go
     * across still marked default or set, so InOptions resolves any defaults itself.
     */
    public InOptions.Builder toXzwoBuilder() {
        PbOptional<InNetwork> inNetwork = this.networkFilter.getAddressFilterAndPrefix().asInNetwork();
        // Create AddressFilter
        InAddressFilter addressFilter = InAddressFilter.getAnyAddressInstance();
        if (!inNetwork.isPresent()) {
            // inNetwork isEmpty when AddressFilter is just an address (and no prefix-length) => translate to a filter having just this address
            addressFilter = this.networkFilter.getAddressFilterAndPrefix().getAddress(); 
        }
        InOptions.Builder builder = InOptions.Builder.newInstance()
                .setInterface(this.networkFilter.getInterfaceFilter())
                .setAddressVersion(this.networkFilter.getAddressVersion())
                .setAddress(addressFilter)
                .setNetwork(inNetwork)
                .setFlags(this.networkFilter.getFlags())
                .setDnsOptions(this.dnsOptions)
                .setTcpOptions(this.tcpOptions)
                .setUdpOptions(this.udpOptions)
                .setUnknownOptions(this.unknownOptions);
        return builder;
    }
    public InOptions toXzwo() {
        return toXzwoBuilder().build();
    }
    /**
     * Combines the filter, the three options and the unknown store with the 31-multiplier scheme,
     * starting from 1, and caches the result. If the combined value happens to be 0, nothing is
     * cached and it is recomputed on every call.
     */
    @Override public int hashCode() {
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.networkFilter.hashCode();
            result = prime * result + this.dnsOptions.hashCode();
            result = prime * result + this.tcpOptions.hashCode();
            result = prime * result + this.udpOptions.hashCode();
            result = prime * result + this.unknownOptions.hashCode();
            this.hash = result;
        }
        return result;
    }
    /**
     * Compares fields in a fixed order and returns the first non-zero result: name, filter, DNS,
     * TCP, UDP, then the unknown store.
     */
    @Override public int compareTo(IpcServerNetworkControllerOptions other) {
        int result;
        result = PbOptional.compare(this.xzwoName, other.xzwoName);
        if (result != 0) {return result;}
        result = this.networkFilter.compareTo(other.networkFilter);
        if (result != 0) {return result;}
        result = PbDefaultable.compare(this.dnsOptions, other.dnsOptions);
        if (result != 0) {return result;}
        result = PbDefaultable.compare(this.tcpOptions, other.tcpOptions);
        if (result != 0) {return result;}
        result = PbDefaultable.compare(this.udpOptions, other.udpOptions);
        if (result != 0) {return result;}
        result = this.unknownOptions.compareTo(other.unknownOptions);
        if (result != 0) {return result;}
        return 0;
    }
    @Override public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof IpcServerNetworkControllerOptions)) {
            return false;
        }
        IpcServerNetworkControllerOptions other = (IpcServerNetworkControllerOptions) obj;
        // Shortcut taken only when both hashes are already cached and differ. Both hashes come
        // from the same fields equals checks, so differing hashes already prove inequality.
        if (   this.hash  != 0
            && other.hash != 0
            && this.hash != other.hash) {
            return false;
        }
        // Field checks run in hashCode order. The name is not compared, so two instances differing
        // only in name are equal here.
        if (!this.networkFilter.equals(other.networkFilter)) {
            return false;
        }
        if (!this.dnsOptions.equals(other.dnsOptions)) {
            return false;
        }
        if (!this.tcpOptions.equals(other.tcpOptions)) {
            return false;
        }
        if (!this.udpOptions.equals(other.udpOptions)) {
            return false;
        }
        if (!this.unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        return true;
    }
    @Override public String toString() {
        // Uses store(false), so options still at their defaults are left out, while the filter and
        // any unknown options always appear.
        return store(false).toString();
    }
}
