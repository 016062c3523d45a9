/*
 * Returns the tree of objects rooted at one object of the configuration generated from the
 * partitioning data and the working copy. After the read-permission check and backend lookup, both
 * data sources must be present. The configuration is generated before the mandatory "id" parameter
 * is checked, so a missing data source is reported ahead of a bad id. The record is looked up in
 * the generated objects and handed, with the full object collection, to
 * ObjectTreeRestUtils.buildTree, whose store becomes the response; references are released in
 * nested finally blocks and a PbException becomes the error response.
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
import de.galberex.pb.PbStore;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.cs.CsConfiguration;
import de.galberex.xzwo.cs.object.CsObjectRecord;

import java.util.HashSet;

public class AnfeIpcxsGetObjectTreeFunc implements IpcxInvokeFunc<PbRcObject> {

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

                    CsConfiguration csConfiguration = partitioningSystemData.getData().newBuilder()
                            .setConfig(anynodeConfigSystemData.getData())
                            .toCsConfiguration(partitioningSystemData.toCsConfigurationGenerationOptions());

                    // Get the object id from the request and look up the object
                    PbOptional<String> key = request.getParams().getValue("id");
                    // Missing and unparseable ids produce different messages, so the caller can
                    // tell the two cases apart.
                    if (!key.isPresent()) {
                        String message = "Missing mandatory parameter: \"id\"";
                        throw IpcxBadRequestException.newInstance(message);
                    }

                    // fromString takes the optional itself; orElse(null) turns an unparseable
                    // value into the null checked next.
                    CsObjectRecordName id = CsObjectRecordName.fromString(key).orElse(null);
                    if (id == null) {
                        String message = "Invalid parameter: \"id\"";
                        throw IpcxBadRequestException.newInstance(message);
                    }

                    // The same generated object collection is used for the lookup and for building
                    // the tree, so the root and everything below it come from one configuration.
                    PbOptional<CsObjectRecord<?>> record = csConfiguration.getObjects().getObject(id);

                    if (!record.isPresent()) {
                        String message = "No object found for id: " + id;
                        throw IpcxBadRequestException.newInstance(message);
                    }

                    // A new empty set is passed on each call, so nothing buildTree gathers in one
                    // request carries over to the next.
                    final PbStore root = ObjectTreeRestUtils.buildTree(record.get(), csConfiguration.getObjects(),
                            new HashSet<>());

                    request.setResponse(root);

                } finally {
                    References.cleanup(backendEntry);
                }
            } finally {
                References.cleanup(webBackend);
            }
        } catch (PbException e) {
            // Errors are set on the request rather than rethrown.
            request.setResponseError(e);
        }
    }

}
