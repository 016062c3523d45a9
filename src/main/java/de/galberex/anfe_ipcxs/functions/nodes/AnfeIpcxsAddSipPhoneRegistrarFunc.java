/*
 * Handles a request to add SIP phones with a registrar, using the fixed SIP phones preset rather
 * than a profile parameter. It checks write permission, resolves the backend entry, restores the
 * payload as a SIP phones template over the preset's defaults, and builds the objects into a copy
 * of the working configuration's object table. The backend's request handler then applies the new
 * configuration, and its success or failure callback answers the request. References are released
 * in nested finally blocks, and any PbException becomes an error response.
 */
package de.galberex.anfe_ipcxs.functions.nodes;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.instances.SipPhonesPreset;
import de.galberex.anfe.object_information.ObjectInformationDb;
import de.galberex.anfe.rest.objects.nodes.add_node_tools.SipPhonesTemplate;
import de.galberex.anfe.rest.objects.nodes.add_node_tools.SipPhonesTemplateRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.AnfeIpcxSimpleObject;
import de.galberex.anfe_ipcx.AnfeIpcxSimpleObjectList;
import de.galberex.anfe_ipcx.nodes.AnfeIpcxSipPhonesTemplate;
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
 * Creates SIP phone objects based on the SIP phones preset.
 * Depends on known Xzwo interfaces.
 * <p>
 * The function maps a given {@link AnfeIpcxSipPhonesTemplate}
 * to properties dependent on phones preset.
 * All other configuration objects are built based on the detailed parameter-value-set.
 * <p>
 * The function returns a {@link AnfeIpcxSimpleObjectList} containing succeeding configuration objects.
 */
public class AnfeIpcxsAddSipPhoneRegistrarFunc implements IpcxInvokeFunc<PbRcObject>
{
    /**
     * Failure callback passed to the config handler; it sends the handler's exception back as the
     * error response.
     */
    private static final BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc SETTING_CONFIG_FAILED_FUNC =
        (request, exception) -> request.setResponseError(exception);

    @Override
    public void invoke(IpcxRequest _request, PbOptional<PbRcObject> _closure)
    {
        // Checked before the try, so a null request throws instead of producing an error response.
        PbArguments.checkNotNull(_request, "request");

        try
        {
            final WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try
            {
                // Permission is checked before the configuration is touched.
                webBackend.userManagement().checkPermissions(_request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);

                final BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(_request).getOrThrow();

                try
                {
                    // An absent working copy value becomes null and is rejected just below with a
                    // PbException, which the catch turns into an error response.
                    final AnynodeConfigSystemData config = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig()
                        .getValue0()
                        .orElse(null);
                    if (config == null)
                        throw PbException.newInstance("The anynode configuration is unavailable.");

                    final ConfigStatusObjectTable objectTable = config.getData().getObjects();
                    // The same preset instance is always the starting point, and it is reassigned
                    // below once the payload has been applied.
                    TelephonyStackPreset preset = SipPhonesPreset.getInstance();

                    // The interfaces from this module info feed both the template-to-preset step
                    // and object building; without them the request is an internal server error.
                    final PbOptional<InModuleInfo> inModuleInfo = backendEntry.backend().anynodeInModuleInfo().getValue();
                    if (!inModuleInfo.isPresent())
                        throw IpcxInternalServerException.newInstance("Missing IPC connection.");

                    // build potentially changed resources
                    SipPhonesTemplate registrarTemplate = SipPhonesTemplate.fromTelephonyStackPreset(preset);
                    // The payload is always restored as a SIP phones template, whatever the
                    // request version. A restore failure ends up as a bad request in the catch
                    // below.
                    registrarTemplate = SipPhonesTemplateRest.copyFromRestStruct(registrarTemplate, AnfeIpcxSipPhonesTemplate.restore(_request.getPayload()));
                    preset = registrarTemplate.toTelephonyStackPreset(preset, objectTable, inModuleInfo.get().getInterfaces());

                    //build objects
                    ConfigStatusObjectTable.Builder objectsBuilder = objectTable.newBuilder();
                    // Writes the new objects into objectsBuilder, which starts from the current
                    // table, and must run before objectsBuilder.build(). An empty object
                    // information database is used when none is available.
                    final TelephonyStackPreset.BuildObjectsResult buildObjects = preset
                        .buildObjects(
                            inModuleInfo.get().getInterfaces(),
                            objectsBuilder,
                            backendEntry.backend().objectInformationDbService().getValue().getDatabase()
                                .orElse(ObjectInformationDb.getEmptyInstance()));

                    // create response
                    final AnfeIpcxSimpleObjectList.Builder responseBuilder = AnfeIpcxSimpleObjectList.Builder.newInstance();
                    // One entry for the telephony stack, plus a second one only when a registrar
                    // stack was built.
                    responseBuilder.add(AnfeIpcxSimpleObject.newInstance(buildObjects.getTelephonyStack().getName(), buildObjects.getTelephonyStack().getComment()));
                    if(buildObjects.getSipRegistrarStack().isPresent())
                        responseBuilder.add(AnfeIpcxSimpleObject.newInstance(buildObjects.getSipRegistrarStack().get().getName(), buildObjects.getSipRegistrarStack().get().getComment()));

                    // create new config
                    final ConfigStatusConfiguration newConfigStatusConfiguration = config.getData().newBuilder().setObjects(objectsBuilder.build()).build();
                    // Keeps the system identifier and replaces only the object table.
                    final AnynodeConfigSystemData newConfig = AnynodeConfigSystemData.newInstance(config.getSystemIdentifier(), newConfigStatusConfiguration);

                    // The response list is sent only if the handler reports success.
                    final BackendIpcxRequestHandleService.SettingAnynodeConfigSuccessFunc successFunc =
                        (_request2, _newConfig) -> _request2.setResponse(responseBuilder.build());

                    backendEntry.backend().backendIpcxRequestHandleService()
                        .handleSetAnynodeConfigRequest(_request, newConfig, SETTING_CONFIG_FAILED_FUNC, successFunc);
                }
                finally
                {
                    // Released before the web backend, on every path.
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
            // Restoration errors become bad requests; other PbExceptions are reported as they are.
            if (exception instanceof PbRestorationException)
                _request.setResponseError(IpcxBadRequestException.newInstance(exception));
            else
                _request.setResponseError(exception);
        }
    }


}
