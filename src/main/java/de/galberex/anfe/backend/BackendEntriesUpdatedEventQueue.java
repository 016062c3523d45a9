/*
 * Defines a reference-counted, concurrent queue of backend-entries-updated events whose size limit
 * is fixed when one of the two factories creates it.
 */
package de.galberex.anfe.backend;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.PbIntPositive;
import de.galberex.base.refcount.ReferenceCountedObjectConcurrentQueue;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

/**
 * A (bounded) {@link BackendEntriesUpdatedEvent} queue (type).
 *
 * <p>The queue grows unbounded by default. For a bounded one see {@link #newInstance(Increment)}.
 *
 * @see ReferenceCountedObjectConcurrentQueue
 */
public final class BackendEntriesUpdatedEventQueue extends
        ReferenceCountedObjectConcurrentQueue<BackendEntriesUpdatedEvent> {

    /**
     * Sort tag registered under the anynodefe module; every instance passes it to the superclass
     * constructor.
     */
    public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, BackendEntriesUpdatedEventQueue.class);

    /**
     * Uses PbIntPositive.MAX_VALUE as the size limit; callers that need a smaller bound use the
     * other factory.
     */
    public static BackendEntriesUpdatedEventQueue newInstance() {
        return new BackendEntriesUpdatedEventQueue(PbIntPositive.MAX_VALUE);
    }

    public static BackendEntriesUpdatedEventQueue newInstance(final PbIntPositive maxSize) {
        return new BackendEntriesUpdatedEventQueue(maxSize);
    }

    private BackendEntriesUpdatedEventQueue(final PbIntPositive maxSize) {
        super(SORT, maxSize);
    }

}
