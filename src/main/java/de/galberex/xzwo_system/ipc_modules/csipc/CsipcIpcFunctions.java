/*
 * Reference-counted handle over a retained IPC client session that issues csipc calls: starting
 * and stopping observation of an object's status, and pushing a CS config update. Each call
 * checks, under the base class monitor, that the handle is not released. It then builds a one-shot
 * request object on the shared session and returns only that request's future. The session
 * reference taken at construction is dropped in onRelease.
 */
package de.galberex.xzwo_system.ipc_modules.csipc;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo_system.XzwoSystemModule;

public class CsipcIpcFunctions extends BaseReferenceCountedObject {
    /**
     * Sort passed to the base class so that instances are tagged with the owning system module.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, CsipcIpcFunctions.class);
    private IpcClientSession fixSession;

    public static CsipcIpcFunctions newInstance(IpcClientSession session) {
        return newInstance(session, PbOptional.empty());
    }

    public static CsipcIpcFunctions newInstance(IpcClientSession session, TraceAnchorFactory anchorFactory) {
        return newInstance(session, PbOptional.of(anchorFactory));
    }

    public static CsipcIpcFunctions newInstance(IpcClientSession session, PbOptional<TraceAnchorFactory> anchorFactory) {
        return new CsipcIpcFunctions( session, anchorFactory);
    }

    private CsipcIpcFunctions(IpcClientSession session, PbOptional<TraceAnchorFactory> anchorFactory) {
        super(SORT);
        // Retains the session; the reference is held until onRelease cleans it up.
        this.fixSession = References.retain(session);
    }

    /**
     * Start takes both an identifier and an object name, while stop takes only the identifier.
     */
    public PbFutureResult<PbOptional<Void>, PbException> objectStatusStartObserve(PbIdentifier identifier, CsObjectRecordName objectName){
        // Checking release state and using the session inside the monitor keeps these two steps
        // within one guarded block.
        synchronized (isMonitor) {
            checkReleased();
            return CsipcObjectStatusStartObserveRequest.newInstance(this.fixSession, identifier,  objectName).getResult();
        }
    }

    public PbFutureResult<PbOptional<Void>, PbException> objectStatusStopObserve(PbIdentifier identifier){
        synchronized (isMonitor) {
            checkReleased();
            // Only the identifier is sent, so stopping an observation does not name the object
            // again.
            return CsipcObjectStatusStopObserveRequest.newInstance(this.fixSession, identifier).getResult();
        }
    }

    public PbFutureResult<PbStore, PbException> update(PbStore csConfig){
        synchronized (isMonitor) {
            checkReleased();
            // The update is the only call here that passes an explicit timeout,
            // PbDuration.valueOf(40000); the two observe calls pass no timeout argument.
            return CsipcUpdateRequest.newInstance(this.fixSession, csConfig, PbOptional.of(PbDuration.valueOf(40000))).getResult();
        }
    }


    @Override
    protected void onRelease() {
        // Drops the session reference retained in the constructor; later calls go through
        // checkReleased before they touch the session.
        References.cleanup(this.fixSession);
    }

}
