package de.galberex.anfe_ipcx.dashboard.directory_route_supervision;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This class defines an immutable array-based list of the type {@link AnfeIpcxDirectoryRouteSupervision}.
 */
public final class AnfeIpcxDirectoryRouteSupervisionList
		extends PbBaseArrayList<AnfeIpcxDirectoryRouteSupervision, AnfeIpcxDirectoryRouteSupervisionList.Builder, AnfeIpcxDirectoryRouteSupervisionList>
		implements PbToStoreConvertible
{
	/**
	 * Shared by of() and copyOf() whenever the input is empty, so empty results are the same
	 * instance.
	 */
	private static final AnfeIpcxDirectoryRouteSupervisionList EMPTY_INSTANCE = new AnfeIpcxDirectoryRouteSupervisionList(ImmutableList.of());

	/**
	 * Returns an empty {@link AnfeIpcxDirectoryRouteSupervisionList}.
	 *
	 * @return The empty {@link AnfeIpcxDirectoryRouteSupervisionList}.
	 */
	public static AnfeIpcxDirectoryRouteSupervisionList getEmptyInstance()
	{
		return EMPTY_INSTANCE;
	}

	/**
	 * Returns a new {@link AnfeIpcxDirectoryRouteSupervisionList}.
	 *
	 * @param elements
	 *           The list of elements.
	 *
	 * @return The {@link AnfeIpcxDirectoryRouteSupervisionList}.
	 */
	public static AnfeIpcxDirectoryRouteSupervisionList of(final AnfeIpcxDirectoryRouteSupervision... elements)
	{
		PbArguments.checkNotNull(elements, "elements");
		// Returns the shared empty instance instead of allocating a new empty list.
		if (elements.length == 0)
		{
			return AnfeIpcxDirectoryRouteSupervisionList.getEmptyInstance();
		}

		// The array is copied, so later changes to the caller's array do not reach the list.
		return new AnfeIpcxDirectoryRouteSupervisionList(ImmutableList.copyOf(elements));
	}

	/**
	 * Returns a new {@link AnfeIpcxDirectoryRouteSupervisionList}.
	 *
	 * @param collection
	 *           The {@link Collection}.
	 *
	 * @return The {@link AnfeIpcxDirectoryRouteSupervisionList}.
	 */
	public static AnfeIpcxDirectoryRouteSupervisionList copyOf(final Collection<AnfeIpcxDirectoryRouteSupervision> collection)
	{
		PbArguments.checkNotNull(collection, "collection");
		// An empty collection maps to the shared empty instance, as in of().
		if (collection.isEmpty())
		{
			return AnfeIpcxDirectoryRouteSupervisionList.getEmptyInstance();
		}

		return new AnfeIpcxDirectoryRouteSupervisionList(ImmutableList.copyOf(collection));
	}

	/**
	 * Returns a new {@link AnfeIpcxDirectoryRouteSupervisionList}.
	 *
	 * @param store
	 *           The storage.
	 *
	 * @return The {@link AnfeIpcxDirectoryRouteSupervisionList}.
	 */
	public static AnfeIpcxDirectoryRouteSupervisionList restore(final PbStore store)
	{
		return AnfeIpcxDirectoryRouteSupervisionList.Builder.restore(store).build();
	}

	/**
	 * Constructs a new instance.
	 *
	 * @param list
	 *           The {@link ImmutableList} of {@link AnfeIpcxDirectoryRouteSupervision}.
	 */
	private AnfeIpcxDirectoryRouteSupervisionList(final ImmutableList<AnfeIpcxDirectoryRouteSupervision> list)
	{
		super(list);
	}

	@Override
	public PbStore store(final PbStoreOptions options)
	{
		// Stored as an array store whose entries are the element stores, in list order; restore
		// reads them back in that order.
		final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
		for (final AnfeIpcxDirectoryRouteSupervision element : this.list)
		{
			storeBuilder.appendStore(element.store(options));
		}

		return storeBuilder.build();
	}

	@Override
	public AnfeIpcxDirectoryRouteSupervision[] toArray()
	{
		// Sizing the array to the list means toArray fills it and returns that same array.
		return this.list.toArray(new AnfeIpcxDirectoryRouteSupervision[this.size()]);
	}

	@Override
	public String toString()
	{
		return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	@Override
	protected AnfeIpcxDirectoryRouteSupervisionList copyOfImpl(final List<AnfeIpcxDirectoryRouteSupervision> list)
	{
		return new AnfeIpcxDirectoryRouteSupervisionList(ImmutableList.copyOf(list));
	}

	@Override
	protected AnfeIpcxDirectoryRouteSupervisionList.Builder copyToBuilderImpl(final ImmutableList<AnfeIpcxDirectoryRouteSupervision> list)
	{
		return new AnfeIpcxDirectoryRouteSupervisionList.Builder(list);
	}

	public static final class Builder
			extends PbBaseArrayList.Builder<AnfeIpcxDirectoryRouteSupervision, AnfeIpcxDirectoryRouteSupervisionList, AnfeIpcxDirectoryRouteSupervisionList.Builder>
	{
		/**
		 * Returns a new builder.
		 *
		 * @return The builder instance.
		 */
		public static AnfeIpcxDirectoryRouteSupervisionList.Builder newInstance()
		{
			return new AnfeIpcxDirectoryRouteSupervisionList.Builder();
		}

		/**
		 * Returns a new builder.
		 *
		 * @param initialCapacity
		 *           The initial capacity.
		 *
		 * @return The builder instance.
		 */
		public static AnfeIpcxDirectoryRouteSupervisionList.Builder newInstance(final int initialCapacity)
		{
			return new AnfeIpcxDirectoryRouteSupervisionList.Builder(initialCapacity);
		}

		/**
		 * Returns a new builder.
		 *
		 * @param collection
		 *           The {@link Collection}.
		 *
		 * @return The builder instance.
		 */
		public static AnfeIpcxDirectoryRouteSupervisionList.Builder copyOf(final Collection<AnfeIpcxDirectoryRouteSupervision> collection)
		{
			return new AnfeIpcxDirectoryRouteSupervisionList.Builder(collection);
		}

		/**
		 * Returns a new builder.
		 *
		 * @param source
		 *           The {@link AnfeIpcxDirectoryRouteSupervisionList}.
		 *
		 * @return The builder instance.
		 */
		public static AnfeIpcxDirectoryRouteSupervisionList.Builder copyOf(final AnfeIpcxDirectoryRouteSupervisionList source)
		{
			return new AnfeIpcxDirectoryRouteSupervisionList.Builder(source);
		}

		/**
		 * Returns a new builder.
		 *
		 * @param store
		 *           The storage.
		 *
		 * @return The builder instance.
		 */
		public static AnfeIpcxDirectoryRouteSupervisionList.Builder restore(final PbStore store)
		{
			PbArguments.checkNotNull(store, "store");
			// The store length is only a capacity hint; the final size can be smaller when entries
			// are skipped.
			final AnfeIpcxDirectoryRouteSupervisionList.Builder builder = AnfeIpcxDirectoryRouteSupervisionList.Builder.newInstance(store.length());
			for (final PbStore subStore : store.stores())
			{
				try
				{
					// An element whose restore throws is dropped and the loop goes on, so one bad
					// entry does not fail the whole list; the remaining elements keep their order.
					builder.add(AnfeIpcxDirectoryRouteSupervision.restore(subStore));
				}
				catch (final Exception e)
				{
					// elements that cannot be restored are skipped
					continue;
				}
			}

			return builder;
		}

		private Builder()
		{
			super();
		}

		private Builder(final int initialCapacity)
		{
			super(initialCapacity);
		}

		private Builder(final Collection<AnfeIpcxDirectoryRouteSupervision> collection)
		{
			super(collection);
		}

		private Builder(final AnfeIpcxDirectoryRouteSupervisionList source)
		{
			super(source);
		}

		@Override
		public AnfeIpcxDirectoryRouteSupervision[] toArray()
		{
			return this.list.toArray(new AnfeIpcxDirectoryRouteSupervision[this.size()]);
		}

		public PbStore store(final PbStoreOptions options)
		{
			return this.build().store(options);
		}

		@Override
		protected AnfeIpcxDirectoryRouteSupervisionList.Builder copyOfImpl(final List<AnfeIpcxDirectoryRouteSupervision> list)
		{
			return AnfeIpcxDirectoryRouteSupervisionList.Builder.copyOf(list);
		}

		@Override
		protected AnfeIpcxDirectoryRouteSupervisionList copyToListImpl(final ArrayList<AnfeIpcxDirectoryRouteSupervision> list)
		{
			// Going through copyOf means an empty builder yields the shared empty instance.
			return AnfeIpcxDirectoryRouteSupervisionList.copyOf(list);
		}

	}

}
