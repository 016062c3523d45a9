/*
 * Wraps a native vector of native objects, typed by the element wrapper E. The stored WrapFunction
 * turns raw element pointers into E wrappers on read and is passed on to each rewrapped instance.
 * createFrom converts each item of a Java iterable through a CreateFromFunction, appends it, then
 * cleans up the temporary element wrapper.
 */
package de.galberex.pb.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIndices;
import de.galberex.pb.PbIntegers;
import de.galberex.base.refcount.References;

/**
 * PbVector.
 */
public final class PbJnaVector<E extends PbJnaObject<E>> extends PbJnaObject<PbJnaVector<E>> {
    public static <E extends PbJnaObject<E>> PbJnaVector<E> create(final WrapFunction<E> wrapFunc) {
        return wrap(PbJnaLibrary.pbVectorCreate(), wrapFunc);
    }

    public static <E extends PbJnaObject<E>, T> PbJnaVector<E> createFrom(final Iterable<T> source, final WrapFunction<E> wrapFunc, final CreateFromFunction<E, T> createFromFunc) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(createFromFunc, "createFromFunc");
        final PbJnaVector<E> result = PbJnaVector.create(wrapFunc);
        // The finally block cleans up each element wrapper after its append, even if the append
        // throws.
        for (final T obj : source) {
            final E objJna = createFromFunc.createFrom(obj);
            try {
                result.appendObj(objJna);
            } finally {
                References.cleanup(objJna);
            }
        }
        return result;
    }

    public static <E extends PbJnaObject<E>> PbJnaVector<E> wrap(final Pointer ptr, final WrapFunction<E> wrapFunc) {
        return new PbJnaVector<E>(ptr, wrapFunc);
    }

    private final WrapFunction<E> wrapFunc;

    private PbJnaVector(final Pointer ptr, final WrapFunction<E> wrapFunc) {
        super(ptr);
        PbArguments.checkNotNull(wrapFunc, "wrapFunc");
        this.wrapFunc = wrapFunc;
    }

    private PbJnaVector(final PointerByReference ptrByRef, final WrapFunction<E> wrapFunc) {
        super(ptrByRef);
        PbArguments.checkNotNull(wrapFunc, "wrapFunc");
        this.wrapFunc = wrapFunc;
    }

    public int length() {
        final long length = PbJnaLibrary.pbVectorLength(ptrByRef.getValue());
        // Asserts the native length is acceptable before narrowing it to int.
        PbIntegers.assertOk(length, "length");
        return (int) length;
    }

    public E objAt(final int idx) {
        // Checks the index against a fresh length() call, so with length 3 the indices 0 to 2
        // pass, while 3 or -1 are rejected before native code is reached.
        PbIndices.checkIndexOutOfBounds(idx, "idx", length(), "length()");
        final Pointer ret = PbJnaLibrary.pbVectorObjAt(ptrByRef.getValue(), idx);
        return Internals.from(wrapFunc, ret);
    }

    public void appendObj(final PbJnaObject<?> src) {
        PbArguments.checkNotNull(src, "src");
        // Passes the vector's reference holder, so the native append can write a pointer back into
        // it, together with the element's raw pointer.
        PbJnaLibrary.pbVectorAppendObj(ptrByRef, src._ptr());
    }

    @Override
    protected PbJnaVector<E> wrapImpl(final PointerByReference ptrByRef) {
        return new PbJnaVector<E>(ptrByRef, wrapFunc);
    }
}
