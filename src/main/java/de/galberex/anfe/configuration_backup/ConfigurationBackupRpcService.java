/*
 * Serves eight RPC functions from a single request queue that an async halt task drains. They
 * export selected configurations as a downloadable bundle, take backup uploads protected by a
 * password, read upload results, apply a backup, and delete cached files. Imp registers every
 * function with the registrar in its constructor and arms the queue in startImpl. runImpl
 * dispatches each polled request by function, then prunes download services and application peers
 * that have ended. Upload peers are keyed by upload file identifier and application peers by a
 * random int, and each identifier is returned to the client for the follow-up calls. onReleaseImpl
 * unregisters the functions and clears the queue before releasing every held reference.
 */
package de.galberex.anfe.configuration_backup;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.sun.jna.ptr.LongByReference;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.anynode_config.AnynodePartitioningSystemData;
import de.galberex.anfe.anynodemon_config.AnynodemonCsConfigurationGenerationOptions;
import de.galberex.anfe.anynodemon_config.AnynodemonPartitioningSystemData;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.file_download.IdBasedFileDownloadConnection;
import de.galberex.anfe.file_download.IdBasedFileDownloadRegistration;
import de.galberex.anfe.frontend.Resource.ResourceFileCachingService;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.anfe.web_backend.WebBackendOptionsProvider;
import de.galberex.anfe.web_backend.file_upload.IdBasedFileUploadConnection;
import de.galberex.anfe.web_backend.file_upload.IdBasedFileUploadRegistration;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.base.DateTime;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;
import de.galberex.pb.deprecated.PbDeprecatedChars;
import de.galberex.base.refcount.ReferenceCountedObjectList;
import de.galberex.base.refcount.ReferenceCountedObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.ReferenceCountedPendingOperationList;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.cs.CsConfiguration;
import de.galberex.xzwo.pb.PbRuntimeInfo;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo.res.ResNameList;
import de.galberex.xzwo.rfc.RfcBaseDecode;
import de.galberex.xzwo.rfc.RfcBaseEncoding;
import de.galberex.cs.jna.CsJnaLibrary;
import de.galberex.pb.jna.PbJnaStore;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

/**
 * Public face of the task; all state and request handling live in the nested Imp, which reaches
 * this class only through the superclass constructor.
 */
public final class ConfigurationBackupRpcService
    extends AsyncHaltTaskTemplate
{
    /**
     * Upload size cap: 30 * 1024 * 1024 = 31,457,280 bytes, passed as an unsigned value to each
     * new upload peer.
     */
    private static final int MAX_UPLOAD_SIZE = 30 * 1024 * 1024;

    /**
     * Sort handed to the AsyncHaltTaskTemplate constructor for this wrapper class; Imp declares a
     * separate sort for itself.
     */
    public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, ConfigurationBackupRpcService.class);

    /**
     * Every one of the eight functions maps to PbDefaultable.getDefault(), so no function carries
     * its own duration here.
     */
    public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;

    /**
     * Clients call these functions by the strings given in the static block, not by the field
     * names; changing a string changes the name clients must use.
     */
    private static final RpcFunction CONFIGURATION_EXPORT_FUNCTION;
    private static final RpcFunction START_BACKUP_UPLOAD_FUNCTION;
    private static final RpcFunction SET_BACKUP_UPLOAD_PASSWORD_FUNCTION;
    private static final RpcFunction STOP_BACKUP_UPLOAD_FUNCTION;
    private static final RpcFunction GET_BACKUP_UPLOAD_DATA_FUNCTION;
    private static final RpcFunction APPLY_BACKUP_FUNCTION;
    private static final RpcFunction SIGNAL_BACKUP_APPLICATION_REDIRECT_FUNCTION;
    private static final RpcFunction DELETE_CACHED_FILES_FUNCTION;

    static
    {
        // The constants are assigned before the map is built below, because the puts read these
        // fields and would otherwise store null keys.
        CONFIGURATION_EXPORT_FUNCTION =  RpcFunction.newInstance("CONFIGURATION_EXPORT_FUNCTION");
        START_BACKUP_UPLOAD_FUNCTION =  RpcFunction.newInstance("ANYNODEFE_START_BACKUP_UPLOAD");
        SET_BACKUP_UPLOAD_PASSWORD_FUNCTION =  RpcFunction.newInstance("SET_BACKUP_UPLOAD_PASSWORD_FUNCTION");
        STOP_BACKUP_UPLOAD_FUNCTION =  RpcFunction.newInstance("ANYNODEFE_STOP_BACKUP_UPLOAD");
        GET_BACKUP_UPLOAD_DATA_FUNCTION =  RpcFunction.newInstance("ANYNODEFE_GET_BACKUP_UPLOAD_DATA");
        APPLY_BACKUP_FUNCTION =  RpcFunction.newInstance("ANYNODEFE_APPLY_BACKUP");
        SIGNAL_BACKUP_APPLICATION_REDIRECT_FUNCTION =  RpcFunction.newInstance("ANYNODEFE_SIGNAL_BACKUP_APPLICATION_REDIRECT");
        DELETE_CACHED_FILES_FUNCTION = RpcFunction.newInstance("ANYNODEFE_DELETE_CACHED_BACKUP_FILES");

        HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();
        rpcFunctionsBuilder.put(CONFIGURATION_EXPORT_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(START_BACKUP_UPLOAD_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(SET_BACKUP_UPLOAD_PASSWORD_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(STOP_BACKUP_UPLOAD_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(GET_BACKUP_UPLOAD_DATA_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(APPLY_BACKUP_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(SIGNAL_BACKUP_APPLICATION_REDIRECT_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(DELETE_CACHED_FILES_FUNCTION, PbDefaultable.getDefault());

        // The HashMap is only a builder; copyOf freezes it so the public map cannot change after
        // class initialisation.
        RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
    }

    /**
     * Factory that builds the Imp with every dependency and wraps it in the service; callers
     * should use this rather than the protected constructor.
     */
    public static ConfigurationBackupRpcService newInstance(
            RpcFunctionRegistrar rpcFunctionRegistrar,
            IdBasedFileDownloadRegistration downloadRegistration,
            IdBasedFileUploadRegistration uploadRegistration,
            UserManagement userManagement,
            ResourceFileCachingService cachingService,
            BackendsService backendsService,
            WebBackendOptionsProvider webBackendOptionsProvider,
            TraceAnchorFactory anchorFactory)
    {
        Imp imp =
                new Imp(
                        rpcFunctionRegistrar,
                        downloadRegistration,
                        uploadRegistration,
                        userManagement,
                        cachingService,
                        backendsService,
                        webBackendOptionsProvider,
                        anchorFactory);

        // The finally releases this method's own reference to imp on success and when the
        // constructor throws alike, so a failed construction does not leave it held here.
        try
        {
            return new ConfigurationBackupRpcService(imp);
        }
        finally
        {
            References.cleanup(imp);
        }
    }

    protected ConfigurationBackupRpcService(Imp imp)
    {
        super(SORT, imp);
    }

    /**
     * Holds the retained dependencies, the shared request queue and the live peers, and runs the
     * request handling for the task.
     */
    static final class Imp
            extends AsyncHaltTaskTemplate.Imp
    {
        public static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

        /**
         * Fields prefixed fix are dependencies retained in the constructor; fields prefixed int
         * are containers created here. Both kinds are released in onReleaseImpl.
         */
        private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
        private final IdBasedFileDownloadRegistration fixDownloadRegistration;
        private final IdBasedFileUploadRegistration fixFileUploadRegistration;
        private final UserManagement fixUserManagement;
        private final ResourceFileCachingService fixCachingService;
        private final BackendsService fixBackendsService;
        private final WebBackendOptionsProvider fixWebBackendOptionsProvider;
        /**
         * Source of application peer identifiers; nextInt spans the full int range, so an
         * identifier can be negative.
         */
        private final java.util.Random fixRandom;
        /**
         * The one queue that all eight registered functions feed, so runImpl is the only place
         * requests are handled.
         */
        private final RpcRequestQueue intRequestQueue;
        /**
         * Operations in this list are run by processAll at the end of each runImpl pass.
         */
        private final ReferenceCountedPendingOperationList intPendingOperations;
        /**
         * Download event services stay here until isEnd reports true, when runImpl drops them.
         */
        private final ReferenceCountedObjectList.Builder<ConfigurationBackupDownloadEventService> intDownloadEventServicesList;
        /**
         * Upload peers are keyed by the upload connection's file identifier, which START returns
         * as "identifier". SET_PASSWORD, GET_DATA and STOP look the peer up by that key.
         */
        private final ReferenceCountedObjectMap.Builder<Integer, ConfigurationBackupUploadPeer> intUploadPeers;
        /**
         * Application peers are keyed by peer.getIdentifier(), which APPLY returns and
         * SIGNAL_BACKUP_APPLICATION_REDIRECT looks up.
         */
        private final ReferenceCountedObjectMap.Builder<Integer, ConfigurationBackupApplicationPeer> intConfigurationApplicationPeers;

        private Imp(
                RpcFunctionRegistrar rpcFunctionRegistrar,
                IdBasedFileDownloadRegistration downloadRegistration,
                IdBasedFileUploadRegistration uploadRegistration,
                UserManagement userManagement,
                ResourceFileCachingService cachingService,
                BackendsService backendsService,
                WebBackendOptionsProvider webBackendOptionsProvider,
                TraceAnchorFactory anchorFactory
        )
        {
            // The superclass must be initialised first, because isTrs and isTask used later in
            // this constructor come from it.
            super(SORT, ConfigurationBackupRpcService.class, anchorFactory);

            fixRandom = new Random();
            intRequestQueue = RpcRequestQueue.newInstance();
            intPendingOperations = ReferenceCountedPendingOperationList.newInstance();
            intDownloadEventServicesList =
                    ReferenceCountedObjectList.Builder.newInstance();
            intUploadPeers = ReferenceCountedObjectMap.Builder.newInstance();
            intConfigurationApplicationPeers =
                    ReferenceCountedObjectMap.Builder.newInstance();

            // Each dependency is checked for null before it is retained or used, so a missing
            // argument fails here with its parameter name.
            PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
            PbArguments.checkNotNull(downloadRegistration, "downloadRegistration");
            PbArguments.checkNotNull(uploadRegistration, "uploadRegistration");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(cachingService, "cachingService");
            PbArguments.checkNotNull(backendsService, "backendsService");
            PbArguments.checkNotNull(webBackendOptionsProvider, "webBackendOptionsProvider");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            // The registrar is retained before any function is added, so it is still held when
            // onReleaseImpl removes the functions again.
            fixRpcFunctionRegistrar =
                    References.retain(rpcFunctionRegistrar);
            // Every function is bound to the same intRequestQueue; a ninth function would also
            // need a branch in runImpl and a removal in onReleaseImpl.
            fixRpcFunctionRegistrar.addFunction(
                    CONFIGURATION_EXPORT_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(
                    START_BACKUP_UPLOAD_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(
                    SET_BACKUP_UPLOAD_PASSWORD_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(
                    STOP_BACKUP_UPLOAD_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(
                    GET_BACKUP_UPLOAD_DATA_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(
                    APPLY_BACKUP_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(
                    SIGNAL_BACKUP_APPLICATION_REDIRECT_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(
                    DELETE_CACHED_FILES_FUNCTION, intRequestQueue);

            fixDownloadRegistration =
                    References.retain(
                            downloadRegistration);
            // Attaches the registration's trace anchor under this task's parent anchor factory, as
            // is done for the upload registration below.
            fixDownloadRegistration.completeAnchor(isTrs.parentAnchorFactory());

            fixFileUploadRegistration =
                    References.retain(
                            uploadRegistration);
            fixFileUploadRegistration.completeAnchor(isTrs.parentAnchorFactory());
            fixUserManagement =
                    References.retain(
                            userManagement);
            fixCachingService = References.retain(cachingService);
            fixBackendsService = References.retain(backendsService);
            fixWebBackendOptionsProvider = References.retain(webBackendOptionsProvider);
        }

        @Override
        protected void onReleaseImpl()
        {
            // Functions are unregistered first, before the queue is detached and cleared below, so
            // that no further requests are routed to this queue.
            fixRpcFunctionRegistrar.removeFunction(
                    CONFIGURATION_EXPORT_FUNCTION);
            fixRpcFunctionRegistrar.removeFunction(
                    START_BACKUP_UPLOAD_FUNCTION);
            fixRpcFunctionRegistrar.removeFunction(
                    SET_BACKUP_UPLOAD_PASSWORD_FUNCTION);
            fixRpcFunctionRegistrar.removeFunction(
                    STOP_BACKUP_UPLOAD_FUNCTION);
            fixRpcFunctionRegistrar.removeFunction(
                    GET_BACKUP_UPLOAD_DATA_FUNCTION);
            fixRpcFunctionRegistrar.removeFunction(
                    APPLY_BACKUP_FUNCTION);
            fixRpcFunctionRegistrar.removeFunction(
                    SIGNAL_BACKUP_APPLICATION_REDIRECT_FUNCTION);
            fixRpcFunctionRegistrar.removeFunction(
                    DELETE_CACHED_FILES_FUNCTION);

            // Detaching the task's alertable before clearing keeps a late enqueue from waking a
            // task that is being released.
            intRequestQueue.removeCanPollAlertable(isTask.asAlertable());
            intRequestQueue.clear();

            // Releases in one place every reference retained or created in the constructor; peers
            // and services still in the containers are released with their containers.
            References.cleanup(fixRpcFunctionRegistrar);
            References.cleanup(fixDownloadRegistration);
            References.cleanup(fixFileUploadRegistration);
            References.cleanup(fixUserManagement);
            References.cleanup(fixBackendsService);
            References.cleanup(fixWebBackendOptionsProvider);
            References.cleanup(intRequestQueue);
            References.cleanup(intPendingOperations);
            References.cleanup(fixCachingService);
            References.cleanup(intDownloadEventServicesList);
            References.cleanup(intUploadPeers);
            References.cleanup(intConfigurationApplicationPeers);
        }

        /**
         * Arms the queue so that it alerts the task once a request can be polled, which is what
         * leads to runImpl running.
         */
        @Override
        protected void startImpl()
        {
            intRequestQueue.addCanPollAlertable(isTask.asAlertable());
        }

        @Override
        protected void runImpl()
        {
            // When a halt has been requested, haltTask is called; the rest of this method still
            // runs in the same pass.
            if (extHalt) haltTask();

            // Drains the whole queue in one pass; poll returns an empty optional once nothing is
            // left.
            while (true)
            {
                PbOptional<RpcRequest> request = intRequestQueue.poll();

                try
                {
                    // The break sits inside the try so the finally still cleans up the empty
                    // optional that ended the loop.
                    if (!request.isPresent()) break;

                    // Attaches the request's trace anchor beneath this task before dispatch, so
                    // the handler's trace entries are linked to the task.
                    request.get().completeAnchor(isTrs.childAnchorFactory());

                    // Dispatch compares the request's function with each registered constant;
                    // every handler completes the request itself, with a result, an error or a
                    // bad-request answer.
                    if (request.get().getFunction().equals(
                            CONFIGURATION_EXPORT_FUNCTION))
                    {
                        processBackupExportRequest(request.get());
                    }
                    else if (request.get().getFunction().equals(
                            START_BACKUP_UPLOAD_FUNCTION))
                    {
                        processStartBackupUploadRequest(request.get());
                    }
                    else if (request.get().getFunction().equals(
                            SET_BACKUP_UPLOAD_PASSWORD_FUNCTION))
                    {
                        processSetBackupUploadPasswordRequest(request.get());
                    }
                    else if (request.get().getFunction().equals(
                            STOP_BACKUP_UPLOAD_FUNCTION))
                    {
                        processStopBackupUploadRequest(request.get());
                    }
                    else if (request.get().getFunction().equals(
                            GET_BACKUP_UPLOAD_DATA_FUNCTION))
                    {
                        processGetBackupUploadDataRequest(request.get());
                    }
                    else if (request.get().getFunction().equals(
                            APPLY_BACKUP_FUNCTION))
                    {
                        processApplyBackupRequest(request.get());
                    }
                    else if (request.get().getFunction().equals(
                            SIGNAL_BACKUP_APPLICATION_REDIRECT_FUNCTION))
                    {
                        processSignalBackupApplicationRedirectRequest(request.get());
                    }
                    else if (request.get().getFunction().equals(
                            DELETE_CACHED_FILES_FUNCTION))
                    {
                        processDeleteCachedFilesRequest(request.get());
                    }
                    else
                    {
                        // A function not matched above gets a notable trace entry and an internal
                        // server error, so the client still receives an answer.
                        isTrs.setNotable();
                        isTrs.appendFmt(getClass(), "run",
                                "Unexpected request: %s", request.get().getFunction());
                        request.get().completeWithInternalServerError();
                    }
                }
                finally
                {
                    // Drops the polled request reference once its handler returns or throws.
                    References.cleanup(request);
                }
            }

            // The alertable is added again after each drain, as in startImpl, so a request that
            // arrives after this pass wakes the task again.
            intRequestQueue.addCanPollAlertable(isTask.asAlertable());

            // Runs the pending operations collected in intPendingOperations after request handling
            // in each pass.
            intPendingOperations.processAll();

            // Each download event service was given the task's signalable on creation, so its end
            // wakes the task and this loop removes it through the iterator.
            Iterator<ConfigurationBackupDownloadEventService> iterator =
                    intDownloadEventServicesList.iterator();

            while (iterator.hasNext())
            {
                ConfigurationBackupDownloadEventService downloadService = iterator.next();

                if (downloadService.isEnd())
                {
                    iterator.remove();
                }
            }

            // Application peers whose isEnd is true are removed; get returns its own optional
            // reference, which the finally releases for each key.
            for (int identifier : intConfigurationApplicationPeers.keySet())
            {
                PbOptional<ConfigurationBackupApplicationPeer> peer =
                        intConfigurationApplicationPeers.get(identifier);

                try
                {
                    if (!peer.isPresent()) continue;

                    if (peer.get().isEnd())
                    {
                        intConfigurationApplicationPeers.remove(identifier);
                    }
                }
                finally
                {
                    References.cleanup(peer);
                }
            }
        }

        /**
         * Needs Administration ACCESS, plus MediaRecording ACCESS when RECORDINGS is selected. It
         * parses the download options and gathers each selected configuration into a
         * ConfigurationBundle. The bundle is wrapped in a download connection watched by an event
         * service, and the reply gives the file identifier as "downloadIdentifier". A PbException
         * raised while gathering turns into a bad-request answer.
         */
        private void processBackupExportRequest(RpcRequest request)
        {
            PbArguments.checkNotNull(request, "request");
            // lookup yields an optional; User.getPermissions and User.getDisplayName take the
            // optional directly, so both get the optional as it is even when no user was found.
            PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
            PbOptional<String> username = PbOptional.empty();
            // The caller's address is captured up front and passed with the username to the
            // download connection.
            String host = request.getRemoteAddress().toStringShrink();
            ConfigurationBackupDownloadOptions exportOptions;

            try
            {
                Permissions permissions =
                        User.getPermissions(user);
                // The display name is read while the user is still held, because the user
                // reference is released in the finally before it is needed.
                username = User.getDisplayName(user);

                if (!permissions.getAdministration()
                        .includes(AccessPrivilege.ACCESS))
                {
                    isTrs.setNotable();
                    isTrs.appendFmt(
                            getClass(),
                            "processConfigurationExportRequest",
                            "User has no permission to generate configuration" +
                                    " backups. User: %s",
                            User.getDisplayNameTrs(user));

                    request.completeWithError(
                            AnynodefeNoPermissionRpcException
                                    .newInstance(
                                            "No permission" +
                                                    " to generate configuration" +
                                                    " backups."));

                    return;
                }

                // Options are parsed only after the base permission passes, because the recordings
                // check below depends on what was selected.
                exportOptions =
                        ConfigurationBackupDownloadOptions.restore(
                                request.getPayload());

                // Recorded sessions need MediaRecording ACCESS on top of Administration; a
                // selection without RECORDINGS skips this check.
                if (exportOptions.getSelection().getKnownFlags().contains(ConfigurationBackupIncludededDataSelection.RECORDINGS) &&
                        !permissions.getMediaRecording().includes(AccessPrivilege.ACCESS))
                {
                    isTrs.setNotable();
                    isTrs.appendFmt(
                            getClass(),
                            "processConfigurationExportRequest",
                            "User has no permission to export recourded sessions. User: %s",
                            User.getDisplayNameTrs(user));

                    request.completeWithError(
                            AnynodefeNoPermissionRpcException
                                    .newInstance(
                                            "No permission" +
                                                    " to export recorded sessions."));

                    return;
                }
            }
            finally
            {
                // The user is released before any configuration is gathered; only the permissions
                // already checked and the username outlive it.
                References.cleanup(user);
            }

            // The caller's session is refreshed once the permission checks have passed.
            request.sessionOrCreateSession().refresh();

            // The local backend supplies both partitionings and is handed to the download
            // connection; the outer finally releases it on both success and failure.
            Backend<?, ?> backend = fixBackendsService.getLocalBackend();

            try
            {
                ConfigurationBundle.Builder configBackupBuilder =
                        ConfigurationBundle.Builder.newInstance();

                // Each selection flag is tested on its own, so any mix of the three configurations
                // can go in the bundle, including none.
                if (exportOptions.getSelection().getKnownFlags().contains(ConfigurationBackupIncludededDataSelection.ANYNODE_CONFIG))
                {
                    CsConfiguration config = getAnynodeCsConfiguration(backend);
                    configBackupBuilder.setAnynodeConfiguration(config);
                    // The file name inside the bundle comes from the configuration's runtime info;
                    // see generateFileName.
                    configBackupBuilder.setAnynodeFilename(generateFileName(config.getInfo()));
                }

                if (exportOptions.getSelection().getKnownFlags().contains(ConfigurationBackupIncludededDataSelection.MONITOR_CONFIG))
                {
                    CsConfiguration config = getAnynodemonCsConfiguration(backend);
                    configBackupBuilder.setAnynodemonConfiguration(config);
                    configBackupBuilder.setAnynodemonFilename(generateFileName(config.getInfo()));
                }

                if (exportOptions.getSelection().getKnownFlags().contains(ConfigurationBackupIncludededDataSelection.FRONTEND_CONFIG))
                {
                    // The frontend configuration is read through the native library, not through
                    // the backend.
                    CsConfiguration config = getAnynodefeCsConfiguration();
                    configBackupBuilder.setAnynodefeConfiguration(config);
                    configBackupBuilder.setAnynodefeFilename(generateFileName(config.getInfo()));
                }

                // The identifier is taken from the download connection inside the block below and
                // survives the block so it can be returned.
                int fileIdentifier;

                {
                    IdBasedFileDownloadConnection downloadConnection =
                            fixDownloadRegistration.newDownload();

                    try
                    {
                        downloadConnection.completeAnchor(
                                isTrs.childAnchorFactory());

                        fileIdentifier = downloadConnection.getFileIdentifier();

                        // Without a client-supplied filename the download is named
                        // "configBackup.zip".
                        if (exportOptions.getFilename().isPresent())
                        {
                            downloadConnection.setFileName(exportOptions.getFilename().get());
                        }
                        else
                        {
                            downloadConnection.setFileName("configBackup.zip");
                        }

                        // The connection receives the finished bundle, the backend, the caller's
                        // display name or "?" when none was found, and the caller's host.
                        ConfigurationBackupDownloadConnection backupDownloadConnection =
                                ConfigurationBackupDownloadConnection
                                        .newInstance(
                                                isTrs.parentAnchorFactory(),
                                                exportOptions,
                                                configBackupBuilder.build(),
                                                backend,
                                                downloadConnection,
                                                username.orElse("?"),
                                                host);

                        // The nested finally blocks release each local reference in reverse order
                        // of creation, whether or not a later step throws.
                        try
                        {
                            ConfigurationBackupDownloadEventService
                                    backupDownloadEventService =
                                    ConfigurationBackupDownloadEventService
                                            .newInstance(
                                                    request
                                                            .eventTransferSession(),
                                                    backupDownloadConnection,
                                                    fileIdentifier,
                                                    isTrs.parentAnchorFactory());

                            try
                            {
                                // The task's signalable is added first, so that the service's end
                                // wakes runImpl, which then removes it from the list.
                                backupDownloadEventService.addEndSignalable(
                                        isTask.asSignalable());

                                intDownloadEventServicesList.add(
                                        backupDownloadEventService);
                            }
                            finally
                            {
                                References.cleanup(backupDownloadEventService);
                            }
                        }
                        finally
                        {
                            References.cleanup(backupDownloadConnection);
                        }
                    }
                    finally
                    {
                        References.cleanup(downloadConnection);
                    }
                }

                // The reply carries only the identifier; the bundle itself is delivered through
                // the download connection under that identifier.
                PbStore.Builder payload = PbStore.Builder.newInstance();

                payload.setValue("downloadIdentifier", fileIdentifier);

                request.complete(payload.build());
            }
            catch (PbException e)
            {
                // Errors from collecting configuration are traced with their buffer, and the
                // caller gets a bad-request answer.
                isTrs.setNotable();
                isTrs.appendBuffer(
                        getClass(),
                        "processBackupExportRequest",
                        "Error collecting configuration",
                        e,
                        false);
                isTrs.delNotable();

                request.completeWithBadRequest();
            }
            finally
            {
                References.cleanup(backend);
            }
        }

        /**
         * Needs Administration ACCESS and READ_WRITE_ACCESS to configuration mode, monitoring mode
         * and user management. It opens a new upload connection and builds an upload peer capped
         * at MAX_UPLOAD_SIZE. The peer is stored under the connection's file identifier, which the
         * reply returns as "identifier" for the follow-up upload calls.
         */
        private void processStartBackupUploadRequest(RpcRequest request)
        {
            PbArguments.checkNotNull(request, "request");
            PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());

            try
            {
                Permissions permissions =
                        User.getPermissions(user);

                if (!permissions.getAdministration()
                        .includes(AccessPrivilege.ACCESS) ||
                    !permissions.getConfigurationMode()
                        .includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS) ||
                    !permissions.getMonitoringMode()
                            .includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS) ||
                    !permissions.getUserManagement()
                            .includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS))
                {
                    isTrs.setNotable();
                    isTrs.appendFmt(
                            getClass(),
                            "processConfigurationExportRequest",
                            "User has no permission to upload configuration" +
                                    " backups. User: %s",
                            User.getDisplayNameTrs(user));

                    request.completeWithError(
                            AnynodefeNoPermissionRpcException
                                    .newInstance(
                                            "No permission" +
                                                    " to upload configuration" +
                                                    " backups."));

                    return;
                }
            }
            finally
            {
                References.cleanup(user);
            }

            // The session is refreshed only after the four permission checks pass, so a refused
            // caller's session is left as is.
            request.sessionOrCreateSession().refresh();

            IdBasedFileUploadConnection uploadConnection =
                    fixFileUploadRegistration.newUpload();
            PbStore.Builder responseStoreBuilder = PbStore.Builder.newInstance();

            try
            {
                // The peer gets the caching service and backends service, the request's event
                // session and the size cap.
                ConfigurationBackupUploadPeer uploadPeer = ConfigurationBackupUploadPeer
                                .newInstance(
                                    uploadConnection,
                                    fixCachingService,
                                    request.eventTransferSession(),
                                    fixBackendsService,
                                    PbIntUnsigned.valueOf(MAX_UPLOAD_SIZE),
                                    isTrs.parentAnchorFactory());

                // The identifier is written into the reply before the peer is stored; the store is
                // sent only after the peer is in the map.
                responseStoreBuilder.setValue("identifier", uploadConnection.getFileIdentifier());

                try
                {
                    // If put throws, the finally blocks still release both the peer and the upload
                    // connection.
                    intUploadPeers.put(
                            uploadConnection.getFileIdentifier(),
                            uploadPeer);
                }
                finally
                {
                    References.cleanup(uploadPeer);
                }
            }
            finally
            {
                References.cleanup(uploadConnection);
            }

            request.complete(responseStoreBuilder.build());
        }

        /**
         * Needs the same four permissions as START. It reads "identifier" and a Base64 "password"
         * from the payload and decodes the password as UTF-8. The password is then handed to the
         * matching upload peer, and a missing identifier, an empty password or an unknown
         * identifier each get a bad-request answer.
         */
        private void processSetBackupUploadPasswordRequest(RpcRequest request)
        {
            PbArguments.checkNotNull(request, "request");
            PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());

            try
            {
                Permissions permissions =
                        User.getPermissions(user);

                if (!permissions.getAdministration()
                        .includes(AccessPrivilege.ACCESS) ||
                        !permissions.getConfigurationMode()
                                .includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS) ||
                        !permissions.getMonitoringMode()
                                .includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS) ||
                        !permissions.getUserManagement()
                                .includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS))
                {
                    isTrs.setNotable();
                    isTrs.appendFmt(
                            getClass(),
                            "processStartBackupUploadRequest",
                            "User has no permission to upload configuration" +
                                    " backups. User: %s",
                            User.getDisplayNameTrs(user));

                    request.completeWithError(
                            AnynodefeNoPermissionRpcException
                                    .newInstance(
                                            "No permission" +
                                                    " to upload configuration" +
                                                    " backups."));

                    return;
                }
            }
            finally
            {
                References.cleanup(user);
            }

            // Identifiers are ints produced by START_BACKUP_UPLOAD; a missing value is refused
            // before the password is looked at.
            PbOptional<Integer> identifier = request
                    .getPayload()
                    .getValueInt("identifier");

            if (!identifier.isPresent())
            {
                isTrs.setNotable();
                isTrs.append(getClass(), "processStartBackupUploadRequest",
                        "Identifier is missing.");

                request.completeWithBadRequest();

                return;
            }

            String password = "";
            PbOptional<String> passwordBase64 = request.getPayload().getValue("password");

            // A value that fails Base64 parsing is swallowed, leaving the password empty so that
            // the emptiness check below refuses it.
            if (passwordBase64.isPresent())
            {
                try
                {
                    PbBuffer buf = RfcBaseDecode.decodeString_(passwordBase64.get(), RfcBaseEncoding.BASE64);
                    password = PbDeprecatedChars.convertFromUtf8(buf.toByteArray());
                }
                catch (PbParsingException e) {}
            }

            // A missing "password" value, one that does not decode, and one that decodes to no
            // characters all end here as a bad request.
            if (password.isEmpty())
            {
                isTrs.setNotable();
                isTrs.append(getClass(), "processStartBackupUploadRequest",
                        "Password is missing");

                request.completeWithBadRequest();

                return;
            }

            // The peer is looked up only after both inputs pass, and the optional reference is
            // released in the finally on every path.
            PbOptional<ConfigurationBackupUploadPeer> uploadPeer =
                    intUploadPeers.get(identifier.get());

            try
            {
                if (!uploadPeer.isPresent())
                {
                    isTrs.setNotable();
                    isTrs.append(getClass(), "processStartBackupUploadRequest",
                            "Identifier is invalid.");

                    request.completeWithBadRequest();

                    return;
                }

                uploadPeer.get().setPassword(password);
            }
            finally
            {
                References.cleanup(uploadPeer);
            }

            request.complete();
        }

        /**
         * Needs the four upload permissions. It takes "identifier" from the payload and removes
         * the matching upload peer, which drops the map's reference to it. An identifier that is
         * missing or not in the map gets a bad-request answer.
         */
        private void processStopBackupUploadRequest(RpcRequest request)
        {
            PbArguments.checkNotNull(request, "request");
            PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());

            try
            {
                Permissions permissions =
                        User.getPermissions(user);

                if (!permissions.getAdministration()
                        .includes(AccessPrivilege.ACCESS) ||
                        !permissions.getConfigurationMode()
                                .includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS) ||
                        !permissions.getMonitoringMode()
                                .includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS) ||
                        !permissions.getUserManagement()
                                .includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS))
                {
                    isTrs.setNotable();
                    isTrs.appendFmt(
                            getClass(),
                            "processConfigurationExportRequest",
                            "User has no permission to stop configuration" +
                                    " backup uploads. User: %s",
                            User.getDisplayNameTrs(user));

                    request.completeWithError(
                            AnynodefeNoPermissionRpcException
                                    .newInstance(
                                            "No permission" +
                                                    " to stop configuration" +
                                                    " backup uploads."));

                    return;
                }
            }
            finally
            {
                References.cleanup(user);
            }

            request.sessionOrCreateSession().refresh();

            PbOptional<Integer> identifier = request.getPayload().getValueInt("identifier");

            if (!identifier.isPresent())
            {
                isTrs.setNotable();
                isTrs.append(getClass(),
                        "processStopConfigUpload",
                        "Identifier parameter not found.");

                request.completeWithBadRequest();

                return;
            }

            // remove returns false when no peer is stored under the identifier, so a second STOP
            // for the same identifier is refused.
            if (!intUploadPeers.remove(identifier.get()))
            {
                isTrs.setNotable();
                isTrs.appendFmt(getClass(),
                        "processStopConfigUpload",
                        "Invalid identifier. Identifier: %d", identifier.get());

                request.completeWithBadRequest();

                return;
            }

            isTrs.appendFmt(getClass(),
                    "processStopConfigUpload",
                    "Config upload stopped. Identifier: %d", identifier.get());

            request.complete();
        }

        /**
         * Needs the four upload permissions. It looks up the upload peer by "identifier" and
         * replies with the peer's result store under "config". The peer stays in the map, so the
         * call can be repeated until STOP removes it.
         */
        private void processGetBackupUploadDataRequest(RpcRequest request)
        {
            PbArguments.checkNotNull(request, "request");
            PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());

            try
            {
                Permissions permissions =
                        User.getPermissions(user);

                if (!permissions.getAdministration()
                        .includes(AccessPrivilege.ACCESS) ||
                        !permissions.getConfigurationMode()
                                .includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS) ||
                        !permissions.getMonitoringMode()
                                .includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS) ||
                        !permissions.getUserManagement()
                                .includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS))
                {
                    isTrs.setNotable();
                    isTrs.appendFmt(
                            getClass(),
                            "processConfigurationExportRequest",
                            "User has no permission to read uploaded" +
                                    " configuration backups. User: %s",
                            User.getDisplayNameTrs(user));

                    request.completeWithError(
                            AnynodefeNoPermissionRpcException
                                    .newInstance(
                                            "No permission" +
                                                    " to red uploaded configuration" +
                                                    " backups."));

                    return;
                }
            }
            finally
            {
                References.cleanup(user);
            }

            request.sessionOrCreateSession().refresh();

            PbOptional<Integer> identifier = request.getPayload().getValueInt("identifier");

            if (!identifier.isPresent())
            {
                isTrs.setNotable();
                isTrs.append(getClass(),
                        "processGetConfigUploadData",
                        "Identifier parameter not found.");

                request.completeWithBadRequest();

                return;
            }

            PbOptional<ConfigurationBackupUploadPeer> peer = intUploadPeers.get(identifier.get());

            final PbOptional<ConfigurationBackupUploadResult> uploadResult;

            try
            {
                if (!peer.isPresent())
                {
                    isTrs.setNotable();
                    isTrs.appendFmt(getClass(),
                            "processGetConfigUploadData",
                            "Invalid identifier. Identifier: %d", identifier.get());

                    request.completeWithBadRequest();

                    return;
                }

                // The result is copied out while the peer reference is still held; the reply is
                // built after the reference is released.
                uploadResult = peer.get().getUploadResult();
            }
            finally
            {
                References.cleanup(peer);
            }

            isTrs.appendFmt(getClass(),
                    "processGetConfigUploadData",
                    "Backup upload data requested. Identifier: %d", identifier.get());

            PbStore.Builder payloadBuilder = PbStore.Builder.newInstance();

            // An upload without a result yet is answered with an empty store, not an error, so the
            // caller must check for "config".
            if (uploadResult.isPresent())
            {
                payloadBuilder.setStore("config", uploadResult.get().store());
            }

            request.complete(payloadBuilder.build());
        }

        /**
         * Needs the four upload permissions. It parses application options from the payload and
         * creates an application peer with a random identifier, the local backend and the caller's
         * name and host. The peer is stored under its identifier, and the reply returns that
         * identifier as "identifier".
         */
        private void processApplyBackupRequest(RpcRequest request)
        {
            PbArguments.checkNotNull(request, "request");
            PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
            PbOptional<String> username = PbOptional.empty();
            String host = request.getRemoteAddress().toStringShrink();

            try
            {
                Permissions permissions =
                        User.getPermissions(user);
                // The display name is captured before the user is released and later given to the
                // peer, with "?" standing in when none was found.
                username = User.getDisplayName(user);

                if (!permissions.getAdministration()
                        .includes(AccessPrivilege.ACCESS) ||
                        !permissions.getConfigurationMode()
                                .includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS) ||
                        !permissions.getMonitoringMode()
                                .includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS) ||
                        !permissions.getUserManagement()
                                .includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS))
                {
                    isTrs.setNotable();
                    isTrs.appendFmt(
                            getClass(),
                            "processConfigurationExportRequest",
                            "User has no permission to read uploaded" +
                                    " configuration backups. User: %s",
                            User.getDisplayNameTrs(user));

                    request.completeWithError(
                            AnynodefeNoPermissionRpcException
                                    .newInstance(
                                            "No permission" +
                                                    " to red uploaded configuration" +
                                                    " backups."));

                    return;
                }
            }
            finally
            {
                References.cleanup(user);
            }

            request.sessionOrCreateSession().refresh();

            ConfigurationBackupApplicationOptions backupApplicationOptions =
                    ConfigurationBackupApplicationOptions.restore(request.getPayload());

            PbStore.Builder payload = PbStore.Builder.newInstance();

            // The backend is released in the finally after the peer is created.
            Backend<?, ?> backend = fixBackendsService.getLocalBackend();

            try
            {
                ConfigurationBackupApplicationPeer peer =
                        ConfigurationBackupApplicationPeer
                                .newInstance(
                                        fixRandom.nextInt(),
                                        request.eventTransferSession(),
                                        request.getConnectorName(),
                                        fixCachingService,
                                        backend,
                                        fixWebBackendOptionsProvider,
                                        backupApplicationOptions,
                                        username.orElse("?"),
                                        host,
                                        isTrs.parentAnchorFactory());
                // The end signal is wired before the peer is stored, so that the peer's end wakes
                // runImpl, which removes ended peers from intConfigurationApplicationPeers.
                peer.addEndSignalable(isTask.asSignalable());

                try
                {
                    intConfigurationApplicationPeers.put(peer.getIdentifier(), peer);
                    // The reply uses the same identifier as the map key, which the redirect call
                    // must send back.
                    payload.setValueInt("identifier", peer.getIdentifier());
                }
                finally
                {
                    References.cleanup(peer);
                }
            }
            finally
            {
                References.cleanup(backend);
            }

            request.complete(payload.build());
        }

        /**
         * Needs the four upload permissions. It looks up the application peer by "identifier" and
         * calls clientRedirected on it. A missing identifier or an unknown one gets a bad-request
         * answer.
         */
        private void processSignalBackupApplicationRedirectRequest(RpcRequest request)
        {
            PbArguments.checkNotNull(request, "request");
            String method = "processSignalBackupApplicationRedirectRequest";

            PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());

            try
            {
                Permissions permissions =
                        User.getPermissions(user);

                if (!permissions.getAdministration()
                        .includes(AccessPrivilege.ACCESS) ||
                        !permissions.getConfigurationMode()
                                .includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS) ||
                        !permissions.getMonitoringMode()
                                .includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS) ||
                        !permissions.getUserManagement()
                                .includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS))
                {
                    isTrs.setNotable();
                    isTrs.appendFmt(
                            getClass(),
                            method,
                            "User has no permission to signal backup application redirect configuration" +
                                    " backups. User: %s",
                            User.getDisplayNameTrs(user));

                    request.completeWithError(
                            AnynodefeNoPermissionRpcException
                                    .newInstance(
                                            "No permission" +
                                                    " to backup application redirect."));

                    return;
                }
            }
            finally
            {
                References.cleanup(user);
            }

            request.sessionOrCreateSession().refresh();

            PbOptional<Integer> identifier = request
                    .getPayload()
                    .getValueInt("identifier");

            if (!identifier.isPresent())
            {
                isTrs.setNotable();
                isTrs.append(getClass(), method,
                        "Identifier is missing.");

                request.completeWithBadRequest();

                return;
            }

            PbOptional<ConfigurationBackupApplicationPeer> peer =
                    intConfigurationApplicationPeers.get(identifier.get());

            try
            {
                // An unknown identifier, including that of a peer runImpl has already removed
                // after it ended, is answered with a bad request and no trace entry.
                if (!peer.isPresent())
                {
                    request.completeWithBadRequest();

                    return;
                }

                peer.get().clientRedirected();
            }
            finally
            {
                References.cleanup(peer);
            }

            request.complete();
        }

        /**
         * Needs the four upload permissions. It reads a "files" store, restores it as a
         * ResNameList and asks the caching service to delete each named resource. A missing
         * "files" store gets a bad-request answer, and an empty list completes without deleting
         * anything.
         */
        private void processDeleteCachedFilesRequest(RpcRequest request)
        {
            PbArguments.checkNotNull(request, "request");
            String method = "processSignalBackupApplicationRedirectRequest";
            PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());

            try
            {
                Permissions permissions =
                        User.getPermissions(user);

                if (!permissions.getAdministration()
                        .includes(AccessPrivilege.ACCESS) ||
                        !permissions.getConfigurationMode()
                                .includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS) ||
                        !permissions.getMonitoringMode()
                                .includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS) ||
                        !permissions.getUserManagement()
                                .includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS))
                {
                    isTrs.setNotable();
                    isTrs.appendFmt(
                            getClass(),
                            method,
                            "User has no permission to delete cached backup files. User: %s",
                            User.getDisplayNameTrs(user));

                    request.completeWithError(
                            AnynodefeNoPermissionRpcException
                                    .newInstance(
                                            "No permission" +
                                                    " to delete cached backup files."));

                    return;
                }
            }
            finally
            {
                References.cleanup(user);
            }

            request.sessionOrCreateSession().refresh();

            PbOptional<PbStore> fileListStore = request.getPayload().getStore("files");

            if (!fileListStore.isPresent())
            {
                request.completeWithBadRequest();

                return;
            }

            ResNameList fileList = ResNameList.restore(fileListStore.get());

            // Each entry is passed to the caching service as it stands; nothing here checks
            // whether the entry came from an upload.
            for (ResName file : fileList)
            {
                fixCachingService.deleteCachedResource(file);
            }

            request.complete();
        }

        /**
         * Builds generation options from the backend's partitioning with the tracing and both IPC
         * server includes removed, then renders the partitioning data with those options. A
         * missing partitioning throws PbException, which processBackupExportRequest answers with a
         * bad request.
         */
        private CsConfiguration getAnynodeCsConfiguration(Backend<?, ?> backend)
                throws PbException
        {
            PbOptional<AnynodePartitioningSystemData> partitioning =
                    backend.anynodeConfigService().getPartitioning();

            if (!partitioning.isPresent())
            {
                throw PbException.newInstance("anynode partitioning is missing.");
            }

            AnynodeCsConfigurationGenerationOptions.Builder generationOptionsBuilder =
                    partitioning.get().toCsConfigurationGenerationOptions().newBuilder();

            // A fresh set is built rather than removing entries from the builder, so the filter
            // cannot disturb the set being iterated. For example, includes {TRACING, IPC_SERVERS,
            // other} leave only {other}.
            ImmutableSet.Builder<AnynodeCsConfigurationGenerationOptions.Includes> includesBuilder =
                    ImmutableSet.builder();

            // Keep every include except tracing and IPC server settings
            for (AnynodeCsConfigurationGenerationOptions.Includes include : generationOptionsBuilder.getIncludes())
            {
                switch (include)
                {
                    case TRACING:
                    case IPC_SERVERS:
                    case IPC_ACCESS_TOOL_INITIALIZE_IPC_SERVER:
                        break;
                    default:
                        includesBuilder.add(include);
                }
            }

            generationOptionsBuilder.setIncludes(includesBuilder.build());

            CsConfiguration config =
                    partitioning.get().getData().toCsConfiguration(
                            generationOptionsBuilder.build());

            return config;
        }

        /**
         * Same steps as getAnynodeCsConfiguration, applied to the monitor partitioning from
         * anynodemonConfigService, with the same three includes filtered out and the same
         * PbException when the partitioning is absent.
         */
        private CsConfiguration getAnynodemonCsConfiguration(Backend<?, ?> backend)
                throws PbException
        {
            PbOptional<AnynodemonPartitioningSystemData> partitioning =
                    backend.anynodemonConfigService().getPartitioning();

            if (!partitioning.isPresent())
            {
                throw PbException.newInstance("anynode monitur partitioning is missing.");
            }

            AnynodemonCsConfigurationGenerationOptions.Builder generationOptionsBuilder =
                    partitioning.get().toCsConfigurationGenerationOptions().newBuilder();

            ImmutableSet.Builder<AnynodemonCsConfigurationGenerationOptions.Includes> includesBuilder =
                    ImmutableSet.builder();

            // Keep every include except tracing and IPC server settings
            for (AnynodemonCsConfigurationGenerationOptions.Includes include : generationOptionsBuilder.getIncludes())
            {
                switch (include)
                {
                    case TRACING:
                    case IPC_SERVERS:
                    case IPC_ACCESS_TOOL_INITIALIZE_IPC_SERVER:
                        break;
                    default:
                        includesBuilder.add(include);
                }
            }

            generationOptionsBuilder.setIncludes(includesBuilder.build());

            CsConfiguration config =
                    partitioning.get().getData().toCsConfiguration(
                            generationOptionsBuilder.build());

            return config;
        }

        /**
         * csConfigGather returns a long, which LongByReference stores in native memory;
         * csConfigConfig receives a pointer to that value. The returned native store is wrapped,
         * converted into a PbStore, and the wrapper is released in the finally once
         * CsConfiguration has been restored.
         */
        private CsConfiguration getAnynodefeCsConfiguration()
        {
            LongByReference configVersion =
                    new LongByReference(CsJnaLibrary.csConfigGather());
            PbJnaStore jnaConfigStore =
                    PbJnaStore.wrap(CsJnaLibrary.csConfigConfig(configVersion.getPointer()));

            try
            {
                return CsConfiguration.restore(jnaConfigStore.toStore());
            }
            finally
            {
                References.cleanup(jnaConfigStore);
            }
        }

        /**
         * Builds "cs", then "_computer" when a computer name is present. Product and version are
         * added as "_product-version" when both are present, or on their own with a leading "_"
         * each. The timestamp follows with year, month, day, hour, minute and second, and the name
         * ends in ".xzconfig". For example, computer "srv1", product "P" and version "4.2" yield
         * "cs_srv1_P-4-2_" followed by the timestamp. Dots in the version become dashes.
         */
        private String generateFileName(PbOptional<PbRuntimeInfo> info)
        {
            PbArguments.checkNotNull(info, "info");

            StringBuilder filenameBuilder = new StringBuilder("cs");

            // With no runtime info, the name is just "cs", the timestamp and the extension.
            if (info.isPresent())
            {
                PbRuntimeInfo pbRuntimeInfo = info.get();

                if (pbRuntimeInfo.getComputerName().isPresent())
                {
                    filenameBuilder.append("_");
                    filenameBuilder.append(pbRuntimeInfo.getComputerName().get());
                }

                if (pbRuntimeInfo.getProduct().isPresent() &&
                    pbRuntimeInfo.getVersion().isPresent())
                {
                    filenameBuilder.append("_");
                    filenameBuilder.append(pbRuntimeInfo.getProduct().get());
                    filenameBuilder.append("-");
                    filenameBuilder.append(
                            pbRuntimeInfo.getVersion().get().replace('.', '-'));
                }
                else
                {
                    if (pbRuntimeInfo.getProduct().isPresent())
                    {
                        filenameBuilder.append("_");
                        filenameBuilder.append(pbRuntimeInfo.getProduct().get());
                    }

                    if (pbRuntimeInfo.getVersion().isPresent())
                    {
                        filenameBuilder.append("_");
                        filenameBuilder.append(
                                pbRuntimeInfo.getVersion().get().replace('.', '-'));
                    }
                }
            }

            // The current time is read once, so all six fields come from the same instant.
            DateTime dateTime = DateTime.newInstanceNow();
            filenameBuilder.append("_");
            filenameBuilder.append(dateTime.getYear());

            // Each field below the year is zero-padded to two digits: month 3 becomes "03" while
            // minute 42 stays "42". The year is appended unpadded.
            int temp = dateTime.getMonth();
            filenameBuilder.append(temp < 10 ? "0" + temp : temp);
            temp = dateTime.getDay();
            filenameBuilder.append(temp < 10 ? "0" + temp : temp);
            temp = dateTime.getHour();
            filenameBuilder.append(temp < 10 ? "0" + temp : temp);
            temp = dateTime.getMinute();
            filenameBuilder.append(temp < 10 ? "0" + temp : temp);
            temp = dateTime.getSecond();
            filenameBuilder.append(temp < 10 ? "0" + temp : temp);

            filenameBuilder.append(".xzconfig");

            return filenameBuilder.toString();
        }
    }
}
