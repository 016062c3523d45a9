/*
 * Answers an IPC request with the FQDN of the MS Teams tenant that a node references. It checks
 * configuration-read permissions, resolves the backend entry, reads the node from the working copy
 * and asks NodeUtils for the tenant linked to it. A node without a tenant is a bad request, while
 * a tenant without an FQDN gives an empty response store. The backend entry and the web backend
 * are released in reverse order, and a PbException becomes the error response.
 */
package de.galberex.anfe_ipcxs.functions.nodes;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.TelephonyStackTable;
import de.galberex.anfe.config.ms_teams_tenant.MsTeamsTenant;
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

public class AnfeIpcxsGetNodeTenantFqdnFunc implements IpcxInvokeFunc<PbRcObject> {

    public AnfeIpcxsGetNodeTenantFqdnFunc() {
    }

    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        // Fails before anything is acquired, so no references need to be released when the request
        // is null.
        PbArguments.checkNotNull(request, "request");

        try {
            final WebBackend webBackendPb = WebBackend.getInstance().getOrThrow();
            try {
                webBackendPb.userManagement().checkPermissions(request,
                    AnfeIpcxPermissionsUtils.CONFIGURATION_READ_PERMISSIONS);

                final BackendEntry<?> backendEntry
                    = webBackendPb.backendsService().getBackendEntry(request).getOrThrow();
                try {
                    final AnynodeConfigSystemData wc =
                        backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse(null);
                    if (wc == null) {
                        // An empty working copy ends the request with this message, reported
                        // through the catch below.
                        throw PbException.newInstance("The anynode configuration is unavailable.");
                    }

                    final ConfigStatusObjectTable objects = wc.getData().getObjects();
                    final TelephonyStackTable nodes = objects.telephonyStacks();
                    final TelephonyStack node = AnfeIpcxsNodeUtils.getNode(request, nodes);

                    final PbStore.Builder responseBuilder = PbStore.Builder.newInstance();
                    final PbOptional<MsTeamsTenant> msTeamsTenant
                        = NodeUtils.getMsTeamsTenantBackendMsTeamsTenant(node, objects);
                    // A missing tenant link is treated as a fault in the request, not as an empty
                    // answer.
                    if (!msTeamsTenant.isPresent()) {
                        throw IpcxBadRequestException.newInstance("No MS Teams Tenant referenced by this node.");
                    }

                    final PbOptional<TeamssnFqdn> fqdn = msTeamsTenant.get().getConfig().getFqdn();
                    // Without a configured FQDN the response store is built with no value, so
                    // callers must check whether the key is present instead of expecting an empty
                    // string.
                    if (fqdn.isPresent()) {
                        responseBuilder.setValue(AnfeIpcxsModule.VALUE_ADDRESS, fqdn.get().toString());
                    }

                    request.setResponse(responseBuilder.build());
                } finally {
                    References.cleanup(backendEntry);
                }
            } finally {
                // This finally returns the web backend reference whether the inner steps succeed
                // or throw.
                References.cleanup(webBackendPb);
            }
        } catch (PbException e) {
            request.setResponseError(e);
        }
    }

}
