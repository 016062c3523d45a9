/*
 * Handles an Ipcx request that deletes one rule from a dial string rewrite domain's rule table and
 * applies the changed configuration. invoke first checks write permission and reads the backend's
 * working-copy configuration. It then finds the domain through AnfeIpcxsDialStringRewritingUtils
 * and removes the rule, either by position from the "index" parameter or by a rule described in
 * the request. The structures are rebuilt from the inside out: rule list, rewrite table, domain
 * options, domain, object table, configuration and system data. The result is handed to
 * handleSetAnynodeConfigRequest, whose callbacks set the response, and any PbException caught in
 * invoke becomes an error response.
 */
package de.galberex.anfe_ipcxs.functions.dial_string_rewriting;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.TelephonyRewriteDomainTable;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomain;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomainOptions;
import de.galberex.anfe.rest.objects.telephony_rewrites.TelephonyRewriteDomainRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInternalServerException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.tel.rewrite.TelRewrite;
import de.galberex.xzwo.tel.rewrite.TelRewriteList;
import de.galberex.xzwo.tel.rewrite.TelRewriteTable;

/**
 * Class used to delete a dial string rule from a rewriting table using Ipcxs.
 */
public class AnfeIpcxsRemoveDialStringRewriteRuleFunc implements IpcxInvokeFunc<PbRcObject> {
    /**
     * Parameter keys with their wire names. The index and rule parameters that invoke actually
     * reads come from AnfeIpcxsDialStringRewritingUtils.Params, not from this enum.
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
     * Failure callback for applying the configuration. It wraps the reported exception in an
     * internal server error, so a failed apply is reported as a server fault and not as a bad
     * request.
     */
    private static final BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc SET_CONFIG_FAILED =
            (request, exception) -> {
                PbArguments.checkNotNull(request, "request");
                PbArguments.checkNotNull(exception, "exception");
                request.setResponseError(IpcxInternalServerException.newInstance(exception));
            };

    @Override
    public void invoke(final IpcxRequest request, PbOptional<PbRcObject> authenticationState) {
        PbArguments.checkNotNull(request, "request");
        try {
            // The backend singleton and the backend entry are released in their own finally
            // blocks, in reverse order of acquisition, so cleanup runs even when a later step
            // throws.
            WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try {
                // Write permission is checked before any configuration is read or built.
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
                    // A missing working copy is raised as a PbException, which the outer catch
                    // turns into an error response before anything is applied.
                    if (config == null) {
                        throw PbException.newInstance("The anynode configuration is unavailable.");
                    }

                    TelephonyRewriteDomainTable rewriteDomainTable = config.getData().getObjects().telephonyRewriteDomains();
                    // The domain is resolved from the request's parameters against the current
                    // domain table.
                    TelephonyRewriteDomain rewriteDomain = AnfeIpcxsDialStringRewritingUtils.getRewriteDomain(request, rewriteDomainTable);

                    // Modify the rewriting table's list of rules.
                    TelRewriteList.Builder rulesBuilder =
                            rewriteDomain
                                    .getConfig()
                                    .getRewriteTable()
                                    .getRewrites()
                                    .newBuilder();

                    // There are two removal modes. If "index" is present, the rule at that
                    // position is removed, so on a three-rule list index 1 removes the second
                    // rule. Otherwise the rule described by the request is removed by value.
                    PbOptional<Integer> optIndex = request.getParams().getValueInt(AnfeIpcxsDialStringRewritingUtils.Params.INDEX.getName());
                    if (optIndex.isPresent()) {
                        try {
                            // intValue passes a primitive int, so a positional remove overload is
                            // chosen over one taking an object.
                            rulesBuilder.remove(optIndex.get().intValue());
                        } catch (IndexOutOfBoundsException e) {
                            // An index outside the list, such as 5 on a three-rule list, is
                            // reported as a bad request and not as a server error.
                            throw IpcxBadRequestException.newInstance(e);
                        }
                    } else {
                        // Without an index, the rule is built from the request against this domain
                        // and removed by value.
                        TelRewrite rule = AnfeIpcxsDialStringRewritingUtils.getTelRewrite(request, rewriteDomain);
                        rulesBuilder.remove(rule);
                    }
                    
                    // Create the new rewriting structures.
                    TelRewriteTable newTable = TelRewriteTable.newInstance(rulesBuilder.build());
                    // The options are rebuilt from the old ones with only the rewrite table
                    // swapped, and the domain is then rebuilt with only its options swapped, so
                    // every other setting is carried over.
                    TelephonyRewriteDomainOptions newOptions =
                            rewriteDomain
                                    .getConfig()
                                    .newBuilder()
                                    .setRewriteTable(newTable)
                                    .build();
                    TelephonyRewriteDomain newDomain = rewriteDomain.newBuilder().setConfig(newOptions).build();

                    // Create the new anynode configuration.
                    ConfigStatusObjectTable.Builder objectTableBuilder = config.getData().getObjects().newBuilder();
                    // The rebuilt domain replaces the old one in a builder made from the current
                    // object table. Only its config changed, so it still has the old name.
                    objectTableBuilder.telephonyRewriteDomains().replace(newDomain);

                    // Create the object table and configuration.
                    ConfigStatusConfiguration newAnynodeConfig =
                            config
                                    .getData()
                                    .newBuilder()
                                    .setObjects(objectTableBuilder.build())
                                    .build();
                    // The system identifier is carried over from the loaded data, so the new
                    // configuration targets the same system.
                    AnynodeConfigSystemData newSystemData = AnynodeConfigSystemData.newInstance(config.getSystemIdentifier(), newAnynodeConfig);

                    // Apply the new anynode configuration.
                    BackendIpcxRequestHandleService.SettingAnynodeConfigSuccessFunc successFunc =
                            (innerRequest, anynodeConfig) ->
                                    request.setResponse(
                                            TelephonyRewriteDomainRest.toIpcxStruct(newDomain)
                                    );

                    // Applying is handed off with both callbacks. The success callback captures
                    // the outer request and newDomain, so the response shows the domain as built
                    // here, not the configuration passed back to the callback.
                    backendEntry
                            .backend()
                            .backendIpcxRequestHandleService()
                            .handleSetAnynodeConfigRequest(request, newSystemData,
                                    SET_CONFIG_FAILED, successFunc);
                } finally {
                    References.cleanup(backendEntry);
                }
            } finally {
                References.cleanup(webBackend);
            }
        } catch (PbException e) {
            // Any PbException from the steps above, including the missing-configuration case,
            // becomes the request's error response and does not propagate to the caller.
            request.setResponseError(e);
        }
    }
}
