/*
 * Wraps a native vector whose elements are themselves native objects of type E. The element
 * conversion functions are given to wrap, checked for null by both constructors and carried into
 * every instance that wrapImpl creates, so copies convert elements the same way. objAt fetches the
 * raw native element at an index and hands it to Internals.from together with fromFunc to build an
 * E.
 */
package de.galberex.xzwo_jna.pb;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.base.Arguments;
import de.galberex.base.Integers;

public final class JnaPbVector<E extends JnaPbObject<E>> extends JnaPbObject<JnaPbVector<E>> {
    public static <E extends JnaPbObject<E>> JnaPbVector<E> wrap(Pointer handle, FromFunction<E> fromFunc, ObjFunction<E> objFunc) {
        return new JnaPbVector<>(handle, fromFunc, objFunc);
    }

    private final FromFunction<E> fromFunc;
    private final ObjFunction<E> objFunc;

    private JnaPbVector(Pointer handle, FromFunction<E> fromFunc, ObjFunction<E> objFunc) {
        super(handle);
        Arguments.checkNotNull(fromFunc, "fromFunc");
        Arguments.checkNotNull(objFunc, "objFunc");
        this.fromFunc = fromFunc;
        this.objFunc = objFunc;
    }

    private JnaPbVector(PointerByReference handlePtr, FromFunction<E> fromFunc, ObjFunction<E> objFunc) {
        super(handlePtr);
        Arguments.checkNotNull(fromFunc, "fromFunc");
        Arguments.checkNotNull(objFunc, "objFunc");
        this.fromFunc = fromFunc;
        this.objFunc = objFunc;
    }

    public int length() {
        long len = JnaPbLibrary.pbVectorLength(ptrByRef.getValue());
        Integers.assertOk(len, "length");
        return (int) len;
    }

    public E objAt(int idx) {
        return Internals.from(fromFunc, JnaPbLibrary.pbVectorObjAt(ptrByRef.getValue(), idx));
    }

    @Override
    protected JnaPbVector<E> wrapImpl(PointerByReference handlePtr) {
        // The stored functions are reused so that the new wrapper over the same kind of vector
        // still yields E elements.
        return new JnaPbVector<E>(handlePtr, fromFunc, objFunc);
    }
}
