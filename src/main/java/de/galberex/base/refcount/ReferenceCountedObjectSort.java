/*
 * Describes one kind of reference-counted object: the module and class it belongs to, a name taken
 * from that class, an atomic object counter, and the head and tail of a chain of objects, plus
 * previous and next links that join sorts into their own chain. The links and the counter are
 * exposed through underscore accessors for the code that maintains them. getSnapshot walks the
 * object chain from objectsFirst under the runtime object database lock and copies each object
 * whose reference count is positive into a new list.
 */
package de.galberex.base.refcount;

import de.galberex.pb.PbArguments;
import de.galberex.base.refcount.RuntimeEnvironment;
import de.galberex.pb.runtime.PbRuntimeModule;

import java.util.concurrent.atomic.AtomicLong;
import de.galberex.pb.rc.PbRcObject;

public final class ReferenceCountedObjectSort {

	public static ReferenceCountedObjectSort newInstance(final PbRuntimeModule module,
			final Class<? extends PbRcObject> correspondingClass) {
		return new ReferenceCountedObjectSort(module, correspondingClass);
	}

	/**
	 * Uses Class.getName, so a nested class such as ReferenceCountedObjectMap.Builder yields its
	 * binary name, with a dollar sign before Builder.
	 */
	private static String createNameFromClass(
			final Class<? extends PbRcObject> correspondingClass) {
		PbArguments.checkNotNull(correspondingClass, "correspondingClass");

		return correspondingClass.getName();
	}

	private final PbRuntimeModule module;
	private final Class<? extends PbRcObject> correspondingClass;
	private final String name;
	/**
	 * Exposed through _getObjectsCounter so other code can change it; getObjectCount only reads
	 * it.
	 */
	private final AtomicLong objectsCounter = new AtomicLong(0);

	/**
	 * Head and tail of the object chain; each object leads to the next through _getObjectsNext,
	 * and null ends the chain. There is no synchronization in this class; getSnapshot reads these
	 * links while holding the object database lock.
	 */
	private BaseReferenceCountedObject objectsFirst;
	private BaseReferenceCountedObject objectsLast;
	/**
	 * Links to the neighbouring sorts in a chain of sorts, set from outside through the accessors
	 * below.
	 */
	private ReferenceCountedObjectSort sortsPrevious;
	private ReferenceCountedObjectSort sortsNext;

	private ReferenceCountedObjectSort(final PbRuntimeModule theModule,
			final Class<? extends PbRcObject> theCorrespondingClass) {
		PbArguments.checkNotNull(theModule, "module");
		PbArguments.checkNotNull(theCorrespondingClass, "correspondingClass");

		module = theModule;
		correspondingClass = theCorrespondingClass;
		name = createNameFromClass(theCorrespondingClass);
	}

	public PbRuntimeModule getModule() {
		return module;
	}

	public Class<? extends PbRcObject> getCorrespondingClass() {
		return correspondingClass;
	}

	public String getName() {
		return name;
	}

	public long getObjectCount() {
		return objectsCounter.get();
	}

	public AtomicLong _getObjectsCounter() {
		return objectsCounter;
	}

	public BaseReferenceCountedObject _getObjectsFirst() {
		return objectsFirst;
	}

	public void _setObjectsFirst(final BaseReferenceCountedObject theObjectsFirst) {
		objectsFirst = theObjectsFirst;
	}

	public BaseReferenceCountedObject _getObjectsLast() {
		return objectsLast;
	}

	public void _setObjectsLast(final BaseReferenceCountedObject theObjectlast) {
		objectsLast = theObjectlast;
	}

	public ReferenceCountedObjectSort _getSortsPrevious() {
		return sortsPrevious;
	}

	public void _setSortsPrevious(final ReferenceCountedObjectSort theSortsPrevious) {
		sortsPrevious = theSortsPrevious;
	}

	public ReferenceCountedObjectSort _getSortsNext() {
		return sortsNext;
	}

	public void _setSortsNext(final ReferenceCountedObjectSort theSortsNext) {
		sortsNext = theSortsNext;
	}

	public ReferenceCountedObjectList<PbRcObject> getSnapshot() {
		// With the object database turned off, no chain is walked and an empty list is returned.
		if (!RuntimeEnvironment.OBJECT_DATABASE) {
			return ReferenceCountedObjectList.newEmptyInstance();
		}

		final ReferenceCountedObjectList.Builder<PbRcObject> builder = ReferenceCountedObjectList.Builder
				.newInstance();
		RuntimeEnvironment._objectDatabaseLock();
		try {
			for (BaseReferenceCountedObject object = objectsFirst; object != null; object = object
					._getObjectsNext()) {
				// Objects still linked but with a count of zero are skipped, and the snapshot's
				// own builder is left out in case this sort's chain holds it.
				if (object.getReferenceCount() > 0) {
					if (object != builder) {
						builder.add(object);
					}
				}
			}
			// The list is built while the lock is still held; the unlock in finally runs only
			// after the return value has been computed.
			return builder.buildAndReleaseReference();
		} finally {
			RuntimeEnvironment._objectDatabaseUnlock();
		}
	}
}
