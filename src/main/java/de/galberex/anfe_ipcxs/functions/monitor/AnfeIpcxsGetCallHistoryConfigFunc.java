/*
 * Serves a monitor request that reads the call-history settings of the backend the request targets
 * and returns them as an AnfeIpcxMonitorCallHistoryConfig response. It checks monitor read
 * permission, resolves the backend entry for the request, loads that backend's anynodemon config
 * and copies its call-history fields into a response builder. The web backend and the backend
 * entry are both released in finally blocks. A PbException raised along the way becomes an error
 * response and does not propagate.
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

public class AnfeIpcxsGetCallHistoryConfigFunc implements IpcxInvokeFunc<PbRcObject> {
    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        PbArguments.checkNotNull(request, "request");

        try {
            WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try {
                // Permission is checked before any backend lookup, so a caller without monitor
                // read rights gets no config data.
                webBackend.userManagement().checkPermissions(request,
                        AnfeIpcxPermissionsUtils.MONITOR_READ_PERMISSIONS);
                BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
                try {
                    PbOptional<AnynodemonConfigSystemData> configSystemData = backendEntry.backend()
                            .anynodemonConfigService().getConfig();
                    // A missing config is reported as an internal server error instead of being
                    // answered with default values.
                    if (!configSystemData.isPresent()) {
                        throw IpcxInternalServerException.newInstance("Monitor config unavailable");
                    }
                    AnynodemonConfig monitorConfig = configSystemData.get().getData();
                    // The stored config keeps negated flags, so both are inverted here: a stored
                    // call-history-disable of true gives enabled false, and a stored no-cleanup of
                    // false gives cleanup enabled true.
                    AnfeIpcxMonitorCallHistoryConfig.Builder resultBuilder = AnfeIpcxMonitorCallHistoryConfig
                            .Builder.newInstance(!monitorConfig.isCallHistoryDisable(),
                            !monitorConfig.isCallHistoryNoCleanup());
                    resultBuilder.setMaxRecords(monitorConfig.getCallHistoryMaxRecords().intValue());
                    resultBuilder.setDeleteOlderDays(monitorConfig.getCallHistoryDeleteOlderDays());
                    resultBuilder.setRecordedFilesDeleteOlderDays(monitorConfig.getCallHistoryRecordedFilesDeleteOlderDays());
                    resultBuilder.setCleanupInterval(monitorConfig.getCallHistoryCleanupInterval());
                    resultBuilder.setCustomHeaderNames(monitorConfig.getCallHistoryCustomHeaderNames());

                    request.setResponse(resultBuilder.build());
                } finally {
                    // The entry is released inside the web backend's try, so it is dropped first,
                    // on success and on error alike.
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
