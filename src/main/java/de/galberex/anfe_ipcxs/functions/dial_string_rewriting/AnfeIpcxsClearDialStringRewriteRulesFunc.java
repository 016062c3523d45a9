/*
 * Handles a request that empties the rewrite table of one existing telephony rewrite domain in the
 * working copy of the anynode configuration. invoke checks write permissions, resolves the
 * request's backend entry and reads the current configuration. It then lets
 * AnfeIpcxsDialStringRewritingUtils.getRewriteDomain pick the domain for the request. A copy of
 * that domain with a default rewrite table replaces it in a rebuilt object table. The resulting
 * system data goes to the backend's set-config handler, which answers with the rebuilt domain on
 * success or an internal server error on failure. The references are released in nested finally
 * blocks.
 */
package de.galberex.anfe_ipcxs.functions.dial_string_rewriting;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.TelephonyRewriteDomainTable;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomain;
import de.galberex.anfe.rest.objects.telephony_rewrites.TelephonyRewriteDomainRest;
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
import de.galberex.xzwo.tel.rewrite.TelRewriteTable;

/**
 * Removes all existing dial string rewrite rules from a rewriting domain.
 */
public class AnfeIpcxsClearDialStringRewriteRulesFunc implements IpcxInvokeFunc<PbRcObject>
{
    /**
     * Named request parameters; each constant carries the key string that getName returns.
     */
    public enum Params
    {
        /**
         * The name of the rewriting domain.
         */
        DIAL_STRING_REWRITING("dialStringRewriting");

        private String name;

        Params(String name)
        {
            this.name = name;
        }

        public String getName()
        {
            return this.name;
        }
    }

    /**
     * Unlike the other handlers' failure callbacks, this one checks both arguments for null before
     * converting the exception into an internal server error response.
     */
    private static final BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc SET_CONFIG_FAILED =
        (request, exception) -> {
            PbArguments.checkNotNull(request, "request");
            PbArguments.checkNotNull(exception, "exception");

            request.setResponseError(IpcxInternalServerException.newInstance(exception));
        };

    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure)
    {
        PbArguments.checkNotNull(request, "request");

        try
        {
            // Obtained before the try whose finally releases it, so only an acquired reference is
            // released.
            final WebBackend webBackend = WebBackend.getInstance().getOrThrow();

            try
            {
                // Checked before the backend lookup and before any configuration is read.
                webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);

                final BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();

                try
                {
                    // The working copy is the optional first element of the returned tuple;
                    // absence becomes null and fails the request.
                    final AnynodeConfigSystemData config =
                        backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse(null);

                    if (config == null)
                    {
                        throw PbException.newInstance("The anynode configuration is unavailable.");
                    }

                    // The domain is looked up only in the rewrite domain table, not across the
                    // whole object table.
                    final TelephonyRewriteDomainTable telephonyRewriteDomains = config.getData().getObjects().telephonyRewriteDomains();
                    // The helper receives the request, so the choice of domain comes from the
                    // request rather than the payload decoded here.
                    final TelephonyRewriteDomain rewriteDomain =
                        AnfeIpcxsDialStringRewritingUtils.getRewriteDomain(request, telephonyRewriteDomains);

                    // Both the domain and its config are copied through their builders with only
                    // the rewrite table replaced by TelRewriteTable's default instance. The name
                    // and all other settings stay as they were.
                    final TelephonyRewriteDomain newRewriteDomain =
                        rewriteDomain
                            .newBuilder()
                            .setConfig(
                                rewriteDomain.getConfig().newBuilder()
                                    .setRewriteTable(TelRewriteTable.getDefaultInstance()).build())
                            .build();

                    final ConfigStatusObjectTable.Builder objectTableBuilder = config.getData().getObjects().newBuilder();

                    // replace puts the rebuilt domain into a builder copy of the object table in
                    // place of the one read above.
                    objectTableBuilder.telephonyRewriteDomains().replace(newRewriteDomain);

                    final ConfigStatusConfiguration newConfiguration =
                        config.getData().newBuilder().setObjects(objectTableBuilder.build()).build();

                    final AnynodeConfigSystemData newConfig =
                        AnynodeConfigSystemData.newInstance(config.getSystemIdentifier(), newConfiguration);

                    // The rebuilt domain is returned only from the success callback;
                    // SET_CONFIG_FAILED handles the failure path.
                    backendEntry
                        .backend()
                        .backendIpcxRequestHandleService()
                        .handleSetAnynodeConfigRequest(
                            request,
                            newConfig,
                            SET_CONFIG_FAILED,
                            (_request, _config) ->
                                request.setResponse(TelephonyRewriteDomainRest.toIpcxStruct(newRewriteDomain)));
                }
                finally
                {
                    // Released before webBackend, the reverse of the order in which they were
                    // acquired.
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
            // Any PbException raised in the outer try, including one from the domain lookup,
            // becomes the error response.
            request.setResponseError(e);
        }
    }
}
