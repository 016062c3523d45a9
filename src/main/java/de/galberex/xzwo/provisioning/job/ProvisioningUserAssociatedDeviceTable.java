/*
 * Holds an immutable, key-sorted map of ProvisioningUserAssociatedDevice values, keyed by each
 * value's getDeviceId(), and converts it to and from a PbStore or a JSON array. Reading goes
 * through the Builder. restore and fromJson add each entry that decodes to a fresh Builder and
 * drop entries that fail. build() then ends in copyToTableImpl, which hands back the shared empty
 * instance when nothing was added. Writing goes through store, which emits one indexed sub-store
 * per device in ascending key order, and toString prints that output.
 */
package de.galberex.xzwo.provisioning.job;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.tables.PbBaseTreeTable;
import de.galberex.xzwo.in.InEui48Address;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

public final class ProvisioningUserAssociatedDeviceTable extends
		PbBaseTreeTable<InEui48Address, ProvisioningUserAssociatedDevice, ProvisioningUserAssociatedDeviceTable.Builder, ProvisioningUserAssociatedDeviceTable> {

	/**
	 * Shared result for every empty build, so all empty tables produced through copyToTableImpl
	 * are this one object.
	 */
	private static final ProvisioningUserAssociatedDeviceTable EMPTY_INSTANCE = new ProvisioningUserAssociatedDeviceTable(
			ImmutableSortedMap.<InEui48Address, ProvisioningUserAssociatedDevice> of());

	public static ProvisioningUserAssociatedDeviceTable getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Declared on an instance but never reads this table: the result depends only on the
	 * collection. It goes through the Builder so each key comes from extractKey.
	 */
	public ProvisioningUserAssociatedDeviceTable copyOf(final Collection<ProvisioningUserAssociatedDevice> collection) {
		return ProvisioningUserAssociatedDeviceTable.Builder.copyOf(collection).build();
	}

	public static ProvisioningUserAssociatedDeviceTable restore(final PbStore store) {
		return ProvisioningUserAssociatedDeviceTable.Builder.restore(store).build();
	}

	public static ProvisioningUserAssociatedDeviceTable fromJson(final JsonArray jsonArray) {
		return ProvisioningUserAssociatedDeviceTable.Builder.fromJson(jsonArray).build();
	}

	private ProvisioningUserAssociatedDeviceTable(final ImmutableSortedMap<InEui48Address, ProvisioningUserAssociatedDevice> table) {
		super(table);
	}

	/**
	 * The values of an ImmutableSortedMap iterate in key order, so sub-store i holds the device
	 * with the i-th smallest id. The table size is passed with every index to
	 * PbStoreAddress.fromIndex. An empty table yields a store with no sub-stores.
	 */
	public PbStore store(final PbStoreOptions storeOptions) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		int index = 0;
		for (final ProvisioningUserAssociatedDevice userData : this.table.values()) {
			storeBuilder.setStore(PbStoreAddress.fromIndex(index++, this.table.size()), userData.store(storeOptions));
		}

		return storeBuilder.build();
	}

	@Override
	public String toString() {
		// Uses PbStoreOptions.TO_STRING_INSTANCE, so the text reflects those store options rather
		// than whatever options a caller passes to store.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	/* BaseTable Functions */

	@Override
	protected ProvisioningUserAssociatedDeviceTable copyOfImpl(final ImmutableSortedMap<InEui48Address, ProvisioningUserAssociatedDevice> table) {
		return new ProvisioningUserAssociatedDeviceTable(table);
	}

	@Override
	protected ProvisioningUserAssociatedDeviceTable.Builder copyToBuilderImpl(final ImmutableSortedMap<InEui48Address, ProvisioningUserAssociatedDevice> table) {
		return new ProvisioningUserAssociatedDeviceTable.Builder(table);
	}

	/* Builder Classes */

	public static final class Builder
			extends
			PbBaseTreeTable.Builder<InEui48Address, ProvisioningUserAssociatedDevice, ProvisioningUserAssociatedDeviceTable, ProvisioningUserAssociatedDeviceTable.Builder> {

		public static ProvisioningUserAssociatedDeviceTable.Builder newInstance() {
			return new ProvisioningUserAssociatedDeviceTable.Builder();
		}

		public static ProvisioningUserAssociatedDeviceTable.Builder copyOf(
				final Collection<ProvisioningUserAssociatedDevice> collection) {
			return new ProvisioningUserAssociatedDeviceTable.Builder(collection);
		}

		public static ProvisioningUserAssociatedDeviceTable.Builder copyOf(final ProvisioningUserAssociatedDeviceTable table) {
			return new ProvisioningUserAssociatedDeviceTable.Builder(table);
		}

		public static ProvisioningUserAssociatedDeviceTable.Builder restore(final PbStore store) {
			// A sub-store whose device cannot be restored is dropped silently. For example, three
			// sub-stores where one throws PbRestorationException yield a two-entry builder. Any
			// other exception propagates.
			PbArguments.checkNotNull(store, "store");

			final ProvisioningUserAssociatedDeviceTable.Builder builder = ProvisioningUserAssociatedDeviceTable.Builder.newInstance();

			for (final PbStore subStore : store.stores()) {
				try {
					builder.add(ProvisioningUserAssociatedDevice.restore(subStore));
				} catch (final PbRestorationException e) {
					// Skip this key
				}
			}

			return builder;
		}

		public static ProvisioningUserAssociatedDeviceTable.Builder fromJson(final JsonArray jsonArray) {
			PbArguments.checkNotNull(jsonArray, "jsonArray");

			final ProvisioningUserAssociatedDeviceTable.Builder builder = ProvisioningUserAssociatedDeviceTable.Builder.newInstance();

			// Walks the array by index. Elements for which getObject is empty (not JSON objects)
			// are skipped, as are objects whose fromJson throws PbRestorationException.
			for (int i = 0; i < jsonArray.size(); i++) {
				final PbOptional<JsonObject> jsonObject = jsonArray.getObject(i);
				if (jsonObject.isPresent()) {
					try {
						builder.add(ProvisioningUserAssociatedDevice.fromJson(jsonObject.get()));
					} catch (final PbRestorationException e) {
						// Skip this key
					}
				}
			}

			return builder;
		}

		private Builder() {
			super();
		}

		private Builder(final Collection<ProvisioningUserAssociatedDevice> collection) {
			super(collection);
		}

		private Builder(final ProvisioningUserAssociatedDeviceTable table) {
			super(table);
		}

		private Builder(final ImmutableSortedMap<InEui48Address, ProvisioningUserAssociatedDevice> table) {
			super(table);
		}

		@Override
		protected InEui48Address extractKey(final ProvisioningUserAssociatedDevice value) {
			// Supplies the map key for every value the base builder adds, so devices with the same
			// getDeviceId() land on the same key. A null value is rejected here.
			PbArguments.checkNotNull(value, "value");

			return value.getDeviceId();
		}

		/* BaseTable.Builder Functions */

		@Override
		protected ProvisioningUserAssociatedDeviceTable.Builder copyOfImpl(
				final SortedMap<InEui48Address, ProvisioningUserAssociatedDevice> table) {
			// copyOfSorted keeps the ordering of the given SortedMap and gives the new builder an
			// immutable snapshot of it.
			return new ProvisioningUserAssociatedDeviceTable.Builder(ImmutableSortedMap.copyOfSorted(table));
		}

		@Override
		protected ProvisioningUserAssociatedDeviceTable copyToTableImpl(final TreeMap<InEui48Address, ProvisioningUserAssociatedDevice> table) {
			// An empty map maps to the shared singleton. Otherwise copyOfSorted copies the TreeMap
			// with its ordering, so later changes to the builder's TreeMap do not reach the built
			// table.
			PbArguments.checkNotNull(table, "table");

			if (table.isEmpty()) {
				return ProvisioningUserAssociatedDeviceTable.getEmptyInstance();
			} else {
				return new ProvisioningUserAssociatedDeviceTable(ImmutableSortedMap.copyOfSorted(table));
			}
		}

	}

}
