/*
 * Serves read requests for transport connections from the working copy of the anynode
 * configuration. With no "transportConnection" parameter it returns an array holding every route
 * in the objects table. With the parameter it returns the single matching route, or a bad-request
 * error if none matches. Read permission is checked before the backend entry is resolved, and both
 * the entry and the web backend are cleaned up in nested finally blocks on every path.
 */
package de.galberex.anfe_ipcxs.functions.transport_connections;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.config.sip_routes.SipRoutesRoute;
import de.galberex.anfe.rest.objects.transport_connections.SipRoutesRouteRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

/**
 * Reads the transport connections.
 */
public class AnfeIpcxsGetTransportConnectionFunc implements IpcxInvokeFunc<PbRcObject> {

    @Override
    public void invoke(final IpcxRequest request, final PbOptional<PbRcObject> closure) {
        PbArguments.checkNotNull(request, "request");

        try {
            final WebBackend webBackend = WebBackend.getInstance().getOrThrow();

            try {
                webBackend.userManagement().checkPermissions(request,
                        AnfeIpcxPermissionsUtils.CONFIGURATION_READ_PERMISSIONS);

                final BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
                try {
                    final AnynodeConfigSystemData config =
                            backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse(null);
                    // An absent configuration is thrown as a PbException. It is caught at the end
                    // and sent as the error response after both cleanups.
                    if (config == null) {
                        throw PbException.newInstance("The anynode configuration is unavailable.");
                    }

                    // Unlike the other transport connection handlers, a missing parameter is not
                    // an error here but selects list mode.
                    final PbOptional<String> idOrName = request.getParams().getValue(Params.ID.getName());
                    if (!idOrName.isPresent()) {
                        // When the objects table has no routes, the response is an array store
                        // with no entries.
                        final PbStore.Builder responseBuilder = PbStore.Builder.newArrayInstance();
                        for (final SipRoutesRoute<?, ?> route : config.getData().getObjects().sipRoutesRoutes()) {
                            // Each converted route is stored with the serialization options before
                            // being appended, because the array builder takes stores.
                            responseBuilder.appendStore(SipRoutesRouteRest.toIpcxStruct(route).store(
                                    PbStoreOptions.SERIALIZATION_INSTANCE));
                        }

                        request.setResponse(responseBuilder.build());
                    } else {
                        // The value may be an id or a name; getRoute does the matching against all
                        // routes.
                        final PbOptional<? extends SipRoutesRoute<?, ?>> transportConnection =
                                AnfeIpcxsTransportConnectionsUtils.getRoute(request,
                                config.getData().getObjects().sipRoutesRoutes(), idOrName.get());
                        if (!transportConnection.isPresent()) {
                            request.setResponseError(IpcxBadRequestException.newInstanceFmt(
                                    "No transport connection found for \"%s\".", idOrName.get()));
                            return;
                        }

                        // The single route is handed over as the converted struct, without the
                        // explicit store step used for list entries.
                        request.setResponse(SipRoutesRouteRest.toIpcxStruct(transportConnection.get()));
                    }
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

    /**
     * Request parameter keys. The same "transportConnection" key serves both modes.
     */
    public enum Params {
        ID("transportConnection");

        private final String name;

        Params(final String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
