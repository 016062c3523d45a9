/*
 * Java handle for a native IPC client session. create asks the native library for a new session on
 * a client, with or without a trace anchor, and wrap adopts an existing pointer. Every other
 * method passes the pointer held in ptrByRef to the matching native function. The session exposes
 * its client and its options. It also has an error state and an active state: each can be read,
 * and signalables can be added to or removed from each, and the active state can also be waited
 * on.
 */
package de.galberex.xzwo_jna.ipc.client;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.base.refcount.References;
import de.galberex.xzwo.ipc.client.IpcClientOptions;
import de.galberex.xzwo_jna.XzwoJnaReturnType;
import de.galberex.xzwo_jna.ipc.JnaIpcLibrary;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaSignal;
import de.galberex.pb.jna.PbJnaSignalable;
import de.galberex.trace.jna.TrJnaAnchor;
import de.galberex.ipc.client.jna.IpcClientJna;

public final class JnaIpcClientSession extends PbJnaObject<JnaIpcClientSession> {

    public static JnaIpcClientSession create(final IpcClientJna client) {
        // Same as the two-argument create, but null goes to the native call in place of an anchor.
        return wrap(JnaIpcLibrary.ipcClientSessionCreate(Internals.ptr(client), null));
    }

    public static JnaIpcClientSession create(final IpcClientJna client, final TrJnaAnchor anchor) {
        return wrap(JnaIpcLibrary.ipcClientSessionCreate(Internals.ptr(client), Internals.ptr(anchor)));
    }

    public static JnaIpcClientSession wrap(final Pointer ptr) {
        return new JnaIpcClientSession(ptr);
    }

    private JnaIpcClientSession(final Pointer ptr) {
        super(ptr);
    }

    private JnaIpcClientSession(final PointerByReference ptrByRef) {
        super(ptrByRef);
    }

    public void traceCompleteAnchor(final TrJnaAnchor anchor) {
        JnaIpcLibrary.ipcClientSessionTraceCompleteAnchor(this.ptrByRef.getValue(), Internals.ptr(anchor));
    }

    public IpcClientJna client() {
        return IpcClientJna.wrap(JnaIpcLibrary.ipcClientSessionClient(this.ptrByRef.getValue()));
    }

    /**
     * DUMMY is never read; it only selects this overload, which returns the wrapped native options
     * object rather than a converted value, so the caller must release it as options() does.
     */
    public JnaIpcClientOptions options(final XzwoJnaReturnType DUMMY) {
        return JnaIpcClientOptions.wrap(JnaIpcLibrary.ipcClientSessionOptions(this.ptrByRef.getValue()));
    }

    public IpcClientOptions options() {
        // Fetches the wrapped options and converts them to an IpcClientOptions value; the finally
        // block releases the wrapper even when toOptions throws.
        final JnaIpcClientOptions tmp = options(XzwoJnaReturnType.USE);
        try {
            return tmp.toOptions();
        } finally {
            References.cleanup(tmp);
        }
    }

    public boolean error() {
        return JnaIpcLibrary.ipcClientSessionError(this.ptrByRef.getValue());
    }

    /**
     * Adds sigb to the native error state; errorDelSignalable removes it again.
     */
    public void errorAddSignalable(final PbJnaSignalable sigb) {
        JnaIpcLibrary.ipcClientSessionErrorAddSignalable(this.ptrByRef.getValue(), Internals.ptr(sigb));
    }

    public void errorDelSignalable(final PbJnaSignalable sigb) {
        JnaIpcLibrary.ipcClientSessionErrorDelSignalable(this.ptrByRef.getValue(), Internals.ptr(sigb));
    }

    public boolean active() {
        return JnaIpcLibrary.ipcClientSessionActive(this.ptrByRef.getValue());
    }

    /**
     * Hands the native wait the session pointer together with abortSignal.
     */
    public void activeWait(final PbJnaSignal abortSignal) {
        JnaIpcLibrary.ipcClientSessionActiveWait(this.ptrByRef.getValue(), Internals.ptr(abortSignal));
    }

    /**
     * Adds sigb to the native active state; activeDelSignalable removes it again.
     */
    public void activeAddSignalable(final PbJnaSignalable sigb) {
        JnaIpcLibrary.ipcClientSessionActiveAddSignalable(this.ptrByRef.getValue(), Internals.ptr(sigb));
    }

    public void activeDelSignalable(final PbJnaSignalable sigb) {
        JnaIpcLibrary.ipcClientSessionActiveDelSignalable(this.ptrByRef.getValue(), Internals.ptr(sigb));
    }

    @Override
    protected JnaIpcClientSession wrapImpl(final PointerByReference ptrByRef) {
        return new JnaIpcClientSession(ptrByRef);
    }
}
