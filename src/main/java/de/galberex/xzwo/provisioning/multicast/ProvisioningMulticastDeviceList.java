/*
 * Immutable ordered list of ProvisioningMulticastDevice values that converts to and from a PbStore
 * holding one indexed sub-store per device. restore goes through the Builder and skips devices
 * that fail to restore. Building and the static copyOf both return the shared empty instance when
 * there are no elements. toString prints the store output.
 */
package de.galberex.xzwo.provisioning.multicast;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ProvisioningMulticastDeviceList extends
		PbBaseArrayList<ProvisioningMulticastDevice, ProvisioningMulticastDeviceList.Builder, ProvisioningMulticastDeviceList> {

	/**
	 * Shared result for every empty list produced by copyOf, and so for every empty Builder build.
	 */
	private static final ProvisioningMulticastDeviceList EMPTY_INSTANCE = new ProvisioningMulticastDeviceList(ImmutableList.<ProvisioningMulticastDevice> of());

	public static ProvisioningMulticastDeviceList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	public static ProvisioningMulticastDeviceList copyOf(final Collection<ProvisioningMulticastDevice> collection) {
		// An empty collection returns the singleton. Otherwise ImmutableList.copyOf takes a
		// snapshot in the collection's iteration order and rejects null elements.
		PbArguments.checkNotNull(collection, "collection");

		if (collection.isEmpty()) {
			return getEmptyInstance();
		} else {
			return new ProvisioningMulticastDeviceList(ImmutableList.copyOf(collection));
		}
	}

	public static ProvisioningMulticastDeviceList restore(final PbStore store) {
		return ProvisioningMulticastDeviceList.Builder.restore(store).build();
	}

	private ProvisioningMulticastDeviceList(final ImmutableList<ProvisioningMulticastDevice> list) {
		super(list);
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// Sub-stores follow list order. Each index is passed with the list size to
		// PbStoreAddress.fromIndex, so restore sees devices in the order they had here.
		int index = 0;
		for (final ProvisioningMulticastDevice multicastUnprovisioned : this.list) {
			storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), multicastUnprovisioned.store());
		}

		return storeBuilder.build();
	}

	/* Overridden Functions */

	@Override
	public ProvisioningMulticastDevice[] toArray() {
		// Returns a new array typed as ProvisioningMulticastDevice[] of exactly size() elements.
		return this.list.toArray(new ProvisioningMulticastDevice[size()]);
	}

	@Override
	public String toString() {
		return store().toString();
	}

	/* BaseList functions */

	@Override
	protected ProvisioningMulticastDeviceList copyOfImpl(final List<ProvisioningMulticastDevice> list) {
		return new ProvisioningMulticastDeviceList(ImmutableList.copyOf(list));
	}

	@Override
	protected ProvisioningMulticastDeviceList.Builder copyToBuilderImpl(final ImmutableList<ProvisioningMulticastDevice> list) {
		return new ProvisioningMulticastDeviceList.Builder(list);
	}

	/* Builder Classes */

	public static final class Builder
			extends
			PbBaseArrayList.Builder<ProvisioningMulticastDevice, ProvisioningMulticastDeviceList, ProvisioningMulticastDeviceList.Builder> {

		public static ProvisioningMulticastDeviceList.Builder newInstance() {
			return new ProvisioningMulticastDeviceList.Builder();
		}

		public static ProvisioningMulticastDeviceList.Builder newInstance(final int initialCapacity) {
			return new ProvisioningMulticastDeviceList.Builder(initialCapacity);
		}

		public static ProvisioningMulticastDeviceList.Builder copyOf(final Collection<ProvisioningMulticastDevice> collection) {
			return new ProvisioningMulticastDeviceList.Builder(collection);
		}

		public static ProvisioningMulticastDeviceList.Builder copyOf(final ProvisioningMulticastDeviceList list) {
			return new ProvisioningMulticastDeviceList.Builder(list);
		}

		public static ProvisioningMulticastDeviceList.Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			// The capacity equals the number of sub-stores, an upper bound on the final size.
			// Sub-stores whose device throws PbRestorationException are skipped, so for example
			// four sub-stores with one failure give three devices.
			final ProvisioningMulticastDeviceList.Builder builder = ProvisioningMulticastDeviceList.Builder.newInstance(store.stores().size());

			for (final PbStore subStore : store.stores()) {
				try {
					builder.add(ProvisioningMulticastDevice.restore(subStore));
				} catch (final PbRestorationException e) {
					// Skip this key
				}
			}

			return builder;
		}

		private Builder() {
			super();
		}

		private Builder(final int initialCapacity) {
			super(initialCapacity);
		}

		private Builder(final Collection<ProvisioningMulticastDevice> collection) {
			super(collection);
		}

		private Builder(final ProvisioningMulticastDeviceList list) {
			super(list);
		}

		/* Overridden Functions */

		@Override
		public ProvisioningMulticastDevice[] toArray() {
			// Same typed-array conversion as the list itself, applied to the builder's current
			// contents.
			return this.list.toArray(new ProvisioningMulticastDevice[size()]);
		}

		public PbStore store() {
			// Builds a list first, so the output matches what the built list would store.
			return build().store();
		}

		/* BaseList func */

		@Override
		protected ProvisioningMulticastDeviceList.Builder copyOfImpl(final List<ProvisioningMulticastDevice> list) {
			// Delegates to the static copyOf; a List is accepted as a Collection.
			return ProvisioningMulticastDeviceList.Builder.copyOf(list);
		}

		@Override
		protected ProvisioningMulticastDeviceList copyToListImpl(final ArrayList<ProvisioningMulticastDevice> list) {
			// Routes through the static copyOf, so an empty builder yields the shared empty
			// instance and a non-empty one an immutable snapshot that later builder changes do not
			// affect.
			return ProvisioningMulticastDeviceList.copyOf(list);
		}

	}

}
