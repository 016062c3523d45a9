/*
 * Answers with one rewrite domain's rule table as a structured response. invoke checks read
 * permission, loads the working-copy configuration of the backend addressed by the request,
 * resolves the domain through AnfeIpcxsDialStringRewritingUtils.getRewriteDomain and converts its
 * rewrite table with TelRewriteTableRest.toIpcxStruct. The backend entry and web backend are
 * released in nested finally blocks before any PbException becomes an error response.
 */
package de.galberex.anfe_ipcxs.functions.dial_string_rewriting;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.config.config_status.object.TelephonyRewriteDomainTable;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomain;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomainOptions;
import de.galberex.anfe.rest.objects.telephony_rewrites.TelRewriteTableRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

/**
 * This function will alow to get all dialString rewrite rules for one specific dial string rewrite
 * <p>The request query string needs to have the following parameters:
 * <ul>
 * <li>dialStringRewriting: the id OR name of the dialStringRewriting, needs to match exactly ONE entry in the list</li>
 * </ul>
 */
public class AnfeIpcxsGetDialStringRewriteRulesFunc implements IpcxInvokeFunc<PbRcObject> {

    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        PbArguments.checkNotNull(request, "request");

        try {
            WebBackend webBackend = WebBackend.getInstance().getOrThrow();

            try {
                webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_READ_PERMISSIONS);

                BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();

                try {
                    // An empty working-copy result is turned into an explicit error instead of a
                    // null dereference further down.
                    AnynodeConfigSystemData config = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse(null);
                    
                    if (config == null) {
                        throw PbException.newInstance("The anynode configuration is unavailable.");
                    }

                    TelephonyRewriteDomainTable telephonyRewriteDomains = config.getData().getObjects().telephonyRewriteDomains();
                    // A unique comment match wins over a record-name lookup; duplicate comments,
                    // an invalid name or an unknown id raise a bad-request exception.
                    TelephonyRewriteDomain rewriteDomain = AnfeIpcxsDialStringRewritingUtils.getRewriteDomain(request, telephonyRewriteDomains);

                    // The cast expects the domain's config to be TelephonyRewriteDomainOptions, as
                    // the shared utils do.
                    request.setResponse(TelRewriteTableRest.toIpcxStruct(((TelephonyRewriteDomainOptions) rewriteDomain.getConfig()).getRewriteTable()));
                } finally {
                    References.cleanup(backendEntry);
                }
            } finally {
                References.cleanup(webBackend);
            }
        } catch (PbException ex) {
            // Both references are already released here; the exception reaches the caller through
            // setResponseError.
            request.setResponseError(ex);
            return;
        }
    }

    /**
     * The name matches the query parameter read by the shared lookup.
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
}
