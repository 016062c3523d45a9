/*
 * Replaces the configuration of one existing request router in the working copy of the anynode
 * configuration. The new options are restored from the payload before the required requestRouter
 * parameter is checked. That parameter is resolved in the same way as in removal: it is parsed as
 * a record name for a direct lookup, or it is matched against router comments, and a comment that
 * matches more than once is rejected. The found router is rebuilt with the new options and
 * replaced in a builder copy of the object table. The result is wrapped into a new configuration
 * and handed to the backend's IPCX request service. Its callbacks write an empty response or the
 * error.
 */
package de.galberex.anfe_ipcxs.functions.request_router;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.request_router.RequestRouter;
import de.galberex.anfe.config.request_router.RequestRouterOptions;
import de.galberex.anfe.rest.objects.request.RequestRouterOptionsRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.request_router.AnfeIpcxRequestRouterOptions;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsSetRequestRouterFunc implements IpcxInvokeFunc<PbRcObject> {
    /**
     * Failure callback passed to handleSetAnynodeConfigRequest; it sets the exception it receives
     * as the error response.
     */
    private static final BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc SETTING_CONFIG_FAILED_FUNC = (request, exception) ->
            request.setResponseError(exception);

    /**
     * Holds the wire name of the single requestRouter parameter.
     */
    private enum Params {
        REQUEST_ROUTER("requestRouter");

        private final String name;

        Params(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        PbArguments.checkNotNull(request, "request");

        try {
            WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try {

                // check permissions
                webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);

                BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
                try {
                    // An empty first value in the returned pair becomes null and leads to the
                    // "unavailable" PbException below.
                    AnynodeConfigSystemData config = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse(null);

                    if (config == null) {
                        throw PbException.newInstance("The anynode configuration is unavailable.");
                    }

                    // get request router options
                    RequestRouterOptions newRequestRouterOptions = RequestRouterOptionsRest.fromIpcxStruct(
                            AnfeIpcxRequestRouterOptions.restore(request.getPayload()));

                    // get request router parameter
                    PbOptional<String> optIdStr = request.getParams().getValue(Params.REQUEST_ROUTER.getName());
                    // An absent parameter gives a bad request naming "requestRouter", and the
                    // configuration is left unchanged.
                    if (!optIdStr.isPresent()) {
                        request.setResponseError(IpcxBadRequestException.newInstanceFmt("Parameter \"%s\" is required.", Params.REQUEST_ROUTER.getName()));
                        return;
                    }
                    String requestRouterStr = optIdStr.get();

                    // get object table of working copy
                    ConfigStatusObjectTable objectTable = config.getData().getObjects();

                    // try to find corresponding request router
                    PbOptional<RequestRouter> object = PbOptional.empty();
                    // When the string parses as a record name, only a direct lookup is done, and
                    // comment matching is skipped.
                    PbOptional<CsObjectRecordName> sipProxyId = CsObjectRecordName.fromString(requestRouterStr);
                    if (!sipProxyId.isPresent()) {
                        // use it as name instead
                        for (RequestRouter requestRouter : objectTable.requestRouter()) {
                            // Finds an exact, case-sensitive match on the comment. For example,
                            // two routers commented "Edge" make "Edge" ambiguous; one makes it
                            // resolve to that router.
                            if (requestRouter.getComment().equals(requestRouterStr)) {
                                // A second match aborts before the table is touched.
                                if (object.isPresent()) {
                                    // abort
                                    request.setResponseError(IpcxBadRequestException.newInstanceFmt(
                                            "Request Router name %s is ambigous. Use the identifier instead.", requestRouterStr));
                                    return;
                                } else {
                                    object = PbOptional.of(requestRouter);
                                }
                            }
                        }
                    } else {
                        // May be empty for an unknown id; the next check turns that into a
                        // not-found error.
                        object = objectTable.requestRouter().get(sipProxyId);
                    }

                    // fail if request router is not found
                    if (!object.isPresent()) {
                        // The message quotes the raw parameter, whichever way it was resolved.
                        request.setResponseError(IpcxBadRequestException.newInstanceFmt("No Request Router found for: %s", requestRouterStr));
                        return;
                    }

                    // set updated request router in object table
                    ConfigStatusObjectTable.Builder objectTableBuilder = objectTable.newBuilder();
                    // The replacement starts from the found router's own builder, and only the
                    // config is changed to the restored options.
                    objectTableBuilder.requestRouters().replace(object.get().newBuilder()
                            .setConfig(newRequestRouterOptions)
                            .build());

                    // create new config from updated object table
                    ConfigStatusConfiguration newConfigStatusConfiguration = config.getData().newBuilder()
                            .setObjects(objectTableBuilder.build())
                            .build();

                    // create new anynode config data
                    AnynodeConfigSystemData newConfig = AnynodeConfigSystemData.newInstance(config.getSystemIdentifier(),
                            newConfigStatusConfiguration);

                    // The new configuration is handed over here, and the response comes only from
                    // one of the two callbacks.
                    backendEntry.backend().backendIpcxRequestHandleService().handleSetAnynodeConfigRequest(request, newConfig,
                            SETTING_CONFIG_FAILED_FUNC, (_request, _config) -> {
                                // A successful update answers with no payload.
                                request.setResponse();
                            });
                } finally {
                    References.cleanup(backendEntry);
                }
            } finally {
                References.cleanup(webBackend);
            }
        } catch (PbRestorationException e) {
            // A restoration failure becomes a bad request that wraps the original exception,
            // instead of being passed through as-is.
            request.setResponseError(IpcxBadRequestException.newInstance(e));
        } catch (PbException e) {
            // Any other PbException raised above, such as the unavailable-configuration error,
            // becomes the error response.
            request.setResponseError(e);
        }
    }
}
