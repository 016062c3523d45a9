/*
 * Handles an Ipcx request that deletes one rule, chosen by index, from the outgoing rewrite domain
 * attached to a node, and applies the changed configuration. invoke checks write permission, loads
 * the working-copy configuration and fetches the node's domain through
 * AnfeIpcxsDialStringRewritingUtils with the flag false. It checks the "index" parameter against
 * the rule count, removes that rule and rebuilds the table, options and domain. It then sets the
 * node's link and replaces the domain in the object table. The new configuration goes to
 * handleSetAnynodeConfigRequest, and on success the response is the remaining rule list.
 */
package de.galberex.anfe_ipcxs.functions.dial_string_rewriting;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomain;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomainOptions;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.objects.telephony_rewrites.TelRewriteListRest;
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
import de.galberex.xzwo.tel.rewrite.TelRewriteList;
import de.galberex.xzwo.tel.rewrite.TelRewriteTable;

/**
 * Class used to delete a dial string rule from a rewriting table of a node using Ipcxs.
 */
public class AnfeIpcxsRemoveNodeOutgoingDialStringRewriteRulesFunc implements IpcxInvokeFunc<PbRcObject> {
    /**
     * Failure callback. Exceptions from applying the configuration are wrapped as an internal
     * server error, without the null checks done by the callbacks in the domain and rule
     * functions.
     */
    private static final BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc SET_CONFIG_FAILED =
            (request, exception) -> request.setResponseError(IpcxInternalServerException.newInstance(exception));

    @Override
    public void invoke(final IpcxRequest request, PbOptional<PbRcObject> authenticationState) {
        PbArguments.checkNotNull(request, "request");

        try {
            // The backend singleton and the backend entry are released in finally blocks, in
            // reverse order of acquisition, even when a later step throws.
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
                    // Without a working copy there is nothing to edit, so a PbException is raised
                    // and reported as an error response.
                    if (config == null) {
                        throw PbException.newInstance("The anynode configuration is unavailable.");
                    }

                    // Get the telephony rewrite domain of the node.
                    final PbOptional<TelephonyRewriteDomain> optRewriteDomain
                            = AnfeIpcxsDialStringRewritingUtils.getRewriteDomainFromNode(request, config.getData().getObjects(), false);
                    if (!optRewriteDomain.isPresent()) {
                        // The node name is read from the NODE parameter and falls back to an empty
                        // string when absent, giving: The node "" was found, but doesn't have
                        // outgoing rewrite rules.
                        final String msg = "The node \""
                                + request.getParams().getValue(AnfeIpcxsDialStringRewritingUtils.Params.NODE.getName()).orElse("")
                                + "\" was found, but doesn't have outgoing rewrite rules";
                        throw IpcxBadRequestException.newInstance(msg);
                    }
                    final TelephonyRewriteDomain rewriteDomain = optRewriteDomain.get();

                    // Modify the rewriting table's list of rules.
                    final TelRewriteList.Builder rewriteListBuilder =
                            rewriteDomain
                                    .getConfig()
                                    .getRewriteTable()
                                    .getRewrites()
                                    .newBuilder();

                    final PbOptional<Integer> optIndex = request.getParams().getValueInt(AnfeIpcxsDialStringRewritingUtils.Params.INDEX.getName());
                    // An index is required here, since no removal by value is offered, and a
                    // missing one is a bad request.
                    if (!optIndex.isPresent()) {
                        throw IpcxBadRequestException.newInstance("Parameter \"index\" is missing.");
                    }

                    // Both bounds are checked before removal. For a list of two rules, only 0 and
                    // 1 are accepted, and index 2 gives "Invalid index. Can't delete rewrite rule
                    // 2 out of 2." as a RestRequestCompletedException.
                    if (optIndex.get() < 0 || optIndex.get() >= rewriteListBuilder.size()) {
                        final String msg = String.format("Invalid index. Can't delete rewrite rule %s out of %s.",
                                optIndex.get(), rewriteListBuilder.size());
                        throw RestRequestCompletedException.newInstance(msg);
                    }

                    // intValue passes a primitive int, so the positional remove overload is used.
                    rewriteListBuilder.remove(optIndex.get().intValue());

                    // Create the new rewriting table and rewrite domain.
                    final TelRewriteTable rewriteTable = TelRewriteTable.Builder.newInstance()
                            .setRewrites(rewriteListBuilder.build())
                            .build();
                    // Only the rewrite table is swapped in the options, and every other option
                    // comes from the old config.
                    final TelephonyRewriteDomainOptions options = rewriteDomain
                            .getConfig()
                            .newBuilder()
                            .setRewriteTable(rewriteTable)
                            .build();

                    final TelephonyRewriteDomain newRewriteDomain = rewriteDomain.newBuilder().setConfig(options).build();

                    // Create the new anynode configuration.
                    final ConfigStatusObjectTable.Builder objectTableBuilder
                            = AnfeIpcxsDialStringRewritingUtils.setRewriteDomainOfNode(request, config.getData().getObjects(), newRewriteDomain.getName(), false)
                            .newBuilder();
                    objectTableBuilder.telephonyRewriteDomains().replace(newRewriteDomain);

                    final ConfigStatusConfiguration newAnynodeConfig =
                            config.getData().newBuilder()
                            .setObjects(objectTableBuilder.build())
                            .build();
                    // The system identifier is kept from the loaded data, so the same system is
                    // updated.
                    final AnynodeConfigSystemData newSystemData = AnynodeConfigSystemData.newInstance(config.getSystemIdentifier(), newAnynodeConfig);

                    // Apply the new anynode configuration.
                    final BackendIpcxRequestHandleService.SettingAnynodeConfigSuccessFunc successFunc =
                            (innerRequest, anynodeConfig) ->
                                    request.setResponse(TelRewriteListRest.fromTelRewriteList(rewriteTable.getRewrites()).toIpcxStruct());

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
            // Any PbException raised above, including the index and missing-domain errors, is
            // reported on the request instead of propagating.
            request.setResponseError(e);
        }
    }
}
