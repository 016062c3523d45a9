/*
 * Wraps a native signal handle that is obtained only through wrap or reference retention. Its one
 * operation passes the held pointer and the anchor's pointer to an IPC client-session tracing
 * call.
 */
package de.galberex.xzwo_jna.pb;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.xzwo_jna.ipc.JnaIpcLibrary;
import de.galberex.xzwo_jna.tr.JnaTrAnchor;

public final class JnaPbSignal extends JnaPbObject<JnaPbSignal> {

    public static JnaPbSignal wrap(Pointer ptr) {
        return new JnaPbSignal(ptr);
    }

    //----- IMPLEMENTATION -----

    private JnaPbSignal(Pointer ptr) {
        super(ptr);
    }

    private JnaPbSignal(PointerByReference ptrByRef) {
        super(ptrByRef);
    }

    public void traceCompleteAnchor(JnaTrAnchor anchor) {
        // A null anchor is rejected by Internals.ptr before the native call.
        JnaIpcLibrary.ipcClientSessionTraceCompleteAnchor(ptrByRef.getValue(), Internals.ptr(anchor));
    }

    @Override
    protected JnaPbSignal wrapImpl(PointerByReference ptrByRef) {
        return new JnaPbSignal(ptrByRef);
    }
}
