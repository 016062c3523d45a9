/*
 * Reference-counted holder that keeps one IPC client session and starts probe requests over it.
 * The constructor retains the session and onRelease hands it to References.cleanup, tying the
 * session's lifetime to this object. Each probe overload builds its request under the isMonitor
 * lock after checkReleased and returns that request's future. The request object itself is not
 * kept.
 */
package de.galberex.xzwo_system.ipc_modules.db;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.db.probe.DbProbeOptions;
import de.galberex.xzwo.db.probe.DbProbeResult;
import de.galberex.xzwo.oauth.probe.OauthProbeOptions;
import de.galberex.xzwo.oauth.probe.OauthProbeResult;
import de.galberex.xzwo_system.XzwoSystemModule;
import de.galberex.xzwo_system.ipc_modules.db.probe.DbProbeRequest;
import de.galberex.xzwo_system.ipc_modules.oauth.probe.OauthProbeRequest;

public class DbIpcFunctions extends BaseReferenceCountedObject {

    public static DbIpcFunctions newInstance(final IpcClientSession session) {
        return new DbIpcFunctions(session);
    }

    private DbIpcFunctions(final IpcClientSession session) {
        super(SORT);
        fixSession = References.retain(session);
    }

    public PbFutureResult<OauthProbeResult,PbException> probe(final OauthProbeOptions options) {
        synchronized (isMonitor) {
            checkReleased();
            // Building the request already sends it, so only the returned future is needed
            // afterwards.
            final OauthProbeRequest request = OauthProbeRequest.newInstance(fixSession, options);
            return request.getResult();
        }
    }

    public PbFutureResult<DbProbeResult,PbException> probe (final DbProbeOptions options) {
        synchronized (isMonitor) {
            checkReleased();
            // Same pattern as the other overload, and the argument type alone decides which
            // request is built.
            final DbProbeRequest request = DbProbeRequest.newInstance(fixSession, options);
            return request.getResult();
        }
    }

    @Override
    protected void onRelease() {
        // Balances the retain done in the constructor.
        References.cleanup(fixSession);
    }

    /**
     * SORT registers this class with XzwoSystemModule for reference counting.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, DbIpcFunctions.class);
    private IpcClientSession fixSession;
}
