/*
 * Bridges a Java Signalable to a native signalable. create builds a JNA callback that calls
 * signal() on the Java object, registers it natively with a null closure, and stores it in the
 * wrapper. Copies made through wrapImpl carry the same callback, so each wrapper keeps it
 * reachable.
 */
package de.galberex.xzwo_jna.pb;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.base.Arguments;
import de.galberex.base.Signalable;

public final class JnaPbSignalable extends JnaPbObject<JnaPbSignalable> {

    // keeps the native callback reachable as long as this wrapper exists
    private final JnaPbSignalableSignalFunc signalFunc;

    public static JnaPbSignalable create(final Signalable signalable) {
        Arguments.checkNotNull(signalable, "signalable");

        // The closure passed to native code is null; the callback reaches the Signalable through
        // the variable it captures and ignores its argument.
        Pointer closurePtr = null;
        JnaPbSignalableSignalFunc signalFunc = new JnaPbSignalableSignalFunc() {
            @Override
            public void callback(final Pointer closure) {
                signalable.signal();
            }
        };

        Pointer ptr = JnaPbLibrary.pbSignalableCreate(signalFunc, closurePtr);

        return new JnaPbSignalable(ptr, signalFunc);
    }

    //----- IMPLEMENTATION -----

    private JnaPbSignalable(Pointer ptr, JnaPbSignalableSignalFunc signalFunc) {
        super(ptr);

        Arguments.checkNotNull(signalFunc, "signalFunc");

        this.signalFunc = signalFunc;
    }

    private JnaPbSignalable(PointerByReference ptrByRef, JnaPbSignalableSignalFunc signalFunc) {
        super(ptrByRef);

        Arguments.checkNotNull(signalFunc, "signalFunc");

        this.signalFunc = signalFunc;
    }


    @Override
    protected JnaPbSignalable wrapImpl(PointerByReference ptrByRef) {
        return new JnaPbSignalable(ptrByRef, signalFunc);
    }

}
