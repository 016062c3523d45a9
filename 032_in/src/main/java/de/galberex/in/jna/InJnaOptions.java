/*
 * Wraps a native options object that holds network-selection settings (flags, interface, network,
 * address version, address) and DNS, TCP and UDP sub-options. It translates between that object
 * and the plain Java InOptions, InNetworkFilter and filter types. Getters read through the stored
 * pointer's value, while setters and deletes hand the PointerByReference itself to the native
 * library. Optional fields share one convention: an "any" filter or an empty optional deletes the
 * native field, and an absent native field reads back as the "any" filter or an empty optional.
 * The three sub-option groups use a default flag instead of deletion. Java-facing getters first
 * obtain a native wrapper, convert it, and release it in a finally block.
 */
package de.galberex.in.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.in.InAddress;
import de.galberex.in.InAddressFilter;
import de.galberex.in.InAddressVersion;
import de.galberex.in.InAddressVersionFilter;
import de.galberex.in.InFlag;
import de.galberex.in.InInterfaceIdentifierFilter;
import de.galberex.in.InNetwork;
import de.galberex.in.InNetworkFilter;
import de.galberex.in.InOptions;
import de.galberex.in.dns.InDnsOptions;
import de.galberex.in.dns.jna.InDnsJnaOptions;
import de.galberex.in.tcp.InTcpOptions;
import de.galberex.in.tcp.jna.InTcpJnaOptions;
import de.galberex.in.udp.InUdpOptions;
import de.galberex.in.udp.jna.InUdpJnaOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.jna.PbJnaEnumUtils;
import de.galberex.pb.jna.PbJnaFlagSetUtils;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaReturnType;
import de.galberex.pb.jna.PbJnaStore;
import de.galberex.pb.jna.PbJnaString;
import de.galberex.pb.rc.PbRcReferences;

public final class InJnaOptions
        extends PbJnaObject<
                InJnaOptions> {

    /**
     * Takes the given native pointer as is, with no null check here; create, both createFrom
     * overloads and restore all end up here.
     */
    public static InJnaOptions wrap(
            Pointer ptr) {
        return new InJnaOptions(ptr);
    }

    public static InJnaOptions create() {
        return wrap(
                InJnaLibrary.inOptionsCreate());
    }

    /**
     * Copies on the native side from another wrapper; the source's raw pointer is taken out
     * through PbJnaObject.Internals.
     */
    public static InJnaOptions createFrom(
            InJnaOptions source) {
        return wrap(
                InJnaLibrary.inOptionsCreateFrom(
                        PbJnaObject.Internals.ptr(source)));
    }

    /**
     * Builds fresh native options from a Java InOptions by copying all eight fields through this
     * class's own setters. Each field therefore takes the same path a direct set would: filters
     * may turn into deletes, and default markers into default flags.
     */
    public static InJnaOptions createFrom(
            InOptions source) {
        InJnaOptions result =
                InJnaOptions.create();
        result.setFlags(
                source.getFlags());
        result.setInterface(
                source.getInterface());
        result.setNetwork(
                source.getNetwork());
        result.setAddressVersion(
                source.getAddressVersion());
        result.setAddress(
                source.getAddress());
        result.setDnsOptions(
                source.getDnsOptions());
        result.setTcpOptions(
                source.getTcpOptions());
        result.setUdpOptions(
                source.getUdpOptions());
        return result;
    }

    /**
     * Inverse of store: rebuilds native options from a PbJnaStore.
     */
    public static InJnaOptions restore(
            PbJnaStore store) {
        return wrap(
                InJnaLibrary.inOptionsRestore(
                        PbJnaObject.Internals.ptr(store)));
    }

    private InJnaOptions(
            Pointer ptr) {
        super(ptr);
    }

    private InJnaOptions(
            PointerByReference ptrByRef) {
        super(ptrByRef);
    }

    /**
     * Override required by PbJnaObject; it returns an InJnaOptions built on the given pointer slot
     * instead of on a bare pointer.
     */
    @Override
    protected InJnaOptions wrapImpl(
            PointerByReference ptrByRef) {
        return new InJnaOptions(
                ptrByRef);
    }

    /**
     * includeDefaults goes straight to the native store call, which decides whether default-valued
     * fields are written.
     */
    public PbJnaStore store(
            boolean includeDefaults) {
        return PbJnaStore.wrap(
                InJnaLibrary.inOptionsStore(
                        this.ptrByRef.getValue(),
                        includeDefaults));
    }

    /**
     * PbJnaFlagSetUtils converts the native flag value, and is given every InFlag constant and the
     * enum class so it can map the value back to InFlag members.
     */
    public PbFlagSet<InFlag> flags() {
        return PbJnaFlagSetUtils.fromFlagSetJna(
                InJnaLibrary.inOptionsFlags(
                        this.ptrByRef.getValue()),
                InFlag.values(),
                InFlag.class);
    }

    /**
     * Unlike the getters, this passes this.ptrByRef rather than its value, so the native call
     * receives the address of the slot that holds the options pointer; the other setters and
     * deletes do the same.
     */
    public void setFlags(
            PbFlagSet<InFlag> flags) {
        InJnaLibrary.inOptionsSetFlags(
                this.ptrByRef,
                PbJnaFlagSetUtils.toFlagSetJna(flags));
    }

    /**
     * A null native pointer means no interface is set and yields an empty optional. Otherwise the
     * pointer is wrapped as a PbJnaString, which the caller releases, as intf() does through
     * PbRcReferences.cleanup.
     */
    public PbOptional<PbJnaString> intf(
            PbJnaReturnType type) {
        Pointer interfacePtr =
                InJnaLibrary.inOptionsInterface(
                        this.ptrByRef.getValue());
        if (interfacePtr == null) {
            return PbOptional.empty();
        }
        return PbOptional.of(
                PbJnaString.wrap(
                        interfacePtr));
    }

    /**
     * An absent interface maps to the any-interface filter; otherwise a filter is built from the
     * string's text. The native string wrapper is cleaned up in finally, so this runs even if
     * filter construction throws.
     */
    public InInterfaceIdentifierFilter intf() {
        PbOptional<PbJnaString> intf =
                intf(
                        PbJnaReturnType.USE);
        try {
            if (intf.isPresent()) {
                return InInterfaceIdentifierFilter.newInstance(
                        intf.get().toString());
            } else {
                return InInterfaceIdentifierFilter.getAnyInterfaceInstance();
            }
        } finally {
            PbRcReferences.cleanup(
                    intf);
        }
    }

    public boolean hasInterface() {
        return InJnaLibrary.inOptionsHasInterface(
                this.ptrByRef.getValue());
    }

    public void setInterface(
            PbJnaString intf) {
        InJnaLibrary.inOptionsSetInterface(
                this.ptrByRef,
                PbJnaObject.Internals.ptr(intf));
    }

    /**
     * An any-interface filter clears the field through delInterface instead of storing a value, so
     * intf() later reads it back as the any-interface filter again. A specific filter is copied
     * into a temporary PbJnaString, set, and then cleaned up in finally.
     */
    public void setInterface(
            InInterfaceIdentifierFilter intf) {
        PbArguments.checkNotNull(
                intf,
                "intf");
        if (!intf.isAnyInterface()) {
            PbJnaString pbs =
                    PbJnaString.createFrom(
                            intf.get());
            try {
                setInterface(
                        pbs);
            } finally {
                PbRcReferences.cleanup(
                        pbs);
            }
        } else {
            delInterface();
        }
    }

    public void delInterface() {
        InJnaLibrary.inOptionsDelInterface(
                this.ptrByRef);
    }

    /**
     * A null native pointer yields an empty optional; otherwise the pointer is wrapped as an
     * InJnaNetwork for the caller to release.
     */
    public PbOptional<InJnaNetwork> network(
            PbJnaReturnType type) {
        Pointer networkPtr =
                InJnaLibrary.inOptionsNetwork(
                        this.ptrByRef.getValue());
        if (networkPtr == null) {
            return PbOptional.empty();
        }
        return PbOptional.of(
                InJnaNetwork.wrap(
                        networkPtr));
    }

    /**
     * Returns an empty optional when no native network is set; otherwise it converts with
     * toNetwork and cleans up the native wrapper afterwards.
     */
    public PbOptional<InNetwork> network() {
        PbOptional<InJnaNetwork> network =
                network(
                        PbJnaReturnType.USE);
        try {
            if (network.isPresent()) {
                return PbOptional.of(
                        network.get().toNetwork());
            } else {
                return PbOptional.empty();
            }
        } finally {
            PbRcReferences.cleanup(
                    network);
        }
    }

    public boolean hasNetwork() {
        return InJnaLibrary.inOptionsHasNetwork(
                this.ptrByRef.getValue());
    }

    public void setNetwork(
            InJnaNetwork network) {
        InJnaLibrary.inOptionsSetNetwork(
                this.ptrByRef,
                PbJnaObject.Internals.ptr(network));
    }

    /**
     * Converts to a temporary InJnaNetwork, sets it, and cleans it up in finally, so the temporary
     * is released even if the native set throws.
     */
    public void setNetwork(
            InNetwork network) {
        InJnaNetwork jnaNetwork =
                InJnaNetwork.createFrom(
                        network);
        try {
            setNetwork(
                    jnaNetwork);
        } finally {
            PbRcReferences.cleanup(
                    jnaNetwork);
        }
    }

    /**
     * An empty optional deletes the native network; a present value goes through the InNetwork
     * overload.
     */
    public void setNetwork(
            PbOptional<InNetwork> network) {
        PbArguments.checkNotNull(
                network,
                "network");
        if (network.isPresent()) {
            setNetwork(
                    network.get());
        } else {
            delNetwork();
        }
    }

    public void delNetwork() {
        InJnaLibrary.inOptionsDelNetwork(
                this.ptrByRef);
    }

    /**
     * The native call returns IN_ADDRESS_VERSION_INVALID (-1) when no version is set, and that
     * maps to the any-version filter. Any other value is turned into an InAddressVersion constant
     * by PbJnaEnumUtils.fromJna, using InAddressVersion.values().
     */
    public InAddressVersionFilter addressVersion() {
        long addressVersion =
                InJnaLibrary.inOptionsAddressVersion(
                        this.ptrByRef.getValue());
        if (addressVersion
                == IN_ADDRESS_VERSION_INVALID) {
            return InAddressVersionFilter.getAnyVersionInstance();
        }

        return InAddressVersionFilter.newInstance(
                PbJnaEnumUtils.fromJna(
                        addressVersion,
                        InAddressVersion.values()));
    }

    public boolean hasAddressVersion() {
        return InJnaLibrary.inOptionsHasAddressVersion(
                this.ptrByRef.getValue());
    }

    public void setAddressVersion(
            InAddressVersion addressVersion) {
        InJnaLibrary.inOptionsSetAddressVersion(
                this.ptrByRef,
                PbJnaEnumUtils.toJna(
                        addressVersion));
    }

    /**
     * An any-version filter deletes the field, so addressVersion() later reads -1 and returns the
     * any-version filter; otherwise the concrete version is converted with PbJnaEnumUtils.toJna
     * and stored.
     */
    public void setAddressVersion(
            InAddressVersionFilter addressVersion) {
        PbArguments.checkNotNull(
                addressVersion,
                "addressVersion");
        if (!addressVersion.isAnyAddressVersion()) {
            setAddressVersion(
                    addressVersion.get());
        } else {
            delAddressVersion();
        }
    }

    public void delAddressVersion() {
        InJnaLibrary.inOptionsDelAddressVersion(
                this.ptrByRef);
    }

    /**
     * A null native pointer yields an empty optional; otherwise the pointer is wrapped as an
     * InJnaAddress for the caller to release.
     */
    public PbOptional<InJnaAddress> address(
            PbJnaReturnType type) {
        Pointer addressPtr =
                InJnaLibrary.inOptionsAddress(
                        this.ptrByRef.getValue());
        if (addressPtr == null) {
            return PbOptional.empty();
        }
        return PbOptional.of(
                InJnaAddress.wrap(
                        addressPtr));
    }

    /**
     * An absent address maps to the any-address filter; otherwise toAddress builds the filter, and
     * the native wrapper is cleaned up in finally.
     */
    public InAddressFilter address() {
        PbOptional<InJnaAddress> address =
                address(
                        PbJnaReturnType.USE);
        try {
            if (address.isPresent()) {
                return InAddressFilter.newInstance(
                        address.get().toAddress());
            } else {
                return InAddressFilter.getAnyAddressInstance();
            }
        } finally {
            PbRcReferences.cleanup(
                    address);
        }
    }

    public boolean hasAddress() {
        return InJnaLibrary.inOptionsHasAddress(
                this.ptrByRef.getValue());
    }

    public void setAddress(
            InJnaAddress address) {
        InJnaLibrary.inOptionsSetAddress(
                this.ptrByRef,
                PbJnaObject.Internals.ptr(address));
    }

    /**
     * Converts to a temporary InJnaAddress, sets it, and releases it in finally.
     */
    public void setAddress(
            InAddress address) {
        InJnaAddress jnaAddress =
                InJnaAddress.createFrom(
                        address);
        try {
            setAddress(
                    jnaAddress);
        } finally {
            PbRcReferences.cleanup(
                    jnaAddress);
        }
    }

    /**
     * An any-address filter deletes the field, so address() later returns the any-address filter
     * again; a concrete filter stores its address.
     */
    public void setAddress(
            InAddressFilter address) {
        PbArguments.checkNotNull(
                address,
                "address");
        if (!address.isAnyAddress()) {
            setAddress(
                    address.get());
        } else {
            delAddress();
        }
    }

    public void delAddress() {
        InJnaLibrary.inOptionsDelAddress(
                this.ptrByRef);
    }

    /**
     * Checks the default flag first and only fetches and wraps the native DNS options when they
     * are not default. A default group returns PbDefaultable.getDefault() without calling
     * inOptionsDnsOptions.
     */
    public PbDefaultable<InDnsJnaOptions> dnsOptions(
            PbJnaReturnType type) {
        if (!dnsOptionsDefault()) {
            return PbDefaultable.of(
                    InDnsJnaOptions.wrap(
                            InJnaLibrary.inOptionsDnsOptions(
                                    this.ptrByRef.getValue())));
        }
        return PbDefaultable.getDefault();
    }

    /**
     * The default state stays default; otherwise the group is converted through toDnsOptions, and
     * the native wrapper is cleaned up in finally.
     */
    public PbDefaultable<InDnsOptions> dnsOptions() {
        PbDefaultable<InDnsJnaOptions> dnsOptionsJna =
                dnsOptions(
                        PbJnaReturnType.USE);
        try {
            if (!dnsOptionsJna.isDefault()) {
                return PbDefaultable.of(
                        dnsOptionsJna.get().toDnsOptions());
            } else {
                return PbDefaultable.getDefault();
            }
        } finally {
            PbRcReferences.cleanup(
                    dnsOptionsJna);
        }
    }

    /**
     * Checks for null through PbArguments.checkNotNull before _ptr() is called on the argument.
     */
    public void setDnsOptions(
            InDnsJnaOptions dnsOptions) {
        PbArguments.checkNotNull(
                dnsOptions,
                "dnsOptions");
        InJnaLibrary.inOptionsSetDnsOptions(
                this.ptrByRef,
                dnsOptions._ptr());
    }

    /**
     * Builds a temporary native DNS options object from the Java value, sets it, and cleans it up
     * whether or not the set throws.
     */
    public void setDnsOptions(
            InDnsOptions dnsOptions) {
        InDnsJnaOptions dnsOptionsJna =
                InDnsJnaOptions.createFrom(
                        dnsOptions);
        try {
            setDnsOptions(
                    dnsOptionsJna);
        } finally {
            PbRcReferences.cleanup(
                    dnsOptionsJna);
        }
    }

    /**
     * The default marker maps to setDnsOptionsDefault instead of storing a value, which mirrors
     * how dnsOptions() reports the default state.
     */
    public void setDnsOptions(
            PbDefaultable<InDnsOptions> dnsOptions) {
        PbArguments.checkNotNull(
                dnsOptions,
                "dnsOptions");
        if (!dnsOptions.isDefault()) {
            setDnsOptions(
                    dnsOptions.get());
        } else {
            setDnsOptionsDefault();
        }
    }

    public boolean dnsOptionsDefault() {
        return InJnaLibrary.inOptionsDnsOptionsDefault(
                this.ptrByRef.getValue());
    }

    public void setDnsOptionsDefault() {
        InJnaLibrary.inOptionsSetDnsOptionsDefault(
                this.ptrByRef);
    }

    /**
     * Same pattern as the DNS variant: the native TCP options are only fetched when the default
     * flag is off.
     */
    public PbDefaultable<InTcpJnaOptions> tcpOptions(
            PbJnaReturnType type) {
        if (!tcpOptionsDefault()) {
            return PbDefaultable.of(
                    InTcpJnaOptions.wrap(
                            InJnaLibrary.inOptionsTcpOptions(
                                    this.ptrByRef.getValue())));
        }
        return PbDefaultable.getDefault();
    }

    /**
     * Returns default or a converted InTcpOptions, releasing the native wrapper in finally.
     */
    public PbDefaultable<InTcpOptions> tcpOptions() {
        PbDefaultable<InTcpJnaOptions> tcpOptionsJna =
                tcpOptions(
                        PbJnaReturnType.USE);
        try {
            if (!tcpOptionsJna.isDefault()) {
                return PbDefaultable.of(
                        tcpOptionsJna.get().toTcpOptions());
            } else {
                return PbDefaultable.getDefault();
            }
        } finally {
            PbRcReferences.cleanup(
                    tcpOptionsJna);
        }
    }

    public void setTcpOptions(
            InTcpJnaOptions tcpOptions) {
        PbArguments.checkNotNull(
                tcpOptions,
                "tcpOptions");
        InJnaLibrary.inOptionsSetTcpOptions(
                this.ptrByRef,
                tcpOptions._ptr());
    }

    /**
     * Temporary native TCP options are created, set and cleaned up in finally.
     */
    public void setTcpOptions(
            InTcpOptions tcpOptions) {
        InTcpJnaOptions tcpOptionsJna =
                InTcpJnaOptions.createFrom(
                        tcpOptions);
        try {
            setTcpOptions(
                    tcpOptionsJna);
        } finally {
            PbRcReferences.cleanup(
                    tcpOptionsJna);
        }
    }

    /**
     * The default marker turns into setTcpOptionsDefault; a concrete value goes through the
     * InTcpOptions overload.
     */
    public void setTcpOptions(
            PbDefaultable<InTcpOptions> tcpOptions) {
        PbArguments.checkNotNull(
                tcpOptions,
                "tcpOptions");
        if (!tcpOptions.isDefault()) {
            setTcpOptions(
                    tcpOptions.get());
        } else {
            setTcpOptionsDefault();
        }
    }

    public boolean tcpOptionsDefault() {
        return InJnaLibrary.inOptionsTcpOptionsDefault(
                this.ptrByRef.getValue());
    }

    public void setTcpOptionsDefault() {
        InJnaLibrary.inOptionsSetTcpOptionsDefault(
                this.ptrByRef);
    }

    /**
     * Same pattern as the DNS and TCP variants: the native UDP options are only fetched when not
     * default.
     */
    public PbDefaultable<InUdpJnaOptions> udpOptions(
            PbJnaReturnType type) {
        if (!udpOptionsDefault()) {
            return PbDefaultable.of(
                    InUdpJnaOptions.wrap(
                            InJnaLibrary.inOptionsUdpOptions(
                                    this.ptrByRef.getValue())));
        }
        return PbDefaultable.getDefault();
    }

    /**
     * Returns default or a converted InUdpOptions, releasing the native wrapper in finally.
     */
    public PbDefaultable<InUdpOptions> udpOptions() {
        PbDefaultable<InUdpJnaOptions> udpOptionsJna =
                udpOptions(
                        PbJnaReturnType.USE);
        try {
            if (!udpOptionsJna.isDefault()) {
                return PbDefaultable.of(
                        udpOptionsJna.get().toUdpOptions());
            } else {
                return PbDefaultable.getDefault();
            }
        } finally {
            PbRcReferences.cleanup(
                    udpOptionsJna);
        }
    }

    public void setUdpOptions(
            InUdpJnaOptions udpOptions) {
        PbArguments.checkNotNull(
                udpOptions,
                "udpOptions");
        InJnaLibrary.inOptionsSetUdpOptions(
                this.ptrByRef,
                udpOptions._ptr());
    }

    /**
     * Temporary native UDP options are created, set and cleaned up in finally.
     */
    public void setUdpOptions(
            InUdpOptions udpOptions) {
        InUdpJnaOptions udpOptionsJna =
                InUdpJnaOptions.createFrom(
                        udpOptions);
        try {
            setUdpOptions(
                    udpOptionsJna);
        } finally {
            PbRcReferences.cleanup(
                    udpOptionsJna);
        }
    }

    /**
     * The default marker turns into setUdpOptionsDefault; a concrete value goes through the
     * InUdpOptions overload.
     */
    public void setUdpOptions(
            PbDefaultable<InUdpOptions> udpOptions) {
        PbArguments.checkNotNull(
                udpOptions,
                "udpOptions");
        if (!udpOptions.isDefault()) {
            setUdpOptions(
                    udpOptions.get());
        } else {
            setUdpOptionsDefault();
        }
    }

    public boolean udpOptionsDefault() {
        return InJnaLibrary.inOptionsUdpOptionsDefault(
                this.ptrByRef.getValue());
    }

    public void setUdpOptionsDefault() {
        InJnaLibrary.inOptionsSetUdpOptionsDefault(
                this.ptrByRef);
    }

    /**
     * Writes the five network-filter fields through the filter-aware setters, so any-filters
     * delete the matching native fields. DNS, TCP and UDP sub-options are left as they are.
     */
    public void insertNetworkFilter(
            InNetworkFilter networkFilter) {
        PbArguments.checkNotNull(
                networkFilter,
                "networkFilter");
        setFlags(
                networkFilter.getFlags());
        setInterface(
                networkFilter.getInterface());
        setNetwork(
                networkFilter.getNetwork());
        setAddressVersion(
                networkFilter.getAddressVersion());
        setAddress(
                networkFilter.getAddress());
    }

    /**
     * Reads the same five fields that insertNetworkFilter writes back into the caller's builder.
     */
    public void extractNetworkFilter(
            InNetworkFilter.Builder builder) {
        PbArguments.checkNotNull(
                builder,
                "builder");
        builder.setFlags(
                        this.flags())
                .setInterface(
                        this.intf())
                .setNetwork(
                        this.network())
                .setAddressVersion(
                        this.addressVersion())
                .setAddress(
                        this.address());
    }

    public InNetworkFilter extractNetworkFilter() {
        InNetworkFilter.Builder builder =
                InNetworkFilter.Builder.newInstance();
        extractNetworkFilter(
                builder);
        return builder.build();
    }

    /**
     * Collects all eight fields into a new InOptions. Each getter converts and releases its own
     * native wrapper before the builder is built.
     */
    public InOptions toOptions() {
        InOptions.Builder builder =
                InOptions.Builder.newInstance();
        builder.setFlags(
                        this.flags())
                .setInterface(
                        this.intf())
                .setNetwork(
                        this.network())
                .setAddressVersion(
                        this.addressVersion())
                .setAddress(
                        this.address())
                .setDnsOptions(
                        this.dnsOptions())
                .setTcpOptions(
                        this.tcpOptions())
                .setUdpOptions(
                        this.udpOptions());
        return builder.build();
    }

    // Native value meaning that no address version is set.
    private static final long IN_ADDRESS_VERSION_INVALID =
            -1L;

}
