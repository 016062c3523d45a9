/*
 * Holds an immutable list of message filters on top of PbBaseArrayList, with a Builder subclass
 * for assembling one. store() writes each filter's store under an index-derived address. restore
 * walks the nested stores back and drops any entry whose filter fails to restore. Empty lists
 * created through copyOf, including the lists that builders produce, are all the one shared empty
 * instance.
 */
package de.galberex.xzwo.ev;

import com.google.common.collect.ImmutableList;

import static de.galberex.pb.PbArguments.checkNotNull;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class EvMessageFilterList extends PbBaseArrayList<EvMessageFilter, EvMessageFilterList.Builder, EvMessageFilterList>
{

	private static final EvMessageFilterList EMPTY_INSTANCE = new EvMessageFilterList(ImmutableList.of());

	public static EvMessageFilterList getEmptyInstance()
	{
		return EMPTY_INSTANCE;
	}

	public static EvMessageFilterList copyOf(final Collection<EvMessageFilter> collection)
	{
		checkNotNull(collection, "collection");

		// Returning the shared instance means every empty list produced by copyOf is the same
		// object.
		if (collection.isEmpty()) {return getEmptyInstance();}

		return new EvMessageFilterList(ImmutableList.copyOf(collection));
	}

	public static EvMessageFilterList restore(final PbStore store)
	{
		return Builder.restore(store).build();
	}

	// ==============================================================================================

	private EvMessageFilterList(final ImmutableList<EvMessageFilter> list)
	{
		super(list);
	}

	public PbStore store()
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		int index = 0;
		for (final EvMessageFilter item : list)
		{
			// Each address is derived from the item's position and the total size, so items get
			// distinct keys; with three filters, the indexes 0, 1 and 2 are each passed along with
			// a size of 3.
			storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), item.store());
		}

		return storeBuilder.build();
	}

	@Override
	public EvMessageFilter[] toArray()
	{
		// The target array already has the list's size, so toArray fills it instead of allocating
		// another.
		return list.toArray(new EvMessageFilter[size()]);
	}

	@Override
	public String toString()
	{
		return store().toString();
	}

	@Override
	protected EvMessageFilterList copyOfImpl(final List<EvMessageFilter> list)
	{
		return new EvMessageFilterList(ImmutableList.copyOf(list));
	}

	@Override
	protected Builder copyToBuilderImpl(final ImmutableList<EvMessageFilter> list)
	{
		return new Builder(list);
	}

	// ==============================================================================================

	public final static class Builder extends PbBaseArrayList.Builder<EvMessageFilter, EvMessageFilterList, Builder>
	{

		public static Builder newInstance()
		{
			return new Builder();
		}

		public static Builder newInstance(final int initialCapacity)
		{
			return new Builder(initialCapacity);
		}

		public static Builder copyOf(final Collection<EvMessageFilter> source)
		{
			return new Builder(source);
		}

		public static Builder copyOf(final EvMessageFilterList source)
		{
			return new Builder(source);
		}

		public static Builder restore(final PbStore store)
		{
			checkNotNull(store, "store");

			// Sizing by the number of nested stores gives an upper bound, because invalid items
			// are skipped below.
			final Builder builder = newInstance(store.stores().size());

			for (final PbStore itemStore : store.stores())
			{
				// A filter whose store lacks an event id throws PbRestorationException and is
				// dropped, so the restored list can be shorter than the stored one, with later
				// items moving up; other exceptions are not caught.
				try
				{
					builder.add(EvMessageFilter.restore(itemStore));
				} catch (final PbRestorationException e) { /* skip this invalid item */}
			}

			return builder;
		}

		// ==============================================================================================

		private Builder()
		{
		}

		private Builder(final int initialCapacity)
		{
			super(initialCapacity);
		}

		private Builder(final Collection<EvMessageFilter> collection)
		{
			super(collection);
		}

		private Builder(final EvMessageFilterList source)
		{
			super(source);
		}

		@Override
		public EvMessageFilter[] toArray()
		{
			return list.toArray(new EvMessageFilter[size()]);
		}

		public PbStore store()
		{
			return build().store();
		}

		@Override
		protected Builder copyOfImpl(final List<EvMessageFilter> list)
		{
			return copyOf(list);
		}

		@Override
		protected EvMessageFilterList copyToListImpl(final ArrayList<EvMessageFilter> list)
		{
			// Going through copyOf means an empty builder yields the shared empty instance.
			return EvMessageFilterList.copyOf(list);
		}

	}

}
