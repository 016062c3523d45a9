/*
 * Returns the child objects of one object, restricted to a requested sort, from the configuration
 * generated from the partitioning data and the working copy. Both "id" and "sort" are mandatory
 * and are checked in a fixed order: id present, id parseable, record found, then sort present and
 * sort parseable. For example, an unknown id with no sort reports "No object found", and the
 * missing sort is only reported once the id resolves. ObjectTreeRestUtils.getChildObjects builds
 * the returned store; references are released in finally blocks and a PbException becomes the
 * error response.
 */
package de.galberex.anfe_ipcxs.functions.detached_objects;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.anynode_config.AnynodePartitioningSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.rest.objects.nodes.ObjectTreeRestUtils;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInternalServerException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.pb.PbStore;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.cs.CsConfiguration;
import de.galberex.xzwo.cs.object.CsObjectRecord;

public class AnfeIpcxsGetSubtreeObjectsFunc implements IpcxInvokeFunc<PbRcObject> {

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

                    // Generated before any parameter is checked, so an unavailable configuration
                    // is reported ahead of any parameter error.
                    CsConfiguration csConfiguration = partitioningSystemData.getData().newBuilder()
                            .setConfig(anynodeConfigSystemData.getData())
                            .toCsConfiguration(partitioningSystemData.toCsConfigurationGenerationOptions());

                    // Get the object id from the request and look up the object
                    PbOptional<String> key = request.getParams().getValue("id");
                    if (!key.isPresent()) {
                        String message = "Missing mandatory parameter: \"id\"";
                        throw IpcxBadRequestException.newInstance(message);
                    }

                    // An unparseable id maps to null through orElse and is rejected as invalid
                    // rather than missing.
                    CsObjectRecordName id = CsObjectRecordName.fromString(key).orElse(null);
                    if (id == null) {
                        String message = "Invalid parameter: \"id\"";
                        throw IpcxBadRequestException.newInstance(message);
                    }

                    // The lookup and the child search both use the generated object collection.
                    PbOptional<CsObjectRecord<?>> record = csConfiguration.getObjects().getObject(id);

                    if (!record.isPresent()) {
                        String message = "No object found for id: " + id;
                        throw IpcxBadRequestException.newInstance(message);
                    }

                    PbOptional<String> sortID = request.getParams().getValue("sort");
                    // Unlike in the sort listing, sort is required here.
                    if (!sortID.isPresent()) {
                        String message = "Missing mandatory parameter: \"sort\"";
                        throw IpcxBadRequestException.newInstance(message);
                    }

                    // A parse failure gives an "Invalid parameter" message, separate from the
                    // missing case above.
                    PbOptional<PbSort> sort = PbSort.fromString(sortID);
                    if (!sort.isPresent()) {
                        String message = "Invalid parameter: \"sort\"";
                        throw IpcxBadRequestException.newInstance(message);
                    }

                    // sort.get() is only reached after the presence check above, and the store
                    // built from the record's children is sent back unchanged.
                    final PbStore result = ObjectTreeRestUtils.getChildObjects(record.get(), csConfiguration.getObjects(),
                            sort.get());

                    request.setResponse(result);

                } finally {
                    References.cleanup(backendEntry);
                }
            } finally {
                // Released last, after the backend entry, on every exit path.
                References.cleanup(webBackend);
            }
        } catch (PbException e) {
            request.setResponseError(e);
        }
    }
}
