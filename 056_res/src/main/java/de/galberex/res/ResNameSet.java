/*
 * Holds an immutable, sorted set of ResName values backed by a Guava ImmutableSortedSet, with a
 * mutable Builder over a TreeSet. Both copyOf factories return the shared EMPTY_INSTANCE for empty
 * input instead of allocating a new set. store() writes each name's encode() output into an array
 * store in sort order. restore() reads every value string back with ResName.fromString through the
 * Builder. The base class calls copyOfImpl and copyToBuilderImpl to move between the immutable and
 * builder forms.
 */
package de.galberex.res;

import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.sets.PbBaseTreeSet;

import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

public final class ResNameSet extends PbBaseTreeSet<ResName, ResNameSet.Builder, ResNameSet> {

	public static ResNameSet getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	public static ResNameSet copyOf(final Collection<ResName> collection) {
		PbArguments.checkNotNull(collection, "collection");
		if (collection.isEmpty()) {
			return getEmptyInstance();
		} else {
			// Guava sorts by ResName's natural order and keeps one element for each group that
			// compares equal; a null element makes it throw.
			return new ResNameSet(ImmutableSortedSet.copyOf(collection));
		}
	}

	public static ResNameSet copyOf(final SortedSet<ResName> collection) {
		PbArguments.checkNotNull(collection, "collection");
		if (collection.isEmpty()) {
			return getEmptyInstance();
		} else {
			// copyOfSorted keeps the comparator of the given sorted set rather than switching to
			// natural order.
			return new ResNameSet(ImmutableSortedSet.copyOfSorted(collection));
		}
	}

	public static ResNameSet restore(final PbStore store) {
		return ResNameSet.Builder.restore(store).build();
	}

	// ---------------------------------------------------------------------------
	// IMPLEMENTATION

	private static final ResNameSet EMPTY_INSTANCE;

	static {
		EMPTY_INSTANCE = new ResNameSet(ImmutableSortedSet.<ResName> of());
	}

	private ResNameSet(final ImmutableSortedSet<ResName> set) {
		super(set);
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
		// Iteration follows the set's sort order, so the stored array lists the names sorted.
		for (final ResName name : set) {
			storeBuilder.appendValue(name.encode());
		}
		return storeBuilder.build();
	}

	@Override
	public ResName[] toArray() {
		return set.toArray(new ResName[size()]);
	}

	@Override
	public String toString() {
		// The text form is the store's text form, so it shows what store() would persist.
		return store().toString();
	}

	@Override
	protected ResNameSet copyOfImpl(final ImmutableSortedSet<ResName> set) {
		return new ResNameSet(set);
	}

	@Override
	protected Builder copyToBuilderImpl(final ImmutableSortedSet<ResName> set) {
		return new Builder(set);
	}

	// ---------------------------------------------------------------------------
	// NESTED TYPES

	public static final class Builder extends PbBaseTreeSet.Builder<ResName, ResNameSet, Builder> {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final Collection<ResName> collection) {
			return new Builder(collection);
		}

		public static Builder copyOf(final ResNameSet set) {
			return new Builder(set);
		}

		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			// Values that ResName.fromString cannot parse are skipped, not reported, so three
			// values with one unparsable among them restore to two names.
			for (final String value : store.valueStrings()) {
				final PbOptional<ResName> name = ResName.fromString(value);
				if (name.isPresent()) {
					builder.add(name.get());
				}
			}
			return builder;
		}

		// ---------------------------------------------------------------------------
		// IMPLEMENTATION

		private Builder() {
			super();
		}

		private Builder(final Collection<ResName> collection) {
			super(collection);
		}

		private Builder(final SortedSet<ResName> set) {
			super(set);
		}

		private Builder(final ResNameSet set) {
			super(set);
		}

		public PbStore store() {
			// Builds a fresh immutable set on each call and stores that.
			return build().store();
		}

		@Override
		public ResName[] toArray() {
			return set.toArray(new ResName[size()]);
		}

		@Override
		protected ResNameSet copyOfImpl(final TreeSet<ResName> set) {
			// A TreeSet selects the SortedSet overload, so an empty builder yields the shared
			// empty instance.
			return ResNameSet.copyOf(set);
		}
	}

}
