/*
 * Immutable sorted table of BackendUiInfo entries, keyed by each entry's optional name and ordered
 * by PbOptional.compare. PbBaseTreeTable holds the map, while this class and its Builder supply
 * the comparator, key extraction and the conversions between immutable tables and builders.
 * store() writes every entry as a sub-store at an index-based address in key order, and
 * Builder.restore adds each sub-store back as an entry. findBySystemIdentifier does a linear scan
 * of the entries.
 */
package de.galberex.anfe.backend.ui;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.anfe.backend.AnynodefeBackendName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.tables.PbBaseTreeTable;
import de.galberex.pb.PbIdentifier;

import java.util.Collection;
import java.util.Comparator;
import java.util.SortedMap;
import java.util.TreeMap;

public final class BackendUiInfoTable
		extends
		PbBaseTreeTable<PbOptional<AnynodefeBackendName>, BackendUiInfo, BackendUiInfoTable.Builder, BackendUiInfoTable> {
	/**
	 * Delegates to PbOptional.compare; this ordering also fixes the order in which store() numbers
	 * the entries.
	 */
	private static final Comparator<PbOptional<AnynodefeBackendName>> COMPARATOR = new Comparator<PbOptional<AnynodefeBackendName>>() {
		@Override
		public int compare(PbOptional<AnynodefeBackendName> o1, PbOptional<AnynodefeBackendName> o2) {
			return PbOptional.compare(o1, o2);
		}
	};

	/**
	 * Shared empty table, also returned by the Builder whenever it has no entries.
	 */
	private static final BackendUiInfoTable EMPTY_INSTANCE = new BackendUiInfoTable(ImmutableSortedMap.<PbOptional<AnynodefeBackendName>, BackendUiInfo> of());

	public static BackendUiInfoTable getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	public static BackendUiInfoTable copyOf(Collection<BackendUiInfo> collection) {
		return Builder.copyOf(collection).build();
	}

	public static BackendUiInfoTable restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private BackendUiInfoTable(ImmutableSortedMap<PbOptional<AnynodefeBackendName>, BackendUiInfo> table) {
		super(table);
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// Each entry's address is derived from its position in key order and the total size, so
		// the first entry is at index 0 and the last at size minus 1.
		int index = 0;
		for (final BackendUiInfo summary : table.values()) {
			storeBuilder.setStore(PbStoreAddress.fromIndex(index++, table.size()), summary.store());
		}

		return storeBuilder.build();
	}

	/**
	 * Walks entries in key order and returns the first whose system identifier is present and
	 * equal to the argument; entries without an identifier never match, and the result is empty if
	 * nothing matches.
	 */
	public PbOptional<BackendUiInfo> findBySystemIdentifier(PbIdentifier systemIdentifier) {
		for (final BackendUiInfo summary : table.values()) {
			if (summary.getSystemIdentifier().isPresent() && summary.getSystemIdentifier().get().equals(systemIdentifier)) {
				return PbOptional.of(summary);
			}
		}

		return PbOptional.empty();
	}

	@Override
	public String toString() {
		return store().toString();
	}

	@Override
	protected BackendUiInfoTable copyOfImpl(ImmutableSortedMap<PbOptional<AnynodefeBackendName>, BackendUiInfo> table) {
		return new BackendUiInfoTable(table);
	}

	@Override
	protected Builder copyToBuilderImpl(ImmutableSortedMap<PbOptional<AnynodefeBackendName>, BackendUiInfo> table) {
		return new Builder(table);
	}

	public static final class Builder
			extends
			PbBaseTreeTable.Builder<PbOptional<AnynodefeBackendName>, BackendUiInfo, BackendUiInfoTable, Builder> {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(Collection<BackendUiInfo> collection) {
			return new Builder(collection);
		}

		public static Builder copyOf(BackendUiInfoTable source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			// Each sub-store is restored as a BackendUiInfo and added under its name.
			for (final PbStore subStore : store.stores()) {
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

		private Builder(ImmutableSortedMap<PbOptional<AnynodefeBackendName>, BackendUiInfo> source) {
			super(source, COMPARATOR);
		}

		/**
		 * The key is the entry's name, so two entries with the same name, or two with no name,
		 * share one key.
		 */
		@Override
		protected PbOptional<AnynodefeBackendName> extractKey(BackendUiInfo value) {
			PbArguments.checkNotNull(value, "value");

			return value.getName();
		}

		@Override
		protected Builder copyOfImpl(SortedMap<PbOptional<AnynodefeBackendName>, BackendUiInfo> table) {
			// Takes an immutable sorted copy so the new builder does not share the caller's
			// mutable map.
			return new Builder(ImmutableSortedMap.copyOfSorted(table));
		}

		@Override
		protected BackendUiInfoTable copyToTableImpl(TreeMap<PbOptional<AnynodefeBackendName>, BackendUiInfo> table) {
			PbArguments.checkNotNull(table, "table");

			// An empty builder returns the shared empty instance instead of allocating a new
			// table.
			if (table.isEmpty()) {
				return BackendUiInfoTable.getEmptyInstance();
			}

			return new BackendUiInfoTable(ImmutableSortedMap.copyOfSorted(table));
		}
	}
}
