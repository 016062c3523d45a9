/*
 * Stores NetworkInterfaceAddressAssignmentConfig entries in an immutable sorted map keyed by each
 * entry's getXzwoName, with all construction going through the nested Builder on top of
 * PbBaseTreeTable. store() persists the table by writing each entry's own store at an index-based
 * address. restore() reads it back entry by entry. A builder that ends up empty yields one shared
 * empty instance. The queries walk the map values in key order, either to find an exact address
 * assignment or to collect every assigned address.
 */
package de.galberex.anfe.network_interface_configs;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.tables.PbBaseTreeTable;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

public final class NetworkInterfaceAddressAssignmentConfigTable
	extends
		PbBaseTreeTable<CsObjectRecordName,
		NetworkInterfaceAddressAssignmentConfig,
		NetworkInterfaceAddressAssignmentConfigTable.Builder,
		NetworkInterfaceAddressAssignmentConfigTable>
{

	/**
	 * Returned by getEmptyInstance and by copyToTableImpl for an empty map, so every empty table
	 * built through the Builder is this same object.
	 */
	private static final NetworkInterfaceAddressAssignmentConfigTable EMPTY_INSTANCE
		= new NetworkInterfaceAddressAssignmentConfigTable(ImmutableSortedMap.of());

	public static NetworkInterfaceAddressAssignmentConfigTable getEmptyInstance()
	{
		return EMPTY_INSTANCE;
	}

	/**
	 * Delegates to Builder.copyOf, so each entry's key comes from extractKey.
	 */
	public NetworkInterfaceAddressAssignmentConfigTable copyOf(
		final Collection<NetworkInterfaceAddressAssignmentConfig> collection)
	{
		return Builder.copyOf(collection).build();
	}

	public static NetworkInterfaceAddressAssignmentConfigTable restore(final PbStore store)
	{
		return Builder.restore(store).build();
	}

	private NetworkInterfaceAddressAssignmentConfigTable(
		final ImmutableSortedMap<CsObjectRecordName, NetworkInterfaceAddressAssignmentConfig> table)
	{
		super(table);
	}

	/**
	 * Indexes run from 0 to size-1 in key order. The table size is passed along so
	 * PbStoreAddress.fromIndex can form each address from both values.
	 */
	public PbStore store()
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		int index = 0;
		for (final NetworkInterfaceAddressAssignmentConfig entry : table.values()) {
			storeBuilder.setStore(PbStoreAddress.fromIndex(index++, table.size()),
				entry.store());
		}
		return storeBuilder.build();
	}

	public boolean containsAddress(final PbOptional<IpAddressAndPrefix> address)
	{
		PbArguments.checkNotNull(address, "address");
		for (final NetworkInterfaceAddressAssignmentConfig entry : table.values()) {
			if (address.equals(entry.getIpAddressAndPrefix())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Entries without an address are skipped, so the list can be shorter than the table. Order
	 * follows the key order, and equal addresses from different entries are all kept.
	 */
	public ImmutableList<IpAddressAndPrefix> getIpAddressAndPrefixList()
	{
		final ImmutableList.Builder<IpAddressAndPrefix> listBuilder = ImmutableList.builder();
		for (final NetworkInterfaceAddressAssignmentConfig entry : table.values()) {
			if (entry.getIpAddressAndPrefix().isPresent()) {
				listBuilder.add(entry.getIpAddressAndPrefix().get());
			}
		}
		return listBuilder.build();
	}

	@Override
	public String toString()
	{
		// Renders through store(), so the text shows the persisted form of every entry.
		return this.store().toString();
	}

	/**
	 * Base-class hook that wraps an already immutable map in a new table without copying it.
	 */
	@Override
	protected NetworkInterfaceAddressAssignmentConfigTable copyOfImpl(
		final ImmutableSortedMap<CsObjectRecordName, NetworkInterfaceAddressAssignmentConfig> table)
	{
		return new NetworkInterfaceAddressAssignmentConfigTable(table);
	}

	/**
	 * Base-class hook that seeds a new builder with the table's current map.
	 */
	@Override
	protected Builder copyToBuilderImpl(
		final ImmutableSortedMap<CsObjectRecordName, NetworkInterfaceAddressAssignmentConfig> table)
	{
		return new Builder(table);
	}

	/**
	 * Mutable counterpart used to assemble tables. Every public factory returns a builder, and
	 * build() produces the immutable table.
	 */
	public static final class Builder
		extends
			PbBaseTreeTable.Builder<CsObjectRecordName,
			NetworkInterfaceAddressAssignmentConfig,
			NetworkInterfaceAddressAssignmentConfigTable,
			Builder>
	{

		public static NetworkInterfaceAddressAssignmentConfigTable.Builder newInstance()
		{
			return new NetworkInterfaceAddressAssignmentConfigTable.Builder();
		}

		public static NetworkInterfaceAddressAssignmentConfigTable.Builder copyOf(
			final Collection<NetworkInterfaceAddressAssignmentConfig> collection)
		{
			return new NetworkInterfaceAddressAssignmentConfigTable.Builder(collection);
		}

		public static NetworkInterfaceAddressAssignmentConfigTable.Builder copyOf(
			final NetworkInterfaceAddressAssignmentConfigTable source)
		{
			return new NetworkInterfaceAddressAssignmentConfigTable.Builder(source);
		}

		/**
		 * Each sub-store is restored on its own, so one bad entry does not fail the whole table.
		 * Only PbRestorationException is caught; other exceptions propagate.
		 */
		public static NetworkInterfaceAddressAssignmentConfigTable.Builder restore(final PbStore store)
		{
			PbArguments.checkNotNull(store, "store");
			final NetworkInterfaceAddressAssignmentConfigTable.Builder builder = newInstance();
			for (final PbStore subStore : store.stores()) {
				try {
					builder.add(NetworkInterfaceAddressAssignmentConfig.restore(subStore));
				} catch (final PbRestorationException e) {
					// entries that cannot be restored are skipped
				}
			}
			return builder;
		}

		private Builder()
		{
			super();
		}

		private Builder(final Collection<NetworkInterfaceAddressAssignmentConfig> collection)
		{
			super(collection);
		}

		private Builder(final NetworkInterfaceAddressAssignmentConfigTable source)
		{
			super(source);
		}

		private Builder(final ImmutableSortedMap<CsObjectRecordName, NetworkInterfaceAddressAssignmentConfig> source)
		{
			super(source);
		}

		/**
		 * The key is the entry's getXzwoName, which fixes the table's sort order and the order
		 * store() writes entries in.
		 */
		@Override
		protected CsObjectRecordName extractKey(
			final NetworkInterfaceAddressAssignmentConfig value)
		{
			PbArguments.checkNotNull(value, "value");
			return value.getXzwoName();
		}

		@Override
		protected Builder copyOfImpl(
			final SortedMap<CsObjectRecordName, NetworkInterfaceAddressAssignmentConfig> table)
		{
			return new Builder(ImmutableSortedMap.copyOfSorted(table));
		}

		/**
		 * Copies the mutable TreeMap into an ImmutableSortedMap, so later changes to the builder
		 * do not reach the built table.
		 */
		@Override
		protected NetworkInterfaceAddressAssignmentConfigTable copyToTableImpl(
			final TreeMap<CsObjectRecordName, NetworkInterfaceAddressAssignmentConfig> table)
		{
			PbArguments.checkNotNull(table, "table");
			if (table.isEmpty()) {
				return NetworkInterfaceAddressAssignmentConfigTable.getEmptyInstance();
			} else {
				return new NetworkInterfaceAddressAssignmentConfigTable(ImmutableSortedMap
					.copyOfSorted(table));
			}
		}

	}

}
