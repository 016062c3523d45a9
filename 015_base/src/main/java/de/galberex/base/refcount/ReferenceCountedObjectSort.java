/*
 * Describes one kind of reference counted object: the module it belongs to, its class, and a name
 * taken from that class. Besides these fixed values it carries a live object counter and
 * package-private links. One pair of links chains sorts to each other, and another pair heads a
 * chain of this sort's objects that is walked through each object's objectsNext field. getSnapshot
 * reads that chain under the runtime environment's object database lock and returns a list of the
 * objects that still hold references.
 */
package de.galberex.base.refcount;

import de.galberex.base.Arguments;

import java.util.concurrent.atomic.AtomicLong;

public final class ReferenceCountedObjectSort {
    public static ReferenceCountedObjectSort newInstance(RuntimeModule module, Class<? extends ReferenceCountedObject> correspondingClass) {
        return new ReferenceCountedObjectSort(module, correspondingClass);
    }

    /**
     * Uses Class.getName, so ReferenceCountedObjectSet.class gives
     * "de.galberex.base.refcount.ReferenceCountedObjectSet", and a nested class gets a '$'
     * separator, as in "de.galberex.base.refcount.ReferenceCountedObjectSet$Builder".
     */
    private static String createNameFromClass(Class<? extends ReferenceCountedObject> correspondingClass) {
        Arguments.checkNotNull(correspondingClass, "correspondingClass");

        final String name = correspondingClass.getName();
        return name;
    }

    private final RuntimeModule module;
    private final Class<? extends ReferenceCountedObject> correspondingClass;
    private final String name;

    private ReferenceCountedObjectSort(RuntimeModule module, Class<? extends ReferenceCountedObject> correspondingClass) {
        Arguments.checkNotNull(module, "module");
        Arguments.checkNotNull(correspondingClass, "correspondingClass");

        this.module = module;
        this.correspondingClass = correspondingClass;
        this.name = createNameFromClass(correspondingClass);
    }

    public RuntimeModule getModule() {
        return module;
    }

    public Class<? extends ReferenceCountedObject> getCorrespondingClass() {
        return correspondingClass;
    }

    public String getName() {
        return name;
    }

    /**
     * Thread-safe counter that getObjectCount reads without taking the object database lock.
     */
    final AtomicLong objectsCount = new AtomicLong(0L);
    ReferenceCountedObjectSort sortsPrevious;
    ReferenceCountedObjectSort sortsNext;
    // linked list of the objects of this sort
    BaseReferenceCountedObject objectsFirst;
    BaseReferenceCountedObject objectsLast;

    public long getObjectCount() {
        return objectsCount.get();
    }

    public ReferenceCountedObjectList<ReferenceCountedObject> getSnapshot() {
        // With the object database disabled, the chain is not consulted and an empty list is
        // returned.
        if (!RuntimeEnvironment.OBJECT_DATABASE) {
            return ReferenceCountedObjectList.newEmptyInstance();
        }

        ReferenceCountedObjectList.Builder<ReferenceCountedObject> builder = ReferenceCountedObjectList.Builder.newInstance();

        RuntimeEnvironment.objectDatabaseLock();
        try {
            for (BaseReferenceCountedObject object = objectsFirst; object != null; object = object.objectsNext) {
                if ((object.getReferenceCount() > 0) && (object != (Object)builder)) { // skip released objects and the snapshot builder itself
                    builder.add(object);
                }
            }

            return builder.buildAndReleaseReference();
        } finally {
            RuntimeEnvironment.objectDatabaseUnlock();
        }
    }
}
