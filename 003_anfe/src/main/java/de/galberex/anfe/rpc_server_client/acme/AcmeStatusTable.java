/*
 * Holds an immutable table of ACME status entries sorted by each entry's identifier, and converts
 * it to and from PbStore form. The Builder collects entries keyed by extractKey and builds either
 * the shared empty instance or a new table over an ImmutableSortedMap copy. A table turns back
 * into a Builder through copyToBuilderImpl. Restoring reads every sub-store as one entry and drops
 * any that fail, while storing writes the entries in key order under index addresses.
 */
package de.galberex.anfe.rpc_server_client.acme;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreFactory;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.base.Storable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.tables.PbBaseTreeTable;
import de.galberex.pb.PbIdentifier;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

public final class AcmeStatusTable
		extends
		PbBaseTreeTable<PbIdentifier, AcmeStatusTableEntry, AcmeStatusTable.Builder, AcmeStatusTable>
		implements Storable {

	public static final class Builder
			extends
			PbBaseTreeTable.Builder<PbIdentifier, AcmeStatusTableEntry, AcmeStatusTable, Builder> {

		public static AcmeStatusTable.Builder newInstance() {
			return new AcmeStatusTable.Builder();
		}

		public static AcmeStatusTable.Builder copyOf(
				final Collection<AcmeStatusTableEntry> collection) {
			return new AcmeStatusTable.Builder(collection);
		}

		public static AcmeStatusTable.Builder copyOf(final AcmeStatusTable table) {
			return new AcmeStatusTable.Builder(table);
		}

		/**
		 * Builds from every sub-store of the given store. A sub-store whose entry restoration
		 * throws PbRestorationException is skipped without error, so a store with three
		 * sub-stores, one of them malformed, yields a builder with two entries.
		 */
		public static AcmeStatusTable.Builder restore(final PbStore store,
				final PbRestoreOptions options) {
			PbArguments.checkNotNull(store, "store");
			final AcmeStatusTable.Builder builder = newInstance();
			for (final PbStore subStore : store.stores()) {
				AcmeStatusTableEntry record;
				try {
					record = AcmeStatusTableEntry.restore(subStore, options);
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

		private Builder(final Collection<AcmeStatusTableEntry> collection) {
			super(collection);
		}

		private Builder(final AcmeStatusTable table) {
			super(table);
		}

		private Builder(final ImmutableSortedMap<PbIdentifier, AcmeStatusTableEntry> table) {
			super(table);
		}

		/**
		 * Every entry is keyed by its identifier, which fixes both the table's sort order and the
		 * order in which store writes the entries.
		 */
		@Override
		protected PbIdentifier extractKey(final AcmeStatusTableEntry value) {
			PbArguments.checkNotNull(value, "value");
			return value.getIdentifier();
		}

		@Override
		protected AcmeStatusTable.Builder copyOfImpl(
				final SortedMap<PbIdentifier, AcmeStatusTableEntry> table) {
			return new AcmeStatusTable.Builder(ImmutableSortedMap.copyOfSorted(table));
		}

		/**
		 * An empty map yields the shared EMPTY_INSTANCE rather than a new object, so every empty
		 * table built through this method is the same instance.
		 */
		@Override
		protected AcmeStatusTable copyToTableImpl(
				final TreeMap<PbIdentifier, AcmeStatusTableEntry> table) {
			PbArguments.checkNotNull(table, "table");
			if (table.isEmpty()) {
				return getEmptyInstance();
			}
			return new AcmeStatusTable(ImmutableSortedMap.copyOfSorted(table));
		}

	}

	/**
	 * Lets generic restore code obtain tables through the static restore method, with the same
	 * skipping of unrestorable entries.
	 */
	public static final PbRestoreFactory<AcmeStatusTable> RESTORE_FACTORY = (final PbStore store,
			final PbRestoreOptions options) -> restore(store, options);

	public static AcmeStatusTable getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	public static AcmeStatusTable copyOf(final Collection<AcmeStatusTableEntry> collection) {
		return Builder.copyOf(collection).build();
	}

	public static AcmeStatusTable restore(final PbStore store, final PbRestoreOptions options) {
		return Builder.restore(store, options).build();
	}

	private static final AcmeStatusTable EMPTY_INSTANCE = new AcmeStatusTable(ImmutableSortedMap
			.of());

	private AcmeStatusTable(final ImmutableSortedMap<PbIdentifier, AcmeStatusTableEntry> table) {
		super(table);
	}

	/**
	 * Writes each entry's own store under an address built from its position and the table size,
	 * in ascending key order. For a table of three entries the addresses come from indexes 0, 1
	 * and 2, each with size 3.
	 */
	@Override
	public PbStore store(final PbStoreOptions options) {
		PbArguments.checkNotNull(options, "options");
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		int index = 0;
		for (final AcmeStatusTableEntry record : this.table.values()) {
			storeBuilder.setStore(PbStoreAddress.fromIndex(index++, this.table.size()),
					record.store(options));
		}
		return storeBuilder.build();
	}

	/**
	 * Renders the same indexed store form, using the to-string options instead of the caller's.
	 */
	@Override
	public String toString() {
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	@Override
	protected AcmeStatusTable copyOfImpl(
			final ImmutableSortedMap<PbIdentifier, AcmeStatusTableEntry> table) {
		return new AcmeStatusTable(table);
	}

	@Override
	protected AcmeStatusTable.Builder copyToBuilderImpl(
			final ImmutableSortedMap<PbIdentifier, AcmeStatusTableEntry> table) {
		return new AcmeStatusTable.Builder(table);
	}

}
