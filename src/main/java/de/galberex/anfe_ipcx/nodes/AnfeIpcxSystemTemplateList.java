/*
 * Holds an ordered, immutable list of AnfeIpcxSystemTemplate backed by an ImmutableList, stored as
 * one PbStore whose child stores are the elements in list order. The nested Builder collects
 * elements and is the path for restore, which rebuilds each child store as a template. The static
 * factories return one shared empty instance for empty input. The base class calls the copyOfImpl
 * and copyToBuilderImpl hooks to move between list and builder.
 */
package de.galberex.anfe_ipcx.nodes;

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

public final class AnfeIpcxSystemTemplateList extends PbBaseArrayList<AnfeIpcxSystemTemplate, AnfeIpcxSystemTemplateList.Builder, AnfeIpcxSystemTemplateList> implements PbToStoreConvertible {
	/**
	 * Shared result of the of and copyOf factories whenever they get no elements.
	 */
	private static final AnfeIpcxSystemTemplateList EMPTY_INSTANCE = new AnfeIpcxSystemTemplateList(ImmutableList.<AnfeIpcxSystemTemplate>of());

	public static AnfeIpcxSystemTemplateList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	public static AnfeIpcxSystemTemplateList of(AnfeIpcxSystemTemplate... elements) {
		PbArguments.checkNotNull(elements, "elements");
		// For example, of() with no arguments returns the shared empty instance instead of a new
		// object.
		if (elements.length == 0) return getEmptyInstance();
		else return new AnfeIpcxSystemTemplateList(ImmutableList.<AnfeIpcxSystemTemplate>copyOf(elements));
	}

	public static AnfeIpcxSystemTemplateList copyOf(Collection<AnfeIpcxSystemTemplate> collection) {
		PbArguments.checkNotNull(collection, "collection");
		if (collection.isEmpty()) return getEmptyInstance();
		else return new AnfeIpcxSystemTemplateList(ImmutableList.<AnfeIpcxSystemTemplate>copyOf(collection));
	}

	public static AnfeIpcxSystemTemplateList restore(PbStore store) throws PbRestorationException {
		return Builder.restore(store).build();
	}

	private AnfeIpcxSystemTemplateList(ImmutableList<AnfeIpcxSystemTemplate> list) {
		super(list);
	}

	@Override
	public PbStore store(PbStoreOptions options) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// Child stores are appended without keys, so their position alone keeps the element order
		// for restore.
		for (AnfeIpcxSystemTemplate element : list) {
			storeBuilder.appendStore(element.store(options));
		}

		return storeBuilder.build();
	}

	@Override
	public AnfeIpcxSystemTemplate[] toArray() {
		// The array is sized to the list, so it is filled exactly with no trailing nulls.
		return list.toArray(new AnfeIpcxSystemTemplate[this.size()]);
	}

	@Override
	public String toString() {
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	@Override
	protected AnfeIpcxSystemTemplateList copyOfImpl(List<AnfeIpcxSystemTemplate> list) {
		// Unlike the static copyOf, this makes a new instance even for an empty list.
		return new AnfeIpcxSystemTemplateList(ImmutableList.<AnfeIpcxSystemTemplate>copyOf(list));
	}

	@Override
	protected Builder copyToBuilderImpl(ImmutableList<AnfeIpcxSystemTemplate> list) {
		return new Builder(list);
	}

	public static final class Builder extends PbBaseArrayList.Builder<AnfeIpcxSystemTemplate, AnfeIpcxSystemTemplateList, AnfeIpcxSystemTemplateList.Builder> {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder newInstance(int initialCapacity) {
			return new Builder(initialCapacity);
		}

		public static Builder copyOf(Collection<AnfeIpcxSystemTemplate> collection) {
			return new Builder(collection);
		}

		public static Builder copyOf(AnfeIpcxSystemTemplateList list) {
			return new Builder(list);
		}

		public static Builder restore(PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");
			// Capacity is taken from the store's length so the builder need not grow while adding.
			Builder builder = Builder.newInstance(store.length());

			// Elements are restored in stored order; a PbRestorationException from any element
			// propagates and the partly filled builder is dropped.
			for (PbStore element : store.stores()) {
				builder.add(AnfeIpcxSystemTemplate.restore(element));
			}

			return builder;
		}

		private Builder() {
			super();
		}

		private Builder(int initialCapacity) {
			super(initialCapacity);
		}

		private Builder(Collection<AnfeIpcxSystemTemplate> collection) {
			super(collection);
		}

		private Builder(AnfeIpcxSystemTemplateList list) {
			super(list);
		}

		@Override
		public AnfeIpcxSystemTemplate[] toArray() {
			return list.toArray(new AnfeIpcxSystemTemplate[this.size()]);
		}

		/**
		 * Builds a list first, so the output matches that list's store form.
		 */
		public PbStore store(PbStoreOptions options) {
			return build().store(options);
		}

		@Override
		protected Builder copyOfImpl(List<AnfeIpcxSystemTemplate> list) {
			return Builder.copyOf(list);
		}

		@Override
		protected AnfeIpcxSystemTemplateList copyToListImpl(ArrayList<AnfeIpcxSystemTemplate> list) {
			// Goes through the static copyOf, so an empty builder yields the shared empty
			// instance.
			return AnfeIpcxSystemTemplateList.copyOf(list);
		}
	}
}
