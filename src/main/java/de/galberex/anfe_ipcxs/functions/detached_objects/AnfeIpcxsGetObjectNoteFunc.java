/*
 * Answers a request for the note attached to one configuration object. After a read-permission
 * check it resolves the backend for the request and requires both the partitioning data and the
 * working-copy configuration to be present. It then parses the mandatory "id" parameter into a
 * record name and looks that record up among the working copy's objects. The note from the
 * record's metadata is returned under the key "value". The web backend and backend entry are
 * released in nested finally blocks, inner first, and any PbException raised along the way becomes
 * the error response.
 */
package de.galberex.anfe_ipcxs.functions.detached_objects;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.anynode_config.AnynodePartitioningSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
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

/**
 * The closure argument is never read, so each call works only from the request and the shared web
 * backend.
 */
public class AnfeIpcxsGetObjectNoteFunc implements IpcxInvokeFunc<PbRcObject> {

    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        PbArguments.checkNotNull(request, "request");

        try {
            WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try {

                // The permission check runs before the backend entry is fetched, so a caller
                // without configuration read rights gets an error before any configuration is
                // loaded.
                webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_READ_PERMISSIONS);

                BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
                try {
                    AnynodePartitioningSystemData partitioningSystemData = backendEntry.backend().anynodeConfigService().getPartitioning().orElse(null);
                    // Missing partitioning data is reported as an internal server error, whatever
                    // the request contains.
                    if (partitioningSystemData == null) {
                        throw IpcxInternalServerException.newInstance("The composite anynode configuration is unavailable.");
                    }

                    AnynodeConfigSystemData anynodeConfigSystemData = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse(null);
                    if (anynodeConfigSystemData == null) {
                        throw PbException.newInstance("The anynode configuration is unavailable.");
                    }

                    // Get the object id from the request and look up the object
                    PbOptional<String> paramKey = request.getParams().getValue("id");
                    if (!paramKey.isPresent()) {
                        String message = "Missing parameter: \"id\"";
                        throw IpcxBadRequestException.newInstance(message);
                    }

                    // The parameter is read again and parsed; an empty result means the string is
                    // not a valid record name, and it is rejected as a bad request.
                    PbOptional<CsObjectRecordName> recordName = CsObjectRecordName.fromString(request.getParams().getValue("id"));
                    if (!recordName.isPresent()) {
                        String message = "Invalid parameter: \"id\"";
                        throw IpcxBadRequestException.newInstance(message);
                    }

                    // The lookup runs on the working copy's own objects, not on a configuration
                    // generated from the partitioning data.
                    PbOptional<ConfigStatusObjectRecord<?, ?>> record = anynodeConfigSystemData.getData().getObjects().getObject(recordName.get());
                    if (!record.isPresent()) {
                        String message = "No object found for id: " + recordName.get().toString();
                        throw IpcxBadRequestException.newInstance(message);
                    }

                    PbStore.Builder builder = PbStore.Builder.newInstance();

                    // The response is a single-entry store, for example {"value": <note of the
                    // record>}.
                    builder.setValue("value", record.get().getAnynodefeMetaData().getNote());
                    request.setResponse(builder.build());

                } finally {
                    // Runs on success and on exception, releasing the entry before the web backend
                    // it came from.
                    References.cleanup(backendEntry);
                }
            } finally {
                References.cleanup(webBackend);
            }
        } catch (PbException e) {
            // The error is set on the request instead of being rethrown.
            request.setResponseError(e);
        }

    }

}
