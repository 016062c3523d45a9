/*
 * Holds an immutable sorted table of MimeTypeExtensionMapping values keyed by each mapping's
 * extension, and converts it to and from a PbStore. Tables are made only through the nested
 * Builder: copyOf and restore fill a builder and call build, which ends in copyToTableImpl. store
 * writes each mapping's own store under an index address in ascending key order. Builder.restore
 * reads the child stores back, dropping any that fail to restore, so a partly broken store still
 * yields a table.
 */
package de.galberex.xzwo.http;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.tables.PbBaseTreeTable;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

public final class MimeTypeExtensionMappingTable extends
		PbBaseTreeTable<String, MimeTypeExtensionMapping, MimeTypeExtensionMappingTable.Builder, MimeTypeExtensionMappingTable> {

	/**
	 * Shared empty table, returned by copyToTableImpl whenever the builder holds no entries, so
	 * every empty table built through a builder is this one object.
	 */
	private final static MimeTypeExtensionMappingTable EMPTY_INSTANCE = new MimeTypeExtensionMappingTable(ImmutableSortedMap.of());

	public static MimeTypeExtensionMappingTable getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	public static MimeTypeExtensionMappingTable copyOf(final Collection<MimeTypeExtensionMapping> collection) {
		return Builder.copyOf(collection).build();
	}

	public static MimeTypeExtensionMappingTable restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	private MimeTypeExtensionMappingTable(final ImmutableSortedMap<String, MimeTypeExtensionMapping> table) {
		super(table);
	}

	public PbStore store() {
		final PbStore.Builder builder = PbStore.Builder.newInstance();
		// Indexes follow the sorted iteration of table.values(), so three mappings get indexes 0,
		// 1 and 2 in ascending extension order, each address also taking the total count.
		int i = 0;
		for (final MimeTypeExtensionMapping e : table.values())
			builder.setStore(PbStoreAddress.fromIndex(i++, table.size()), e.store());
		return builder.build();
	}

	/**
	 * Return store representation.
	 *
	 * @return store
	 */
	@Override
	public String toString() {
		// Builds a complete store on every call, so the cost grows with the number of mappings.
		return store().toString();
	}

	@Override
	protected MimeTypeExtensionMappingTable copyOfImpl(final ImmutableSortedMap<String, MimeTypeExtensionMapping> table) {
		return new MimeTypeExtensionMappingTable(table);
	}

	@Override
	protected Builder copyToBuilderImpl(final ImmutableSortedMap<String, MimeTypeExtensionMapping> table) {
		return new Builder(table);
	}

	public static final class Builder extends
			PbBaseTreeTable.Builder<String, MimeTypeExtensionMapping, MimeTypeExtensionMappingTable, MimeTypeExtensionMappingTable.Builder> {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final Collection<MimeTypeExtensionMapping> collection) {
			return new Builder(collection);
		}

		public static Builder copyOf(final MimeTypeExtensionMappingTable table) {
			return new Builder(table);
		}

		public static Builder restore(final PbStore store) {
			// A null store is rejected here; a store with no child stores leaves the builder
			// empty, and building it returns the shared empty instance.
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			for (final PbStore e : store.stores()) {
				MimeTypeExtensionMapping mapping = null;
				try {
					// A child whose restore throws PbRestorationException is skipped by the
					// continue, so one bad entry does not abort the rest and the builder never
					// sees a null mapping.
					mapping = MimeTypeExtensionMapping.restore(e);
				} catch (final PbRestorationException ex) {
					// ignore
					continue;
				}
				builder.add(mapping);
			}
			return builder;
		}

		private Builder() {
		}

		private Builder(final Collection<MimeTypeExtensionMapping> collection) {
			super(collection);
		}

		private Builder(final MimeTypeExtensionMappingTable table) {
			super(table);
		}

		private Builder(final ImmutableSortedMap<String, MimeTypeExtensionMapping> table) {
			super(table);
		}

		@Override
		protected String extractKey(final MimeTypeExtensionMapping value) {
			// The extension is the sort key of the table, and a null mapping is rejected before
			// getExtension is called on it.
			PbArguments.checkNotNull(value, "value");
			return value.getExtension();
		}

		@Override
		protected Builder copyOfImpl(final SortedMap<String, MimeTypeExtensionMapping> table) {
			return new Builder(ImmutableSortedMap.copyOfSorted(table));
		}

		@Override
		protected MimeTypeExtensionMappingTable copyToTableImpl(final TreeMap<String, MimeTypeExtensionMapping> table) {
			PbArguments.checkNotNull(table, "table");
			// Returning the shared instance for an empty map avoids allocating a new empty table
			// for each build.
			if (table.isEmpty())
				return getEmptyInstance();
			// The map is copied into an ImmutableSortedMap, so later changes to the builder's
			// TreeMap do not reach the built table.
			return new MimeTypeExtensionMappingTable(ImmutableSortedMap.copyOfSorted(table));
		}

	}

}
