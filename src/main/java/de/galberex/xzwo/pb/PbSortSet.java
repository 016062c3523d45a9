/*
 * Immutable sorted set of PbSort values that can be written to and read from a PbStore. store()
 * writes each sort as an address with an empty child store. Builder.restore reads back only
 * entries that hold a store and whose address PbSort accepts, and skips all others. The static
 * factories return the shared empty instance for empty input. The mutable Builder produces
 * instances through PbSortSet.copyOf.
 */
package de.galberex.xzwo.pb;

import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.sets.PbBaseTreeSet;

import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbSort;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreEntry;

/**
 * An immutable set of {@link PbSort}.
 */
public final class PbSortSet extends PbBaseTreeSet<PbSort, PbSortSet.Builder, PbSortSet> {

	/**
	 * Shared empty set that the copyOf and of factories return for empty input.
	 */
	private static final PbSortSet EMPTY_INSTANCE = new PbSortSet(ImmutableSortedSet.<PbSort> of());

	public static PbSortSet getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	public static PbSortSet copyOf(Collection<PbSort> collection) {
		PbArguments.checkNotNull(collection, "collection");
		if (collection.isEmpty()) {
			return getEmptyInstance();
		}
		// Guava's copyOf sorts by natural order, drops duplicates and throws on null elements.
		return new PbSortSet(ImmutableSortedSet.copyOf(collection));
	}

	public static PbSortSet copyOf(SortedSet<PbSort> collection) {
		PbArguments.checkNotNull(collection, "collection");
		if (collection.isEmpty()) {
			return getEmptyInstance();
		}
		// copyOfSorted keeps the source set's comparator instead of falling back to natural order.
		return new PbSortSet(ImmutableSortedSet.copyOfSorted(collection));
	}

	public static PbSortSet of(PbSort... sorts) {
		PbArguments.checkNotNull(sorts, "sorts");
		if (sorts.length == 0) {
			return getEmptyInstance();
		}
		return new PbSortSet(ImmutableSortedSet.copyOf(sorts));
	}

	public static PbSortSet restore(PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Initializes {@link PbSortSet}.
	 */
	private PbSortSet(ImmutableSortedSet<PbSort> set) {
		super(set);
	}

	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		for (PbSort sort : set) {
			// The sort itself is the address, and the empty child store marks its presence;
			// Builder.restore requires a store there, so a plain value would not round-trip.
			storeBuilder.setStore(sort.toStoreAddress(), PbStore.getEmptyInstance());
		}
		return storeBuilder.build();
	}

	@Override
	public PbSort[] toArray() {
		return set.toArray(new PbSort[size()]);
	}

	@Override
	public String toString() {
		return store().toString();
	}

	@Override
	protected PbSortSet copyOfImpl(ImmutableSortedSet<PbSort> set) {
		return new PbSortSet(set);
	}

	@Override
	protected Builder copyToBuilderImpl(ImmutableSortedSet<PbSort> set) {
		return new Builder(set);
	}

	/**
	 * Builds {@link PbSortSet}.
	 */
	public final static class Builder extends PbBaseTreeSet.Builder<PbSort, PbSortSet, Builder> {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(Collection<PbSort> collection) {
			return new Builder(collection);
		}

		public static Builder copyOf(SortedSet<PbSort> source) {
			return new Builder(source);
		}

		public static Builder copyOf(PbSortSet source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			Builder builder = newInstance();
			for (PbStoreEntry entry : store) {
				// Entries that hold a value, or whose address PbSort rejects, are skipped without
				// error, so restore does not fail on unrelated content.
				if (entry.hasStore() && PbSort.isOk(entry.getAddress().toString())) {
					builder.add(PbSort.newInstance(entry.getAddress().toString()));
				}
			}
			return builder;
		}

		/**
		 * Initializes {@link Builder}.
		 */
		private Builder() {
		}

		private Builder(Collection<PbSort> collection) {
			super(collection);
		}

		private Builder(SortedSet<PbSort> source) {
			super(source);
		}

		private Builder(PbSortSet source) {
			super(source);
		}

		public PbStore store() {
			return build().store();
		}

		@Override
		public PbSort[] toArray() {
			return set.toArray(new PbSort[size()]);
		}

		@Override
		protected PbSortSet copyOfImpl(TreeSet<PbSort> set) {
			// Going through PbSortSet.copyOf makes an empty builder yield the shared empty
			// instance.
			return PbSortSet.copyOf(set);
		}
	}
}
