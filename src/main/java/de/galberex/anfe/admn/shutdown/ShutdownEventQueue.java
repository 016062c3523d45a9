package de.galberex.anfe.admn.shutdown;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.PbIntPositive;
import de.galberex.base.refcount.ReferenceCountedObjectConcurrentQueue;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

/**
 * Concurrent queue of reference-counted shutdown events, bounded by a maximum size.
 */
public final class ShutdownEventQueue extends ReferenceCountedObjectConcurrentQueue<ShutdownEvent> {

	// Instantiation ***************************************************************************************************************

	/**
	 * ReferenceCountedObject sort.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, ShutdownEventQueue.class);

	/**
	 * New instance.
	 *
	 * @return The shutdown event queue. Must not be null. Must be released when it is no longer needed.
	 */
	public static ShutdownEventQueue newInstance() {

		// Uses the largest Increment as the bound, so this queue is effectively unbounded.
		return new ShutdownEventQueue(PbIntPositive.MAX_VALUE);
	}

	/**
	 * New instance with maximum size.
	 *
	 * @param maxSize
	 *            The maximum size. Must not be null.
	 * @return The shutdown event queue. Must not be null. Must be released when it is no longer needed.
	 */
	public static ShutdownEventQueue newInstance(final PbIntPositive maxSize) {

		return new ShutdownEventQueue(maxSize);
	}

	// The constructor
	private ShutdownEventQueue(final PbIntPositive maxSize) {

		// The sort identifies this queue type to the reference-counting base; maxSize is forwarded
		// unchanged.
		super(SORT, maxSize);
	}
}
