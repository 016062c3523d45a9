/*
 * Answers an IPCX request with dial string rewriting data read from the working copy configuration
 * of the backend that the request refers to. After a null check on the request, it gets the web
 * backend singleton, checks configuration read permissions, resolves the backend entry and loads
 * the working copy configuration. The optional dialStringRewriting parameter decides whether one
 * rewrite domain or the whole domain table is serialized into the response. Any PbException raised
 * along the way becomes an error response instead of propagating to the caller.
 */
package de.galberex.anfe_ipcxs.functions.dial_string_rewriting;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.config.config_status.object.TelephonyRewriteDomainTable;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomain;
import de.galberex.anfe.rest.objects.telephony_rewrites.TelephonyRewriteDomainRest;
import de.galberex.anfe.rest.objects.telephony_rewrites.TelephonyRewriteDomainTableRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

/**
 * Returns all or one dial string rewriting config in the anynode working copy config of the given backend.
 */
public class AnfeIpcxsGetDialStringRewritingFunc implements IpcxInvokeFunc<PbRcObject> {

    /**
     * Names of the request parameters this function reads; getName returns the key string used to
     * look each one up in the request parameters.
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

    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        PbArguments.checkNotNull(request, "request");
        try {
            // Each reference taken here is released by a matching finally block, innermost first,
            // so the backend entry is released before the web backend. If a step throws before a
            // reference is obtained, only the references already held are cleaned up.
            WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try {
                webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_READ_PERMISSIONS);
                BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
                try {
                    AnynodeConfigSystemData anynodeConfigSystemData = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig()
                            .getValue0().orElse(null);
                    // A working copy without a value is reported as an error rather than answered
                    // with empty data.
                    if(anynodeConfigSystemData == null) {
                        throw PbException.newInstance("The anynode configuration is unavailable.");
                    }

                    // Return a batch or a single dial string rewriting based on the provided arguments.
                    TelephonyRewriteDomainTable table = anynodeConfigSystemData.getData().getObjects().telephonyRewriteDomains();
                    PbStore resultPbStore;
                    PbOptional<String> dialStringRewriteNameOptional = request.getParams().getValue(Params.DIAL_STRING_REWRITING.getName());
                    // Only the presence of the parameter is tested here. The helper receives the
                    // whole request, not the value read above.
                    if(dialStringRewriteNameOptional.isPresent()) {
                        TelephonyRewriteDomain rewriteDomain = AnfeIpcxsDialStringRewritingUtils.getRewriteDomain(request, table);
                        // Both branches serialize with the same store options, so the
                        // single-domain and the table response are encoded the same way.
                        resultPbStore = TelephonyRewriteDomainRest.toIpcxStruct(rewriteDomain).store(PbStoreOptions.SERIALIZATION_INSTANCE);
                    } else {
                        resultPbStore = TelephonyRewriteDomainTableRest.toIpcxStruct(table).store(PbStoreOptions.SERIALIZATION_INSTANCE);
                    }
                    request.setResponse(resultPbStore);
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
