/*
 * Concurrent queue for proxy update events, built on the reference-counted queue with a positive
 * maximum size chosen at creation.
 */
package de.galberex.xzwo_system.an_standby;

import de.galberex.pb.PbIntPositive;
import de.galberex.base.refcount.ReferenceCountedObjectConcurrentQueue;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.xzwo_system.XzwoSystemModule;

public final class AnStandbyMasterStatusIpcProxyUpdatedEventQueue
	extends ReferenceCountedObjectConcurrentQueue<AnStandbyMasterStatusIpcProxyUpdatedEvent>
{
	/**
	 * The default capacity is PbIntPositive.MAX_VALUE.
	 */
	public static AnStandbyMasterStatusIpcProxyUpdatedEventQueue newInstance()
	{
		return new AnStandbyMasterStatusIpcProxyUpdatedEventQueue(PbIntPositive.MAX_VALUE);
	}

	public static AnStandbyMasterStatusIpcProxyUpdatedEventQueue newInstance(PbIntPositive maxSize)
	{
		return new AnStandbyMasterStatusIpcProxyUpdatedEventQueue(maxSize);
	}

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE,
		AnStandbyMasterStatusIpcProxyUpdatedEventQueue.class);

	private AnStandbyMasterStatusIpcProxyUpdatedEventQueue(PbIntPositive maxSize)
	{
		super(SORT, maxSize);
	}
}
