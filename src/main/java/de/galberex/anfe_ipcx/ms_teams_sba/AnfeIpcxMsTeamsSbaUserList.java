package de.galberex.anfe_ipcx.ms_teams_sba;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * List of {@link AnfeIpcxMsTeamsSbaUser}.
 */
public final class AnfeIpcxMsTeamsSbaUserList
		extends PbBaseArrayList<AnfeIpcxMsTeamsSbaUser, AnfeIpcxMsTeamsSbaUserList.Builder, AnfeIpcxMsTeamsSbaUserList>
		implements PbToStoreConvertible {
	// .K...........................................................................................................K.

	/**
	 * The empty instance.
	 */
	private static final AnfeIpcxMsTeamsSbaUserList EMPTY_INSTANCE = new AnfeIpcxMsTeamsSbaUserList(
			ImmutableList.of());

	// .MSb.........................................................................................................MSb.

	/**
	 * Returns the empty instance.
	 * 
	 * @return The empty instance.
	 */
	public static AnfeIpcxMsTeamsSbaUserList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Returns a new instance from the specified list.
	 * 
	 * @param elements The list.
	 * @return A new instance.
	 */
	public static AnfeIpcxMsTeamsSbaUserList of(AnfeIpcxMsTeamsSbaUser... elements) {
		PbArguments.checkNotNull(elements, "elements");

		// An empty array returns the shared empty instance instead of allocating a new list.
		if (elements.length == 0) {
			return getEmptyInstance();
		}

		ImmutableList.Builder<AnfeIpcxMsTeamsSbaUser> builder = ImmutableList.builder();
		// Guava's ImmutableList rejects null elements with a NullPointerException, so the list can
		// never hold a null user.
		builder.add(elements);

		ImmutableList<AnfeIpcxMsTeamsSbaUser> list = builder.build();

		return new AnfeIpcxMsTeamsSbaUserList(list);
	}

	/**
	 * Returns a new instance with the specified content.
	 * 
	 * @param collection The content.
	 * @return A new instance.
	 */
	public static AnfeIpcxMsTeamsSbaUserList copyOf(Collection<AnfeIpcxMsTeamsSbaUser> collection) {
		PbArguments.checkNotNull(collection, "collection");

		if (collection.isEmpty()) {
			return getEmptyInstance();
		}

		// ImmutableList.copyOf takes a snapshot. Later changes to the passed collection do not
		// show in this list, and null elements are rejected.
		return new AnfeIpcxMsTeamsSbaUserList(ImmutableList.copyOf(collection));
	}

	/**
	 * Restores an instance from the specified {@link PbStore}.
	 * 
	 * @param store The {@link PbStore}.
	 * @return The restored instance.
	 */
	public static AnfeIpcxMsTeamsSbaUserList restore(PbStore store) {
		Builder builder = Builder.restore(store);

		return builder.build();
	}

	// .C...........................................................................................................C.

	/**
	 * Creates a new instance.
	 * 
	 * @param list The content.
	 */
	private AnfeIpcxMsTeamsSbaUserList(ImmutableList<AnfeIpcxMsTeamsSbaUser> list) {
		super(list);
	}

	// .SB..........................................................................................................SB.

	@Override
	public PbStore store(PbStoreOptions options) {
		// The list is stored as an array store with one nested store per user, in list order.
		// Restore reads the entries back in that same order.
		PbStore.Builder builder = PbStore.Builder.newArrayInstance();

		for (AnfeIpcxMsTeamsSbaUser value : list) {
			// Every element uses the one-argument store, so each last active time is written in
			// the default date-time format.
			PbStore store = value.store(options);

			builder.appendStore(store);
		}

		return builder.build();
	}

	// .N...........................................................................................................N.

	@Override
	public AnfeIpcxMsTeamsSbaUser[] toArray() {
		// Passing a correctly sized array lets toArray fill it in place and return it as the typed
		// array.
		return list.toArray(new AnfeIpcxMsTeamsSbaUser[size()]);
	}

	// .XBOPOF......................................................................................................XBOPOF.

	@Override
	public String toString() {
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	// .H...........................................................................................................H.

	@Override
	protected AnfeIpcxMsTeamsSbaUserList copyOfImpl(List<AnfeIpcxMsTeamsSbaUser> list) {
		return new AnfeIpcxMsTeamsSbaUserList(ImmutableList.copyOf(list));
	}

	@Override
	protected Builder copyToBuilderImpl(ImmutableList<AnfeIpcxMsTeamsSbaUser> list) {
		return new Builder(list);
	}

	// .C...........................................................................................................C.

	/**
	 * Builder for {@link AnfeIpcxMsTeamsSbaUserList}.
	 */
	public static final class Builder
			extends PbBaseArrayList.Builder<AnfeIpcxMsTeamsSbaUser, AnfeIpcxMsTeamsSbaUserList, Builder> {
		// .MSb.......................................................................................................MSb.

		/**
		 * Creates and returns a new instance of {@link Builder}.
		 * 
		 * @return The new instance of {@link Builder}.
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * Creates and returns a new instance of {@link Builder} with the
		 * specified initial capacity.
		 * 
		 * @param initialCapacity The initial capacity.
		 * @return The new instance of {@link Builder}.
		 */
		public static Builder newInstance(int initialCapacity) {
			return new Builder(initialCapacity);
		}

		/**
		 * Creates and returns a new instance of {@link Builder}
		 * from the specified {@link Collection}.
		 * 
		 * @param collection The {@link Collection}.
		 * @return The new instance of {@link Builder}.
		 */
		public static Builder copyOf(Collection<AnfeIpcxMsTeamsSbaUser> collection) {
			return new Builder(collection);
		}

		/**
		 * Creates and returns a new instance of {@link Builder}
		 * from the specified {@link AnfeIpcxMsTeamsSbaUserList}.
		 * 
		 * @param source The {@link AnfeIpcxMsTeamsSbaUserList}.
		 * @return The new instance of {@link Builder}.
		 */
		public static Builder copyOf(AnfeIpcxMsTeamsSbaUserList source) {
			return new Builder(source);
		}

		/**
		 * Restores an instance from the specified {@link PbStore}.
		 * 
		 * @param store The {@link PbStore}.
		 * @return The restored instance.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			// The builder is presized to the number of entries in the store. An empty store gives
			// an empty builder, which builds an empty list.
			Builder builder = newInstance(store.length());

			for (PbStore entry : store.stores()) {
				// Each entry is restored on its own. Entries that are missing fields become users
				// with absent optionals instead of causing an error.
				AnfeIpcxMsTeamsSbaUser element = AnfeIpcxMsTeamsSbaUser.restore(entry);

				builder.add(element);
			}

			return builder;
		}

		// .C.........................................................................................................C.

		private Builder() {
			super();
		}

		private Builder(int initialCapacity) {
			super(initialCapacity);
		}

		/**
		 * Creates a new instance of {@link Builder}.
		 * 
		 * @param collection The content.
		 */
		private Builder(Collection<AnfeIpcxMsTeamsSbaUser> collection) {
			super(collection);
		}

		/**
		 * Creates a new instance of {@link Builder} from the specified
		 * {@link AnfeIpcxMsTeamsSbaUserList}.
		 * 
		 * @param source The {@link AnfeIpcxMsTeamsSbaUserList}.
		 */
		private Builder(AnfeIpcxMsTeamsSbaUserList source) {
			super(source);
		}

		// .P.........................................................................................................P.

		@Override
		public AnfeIpcxMsTeamsSbaUser[] toArray() {
			return list.toArray(new AnfeIpcxMsTeamsSbaUser[size()]);
		}

		// .B.........................................................................................................B.

		public PbStore store(PbStoreOptions options) {
			AnfeIpcxMsTeamsSbaUserList result = build();

			return result.store(options);
		}

		// .H.........................................................................................................H.

		@Override
		protected Builder copyOfImpl(List<AnfeIpcxMsTeamsSbaUser> list) {
			return copyOf(list);
		}

		@Override
		protected AnfeIpcxMsTeamsSbaUserList copyToListImpl(ArrayList<AnfeIpcxMsTeamsSbaUser> list) {
			// This goes through the public copyOf, so an empty builder yields the shared empty
			// instance.
			return AnfeIpcxMsTeamsSbaUserList.copyOf(list);
		}
	}
}
