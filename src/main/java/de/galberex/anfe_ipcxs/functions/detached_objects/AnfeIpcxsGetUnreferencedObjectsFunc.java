/*
 * Lists the objects of one sort that UnreferencedObjectUtils.extractUnreferencedObjects finds
 * unreferenced in the working copy's objects. The function runs the read-permission check,
 * resolves the backend and requires both the partitioning data and the working copy. It then
 * demands a parseable "sort" parameter. The extracted objects are converted to a simple object
 * list, which is the response; references are released in nested finally blocks and a PbException
 * becomes the error response.
 */
package de.galberex.anfe_ipcxs.functions.detached_objects;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.anynode_config.AnynodePartitioningSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.rest.objects.UnreferencedObjectUtils;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.AnfeIpcxSimpleObjectList;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInternalServerException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsGetUnreferencedObjectsFunc implements IpcxInvokeFunc<PbRcObject> {

    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        PbArguments.checkNotNull(request, "request");

        try {
            WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try {

                webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_READ_PERMISSIONS);

                BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
                try {

                    AnynodePartitioningSystemData partitioningSystemData = backendEntry.backend().anynodeConfigService().getPartitioning().orElse(null);
                    if (partitioningSystemData == null) {
                        throw IpcxInternalServerException.newInstance("The composite anynode configuration is unavailable.");
                    }

                    AnynodeConfigSystemData anynodeConfigSystemData = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse(null);
                    if (anynodeConfigSystemData == null) {
                        throw PbException.newInstance("The anynode configuration is unavailable.");
                    }

                    partitioningSystemData.getData().newBuilder()
                            .setConfig(anynodeConfigSystemData.getData())
                            .toCsConfiguration(partitioningSystemData.toCsConfigurationGenerationOptions());

                    // Sort is mandatory; a missing value and an unparseable one give different
                    // bad-request messages.
                    PbOptional<String> sortID = request.getParams().getValue("sort");
                    if (!sortID.isPresent()) {
                        String message = "Missing mandatory parameter: \"sort\"";
                        throw IpcxBadRequestException.newInstance(message);
                    }

                    // orElse(null) turns a failed parse into the null rejected next.
                    final PbSort sort = PbSort.fromString(sortID).orElse(null);
                    if (sort == null) {
                        String message = "Invalid parameter: \"sort\"";
                        throw IpcxBadRequestException.newInstance(message);
                    }

                    // The extraction reads the working copy's objects directly, not a generated
                    // configuration, and objectsToIpcxStruct converts the result into the list
                    // sent back.
                    final AnfeIpcxSimpleObjectList response = UnreferencedObjectUtils.objectsToIpcxStruct(
                            UnreferencedObjectUtils.extractUnreferencedObjects(
                                    anynodeConfigSystemData.getData().getObjects(), sort));

                    request.setResponse(response);
                } finally {
                    // Runs on success and on exception, releasing the entry before the web
                    // backend.
                    References.cleanup(backendEntry);
                }
            } finally {
                References.cleanup(webBackend);
            }
        } catch (PbException e) {
            request.setResponseError(e);
        }
    }
}
