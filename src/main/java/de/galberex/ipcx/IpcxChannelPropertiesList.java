/*
 * Holds an immutable list of channel properties and serializes it as an array store with one
 * element store per entry, in list order. Restoring goes through the Builder, which rebuilds each
 * element through IpcxChannelProperties.restore and skips any element that fails. Empty inputs to
 * the static factories share one empty instance, and the Builder turns back into a list through
 * copyOf, so an empty builder also yields that instance.
 */
package de.galberex.ipcx;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list of {@link IpcxChannelProperties}.
 */
public final class IpcxChannelPropertiesList
		extends PbBaseArrayList<IpcxChannelProperties, IpcxChannelPropertiesList.Builder, IpcxChannelPropertiesList>
		implements PbToStoreConvertible {

	/**
	 * The empty instance of {@link IpcxChannelPropertiesList}.
	 */
	private final static IpcxChannelPropertiesList EMPTY_INSTANCE = new IpcxChannelPropertiesList(ImmutableList.of());

	/**
	 * Returns the empty instance of {@link IpcxChannelPropertiesList}.
	 *
	 * @return The empty instance.
	 */
	public static IpcxChannelPropertiesList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Zero arguments give the shared empty instance; otherwise the array is copied into an
	 * ImmutableList, which rejects null elements.
	 */
	public static IpcxChannelPropertiesList of(IpcxChannelProperties... properties) {
		PbArguments.checkNotNull(properties, "properties");
		if (properties.length == 0) {
			return getEmptyInstance();
		}

		return new IpcxChannelPropertiesList(ImmutableList.copyOf(properties));
	}

	/**
	 * Same rules as of: an empty collection gives the shared instance, and other collections are
	 * copied.
	 */
	public static IpcxChannelPropertiesList copyOf(Collection<IpcxChannelProperties> collection) {
		PbArguments.checkNotNull(collection, "collection");
		if (collection.isEmpty()) {
			return getEmptyInstance();
		}

		return new IpcxChannelPropertiesList(ImmutableList.copyOf(collection));
	}

	/**
	 * The result can be shorter than the store, because entries that fail to restore are dropped.
	 */
	public static IpcxChannelPropertiesList restore(PbStore store, PbRestoreOptions options) {
		return IpcxChannelPropertiesList.Builder.restore(store, options).build();
	}

	private IpcxChannelPropertiesList(ImmutableList<IpcxChannelProperties> list) {
		super(list);
	}

	@Override
	public PbStore store(PbStoreOptions options) {
		// Elements are appended in list order, and each element store carries its own type entry
		// so restore can find the matching factory.
		PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
		for (IpcxChannelProperties properties : list) {
			storeBuilder.appendStore(properties.store(options));
		}

		return storeBuilder.build();
	}

	@Override
	public IpcxChannelProperties[] toArray() {
		return list.toArray(new IpcxChannelProperties[size()]);
	}

	@Override
	public String toString() {
		// The text form is the store built with the to-string options.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	/**
	 * Always builds a new instance, even for an empty list, unlike the static copyOf.
	 */
	@Override
	protected IpcxChannelPropertiesList copyOfImpl(List<IpcxChannelProperties> list) {
		return new IpcxChannelPropertiesList(ImmutableList.copyOf(list));
	}

	@Override
	protected Builder copyToBuilderImpl(ImmutableList<IpcxChannelProperties> list) {
		return new Builder(list);
	}

	/**
	 * A {@link Builder} to mutablely create a list of {@link IpcxChannelProperties}.
	 */
	public final static class Builder
			extends PbBaseArrayList.Builder<IpcxChannelProperties, IpcxChannelPropertiesList, Builder>
			implements PbToStoreConvertible {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder newInstance(int initialCapacity) {
			return new Builder(initialCapacity);
		}

		public static Builder copyOf(Collection<IpcxChannelProperties> collection) {
			return new Builder(collection);
		}

		public static Builder copyOf(IpcxChannelPropertiesList source) {
			return new Builder(source);
		}

		/**
		 * For example, a store with 3 element stores, where the second lacks a type or has no
		 * registered restore factory, yields a builder with 2 entries.
		 */
		public static Builder restore(PbStore store, PbRestoreOptions options) {
			PbArguments.checkNotNull(store, "store");
			// Capacity is sized by the store length, the most entries that can be restored.
			Builder builder = newInstance(store.length());
			for (PbStore propertiesStore : store.stores()) {
				try {
					builder.add(IpcxChannelProperties.restore(propertiesStore, options));
				} catch (PbRestorationException ex) {
					// Entries that cannot be restored are skipped.
				}
			}

			return builder;
		}

		private Builder() {}

		private Builder(int initialCapacity) {
			super(initialCapacity);
		}

		private Builder(Collection<IpcxChannelProperties> collection) {
			super(collection);
		}

		private Builder(IpcxChannelPropertiesList source) {
			super(source);
		}

		@Override
		public IpcxChannelProperties[] toArray() {
			return list.toArray(new IpcxChannelProperties[size()]);
		}

		@Override
		public PbStore store(PbStoreOptions options) {
			// Builds a list first, so the output matches what the built list would store.
			return build().store(options);
		}

		@Override
		protected Builder copyOfImpl(List<IpcxChannelProperties> list) {
			return copyOf(list);
		}

		@Override
		protected IpcxChannelPropertiesList copyToListImpl(ArrayList<IpcxChannelProperties> list) {
			// Goes through the list's copyOf, so an empty builder produces the shared empty
			// instance.
			return IpcxChannelPropertiesList.copyOf(list);
		}

	}

}
