/*
 * Removes a batch of objects, named by a record-name list in the request payload, from the
 * working-copy ANYNODE configuration of the requested backend. After checking write permission, it
 * merges the partitioning data and the working copy into one composite configuration and removes
 * each listed object from its object table. The result is split back into a configuration status,
 * given the old system identifier and submitted through the backend's set-config handler, which
 * answers with an empty response on success. The backend entry is released before the web backend,
 * and a PbException raised inside becomes the error response.
 */
package de.galberex.anfe_ipcxs.functions.detached_objects;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.anynode_config.AnynodePartitioning;
import de.galberex.anfe.anynode_config.AnynodePartitioningRequiresSystemIdentifierException;
import de.galberex.anfe.anynode_config.AnynodePartitioningSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.cs.object.CsObjectRecordNameList;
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
import de.galberex.xzwo.cs.object.CsObjectTable;

public class AnfeIpcxsBulkRemoveObjectFunc implements IpcxInvokeFunc<PbRcObject> {

    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        // A null request fails here, outside the try block, so no error response is set.
        PbArguments.checkNotNull(request, "request");

        try {
            // get web backend
            final WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try {
                // check permissions
                webBackend.userManagement().checkPermissions(
                        request,
                        AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);

                // get backend
                final BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
                try {
                    // get partitioning data
                    final AnynodePartitioningSystemData partitioning
                            = backendEntry.backend().anynodeConfigService().getPartitioning().orElse(null);
                    // Missing partitioning data is reported as an internal server error, while a
                    // missing working copy below is a plain PbException.
                    if (partitioning == null) {
                        throw IpcxInternalServerException.newInstance("The composite anynode configuration is unavailable.");
                    }

                    // get the config
                    final AnynodeConfigSystemData config
                            = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse(null);
                    if (config == null) {
                        throw PbException.newInstance("The anynode configuration is unavailable.");
                    }

                    final CsObjectRecordNameList objectIds = CsObjectRecordNameList.restore(request.getPayload());

                    // delete object
                    final CsConfiguration.Builder csConfig
                            = partitioning.getData().newBuilder().setConfig(config.getData()).toCsConfiguration(
                                    partitioning.toCsConfigurationGenerationOptions()).newBuilder();

                    // Removals go into a builder copy, and the table is only set back after every
                    // id has passed both checks, so one bad id in the list leaves nothing changed
                    // and nothing submitted.
                    final CsObjectTable.Builder csObjectTable = csConfig.getObjects().newBuilder();
                    for (CsObjectRecordName objectId : objectIds) {
                        // Every listed id must exist in the composite table; the first one that
                        // does not ends the whole request as a bad request.
                        final PbOptional<? extends CsObjectRecord<?>> removedObject = csObjectTable.remove(objectId);

                        if (!removedObject.isPresent()) {
                            throw IpcxBadRequestException.newInstanceFmt("Object \"%s\" not found.",
                                    new Object[]{objectId});
                        }
                        // This check runs after the removal, so an id that exists only on the
                        // partitioning side is rejected, and its removal is dropped along with the
                        // builder.
                        if (!config.getData().getObjects().contains(objectId)) {
                            throw IpcxBadRequestException.newInstanceFmt("Removal of object \"%s\" not supported.",
                                    objectId);
                        }
                    }
                    csConfig.setObjects(csObjectTable.build());

                    // convert to config
                    final ConfigStatusConfiguration newConfiguration
                            = AnynodePartitioning.fromCsConfiguration(csConfig.build(),
                                    () -> {
                                        // Conversion back fails with this exception if it asks for
                                        // a system identifier; the old config's identifier is
                                        // attached afterwards instead.
                                        throw new AnynodePartitioningRequiresSystemIdentifierException();
                                    })
                                    .getConfig();

                    // create new config
                    final AnynodeConfigSystemData newConfig
                            = AnynodeConfigSystemData.newInstance(config.getSystemIdentifier(), newConfiguration);

                    // set config
                    backendEntry.backend().backendIpcxRequestHandleService().handleSetAnynodeConfigRequest(
                            request,
                            newConfig,
                            (_request, exception) -> request.setResponseError(exception),
                            (_request, setConfig) -> request.setResponse());
                } finally {
                    // Released even when a lookup or check throws, so the reference taken by
                    // getBackendEntry is not leaked.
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
