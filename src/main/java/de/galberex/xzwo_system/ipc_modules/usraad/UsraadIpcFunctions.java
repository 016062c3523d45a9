/*
 * Wraps a retained IPC client session and starts Azure probe requests over it, each returning a
 * future result. The constructor retains the session and onRelease cleans it up. probeAzure runs
 * checkReleased and request creation while holding the inherited isMonitor, so once the object is
 * released, checkReleased refuses new probes.
 */
package de.galberex.xzwo_system.ipc_modules.usraad;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.usraad.probe.UsraadProbeAzureOptions;
import de.galberex.xzwo.usraad.probe.UsraadProbeAzureResult;
import de.galberex.xzwo_system.XzwoSystemModule;
import de.galberex.xzwo_system.ipc_modules.usraad.probe.UsraadProbeAzureRequest;

public class UsraadIpcFunctions extends BaseReferenceCountedObject {
    // <editor-fold defaultstate="collapsed" desc="creation">
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, UsraadIpcFunctions.class);

    public static UsraadIpcFunctions newInstance(IpcClientSession session) {
        return new UsraadIpcFunctions(session);
    }

    private UsraadIpcFunctions(IpcClientSession session) {
        super(SORT);
        fixSession = References.retain(session);
    }
    // </editor-fold>

    private IpcClientSession fixSession;

    public PbFutureResult<UsraadProbeAzureResult, PbException> probeAzure(UsraadProbeAzureOptions options) {
        synchronized (isMonitor) {
            checkReleased();
            // Each call creates and sends a new request with a fixed timeout built from 120000,
            // and returns only that request's future.
            return UsraadProbeAzureRequest.newInstance(fixSession, options,
                    PbOptional.of(PbDuration.valueOf(120000))).getResult();
        }
    }

    @Override
    protected void onRelease() {
        References.cleanup(fixSession);
    }
}
