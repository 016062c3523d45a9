/*
 * Keeps an immutable, ordered list of facility entries on top of PbBaseArrayList and maps it to
 * and from an array-shaped PbStore. The factory methods of and copyOf hand back one shared empty
 * instance for zero elements and otherwise copy the input into a Guava ImmutableList. store writes
 * each element's own store in list order, and restore reads the sub-stores back in the same order
 * through the nested Builder. The protected copy hooks connect the base class to this list type
 * and its Builder.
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

public final class AnfeIpcxLicFacilityTable extends PbBaseArrayList<AnfeIpcxLicFacility, AnfeIpcxLicFacilityTable.Builder, AnfeIpcxLicFacilityTable> {

	/**
	 * Shared by getEmptyInstance and by of and copyOf whenever they receive no elements.
	 */
	private static final AnfeIpcxLicFacilityTable EMPTY_INSTANCE = new AnfeIpcxLicFacilityTable(ImmutableList.of());

	public static AnfeIpcxLicFacilityTable getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Copying into an ImmutableList means later changes to the passed array do not affect the
	 * table, and a null element is rejected by Guava.
	 */
	public static AnfeIpcxLicFacilityTable of(final AnfeIpcxLicFacility... elements) {
		PbArguments.checkNotNull(elements, "elements");
		if (elements.length == 0) {
			return getEmptyInstance();
		} else {
			return new AnfeIpcxLicFacilityTable(ImmutableList.copyOf(elements));
		}
	}

	public static AnfeIpcxLicFacilityTable copyOf(final Collection<AnfeIpcxLicFacility> collection) {
		PbArguments.checkNotNull(collection, "collection");
		if (collection.isEmpty()) {
			return getEmptyInstance();
		} else {
			return new AnfeIpcxLicFacilityTable(ImmutableList.copyOf(collection));
		}
	}

	public static AnfeIpcxLicFacilityTable restore(final PbStore store) throws PbRestorationException {
		return Builder.restore(store).build();
	}

	private AnfeIpcxLicFacilityTable(final ImmutableList<AnfeIpcxLicFacility> list) {
		super(list);
	}

	/**
	 * Builds an array store whose entries follow list order, one sub-store per facility, which is
	 * the shape Builder.restore iterates.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
		for (final AnfeIpcxLicFacility element : list) {
			storeBuilder.appendStore(element.store());
		}
		return storeBuilder.build();
	}

	public AnfeIpcxLicFacility[] toArray() {
		// Passing an array already sized to size() lets toArray fill it directly instead of
		// allocating a second one.
		return list.toArray(new AnfeIpcxLicFacility[size()]);
	}

	@Override
	public String toString() {
		return store().toString();
	}

	@Override
	protected AnfeIpcxLicFacilityTable copyOfImpl(final List<AnfeIpcxLicFacility> list) {
		return new AnfeIpcxLicFacilityTable(ImmutableList.copyOf(list));
	}

	@Override
	protected Builder copyToBuilderImpl(final ImmutableList<AnfeIpcxLicFacility> list) {
		return new Builder(list);
	}

	public static final class Builder extends PbBaseArrayList.Builder<AnfeIpcxLicFacility, AnfeIpcxLicFacilityTable, AnfeIpcxLicFacilityTable.Builder> {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder newInstance(final int initialCapacity) {
			return new Builder(initialCapacity);
		}

		public static Builder copyOf(final Collection<AnfeIpcxLicFacility> collection) {
			return new Builder(collection);
		}

		public static Builder copyOf(final AnfeIpcxLicFacilityTable other) {
			return new Builder(other);
		}

		/**
		 * Presizes the builder to the store's length and restores each sub-store in order; the
		 * first element that fails to restore throws and ends the whole restore.
		 */
		public static Builder restore(final PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance(store.length());
			for (final PbStore subStore : store.stores()) {
				builder.add(AnfeIpcxLicFacility.restore(subStore));
			}
			return builder;
		}

		private Builder() {
			super();
		}

		private Builder(final int initialCapacity) {
			super(initialCapacity);
		}

		private Builder(final Collection<AnfeIpcxLicFacility> collection) {
			super(collection);
		}

		private Builder(final AnfeIpcxLicFacilityTable source) {
			super(source);
		}

		public AnfeIpcxLicFacility[] toArray() {
			return list.toArray(new AnfeIpcxLicFacility[size()]);
		}

		public PbStore store() {
			return build().store();
		}

		@Override
		protected Builder copyOfImpl(final List<AnfeIpcxLicFacility> list) {
			return copyOf(list);
		}

		@Override
		protected AnfeIpcxLicFacilityTable copyToListImpl(final ArrayList<AnfeIpcxLicFacility> list) {
			return AnfeIpcxLicFacilityTable.copyOf(list);
		}
	}
}
