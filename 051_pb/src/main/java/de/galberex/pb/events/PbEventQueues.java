package de.galberex.pb.events;

import com.google.common.collect.ImmutableSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModule;
import de.galberex.pb.rc.PbRcBaseObjectSet;
import de.galberex.pb.rc.PbRcObjectFactory;
import de.galberex.pb.rc.PbRcObjectSort;
import de.galberex.pb.rc.PbRcReferences;

import java.util.Collection;
import java.util.Set;

/**
 * {@link PbRcBaseObjectSet} for maintaining {@link PbEventQueue PbEventQueues}.
 * 
 */
public final class PbEventQueues
	extends PbRcBaseObjectSet<PbEventQueue, de.galberex.pb.events.PbEventQueues.Builder, de.galberex.pb.events.PbEventQueues>
{
	/**
	 * {@link PbRcObjectSort} of this class.
	 */
	public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(
			PbModule.INSTANCE,
			PbEventQueues.class );

	/**
	 * Factory interface of {@link PbEventQueues}.
	 * 
	 */
	public static interface Factory
		extends
			PbRcObjectFactory<de.galberex.pb.events.PbEventQueues>
	{
		/**
		 * Empty instance of this interface.
		 */
		public static final Factory EMPTY_INSTANCE = () -> PbEventQueues.newEmptyInstance();
	}

	/**
	 * Creates new instance of this class.
	 * 
	 * @return {@link PbEventQueues}
	 */
	public static PbEventQueues newEmptyInstance()
	{
		// Shares one immutable empty set; offering to it does nothing.
		return new PbEventQueues( ImmutableSet.of() );
	}

	/**
	 * Creates new instance of this class.
	 * 
	 * @param eventQueues {@link PbEventQueue}s - Mandatory, must not contain any {@code
	 *            null}s
	 * @return {@link PbEventQueues}
	 */
	public static PbEventQueues newInstance(
			PbEventQueue... eventQueues
			)
	{
		// The queues are copied into a new immutable set. Duplicates collapse to one, and a null
		// element makes the copy throw.
		return new PbEventQueues( ImmutableSet.copyOf( eventQueues ) );
	}

	/**
	 * Helper method.
	 * 
	 * @param objects {@link Set} - Mandatory
	 * @param event {@link PbEvent} - Mandatory
	 */
	private static void offerEvent(
			Set<PbEventQueue> objects,
			PbEvent event
			)
	{
		// The early return keeps the event untouched when there are no queues; this overload never
		// releases it, as the caller owns the event.
		if( objects.isEmpty() )
		{
			return;
		}

		for( PbEventQueue queue : objects )
		{
			queue.offer( event );
		}
	}

	/**
	 * Helper method.
	 * 
	 * @param objects {@link Set} - Mandatory
	 * @param eventFactory {@link PbEvent.Factory} - Mandatory
	 */
	private static void offerEvent(
			Set<PbEventQueue> objects,
			PbEvent.Factory eventFactory
			)

	{
		PbArguments.checkNotNull( eventFactory, "eventFactory" );

		// Returning before the factory call means no event is created when nothing would receive
		// it.
		if( objects.isEmpty() )
		{
			return;
		}

		// The factory result is owned here; the cleanup in finally releases it even if an offer
		// throws partway through.
		PbEvent event = eventFactory.newInstance();

		try
		{
			for( PbEventQueue queue : objects )
			{
				queue.offer( event );
			}
		}
		finally
		{
			// Queues that accepted the event are expected to hold their own reference, so
			// releasing here does not invalidate events already delivered.
			PbRcReferences.cleanup( event );
		}
	}

	/**
	 * Default constructor.
	 * 
	 * @param set {@link ImmutableSet} - Mandatory
	 */
	private PbEventQueues(
			ImmutableSet<PbEventQueue> set
			)
	{
		super( SORT, set );
	}

	/**
	 * Offers the given {@link PbEvent} to all {@link PbEventQueue PbEventQueues} contained
	 * in this collection.
	 * 
	 * @param event {@link PbEvent} - Mandatory
	 */
	public void offerEvent(
			PbEvent event
			)
	{
		// Every contained queue receives the event with no class filtering, unlike
		// PbEventQueueRegistrar.
		offerEvent( objects, event );
	}

	/**
	 * Offers the {@link PbEvent} retrieved from the given {@link PbEvent.Factory} to all
	 * {@link PbEventQueue PbEventQueues} contained in this collection.
	 * 
	 * @param eventFactory {@link PbEvent.Factory} - Mandatory
	 */
	public void offerEvent(
			PbEvent.Factory eventFactory
			)
	{
		offerEvent( objects, eventFactory );
	}

	@Override
	protected de.galberex.pb.events.PbEventQueues copyOfImpl(
			ImmutableSet<PbEventQueue> set
			)
	{
		// The base class supplies the immutable set, so the new instance wraps it without copying
		// again.
		return new de.galberex.pb.events.PbEventQueues( set );
	}

	@Override
	protected de.galberex.pb.events.PbEventQueues.Builder copyToBuilderImpl(
			ImmutableSet<PbEventQueue> set
			)
	{
		return new de.galberex.pb.events.PbEventQueues.Builder( set );
	}

	/**
	 * The associated {@link PbRcBaseObjectSet.Builder}.
	 * 
	 */
	public static final class Builder
		extends
			PbRcBaseObjectSet.Builder<PbEventQueue, de.galberex.pb.events.PbEventQueues, de.galberex.pb.events.PbEventQueues.Builder>
	{
		/**
		 * {@link PbRcObjectSort} of this class.
		 */
		public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(
				PbModule.INSTANCE,
				de.galberex.pb.events.PbEventQueues.Builder.class );

		/**
		 * Creates new instance of this class.
		 * 
		 * @return {@link de.galberex.pb.events.PbEventQueues.Builder}
		 */
		public static de.galberex.pb.events.PbEventQueues.Builder newInstance()
		{
			return new de.galberex.pb.events.PbEventQueues.Builder();
		}

		/**
		 * Creates new instance of this class.
		 * 
		 * @param set {@link Set} - Mandatory
		 * @return {@link de.galberex.pb.events.PbEventQueues.Builder}
		 */
		public static de.galberex.pb.events.PbEventQueues.Builder newInstance(
				Set<PbEventQueue> set
				)

		{
			return new de.galberex.pb.events.PbEventQueues.Builder( set );
		}

		/**
		 * Default constructor.
		 */
		private Builder()
		{
			super( SORT );
		}

		/**
		 * Default constructor.
		 * 
		 * @param set {@link Set} - Mandatory
		 */
		private Builder(
				Set<PbEventQueue> set
				)
		{
			super( SORT, set );
		}

		/**
		 * Default constructor.
		 * 
		 * @param collection {@link Collection} - Mandatory
		 */
		private Builder(
				Collection<PbEventQueue> collection
				)
		{
			super( SORT, collection );
		}

		/**
		 * Default constructor.
		 * 
		 * @param source {@link PbEventQueues} - Mandatory
		 */
		private Builder(
				de.galberex.pb.events.PbEventQueues source
				)
		{
			super( SORT, source );
		}

		/**
		 * Offers the given {@link PbEvent} to all {@link PbEventQueue PbEventQueues}
		 * contained in this collection.
		 * 
		 * @param event {@link PbEvent} - Mandatory
		 */
		public void offerEvent(
				PbEvent event
				)
		{
			// The builder keeps its members as map keys; the key set is passed as a live view, so
			// the builder must not be changed during the offer.
			PbEventQueues.offerEvent( objects.keySet(), event );
		}

		/**
		 * Offers the {@link PbEvent} retrieved from the given {@link PbEvent.Factory} to
		 * all {@link PbEventQueue PbEventQueues} contained in this collection.
		 * 
		 * @param eventFactory {@link PbEvent.Factory} - Mandatory
		 */
		public void offerEvent(
				PbEvent.Factory eventFactory
				)
		{
			PbEventQueues.offerEvent( objects.keySet(), eventFactory );
		}

		@Override
		protected de.galberex.pb.events.PbEventQueues.Builder copyOfImpl(
				Set<PbEventQueue> set
				)
		{
			return new de.galberex.pb.events.PbEventQueues.Builder( set );
		}

		@Override
		protected de.galberex.pb.events.PbEventQueues copyToSetImpl(
				Set<PbEventQueue> set
				)

		{
			// The builder's set stays mutable, so it is copied into an immutable set and later
			// builder changes do not reach the result.
			return new de.galberex.pb.events.PbEventQueues( ImmutableSet.copyOf( set ) );
		}
	}
}
