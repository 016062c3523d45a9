/*
 * Answers an IPCX request with the rewrite rules of the outgoing dial string rewrite domain of one
 * node in the backend's working copy configuration. Permissions for configuration reads are
 * checked before the backend entry is resolved and its working copy is loaded. References are
 * released innermost first in finally blocks, and every PbException, including the one for an
 * unavailable configuration, is returned as an error response.
 */
package de.galberex.anfe_ipcxs.functions.dial_string_rewriting;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomain;
import de.galberex.anfe.rest.objects.telephony_rewrites.TelRewriteListRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

/**
 * Returns the outgoing dial string rewriting rules of one node.
 */
public class AnfeIpcxsGetNodeOutgoingDialStringRewriteRulesFunc implements IpcxInvokeFunc<PbRcObject> {

    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        PbArguments.checkNotNull(request, "request");
        try {
            WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try {
                webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_READ_PERMISSIONS);
                BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
                try {
                    AnynodeConfigSystemData anynodeConfigSystemData = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig()
                            .getValue0().orElse(null);
                    // Without a loaded working copy there is nothing to look up, so the request
                    // fails with an error instead of returning an empty list.
                    if(anynodeConfigSystemData == null) {
                        throw PbException.newInstance("The anynode configuration is unavailable.");
                    }

                    // Get the dial string rewrite domain of the node.
                    PbOptional<TelephonyRewriteDomain> telephonyRewriteDomainOptional = AnfeIpcxsDialStringRewritingUtils.getRewriteDomainFromNode(request,
                            anynodeConfigSystemData.getData().getObjects(), false);
                    // The helper is called with false, where the incoming rules handler passes
                    // true. An absent domain produces an empty array response, not an error.
                    if(telephonyRewriteDomainOptional.isPresent()) {
                        TelephonyRewriteDomain rewriteDomain = telephonyRewriteDomainOptional.get();
                        // The response holds only the rewrites of the domain's rewrite table,
                        // converted to their REST form and then to an IPCX structure.
                        TelRewriteListRest telRewriteListRest = TelRewriteListRest.fromTelRewriteList(rewriteDomain.getConfig().getRewriteTable().getRewrites());
                        request.setResponse(telRewriteListRest.toIpcxStruct());
                    } else {
                        request.setResponse(PbStore.getEmptyArrayInstance());
                    }
                } finally {
                    References.cleanup(backendEntry);
                }
            } finally {
                References.cleanup(webBackend);
            }
        } catch(PbException e) {
            request.setResponseError(e);
        }
    }
}
