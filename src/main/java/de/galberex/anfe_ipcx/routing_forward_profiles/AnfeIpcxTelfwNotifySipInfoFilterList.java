/*
 * An immutable list of filter entries backed by a Guava ImmutableList, plus a mutable Builder for
 * it. Factory methods return one shared empty instance whenever there are no elements. store()
 * turns the list into an array-shaped PbStore with one sub-store per element. Builder.restore
 * reads such a store back in the same order. The base class turns lists into builders and back
 * through the protected *Impl hooks.
 */
package de.galberex.anfe_ipcx.routing_forward_profiles;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AnfeIpcxTelfwNotifySipInfoFilterList extends PbBaseArrayList<AnfeIpcxTelfwNotifySipInfoFilter, AnfeIpcxTelfwNotifySipInfoFilterList.Builder, AnfeIpcxTelfwNotifySipInfoFilterList> {
	/**
	 * Returned by of() and copyOf() for empty input, so every empty list they produce is this same
	 * object.
	 */
	private static final AnfeIpcxTelfwNotifySipInfoFilterList EMPTY_INSTANCE = new AnfeIpcxTelfwNotifySipInfoFilterList(ImmutableList.<AnfeIpcxTelfwNotifySipInfoFilter>of());

	public static AnfeIpcxTelfwNotifySipInfoFilterList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	public static AnfeIpcxTelfwNotifySipInfoFilterList of(AnfeIpcxTelfwNotifySipInfoFilter... elements) {
		PbArguments.checkNotNull(elements, "elements");

		// A zero-length varargs call never allocates. Guava's copyOf below rejects null elements
		// with a NullPointerException.
		if (elements.length == 0) {
			return getEmptyInstance();
		}

		return new AnfeIpcxTelfwNotifySipInfoFilterList(ImmutableList.<AnfeIpcxTelfwNotifySipInfoFilter>copyOf(elements));
	}

	public static AnfeIpcxTelfwNotifySipInfoFilterList copyOf(Collection<AnfeIpcxTelfwNotifySipInfoFilter> collection) {
		PbArguments.checkNotNull(collection, "collection");

		if (collection.isEmpty()) {
			return getEmptyInstance();
		}

		return new AnfeIpcxTelfwNotifySipInfoFilterList(ImmutableList.<AnfeIpcxTelfwNotifySipInfoFilter>copyOf(collection));
	}

	/**
	 * Delegates to Builder.restore and builds at once, so empty input goes through copyToListImpl
	 * to the shared empty instance.
	 */
	public static AnfeIpcxTelfwNotifySipInfoFilterList restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private AnfeIpcxTelfwNotifySipInfoFilterList(ImmutableList<AnfeIpcxTelfwNotifySipInfoFilter> list) {
		super(list);
	}

	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

		// Elements are appended in list order, which is the order Builder.restore reads them back.
		for (AnfeIpcxTelfwNotifySipInfoFilter element : list) {
			storeBuilder.appendStore(element.store());
		}

		return storeBuilder.build();
	}

	@Override
	public AnfeIpcxTelfwNotifySipInfoFilter[] toArray() {
		// The target array has exactly size() slots, so toArray fills and returns that array
		// rather than allocating a second one.
		return list.toArray(new AnfeIpcxTelfwNotifySipInfoFilter[size()]);
	}

	@Override
	public String toString() {
		return store().toString();
	}

	@Override
	protected AnfeIpcxTelfwNotifySipInfoFilterList copyOfImpl(List<AnfeIpcxTelfwNotifySipInfoFilter> list) {
		return new AnfeIpcxTelfwNotifySipInfoFilterList(ImmutableList.<AnfeIpcxTelfwNotifySipInfoFilter>copyOf(list));
	}

	@Override
	protected Builder copyToBuilderImpl(ImmutableList<AnfeIpcxTelfwNotifySipInfoFilter> list) {
		return new Builder(list);
	}

	public static final class Builder extends PbBaseArrayList.Builder<AnfeIpcxTelfwNotifySipInfoFilter, AnfeIpcxTelfwNotifySipInfoFilterList, Builder> {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder newInstance(int initialCapacity) {
			return new Builder(initialCapacity);
		}

		public static Builder copyOf(Collection<AnfeIpcxTelfwNotifySipInfoFilter> collection) {
			return new Builder(collection);
		}

		public static Builder copyOf(AnfeIpcxTelfwNotifySipInfoFilterList source) {
			return new Builder(source);
		}

		/**
		 * The builder is sized to store.length() up front. Each sub-store is restored as one
		 * element, in order. The builder is returned unbuilt so callers can still edit it.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			Builder builder = newInstance(store.length());

			for (PbStore subStore : store.stores()) {
				builder.add(AnfeIpcxTelfwNotifySipInfoFilter.restore(subStore));
			}

			return builder;
		}

		private Builder() {
		}

		private Builder(int initialCapacity) {
			super(initialCapacity);
		}

		private Builder(Collection<AnfeIpcxTelfwNotifySipInfoFilter> collection) {
			super(collection);
		}

		private Builder(AnfeIpcxTelfwNotifySipInfoFilterList source) {
			super(source);
		}

		@Override
		public AnfeIpcxTelfwNotifySipInfoFilter[] toArray() {
			return list.toArray(new AnfeIpcxTelfwNotifySipInfoFilter[size()]);
		}

		public PbStore store() {
			// Builds a fresh immutable snapshot on every call, so the result reflects the
			// builder's contents at that moment.
			return build().store();
		}

		@Override
		protected AnfeIpcxTelfwNotifySipInfoFilterList.Builder copyOfImpl(List<AnfeIpcxTelfwNotifySipInfoFilter> list) {
			return copyOf(list);
		}

		@Override
		protected AnfeIpcxTelfwNotifySipInfoFilterList copyToListImpl(ArrayList<AnfeIpcxTelfwNotifySipInfoFilter> list) {
			// Goes through the public copyOf, so building an empty builder yields the shared empty
			// instance.
			return AnfeIpcxTelfwNotifySipInfoFilterList.copyOf(list);
		}
	}
}
