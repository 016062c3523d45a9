/*
 * Sends licensing-module requests over one IPC client session: module info, module status, and the
 * licence status of a named object. Each call runs under the instance monitor after the released
 * check. It creates a new request object and returns that request's future at once, without
 * waiting for the reply. The session is retained when the object is built and cleaned up on
 * release, so it stays usable for every call made before release.
 */
package de.galberex.xzwo_system.ipc_modules.lic;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.cs.module.LicModuleInfo;
import de.galberex.xzwo.cs.module.LicModuleStatus;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.lic.licence.LicLicenceStatus;
import de.galberex.xzwo_system.XzwoSystemModule;
import de.galberex.xzwo_system.ipc_modules.lic.licence.LicLicenceStatusRequest;

public class LicIpcFunctions extends BaseReferenceCountedObject {
    /**
     * Kind tag handed to the reference-counting base class in the constructor.
     */
    public final static ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, LicIpcFunctions.class);

    /**
     * Same as the three-argument factory with an empty trace anchor.
     */
    public static LicIpcFunctions newInstance(IpcClientSession session) {
        return newInstance(session, PbOptional.empty());
    }

    public static LicIpcFunctions newInstance(IpcClientSession session, TraceAnchorFactory traceAnchor) {
        return newInstance(session, PbOptional.of(traceAnchor));
    }

    public static LicIpcFunctions newInstance(IpcClientSession session, PbOptional<TraceAnchorFactory> traceAnchor) {
        return new LicIpcFunctions(session, traceAnchor);
    }

    /**
     * Retained in the constructor and cleaned up in onRelease; every request is sent over this
     * session.
     */
    private IpcClientSession fixSession;

    private LicIpcFunctions(IpcClientSession session, PbOptional<TraceAnchorFactory> traceAnchor) {
        super(SORT);

        this.fixSession = References.retain(session);
    }

    /**
     * Builds a module-info request for the licensing module and returns its future. The future
     * resolves to a LicModuleInfo restored from the reply, or ends with the request's PbException.
     */
    public PbFutureResult<LicModuleInfo, PbException> moduleInfo() {
        synchronized (isMonitor) {
            checkReleased();

            return LicModuleInfoRequest.newInstance(fixSession).getResult();
        }
    }

    /**
     * Same pattern as moduleInfo, yielding the licensing module's LicModuleStatus.
     */
    public PbFutureResult<LicModuleStatus, PbException> moduleStatus() {
        synchronized (isMonitor) {
            checkReleased();

            return LicModuleStatusRequest.newInstance(fixSession).getResult();
        }
    }

    /**
     * objectName is handed unchanged to LicLicenceStatusRequest, which decides how to treat it.
     */
    public PbFutureResult<LicLicenceStatus, PbException> licenceStatus(CsObjectRecordName objectName) {
        synchronized (isMonitor) {
            checkReleased();

            return LicLicenceStatusRequest.newInstance(fixSession, objectName).getResult();
        }
    }

    @Override
    protected void onRelease() {
        // Balances the References.retain done in the constructor.
        References.cleanup(fixSession);
    }
}
