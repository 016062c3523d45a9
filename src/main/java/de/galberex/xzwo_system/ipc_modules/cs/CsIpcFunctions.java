/*
 * Wraps a retained IPC client session and lets callers request the CS module's configuration
 * through a reference-counted handle. The constructor retains the session. moduleConfig checks,
 * under the base class monitor, that the handle is not released, then builds a
 * CsModuleConfigRequest on that session and returns only its future. onRelease drops the session
 * reference taken at construction.
 */
package de.galberex.xzwo_system.ipc_modules.cs;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.cs.module.CsModuleConfig;
import de.galberex.xzwo_system.XzwoSystemModule;

public class CsIpcFunctions extends BaseReferenceCountedObject {
    /**
     * Sort passed to the base class so that reference-counted instances of this type are tagged
     * with the owning system module.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, CsIpcFunctions.class);
    private IpcClientSession fixSession;

    public static CsIpcFunctions newInstance(IpcClientSession session) {
        return newInstance(session, PbOptional.empty());
    }

    public static CsIpcFunctions newInstance(IpcClientSession session, TraceAnchorFactory anchorFactory) {
        return newInstance(session, PbOptional.of(anchorFactory));
    }

    public static CsIpcFunctions newInstance(IpcClientSession session, PbOptional<TraceAnchorFactory> anchorFactory) {
        return new CsIpcFunctions( session, anchorFactory);
    }

    private CsIpcFunctions(IpcClientSession session, PbOptional<TraceAnchorFactory> anchorFactory) {
        super(SORT);
        // Retains the session so it stays usable for this object's lifetime; the matching cleanup
        // is in onRelease.
        this.fixSession = References.retain(session);
    }

    public PbFutureResult<CsModuleConfig, PbException> moduleConfig(boolean includeDefaults, boolean includePrivateData){
        // The release check and the use of the session happen inside one monitor block.
        synchronized (isMonitor) {
            checkReleased();
            // The request object is not kept; the future it returns carries either the restored
            // config or the failure.
            return CsModuleConfigRequest.newInstance(this.fixSession, includeDefaults, includePrivateData).getResult();
        }
    }

    @Override
    protected void onRelease() {
        // Releases the reference retained in the constructor.
        References.cleanup(this.fixSession);
    }
}
