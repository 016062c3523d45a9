/*
 * Returns one object of the backend's working-copy configuration as a store. Like the export
 * handler, it checks read permissions, loads the partitioning data and the working-copy
 * configuration, and validates the "id" parameter. Unlike export, it looks the object up in a full
 * CsConfiguration built from all of the configuration data with the partitioning's default
 * generation options. The backend entry and web backend are released in reverse order of
 * acquisition, and any PbException is sent back as an error response.
 */
package de.galberex.anfe_ipcxs.functions.detached_objects;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.anynode_config.AnynodePartitioningSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInternalServerException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.cs.CsConfiguration;
import de.galberex.xzwo.cs.object.CsObjectRecord;

public class AnfeIpcxsGetObjectFunc implements IpcxInvokeFunc<PbRcObject> {

    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        PbArguments.checkNotNull(request, "request");

        try {
            // get web backend
            final WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try {
                // check permissions
                webBackend.userManagement().checkPermissions(
                        request,
                        AnfeIpcxPermissionsUtils.CONFIGURATION_READ_PERMISSIONS);

                // get backend
                final BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
                try {
                    // get the partitioning data
                    final AnynodePartitioningSystemData partitioning
                            = backendEntry.backend().anynodeConfigService().getPartitioning().orElse(null);
                    // Missing partitioning data is an internal server error, while a missing
                    // configuration below raises a plain PbException.
                    if (partitioning == null) {
                        throw IpcxInternalServerException.newInstance("The composite anynode configuration is unavailable.");
                    }

                    // get the config
                    final AnynodeConfigSystemData config
                            = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse(null);
                    if (config == null) {
                        throw PbException.newInstance("The anynode configuration is unavailable.");
                    }

                    // An absent "id" is a missing-parameter error, and a present but unparsable
                    // one is an invalid-parameter error.
                    final PbOptional<String> objectIdStr = request.getParams().getValue("id");
                    if (!objectIdStr.isPresent()) {
                        throw IpcxBadRequestException.newInstance(
                                "Missing parameter: \"id\"");
                    }

                    final PbOptional<CsObjectRecordName> objectId
                            = CsObjectRecordName.fromString(request.getParams().getValue("id"));
                    if (!objectId.isPresent()) {
                        throw IpcxBadRequestException.newInstance(
                                "Invalid parameter: \"id\"");
                    }

                    // The whole configuration is converted, not a reduced copy, so the lookup runs
                    // over all objects generated with the default options from
                    // toCsConfigurationGenerationOptions.
                    final CsConfiguration csConfig
                            = partitioning.getData().newBuilder().setConfig(config.getData()).toCsConfiguration(partitioning.toCsConfigurationGenerationOptions());

                    // A name that parses but has no object in the generated configuration is
                    // reported as a bad request that names the object.
                    final CsObjectRecord<?> object = csConfig.getObjects().getObject(objectId).orElse(null);
                    if (object == null) {
                        final String reason
                                = String.format("The object with the name \"%s\" could not be found.", objectId.get());
                        throw IpcxBadRequestException.newInstance(reason);
                    }

                    // The object is written with the flags false and true and the anynode variant.
                    // The resulting store is the entire response, with no stream or options.
                    request.setResponse(object.store(false, true, CsConfigurationVariant.ANYNODE));
                } finally {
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
