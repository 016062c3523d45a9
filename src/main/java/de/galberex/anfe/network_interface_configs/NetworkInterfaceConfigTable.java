package de.galberex.anfe.network_interface_configs;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.tables.PbBaseTreeTable;
import de.galberex.xzwo.cs.object.CsObjectTable;
import de.galberex.xzwo.in.nw.InNwStack;
import de.galberex.xzwo.pb.PbSortSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Container class for a collection of {@link NetworkInterfaceConfig} objects.
 * An {@link NetworkInterfaceConfig} object is considered to be unique if its interface identifier is unique.
 */
public final class NetworkInterfaceConfigTable
		extends
		PbBaseTreeTable<String, NetworkInterfaceConfig, NetworkInterfaceConfigTable.Builder, NetworkInterfaceConfigTable> {

	/**
	 * Shared by every empty build, so empty tables built from any source are the same instance and
	 * callers must not rely on identity to tell them apart.
	 */
	private static final NetworkInterfaceConfigTable EMPTY_INSTANCE = new NetworkInterfaceConfigTable(
			ImmutableSortedMap.of());

	/**
	 * @return an empty {@link NetworkInterfaceConfigTable}
	 */
	public static NetworkInterfaceConfigTable getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Instance method that ignores this table's contents; entries with the same interface
	 * identifier overwrite each other, so the result may hold fewer entries than the collection.
	 */
	public NetworkInterfaceConfigTable copyOf(Collection<NetworkInterfaceConfig> collection) {
		return NetworkInterfaceConfigTable.Builder.copyOf(collection).build();
	}

	/**
	 * Creates a new {@link NetworkInterfaceConfigTable} from persistent
	 * {@link Store}.
	 * 
	 * @param store
	 *            Persistent {@link Store}. Must not be <tt>null</tt>.
	 * @return {@link NetworkInterfaceConfigTable} containing the restored
	 *         {@link NetworkInterfaceConfig} objects. Must not be
	 *         <tt>null</tt>. Malformed {@link Store} entries are silently
	 *         ignored.
	 */
	public static NetworkInterfaceConfigTable restore(PbStore store) {
		// Skips entries that fail to restore instead of failing, so a partly damaged store yields
		// a smaller table rather than an exception.
		return Builder.restore(store).build();
	}

	/**
	 * Creates a new {@link NetworkInterfaceConfigTable} from the given xzwo
	 * {@link CsObjectTable.Builder}. {@link InNwStack} objects with an
	 * interface identifier are converted to {@link NetworkInterfaceConfig}
	 * objects; all {@link InNwStack} objects are removed from the
	 * {@link CsObjectTable.Builder}.
	 * 
	 * @param objectTable
	 *            {@link CsObjectTable.Builder}. The {@link InNwStack} objects
	 *            will be removed from it. May not be <tt>null</tt>.
	 * 
	 * @return {@link NetworkInterfaceConfigTable}. Must not be <tt>null</tt>.
	 */
	public static NetworkInterfaceConfigTable extractFrom(CsObjectTable.Builder objectTable) {
		// Mutates the argument: every InNwStack is cleared from it, including those without an
		// interface identifier, which are dropped and not carried into the result.
		return Builder.extractFrom(objectTable).build();
	}

	/**
	 * Constructor.
	 * 
	 * @param table
	 *            {@link ImmutableSortedMap} with key={@link String},
	 *            value={@link NetworkInterfaceConfig}. Must not be
	 *            <tt>null</tt>.
	 */
	private NetworkInterfaceConfigTable(ImmutableSortedMap<String, NetworkInterfaceConfig> table) {
		super(table);
	}

	/**
	 * Converts this {@link NetworkInterfaceConfigTable} to persistent
	 * {@link Store}.
	 * 
	 * @return {@link Store}. Must not be <tt>null</tt>.
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		int index = 0;

		// Iterates in key order of the sorted map, so index 0 is always the smallest interface
		// identifier and the stored order is stable across runs.
		for (NetworkInterfaceConfig entry : table.values()) {
			// The total size is passed with each index so StoreAddress can derive the address from
			// both; for a table of 3, indices 0, 1 and 2 are used with size 3.
			storeBuilder.setStore(PbStoreAddress.fromIndex(index++, table.size()), entry.store());
		}

		return storeBuilder.build();
	}

	public void insertInto(CsObjectTable.Builder objectTable, PbSortSet supportedSorts) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		PbArguments.checkNotNull(supportedSorts, "supportedSorts");

		// Each config may yield several InNwStack objects, the reverse of extractFrom grouping
		// stacks per identifier.
		for (NetworkInterfaceConfig config : table.values()) {
			objectTable.inNwStacks().addAll(config.toXzwo(supportedSorts));
		}
	}

	@Override
	public String toString() {
		// Builds the whole persistent store on every call, so the cost grows with table size.
		return store().toString();
	}

	@Override
	protected NetworkInterfaceConfigTable copyOfImpl(ImmutableSortedMap<String, NetworkInterfaceConfig> table) {
		return new NetworkInterfaceConfigTable(table);
	}

	@Override
	protected Builder copyToBuilderImpl(ImmutableSortedMap<String, NetworkInterfaceConfig> table) {
		return new Builder(table);
	}

	public static final class Builder
			extends
			PbBaseTreeTable.Builder<String, NetworkInterfaceConfig, NetworkInterfaceConfigTable, Builder> {

		/**
		 * Creates an empty instance.
		 * 
		 * @return {@link Builder}. Must not be <tt>null</tt>.
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * Creates a {@link Builder} containing the given set of elements. Any
		 * existing references with the same identifier will be overwritten.
		 * 
		 * @param collection
		 *            {@link Collection} of {@link NetworkInterfaceConfig}
		 *            objects. Must not be <tt>null</tt>.
		 * @return {@link Builder}
		 */
		public static Builder copyOf(Collection<NetworkInterfaceConfig> collection) {
			return new Builder(collection);
		}

		/**
		 * Creates a {@link Builder} containing the given elements.
		 * 
		 * @param source
		 *            {@link NetworkInterfaceConfigTable} object. Must not be
		 *            <tt>null</tt>.
		 * @return {@link Builder}. Must not be <tt>null</tt>.
		 */
		public static Builder copyOf(NetworkInterfaceConfigTable source) {
			return new Builder(source);
		}

		/**
		 * Creates a new {@link Builder} from persistent {@link Store}.
		 * 
		 * @param store
		 *            {@link Store}. Must not be <tt>null</tt>. Malformed
		 *            {@link Store} entries are silently ignored.
		 * @return {@link Builder}. Must not be <tt>null</tt>.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = Builder.newInstance();

			for (PbStore subStore : store.stores()) {
				try {
					// A later entry with an identifier already added replaces the earlier one.
					builder.add(NetworkInterfaceConfig.restore(subStore));
				} catch (PbRestorationException e) {
					// Ignore malformed entries.
				}
			}

			return builder;
		}

		/**
		 * Creates a new {@link Builder} from the given xzwo
		 * {@link CsObjectTable.Builder}. {@link InNwStack} objects with an
		 * interface identifier are converted to {@link NetworkInterfaceConfig}
		 * objects; all {@link InNwStack} objects are removed from the
		 * {@link CsObjectTable.Builder}.
		 * 
		 * @param objectTable
		 *            {@link CsObjectTable.Builder}. The {@link InNwStack}
		 *            objects will be removed from it. May not be <tt>null</tt>.
		 * 
		 * @return {@link Builder}. Must not be <tt>null</tt>.
		 */
		public static Builder extractFrom(CsObjectTable.Builder objectTable) {
			PbArguments.checkNotNull(objectTable, "objectTable");

			Builder builder = Builder.newInstance();

			Map<String, List<InNwStack>> interfaceMap = new HashMap<String, List<InNwStack>>();

			// Obtain all InNwStack objects and assort them by their
			// interface name.
			for (InNwStack xzwoObject : objectTable.inNwStacks()) {
				// Stacks without an identifier are skipped here but still removed by the clear
				// below, so they are lost after extraction.
				if (!xzwoObject.getConfig().getInterfaceIdentifier().isPresent()) {
					continue;
				}

				String identifier = xzwoObject.getConfig().getInterfaceIdentifier().get();

				// Groups all stacks sharing an identifier into one list; for example two stacks
				// for the same identifier become one list of 2 and later one config.
				if (interfaceMap.containsKey(identifier)) {
					interfaceMap.get(identifier).add(xzwoObject);
				}

				else {
					List<InNwStack> list = new ArrayList<InNwStack>();
					list.add(xzwoObject);
					interfaceMap.put(identifier, list);
				}
			}

			// Convert each list of InNwStack into an NetworkInterfaceConfig
			// object.
			for (Map.Entry<String, List<InNwStack>> entry : interfaceMap.entrySet()) {
				// HashMap iteration order is unspecified, but the builder keys by identifier, so
				// the resulting table order does not depend on it.
				builder.add(NetworkInterfaceConfig.fromXzwo(entry.getValue()));
			}

			// Delete InNwStack objects managed by this class.
			objectTable.inNwStacks().clear();

			return builder;
		}

		/**
		 * Private constructor.
		 */
		private Builder() {
		}

		/**
		 * Constructor.
		 * 
		 * @param collection
		 *            {@link Collection} of {@link NetworkInterfaceConfig}
		 *            objects. Must not be <tt>null</tt>.
		 */
		private Builder(Collection<NetworkInterfaceConfig> collection) {
			super(collection);
		}

		/**
		 * Constructor.
		 * 
		 * @param source
		 *            {@link NetworkInterfaceConfigTable}. Must not be <tt>null</tt>.
		 */
		private Builder(NetworkInterfaceConfigTable source) {
			super(source);
		}

		/**
		 * Internal constructor.
		 * 
		 * @param source
		 *            {@link ImmutableSortedMap} with key={@link String},
		 *            value={@link NetworkInterfaceConfig}. Must not be
		 *            <tt>null</tt>.
		 */
		private Builder(ImmutableSortedMap<String, NetworkInterfaceConfig> source) {
			super(source);
		}

		@Override
		protected String extractKey(NetworkInterfaceConfig value) {
			PbArguments.checkNotNull(value, "value");

			// The interface identifier is the table key, which is what makes configs unique in
			// this table.
			return value.getInterfaceIdentifier();
		}

		@Override
		protected Builder copyOfImpl(SortedMap<String, NetworkInterfaceConfig> table) {
			return new Builder(ImmutableSortedMap.copyOfSorted(table));
		}

		@Override
		protected NetworkInterfaceConfigTable copyToTableImpl(TreeMap<String, NetworkInterfaceConfig> table) {
			PbArguments.checkNotNull(table, "table");

			// Returns the shared empty instance instead of allocating a new empty table.
			if (table.isEmpty()) {
				return NetworkInterfaceConfigTable.getEmptyInstance();
			}

			return new NetworkInterfaceConfigTable(ImmutableSortedMap.copyOfSorted(table));
		}

	}
}
