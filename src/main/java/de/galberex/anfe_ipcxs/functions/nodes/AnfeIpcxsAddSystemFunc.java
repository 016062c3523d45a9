/*
 * Handles a request to add a PBX system: it checks write permission, resolves the backend entry,
 * selects a predefined preset from the "profile" parameter, overlays the versioned payload on a
 * template made from it, and builds the resulting objects into a copy of the working
 * configuration's object table. The new configuration goes to the backend's request handler, which
 * answers through the success callback with the created stack names or through the failure
 * callback with the error. Nested finally blocks release the backend entry and then the web
 * backend, and a PbException from any step becomes an error response.
 */
package de.galberex.anfe_ipcxs.functions.nodes;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetTable;
import de.galberex.anfe.config.telephony.presets.VoipEnvironmentType;
import de.galberex.anfe.config.telephony.presets.instances.PredefinedTelephonyStackPresetTable;
import de.galberex.anfe.object_information.ObjectInformationDb;
import de.galberex.anfe.rest.objects.nodes.add_node_tools.SystemTemplate;
import de.galberex.anfe.rest.objects.nodes.add_node_tools.SystemTemplateRest;
import de.galberex.anfe.rest.objects.nodes.add_node_tools.SystemTemplateRestV1;
import de.galberex.anfe.rest.objects.nodes.add_node_tools.SystemTemplateRestV2;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.AnfeIpcxSimpleObject;
import de.galberex.anfe_ipcx.AnfeIpcxSimpleObjectList;
import de.galberex.anfe_ipcx.nodes.AnfeIpcxSystemTemplate;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInternalServerException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.cs.module.InModuleInfo;

/**
 * Creates a new system based on telephony stack preset.
 * Depends on known Xzwo interfaces.
 * <p>
 * The function maps an optionally given {@link AnfeIpcxSystemTemplate} to
 * properties dependent on the corresponding system telephony stack preset.
 * All other configuration objects are built based on the detailed parameter-value-set.
 * <p>
 * The function returns a {@link AnfeIpcxSimpleObjectList} containing succeeding configuration objects.
 */
public class AnfeIpcxsAddSystemFunc implements IpcxInvokeFunc<PbRcObject>
{
    /**
     * Shared failure callback for the config handler; it reports the handler's exception as the
     * request's error response.
     */
    private static final BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc SETTING_CONFIG_FAILED_FUNC =
        (request, exception) -> request.setResponseError(exception);

    @Override
    public void invoke(IpcxRequest _request, PbOptional<PbRcObject> _closure)
    {
        // Outside the try, so a null request throws directly rather than becoming an error
        // response.
        PbArguments.checkNotNull(_request, "request");

        try
        {
            // Every path after this, including exceptions, releases this reference in the outer
            // finally.
            final WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try
            {
                // No configuration is read before write permission is confirmed.
                webBackend.userManagement().checkPermissions(_request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);

                // Released in the inner finally, ahead of the web backend.
                final BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(_request).getOrThrow();

                try
                {
                    // An absent first value becomes null and is rejected with a PbException, which
                    // the catch reports as an error response.
                    final AnynodeConfigSystemData config = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig()
                        .getValue0()
                        .orElse(null);
                    if (config == null)
                        throw PbException.newInstance("The anynode configuration is unavailable.");

                    // Serves as the lookup context for the template and as the starting point for
                    // the new objects.
                    final ConfigStatusObjectTable objectTable = config.getData().getObjects();

                    // Absent defaults to the empty string, so a missing and an empty "profile"
                    // give the same bad request.
                    String profile = (String)_request.getParams().getValue("profile").orElse("");
                    if (profile.isEmpty())
                        throw IpcxBadRequestException.newInstance("Missing required parameter \"profile\".");
                    // Text that is not a valid preset name is rejected before the table is
                    // searched.
                    PbOptional<TelephonyStackPresetName> presetName = TelephonyStackPresetName.fromString(profile);
                    if (!presetName.isPresent()) {
                        throw IpcxBadRequestException.newInstanceFmt("Invalid profile: %s", profile);
                    }

                    // Lookup is by parsed name first; if that finds nothing, presets are matched
                    // by their comment text.
                    final TelephonyStackPresetTable systemPresetTable = PredefinedTelephonyStackPresetTable.getFinalInstance();
                    PbOptional<TelephonyStackPreset> selectedPreset = systemPresetTable.get(presetName.get());
                    if (!selectedPreset.isPresent()) {
                        // Reached only when the name parsed but is missing from the table; the
                        // first preset whose comment equals the profile exactly is taken.
                        for (TelephonyStackPreset telephonyStackPreset : systemPresetTable) {
                            if (telephonyStackPreset.getComment().equals(profile)) {
                                selectedPreset = PbOptional.of(telephonyStackPreset);
                                break;
                            }
                        }
                    }

                    // Neither the name nor a comment matched any preset.
                    if (!selectedPreset.isPresent())
                        throw IpcxBadRequestException.newInstance("Invalid parameter: " + profile);

                    if (!selectedPreset.isPresent())
                        throw IpcxBadRequestException.newInstanceFmt("Invalid profile: %s", profile);
                    // Only SIP system presets are accepted; a provider preset with a valid name is
                    // still a bad request.
                    if (selectedPreset.get().getEnvironmentType() != VoipEnvironmentType.SIP_SYSTEM)
                        throw IpcxBadRequestException.newInstance("Selected profile is not meant for a PBX.");

                    // Both the template-to-preset step and object building need this module info's
                    // interfaces; its absence is an internal server error.
                    final PbOptional<InModuleInfo> inModuleInfo = backendEntry.backend().anynodeInModuleInfo().getValue();
                    if (!inModuleInfo.isPresent())
                        throw IpcxInternalServerException.newInstance("Missing IPC connection.");

                    // The major version picks how the payload is read. Versions 1 and 2 each use
                    // their own mapping on the raw payload, and version 3 first restores it as a
                    // typed template, where a restoration failure becomes a bad request. For any
                    // other major version the payload is not read and the template keeps the
                    // preset's values.
                    final int version = _request.getVersion().getMajor().intValue();
                    // apply resource change from the versioned payload
                    SystemTemplate systemTemplate = SystemTemplate.fromTelephonyStackPreset(selectedPreset.get());
                    if (version == 1)
                        systemTemplate = SystemTemplateRestV1.copyFromIpcxStruct(systemTemplate, _request.getPayload());
                    else if(version == 2)
                        systemTemplate = SystemTemplateRestV2.copyFromIpcxStruct(systemTemplate, _request.getPayload());
                    else if(version == 3)
                        systemTemplate = SystemTemplateRest.copyFromIpcxStruct(systemTemplate, AnfeIpcxSystemTemplate.restore(_request.getPayload()));

                    // build potentially changed resources
                    final TelephonyStackPreset builtPreset = systemTemplate.toTelephonyStackPreset(selectedPreset.get(), objectTable, inModuleInfo.get().getInterfaces());

                    //build system
                    ConfigStatusObjectTable.Builder objectsBuilder = objectTable.newBuilder();
                    // Objects are added to objectsBuilder, which starts from the existing table,
                    // so this call must precede objectsBuilder.build(). An empty object
                    // information database stands in when none is available.
                    final TelephonyStackPreset.BuildObjectsResult buildObjects = builtPreset
                        .buildObjects(
                            inModuleInfo.get().getInterfaces(),
                            objectsBuilder,
                            backendEntry.backend().objectInformationDbService().getValue().getDatabase()
                                .orElse(ObjectInformationDb.getEmptyInstance()));

                    // create response
                    final AnfeIpcxSimpleObjectList.Builder responseBuilder = AnfeIpcxSimpleObjectList.Builder.newInstance();
                    // The telephony stack is always listed; the registrar stack is added only when
                    // present, giving one or two entries.
                    responseBuilder.add(AnfeIpcxSimpleObject.newInstance(buildObjects.getTelephonyStack().getName(), buildObjects.getTelephonyStack().getComment()));
                    if(buildObjects.getSipRegistrarStack().isPresent())
                        responseBuilder.add(AnfeIpcxSimpleObject.newInstance(buildObjects.getSipRegistrarStack().get().getName(), buildObjects.getSipRegistrarStack().get().getComment()));

                    // create new config
                    final ConfigStatusConfiguration newConfigStatusConfiguration = config.getData().newBuilder().setObjects(objectsBuilder.build()).build();
                    // Only the object table changes; the system identifier is carried over.
                    final AnynodeConfigSystemData newConfig = AnynodeConfigSystemData.newInstance(config.getSystemIdentifier(), newConfigStatusConfiguration);

                    // Sets the response list only when the handler reports success.
                    final BackendIpcxRequestHandleService.SettingAnynodeConfigSuccessFunc successFunc =
                        (_request2, _newConfig) -> _request2.setResponse(responseBuilder.build());

                    // The handler applies the configuration and answers through one of the two
                    // callbacks.
                    backendEntry.backend().backendIpcxRequestHandleService()
                        .handleSetAnynodeConfigRequest(_request, newConfig, SETTING_CONFIG_FAILED_FUNC, successFunc);
                }
                finally
                {
                    // Runs whether the build succeeded or threw.
                    References.cleanup(backendEntry);
                }
            }
            finally
            {
                References.cleanup(webBackend);
            }
        }
        catch (PbException exception)
        {
            // A payload that cannot be restored is reported as a bad request; every other
            // PbException is sent back unchanged.
            if (exception instanceof PbRestorationException)
                _request.setResponseError(IpcxBadRequestException.newInstance(exception));
            else
                _request.setResponseError(exception);
        }
    }


}
