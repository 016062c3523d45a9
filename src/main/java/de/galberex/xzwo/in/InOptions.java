/*
 * Immutable set of options for choosing a local address and network interface: flags plus
 * interface, network, address-version and address filters, nested DNS, TCP and UDP options, and a
 * store of entries it does not recognise. Instances are made only through Builder, from scratch,
 * from an existing instance or from a PbStore. store(boolean) writes the values back to a PbStore
 * and restore(PbStore) reads them. Entries restore cannot place in a field are carried in
 * unknownOptions and merged back on store, so they survive a round trip. findAddressAndInterface
 * passes the filters to an InNwInterfaceTable, which does the actual selection.
 */
package de.galberex.xzwo.in;

import de.galberex.xzwo.in.dns.InDnsOptions;
import de.galberex.in.nw.InNwInterface;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;
import de.galberex.in.tcp.InTcpOptions;
import de.galberex.xzwo.in.udp.InUdpOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.in.InAddressVersion;
import de.galberex.in.InFlag;
import de.galberex.in.InNetwork;

public final class InOptions
{
	//utilities & accessors

	private static final InOptions DEFAULT_INSTANCE = new InOptions(Builder.newInstance());

	/**
	 * Shared instance built from a fresh Builder: empty flags, "any" filters, no network, default
	 * nested options and an empty unknown store.
	 */
	public static InOptions getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	/**
	 * Restores an instance from the given store.
	 * 
	 * @see #store(boolean)
	 */
	public static InOptions restore(PbStore store)
	{
		// Delegates to Builder.restore, so unknown entries are kept exactly as they are there.
		return Builder.restore(store).build();
	}

	/**
	 * Fallback handed to PbDefaultable.orDefault in store(boolean) when the DNS options are unset;
	 * the TCP and UDP variants below are used the same way.
	 */
	public static InDnsOptions getDnsOptionsDefault()
	{
		return InDnsOptions.getDefaultInstance();
	}

	public static InTcpOptions getTcpOptionsDefault()
	{
		return InTcpOptions.getDefaultInstance();
	}

	public static InUdpOptions getUdpOptionsDefault()
	{
		return InUdpOptions.getDefaultInstance();
	}

	//construction & initialisation

	private InOptions(Builder builder)
	{
		// Every field is copied from the builder as is, so changing the builder afterwards does
		// not alter this instance.
		PbArguments.checkNotNull(builder, "builder");

		this.flags = builder.flags;
		this.intf = builder.intf;
		this.network = builder.network;
		this.addressVersion = builder.addressVersion;
		this.address = builder.address;
		this.dnsOptions = builder.dnsOptions;
		this.tcpOptions = builder.tcpOptions;
		this.udpOptions = builder.udpOptions;
		this.unknownOptions = builder.unknownOptions;
	}

	//fields

	private final PbFlagSet<InFlag> flags;
	/**
	 * Filter value objects; an "any" state means no restriction, and store(boolean) leaves such
	 * fields out.
	 */
	private final InInterfaceIdentifierFilter intf;
	private final PbOptional<InNetwork> network;
	private final InAddressVersionFilter addressVersion;
	private final InAddressFilter address;
	/**
	 * Default state means "not set here", not a concrete value; store(boolean) writes it only when
	 * includeDefaults is true.
	 */
	private final PbDefaultable<InDnsOptions> dnsOptions;
	private final PbDefaultable<InTcpOptions> tcpOptions;
	private final PbDefaultable<InUdpOptions> udpOptions;
	/**
	 * Everything from a restored store that matched no known key, including unknown entries inside
	 * the nested DNS, TCP and UDP stores.
	 */
	private final PbStore unknownOptions;

	/**
	 * Store keys for the plain values; Builder.restore also iterates these to remove known keys
	 * from the unknown-options copy, so a new value needs an entry here.
	 */
	private enum Values implements PbStoreField
	{
		FLAGS("flags"),
		INTERFACE("interface"),
		NETWORK("network"),
		ADDRESS_VERSION("addressVersion"),
		ADDRESS("address");

		private final PbStoreAddress address;

		private Values(String address)
		{
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress()
		{
			return address;
		}
	}

	/**
	 * Store keys for the nested sub-stores, removed with delStore in Builder.restore for the same
	 * reason as Values.
	 */
	private enum Stores implements PbStoreField
	{
		DNS_OPTIONS("dnsOptions"),
		TCP_OPTIONS("tcpOptions"),
		UDP_OPTIONS("udpOptions");

		private final PbStoreAddress address;

		private Stores(String address)
		{
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress()
		{
			return address;
		}
	}

	//accessors

	public PbFlagSet<InFlag> getFlags()
	{
		return flags;
	}

	public InInterfaceIdentifierFilter getInterface()
	{
		return intf;
	}

	public PbOptional<InNetwork> getNetwork()
	{
		return network;
	}

	public InAddressVersionFilter getAddressVersion()
	{
		return addressVersion;
	}

	public InAddressFilter getAddress()
	{
		return address;
	}

	public PbDefaultable<InDnsOptions> getDnsOptions()
	{
		return dnsOptions;
	}

	public PbDefaultable<InTcpOptions> getTcpOptions()
	{
		return tcpOptions;
	}

	public PbDefaultable<InUdpOptions> getUdpOptions()
	{
		return udpOptions;
	}

	public PbStore getUnknownOptions()
	{
		return unknownOptions;
	}

	//policy logic

	public InNwInterfaceTable.FindResult findAddressAndInterface(
		PbOptional<InAddress> currentAddress,
		PbOptional<InNwInterface> currentPrimaryInterface,
		InNwInterfaceTable interfaces)
	{
		PbArguments.checkNotNull(interfaces, "interfaces");

		// The interface table does the matching; this object only supplies its current filters
		// together with the caller's current address and primary interface.
		return interfaces.findAddressAndInterface(
				flags,
				intf,
				network,
				addressVersion,
				address,
				currentAddress,
				currentPrimaryInterface);
	}

	//persistence

	public PbStore store(boolean includeDefaults)
	{
		// Builds a fresh store on each call; nothing is cached.
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// Flags are written even when the set is empty, while the filters below are written only
		// when they restrict something.
		storeBuilder.setValue(Values.FLAGS.getAddress(), flags);
		if (!intf.isAnyInterface())
		{
			storeBuilder.setValue(Values.INTERFACE.getAddress(), intf.get());
		}
		if (network.isPresent())
		{
			storeBuilder.setValue(Values.NETWORK.getAddress(),
				network.get());
		}
		if (!addressVersion.isAnyAddressVersion())
		{
			storeBuilder.setValue(Values.ADDRESS_VERSION.getAddress(), addressVersion.get());
		}
		if (!address.isAnyAddress())
		{
			storeBuilder.setValue(Values.ADDRESS.getAddress(), address.get());
		}

		// With includeDefaults, an unset DNS entry is written as the contents of
		// InDnsOptions.getDefaultInstance(), and includeDefaults is passed down to the nested
		// store call.
		if (!dnsOptions.isDefault() || includeDefaults)
		{
			storeBuilder.setStore(
				Stores.DNS_OPTIONS.getAddress(),
				dnsOptions.orDefault(getDnsOptionsDefault()).store(includeDefaults));
		}

		if (!tcpOptions.isDefault() || includeDefaults)
		{
			storeBuilder.setStore(
				Stores.TCP_OPTIONS.getAddress(),
				tcpOptions.orDefault(getTcpOptionsDefault()).store(includeDefaults));
		}

		if (!udpOptions.isDefault() || includeDefaults)
		{
			storeBuilder.setStore(
				Stores.UDP_OPTIONS.getAddress(),
				udpOptions.orDefault(getUdpOptionsDefault()).store());
		}

		// Merged last so the unknown entries, including those kept under the nested option keys,
		// appear in the same output store as the known values.
		storeBuilder.merge(unknownOptions, true);

		return storeBuilder.build();
	}

	public Builder newBuilder()
	{
		// Copies every field, including unknownOptions, so a modified builder still keeps
		// unrecognised entries.
		return Builder.copyOf(this);
	}

	//cached hash code, 0 means not yet computed

	private int hash;

	@Override
	public int hashCode()
	{
		// Lazily computed and cached; a result that happens to be 0 is simply recomputed on each
		// call, and since all fields are final the cached value stays valid.
		int result = hash;
		if (result == 0)
		{
			final int prime = 31;
			result = 1;
			result = prime * result + flags.hashCode();
			result = prime * result + intf.hashCode();
			result = prime * result + network.hashCode();
			result = prime * result + addressVersion.hashCode();
			result = prime * result + address.hashCode();
			result = prime * result + dnsOptions.hashCode();
			result = prime * result + tcpOptions.hashCode();
			result = prime * result + udpOptions.hashCode();
			result = prime * result + unknownOptions.hashCode();
			// The write is not synchronised, but concurrent callers would each compute and store
			// the same value.
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		// instanceof also rejects null; the class is final, so no subclass can break symmetry.
		if (!(obj instanceof InOptions)) return false;

		InOptions other = (InOptions) obj;

		//fast test for non-equality if possible

		if (hash != 0 && other.hash != 0 &&
			hash != other.hash)
		{
			// Taken only when both hashes are already cached and differ, since equal objects must
			// have equal hash codes; an uncached hash of 0 falls through to the full comparison.
			return false;
		}

		//effective test for equality

		if (!flags.equals(other.flags)) return false;
		// Compares every field that hashCode uses, unknownOptions included.
		if (!intf.equals(other.intf)) return false;
		if (!network.equals(other.network)) return false;
		if (!addressVersion.equals(other.addressVersion)) return false;
		if (!address.equals(other.address)) return false;
		if (!dnsOptions.equals(other.dnsOptions)) return false;
		if (!tcpOptions.equals(other.tcpOptions)) return false;
		if (!udpOptions.equals(other.udpOptions)) return false;
		if (!unknownOptions.equals(other.unknownOptions)) return false;

		return true;
	}

	@Override
	public String toString()
	{
		// Uses store(false), so defaults and "any" filters are left out of the text.
		return store(false).toString();
	}

	/**
	 * Mutable, unsynchronised builder; every setter rejects null and returns this so calls can be
	 * chained.
	 */
	public static final class Builder
	{
		//utilities & accessors

		public static Builder newInstance()
		{
			return new Builder();
		}

		public static Builder copyOf(InOptions source)
		{
			return new Builder(source);
		}

		/**
		 * Creates a builder from the given store.
		 * 
		 * @see #store(boolean)
		 */
		public static Builder restore(PbStore store)
		{
			PbArguments.checkNotNull(store, "store");

			// Starts with every field at the defaults given below; only values found and
			// restricting in the store overwrite them.
			Builder builder = newInstance();

			//everything not handled below is kept as unknown options
			PbStore.Builder unknownOptionsBuilder = store.newBuilder();

			// Removes known keys from a full copy of the input, leaving only unrecognised entries;
			// nested unknown entries are added back further down.
			for (PbStoreField field : Values.values())
			{
				unknownOptionsBuilder.delValue(field.getAddress());
			}
			for (PbStoreField field : Stores.values())
			{
				unknownOptionsBuilder.delStore(field.getAddress());
			}

			// A missing or unparsable flags value leaves the builder's empty flag set.
			PbOptional<PbFlagSet<InFlag>> flags =
				PbFlagSet.parseOptional(
					store.getValue(Values.FLAGS.getAddress()),
					InFlag.values(), InFlag.class);
			if (flags.isPresent())
			{
				builder.setFlags(flags.get());
			}

			// A result of "any" is not set explicitly, which leaves the default any-interface
			// filter in place.
			InInterfaceIdentifierFilter intf =
				InInterfaceIdentifierFilter.fromString(
					store.getValue(Values.INTERFACE.getAddress()));
			if (!intf.isAnyInterface())
			{
				builder.setInterface(intf);
			}

			// Wrapped as an optional by setNetwork(PbOptional), so the builder holds it directly.
			PbOptional<InNetwork> network = InNetwork.fromString(
				store.getValue(Values.NETWORK.getAddress()));
			if (network.isPresent())
			{
				builder.setNetwork(network);
			}

			InAddressVersionFilter addressVersion =
				InAddressVersionFilter.fromString(store.getValue(Values.ADDRESS_VERSION.getAddress()));
			if (!addressVersion.isAnyAddressVersion())
			{
				builder.setAddressVersion(addressVersion);
			}

			InAddressFilter address =
				InAddressFilter.fromString(store.getValue(Values.ADDRESS.getAddress()));
			if (!address.isAnyAddress())
			{
				builder.setAddress(address);
			}

			// A present sub-store becomes an explicitly set DNS option, even if its content equals
			// the defaults.
			PbOptional<PbStore> dnsOptionsStore = store.getStore(Stores.DNS_OPTIONS.getAddress());
			if (dnsOptionsStore.isPresent())
			{
				InDnsOptions dnsOptions =
					InDnsOptions.restore(dnsOptionsStore.get());

				builder.setDnsOptions(dnsOptions);

				// Unknown entries inside the nested store are kept under the same key as the
				// sub-store, so store(boolean) can merge them back into that sub-store.
				PbStore dnsOptionsUnknownOptionsStore =
					InDnsOptions.restoreUnknownOptions(dnsOptionsStore.get());

				// An empty nested result adds nothing, so no empty sub-store is left in the
				// unknown options.
				if (!dnsOptionsUnknownOptionsStore.isEmpty())
				{
					unknownOptionsBuilder.setStore(
						Stores.DNS_OPTIONS.getAddress(),
						dnsOptionsUnknownOptionsStore);
				}
			}

			PbOptional<PbStore> tcpOptionsStore = store.getStore(Stores.TCP_OPTIONS.getAddress());
			if (tcpOptionsStore.isPresent())
			{
				InTcpOptions tcpOptions =
					InTcpOptions.restore(tcpOptionsStore.get());

				builder.setTcpOptions(tcpOptions);

				PbStore tcpOptionsUnknownOptionsStore =
					InTcpOptions.restoreUnknownOptions(tcpOptionsStore.get());

				if (!tcpOptionsUnknownOptionsStore.isEmpty())
				{
					unknownOptionsBuilder.setStore(
						Stores.TCP_OPTIONS.getAddress(),
						tcpOptionsUnknownOptionsStore);
				}
			}

			PbOptional<PbStore> udpOptionsStore = store.getStore(Stores.UDP_OPTIONS.getAddress());
			if (udpOptionsStore.isPresent())
			{
				InUdpOptions udpOptions =
					InUdpOptions.restore(udpOptionsStore.get());

				builder.setUdpOptions(udpOptions);

				PbStore udpOptionsUnknownOptionsStore =
					InUdpOptions.restoreUnknownOptions(udpOptionsStore.get());

				if (!udpOptionsUnknownOptionsStore.isEmpty())
				{
					unknownOptionsBuilder.setStore(
						Stores.UDP_OPTIONS.getAddress(),
						udpOptionsUnknownOptionsStore);
				}
			}

			// Always replaces unknownOptions; a store containing only known keys gives an empty
			// unknown store.
			builder.setUnknownOptions(unknownOptionsBuilder.build());

			return builder;
		}

		//construction & initialisation

		private Builder()
		{
		}

		private Builder(InOptions source)
		{
			PbArguments.checkNotNull(source, "source");

			// Copies references only; the field objects are shared between the source and this
			// builder.
			this.flags = source.flags;
			this.intf = source.intf;
			this.network = source.network;
			this.addressVersion = source.addressVersion;
			this.address = source.address;
			this.dnsOptions = source.dnsOptions;
			this.tcpOptions = source.tcpOptions;
			this.udpOptions = source.udpOptions;
			this.unknownOptions = source.unknownOptions;
		}

		//fields

		private PbFlagSet<InFlag> flags = PbFlagSet.getEmptyInstance();
		/**
		 * These defaults match what store(boolean) omits, so a restore followed by store(false)
		 * leaves out the same fields.
		 */
		private InInterfaceIdentifierFilter intf = InInterfaceIdentifierFilter.getAnyInterfaceInstance();
		private PbOptional<InNetwork> network = PbOptional.empty();
		private InAddressVersionFilter addressVersion = InAddressVersionFilter.getAnyVersionInstance();
		private InAddressFilter address = InAddressFilter.getAnyAddressInstance();
		private PbDefaultable<InDnsOptions> dnsOptions = PbDefaultable.getDefault();
		private PbDefaultable<InTcpOptions> tcpOptions = PbDefaultable.getDefault();
		private PbDefaultable<InUdpOptions> udpOptions = PbDefaultable.getDefault();
		private PbStore unknownOptions = PbStore.getEmptyInstance();

		//accessors

		public PbFlagSet<InFlag> getFlags()
		{
			return flags;
		}

		public Builder setFlags(PbFlagSet<InFlag> flags)
		{
			PbArguments.checkNotNull(flags, "flags");

			this.flags = flags;

			return this;
		}

		public Builder setFlags(InFlag flag0, InFlag... otherFlags)
		{
			PbArguments.checkNotNull(flag0, "flag0");
			PbArguments.checkNotNull(otherFlags, "otherFlags");

			// The varargs form cannot express an empty set; use setFlags(PbFlagSet) for that.
			return setFlags(PbFlagSet.of(flag0, otherFlags));
		}

		public InInterfaceIdentifierFilter getInterface()
		{
			return intf;
		}

		public Builder setInterface(InInterfaceIdentifierFilter intf)
		{
			PbArguments.checkNotNull(intf, "intf");

			this.intf = intf;

			return this;
		}

		public Builder setInterface(String intf)
		{
			// String form converted through InInterfaceIdentifierFilter.newInstance before the
			// usual null check.
			return setInterface(InInterfaceIdentifierFilter.newInstance(intf));
		}

		public PbOptional<InNetwork> getNetwork()
		{
			return network;
		}

		public Builder setNetwork(PbOptional<InNetwork> network)
		{
			PbArguments.checkNotNull(network, "network");

			this.network = network;

			return this;
		}

		public Builder setNetwork(InNetwork network)
		{
			// Wraps in a present optional; to clear the network pass PbOptional.empty() to the
			// other overload.
			return setNetwork(PbOptional.of(network));
		}

		public InAddressVersionFilter getAddressVersion()
		{
			return addressVersion;
		}

		public Builder setAddressVersion(InAddressVersionFilter addressVersion)
		{
			PbArguments.checkNotNull(addressVersion, "addressVersion");

			this.addressVersion = addressVersion;

			return this;
		}

		public Builder setAddressVersion(InAddressVersion addressVersion)
		{
			return setAddressVersion(InAddressVersionFilter.newInstance(addressVersion));
		}

		public InAddressFilter getAddress()
		{
			return address;
		}

		public Builder setAddress(InAddressFilter address)
		{
			PbArguments.checkNotNull(address, "address");

			this.address = address;

			return this;
		}

		public Builder setAddress(InAddress address)
		{
			return setAddress(InAddressFilter.newInstance(address));
		}

		public Builder setAddress(String address)
		{
			// Two conversions: text to InAddress, then InAddress to a single-address filter.
			return setAddress(InAddress.newInstance(address));
		}

		public PbDefaultable<InDnsOptions> getDnsOptions()
		{
			return dnsOptions;
		}

		public Builder setDnsOptions(PbDefaultable<InDnsOptions> dnsOptions)
		{
			PbArguments.checkNotNull(dnsOptions, "dnsOptions");

			this.dnsOptions = dnsOptions;

			return this;
		}

		public Builder setDnsOptions(InDnsOptions dnsOptions)
		{
			// Marks the DNS options as explicitly set, so store(false) writes them even if they
			// equal the defaults.
			return setDnsOptions(PbDefaultable.of(dnsOptions));
		}

		public PbDefaultable<InTcpOptions> getTcpOptions()
		{
			return tcpOptions;
		}

		public Builder setTcpOptions(PbDefaultable<InTcpOptions> tcpOptions)
		{
			PbArguments.checkNotNull(tcpOptions, "tcpOptions");

			this.tcpOptions = tcpOptions;

			return this;
		}

		public Builder setTcpOptions(InTcpOptions tcpOptions)
		{
			return setTcpOptions(PbDefaultable.of(tcpOptions));
		}

		public PbDefaultable<InUdpOptions> getUdpOptions()
		{
			return udpOptions;
		}

		public Builder setUdpOptions(PbDefaultable<InUdpOptions> udpOptions)
		{
			PbArguments.checkNotNull(udpOptions, "udpOptions");

			this.udpOptions = udpOptions;

			return this;
		}

		public Builder setUdpOptions(InUdpOptions udpOptions)
		{
			return setUdpOptions(PbDefaultable.of(udpOptions));
		}

		public PbStore getUnknownOptions()
		{
			return unknownOptions;
		}

		public Builder setUnknownOptions(PbStore unknownOptions)
		{
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");

			this.unknownOptions = unknownOptions;

			return this;
		}

		//policy logic

		public InNwInterfaceTable.FindResult findAddressAndInterface(
			PbOptional<InAddress> currentAddress,
			PbOptional<InNwInterface> currentPrimaryInterface,
			InNwInterfaceTable interfaces)
		{
			// Works on the builder's current values without building an InOptions first.
			PbArguments.checkNotNull(interfaces, "interfaces");

			return interfaces.findAddressAndInterface(
					flags,
					intf,
					network,
					addressVersion,
					address,
					currentAddress,
					currentPrimaryInterface);
		}

		//build

		public InOptions build()
		{
			// The builder stays usable; later setter calls do not affect instances already built.
			return new InOptions(this);
		}

		//delegation

		public PbStore store(boolean includeDefaults)
		{
			// Builds a throwaway instance on each call, as hashCode, equals and toString below
			// also do.
			return build().store(includeDefaults);
		}

		@Override
		public int hashCode()
		{
			// Not cached, because the builder's fields can change between calls.
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj) return true;
			if (!(obj instanceof Builder)) return false;

			Builder other = (Builder) obj;

			// Two builders are equal when the options they would build are equal at this moment.
			return build().equals(other.build());
		}

		@Override
		public String toString()
		{
			// Same text as the built instance, with defaults omitted.
			return build().toString();
		}
	}
}
