/*
 * A reference-counted concurrent queue for custom users updated events. It is created with either
 * a given maximum size or the largest positive int as its limit.
 */
package de.galberex.anfe.user_management;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.PbIntPositive;
import de.galberex.base.refcount.ReferenceCountedObjectConcurrentQueue;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

/**
 * Concurrent queue of custom users updated events, sized by a maximum increment.
 */
public final class CustomUsersUpdatedEventQueue
		extends ReferenceCountedObjectConcurrentQueue<CustomUsersUpdatedEvent> {
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
			AnynodefeModule.INSTANCE, CustomUsersUpdatedEventQueue.class);

	public static CustomUsersUpdatedEventQueue newInstance() {
		// Without an argument the limit is PbIntPositive.MAX_VALUE, so in practice the queue has
		// no size bound.
		return new CustomUsersUpdatedEventQueue(PbIntPositive.MAX_VALUE);
	}

	public static CustomUsersUpdatedEventQueue newInstance(PbIntPositive maxSize) {
		return new CustomUsersUpdatedEventQueue(maxSize);
	}

	private CustomUsersUpdatedEventQueue(PbIntPositive maxSize) {
		super(SORT, maxSize);
	}
}
