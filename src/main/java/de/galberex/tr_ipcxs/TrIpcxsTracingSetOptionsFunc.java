/*
 * Handles an IPC call by taking the shared standard tracing service instance and staging the
 * options carried in the request; the closure argument is not used.
 */
package de.galberex.tr_ipcxs;

import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.tr_ipcxs.std.TrIpcxsStdTracingService;

public final class TrIpcxsTracingSetOptionsFunc
     implements IpcxInvokeFunc<PbRcObject> {
    
    @Override
    public void invoke(final IpcxRequest request,
                       final PbOptional<PbRcObject> closure) {
        final TrIpcxsTracingService trs =
                TrIpcxsStdTracingService.instance.get();
        trs.setOptions(request);
    }
    
}
