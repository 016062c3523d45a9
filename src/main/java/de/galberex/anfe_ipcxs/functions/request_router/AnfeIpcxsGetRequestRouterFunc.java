/*
 * Reads request routers from the working copy of the anynode configuration, which needs only read
 * permission. When the request carries a requestRouter parameter, that value is parsed as a record
 * name and the matching router's options are returned along with the id. Without the parameter,
 * the whole request router table is returned. Errors about the id are returned as bad-request
 * responses. Any other PbException becomes the error response. The web backend and backend entry
 * are released in finally blocks.
 */
package de.galberex.anfe_ipcxs.functions.request_router;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.config.config_status.object.RequestRouterTable;
import de.galberex.anfe.config.request_router.RequestRouter;
import de.galberex.anfe.rest.objects.request.RequestRouterOptionsRest;
import de.galberex.anfe.rest.objects.request.RequestRouterTableRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsGetRequestRouterFunc implements IpcxInvokeFunc<PbRcObject> {

    /**
     * Maps each accepted request parameter to its wire name; requestRouter is the only one.
     */
    private enum Params {
        REQUEST_ROUTER("requestRouter");

        private final String name;

        private Params(String name) {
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
                webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_READ_PERMISSIONS);

                BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
                try {
                    // An empty first value in the returned pair becomes null and leads to the
                    // "unavailable" PbException below.
                    AnynodeConfigSystemData config = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse(null);

                    if (config == null) {
                        throw PbException.newInstance("The anynode configuration is unavailable.");
                    }

                    // get request router table of working copy
                    RequestRouterTable requestRouterTable = config.getData().getObjects().requestRouter();

                    // get id parameter
                    PbOptional<String> idStr = request.getParams().getValue(Params.REQUEST_ROUTER.getName());

                    // if id is present return that object, otherwise return all objects
                    if (idStr.isPresent()) {
                        // parse the id string
                        PbOptional<CsObjectRecordName> requestRouterId = CsObjectRecordName.fromString(idStr);
                        if (!requestRouterId.isPresent()) {
                            String reason = "Invalid id: " + idStr.get();
                            request.setResponseError(IpcxBadRequestException.newInstance(reason));
                            return;
                        }

                        // get the object specified by id
                        PbOptional<RequestRouter> object = requestRouterTable.get(requestRouterId);
                        if (!object.isPresent()) {
                            String reason = "No request router found for id: " + requestRouterId.get();
                            request.setResponseError(IpcxBadRequestException.newInstance(reason));
                            return;
                        }
                        // The router's configuration is sent together with its id, so the caller
                        // gets the id back alongside the options.
                        request.setResponse(RequestRouterOptionsRest.toIpcxStruct(object.get().getConfig(), requestRouterId));
                    } else {
                        // Without the parameter, the full table is converted in a single response.
                        request.setResponse(RequestRouterTableRest.toIpcxStruct(requestRouterTable));
                    }
                } finally {
                    // Runs on every path, including the early returns, before webBackend is
                    // released.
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
