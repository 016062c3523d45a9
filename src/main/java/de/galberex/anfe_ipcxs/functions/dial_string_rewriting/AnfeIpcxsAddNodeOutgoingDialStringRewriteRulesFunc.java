/*
 * Handles a request that adds outgoing dial string rewrite rules to the working copy of the
 * anynode configuration. invoke checks write permissions, resolves the request's backend entry,
 * reads the current configuration and decodes a rewrite list from the payload. The list goes
 * through AnfeIpcxsDialStringRewritingUtils.modifyTelephonyRewriteRules, which returns the updated
 * object table and a resulting rewrite list. The table is wrapped into new system data and passed
 * to the backend's set-config handler, and the list becomes the success response. The backend
 * entry and web backend references are released in nested finally blocks.
 */
package de.galberex.anfe_ipcxs.functions.dial_string_rewriting;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.rest.objects.telephony_rewrites.TelRewriteListRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.dial_string_rewriting.AnfeIpcxTelRewriteList;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxInternalServerException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.base.Pair;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.tel.rewrite.TelRewriteList;

/**
 * Adds new node outgoing dial string rewrite rules.
 */
public class AnfeIpcxsAddNodeOutgoingDialStringRewriteRulesFunc implements IpcxInvokeFunc<PbRcObject>
{
    /**
     * Failure callback for the set-config handler; it reports the exception to the client as an
     * internal server error.
     */
    private static final BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc SET_CONFIG_FAILED =
        (request, exception) -> request.setResponseError(IpcxInternalServerException.newInstance(exception));

    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure)
    {
        PbArguments.checkNotNull(request, "request");

        try
        {
            // Obtained before the try whose finally releases it, so a failed lookup never triggers
            // a release.
            final WebBackend webBackend = WebBackend.getInstance().getOrThrow();

            try
            {
                webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);

                // Released in the inner finally, before the web backend.
                final BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();

                try
                {
                    // The working copy is the optional first element of the returned tuple; when
                    // it is absent the request fails below.
                    final AnynodeConfigSystemData config =
                        backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse(null);

                    if (config == null)
                    {
                        throw PbException.newInstance("The anynode configuration is unavailable.");
                    }

                    final TelRewriteListRest receivedRewrites =
                        TelRewriteListRest.fromIpcxStruct(AnfeIpcxTelRewriteList.restore(request.getPayload()));

                    // The first flag is false here and true in the incoming variant; the second is
                    // true in both. The pair holds the new object table first and the rewrite list
                    // to report second.
                    final Pair<ConfigStatusObjectTable, TelRewriteList> modifyResult =
                        AnfeIpcxsDialStringRewritingUtils
                            .modifyTelephonyRewriteRules(
                                request,
                                receivedRewrites,
                                config.getData().getObjects(),
                                false,
                                true);

                    // Only the object table is swapped; the remaining configuration is carried
                    // over through the builder.
                    final ConfigStatusConfiguration newConfiguration =
                        config.getData().newBuilder().setObjects(modifyResult.getValue0()).build();

                    // Keeps the original system identifier so the new data addresses the same
                    // system.
                    final AnynodeConfigSystemData newConfig =
                        AnynodeConfigSystemData.newInstance(config.getSystemIdentifier(), newConfiguration);

                    // The rewrite list is sent back only from the success callback; on failure
                    // SET_CONFIG_FAILED answers instead.
                    backendEntry
                        .backend()
                        .backendIpcxRequestHandleService()
                        .handleSetAnynodeConfigRequest(
                            request,
                            newConfig,
                            SET_CONFIG_FAILED,
                            (_request, _config) ->
                                request.setResponse(
                                    TelRewriteListRest.fromTelRewriteList(modifyResult.getValue1()).toIpcxStruct()));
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
        catch (PbException e)
        {
            // Any PbException from the outer try ends the request here as an error response.
            request.setResponseError(e);
        }
    }
}
