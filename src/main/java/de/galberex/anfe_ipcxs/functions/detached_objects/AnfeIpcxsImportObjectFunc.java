/*
 * Handles an IPC request that imports one configuration object into a backend's anynode
 * configuration. It gets the web backend and the backend entry for the request, checks for
 * configuration write permission, and requires that both the partitioning data and the
 * working-copy configuration exist. It then decodes the object from the request payload and passes
 * it, with the parsed options, to the backend's import handler. References are released in nested
 * finally blocks, the entry before the web backend, and any PbException raised on the way becomes
 * the request's error response.
 */
package de.galberex.anfe_ipcxs.functions.detached_objects;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.anynode_config.AnynodePartitioningSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anynode.object_import.ObjectImportMode;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.xzwo.cs.CsConfigUtils;
import de.galberex.ipcx.IpcxInternalServerException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreDecode;
import de.galberex.pb.PbStoreHeader;
import de.galberex.pb.json2.PbStoreAndHeader;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsImportObjectFunc implements IpcxInvokeFunc<PbRcObject> {

    @Override
    public void invoke(final IpcxRequest request, final PbOptional<PbRcObject> closure) {
        PbArguments.checkNotNull(request, "request");

        try {

            // getOrThrow turns a missing instance into an exception that the outer catch reports
            // as the response error, so no null is ever dereferenced.
            WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try {

                // The permission check runs before the backend entry is looked up, so a caller
                // without write permission never reaches backend state.
                webBackend.userManagement().checkPermissions(
                    request,
                    AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);

                final BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request)
                        .getOrThrow();
                try {

                    final AnynodePartitioningSystemData partitioning = backendEntry.backend().anynodeConfigService()
                            .getPartitioning()
                            .orElse(null);

                    if (partitioning == null) {
                        throw IpcxInternalServerException.newInstance(
                                "The composite anynode configuration is unavailable.");
                    }

                    // Only the first value of the working-copy result is read; when it is empty,
                    // the import stops with an error.
                    final AnynodeConfigSystemData config = backendEntry.backend().anynodeConfigWorkingCopyService()
                            .getConfig()
                            .getValue0()
                            .orElse(null);

                    if (config == null) {
                        throw PbException.newInstance("The anynode configuration is unavailable.");
                    }

                    // Parse parameters

                    final PbOptional<ObjectImportMode> mode = ObjectImportMode.fromString(
                            request.getParams().getValue("action"));

                    // The mode may be empty, for example when "action" is absent, and it is
                    // forwarded as an optional rather than rejected here. The clone comment is
                    // optional in the same way, and reassignPortsOnCollision defaults to false
                    // when the parameter is missing.
                    final PbOptional<String> comment = request.getParams().getValue("cloneComment");
                    final Boolean reassignPortsOnCollision = request.getParams()
                            .getValueBool("reassignPortsOnCollision")
                            .orElse(false);

                    // A payload without a "value" store falls back to the empty store, so decoding
                    // decides whether the request fails, rather than a separate missing-field
                    // check.
                    final PbBuffer objectBuffer = PbBuffer.restore(
                            request.getPayload().getStore("value").orElse(
                                    PbStore.getEmptyInstance()));

                    final PbStoreAndHeader storeAndHeader = PbStoreDecode.decode(objectBuffer).getOrThrow();
                    // The header is optional: when present, its type must match the configuration
                    // sort name; when absent, the store is taken without a type check.
                    if (storeAndHeader.getHeader().isPresent()) {
                        storeAndHeader.getHeader().get().checkType(CsConfigUtils.SORT_NAME);
                    }

                    // The decoded store is passed on, not the raw buffer. This method sets no
                    // success response itself and only writes a response on error.
                    backendEntry.backend().backendIpcxRequestHandleService().handleImportObjectRequest(
                            request,
                            storeAndHeader.getStore(),
                            mode,
                            comment,
                            reassignPortsOnCollision);
                } finally {
                    // Cleanup in finally releases the entry on both the success and the exception
                    // path, and it runs before the web backend reference is released.
                    References.cleanup(backendEntry);
                }
            } finally {
                References.cleanup(webBackend);
            }
        } catch (final PbException e) {
            request.setResponseError(e);
        }
    }
}
