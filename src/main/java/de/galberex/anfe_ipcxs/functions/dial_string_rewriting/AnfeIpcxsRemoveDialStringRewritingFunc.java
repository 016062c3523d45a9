/*
 * Handles an Ipcx request that deletes a whole dial string rewrite domain from the configuration.
 * invoke checks write permission, loads the backend's working-copy configuration and resolves the
 * domain named by the request. It removes that domain by name from a builder of the object table
 * and hands the rebuilt configuration to handleSetAnynodeConfigRequest. Two static callbacks
 * report the outcome: on success the response is the remaining domain table read from the applied
 * configuration, and on failure it is an internal server error.
 */
package de.galberex.anfe_ipcxs.functions.dial_string_rewriting;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.TelephonyRewriteDomainTable;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomain;
import de.galberex.anfe.rest.objects.telephony_rewrites.TelephonyRewriteDomainTableRest;
import de.galberex.anfe.web_backend.WebBackend;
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
 * Class used to delete a telephony rewriting table using Ipcxs.
 */
public class AnfeIpcxsRemoveDialStringRewritingFunc implements IpcxInvokeFunc<PbRcObject> {
    /**
     * Parameter keys with their wire names. The domain lookup in invoke is delegated to
     * AnfeIpcxsDialStringRewritingUtils.
     */
    public enum Params {
        DIAL_STRING_REWRITING("dialStringRewriting");

        private String name;

        Params(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Failure callback. Any exception raised while applying the configuration is returned as an
     * internal server error.
     */
    private static final BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc SET_CONFIG_FAILED =
            (request, exception) -> {
                PbArguments.checkNotNull(request, "request");
                PbArguments.checkNotNull(exception, "exception");
                request.setResponseError(IpcxInternalServerException.newInstance(exception));
            };

    /**
     * The response is built from the configuration handed to the callback, not from values
     * captured in invoke, so it lists the domains as applied. Because the callback needs no
     * per-call state, it can be shared as a static constant.
     */
    private static final BackendIpcxRequestHandleService.SettingAnynodeConfigSuccessFunc SET_CONFIG_SUCCESS =
            (request, config) -> {
                PbArguments.checkNotNull(request, "request");
                PbArguments.checkNotNull(config, "config");
                TelephonyRewriteDomainTable rewriteDomainTable = config.getData().getObjects().telephonyRewriteDomains();
                request.setResponse(TelephonyRewriteDomainTableRest.toIpcxStruct(rewriteDomainTable));
            };

    @Override
    public void invoke(final IpcxRequest request, PbOptional<PbRcObject> authenticationState) {
        PbArguments.checkNotNull(request, "request");
        try {
            // The backend singleton and the backend entry are released in their own finally
            // blocks, in reverse order of acquisition, even when a later step throws.
            WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try {
                webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);

                BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
                try {

                    // Get the current anynode configuration.
                    AnynodeConfigSystemData config =
                            backendEntry
                                    .backend()
                                    .anynodeConfigWorkingCopyService()
                                    .getConfig()
                                    .getValue0()
                                    .orElse(null);
                    // A missing working copy becomes a PbException, which the outer catch reports
                    // as an error response.
                    if (config == null) {
                        throw PbException.newInstance("The anynode configuration is unavailable.");
                    }

                    TelephonyRewriteDomainTable rewriteDomainTable = config.getData().getObjects().telephonyRewriteDomains();
                    // The domain is looked up from the request first, and its name is then the key
                    // for removal.
                    TelephonyRewriteDomain domain = AnfeIpcxsDialStringRewritingUtils.getRewriteDomain(request, rewriteDomainTable);

                    // Remove the rewrite domain from the object table.
                    ConfigStatusObjectTable.Builder objectTableBuilder = config.getData().getObjects().newBuilder();
                    // Removal happens on a builder made from the current object table and is keyed
                    // by the domain's name.
                    objectTableBuilder.telephonyRewriteDomains().remove(domain.getName());

                    // Create the object table and configuration.
                    ConfigStatusConfiguration newAnynodeConfig =
                            config
                                    .getData()
                                    .newBuilder()
                                    .setObjects(objectTableBuilder.build())
                                    .build();
                    // The system identifier is kept from the loaded data, so the change targets
                    // the same system.
                    AnynodeConfigSystemData newSystemData = AnynodeConfigSystemData.newInstance(config.getSystemIdentifier(), newAnynodeConfig);

                    // Apply the new anynode configuration.
                    backendEntry
                            .backend()
                            .backendIpcxRequestHandleService()
                            .handleSetAnynodeConfigRequest(request, newSystemData,
                                    SET_CONFIG_FAILED, SET_CONFIG_SUCCESS);
                } finally {
                    References.cleanup(backendEntry);
                }
            } finally {
                References.cleanup(webBackend);
            }
        } catch (PbException e) {
            // Every PbException raised above is reported on the request instead of propagating.
            request.setResponseError(e);
        }
    }
}
