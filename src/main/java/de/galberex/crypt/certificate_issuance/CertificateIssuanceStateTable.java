/*
 * Holds an immutable table of issuance-state entries sorted by key, where each entry is filed
 * under the key it reports through getKey, and converts the table to and from the PbStore format.
 * Tables are made through the nested Builder: copyOf and restore fill a builder and call build,
 * and copyToTableImpl turns the builder's sorted map into a table. store writes each entry's own
 * store under an index address in key order. restore reads the sub-stores back through the entry's
 * restore and drops any that fail.
 */
package de.galberex.crypt.certificate_issuance;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreFactory;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.tables.PbBaseTreeTable;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

public final class CertificateIssuanceStateTable extends
	PbBaseTreeTable<CertificateIssuanceKey, CertificateIssuanceStateTableEntry, CertificateIssuanceStateTable.Builder, CertificateIssuanceStateTable>
	implements PbToStoreConvertible {

	/**
	 * Lets generic restore code get this type; it only forwards to restore, so both paths give the
	 * same table.
	 */
	public static final PbRestoreFactory<CertificateIssuanceStateTable> RESTORE_FACTORY = (store, options) -> restore(store, options);

	/**
	 * Shared table for the empty case: copyToTableImpl returns it for any empty map, so empty
	 * tables made by a builder are this one instance.
	 */
	private static final CertificateIssuanceStateTable EMPTY_INSTANCE = new CertificateIssuanceStateTable(ImmutableSortedMap.of());

	public static CertificateIssuanceStateTable getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Goes through the builder so each entry is keyed by extractKey and sorted before the
	 * immutable map is made.
	 */
	public static CertificateIssuanceStateTable copyOf(final Collection<CertificateIssuanceStateTableEntry> collection) {
		return Builder.copyOf(collection).build();
	}

	/**
	 * Sub-stores that fail to restore are skipped without a report, so the table may hold fewer
	 * entries than the store has sub-stores.
	 */
	public static CertificateIssuanceStateTable restore(final PbStore store, final PbRestoreOptions options) {
		return Builder.restore(store, options).build();
	}

	/**
	 * Private, so tables come only from the factories, the builder and copyOfImpl, each passing an
	 * immutable sorted map.
	 */
	private CertificateIssuanceStateTable(final ImmutableSortedMap<CertificateIssuanceKey, CertificateIssuanceStateTableEntry> table) {
		super(table);
	}

	@Override
	public PbStore store(final PbStoreOptions options) {
		PbArguments.checkNotNull(options, "options");
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		int index = 0;
		// values() of the sorted map runs in key order, so indices follow key order: three entries
		// get indices 0, 1 and 2, each paired with size 3.
		for (final CertificateIssuanceStateTableEntry record : table.values()) {
			storeBuilder.setStore(PbStoreAddress.fromIndex(index++, table.size()), record.store(options));
		}
		return storeBuilder.build();
	}

	@Override
	public String toString() {
		// The text form is the store form under the to-string options, so it shows what store
		// would write.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	@Override
	protected CertificateIssuanceStateTable copyOfImpl(final ImmutableSortedMap<CertificateIssuanceKey, CertificateIssuanceStateTableEntry> table) {
		return new CertificateIssuanceStateTable(table);
	}

	@Override
	protected CertificateIssuanceStateTable.Builder copyToBuilderImpl(
		final ImmutableSortedMap<CertificateIssuanceKey, CertificateIssuanceStateTableEntry> table) {
		return new CertificateIssuanceStateTable.Builder(table);
	}

	/**
	 * Mutable collector for a table: the key of each added entry is read from the entry itself by
	 * extractKey, and build yields the immutable table.
	 */
	public final static class Builder
		extends PbBaseTreeTable.Builder<CertificateIssuanceKey, CertificateIssuanceStateTableEntry, CertificateIssuanceStateTable, CertificateIssuanceStateTable.Builder>
		implements PbToStoreConvertible {

		public static CertificateIssuanceStateTable.Builder newInstance() {
			return new CertificateIssuanceStateTable.Builder();
		}

		public static CertificateIssuanceStateTable.Builder copyOf(final Collection<CertificateIssuanceStateTableEntry> collection) {
			return new CertificateIssuanceStateTable.Builder(collection);
		}

		public static CertificateIssuanceStateTable.Builder copyOf(final CertificateIssuanceStateTable source) {
			return new CertificateIssuanceStateTable.Builder(source);
		}

		/**
		 * Only the store is checked for null; options go unchecked to each entry's restore.
		 * Catching PbRestorationException per sub-store means one bad entry loses only itself,
		 * while other exceptions still propagate.
		 */
		public static CertificateIssuanceStateTable.Builder restore(final PbStore store, final PbRestoreOptions options) {
			PbArguments.checkNotNull(store, "store");
			final CertificateIssuanceStateTable.Builder builder = newInstance();
			for (final PbStore subStore : store.stores()) {
				CertificateIssuanceStateTableEntry record;
				try {
					record = CertificateIssuanceStateTableEntry.restore(subStore, options);
				} catch (final PbRestorationException e) {
					continue;
				}
				builder.add(record);
			}
			return builder;
		}

		private Builder() {
			super();
		}

		private Builder(final Collection<CertificateIssuanceStateTableEntry> collection) {
			super(collection);
		}

		private Builder(final CertificateIssuanceStateTable source) {
			super(source);
		}

		private Builder(final ImmutableSortedMap<CertificateIssuanceKey, CertificateIssuanceStateTableEntry> source) {
			super(source);
		}

		@Override
		public PbStore store(final PbStoreOptions options) {
			// Builds a snapshot first, so the stored form matches what build would return at this
			// moment.
			return build().store(options);
		}

		@Override
		protected CertificateIssuanceKey extractKey(final CertificateIssuanceStateTableEntry value) {
			// Rejects a null entry before its key is read; the reported argument name is "value".
			PbArguments.checkNotNull(value, "value");
			return value.getKey();
		}

		@Override
		protected CertificateIssuanceStateTable.Builder copyOfImpl(final SortedMap<CertificateIssuanceKey, CertificateIssuanceStateTableEntry> table) {
			// copyOfSorted copies the entries and keeps the map's ordering, so later changes to
			// the caller's map do not reach the new builder.
			return new CertificateIssuanceStateTable.Builder(ImmutableSortedMap.copyOfSorted(table));
		}

		@Override
		protected CertificateIssuanceStateTable copyToTableImpl(final TreeMap<CertificateIssuanceKey, CertificateIssuanceStateTableEntry> table) {
			PbArguments.checkNotNull(table, "table");
			// An empty map yields the shared empty instance; any other is copied with its TreeMap
			// ordering into a new table.
			if (table.isEmpty())
				return CertificateIssuanceStateTable.getEmptyInstance();
			return new CertificateIssuanceStateTable(ImmutableSortedMap.copyOfSorted(table));
		}

	}

}
