/*
 * Implements reference counting with an atomic counter that starts at 1 for the creator, and keeps
 * a registry of live objects grouped by sort. Construction and free both run under the object
 * database lock: the sort's object count rises on construction and falls on free. When
 * OBJECT_DATABASE is on, objects are also linked into their sort's doubly linked list and sorts
 * into their module's list, and free unlinks them. The release that takes the counter to 0 runs
 * onRelease under the monitor and then free.
 */
package de.galberex.base.refcount;

import de.galberex.base.Arguments;
import de.galberex.base.Asserts;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseReferenceCountedObject
		implements
		ReferenceCountedObject {

	/**
	 * Lock for onRelease and for the debug flag accessors; the second constructor lets callers
	 * pass a shared monitor.
	 */
	protected final Object isMonitor;

	private final ReferenceCountedObjectSort fixSort;
	private final AtomicInteger intReferenceCounter = new AtomicInteger(1);

	/**
	 * Volatile so retain and release can read it without holding the monitor.
	 */
	private volatile boolean extDebugPrintReferenceCountWithStackTraceEnabled;

	/**
	 * Neighbours in the sort's list of live objects; they stay null unless OBJECT_DATABASE is on,
	 * and free resets them to null.
	 */
	BaseReferenceCountedObject objectsPrevious;
	BaseReferenceCountedObject objectsNext;

	protected BaseReferenceCountedObject(final ReferenceCountedObjectSort sort) {
		this(sort, new Object());
	}

	protected BaseReferenceCountedObject(final ReferenceCountedObjectSort sort, final Object monitor) {
		Arguments.checkNotNull(monitor, "monitor");
		Arguments.checkNotNull(sort, "sort");
		isMonitor = monitor;
		fixSort = sort;
		RuntimeEnvironment.objectDatabaseLock();
		try {
			// Only a sort's transition from 0 to 1 objects counts the sort once in its module and,
			// with the database on, appends it to the module's sort list.
			if (fixSort.objectsCount.incrementAndGet() == 1) {
				fixSort.getModule().sortsCount.incrementAndGet();
				if (RuntimeEnvironment.OBJECT_DATABASE) {
					Asserts.assertNull(fixSort.sortsNext, "this.sort.sortsNext");
					Asserts.assertNull(fixSort.sortsPrevious, "this.sort.sortsPrevious");
					if (fixSort.getModule().sortsLast != null) {
						fixSort.getModule().sortsLast.sortsNext = fixSort;
						fixSort.sortsPrevious = fixSort.getModule().sortsLast;
					} else {
						fixSort.getModule().sortsFirst = fixSort;
					}
					fixSort.getModule().sortsLast = fixSort;
				}
			}
			if (RuntimeEnvironment.OBJECT_DATABASE) {
				if (fixSort.objectsLast != null) {
					fixSort.objectsLast.objectsNext = this;
					objectsPrevious = fixSort.objectsLast;
				} else {
					fixSort.objectsFirst = this;
				}
				fixSort.objectsLast = this;
			}
		} finally {
			RuntimeEnvironment.objectDatabaseUnlock();
		}
	}

	public final ReferenceCountedObjectSort getSort() {
		return fixSort;
	}

	@Override
	public final ReferenceCountedObject retainReference() {
		final int referenceCounter = intReferenceCounter.getAndUpdate(count -> count == 0 ? 0 : count + 1) + 1;
		// The check uses the count before the change: retaining an object that was already at 0
		// throws and leaves the counter at 0, so the object stays released.
		checkReleasedImpl(referenceCounter - 1);
		if (extDebugPrintReferenceCountWithStackTraceEnabled) {
			debugPrintReferenceCountWithStackTrace(referenceCounter, 3);
		}
		return this;
	}

	@Override
	public final void releaseReference() {
		// Example: a counter of 2 becomes 1 and nothing else happens; a counter of 1 becomes 0 and
		// triggers onRelease and free below.
		final int referenceCounter = intReferenceCounter.decrementAndGet();
		checkReleasedImpl(referenceCounter + 1);
		if (extDebugPrintReferenceCountWithStackTraceEnabled) {
			debugPrintReferenceCountWithStackTrace(referenceCounter, 3);
		}
		if (referenceCounter == 0) {
			try {
				// free sits in finally, so the registry entry is removed even when onRelease
				// throws.
				synchronized (isMonitor) {
					onRelease();
				}
			} finally {
				free();
			}
		}
	}

	public final boolean isDebugPrintReferenceCountWithStackTraceEnabled() {
		synchronized (isMonitor) {
			checkReleased();
			return extDebugPrintReferenceCountWithStackTraceEnabled;
		}
	}

	/**
	 * Both flag accessors reject a released object through checkReleased.
	 */
	public final void setDebugPrintReferenceCountWithStackTraceEnabled(final boolean debugPrintReferenceCountWithStackTraceEnabled) {
		synchronized (isMonitor) {
			checkReleased();
			extDebugPrintReferenceCountWithStackTraceEnabled = debugPrintReferenceCountWithStackTraceEnabled;
		}
	}

	/**
	 * Returns the raw counter without a released check, so 0 here means released.
	 */
	@Override
	public final int getReferenceCount() {
		return intReferenceCounter.get();
	}

	@Override
	public final boolean isReleased() {
		return intReferenceCounter.get() == 0;
	}

	@Override
	public final void checkReleased() {
		checkReleasedImpl(intReferenceCounter.get());
	}

	protected void onRelease() {
		// Hook for subclasses, called under the monitor once the last reference is released.
	}

	private void checkReleasedImpl(final int referenceCounter) {
		if (referenceCounter == 0) {
			throw new ReferenceCountedObjectReleasedException("Resource already released: " + getClass().getName());
		}
	}

	/**
	 * Undoes the constructor's registration; the sort leaves its module's list and count when its
	 * last object is freed.
	 */
	private void free() {
		RuntimeEnvironment.objectDatabaseLock();
		try {
			if (RuntimeEnvironment.OBJECT_DATABASE) {
				if (objectsPrevious != null) {
					objectsPrevious.objectsNext = objectsNext;
				} else {
					fixSort.objectsFirst = objectsNext;
				}
				if (objectsNext != null) {
					objectsNext.objectsPrevious = objectsPrevious;
				} else {
					fixSort.objectsLast = objectsPrevious;
				}
				objectsPrevious = null;
				objectsNext = null;
			}
			if (fixSort.objectsCount.decrementAndGet() == 0) {
				if (RuntimeEnvironment.OBJECT_DATABASE) {
					if (fixSort.sortsPrevious != null) {
						fixSort.sortsPrevious.sortsNext = fixSort.sortsNext;
					} else {
						fixSort.getModule().sortsFirst = fixSort.sortsNext;
					}
					if (fixSort.sortsNext != null) {
						fixSort.sortsNext.sortsPrevious = fixSort.sortsPrevious;
					} else {
						fixSort.getModule().sortsLast = fixSort.sortsPrevious;
					}
					fixSort.sortsPrevious = null;
					fixSort.sortsNext = null;
				}
				fixSort.getModule().sortsCount.decrementAndGet();
			}
		} finally {
			RuntimeEnvironment.objectDatabaseUnlock();
		}
	}

	/**
	 * Prints the identity hash code, the count and the first stackTrace.length minus
	 * stackTraceStart frames of the current thread's stack to standard output.
	 */
	private void debugPrintReferenceCountWithStackTrace(final int referenceCount, final int stackTraceStart) {
		Arguments.checkGreaterOrEqual(stackTraceStart, "stackTraceStart", 0, "0");
		final StringBuilder sb = new StringBuilder();
		sb.append("Reference Count (" + System.identityHashCode(this) + "): " + referenceCount + "\n");
		final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		for (int i = 0; i < (stackTrace.length - stackTraceStart); i++) {
			sb.append("\t" + stackTrace[i] + "\n");
		}
		System.out.print(sb.toString());
	}

}
