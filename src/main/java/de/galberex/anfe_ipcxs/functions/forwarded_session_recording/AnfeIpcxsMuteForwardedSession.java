/*
 * Handles an IPC request to mute a forwarded session. It checks the caller's configuration-write
 * permissions, looks up the backend entry for the request, restores the mute data from the payload
 * and hands both to that backend's request handler. A PbException raised along the way becomes the
 * request's error response instead of propagating.
 */
package de.galberex.anfe_ipcxs.functions.forwarded_session_recording;

import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.forwarded_session_recording.AnfeIpcxSetMuteData;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsMuteForwardedSession implements IpcxInvokeFunc<PbRcObject> {

    // Public Methods

    @Override
    public void invoke(final IpcxRequest request, final PbOptional<PbRcObject> closure) {
        PbArguments.checkNotNull(request, "request");
        try {
            WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try {
                // check permissions
                webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);
                // Reached only after the permission check returned; getOrThrow throws when the
                // request maps to no backend entry.
                BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
                try {
                    AnfeIpcxSetMuteData requestData = AnfeIpcxSetMuteData.restore(request.getPayload());
                    backendEntry.backend().backendIpcxRequestHandleService().handleMuteForwardedSessionRequest(request, requestData);
                } finally {
                    // Done in finally so the entry is cleaned up even if restoring the payload or
                    // handling throws; the nested blocks clean up in reverse order of acquisition.
                    References.cleanup(backendEntry);
                }
            } finally {
                References.cleanup(webBackend);
            }
        } catch (PbException e) {
            request.setResponseError(e);
        }
    }

}
