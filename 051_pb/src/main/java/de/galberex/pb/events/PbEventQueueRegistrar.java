package de.galberex.pb.events;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbClasses;
import de.galberex.pb.PbModule;
import de.galberex.pb.rc.PbRcBaseObject;
import de.galberex.pb.rc.PbRcObjectSort;
import de.galberex.pb.rc.PbRcReferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Registrar for distributing {@link PbEvent PbEvents} to an arbitrary number of
 * {@link PbEventQueue PbEventQueues}.
 * <p>
 * This class is thread-save.
 * 
 */
public final class PbEventQueueRegistrar
	extends PbRcBaseObject
{
	/**
	 * {@link PbRcObjectSort} of this class.
	 */
	public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(
			PbModule.INSTANCE,
			PbEventQueueRegistrar.class );

	/**
	 * Creates new instance of this class.
	 * 
	 * @return {@link PbEventQueueRegistrar}
	 */
	public static PbEventQueueRegistrar newInstance()
	{
		return new PbEventQueueRegistrar();
	}

	/**
	 * The first registration is held in its own field so that the common single-queue case never
	 * allocates the list.
	 */
	private EntryStruct intFirstEntry;
	/**
	 * Created lazily on the second distinct queue; may be null or empty while intFirstEntry is
	 * set.
	 */
	private ArrayList<EntryStruct> intRemainingEntries;

	/**
	 * Default constructor.
	 */
	private PbEventQueueRegistrar()
	{
		super( SORT );
	}

	/**
	 * Registers the given {@link PbEventQueue} for the given {@link PbEvent PbEvent
	 * classes}.
	 * 
	 * @param eventQueue {@link PbEventQueue} - Mandatory
	 * @param eventClasses - Mandatory
	 */
	@SafeVarargs
	public final void registerQueue(
			PbEventQueue eventQueue,
			Class<? extends PbEvent>... eventClasses
			)
	{
		synchronized( isMonitor )
		{
			checkReleased();

			if( intFirstEntry == null )
			{
				// The entry constructor retains the queue, so the registrar holds one reference
				// per registered queue until it is deregistered or released.
				intFirstEntry = new EntryStruct( eventQueue, eventClasses );

				return;
			}

			EntryStruct entry = null;

			// A queue that is already registered only gains classes; a second entry, and with it a
			// second retain, is never made.
			if( intFirstEntry.fixEventQueue.equals( eventQueue ) )
			{
				entry = intFirstEntry;
			}
			else if( intRemainingEntries != null && intRemainingEntries.isEmpty() == false )
			{
				for( EntryStruct remainingEntry : intRemainingEntries )
				{
					if( remainingEntry.fixEventQueue.equals( eventQueue ) )
					{
						entry = remainingEntry;

						break;
					}
				}
			}

			if( entry != null )
			{
				for( Class<? extends PbEvent> eventClass : eventClasses )
				{
					// The class set is ordered by class name, so adding a class that is already
					// present is a no-op.
					entry.extEventClasses.add( eventClass );
				}

				return;
			}

			if( intRemainingEntries == null )
			{
				intRemainingEntries = new ArrayList<EntryStruct>();
			}

			intRemainingEntries.add( new EntryStruct( eventQueue, eventClasses ) );
		}
	}

	/**
	 * Deregisters the given {@link PbEventQueue} for the given {@link PbEvent PbEvent
	 * classes}.
	 * 
	 * @param eventQueue {@link PbEventQueue} - Mandatory
	 * @param eventClasses - Mandatory
	 */
	@SafeVarargs
	public final void deregisterQueue(
			PbEventQueue eventQueue,
			Class<? extends PbEvent>... eventClasses
			)
	{
		synchronized( isMonitor )
		{
			checkReleased();

			if( intFirstEntry == null )
			{
				return;
			}

			// The lookup uses equals, so a queue that was never registered leaves every entry
			// unchanged.
			if( intFirstEntry.fixEventQueue.equals( eventQueue ) )
			{
				for( Class<? extends PbEvent> eventClass : eventClasses )
				{
					intFirstEntry.extEventClasses.remove( eventClass );
				}

				if( intFirstEntry.extEventClasses.isEmpty() )
				{
					// Drops the reference taken when the entry was created; from here on the queue
					// belongs only to its other holders.
					PbRcReferences.cleanup( intFirstEntry.fixEventQueue );

					if( intRemainingEntries != null && intRemainingEntries.isEmpty() == false )
					{
						// Taking the last list element keeps intFirstEntry non-null whenever any
						// entry exists, which registerQueue and offerEvent rely on. The order of
						// the remaining entries is not preserved.
						intFirstEntry = intRemainingEntries.remove( intRemainingEntries.size() - 1 );
					}
					else
					{
						intFirstEntry = null;
					}
				}
			}
			else if( intRemainingEntries != null && intRemainingEntries.isEmpty() == false )
			{
				for( Iterator<EntryStruct> it = intRemainingEntries.iterator(); it.hasNext(); )
				{
					EntryStruct remainingEntry = it.next();

					if( remainingEntry.fixEventQueue.equals( eventQueue ) )
					{
						for( Class<? extends PbEvent> eventClass : eventClasses )
						{
							remainingEntry.extEventClasses.remove( eventClass );
						}

						if( remainingEntry.extEventClasses.isEmpty() )
						{
							PbRcReferences.cleanup( remainingEntry.fixEventQueue );

							it.remove();
						}

						// At most one entry per queue exists, so the search can stop at the first
						// match.
						break;
					}
				}
			}
		}
	}

	/**
	 * Deregisters the given {@link PbEventQueue} for all {@link PbEvent PbEvent classes}.
	 * 
	 * @param eventQueue {@link PbEventQueue} - Mandatory
	 */
	public final void deregisterQueue(
			PbEventQueue eventQueue
			)
	{
		synchronized( isMonitor )
		{
			checkReleased();

			if( intFirstEntry == null )
			{
				return;
			}

			if( intFirstEntry.fixEventQueue.equals( eventQueue ) )
			{
				// Removes the entry whatever classes it still holds, releasing its single
				// reference.
				PbRcReferences.cleanup( intFirstEntry.fixEventQueue );

				if( intRemainingEntries != null && intRemainingEntries.isEmpty() == false )
				{
					intFirstEntry = intRemainingEntries.remove( intRemainingEntries.size() - 1 );
				}
				else
				{
					intFirstEntry = null;
				}
			}
			else if( intRemainingEntries != null && intRemainingEntries.isEmpty() == false )
			{
				for( Iterator<EntryStruct> it = intRemainingEntries.iterator(); it.hasNext(); )
				{
					EntryStruct remainingEntry = it.next();

					if( remainingEntry.fixEventQueue.equals( eventQueue ) )
					{
						PbRcReferences.cleanup( remainingEntry.fixEventQueue );

						it.remove();

						break;
					}
				}
			}
		}
	}

	/**
	 * Offers the given {@link PbEvent} to all registered {@link PbEventQueue PbEventQueues}
	 * as long as the classes match.
	 * 
	 * @param event {@link PbEvent} - Mandatory
	 */
	public void offerEvent(
			PbEvent event
			)
	{
		synchronized( isMonitor )
		{
			checkReleased();

			if( intFirstEntry != null )
			{
				// Matching uses the exact runtime class by name; events of a subclass of a
				// registered class are not delivered.
				if( intFirstEntry.extEventClasses.contains( event.getClass() ) )
				{
					intFirstEntry.fixEventQueue.offer( event );
				}

				// Offering happens inside the lock, so a queue that blocks or is slow on offer
				// stalls every other caller of this registrar.
				if( intRemainingEntries == null || intRemainingEntries.isEmpty() )
				{
					return;
				}

				for( EntryStruct remainingEntry : intRemainingEntries )
				{
					if( remainingEntry.extEventClasses.contains( event.getClass() ) )
					{
						remainingEntry.fixEventQueue.offer( event );
					}
				}
			}
		}
	}

	/**
	 * Offers the {@link PbEvent} retrieved from the given {@link PbEvent.Factory} to all
	 * registered {@link PbEventQueue PbEventQueues} as long as the classes matched.
	 * 
	 * @param eventFactory {@link PbEvent.Factory} - Mandatory
	 */
	public void offerEvent(
			PbEvent.Factory eventFactory
			)
	{
		PbArguments.checkNotNull( eventFactory, "eventFactory" );

		synchronized( isMonitor )
		{
			checkReleased();

			if( intFirstEntry != null )
			{
				// The event is created only when at least one queue is registered, so an empty
				// registrar never calls the factory.
				PbEvent event = eventFactory.newInstance();

				try
				{
					if( intFirstEntry.extEventClasses.contains( event.getClass() ) )
					{
						intFirstEntry.fixEventQueue.offer( event );
					}

					if( intRemainingEntries == null || intRemainingEntries.isEmpty() )
					{
						return;
					}

					for( EntryStruct remainingEntry : intRemainingEntries )
					{
						if( remainingEntry.extEventClasses.contains( event.getClass() ) )
						{
							remainingEntry.fixEventQueue.offer( event );
						}
					}
				}
				finally
				{
					// Balances the reference created by the factory; each queue is expected to
					// retain the event itself when offer accepts it.
					PbRcReferences.cleanup( event );
				}
			}
		}
	}

	/**
	 * @see PbRcBaseObject#onRelease()
	 */
	@Override
	protected void onRelease()
	{
		// Runs at release and releases each queue that is still registered exactly once. Later
		// calls are rejected by checkReleased.
		if( intFirstEntry == null )
		{
			return;
		}

		PbRcReferences.cleanup( intFirstEntry.fixEventQueue );

		if( intRemainingEntries == null || intRemainingEntries.isEmpty() )
		{
			return;
		}

		for( EntryStruct remainingEntry : intRemainingEntries )
		{
			PbRcReferences.cleanup( remainingEntry.fixEventQueue );
		}
	}

	/**
	 * Data structure.
	 * 
	 */
	private static final class EntryStruct
	{
		public final PbEventQueue fixEventQueue;
		/**
		 * Class objects are not Comparable, so the set needs the name comparator. Two classes with
		 * the same name from different loaders would count as one.
		 */
		public final TreeSet<Class<? extends PbEvent>> extEventClasses = new TreeSet<Class<? extends PbEvent>>(
				PbClasses.NAME_COMPARATOR );

		@SafeVarargs
		public EntryStruct(
				PbEventQueue eventQueue,
				Class<? extends PbEvent>... eventClasses
				)
		{
			super();

			PbArguments.checkNotNull( eventQueue, "eventQueue" ); //$NON-NLS-1$
			PbArguments.checkNotNull( eventClasses, "eventClasses" ); //$NON-NLS-1$

			// Retained here and released by deregisterQueue or onRelease. Because the queue is
			// retained before the classes are added, a failure while adding leaves no entry
			// holding the reference.
			fixEventQueue = PbRcReferences.retain( eventQueue );

			for( Class<? extends PbEvent> eventClass : eventClasses )
			{
				extEventClasses.add( eventClass );
			}
		}
	}
}
