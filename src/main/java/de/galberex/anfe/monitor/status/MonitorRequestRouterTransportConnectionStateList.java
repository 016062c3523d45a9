/*
 * An immutable list of MonitorRequestRouterTransportConnectionState backed by a Guava
 * ImmutableList through PbBaseArrayList, with a Builder for assembling one. A list is made by
 * converting each entry of a SipProxyTransportConnectionStateList, by restoring an array PbStore
 * one nested store at a time, or by copying a collection. store() writes one nested store per
 * element in list order, and Builder.restore reads them back in that order. The overridden copy
 * hooks let the base classes create a list or builder of this concrete type.
 */
package de.galberex.anfe.monitor.status;

import com.google.common.collect.ImmutableList;

import de.galberex.anynodemon.status.SipProxyTransportConnectionState;
import de.galberex.anynodemon.status.SipProxyTransportConnectionStateList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class MonitorRequestRouterTransportConnectionStateList extends PbBaseArrayList<MonitorRequestRouterTransportConnectionState, MonitorRequestRouterTransportConnectionStateList.Builder, MonitorRequestRouterTransportConnectionStateList>
{
	/**
	 * Shared by every empty result of copyOf, including builds of an empty builder.
	 */
	private static final MonitorRequestRouterTransportConnectionStateList EMPTY_INSTANCE = new MonitorRequestRouterTransportConnectionStateList(ImmutableList.of());

	public static MonitorRequestRouterTransportConnectionStateList getEmptyInstance()
	{
		return EMPTY_INSTANCE;
	}

	public static MonitorRequestRouterTransportConnectionStateList copyOf(Collection<MonitorRequestRouterTransportConnectionState> collection)
	{
		PbArguments.checkNotNull(collection, "collection");

		// An empty collection returns the shared instance instead of allocating a new list.
		if (collection.isEmpty())
			return getEmptyInstance();

		// Guava's ImmutableList.copyOf throws NullPointerException on a null element, so a list
		// never holds null entries.
		return new MonitorRequestRouterTransportConnectionStateList(ImmutableList.copyOf(collection));
	}

	public static MonitorRequestRouterTransportConnectionStateList newInstance(SipProxyTransportConnectionStateList statusList)
	{
		return Builder.newInstance(statusList).build();
	}

	public static MonitorRequestRouterTransportConnectionStateList restore(PbStore store)
	{
		return Builder.restore(store).build();
	}

	// ----------------------------------------------------------------------------------

	private MonitorRequestRouterTransportConnectionStateList(ImmutableList<MonitorRequestRouterTransportConnectionState> list)
	{
		super(list);
	}

	// ----------------------------------------------------------------------------------

	public PbStore store()
	{
		// An array store keeps the element order, which restore relies on to rebuild the same
		// sequence.
		final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

		for (final MonitorRequestRouterTransportConnectionState status : list)
			storeBuilder.appendStore(status.store());

		return storeBuilder.build();
	}

	// ----------------------------------------------------------------------------------

	@Override
	public MonitorRequestRouterTransportConnectionState[] toArray()
	{
		// The typed array is sized to the list, so toArray fills it without allocating another.
		return list.toArray(new MonitorRequestRouterTransportConnectionState[size()]);
	}

	@Override
	public String toString()
	{
		return store().toString();
	}

	@Override
	protected MonitorRequestRouterTransportConnectionStateList copyOfImpl(List<MonitorRequestRouterTransportConnectionState> list)
	{
		// Always allocates a new list, even for an empty input, unlike the public copyOf.
		return new MonitorRequestRouterTransportConnectionStateList(ImmutableList.copyOf(list));
	}

	@Override
	protected Builder copyToBuilderImpl(ImmutableList<MonitorRequestRouterTransportConnectionState> list)
	{
		return new Builder(list);
	}

	// ----------------------------------------------------------------------------------

	public static final class Builder extends PbBaseArrayList.Builder<MonitorRequestRouterTransportConnectionState, MonitorRequestRouterTransportConnectionStateList, Builder>
	{
		public static Builder newInstance()
		{
			return new Builder();
		}

		public static Builder newInstance(int initialCapacity)
		{
			return new Builder(initialCapacity);
		}

		public static Builder newInstance(SipProxyTransportConnectionStateList statusList)
		{
			PbArguments.checkNotNull(statusList, "statusList");

			// Sized to the source list, so adding the converted entries needs no growth.
			final Builder builder = newInstance(statusList.size());

			for (final SipProxyTransportConnectionState status : statusList)
				builder.add(MonitorRequestRouterTransportConnectionState.newInstance(status));

			return builder;
		}

		public static Builder copyOf(Collection<MonitorRequestRouterTransportConnectionState> collection)
		{
			return new Builder(collection);
		}

		public static Builder copyOf(MonitorRequestRouterTransportConnectionStateList source)
		{
			return new Builder(source);
		}

		public static Builder restore(PbStore store)
		{
			PbArguments.checkNotNull(store, "store");

			// Uses the store's length as the initial capacity; each nested store is restored on
			// its own, with missing fields taking the element defaults.
			final Builder builder = newInstance(store.length());

			for (final PbStore targetStore : store.stores())
				builder.add(MonitorRequestRouterTransportConnectionState.restore(targetStore));

			return builder;
		}

		private Builder()
		{
		}

		private Builder(int initialCapacity)
		{
			super(initialCapacity);
		}

		private Builder(Collection<MonitorRequestRouterTransportConnectionState> collection)
		{
			super(collection);
		}

		private Builder(MonitorRequestRouterTransportConnectionStateList source)
		{
			super(source);
		}

		// ----------------------------------------------------------------------------------

		@Override
		public MonitorRequestRouterTransportConnectionState[] toArray()
		{
			return list.toArray(new MonitorRequestRouterTransportConnectionState[size()]);
		}

		// ----------------------------------------------------------------------------------

		public PbStore store()
		{
			return build().store();
		}

		// ----------------------------------------------------------------------------------

		@Override
		protected Builder copyOfImpl(List<MonitorRequestRouterTransportConnectionState> list)
		{
			// Delegates to the collection-based copyOf, producing a builder of this concrete type.
			return copyOf(list);
		}

		@Override
		protected MonitorRequestRouterTransportConnectionStateList copyToListImpl(ArrayList<MonitorRequestRouterTransportConnectionState> list)
		{
			// Goes through the list's copyOf, so building an empty builder returns the shared
			// empty instance, while three entries produce a new list of three.
			return MonitorRequestRouterTransportConnectionStateList.copyOf(list);
		}
	}
}
