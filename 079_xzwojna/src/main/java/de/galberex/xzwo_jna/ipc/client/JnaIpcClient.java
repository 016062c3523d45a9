/*
 * Wraps a native IPC client pointer as a Java object. wrap adopts a raw pointer, and
 * traceCompleteAnchor passes the held pointer and an anchor to the native library.
 */
package de.galberex.xzwo_jna.ipc.client;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.xzwo_jna.ipc.JnaIpcLibrary;
import de.galberex.xzwo_jna.pb.JnaPbObject;
import de.galberex.xzwo_jna.tr.JnaTrAnchor;

public final class JnaIpcClient extends JnaPbObject<JnaIpcClient> {

    public static JnaIpcClient wrap(final Pointer ptr) {
        return new JnaIpcClient( ptr);
    }

    private JnaIpcClient(final Pointer ptr) {
        super(ptr);
    }

    private JnaIpcClient(final PointerByReference ptrByRef) {
        super(ptrByRef);
    }

    public void traceCompleteAnchor(final JnaTrAnchor anchor) {
        JnaIpcLibrary.ipcClientSessionTraceCompleteAnchor(this.ptrByRef.getValue(), Internals.ptr(anchor));
    }

    @Override
    protected JnaIpcClient wrapImpl(final PointerByReference ptrByRef) {
        return new JnaIpcClient(ptrByRef);
    }
}
