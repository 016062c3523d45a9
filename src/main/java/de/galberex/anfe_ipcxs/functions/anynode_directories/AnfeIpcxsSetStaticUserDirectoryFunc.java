/*
 * Handles an Ipcx request that replaces the user records and comment of one static user directory
 * in the backend's working-copy anynode configuration. It checks write permission, resolves the
 * backend for the request, validates the id parameter and parses the payload. It then copies the
 * existing directory with the new values, rebuilds the configuration around the copy and passes it
 * to the backend's request handle service. That service's callbacks write the response, and any
 * PbException caught here becomes an error response.
 */
package de.galberex.anfe_ipcxs.functions.anynode_directories;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.directory.Directory;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectory;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectoryOptions;
import de.galberex.anfe.rest.objects.directories.objects.DirectoryRest;
import de.galberex.anfe.rest.objects.directories.objects.StaticUserDirectoryRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.directories.AnfeIpcxStaticUserDirectory;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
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

public class AnfeIpcxsSetStaticUserDirectoryFunc implements IpcxInvokeFunc<PbRcObject>
{
    /**
     * The failure callback forwards the exception unchanged as the error response. It captures no
     * state, so one shared static instance serves every request.
     */
    private static final BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc SETTING_CONFIG_FAILED_FUNC = (request, exception) -> request.setResponseError(exception);

    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure)
    {
        // A null request is rejected before the try block, since the catch clause needs the
        // request to report errors.
        PbArguments.checkNotNull(request, "request");

        try
        {
            // Each acquired reference has its own try/finally, so it is released even when a later
            // step throws. The nesting releases backendEntry before webBackend.
            final WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try
            {
                // The permission check runs before the backend lookup, so a caller without write
                // permission gets an error before any backend entry is acquired.
                webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);

                @SuppressWarnings("unchecked")
                final BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
                try
                {
                    PbOptional<String> directoryIdStr = request.getParams().getValue("id");

                    if (!directoryIdStr.isPresent())
                    {
                        throw IpcxBadRequestException.newInstance("Parameter \"id\" not found.");
                    }

                    // A missing id and an id that does not parse as a record name give two
                    // different bad-request messages.
                    PbOptional<CsObjectRecordName> directoryId = CsObjectRecordName.fromString(directoryIdStr);

                    if (!directoryId.isPresent())
                    {
                        throw IpcxBadRequestException.newInstance("Malformed parameter: id");
                    }

                    // Only the user records and the comment of this parsed object are used below.
                    StaticUserDirectoryRest newDirectoryRestOptions = StaticUserDirectoryRest.fromIpcxStruct(AnfeIpcxStaticUserDirectory.restore(request.getPayload()));

                    // If the working copy holds no configuration, a plain PbException is thrown
                    // rather than a bad-request error.
                    AnynodeConfigSystemData config = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse(null);
                    if (config == null)
                    {
                        throw PbException.newInstance("The anynode configuration is unavailable.");
                    }


                    // The lookup and the replacement both run on this builder, and its built table
                    // becomes the objects of the new configuration.
                    ConfigStatusObjectTable.Builder objectsBuilder = config.getData().getObjects().newBuilder();

                    PbOptional<StaticUserDirectory> oldDirectory = objectsBuilder.staticUserDirectories().get(directoryId.get());

                    if (!oldDirectory.isPresent())
                    {
                        // An id that parses but matches no static user directory is reported as a
                        // bad request that includes the id.
                        throw IpcxBadRequestException.newInstance(String.format("Can't find directory with id: %s", directoryId.get()));
                    }

                    // only the user records and the comment are taken from the request,
                    // all other settings of the existing directory are kept.
                    StaticUserDirectoryOptions newDirectoryOptions = oldDirectory.get().getConfig()
                            .newBuilder()
                            .setUserRecords(newDirectoryRestOptions.getUserRecords())
                            .build();

                    // Only the config and the comment are set on a builder copied from
                    // oldDirectory. Every other field, including the name used later in the
                    // success callback, comes from the old entry.
                    StaticUserDirectory newDirectory = oldDirectory.get()
                            .newBuilder()
                            .setConfig(newDirectoryOptions)
                            .setComment(newDirectoryRestOptions.getComment())
                            .build();

                    objectsBuilder.staticUserDirectories().replace(newDirectory);

                    ConfigStatusConfiguration newConfigStatusConfiguration = config.getData().newBuilder()
                            .setObjects(objectsBuilder.build())
                            .build();

                    // The system identifier is carried over from the working copy, and only the
                    // configuration data changes.
                    AnynodeConfigSystemData newConfig = AnynodeConfigSystemData.newInstance(
                            config.getSystemIdentifier(),
                            newConfigStatusConfiguration
                    );

                    // The success callback looks the directory up by name among all directories of
                    // the configuration that was actually set, and returns it as a DirectoryRest
                    // struct. If it is absent, it reports an internal server error instead. It
                    // writes to the captured outer request.
                    BackendIpcxRequestHandleService.SettingAnynodeConfigSuccessFunc successFunc = (_request, _newConfig) ->
                    {
                        PbOptional<? extends Directory<?, ?>> setObject = _newConfig.getData().getObjects().directories().get(newDirectory.getName());
                        if (setObject.isPresent())
                        {
                            request.setResponse(DirectoryRest.toIpcxStruct(setObject.get()));
                        }
                        else
                        {
                            request.setResponseError(IpcxInternalServerException.newInstance("Could not set anynode configuration"));
                        }
                    };

                    // On this path the response is set only by one of the two callbacks, and
                    // invoke itself writes none.
                    backendEntry.backend().backendIpcxRequestHandleService().handleSetAnynodeConfigRequest(
                            request, newConfig, SETTING_CONFIG_FAILED_FUNC, successFunc);
                }
                finally
                {
                    References.cleanup(backendEntry);
                }
            }
            finally
            {
                References.cleanup(webBackend);
            }
        }
        catch (PbException e)
        {
            // Any PbException from the steps above becomes the error response after the finally
            // blocks have released both references.
            request.setResponseError(e);
        }
    }
}
