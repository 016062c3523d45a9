/*
 * Adds a routing domain to the working copy of the anynode configuration for the backend addressed
 * by the request. It reads the current configuration and builds a new telephony router stack with
 * a fresh UUID record name, an optional display name and optional source nodes. It inserts the
 * stack into a copy of the object table and wraps the result in a new configuration with the old
 * system identifier. The new configuration goes to the backend's request handling service with two
 * callbacks: on success the response is the stored routing domain looked up by name, and on
 * failure the error is set on the request. References to the web backend and backend entry are
 * released in nested finally blocks.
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
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.ipcx.IpcxInternalServerException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

/**
 * ipcx function to add a new routing domain.
 *
 * Info: The revision counter isn't checked that way.
 */
public class AnfeIpcxsAddRoutingDomainFunc implements IpcxInvokeFunc<PbRcObject> {
    /**
     * Shared failure callback: it sets the exception from a failed configuration write as the
     * response error.
     */
    private static final BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc SETTING_CONFIG_FAILED_FUNC = (request, exception) -> {
        request.setResponseError(exception);
    };

    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        PbArguments.checkNotNull(request, "request");

        try {
            WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try {
                // check permissions
                webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);

                // The backend entry is chosen from the request and must be released separately
                // from the web backend, hence the inner try.
                BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
                try {
                    // get current anynode config
                    AnynodeConfigSystemData config = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse(null);
                    if (config == null) {
                        throw PbException.newInstance("The anynode configuration is unavailable.");
                    }

                    // The builder starts from the current object table; it is also used to propose
                    // a default comment that is unique among the existing routing domains.
                    ConfigStatusObjectTable.Builder objectTableBuilder = config.getData().getObjects().newBuilder();
                    // Unlike the role functions, a restoration failure here is not mapped to a bad
                    // request; it reaches the outer catch and is set unchanged.
                    AnfeIpcxModifyRoutingDomainOptions modifyRoutingDomainOptions = AnfeIpcxModifyRoutingDomainOptions.restore(request.getPayload());

                    // build the new routing domain
                    TelephonyRouterStack.Builder objectBuilder = TelephonyRouterStack.Builder.newInstance(CsObjectRecordName.newUuidInstance());
                    RoutingDomainOptions.Builder objectConfigBuilder = RoutingDomainOptions.Builder.newInstance();

                    // display name
                    if (modifyRoutingDomainOptions.getDisplayName().isPresent()) {
                        // use given displayname
                        objectBuilder.setComment(modifyRoutingDomainOptions.getDisplayName().get());
                    } else {
                        // use a default proposed name
                        objectBuilder.setComment(objectTableBuilder.routingDomains().proposeUniqueComment("Routing Domain", false));
                    }

                    // source nodes
                    if (modifyRoutingDomainOptions.getSourceNodes().isPresent()) {
                        // set given source nodes
                        objectConfigBuilder.setSourceTelephonyStackNames(modifyRoutingDomainOptions.getSourceNodes().get());
                    }

                    // set config in object
                    objectBuilder.setConfig(objectConfigBuilder.build());

                    // add object
                    objectTableBuilder.routingDomains().add(objectBuilder.build());

                    // create new configuration with new object
                    ConfigStatusConfiguration newConfigStatusConfiguration = config.getData().newBuilder()
                            .setObjects(objectTableBuilder.build())
                            .build();

                    // create new anynode configuration based on the new configuration
                    AnynodeConfigSystemData newConfig = AnynodeConfigSystemData.newInstance(config.getSystemIdentifier(), newConfigStatusConfiguration);

                    // on success return the new routingDomain
                    BackendIpcxRequestHandleService.SettingAnynodeConfigSuccessFunc successFunc = (_request, _newConfig) -> {
                        // The success callback looks up the routing domain in the configuration it
                        // is given, using the UUID record name generated above. If no object has
                        // that name, the request gets an internal server error instead of a
                        // result.
                        PbOptional<TelephonyRouterStack> setObject = _newConfig.getData().getObjects().routingDomains().get(objectBuilder.getName());


                        if (setObject.isPresent()) {
                            _request.setResponse(RoutingDomainRest.toIpcxStruct(setObject.get()));
                        } else {
                            _request.setResponseError(IpcxInternalServerException.newInstance("Could not set anynode configuration"));
                        }
                    };

                    // on failure use the default error func

                    // set new anynode config
                    backendEntry.backend().backendIpcxRequestHandleService().handleSetAnynodeConfigRequest(
                            request,
                            newConfig,
                            SETTING_CONFIG_FAILED_FUNC,
                            successFunc
                    );
                } finally {
                    // Released whether the request was handed over or an earlier step threw.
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
