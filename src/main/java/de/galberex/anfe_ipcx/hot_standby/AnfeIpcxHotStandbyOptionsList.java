/*
 * Provides an immutable list of AnfeIpcxHotStandbyOptions backed by a Guava ImmutableList,
 * together with a mutable Builder. Most list behaviour comes from PbBaseArrayList, which calls
 * back into copyOfImpl, copyToBuilderImpl and copyToListImpl to create this concrete type. store
 * writes an array-shaped PbStore with one sub-store per element in list order. restore reads such
 * a store back one element at a time through AnfeIpcxHotStandbyOptions.restore. Empty input to of
 * or copyOf returns the one shared empty instance rather than a new list.
 */
package de.galberex.anfe_ipcx.hot_standby;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AnfeIpcxHotStandbyOptionsList
		extends PbBaseArrayList<AnfeIpcxHotStandbyOptions, AnfeIpcxHotStandbyOptionsList.Builder, AnfeIpcxHotStandbyOptionsList>
		implements PbToStoreConvertible {
	public static AnfeIpcxHotStandbyOptionsList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * The varargs array is copied into an ImmutableList, so later changes to the caller's array
	 * don't reach the list. ImmutableList.copyOf throws a NullPointerException if any element is
	 * null.
	 */
	public static AnfeIpcxHotStandbyOptionsList of(AnfeIpcxHotStandbyOptions... elements) {
		PbArguments.checkNotNull(elements, "elements");

		if (elements.length == 0) {
			return getEmptyInstance();
		}

		return new AnfeIpcxHotStandbyOptionsList(ImmutableList.copyOf(elements));
	}

	/**
	 * Follows the same rules as of: an empty collection gives the shared empty instance, and
	 * otherwise the elements are copied in iteration order.
	 */
	public static AnfeIpcxHotStandbyOptionsList copyOf(Collection<AnfeIpcxHotStandbyOptions> collection) {
		PbArguments.checkNotNull(collection, "collection");

		if (collection.isEmpty()) {
			return getEmptyInstance();
		}

		return new AnfeIpcxHotStandbyOptionsList(ImmutableList.copyOf(collection));
	}

	public static AnfeIpcxHotStandbyOptionsList restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private AnfeIpcxHotStandbyOptionsList(ImmutableList<AnfeIpcxHotStandbyOptions> list) {
		super(list);
	}

	@Override
	public PbStore store(PbStoreOptions options) {
		PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
		for (AnfeIpcxHotStandbyOptions element : this.list) {
			storeBuilder.appendStore(element.store(options));
		}
		return storeBuilder.build();
	}

	@Override
	public AnfeIpcxHotStandbyOptions[] toArray() {
		return this.list.toArray(new AnfeIpcxHotStandbyOptions[size()]);
	}

	@Override
	public String toString() {
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	@Override
	protected AnfeIpcxHotStandbyOptionsList copyOfImpl(List<AnfeIpcxHotStandbyOptions> list) {
		return new AnfeIpcxHotStandbyOptionsList(ImmutableList.copyOf(list));
	}

	@Override
	protected AnfeIpcxHotStandbyOptionsList.Builder copyToBuilderImpl(ImmutableList<AnfeIpcxHotStandbyOptions> list) {
		return new AnfeIpcxHotStandbyOptionsList.Builder(list);
	}

	public static final class Builder extends
			PbBaseArrayList.Builder<AnfeIpcxHotStandbyOptions, AnfeIpcxHotStandbyOptionsList, AnfeIpcxHotStandbyOptionsList.Builder> {
		public static AnfeIpcxHotStandbyOptionsList.Builder newInstance() {
			return new AnfeIpcxHotStandbyOptionsList.Builder();
		}

		public static AnfeIpcxHotStandbyOptionsList.Builder newInstance(int initialCapacity) {
			return new AnfeIpcxHotStandbyOptionsList.Builder(initialCapacity);
		}

		public static AnfeIpcxHotStandbyOptionsList.Builder copyOf(Collection<AnfeIpcxHotStandbyOptions> collection) {
			return new AnfeIpcxHotStandbyOptionsList.Builder(collection);
		}

		public static AnfeIpcxHotStandbyOptionsList.Builder copyOf(AnfeIpcxHotStandbyOptionsList source) {
			return new AnfeIpcxHotStandbyOptionsList.Builder(source);
		}

		/**
		 * Pre-sizes the builder with store.length(), then restores each sub-store from stores()
		 * and appends it in that order.
		 */
		public static AnfeIpcxHotStandbyOptionsList.Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			AnfeIpcxHotStandbyOptionsList.Builder builder = newInstance(store.length());

			for (PbStore subStore : store.stores()) {
				builder.add(AnfeIpcxHotStandbyOptions.restore(subStore));
			}

			return builder;
		}

		private Builder() {
		}

		private Builder(int initialCapacity) {
			super(initialCapacity);
		}

		private Builder(Collection<AnfeIpcxHotStandbyOptions> collection) {
			super(collection);
		}

		private Builder(AnfeIpcxHotStandbyOptionsList source) {
			super(source);
		}

		@Override
		public AnfeIpcxHotStandbyOptions[] toArray() {
			return this.list.toArray(new AnfeIpcxHotStandbyOptions[size()]);
		}

		public PbStore store(PbStoreOptions options) {
			return build().store(options);
		}

		@Override
		protected AnfeIpcxHotStandbyOptionsList.Builder copyOfImpl(List<AnfeIpcxHotStandbyOptions> list) {
			return copyOf(list);
		}

		@Override
		protected AnfeIpcxHotStandbyOptionsList copyToListImpl(ArrayList<AnfeIpcxHotStandbyOptions> list) {
			return AnfeIpcxHotStandbyOptionsList.copyOf(list);
		}
	}

	/**
	 * This shared empty list is returned by getEmptyInstance, and by of or copyOf when they are
	 * given no elements.
	 */
	private static final AnfeIpcxHotStandbyOptionsList EMPTY_INSTANCE = new AnfeIpcxHotStandbyOptionsList(
			ImmutableList.of());
}
