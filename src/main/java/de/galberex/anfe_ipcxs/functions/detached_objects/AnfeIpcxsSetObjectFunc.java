/*
 * Handles an IPC request that creates or replaces one object in a backend's anynode configuration;
 * the object is named by the "id" parameter and restored from the request payload. It follows the
 * same path as removal: permission and availability checks, a composite configuration built from
 * the partitioning data and the working copy, the object swapped into its table, and a conversion
 * back to the frontend configuration. A change that leaves the frontend configuration unchanged is
 * refused unless the submitted object equals the old one. Accepted results go to the backend's
 * set-config handler, whose callbacks write either the object or the error as the response.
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

public class AnfeIpcxsSetObjectFunc implements IpcxInvokeFunc<PbRcObject> {

    @Override
    public void invoke(final IpcxRequest request, final PbOptional<PbRcObject> closure) {
        PbArguments.checkNotNull(request, "request");

        try {

            WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try {

                // Write permission is checked before any backend lookup, so an unauthorised caller
                // is rejected before configuration data is read.
                webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);

                final BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request)
                        .getOrThrow();
                try {

                    final AnynodePartitioningSystemData partitioning = backendEntry.backend().anynodeConfigService()
                            .getPartitioning()
                            .orElse(null);

                    // Without partitioning data, the composite configuration cannot be built, so
                    // this counts as an internal error, not a bad request.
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
                    // An absent id and an id that fromString cannot parse give separate
                    // bad-request messages.
                    if (!objectIdStr.isPresent()) {
                        throw IpcxBadRequestException.newInstance("Missing parameter: \"id\"");
                    }

                    final PbOptional<CsObjectRecordName> objectId =
                            CsObjectRecordName.fromString(request.getParams().getValue("id"));
                    if (!objectId.isPresent()) {
                        throw IpcxBadRequestException.newInstance("Invalid parameter: \"id\"");
                    }

                    // The object's name comes from the "id" parameter and its content from the
                    // whole request payload.
                    final CsObjectRecord<?> object = CsObjectRecord.restore(objectId.get(), request.getPayload());

                    // update anynode configuration

                    final CsConfiguration.Builder csConfig = partitioning.getData().newBuilder()
                            .setConfig(config.getData())
                            .toCsConfiguration(partitioning.toCsConfigurationGenerationOptions())
                            .newBuilder();

                    // The object table is copied into its own builder. The replacement is made
                    // there and written back to csConfig right after, since csConfig would
                    // otherwise keep the old table.
                    final CsObjectTable.Builder csObjectTable = csConfig.getObjects().newBuilder();

                    // replace returns the record previously stored under that name, or an empty
                    // result when there was none; the check further down uses this to tell a new
                    // object from a change to an existing one.
                    final PbOptional<? extends CsObjectRecord<?>> oldObject = csObjectTable.replace(object);
                    csConfig.setObjects(csObjectTable.build());

                    // Only the frontend configuration is taken from the rebuilt composite. The
                    // supplier throws instead of providing a system identifier, so a conversion
                    // that asks for one aborts the request.
                    final ConfigStatusConfiguration newConfiguration = AnynodePartitioning.fromCsConfiguration(
                            csConfig.build(),
                            () -> {
                                throw new AnynodePartitioningRequiresSystemIdentifierException();
                            }).getConfig();

                    // if the object is changed but the visible anynode frontend configuration is unchanged,
                    // then throw an IPCX bad request

                    if (newConfiguration.equals(config.getData())) {
                        // visible anynode frontend configuration is unchanged
                        if (!oldObject.isPresent() || !oldObject.get().equals(object)) {
                            // the object is new or differs from the previous one
                            throw IpcxBadRequestException.newInstance(
                                    "Setting this object property is not allowed.\n\n"
                                            + "Possible causes can be:\n"
                                            + "- An object is to be changed that does not belong "
                                            + "to the visible configuration of anynode Frontend and partly has "
                                            + "security-relevant properties (IPC server, tracing, licenses, etc.)\n"
                                            + "- An object property of an object is to be changed that has no "
                                            + "influence on the visible configuration of anynode Frontend is managed "
                                            + "automatically (e.g. the comment of a SIPRT_ROUTE or a "
                                            + "USR_DIRECTORY).");
                        }
                    }

                    // Reaching this point means either the frontend configuration changed, or it
                    // is unchanged and the submitted object equals the stored one. For example,
                    // resubmitting an object exactly as stored passes and is saved again, while
                    // adding a new object that does not show in the frontend view, or editing only
                    // a property that does not show there, was refused just above. The new config
                    // keeps the working copy's system identifier.
                    final AnynodeConfigSystemData newConfig = AnynodeConfigSystemData.newInstance(
                            config.getSystemIdentifier(),
                            newConfiguration);

                    // invoke IPCX to store the new configuration and respond with the set object

                    backendEntry.backend().backendIpcxRequestHandleService().handleSetAnynodeConfigRequest(
                            request,
                            newConfig,
                            (final IpcxRequest _request, final PbException exception) -> request.setResponseError(exception),
                            (final IpcxRequest _request, final AnynodeConfigSystemData setConfig) -> {
                                // The response carries the submitted object, not the previous one.
                                // It is written only when the set-config handler reports success,
                                // and the error callback writes the handler's exception instead.
                                request.setResponse(object.store(false, true, CsConfigurationVariant.ANYNODE));
                            });
                } finally {
                    // The entry is released in finally whether or not the handler call or an
                    // earlier check threw, and it is released before the web backend.
                    References.cleanup(backendEntry);
                }
            } finally {
                References.cleanup(webBackend);
            }
        } catch (final PbException e) {
            // Any PbException from the checks, the object restore or the conversion becomes the
            // request's error response.
            request.setResponseError(e);
        }
    }
}
