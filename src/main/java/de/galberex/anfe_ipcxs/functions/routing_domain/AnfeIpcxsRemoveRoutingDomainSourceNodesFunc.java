/*
 * Validates the requested source-stack names against the configuration's telephony stacks, removes
 * them from the routing domain's source set, and applies the result through the backend's request
 * handle service. Both version paths follow the same steps: check write permission, fetch the
 * working copy, rebuild the domain options and the domain, place the domain in a copy of the
 * object table, and build a new configuration for the same system. Neither path sets a success
 * response directly. The success callback looks the domain up by name in the applied configuration
 * and answers with its serialized source set, and a failure is forwarded as the error response.
 */
package de.galberex.anfe_ipcxs.functions.routing_domain;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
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
 * Handles a request that removes source telephony stacks from the named routing domain;
 * major version 0 takes a single node id parameter, later versions take a set of names in the
 * payload.
 */
public class AnfeIpcxsRemoveRoutingDomainSourceNodesFunc implements IpcxInvokeFunc<PbRcObject>
{
    /**
     * Forwards the failure from applying the configuration as the error response, unchanged; both
     * version paths share it.
     */
    private static final BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc SETTING_CONFIG_FAILED_FUNC =
        (request, exception) -> request.setResponseError(exception);

    @Override
    public void invoke(final IpcxRequest request, final PbOptional<PbRcObject> closure)
    {
        PbArguments.checkNotNull(request, "request");

        // The version is checked before anything is acquired, so invokeV0 manages its own backend
        // references and error handling.
        if (request.getVersion().getMajor().intValue() == 0)
        {
            invokeV0(request);
        }
        else
        {
            try
            {
                // get web backend

                final WebBackend webBackend = WebBackend.getInstance().getOrThrow();
                // Releases the backend entry before the web backend, in reverse order of
                // acquisition, whether or not a check throws.
                try
                {
                    // check write permissions

                    webBackend.userManagement().checkPermissions(request,
                                                                 AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);

                    // get backend for given Anynode

                    final BackendEntry<?> backendEntry =
                        webBackend.backendsService().getBackendEntry(request).getOrThrow();
                    try
                    {
                        // get Anynode config

                        final AnynodeConfigSystemData config = backendEntry.backend().anynodeConfigWorkingCopyService()
                                                                           .getConfig().getValue0().orElse(null);
                        // Without a working copy there is nothing to modify, so the request ends
                        // before the payload is read.
                        if (config == null) throw PbException.newInstance("The anynode configuration is unavailable.");

                        // The copied object table gets the rebuilt routing domain, and it is also
                        // used to check that each requested name exists.
                        final ConfigStatusObjectTable.Builder objObjects =
                            config.getData().getObjects().newBuilder();

                        // read and interpret parameters

                        final CsObjectRecordNameSet receivedSourceNodes =
                            CsObjectRecordNameSet.restore(request.getPayload());


                        // collect relevant data

                        final TelephonyRouterStack.Builder objectBuilder =
                            AnfeIpcxsRoutingDomainUtils.getRoutingDomain(request, config.getData().getObjects().routingDomains()).newBuilder();

                        // Options builder for the domain; the only field changed on it is the
                        // source stack set.
                        final RoutingDomainOptions.Builder objectConfigBuilder =
                            objectBuilder.getConfig().newBuilder();

                        // Every name is checked before anything is removed, so one unknown name
                        // rejects the whole request and leaves the set untouched. An empty payload
                        // set passes this loop and removes nothing.
                        for (final CsObjectRecordName sourceNodeName : receivedSourceNodes)
                        {
                            // Existence is checked against all telephony stacks in the
                            // configuration, not against the domain's current source set.
                            if (!objObjects.telephonyStacks().contains(sourceNodeName))
                            {
                                throw IpcxBadRequestException
                                    .newInstanceFmt("Tried to remove source node that does not exist: %s",
                                                    sourceNodeName.toString());
                            }
                        }

                        // remove the source nodes from the routing domain options

                        final CsObjectRecordNameSet.Builder sourceNodesBuilder =
                            objectConfigBuilder.getSourceTelephonyStackNames().newBuilder();
                        // The set builder starts as a copy of the domain's current source names,
                        // so the removal affects only the new config.
                        sourceNodesBuilder.removeAll(receivedSourceNodes);

                        objectConfigBuilder.setSourceTelephonyStackNames(sourceNodesBuilder.build());
                        // The rebuilt options are written back into the domain builder, and the
                        // domain is then added to the copied table under its existing name.
                        objectBuilder.setConfig(objectConfigBuilder.build());
                        objObjects.routingDomains().add(objectBuilder.build());

                        // swap configuration

                        final ConfigStatusConfiguration newConfigStatusConfiguration =
                            config.getData().newBuilder().setObjects(objObjects.build()).build();

                        // The system identifier comes from the old config, so the new config
                        // applies to the same system.
                        final AnynodeConfigSystemData newConfig = AnynodeConfigSystemData
                            .newInstance(config.getSystemIdentifier(), newConfigStatusConfiguration);

                        // set new config

                        final BackendIpcxRequestHandleService.SettingAnynodeConfigSuccessFunc successFunc =
                            (_request, _newConfig) ->
                        {
                            // The domain's name is used to find it in the config as applied.
                            final PbOptional<TelephonyRouterStack> setObject =
                                _newConfig.getData().getObjects().routingDomains().get(objectBuilder.getName());
                            // The answer is the stored form of the source set as applied, which
                            // lets the client see the remaining source stacks.
                            if (setObject.isPresent())
                            {
                                _request.setResponse(((RoutingDomainOptions) setObject.get().getConfig())
                                                         .getSourceTelephonyStackNames().store());
                            }
                            else
                            {
                                // A domain missing after the apply is reported as an internal
                                // server error, not a bad request.
                                _request.setResponseError(IpcxInternalServerException
                                                              .newInstance("Could not set anynode configuration"));
                            }
                        };

                        // The callbacks decide the response; this method returns once the service
                        // has been called.
                        backendEntry.backend().backendIpcxRequestHandleService()
                                    .handleSetAnynodeConfigRequest(request, newConfig, SETTING_CONFIG_FAILED_FUNC,
                                                                   successFunc);
                    }
                    finally
                    {
                        References.cleanup(backendEntry);
                    }
                }
                finally
                {
                    References.cleanup(webBackend);
                }
            }
            catch (final PbException e)
            {
                // Any PbException from lookup, permission checking, parameter validation or
                // payload restoring becomes the error response.
                request.setResponseError(e);
            }
        }
    }

    /**
     * Same flow as the newer path, but for exactly one stack name taken from the nodeId parameter.
     */
    private void invokeV0(final IpcxRequest request)
    {
        PbArguments.checkNotNull(request, "request");
        try
        {
            // get web backend

            final WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try
            {
                // check write permissions

                webBackend.userManagement().checkPermissions(request,
                                                             AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);

                // get backend for given Anynode

                final BackendEntry<?> backendEntry =
                    webBackend.backendsService().getBackendEntry(request).getOrThrow();
                // The backend entry is released before the web backend, including when validation
                // throws.
                try
                {
                    // get Anynode config

                    final AnynodeConfigSystemData config = backendEntry.backend().anynodeConfigWorkingCopyService()
                                                                       .getConfig().getValue0().orElse(null);
                    if (config == null) throw PbException.newInstance("The anynode configuration is unavailable.");

                    final ConfigStatusObjectTable.Builder objObjects =
                        config.getData().getObjects().newBuilder();

                    // read and interpret parameters

                    final PbOptional<CsObjectRecordName> optSourceNodeName =
                        CsObjectRecordName.fromString(request.getParams().getValue("nodeId"));
                    // An empty result covers both a missing parameter and a value that fromString
                    // cannot parse, which is why a single message serves both cases.
                    if (!optSourceNodeName.isPresent())
                    {
                        throw IpcxBadRequestException.newInstance("Invalid or missing parameter \"nodeId\"");
                    }

                    // collect relevant data

                    final TelephonyRouterStack.Builder objectBuilder =
                        AnfeIpcxsRoutingDomainUtils.getRoutingDomain(request, config.getData().getObjects().routingDomains()).newBuilder();

                    final RoutingDomainOptions.Builder objectConfigBuilder =
                        objectBuilder.getConfig().newBuilder();

                    // The name must exist among the configuration's telephony stacks; it does not
                    // have to be in the domain's source set already.
                    if (!objObjects.telephonyStacks().contains(optSourceNodeName.get()))
                    {
                        throw IpcxBadRequestException
                            .newInstanceFmt("Tried to add source node that does not exist: %s",
                                            optSourceNodeName.get().toString());
                    }

                    // remove the source node from the routing domain options

                    final CsObjectRecordNameSet.Builder sourceNodesBuilder =
                        objectConfigBuilder.getSourceTelephonyStackNames().newBuilder();
                    // Removes the single name from a copy of the domain's current source set.
                    sourceNodesBuilder.remove(optSourceNodeName.get());

                    objectConfigBuilder.setSourceTelephonyStackNames(sourceNodesBuilder.build());
                    objectBuilder.setConfig(objectConfigBuilder.build());
                    // The rebuilt domain is added to the copied object table under the name it
                    // already had.
                    objObjects.routingDomains().add(objectBuilder.build());

                    // swap configuration

                    final ConfigStatusConfiguration newConfigStatusConfiguration =
                        config.getData().newBuilder().setObjects(objObjects.build()).build();

                    final AnynodeConfigSystemData newConfig = AnynodeConfigSystemData
                        .newInstance(config.getSystemIdentifier(), newConfigStatusConfiguration);

                    // set new config

                    final BackendIpcxRequestHandleService.SettingAnynodeConfigSuccessFunc successFunc =
                        (_request, _newConfig) ->
                    {
                        // The domain is looked up under its name in the applied config.
                        final PbOptional<TelephonyRouterStack> setObject =
                            _newConfig.getData().getObjects().routingDomains().get(objectBuilder.getName());
                        // On success the client receives the stored form of the domain's source
                        // set, as read back from the applied configuration.
                        if (setObject.isPresent())
                        {
                            _request.setResponse(((RoutingDomainOptions) setObject.get().getConfig())
                                                     .getSourceTelephonyStackNames().store());
                        }
                        else
                        {
                            // Not finding the domain after the apply is treated as a server-side
                            // failure.
                            _request.setResponseError(IpcxInternalServerException
                                                          .newInstance("Could not set anynode configuration"));
                        }
                    };

                    // The response is set only by one of the two callbacks passed here.
                    backendEntry.backend().backendIpcxRequestHandleService()
                                .handleSetAnynodeConfigRequest(request, newConfig, SETTING_CONFIG_FAILED_FUNC,
                                                               successFunc);
                }
                finally
                {
                    References.cleanup(backendEntry);
                }
            }
            finally
            {
                References.cleanup(webBackend);
            }
        }
        catch (final PbException e)
        {
            // Errors raised at any stage of the version 0 path end up as the error response here.
            request.setResponseError(e);
        }
    }
}
