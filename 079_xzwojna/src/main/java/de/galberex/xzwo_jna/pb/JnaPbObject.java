/*
 * Base class for Java wrappers of native reference-counted objects, where each instance holds one
 * PointerByReference standing for one native reference. retainReference asks the native side to
 * copy the reference, and the subclass wraps the copy through wrapImpl. releaseReference hands the
 * holder to native cleanup, and the count queries read the native retain count. Ordering and
 * equality use the native compare call, hashing uses the native unique value, and toString reads a
 * temporary native string that it then releases.
 */
package de.galberex.xzwo_jna.pb;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.base.Arguments;
import de.galberex.base.Integers;
import de.galberex.base.Longs;
import de.galberex.base.refcount.ReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectReleasedException;
import de.galberex.base.refcount.References;
import de.galberex.xzwo_jna.XzwoJnaReturnType;
import de.galberex.xzwo_jna.anynodefe.JnaAnynodefeLibrary;

public abstract class JnaPbObject<DERIVED extends JnaPbObject<DERIVED>> implements ReferenceCountedObject, Comparable<JnaPbObject<DERIVED>> {

    /**
     * The holder itself is final, but releaseReference passes it by reference, so native cleanup
     * can change the pointer stored in it.
     */
    protected final PointerByReference ptrByRef;

    protected JnaPbObject(PointerByReference ptrByRef) {
        Arguments.checkNotNull(ptrByRef, "ptrByRef");

        this.ptrByRef = ptrByRef;
    }

    protected JnaPbObject(Pointer ptr) {
        // Rejects a null pointer before boxing it, so every instance starts with a non-null
        // pointer.
        this(new PointerByReference(Arguments.checkNotNull(ptr, "ptr")));
    }


    @Override
    public final DERIVED retainReference() {
        // A fresh holder lets the new wrapper and this one release their references independently;
        // wrapImpl gives the copy the concrete subclass type.
        PointerByReference newPtrByRef = new PointerByReference();
        newPtrByRef.setValue(JnaAnynodefeLibrary.anynodefeJnaUtilsObjectInitCopy(ptrByRef.getValue()));

        return wrapImpl(newPtrByRef);
    }

    @Override
    public final void releaseReference() {
        JnaAnynodefeLibrary.anynodefeJnaUtilsObjectCleanup(ptrByRef);
    }

    @Override
    public final int getReferenceCount() {
        long retainCount = JnaAnynodefeLibrary.anynodefeJnaUtilsObjectRetainCount(ptrByRef.getValue());
        // Integers.assertOk guards the narrowing cast to int below.
        Integers.assertOk(retainCount, "retainCount");
        return (int) retainCount;
    }

    @Override
    public final boolean isReleased() {
        final long retainCount = JnaAnynodefeLibrary.anynodefeJnaUtilsObjectRetainCount(ptrByRef.getValue());

        return retainCount == 0;
    }

    @Override
    public final void checkReleased() {
        final long retainCount = JnaAnynodefeLibrary.anynodefeJnaUtilsObjectRetainCount(ptrByRef.getValue());
        if (retainCount == 0) {
            throw new ReferenceCountedObjectReleasedException("Resource already released: " + getClass().getName());
        }
    }

    @Override
    public final int compareTo(JnaPbObject<DERIVED> o) {
        // The 64-bit native result is clamped to -1, 0 or 1 rather than cast, because a cast can
        // lose the high bits: a result of 2^32 would become 0 and read as equal.
        final long result = JnaPbLibrary.pbObjCompare(ptrByRef.getValue(), o.ptrByRef.getValue());
        if (result < 0) {
            return -1;
        }
        if (result > 0) {
            return 1;
        }
        return 0;
    }

    @Override
    public final int hashCode() {
        final long unique = unique();
        return Longs.hashCode(unique);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Any JnaPbObject subclass is accepted, so the native compare call decides equality, not
        // the Java class of the wrapper.
        if (!(obj instanceof JnaPbObject)) {
            return false;
        }
        final JnaPbObject<?> other = (JnaPbObject) obj;

        return JnaPbLibrary.pbObjCompare(ptrByRef.getValue(), other.ptrByRef.getValue()) == 0;
    }


    //String pbObjToString(void* object)
    public final JnaPbString toString(XzwoJnaReturnType type) {
        // type is currently ignored
        return JnaPbString.wrap(JnaPbLibrary.pbObjToString(ptrByRef.getValue()));
    }

    @Override
    public final String toString() {
        return toStringImpl();
    }

    protected String toStringImpl() {
        // The native string is released in finally, after its text has been copied into a Java
        // String.
        JnaPbString pbs = toString(XzwoJnaReturnType.USE);
        try {
            return pbs.toString();
        } finally {
            References.cleanup(pbs);
        }
    }

    protected abstract DERIVED wrapImpl(PointerByReference ptrByRef);

    //----- INTERNALS -----
    private long unique() {
        return JnaPbLibrary.pb___ObjUnique(ptrByRef.getValue());
    }

    /**
     * Lets subclasses and this package read another wrapper's raw pointer or holder without
     * exposing the field; ptr and ptrByRef reject a null wrapper.
     */
    protected static class Internals {

        public static Pointer ptr(final JnaPbObject<?> object) {
            Arguments.checkNotNull(object, "object");

            return object.ptrByRef.getValue();
        }

        public static PointerByReference ptrByRef(final JnaPbObject<?> object) {
            Arguments.checkNotNull(object, "object");

            return object.ptrByRef;
        }

        public static <T extends JnaPbObject<T>> T from(FromFunction<T> fromFunc, Pointer objPtr) {
            return fromFunc.from(objPtr);
        }

        public static <T extends JnaPbObject<T>> Pointer obj(ObjFunction<T> objFunc, T obj) {
            return objFunc.obj(obj);
        }
    }

    /**
     * Turns a raw pointer into a typed wrapper; Internals.from calls it.
     */
    public static abstract class FromFunction<T extends JnaPbObject<T>> {

        protected abstract T from(Pointer ptr);

    }

    /**
     * Gets the raw pointer out of a typed wrapper; Internals.obj calls it.
     */
    public static abstract class ObjFunction<T extends JnaPbObject<T>> {

        protected abstract Pointer obj(T object);

    }

}
