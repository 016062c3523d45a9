/*
 * Answers a configuration request that replaces the client secret of the OAuth client reached from
 * an Azure Active Directory entry in the backend's working configuration. It checks write
 * permission, loads the working copy and finds the directory by record name, or else by a matching
 * comment. It then follows names from the directory to its Microsoft Graph client and from there
 * to its OAuth client. The OAuth client is rebuilt with the new secret and placed in a copied
 * object table, and a new configuration with the same system identifier is handed to the backend's
 * request handler, whose callbacks set the response.
 */
package de.galberex.anfe_ipcxs.functions.anynode_directories;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.config.azure_active_directory.AzureActiveDirectory;
import de.galberex.anfe.config.azure_active_directory.AzureActiveDirectoryOptions;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.directory.Directory;
import de.galberex.anfe.config.ms_graph.client.MsGraphClient;
import de.galberex.anfe.config.ms_graph.client.MsGraphClientOptions;
import de.galberex.anfe.config.oauth.client.OauthClient;
import de.galberex.anfe.config.oauth.client.OauthClientOptions;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.AnfeIpcxsModule;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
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
 * Ipcx function for modifying the client secret of the OAuth2 client of an user directory.
 */
public class AnfeIpcxsSetAadClientSecretFunc implements IpcxInvokeFunc<PbRcObject> {

    /**
     * Shared failure callback: it captures nothing, so one static instance serves every request
     * and simply turns the reported exception into the request's error response.
     */
    private static final BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc SETTING_CONFIG_FAILED_FUNC = (request, exception) -> {
        request.setResponseError(exception);
    };

    @Override
    public void invoke(final IpcxRequest request, final PbOptional<PbRcObject> closure) {
        // Checked before the try, because the catch at the end needs a request to report errors
        // to.
        PbArguments.checkNotNull(request, "request");
        try {
            // Resources are taken in nested try/finally blocks, so they are released in reverse
            // order: backendEntry first, then webBackend, even when a check below throws.
            WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try {
                // Check permissions
                webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);

                // Get the backend entry.
                BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
                try {
                    // Get the current AnyNode configuration, the directory id and the new directory client secret.
                    AnynodeConfigSystemData config = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse(null);
                    // A missing working copy is reported through the PbException catch at the end,
                    // not as a bad request.
                    if (config == null) {
                        throw PbException.newInstance("The anynode configuration is unavailable.");
                    }

                    // The raw string is kept because the comment fallback below compares directory
                    // comments against it, not against the parsed name.
                    final PbOptional<String> directoryIdStr = request.getParams().getValue("directoryId");
                    if(!directoryIdStr.isPresent()) {
                        throw IpcxBadRequestException.newInstance("Parameter \"directoryId\" not found.");
                    }
                    final PbOptional<CsObjectRecordName> directoryId = CsObjectRecordName.fromString(directoryIdStr);
                    if(!directoryId.isPresent()) {
                        throw IpcxBadRequestException.newInstance("Malformed parameter: directoryId");
                    }
                    // The new secret comes from the payload, not the params, and is passed on as
                    // an optional without a presence check of its own.
                    final PbOptional<String> newSecret = request.getPayload().getValue(AnfeIpcxsModule.VALUE_ADDRESS);

                    // Get the directory entries from the current AnyNode configuration
                    ConfigStatusObjectTable.Builder objectsBuilder = config.getData().getObjects().newBuilder();
                    // Retrieve the directory
                    PbOptional<? extends Directory<?, ?>> directory = objectsBuilder.directories().get(directoryId.get());
                    // Fallback lookup by comment. For example, if "Corporate" parses as a record
                    // name but no directory has that name, a single directory whose comment is
                    // "Corporate" is chosen instead.
                    if (!directory.isPresent()) {
                        // When a name is not found check the comment field
                        for(Directory<?, ?> dir: objectsBuilder.directories()) {
                            if(dir.getComment().equals(directoryIdStr.get())) {
                                // The first comment match is taken; a second match throws, so the
                                // comment lookup must be unambiguous.
                                if (!directory.isPresent()) {
                                    directory = PbOptional.of(dir);
                                } else {
                                    throw IpcxBadRequestException.newInstance(String.format("Multiple directories found for name: " + directoryId.get()));
                                }
                            }
                        }
                    }
                    if(!directory.isPresent()) {
                        throw IpcxBadRequestException.newInstance(String.format("No directory found for id: " + directoryId.get()));
                    }

                    // Check whether the directory is an azure active directory
                    if(!(directory.get() instanceof AzureActiveDirectory)) {
                        throw IpcxBadRequestException.newInstance(String.format("Directory %s is not a Azure Active Directory.", directory.get().getComment()));
                    }
                    AzureActiveDirectory aad = (AzureActiveDirectory) directory.get();
                    // Get the client from the graph of connected objects
                    PbOptional<MsGraphClient> msGraphClient = objectsBuilder.msGraphClients().get(aad.getConfig().getMsGraphClientName());
                    if(!msGraphClient.isPresent()) {
                        throw IpcxBadRequestException.newInstance(String.format("Directory %s doesn't have a Microsoft Graph Client in its graph.", directory.get().getComment()));
                    }
                    PbOptional<OauthClient> oauthClient = objectsBuilder.oauthClients().get(msGraphClient.get().getConfig().getOauthClientName());
                    if(!oauthClient.isPresent()) {
                        throw IpcxBadRequestException.newInstance(String.format("Directory %s doesn't have a OAuth Client in its graph.", directory.get().getComment()));
                    }

                    // Set a new client secret for the directory
                    OauthClientOptions.Builder oauthClientOptionsBuilder = oauthClient.get().getConfig().newBuilder();
                    oauthClientOptionsBuilder.setClientSecret(newSecret);
                    // The rebuilt client goes back into the builder that the lookups used, so the
                    // change reaches the object table built next.
                    objectsBuilder.oauthClients().replace(oauthClient.get().newBuilder().setConfig(oauthClientOptionsBuilder.build()).build());

                    // Build the new configuration
                    ConfigStatusConfiguration newConfigStatusConfiguration = config.getData().newBuilder().setObjects(objectsBuilder.build()).build();
                    AnynodeConfigSystemData newConfig = AnynodeConfigSystemData.newInstance(config.getSystemIdentifier(), newConfigStatusConfiguration);

                    // Callback for success
                    BackendIpcxRequestHandleService.SettingAnynodeConfigSuccessFunc successFunc = (_request, _newConfig) -> {
                        _request.setResponse(PbStore.getEmptyInstance());
                    };

                    // Apply the new configuration
                    backendEntry.backend().backendIpcxRequestHandleService().handleSetAnynodeConfigRequest(request, newConfig, SETTING_CONFIG_FAILED_FUNC, successFunc);
                } finally {
                    References.cleanup(backendEntry);
                }
            } finally {
                References.cleanup(webBackend);
            }
        } catch (PbException e) {
            // Every PbException thrown above, including a missing working copy, becomes the
            // request's error response.
            request.setResponseError(e);
        }
    }
}
