/*
 * Adds a request router to the working copy of the anynode configuration. After the
 * write-permission check, the request selects a backend, and that backend's working-copy
 * configuration is loaded. Wizard options are restored from the payload against the current object
 * table and expanded into a new table plus the new router. The table is wrapped into a new
 * configuration and handed to the backend's IPCX request service, whose callbacks write the
 * response. The web backend and backend entry are released in finally blocks, in reverse order of
 * acquisition.
 */
package de.galberex.anfe_ipcxs.functions.request_router;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.request_router.RequestRouter;
import de.galberex.anfe.config.request_router.wizard.RequestRouterWizardOptions;
import de.galberex.anfe.config.request_router.wizard.RequestRouterWizardUtils;
import de.galberex.anfe.rest.objects.request.RequestRouterWizardOptionsRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.AnfeIpcxSimpleObject;
import de.galberex.anfe_ipcx.request_router.AnfeIpcxRequestRouterWizardOptions;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.base.Pair;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsAddRequestRouterFunc implements IpcxInvokeFunc<PbRcObject> {
    /**
     * Passed to handleSetAnynodeConfigRequest as its failure callback; it makes the exception it
     * receives the request's error response.
     */
    private static final BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc SETTING_CONFIG_FAILED_FUNC = (request, exception) ->
        request.setResponseError(exception);

    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        // Checked before the try, because every later outcome is reported through this request.
        PbArguments.checkNotNull(request, "request");

        try {
            // Released in the outer finally, so every return and throw below still gives this
            // reference back.
            WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try {

                // check permissions
                webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);

                // The backend is chosen from the request itself; this entry is released before
                // webBackend.
                BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
                try {
                    // The first value of the returned pair is optional; an empty one becomes null
                    // and is rejected just below.
                    AnynodeConfigSystemData config = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse(null);

                    if (config == null) {
                        // Caught at the bottom of the method and turned into the error response,
                        // after both finally blocks run.
                        throw PbException.newInstance("The anynode configuration is unavailable.");
                    }

                    // get object table of working copy
                    ConfigStatusObjectTable objectTable = config.getData().getObjects();

                    // get request router options
                    RequestRouterWizardOptions newRequestRouterOptions = RequestRouterWizardOptionsRest.fromIpcxStruct(
                            AnfeIpcxRequestRouterWizardOptions.restore(request.getPayload()), objectTable);

                    // add request router to object table
                    ConfigStatusObjectTable.Builder objectTableBuilder = objectTable.newBuilder();
                    // Value0 is the updated object table that goes into the new configuration;
                    // value1 is the created router, whose comment and name form the success
                    // response.
                    Pair<ConfigStatusObjectTable, RequestRouter> result;
                    try {
                        // Both the builder and the original table are passed, so the wizard can
                        // add objects while reading existing ones.
                        result = RequestRouterWizardUtils.buildObjects(objectTableBuilder, objectTable, newRequestRouterOptions);
                    } catch (AssertionError e) {
                        request.setResponseError(IpcxBadRequestException.newInstance("Can't add Request Router: Invalid configuration."));
                        return;
                    }

                    // create new config from updated object table
                    ConfigStatusConfiguration newConfigStatusConfiguration = config.getData().newBuilder()
                            .setObjects(result.getValue0())
                            .build();

                    // create new anynode config data
                    AnynodeConfigSystemData newConfig = AnynodeConfigSystemData.newInstance(config.getSystemIdentifier(),
                            newConfigStatusConfiguration);

                    // No response is set here: the success callback answers with the new router's
                    // comment as display name and its name as id, and the failure callback answers
                    // with the error.
                    backendEntry.backend().backendIpcxRequestHandleService().handleSetAnynodeConfigRequest(request, newConfig,
                            SETTING_CONFIG_FAILED_FUNC, (_request, _config) -> {
                                request.setResponse(AnfeIpcxSimpleObject.Builder.newInstance()
                                        .setDisplayName(result.getValue1().getComment())
                                        .setId(result.getValue1().getName())
                                        .build());
                            });
                } finally {
                    References.cleanup(backendEntry);
                }
            } finally {
                References.cleanup(webBackend);
            }
        } catch (PbException e) {
            // Any PbException raised in the steps above becomes the error response.
            request.setResponseError(e);
        }
    }
}
