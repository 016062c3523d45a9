package de.galberex.base.refcount;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.base.refcount.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;
import de.galberex.pb.rc.PbRcObject;

/**
 * Base class of all reference counted objects.<br>
 * <br>
 * The pb uses the explicit reference counting technique for memory management.<br>
 * The objects of type {@link PbRcBaseObject} and its subclasses are reference counted and become reevaluated by the
 * garbage collector on demand like usual java objects.<br>
 * <br>
 * In order to access an instance of this class, the {@link #retainReference()} method has to be called.<br>
 * If the reference to the object isn't needed anymore, the {@link #releaseReference()} method has to be called to
 * release the reference.<br>
 * <br>
 * The initial reference count of the object is 1. The reference count has to be handled correctly,
 * <i>i.e. no unneeded references may be held and the number of calls to {@link #retainReference()} and
 * {@link #releaseReference()} have to match</i>.<br>
 * If the reference count reaches zero, no reference to the object has to be held anymore.<br>
 * <br>
 * <b>Warning: </b>Use the {@link PbRcBaseObjectFacade} if the subclass should provide some sort of monitor.<br>
 * 
 */
public abstract class BaseReferenceCountedObject implements PbRcObject {

    /**
     * Lock object for onRelease() and the debug flag accessors. It may be shared with other
     * objects when passed into the constructor, so holding it can block unrelated code that uses
     * the same monitor.
     */
    public final Object isMonitor;

    /**
     * Fixed for the lifetime of the object. free() relies on it to find the sort's object list and
     * counters again.
     */
    private final ReferenceCountedObjectSort fixSort;

    /**
     * Starts at 1 because the creator owns the first reference. It reaches 0 exactly once; after
     * that, retainReference() and releaseReference() throw.
     */
    private final AtomicInteger intReferenceCounter = new AtomicInteger(1);

    /**
     * Volatile so the unsynchronized reads in retainReference() and releaseReference() see writes
     * made under the monitor.
     */
    private volatile boolean extDebugPrintReferenceCountWithStackTraceEnabled;

    /**
     * This stuff is used for the object database.<br>
     * It's set and reset while holding the object database lock.<br>
     */
    private BaseReferenceCountedObject objectsPrevious;

    /**
     * Links of the per-sort doubly linked object list. They are only non-null while
     * OBJECT_DATABASE is set and the object is registered.
     */
    private BaseReferenceCountedObject objectsNext;

    /**
     * Initializes the reference count and the monitor of this class.<br>
     * 
     * @param sort
     *            The sort of this objects, must not be <code>null</code>.
     */
    protected BaseReferenceCountedObject(ReferenceCountedObjectSort sort) {
        // Each object gets its own private monitor unless a caller supplies a shared one.
        this(sort, new Object());
    }

    /**
     * Initializes the reference count and sets the monitor of this class.<br>
     * 
     * @param sort
     *            The sort of this object, must not be <code>null</code>.
     * @param monitor
     *            The monitor to use, must not be <code>null</code>.
     */
    protected BaseReferenceCountedObject(ReferenceCountedObjectSort sort, Object monitor) {
        // The arguments are checked before any state is touched, so a null argument leaves the
        // object database and counters unchanged.
        PbArguments.checkNotNull(monitor, "monitor");
        PbArguments.checkNotNull(sort, "sort");

        // Both fields are set before the lock is taken because the registration below reads
        // fixSort.
        this.isMonitor = monitor;
        this.fixSort = sort;

        // Counters and lists are changed under the global database lock. free() takes the same
        // lock, so registering and unregistering never interleave.
        RuntimeEnvironment._objectDatabaseLock();
        try {
            // The first live object of a sort registers the sort with its module. The sort counter
            // goes up once per sort, not once per object, and free() undoes this when the count
            // returns to 0.
            if (this.fixSort._getObjectsCounter().incrementAndGet() == 1) {
                // The module counts live sorts, not objects: two sorts holding five objects in all
                // give a count of 2.
                this.fixSort.getModule()._getSortsCounter().incrementAndGet();

                // The counters are kept whether or not OBJECT_DATABASE is set; only the linked
                // lists depend on it.
                if (RuntimeEnvironment.OBJECT_DATABASE) {
                    // A sort with no live objects must already be unlinked from the module list.
                    // Otherwise it would be appended twice and the list would be corrupted.
                    PbAsserts.assertNull(this.fixSort._getSortsNext(), "this.sort._getSortsNext()");
                    PbAsserts.assertNull(this.fixSort._getSortsPrevious(), "this.sort._getSortsPrevious()");

                    // An empty module list has no last sort, so this sort becomes the first one
                    // too. Either way it ends up as the last.
                    if (this.fixSort.getModule()._getSortsLast() != null) {
                        this.fixSort.getModule()._getSortsLast()._setSortsNext(this.fixSort);
                        this.fixSort._setSortsPrevious(this.fixSort.getModule()._getSortsLast());
                    } else {
                        this.fixSort.getModule()._setSortsFirst(this.fixSort);
                    }

                    this.fixSort.getModule()._setSortsLast(this.fixSort);
                }
            }

            // Appends this object at the tail of the sort's list. An empty list (no last element)
            // makes it the first element as well.
            if (RuntimeEnvironment.OBJECT_DATABASE) {
                // This runs for every object, while the block above runs only for the first live
                // object of a sort.
                if (this.fixSort._getObjectsLast() != null) {
                    this.fixSort._getObjectsLast().objectsNext = this;
                    this.objectsPrevious = this.fixSort._getObjectsLast();
                } else {
                    this.fixSort._setObjectsFirst(this);
                }

                this.fixSort._setObjectsLast(this);
            }
        } finally {
            RuntimeEnvironment._objectDatabaseUnlock();
        }
    }

    /**
     * Returns the sort of this object.<br>
     * 
     * @return The sort of this object.
     */
    public final ReferenceCountedObjectSort getSort() {
        return this.fixSort;
    }

    /**
     * These accessors do not take the database lock. Callers that relink objects must hold it, as
     * the constructor and free() do, and a value read without it may already be outdated.
     */
    public final BaseReferenceCountedObject _getObjectsPrevious() {
        return this.objectsPrevious;
    }

    public final void _setObjectsPrevious(BaseReferenceCountedObject objectsPrevious) {
        this.objectsPrevious = objectsPrevious;
    }

    public final BaseReferenceCountedObject _getObjectsNext() {
        return this.objectsNext;
    }

    public final void _setObjectsNext(BaseReferenceCountedObject objectsNext) {
        this.objectsNext = objectsNext;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final PbRcObject retainReference() {
        // The check happens before the increment. If the old value was 0, this throws and leaves
        // the counter at 0, so a released object stays released.
        int oldCount;
        // If another thread changes the count between get() and compareAndSet(), the swap fails
        // and the new value is checked again. A retain can therefore never lift a count that has
        // reached 0.
        do {
            oldCount = this.intReferenceCounter.get();

            // The previous value is passed in: retaining is only allowed while the count was still
            // positive. For example, a count going from 0 to 1 throws.
            checkReleasedImpl(oldCount);
        } while (!this.intReferenceCounter.compareAndSet(oldCount, oldCount + 1));
        // This is derived from the swap rather than read again, because other threads may have
        // changed the counter since. For example, a swap from 2 to 3 reports 3 even if a release
        // already followed.
        int newCount = oldCount + 1;

        if (this.extDebugPrintReferenceCountWithStackTraceEnabled) {
            // A depth of 3 drops that many frames from the end of the printed stack trace.
            debugPrintReferenceCountWithStackTrace(newCount, 3);
        }

        // Returning this lets a caller retain and hand on the object in one expression.
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void releaseReference() {
        // The decrement happens before the check. An extra release therefore throws but leaves the
        // counter at -1.
        int newCount = this.intReferenceCounter.decrementAndGet();

        // Passes the value before the decrement. Releasing an object whose count was already 0
        // throws instead of running onRelease() and free() a second time.
        checkReleasedImpl(newCount + 1);

        // This is also printed when the count has just reached 0, before onRelease() runs.
        if (this.extDebugPrintReferenceCountWithStackTraceEnabled) {
            debugPrintReferenceCountWithStackTrace(newCount, 3);
        }

        // Only the thread whose decrement reaches 0 gets here, so onRelease() and free() run at
        // most once.
        if (newCount == 0) {
            try {
                // onRelease() runs while holding the monitor, which serializes it against the
                // debug flag accessors on the same monitor.
                synchronized (this.isMonitor) {
                    // The counter is already 0 here, so checkReleased() and the debug flag
                    // accessors throw if onRelease() calls them.
                    onRelease();
                }
            } finally {
                // Runs even when onRelease() throws, so the object is always removed from the
                // database and the sort counters stay balanced.
                free();
            }
        }
    }

    /**
     * Returns whether printing the reference count with the stack trace on reference count changes is enabled or
     * disabled.<br>
     * 
     * @return <code>true</code> if {@link #setDebugPrintReferenceCountWithStackTraceEnabled(boolean)} was called with
     *         <code>true</code> before; <code>false</code> otherwise.
     * @throws PbRcObjectReleasedException
     *             Thrown if the object is released and may not be touched anymore.<br>
     */
    public final boolean isDebugPrintReferenceCountWithStackTraceEnabled() {
        boolean result;

        // The released check and the read are done together under the monitor. They still do not
        // exclude a concurrent releaseReference(), which decrements without holding the monitor.
        synchronized (this.isMonitor) {
            checkReleased();

            result = this.extDebugPrintReferenceCountWithStackTraceEnabled;
        }

        return result;
    }

    /**
     * Sets whether printing the reference count that also includes the stack trace should be enabled or disabled.<br>
     * 
     * @param debugPrintReferenceCountWithStackTraceEnabled
     *            - <code>true</code> to enable printing the reference count; <code>false</code> to disable it.
     * @throws PbRcObjectReleasedException
     *             Thrown if the object is released and may not be touched anymore.<br>
     */
    public final void setDebugPrintReferenceCountWithStackTraceEnabled(boolean debugPrintReferenceCountWithStackTraceEnabled) {
        synchronized (this.isMonitor) {
            // Holding the monitor makes this wait while onRelease() runs on the same monitor. If
            // it gets the monitor after onRelease(), the count is 0 and the check throws.
            checkReleased();

            this.extDebugPrintReferenceCountWithStackTraceEnabled = debugPrintReferenceCountWithStackTraceEnabled;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int getReferenceCount() {
        // A plain snapshot with no check. It may already be stale when the caller reads it, and it
        // can be 0 after release.
        return this.intReferenceCounter.get();
    }

    /**
     * Returns whether the reference count of the object has reached zero.<br>
     * 
     * @return <code>true</code> if the reference count of the object has reached zero; <code>false</code> otherwise.
     */
    @Override
    public final boolean isReleased() {
        // Only exactly 0 reports true; a count left at -1 by an extra release reports false.
        return this.intReferenceCounter.get() == 0;
    }

    /**
     * Check that the object wasn't released.<br>
     * If the object was released, a {@link PbRcObjectReleasedException} is thrown.<br>
     * 
     * @throws PbRcObjectReleasedException
     *             Thrown if the object is released and may not be touched anymore.<br>
     */
    @Override
    public final void checkReleased() {
        // The result may be stale at once, since another thread can release the object right after
        // this check passes.
        checkReleasedImpl(this.intReferenceCounter.get());
    }

    /**
     * The extension point of this class.<br>
     * This method is called from {@link #releaseReference()} method if the reference count goes from one to zero.<br>
     */
    protected void onRelease() {
        // Do nothing
    }

    /**
     * Check that the object wasn't released.<br>
     * If the object was released, a {@link PbRcObjectReleasedException} is thrown.<br>
     * 
     * @param referenceCounter
     *            The value the reference counter.
     * @throws PbRcObjectReleasedException
     *             Thrown if the object is released and may not be touched anymore.<br>
     */
    private void checkReleasedImpl(int referenceCounter) {
        // Only exactly 0 counts as released. A negative count left behind by an over-release
        // passes this check.
        if (referenceCounter == 0) {
            // The class name in the message is that of the runtime subclass, not of this base
            // class.
            throw new ReferenceCountedObjectReleasedException("Resource already released: " + getClass().getName());
        }
    }

    /**
     * Remove the object from the object database and update the counter of the sort.<br>
     */
    private void free() {
        // This is the same global lock as in the constructor, so an object is never unlinked while
        // another is being appended.
        RuntimeEnvironment._objectDatabaseLock();
        try {
            if (RuntimeEnvironment.OBJECT_DATABASE) {
                // Unlinks this object. A missing neighbour means this object was at the head or
                // tail, so the sort's first or last pointer moves instead.
                if (this.objectsPrevious != null) {
                    this.objectsPrevious.objectsNext = this.objectsNext;
                } else {
                    this.fixSort._setObjectsFirst(this.objectsNext);
                }

                if (this.objectsNext != null) {
                    this.objectsNext.objectsPrevious = this.objectsPrevious;
                } else {
                    // For a one-element list both branches take the else path, so the sort's first
                    // and last both end up null.
                    this.fixSort._setObjectsLast(this.objectsPrevious);
                }

                // Clearing the links puts the object back in the unregistered state and drops its
                // references to its former neighbours.
                this.objectsPrevious = null;
                this.objectsNext = null;
            }

            // The last object of the sort is gone, which mirrors the constructor: the sort is
            // unlinked from the module and the module's sort counter goes down.
            if (this.fixSort._getObjectsCounter().decrementAndGet() == 0) {
                if (RuntimeEnvironment.OBJECT_DATABASE) {
                    if (this.fixSort._getSortsPrevious() != null) {
                        this.fixSort._getSortsPrevious()._setSortsNext(this.fixSort._getSortsNext());
                    } else {
                        this.fixSort.getModule()._setSortsFirst(this.fixSort._getSortsNext());
                    }

                    if (this.fixSort._getSortsNext() != null) {
                        this.fixSort._getSortsNext()._setSortsPrevious(this.fixSort._getSortsPrevious());
                    } else {
                        this.fixSort.getModule()._setSortsLast(this.fixSort._getSortsPrevious());
                    }

                    // Both links must be null again, because the constructor asserts this when the
                    // next object of this sort registers the sort anew.
                    this.fixSort._setSortsPrevious(null);
                    this.fixSort._setSortsNext(null);
                }

                // This sits outside the OBJECT_DATABASE check, mirroring the increment in the
                // constructor, which also runs in either mode.
                this.fixSort.getModule()._getSortsCounter().decrementAndGet();
            }
        } finally {
            RuntimeEnvironment._objectDatabaseUnlock();
        }
    }

    /**
     * Prints the new reference count to the console including the stack trace.<br>
     * This method is called once the reference count is modified which is a good opportunity to print the completed
     * stack trace to the console.<br>
     * 
     * @param referenceCount
     *            The new reference count to print.
     * @param stackTraceStart
     *            The start position where the stack-trace should be started, must not be smaller than <em>0</em>.<br>
     *            The purpose of this parameter is to ignore internal implementation methods inside the stack trace that
     *            are not required for debugging.<br>
     *            A positive non-zero value <em>n</em> means that <em>n</em> methods are removed from the end of the
     *            stack trace inside the debug output.
     */
    private void debugPrintReferenceCountWithStackTrace(int referenceCount, int stackTraceStart) {
        // Check the arguments.
        PbArguments.checkGreaterOrEqual(stackTraceStart, "stackTraceStart", 0, "0");

        // Build the full stack trace
        StringBuilder sb = new StringBuilder();
        // identityHashCode tells instances apart without calling a hashCode() that a subclass may
        // override.
        sb.append("Reference Count (" + System.identityHashCode(this) + "): " + referenceCount + "\n");

        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // The bound is length minus stackTraceStart. Frames are dropped from the end of the array,
        // the outermost callers, not from the top. For example, 10 frames with a start of 3 print
        // indices 0 to 6.
        for (int i = 0; i < stackTrace.length - stackTraceStart; i++) {
            sb.append("\t" + stackTrace[i] + "\n");
        }

        // Print it!
        System.out.print(sb.toString());
    }
}
