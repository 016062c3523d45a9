package de.galberex.anfe.backend.anynode.object_table_status;

import de.galberex.pb.PbIntPositive;
import de.galberex.base.refcount.ReferenceCountedObjectConcurrentQueue;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.xzwo_system.XzwoSystemModule;

/**
 * Concurrent queue for {@link AnynodeHotStandbyStatusIpcProxyUpdatedEvent} instances.
 */
public final class AnynodeHotStandbyStatusIpcProxyUpdatedEventQueue extends ReferenceCountedObjectConcurrentQueue<AnynodeHotStandbyStatusIpcProxyUpdatedEvent> {
	/**
	 * The sort of the {@link AnynodeHotStandbyStatusIpcProxyUpdatedEventQueue} class.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, AnynodeHotStandbyStatusIpcProxyUpdatedEventQueue.class);
	
	/**
	 * Creates a new {@link AnynodeHotStandbyStatusIpcProxyUpdatedEventQueue} instance with the largest possible maximum capacity.
	 * 
	 * @return the new instance. Is never {@code null}.
	 */
	public static AnynodeHotStandbyStatusIpcProxyUpdatedEventQueue newInstance() {
		// Increment.MAX_VALUE gives the largest capacity, so offers are effectively never limited
		// by size.
		return(new AnynodeHotStandbyStatusIpcProxyUpdatedEventQueue(PbIntPositive.MAX_VALUE));
	}
	
	/**
	 * Creates a new {@link AnynodeHotStandbyStatusIpcProxyUpdatedEventQueue} instance.
	 * 
	 * @param maxSize The maximum size (capacity) of the new queue. May not be negative.
	 * @return the new instance. Is never {@code null}.
	 */
	public static AnynodeHotStandbyStatusIpcProxyUpdatedEventQueue newInstance(PbIntPositive maxSize) {
		return(new AnynodeHotStandbyStatusIpcProxyUpdatedEventQueue(maxSize));
	}
	
	/**
	 * The constructor.
	 * 
	 * @param maxSize The maximum size (capacity) of the new queue. May not be negative.
	 */
	private AnynodeHotStandbyStatusIpcProxyUpdatedEventQueue(PbIntPositive maxSize) {
		// Element references and capacity are handled by ReferenceCountedObjectConcurrentQueue.
		// This subclass only fixes the element type and sort.
		super(SORT, maxSize);
	}
}
