package de.galberex.pb.events;

import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbModule;
import de.galberex.pb.rc.PbRcObjectConcurrentQueue;
import de.galberex.pb.rc.PbRcObjectSort;

/**
 * {@link PbRcObjectConcurrentQueue} for maintaining {@link PbEvent PbEvents}.
 * 
 */
public final class PbEventQueue
	extends PbRcObjectConcurrentQueue<PbEvent>
{
	/**
	 * {@link PbRcObjectSort} of this class.
	 */
	public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(
			PbModule.INSTANCE,
			PbEventQueue.class );

	/**
	 * Creates new instance of this class.
	 * 
	 * @return {@link PbEventQueue}
	 */
	public static PbEventQueue newInstance()
	{
		// Without an explicit bound the queue is capped only by the largest positive int value.
		return new PbEventQueue( PbIntPositive.MAX_VALUE );
	}

	/**
	 * Creates new instance of this class.
	 * 
	 * @param maxSize {@link PbIntPositive} - Mandatory
	 * @return {@link PbEventQueue}
	 */
	public static PbEventQueue newInstance(
			PbIntPositive maxSize
			)
	{
		return new PbEventQueue( maxSize );
	}

	/**
	 * Default constructor.
	 * 
	 * @param maxSize {@link PbIntPositive} - Mandatory
	 */
	private PbEventQueue(
			PbIntPositive maxSize
			)
	{
		// Queues of every size share one SORT, so the sort names the class and does not encode the
		// bound.
		super( SORT, maxSize );
	}
}
