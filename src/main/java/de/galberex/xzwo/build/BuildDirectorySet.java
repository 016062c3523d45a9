/*
 * Immutable sorted set of build directories of any kind, with a Builder. copyOf and the Builder's
 * copyOfImpl return the shared empty instance for empty input; otherwise a Guava
 * ImmutableSortedSet holds the elements. store writes each directory's toString, in the set's
 * order, into an array-shaped PbStore, and toString and Builder.store both reuse it.
 */
package de.galberex.xzwo.build;

import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.sets.PbBaseTreeSet;

import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

public final class BuildDirectorySet extends PbBaseTreeSet<BuildDirectory<?, ?, ?>, BuildDirectorySet.Builder, BuildDirectorySet> {

	private static final BuildDirectorySet EMPTY_INSTANCE = new BuildDirectorySet(ImmutableSortedSet.<BuildDirectory<?, ?, ?>> of());

	public static BuildDirectorySet getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Builds a one-element set directly, with no empty check, as one element can never be empty.
	 */
	public static BuildDirectorySet newInstance(BuildDirectory<?, ?, ?> directory) {
		PbArguments.checkNotNull(directory, "directory");
		return new BuildDirectorySet(ImmutableSortedSet.<BuildDirectory<?, ?, ?>> of(directory));
	}

	/**
	 * ImmutableSortedSet.copyOf sorts by natural ordering and merges elements that compare equal,
	 * so the set can be smaller than the collection.
	 */
	public static BuildDirectorySet copyOf(Collection<BuildDirectory<?, ?, ?>> collection) {
		PbArguments.checkNotNull(collection, "collection");
		if (collection.isEmpty()) {
			return getEmptyInstance();
		}
		return new BuildDirectorySet(ImmutableSortedSet.<BuildDirectory<?, ?, ?>> copyOf(collection));
	}

	/**
	 * copyOfSorted keeps the source set's comparator instead of falling back to natural ordering.
	 */
	public static BuildDirectorySet copyOf(SortedSet<BuildDirectory<?, ?, ?>> collection) {
		PbArguments.checkNotNull(collection, "collection");
		if (collection.isEmpty()) {
			return getEmptyInstance();
		}
		return new BuildDirectorySet(ImmutableSortedSet.<BuildDirectory<?, ?, ?>> copyOfSorted(collection));
	}

	private BuildDirectorySet(ImmutableSortedSet<BuildDirectory<?, ?, ?>> set) {
		super(set);
	}

	/**
	 * Iteration follows the set's order, so the stored values come out sorted, one per directory.
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
		for (BuildDirectory<?, ?, ?> directory : set) {
			storeBuilder.appendValue(directory.toString());
		}
		return storeBuilder.build();
	}

	@Override
	public BuildDirectory<?, ?, ?>[] toArray() {
		return set.toArray(new BuildDirectory[size()]);
	}

	@Override
	public String toString() {
		return store().toString();
	}

	/**
	 * Passes the set to the constructor without the empty check, so an empty set yields a new
	 * instance, not the shared one.
	 */
	@Override
	protected BuildDirectorySet copyOfImpl(ImmutableSortedSet<BuildDirectory<?, ?, ?>> set) {
		return new BuildDirectorySet(set);
	}

	@Override
	protected Builder copyToBuilderImpl(ImmutableSortedSet<BuildDirectory<?, ?, ?>> set) {
		return new Builder(set);
	}

	public static final class Builder extends PbBaseTreeSet.Builder<BuildDirectory<?, ?, ?>, BuildDirectorySet, Builder> {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(Collection<BuildDirectory<?, ?, ?>> collection) {
			return new Builder(collection);
		}

		public static Builder copyOf(BuildDirectorySet source) {
			return new Builder(source);
		}

		private Builder() {
			super();
		}

		private Builder(Collection<BuildDirectory<?, ?, ?>> collection) {
			super(collection);
		}

		private Builder(SortedSet<BuildDirectory<?, ?, ?>> collection) {
			super(collection);
		}

		private Builder(BuildDirectorySet source) {
			super(source);
		}

		public PbStore store() {
			return build().store();
		}

		@Override
		public BuildDirectory<?, ?, ?>[] toArray() {
			return set.toArray(new BuildDirectory[size()]);
		}

		/**
		 * A TreeSet is a SortedSet, so this resolves to the copyOf overload that keeps the tree's
		 * comparator, and an empty tree returns the shared instance.
		 */
		@Override
		protected BuildDirectorySet copyOfImpl(TreeSet<BuildDirectory<?, ?, ?>> set) {
			return BuildDirectorySet.copyOf(set);
		}
	}
}
