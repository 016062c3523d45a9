/*
 * Handles a monitor request that updates the SIP-flow settings, which are stored as
 * message-history fields of the targeted backend's anynodemon config. It follows the same sequence
 * as the call-history setter: the monitor write permission check, the backend entry lookup,
 * loading the current config and decoding the payload as an AnfeIpcxMonitorSipFlowConfig. The
 * payload is then laid over a builder made from the current config, and the result goes to the
 * backend's request-handling service. References are released in finally blocks, and a PbException
 * becomes an error response.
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

public class AnfeIpcxsSetSipFlowConfigFunc implements IpcxInvokeFunc<PbRcObject> {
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
                    if (!configSystemData.isPresent()) {
                        throw IpcxInternalServerException.newInstance("Monitor config unavailable.");
                    }

                    AnfeIpcxMonitorSipFlowConfig restoredConfig = AnfeIpcxMonitorSipFlowConfig.restore(
                            request.getPayload());
                    // Building from the stored config leaves the call-history fields and all other
                    // settings untouched.
                    AnynodemonConfig.Builder configBuilder = configSystemData.get().getData().newBuilder();
                    // Unlike the call-history flags, this enabled flag is stored as is, without
                    // inversion.
                    configBuilder.setMessageHistoryEnabled(restoredConfig.getEnabled());
                    configBuilder.setMessageHistoryMessageMaxLength(restoredConfig.getMaxMessageLength());
                    configBuilder.setMessageHistoryDeleteOlderDays(restoredConfig.getDeleteOlderDays());
                    // Each GByte limit is written only when the payload supplies it, so leaving
                    // one out keeps the stored limit. Enabled, max message length and
                    // delete-older-days are always overwritten.
                    if (restoredConfig.getMaxFileSizeGBytes().isPresent()) {
                        configBuilder.setMessageHistoryMaxFileSizeGBytes(restoredConfig.getMaxFileSizeGBytes().get());
                    }
                    if (restoredConfig.getMinDiskSpaceGBytes().isPresent()) {
                        configBuilder.setMessageHistoryMinDiskSpaceGBytes(restoredConfig.getMinDiskSpaceGBytes().get());
                    }

                    backendEntry.backend().backendIpcxRequestHandleService().handleSetMonitorConfig(request,
                            configBuilder.build());
                } finally {
                    // The entry is released before the web backend, whether the update succeeded
                    // or threw.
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
