package de.galberex.xzwo_jna.ipc.access;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.base.Optional;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.ipc.access.IpcAccessData;
import de.galberex.xzwo_jna.ipc.JnaIpcLibrary;
import de.galberex.xzwo_jna.ipc.client.JnaIpcClientSession;
import de.galberex.xzwo_jna.pb.JnaPbObject;
import de.galberex.xzwo_jna.pb.JnaPbSignalable;
import de.galberex.xzwo_jna.tr.JnaTrAnchor;

/**
 * Wraps a native probe run against one access record. It reports completion through end and
 * failure through error, and it can notify signalables when either state changes.
 */
public final class JnaIpcAccessProbe extends JnaPbObject<JnaIpcAccessProbe> {
    
    public static JnaIpcAccessProbe create(final JnaIpcAccess acc) {
        // A null anchor is passed through to the native call to mean that no trace anchor is used.
        return wrap(JnaIpcLibrary.ipcAccessProbeCreate(
                JnaPbObject.Internals.ptr(acc),
                null));
    }
    
    public static JnaIpcAccessProbe create(final JnaIpcAccess acc,
                                           final JnaTrAnchor anchor) {
        return wrap(JnaIpcLibrary.ipcAccessProbeCreate(
                JnaPbObject.Internals.ptr(acc),
                JnaPbObject.Internals.ptr(anchor)));
    }
    
    public static JnaIpcAccessProbe create(final IpcAccessData acc) {
        // The temporary native record is released right after the probe is created. The probe is
        // expected to keep its own reference to the access data.
        final JnaIpcAccess jnaAcc = JnaIpcAccess.createFrom(acc);
        try {
            return create(jnaAcc);
        } finally {
            References.cleanup(jnaAcc);
        }
    }
    
    public static JnaIpcAccessProbe create(final IpcAccessData acc,
                                           final JnaTrAnchor anchor) {
        final JnaIpcAccess jnaAcc = JnaIpcAccess.createFrom(acc);
        try {
            return create(jnaAcc, anchor);
        } finally {
            References.cleanup(jnaAcc);
        }
    }
    
    public static JnaIpcAccessProbe wrap(final Pointer ptr) {
        return new JnaIpcAccessProbe(ptr);
    }
    
    private JnaIpcAccessProbe(final Pointer ptr) {
        super(ptr);
    }
    
    private JnaIpcAccessProbe(final PointerByReference ptrByRef) {
        super(ptrByRef);
    }
    
    public void traceCompleteAnchor(final JnaTrAnchor anchor) {
        JnaIpcLibrary.ipcAccessProbeTraceCompleteAnchor(
                ptrByRef.getValue(),
                JnaPbObject.Internals.ptr(anchor));
    }
    
    /**
     * Returns the current end state from the native probe. Callers can register a signalable to be
     * woken instead of polling.
     */
    public boolean end() {
        return JnaIpcLibrary.ipcAccessProbeEnd(ptrByRef.getValue());
    }
    
    /**
     * Add and del calls should be paired with the same signalable so that no registration is left
     * on the probe.
     */
    public void endAddSignalable(final JnaPbSignalable sigb) {
        JnaIpcLibrary.ipcAccessProbeEndAddSignalable(
                ptrByRef.getValue(),
                JnaPbObject.Internals.ptr(sigb));
    }
    
    public void endDelSignalable(final JnaPbSignalable sigb) {
        JnaIpcLibrary.ipcAccessProbeEndDelSignalable(
                ptrByRef.getValue(),
                JnaPbObject.Internals.ptr(sigb));
    }
    
    public boolean error() {
        return JnaIpcLibrary.ipcAccessProbeError(ptrByRef.getValue());
    }
    
    public void errorAddSignalable(final JnaPbSignalable sigb) {
        JnaIpcLibrary.ipcAccessProbeErrorAddSignalable(
                ptrByRef.getValue(),
                JnaPbObject.Internals.ptr(sigb));
    }
    
    public void errorDelSignalable(final JnaPbSignalable sigb) {
        JnaIpcLibrary.ipcAccessProbeErrorDelSignalable(
                ptrByRef.getValue(),
                JnaPbObject.Internals.ptr(sigb));
    }
    
    /**
     * A null native pointer means there is no session, and this is mapped to an empty Optional.
     * Otherwise the pointer is wrapped without any extra reference handling on this side.
     */
    public Optional<JnaIpcClientSession> clientSession() {
        final Pointer clientSessionPtr = JnaIpcLibrary
                .ipcAccessProbeClientSession(ptrByRef.getValue());
        if (clientSessionPtr == null) {
            return Optional.empty();
        }
        return Optional.of(JnaIpcClientSession.wrap(clientSessionPtr));
    }
    
    public boolean hasClientSession() {
        return JnaIpcLibrary.ipcAccessProbeHasClientSession(ptrByRef.getValue());
    }
    
    @Override
    protected JnaIpcAccessProbe wrapImpl(final PointerByReference ptrByRef) {
        return new JnaIpcAccessProbe(ptrByRef);
    }
    
}
