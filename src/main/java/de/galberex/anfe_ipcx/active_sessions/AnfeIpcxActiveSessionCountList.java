/*
 * Immutable list of AnfeIpcxActiveSessionCount entries built on PbBaseArrayList, with a mutable
 * Builder for assembling one. Lists come from of, copyOf or restore; of and copyOf hand out one
 * shared empty instance for empty input. store writes the entries as an array store with one
 * sub-store per entry, and restore reads such an array back through the Builder, dropping entries
 * whose restore fails, so the result can hold fewer entries than the store.
 */
package de.galberex.anfe_ipcx.active_sessions;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AnfeIpcxActiveSessionCountList
extends PbBaseArrayList<AnfeIpcxActiveSessionCount, AnfeIpcxActiveSessionCountList.Builder, AnfeIpcxActiveSessionCountList>
implements PbToStoreConvertible {


	public static final class Builder
	extends PbBaseArrayList.Builder<AnfeIpcxActiveSessionCount, AnfeIpcxActiveSessionCountList, Builder> {


		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder newInstance(int initialCapacity) {
			return new Builder(initialCapacity);
		}

		public static Builder copyOf(Collection<AnfeIpcxActiveSessionCount> collection) {
			return new Builder(collection);
		}

		public static Builder copyOf(AnfeIpcxActiveSessionCountList source) {
			return new Builder(source);
		}

		/**
		 * Pre-sizes the builder to the store length and restores each sub-store in order; a store
		 * of five entries where one lacks a dateTime yields a builder with four.
		 */
		public static Builder restore(PbStore store) {

			PbArguments.checkNotNull(store, "store");

			Builder builder = newInstance(store.length());

			for(PbStore subStore : store.stores()) {
				try {
					builder.add(AnfeIpcxActiveSessionCount.restore(subStore));
				}
				catch(PbRestorationException e) {
					// Entries that cannot be restored are skipped.
				}
			}

			return builder;
		}

		private Builder() {
			super();
		}

		private Builder(int initialCapacity) {
			super(initialCapacity);
		}

		private Builder(Collection<AnfeIpcxActiveSessionCount> collection) {
			super(collection);
		}

		private Builder(AnfeIpcxActiveSessionCountList source) {
			super(source);
		}

		@Override
		public AnfeIpcxActiveSessionCount[] toArray() {
			return list.toArray(new AnfeIpcxActiveSessionCount[this.size()]);
		}

		/**
		 * Builds an immutable list first and stores that, so a builder and the list it builds
		 * produce the same store.
		 */
		public PbStore store(PbStoreOptions options) {
			return build().store(options);
		}

		/**
		 * Override points of PbBaseArrayList; both route through the public factories, so
		 * copyToListImpl returns the shared empty instance for an empty list.
		 */
		@Override
		protected Builder copyOfImpl(List<AnfeIpcxActiveSessionCount> list) {
			return Builder.copyOf(list);
		}

		@Override
		protected AnfeIpcxActiveSessionCountList copyToListImpl(ArrayList<AnfeIpcxActiveSessionCount> list) {
			return AnfeIpcxActiveSessionCountList.copyOf(list);
		}

	}


	// ------------------------------------------------------------------------------------------
	// Static
	// ------------------------------------------------------------------------------------------

	public static AnfeIpcxActiveSessionCountList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	public static AnfeIpcxActiveSessionCountList of(
			AnfeIpcxActiveSessionCount...elements) {

		PbArguments.checkNotNull(elements, "elements");

		// Empty input returns the shared EMPTY_INSTANCE instead of allocating, so every empty list
		// made here is the same object.
		if (elements.length == 0) {
			return getEmptyInstance();
		}

		return new AnfeIpcxActiveSessionCountList(ImmutableList.copyOf(elements));
	}

	public static AnfeIpcxActiveSessionCountList copyOf(Collection<AnfeIpcxActiveSessionCount> collection) {

		PbArguments.checkNotNull(collection, "collection");

		if (collection.isEmpty()) {
			return getEmptyInstance();
		}

		return new AnfeIpcxActiveSessionCountList(ImmutableList.copyOf(collection));
	}

	public static AnfeIpcxActiveSessionCountList restore(
			PbStore store) {

		return Builder.restore(store).build();
	}

	/**
	 * Shared empty list returned by getEmptyInstance, and by of and copyOf for empty input.
	 */
	private static final AnfeIpcxActiveSessionCountList EMPTY_INSTANCE = new AnfeIpcxActiveSessionCountList(ImmutableList.of());


	// ------------------------------------------------------------------------------------------
	// Construction / Destruction
	// ------------------------------------------------------------------------------------------

	private AnfeIpcxActiveSessionCountList(ImmutableList<AnfeIpcxActiveSessionCount> list) {
		super(list);
	}

	// ------------------------------------------------------------------------------------------
	// Methods: PbToStoreConvertible

	@Override
	public PbStore store(PbStoreOptions options) {

		// Entries are appended in list order; each element's store takes no options, so every
		// entry is written with its fixed field layout.
		PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

		for(AnfeIpcxActiveSessionCount element : this.list) {
			storeBuilder.appendStore(element.store());
		}

		return storeBuilder.build();
	}

	// ------------------------------------------------------------------------------------------
	// Methods

	@Override
	public AnfeIpcxActiveSessionCount[] toArray() {
		return this.list.toArray(new AnfeIpcxActiveSessionCount[this.size()]);
	}

	@Override
	public String toString() {
		return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	// ------------------------------------------------------------------------------------------
	// Methods: PbBaseArrayList

	@Override
	protected AnfeIpcxActiveSessionCountList copyOfImpl(List<AnfeIpcxActiveSessionCount> list) {
		// Unlike copyOf, this always allocates a new list, even for empty input.
		return new AnfeIpcxActiveSessionCountList(ImmutableList.copyOf(list));
	}

	@Override
	protected Builder copyToBuilderImpl(ImmutableList<AnfeIpcxActiveSessionCount> list) {
		return new Builder(list);
	}

}
