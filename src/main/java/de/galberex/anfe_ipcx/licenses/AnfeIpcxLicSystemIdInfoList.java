/*
 * Keeps an immutable, ordered list of system id entries on PbBaseArrayList and serializes it as an
 * array-shaped PbStore. Zero-element inputs to of and copyOf return one shared empty list, and
 * other inputs are copied into a Guava ImmutableList so the caller's collection can change
 * afterwards without effect. store writes one sub-store per entry in list order, and restore
 * rebuilds each entry from those sub-stores through the nested Builder, stopping at the first
 * entry that cannot be restored. The protected hooks let the base class move between this list and
 * its Builder.
 */
package de.galberex.anfe_ipcx.licenses;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AnfeIpcxLicSystemIdInfoList extends PbBaseArrayList<AnfeIpcxLicSystemIdInfo, AnfeIpcxLicSystemIdInfoList.Builder, AnfeIpcxLicSystemIdInfoList> {

	/**
	 * Returned by getEmptyInstance and by the factory methods for empty input, so empty lists
	 * built that way share one object.
	 */
	private static final AnfeIpcxLicSystemIdInfoList EMPTY_INSTANCE = new AnfeIpcxLicSystemIdInfoList(ImmutableList.of());

	public static AnfeIpcxLicSystemIdInfoList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	public static AnfeIpcxLicSystemIdInfoList of(final AnfeIpcxLicSystemIdInfo... elements) {
		PbArguments.checkNotNull(elements, "elements");
		if (elements.length == 0) {
			return getEmptyInstance();
		} else {
			return new AnfeIpcxLicSystemIdInfoList(ImmutableList.copyOf(elements));
		}
	}

	/**
	 * The emptiness check comes first so an empty collection reuses the shared instance instead of
	 * wrapping a new empty ImmutableList.
	 */
	public static AnfeIpcxLicSystemIdInfoList copyOf(final Collection<AnfeIpcxLicSystemIdInfo> collection) {
		PbArguments.checkNotNull(collection, "collection");
		if (collection.isEmpty()) {
			return getEmptyInstance();
		} else {
			return new AnfeIpcxLicSystemIdInfoList(ImmutableList.copyOf(collection));
		}
	}

	public static AnfeIpcxLicSystemIdInfoList restore(final PbStore store) throws PbRestorationException {
		return Builder.restore(store).build();
	}

	private AnfeIpcxLicSystemIdInfoList(final ImmutableList<AnfeIpcxLicSystemIdInfo> list) {
		super(list);
	}

	/**
	 * Each element's own store becomes one array entry, keeping list order so restore reproduces
	 * the same sequence.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
		for (final AnfeIpcxLicSystemIdInfo element : list) {
			storeBuilder.appendStore(element.store());
		}
		return storeBuilder.build();
	}

	public AnfeIpcxLicSystemIdInfo[] toArray() {
		// Sizing the target array to size() lets the list fill it in place and return that same
		// array.
		return list.toArray(new AnfeIpcxLicSystemIdInfo[size()]);
	}

	@Override
	public String toString() {
		return store().toString();
	}

	@Override
	protected AnfeIpcxLicSystemIdInfoList copyOfImpl(final List<AnfeIpcxLicSystemIdInfo> list) {
		return new AnfeIpcxLicSystemIdInfoList(ImmutableList.copyOf(list));
	}

	@Override
	protected Builder copyToBuilderImpl(final ImmutableList<AnfeIpcxLicSystemIdInfo> list) {
		return new Builder(list);
	}

	public static final class Builder extends PbBaseArrayList.Builder<AnfeIpcxLicSystemIdInfo, AnfeIpcxLicSystemIdInfoList, AnfeIpcxLicSystemIdInfoList.Builder> {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder newInstance(final int initialCapacity) {
			return new Builder(initialCapacity);
		}

		public static Builder copyOf(final Collection<AnfeIpcxLicSystemIdInfo> collection) {
			return new Builder(collection);
		}

		public static Builder copyOf(final AnfeIpcxLicSystemIdInfoList other) {
			return new Builder(other);
		}

		/**
		 * The store's length sets the builder's initial capacity; an entry missing its system id
		 * throws from AnfeIpcxLicSystemIdInfo.restore and no builder is returned.
		 */
		public static Builder restore(final PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance(store.length());
			for (final PbStore subStore : store.stores()) {
				builder.add(AnfeIpcxLicSystemIdInfo.restore(subStore));
			}
			return builder;
		}

		private Builder() {
			super();
		}

		private Builder(final int initialCapacity) {
			super(initialCapacity);
		}

		private Builder(final Collection<AnfeIpcxLicSystemIdInfo> collection) {
			super(collection);
		}

		private Builder(final AnfeIpcxLicSystemIdInfoList source) {
			super(source);
		}

		public AnfeIpcxLicSystemIdInfo[] toArray() {
			return list.toArray(new AnfeIpcxLicSystemIdInfo[size()]);
		}

		public PbStore store() {
			return build().store();
		}

		@Override
		protected Builder copyOfImpl(final List<AnfeIpcxLicSystemIdInfo> list) {
			return copyOf(list);
		}

		@Override
		protected AnfeIpcxLicSystemIdInfoList copyToListImpl(final ArrayList<AnfeIpcxLicSystemIdInfo> list) {
			return AnfeIpcxLicSystemIdInfoList.copyOf(list);
		}
	}
}
