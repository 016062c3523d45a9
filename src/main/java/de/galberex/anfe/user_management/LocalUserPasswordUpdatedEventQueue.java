/*
 * Provides a reference-counted concurrent queue that holds only LocalUserPasswordUpdatedEvent
 * instances. Both factories pass a maximum size to the superclass constructor together with the
 * shared SORT tag.
 */
package de.galberex.anfe.user_management;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.PbIntPositive;
import de.galberex.base.refcount.ReferenceCountedObjectConcurrentQueue;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

/**
 * Concurrent queue of local password updated events, sized by a maximum increment.
 */
public final class LocalUserPasswordUpdatedEventQueue
		extends ReferenceCountedObjectConcurrentQueue<LocalUserPasswordUpdatedEvent> {
	/**
	 * Identifies this queue type to the reference counting base class, and each instance passes it
	 * through the constructor.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
			AnynodefeModule.INSTANCE, LocalUserPasswordUpdatedEventQueue.class);

	/**
	 * Uses PbIntPositive.MAX_VALUE as the maximum size, so callers do not have to choose a limit.
	 */
	public static LocalUserPasswordUpdatedEventQueue newInstance() {
		return new LocalUserPasswordUpdatedEventQueue(PbIntPositive.MAX_VALUE);
	}

	public static LocalUserPasswordUpdatedEventQueue newInstance(PbIntPositive maxSize) {
		return new LocalUserPasswordUpdatedEventQueue(maxSize);
	}

	private LocalUserPasswordUpdatedEventQueue(PbIntPositive maxSize) {
		super(SORT, maxSize);
	}
}
