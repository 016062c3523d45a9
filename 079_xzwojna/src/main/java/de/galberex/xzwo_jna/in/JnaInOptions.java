package de.galberex.xzwo_jna.in;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.InAddressFilter;
import de.galberex.xzwo.in.InAddressVersion;
import de.galberex.xzwo.in.InAddressVersionFilter;
import de.galberex.xzwo.in.InFlag;
import de.galberex.xzwo.in.InInterfaceIdentifierFilter;
import de.galberex.xzwo.in.InNetwork;
import de.galberex.xzwo.in.InNetworkFilter;
import de.galberex.xzwo.pb.PbFlagSet;
import de.galberex.xzwo_jna.XzwoJnaReturnType;
import de.galberex.xzwo_jna.in.dns.JnaInDnsOptions;
import de.galberex.xzwo_jna.in.tcp.JnaInTcpOptions;
import de.galberex.xzwo_jna.in.udp.JnaInUdpOptions;
import de.galberex.xzwo_jna.pb.JnaPbEnumUtils;
import de.galberex.xzwo_jna.pb.JnaPbFlagSetUtils;
import de.galberex.xzwo_jna.pb.JnaPbObject;
import de.galberex.xzwo_jna.pb.JnaPbStore;
import de.galberex.xzwo_jna.pb.JnaPbString;

/**
 * JNA wrapper over native in-options; every setter changes the native object through ptrByRef and
 * returns this, so calls can be chained.
 */
final
public class JnaInOptions extends JnaPbObject<JnaInOptions>
{
	/**
	 * Sentinel returned by the native address-version getter when no version is set;
	 * addressVersion() maps it to the any-version filter instead of passing it to the enum
	 * conversion.
	 */
	private static final long IN_ADDRESS_VERSION_INVALID = -1L;

	public static JnaInOptions create()
	{
		return wrap(JnaInLibrary.inOptionsCreate());
	}

	public static JnaInOptions createFrom(final JnaInOptions source)
	{
		return wrap(JnaInLibrary.inOptionsCreateFrom(Internals.ptr(source)));
	}

	public static JnaInOptions restore(final JnaPbStore store)
	{
		return wrap(JnaInLibrary.inOptionsRestore(Internals.ptr(store)));
	}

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

	public JnaPbStore store(
		final boolean includeDefaults)
	{
		return JnaPbStore.wrap(JnaInLibrary.inOptionsStore(ptrByRef.getValue(), includeDefaults));
	}

	public PbFlagSet<InFlag> flags()
	{
		return JnaPbFlagSetUtils.fromFlagSetJna(JnaInLibrary.inOptionsFlags(ptrByRef.getValue()), InFlag.values(), InFlag.class);
	}

	public JnaInOptions setFlags(
		final PbFlagSet<InFlag> flags)
	{
		JnaInLibrary.inOptionsSetFlags(ptrByRef, JnaPbFlagSetUtils.toFlagSetJna(flags));
		return this;
	}

	/**
	 * Returns empty when the native getter yields a null pointer, meaning no interface is set.
	 */
	public Optional<JnaPbString> intf(final XzwoJnaReturnType type)
	{
		final Pointer interfacePtr = JnaInLibrary.inOptionsInterface(ptrByRef.getValue());
		if (interfacePtr == null)
			return Optional.empty();
		return Optional.of(JnaPbString.wrap(interfacePtr));
	}

	/**
	 * Converts the native interface string to a filter; no interface maps to the any-interface
	 * filter, mirroring setInterface(InInterfaceIdentifierFilter).
	 */
	public InInterfaceIdentifierFilter intf()
	{
		final Optional<JnaPbString> intf = intf(XzwoJnaReturnType.USE);
		try
		{
			return intf.isPresent()
				  ? InInterfaceIdentifierFilter.newInstance(intf.get().toString())
				  : InInterfaceIdentifierFilter.getAnyInterfaceInstance();
		}
		finally
		{
			// Cleanup runs in finally so the wrapped string is released even if building the
			// filter throws.
			References.cleanup(intf);
		}
	}

	public boolean hasInterface()
	{
		return JnaInLibrary.inOptionsHasInterface(ptrByRef.getValue());
	}

	public JnaInOptions setInterface(
		final JnaPbString intf)
	{
		JnaInLibrary.inOptionsSetInterface(ptrByRef, Internals.ptr(intf));
		return this;
	}

	/**
	 * The any-interface filter deletes the stored interface rather than storing a value, so a
	 * round trip through intf() gives back the any-interface filter.
	 */
	public JnaInOptions setInterface(
		final InInterfaceIdentifierFilter intf)
	{
		Arguments.checkNotNull(intf, "intf");
		if (intf.isAnyInterface())
		{
			return delInterface();
		}
		else
		{
			// The temporary string is released once set; it is not kept by this object.
			final JnaPbString pbs = JnaPbString.createFrom(intf.get());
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
		JnaInLibrary.inOptionsDelInterface(ptrByRef);
		return this;
	}

	public Optional<JnaInNetwork> network(final XzwoJnaReturnType type)
	{
		final Pointer networkPtr = JnaInLibrary.inOptionsNetwork(ptrByRef.getValue());
		if (networkPtr == null)
			return Optional.empty();
		return Optional.of(JnaInNetwork.wrap(networkPtr));
	}

	/**
	 * Converts the native network to a plain InNetwork and releases the wrapper in finally,
	 * whether or not conversion succeeds.
	 */
	public Optional<InNetwork> network()
	{
		final Optional<JnaInNetwork> network = network(XzwoJnaReturnType.USE);
		try
		{
			return network.isPresent()
				? Optional.of(network.get().toNetwork())
				: Optional.empty();
		}
		finally
		{
			References.cleanup(network);
		}
	}

	public boolean hasNetwork()
	{
		return JnaInLibrary.inOptionsHasNetwork(ptrByRef.getValue());
	}

	public JnaInOptions setNetwork(
		final JnaInNetwork network)
	{
		JnaInLibrary.inOptionsSetNetwork(ptrByRef, Internals.ptr(network));
		return this;
	}

	public JnaInOptions setNetwork(
		final InNetwork network)
	{
		// The temporary wrapper is released after the native set, so this object never holds it.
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

	/**
	 * An empty Optional deletes the network, the counterpart of network() returning empty when
	 * none is set.
	 */
	public JnaInOptions setNetwork(
		final Optional<InNetwork> network)
	{
		Arguments.checkNotNull(network, "network");
		if (network.isPresent())
			return setNetwork(network.get());
		else
			return delNetwork();
	}

	public JnaInOptions delNetwork()
	{
		JnaInLibrary.inOptionsDelNetwork(ptrByRef);
		return this;
	}

	/**
	 * Unset version maps to the any-version filter; any other value is converted through the
	 * InAddressVersion enum.
	 */
	public InAddressVersionFilter addressVersion()
	{
		final long addressVersion = JnaInLibrary.inOptionsAddressVersion(ptrByRef.getValue());
		return addressVersion == IN_ADDRESS_VERSION_INVALID
			  ? InAddressVersionFilter.getAnyVersionInstance()
			  : InAddressVersionFilter.newInstance(JnaPbEnumUtils.fromJna(addressVersion, InAddressVersion.values()));
	}

	public boolean hasAddressVersion()
	{
		return JnaInLibrary.inOptionsHasAddressVersion(ptrByRef.getValue());
	}

	public JnaInOptions setAddressVersion(
		final InAddressVersion addressVersion)
	{
		JnaInLibrary.inOptionsSetAddressVersion(ptrByRef, JnaPbEnumUtils.toJna(addressVersion));
		return this;
	}

	/**
	 * The any-version filter deletes the stored version, so addressVersion() reads back the
	 * sentinel and returns the same filter.
	 */
	public JnaInOptions setAddressVersion(
		final InAddressVersionFilter addressVersion)
	{
		Arguments.checkNotNull(addressVersion, "addressVersion");
		if (addressVersion.isAnyAddressVersion())
			return delAddressVersion();
		else
			return setAddressVersion(addressVersion.get());
	}

	public JnaInOptions delAddressVersion()
	{
		JnaInLibrary.inOptionsDelAddressVersion(ptrByRef);
		return this;
	}

	public Optional<JnaInAddress> address(final XzwoJnaReturnType type)
	{
		final Pointer addressPtr = JnaInLibrary.inOptionsAddress(ptrByRef.getValue());
		if (addressPtr == null)
			return Optional.empty();
		return Optional.of(JnaInAddress.wrap(addressPtr));
	}

	/**
	 * No native address maps to the any-address filter; the wrapper is released in finally.
	 */
	public InAddressFilter address()
	{
		final Optional<JnaInAddress> address = address(XzwoJnaReturnType.USE);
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
		return JnaInLibrary.inOptionsHasAddress(ptrByRef.getValue());
	}

	public JnaInOptions setAddress(
		final JnaInAddress address)
	{
		JnaInLibrary.inOptionsSetAddress(ptrByRef, Internals.ptr(address));
		return this;
	}

	public JnaInOptions setAddress(
		final InAddress address)
	{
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

	/**
	 * The any-address filter deletes the address rather than setting one, matching address().
	 */
	public JnaInOptions setAddress(
		final InAddressFilter address)
	{
		Arguments.checkNotNull(address, "address");
		if (address.isAnyAddress())
			return delAddress();
		else
			return setAddress(address.get());
	}

	public JnaInOptions delAddress()
	{
		JnaInLibrary.inOptionsDelAddress(ptrByRef);
		return this;
	}

	/**
	 * The type argument is not used here; the native pointer is always wrapped.
	 */
	public JnaInDnsOptions dnsOptions(final XzwoJnaReturnType type)
	{
		return JnaInDnsOptions.wrap(JnaInLibrary.inOptionsDnsOptions(ptrByRef.getValue()));
	}

	public JnaInOptions setDnsOptions(
		final JnaInDnsOptions dnsOptions)
	{
		JnaInLibrary.inOptionsSetDnsOptions(ptrByRef, Internals.ptr(dnsOptions));
		return this;
	}

	public boolean dnsOptionsDefault()
	{
		return JnaInLibrary.inOptionsDnsOptionsDefault(ptrByRef.getValue());
	}

	public JnaInOptions setDnsOptionsDefault()
	{
		JnaInLibrary.inOptionsSetDnsOptionsDefault(ptrByRef);
		return this;
	}

	public JnaInTcpOptions tcpOptions(final XzwoJnaReturnType type)
	{
		return JnaInTcpOptions.wrap(JnaInLibrary.inOptionsTcpOptions(ptrByRef.getValue()));
	}

	public JnaInOptions setTcpOptions(
		final JnaInTcpOptions tcpOptions)
	{
		JnaInLibrary.inOptionsSetTcpOptions(ptrByRef, Internals.ptr(tcpOptions));
		return this;
	}

	public boolean tcpOptionsDefault()
	{
		return JnaInLibrary.inOptionsTcpOptionsDefault(ptrByRef.getValue());
	}

	public JnaInOptions setTcpOptionsDefault()
	{
		JnaInLibrary.inOptionsSetTcpOptionsDefault(ptrByRef);
		return this;
	}

	public JnaInUdpOptions udpOptions(final XzwoJnaReturnType type)
	{
		return JnaInUdpOptions.wrap(JnaInLibrary.inOptionsUdpOptions(ptrByRef.getValue()));
	}

	public JnaInOptions setUdpOptions(
		final JnaInUdpOptions udpOptions)
	{
		JnaInLibrary.inOptionsSetUdpOptions(ptrByRef, Internals.ptr(udpOptions));
		return this;
	}

	public boolean udpOptionsDefault()
	{
		return JnaInLibrary.inOptionsUdpOptionsDefault(ptrByRef.getValue());
	}

	public JnaInOptions setUdpOptionsDefault()
	{
		JnaInLibrary.inOptionsSetUdpOptionsDefault(ptrByRef);
		return this;
	}

	/**
	 * Writes every field of the filter in turn, so fields the filter leaves as "any" are deleted
	 * rather than kept from earlier settings.
	 */
	public JnaInOptions insertNetworkFilter(
		final InNetworkFilter networkFilter)
	{
		Arguments.checkNotNull(networkFilter, "networkFilter");
		return setFlags(networkFilter.getFlags())
			  .setInterface(networkFilter.getInterface())
			  .setNetwork(networkFilter.getNetwork())
			  .setAddressVersion(networkFilter.getAddressVersion())
			  .setAddress(networkFilter.getAddress());
	}

	/**
	 * Reads each field back through the filter-producing getters, so unset native fields come back
	 * as their "any" or empty values.
	 */
	public void extractNetworkFilter(
		final InNetworkFilter.Builder builder)
	{
		Arguments.checkNotNull(builder, "builder");
		builder.setFlags(flags())
			  .setInterface(intf())
			  .setNetwork(network())
			  .setAddressVersion(addressVersion())
			  .setAddress(address());
	}

	/**
	 * Convenience form that fills a fresh builder and builds it.
	 */
	public InNetworkFilter extractNetworkFilter()
	{
		final InNetworkFilter.Builder builder = InNetworkFilter.Builder.newInstance();
		extractNetworkFilter(builder);
		return builder.build();
	}

	/**
	 * Used by the base class to create a new instance from a pointer reference.
	 */
	@Override
	protected JnaInOptions wrapImpl(final PointerByReference ptrByRef) { return new JnaInOptions(ptrByRef); }
}
