/*
 * Keeps an immutable sorted set of PbIdentifier values backed by a Guava ImmutableSortedSet, plus
 * a mutable Builder based on a TreeSet. Inputs are deduplicated and ordered when copied in, and
 * every empty input yields the one shared empty instance. store writes each identifier's string
 * into an array PbStore in set iteration order. restore reads such a store back through the
 * Builder, skipping strings that PbIdentifier.isOk rejects. The base class uses copyOfImpl and
 * copyToBuilderImpl to move between the set and Builder forms.
 */
package de.galberex.pb;

import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.sets.PbBaseTreeSet;

import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

public final class PbIdentifierSet extends PbBaseTreeSet<PbIdentifier, PbIdentifierSet.Builder, PbIdentifierSet> {

	private static final PbIdentifierSet EMPTY_INSTANCE = new PbIdentifierSet(ImmutableSortedSet.<PbIdentifier>of());

	public static PbIdentifierSet getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	public static PbIdentifierSet newInstance(PbIdentifier... names) {
		PbArguments.checkNotNull(names, "names");

		if (names.length == 0) {
			return getEmptyInstance();
		}
		
		// ImmutableSortedSet.copyOf sorts by natural ordering and keeps one of any equal elements,
		// so passing the same identifier twice gives a one-element set.
		return new PbIdentifierSet(ImmutableSortedSet.copyOf(names));
	}

	public static PbIdentifierSet copyOf(Collection<PbIdentifier> collection) {
		PbArguments.checkNotNull(collection, "collection");

		if (collection.isEmpty()) {
			return getEmptyInstance();
		}
		
		return new PbIdentifierSet(ImmutableSortedSet.copyOf(collection));
	}

	public static PbIdentifierSet copyOf(SortedSet<PbIdentifier> collection) {
		PbArguments.checkNotNull(collection, "collection");

		if (collection.isEmpty()) {
			return getEmptyInstance();
		}
		
		// copyOfSorted keeps the comparator of the given sorted set instead of using natural
		// ordering, so the result iterates in that set's order.
		return new PbIdentifierSet(ImmutableSortedSet.copyOfSorted(collection));
	}
	
	public static PbIdentifierSet restore(PbStore store) {
		return PbIdentifierSet.Builder.restore(store).build();
	}

	private PbIdentifierSet(final ImmutableSortedSet<PbIdentifier> set) {
		
		super(set);
	}
	
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

		// Because the set is sorted, the array is written in sorted order, whatever order the
		// elements were added in.
		for (final PbIdentifier element : set) {

			storeBuilder.appendValue(element.toString());
		}
		
		return storeBuilder.build();
	}

	@Override
	public PbIdentifier[] toArray() {
		return set.toArray(new PbIdentifier[this.size()]);
	}
	
	@Override
	public String toString() {
		return store().toString();
	}

	@Override
	protected PbIdentifierSet copyOfImpl(ImmutableSortedSet<PbIdentifier> set) {
		return new PbIdentifierSet(set);
	}

	@Override
	protected Builder copyToBuilderImpl(final ImmutableSortedSet<PbIdentifier> set) {
		return new Builder(set);
	}

	public static final class Builder extends PbBaseTreeSet.Builder<PbIdentifier, PbIdentifierSet, Builder> {
		
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder copyOf(Collection<PbIdentifier> collection) {
			return new Builder(collection);
		}
		
		public static Builder copyOf(SortedSet<PbIdentifier> collection) {
			return new Builder(collection);
		}
		
		public static Builder copyOf(PbIdentifierSet source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			Builder builder = Builder.newInstance();

			final Iterator<String> valueStrings = store.valueStrings().iterator();
			while (valueStrings.hasNext()) {
				
				final String str = valueStrings.next();
				// Checking with isOk first means newInstance only receives strings that isOk
				// accepts; rejected strings are dropped without an error.
				if (!PbIdentifier.isOk(str)) {
					continue;
				}

				builder.add(PbIdentifier.newInstance(str));
			}
			
			return builder;
		}

		private Builder() {

			super();
		}
		
		private Builder(Collection<PbIdentifier> collection) {

			super(collection);
		}

		private Builder(SortedSet<PbIdentifier> collection) {

			super(collection);
		}

		private Builder(PbIdentifierSet source) {

			super(source);
		}

		public PbStore store() {
			
			return this.build().store();
		}
		
		@Override
		public PbIdentifier[] toArray() {

			return set.toArray(new PbIdentifier[this.size()]);
		}
		
		@Override
		protected PbIdentifierSet copyOfImpl(final TreeSet<PbIdentifier> set) {

			// A TreeSet is a SortedSet, so this resolves to the copyOf(SortedSet) overload and
			// keeps the tree's comparator; an empty tree gives the shared empty instance.
			return PbIdentifierSet.copyOf(set);
		}
	}
}
