/*
 * Holds an immutable set of active-session-count records, one per system user identifier, kept in
 * ascending key order, and converts it to and from a PbStore array. Tables are made only through
 * the nested Builder: copyOf, restore and RESTORE_FACTORY all fill a builder and then call
 * build(). The builder takes each record's key from extractKey. store() writes the records out in
 * key order, and restore reads that same array layout back. When a builder ends up empty, it hands
 * back the one shared empty instance instead of allocating a new table.
 */
package de.galberex.anfe_ipcx.active_sessions;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbRestoreFactory;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.tables.PbBaseTreeTable;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

public final class AnfeIpcxActiveSessionCountSystemsTable extends PbBaseTreeTable<PbIdentifier, AnfeIpcxActiveSessionCountSystemData, AnfeIpcxActiveSessionCountSystemsTable.Builder, AnfeIpcxActiveSessionCountSystemsTable> implements PbToStoreConvertible {
	// ===== families =====
	public static final PbRestoreFactory<AnfeIpcxActiveSessionCountSystemsTable> RESTORE_FACTORY = (store, options) -> restore(store, options);
	
	// ===== static fields =====
	private static final AnfeIpcxActiveSessionCountSystemsTable EMPTY_INSTANCE = new AnfeIpcxActiveSessionCountSystemsTable(ImmutableSortedMap.of());
	
	// ===== static constructors =====
	public static AnfeIpcxActiveSessionCountSystemsTable getEmptyInstance() {
		return EMPTY_INSTANCE;
	}
	
	public static AnfeIpcxActiveSessionCountSystemsTable copyOf(final Collection<AnfeIpcxActiveSessionCountSystemData> collection) {
		// Going through the builder keys every record by its system user identifier, in the same
		// way as records added one at a time.
		return AnfeIpcxActiveSessionCountSystemsTable.Builder.copyOf(collection).build();
	}
	
	public static AnfeIpcxActiveSessionCountSystemsTable restore(final PbStore store, final PbRestoreOptions options) {
		// Records whose conversion fails are dropped rather than failing the whole table; see
		// Builder.restore.
		return AnfeIpcxActiveSessionCountSystemsTable.Builder.restore(store, options).build();
	}
	
	// ===== constructors =====
	private AnfeIpcxActiveSessionCountSystemsTable(final ImmutableSortedMap<PbIdentifier, AnfeIpcxActiveSessionCountSystemData> table) {
		super(table);
	}
	
	// ===== public methods =====
	public PbStore store(final PbStoreOptions storeOptions) {
		// Each record becomes one element of an array store, in ImmutableSortedMap iteration
		// order, which is ascending key order.
		final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
		for (final AnfeIpcxActiveSessionCountSystemData record : table.values()) {
			storeBuilder.appendStore(record.store(storeOptions));
		}
		return storeBuilder.build();
	}
	
	// ===== overridden methods =====
	@Override
	public String toString() {
		// The text form is the store produced with the TO_STRING options, so it shows the same
		// array layout that store() writes.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}
	
	// ===== overridden implementations =====
	@SuppressWarnings("synthetic-access")
	@Override
	protected AnfeIpcxActiveSessionCountSystemsTable copyOfImpl(final ImmutableSortedMap<PbIdentifier, AnfeIpcxActiveSessionCountSystemData> table) {
		// This always builds a new instance and does not swap an empty map for EMPTY_INSTANCE.
		return new AnfeIpcxActiveSessionCountSystemsTable(table);
	}
	
	@Override
	protected AnfeIpcxActiveSessionCountSystemsTable.Builder copyToBuilderImpl(final ImmutableSortedMap<PbIdentifier, AnfeIpcxActiveSessionCountSystemData> table) {
		return new AnfeIpcxActiveSessionCountSystemsTable.Builder(table);
	}
	
	public static final class Builder extends PbBaseTreeTable.Builder<PbIdentifier, AnfeIpcxActiveSessionCountSystemData, AnfeIpcxActiveSessionCountSystemsTable, AnfeIpcxActiveSessionCountSystemsTable.Builder> {
		// ===== static constructors =====
		public static AnfeIpcxActiveSessionCountSystemsTable.Builder newInstance() {
			return new AnfeIpcxActiveSessionCountSystemsTable.Builder();
		}
		
		public static AnfeIpcxActiveSessionCountSystemsTable.Builder copyOf(final Collection<AnfeIpcxActiveSessionCountSystemData> collection) {
			return new AnfeIpcxActiveSessionCountSystemsTable.Builder(collection);
		}
		
		public static AnfeIpcxActiveSessionCountSystemsTable.Builder copyOf(final AnfeIpcxActiveSessionCountSystemsTable source) {
			return new AnfeIpcxActiveSessionCountSystemsTable.Builder(source);
		}
		
		public static AnfeIpcxActiveSessionCountSystemsTable.Builder restore(final PbStore store, final PbRestoreOptions options) {
			// A null store is rejected before any sub-store is read.
			PbArguments.checkNotNull(store, "store");
			final AnfeIpcxActiveSessionCountSystemsTable.Builder builder = newInstance();
			for (final PbStore subStore : store.stores()) {
				// 01: restore, skipping records that cannot be converted
				final AnfeIpcxActiveSessionCountSystemData record;
				// Only PbConversionException is caught: a sub-store that fails that way is skipped
				// and its error discarded, while any other exception from restore still
				// propagates.
				try {
					record = AnfeIpcxActiveSessionCountSystemData.restore(subStore);
				} catch (final PbConversionException e) {
					continue;
				}
				// 02: append
				builder.add(record);
			}
			return builder;
		}
		
		// ===== constructors =====
		private Builder() {
		}
		
		private Builder(final Collection<AnfeIpcxActiveSessionCountSystemData> collection) {
			super(collection);
		}
		
		private Builder(final AnfeIpcxActiveSessionCountSystemsTable source) {
			super(source);
		}
		
		private Builder(final ImmutableSortedMap<PbIdentifier, AnfeIpcxActiveSessionCountSystemData> source) {
			super(source);
		}
		
		// ===== overridden implementations =====
		@Override
		protected PbIdentifier extractKey(final AnfeIpcxActiveSessionCountSystemData value) {
			// The key is the record's system user identifier, so the sorted map holds at most one
			// record per identifier; a null record fails here before it is dereferenced.
			PbArguments.checkNotNull(value, "value");
			return value.getSystemUserIdentifier();
		}
		
		@SuppressWarnings("synthetic-access")
		@Override
		protected AnfeIpcxActiveSessionCountSystemsTable.Builder copyOfImpl(final SortedMap<PbIdentifier, AnfeIpcxActiveSessionCountSystemData> table) {
			// copyOfSorted keeps the source map's ordering while turning it into an immutable map
			// for the new builder.
			return new AnfeIpcxActiveSessionCountSystemsTable.Builder(ImmutableSortedMap.copyOfSorted(table));
		}
		
		@Override
		protected AnfeIpcxActiveSessionCountSystemsTable copyToTableImpl(final TreeMap<PbIdentifier, AnfeIpcxActiveSessionCountSystemData> table) {
			// An empty builder map yields the shared empty table; a non-empty one is copied, so
			// later changes to the builder's TreeMap do not reach the built table.
			PbArguments.checkNotNull(table, "table");
			if (table.isEmpty()) {
				return AnfeIpcxActiveSessionCountSystemsTable.getEmptyInstance();
			}
			// copy
			return new AnfeIpcxActiveSessionCountSystemsTable(ImmutableSortedMap.copyOfSorted(table));
		}
	}
}
