/*
 * Serves GET /api/backup as an asynchronous task that builds a configuration backup and streams it
 * to the client as a file download. On start, Imp registers a connection queue for the URL, and
 * runImpl drains that queue, turning each matching connection into a GetRequestCoroutine kept in a
 * pending list that is processed again each time the task runs. Each coroutine reads a JSON body
 * into export options and checks the caller's recording permission, the flag combinations and any
 * encryption password. It then gathers the selected configurations and hands them to a
 * ConfigurationBackupDownloadConnection, whose end and error signals wake the task again. On
 * release the URL is removed before the retained services are cleaned up, and once a halt is
 * requested the pending list is processed and asserted empty before the task halts.
 */
package de.galberex.anfe.rest.backup;

import com.google.common.collect.ImmutableSet;
import com.sun.jna.ptr.LongByReference;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.anynode_config.AnynodePartitioningSystemData;
import de.galberex.anfe.anynodemon_config.AnynodemonCsConfigurationGenerationOptions;
import de.galberex.anfe.anynodemon_config.AnynodemonPartitioningSystemData;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.configuration_backup.ConfigurationBackupDownloadConnection;
import de.galberex.anfe.configuration_backup.ConfigurationBackupDownloadOptions;
import de.galberex.anfe.configuration_backup.ConfigurationBackupIncludededDataSelection;
import de.galberex.anfe.configuration_backup.ConfigurationBundle;
import de.galberex.anfe.file_download.FileDownloadConnection;
import de.galberex.anfe.password_policy.PasswordPoliciesService;
import de.galberex.anfe.password_policy.PasswordPolicyDomain;
import de.galberex.anfe.rest.RestApi;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestRequestUtils;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.base.DateTime;
import de.galberex.pb.PbDefaultable;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.usr.UsrUser;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerConnectionQueue;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomain;
import de.galberex.web_server.WebServerRequestDomainSet;
import de.galberex.web_server.WebServerRequestQueueRegistrar;
import de.galberex.xzwo.cs.CsConfiguration;
import de.galberex.xzwo.misc.password.MiscPasswordVerificationFlag;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.pb.PbRuntimeInfo;
import de.galberex.cs.jna.CsJnaLibrary;
import de.galberex.pb.jna.PbJnaStore;

/**
 * Public handle for the service; all of its behavior is in the nested Imp, which is passed to the
 * base template.
 */
public final class BackupWebService extends AsyncHaltTaskTemplate {

    /**
     * Reference-counting sort for the outer handle under the module instance; Imp registers its
     * own separate sort.
     */
    private static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
            .newInstance(AnynodefeModule.INSTANCE, BackupWebService.class);

    /**
     * Creates the Imp and wraps it; the finally block releases this method's own reference to imp
     * on both paths, so it is not leaked if the wrapper constructor throws.
     */
    public static BackupWebService newInstance(
            WebServerRequestQueueRegistrar registrar,
            UserManagement userManagement,
            PasswordPoliciesService passwordPolicies,
            BackendsService backendsService,
            TraceAnchorFactory parentAnchorFactory) {

        BackupWebService.Imp imp = new BackupWebService.Imp(
                registrar,
                userManagement,
                passwordPolicies,
                backendsService,
                parentAnchorFactory);

        try {
            return new BackupWebService(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    private BackupWebService(BackupWebService.Imp imp) {
        super(SORT, imp);
    }

    /**
     * Holds the services it retains for its lifetime, plus the connection queue and pending
     * coroutine list that runImpl works through; requests for the backup URL become
     * GetRequestCoroutine instances that share these fields.
     */
    private static final class Imp extends AsyncHaltTaskTemplate.Imp {

        private static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
                .newInstance(AnynodefeModule.INSTANCE, Imp.class);

        // required permissions
        private static final Permissions GET_PERMISSIONS = Permissions.getApiAccessInstance()
                .newBuilder()
                .setAdministration(AccessPrivilege.ACCESS)
                .build();

        /**
         * Used as the key when adding and removing the request queue, as the suffix that runImpl
         * matches URIs against, and as the operation name passed to error responses.
         */
        private static final String GET = "/api/backup";
        /**
         * Passed to RestRequestCoroutine as the lower and upper bound of the accepted API version
         * range; both bounds are 0.
         */
        private static final int GET_VERSION_MIN = 0;
        private static final int GET_VERSION_MAX = 0;

        /**
         * Each of these is retained in the constructor, given an anchor from this task's parent
         * anchor factory, and released in onReleaseImpl.
         */
        private final WebServerRequestQueueRegistrar fixRegistrar;
        private final UserManagement fixUserManagement;
        private final PasswordPoliciesService fixPasswordPolicies;
        private final BackendsService fixBackendsService;

        /**
         * Coroutines for requests still in progress; every runImpl processes them again, so an
         * unfinished request resumes at the stage it had reached.
         */
        private final PendingNoExceptCoroutineList intPendingNoExceptCoroutineList = PendingNoExceptCoroutineList.newInstance();
        /**
         * Filled by the registrar with connections for GET once startImpl registers it; runImpl
         * polls it until empty.
         */
        private final WebServerConnectionQueue intQueue = WebServerConnectionQueue.newInstance();

        /**
         * Calls super first so that isTrs is available for completing anchors; registrar,
         * userManagement and backendsService are checked for null before any reference is taken.
         */
        private Imp(
                WebServerRequestQueueRegistrar registrar,
                UserManagement userManagement,
                PasswordPoliciesService passwordPolicies,
                BackendsService backendsService,
                TraceAnchorFactory parentAnchorFactory) {

            super(SORT, BackupWebService.class, parentAnchorFactory);
            PbArguments.checkNotNull(registrar, "registrar");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(backendsService, "backendsService");

            // Retaining here gives the field its own reference, which the matching cleanup in
            // onReleaseImpl balances.
            fixRegistrar = References.retain(registrar);
            fixRegistrar.completeAnchor(isTrs.parentAnchorFactory());

            fixUserManagement = References
                    .retain(userManagement);
            fixUserManagement
                    .completeAnchor(isTrs.parentAnchorFactory());

            fixPasswordPolicies = References.retain(passwordPolicies);
            fixPasswordPolicies.completeAnchor(isTrs.parentAnchorFactory());

            fixBackendsService = References
                    .retain(backendsService);
            fixBackendsService.completeAnchor(
                    isTrs.parentAnchorFactory());

        }

        /**
         * Registers the queue for the GET method only, within the REST API request domain, then
         * asks the queue to alert the task when a connection can be polled.
         */
        @Override
        protected void startImpl() {
            super.startImpl();
            isTrs.appendFmt(
                    getClass(),
                    "start",
                    "Adding request handler for URL \"%s\".",
                    GET);
            fixRegistrar.addRequestQueue(
                    GET,
                    ImmutableSet.of(WebServerHttpMethod.GET),
                    WebServerRequestDomainSet.newInstance(new WebServerRequestDomain[] { RestApi.WEB_SERVER_REQUEST_DOMAIN }),
                    intQueue,
                    PbIntUnsigned.valueOf(1_024));
            // runImpl adds the same alertable again after each drain, so the registration is
            // renewed on every cycle.
            intQueue.addCanPollAlertable(isTask.asAlertable());
        }

        /**
         * Removes the URL before the base preparation runs, so no further connections are queued
         * for this service while it is being released.
         */
        @Override
        protected void onReleasePreparationImpl() {
            isTrs.appendFmt(
                    getClass(),
                    "onRelease",
                    "Removing request handler for URL \"%s\".",
                    GET);
            fixRegistrar.removeRequestQueue(GET);
            super.onReleasePreparationImpl();
        }

        /**
         * Releases the queue and the four services retained in the constructor, then lets the base
         * class finish its own release.
         */
        @Override
        protected void onReleaseImpl() {
            References.cleanup(intQueue);
            References.cleanup(fixRegistrar);
            References.cleanup(fixUserManagement);
            References.cleanup(fixPasswordPolicies);
            References.cleanup(fixBackendsService);
            super.onReleaseImpl();
        }

        @Override
        public void runImpl() {

            /*
             * Fetch and handle pending requests and check if the request completed
             * immediately.
             */
            for (;;) {
                // An empty result ends the loop; connOpt is cleaned up in the finally block on
                // every pass, including the empty one that breaks out.
                PbOptional<WebServerConnection> connOpt = intQueue.poll();
                try {
                    if (!connOpt.isPresent()) {
                        break;
                    }

                    String uri = connOpt.get().getUri();

                    // A URI that ends with the backup path gets a coroutine; any other URI that
                    // reaches this queue is answered at once as an unimplemented function.
                    if (uri.endsWith(GET)) {
                        intPendingNoExceptCoroutineList.add(new GetRequestCoroutine(connOpt.get()));
                    } else {
                        RestResponseUtils.completeWithUnimplementedFunction(
                                connOpt.get(),
                                isTrs,
                                getClass(),
                                "runImpl",
                                uri);
                    }

                } finally {
                    References.cleanup(connOpt);
                }
            }

            // Re-arms the wake-up after the queue has been drained, so connections that arrive
            // later run this method again.
            intQueue.addCanPollAlertable(isTask.asAlertable());

            // While not halting, each pending coroutine gets one more processing step; once a halt
            // is requested, the list is processed and asserted empty before haltTask is called.
            if (!extHalt) {
                intPendingNoExceptCoroutineList.processAll();
            } else {
                intPendingNoExceptCoroutineList.processAllAndAssertEmpty();
                haltTask();
            }
        }

        /**
         * Works in three stages: receive the JSON body, validate the options and start the
         * download, then wait for the download to end. Each stage stores its result in a field
         * that stays null until that stage has finished. processRequestImpl is re-entered on each
         * wake and skips the finished stages. Every path that completes the connection ends with
         * setResult.
         */
        private final class GetRequestCoroutine extends RestRequestCoroutine {

            /**
             * Created on the first call and reused while the body is arriving;
             * intReceivedJsonObject becomes non-null once the body is complete, and
             * intBackupDownloadConnection once a download has been started.
             */
            private RestRequestUtils.ReceiveJsonObjectCoroutine intReceiveJsonObjectRoutine;
            private JsonObject intReceivedJsonObject;
            private ConfigurationBackupDownloadConnection intBackupDownloadConnection;

            /**
             * Passes the operation, user management and the required administration ACCESS
             * permission, so the base class can apply its own permission and version checks.
             */
            GetRequestCoroutine(WebServerConnection webServerConnection) {
                super(
                        webServerConnection,
                        isTrs,
                        GET,
                        fixUserManagement,
                        GET_PERMISSIONS,
                        GET_VERSION_MIN,
                        GET_VERSION_MAX);

            }

            /**
             * Reports the enclosing task's halt flag to the base coroutine.
             */
            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            /**
             * A return without setResult means the request is not finished and the method will be
             * called again on a later wake.
             */
            @Override
            protected void processRequestImpl() throws PbException {
                String trsMethod = "processRequestImpl";
                String trsOperation = GET;

                // Wired to the task's signalable and alertable, so the task is woken while body
                // data is still arriving; intHalt is passed so receiving can react to a halt.
                if (intReceiveJsonObjectRoutine == null) {
                    intReceiveJsonObjectRoutine = RestRequestUtils.ReceiveJsonObjectCoroutine.newInstance(
                            isTrs,
                            trsMethod,
                            isTask.asSignalable(),
                            isTask.asAlertable(),
                            fixConnection,
                            PbDefaultable.getDefault(),
                            intHalt);
                }

                if (intReceivedJsonObject == null) {
                    // False means the body is still incomplete; return and resume in this same
                    // step on the next wake.
                    if (!intReceiveJsonObjectRoutine.process()) {
                        return;
                    }

                    intReceivedJsonObject = intReceiveJsonObjectRoutine.getResult();
                }

                // This block runs at most once: it either completes the connection early with
                // setResult or leaves a started download in intBackupDownloadConnection.
                if (intBackupDownloadConnection == null) {
                    ConfigurationBackupDownloadOptions exportOptions = ConfigurationBackupDownloadOptionsRest
                            .fromJson(intReceivedJsonObject);

                    // usrUser is released right after the lookup; the looked-up user is released
                    // in the finally block further down, after its permissions and name have been
                    // read.
                    PbOptional<UsrUser> usrUser = fixConnection.getInitiatingUser();
                    PbOptional<User> user;
                    try {
                        user = fixUserManagement.lookup(usrUser);
                    } finally {
                        References.cleanup(usrUser);
                    }

                    // Stays empty unless the display name is read below; the empty value is then
                    // passed to password verification, and "?" is passed to the download
                    // connection.
                    PbOptional<String> userName = PbOptional.empty();
                    // The remote address of the request, passed to the download connection
                    // together with the user name.
                    String endpoint = fixConnection.getRequestRemoteAddress().toStringShrink();

                    PbFlagSet<ConfigurationBackupIncludededDataSelection> selection = exportOptions.getSelection();

                    try {
                        // For example, a selection containing RECORDINGS from a user whose media
                        // recording privilege does not include ACCESS produces a notable trace
                        // entry and an access-denied response, and the request ends.
                        Permissions permissions = User.getPermissions(user);
                        userName = User.getDisplayName(user);

                        /*
                         * Check if the user is permitted to export recorded sessions.
                         */
                        if (exportOptions.getSelection().getKnownFlags().contains(
                                ConfigurationBackupIncludededDataSelection.RECORDINGS)
                                && !permissions.getMediaRecording()
                                        .includes(AccessPrivilege.ACCESS)) {
                            isTrs.setNotable();
                            isTrs.appendFmt(
                                    getClass(),
                                    "processConfigurationExportRequest",
                                    "User has no permission to export recorded sessions. User: %s",
                                    User.getDisplayNameTrs(user));
                            isTrs.delNotable();

                            RestResponseUtils.completeWithAccessDenied(
                                    fixConnection,
                                    isTrs,
                                    getClass(),
                                    trsMethod,
                                    GET);

                            setResult();
                            return;
                        }

                    } finally {
                        // Runs on every path, including the early return after access is denied.
                        References.cleanup(user);
                    }

                    // MEDIA_FILES or HTTP_SERVER_FILES require ANYNODE_CONFIG: a selection of just
                    // MEDIA_FILES is rejected as a bad parameter, while ANYNODE_CONFIG plus
                    // MEDIA_FILES passes.
                    if (!selection.getKnownFlags().contains(
                            ConfigurationBackupIncludededDataSelection.ANYNODE_CONFIG)
                            && (selection.getKnownFlags().contains(
                                    ConfigurationBackupIncludededDataSelection.MEDIA_FILES)
                                    || selection.getKnownFlags().contains(
                                            ConfigurationBackupIncludededDataSelection.HTTP_SERVER_FILES))) {

                        RestResponseUtils.completeWithBadParameter(
                                fixConnection,
                                isTrs,
                                getClass(),
                                trsMethod,
                                trsOperation,
                                "Audio files or static HTTP server resources need to be exported together with the anynode configuration.");

                        setResult();
                        return;
                    }

                    // The same dependency for the monitor: CALL_HISTORY or EVENT_LOG are accepted
                    // only when MONITOR_CONFIG is also selected.
                    if (!selection.getKnownFlags().contains(
                            ConfigurationBackupIncludededDataSelection.MONITOR_CONFIG) &&
                            (selection.getKnownFlags().contains(
                                    ConfigurationBackupIncludededDataSelection.CALL_HISTORY)
                                    || selection.getKnownFlags().contains(
                                            ConfigurationBackupIncludededDataSelection.EVENT_LOG))) {

                        RestResponseUtils.completeWithBadParameter(
                                fixConnection,
                                isTrs,
                                getClass(),
                                trsMethod,
                                trsOperation,
                                "The call history or event log need to be exported together "
                                        + "with the anynode monitor configuration.");

                        setResult();
                        return;
                    }

                    // With encryption requested, a password must be present and must satisfy the
                    // user-management password policy; verification fails if it returns any flag
                    // at all, and an empty flag set counts as a pass.
                    if (exportOptions.isEncryptData()) {
                        if (!exportOptions.getPassword().isPresent()) {
                            RestResponseUtils.completeWithClientError(
                                    fixConnection,
                                    isTrs,
                                    getClass(),
                                    trsMethod,
                                    GET,
                                    PbException.newInstance(
                                            "Declaring a password is mandatory if encryption is requested."));

                            setResult();
                            return;
                        }

                        // Checked against the USER_MANAGEMENT policy, with the requesting user's
                        // name passed along with the password.
                        PbFlagSet<MiscPasswordVerificationFlag> verificationFlags = fixPasswordPolicies
                                .verify(
                                        fixPasswordPolicies.getPolicy(
                                                PasswordPolicyDomain.USER_MANAGEMENT),
                                        userName,
                                        exportOptions.getPassword().get());

                        if (!verificationFlags.isEmpty()) {
                            RestResponseUtils.completeWithClientError(
                                    fixConnection,
                                    isTrs,
                                    getClass(),
                                    trsMethod,
                                    GET,
                                    PbException.newInstance(
                                            "The password doesn't match the password policy."));

                            setResult();
                            return;
                        }
                    }

                    // Get local backend
                    Backend<?, ?> backend = fixBackendsService.getLocalBackend();

                    /*
                     * Fetch the data depending on selected flags.
                     */
                    try {
                        // Adds only the configurations whose flags are selected, each with a file
                        // name built from its runtime info; a selection without any configuration
                        // flag builds an empty bundle.
                        ConfigurationBundle.Builder configBackupBuilder = ConfigurationBundle.Builder.newInstance();

                        if (exportOptions.getSelection().getKnownFlags().contains(
                                ConfigurationBackupIncludededDataSelection.ANYNODE_CONFIG)) {
                            // Throws PbException when the backend has no partitioning; the catch
                            // below turns that into a server error.
                            CsConfiguration config = getAnynodeCsConfiguration(backend);
                            configBackupBuilder.setAnynodeConfiguration(config);
                            configBackupBuilder.setAnynodeFilename(generateFileName(config.getInfo()));
                        }

                        if (exportOptions.getSelection().getKnownFlags().contains(
                                ConfigurationBackupIncludededDataSelection.MONITOR_CONFIG)) {
                            CsConfiguration config = getAnynodemonCsConfiguration(backend);
                            configBackupBuilder.setAnynodemonConfiguration(config);
                            configBackupBuilder.setAnynodemonFilename(generateFileName(config.getInfo()));
                        }

                        if (exportOptions.getSelection().getKnownFlags().contains(
                                ConfigurationBackupIncludededDataSelection.FRONTEND_CONFIG)) {
                            // Unlike the other two, the frontend configuration is read through the
                            // native library instead of from the backend.
                            CsConfiguration config = getAnynodefeCsConfiguration();
                            configBackupBuilder.setAnynodefeConfiguration(config);
                            configBackupBuilder.setAnynodefeFilename(generateFileName(config.getInfo()));
                        }

                        // Wraps the same web server connection; the local reference is released in
                        // the finally block after it has been handed to the backup download
                        // connection.
                        FileDownloadConnection downloadConnection = FileDownloadConnection.newInstance(
                                fixConnection,
                                isTrs.parentAnchorFactory());

                        try {
                            // Uses the client's file name if one was given, otherwise
                            // configBackup.zip.
                            if (exportOptions.getFilename().isPresent()) {
                                downloadConnection.setFileName(exportOptions.getFilename().get());
                            } else {
                                downloadConnection.setFileName("configBackup.zip");
                            }

                            // Receives the built bundle, the options, the backend, the user name
                            // ("?" when none was found) and the remote endpoint.
                            intBackupDownloadConnection = ConfigurationBackupDownloadConnection.newInstance(
                                    isTrs.parentAnchorFactory(),
                                    exportOptions,
                                    configBackupBuilder.build(),
                                    backend,
                                    downloadConnection,
                                    userName.orElse("?"),
                                    endpoint);

                            // Both the end and the error signal wake the task, so runImpl
                            // re-enters this coroutine when the download finishes either way.
                            intBackupDownloadConnection.addEndSignalable(isTask.asSignalable());
                            intBackupDownloadConnection.addErrorSignalable(isTask.asSignalable());

                            // Status 200 is set only after the download connection has been
                            // created, so failures before this point can still send error
                            // responses.
                            fixConnection.setResponseStatus(200);
                        } finally {
                            References.cleanup(downloadConnection);
                        }
                    } catch (PbException ex) {
                        // Any PbException from gathering configurations or setting up the download
                        // is traced as notable and answered with a server error that has an empty
                        // message.
                        isTrs.setNotable();
                        isTrs.appendBuffer(
                                getClass(),
                                "processBackupExportRequest",
                                "Error collecting configuration",
                                ex,
                                false);
                        isTrs.delNotable();

                        RestResponseUtils.completeWithServerError(
                                fixConnection,
                                isTrs,
                                getClass(),
                                trsMethod,
                                trsOperation,
                                "");

                        setResult();
                        return;
                    } finally {
                        // The local backend reference is released on every path, including after
                        // it has been passed to the download connection.
                        References.cleanup(backend);
                    }
                }

                // Third stage: keep returning until the download reports its end.
                if (!intBackupDownloadConnection.isEnd()) {
                    return;
                }

                // An error sends a server error response; in both cases setResult then finishes
                // the request.
                if (intBackupDownloadConnection.isError()) {
                    RestResponseUtils.completeWithServerError(
                            fixConnection,
                            isTrs,
                            getClass(),
                            trsMethod,
                            trsOperation,
                            PbException.newInstance("Error while downloading the file."));
                }

                setResult();
            }

            /**
             * The download connection may be null if the request ended before the second stage
             * finished, hence the nullable cleanup before the base release.
             */
            @Override
            protected boolean releaseRequestImpl() {
                References.cleanupNullable(intBackupDownloadConnection);

                return super.releaseRequestImpl();
            }
        }

        /**
         * Starts from the generation options of the backend's partitioning and drops the TRACING,
         * IPC_SERVERS and IPC_ACCESS_TOOL_INITIALIZE_IPC_SERVER includes. It keeps every other
         * include and generates the configuration from the partition data with those options.
         * Throws PbException when the backend has no partitioning.
         */
        private CsConfiguration getAnynodeCsConfiguration(Backend<?, ?> backend) throws PbException {
            /*
             * Configure anynode config generation.
             */
            PbOptional<AnynodePartitioningSystemData> anynodePartitioning = backend.anynodeConfigService()
                    .getPartitioning();

            if (!anynodePartitioning.isPresent()) {
                throw PbException.newInstance("anynode partitioning is missing.");
            }

            AnynodeCsConfigurationGenerationOptions.Builder generationOptionsBuilder = anynodePartitioning.get()
                    .toCsConfigurationGenerationOptions().newBuilder();

            ImmutableSet.Builder<AnynodeCsConfigurationGenerationOptions.Includes> includesBuilder = ImmutableSet
                    .builder();

            // Leave out tracing and IPC server includes.
            for (AnynodeCsConfigurationGenerationOptions.Includes thisInclude : generationOptionsBuilder.getIncludes()) {
                // The three listed cases continue without adding anything; for example, includes
                // {TRACING, X} become {X}.
                switch (thisInclude) {
                    case TRACING:
                    case IPC_SERVERS:
                    case IPC_ACCESS_TOOL_INITIALIZE_IPC_SERVER:
                        continue;
                    default:
                        includesBuilder.add(thisInclude);
                }
            }
            generationOptionsBuilder.setIncludes(includesBuilder.build());

            CsConfiguration config = anynodePartitioning.get().getData().toCsConfiguration(
                    generationOptionsBuilder.build());
            return config;
        }

        /**
         * Same steps as getAnynodeCsConfiguration, applied to the monitor partitioning of the
         * backend and its own Includes type.
         */
        private CsConfiguration getAnynodemonCsConfiguration(Backend<?, ?> backend) throws PbException {

            /*
             * Configure anynode monitor config generation.
             */
            PbOptional<AnynodemonPartitioningSystemData> anynodemonPartitioning = backend.anynodemonConfigService()
                    .getPartitioning();

            if (!anynodemonPartitioning.isPresent()) {
                throw PbException.newInstance("anynode monitur partitioning is missing.");
            }

            AnynodemonCsConfigurationGenerationOptions.Builder generationOptionsBuilder = anynodemonPartitioning.get()
                    .toCsConfigurationGenerationOptions().newBuilder();

            ImmutableSet.Builder<AnynodemonCsConfigurationGenerationOptions.Includes> includesBuilder = ImmutableSet
                    .builder();

            // Leave out tracing and IPC server includes.
            for (AnynodemonCsConfigurationGenerationOptions.Includes thisInclude : generationOptionsBuilder
                    .getIncludes()) {
                // The excluded cases are the same three as for the main configuration; every other
                // include is kept.
                switch (thisInclude) {
                    case TRACING:
                    case IPC_SERVERS:
                    case IPC_ACCESS_TOOL_INITIALIZE_IPC_SERVER:
                        continue;
                    default:
                        includesBuilder.add(thisInclude);
                }
            }
            generationOptionsBuilder.setIncludes(includesBuilder.build());

            CsConfiguration config = anynodemonPartitioning.get().getData().toCsConfiguration(
                    generationOptionsBuilder.build());
            return config;
        }

        /**
         * The value returned by csConfigGather is boxed in a LongByReference so that its pointer
         * can be passed to csConfigConfig. The returned native store is wrapped, restored into a
         * CsConfiguration, and the wrapper is released in finally even if restoring throws.
         */
        private CsConfiguration getAnynodefeCsConfiguration() {
            LongByReference configVersion = new LongByReference(CsJnaLibrary.csConfigGather());
            PbJnaStore jnaConfigStore = PbJnaStore.wrap(CsJnaLibrary.csConfigConfig(configVersion.getPointer()));
            try {
                return CsConfiguration.restore(jnaConfigStore.toStore());
            } finally {
                References.cleanup(jnaConfigStore);
            }

        }

        /**
         * Builds "cs", then "_" and the computer name when present, then the product and version,
         * then "_" and a timestamp, and finally ".xzconfig". For example, computer "pc", product
         * "srv" and version "1.2" give "cs_pc_srv-1-2_" followed by the timestamp digits and the
         * extension.
         */
        private String generateFileName(PbOptional<PbRuntimeInfo> info) {
            PbArguments.checkNotNull(info, "info");

            StringBuilder filenameBuilder = new StringBuilder("cs");

            if (info.isPresent()) {
                PbRuntimeInfo anInfo = info.get();
                if (anInfo.getComputerName().isPresent()) {
                    filenameBuilder.append("_");
                    filenameBuilder.append(anInfo.getComputerName().get());
                }

                // When both are present they form one part joined by "-"; otherwise whichever one
                // is present gets its own "_" prefix. Dots in the version become "-" in both
                // cases.
                if (anInfo.getProduct().isPresent() && anInfo.getVersion().isPresent()) {
                    filenameBuilder.append("_");
                    filenameBuilder.append(anInfo.getProduct().get());
                    filenameBuilder.append("-");
                    filenameBuilder.append(anInfo.getVersion().get().replace('.', '-'));
                } else {
                    if (anInfo.getProduct().isPresent()) {
                        filenameBuilder.append("_");
                        filenameBuilder.append(anInfo.getProduct().get());
                    }
                    if (anInfo.getVersion().isPresent()) {
                        filenameBuilder.append("_");
                        filenameBuilder.append(anInfo.getVersion().get().replace('.', '-'));
                    }
                }
            }

            // Uses the current time when the name is built, so two calls a second apart give
            // different names.
            DateTime dateTime = DateTime.newInstanceNow();
            filenameBuilder.append("_");
            // The year is appended unpadded; the month, day, hour, minute and second below are
            // each padded to two digits with no separators, so month 3 becomes "03" and minute 45
            // stays "45".
            filenameBuilder.append(dateTime.getYear());
            int temp = dateTime.getMonth();
            // Only values below 10 get a leading zero; the conditional mixes a String and an int,
            // and both are appended as text.
            filenameBuilder.append(temp < 10 ? "0" + temp : temp);
            temp = dateTime.getDay();
            filenameBuilder.append(temp < 10 ? "0" + temp : temp);
            temp = dateTime.getHour();
            filenameBuilder.append(temp < 10 ? "0" + temp : temp);
            temp = dateTime.getMinute();
            filenameBuilder.append(temp < 10 ? "0" + temp : temp);
            temp = dateTime.getSecond();
            filenameBuilder.append(temp < 10 ? "0" + temp : temp);

            // The extension is appended after the timestamp regardless of which runtime info
            // fields were present.
            filenameBuilder.append(".xzconfig");

            return filenameBuilder.toString();
        }

    }

}
