/*
 * Handles removal of a directory from the working copy of the configuration. After a
 * write-permission check and backend lookup, it reads the directory's record name from the payload
 * and verifies that the directory exists. It refuses the removal while other objects reference the
 * directory, unless the "force" parameter is true. It then builds a copy of the objects with the
 * directory's graph removed and submits it through the backend's request handle service. Success
 * replies with an empty store, failure forwards the error, and every PbException caught is
 * returned as the error response.
 */
package de.galberex.anfe_ipcxs.functions.anynode_directories;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.directory.Directory;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.AnfeIpcxsModule;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

/**
 * Removes a directory from the ANYNODE configuration.
 */
public class AnfeIpcxsRemoveDirectoryFunc implements IpcxInvokeFunc<PbRcObject> {

    /**
     * Forwards the error of a failed set-config attempt to the request unchanged; it is stateless,
     * so one static instance is shared.
     */
    private static final BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc SETTING_CONFIG_FAILED_FUNC = (r, e) -> r.setResponseError(e);
    /**
     * Unlike adding, a successful removal returns no data, only an empty store; the set
     * configuration is ignored.
     */
    private static final BackendIpcxRequestHandleService.SettingAnynodeConfigSuccessFunc SUCCESS_FUNC = (r, config) -> r.setResponse(PbStore.getEmptyInstance());

    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        PbArguments.checkNotNull(request, "request");

        try {
            final WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try {
                // Permission check.
                webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);

                // Get backend entry.
                final BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
                try {
                    // Get current ANYNODE configuration, which must be available.
                    final AnynodeConfigSystemData config = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse(null);
                    if (config == null) {
                        throw PbException.newInstance("The anynode configuration is unavailable.");
                    }

                    // Find the ID of the directory to remove.
                    final PbOptional<CsObjectRecordName> directoryId = CsObjectRecordName.fromString(request.getPayload().getValue(AnfeIpcxsModule.VALUE_ADDRESS));
                    if (!directoryId.isPresent()) {
                        throw IpcxBadRequestException.newInstance("Directory ID is missing or malformed.");
                    }

                    // Check if it exists in the config.
                    final PbOptional<? extends Directory<?, ?>> directory = config.getData().getObjects().directories().get(directoryId);
                    if (!directory.isPresent()) {
                        throw IpcxBadRequestException.newInstance(String.format("Could not find directory: \"%s\"", directoryId.get()));
                    }

                    // Should directories be removed in any case?
                    final Boolean forceRemove = request.getParams().getValueBool("force").orElse(false);

                    // Check if object is referenced by any object.
                    final var referencingObjects = directory.get().getReferencingObjects(config.getData().getObjects());
                    // With 2 referencing objects and no "force", this throws "referenced by 2
                    // objects"; with force=true the same request continues to the removal.
                    if (!forceRemove && !referencingObjects.isEmpty()) {
                        throw IpcxBadRequestException.newInstance(String.format("Can't remove %s since it is referenced by %s objects.", directory.get().getComment(), referencingObjects.size()));
                    }

                    // The builder starts from a copy of the current objects, so the configuration
                    // read above is not modified.
                    final var objectsBuilder = config.getData().getObjects().newBuilder();

                    // Remove object graph of directory.
                    objectsBuilder.removeGraph(directory.get().getName(), true);

                    // Build a new configuration.
                    final ConfigStatusConfiguration configStatusConfiguration = config.getData().newBuilder()
                            .setObjects(objectsBuilder.build())
                            .build();

                    // Keeps the system identifier of the configuration read, so the change targets
                    // the same system.
                    final AnynodeConfigSystemData newConfig = AnynodeConfigSystemData.newInstance(config.getSystemIdentifier(), configStatusConfiguration);

                    // Set the ANYNODE configuration.
                    backendEntry.backend().backendIpcxRequestHandleService()
                            .handleSetAnynodeConfigRequest(request, newConfig, SETTING_CONFIG_FAILED_FUNC, SUCCESS_FUNC);
                } finally {
                    // Released whether the submission succeeds or an earlier check throws.
                    References.cleanup(backendEntry);
                }
            } finally {
                References.cleanup(webBackend);
            }
        } catch (final PbException e) {
            // The bad-request errors from the checks above end here as the error response; the
            // failure callback is used only for errors from setting the configuration.
            request.setResponseError(e);
        }
    }
}
