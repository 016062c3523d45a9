/*
 * Immutable table of roles, keyed and sorted by their identifier, built on PbBaseTreeTable, which
 * calls back into the hooks here to extract keys and to create tables and builders. restore turns
 * each sub-store of a PbStore into a role and drops any sub-store that cannot be restored. store()
 * writes the roles back as sub-stores at index-based addresses in key order. Every empty table
 * produced by the builder is the single shared empty instance.
 */
package de.galberex.anfe.config.configuration_server;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.tables.PbBaseTreeTable;
import de.galberex.pb.PbIdentifier;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

/*
 * generation parameters:
 * class name-table: ConfigurationServerRoleTable
 * class name-element: ConfigurationServerRole
 * base-package-name: de.galberex.anfe.config.configuration_server
 */
public final class ConfigurationServerRoleTable
		extends PbBaseTreeTable<PbIdentifier, ConfigurationServerRole, ConfigurationServerRoleTable.Builder, ConfigurationServerRoleTable> {

	private static final ConfigurationServerRoleTable EMPTY_INSTANCE = new ConfigurationServerRoleTable(
			ImmutableSortedMap.of());

	public static ConfigurationServerRoleTable getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	public static ConfigurationServerRoleTable copyOf(final Collection<ConfigurationServerRole> collection) {
		return Builder.copyOf(collection).build();
	}

	/**
	 * Unlike the element restore, this declares no PbRestorationException, because invalid entries
	 * are skipped instead of failing.
	 */
	public static ConfigurationServerRoleTable restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	public static final class Builder
			extends PbBaseTreeTable.Builder<PbIdentifier, ConfigurationServerRole, ConfigurationServerRoleTable, Builder> {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final Collection<ConfigurationServerRole> collection) {
			return new Builder(collection);
		}

		public static Builder copyOf(final ConfigurationServerRoleTable source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			// Each sub-store is restored on its own, so one entry that lacks an identifier is lost
			// without failing the whole table.
			for (final PbStore subStore : store.stores()) {
				final ConfigurationServerRole element;
				try {
					element = ConfigurationServerRole.restore(subStore);
				} catch (final PbRestorationException e) {
					// Invalid values are ignored.
					continue;
				}
				builder.add(element);
			}
			return builder;
		}

		private Builder() {
		}

		private Builder(final Collection<ConfigurationServerRole> collection) {
			super(collection);
		}

		private Builder(final ConfigurationServerRoleTable source) {
			super(source);
		}

		private Builder(final ImmutableSortedMap<PbIdentifier, ConfigurationServerRole> source) {
			super(source);
		}

		/**
		 * Roles are keyed by identifier, so two roles with the same identifier map to the same
		 * key.
		 */
		@Override
		protected PbIdentifier extractKey(final ConfigurationServerRole value) {
			PbArguments.checkNotNull(value, "value");
			return value.getIdentifier();
		}

		@Override
		protected Builder copyOfImpl(final SortedMap<PbIdentifier, ConfigurationServerRole> table) {
			return new Builder(ImmutableSortedMap.copyOfSorted(table));
		}

		@Override
		protected ConfigurationServerRoleTable copyToTableImpl(
				final TreeMap<PbIdentifier, ConfigurationServerRole> table) {
			PbArguments.checkNotNull(table, "table");
			// Returning the shared instance avoids allocating a new map for each empty build.
			if (table.isEmpty()) {
				return getEmptyInstance();
			}
			return new ConfigurationServerRoleTable(ImmutableSortedMap.copyOfSorted(table));
		}

	}

	private ConfigurationServerRoleTable(final ImmutableSortedMap<PbIdentifier, ConfigurationServerRole> table) {
		super(table);
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// Indexes count up from zero in the map's sorted key order, and the table size is passed
		// along with each index to form the address.
		int index = 0;
		for (final ConfigurationServerRole value : table.values()) {
			storeBuilder.setStore(PbStoreAddress.fromIndex(index++, table.size()), value.store());
		}
		return storeBuilder.build();
	}

	@Override
	public String toString() {
		return store().toString();
	}

	@Override
	protected ConfigurationServerRoleTable copyOfImpl(
			final ImmutableSortedMap<PbIdentifier, ConfigurationServerRole> table) {
		return new ConfigurationServerRoleTable(table);
	}

	@Override
	protected Builder copyToBuilderImpl(final ImmutableSortedMap<PbIdentifier, ConfigurationServerRole> table) {
		return new Builder(table);
	}

}
