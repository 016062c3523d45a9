package de.galberex.pb.rc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.runtime.PbRuntimeEnvironment;
import de.galberex.pb.runtime.PbRuntimeModule;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Groups all live objects of one class; the linked list fields are kept by the runtime object
 * database.
 */
public final class PbRcObjectSort {

	public static PbRcObjectSort newInstance(final PbRuntimeModule module,
			final Class<? extends PbRcObject> correspondingClass) {
		return new PbRcObjectSort(module, correspondingClass);
	}

	private static String createNameFromClass(
			final Class<? extends PbRcObject> correspondingClass) {
		PbArguments.checkNotNull(correspondingClass, "correspondingClass");

		final String className = correspondingClass.getName();
		return className;
	}

	private final PbRuntimeModule module;
	private final Class<? extends PbRcObject> correspondingClass;
	private final String name;
	private final AtomicLong objectsCounter = new AtomicLong(0);

	private PbRcBaseObject objectsFirst;
	private PbRcBaseObject objectsLast;
	private PbRcObjectSort sortsPrevious;
	private PbRcObjectSort sortsNext;

	private PbRcObjectSort(final PbRuntimeModule theModule,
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

	public PbRcBaseObject _getObjectsFirst() {
		return objectsFirst;
	}

	public void _setObjectsFirst(final PbRcBaseObject theObjectsFirst) {
		objectsFirst = theObjectsFirst;
	}

	public PbRcBaseObject _getObjectsLast() {
		return objectsLast;
	}

	public void _setObjectsLast(final PbRcBaseObject theObjectlast) {
		objectsLast = theObjectlast;
	}

	public PbRcObjectSort _getSortsPrevious() {
		return sortsPrevious;
	}

	public void _setSortsPrevious(final PbRcObjectSort theSortsPrevious) {
		sortsPrevious = theSortsPrevious;
	}

	public PbRcObjectSort _getSortsNext() {
		return sortsNext;
	}

	public void _setSortsNext(final PbRcObjectSort theSortsNext) {
		sortsNext = theSortsNext;
	}

	/**
	 * Returns an empty list when the object database is disabled; otherwise lists only objects
	 * with a positive reference count.
	 */
	public PbRcObjectList<PbRcObject> getSnapshot() {
		if (!PbRuntimeEnvironment.OBJECT_DATABASE) {
			return PbRcObjectList.newEmptyInstance();
		}

		final PbRcObjectList.Builder<PbRcObject> builder = PbRcObjectList.Builder
				.newInstance();
		PbRuntimeEnvironment._objectDatabaseLock();
		try {
			for (PbRcBaseObject object = objectsFirst; object != null; object = object
					._getObjectsNext()) {
				if (object.getReferenceCount() > 0) {
					// The builder may itself be registered under this sort, so it is skipped to
					// keep it out of its own snapshot.
					if (object != builder) {
						builder.add(object);
					}
				}
			}
			return builder.buildAndReleaseReference();
		} finally {
			PbRuntimeEnvironment._objectDatabaseUnlock();
		}
	}
}
