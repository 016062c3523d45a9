package de.galberex.xzwo_system.ipc_modules.numvalrt;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcBaseObject;
import de.galberex.pb.rc.PbRcObjectSort;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.numvalrt.probe.NumvalrtRouteSvProbeOptions;
import de.galberex.xzwo.numvalrt.probe.NumvalrtRouteSvProbeResult;
import de.galberex.xzwo_system.XzwoSystemModule;
import de.galberex.xzwo_system.ipc_modules.numvalrt.probe.NumvalrtRouteSvProbeRequest;

/**
 * IPC client functions of the NUMVALRT module, bound to a single IPC client session.
 */
public class NumvalrtIpcFunctions extends PbRcBaseObject {
    public static final PbRcObjectSort SORT =
            PbRcObjectSort.newInstance(XzwoSystemModule.INSTANCE, NumvalrtIpcFunctions.class);

    public static NumvalrtIpcFunctions newInstance(IpcClientSession session) {
        return new NumvalrtIpcFunctions(session);
    }

    private IpcClientSession fixSession;

    private NumvalrtIpcFunctions(IpcClientSession session) {
        super(SORT);

        // The session reference is retained here and given back in onRelease(). Each instance
        // holds exactly one reference for its lifetime.
        fixSession = PbRcReferences.retain(session);
    }

    public PbFutureResult<NumvalrtRouteSvProbeResult, PbException> probeRouteSv(
            NumvalrtRouteSvProbeOptions options, CsConfigurationVariant variant
    ) {
        // The whole call runs under the monitor so that checkReleased() and the use of fixSession
        // cannot interleave with a release. Otherwise the request could be sent on a session whose
        // reference has already been cleaned up.
        synchronized (isMonitor) {
            checkReleased();

            // Every probe carries the same fixed timeout of PbDuration.valueOf(120000). It is
            // passed with the IPC request rather than applied locally.
            NumvalrtRouteSvProbeRequest request = NumvalrtRouteSvProbeRequest.newInstance(
                    fixSession, options, PbOptional.of(PbDuration.valueOf(120000))
            );
            return request.getResult();
        }
    }

    @Override
    protected void onRelease() {
        // This balances the retain in the constructor. After this, checkReleased() keeps
        // probeRouteSv from touching the session.
        PbRcReferences.cleanup(fixSession);
    }
}
