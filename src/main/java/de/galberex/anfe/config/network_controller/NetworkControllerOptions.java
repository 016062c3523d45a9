/*
 * Holds, in final fields, the options of a network controller: a network filter, DNS, TCP and UDP
 * option groups that may each be left at their default, and any stored entries it does not
 * recognise. Instances are only made through Builder, which can start from defaults, copy an
 * instance, restore from a PbStore, or convert from an InOptions. store and Builder.restore move
 * options to and from a PbStore keyed by the Stores addresses, carrying unrecognised entries along
 * so they survive a round trip. toXzwo converts back to InOptions, and findAddressAndInterface
 * hands the filter's criteria to an InNwInterfaceTable lookup.
 */
package de.galberex.anfe.config.network_controller;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.InAddressFilter;
import de.galberex.in.InNetwork;
import de.galberex.xzwo.in.InOptions;
import de.galberex.xzwo.in.dns.InDnsOptions;
import de.galberex.in.nw.InNwInterface;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;
import de.galberex.in.tcp.InTcpOptions;
import de.galberex.xzwo.in.udp.InUdpOptions;

public final class NetworkControllerOptions {

    // ===== DEFAULT =====
    // default instance
    private static final NetworkControllerOptions DEFAULT_INSTANCE;


    private static enum Values implements PbStoreField {
        ;

        /** store address field */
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
     * Addresses of the nested stores this class reads and writes; Builder.restore removes each of
     * them from the copy of unknown entries, so adding a constant here also changes what counts as
     * unknown.
     */
    private static enum Stores implements PbStoreField {
        NETWORK_FILTER("networkFilter"),
        DNS_OPTIONS("dnsOptions"),
        TCP_OPTIONS("tcpOptions"),
        UDP_OPTIONS("udpOptions");

        /** store address field */
        private final PbStoreAddress address;

        /**
         * Parses the name once so every store and restore reuses the same PbStoreAddress.
         */
        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }


    // ===== STATIC =====
    public static NetworkControllerOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores through Builder.restore, so unrecognised entries of the given store end up in
     * getUnknownOptions.
     */
    public static NetworkControllerOptions restore(PbStore store) {
        return Builder.restore(store)
                .build();
    }

    /**
     * Converts through Builder.fromXzwo; the network, when present, takes precedence over the
     * plain address filter.
     */
    public static NetworkControllerOptions fromXzwo(InOptions xzwoOptions) {
        return Builder.fromXzwo(xzwoOptions)
                .build();
    }


    /**
     * These three defaults delegate to InOptions, so a stored default group and the InOptions side
     * use the same values.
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


    // ===== MEMBERS =====
    private final NetworkFilter networkFilter;
    /**
     * A default marker instead of a concrete value, so store can leave the group out when it was
     * never set.
     */
    private final PbDefaultable<InDnsOptions> dnsOptions;
    private final PbDefaultable<InTcpOptions> tcpOptions;
    private final PbDefaultable<InUdpOptions> udpOptions;
    /** Unknown options. */
    private final PbStore unknownOptions;

    // lazy init
    private int hash;


    /**
     * Copies the builder's current references; later setter calls on the builder do not affect
     * this instance.
     */
    private NetworkControllerOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.networkFilter = builder.networkFilter;
        this.dnsOptions = builder.dnsOptions;
        this.tcpOptions = builder.tcpOptions;
        this.udpOptions = builder.udpOptions;
        this.unknownOptions = builder.unknownOptions;
    }


    public NetworkFilter getNetworkFilter() {
        return networkFilter;
    }

    public PbDefaultable<InDnsOptions> getDnsOptions() {
        return dnsOptions;
    }

    public PbDefaultable<InTcpOptions> getTcpOptions() {
        return tcpOptions;
    }

    public PbDefaultable<InUdpOptions> getUdpOptions() {
        return udpOptions;
    }

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }


    /**
     * Delegates to the network filter; Builder.findAddressAndInterface does the same lookup itself
     * for a builder that has not been built yet.
     */
    public InNwInterfaceTable.FindResult findAddressAndInterface(PbOptional<InAddress> currentAddress, PbOptional<InNwInterface> currentPrimaryInterface, InNwInterfaceTable interfaces) {
        return networkFilter.findAddressAndInterface(currentAddress, currentPrimaryInterface, interfaces);
    }



    // ===== PUBLIC =====
    public PbStore store(boolean includeDefaults) {
        // The network filter is always written; each option group is written only when it was set
        // explicitly or includeDefaults is true, and unknown options are merged in last.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // known options
        storeBuilder.setStore(Stores.NETWORK_FILTER.getAddress(), networkFilter.store());
        // Example: with dnsOptions left at its default and includeDefaults false, no dnsOptions
        // entry is written; with includeDefaults true the entry is filled from
        // getDnsOptionsDefault().
        if (!dnsOptions.isDefault() || includeDefaults)  storeBuilder.setStore(Stores.DNS_OPTIONS.getAddress(), dnsOptions.orDefault(getDnsOptionsDefault()).store(includeDefaults));
        if (!tcpOptions.isDefault() || includeDefaults)  storeBuilder.setStore(Stores.TCP_OPTIONS.getAddress(), tcpOptions.orDefault(getTcpOptionsDefault()).store(includeDefaults));
        if (!udpOptions.isDefault() || includeDefaults)  storeBuilder.setStore(Stores.UDP_OPTIONS.getAddress(), udpOptions.orDefault(getUdpOptionsDefault()).store());
        // unknown options
        storeBuilder.merge(unknownOptions, true);
        // build and return it
        return storeBuilder.build();
    }

    /**
     * Starts a builder holding this instance's field references, so changes made through it leave
     * this instance as it is.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    public InOptions.Builder toXzwoBuilder() {
        // A filter that carries a prefix turns into an InNetwork; the address filter then stays at
        // any address, so the network alone narrows the match.
        PbOptional<InNetwork> inNetwork = networkFilter.getAddressFilterAndPrefix().asInNetwork();

        InAddressFilter addressFilter = InAddressFilter.getAnyAddressInstance();
        // Only without a network is the filter's own address used as the address filter.
        if(!inNetwork.isPresent())
        {
            addressFilter = networkFilter.getAddressFilterAndPrefix().getAddress();
        }

        // The option groups and unknown options are passed on unchanged, keeping their default
        // markers.
        InOptions.Builder builder = InOptions.Builder.newInstance()
            .setInterface(networkFilter.getInterfaceFilter())
            .setAddressVersion(networkFilter.getAddressVersion())
            .setAddress(addressFilter)
            .setNetwork(inNetwork)
            .setFlags(networkFilter.getFlags())
            .setDnsOptions(dnsOptions)
            .setTcpOptions(tcpOptions)
            .setUdpOptions(udpOptions)
            .setUnknownOptions(unknownOptions);

        return builder;
    }

    public InOptions toXzwo() {
        return toXzwoBuilder().build();
    }


    // ===== OBJECT PART =====
    @Override
    public int hashCode() {
        // Cached after the first call; zero means not yet computed, so a combination whose hash
        // happens to be zero is recomputed on every call.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // Combines the five fields in the same order equals compares them, starting from 1 and
            // multiplying by 31 before each field is added.
            result = prime * result + networkFilter.hashCode();
            result = prime * result + dnsOptions.hashCode();
            result = prime * result + tcpOptions.hashCode();
            result = prime * result + udpOptions.hashCode();
            result = prime * result + unknownOptions.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // same instance
        if (this == obj) {
            return true;
        }
        // same type?
        if (!(obj instanceof NetworkControllerOptions)) {
            return false;
        }
        // compare fields
        final NetworkControllerOptions other = (NetworkControllerOptions) obj;
        // shortcut if hash is already calculated
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            // Two hashes that are both already cached and differ prove inequality without
            // comparing any field.
            return false;
        }
        // compare
        if (!networkFilter.equals(other.networkFilter)) {
            // The network filter is compared first, then the three option groups and the unknown
            // options.
            return false;
        }

        if (!dnsOptions.equals(other.dnsOptions)) {
            return false;
        }

        if (!tcpOptions.equals(other.tcpOptions)) {
            return false;
        }

        if (!udpOptions.equals(other.udpOptions)) {
            return false;
        }

        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        // same
        return true;
    }

    @Override
    public String toString() {
        // Prints the stored form without defaults, so groups left at their default do not appear.
        return store(false).toString();
    }


    // ===== BUILDER =====
    public static final class Builder {

        /**
         * Every option starts at its default, the same state DEFAULT_INSTANCE is built from.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Rejects a null source through the private copy constructor.
         */
        public static Builder copyOf(NetworkControllerOptions source) {
            return new Builder(source);
        }


        /**
         * Starts from a full copy of the store, deletes every known address from it, and keeps
         * what remains as unknown options; each known nested store is then restored into the
         * builder.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();
            // Example: for a store with entries tcpOptions and extra, deleting the known addresses
            // leaves only extra as an unknown option.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            // remove known options
            for (Values field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (Stores field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // known options
            PbOptional<PbStore> networkFilterStore = store.getStore(Stores.NETWORK_FILTER.getAddress());
            // A missing entry leaves the builder's default for that field, so an empty store
            // restores to the default options.
            if(networkFilterStore.isPresent()) {
                builder.setNetworkFilter(NetworkFilter.restore(networkFilterStore.get()));

                // restore unknown options
                PbStore networkFilterUnknownOptionsStore = NetworkFilter.restoreUnknownOptions(networkFilterStore.get());
                // Nested entries the network filter did not recognise go back under the same
                // address, so store can merge them into its output again.
                if (!networkFilterUnknownOptionsStore.isEmpty()) {
                    unknownOptionsBuilder.setStore(Stores.NETWORK_FILTER.getAddress(), networkFilterUnknownOptionsStore);
                }
            }

            PbOptional<PbStore> dnsOptionsStore = store.getStore(Stores.DNS_OPTIONS.getAddress());
            // The DNS, TCP and UDP groups follow the same pattern: restore the value, which makes
            // it non-default, then keep its unrecognised nested entries.
            if(dnsOptionsStore.isPresent()) {
                InDnsOptions dnsOptions = InDnsOptions.restore(dnsOptionsStore.get());
                builder.setDnsOptions(dnsOptions);

                // restore unknown options
                PbStore dnsOptionsUnknownOptionsStore = InDnsOptions.restoreUnknownOptions(dnsOptionsStore.get());
                if (!dnsOptionsUnknownOptionsStore.isEmpty()) {
                    unknownOptionsBuilder.setStore(Stores.DNS_OPTIONS.getAddress(), dnsOptionsUnknownOptionsStore);
                }
            }

            PbOptional<PbStore> tcpOptionsStore = store.getStore(Stores.TCP_OPTIONS.getAddress());
            if(tcpOptionsStore.isPresent()) {
                InTcpOptions tcpOptions = InTcpOptions.restore(tcpOptionsStore.get());
                builder.setTcpOptions(tcpOptions);

                // restore unknown options
                PbStore tcpOptionsUnknownOptionsStore = InTcpOptions.restoreUnknownOptions(tcpOptionsStore.get());
                if (!tcpOptionsUnknownOptionsStore.isEmpty()) {
                    unknownOptionsBuilder.setStore(Stores.TCP_OPTIONS.getAddress(), tcpOptionsUnknownOptionsStore);
                }
            }

            PbOptional<PbStore> udpOptionsStore = store.getStore(Stores.UDP_OPTIONS.getAddress());
            if(udpOptionsStore.isPresent()) {
                InUdpOptions udpOptions = InUdpOptions.restore(udpOptionsStore.get());
                builder.setUdpOptions(udpOptions);

                // restore unknown options
                PbStore udpOptionsUnknownOptionsStore = InUdpOptions.restoreUnknownOptions(udpOptionsStore.get());
                // Empty nested leftovers are skipped, so a fully recognised group adds nothing to
                // the unknown options.
                if (!udpOptionsUnknownOptionsStore.isEmpty()) {
                    unknownOptionsBuilder.setStore(Stores.UDP_OPTIONS.getAddress(), udpOptionsUnknownOptionsStore);
                }
            }

            // all options are known, now set all unknown options
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            // done
            return builder;
        }

        /**
         * Builds a network filter from the InOptions fields and copies the option groups and
         * unknown options as they are, keeping their default markers.
         */
        public static Builder fromXzwo(InOptions xzwoOptions) {
            PbArguments.checkNotNull(xzwoOptions, "xzwoOptions");
            IpAddressFilterAndPrefix addressFilterAndPrefix;
            // With a network present, the filter is made from its address and prefix length;
            // otherwise only the plain address filter is used.
            if (xzwoOptions.getNetwork().isPresent()) {
                addressFilterAndPrefix = IpAddressFilterAndPrefix.newInstance(xzwoOptions.getNetwork().get().getAddress(), xzwoOptions.getNetwork().get().getPrefixLength());
            } else {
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


        /**
         * Mutable counterparts of the instance fields; the setters reject null, so build always
         * sees non-null values.
         */
        private NetworkFilter networkFilter;
        private PbDefaultable<InDnsOptions> dnsOptions;
        private PbDefaultable<InTcpOptions> tcpOptions;
        private PbDefaultable<InUdpOptions> udpOptions;
        /** Unknown options. */
        private PbStore unknownOptions;


        /**
         * Default state: default network filter, each option group marked default, and an empty
         * unknown-options store.
         */
        private Builder() {
            networkFilter = NetworkFilter.getDefaultInstance();
            dnsOptions = PbDefaultable.getDefault();
            tcpOptions = PbDefaultable.getDefault();
            udpOptions = PbDefaultable.getDefault();
            unknownOptions = PbStore.getEmptyInstance();
        }

        /**
         * Copies references only, so building without changes gives an instance equal to source.
         */
        private Builder(NetworkControllerOptions source) {
            PbArguments.checkNotNull(source, "source");
            networkFilter = source.networkFilter;
            dnsOptions = source.dnsOptions;
            tcpOptions = source.tcpOptions;
            udpOptions = source.udpOptions;
            unknownOptions = source.unknownOptions;
        }


        public NetworkFilter getNetworkFilter() {
            return networkFilter;
        }

        /**
         * Replaces the whole filter; the builder offers no way to change its parts one by one.
         */
        public Builder setNetworkFilter(NetworkFilter networkFilter) {
            PbArguments.checkNotNull(networkFilter, "networkFilter");
            this.networkFilter = networkFilter;
            return this;
        }


        public PbDefaultable<InDnsOptions> getDnsOptions() {
            return dnsOptions;
        }

        public Builder setDnsOptions(PbDefaultable<InDnsOptions> dnsOptions) {
            PbArguments.checkNotNull(dnsOptions, "dnsOptions");
            this.dnsOptions = dnsOptions;
            return this;
        }

        /**
         * Wraps the value as explicitly set, so store writes it even when it equals the default;
         * the TCP and UDP overloads below do the same.
         */
        public Builder setDnsOptions(InDnsOptions dnsOptions) {
            return setDnsOptions(PbDefaultable.of(dnsOptions));
        }

        public PbDefaultable<InTcpOptions> getTcpOptions() {
            return tcpOptions;
        }

        public Builder setTcpOptions(PbDefaultable<InTcpOptions> tcpOptions) {
            PbArguments.checkNotNull(tcpOptions, "tcpOptions");
            this.tcpOptions = tcpOptions;
            return this;
        }

        public Builder setTcpOptions(InTcpOptions tcpOptions) {
            return setTcpOptions(PbDefaultable.of(tcpOptions));
        }


        public PbDefaultable<InUdpOptions> getUdpOptions() {
            return udpOptions;
        }

        public Builder setUdpOptions(PbDefaultable<InUdpOptions> udpOptions) {
            PbArguments.checkNotNull(udpOptions, "udpOptions");
            this.udpOptions = udpOptions;
            return this;
        }

        public Builder setUdpOptions(InUdpOptions udpOptions) {
            return setUdpOptions(PbDefaultable.of(udpOptions));
        }

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        public Builder setUnknownOptions(PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }


        /**
         * Works on the builder's current network filter, so callers can test a filter before
         * building options from it.
         */
        public InNwInterfaceTable.FindResult findAddressAndInterface(PbOptional<InAddress> currentAddress, PbOptional<InNwInterface> currentPrimaryInterface, InNwInterfaceTable inNwInterfaces) {
            PbArguments.checkNotNull(inNwInterfaces, "inNwInterfaces");
            // Chooses the network and address filter the same way toXzwoBuilder does, so both give
            // the interface table the same criteria.
            PbOptional<InNetwork> inNetwork = networkFilter.getAddressFilterAndPrefix().asInNetwork();

            InAddressFilter addressFilter = InAddressFilter.getAnyAddressInstance();
            if(!inNetwork.isPresent())
            {
                addressFilter = networkFilter.getAddressFilterAndPrefix().getAddress();
            }
            // The current address and primary interface are passed through unchanged for the
            // interface table to use.
            return inNwInterfaces.findAddressAndInterface(networkFilter.getFlags(), networkFilter.getInterfaceFilter(),
                    inNetwork, networkFilter.getAddressVersion(), addressFilter, currentAddress, currentPrimaryInterface);
        }


        /**
         * Each call makes a new instance from the current state; calling it again after setters
         * gives a different result.
         */
        public NetworkControllerOptions build() {
            return new NetworkControllerOptions(this);
        }

        /**
         * Builds first, so the output matches what store would give for the built instance.
         */
        public PbStore store(boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        public InOptions toXzwo() {
            return build().toXzwo();
        }


        // ===== OBJECT PART =====
        @Override
        public int hashCode() {
            // Hashes a freshly built instance, so a builder's hash changes whenever a setter
            // changes its state.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            // same instance
            if (this == obj) {
                return true;
            }
            // same type?
            if (!(obj instanceof Builder)) {
                return false;
            }
            // compare built instances
            final Builder other = (Builder) obj;
            // Two builders are equal when the instances they build now are equal.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }


    // ===== INITIALIZER =====
    static {
        // Runs after all static fields are declared and only uses Builder defaults, so
        // getDefaultInstance never returns null once the class is initialised.
        DEFAULT_INSTANCE = new NetworkControllerOptions(Builder.newInstance());
    }
}
