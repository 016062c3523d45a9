/*
 * Holds an immutable, ordered sequence of AnfeIpcxRouteEstablishAccept values on top of
 * PbBaseArrayList and converts it to and from an array-shaped PbStore. The factories and
 * copyOfImpl wrap their input in a Guava ImmutableList, and empty input to of or copyOf returns
 * the shared empty instance instead of a new object. store appends each element's own store in
 * list order, and restore goes the other way through Builder.restore, which restores every
 * sub-store before building. The nested Builder collects elements mutably and turns back into a
 * list through copyOf.
 */
package de.galberex.anfe_ipcx.routing_domain;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AnfeIpcxRouteEstablishAcceptList extends
		PbBaseArrayList<AnfeIpcxRouteEstablishAccept, AnfeIpcxRouteEstablishAcceptList.Builder, AnfeIpcxRouteEstablishAcceptList> {
	/**
	 * Shared by every empty list that of, copyOf and Builder.build produce, so empty lists from
	 * those paths are the same object.
	 */
	private static final AnfeIpcxRouteEstablishAcceptList EMPTY_INSTANCE = new AnfeIpcxRouteEstablishAcceptList(
			ImmutableList.of());

	public static AnfeIpcxRouteEstablishAcceptList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	public static AnfeIpcxRouteEstablishAcceptList of(
			final AnfeIpcxRouteEstablishAccept... elements) {
		PbArguments.checkNotNull(elements, "elements");
		// A zero-length array skips the copy and yields the shared empty instance; a null array is
		// rejected one line earlier.
		if (elements.length == 0) {
			return getEmptyInstance();
		} else {
			// ImmutableList.copyOf throws on a null element, so a list never holds null entries.
			return new AnfeIpcxRouteEstablishAcceptList(
					ImmutableList.copyOf(elements));
		}
	}

	public static AnfeIpcxRouteEstablishAcceptList copyOf(
			final Collection<AnfeIpcxRouteEstablishAccept> collection) {
		PbArguments.checkNotNull(collection, "collection");
		if (collection.isEmpty()) {
			return getEmptyInstance();
		} else {
			return new AnfeIpcxRouteEstablishAcceptList(
					ImmutableList.copyOf(collection));
		}
	}

	/**
	 * Delegates to the builder so that parsing each element happens in one place.
	 */
	public static AnfeIpcxRouteEstablishAcceptList restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	private AnfeIpcxRouteEstablishAcceptList(
			final ImmutableList<AnfeIpcxRouteEstablishAccept> list) {
		super(list);
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
		// Elements are appended in list order, giving one sub-store per element.
		for (final AnfeIpcxRouteEstablishAccept element : list) {
			storeBuilder.appendStore(element.store());
		}
		return storeBuilder.build();
	}

	@Override
	public AnfeIpcxRouteEstablishAccept[] toArray() {
		// The array is sized to size(), so toArray fills it rather than allocating a second one.
		return list.toArray(new AnfeIpcxRouteEstablishAccept[size()]);
	}

	@Override
	public String toString() {
		// Each call serializes the whole list, so its cost grows with the number and size of the
		// elements.
		return store().toString();
	}

	@Override
	protected AnfeIpcxRouteEstablishAcceptList copyOfImpl(
			final List<AnfeIpcxRouteEstablishAccept> list) {
		return new AnfeIpcxRouteEstablishAcceptList(ImmutableList.copyOf(list));
	}

	@Override
	protected Builder copyToBuilderImpl(
			final ImmutableList<AnfeIpcxRouteEstablishAccept> list) {
		return new Builder(list);
	}

	public static final class Builder extends
			PbBaseArrayList.Builder<AnfeIpcxRouteEstablishAccept, AnfeIpcxRouteEstablishAcceptList, Builder> {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder newInstance(final int initialCapacity) {
			return new Builder(initialCapacity);
		}

		public static Builder copyOf(
				final Collection<AnfeIpcxRouteEstablishAccept> collection) {
			return new Builder(collection);
		}

		public static Builder copyOf(
				final AnfeIpcxRouteEstablishAcceptList source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			// store.length() presizes the builder to the number of sub-stores about to be added.
			final Builder builder = newInstance(store.length());
			for (final PbStore subStore : store.stores()) {
				// Each sub-store is parsed by the element type's own restore; whatever that call
				// throws ends the whole restore.
				builder.add(AnfeIpcxRouteEstablishAccept.restore(subStore));
			}
			return builder;
		}

		private Builder() {
		}

		private Builder(final int initialCapacity) {
			super(initialCapacity);
		}

		private Builder(final Collection<AnfeIpcxRouteEstablishAccept> collection) {
			super(collection);
		}

		private Builder(final AnfeIpcxRouteEstablishAcceptList source) {
			super(source);
		}

		@Override
		public AnfeIpcxRouteEstablishAccept[] toArray() {
			return list.toArray(new AnfeIpcxRouteEstablishAccept[size()]);
		}

		public PbStore store() {
			// Builds a fresh immutable list first, so the output matches what build().store()
			// would give.
			return build().store();
		}

		@Override
		protected Builder copyOfImpl(
				final List<AnfeIpcxRouteEstablishAccept> list) {
			return copyOf(list);
		}

		@Override
		protected AnfeIpcxRouteEstablishAcceptList copyToListImpl(
				final ArrayList<AnfeIpcxRouteEstablishAccept> list) {
			// Routing through copyOf means an empty builder builds to the shared empty instance.
			return AnfeIpcxRouteEstablishAcceptList.copyOf(list);
		}
	}
}
