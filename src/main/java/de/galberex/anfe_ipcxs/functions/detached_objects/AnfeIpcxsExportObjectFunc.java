/*
 * Answers an export request with a downloadable configuration built around one root object and
 * whatever ObjectExportUtils.exportObjects collects for its name. The handler reads the backend's
 * partitioning data and its working-copy configuration, validates the "id" parameter and finds the
 * root object. It then builds a reduced configuration holding only the exported objects and turns
 * it, with the partitioning data, into a CsConfiguration limited to infos, objects and the system
 * name. That is encoded with the default store header and sent as a stream with a "filename"
 * option. The web backend, backend entry and response stream are released in reverse order of
 * acquisition through nested finally blocks, and any PbException becomes an error response.
 */
package de.galberex.anfe_ipcxs.functions.detached_objects;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.anynode_config.AnynodePartitioningSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anynode.object_export.ObjectExportUtils;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.xzwo.cs.CsConfigUtils;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxBufferReceiveStream;
import de.galberex.ipcx.IpcxInternalServerException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreEncode;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.cs.CsConfiguration;

public class AnfeIpcxsExportObjectFunc implements IpcxInvokeFunc<PbRcObject> {

    /**
     * The closure is ignored. All input comes from the request parameters: "id" is required,
     * "includePrivateData" is optional and defaults to false, and "filename" is optional and
     * generated when absent.
     */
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
                    if (partitioning == null) {
                        throw IpcxInternalServerException.newInstance("The composite anynode configuration is unavailable.");
                    }

                    // get the config
                    final AnynodeConfigSystemData config
                            = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse(null);
                    if (config == null) {
                        throw PbException.newInstance("The anynode configuration is unavailable.");
                    }

                    final PbOptional<String> objectIdStr = request.getParams().getValue("id");
                    if (!objectIdStr.isPresent()) {
                        throw IpcxBadRequestException.newInstance(
                                "Missing parameter: \"id\"");
                    }

                    // A present but unparsable "id" is reported as invalid, while an absent one
                    // was already reported as missing above. The parsed name is then looked up in
                    // the working-copy object table, where an unknown name is also a bad request.
                    final PbOptional<CsObjectRecordName> objectId
                            = CsObjectRecordName.fromString(request.getParams().getValue("id"));
                    if (!objectId.isPresent()) {
                        throw IpcxBadRequestException.newInstance(
                                "Invalid parameter: \"id\"");
                    }

                    final ConfigStatusObjectRecord<?, ?> rootObject
                            = config.getData().getObjects().getObject(objectId).orElse(null);
                    if (rootObject == null) {
                        final String reason
                                = String.format("The object with the name \"%s\" could not be found.", objectId.get());
                        throw IpcxBadRequestException.newInstance(reason);
                    }

                    // Absent means false, so private data stays out of the export unless the
                    // caller asks for it.
                    final boolean includePrivateData = request.getParams().getValueBool("includePrivateData").orElse(false);

                    // A caller-supplied filename is used unchanged; otherwise one is derived from
                    // the configuration data, the backend's name and the root object.
                    String filename = request.getParams().getValue("filename").orElse(null);
                    if (filename == null) {
                        filename = ObjectExportUtils.createExportFileName(
                                config.getData(),
                                BackendEntry.getName(backendEntry),
                                rootObject);
                    }

                    // The export set is chosen from the full object table and the root object's
                    // name; rootObject itself is used here only for that name.
                    final ConfigStatusObjectTable objectsToExport
                            = ObjectExportUtils.exportObjects(config.getData().getObjects(), rootObject.getName());

                    // Rebuilds the working configuration with only its object table replaced, so
                    // the other configuration data is carried over while objects are limited to
                    // the export set.
                    final ConfigStatusConfiguration configToExport
                            = config.getData().newBuilder().setObjects(objectsToExport).build();
                    // retainInfoDataOnly keeps only the info part of the partitioning data before
                    // the reduced configuration is attached. The generation options then restrict
                    // the output to infos, objects and the system name.
                    final CsConfiguration csConfigurationToExport
                            = partitioning.getData().newBuilder()
                                    .retainInfoDataOnly()
                                    .setConfig(configToExport)
                                    .toCsConfiguration(partitioning.toCsConfigurationGenerationOptionsBuilder()
                                            .setIncludes(
                                                    AnynodeCsConfigurationGenerationOptions.Includes.INFOS,
                                                    AnynodeCsConfigurationGenerationOptions.Includes.OBJECTS,
                                                    AnynodeCsConfigurationGenerationOptions.Includes.SYSTEM_NAME)
                                            .build());

                    // These locals name the positional arguments of store below: defaults are left
                    // out, info is included, no object counts as unmodified, and the anynode
                    // variant is written.
                    final boolean includeDefaults = false;
                    final boolean includeInfo = true;
                    final CsObjectRecordNameSet unmodifiedObjects = CsObjectRecordNameSet.getEmptyInstance();
                    final CsConfigurationVariant variant = CsConfigurationVariant.ANYNODE;

                    // The stored configuration is encoded with the default header from
                    // CsConfigUtils, giving the byte buffer that becomes the response body.
                    final PbBuffer bufferToExport
                            = PbStoreEncode.encode(
                                    csConfigurationToExport.store(
                                            includeDefaults,
                                        includePrivateData,
                                        includeInfo,
                                        unmodifiedObjects,
                                        variant),
                                    CsConfigUtils.getStoreHeaderDefault());

                    final PbStore.Builder responseOptionsBuilder = PbStore.Builder.newInstance();
                    responseOptionsBuilder.setValue("filename", filename);

                    final IpcxBufferReceiveStream responseStream = IpcxBufferReceiveStream.newInstance(bufferToExport);
                    // The finally releases this method's reference to the stream whether
                    // setResponse returns or throws.
                    try {
                        request.setResponse(
                                responseOptionsBuilder.build(),
                                responseStream
                        );
                    } finally {
                        References.cleanup(responseStream);
                    }
                } finally {
                    // Cleanup runs in reverse order of acquisition: the backend entry is released
                    // here, before the web backend in the outer finally.
                    References.cleanup(backendEntry);
                }
            } finally {
                References.cleanup(webBackend);
            }
        } catch (PbException e) {
            // Every PbException from the steps above is reported through setResponseError instead
            // of propagating, after the finally blocks have released what was acquired.
            request.setResponseError(e);
        }
    }

}
