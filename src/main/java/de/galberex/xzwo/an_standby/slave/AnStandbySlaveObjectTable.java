/*
 * Name-sorted, immutable table of AnStandbySlave records with a mutable Builder. The tree-table
 * base class keeps the map and calls back into copyOfImpl, copyToBuilderImpl, extractKey and
 * copyToTableImpl. store writes each record under an address taken from its name. Builder.restore
 * reads such stores back, skipping entries that are not stores or that fail to restore.
 * extractFrom and insertInto move records between this table and the anStandbySlaves section of a
 * CsObjectTable.Builder.
 */
package de.galberex.xzwo.an_standby.slave;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.tables.PbBaseTreeTable;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectTable;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

public final class AnStandbySlaveObjectTable
		extends
		PbBaseTreeTable<CsObjectRecordName, AnStandbySlave, AnStandbySlaveObjectTable.Builder, AnStandbySlaveObjectTable> {

	/**
	 * Shared empty table; copyToTableImpl returns this instance whenever a builder is empty.
	 */
	private static final AnStandbySlaveObjectTable EMPTY_INSTANCE = new AnStandbySlaveObjectTable(ImmutableSortedMap.of());

	public static AnStandbySlaveObjectTable getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Builds a new table from collection alone; the contents of the table it is called on play no
	 * part.
	 */
	public AnStandbySlaveObjectTable copyOf(final Collection<AnStandbySlave> collection) {
		return Builder.copyOf(collection).build();
	}

	public static AnStandbySlaveObjectTable restore(final PbStore store) {
		return Builder.restore(store).build();
	}

    public static AnStandbySlaveObjectTable extractFrom(final CsObjectTable.Builder objects) {
        return Builder.extractFrom(objects).build();
    }

	private AnStandbySlaveObjectTable(final ImmutableSortedMap<CsObjectRecordName, AnStandbySlave> table) {
		super(table);
	}

	public PbStore store(final boolean includeDefaults, final boolean includePrivateData, final CsConfigurationVariant variant) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// Each record is written as a nested store under its own name's address, with the three
		// flags passed through to the record's store.
		for (final AnStandbySlave licence : table.values()) {
			storeBuilder.setStore(licence.getName().asStoreAddress(), licence.store(includeDefaults, includePrivateData, variant));
		}
		return storeBuilder.build();
	}

	public void insertInto(final CsObjectTable.Builder objects) {
		PbArguments.checkNotNull(objects, "objects");
		// The section's whole contents are replaced by this table's records.
		objects.anStandbySlaves().replaceAll(this);
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		// Uses the compact form: no defaults, no private data and the XZWO variant.
		return store(false, false, CsConfigurationVariant.XZWO).toString();
	}

	/** {@inheritDoc} */
	@Override
	protected AnStandbySlaveObjectTable copyOfImpl(final ImmutableSortedMap<CsObjectRecordName, AnStandbySlave> table) {
		return new AnStandbySlaveObjectTable(table);
	}

	/** {@inheritDoc} */
	@Override
	protected AnStandbySlaveObjectTable.Builder copyToBuilderImpl(final ImmutableSortedMap<CsObjectRecordName, AnStandbySlave> table) {
		return new AnStandbySlaveObjectTable.Builder(table);
	}

	public static final class Builder
			extends
			PbBaseTreeTable.Builder<CsObjectRecordName, AnStandbySlave, AnStandbySlaveObjectTable, AnStandbySlaveObjectTable.Builder> {

		public static AnStandbySlaveObjectTable.Builder newInstance() {
			return new AnStandbySlaveObjectTable.Builder();
		}

		public static AnStandbySlaveObjectTable.Builder copyOf(final Collection<AnStandbySlave> collection) {
			return new AnStandbySlaveObjectTable.Builder(collection);
		}

		public static AnStandbySlaveObjectTable.Builder copyOf(final AnStandbySlaveObjectTable source) {
			return new AnStandbySlaveObjectTable.Builder(source);
		}

		public static AnStandbySlaveObjectTable.Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final AnStandbySlaveObjectTable.Builder builder = newInstance();
			// Only nested stores can be records, so plain value entries are skipped.
			for (final PbStore.Entry entry : store.entries()) {
				if (!entry.hasStore()) {
					continue;
				}

				final AnStandbySlave object;
				try {
					// The entry's address becomes the record name, and the generic record restore
					// with its type check decides whether the entry is an AnStandbySlave.
					object = AnStandbySlave.restore(CsObjectRecordName.newInstance(entry.getAddress()), entry.getStore());
				} catch (final PbRestorationException e) {
					// entries that cannot be restored are skipped
					continue;
				}

				// The record is keyed by its name through extractKey.
				builder.add(object);
			}

			return builder;
		}

		/**
		 * Moves the records rather than copying them. After the section is copied into the new
		 * builder it is cleared, so a second call on the same objects builder gives an empty
		 * table.
		 */
		public static AnStandbySlaveObjectTable.Builder extractFrom(final CsObjectTable.Builder objects) {
            PbArguments.checkNotNull(objects, "objects");

            final AnStandbySlaveObjectTable.Builder builder = newInstance();
            for (final AnStandbySlave licence : objects.anStandbySlaves()) {
                builder.add(licence);
            }

            objects.anStandbySlaves().clear();

            return builder;
        }

		private Builder() {
		}

		private Builder(final Collection<AnStandbySlave> collection) {
			super(collection);
		}

		private Builder(final AnStandbySlaveObjectTable source) {
			super(source);
		}

		private Builder(final ImmutableSortedMap<CsObjectRecordName, AnStandbySlave> source) {
			super(source);
		}

		/** {@inheritDoc} */
		@Override
		protected CsObjectRecordName extractKey(final AnStandbySlave value) {
			// The record name is the key, so the table is sorted by name.
			PbArguments.checkNotNull(value, "value");
			return value.getName();
		}

		/** {@inheritDoc} */
		@Override
		protected AnStandbySlaveObjectTable.Builder copyOfImpl(final SortedMap<CsObjectRecordName, AnStandbySlave> table) {
			return new AnStandbySlaveObjectTable.Builder(ImmutableSortedMap.copyOfSorted(table));
		}

		/** {@inheritDoc} */
		@Override
		protected AnStandbySlaveObjectTable copyToTableImpl(final TreeMap<CsObjectRecordName, AnStandbySlave> table) {
			PbArguments.checkNotNull(table, "table");

			// An empty map yields the shared empty instance; otherwise a sorted immutable copy is
			// taken, so later changes to the builder do not reach the built table.
			return table.isEmpty() ? AnStandbySlaveObjectTable.getEmptyInstance() : new AnStandbySlaveObjectTable(ImmutableSortedMap.copyOfSorted(table));
		}
	}
}
