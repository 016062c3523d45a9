/*
 * Drives a native probe over an IPC access record. A probe is created from an access object,
 * optionally with a trace anchor, and its outcome is then read through separate end and error
 * flags. Callers can poll end() and error(), or register signalables on either condition and
 * remove them with the matching del call. clientSession() wraps the session pointer the native
 * side reports, or returns empty when that pointer is null.
 */
package de.galberex.xzwo_jna.ipc.access;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.ipc.access.IpcAccessData;
import de.galberex.xzwo_jna.ipc.JnaIpcLibrary;
import de.galberex.xzwo_jna.ipc.client.JnaIpcClientSession;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaSignalable;
import de.galberex.trace.jna.TrJnaAnchor;
import de.galberex.ipc.access.jna.IpcAccessJna;

public final class JnaIpcAccessProbe extends PbJnaObject<JnaIpcAccessProbe> {
    
    /**
     * Passes null as the anchor, so the probe is created without one.
     */
    public static JnaIpcAccessProbe create(final IpcAccessJna acc) {
        return wrap(JnaIpcLibrary.ipcAccessProbeCreate(
                PbJnaObject.Internals.ptr(acc),
                null));
    }
    
    public static JnaIpcAccessProbe create(final IpcAccessJna acc,
                                           final TrJnaAnchor anchor) {
        return wrap(JnaIpcLibrary.ipcAccessProbeCreate(
                PbJnaObject.Internals.ptr(acc),
                PbJnaObject.Internals.ptr(anchor)));
    }
    
    /**
     * Converts acc into a temporary IpcAccessJna, creates the probe from it and releases the
     * temporary in finally, even if creation throws.
     */
    public static JnaIpcAccessProbe create(final IpcAccessData acc) {
        final IpcAccessJna jnaAcc = IpcAccessJna.createFrom(acc);
        try {
            return create(jnaAcc);
        } finally {
            References.cleanup(jnaAcc);
        }
    }
    
    /**
     * Same temporary conversion as the single-argument overload, with the anchor forwarded to the
     * native create.
     */
    public static JnaIpcAccessProbe create(final IpcAccessData acc,
                                           final TrJnaAnchor anchor) {
        final IpcAccessJna jnaAcc = IpcAccessJna.createFrom(acc);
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
    
    /**
     * Hands the anchor's raw handle to the native probe together with the probe's current pointer
     * value.
     */
    public void traceCompleteAnchor(final TrJnaAnchor anchor) {
        JnaIpcLibrary.ipcAccessProbeTraceCompleteAnchor(
                ptrByRef.getValue(),
                PbJnaObject.Internals.ptr(anchor));
    }
    
    /**
     * Reads the end flag; error() is a separate query, so callers check both.
     */
    public boolean end() {
        return JnaIpcLibrary.ipcAccessProbeEnd(ptrByRef.getValue());
    }
    
    /**
     * Registers sigb on the end condition; each add is paired with endDelSignalable.
     */
    public void endAddSignalable(final PbJnaSignalable sigb) {
        JnaIpcLibrary.ipcAccessProbeEndAddSignalable(
                ptrByRef.getValue(),
                PbJnaObject.Internals.ptr(sigb));
    }
    
    public void endDelSignalable(final PbJnaSignalable sigb) {
        JnaIpcLibrary.ipcAccessProbeEndDelSignalable(
                ptrByRef.getValue(),
                PbJnaObject.Internals.ptr(sigb));
    }
    
    public boolean error() {
        return JnaIpcLibrary.ipcAccessProbeError(ptrByRef.getValue());
    }
    
    /**
     * Registers sigb on the error condition; remove it with errorDelSignalable.
     */
    public void errorAddSignalable(final PbJnaSignalable sigb) {
        JnaIpcLibrary.ipcAccessProbeErrorAddSignalable(
                ptrByRef.getValue(),
                PbJnaObject.Internals.ptr(sigb));
    }
    
    public void errorDelSignalable(final PbJnaSignalable sigb) {
        JnaIpcLibrary.ipcAccessProbeErrorDelSignalable(
                ptrByRef.getValue(),
                PbJnaObject.Internals.ptr(sigb));
    }
    
    /**
     * A null pointer from the native call maps to PbOptional.empty(); any other pointer is wrapped
     * as a JnaIpcClientSession.
     */
    public PbOptional<JnaIpcClientSession> clientSession() {
        final Pointer clientSessionPtr = JnaIpcLibrary
                .ipcAccessProbeClientSession(ptrByRef.getValue());
        if (clientSessionPtr == null) {
            return PbOptional.empty();
        }
        return PbOptional.of(JnaIpcClientSession.wrap(clientSessionPtr));
    }
    
    public boolean hasClientSession() {
        return JnaIpcLibrary.ipcAccessProbeHasClientSession(ptrByRef.getValue());
    }
    
    /**
     * Lets the base class build a JnaIpcAccessProbe from a PointerByReference, since both
     * constructors are private.
     */
    @Override
    protected JnaIpcAccessProbe wrapImpl(final PointerByReference ptrByRef) {
        return new JnaIpcAccessProbe(ptrByRef);
    }
    
}
