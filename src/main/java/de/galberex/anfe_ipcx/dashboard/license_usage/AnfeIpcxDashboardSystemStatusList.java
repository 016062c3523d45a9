/*
 * Holds an immutable, ordered list of AnfeIpcxDashboardSystemStatus values and converts it to and
 * from a PbStore array, with the nested Builder as its mutable counterpart. The factories of and
 * copyOf return one shared empty instance for empty input. Serialization walks the elements in
 * order and appends each element's own store. Restoring reads each sub-store back through the
 * element's restore method and drops any entry that throws. The Builder turns back into a list
 * through copyToListImpl, which goes through copyOf.
 */
package de.galberex.anfe_ipcx.dashboard.license_usage;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AnfeIpcxDashboardSystemStatusList
		extends PbBaseArrayList<AnfeIpcxDashboardSystemStatus, AnfeIpcxDashboardSystemStatusList.Builder, AnfeIpcxDashboardSystemStatusList>
		implements PbToStoreConvertible {

	/**
	 * Returned by getEmptyInstance and by the empty branches of of and copyOf, so an empty result
	 * allocates nothing new.
	 */
	private static final AnfeIpcxDashboardSystemStatusList EMPTY_INSTANCE = new AnfeIpcxDashboardSystemStatusList(ImmutableList.of());

	public static AnfeIpcxDashboardSystemStatusList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	public static AnfeIpcxDashboardSystemStatusList of(AnfeIpcxDashboardSystemStatus... elements) {
		// A null array fails here before its length is read; Guava's ImmutableList.copyOf also
		// rejects null elements, so every element passed in must be non-null.
		PbArguments.checkNotNull(elements, "elements");
		if (elements.length == 0) {
			return getEmptyInstance();
		}

		return new AnfeIpcxDashboardSystemStatusList(ImmutableList.copyOf(elements));
	}

	public static AnfeIpcxDashboardSystemStatusList copyOf(Collection<AnfeIpcxDashboardSystemStatus> collection) {
		PbArguments.checkNotNull(collection, "collection");
		if (collection.isEmpty()) {
			return getEmptyInstance();
		}

		return new AnfeIpcxDashboardSystemStatusList(ImmutableList.copyOf(collection));
	}

	public static AnfeIpcxDashboardSystemStatusList restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private AnfeIpcxDashboardSystemStatusList(ImmutableList<AnfeIpcxDashboardSystemStatus> list) {
		super(list);
	}

	@Override
	public PbStore store(PbStoreOptions options) {
		// Produces an array store with one sub-store per element, in list order, so two elements
		// give two sub-stores. An empty list gives an empty array store.
		PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
		for (AnfeIpcxDashboardSystemStatus element : list) {
			storeBuilder.appendStore(element.store(options));
		}

		return storeBuilder.build();
	}

	@Override
	public AnfeIpcxDashboardSystemStatus[] toArray() {
		return list.toArray(new AnfeIpcxDashboardSystemStatus[size()]);
	}

	@Override
	public String toString() {
		// Uses the options meant for string output, so the text follows the same per-element
		// layout as store.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	@Override
	protected AnfeIpcxDashboardSystemStatusList copyOfImpl(List<AnfeIpcxDashboardSystemStatus> list) {
		return new AnfeIpcxDashboardSystemStatusList(ImmutableList.copyOf(list));
	}

	@Override
	protected Builder copyToBuilderImpl(ImmutableList<AnfeIpcxDashboardSystemStatus> list) {
		return new Builder(list);
	}

	public static final class Builder
			extends PbBaseArrayList.Builder<AnfeIpcxDashboardSystemStatus, AnfeIpcxDashboardSystemStatusList, Builder> {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder newInstance(int initialCapacity) {
			return new Builder(initialCapacity);
		}

		public static Builder copyOf(Collection<AnfeIpcxDashboardSystemStatus> collection) {
			return new Builder(collection);
		}

		public static Builder copyOf(AnfeIpcxDashboardSystemStatusList source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			// Capacity is preset to store.length(), but entries that fail to restore are not
			// added. For example, three sub-stores with one malformed yield a builder of two
			// elements, and those two keep their relative order.
			Builder builder = newInstance(store.length());

			for (PbStore subStore : store.stores()) {
				try {
					builder.add(AnfeIpcxDashboardSystemStatus.restore(subStore));
				} catch (Exception e) {
					// Bad entry. Skip it.
					continue;
				}
			}

			return builder;
		}

		private Builder() {
		}

		private Builder(int initialCapacity) {
			super(initialCapacity);
		}

		private Builder(Collection<AnfeIpcxDashboardSystemStatus> collection) {
			super(collection);
		}

		private Builder(AnfeIpcxDashboardSystemStatusList source) {
			super(source);
		}

		@Override
		public AnfeIpcxDashboardSystemStatus[] toArray() {
			return list.toArray(new AnfeIpcxDashboardSystemStatus[size()]);
		}

		public PbStore store(PbStoreOptions options) {
			// Builds a fresh list on every call, so each call copies the builder's current
			// contents.
			return build().store(options);
		}

		@Override
		protected Builder copyOfImpl(List<AnfeIpcxDashboardSystemStatus> list) {
			// The List argument binds to the copyOf(Collection) overload, which gives a new
			// builder holding those elements.
			return copyOf(list);
		}

		@Override
		protected AnfeIpcxDashboardSystemStatusList copyToListImpl(ArrayList<AnfeIpcxDashboardSystemStatus> list) {
			// Going through copyOf means an empty builder list maps to the shared empty instance.
			return AnfeIpcxDashboardSystemStatusList.copyOf(list);
		}

	}

}
