/*
 * Handles call history get requests. After monitor read permission is checked and the backend
 * entry for the request is resolved, the payload is restored into a filter and converted by
 * AnfeIpcxsCallHistoryUtils.filterToXzwo. The converted filter is passed with the request to the
 * backend's request handle service, which produces the response. Failures become error responses,
 * with restoration errors marked as bad requests.
 */
package de.galberex.anfe_ipcxs.functions.call_history;

import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.call_history.AnfeIpcxCallHistoryFilter;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

/** Get call history IPCx function. */
public class AnfeIpcxsGetCallHistoryFunc implements IpcxInvokeFunc<PbRcObject>{

    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure)
    {
        PbArguments.checkNotNull(request, "request");
        try  {
            // get backend
            WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try {
                // check permissions
                webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.MONITOR_READ_PERMISSIONS);
                // get backend entry
                BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
                try {
                    // delegate to backend request handle service
                    AnfeIpcxCallHistoryFilter filter = AnfeIpcxCallHistoryFilter.restore(request.getPayload());
                    // No response is set here; the handle service receives the request itself
                    // together with the converted filter.
                    backendEntry.backend().backendIpcxRequestHandleService()
                        .handleGetCallHistoryRequest(request, AnfeIpcxsCallHistoryUtils.filterToXzwo(filter));
                } finally {
                    // The entry is cleaned up before the web backend, reversing acquisition order,
                    // and both cleanups run even if restoring or handling throws.
                    References.cleanup(backendEntry);
                }
            } finally {
                References.cleanup(webBackend);
            }
        } catch (PbException exception) {
            // A PbRestorationException, such as one from restoring the payload, is wrapped in an
            // IpcxBadRequestException; every other PbException is returned unchanged.
            if (exception instanceof PbRestorationException) {
                request.setResponseError(IpcxBadRequestException.newInstance(exception));
            }
            else {
                request.setResponseError(exception);
            }
        }
    }
}
