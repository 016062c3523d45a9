/*
 * Keeps a size-capped collection of pending operations inside a ReferenceCountedObjectList.Builder
 * and lets them be processed in bulk. Every method synchronizes on isMonitor and calls
 * checkReleased first. add refuses new operations once the size reaches the fixed maximum.
 * processAll calls process on each entry and drops those that report completion, and releasing the
 * list cleans up the inner builder.
 */
package de.galberex.base.refcount;

import de.galberex.pb.PbArguments;
import de.galberex.base.BaseModule;
import de.galberex.pb.PbIntPositive;

import java.util.Iterator;

/**
 * <p>
 * Provides thread safe store of reference counted pending operations.
 * </p>
 */
public final class ReferenceCountedPendingOperationList extends BaseReferenceCountedObject implements Iterable<ReferenceCountedPendingOperation> {
    public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(BaseModule.INSTANCE, ReferenceCountedPendingOperationList.class);

    public static ReferenceCountedPendingOperationList newInstance() {
        // Using PbIntPositive.MAX_VALUE as the cap leaves the size practically unbounded.
        return new ReferenceCountedPendingOperationList(PbIntPositive.MAX_VALUE); // DYNAMIC
    }

    public static ReferenceCountedPendingOperationList newInstance(PbIntPositive maxSize) {
        return new ReferenceCountedPendingOperationList(maxSize);
    }

    private final PbIntPositive fixMaxSize;
    /**
     * Owned by this list from construction and cleaned up only in onRelease; this class's methods
     * reach it only under this object's monitor.
     */
    private final ReferenceCountedObjectList.Builder<ReferenceCountedPendingOperation> intList = ReferenceCountedObjectList.Builder.<ReferenceCountedPendingOperation>newInstance();

    private ReferenceCountedPendingOperationList(PbIntPositive maxSize) {
        super(SORT);

    	PbArguments.checkNotNull(maxSize, "maxSize");

    	fixMaxSize = maxSize;
    }

    public boolean isEmpty() {
        synchronized (isMonitor) {
            checkReleased();

            return intList.isEmpty();
        }
    }

    public int size() {
        synchronized (isMonitor) {
            checkReleased();

            return intList.size();
        }
    }

    public boolean add(ReferenceCountedPendingOperation pendingOperation) {
        synchronized (isMonitor) {
            checkReleased();

            // Equality suffices because add is the only method here that grows the list, and it
            // checks first: with a maximum of 2, sizes 0 and 1 accept the operation and size 2
            // returns false.
            if (intList.size() == fixMaxSize.intValue()) {
                return false; // failed due to max size reached
            }

            intList.add(pendingOperation);
            return true;
        }
    }

    public void clear() {
        synchronized (isMonitor) {
            checkReleased();

            intList.clear();
        }
    }

    @Override
    public Iterator<ReferenceCountedPendingOperation> iterator() {
        synchronized (isMonitor) {
            checkReleased();

            // The inner builder's iterator is returned and then used outside this monitor.
            return intList.iterator();
        }
    }

    /**
     * Runs under isMonitor after checkReleased; process is called inside the lock, and
     * completed operations are removed and cleaned up through the iterator.
     */
    public void processAll() {
        synchronized (isMonitor) {
            checkReleased();

            for (final Iterator<ReferenceCountedPendingOperation> i = intList.iterator(); i.hasNext();) {
                final ReferenceCountedPendingOperation pendingOperation = i.next(); 
                // Operations that return false stay in the list and are offered again on the next
                // processAll call.
                if (pendingOperation.process()) {
                    i.remove();
                }
            }
        }
    }

    protected void onRelease() {
        References.cleanup(intList);
    }
}
