/*
 * Handles a request that adds one telephony rewrite domain to the working copy of the anynode
 * configuration. invoke checks write permissions, resolves the request's backend entry, reads the
 * current configuration, decodes the domain from the payload and rejects it when its name is
 * already taken. It then rebuilds the object table, configuration and system data around the new
 * domain and hands them to the backend's set-config handler. On success the handler's callback
 * answers with the added domain; on failure it answers with an internal server error. Both
 * acquired references are released in nested finally blocks, innermost first.
 */
package de.galberex.anfe_ipcxs.functions.dial_string_rewriting;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomain;
import de.galberex.anfe.rest.objects.telephony_rewrites.TelephonyRewriteDomainRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.dial_string_rewriting.AnfeIpcxTelephonyRewriteDomain;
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
 * Function to add a new dial string rewriting domain.
 */
public class AnfeIpcxsAddDialStringRewritingFunc implements IpcxInvokeFunc<PbRcObject>
{
    /**
     * Failure callback for the set-config handler; it wraps the reported exception in an internal
     * server error and stores that as the response.
     */
    private static final BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc SET_CONFIG_FAILED =
        (request, exception) -> request.setResponseError(IpcxInternalServerException.newInstance(exception));

    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure)
    {
        PbArguments.checkNotNull(request, "request");

        try
        {
            // Acquired outside the inner try, so the matching finally only releases a reference
            // that was actually obtained.
            final WebBackend webBackend = WebBackend.getInstance().getOrThrow();

            try
            {
                // Checked first, ahead of the backend lookup and any access to the configuration.
                webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);

                final BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();

                try
                {
                    // getConfig yields a tuple whose first element is optional; an absent working
                    // copy becomes null and is rejected just below.
                    final AnynodeConfigSystemData config =
                        backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse(null);

                    if (config == null)
                    {
                        throw PbException.newInstance("The anynode configuration is unavailable.");
                    }

                    final TelephonyRewriteDomain newRewriteDomain = TelephonyRewriteDomainRest
                        .fromIpcxStruct(AnfeIpcxTelephonyRewriteDomain.restore(request.getPayload()));

                    // The lookup runs on the whole object table, not only on rewrite domains, so a
                    // name held by any object fails the request.
                    if (config.getData().getObjects().contains(newRewriteDomain.getName()))
                    {
                        final String reason = "Could not add rewriting domain since another object with the same id already exists. ID: \""
                            + newRewriteDomain.getName() + "\"";

                        throw PbException.newInstance(reason);
                    }

                    final ConfigStatusObjectTable.Builder objectTableBuilder = config.getData().getObjects().newBuilder();

                    objectTableBuilder.telephonyRewriteDomains().replace(newRewriteDomain);

                    final ConfigStatusConfiguration newConfiguration =
                        config.getData().newBuilder().setObjects(objectTableBuilder.build()).build();

                    // Keeps the original system identifier, so the new data targets the same
                    // system as the working copy it came from.
                    final AnynodeConfigSystemData newConfig =
                        AnynodeConfigSystemData.newInstance(config.getSystemIdentifier(), newConfiguration);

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
            // Any PbException raised inside the outer try, including the two thrown above, becomes
            // the error response.
            request.setResponseError(e);
        }
    }
}
