/*
 * Holds an immutable, ordered list of AnfeIpcxTelAddress values on top of PbBaseArrayList, with a
 * Builder for assembling one. An empty collection passed to copyOf yields the one shared empty
 * instance, and Builder.copyToListImpl hands its list to copyOf so empty builder lists share it
 * too. store() writes an array store with one nested store per address, and restore reads it back,
 * dropping any entry that cannot be restored. toXzwo and fromXzwo map to and from TelAddressList
 * element by element through AnfeIpcxTelAddress's own conversions.
 */
package de.galberex.anfe_ipcx.xzwo.tel;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.lists.PbBaseArrayList;
import de.galberex.xzwo.tel.TelAddress;
import de.galberex.xzwo.tel.TelAddressList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AnfeIpcxTelAddressList
		extends
			PbBaseArrayList<AnfeIpcxTelAddress, AnfeIpcxTelAddressList.Builder, AnfeIpcxTelAddressList> {

	////////////////////////////////////////////////////////////////////////////////////////////////
	// -- Constants ---------------------------------------------------------------------------//
	// -------------------------------------------------------------------------------------//

	private static final AnfeIpcxTelAddressList EMPTY_INSTANCE = new AnfeIpcxTelAddressList(ImmutableList.of());

	////////////////////////////////////////////////////////////////////////////////////////////////
	// -- Static Construction -----------------------------------------------------------------//
	// -------------------------------------------------------------------------------------//

	public static AnfeIpcxTelAddressList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * ImmutableList.copyOf takes a copy, so later changes to the caller's collection do not affect
	 * the result, and it rejects null elements with a NullPointerException; an empty collection
	 * gives the shared empty instance instead of a new object.
	 */
	public static AnfeIpcxTelAddressList copyOf(final Collection<AnfeIpcxTelAddress> collection) {
		PbArguments.checkNotNull(collection, "collection");

		if (collection.isEmpty())
			return getEmptyInstance();

		return new AnfeIpcxTelAddressList(ImmutableList.copyOf(collection));
	}

	/**
	 * Declares no checked exception, unlike AnfeIpcxTelAddress.restore, because Builder.restore
	 * catches each entry's restoration failure itself.
	 */
	public static AnfeIpcxTelAddressList restore(final PbStore store) {
		return Builder.restore(store)
				.build();
	}

	public static AnfeIpcxTelAddressList fromXzwo(final TelAddressList xzwoObject) {
		return Builder.fromXzwo(xzwoObject)
				.build();
	}

	/**
	 * Used directly by EMPTY_INSTANCE; going through copyOf there would return getEmptyInstance(),
	 * which is still null during class initialisation.
	 */
	private AnfeIpcxTelAddressList(final ImmutableList<AnfeIpcxTelAddress> list) {
		super(list);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// -- Image -------------------------------------------------------------------------------//
	// -------------------------------------------------------------------------------------//

	public PbStore store() {
		// Example: a list of two addresses gives an array store holding two nested stores, the
		// first address appended first.
		final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

		for (final AnfeIpcxTelAddress address : list)
			storeBuilder.appendStore(address.store());

		return storeBuilder.build();
	}

	public TelAddressList toXzwo() {
		final TelAddressList.Builder builder = TelAddressList.Builder.newInstance();

		for (final AnfeIpcxTelAddress address : list)
			builder.add(address.toXzwo());

		return builder.build();
	}

	@Override
	public AnfeIpcxTelAddress[] toArray() {
		// Passing an array sized to size() lets toArray fill and return it with the element type
		// AnfeIpcxTelAddress rather than Object.
		return list.toArray(new AnfeIpcxTelAddress[size()]);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// -- Object Override ---------------------------------------------------------------------//
	// -------------------------------------------------------------------------------------//

	/**
	 * Gibt eine String-Repräsentation dieser Liste zurück.
	 * 
	 * @return String-Repräsentation
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// The text is the store's own string form, so each call builds a full store of all
		// addresses.
		return store().toString();
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// -- Abtract Class Implementation --------------------------------------------------------//
	// -------------------------------------------------------------------------------------//

	/*
	 * (non-Javadoc)
	 * @see de.galberex.pb.lists.PbBaseArrayList#copyOfImpl(java.util.List)
	 */
	@Override
	protected AnfeIpcxTelAddressList copyOfImpl(final List<AnfeIpcxTelAddress> list) {
		// Unlike copyOf this always makes a new instance, even for an empty list, so the result
		// need not be the shared empty instance.
		return new AnfeIpcxTelAddressList(ImmutableList.copyOf(list));
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * de.galberex.pb.lists.PbBaseArrayList#copyToBuilderImpl(com.google.common.collect.
	 * ImmutableList)
	 */
	@Override
	protected Builder copyToBuilderImpl(final ImmutableList<AnfeIpcxTelAddress> list) {
		// Gives the base class a mutable Builder seeded with this list's elements.
		return new Builder(list);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// -- Static Builder ----------------------------------------------------------------------//
	// -------------------------------------------------------------------------------------//

	/**
	 * Ein {@link Builder} zum Aufbau einer unveränderlichen
	 * {@link AnfeIpcxTelAddressList}.
	 */

	public static final class Builder
			extends
				PbBaseArrayList.Builder<AnfeIpcxTelAddress, AnfeIpcxTelAddressList, AnfeIpcxTelAddressList.Builder> {

		////////////////////////////////////////////////////////////////////////////////////////////////
		// -- Static Construction -----------------------------------------------------------------//
		// -------------------------------------------------------------------------------------//

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder newInstance(final int initialCapacity) {
			return new Builder(initialCapacity);
		}

		public static Builder copyOf(final Collection<AnfeIpcxTelAddress> collection) {
			return new Builder(collection);
		}

		public static Builder copyOf(final AnfeIpcxTelAddressList source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			// Presizes the builder to the number of entries in the store; fewer may end up added.
			final Builder builder = newInstance(store.length());

			for (final PbStore addressStore : store.stores()) {
				try {
					// An entry lacking a dial string throws PbRestorationException and is skipped,
					// so a store of three entries with one broken yields a list of two, without an
					// error reaching the caller.
					final AnfeIpcxTelAddress address = AnfeIpcxTelAddress.restore(addressStore);

					builder.add(address);
				}
				catch (final PbRestorationException e) {
					// Ignore one broken address...
				}
			}

			return builder;
		}

		public static Builder fromXzwo(final TelAddressList xzwoObject) {
			PbArguments.checkNotNull(xzwoObject, "xzwoObject");

			final Builder builder = newInstance();

			// Each element is converted on its own through AnfeIpcxTelAddress.fromXzwo and added
			// to the builder.
			for (final TelAddress address : xzwoObject)
				builder.add(AnfeIpcxTelAddress.fromXzwo(address));

			return builder;
		}

		/**
		 * Relies on the base class's no-argument constructor for the empty working list.
		 */
		private Builder() {
			/* intentionally left blank */
		}

		private Builder(final int initialCapacity) {
			super(initialCapacity);
		}

		private Builder(final Collection<AnfeIpcxTelAddress> collection) {
			super(collection);
		}

		private Builder(final AnfeIpcxTelAddressList source) {
			super(source);
		}

		@Override
		public AnfeIpcxTelAddress[] toArray() {
			return list.toArray(new AnfeIpcxTelAddress[size()]);
		}

		////////////////////////////////////////////////////////////////////////////////////////////////
		// -- Image -------------------------------------------------------------------------------//
		// -------------------------------------------------------------------------------------//

		public PbStore store() {
			// Builds a list from the current contents and stores that, so the result matches what
			// build().store() would give.
			return build().store();
		}

		////////////////////////////////////////////////////////////////////////////////////////////////
		// -- Abtract Class Implementation --------------------------------------------------------//
		// -------------------------------------------------------------------------------------//

		/*
		 * (non-Javadoc)
		 * @see de.galberex.pb.lists.PbBaseArrayList.Builder#copyOfImpl(java.util.List)
		 */
		@Override
		protected Builder copyOfImpl(final List<AnfeIpcxTelAddress> list) {
			// Hands the list to the public copyOf factory, giving a new Builder seeded from it.
			return copyOf(list);
		}

		/*
		 * (non-Javadoc)
		 * @see
		 * de.galberex.pb.lists.PbBaseArrayList.Builder#copyToListImpl(java.util.ArrayList)
		 */
		@Override
		protected AnfeIpcxTelAddressList copyToListImpl(final ArrayList<AnfeIpcxTelAddress> list) {
			// Goes through the public copyOf so an empty builder list yields the shared empty
			// instance rather than a new empty list.
			return AnfeIpcxTelAddressList.copyOf(list);
		}
	}
}
