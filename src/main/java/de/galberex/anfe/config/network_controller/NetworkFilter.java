/*
 * Holds four immutable criteria for choosing a network address and interface: an interface filter,
 * an address version, an address or network filter, and a set of flags. Filters come from the
 * mutable Builder, which starts from "any" defaults and can be copied from a filter, restored from
 * a PbStore or converted from an InNetworkFilter. store() writes the criteria to a PbStore under
 * the keys in Values and Stores, and restore reads the same keys back. findAddressAndInterface and
 * toXzwoBuilder turn the combined address-or-network field into separate network and address
 * arguments. Equality, hashing, ordering and toString all derive from the four fields, and the
 * Builder delegates these to a freshly built filter.
 */
package de.galberex.anfe.config.network_controller;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.InAddressFilter;
import de.galberex.in.InAddressVersion;
import de.galberex.xzwo.in.InAddressVersionFilter;
import de.galberex.in.InFlag;
import de.galberex.xzwo.in.InInterfaceIdentifierFilter;
import de.galberex.in.InNetwork;
import de.galberex.xzwo.in.InNetworkFilter;
import de.galberex.in.nw.InNwInterface;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;
import de.galberex.pb.PbFlagSet;

/**
 * Filter selecting an address and interface by interface, address version, address or network and flags.
 */
public final class NetworkFilter
	implements Comparable<NetworkFilter>
{

	/**
	 * Keys of the plain string entries; restoreUnknownOptions removes every constant here, so a
	 * key added to this enum is treated as known there without further changes.
	 */
	private enum Values implements PbStoreField
	{

		INTERFACE_FILTER("interfaceFilter"),
		ADDRESS_VERSION("addressVersion"),
		FLAGS("flags");

		private final PbStoreAddress address;

		Values(final String address)
		{
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress()
		{
			return this.address;
		}
	}

	/**
	 * Keys of nested stores, kept apart from Values because restoreUnknownOptions removes them
	 * with delStore instead of delValue.
	 */
	private enum Stores implements PbStoreField
	{

		ADDRESS_FILTER_AND_PREFIX("addressFilterAndPrefix");

		private final PbStoreAddress address;

		Stores(final String address)
		{
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress()
		{
			return this.address;
		}
	}

	public static final class Builder
	{

		public static Builder newInstance()
		{
			return new Builder();
		}

		public static Builder copyOf(final NetworkFilter source)
		{
			return new Builder(source);
		}

		/**
		 * If the source carries a network, its address and prefix length become the address filter
		 * and prefix, and the source's separate address filter is not read; only without a network
		 * is the address filter used.
		 */
		public static Builder fromXzwo(final InNetworkFilter networkFilter)
		{
			final Builder builder = Builder.newInstance();

			final IpAddressFilterAndPrefix addressFilterAndPrefix;
			if (networkFilter.getNetwork().isPresent())
				addressFilterAndPrefix = IpAddressFilterAndPrefix.newInstance(networkFilter.getNetwork().get().getAddress(), networkFilter.getNetwork().get().getPrefixLength());
			else
				addressFilterAndPrefix = IpAddressFilterAndPrefix.newInstance(networkFilter.getAddress());

			builder
				.setInterfaceFilter(networkFilter.getInterface())
				.setAddressVersion(networkFilter.getAddressVersion())
				.setAddressFilterAndPrefix(addressFilterAndPrefix)
				.setFlags(networkFilter.getFlags())
				.build();

			return builder;
		}

		/**
		 * Each entry is applied only when it is present or not "any"; otherwise the builder's
		 * default for that field stays, which matches store() leaving out "any" interface and
		 * version values.
		 */
		public static Builder restore(final PbStore store)
		{
			PbArguments.checkNotNull(store, "store");

			final Builder builder = Builder.newInstance();

			final InInterfaceIdentifierFilter interfaceFilter = InInterfaceIdentifierFilter.fromString(store.getValue(Values.INTERFACE_FILTER.getAddress()));
			if (!interfaceFilter.isAnyInterface())
				builder.setInterfaceFilter(interfaceFilter);

			final InAddressVersionFilter addressVersion = InAddressVersionFilter.fromString(store.getValue(Values.ADDRESS_VERSION.getAddress()));
			if (!addressVersion.isAnyAddressVersion())
				builder.setAddressVersion(addressVersion);

			// Without a nested store the field keeps the any-address default.
			final PbOptional<PbStore> addressFilterAndPrefixStore = store.getStore(Stores.ADDRESS_FILTER_AND_PREFIX.getAddress());
			if (addressFilterAndPrefixStore.isPresent())
				builder.setAddressFilterAndPrefix(IpAddressFilterAndPrefix.restore(addressFilterAndPrefixStore.get()));

			// Flags are set only when parsing yields a value; otherwise the empty default set
			// remains.
			final PbOptional<PbFlagSet<InFlag>> flags = PbFlagSet.parseOptional(store.getValue(Values.FLAGS.getAddress()), InFlag.values(), InFlag.class);
			if (flags.isPresent())
				builder.setFlags(flags.get());

			return builder;
		}

		/**
		 * With these defaults an unchanged builder builds a filter equal to DEFAULT_INSTANCE,
		 * which matches any interface, any version and any address with no flags.
		 */
		private InInterfaceIdentifierFilter interfaceFilter = InInterfaceIdentifierFilter.getAnyInterfaceInstance();
		private InAddressVersionFilter addressVersion = InAddressVersionFilter.getAnyVersionInstance();
		private IpAddressFilterAndPrefix addressFilterAndPrefix = IpAddressFilterAndPrefix.getAnyAddressInstance();
		private PbFlagSet<InFlag> flags = PbFlagSet.getEmptyInstance();

		private Builder()
		{
			// nothing to do
		}

		/**
		 * Takes over all four fields, so building without changes gives a filter equal to source.
		 */
		private Builder(final NetworkFilter source)
		{
			PbArguments.checkNotNull(source, "source");

			this.interfaceFilter = source.interfaceFilter;
			this.addressVersion = source.addressVersion;
			this.addressFilterAndPrefix = source.addressFilterAndPrefix;
			this.flags = source.flags;
		}

		public InInterfaceIdentifierFilter getInterfaceFilter()
		{
			return this.interfaceFilter;
		}

		public Builder setInterfaceFilter(final InInterfaceIdentifierFilter interfaceFilter)
		{
			PbArguments.checkNotNull(interfaceFilter, "interfaceFilter");

			this.interfaceFilter = interfaceFilter;
			return this;
		}

		/**
		 * Wraps the string via InInterfaceIdentifierFilter.newInstance and then goes through the
		 * checked overload.
		 */
		public Builder setInterfaceFilter(final String interfaceFilter)
		{
			return this.setInterfaceFilter(InInterfaceIdentifierFilter.newInstance(interfaceFilter));
		}

		public InAddressVersionFilter getAddressVersion()
		{
			return this.addressVersion;
		}

		public Builder setAddressVersion(final InAddressVersionFilter addressVersion)
		{
			PbArguments.checkNotNull(addressVersion, "addressVersion");

			this.addressVersion = addressVersion;
			return this;
		}

		public Builder setAddressVersion(final InAddressVersion addressVersion)
		{
			return this.setAddressVersion(InAddressVersionFilter.newInstance(addressVersion));
		}

		public IpAddressFilterAndPrefix getAddressFilterAndPrefix()
		{
			return this.addressFilterAndPrefix;
		}

		public Builder setAddressFilterAndPrefix(final IpAddressFilterAndPrefix addressFilterAndPrefix)
		{
			PbArguments.checkNotNull(addressFilterAndPrefix, "addressFilterAndPrefix");

			this.addressFilterAndPrefix = addressFilterAndPrefix;
			return this;
		}

		public Builder setAddressFilterAndPrefix(final InAddressFilter addressFilter)
		{
			return this.setAddressFilterAndPrefix(IpAddressFilterAndPrefix.newInstance(addressFilter));
		}

		public Builder setAddressFilterAndPrefix(final InAddress address)
		{
			return this.setAddressFilterAndPrefix(IpAddressFilterAndPrefix.newInstance(address));
		}

		/**
		 * Parses the string into an InAddress and passes it through the InAddress overload, so it
		 * ends up as an address filter with no prefix.
		 */
		public Builder setAddressFilterAndPrefix(final String address)
		{
			return this.setAddressFilterAndPrefix(InAddress.newInstance(address));
		}

		public PbFlagSet<InFlag> getFlags()
		{
			return this.flags;
		}

		public Builder setFlags(final PbFlagSet<InFlag> flags)
		{
			PbArguments.checkNotNull(flags, "flags");

			this.flags = flags;
			return this;
		}

		/**
		 * The signature needs at least one flag; to set an empty set, use the PbFlagSet overload.
		 */
		public Builder setFlags(final InFlag flag0, final InFlag... otherFlags)
		{
			PbArguments.checkNotNull(flag0, "flag0");
			PbArguments.checkNotNull(otherFlags, "otherFlags");

			return this.setFlags(PbFlagSet.of(flag0, otherFlags));
		}

		public NetworkFilter build()
		{
			return new NetworkFilter(this);
		}

		/**
		 * Builds a filter and stores it, so the builder's output matches store() of the built
		 * filter.
		 */
		public PbStore store()
		{
			return this.build().store();
		}

		public InNetworkFilter toXzwo()
		{
			return this.build().toXzwo();
		}

		/**
		 * Each call builds a new filter, so the hash follows the builder's current fields and
		 * changes when a setter is called; a builder used as a hash key must not be modified
		 * afterwards.
		 */
		@Override
		public int hashCode()
		{
			return this.build().hashCode();
		}

		/**
		 * Two builders are equal when the filters they would build are equal, whatever object they
		 * were started from.
		 */
		@Override
		public boolean equals(final Object obj)
		{
			if (this == obj)
				return true;
			if (!(obj instanceof Builder))
				return false;
			final Builder other = (Builder) obj;
			return this.build().equals(other.build());
		}

		@Override
		public String toString()
		{
			return this.build().toString();
		}
	}

	/**
	 * Built from a fresh builder, so it holds every default value.
	 */
	private static final NetworkFilter DEFAULT_INSTANCE = new NetworkFilter(Builder.newInstance());

	public static NetworkFilter getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	public static NetworkFilter restore(final PbStore store)
	{
		return Builder.restore(store).build();
	}

	/**
	 * Returns a copy of the store with every key this class reads removed, leaving only the
	 * entries that restore ignores.
	 */
	public static PbStore restoreUnknownOptions(final PbStore store)
	{
		PbArguments.checkNotNull(store, "store");

		final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

		// remove known options
		for (final PbStoreField field : Values.values())
			unknownOptionsBuilder.delValue(field.getAddress());
		// Nested stores are removed separately, because delValue only clears value entries.
		for (final PbStoreField field : Stores.values())
			unknownOptionsBuilder.delStore(field.getAddress());

		return unknownOptionsBuilder.build();
	}

	public static NetworkFilter fromXzwo(final InNetworkFilter xzwoOptions)
	{
		return Builder.fromXzwo(xzwoOptions).build();
	}

	private final InInterfaceIdentifierFilter interfaceFilter;
	private final InAddressVersionFilter addressVersion;
	private final IpAddressFilterAndPrefix addressFilterAndPrefix;
	private final PbFlagSet<InFlag> flags;

	/**
	 * Lazily computed by hashCode; 0 means not computed yet.
	 */
	private int hash;

	private NetworkFilter(final Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");

		this.interfaceFilter = builder.interfaceFilter;
		this.addressVersion = builder.addressVersion;
		this.addressFilterAndPrefix = builder.addressFilterAndPrefix;
		this.flags = builder.flags;
	}

	public InInterfaceIdentifierFilter getInterfaceFilter()
	{
		return this.interfaceFilter;
	}

	public InAddressVersionFilter getAddressVersion()
	{
		return this.addressVersion;
	}

	public IpAddressFilterAndPrefix getAddressFilterAndPrefix()
	{
		return this.addressFilterAndPrefix;
	}

	public PbFlagSet<InFlag> getFlags()
	{
		return this.flags;
	}

	/**
	 * If the address field forms a network, that network is passed and the address filter is
	 * widened to any; otherwise no network is passed and the stored address filter applies, so
	 * only one of the two narrows the search. The matching itself, including any use of the
	 * current address and primary interface, is done by the table.
	 */
	public InNwInterfaceTable.FindResult findAddressAndInterface(final PbOptional<InAddress> currentAddress, final PbOptional<InNwInterface> currentPrimaryInterface, final InNwInterfaceTable interfaces)
	{
		PbArguments.checkNotNull(interfaces, "interfaces");

		final PbOptional<InNetwork> inNetwork = this.addressFilterAndPrefix.asInNetwork();
		InAddressFilter addressFilter = InAddressFilter.getAnyAddressInstance();
		if (!inNetwork.isPresent())
			addressFilter = this.addressFilterAndPrefix.getAddress();

		return interfaces.findAddressAndInterface(this.flags, this.interfaceFilter, inNetwork, this.addressVersion, addressFilter, currentAddress, currentPrimaryInterface);
	}

	/**
	 * Interface and version are written only when they are not "any"; the address store and the
	 * flags are always written, so the output always contains these two entries.
	 */
	public PbStore store()
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		if (!this.interfaceFilter.isAnyInterface())
			storeBuilder.setValue(Values.INTERFACE_FILTER.getAddress(), this.interfaceFilter.get());

		if (!this.addressVersion.isAnyAddressVersion())
			storeBuilder.setValue(Values.ADDRESS_VERSION.getAddress(), this.addressVersion.get());

		storeBuilder.setStore(Stores.ADDRESS_FILTER_AND_PREFIX.getAddress(), this.addressFilterAndPrefix.store());

		// flags
		storeBuilder.setValue(Values.FLAGS.getAddress(), this.flags);

		return storeBuilder.build();
	}

	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}

	/**
	 * Splits the address field into network and address in the same way as
	 * findAddressAndInterface, so the converted filter and a direct search apply the same
	 * criteria.
	 */
	public InNetworkFilter.Builder toXzwoBuilder()
	{
		final PbOptional<InNetwork> inNetwork = this.addressFilterAndPrefix.asInNetwork();
		InAddressFilter addressFilter = InAddressFilter.getAnyAddressInstance();
		if (!inNetwork.isPresent())
			addressFilter = this.addressFilterAndPrefix.getAddress();

		final InNetworkFilter.Builder builder = InNetworkFilter.Builder.newInstance()
			.setInterface(this.interfaceFilter)
			.setAddressVersion(this.addressVersion)
			.setAddress(addressFilter)
			.setNetwork(inNetwork)
			.setFlags(this.flags);

		return builder;
	}

	public InNetworkFilter toXzwo()
	{
		return this.toXzwoBuilder().build();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// A hash that really computes to 0 is never cached and is recomputed on every call, with
		// the same result. For example, a filter whose fields combine to 0 repeats the four
		// multiplications each time.
		int result = this.hash;
		if (result == 0)
		{
			final int prime = 31;
			result = 1;
			result = prime * result + this.interfaceFilter.hashCode();
			result = prime * result + this.addressVersion.hashCode();
			result = prime * result + this.addressFilterAndPrefix.hashCode();
			result = prime * result + this.flags.hashCode();
			this.hash = result;
		} // else - cache hit
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj)
			return true;
		if (!(obj instanceof NetworkFilter))
			return false;
		final NetworkFilter other = (NetworkFilter) obj;
		// Shortcut that applies only when both hashes are already cached: different cached values
		// mean the fields differ, so the field comparisons are skipped.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash)
			return false;
		if (!this.interfaceFilter.equals(other.interfaceFilter))
			return false;
		if (!this.addressVersion.equals(other.addressVersion))
			return false;
		if (!this.addressFilterAndPrefix.equals(other.addressFilterAndPrefix))
			return false;
		if (!this.flags.equals(other.flags))
			return false;
		return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		// Renders the stored form, so "any" interface and version values do not appear in the
		// text.
		return this.store().toString();
	}

	@Override
	public int compareTo(final NetworkFilter other)
	{
		// Orders by interface filter, then version, then address filter and prefix, then flags,
		// the same fields that equals compares, so a comparison result of 0 matches equal fields.
		int result = this.interfaceFilter.compareTo(other.interfaceFilter);
		if (result != 0)
			return result;
		result = this.addressVersion.compareTo(other.addressVersion);
		if (result != 0)
			return result;
		result = this.addressFilterAndPrefix.compareTo(other.addressFilterAndPrefix);
		if (result != 0)
			return result;
		result = this.flags.compareTo(other.flags);
		if (result != 0)
			return result;
		return result;
	}
}
