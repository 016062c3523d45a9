/*
 * Handles an IPCX request that adds the telephony stack names given in the payload to the source
 * nodes of a routing domain. It loads the backend's working copy of the anynode configuration and
 * checks that every given name is an existing telephony stack. It then merges the names into the
 * domain's source set and writes the rebuilt domain into the object table. The new configuration
 * is saved through the backend request service. On success, the response is the saved domain's
 * complete source node set.
 */
package de.galberex.anfe_ipcxs.functions.routing_domain;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.anfe.config.routing_domain.RoutingDomainOptions;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInternalServerException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

/**
 * Adds the given telephony stacks to the source nodes of the named routing domain. It requires
 * configuration write permission.
 */
public class AnfeIpcxsAddRoutingDomainSourceNodesFunc implements IpcxInvokeFunc<PbRcObject> {

    /**
     * Failure callback for the save; it forwards the exception unchanged as the response error.
     */
    private static final BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc
        SETTING_CONFIG_FAILED_FUNC = (request, exception) ->
            request.setResponseError(exception);

    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        PbArguments.checkNotNull(request, "request");
        try {
            // The web backend and the backend entry are reference counted; each is released in its
            // own finally block, even when an exception is thrown.
            WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try {
                // Permission is checked before the configuration is read or the payload parsed, so
                // an unauthorised request changes nothing.
                webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);
                BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
                try {
                    // An absent working copy becomes null and is reported as a plain PbException.
                    AnynodeConfigSystemData config = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse(null);
                    if (config == null) {
                        throw PbException.newInstance("The anynode configuration is unavailable.");
                    }
                    ConfigStatusObjectTable.Builder objectTableBuilder = config.getData().getObjects().newBuilder();

                    // The payload is restored as a set of record names; a restoration failure is a
                    // PbException and ends up as the response error.
                    CsObjectRecordNameSet newSourceNodes = CsObjectRecordNameSet.restore(request.getPayload());

                    TelephonyRouterStack.Builder objectBuilder = AnfeIpcxsRoutingDomainUtils.getRoutingDomain(request, config.getData().getObjects().routingDomains()).newBuilder();

                    RoutingDomainOptions.Builder objectConfigBuilder = objectBuilder.getConfig().newBuilder();

                    // Every name is validated before anything is changed, so one unknown stack
                    // rejects the whole request and nothing is saved. Example: payload {A, X}
                    // where only A is a telephony stack gives a bad request that names X.
                    for (CsObjectRecordName sourceNodeName : newSourceNodes) {
                        if (!objectTableBuilder.telephonyStacks().contains(sourceNodeName)) {
                            throw IpcxBadRequestException.newInstanceFmt("Tried to add source node that does not exist: %s",
                                    sourceNodeName.toString());
                        }
                    }

                    // The new names are merged into the domain's existing source names, which are
                    // kept.
                    CsObjectRecordNameSet.Builder sourceNodesBuilder = objectConfigBuilder.getSourceTelephonyStackNames().newBuilder();
                    sourceNodesBuilder.addAll(newSourceNodes);
                    objectConfigBuilder.setSourceTelephonyStackNames(sourceNodesBuilder.build());

                    objectBuilder.setConfig(objectConfigBuilder.build());

                    // The rebuilt domain is written into the routing domain table of the shared
                    // builder, so the object table built next contains it.
                    objectTableBuilder.routingDomains().add(objectBuilder.build());

                    ConfigStatusConfiguration newConfigStatusConfiguration = config.getData().newBuilder()
                            .setObjects(objectTableBuilder.build())
                            .build();
                    AnynodeConfigSystemData newConfig = AnynodeConfigSystemData.newInstance(config.getSystemIdentifier(), newConfigStatusConfiguration);

                    BackendIpcxRequestHandleService.SettingAnynodeConfigSuccessFunc successFunc =
                            (successRequest, savedConfig) -> {
                                // The domain is looked up by its name. If it is missing after
                                // saving, the request is reported as a server error.
                                PbOptional<TelephonyRouterStack> setObject = savedConfig.getData().getObjects().routingDomains()
                                        .get(objectBuilder.getName());
                                if (setObject.isPresent()) {
                                    // Responds with the whole stored source set after the save,
                                    // not only the names added by this request.
                                    successRequest.setResponse(setObject.get().getConfig().getSourceTelephonyStackNames().store());
                                } else {
                                    successRequest.setResponseError(IpcxInternalServerException.newInstance("Could not set anynode configuration"));
                                }
                            };
                    // The response is set by one of the two callbacks, not by invoke itself.
                    backendEntry.backend().backendIpcxRequestHandleService().handleSetAnynodeConfigRequest(
                            request, newConfig, SETTING_CONFIG_FAILED_FUNC, successFunc);
                } finally {
                    References.cleanup(backendEntry);
                }
            } finally {
                References.cleanup(webBackend);
            }
        } catch (PbException e) {
            // Every PbException, including a payload restoration failure, is set as the response
            // error unchanged.
            request.setResponseError(e);
        }
    }
}
