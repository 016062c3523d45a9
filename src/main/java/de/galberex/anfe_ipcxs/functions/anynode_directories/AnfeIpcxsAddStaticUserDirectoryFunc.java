/*
 * Handles a request that adds a new static user directory to the working copy of the configuration
 * and submits the changed configuration. invoke checks write permission and resolves the request's
 * backend entry. It then decodes the payload into REST options and builds an enabled, visible
 * directory under a freshly generated name. Next it copies the current objects with that directory
 * added and passes the new configuration, with a failure and a success callback, to the backend's
 * request handle service. Any PbException becomes the error response, and the backend entry and
 * web backend are released in nested finally blocks, innermost first.
 */
package de.galberex.anfe_ipcxs.functions.anynode_directories;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.config.directory.Directory;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectory;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectoryOptions;
import de.galberex.anfe.rest.objects.directories.objects.DirectoryRest;
import de.galberex.anfe.rest.objects.directories.objects.StaticUserDirectoryRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.directories.AnfeIpcxStaticUserDirectory;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.ipcx.IpcxInternalServerException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

/**
 * Adds a static user directory to the ANYNODE configuration.
 */
public class AnfeIpcxsAddStaticUserDirectoryFunc implements IpcxInvokeFunc<PbRcObject> {

    /**
     * Failure callback shared by all invocations: it forwards the error from the set-config
     * attempt to the request unchanged, and it holds no state, so one static instance serves every
     * call.
     */
    private static final BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc SETTING_CONFIG_FAILED_FUNC = (r, e) -> r.setResponseError(e);

    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        PbArguments.checkNotNull(request, "request");

        try {
            // Acquired before the try whose finally releases it, so a failure here leaves nothing
            // to clean up.
            final WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try {
                // Permission check.
                webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);

                // Get backend entry.
                final BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
                // This try pairs with the cleanup of the backend entry below; every exit after the
                // entry is obtained, including the thrown errors, passes through it.
                try {
                    // Create a new directory from the request payload.
                    final var newDirectoryRestOptions = StaticUserDirectoryRest.fromIpcxStruct(AnfeIpcxStaticUserDirectory.restore(request.getPayload()));

                    // Only the user records are carried from the REST options into the directory
                    // options; the comment is applied to the directory itself.
                    final var newDirectoryOptions = StaticUserDirectoryOptions.Builder.newInstance()
                            .setUserRecords(newDirectoryRestOptions.getUserRecords())
                            .build();

                    // The name is a new UUID, not taken from the payload, so sending the same
                    // payload twice adds two distinct directories; the success callback later
                    // finds the directory by this name.
                    final var newDirectory = StaticUserDirectory.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                            .setComment(newDirectoryRestOptions.getComment())
                            .setConfig(newDirectoryOptions)
                            .setEnabled(true)
                            .setVisible(true)
                            .build();

                    // Get current ANYNODE configuration, which must be available.
                    final AnynodeConfigSystemData config = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse(null);
                    // orElse(null) turns an absent working copy into null; the exception thrown
                    // here is caught below and sent as the error response.
                    if (config == null) {
                        throw PbException.newInstance("The anynode configuration is unavailable.");
                    }

                    // Starting from the current objects keeps every existing object, so the only
                    // change is the added directory.
                    final var objectsBuilder = config.getData().getObjects().newBuilder();

                    // Add the new directory.
                    objectsBuilder.staticUserDirectories().add(newDirectory);

                    // Build a new configuration.
                    final var newConfigStatusConfiguration = config.getData().newBuilder()
                            .setObjects(objectsBuilder.build())
                            .build();

                    // Reuses the system identifier of the configuration just read, so the new
                    // configuration targets the same system.
                    final AnynodeConfigSystemData newConfig = AnynodeConfigSystemData.newInstance(config.getSystemIdentifier(), newConfigStatusConfiguration);

                    // Receives the configuration as it was set and looks the directory up by its
                    // generated name, so the response shows what was actually stored; if it is
                    // missing, an internal server error is returned instead.
                    final BackendIpcxRequestHandleService.SettingAnynodeConfigSuccessFunc successFunc = (successRequest, successConfig) -> {
                                final PbOptional<? extends Directory<?, ?>> setObject = successConfig.getData().getObjects().directories().get(newDirectory.getName());

                                if (setObject.isPresent()) {
                                    successRequest.setResponse(DirectoryRest.toIpcxStruct(setObject.get()));
                                } else {
                                    successRequest.setResponseError(IpcxInternalServerException.newInstance("Could not set anynode configuration"));
                                }
                            };

                    // Set the ANYNODE configuration.
                    backendEntry.backend().backendIpcxRequestHandleService()
                            .handleSetAnynodeConfigRequest(request, newConfig, SETTING_CONFIG_FAILED_FUNC, successFunc);
                } finally {
                    References.cleanup(backendEntry);
                }
            } finally {
                References.cleanup(webBackend);
            }
        } catch (final PbException e) {
            // Handles PbException from anywhere in the try, for example the
            // unavailable-configuration error; both finally blocks have already run by the time
            // this executes.
            request.setResponseError(e);
        }
    }
}
