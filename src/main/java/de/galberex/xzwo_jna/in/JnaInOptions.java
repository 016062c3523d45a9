/*
 * Wraps a native internet options object so Java code can read and change its flags, interface,
 * network, address version, address and per-protocol sub-options. Getters pass the current handle
 * from ptrByRef.getValue(), while setters and deleters pass the PointerByReference holder itself,
 * which lets the native call store a different handle back into this wrapper. Methods that take
 * plain Java values convert between native fields and filter types. An absent native field becomes
 * an "any" filter, and an "any" filter deletes the field. insertNetworkFilter and
 * extractNetworkFilter carry all five network-related fields to and from an InNetworkFilter.
 */
package de.galberex.xzwo_jna.in;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.InAddressFilter;
import de.galberex.in.InAddressVersion;
import de.galberex.xzwo.in.InAddressVersionFilter;
import de.galberex.in.InFlag;
import de.galberex.xzwo.in.InInterfaceIdentifierFilter;
import de.galberex.in.InNetwork;
import de.galberex.xzwo.in.InNetworkFilter;
import de.galberex.xzwo.in.InOptions;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo_jna.XzwoJnaReturnType;
import de.galberex.in.dns.jna.InDnsJnaOptions;
import de.galberex.in.tcp.jna.InTcpJnaOptions;
import de.galberex.in.udp.jna.InUdpJnaOptions;
import de.galberex.pb.jna.PbJnaEnumUtils;
import de.galberex.pb.jna.PbJnaFlagSetUtils;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaStore;
import de.galberex.pb.jna.PbJnaString;
import de.galberex.in.jna.InJnaLibrary;

final
public class JnaInOptions extends PbJnaObject<JnaInOptions>
{
	/**
	 * Value the native address version getter is compared against to mean that no version is set;
	 * addressVersion() turns it into the any-version filter instead of passing it to the enum
	 * conversion.
	 */
	private static final long IN_ADDRESS_VERSION_INVALID = -1L;

	public static JnaInOptions create()
	{
		return wrap(InJnaLibrary.inOptionsCreate());
	}

	/**
	 * The copy is made on the native side from the source's handle rather than field by field in
	 * Java.
	 */
	public static JnaInOptions createFrom(final JnaInOptions source)
	{
		return wrap(InJnaLibrary.inOptionsCreateFrom(Internals.ptr(source)));
	}

	/**
	 * Copies plain options through their store, so every field, set or unset, carries over.
	 */
	public static JnaInOptions createFrom(final InOptions source)
	{
		PbArguments.checkNotNull(source, "source");
		// Defaults are left out of the temporary store; the finally block releases that store
		// whether restore returns or throws.
		final PbJnaStore store = PbJnaStore.createFrom(source.store(false));
		try {
			return restore(store);
		} finally {
			References.cleanup(store);
		}
	}

	public static JnaInOptions restore(final PbJnaStore store)
	{
		return wrap(InJnaLibrary.inOptionsRestore(Internals.ptr(store)));
	}

	/**
	 * Adopts the given native handle as is; nothing is copied.
	 */
	public static JnaInOptions wrap(final Pointer ptr)
	{
		return new JnaInOptions(ptr);
	}

	private JnaInOptions(final Pointer ptr)
	{
		super(ptr);
	}

	private JnaInOptions(final PointerByReference ptrByRef)
	{
		super(ptrByRef);
	}

	public PbJnaStore store(
		final boolean includeDefaults)
	{
		// includeDefaults is forwarded unchanged, so a false value yields only the fields that
		// were explicitly set.
		return PbJnaStore.wrap(InJnaLibrary.inOptionsStore(ptrByRef.getValue(), includeDefaults));
	}

	public PbFlagSet<InFlag> flags()
	{
		// The native flag set is decoded against the full InFlag.values() table.
		return PbJnaFlagSetUtils.fromFlagSetJna(InJnaLibrary.inOptionsFlags(ptrByRef.getValue()), InFlag.values(), InFlag.class);
	}

	public JnaInOptions setFlags(
		final PbFlagSet<InFlag> flags)
	{
		InJnaLibrary.inOptionsSetFlags(ptrByRef, PbJnaFlagSetUtils.toFlagSetJna(flags));
		return this;
	}

	public PbOptional<PbJnaString> intf(final XzwoJnaReturnType type)
	{
		// A null handle from the native getter means no interface is set, which becomes an empty
		// optional rather than a wrapped null.
		final Pointer interfacePtr = InJnaLibrary.inOptionsInterface(ptrByRef.getValue());
		if (interfacePtr == null)
			return PbOptional.empty();
		return PbOptional.of(PbJnaString.wrap(interfacePtr));
	}

	/**
	 * Maps the native interface to a filter: a present string becomes a filter for that name, and
	 * an absent one becomes the any-interface filter. The wrapped native string is released in the
	 * finally block after toString has produced the Java copy.
	 */
	public InInterfaceIdentifierFilter intf()
	{
		final PbOptional<PbJnaString> intf = intf(XzwoJnaReturnType.USE);
		try
		{
			return intf.isPresent()
				  ? InInterfaceIdentifierFilter.newInstance(intf.get().toString())
				  : InInterfaceIdentifierFilter.getAnyInterfaceInstance();
		}
		finally
		{
			References.cleanup(intf);
		}
	}

	public boolean hasInterface()
	{
		return InJnaLibrary.inOptionsHasInterface(ptrByRef.getValue());
	}

	public JnaInOptions setInterface(
		final PbJnaString intf)
	{
		InJnaLibrary.inOptionsSetInterface(ptrByRef, Internals.ptr(intf));
		return this;
	}

	public JnaInOptions setInterface(
		final InInterfaceIdentifierFilter intf)
	{
		PbArguments.checkNotNull(intf, "intf");
		// An any-interface filter clears the field instead of storing a name, so round-tripping
		// through intf() gives back the same filter.
		if (intf.isAnyInterface())
		{
			return delInterface();
		}
		else
		{
			// The temporary native string exists only for the set call and is released in the
			// finally block, even if the set fails.
			final PbJnaString pbs = PbJnaString.createFrom(intf.get());
			try
			{
				return setInterface(pbs);
			}
			finally
			{
				References.cleanup(pbs);
			}
		}
	}

	public JnaInOptions delInterface()
	{
		InJnaLibrary.inOptionsDelInterface(ptrByRef);
		return this;
	}

	public PbOptional<JnaInNetwork> network(final XzwoJnaReturnType type)
	{
		// Null from the native getter means no network is set.
		final Pointer networkPtr = InJnaLibrary.inOptionsNetwork(ptrByRef.getValue());
		if (networkPtr == null)
			return PbOptional.empty();
		return PbOptional.of(JnaInNetwork.wrap(networkPtr));
	}

	/**
	 * Converts the native network to a plain InNetwork and releases the wrapped native network
	 * afterwards; an unset network gives an empty optional.
	 */
	public PbOptional<InNetwork> network()
	{
		final PbOptional<JnaInNetwork> network = network(XzwoJnaReturnType.USE);
		try
		{
			return network.isPresent()
				? PbOptional.of(network.get().toNetwork())
				: PbOptional.empty();
		}
		finally
		{
			References.cleanup(network);
		}
	}

	public boolean hasNetwork()
	{
		return InJnaLibrary.inOptionsHasNetwork(ptrByRef.getValue());
	}

	public JnaInOptions setNetwork(
		final JnaInNetwork network)
	{
		InJnaLibrary.inOptionsSetNetwork(ptrByRef, Internals.ptr(network));
		return this;
	}

	public JnaInOptions setNetwork(
		final InNetwork network)
	{
		// A temporary native copy of the network is built, handed to the native setter, and then
		// released.
		final JnaInNetwork jnaNetwork = JnaInNetwork.createFrom(network);
		try
		{
			return setNetwork(jnaNetwork);
		}
		finally
		{
			References.cleanup(jnaNetwork);
		}
	}

	public JnaInOptions setNetwork(
		final PbOptional<InNetwork> network)
	{
		PbArguments.checkNotNull(network, "network");
		// An empty optional removes the network rather than storing anything.
		if (network.isPresent())
			return setNetwork(network.get());
		else
			return delNetwork();
	}

	public JnaInOptions delNetwork()
	{
		InJnaLibrary.inOptionsDelNetwork(ptrByRef);
		return this;
	}

	public InAddressVersionFilter addressVersion()
	{
		final long addressVersion = InJnaLibrary.inOptionsAddressVersion(ptrByRef.getValue());
		// For example, a native result of -1 gives the any-version filter, while any other result
		// is mapped through PbJnaEnumUtils.fromJna over InAddressVersion.values() and wrapped in a
		// filter for that one version.
		return addressVersion == IN_ADDRESS_VERSION_INVALID
			  ? InAddressVersionFilter.getAnyVersionInstance()
			  : InAddressVersionFilter.newInstance(PbJnaEnumUtils.fromJna(addressVersion, InAddressVersion.values()));
	}

	public boolean hasAddressVersion()
	{
		return InJnaLibrary.inOptionsHasAddressVersion(ptrByRef.getValue());
	}

	public JnaInOptions setAddressVersion(
		final InAddressVersion addressVersion)
	{
		InJnaLibrary.inOptionsSetAddressVersion(ptrByRef, PbJnaEnumUtils.toJna(addressVersion));
		return this;
	}

	public JnaInOptions setAddressVersion(
		final InAddressVersionFilter addressVersion)
	{
		PbArguments.checkNotNull(addressVersion, "addressVersion");
		// The any-version filter deletes the stored version, matching how addressVersion() reports
		// an unset field.
		if (addressVersion.isAnyAddressVersion())
			return delAddressVersion();
		else
			return setAddressVersion(addressVersion.get());
	}

	public JnaInOptions delAddressVersion()
	{
		InJnaLibrary.inOptionsDelAddressVersion(ptrByRef);
		return this;
	}

	public PbOptional<JnaInAddress> address(final XzwoJnaReturnType type)
	{
		// Null from the native getter means no address is set.
		final Pointer addressPtr = InJnaLibrary.inOptionsAddress(ptrByRef.getValue());
		if (addressPtr == null)
			return PbOptional.empty();
		return PbOptional.of(JnaInAddress.wrap(addressPtr));
	}

	/**
	 * Same pattern as intf(): a present address becomes a filter for that address, an absent one
	 * the any-address filter, and the wrapper is released in finally.
	 */
	public InAddressFilter address()
	{
		final PbOptional<JnaInAddress> address = address(XzwoJnaReturnType.USE);
		try
		{
			return address.isPresent()
				  ? InAddressFilter.newInstance(address.get().toAddress())
				  : InAddressFilter.getAnyAddressInstance();
		}
		finally
		{
			References.cleanup(address);
		}
	}

	public boolean hasAddress()
	{
		return InJnaLibrary.inOptionsHasAddress(ptrByRef.getValue());
	}

	public JnaInOptions setAddress(
		final JnaInAddress address)
	{
		InJnaLibrary.inOptionsSetAddress(ptrByRef, Internals.ptr(address));
		return this;
	}

	public JnaInOptions setAddress(
		final InAddress address)
	{
		// A temporary native copy of the address is built, set, and then released.
		final JnaInAddress jnaAddress = JnaInAddress.createFrom(address);
		try
		{
			return setAddress(jnaAddress);
		}
		finally
		{
			References.cleanup(jnaAddress);
		}
	}

	public JnaInOptions setAddress(
		final InAddressFilter address)
	{
		PbArguments.checkNotNull(address, "address");
		// The any-address filter deletes the stored address.
		if (address.isAnyAddress())
			return delAddress();
		else
			return setAddress(address.get());
	}

	public JnaInOptions delAddress()
	{
		InJnaLibrary.inOptionsDelAddress(ptrByRef);
		return this;
	}

	public InDnsJnaOptions dnsOptions(final XzwoJnaReturnType type)
	{
		// Unlike the interface, network and address getters, the native result is wrapped with no
		// null check.
		return InDnsJnaOptions.wrap(InJnaLibrary.inOptionsDnsOptions(ptrByRef.getValue()));
	}

	public JnaInOptions setDnsOptions(
		final InDnsJnaOptions dnsOptions)
	{
		InJnaLibrary.inOptionsSetDnsOptions(ptrByRef, Internals.ptr(dnsOptions));
		return this;
	}

	public boolean dnsOptionsDefault()
	{
		// Reports whether the DNS sub-options are at their default, as opposed to whether they are
		// set.
		return InJnaLibrary.inOptionsDnsOptionsDefault(ptrByRef.getValue());
	}

	public JnaInOptions setDnsOptionsDefault()
	{
		InJnaLibrary.inOptionsSetDnsOptionsDefault(ptrByRef);
		return this;
	}

	public InTcpJnaOptions tcpOptions(final XzwoJnaReturnType type)
	{
		return InTcpJnaOptions.wrap(InJnaLibrary.inOptionsTcpOptions(ptrByRef.getValue()));
	}

	public JnaInOptions setTcpOptions(
		final InTcpJnaOptions tcpOptions)
	{
		InJnaLibrary.inOptionsSetTcpOptions(ptrByRef, Internals.ptr(tcpOptions));
		return this;
	}

	public boolean tcpOptionsDefault()
	{
		return InJnaLibrary.inOptionsTcpOptionsDefault(ptrByRef.getValue());
	}

	public JnaInOptions setTcpOptionsDefault()
	{
		InJnaLibrary.inOptionsSetTcpOptionsDefault(ptrByRef);
		return this;
	}

	public InUdpJnaOptions udpOptions(final XzwoJnaReturnType type)
	{
		return InUdpJnaOptions.wrap(InJnaLibrary.inOptionsUdpOptions(ptrByRef.getValue()));
	}

	public JnaInOptions setUdpOptions(
		final InUdpJnaOptions udpOptions)
	{
		InJnaLibrary.inOptionsSetUdpOptions(ptrByRef, Internals.ptr(udpOptions));
		return this;
	}

	public boolean udpOptionsDefault()
	{
		return InJnaLibrary.inOptionsUdpOptionsDefault(ptrByRef.getValue());
	}

	public JnaInOptions setUdpOptionsDefault()
	{
		InJnaLibrary.inOptionsSetUdpOptionsDefault(ptrByRef);
		return this;
	}

	public JnaInOptions insertNetworkFilter(
		final InNetworkFilter networkFilter)
	{
		PbArguments.checkNotNull(networkFilter, "networkFilter");
		// Overwrites all five fields in turn. Any "any" or empty value deletes the matching field,
		// so old settings do not survive; for example, a filter with any interface and no network
		// clears both.
		return setFlags(networkFilter.getFlags())
			  .setInterface(networkFilter.getInterface())
			  .setNetwork(networkFilter.getNetwork())
			  .setAddressVersion(networkFilter.getAddressVersion())
			  .setAddress(networkFilter.getAddress());
	}

	public void extractNetworkFilter(
		final InNetworkFilter.Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");
		// Reads the same five fields that insertNetworkFilter writes, using the filter-returning
		// getters, so unset fields arrive in the builder as "any" or empty.
		builder.setFlags(flags())
			  .setInterface(intf())
			  .setNetwork(network())
			  .setAddressVersion(addressVersion())
			  .setAddress(address());
	}

	public InNetworkFilter extractNetworkFilter()
	{
		// Starts from a fresh builder, so only the five extracted fields differ from the builder's
		// own initial values.
		final InNetworkFilter.Builder builder = InNetworkFilter.Builder.newInstance();
		extractNetworkFilter(builder);
		return builder.build();
	}

	/**
	 * Lets the base class make a new JnaInOptions around a given reference holder.
	 */
	@Override
	protected JnaInOptions wrapImpl(final PointerByReference ptrByRef) { return new JnaInOptions(ptrByRef); }
}
