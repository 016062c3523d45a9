/*
 * Handles a request that edits an existing routing domain in the backend's working copy of the
 * configuration, then asks the backend to store the result. Requests with major version 0 take the
 * display name from a query parameter. Later versions read a payload that may carry a display name
 * and a list of source nodes. Both paths follow the same order: web backend, permission check,
 * backend entry, current config, modified copy of the routing domain, new config, and finally a
 * store request whose callbacks write the response. Backend references are released in reverse
 * order of acquisition, and every PbException becomes the error response.
 */
package de.galberex.anfe_ipcxs.functions.routing_domain;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.anfe.config.routing_domain.RoutingDomainOptions;
import de.galberex.anfe.rest.objects.routing_domains.RoutingDomainRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.routing_domain.AnfeIpcxModifyRoutingDomainOptions;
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
 * The closure argument of invoke is not read by either code path; the request alone carries input
 * and receives the response.
 */
public class AnfeIpcxsSetRoutingDomainFunc implements IpcxInvokeFunc<PbRcObject> {

    /**
     * Shared, stateless failure callback: whatever exception the backend reports while storing the
     * config is passed straight to the request as its error response.
     */
    private static final BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc SETTING_CONFIG_FAILED_FUNC =
            (request, exception) -> {
                request.setResponseError(exception);
            };

    public AnfeIpcxsSetRoutingDomainFunc() {
        super();
    }

    /**
     * Major version 0 goes to invokeV0. Every other major version is handled here and reads its
     * changes from the restored payload rather than from query parameters.
     */
    @Override
    public void invoke(final IpcxRequest request, final PbOptional<PbRcObject> closure) {
        PbArguments.checkNotNull(request, "request");

        // Only major 0 is treated as the old protocol, so versions 1, 2 and higher all take the
        // payload-based path below.
        if (request.getVersion().getMajor().intValue() == 0) {
            invokeV0(request);
            return;
        }

        try {
            // The web backend is required.
            final WebBackend webBackend = WebBackend.getInstance()
                    .getOrThrow();
            // The nested try/finally blocks release the backend entry before the web backend, the
            // reverse of the order in which they were obtained, even when a step throws.
            try {
                // Check the user permissions
                webBackend.userManagement()
                        .checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);

                // The backend entry is chosen from the request itself, so the config read below
                // belongs to the backend the caller addressed.
                final BackendEntry<?> backendEntry = webBackend.backendsService()
                        .getBackendEntry(request)
                        .getOrThrow();
                try {
                    // Get the current anynode config
                    final AnynodeConfigSystemData config = backendEntry.backend()
                            .anynodeConfigWorkingCopyService()
                            .getConfig()
                            .getValue0()
                            .orElse(null);
                    // An absent working copy is turned into a PbException, which the outer catch
                    // sends back as the error response instead of continuing with a null config.
                    if (null == config) {
                        throw PbException.newInstance("The anynode configuration is unavailable.");
                    }

                    // Retrieve the object table builder
                    final ConfigStatusObjectTable.Builder objectTableBuilder = config
                            .getData()
                            .getObjects()
                            .newBuilder();

                    // Restoring the payload can throw; any PbException raised here reaches the
                    // catch at the end and becomes the error response before any config is built.
                    AnfeIpcxModifyRoutingDomainOptions modifyRoutingDomainOptions = AnfeIpcxModifyRoutingDomainOptions.restore(request.getPayload());
                    // The routing domain is located from the request among the current routing
                    // domains, and a builder copy is taken so the loaded config stays unchanged
                    // until the new one is assembled.
                    final TelephonyRouterStack.Builder objectBuilder = AnfeIpcxsRoutingDomainUtils.getRoutingDomain(request, config.getData().getObjects().routingDomains())
                            .newBuilder();

                    // The config builder starts from the stored options, so fields the payload
                    // does not mention are carried over unchanged.
                    RoutingDomainOptions.Builder objectConfigBuilder = objectBuilder.getConfig().newBuilder();
                    // The display name is stored as the routing domain's comment; an absent
                    // display name keeps the existing comment.
                    if (modifyRoutingDomainOptions.getDisplayName()
                            .isPresent()) {
                        objectBuilder.setComment(modifyRoutingDomainOptions.getDisplayName()
                                .get());
                    }
                    // An absent source node list leaves the stored source stack names as they are.
                    if (modifyRoutingDomainOptions.getSourceNodes()
                            .isPresent()) {
                        objectConfigBuilder.setSourceTelephonyStackNames(modifyRoutingDomainOptions.getSourceNodes()
                                .get());
                    }
                    // The config is written back even when no source node list was given; in that
                    // case the copied options are identical to the stored ones.
                    objectBuilder.setConfig(objectConfigBuilder.build());

                    // The modified routing domain is added to the table builder that was copied
                    // from the current objects, and that builder becomes the object table of the
                    // new config.
                    objectTableBuilder.routingDomains()
                            .add(objectBuilder.build());

                    // Build the new config
                    final ConfigStatusConfiguration newConfigStatusConfiguration = config
                            .getData()
                            .newBuilder()
                            .setObjects(objectTableBuilder.build())
                            .build();

                    // Build the new AnynodeConfigSystemData
                    final AnynodeConfigSystemData newConfig = AnynodeConfigSystemData
                            .newInstance(config.getSystemIdentifier(), newConfigStatusConfiguration);

                    // Runs after the backend has stored the config. It looks the routing domain up
                    // again by the name captured from the builder, so the response reflects what
                    // was actually stored.
                    final BackendIpcxRequestHandleService.SettingAnynodeConfigSuccessFunc successFunc = (_request, _newConfig) -> {
                        final PbOptional<TelephonyRouterStack> setObject = _newConfig
                                .getData()
                                .getObjects()
                                .routingDomains()
                                .get(objectBuilder.getName());
                        // A routing domain missing under that name after the store is reported as
                        // an internal server error rather than as a bad request.
                        if (setObject.isPresent()) {
                            _request.setResponse(RoutingDomainRest.toIpcxStruct(setObject.get()));
                        } else {
                            _request.setResponseError(IpcxInternalServerException.newInstance("Could not set anynode configuration"));
                        }
                    };

                    // Ask the backend to handle the set config request
                    backendEntry.backend()
                            .backendIpcxRequestHandleService()
                            .handleSetAnynodeConfigRequest(request,
                                    newConfig,
                                    SETTING_CONFIG_FAILED_FUNC,
                                    successFunc
                            );
                } finally {
                    // Runs whether the store request was issued or an exception was thrown
                    // earlier, so the backend entry reference is always released.
                    References.cleanup(backendEntry);
                }
            } finally {
                References.cleanup(webBackend);
            }
        } catch (PbException e) {
            // Permission failures, a missing backend or config, and lookup failures all end here
            // as the request's error response.
            request.setResponseError(e);
        }
    }

    /**
     * Older protocol variant: only the display name can change, and it comes from request
     * parameters; source stack names are never touched.
     */
    private void invokeV0(final IpcxRequest request) {
        PbArguments.checkNotNull(request, "request");

        try {
            // The web backend is required.
            final WebBackend webBackend = WebBackend.getInstance()
                    .getOrThrow();
            try {
                // Check the user permissions
                webBackend.userManagement()
                        .checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);

                final BackendEntry<?> backendEntry = webBackend.backendsService()
                        .getBackendEntry(request)
                        .getOrThrow();
                try {
                    // Get the current anynode config
                    final AnynodeConfigSystemData config = backendEntry.backend()
                            .anynodeConfigWorkingCopyService()
                            .getConfig()
                            .getValue0()
                            .orElse(null);
                    if (null == config) {
                        throw PbException.newInstance("The anynode configuration is unavailable.");
                    }

                    // Retrieve the object table builder
                    final ConfigStatusObjectTable.Builder objectTableBuilder = config
                            .getData()
                            .getObjects()
                            .newBuilder();

                    // Unlike the newer path, the display name is read from the request parameter
                    // "displayName" rather than from a payload.
                    PbOptional<String> displayName = request.getParams().getValue("displayName");

                    final TelephonyRouterStack.Builder objectBuilder = AnfeIpcxsRoutingDomainUtils.getRoutingDomain(request, config.getData().getObjects().routingDomains())
                            .newBuilder();

                    // Without the parameter the routing domain is re-added unchanged, and the
                    // store request is still issued.
                    if (displayName.isPresent()) {
                        objectBuilder.setComment(displayName.get());
                    }

                    // The copied routing domain, possibly with a new comment, goes back into the
                    // copied object table.
                    objectTableBuilder.routingDomains()
                            .add(objectBuilder.build());

                    // Build the new config
                    final ConfigStatusConfiguration newConfigStatusConfiguration = config
                            .getData()
                            .newBuilder()
                            .setObjects(objectTableBuilder.build())
                            .build();

                    // Build the new AnynodeConfigSystemData
                    final AnynodeConfigSystemData newConfig = AnynodeConfigSystemData
                            .newInstance(config.getSystemIdentifier(), newConfigStatusConfiguration);

                    // Same lookup as in invoke: the stored routing domain is found by name and
                    // returned as a REST struct, or an internal error is set if it is missing.
                    final BackendIpcxRequestHandleService.SettingAnynodeConfigSuccessFunc successFunc = (_request, _newConfig) -> {
                        final PbOptional<TelephonyRouterStack> setObject = _newConfig
                                .getData()
                                .getObjects()
                                .routingDomains()
                                .get(objectBuilder.getName());
                        if (setObject.isPresent()) {
                            _request.setResponse(RoutingDomainRest.toIpcxStruct(setObject.get()));
                        } else {
                            _request.setResponseError(IpcxInternalServerException.newInstance("Could not set anynode configuration"));
                        }
                    };

                    // Ask the backend to handle the set config request
                    backendEntry.backend()
                            .backendIpcxRequestHandleService()
                            .handleSetAnynodeConfigRequest(request,
                                    newConfig,
                                    SETTING_CONFIG_FAILED_FUNC,
                                    successFunc
                            );
                } finally {
                    References.cleanup(backendEntry);
                }
            } finally {
                References.cleanup(webBackend);
            }
        } catch (PbException e) {
            // Every PbException in this path, including a failed permission check, is passed to
            // the request unchanged.
            request.setResponseError(e);
        }
    }
}
