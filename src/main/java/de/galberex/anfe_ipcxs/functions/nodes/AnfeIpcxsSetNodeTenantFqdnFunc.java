/*
 * Handles an IPC request that replaces the FQDN of the MS Teams tenant referenced by one node in
 * the backend's anynode configuration working copy. It checks write permissions, loads the working
 * copy from the request's backend, finds the node and parses the requested FQDN. The tenant is
 * then reached through the node, its options are rebuilt with the new FQDN, and the tenant, object
 * table and configuration are derived anew from builders. The result goes to the backend's request
 * handle service with callbacks that answer either with the FQDN or with the error.
 */
package de.galberex.anfe_ipcxs.functions.nodes;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.TelephonyStackTable;
import de.galberex.anfe.config.ms_teams_tenant.MsTeamsTenant;
import de.galberex.anfe.config.ms_teams_tenant.MsTeamsTenantOptions;
import de.galberex.anfe.config.node.NodeUtils;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.AnfeIpcxsModule;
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
import de.galberex.xzwo.teamssn.TeamssnFqdn;

/**
 * Sets the FQDN of the MS Teams tenant referenced by the requested node.
 */
public class AnfeIpcxsSetNodeTenantFqdnFunc implements IpcxInvokeFunc<PbRcObject> {

    //==================================================================================================================
    // CONSTANTS
    //------------------------------------------------------------------------------------------------------------------

    private static final BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc SETTING_CONFIG_FAILED_FUNC =
            (request, exception) ->
                    request.setResponseError(exception);


    //==================================================================================================================
    // INHERITED INSTANCE METHODS OF IpcxInvokeFunc
    //------------------------------------------------------------------------------------------------------------------

    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        // Called before the try block, so a failure here does not become an error response.
        PbArguments.checkNotNull(request, "request");

        try {
            // Acquired first and released last by the outer finally.
            WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try {
                // The permission check runs before any configuration is read.
                webBackend.userManagement().checkPermissions(
                        request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS
                );

                // The backend entry comes from the request; its nested finally releases it before
                // the web backend.
                BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
                try {
                    // get Config
                    AnynodeConfigSystemData config = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig()
                            .getValue0().orElse(null);
                    // A missing working copy is reported as an error instead of being used
                    // further.
                    if (config == null) {
                        throw PbException.newInstance("The anynode configuration is unavailable.");
                    }
                    ConfigStatusObjectTable objectTable = config.getData().getObjects();
                    TelephonyStackTable telephonyStacks = objectTable.telephonyStacks();
                    TelephonyStack node = AnfeIpcxsNodeUtils.getNode(request, telephonyStacks);
                    // The FQDN arrives as an optional string in the payload value at VALUE_ADDRESS
                    // and is passed to fromString still wrapped, so a missing value reaches the
                    // parser as an empty optional.
                    PbOptional<String> newTenantFqdnStr =
                            request.getPayload().getValue(AnfeIpcxsModule.VALUE_ADDRESS);
                    PbOptional<TeamssnFqdn> newTenantFqdn =
                            TeamssnFqdn.fromString(newTenantFqdnStr);
                    if (!newTenantFqdn.isPresent()) {
                        // The message quotes the raw input; when no value was sent, nothing
                        // follows the colon.
                        throw IpcxBadRequestException.newInstance("Invalid FQDN: " + newTenantFqdnStr.orElse(""));
                    }

                    // update tenant FQDN in object builder
                    PbOptional<MsTeamsTenant> msTeamsTenant = NodeUtils.getMsTeamsTenantBackendMsTeamsTenant(node, objectTable);
                    if (!msTeamsTenant.isPresent()) {
                        throw PbException.newInstance("No tenants are referenced by this Node.");
                    }
                    // Copied from the current object table, so edits go into the copy while the
                    // loaded configuration stays as it was.
                    ConfigStatusObjectTable.Builder objectsBuilder = config.getData().getObjects().newBuilder();
                    // Only the tenant options change: a builder started from the existing options
                    // gets the FQDN, and the tenant is rebuilt around the new options.
                    MsTeamsTenantOptions.Builder tenantOptionsBuilder =
                            ((MsTeamsTenantOptions) msTeamsTenant.get().getConfig()).newBuilder();
                    // The optional itself is passed; it is known to be present at this point.
                    tenantOptionsBuilder.setFqdn(newTenantFqdn);
                    MsTeamsTenant newMsTeamsTenant =
                            msTeamsTenant.get().newBuilder().setConfig(tenantOptionsBuilder.build()).build();
                    // The rebuilt tenant is written into the copied object table rather than the
                    // loaded one.
                    newMsTeamsTenant.replaceIn(objectsBuilder);
                    ConfigStatusConfiguration newConfigStatusConfiguration =
                            config.getData().newBuilder().setObjects(objectsBuilder.build()).build();
                    // The same system identifier as the loaded configuration is kept.
                    AnynodeConfigSystemData newConfig =
                            AnynodeConfigSystemData.newInstance(config.getSystemIdentifier(), newConfigStatusConfiguration);

                    // apply the new config
                    BackendIpcxRequestHandleService.SettingAnynodeConfigSuccessFunc successFunc = (_request, _newConfig) -> {
                        // return new settings
                        PbStore.Builder responseBuilder = PbStore.Builder.newInstance();
                        // The answer is the parsed FQDN's string form, taken from the request
                        // input rather than re-read from the applied configuration.
                        responseBuilder.setValue(
                                "value",
                                newTenantFqdn.get().toString());
                        _request.setResponse(responseBuilder.build());
                    };
                    // Both callbacks go to the handle service; this method sets no response of its
                    // own on this path.
                    backendEntry.backend().backendIpcxRequestHandleService().handleSetAnynodeConfigRequest(
                            request, newConfig, SETTING_CONFIG_FAILED_FUNC, successFunc);
                } finally {
                    References.cleanup(backendEntry);
                }
            } finally {
                References.cleanup(webBackend);
            }

        } catch (PbException e) {
            // Any PbException raised inside the try ends up as the request's error response.
            request.setResponseError(e);
        }
    }

}
