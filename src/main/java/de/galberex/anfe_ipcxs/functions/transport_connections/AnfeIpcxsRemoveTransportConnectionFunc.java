/*
 * Removes one transport connection from the working copy and submits the resulting configuration
 * through the backend's set-configuration handling. The route is found by id or name, and removal
 * is refused while other objects reference it unless the "force" flag is set. The route is then
 * removed as a graph from a builder of the objects table, and a new configuration with the same
 * system identifier is built around the new table. That configuration is handed over with two
 * callbacks: the static one answers a failure with the exception as the error, and the inline one
 * answers success with an empty store.
 */
package de.galberex.anfe_ipcxs.functions.transport_connections;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.sip_routes.SipRoutesRoute;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

/**
 * Removes a transport connection.
 */
public class AnfeIpcxsRemoveTransportConnectionFunc implements IpcxInvokeFunc<PbRcObject> {

    /**
     * Failure callback for setting the configuration, which puts the exception into the request's
     * error response. It captures nothing, so one static instance serves every request.
     */
    private static final BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc SETTING_CONFIG_FAILED_FUNC =
            (request, exception) -> request.setResponseError(exception);

    @Override
    public void invoke(final IpcxRequest request, final PbOptional<PbRcObject> closure) {
        PbArguments.checkNotNull(request, "request");

        try {
            final WebBackend webBackend = WebBackend.getInstance().getOrThrow();

            try {
                // Needs write permissions, unlike the getters, which only check read permissions.
                webBackend.userManagement().checkPermissions(request,
                        AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);

                final BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
                try {
                    final AnynodeConfigSystemData config =
                            backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse(null);
                    if (config == null) {
                        throw PbException.newInstance("The anynode configuration is unavailable.");
                    }

                    // The value may be an id or a name, resolved by getRoute.
                    final PbOptional<String> idOrName
                            = request.getParams().getValue(Params.TRANSPORT_CONNECTION.getName());
                    if (!idOrName.isPresent()) {
                        request.setResponseError(IpcxBadRequestException.newInstance("Parameter \"transportConnection\" is missing."));
                        return;
                    }

                    final PbOptional<? extends SipRoutesRoute<?, ?>> transportConnection =
                            AnfeIpcxsTransportConnectionsUtils.getRoute(request,
                                    config.getData().getObjects().sipRoutesRoutes(), idOrName.get());
                    if (!transportConnection.isPresent()) {
                        request.setResponseError(IpcxBadRequestException.newInstanceFmt(
                                "No transport connection found for \"%s\".", idOrName.get()));
                        return;
                    }

                    // A missing flag counts as false, so removal is forced only when the request
                    // explicitly passes true.
                    final boolean forceRemove = request.getParams().getValueBool(Params.FORCE.getName()).orElse(
                            false);

                    // Refuse removal while other objects reference it, unless forced.
                    final ConfigStatusObjectTable referencingObjects =
                            transportConnection.get().getReferencingObjects(config.getData().getObjects());
                    // For example, an unforced request for a route that three objects reference
                    // fails with "Can't remove <comment> since it is referenced by 3 objects.",
                    // using the route's comment. A forced request, or a route with no referencing
                    // objects, goes on to removal.
                    if (!forceRemove && !referencingObjects.isEmpty()) {
                        final String message = String.format("Can't remove %s since it is referenced by %s objects.",
                                transportConnection.get().getComment(), referencingObjects.size());
                        request.setResponseError(IpcxBadRequestException.newInstance(message));
                        return;
                    }

                    final ConfigStatusObjectTable.Builder objectTableBuilder =
                            config.getData().getObjects().newBuilder();
                    // Removal is keyed by the resolved route's name, not by the id or name string
                    // sent in the request.
                    objectTableBuilder.removeGraph(transportConnection.get().getName(), true);
                    // Only the objects table is replaced in the configuration data. The system
                    // identifier of the current configuration is carried over into the new one.
                    final ConfigStatusConfiguration newConfigStatusConfiguration =
                            config.getData().newBuilder().setObjects(objectTableBuilder.build()).build();
                    final AnynodeConfigSystemData newConfig = AnynodeConfigSystemData.newInstance(
                            config.getSystemIdentifier(), newConfigStatusConfiguration);
                    // No response is set on this path itself: exactly one of the two callbacks is
                    // expected to answer the request. The success callback answers the captured
                    // request and ignores the configuration it is given.
                    backendEntry.backend().backendIpcxRequestHandleService().handleSetAnynodeConfigRequest(
                            request, newConfig, SETTING_CONFIG_FAILED_FUNC, (_request, _config) -> {
                                request.setResponse(PbStore.getEmptyInstance());
                            });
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
     * TRANSPORT_CONNECTION selects the route by id or name. FORCE is an optional boolean that
     * overrides the referencing-objects check.
     */
    public enum Params {
        TRANSPORT_CONNECTION("transportConnection"),
        FORCE("force");

        private final String name;

        Params(final String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
