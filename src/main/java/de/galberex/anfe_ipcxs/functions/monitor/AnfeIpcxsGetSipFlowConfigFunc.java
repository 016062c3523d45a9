/*
 * Serves a request for the message history settings of one backend. It gets the web backend,
 * checks monitor read permission, resolves the backend the request addresses and reads that
 * backend's stored monitor config. It then copies the message history fields into a reply. Each
 * acquired object goes to References.cleanup in nested finally blocks, inner first, and any
 * PbException is sent back as the request's error.
 */
package de.galberex.anfe_ipcxs.functions.monitor;

import de.galberex.anfe.anynodemon_config.AnynodemonConfig;
import de.galberex.anfe.anynodemon_config.AnynodemonConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.monitor.AnfeIpcxMonitorSipFlowConfig;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxInternalServerException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

/**
 * Answers a request for the SIP flow (message history) settings of the addressed backend. Callers
 * need monitor read permission.
 */
public class AnfeIpcxsGetSipFlowConfigFunc implements IpcxInvokeFunc<PbRcObject> {
    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        PbArguments.checkNotNull(request, "request");

        try {
            // If getOrThrow fails, neither try block has started, so cleanup never sees an
            // unassigned reference.
            WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try {
                // Permission is checked before the backend lookup, so a denied caller never causes
                // a backend to be resolved.
                webBackend.userManagement().checkPermissions(request,
                        AnfeIpcxPermissionsUtils.MONITOR_READ_PERMISSIONS);
                BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
                try {
                    PbOptional<AnynodemonConfigSystemData> configSystemData = backendEntry.backend()
                            .anynodemonConfigService().getConfig();
                    // A missing monitor config gives an internal server error rather than a
                    // default reply.
                    if (!configSystemData.isPresent()) {
                        throw IpcxInternalServerException.newInstance("Monitor config unavailable");
                    }
                    AnynodemonConfig monitorConfig = configSystemData.get().getData();
                    // The enabled flag maps directly here, because the stored message history flag
                    // is positive, unlike the call history flags.
                    AnfeIpcxMonitorSipFlowConfig.Builder resultBuilder = AnfeIpcxMonitorSipFlowConfig
                            .Builder.newInstance(monitorConfig.getMessageHistoryEnabled());
                    // These four values are copied as stored, with no narrowing or inversion.
                    resultBuilder.setMaxMessageLength(monitorConfig.getMessageHistoryMessageMaxLength());
                    resultBuilder.setDeleteOlderDays(monitorConfig.getMessageHistoryDeleteOlderDays());
                    resultBuilder.setMaxFileSizeGBytes(monitorConfig.getMessageHistoryMaxFileSizeGBytes());
                    resultBuilder.setMinDiskSpaceGBytes(monitorConfig.getMessageHistoryMinDiskSpaceGBytes());

                    // A response is set only on this path; a throw anywhere above skips it.
                    request.setResponse(resultBuilder.build());
                } finally {
                    // The backend entry is released before the web backend it was obtained from.
                    References.cleanup(backendEntry);
                }
            } finally {
                References.cleanup(webBackend);
            }
        } catch (PbException e) {
            // Both finally blocks have already run when this error response is set.
            request.setResponseError(e);
        }
    }
}
