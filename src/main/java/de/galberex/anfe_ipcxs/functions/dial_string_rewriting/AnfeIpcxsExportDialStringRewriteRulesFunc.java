/*
 * Serves a download of one rewrite domain's rule table as headerless JSON. invoke checks read
 * permission, loads the working-copy configuration of the backend addressed by the request, and
 * resolves the domain through AnfeIpcxsDialStringRewritingUtils.getRewriteDomain, which tries a
 * unique comment match first and then a record name. It answers with a small store carrying a file
 * name plus a stream over the encoded buffer. Each acquired reference is released in nested
 * finally blocks, innermost first, before any PbException is turned into an error response.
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
import de.galberex.ipcx.IpcxBufferReceiveStream;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreEncode;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

/**
 * This function will allow to export all dialString rewrite rules for one
 * specific dial string rewrite. Multiple dial string rewrites are not
 * supported. The result will be encoded in headerless JSON.
 * <p>
 * The requests query string needs to have the following parameters:
 * <ul>
 * <li>dialStringRewriting: the name or id of the dialStringRewriting, need to match exactly one
 * entry in the list</li>
 * </ul>
 */
public class AnfeIpcxsExportDialStringRewriteRulesFunc implements IpcxInvokeFunc<PbRcObject> {

    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        PbArguments.checkNotNull(request, "request");

        try {
            WebBackend webBackend = WebBackend.getInstance().getOrThrow();

            try {
                webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_READ_PERMISSIONS);

                BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();

                try {
                    // getValue0 of the working-copy result may be empty; that case is reported as
                    // an unavailable configuration instead of passing null on.
                    AnynodeConfigSystemData config = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse(null);

                    if (config == null) {
                        throw PbException.newInstance("The anynode configuration is unavailable.");
                    }

                    TelephonyRewriteDomainTable telephonyRewriteDomains = config.getData().getObjects().telephonyRewriteDomains();
                    // Throws a bad-request exception if the "dialStringRewriting" value matches
                    // several domain comments, is not a valid record name, or names no domain.
                    TelephonyRewriteDomain rewriteDomain = AnfeIpcxsDialStringRewritingUtils.getRewriteDomain(request, telephonyRewriteDomains);

                    PbStore restStruct = TelRewriteTableRest.toIpcxStruct(((TelephonyRewriteDomainOptions) rewriteDomain.getConfig()).getRewriteTable()).store(PbStoreOptions.SERIALIZATION_INSTANCE);

                    // The JSON bytes form the response body; the store built below only carries
                    // the download file name.
                    PbBuffer buffer = PbStoreEncode.encodeHeaderlessJson(restStruct);

                    // A name without a dot gets ".json" appended, so "backup" becomes
                    // "backup.json" while "backup.txt" is kept; a missing parameter gives
                    // "rewrites.json".
                    String filename = request.getParams().getValue("filename").orElse("rewrites.json");
                    if (!filename.contains(".")) {
                        filename += ".json";
                    }

                    PbStore.Builder responseBuilder = PbStore.Builder.newInstance();
                    responseBuilder.setValue("filename", filename);

                    final PbStore response = responseBuilder.build();

                    IpcxBufferReceiveStream responseStream = IpcxBufferReceiveStream.newInstance(buffer);

                    // The stream reference is cleaned up whether setResponse returns or throws.
                    try {
                        request.setResponse(response, responseStream);
                    } finally {
                        References.cleanup(responseStream);
                    }
                } finally {
                    References.cleanup(backendEntry);
                }
            } finally {
                References.cleanup(webBackend);
            }
        } catch (PbException ex) {
            // Reached only after the finally blocks have released the backend entry and web
            // backend, so failures in the permission check, lookup or encoding all end here as an
            // error response.
            request.setResponseError(ex);
            return;
        }
    }

    /**
     * The name matches the query parameter read by the shared lookup in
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
}
