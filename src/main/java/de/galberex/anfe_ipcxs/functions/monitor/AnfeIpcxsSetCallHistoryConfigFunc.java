/*
 * Handles a monitor request that updates the call-history settings of the targeted backend. After
 * checking monitor write permission and resolving the backend entry, it reads the current
 * anynodemon config and decodes the request payload as an AnfeIpcxMonitorCallHistoryConfig. It
 * then lays the payload's call-history fields over a builder made from the current config and
 * passes the result to the backend's request-handling service. The web backend and the backend
 * entry are released in finally blocks, and a PbException becomes an error response.
 */
package de.galberex.anfe_ipcxs.functions.monitor;

import de.galberex.anfe.anynodemon_config.AnynodemonConfig;
import de.galberex.anfe.anynodemon_config.AnynodemonConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.monitor.AnfeIpcxMonitorCallHistoryConfig;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxInternalServerException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsSetCallHistoryConfigFunc implements IpcxInvokeFunc<PbRcObject> {
    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        PbArguments.checkNotNull(request, "request");

        try {
            WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try {
                webBackend.userManagement().checkPermissions(request,
                        AnfeIpcxPermissionsUtils.MONITOR_WRITE_PERMISSIONS);
                BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
                try {
                    PbOptional<AnynodemonConfigSystemData> configSystemData = backendEntry.backend()
                            .anynodemonConfigService().getConfig();
                    // The current config is required because the update is applied on top of it
                    // rather than built from scratch.
                    if (!configSystemData.isPresent()) {
                        throw IpcxInternalServerException.newInstance("Monitor config unavailable.");
                    }

                    AnfeIpcxMonitorCallHistoryConfig restoredConfig = AnfeIpcxMonitorCallHistoryConfig.restore(
                            request.getPayload());
                    // Starting from the stored config keeps every field the payload doesn't cover,
                    // such as the message-history settings, unchanged.
                    AnynodemonConfig.Builder configBuilder = configSystemData.get().getData().newBuilder();
                    // The payload carries positive flags while the stored config keeps negated
                    // ones, so enabled true is stored as call-history-disable false.
                    configBuilder.setCallHistoryDisable(!restoredConfig.getEnabled());
                    configBuilder.setCallHistoryNoCleanup(!restoredConfig.getCleanupEnabled());
                    // An absent max-records value or cleanup interval leaves the stored value in
                    // place. The other call-history fields are always overwritten from the
                    // payload.
                    if (restoredConfig.getMaxRecords().isPresent()) {
                        configBuilder.setCallHistoryMaxRecords(
                                restoredConfig.getMaxRecords().get().intValue());
                    }
                    configBuilder.setCallHistoryDeleteOlderDays(restoredConfig.getDeleteOlderDays());
                    configBuilder.setCallHistoryRecordedFilesDeleteOlderDays(
                            restoredConfig.getRecordedFilesDeleteOlderDays());
                    if (restoredConfig.getCleanupInterval().isPresent()) {
                        configBuilder.setCallHistoryCleanupInterval(restoredConfig.getCleanupInterval().get());
                    }
                    configBuilder.setCallHistoryCustomHeaderNames(restoredConfig.getCustomHeaderNames());

                    // No response is set here on success. The backend service receives the request
                    // together with the new config.
                    backendEntry.backend().backendIpcxRequestHandleService().handleSetMonitorConfig(request,
                            configBuilder.build());
                } finally {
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
