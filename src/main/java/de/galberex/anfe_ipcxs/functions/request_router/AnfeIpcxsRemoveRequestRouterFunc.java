/*
 * Removes one request router from the working copy of the anynode configuration. The required
 * requestRouter parameter is first tried as a record name for a direct lookup. When it does not
 * parse as one, it is matched against router comments, and any comment that matches more than once
 * is rejected as ambiguous. The router that is found is removed from a builder copy of the object
 * table. The result is wrapped into a new configuration and handed to the backend's IPCX request
 * service. Its callbacks write either an empty store or the error. References are released in
 * finally blocks.
 */
package de.galberex.anfe_ipcxs.functions.request_router;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.request_router.RequestRouter;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsRemoveRequestRouterFunc implements IpcxInvokeFunc<PbRcObject> {
    /**
     * Failure callback for handleSetAnynodeConfigRequest; it returns the exception it receives as
     * the error response.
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
                    AnynodeConfigSystemData config = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse(null);

                    if (config == null) {
                        throw PbException.newInstance("The anynode configuration is unavailable.");
                    }

                    // get object table of working copy
                    ConfigStatusObjectTable objectTable = config.getData().getObjects();

                    // get request router parameter
                    String requestRouterString = request.getParams().getValue(Params.REQUEST_ROUTER.getName()).orElse(null);

                    // fail on missing parameter
                    if (requestRouterString == null) {
                        // The message names the missing parameter, for example: Parameter
                        // "requestRouter" is required.
                        request.setResponseError(IpcxBadRequestException.newInstanceFmt("Parameter \"%s\" is required.",
                                Params.REQUEST_ROUTER.getName()));
                        return;
                    }

                    // try to find corresponding request router
                    PbOptional<RequestRouter> object = PbOptional.empty();
                    // When the string parses as a record name, comments are never searched, even
                    // if no router has that id.
                    PbOptional<CsObjectRecordName> sipProxyId = CsObjectRecordName.fromString(requestRouterString);
                    if (!sipProxyId.isPresent()) {
                        // use it as name instead
                        for (RequestRouter requestRouter : objectTable.requestRouter()) {
                            if (requestRouter.getComment().equals(requestRouterString)) {
                                // A second match stops the request before anything is changed.
                                if (object.isPresent()) {
                                    // abort
                                    request.setResponseError(IpcxBadRequestException.newInstanceFmt(
                                            "Request Router name %s is ambigous. Use the identifier instead.", requestRouterString));
                                    return;
                                } else {
                                    object = PbOptional.of(requestRouter);
                                }
                            }
                        }
                    } else {
                        // May return empty; that case is handled by the not-found check below.
                        object = objectTable.requestRouter().get(sipProxyId);
                    }

                    // fail if request router is not found
                    if (!object.isPresent()) {
                        // The message quotes the raw parameter, whether it was read as an id or as
                        // a comment.
                        request.setResponseError(IpcxBadRequestException.newInstanceFmt("No Request Router found for: %s", requestRouterString));
                        return;
                    }

                    // remove request router from object table
                    ConfigStatusObjectTable.Builder objectTableBuilder = objectTable.newBuilder();
                    // Removal is keyed on the router's record name, so a router found by its
                    // comment is still removed by name.
                    objectTableBuilder.requestRouters().remove(object.get().getName());

                    // create new config from updated object table
                    ConfigStatusConfiguration newConfigStatusConfiguration = config.getData().newBuilder()
                            .setObjects(objectTableBuilder.build())
                            .build();

                    // create new anynode config data
                    AnynodeConfigSystemData newConfig = AnynodeConfigSystemData.newInstance(config.getSystemIdentifier(),
                            newConfigStatusConfiguration);

                    // On success the response is an empty store; on failure the shared callback
                    // sets the error.
                    backendEntry.backend().backendIpcxRequestHandleService().handleSetAnynodeConfigRequest(request, newConfig,
                            SETTING_CONFIG_FAILED_FUNC, (_request, _config) -> {
                                request.setResponse(PbStore.getEmptyInstance());
                            });
                } finally {
                    // Runs on every path, including the early returns after the ambiguity and
                    // not-found checks.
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
