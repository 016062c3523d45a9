package de.galberex.anfe.backend.ui;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.anfe.backend.AnynodefeBackendName;
import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.tables.BaseTreeTable;
import de.galberex.xzwo.pb.PbIdentifier;

import java.util.Collection;
import java.util.Comparator;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Immutable table of BackendUiInfo keyed by the optional backend name and sorted by
 * Optional.compare. At most one entry can exist per name, including a single entry with no name.
 */
public final class BackendUiInfoTable
		extends
		BaseTreeTable<Optional<AnynodefeBackendName>, BackendUiInfo, BackendUiInfoTable.Builder, BackendUiInfoTable> {
	private static final Comparator<Optional<AnynodefeBackendName>> COMPARATOR = new Comparator<Optional<AnynodefeBackendName>>() {
		@Override
		public int compare(Optional<AnynodefeBackendName> o1, Optional<AnynodefeBackendName> o2) {
			return Optional.compare(o1, o2);
		}
	};

	/**
	 * Shared empty table; copyToTableImpl returns it for every empty build, so empty tables are
	 * the same instance.
	 */
	private static final BackendUiInfoTable EMPTY_INSTANCE = new BackendUiInfoTable(ImmutableSortedMap.<Optional<AnynodefeBackendName>, BackendUiInfo> of());

	public static BackendUiInfoTable getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	public static BackendUiInfoTable copyOf(Collection<BackendUiInfo> collection) {
		return Builder.copyOf(collection).build();
	}

	public static BackendUiInfoTable restore(Store store) {
		return Builder.restore(store).build();
	}

	private BackendUiInfoTable(ImmutableSortedMap<Optional<AnynodefeBackendName>, BackendUiInfo> table) {
		super(table);
	}

	public Store store() {
		final Store.Builder storeBuilder = Store.Builder.newInstance();

		int index = 0;
		for (final BackendUiInfo summary : table.values()) {
			// Entries are stored in key order, with the index and the total size used to build
			// each address. Restoring adds them back one by one, and the key comparator restores
			// the order, not the addresses.
			storeBuilder.setStore(StoreAddress.fromIndex(index++, table.size()), summary.store());
		}

		return storeBuilder.build();
	}

	/**
	 * Linear scan in name order, returning the first match. If several entries share an
	 * identifier, the one with the lowest name wins. Entries without an identifier never match.
	 */
	public Optional<BackendUiInfo> findBySystemIdentifier(PbIdentifier systemIdentifier) {
		for (final BackendUiInfo summary : table.values()) {
			if (summary.getSystemIdentifier().isPresent() && summary.getSystemIdentifier().get().equals(systemIdentifier)) {
				return Optional.of(summary);
			}
		}

		return Optional.empty();
	}

	@Override
	public String toString() {
		return store().toString();
	}

	@Override
	protected BackendUiInfoTable copyOfImpl(ImmutableSortedMap<Optional<AnynodefeBackendName>, BackendUiInfo> table) {
		return new BackendUiInfoTable(table);
	}

	@Override
	protected Builder copyToBuilderImpl(ImmutableSortedMap<Optional<AnynodefeBackendName>, BackendUiInfo> table) {
		return new Builder(table);
	}

	public static final class Builder
			extends
			BaseTreeTable.Builder<Optional<AnynodefeBackendName>, BackendUiInfo, BackendUiInfoTable, Builder> {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(Collection<BackendUiInfo> collection) {
			return new Builder(collection);
		}

		public static Builder copyOf(BackendUiInfoTable source) {
			return new Builder(source);
		}

		public static Builder restore(Store store) {
			Arguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			for (final Store subStore : store.stores()) {
				builder.add(BackendUiInfo.restore(subStore));
			}

			return builder;
		}

		private Builder() {
			super(COMPARATOR);
		}

		private Builder(Collection<BackendUiInfo> collection) {
			super(collection, COMPARATOR);
		}

		private Builder(BackendUiInfoTable source) {
			super(source, COMPARATOR);
		}

		private Builder(ImmutableSortedMap<Optional<AnynodefeBackendName>, BackendUiInfo> source) {
			super(source, COMPARATOR);
		}

		/**
		 * The key is taken from the value itself, so a table key always equals its entry's
		 * getName().
		 */
		@Override
		protected Optional<AnynodefeBackendName> extractKey(BackendUiInfo value) {
			Arguments.checkNotNull(value, "value");

			return value.getName();
		}

		@Override
		protected Builder copyOfImpl(SortedMap<Optional<AnynodefeBackendName>, BackendUiInfo> table) {
			return new Builder(ImmutableSortedMap.copyOfSorted(table));
		}

		@Override
		protected BackendUiInfoTable copyToTableImpl(TreeMap<Optional<AnynodefeBackendName>, BackendUiInfo> table) {
			Arguments.checkNotNull(table, "table");

			if (table.isEmpty()) {
				return BackendUiInfoTable.getEmptyInstance();
			}

			return new BackendUiInfoTable(ImmutableSortedMap.copyOfSorted(table));
		}
	}
}
