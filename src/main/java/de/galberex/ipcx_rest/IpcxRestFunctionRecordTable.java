/*
 * Holds IpcxRestFunctionRecord values in an immutable sorted table keyed by each record's
 * function, built on PbBaseTreeTable. The Builder derives each key through extractKey and turns a
 * finished TreeMap into an immutable copy, returning the shared empty instance when nothing was
 * added. store writes the records as an array in ascending key order, each as its own nested
 * store, and toString prints that array. The protected copy overrides let the base class produce
 * tables and builders of this concrete type from its ImmutableSortedMap.
 */
package de.galberex.ipcx_rest;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.ipcx.IpcxFunction;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.tables.PbBaseTreeTable;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

public final class IpcxRestFunctionRecordTable
		extends
		PbBaseTreeTable<IpcxFunction, IpcxRestFunctionRecord, IpcxRestFunctionRecordTable.Builder, IpcxRestFunctionRecordTable>
		implements PbToStoreConvertible {

	/**
	 * Shared empty table that copyToTableImpl returns for every empty build, so all empty tables
	 * built that way are this one object.
	 */
	private static final IpcxRestFunctionRecordTable EMPTY_INSTANCE = new IpcxRestFunctionRecordTable(
			ImmutableSortedMap.<IpcxFunction, IpcxRestFunctionRecord>of());

	public static IpcxRestFunctionRecordTable getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Reads no state of this table; it builds a fresh table from the collection, keying each
	 * record by its function.
	 */
	public IpcxRestFunctionRecordTable copyOf(Collection<IpcxRestFunctionRecord> collection) {
		return Builder.copyOf(collection).build();
	}

	private IpcxRestFunctionRecordTable(ImmutableSortedMap<IpcxFunction, IpcxRestFunctionRecord> table) {
		super(table);
	}

	@Override
	public PbStore store(PbStoreOptions options) {
		// The values iterate in ascending key order, so the array order follows the ordering of
		// IpcxFunction, not the insertion order.
		final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
		for(IpcxRestFunctionRecord item : table.values()) {
			storeBuilder.appendStore(item.store(options));
		}
		return storeBuilder.build();
	}

	@Override
	public String toString() {
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	@Override
	protected IpcxRestFunctionRecordTable copyOfImpl(ImmutableSortedMap<IpcxFunction, IpcxRestFunctionRecord> table) {
		return new IpcxRestFunctionRecordTable(table);
	}

	@Override
	protected Builder copyToBuilderImpl(ImmutableSortedMap<IpcxFunction, IpcxRestFunctionRecord> table) {
		return new Builder(table);
	}

	public static final class Builder
			extends
			PbBaseTreeTable.Builder<IpcxFunction, IpcxRestFunctionRecord, IpcxRestFunctionRecordTable, Builder> {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(Collection<IpcxRestFunctionRecord> collection) {
			return new Builder(collection);
		}

		public static Builder copyOf(IpcxRestFunctionRecordTable source) {
			return new Builder(source);
		}

		private Builder() {
			super();
		}

		private Builder(Collection<IpcxRestFunctionRecord> collection) {
			super(collection);
		}

		private Builder(IpcxRestFunctionRecordTable source) {
			super(source);
		}

		private Builder(ImmutableSortedMap<IpcxFunction, IpcxRestFunctionRecord> source) {
			super(source);
		}

		@Override
		protected IpcxFunction extractKey(IpcxRestFunctionRecord value) {
			// A null record fails here, before getFunction could be called on it.
			PbArguments.checkNotNull(value, "value");
			return value.getFunction();
		}

		@Override
		protected Builder copyOfImpl(SortedMap<IpcxFunction, IpcxRestFunctionRecord> table) {
			// copyOfSorted keeps the source map's comparator, so the new builder sorts its keys in
			// the same way.
			return new Builder(ImmutableSortedMap.copyOfSorted(table));
		}

		@Override
		protected IpcxRestFunctionRecordTable copyToTableImpl(TreeMap<IpcxFunction, IpcxRestFunctionRecord> table) {
			PbArguments.checkNotNull(table, "table");
			// An empty build skips the copy and returns the shared empty instance.
			if(table.isEmpty()) {
				return IpcxRestFunctionRecordTable.getEmptyInstance();
			}
			// The TreeMap's entries are copied into the ImmutableSortedMap, so later changes to
			// that TreeMap do not reach the built table.
			return new IpcxRestFunctionRecordTable(ImmutableSortedMap.copyOfSorted(table));
		}

	}

}
