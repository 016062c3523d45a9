/*
 * Wraps a native ipc access probe in a Java object and forwards each call to IpcJnaLibrary with
 * the pointer held in the inherited ptrByRef. A probe is created from an IpcAccessJna, or from
 * IpcAccessData through a temporary IpcAccessJna, with or without a trace anchor. Callers can then
 * read the end and error states, add or remove signalables for them, and query the client session.
 */
package de.galberex.ipc.access.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.ipc.access.IpcAccessData;
import de.galberex.ipc.client.jna.IpcClientJnaSession;
import de.galberex.ipc.jna.IpcJnaLibrary;
import de.galberex.pb.PbOptional;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaSignalable;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.trace.jna.TrJnaAnchor;

public final class IpcAccessJnaProbe extends PbJnaObject<IpcAccessJnaProbe> {

    public static IpcAccessJnaProbe create(final IpcAccessJna acc) {
        // Without an anchor, null is passed as the native anchor argument.
        return wrap(IpcJnaLibrary.ipcAccessProbeCreate(Internals.ptr(acc), null));
    }

    public static IpcAccessJnaProbe create(final IpcAccessJna acc, final TrJnaAnchor anchor) {
        return wrap(IpcJnaLibrary.ipcAccessProbeCreate(Internals.ptr(acc), Internals.ptr(anchor)));
    }

    public static IpcAccessJnaProbe create(final IpcAccessData acc) {
        // The IpcAccessJna built from the data lives only for this call. The finally block
        // releases it whether create returns or throws.
        final IpcAccessJna jnaAcc = IpcAccessJna.createFrom(acc);
        try {
            return create(jnaAcc);
        } finally {
            PbRcReferences.cleanup(jnaAcc);
        }
    }

    public static IpcAccessJnaProbe create(final IpcAccessData acc, final TrJnaAnchor anchor) {
        final IpcAccessJna jnaAcc = IpcAccessJna.createFrom(acc);
        try {
            return create(jnaAcc, anchor);
        } finally {
            PbRcReferences.cleanup(jnaAcc);
        }
    }

    // CREATE
    public static IpcAccessJnaProbe wrap(final Pointer ptr) {
        // Wraps the pointer as given, with no null check here.
        return new IpcAccessJnaProbe(ptr);
    }

    private IpcAccessJnaProbe(final Pointer ptr) {
        super(ptr);
    }

    /**
     * Used by wrapImpl to build a probe around a PointerByReference.
     */
    private IpcAccessJnaProbe(final PointerByReference ptrByRef) {
        super(ptrByRef);
    }

    // FUNCTIONS
    // FIELDS
    // traceCompleteAnchor

    // =============================================================================================
    // functional method
    public void traceCompleteAnchor(final TrJnaAnchor anchor) {
        IpcJnaLibrary.ipcAccessProbeTraceCompleteAnchor(ptrByRef.getValue(), Internals.ptr(anchor));
    }
    // end

    // =============================================================================================
    // signal setter/getter 
    public boolean end() {
        // Returns the end state as the native probe reports it. endAddSignalable and
        // endDelSignalable add and remove a signalable for this state.
        return IpcJnaLibrary.ipcAccessProbeEnd(ptrByRef.getValue());
    }

    public void endAddSignalable(final PbJnaSignalable sigb) {
        IpcJnaLibrary.ipcAccessProbeEndAddSignalable(ptrByRef.getValue(), Internals.ptr(sigb));
    }

    public void endDelSignalable(final PbJnaSignalable sigb) {
        IpcJnaLibrary.ipcAccessProbeEndDelSignalable(ptrByRef.getValue(), Internals.ptr(sigb));
    }
    // error

    // =============================================================================================
    // signal setter/getter 
    public boolean error() {
        // Follows the same pattern as end, for the error state and its signalables.
        return IpcJnaLibrary.ipcAccessProbeError(ptrByRef.getValue());
    }

    public void errorAddSignalable(final PbJnaSignalable sigb) {
        IpcJnaLibrary.ipcAccessProbeErrorAddSignalable(ptrByRef.getValue(), Internals.ptr(sigb));
    }

    public void errorDelSignalable(final PbJnaSignalable sigb) {
        IpcJnaLibrary.ipcAccessProbeErrorDelSignalable(ptrByRef.getValue(), Internals.ptr(sigb));
    }
    // clientSession

    // =============================================================================================
    // object accessors

    public PbOptional<IpcClientJnaSession> clientSession() {

        final Pointer clientSessionPtr = IpcJnaLibrary.ipcAccessProbeClientSession(ptrByRef.getValue());

        // A null pointer from the native call means there is no session and becomes an empty
        // optional. Otherwise each call wraps the pointer in a new IpcClientJnaSession.
        if (clientSessionPtr == null) {
            return PbOptional.empty();
        }

        return PbOptional.of(IpcClientJnaSession.wrap(clientSessionPtr));
    }

    public boolean hasClientSession() {
        return IpcJnaLibrary.ipcAccessProbeHasClientSession(ptrByRef.getValue());
    }

    @Override
    protected IpcAccessJnaProbe wrapImpl(final PointerByReference ptrByRef) {
        return new IpcAccessJnaProbe(ptrByRef);
    }

}
