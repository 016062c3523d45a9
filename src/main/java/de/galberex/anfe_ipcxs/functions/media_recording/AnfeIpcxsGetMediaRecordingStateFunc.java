/*
 * Answers an IPC request for the media recording state: after an API-access check it resolves the
 * backend the request targets and reads that backend's recording flag. It then sets either a
 * success response or an error on the request, and acquired references are released in finally
 * blocks.
 */
package de.galberex.anfe_ipcxs.functions.media_recording;

import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.media_recording.AnfeIpcxMediaRecordingState;
import de.galberex.ipcx.IpcxInternalServerException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

/**
 * Answers with the current media recording state of the backend the request is routed to; the
 * request needs API access permission.
 */
public class AnfeIpcxsGetMediaRecordingStateFunc implements IpcxInvokeFunc<PbRcObject> {

    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        // This check sits outside the try, so its failure reaches the caller instead of being set
        // as the response error.
        PbArguments.checkNotNull(request, "request");

        try {
            WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try {
                // The permission check runs before the backend lookup; if it throws, only the web
                // backend has to be released.
                webBackend.userManagement().checkPermissions(request, Permissions.getApiAccessInstance());

                BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
                try {

                    PbOptional<Boolean> mediaRecordingState = backendEntry.backend().mediaRecordingStateService().getValue();
                    // An empty value is reported as an internal server error rather than being
                    // treated as inactive.
                    if (mediaRecordingState.isPresent()) {
                        AnfeIpcxMediaRecordingState response = AnfeIpcxMediaRecordingState.Builder.newInstance()
                                .setMediaRecordingActive(mediaRecordingState.get()).build();
                        request.setResponse(response);
                    } else {
                        request.setResponseError(IpcxInternalServerException.newInstance("No media recording info available."));
                    }
                } finally {
                    // The backend entry and the web backend are released in reverse order of
                    // acquisition, also when a check or call throws.
                    References.cleanup(backendEntry);
                }
            } finally {
                References.cleanup(webBackend);
            }
        } catch (PbException e) {
            // Any PbException thrown inside the try ends here, after both finally blocks have run,
            // and is sent back as the response error.
            request.setResponseError(e);
        }
    }

}
