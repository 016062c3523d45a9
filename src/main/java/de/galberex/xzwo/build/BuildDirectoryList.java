/*
 * Immutable ordered list of build directories of any kind, restricted or unrestricted, plus a
 * Builder for assembling one. Empty results from of, copyOf and the Builder's copyToListImpl all
 * collapse to one shared instance. store writes each directory's toString form, in list order,
 * into an array-shaped PbStore, and both toString and Builder.store go through it.
 */
package de.galberex.xzwo.build;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class BuildDirectoryList extends PbBaseArrayList<BuildDirectory<?, ?, ?>, BuildDirectoryList.Builder, BuildDirectoryList> {

	private static final BuildDirectoryList EMPTY_INSTANCE = new BuildDirectoryList(ImmutableList.<BuildDirectory<?, ?, ?>> of());

	public static BuildDirectoryList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * A zero-length varargs call returns the shared empty instance; ImmutableList.copyOf copies
	 * the array, so later writes to it do not affect the list, and a null element makes it throw.
	 */
	public static BuildDirectoryList of(BuildDirectory<?, ?, ?>... elements) {
		PbArguments.checkNotNull(elements, "elements");
		if (elements.length == 0) {
			return getEmptyInstance();
		}
		return new BuildDirectoryList(ImmutableList.copyOf(elements));
	}

	public static BuildDirectoryList copyOf(Collection<BuildDirectory<?, ?, ?>> collection) {
		PbArguments.checkNotNull(collection, "collection");
		if (collection.isEmpty()) {
			return getEmptyInstance();
		}
		return new BuildDirectoryList(ImmutableList.copyOf(collection));
	}

	private BuildDirectoryList(ImmutableList<BuildDirectory<?, ?, ?>> list) {
		super(list);
	}

	/**
	 * One appended value per element in iteration order, so a list of two directories yields a
	 * two-value array store and the empty list an empty array store.
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
		for (BuildDirectory<?, ?, ?> element : list) {
			storeBuilder.appendValue(element.toString());
		}
		return storeBuilder.build();
	}

	@Override
	public BuildDirectory<?, ?, ?>[] toArray() {
		return list.toArray(new BuildDirectory<?, ?, ?>[size()]);
	}

	@Override
	public String toString() {
		return store().toString();
	}

	/**
	 * Always allocates a new list, even when the given list is empty.
	 */
	@Override
	protected BuildDirectoryList copyOfImpl(List<BuildDirectory<?, ?, ?>> list) {
		return new BuildDirectoryList(ImmutableList.copyOf(list));
	}

	@Override
	protected Builder copyToBuilderImpl(ImmutableList<BuildDirectory<?, ?, ?>> list) {
		return new Builder(list);
	}

	public static final class Builder extends PbBaseArrayList.Builder<BuildDirectory<?, ?, ?>, BuildDirectoryList, Builder> {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder newInstance(int initialCapacity) {
			return new Builder(initialCapacity);
		}

		public static Builder copyOf(Collection<BuildDirectory<?, ?, ?>> collection) {
			return new Builder(collection);
		}

		public static Builder copyOf(BuildDirectoryList source) {
			return new Builder(source);
		}

		private Builder() {
			super();
		}

		private Builder(int initialCapacity) {
			super(initialCapacity);
		}

		private Builder(Collection<BuildDirectory<?, ?, ?>> collection) {
			super(collection);
		}

		private Builder(BuildDirectoryList source) {
			super(source);
		}

		@Override
		public BuildDirectory<?, ?, ?>[] toArray() {
			return list.toArray(new BuildDirectory<?, ?, ?>[size()]);
		}

		/**
		 * Builds on every call, so the store reflects the builder's contents at that moment.
		 */
		public PbStore store() {
			return build().store();
		}

		@Override
		protected Builder copyOfImpl(List<BuildDirectory<?, ?, ?>> list) {
			return copyOf(list);
		}

		/**
		 * Delegating to copyOf keeps the shared empty instance for empty builders.
		 */
		@Override
		protected BuildDirectoryList copyToListImpl(ArrayList<BuildDirectory<?, ?, ?>> list) {
			return BuildDirectoryList.copyOf(list);
		}
	}
}
