/*
 * Wraps a retained IPC client session and starts usrdbProbe requests over it, each returning a
 * future result. The three factories all lead to one constructor, which retains the session;
 * onRelease cleans it up. probe runs checkReleased and request creation while holding the
 * inherited isMonitor, so a released object refuses new probes and never sends on the cleaned-up
 * session.
 */
package de.galberex.xzwo_system.ipc_modules.usrdb;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.usrdb.probe.UsrdbProbeOptions;
import de.galberex.xzwo.usrdb.probe.UsrdbProbeResult;
import de.galberex.xzwo_system.XzwoSystemModule;
import de.galberex.xzwo_system.ipc_modules.usrdb.probe.UsrdbProbeRequest;

public class UsrdbIpcFunctions extends BaseReferenceCountedObject {
    // <editor-fold defaultstate="collapsed" desc="creation">
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, UsrdbIpcFunctions.class);

    public static UsrdbIpcFunctions newInstance(IpcClientSession session) {
        return newInstance(session, PbOptional.empty());
    }

    /**
     * Wraps the factory in a present optional, while the one-argument form passes an empty one.
     */
    public static UsrdbIpcFunctions newInstance(IpcClientSession session, TraceAnchorFactory anchorFactory) {
        return newInstance(session, PbOptional.of(anchorFactory));
    }

    public static UsrdbIpcFunctions newInstance(IpcClientSession session, PbOptional<TraceAnchorFactory> anchorFactory) {
        return new UsrdbIpcFunctions(session, anchorFactory);
    }

    private UsrdbIpcFunctions(IpcClientSession session, PbOptional<TraceAnchorFactory> anchorFactory) {
        super(SORT);
        fixSession = References.retain(session);
    }
    // </editor-fold>

    private IpcClientSession fixSession;

    public PbFutureResult<UsrdbProbeResult, PbException> probe(UsrdbProbeOptions options) {
        synchronized (isMonitor) {
            checkReleased();
            // Each call sends a new request with a fixed timeout built from 30000, a quarter of
            // the value the Azure probe uses, and returns only that request's future.
            return UsrdbProbeRequest.newInstance(fixSession, options,
                    PbOptional.of(PbDuration.valueOf(30000))).getResult();
        }
    }

    @Override
    protected void onRelease() {
        References.cleanup(fixSession);
    }
}
