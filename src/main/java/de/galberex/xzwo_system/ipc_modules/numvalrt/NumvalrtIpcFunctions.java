/*
 * Wraps one retained IPC client session and turns a route probe call into a sent request whose
 * future result goes straight back to the caller. The session reference taken at construction is
 * given back in onRelease. Each probe call builds its request while holding isMonitor, after
 * checkReleased, so probes belong between construction and release.
 */
package de.galberex.xzwo_system.ipc_modules.numvalrt;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.numvalrt.probe.NumvalrtRouteSvProbeOptions;
import de.galberex.xzwo.numvalrt.probe.NumvalrtRouteSvProbeResult;
import de.galberex.xzwo_system.XzwoSystemModule;
import de.galberex.xzwo_system.ipc_modules.numvalrt.probe.NumvalrtRouteSvProbeRequest;

/**
 * IPC client functions of the NUMVALRT module, bound to a single IPC client session.
 */
public class NumvalrtIpcFunctions extends BaseReferenceCountedObject {
    /**
     * Sort passed to the base class, tying instances to the XZWO system module.
     */
    public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, NumvalrtIpcFunctions.class);

    public static NumvalrtIpcFunctions newInstance(IpcClientSession session) {
        return new NumvalrtIpcFunctions(session);
    }

    private IpcClientSession fixSession;

    private NumvalrtIpcFunctions(IpcClientSession session) {
        super(SORT);

        // Takes this object's own reference to the session; onRelease balances it with
        // References.cleanup.
        fixSession = References.retain(session);
    }

    public PbFutureResult<NumvalrtRouteSvProbeResult, PbException> probeRouteSv(
            NumvalrtRouteSvProbeOptions options, CsConfigurationVariant variant
    ) {
        // The release check and the use of fixSession happen under the same lock, so both see one
        // consistent state.
        synchronized (isMonitor) {
            checkReleased();

            // Passes a fixed PbDuration.valueOf(120000) timeout rather than the empty default; the
            // request is sent as soon as it is built.
            NumvalrtRouteSvProbeRequest request = NumvalrtRouteSvProbeRequest.newInstance(
                    fixSession, options, PbOptional.of(PbDuration.valueOf(120000))
            );
            return request.getResult();
        }
    }

    @Override
    protected void onRelease() {
        // Gives back the session reference retained in the constructor.
        References.cleanup(fixSession);
    }
}
