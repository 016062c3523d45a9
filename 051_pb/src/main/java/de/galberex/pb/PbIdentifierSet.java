package de.galberex.pb;

import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.sets.PbBaseTreeSet;

import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * A set of {@code PbIdentifier}s implemented as purely immutable object.
 */
public final class PbIdentifierSet extends PbBaseTreeSet<PbIdentifier, PbIdentifierSet.Builder, PbIdentifierSet> {

	/**
	 * Returns the empty {@code PbIdentifierSet}.
	 * 
	 * @return the empty {@code PbIdentifierSet}
	 */
	public static PbIdentifierSet getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Returns an {@code PbIdentifierSet} consists of the given {@code PbIdentifier}s.
	 * 
	 * @param names the {@code PbIdentifier}s that the {@code PbIdentifierSet} should consist of
	 * @return an {@code PbIdentifierSet} consists of the given {@code PbIdentifier}s
	 */
	public static PbIdentifierSet newInstance(final PbIdentifier... names) {
		PbArguments.checkNotNull(names, "names");
		// An empty input yields the shared empty instance, as in both copyOf overloads.
		if (names.length == 0) {
			return getEmptyInstance();
		}
		// The ImmutableSortedSet orders by PbIdentifier.compareTo and drops duplicates, so two
		// equal identifiers give a set of size 1.
		return new PbIdentifierSet(ImmutableSortedSet.copyOf(names));
	}

	/**
	 * Returns an {@code PbIdentifierSet} consists of the given elements.
	 * 
	 * @param collection the elements that the {@code PbIdentifierSet} should contain
	 * @return an {@code PbIdentifierSet} consists of the given elements
	 */
	public static PbIdentifierSet copyOf(final Collection<PbIdentifier> collection) {
		PbArguments.checkNotNull(collection, "collection");
		if (collection.isEmpty()) {
			return getEmptyInstance();
		}
		return new PbIdentifierSet(ImmutableSortedSet.copyOf(collection));
	}

	/**
	 * Returns an {@code PbIdentifierSet} consists of the given elements.
	 * 
	 * @param collection the elements that the {@code PbIdentifierSet} should contain
	 * @return an {@code PbIdentifierSet} consists of the given elements
	 */
	public static PbIdentifierSet copyOf(final SortedSet<PbIdentifier> collection) {
		PbArguments.checkNotNull(collection, "collection");
		if (collection.isEmpty()) {
			return getEmptyInstance();
		}
		// copyOfSorted keeps the ordering of the given set, so a SortedSet built with a different
		// comparator keeps that order.
		return new PbIdentifierSet(ImmutableSortedSet.copyOfSorted(collection));
	}

	/**
	 * Returns the {@code PbIdentifierSet} instance which consists of the elements stored in the given {@code PbStore}.
	 * 
	 * @param store the store to read the elements of the {@code PbIdentifierSet} from 
	 * @return the {@code PbIdentifierSet} instance which consists of the elements stored in the given {@code PbStore}
	 */
	public static PbIdentifierSet restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Constructs an {@code PbIdentifierSet} consists of the given
	 * {@code ImmutableSortedSet}. No copyOf will be created.
	 * 
	 * @param set
	 *            the {@code ImmutableSortedSet} which determines the elements of the
	 *            {@code PbIdentifierSet}
	 */
	private PbIdentifierSet(final ImmutableSortedSet<PbIdentifier> set) {
		super(set);
	}

	/**
	 * Returns an {@code PbStore} which represents the currently contained elements.
	 * 
	 * @return an {@code PbStore} which represents the currently contained elements
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		int index = 0;
		// The set iterates in increasing order, so the index of each stored value follows the
		// identifier ordering.
		for(final PbIdentifier identifier : this.set) {
			storeBuilder.setValue(PbStoreAddress.fromIndex(index++, this.size()), identifier);
		}
		return storeBuilder.build();
	}

	/**
	 * Returns an array that contains the {@code PbIdentifier}s represented by this set.
	 *
	 * @return an array that contains the {@code PbIdentifier}s represented by this set,
	 *         in increasing order
	 */
	@Override
	public PbIdentifier[] toArray() {
		// The array is sized to the set, so toArray fills it and keeps the set's increasing order.
		return set.toArray(new PbIdentifier[size()]);
	}

	@Override
	public String toString() {
		return store().toString();
	}

	/**
	 * Returns an {@code PbIdentifierSet} consists of the given
	 * {@code ImmutableSortedSet}. No copyOf will be created.
	 * 
	 * @param set
	 *            the {@code ImmutableSortedSet} which determines the elements of the
	 *            {@code PbIdentifierSet}
	 * @return an {@code PbIdentifierSet} consists of the given
	 *         {@code ImmutableSortedSet}
	 */
	@Override
	protected PbIdentifierSet copyOfImpl(final ImmutableSortedSet<PbIdentifier> set) {
		return new PbIdentifierSet(set);
	}

	@Override
	protected Builder copyToBuilderImpl(final ImmutableSortedSet<PbIdentifier> set) {
		return new Builder(set);
	}

	/**
	 * A class for {@code PbIdentifierSet} objects.
	 */
	public static final class Builder extends PbBaseTreeSet.Builder<PbIdentifier, PbIdentifierSet, PbIdentifierSet.Builder> {

		/**
		 * Returns a new empty {@code Builder}.
		 * 
		 * @return a new empty {@code Builder}
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * Returns a new {@code Builder} instance which consists of the elements of the given {@code collection}.
		 * 
		 * @param collection a {@code collection} the elements of which that the {@code PbIdentifierSet} should consist of
		 * @return a new {@code Builder} instance
		 */
		public static Builder copyOf(final Collection<PbIdentifier> collection) {
			return new Builder(collection);
		}

		/**
		 * Returns a new {@code Builder} instance which consists of the elements of the given {@code source}.
		 * 
		 * @param source a {@code SortedSet} the elements of which that the {@code PbIdentifierSet} should consist of
		 * @return a new {@code Builder} instance
		 */
		public static Builder copyOf(final SortedSet<PbIdentifier> source) {
			return new Builder(source);
		}

		/**
		 * Returns a new {@code Builder} instance which consists of the elements of the given {@code PbIdentifierSet}.
		 * 
		 * @param source a {@code PbIdentifierSet} the elements of which that the {@code PbIdentifierSet} should consist of
		 * @return a new {@code Builder} instance
		 */
		public static Builder copyOf(final PbIdentifierSet source) {
			return new Builder(source);
		}

		/**
		 * Returns a {@code Builder} instance which consists of the valid identifiers stored in the given {@code PbStore}.
		 * 
		 * @param store the store to read the elements of the {@code PbIdentifierSet} from 
		 * @return a {@code Builder} instance which consists of the valid identifiers stored in the given {@code PbStore}
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			// Invalid identifier strings are skipped silently. For example, a store holding "abc"
			// and one valid 32-char id restores to a set of size 1.
			for(final String value : store.values()) {
				// The isOk check comes first because newInstance throws IllegalArgumentException
				// on a malformed string.
				if (PbIdentifier.isOk(value)) {
					builder.add(PbIdentifier.newInstance(value));
				}
			}
			return builder;
		}

		private Builder() {
			super();
		}

		private Builder(final Collection<PbIdentifier> collection) {
			super(collection);
		}

		private Builder(final SortedSet<PbIdentifier> source) {
			super(source);
		}

		private Builder(final PbIdentifierSet source) {
			super(source);
		}

		/**
		 * Returns an {@code PbStore} which represents this objects current elements.
		 * 
		 * @return an {@code PbStore} which represents this objects current elements
		 */
		public PbStore store() {
			return build().store();
		}

		/**
		 * Returns an array that contains the {@code PbIdentifier}s represented by this set.
		 *
		 * @return an array that contains the {@code PbIdentifier}s represented by this set,
		 *         in increasing order
		 */
		@Override
		public PbIdentifier[] toArray() {
			return set.toArray(new PbIdentifier[size()]);
		}

		/**
		 * Returns an {@code PbIdentifierSet} instance which contains a copy of the given {@code TreeSet}.
		 * 
		 * @return a {@code PbIdentifierSet} instance which contains a copy of the given {@code TreeSet}
		 */
		@Override
		protected PbIdentifierSet copyOfImpl(final TreeSet<PbIdentifier> set) {
			// Routing through copyOf makes an empty builder build the shared empty instance.
			return PbIdentifierSet.copyOf(set);
		}

	}

	/**
	 * An empty {@code PbIdentifierSet}.
	 */
	private static final PbIdentifierSet EMPTY_INSTANCE = new PbIdentifierSet(ImmutableSortedSet.of());

}
