/*
 * Immutable hash set of IpcxEventQueue values with a mutable Builder, both built on BaseHashSet.
 * The outer class copies its input into a Guava ImmutableSet, while the Builder edits a HashSet
 * and turns it back into a set through IpcxEventQueueSet.copyOf. copyOfImpl and copyToBuilderImpl
 * are the hooks the base class calls to create instances of these concrete types.
 */
package de.galberex.ipcx;

import com.google.common.collect.ImmutableSet;

import de.galberex.pb.PbArguments;
import de.galberex.base.sets.BaseHashSet;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class IpcxEventQueueSet
		extends
		BaseHashSet<IpcxEventQueue, IpcxEventQueueSet.Builder, IpcxEventQueueSet>
		{



	/**
	 * Shared empty set, returned by getEmptyInstance and by copyOf whenever the input is empty, so
	 * empty results do not allocate.
	 */
	private static final IpcxEventQueueSet EMPTY_INSTANCE = new IpcxEventQueueSet(ImmutableSet.<IpcxEventQueue>of());



	public static IpcxEventQueueSet getEmptyInstance()
	{
		return EMPTY_INSTANCE;
	}



	public static IpcxEventQueueSet copyOf(final Collection<IpcxEventQueue> collection)
	{
		PbArguments.checkNotNull(collection, "collection");
		if (collection.isEmpty())
		{
			return getEmptyInstance();
		}
		// ImmutableSet.copyOf keeps one of each equal element in first-seen order and throws if an
		// element is null.
		return new IpcxEventQueueSet(ImmutableSet.copyOf(collection));
	}



	private IpcxEventQueueSet(final ImmutableSet<IpcxEventQueue> set)
	{
		super(set);
	}



	@Override
	public IpcxEventQueue[] toArray()
	{
		// An array sized to size() is filled in place and returned typed as IpcxEventQueue[]
		// rather than Object[].
		return set.toArray(new IpcxEventQueue[size()]);
	}



	@Override
	public String toString()
	{
		return set.toString();
	}



	@Override
	protected IpcxEventQueueSet copyOfImpl(final ImmutableSet<IpcxEventQueue> set)
	{
		return new IpcxEventQueueSet(set);

	}



	@Override
	protected Builder copyToBuilderImpl(final ImmutableSet<IpcxEventQueue> set)
	{
		return new Builder(set);
	}

	public static final class Builder
			extends
			BaseHashSet.Builder<IpcxEventQueue, IpcxEventQueueSet, Builder>
			{



		public static Builder newInstance()
		{
			return new Builder();
		}



		public static Builder newInstance(final Set<IpcxEventQueue> set)
		{
			return new Builder(set);
		}



		public static Builder copyOf(final Collection<IpcxEventQueue> collection)
		{
			return new Builder(collection);
		}



		public static Builder copyOf(final IpcxEventQueueSet source)
		{
			return new Builder(source);
		}



		private Builder()
		{
			super();
		}



		private Builder(final Set<IpcxEventQueue> set)
		{
			super(set);
		}



		private Builder(final Collection<IpcxEventQueue> collection)
		{
			super(collection);
		}



		private Builder(final IpcxEventQueueSet source)
		{
			super(source);
		}



		@Override
		public IpcxEventQueue[] toArray()
		{
			return set.toArray(new IpcxEventQueue[size()]);
		}



		@Override
		protected IpcxEventQueueSet copyOfImpl(final HashSet<IpcxEventQueue> set)
		{
			// Routing through IpcxEventQueueSet.copyOf means building an empty builder yields the
			// shared empty instance.
			return IpcxEventQueueSet.copyOf(set);

		}
	}
}
