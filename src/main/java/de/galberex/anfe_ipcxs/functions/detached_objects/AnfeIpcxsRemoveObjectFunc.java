/*
 * Handles an IPC request that deletes one object, named by the "id" parameter, from a backend's
 * anynode configuration. After the permission and availability checks, it merges the partitioning
 * data with the working-copy configuration into a composite configuration. It removes the object
 * there and converts the result back into the frontend configuration. If that configuration comes
 * out identical, the request is refused. Otherwise the new configuration goes to the backend's
 * set-config handler, whose success callback answers with the removed object and whose error
 * callback answers with the error.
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
import de.galberex.xzwo.cs.object.CsObjectTable;

public class AnfeIpcxsRemoveObjectFunc implements IpcxInvokeFunc<PbRcObject> {

    @Override
    public void invoke(final IpcxRequest request, final PbOptional<PbRcObject> closure) {
        PbArguments.checkNotNull(request, "request");

        try {

            // The web backend is released in the outermost finally, so every later failure still
            // releases it.
            WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try {

                webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);

                final BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request)
                        .getOrThrow();
                try {

                    // The partitioning data is needed to build the composite configuration below;
                    // without it, the request fails as an internal server error instead of a bad
                    // request.
                    final AnynodePartitioningSystemData partitioning = backendEntry.backend().anynodeConfigService()
                            .getPartitioning()
                            .orElse(null);

                    if (partitioning == null) {
                        throw IpcxInternalServerException.newInstance(
                                "The composite anynode configuration is unavailable.");
                    }

                    final AnynodeConfigSystemData config = backendEntry.backend().anynodeConfigWorkingCopyService()
                            .getConfig()
                            .getValue0()
                            .orElse(null);

                    if (config == null) {
                        throw PbException.newInstance("The anynode configuration is unavailable.");
                    }

                    // Parse parameters

                    final PbOptional<String> objectIdStr = request.getParams().getValue("id");
                    // The two checks give separate messages: an absent id and an id that
                    // fromString cannot parse each produce their own bad request.
                    if (!objectIdStr.isPresent()) {
                        throw IpcxBadRequestException.newInstance("Missing parameter: \"id\"");
                    }

                    final PbOptional<CsObjectRecordName> objectId =
                            CsObjectRecordName.fromString(request.getParams().getValue("id"));
                    if (!objectId.isPresent()) {
                        throw IpcxBadRequestException.newInstance("Invalid parameter: \"id\"");
                    }

                    // remove object from composite anynode configuration

                    final CsConfiguration.Builder csConfig = partitioning.getData().newBuilder()
                            .setConfig(config.getData())
                            .toCsConfiguration(partitioning.toCsConfigurationGenerationOptions())
                            .newBuilder();

                    // The composite configuration is built from the partitioning data with the
                    // working-copy config set into it, then reopened as a builder. Its object
                    // table is copied into a separate builder so the removal can be applied and
                    // written back with setObjects.
                    final CsObjectTable.Builder csObjectTable = csConfig.getObjects().newBuilder();

                    // remove returns the record that was taken out; an empty result means no
                    // object of that name exists in the composite configuration, and the request
                    // is refused.
                    final PbOptional<? extends CsObjectRecord<?>> removedObject = csObjectTable.remove(objectId.get());
                    if (!removedObject.isPresent()) {
                        throw IpcxBadRequestException.newInstance(String.format("Object \"%s\" not found.", objectId.get()));
                    }
                    // The removal only reaches csConfig through this call, because csObjectTable
                    // is a separate builder.
                    csConfig.setObjects(csObjectTable.build());

                    // Converting back extracts only the frontend configuration. The supplier
                    // throws instead of providing a system identifier, so a conversion that asks
                    // for one aborts the request.
                    final ConfigStatusConfiguration newConfiguration = AnynodePartitioning.fromCsConfiguration(
                            csConfig.build(),
                            () -> {
                                throw new AnynodePartitioningRequiresSystemIdentifierException();
                            }).getConfig();

                    // if the visible anynode frontend configuration is unchanged, then
                    // throw an IPCX bad request

                    if (config.getData().equals(newConfiguration)) {
                        // For example, removing an object that never shows up in the frontend view
                        // yields a configuration equal to the current one, and such a removal is
                        // refused rather than stored with no visible effect.
                        throw IpcxBadRequestException.newInstance("Removing this object is not supported.");
                    }

                    // The new config keeps the working copy's system identifier; only the
                    // configuration data is replaced.
                    final AnynodeConfigSystemData newConfig = AnynodeConfigSystemData.newInstance(
                            config.getSystemIdentifier(),
                            newConfiguration);

                    // invoke IPCX to store the new configuration and respond with the removed object

                    backendEntry.backend().backendIpcxRequestHandleService().handleSetAnynodeConfigRequest(
                            request,
                            newConfig,
                            (final IpcxRequest _request, final PbException exception) -> request.setResponseError(exception),
                            (final IpcxRequest _request, final AnynodeConfigSystemData setConfig) -> {
                                // removedObject was captured before the store request, so the
                                // response shows the object as it was in the composite
                                // configuration. The callbacks use the outer request, not their
                                // own request argument.
                                request.setResponse(removedObject.get().store(false, true, CsConfigurationVariant.ANYNODE));
                            });
                } finally {
                    References.cleanup(backendEntry);
                }
            } finally {
                References.cleanup(webBackend);
            }
        } catch (final PbException e) {
            // Every PbException from the checks, the parsing or the conversion ends here as the
            // request's error response.
            request.setResponseError(e);
        }
    }
}
