/*
 * Wraps one retained IPC client session and turns an OAuth probe call into a sent request whose
 * future result goes back to the caller. The session reference taken at construction is given back
 * in onRelease. probe builds its request while holding isMonitor, after checkReleased, so probes
 * belong between construction and release.
 */
package de.galberex.xzwo_system.ipc_modules.oauth;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.oauth.probe.OauthProbeOptions;
import de.galberex.xzwo.oauth.probe.OauthProbeResult;
import de.galberex.xzwo_system.XzwoSystemModule;
import de.galberex.xzwo_system.ipc_modules.oauth.probe.OauthProbeRequest;

/**
 * IPC client functions of the OAUTH module, bound to a single IPC client session.
 */
public class OauthIpcFunctions extends BaseReferenceCountedObject {
    public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, OauthIpcFunctions.class);

    public static OauthIpcFunctions newInstance(IpcClientSession session) {
        return new OauthIpcFunctions(session);
    }

    private IpcClientSession fixSession;

    private OauthIpcFunctions(IpcClientSession session) {
        super(SORT);

        // Retains the session for this object; onRelease gives it back with References.cleanup.
        fixSession = References.retain(session);
    }

    public PbFutureResult<OauthProbeResult, PbException> probe(OauthProbeOptions options) {
        // Holding isMonitor keeps the release check and the use of fixSession consistent with each
        // other.
        synchronized (isMonitor) {
            checkReleased();

            // Uses the overload without a timeout; the request is sent as soon as it is built.
            OauthProbeRequest request = OauthProbeRequest.newInstance(fixSession, options);
            return request.getResult();
        }
    }

    @Override
    protected void onRelease() {
        References.cleanup(fixSession);
    }
}
