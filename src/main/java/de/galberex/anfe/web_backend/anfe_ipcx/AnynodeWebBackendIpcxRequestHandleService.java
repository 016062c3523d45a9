/*
 * Accepts IPCX requests that change web server connectors, passwords, users and roles, set up and
 * control hot standby objects, change tracing options, download trace files and create
 * configuration backups, and answers each through the request object. Every public method takes
 * the outer lock, checks that the service has not been released and forwards to the private Imp.
 * Imp queues one coroutine per request in a pending list and at once processes the whole list on
 * the caller's thread. A coroutine that must wait on a future registers the task as signalable and
 * returns; the next run processes the list again, and the coroutine resumes from state kept in its
 * own fields. All coroutines share the Imp's retained services and a single random exclusive
 * access token, and a coroutine ends by setting its result, normally after putting a response or
 * an error on the request.
 */
package de.galberex.anfe.web_backend.anfe_ipcx;

import de.galberex.anfe.AnfeModule;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.AnynodefeBackendName;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend.LocalBackend;
import de.galberex.anfe.backend.anynode.object_table_status.AnynodeHotStandbyStatusIpcProxy;
import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.hot_standby.HotStandby;
import de.galberex.anfe.config.hot_standby.HotStandbyHandOverResult;
import de.galberex.anfe.config.hot_standby.HotStandbyMainOptions;
import de.galberex.anfe.config.hot_standby.HotStandbyOptions;
import de.galberex.anfe.config.hot_standby.HotStandbyRecoverResult;
import de.galberex.anfe.config.hot_standby.HotStandbyStandbyOptions;
import de.galberex.anfe.config.interprocess_communication.access.InterprocessCommunicationAccessProbeResult;
import de.galberex.anfe.config.interprocess_communication.client.InterprocessCommunicationClient;
import de.galberex.anfe.config.interprocess_communication.client.InterprocessCommunicationClientOptions;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_controller.NetworkControllerOptions;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.anfe.config.resource_access_file_upload_and_download.ResNameUtils;
import de.galberex.anfe.config.tracing.TracingFileOptions;
import de.galberex.anfe.config.tracing.TracingOptions;
import de.galberex.anfe.config.tracing.TracingOptionsSystemData;
import de.galberex.anfe.config.tracing.TracingSplitOptions;
import de.galberex.anfe.config.tracing.rest.TracingOptionsRest;
import de.galberex.anfe.configuration_backup.ConfigurationBackupDownloadOptions;
import de.galberex.anfe.configuration_backup.ConfigurationBundle;
import de.galberex.anfe.frontend.Resource.ResourceJnaUtils;
import de.galberex.anfe.rest.RestOriginator;
import de.galberex.anfe.rest.hot_standby.AddHotStandbyMode;
import de.galberex.anfe.rest.hot_standby.HotStandbyHandOverResultRest;
import de.galberex.anfe.rest.hot_standby.HotStandbyOptionsRest;
import de.galberex.anfe.rest.hot_standby.HotStandbyRecoverResultRest;
import de.galberex.anfe.rest.roles.RoleOptionsRest;
import de.galberex.anfe.rest.users.CustomUserOptionsRest;
import de.galberex.anfe.rest.users.add_user_tools.UserTemplate;
import de.galberex.anfe.rest.users.add_user_tools.UserTemplateRest;
import de.galberex.anfe.rest.webserver_connectors.WebApplicationServerConnectorTableRest;
import de.galberex.anfe.tracing.AnynodefeTracingService;
import de.galberex.anfe.tracing.AnynodefeTracingServiceOptions;
import de.galberex.anfe.tracing.TracingTarget;
import de.galberex.anfe.user_management.CustomUser;
import de.galberex.anfe.user_management.CustomUserAccount;
import de.galberex.anfe.user_management.CustomUserId;
import de.galberex.anfe.user_management.CustomUserIdConflictException;
import de.galberex.anfe.user_management.CustomUserIdNotFoundException;
import de.galberex.anfe.user_management.CustomUserOptions;
import de.galberex.anfe.user_management.CustomUsers;
import de.galberex.anfe.user_management.InsufficientPermissionsException;
import de.galberex.anfe.user_management.NoLocalAccountException;
import de.galberex.anfe.user_management.ObsoletePasswordUsedException;
import de.galberex.anfe.user_management.PasswordChange;
import de.galberex.anfe.user_management.PasswordPolicyVerificationException;
import de.galberex.anfe.user_management.PasswordUnchangeableByLoginPolicyException;
import de.galberex.anfe.user_management.PasswordVerificationException;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.RoleIdConflictException;
import de.galberex.anfe.user_management.RoleOptions;
import de.galberex.anfe.user_management.Roles;
import de.galberex.anfe.user_management.SuperUser;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserDisabledOrBlockedException;
import de.galberex.anfe.user_management.UserException;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.anfe.web_application_server.WebApplicationServerConnector;
import de.galberex.anfe.web_application_server.WebApplicationServerConnectorTable;
import de.galberex.anfe.web_application_server.WebApplicationServerOptions;
import de.galberex.anfe.web_backend.WebBackendOptions;
import de.galberex.anfe.web_backend.WebBackendOptionsProvider;
import de.galberex.anfe_ipcx.AnfeIpcxDateTimeFormat;
import de.galberex.anfe_ipcx.hot_standby.AnfeIpcxAddHotStandbyResponseData;
import de.galberex.anfe_ipcx.hot_standby.AnfeIpcxHotStandbyOptions;
import de.galberex.anfe_ipcx.tracing.AnfeIpcxTracingOptions;
import de.galberex.anfe_ipcx.tracing.AnfeIpcxTracingTarget;
import de.galberex.anfe_ipcx.users.AnfeIpcxUserTemplate;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.ipc.access.IpcAccessData;
import de.galberex.xzwo.ipc.access.IpcAccessProbeResult;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxBufferProducerReceiveStream;
import de.galberex.ipcx.IpcxBufferQueue;
import de.galberex.ipcx.IpcxChannelProperties;
import de.galberex.ipcx.IpcxInternalServerException;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.ipcx_rest.IpcxRestChannelProperties;
import de.galberex.ipcx_ws.IpcxWsChannelProperties;
import de.galberex.pb.PbArguments;
import de.galberex.base.ConstFutureResult;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbException;
import de.galberex.pb.PbExpected;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIdentifierSet;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOptional;
import de.galberex.base.Overwrite;
import de.galberex.base.Pair;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.pb.PbRestorationException;
import de.galberex.base.Revision;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.PbUnreachableCodeError;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.pb.rc.PbRcOptional;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.res.ResDirectory;
import de.galberex.xzwo.res.ResDirectoryEntry;
import de.galberex.xzwo.res.ResDirectoryEntryMap;
import de.galberex.xzwo.res.ResNameComponent;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trio.TrioFlag;
import de.galberex.usr.UsrUser;
import de.galberex.web_server.WebServerConnectorTlsOptions;
import de.galberex.web_server.WebServerConnectorType;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorEventlogEventIdentifier;
import de.galberex.xzwo.anm_monitor.eventlog.AnynodeMonitorWriteEventLogRequestData;
import de.galberex.xzwo_system.ExclusiveAccessPriority;
import de.galberex.xzwo_system.ExclusiveAccessToken;
import de.galberex.xzwo_system.PbIdentifierSystemData;
import de.galberex.xzwo_system.XzwoSystemSession;

import java.util.Map;

public final class AnynodeWebBackendIpcxRequestHandleService
        extends
            SyncHaltTaskTemplate {

    /**
     * Shared sort handed both to the outer object's base constructor and to Imp's base
     * constructor, so both halves of the service are registered under the same reference-counted
     * kind for this module.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
            .newInstance(AnfeModule.INSTANCE, AnynodeWebBackendIpcxRequestHandleService.class);

    /**
     * Builds the Imp from the five collaborators and wraps it in the outer object. The finally
     * block drops this method's own reference to the Imp whether the constructor returns or
     * throws, so after a successful call the Imp is held through the outer object's base class.
     * Imp retains the four services it keeps itself; the anchor factory is only passed on to Imp's
     * base constructor.
     */
    public static AnynodeWebBackendIpcxRequestHandleService newInstance(
            BackendsService backendsService,
            UserManagement userManagement,
            AnynodefeTracingService anynodefeTracingService,
            WebBackendOptionsProvider webBackendOptionsProvider,
            TraceAnchorFactory anchorFactory) {
        Imp imp = new Imp(
                backendsService,
                userManagement,
                anynodefeTracingService,
                webBackendOptionsProvider,
                anchorFactory);
        try {
            return new AnynodeWebBackendIpcxRequestHandleService(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    /**
     * Private so that instances come only from newInstance, which always passes an Imp to the base
     * class; the cast in imp() depends on that.
     */
    private AnynodeWebBackendIpcxRequestHandleService(Imp imp) {
        super(SORT, imp);
    }

    // ------------------------------------------------------

    public void handleSetWebserverConnectorsRequest(
            IpcxRequest request,
            WebApplicationServerConnectorTable receivedConnectorTable) {
        // Every public entry point has this shape: lock the outer monitor, check that the service
        // is not released, then hand the request and its decoded arguments to Imp. Nothing is
        // answered here. The reply is set later by the coroutine Imp queues, possibly on a later
        // pass of the task, and the received table replaces the stored connector table as a whole.
        synchronized (isMonitor) {
            checkReleased();
            imp().handleSetWebserverConnectorsRequest(
                    request,
                    receivedConnectorTable);
        }
    }

    /**
     * Adds one connector to the stored table. Validation and persistence happen in the coroutine,
     * so an HTTPS connector without key and certificate is rejected through the request's error
     * response, not by an exception from this call.
     */
    public void handleAddWebserverConnectorsRequest(
            IpcxRequest request,
            WebApplicationServerConnector receivedConnector) {
        synchronized (isMonitor) {
            checkReleased();
            imp().handleAddWebserverConnectorsRequest(
                    request,
                    receivedConnector);
        }
    }

    /**
     * Removes the connector whose key equals the given identifier. An unknown identifier is
     * answered with a bad-request error by the coroutine, not rejected here.
     */
    public void handleRemoveWebserverConnectorsRequest(
            IpcxRequest request,
            PbIdentifier receivedIdentifier) {
        synchronized (isMonitor) {
            checkReleased();
            imp().handleRemoveWebserverConnectorsRequest(
                    request,
                    receivedIdentifier);
        }
    }

    /**
     * Takes only the request: target user, old and new password and the optional password-change
     * mode are all read from the request parameters inside the coroutine.
     */
    public void handleChangePassword(
            IpcxRequest request) {
        synchronized (isMonitor) {
            checkReleased();
            imp().handleChangePassword(request);
        }
    }

    /**
     * The new user's data is read from the request payload by the coroutine, so a malformed
     * payload becomes a bad-request response rather than an exception thrown to the caller.
     */
    public void handleAddUser(
            IpcxRequest request) {
        synchronized (isMonitor) {
            checkReleased();
            imp().handleAddUser(request);
        }
    }

    /**
     * The user to remove is named by the request's "user" parameter; the coroutine matches it
     * against custom user ids and local user names.
     */
    public void handleRemoveUser(
            IpcxRequest request) {
        synchronized (isMonitor) {
            checkReleased();
            imp().handleRemoveUser(request);
        }
    }

    /**
     * Argument order here is options first, request second, while Imp's coroutine constructor
     * takes them the other way round. Null for either argument is rejected by that constructor.
     */
    public void handleAddRole(
            RoleOptions newRoleOptions, IpcxRequest request) {
        synchronized (isMonitor) {
            checkReleased();
            imp().handleAddRole(newRoleOptions, request);
        }
    }

    /**
     * The mode decides which hot standby objects the coroutine writes into the backend's
     * configuration working copy: main-system objects with an IPC link, main and standby parts
     * together, or only a standby-side hot standby object.
     */
    public void handleAddHotStandbyRequest(
            IpcxRequest request,
            AnfeIpcxHotStandbyOptions newHotStandbyOptions,
            AddHotStandbyMode addHotStandbyMode) {
        synchronized (isMonitor) {
            checkReleased();
            imp().handleAddHotStandbyRequest(
                    request,
                    newHotStandbyOptions,
                    addHotStandbyMode);
        }
    }

    /**
     * The Boolean is unboxed when Imp builds the coroutine, whose constructor takes a primitive
     * boolean, so a null value ends in a NullPointerException at that point instead of reaching
     * the hot standby proxy.
     */
    public void handleHandoverHotStandbyRequest(
            IpcxRequest request,
            CsObjectRecordName id,
            Boolean handoverNow) {
        synchronized (isMonitor) {
            checkReleased();
            imp().handleHandoverHotStandbyRequest(
                    request,
                    id,
                    handoverNow);
        }
    }

    /**
     * Same shape as the handover call: the id selects the hot standby object known to the backend,
     * and recoverNow is unboxed into the coroutine's boolean field, so it must not be null.
     */
    public void handleRecoverHotStandbyRequest(
            IpcxRequest request,
            CsObjectRecordName id,
            Boolean recoverNow) {
        synchronized (isMonitor) {
            checkReleased();
            imp().handleRecoverHotStandbyRequest(
                    request,
                    id,
                    recoverNow);
        }
    }

    /**
     * The optional flag is passed on unchanged; the coroutine turns it into a defaultable value
     * for the main-system side of the selected hot standby object.
     */
    public void handleEnableMainSystemHotStandbyRequest(
            IpcxRequest request,
            CsObjectRecordName id,
            PbOptional<Boolean> enabled) {
        synchronized (isMonitor) {
            checkReleased();
            imp().handleEnableMainSystemHotStandbyRequest(
                    request,
                    id,
                    enabled);
        }
    }

    /**
     * Counterpart of the main-system variant that sets the standby-side enable state of the same
     * kind of hot standby object.
     */
    public void handleEnableStandbySystemHotStandbyRequest(
            IpcxRequest request,
            CsObjectRecordName id,
            PbOptional<Boolean> enabled) {
        synchronized (isMonitor) {
            checkReleased();
            imp().handleEnableStandbySystemHotStandbyRequest(
                    request,
                    id,
                    enabled);
        }
    }

    /**
     * The new tracing options come from the payload and the target product from the "product"
     * parameter, both decoded inside the coroutine, so only the request is needed here.
     */
    public void handleSetTracingOptionsRequest(
            IpcxRequest request) {
        synchronized (isMonitor) {
            checkReleased();
            imp().handleSetTracingOptionsRequest(request);
        }
    }

    /**
     * Target and backend are chosen by the caller. The backend is retained by the download
     * coroutine and by its file enumeration for as long as they use it.
     */
    public void handleTraceDownload(
            IpcxRequest request,
            AnfeIpcxTracingTarget target,
            Backend<?, ?> backend) {
        synchronized (isMonitor) {
            checkReleased();
            imp().handleTraceDownload(request, target, backend);
        }
    }

    /**
     * User name and remote address are plain strings passed through to the backup download
     * service; the coroutine constructor rejects null for every argument.
     */
    public void handleCreateBackup(
            IpcxRequest request,
            ConfigurationBackupDownloadOptions backupOptions,
            ConfigurationBundle configurationBundle,
            LocalBackend backend,
            String username,
            String remoteAddress) {
        synchronized (isMonitor) {
            checkReleased();
            imp().handleCreateBackup(
                    request,
                    backupOptions,
                    configurationBundle,
                    backend,
                    username,
                    remoteAddress);
        }
    }

    // ------------------------------------------------------

    private Imp imp() {
        // The cast holds because the private constructor is reached only through newInstance,
        // which always supplies an Imp.
        return (Imp) imp;
    }

    // ------------------------------------------------------

    private static final class Imp
            extends
                SyncHaltTaskTemplate.Imp {

        /**
         * These four services are retained in the constructor and released in onReleaseImpl; the
         * inner coroutines reach them through the enclosing Imp and do not take references of
         * their own.
         */
        private final BackendsService fixBackendsService;
        private final UserManagement fixUserManagement;
        private final AnynodefeTracingService fixAnynodefeTracingService;
        private final WebBackendOptionsProvider fixWebBackendOptionsProvider;

        /**
         * One random token for the life of the service, used for every exclusive access request
         * made by any coroutine. Because it is shared, a hot standby request can find the
         * backend's configuration already owned by this token from an earlier request and skip
         * acquiring it again.
         */
        private final ExclusiveAccessToken intExclusiveAccessToken =
                ExclusiveAccessToken.newRandomInstance();

        /**
         * Queue of request coroutines. Every Imp handler appends here and runImpl advances the
         * whole list, so a coroutine that returned while waiting is resumed by the next run of the
         * task.
         */
        private final PendingNoExceptCoroutineList intIpcxRequestCoroutines =
                PendingNoExceptCoroutineList.newInstance();

        // ----------------------------------------------------------------------------

        private Imp(
                BackendsService backendsService,
                UserManagement userManagement,
                AnynodefeTracingService anynodefeTracingService,
                WebBackendOptionsProvider webBackendOptionsProvider,
                TraceAnchorFactory anchorFactory) {
            // Retaining each service here pairs with the cleanup in onReleaseImpl; the anchor
            // factory goes only to the base class and is not kept in a field.
            super(SORT, AnynodeWebBackendIpcxRequestHandleService.class, anchorFactory);
            this.fixBackendsService = References.retain(backendsService);
            this.fixUserManagement = References.retain(userManagement);
            this.fixAnynodefeTracingService = References.retain(anynodefeTracingService);
            this.fixWebBackendOptionsProvider = References.retain(webBackendOptionsProvider);
        }

        // ----------------------------------------------------------------------------

        public void handleSetWebserverConnectorsRequest(
                IpcxRequest request,
                WebApplicationServerConnectorTable receivedConnectorTable) {
            // Runs under Imp's monitor, so two handlers never append to or process the coroutine
            // list at the same time.
            synchronized (isMonitor) {
                checkReleased();
                // Links the request's trace to this service's trace stream before any work starts,
                // so trace messages written by the coroutine can be followed back to this request.
                request.trs().parentAnchorFactory().createAndComplete(isTrs);
                intIpcxRequestCoroutines.add(
                        new HandleSetWebserverConnectorsCoroutine(
                                request,
                                receivedConnectorTable));
                // Calling runImpl directly gives the new coroutine, and every other pending one, a
                // processing pass on the caller's thread. Requests that wait on nothing can be
                // answered before this method returns.
                runImpl();
            }
        }

        /**
         * Same queue-and-run pattern as the set handler; the received connector is handed to the
         * coroutine as given and is not retained.
         */
        public void handleAddWebserverConnectorsRequest(
                IpcxRequest request,
                WebApplicationServerConnector receivedConnector) {
            synchronized (isMonitor) {
                checkReleased();
                request.trs().parentAnchorFactory().createAndComplete(isTrs);
                intIpcxRequestCoroutines.add(
                        new HandleAddWebserverConnectorsCoroutine(
                                request,
                                receivedConnector));
                runImpl();
            }
        }

        /**
         * Queues the removal; whether the identifier exists is only checked against the stored
         * table when the coroutine runs.
         */
        public void handleRemoveWebserverConnectorsRequest(
                IpcxRequest request,
                PbIdentifier receivedIdentifier) {
            synchronized (isMonitor) {
                checkReleased();
                request.trs().parentAnchorFactory().createAndComplete(isTrs);
                intIpcxRequestCoroutines.add(
                        new HandleRemoveWebserverConnectorsCoroutine(
                                request,
                                receivedIdentifier));
                runImpl();
            }
        }

        /**
         * The password coroutine reads all its input from the request, so only the request is
         * passed and retained.
         */
        public void handleChangePassword(
                IpcxRequest request) {
            synchronized (isMonitor) {
                checkReleased();
                request.trs().parentAnchorFactory().createAndComplete(isTrs);
                intIpcxRequestCoroutines.add(
                        new HandleChangePasswordCoroutine(request));
                runImpl();
            }
        }

        /**
         * Nothing is checked here apart from the released state; the coroutine builds its
         * originator and the new user record on its first pass.
         */
        public void handleAddUser(
                IpcxRequest request) {
            synchronized (isMonitor) {
                checkReleased();
                request.trs().parentAnchorFactory().createAndComplete(isTrs);
                intIpcxRequestCoroutines.add(
                        new HandleAddUserCoroutine(request));
                runImpl();
            }
        }

        /**
         * Queues the removal coroutine, which waits on no future and therefore usually answers
         * within this call's processing pass.
         */
        public void handleRemoveUser(
                IpcxRequest request) {
            synchronized (isMonitor) {
                checkReleased();
                request.trs().parentAnchorFactory().createAndComplete(isTrs);
                intIpcxRequestCoroutines.add(
                        new HandleRemoveUserCoroutine(request));
                runImpl();
            }
        }

        /**
         * The role coroutine needs a second pass to respond: it adds the role, then waits for the
         * roles' options-updated signal to wake the task.
         */
        public void handleAddRole(
                RoleOptions newRoleOptions, IpcxRequest request) {
            synchronized (isMonitor) {
                checkReleased();
                request.trs().parentAnchorFactory().createAndComplete(isTrs);
                intIpcxRequestCoroutines.add(
                        new HandleAddRoleCoroutine(
                                request,
                                newRoleOptions));
                runImpl();
            }
        }

        /**
         * Hot standby setup may take several passes while exclusive access and the IPC access
         * probe are pending.
         */
        public void handleAddHotStandbyRequest(
                IpcxRequest request,
                AnfeIpcxHotStandbyOptions newHotStandbyOptions,
                AddHotStandbyMode addHotStandbyMode) {
            synchronized (isMonitor) {
                checkReleased();
                request.trs().parentAnchorFactory().createAndComplete(isTrs);
                intIpcxRequestCoroutines.add(
                        new HandleAddHotStandbyCoroutine(
                                request,
                                newHotStandbyOptions,
                                addHotStandbyMode));
                runImpl();
            }
        }

        /**
         * Handing the Boolean to the coroutine constructor unboxes it here, which is why the value
         * must not be null.
         */
        public void handleHandoverHotStandbyRequest(
                IpcxRequest request,
                CsObjectRecordName id,
                Boolean handoverNow) {
            synchronized (isMonitor) {
                checkReleased();
                request.trs().parentAnchorFactory().createAndComplete(isTrs);
                intIpcxRequestCoroutines.add(
                        new HandleHandoverHotStandbyRequestCoroutine(
                                request,
                                id,
                                handoverNow));
                runImpl();
            }
        }

        /**
         * Same flow as handover, but the coroutine calls recover on the hot standby proxy.
         */
        public void handleRecoverHotStandbyRequest(
                IpcxRequest request,
                CsObjectRecordName id,
                Boolean recoverNow) {
            synchronized (isMonitor) {
                checkReleased();
                request.trs().parentAnchorFactory().createAndComplete(isTrs);
                intIpcxRequestCoroutines.add(
                        new HandleRecoverHotStandbyRequestCoroutine(
                                request,
                                id,
                                recoverNow));
                runImpl();
            }
        }

        /**
         * Queues a coroutine that calls setMasterEnabled on the hot standby proxy and answers with
         * an empty response once that future ends.
         */
        public void handleEnableMainSystemHotStandbyRequest(
                IpcxRequest request,
                CsObjectRecordName id,
                PbOptional<Boolean> enabled) {
            synchronized (isMonitor) {
                checkReleased();
                request.trs().parentAnchorFactory().createAndComplete(isTrs);
                intIpcxRequestCoroutines.add(
                        new HandleEnableMainSystemHotStandbyRequestCoroutine(
                                request,
                                id,
                                enabled));
                runImpl();
            }
        }

        /**
         * Queues the setSlaveEnabled counterpart of the main-system enable coroutine.
         */
        public void handleEnableStandbySystemHotStandbyRequest(
                IpcxRequest request,
                CsObjectRecordName id,
                PbOptional<Boolean> enabled) {
            synchronized (isMonitor) {
                checkReleased();
                request.trs().parentAnchorFactory().createAndComplete(isTrs);
                intIpcxRequestCoroutines.add(
                        new HandleEnableStandbySystemHotStandbyRequestCoroutine(
                                request,
                                id,
                                enabled));
                runImpl();
            }
        }

        /**
         * For remote targets the coroutine waits first for exclusive access and then for the set
         * result, so several passes are common; the frontend target finishes in one pass.
         */
        public void handleSetTracingOptionsRequest(
                IpcxRequest request) {
            synchronized (isMonitor) {
                checkReleased();
                request.trs().parentAnchorFactory().createAndComplete(isTrs);
                intIpcxRequestCoroutines.add(
                        new HandleSetTracingOptionsRequestCoroutine(request));
                runImpl();
            }
        }

        /**
         * The download coroutine first enumerates trace files through a nested coroutine, then
         * streams them through a bounded buffer queue.
         */
        public void handleTraceDownload(
                IpcxRequest request,
                AnfeIpcxTracingTarget target,
                Backend<?, ?> backend) {
            synchronized (isMonitor) {
                checkReleased();
                request.trs().parentAnchorFactory().createAndComplete(isTrs);
                intIpcxRequestCoroutines.add(
                        new HandleTraceDownloadCoroutine(request, target, backend));
                runImpl();
            }
        }

        /**
         * The backup coroutine starts its streaming response on its first pass without waiting for
         * the download service to report anything.
         */
        public void handleCreateBackup(
                IpcxRequest request,
                ConfigurationBackupDownloadOptions backupOptions,
                ConfigurationBundle configurationBundle,
                LocalBackend backend,
                String username,
                String remoteAddress) {
            synchronized (isMonitor) {
                checkReleased();
                request.trs().parentAnchorFactory().createAndComplete(isTrs);
                intIpcxRequestCoroutines.add(
                        new HandleCreateBackupCoroutine(
                                request,
                                backupOptions,
                                configurationBundle,
                                backend,
                                username,
                                remoteAddress));
                runImpl();
            }
        }

        // ----------------------------------------------------------------------------

        @Override
        protected void startImpl() {
            // Schedules one run after start so that runImpl processes anything already pending at
            // that point.
            isTask.schedule();
        }

        @Override
        protected void runImpl() {
            // Shared by scheduled runs and by the direct calls from every handler; each pass lets
            // the pending coroutines continue from the state stored in their fields.
            intIpcxRequestCoroutines.processAll();
        }

        @Override
        protected void onReleaseImpl() {
            // Drops the four references taken in the constructor; the coroutines use these
            // services through the Imp rather than holding their own.
            References.cleanup(fixBackendsService);
            References.cleanup(fixUserManagement);
            References.cleanup(fixAnynodefeTracingService);
            References.cleanup(fixWebBackendOptionsProvider);
        }

        // ----------------------------------------------------------------------------

        private class HandleSetWebserverConnectorsCoroutine
                extends
                    PbNoExceptCoroutine<PbVoid> {

            /**
             * Replaces the web server's connector table with the received one after an HTTPS
             * check, writes it back with compare-and-set and retries on conflict. The request is
             * retained in the constructor and released in releaseImpl.
             */
            private final IpcxRequest fixRequest;
            /**
             * Kept as given, without retaining; the same table is both written into the options
             * and echoed in the response.
             */
            private final WebApplicationServerConnectorTable intReceivedConnectorTable;

            public HandleSetWebserverConnectorsCoroutine(
                    IpcxRequest request,
                    WebApplicationServerConnectorTable receivedConnectorTable) {
                this.fixRequest = References.retain(request);
                this.intReceivedConnectorTable = receivedConnectorTable;
            }

            @Override
            protected void processImpl() {

                // Iterate over all connectors and validate connector configurations
                for (WebApplicationServerConnector connector : intReceivedConnectorTable) {
                    // An HTTPS connector is rejected only when it has neither a private key nor a
                    // certificate; one of the two is enough here. The first failing connector
                    // answers the request and ends the coroutine before any option is touched, so
                    // a table with one bad entry changes nothing.
                    if (connector.getType() == WebServerConnectorType.HTTPS) {
                        WebServerConnectorTlsOptions tlsOptions = connector.getTls();

                        if (!tlsOptions.getPrivateKey().isPresent()
                                && !tlsOptions.getCertificate().isPresent()) {
                            fixRequest.setResponseError(
                                    IpcxBadRequestException.newInstance(
                                            "In order to use the HTTPS protocol the server requires a certificate and private key."));
                            setResult(PbVoid.getInstance());
                            return;
                        }
                    }
                }

                // Read current web server options
                WebBackendOptions webBackendOptions =
                        fixWebBackendOptionsProvider.getValue();
                // Starts from the current web server options so every other setting is carried
                // over unchanged; only the connector list is replaced.
                WebApplicationServerOptions.Builder webApplicationServerOptionsBuilder =
                        webBackendOptions.getWebServer().newBuilder();

                // Apply connectors
                webApplicationServerOptionsBuilder.setConnectors(intReceivedConnectorTable);

                // Persist updated connectors - if possible
                if (!fixWebBackendOptionsProvider.compareAndSet(
                        webBackendOptions,
                        webBackendOptions.newBuilder()
                                .setWebServer(webApplicationServerOptionsBuilder.build())
                                .build())) {
                    // compareAndSet fails when the options changed since getValue. The coroutine
                    // then schedules the task and returns without a result, so the next pass
                    // repeats the whole step, validation included, against the newer options
                    // instead of overwriting them.
                    isTask.schedule();
                    return;
                }

                // Respond with set list
                fixRequest.setResponse(
                        WebApplicationServerConnectorTableRest.toIpcxStruct(
                                intReceivedConnectorTable));
                // The response echoes the table as received, converted to its IPCX form, not as
                // read back from the provider.
                setResult(PbVoid.getInstance());
            }

            @Override
            protected boolean releaseImpl() {
                // Releases the request reference taken in the constructor; the connector table was
                // not retained and is not released.
                References.cleanup(fixRequest);
                return super.releaseImpl();
            }
        }

        private class HandleAddWebserverConnectorsCoroutine
                extends
                    PbNoExceptCoroutine<PbVoid> {

            /**
             * Appends one connector to the current table with the same HTTPS check and
             * compare-and-set retry as the set coroutine, and answers with the resulting full
             * table.
             */
            private final IpcxRequest fixRequest;
            private final WebApplicationServerConnector intReceivedConnector;

            public HandleAddWebserverConnectorsCoroutine(
                    IpcxRequest request,
                    WebApplicationServerConnector receivedConnector) {
                this.fixRequest = References.retain(request);
                this.intReceivedConnector = receivedConnector;
            }

            @Override
            protected void processImpl() {

                // Check connector configuration
                if (intReceivedConnector.getType() == WebServerConnectorType.HTTPS) {
                    WebServerConnectorTlsOptions tlsOptions = intReceivedConnector.getTls();

                    if (!tlsOptions.getPrivateKey().isPresent()
                            && !tlsOptions.getCertificate().isPresent()) {
                        fixRequest.setResponseError(
                                IpcxBadRequestException.newInstance(
                                        "In order to use the HTTPS protocol the server requires a certificate and private key."));
                        setResult(PbVoid.getInstance());
                        return;
                    }
                }

                // Read current web server options
                WebBackendOptions webBackendOptions =
                        fixWebBackendOptionsProvider.getValue();
                // The connector table is copied from freshly read options on every pass, so a
                // retried add applies to the newest table rather than to a stale copy.
                WebApplicationServerOptions.Builder webApplicationServerOptionsBuilder =
                        webBackendOptions.getWebServer().newBuilder();

                // Apply connector
                WebApplicationServerConnectorTable.Builder connectorTableBuilder =
                        webApplicationServerOptionsBuilder.getConnectors().newBuilder();
                // Whether an entry with an existing key replaces the old one or is rejected is
                // decided by the table builder; no key check is made here.
                connectorTableBuilder.add(intReceivedConnector);
                WebApplicationServerConnectorTable newConnectorTable =
                        connectorTableBuilder.build();
                webApplicationServerOptionsBuilder.setConnectors(newConnectorTable);

                // Persist updated connectors - if possible
                if (!fixWebBackendOptionsProvider.compareAndSet(
                        webBackendOptions,
                        webBackendOptions.newBuilder()
                                .setWebServer(webApplicationServerOptionsBuilder.build())
                                .build())) {
                    // On a lost compare-and-set the task is rescheduled and the add is rebuilt
                    // from the options current at that time.
                    isTask.schedule();
                    return;
                }

                // Respond with set list
                fixRequest.setResponse(
                        WebApplicationServerConnectorTableRest.toIpcxStruct(
                                newConnectorTable));
                // Responds with the whole new table, not only the added connector.
                setResult(PbVoid.getInstance());
            }

            @Override
            protected boolean releaseImpl() {
                References.cleanup(fixRequest);
                return super.releaseImpl();
            }
        }

        private class HandleRemoveWebserverConnectorsCoroutine
                extends
                    PbNoExceptCoroutine<PbVoid> {

            /**
             * Removes the connector keyed by the received identifier and answers with the
             * remaining table, using the same compare-and-set retry as the other connector
             * coroutines.
             */
            private final IpcxRequest fixRequest;
            private final PbIdentifier intReceivedIdentifier;

            public HandleRemoveWebserverConnectorsCoroutine(
                    IpcxRequest request,
                    PbIdentifier receivedIdentifier) {
                this.fixRequest = References.retain(request);
                this.intReceivedIdentifier = receivedIdentifier;
            }

            @Override
            protected void processImpl() {

                // Read current web server options
                WebBackendOptions webBackendOptions =
                        fixWebBackendOptionsProvider.getValue();
                WebApplicationServerOptions.Builder webApplicationServerOptionsBuilder =
                        webBackendOptions.getWebServer().newBuilder();

                // Remove connector
                WebApplicationServerConnectorTable.Builder connectorTableBuilder =
                        webApplicationServerOptionsBuilder.getConnectors().newBuilder();
                // The key is checked against a builder copied from the current options, so an
                // unknown id is reported as a bad request naming the id, and the options stay
                // unchanged.
                if (!connectorTableBuilder.containsKey(intReceivedIdentifier)) {
                    String message = String.format(
                            "No web server connector found for id: %s.",
                            intReceivedIdentifier.toString());
                    fixRequest.setResponseError(IpcxBadRequestException.newInstance(message));
                    setResult(PbVoid.getInstance());
                    return;
                }
                // Reached only for a key present in this copy; a concurrent change made since the
                // read is caught by compareAndSet below.
                connectorTableBuilder.remove(intReceivedIdentifier);

                // Puts the reduced table into the options builder, which the response below reads
                // back.
                webApplicationServerOptionsBuilder.setConnectors(connectorTableBuilder.build());

                // Persist updated connectors - if possible
                if (!fixWebBackendOptionsProvider.compareAndSet(
                        webBackendOptions,
                        webBackendOptions.newBuilder()
                                .setWebServer(webApplicationServerOptionsBuilder.build())
                                .build())) {
                    // Rescheduling makes the next pass re-read the options and check the key
                    // again, so an id removed elsewhere in the meantime is then reported as not
                    // found.
                    isTask.schedule();
                    return;
                }

                // Respond with set list
                fixRequest.setResponse(
                        WebApplicationServerConnectorTableRest.toIpcxStruct(
                                webApplicationServerOptionsBuilder.getConnectors()));
                // Reads the connectors back from the builder, which is the table just stored
                // without the removed entry.
                setResult(PbVoid.getInstance());
            }

            @Override
            protected boolean releaseImpl() {
                // Only the request is released; the identifier was not retained.
                References.cleanup(fixRequest);
                return super.releaseImpl();
            }
        }

        private class HandleChangePasswordCoroutine
                extends
                    PbNoExceptCoroutine<PbVoid> {

            /**
             * Changes a local password either for the calling user or, with user-management write
             * permission, for another custom user or for the super user, and answers with a
             * success message or a reason text.
             */
            private final IpcxRequest fixRequest;

            /**
             * These fields hold references only so that releaseImpl can clean them up. They are
             * released there; only the empty optional that intConnectionUser starts with is released
             * in processImpl, when the field takes the channel's user.
             */
            private PbOptional<? extends User> intSelectedUser = PbOptional.empty();
            private PbRcOptional<UsrUser> intConnectionUser = PbRcOptional.empty();
            private PbOptional<User> intLookedUpUser = PbOptional.empty();

            public HandleChangePasswordCoroutine(IpcxRequest request) {
                PbArguments.checkNotNull(request, "request");
                this.fixRequest = References.retain(request);
            }

            @Override
            protected void processImpl() {
                // Method label used when tracing a UserException below; the self-change trace line
                // uses its own literal.
                final String trsMethod = "processImpls";

                // get request params
                PbOptional<String> userStr = fixRequest.getParams().getValue("user");
                // All inputs come from request parameters. Only oldPassword and newPassword are
                // required; user and passwordChange may be absent.
                PbOptional<String> oldPassword = fixRequest.getParams().getValue("oldPassword");
                PbOptional<String> newPassword = fixRequest.getParams().getValue("newPassword");
                PbOptional<String> passwordChangeStr =
                        fixRequest.getParams().getValue("passwordChange");
                // fromString yields an empty optional both when the parameter is missing and when
                // its text is not a known mode, so the raw string is kept to tell the two cases
                // apart.
                PbOptional<UserTemplate.PasswordChange> passwordChange =
                        UserTemplate.PasswordChange.fromString(passwordChangeStr);

                // check that mandatory set password params are given
                if (!oldPassword.isPresent()) {
                    // oldPassword is checked first, so a request missing both passwords is
                    // reported as missing oldPassword.
                    fixRequest.setResponseError(
                            IpcxBadRequestException.newMissingParameterInstance("oldPassword"));
                    setResult(PbVoid.getInstance());
                    return;
                }
                if (!newPassword.isPresent()) {
                    fixRequest.setResponseError(
                            IpcxBadRequestException.newMissingParameterInstance("newPassword"));
                    setResult(PbVoid.getInstance());
                    return;
                }
                // check that optional "passwordChange" param is valid if given
                if (passwordChangeStr.isPresent() && !passwordChange.isPresent()) {
                    // Example: passwordChange=later gives a bad request quoting the value, while a
                    // request without passwordChange goes on with no mode.
                    fixRequest.setResponseError(
                            IpcxBadRequestException.newInstance(
                                    "Invalid value for \"passwordChange\": "
                                            + passwordChangeStr.get()));
                    setResult(PbVoid.getInstance());
                    return;
                }

                // identify initiating user
                References.cleanup(intConnectionUser);
                // The channel user is kept in a field so releaseImpl can release it. toOptional
                // gives a second reference that is released right after the lookup, also when
                // lookup throws.
                intConnectionUser = fixRequest.channel().getUser();
                final PbOptional<UsrUser> optUser = intConnectionUser.toOptional();
                try {
                    intLookedUpUser = fixUserManagement.lookup(optUser);
                } finally {
                    References.cleanup(optUser);
                }

                // Without a user-management entry for the connection user the request cannot be
                // attributed to anyone, and this is reported as a server error rather than a bad
                // request.
                if (!intLookedUpUser.isPresent()) {
                    fixRequest.setResponseError(
                            IpcxInternalServerException.newInstance(
                                    "Could not find request initiating user."));
                    setResult(PbVoid.getInstance());
                    return;
                }

                // check user name -> who to change password for?
                if (userStr.isPresent()
                        && !userStr.get().equals(
                                intLookedUpUser.get().getDisplayName().toString())
                        && !userStr.get().equals(
                                intLookedUpUser.get().getLocalUserName().orElse(""))) {
                    // Changing password for someone else

                    // Requires permission
                    if (!intLookedUpUser.get().getPermissions().getUserManagement()
                            .includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)) {
                        // Reached only when "user" is given and equals neither the caller's
                        // display name nor local user name, for example caller alice sending
                        // user=bob. Changing another user's password needs read-write
                        // user-management permission; without it the request fails naming the
                        // caller.
                        fixRequest.setResponseError(
                                InsufficientPermissionsException.newInstance(
                                        intLookedUpUser.get().getDisplayName()));
                        setResult(PbVoid.getInstance());
                        return;
                    }

                    // Is this a CustomUser?
                    PbOptional<CustomUserId> userIdFromString =
                            CustomUserId.fromString(userStr);
                    // The value is tried first as a custom user id; when it does not parse or no
                    // user has that id, the name scan below runs.
                    if (userIdFromString.isPresent()) {
                        intSelectedUser =
                                fixUserManagement.customUsers().get(userIdFromString.get());
                    }
                    if (!intSelectedUser.isPresent()) {
                        // check for all users as to whether their display name or username equals
                        // the user name given
                        for (CustomUserOptions customUserOptions : fixUserManagement
                                .customUsers().getOptions()) {
                            // Compares display name and local user name for exact equality; the
                            // local name is compared only when the account has one.
                            PbOptional<String> localUserName =
                                    customUserOptions.getAccount().getLocalUserName();
                            if (customUserOptions.getAccount().getDisplayName()
                                    .equals(userStr.get())
                                    || (localUserName.isPresent() && localUserName.get()
                                            .toString().equals(userStr.get()))) {
                                // A second match ends the request with an ambiguity error instead
                                // of choosing one, for example when two accounts both have the
                                // display name bob.
                                if (intSelectedUser.isPresent()) {
                                    String message = "Multiple users found by \""
                                            + userStr.get() + "\"";
                                    fixRequest.setResponseError(
                                            IpcxBadRequestException.newInstance(message));
                                    setResult(PbVoid.getInstance());
                                    return;
                                }
                                // Stores the first match; any later match reaches the ambiguity
                                // check above.
                                intSelectedUser = fixUserManagement.customUsers()
                                        .get(customUserOptions.getId());
                            }
                        }
                    }
                    if (!intSelectedUser.isPresent()) {
                        // No custom user matched. Only the super user's name may go on, because
                        // the super user has no custom record and is changed separately below;
                        // every other value is a bad request quoting it.
                        if (!userStr.get().equals(SuperUser.USER_NAME.toString())) {
                            String message = "No user found by value \"" + userStr.get() + "\"";
                            fixRequest.setResponseError(
                                    IpcxBadRequestException.newInstance(message));
                            setResult(PbVoid.getInstance());
                            return;
                        }
                    }
                } else {
                    // Changing password for yourself
                    intSelectedUser = References.retain(intLookedUpUser);
                    // The extra retain gives intSelectedUser its own reference, since releaseImpl
                    // releases both this field and intLookedUpUser even when they hold the same
                    // user.
                    isTrs.append(
                            this.getClass(),
                            "processImpl",
                            "No \"user\" given, so using \""
                                    + intSelectedUser.get().getDisplayName() + "\".");
                }

                // Maps the request-side mode onto the user-management enum; with no mode given the
                // change is made with an empty optional.
                PbOptional<PasswordChange> anfePasswordChange = PbOptional.empty();
                if (passwordChange.isPresent()) {
                    if (passwordChange.get() == UserTemplate.PasswordChange.RECOMMENDED) {
                        anfePasswordChange = PbOptional.of(PasswordChange.RECOMMENDED);
                    } else if (passwordChange.get() == UserTemplate.PasswordChange.REQUIRED) {
                        anfePasswordChange = PbOptional.of(PasswordChange.REQUIRED);
                    }
                }

                try {
                    // intSelectedUser can be empty here only when userStr holds the super user's
                    // name, since the checks above end every other case; userStr.get is therefore
                    // safe in this branch.
                    if (!intSelectedUser.isPresent()
                            && userStr.get().equals(SuperUser.USER_NAME.toString())) {
                        // change super user local password
                        fixUserManagement.superUser().changeLocalPassword(
                                oldPassword.get(),
                                newPassword.get(),
                                anfePasswordChange,
                                PbIntUnsigned.valueOf(50));

                        // userStr is reset to the name shown in the success message; for the super
                        // user it already equals that name.
                        userStr = PbOptional.of(SuperUser.USER_NAME.toString());
                    } else if (intSelectedUser.isPresent()) {
                        // change custom user local password
                        intSelectedUser.get().changeLocalPassword(
                                oldPassword.get(),
                                newPassword.get(),
                                anfePasswordChange,
                                PbIntUnsigned.valueOf(50));

                        // For custom users the message names the local user name, which may differ
                        // from the id or display name the caller sent.
                        userStr =
                                PbOptional.of(intSelectedUser.get().getLocalUserName().get());
                    } else {
                        // Unreachable by the checks above: the self-change branch always fills
                        // intSelectedUser, and the other branch leaves it empty only for the super
                        // user's name.
                        throw new PbUnreachableCodeError();
                    }
                } catch (UserException e) {
                    isTrs.appendExceptionNotable(
                            this.getClass(),
                            trsMethod,
                            e);

                    // Picks a message by exception subtype, first match wins; any other
                    // UserException keeps the generic text. Every case is answered as a bad
                    // request, and the exception itself goes only to the trace.
                    String reason = "User password could not be changed.";
                    if (e instanceof NoLocalAccountException) {
                        reason = "User password could not be changed. No local account data found.";
                    } else if (e instanceof PasswordVerificationException) {
                        reason = "User password could not be changed. Old password was wrong.";
                    } else if (e instanceof PasswordPolicyVerificationException) {
                        reason =
                                "User password could not be changed. Password policy verification failed.";
                    } else if (e instanceof UserDisabledOrBlockedException) {
                        reason = "User password could not be changed. User is disabled or blocked.";
                    } else if (e instanceof PasswordUnchangeableByLoginPolicyException) {
                        reason =
                                "User password could not be changed. Last password change is not long enough ago.";
                    } else if (e instanceof ObsoletePasswordUsedException) {
                        reason = "User password could not be changed. The password was already used.";
                    }

                    fixRequest.setResponseError(
                            IpcxBadRequestException.newInstance(reason));
                    setResult(PbVoid.getInstance());
                    return;
                }

                // Success answer is a store with one "value" entry, for example: Successfully
                // changed password for user "bob".
                PbStore.Builder responseBuilder = PbStore.Builder.newInstance();
                responseBuilder.setValue(
                        "value",
                        "Successfully changed password for user \""
                                + userStr.get() + "\"");

                fixRequest.setResponse(
                        responseBuilder.build());
                setResult(PbVoid.getInstance());
            }

            @Override
            protected boolean releaseImpl() {
                // Releases the request and the three user references, each of which the coroutine
                // owns by the time it ends.
                References.cleanup(fixRequest);
                References.cleanup(intSelectedUser);
                References.cleanup(intConnectionUser);
                References.cleanup(intLookedUpUser);
                return super.releaseImpl();
            }
        }

        private class HandleAddUserCoroutine
                extends
                    PbNoExceptCoroutine<PbVoid> {

            /**
             * Creates a custom user from a user template in the payload after checking display and
             * local user names against existing users, then answers with the new user's options in
             * the requested date format.
             */
            private final IpcxRequest fixRequest;

            /**
             * Set only after addAndGet succeeds; released with cleanupNullable because it stays
             * null on every early return.
             */
            private CustomUser intCustomUser;
            /**
             * Describes who made the change, built from the channel's remote address and user, and
             * passed to addAndGet.
             */
            private RestOriginator intOriginator;

            public HandleAddUserCoroutine(IpcxRequest request) {
                this.fixRequest = References.retain(request);
            }

            @Override
            protected void processImpl() {

                // The originator is built only on the first pass, so a repeated pass does not
                // create a second one.
                if (intOriginator == null) {
                    // Get remote address from request
                    PbOptional<InAddress> remoteAddress = PbOptional.empty();
                    final IpcxChannelProperties channelProperties =
                            fixRequest.channel().getProperties();
                    // A WebSocket channel may lack a remote address, a REST channel always has
                    // one, and any other channel type gives none; an absent address falls back to
                    // the IPv4 loopback address.
                    if (channelProperties instanceof IpcxWsChannelProperties) {
                        remoteAddress =
                                ((IpcxWsChannelProperties) channelProperties)
                                        .getRemoteAddress();
                    } else if (channelProperties instanceof IpcxRestChannelProperties) {
                        remoteAddress =
                                PbOptional.of(((IpcxRestChannelProperties) channelProperties)
                                        .getRemoteAddress());
                    }
                    // Construct originator
                    final PbRcOptional<UsrUser> user =
                            fixRequest.channel().getUser();
                    // The channel user and its optional view are separate references, each
                    // released in its own finally block even when building the originator throws.
                    try {
                        final PbOptional<UsrUser> optUser = user.toOptional();
                        try {
                            intOriginator =
                                    RestOriginator.newInstance(
                                            remoteAddress.orElse(InAddress.LOOPBACK_V4),
                                            optUser);
                        } finally {
                            References.cleanup(optUser);
                        }
                    } finally {
                        References.cleanup(user);
                    }
                }

                // Read the user template from the payload
                UserTemplate template;
                try {
                    // A payload that cannot be restored becomes a bad-request response carrying
                    // the restoration exception.
                    template = UserTemplateRest.fromIpcxStruct(
                            AnfeIpcxUserTemplate.restore(
                                    fixRequest.getPayload()));
                } catch (PbRestorationException e) {
                    fixRequest.setResponseError(IpcxBadRequestException.newInstance(e));
                    setResult(PbVoid.getInstance());
                    return;
                }

                // create a custom user builder
                CustomUserAccount userFromJson = template.toCustomUserAccount();
                // The new user always gets a freshly generated random id; the template supplies
                // account, roles and built-in roles only.
                CustomUserOptions.Builder customUserBuilder =
                        CustomUserOptions.Builder.newInstance(CustomUserId.newRandomInstance());
                customUserBuilder.setAccount(userFromJson);
                // set role(s) resp. built-in role(s)
                customUserBuilder.setRoles(template.getRoleIdSet());
                customUserBuilder.setRoleBuiltIns(template.getRoleBuiltInSet());

                // check username conflicts
                String newUserDisplayName = customUserBuilder.getAccount().getDisplayName();
                PbOptional<String> newUsername =
                        customUserBuilder.getAccount().getLocalUserName();

                // Scans every existing custom user and stops at the first conflict. Display names
                // must differ; local user names are compared only when the new account has one, so
                // accounts without local names never clash on that. Example: adding display name
                // Bob fails when any user is already called Bob.
                for (CustomUserOptions userOptions : fixUserManagement.customUsers()
                        .getOptions()) {
                    if (userOptions.getAccount().getDisplayName().equals(newUserDisplayName)) {
                        fixRequest.setResponseError(
                                IpcxBadRequestException.newInstanceFmt(
                                        "User with display name \"%s\" already exists.",
                                        newUserDisplayName));
                        setResult(PbVoid.getInstance());
                        return;
                    }
                    if (newUsername.isPresent() && newUsername.equals(
                            userOptions.getAccount().getLocalUserName())) {
                        fixRequest.setResponseError(
                                IpcxBadRequestException.newInstanceFmt(
                                        "User with user name \"%s\" already exists.",
                                        newUsername.get()));
                        setResult(PbVoid.getInstance());
                        return;
                    }
                }

                // The super user's name is reserved as a display name, since the super user is not
                // among the custom users scanned above.
                if (newUserDisplayName.equals(SuperUser.USER_NAME.toString())) {
                    fixRequest.setResponseError(
                            IpcxBadRequestException.newInstanceFmt(
                                    "User with name \"%s\" already exists.",
                                    newUserDisplayName));
                    setResult(PbVoid.getInstance());
                    return;
                }

                // add user
                try {
                    // addAndGet returns the created user, which is kept for the response and
                    // released in releaseImpl.
                    intCustomUser = fixUserManagement.customUsers().addAndGet(
                            customUserBuilder.build(),
                            intOriginator);
                } catch (CustomUserIdConflictException e) {
                    isTrs.appendExceptionNotable(
                            this.getClass(),
                            "processImpl",
                            e);

                    // An id conflict is answered with a fixed text; the exception is written to
                    // the trace only.
                    String reason = "User by that ID already exists.";

                    fixRequest.setResponseError(IpcxBadRequestException.newInstance(reason));
                    setResult(PbVoid.getInstance());
                    return;
                }

                // respond with custom user options
                // extract dateFormat param
                PbOptional<AnfeIpcxDateTimeFormat> iso =
                        AnfeIpcxDateTimeFormat.fromString(
                                fixRequest.getParams().getValue("dateFormat"));
                // dateFormat selects how dates are written into the stored response; a missing or
                // unrecognised value falls back to the default format.
                fixRequest.setResponse(
                        CustomUserOptionsRest.toIpcxStruct(intCustomUser.getOptions(), true)
                                .store(
                                        PbStoreOptions.SERIALIZATION_INSTANCE,
                                        iso.orElse(AnfeIpcxDateTimeFormat.getDefault())));
                setResult(PbVoid.getInstance());
            }

            @Override
            protected boolean releaseImpl() {
                // cleanupNullable covers the fields that stay null when the coroutine ended before
                // creating them.
                References.cleanup(fixRequest);
                References.cleanupNullable(intOriginator);
                References.cleanupNullable(intCustomUser);
                return super.releaseImpl();
            }
        }

        private class HandleRemoveUserCoroutine
                extends
                    PbNoExceptCoroutine<PbVoid> {

            /**
             * Removes a custom user named by id or local user name, refuses the super user and
             * records the caller as originator of the removal.
             */
            private RestOriginator intOriginator;
            private final IpcxRequest fixRequest;

            public HandleRemoveUserCoroutine(IpcxRequest request) {
                PbArguments.checkNotNull(request, "request");
                this.fixRequest = References.retain(request);
            }

            @Override
            protected void processImpl() {

                // Built once, with the same address rule as in the add-user coroutine: WebSocket
                // or REST remote address when available, otherwise IPv4 loopback.
                if (intOriginator == null) {
                    // Get remote address from request
                    PbOptional<InAddress> remoteAddress = PbOptional.empty();
                    final IpcxChannelProperties channelProperties =
                            fixRequest.channel().getProperties();
                    if (channelProperties instanceof IpcxWsChannelProperties) {
                        remoteAddress = ((IpcxWsChannelProperties) channelProperties)
                                .getRemoteAddress();
                    } else if (channelProperties instanceof IpcxRestChannelProperties) {
                        remoteAddress = PbOptional.of(
                                ((IpcxRestChannelProperties) channelProperties)
                                        .getRemoteAddress());
                    }
                    // Construct originator
                    final PbRcOptional<UsrUser> user = fixRequest.channel().getUser();
                    try {
                        final PbOptional<UsrUser> optUser = user.toOptional();
                        try {
                            intOriginator = RestOriginator.newInstance(
                                    remoteAddress.orElse(InAddress.LOOPBACK_V4),
                                    optUser);
                        } finally {
                            References.cleanup(optUser);
                        }
                    } finally {
                        References.cleanup(user);
                    }
                }

                // Get user param
                String userString = fixRequest.getParams().getValue("user").orElse(null);
                // A missing "user" parameter is a bad request naming that parameter.
                if (userString == null) {
                    fixRequest.setResponseError(
                            IpcxBadRequestException.newMissingParameterInstance("user"));
                    setResult(PbVoid.getInstance());
                    return;
                }
                // The super user can never be removed; the check compares the raw parameter before
                // any lookup.
                if (userString.equals(SuperUser.USER_NAME.toString())) {
                    String message = "Cannot remove super user.";
                    fixRequest.setResponseError(IpcxBadRequestException.newInstance(message));
                    setResult(PbVoid.getInstance());
                    return;
                }

                // Get custom users object
                CustomUsers customUsers = fixUserManagement.customUsers();

                // Find custom user
                CustomUserOptions lookupUser = null;
                // The first entry whose id text or local user name equals the parameter wins.
                // Display names are not matched here, unlike in the password change.
                for (CustomUserOptions customUserOptions : customUsers.getOptions()) {
                    if (customUserOptions.getId().toString().equals(userString)) {
                        lookupUser = customUserOptions;
                        break;
                    }
                    PbOptional<String> localUserName =
                            customUserOptions.getAccount().getLocalUserName();
                    if (localUserName.isPresent()
                            && localUserName.get().toString().equals(userString)) {
                        lookupUser = customUserOptions;
                        break;
                    }
                }
                // No match is a bad request quoting the value.
                if (lookupUser == null) {
                    String message = "Could not find user by value \"" + userString + "\"";
                    fixRequest.setResponseError(IpcxBadRequestException.newInstance(message));
                    setResult(PbVoid.getInstance());
                    return;
                }

                // Remove custom user
                try {
                    // Removal goes by the id found above; a not-found exception from the removal
                    // is answered as a bad request.
                    fixUserManagement.customUsers().remove(lookupUser.getId(), intOriginator);
                } catch (CustomUserIdNotFoundException e) {
                    fixRequest.setResponseError(IpcxBadRequestException.newInstance(e));
                    setResult(PbVoid.getInstance());
                    return;
                }

                // respond
                fixRequest.setResponse();
                // Success is answered with an empty response.
                setResult(PbVoid.getInstance());
            }

            @Override
            protected boolean releaseImpl() {
                References.cleanup(fixRequest);
                References.cleanupNullable(intOriginator);
                return super.releaseImpl();
            }

        }

        // Task coroutine to add a role
        private class HandleAddRoleCoroutine
                extends
                    PbNoExceptCoroutine<PbVoid> {

            /**
             * Adds a role with the given options and answers with the role as stored, which it
             * reads back on a later pass.
             */
            private final IpcxRequest fixRequest;

            /**
             * Fetched on the first pass; null means the role has not been added yet, and released
             * with cleanupNullable.
             */
            private Roles intRoles;
            private final RoleOptions newRoleOptions;

            public HandleAddRoleCoroutine(IpcxRequest request, RoleOptions newRoleOptions) {
                PbArguments.checkNotNull(request, "request");
                PbArguments.checkNotNull(newRoleOptions, "newRoleOptions");
                this.fixRequest = References.retain(request);
                this.newRoleOptions = newRoleOptions;
            }

            @Override
            protected void processImpl() {
                final String trsMethod = "processImpls";

                // First pass: register the task for the roles' options-updated signal, add the
                // role and return. The answer waits for that signal, so the next pass reads the
                // role from the updated options. A conflict sets the error and the result within
                // this same pass.
                if (intRoles == null) {
                    // Get roles object
                    intRoles = fixUserManagement.getRoles();
                    // Add the role, throws an exception if a role with the same id already exists
                    intRoles.addOptionsUpdatedSignalable(isTask.asSignalable());

                    try {
                        intRoles.add(newRoleOptions);
                    } catch (RoleIdConflictException e) {
                        isTrs.appendExceptionNotable(
                                this.getClass(),
                                trsMethod,
                                e);
                        fixRequest.setResponseError(
                                IpcxBadRequestException.newInstance(e.getMessage()));
                        setResult(PbVoid.getInstance());
                    }
                    // Returns in both cases; after a conflict the result is already set, otherwise
                    // the coroutine waits for the update signal.
                    return;
                }

                // respond with the added role
                final PbOptional<RoleOptions> addedRole =
                        intRoles.getOptions().get(newRoleOptions.getId());
                // Second pass: the role is looked up by its id; if it is missing, the answer is a
                // server error saying the role was not added.
                if (addedRole.isPresent())
                    fixRequest.setResponse(RoleOptionsRest.toIpcxStruct(addedRole.get()));
                else
                    fixRequest.setResponseError(
                            IpcxInternalServerException.newInstance(
                                    "New role was not added."));
                setResult(PbVoid.getInstance());
            }

            @Override
            protected boolean releaseImpl() {
                References.cleanup(fixRequest);
                // intRoles stays null when the coroutine was released before its first pass.
                References.cleanupNullable(intRoles);
                return super.releaseImpl();
            }

        }

        private class HandleAddHotStandbyCoroutine
                extends
                    PbNoExceptCoroutine<PbVoid> {

            /**
             * Adds hot standby objects to the backend's anynode configuration working copy under
             * exclusive access. The main-system modes probe the standby backend's IPC access first
             * and create a network controller, security profile and IPC client linked to a new hot
             * standby object; the standby-only mode adds just the hot standby object.
             */
            private final IpcxRequest fixRequest;
            private final AnfeIpcxHotStandbyOptions newHotStandbyOptions;
            private final AddHotStandbyMode addHotStandbyMode;

            /**
             * Becomes true once this service's token owns exclusive access, so later passes skip
             * the ownership check and the acquire.
             */
            private boolean exclusiveAccess = false;
            private PbFutureResult<PbOptional<Void>, PbException> acquireExclusiveAccessResult =
                    null;

            private Backend<?, ?> intBackend;

            /**
             * Standby backend's display name, used in messages about missing IPC access data.
             */
            private String backendComment = "";
            /**
             * Standby system's identifier, read before the probe and used to restrict the standby
             * part in the combined mode.
             */
            private PbIdentifier slaveSystemIdentifier;
            /**
             * Set once the probe is started; null means the standby lookup and probe have not run
             * yet.
             */
            private PbFutureResult<PbOptional<IpcAccessProbeResult>, PbException> intIpcAccessProbeResult;

            public HandleAddHotStandbyCoroutine(
                    IpcxRequest request,
                    AnfeIpcxHotStandbyOptions newHotStandbyOptions,
                    AddHotStandbyMode addHotStandbyMode) {
                PbArguments.checkNotNull(request, "request");
                PbArguments.checkNotNull(newHotStandbyOptions, "newHotStandbyOptions");
                PbArguments.checkNotNull(addHotStandbyMode, "addHotStandbyMode");
                this.fixRequest = References.retain(request);
                this.newHotStandbyOptions = newHotStandbyOptions;
                this.addHotStandbyMode = addHotStandbyMode;
            }

            @Override
            protected void processImpl() {
                final String trsMethod = "processImpl";

                // The backend is resolved from the request once. The entry is released right away
                // and only the backend is kept; a PbException from the lookup is answered as it
                // is.
                if (intBackend == null) {
                    try {
                        final BackendEntry<?> backendEntry =
                                fixBackendsService.getBackendEntry(fixRequest).getOrThrow();
                        try {
                            intBackend = backendEntry.getBackend();
                        } finally {
                            References.cleanup(backendEntry);
                        }
                    } catch (PbException e) {
                        isTrs.appendExceptionNotable(
                                this.getClass(),
                                trsMethod,
                                e);
                        fixRequest.setResponseError(e);
                        setResult(PbVoid.getInstance());
                        return;
                    }
                }

                // Try to acquire anynode configuration exclusive access to our backend.
                if (!exclusiveAccess) {
                    // The shared token may already own access from an earlier request, in which
                    // case no acquire is started.
                    if (intBackend.anynodeConfigWorkingCopyService()
                            .isExclusiveAccessOwner(intExclusiveAccessToken)) {
                        exclusiveAccess = true;
                    } else {
                        if (acquireExclusiveAccessResult == null) {
                            // Started only once; the task's signalable wakes this coroutine when
                            // the acquire completes.
                            acquireExclusiveAccessResult =
                                    intBackend.anynodeConfigWorkingCopyService()
                                            .acquireExclusiveAccess(
                                                    intExclusiveAccessToken,
                                                    true,
                                                    ExclusiveAccessPriority.STANDARD);
                            acquireExclusiveAccessResult.addEndSignalable(isTask.asSignalable());
                        }
                        // Still pending: return and wait for the end signal.
                        if (!acquireExclusiveAccessResult.isEnd()) {
                            return;
                        }

                        try {
                            // get rethrows a failed acquire, which is wrapped with a message and
                            // answered as the error.
                            acquireExclusiveAccessResult.get();
                        } catch (PbException e) {
                            isTrs.appendExceptionNotable(
                                    this.getClass(),
                                    trsMethod,
                                    e);
                            fixRequest.setResponseError(
                                    PbException.newInstance(
                                            "Acquiring exclusive anynode configuration access failed.",
                                            e));
                            setResult(PbVoid.getInstance());
                            return;
                        }

                        exclusiveAccess = true;
                    }
                }

                // Both main-system modes need the standby system's IPC access data and build the
                // full set of link objects.
                if (addHotStandbyMode == AddHotStandbyMode.ADD_MAIN_SYSTEM_HOT_STANDBY_OBJECTS
                        || addHotStandbyMode == AddHotStandbyMode.ADD_MAIN_AND_STANDBY_SYSTEM_HOT_STANDY_OBJECTS) {
                    // get IPC access data for standby system from backend
                    if (intIpcAccessProbeResult == null) {
                        // The standby backend's name is required in these modes; without it the
                        // request is a bad request.
                        PbOptional<String> standbySystemBackendName =
                                newHotStandbyOptions.getStandbySystemBackendName();
                        if (!standbySystemBackendName.isPresent()) {
                            fixRequest.setResponseError(
                                    IpcxBadRequestException.newInstance(
                                            "Missing value: \"standbySystemBackendName\""));
                            setResult(PbVoid.getInstance());
                            return;
                        }
                        PbOptional<AnynodefeBackendName> standbyBackendName =
                                AnynodefeBackendName.fromString(standbySystemBackendName);

                        final PbOptional<? extends BackendEntry<?>> standbySystemBackendEntry =
                                fixBackendsService.getBackendEntry(standbyBackendName);
                        try {
                            if (!standbySystemBackendEntry.isPresent()) {
                                fixRequest.setResponseError(
                                        IpcxBadRequestException.newInstanceFmt(
                                                "Backend %s not found.",
                                                standbySystemBackendName.get()));
                                setResult(PbVoid.getInstance());
                                return;
                            }
                            // The probe goes through this backend's session to reach the standby
                            // system's IPC access data. Without a session the request fails.
                            final PbOptional<XzwoSystemSession> session =
                                    intBackend.anynodeSessionEstablisher()
                                            .getSession();
                            try {
                                if (!session.isPresent()) {
                                    fixRequest.setResponseError(
                                            IpcxInternalServerException.newInstance(
                                                    "No connection to anynode."));
                                    setResult(PbVoid.getInstance());
                                    return;
                                }
                                // Display name kept for later messages; the system identifier
                                // below is kept for the combined mode.
                                backendComment = standbySystemBackendEntry.get().backend()
                                        .getDisplayName();
                                final PbOptional<PbIdentifierSystemData> systemIdentifierData =
                                        standbySystemBackendEntry.get().backend()
                                                .anynodeConfigService()
                                                .systemIdentifier().get();
                                if (!systemIdentifierData.isPresent()) {
                                    String msg =
                                            "Unable to retrieve system identifier for standby system";
                                    fixRequest.setResponseError(
                                            IpcxInternalServerException.newInstance(msg));
                                    setResult(PbVoid.getInstance());
                                    return;
                                }
                                slaveSystemIdentifier = systemIdentifierData.get().getData();

                                // IPC access data of the standby backend is what gets probed
                                // through this backend's session.
                                final PbOptional<IpcAccessData> accessData =
                                        standbySystemBackendEntry.get().backend()
                                                .anynodeSessionEstablisher()
                                                .getIpcAccessData();
                                if (!accessData.isPresent()) {
                                    String msg = String.format(
                                            "There is no IPC access data available for the backend (\"%s\").",
                                            backendComment);
                                    fixRequest.setResponseError(
                                            IpcxInternalServerException.newInstance(msg));
                                    setResult(PbVoid.getInstance());
                                    return;
                                }

                                // The probe is asynchronous; its end signal wakes the task, and
                                // the session and entry references are released before returning.
                                intIpcAccessProbeResult =
                                        session.get().ipc().accessProbe(accessData.get());
                                intIpcAccessProbeResult.addEndSignalable(isTask.asSignalable());
                            } finally {
                                References.cleanup(session);
                            }
                        } finally {
                            References.cleanup(standbySystemBackendEntry);
                        }
                    }
                    // Every later pass jumps straight here while the probe is pending.
                    if (!intIpcAccessProbeResult.isEnd()) {
                        return;
                    }
                    // Retrieve the ipc access probe result
                    PbOptional<IpcAccessProbeResult> probeResultXzwo;
                    try {
                        probeResultXzwo = intIpcAccessProbeResult.get();
                    } catch (PbException e) {
                        isTrs.appendExceptionNotable(
                                this.getClass(),
                                trsMethod,
                                e);
                        fixRequest.setResponseError(IpcxInternalServerException.newInstance(e));
                        setResult(PbVoid.getInstance());
                        return;
                    }

                    // An empty probe result is reported like missing access data, naming the
                    // standby backend.
                    if (!probeResultXzwo.isPresent()) {
                        String msg = String.format(
                                "There is no IPC access data available for the backend (\"%s\").",
                                backendComment);
                        fixRequest.setResponseError(IpcxInternalServerException.newInstance(msg));
                        setResult(PbVoid.getInstance());
                        return;
                    }

                    // Converted to configuration types; its optional parts seed the new network
                    // controller, security profile and IPC client.
                    final InterprocessCommunicationAccessProbeResult probeResult =
                            InterprocessCommunicationAccessProbeResult
                                    .fromXzwo(probeResultXzwo.get());

                    // use the "newHotStandbyOptions" to store the hot standby
                    HotStandbyOptions hotStandbyOptions =
                            HotStandbyOptionsRest.fromIpcxStruct(
                                    newHotStandbyOptions);

                    // Reads the working copy together with its revision; the revision is later
                    // passed to setConfig with the edited configuration.
                    Pair<
                            PbOptional<AnynodeConfigSystemData>,
                            Revision> configSystemData =
                                    intBackend.anynodeConfigWorkingCopyService()
                                            .getConfig();
                    PbOptional<AnynodeConfigSystemData> configData =
                            configSystemData.getValue0();
                    if (!configData.isPresent()) {
                        String reason = "Could not get anynode configuration.";
                        fixRequest.setResponseError(
                                IpcxInternalServerException.newInstance(reason));
                        setResult(PbVoid.getInstance());
                        return;
                    }

                    // If no replication options have been specified, we set the system identifier
                    // of the current backend.
                    ReplicationOptions replicationOptions = hotStandbyOptions.getMain().orElse(
                            HotStandbyMainOptions.getDefaultInstance()).getReplication();
                    // Applies when the given replication options list no system identifiers. The
                    // resulting options go to the network controller, security profile, IPC client
                    // and main part.
                    if (replicationOptions.getSystemIdentifiers().isEmpty()) {
                        replicationOptions = replicationOptions.newBuilder()
                                .setSystemIdentifiersEnabled(true)
                                .setSystemIdentifiers(PbIdentifierSet.newInstance(
                                        configData.get().getSystemIdentifier()))
                                .build();
                    }

                    // A builder copied from the current object table; the new objects are added to
                    // it and existing ones are kept.
                    final ConfigStatusObjectTable.Builder objectsBuilder =
                            configData.get().getData().getObjects().newBuilder();

                    // One comment for all new objects: the requested name, or a unique comment
                    // proposed from "Hot Standby" against the existing hot standby objects.
                    final String comment =
                            newHotStandbyOptions.getName()
                                    .orElse(objectsBuilder.hotStandbys()
                                            .proposeUniqueComment("Hot Standby", true));

                    // Each new object gets a new UUID record name; options from the probe are used
                    // where present, defaults otherwise.
                    final NetworkControllerOptions networkControllerOptions =
                            probeResult.getNetworkControllerOptions().orElse(
                                    NetworkControllerOptions.getDefaultInstance());
                    final NetworkController networkController =
                            NetworkController.Builder.newInstance(
                                    CsObjectRecordName.newUuidInstance())
                                    .setConfig(networkControllerOptions)
                                    .setReplication(replicationOptions)
                                    .setComment(comment)
                                    .build();
                    objectsBuilder.networkControllers().add(networkController);

                    // Security profile built the same way as the controller, sharing its
                    // replication options and comment.
                    final NetworkSecurityProfileOptions networkSecurityProfileOptions =
                            probeResult.getNetworkSecurityProfileOptions().orElse(
                                    NetworkSecurityProfileOptions.getDefaultInstance());
                    final NetworkSecurityProfile networkSecurityProfile =
                            NetworkSecurityProfile.Builder.newInstance(
                                    CsObjectRecordName.newUuidInstance())
                                    .setConfig(networkSecurityProfileOptions)
                                    .setReplication(replicationOptions)
                                    .setComment(comment)
                                    .build();
                    objectsBuilder.networkSecurityProfiles().add(networkSecurityProfile);

                    // The probe's client options are taken over, but their network references are
                    // pointed at the two objects just created.
                    InterprocessCommunicationClientOptions ipcClientOptions =
                            probeResult.getClientOptions().orElse(
                                    InterprocessCommunicationClientOptions.getDefaultInstance());
                    ipcClientOptions = ipcClientOptions.newBuilder()
                            .setNetworkControllerName(networkController.getName())
                            .setNetworkSecurityProfileName(networkSecurityProfile.getName())
                            .build(); // replace network options with our network objects
                    // This IPC client is what the main part links to below.
                    final InterprocessCommunicationClient ipcClient =
                            InterprocessCommunicationClient.Builder.newInstance(
                                    CsObjectRecordName.newUuidInstance())
                                    .setConfig(ipcClientOptions)
                                    .setReplication(replicationOptions)
                                    .setComment(comment)
                                    .build();
                    objectsBuilder.interprocessCommunicationClients().add(ipcClient);

                    // Main part: the given main options or defaults, linked to the new IPC client,
                    // enabled here and with the replication options computed above.
                    final HotStandbyMainOptions masterOptions =
                            hotStandbyOptions.getMain().orElse(
                                    HotStandbyMainOptions.getDefaultInstance())
                                    .newBuilder()
                                    .setLinkIpcClientName(ipcClient.getName())
                                    .setDisabledHere(false)
                                    .setReplication(replicationOptions)
                                    .build();

                    // Combined mode: the standby part's replication is limited to the standby
                    // system's identifier, enabled, and the part is marked disabled here.
                    if (addHotStandbyMode == AddHotStandbyMode.ADD_MAIN_AND_STANDBY_SYSTEM_HOT_STANDY_OBJECTS) {
                        final HotStandbyStandbyOptions slaveOptions =
                                hotStandbyOptions.getStandby().orElse(
                                        HotStandbyStandbyOptions.getDefaultInstance());
                        final ReplicationOptions slaveReplicationOptions =
                                slaveOptions.getReplication().newBuilder()
                                        .setSystemIdentifiers(PbIdentifierSet.newInstance(
                                                slaveSystemIdentifier))
                                        .setSystemIdentifiersEnabled(true)
                                        .build();
                        hotStandbyOptions = hotStandbyOptions.newBuilder().setStandby(
                                slaveOptions.newBuilder()
                                        .setReplication(slaveReplicationOptions)
                                        .setDisabledHere(true)
                                        .build())
                                .build();
                    }

                    // The computed main options replace any given ones, and a fresh random link
                    // identifier is set.
                    hotStandbyOptions = hotStandbyOptions.newBuilder()
                            .setMain(masterOptions)
                            .setLinkIdentifier(PbIdentifier.newRandomInstance())
                            .build(); // replace the main options with our main options

                    // Hot standby object with the final options and the shared comment.
                    final HotStandby hotStandby =
                            HotStandby.Builder.newInstance(
                                    CsObjectRecordName.newUuidInstance())
                                    .setConfig(hotStandbyOptions)
                                    .setComment(comment)
                                    .build();
                    objectsBuilder.hotStandbys().add(hotStandby);

                    // Whole configuration with the extended object table; every other part is kept
                    // from the copy read above.
                    final ConfigStatusConfiguration newConfig =
                            configSystemData.getValue0().get().getData().newBuilder()
                                    .setObjects(objectsBuilder.build()).build();
                    final PbIdentifier systemIdentifier =
                            configSystemData.getValue0().get().getSystemIdentifier();
                    final Revision revision = configSystemData.getValue1();

                    try {
                        // Written with the token, the system identifier and the revision read
                        // above; a failure is answered as a server error.
                        intBackend.anynodeConfigWorkingCopyService()
                                .setConfig(
                                        intExclusiveAccessToken,
                                        PbOptional.of(systemIdentifier),
                                        newConfig,
                                        Overwrite.nothing(),
                                        PbOptional.of(revision));
                    } catch (PbException e) {
                        isTrs.appendExceptionNotable(
                                this.getClass(),
                                trsMethod,
                                e);
                        fixRequest.setResponseError(IpcxInternalServerException.newInstance(e));
                        setResult(PbVoid.getInstance());
                        return;
                    }

                    // Answers with the names of the four new objects.
                    fixRequest.setResponse(
                            AnfeIpcxAddHotStandbyResponseData.newInstance(
                                    PbOptional.of(hotStandby.getName()),
                                    PbOptional.of(ipcClient.getName()),
                                    PbOptional.of(networkController.getName()),
                                    PbOptional.of(networkSecurityProfile.getName())));
                } else if (addHotStandbyMode == AddHotStandbyMode.ADD_STANDBY_SYSTEM_HOT_STANDBY_OBJECTS) {
                    // Standby-only mode: no probe and no link objects, only a hot standby object
                    // without a main part.
                    Pair<
                            PbOptional<AnynodeConfigSystemData>,
                            Revision> configSystemData =
                                    intBackend
                                            .anynodeConfigWorkingCopyService()
                                            .getConfig();
                    PbOptional<AnynodeConfigSystemData> configData =
                            configSystemData.getValue0();
                    if (!configData.isPresent()) {
                        String reason = "Could not get anynode configuration.";
                        fixRequest.setResponseError(
                                IpcxInternalServerException.newInstance(reason));
                        setResult(PbVoid.getInstance());
                        return;
                    }

                    final ConfigStatusObjectTable.Builder objectsBuilder =
                            configData.get().getData().getObjects().newBuilder();
                    HotStandbyOptions hotStandbyOptions =
                            HotStandbyOptionsRest.fromIpcxStruct(
                                    newHotStandbyOptions);

                    // Clears any main options from the request so the new object carries only its
                    // standby side.
                    hotStandbyOptions = hotStandbyOptions.newBuilder().setMain(PbOptional.empty())
                            .build();

                    final String comment =
                            newHotStandbyOptions.getName()
                                    .orElse(objectsBuilder.hotStandbys()
                                            .proposeUniqueComment("Hot Standby", true));

                    final HotStandby hotStandby =
                            HotStandby.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                                    .setConfig(hotStandbyOptions).setComment(comment)
                                    .build();
                    objectsBuilder.hotStandbys().add(hotStandby);

                    final ConfigStatusConfiguration newConfig =
                            configSystemData.getValue0().get().getData().newBuilder()
                                    .setObjects(objectsBuilder.build()).build();
                    final PbIdentifier systemIdentifier =
                            configSystemData.getValue0().get().getSystemIdentifier();
                    final Revision revision = configSystemData.getValue1();

                    try {
                        intBackend.anynodeConfigWorkingCopyService()
                                .setConfig(
                                        intExclusiveAccessToken,
                                        PbOptional.of(systemIdentifier),
                                        newConfig,
                                        Overwrite.nothing(),
                                        PbOptional.of(revision));
                    } catch (PbException e) {
                        isTrs.appendExceptionNotable(
                                this.getClass(),
                                trsMethod,
                                e);
                        fixRequest.setResponseError(IpcxInternalServerException.newInstance(e));
                        setResult(PbVoid.getInstance());
                        return;
                    }

                    // Only the hot standby name is returned; the three link names stay empty.
                    fixRequest.setResponse(
                            AnfeIpcxAddHotStandbyResponseData.newInstance(
                                    PbOptional.of(hotStandby.getName()),
                                    PbOptional.empty(),
                                    PbOptional.empty(),
                                    PbOptional.empty()));
                }

                setResult(PbVoid.getInstance());
            }

            @Override
            protected boolean releaseImpl() {
                // intBackend is null when resolving the backend failed or the coroutine never ran.
                References.cleanupNullable(intBackend);
                References.cleanup(fixRequest);
                return super.releaseImpl();
            }

        }

        private class HandleHandoverHotStandbyRequestCoroutine
                extends
                    PbNoExceptCoroutine<PbVoid> {

            /**
             * Asks the hot standby proxy for a handover and answers with the result as a text
             * value.
             */
            private final IpcxRequest fixRequest;
            private final CsObjectRecordName hotStandbyId;
            private final boolean handoverNow;
            /**
             * Null until the handover is started; afterwards passes only wait for it.
             */
            private PbFutureResult<HotStandbyHandOverResult, PbException> handoverResult;

            private Backend<?, ?> intBackend;

            public HandleHandoverHotStandbyRequestCoroutine(
                    IpcxRequest request,
                    CsObjectRecordName hotStandbyId,
                    boolean handoverNow) {
                this.fixRequest = References.retain(request);
                this.hotStandbyId = hotStandbyId;
                this.handoverNow = handoverNow;
            }

            @Override
            protected void processImpl() {
                final String trsMethod = "processImpl";

                // Backend resolved once; the lookup exception is answered unwrapped.
                if (intBackend == null) {
                    try {
                        final BackendEntry<?> backendEntry =
                                fixBackendsService.getBackendEntry(fixRequest).getOrThrow();
                        try {
                            intBackend = backendEntry.getBackend();
                        } finally {
                            References.cleanup(backendEntry);
                        }
                    } catch (PbException e) {
                        isTrs.appendExceptionNotable(
                                this.getClass(),
                                trsMethod,
                                e);
                        fixRequest.setResponseError(e);
                        setResult(PbVoid.getInstance());
                        return;
                    }
                }

                if (handoverResult == null) {
                    // Proxy lookup by record name; an unknown id is a bad request naming it.
                    PbOptional<AnynodeHotStandbyStatusIpcProxy> statusProxy =
                            intBackend.anynodeConfigObjectTableStatusService()
                                    .getHotStandbyProxy(hotStandbyId);
                    try {
                        if (!statusProxy.isPresent()) {
                            fixRequest.setResponseError(
                                    IpcxBadRequestException.newInstanceFmt(
                                            "Hot standby \"%s\" not known to anynode.",
                                            hotStandbyId));
                            setResult(PbVoid.getInstance());
                            return;
                        }

                        // Get remote address from request
                        PbOptional<InAddress> remoteAddress = PbOptional.empty();
                        // The originator comes from the remote address or IPv4 loopback plus the
                        // channel user; each temporary reference is released right after handOver
                        // returns.
                        final IpcxChannelProperties channelProperties =
                                fixRequest.channel().getProperties();
                        if (channelProperties instanceof IpcxWsChannelProperties) {
                            remoteAddress =
                                    ((IpcxWsChannelProperties) channelProperties)
                                            .getRemoteAddress();
                        } else if (channelProperties instanceof IpcxRestChannelProperties) {
                            remoteAddress =
                                    PbOptional.of(
                                            ((IpcxRestChannelProperties) channelProperties)
                                                    .getRemoteAddress());
                        }
                        // Construct originator
                        final PbRcOptional<UsrUser> user =
                                fixRequest.channel().getUser();
                        try {
                            final PbOptional<UsrUser> optUser = user.toOptional();
                            try {
                                final RestOriginator originator =
                                        RestOriginator.newInstance(
                                                remoteAddress.orElse(InAddress.LOOPBACK_V4),
                                                optUser);
                                try {
                                    handoverResult =
                                            statusProxy.get().handOver(false, handoverNow, originator);
                                    handoverResult.addEndSignalable(isTask.asSignalable());
                                } finally {
                                    References.cleanup(originator);
                                }
                            } finally {
                                References.cleanup(optUser);
                            }
                        } finally {
                            References.cleanup(user);
                        }
                    } finally {
                        References.cleanup(statusProxy);
                    }
                }
                // Waits for the handover result through the signal registered above.
                if (!handoverResult.isEnd()) {
                    return;
                }

                try {
                    // The result is mapped to its IPCX form and sent as text under "value"; a
                    // failed future is a server error.
                    HotStandbyHandOverResult result = handoverResult.get();

                    PbStore.Builder responseBuilder = PbStore.Builder.newInstance();
                    responseBuilder.setValue("value",
                            HotStandbyHandOverResultRest.resultToIpcx(result).toString());

                    fixRequest.setResponse(responseBuilder.build());
                } catch (PbException e) {
                    isTrs.appendExceptionNotable(
                            this.getClass(),
                            trsMethod,
                            e);
                    fixRequest.setResponseError(IpcxInternalServerException.newInstance(e));
                }
                setResult(PbVoid.getInstance());
            }

            @Override
            protected boolean releaseImpl() {
                References.cleanup(fixRequest);
                References.cleanupNullable(intBackend);
                return super.releaseImpl();
            }

        }

        private class HandleRecoverHotStandbyRequestCoroutine
                extends
                    PbNoExceptCoroutine<PbVoid> {

            /**
             * Same flow as the handover coroutine, calling recover on the proxy instead.
             */
            private final IpcxRequest fixRequest;
            private final CsObjectRecordName hotStandbyId;
            private final boolean recoverNow;
            /**
             * Started once; later passes only wait for it.
             */
            private PbFutureResult<HotStandbyRecoverResult, PbException> recoverResult;

            private Backend<?, ?> intBackend;

            public HandleRecoverHotStandbyRequestCoroutine(
                    IpcxRequest request,
                    CsObjectRecordName hotStandbyId,
                    boolean recoverNow) {
                this.fixRequest = References.retain(request);
                this.hotStandbyId = hotStandbyId;
                this.recoverNow = recoverNow;
            }

            @Override
            protected void processImpl() {
                final String trsMethod = "processImpl";

                if (intBackend == null) {
                    try {
                        final BackendEntry<?> backendEntry =
                                fixBackendsService.getBackendEntry(fixRequest).getOrThrow();
                        try {
                            intBackend = backendEntry.getBackend();
                        } finally {
                            References.cleanup(backendEntry);
                        }
                    } catch (PbException e) {
                        isTrs.appendExceptionNotable(
                                this.getClass(),
                                trsMethod,
                                e);
                        fixRequest.setResponseError(e);
                        setResult(PbVoid.getInstance());
                        return;
                    }
                }

                // Proxy lookup and originator construction happen only on the pass that starts
                // recovery.
                if (recoverResult == null) {
                    PbOptional<AnynodeHotStandbyStatusIpcProxy> statusProxy =
                            intBackend.anynodeConfigObjectTableStatusService()
                                    .getHotStandbyProxy(hotStandbyId);
                    try {
                        if (!statusProxy.isPresent()) {
                            fixRequest.setResponseError(
                                    IpcxBadRequestException.newInstanceFmt(
                                            "Hot standby \"%s\" not known to anynode.",
                                            hotStandbyId));
                            setResult(PbVoid.getInstance());
                            return;
                        }

                        // Get remote address from request
                        PbOptional<InAddress> remoteAddress = PbOptional.empty();
                        final IpcxChannelProperties channelProperties =
                                fixRequest.channel().getProperties();
                        if (channelProperties instanceof IpcxWsChannelProperties) {
                            remoteAddress =
                                    ((IpcxWsChannelProperties) channelProperties)
                                            .getRemoteAddress();
                        } else if (channelProperties instanceof IpcxRestChannelProperties) {
                            remoteAddress =
                                    PbOptional.of(
                                            ((IpcxRestChannelProperties) channelProperties)
                                                    .getRemoteAddress());
                        }
                        // Construct originator
                        final PbRcOptional<UsrUser> user =
                                fixRequest.channel().getUser();
                        try {
                            final PbOptional<UsrUser> optUser = user.toOptional();
                            try {
                                final RestOriginator originator =
                                        RestOriginator.newInstance(
                                                remoteAddress.orElse(InAddress.LOOPBACK_V4),
                                                optUser);
                                try {
                                    recoverResult =
                                            statusProxy.get().recover(false, recoverNow, originator);
                                    recoverResult.addEndSignalable(isTask.asSignalable());
                                } finally {
                                    References.cleanup(originator);
                                }
                            } finally {
                                References.cleanup(optUser);
                            }
                        } finally {
                            References.cleanup(user);
                        }
                    } finally {
                        References.cleanup(statusProxy);
                    }
                }
                // Waits for the recovery result through the registered signal.
                if (!recoverResult.isEnd()) {
                    return;
                }

                try {
                    // Mapped to its IPCX form and sent under "value"; a failed future is a server
                    // error.
                    HotStandbyRecoverResult result = recoverResult.get();

                    PbStore.Builder responseBuilder = PbStore.Builder.newInstance();
                    responseBuilder.setValue("value",
                            HotStandbyRecoverResultRest.resultToIpcx(result).toString());

                    fixRequest.setResponse(responseBuilder.build());
                } catch (PbException e) {
                    isTrs.appendExceptionNotable(
                            this.getClass(),
                            trsMethod,
                            e);
                    fixRequest.setResponseError(IpcxInternalServerException.newInstance(e));
                }
                setResult(PbVoid.getInstance());
            }

            @Override
            protected boolean releaseImpl() {
                References.cleanup(fixRequest);
                References.cleanupNullable(intBackend);
                return super.releaseImpl();
            }

        }

        private class HandleEnableMainSystemHotStandbyRequestCoroutine
                extends
                    PbNoExceptCoroutine<PbVoid> {

            /**
             * Sets the main-system enable state of a hot standby through its proxy and answers
             * with an empty response once done.
             */
            private final IpcxRequest fixRequest;
            private final CsObjectRecordName hotStandbyId;
            /**
             * Optional flag, passed on as a defaultable value built from it.
             */
            private final PbOptional<Boolean> enable;
            private PbFutureResult<PbVoid, PbException> enableResult;

            private Backend<?, ?> intBackend;

            public HandleEnableMainSystemHotStandbyRequestCoroutine(
                    IpcxRequest request,
                    CsObjectRecordName hotStandbyId,
                    PbOptional<Boolean> enable) {
                this.fixRequest = References.retain(request);
                this.hotStandbyId = hotStandbyId;
                this.enable = enable;
            }

            @Override
            protected void processImpl() {
                final String trsMethod = "processImpl";

                if (intBackend == null) {
                    try {
                        final BackendEntry<?> backendEntry =
                                fixBackendsService.getBackendEntry(fixRequest).getOrThrow();
                        try {
                            intBackend = backendEntry.getBackend();
                        } finally {
                            References.cleanup(backendEntry);
                        }
                    } catch (PbException e) {
                        isTrs.appendExceptionNotable(
                                this.getClass(),
                                trsMethod,
                                e);
                        fixRequest.setResponseError(e);
                        setResult(PbVoid.getInstance());
                        return;
                    }
                }

                // Started once; later passes only wait.
                if (enableResult == null) {
                    PbOptional<AnynodeHotStandbyStatusIpcProxy> statusProxy =
                            intBackend.anynodeConfigObjectTableStatusService()
                                    .getHotStandbyProxy(hotStandbyId);
                    try {
                        if (!statusProxy.isPresent()) {
                            fixRequest.setResponseError(
                                    IpcxBadRequestException.newInstanceFmt(
                                            "Hot standby \"%s\" not known to anynode.",
                                            hotStandbyId));
                            setResult(PbVoid.getInstance());
                            return;
                        }

                        enableResult =
                                statusProxy.get().setMasterEnabled(PbDefaultable.ofOptional(enable));
                        enableResult.addEndSignalable(isTask.asSignalable());
                    } finally {
                        References.cleanup(statusProxy);
                    }
                }
                // Waits for the enable result through the signal registered above.
                if (!enableResult.isEnd()) {
                    return;
                }

                try {
                    // get rethrows a failure, which is answered as a server error.
                    enableResult.get();

                    fixRequest.setResponse();
                } catch (PbException e) {
                    isTrs.appendExceptionNotable(
                            this.getClass(),
                            trsMethod,
                            e);
                    fixRequest.setResponseError(IpcxInternalServerException.newInstance(e));
                }
                setResult(PbVoid.getInstance());
            }

            @Override
            protected boolean releaseImpl() {
                References.cleanup(fixRequest);
                References.cleanupNullable(intBackend);
                return super.releaseImpl();
            }

        }

        private class HandleEnableStandbySystemHotStandbyRequestCoroutine
                extends
                    PbNoExceptCoroutine<PbVoid> {

            /**
             * Standby counterpart of the main-system enable coroutine, calling setSlaveEnabled
             * with the same defaultable value.
             */
            private final IpcxRequest fixRequest;
            private final CsObjectRecordName hotStandbyId;
            private final PbOptional<Boolean> enable;
            private PbFutureResult<PbVoid, PbException> enableResult;

            private Backend<?, ?> intBackend;

            public HandleEnableStandbySystemHotStandbyRequestCoroutine(
                    IpcxRequest request,
                    CsObjectRecordName hotStandbyId,
                    PbOptional<Boolean> enable) {
                this.fixRequest = References.retain(request);
                this.hotStandbyId = hotStandbyId;
                this.enable = enable;
            }

            @Override
            protected void processImpl() {
                final String trsMethod = "processImpl";

                if (intBackend == null) {
                    try {
                        final BackendEntry<?> backendEntry =
                                fixBackendsService.getBackendEntry(fixRequest).getOrThrow();
                        try {
                            intBackend = backendEntry.getBackend();
                        } finally {
                            References.cleanup(backendEntry);
                        }
                    } catch (PbException e) {
                        isTrs.appendExceptionNotable(
                                this.getClass(),
                                trsMethod,
                                e);
                        fixRequest.setResponseError(e);
                        setResult(PbVoid.getInstance());
                        return;
                    }
                }

                // Started once; an unknown hot standby id is a bad request.
                if (enableResult == null) {
                    PbOptional<AnynodeHotStandbyStatusIpcProxy> statusProxy =
                            intBackend.anynodeConfigObjectTableStatusService()
                                    .getHotStandbyProxy(hotStandbyId);
                    try {
                        if (!statusProxy.isPresent()) {
                            fixRequest.setResponseError(
                                    IpcxBadRequestException.newInstanceFmt(
                                            "Hot standby \"%s\" not known to anynode.",
                                            hotStandbyId));
                            setResult(PbVoid.getInstance());
                            return;
                        }

                        enableResult =
                                statusProxy.get()
                                        .setSlaveEnabled(PbDefaultable.ofOptional(enable));
                        enableResult.addEndSignalable(isTask.asSignalable());
                    } finally {
                        References.cleanup(statusProxy);
                    }
                }
                // Waits for the result; success is an empty response.
                if (!enableResult.isEnd()) {
                    return;
                }

                try {
                    enableResult.get();

                    fixRequest.setResponse();
                } catch (PbException e) {
                    isTrs.appendExceptionNotable(
                            this.getClass(),
                            trsMethod,
                            e);
                    fixRequest.setResponseError(IpcxInternalServerException.newInstance(e));
                }
                setResult(PbVoid.getInstance());
            }

            @Override
            protected boolean releaseImpl() {
                References.cleanup(fixRequest);
                References.cleanupNullable(intBackend);
                return super.releaseImpl();
            }

        }

        private class HandleSetTracingOptionsRequestCoroutine
                extends
                    PbNoExceptCoroutine<PbVoid> {

            /**
             * Sets tracing options for a target product. The frontend target is applied at once to
             * this process's tracing service; other targets go through their backend config
             * service under exclusive access, and a start or stop of tracing is written to the
             * event log.
             */
            private final IpcxRequest fixRequest;

            private Backend<?, ?> intBackend;
            /**
             * Exclusive access future; stays null for the frontend target.
             */
            private PbFutureResult<PbOptional<Void>, PbException> intAcquireExclusiveAccessResult;
            /**
             * Set future; null until access is granted and the set has started.
             */
            private PbFutureResult<TracingOptionsSystemData, PbException> intSetTracingOptionsResult;
            /**
             * Chosen target, resolved once from the "product" parameter.
             */
            private AnfeIpcxTracingTarget tracingTarget;
            /**
             * Decoded once from the payload, then replaced by its merge with the target's old
             * options.
             */
            private TracingOptions newTracingOptions;
            /**
             * Caller's display name for event log entries; empty when no user is found.
             */
            private String userDisplayName;
            /**
             * True when the event log should record a start or stop.
             */
            private boolean writeEventLogEntry;

            private HandleSetTracingOptionsRequestCoroutine(IpcxRequest request) {
                PbArguments.checkNotNull(request, "request");
                this.fixRequest = References.retain(request);
            }

            @Override
            protected void processImpl() {
                final String trsMethod = "processImpl";

                // The payload is decoded only once; later passes keep the decoded and merged
                // value.
                if (newTracingOptions == null) {
                    AnfeIpcxTracingOptions newTracingOptionsIpcx =
                            AnfeIpcxTracingOptions.restore(fixRequest.getPayload());
                    newTracingOptions = TracingOptionsRest.fromIpcx(newTracingOptionsIpcx);
                }

                // "product" selects the target: absent means anynode, an unknown value such as
                // product=foo is a bad request.
                if (tracingTarget == null) {
                    PbOptional<String> targetString = fixRequest.getParams().getValue("product");

                    if (targetString.isPresent()) {
                        PbOptional<AnfeIpcxTracingTarget> optTarget =
                                AnfeIpcxTracingTarget.fromString(targetString);
                        if (!optTarget.isPresent()) {
                            fixRequest.setResponseError(
                                    IpcxBadRequestException.newInstance(
                                            "Invalid value for parameter: \"product\"."));
                            setResult(PbVoid.getInstance());
                            return;
                        }
                        tracingTarget = optTarget.get();
                    } else {
                        // without "product" parameter anynode is the default target
                        tracingTarget = AnfeIpcxTracingTarget.ANYNODE;
                    }
                }

                // The empty-string fallback keeps this lookup from running again on later passes.
                if (userDisplayName == null) {
                    PbRcOptional<UsrUser> channelUser = fixRequest.channel()
                            .initiatingUser();
                    if (channelUser.isPresent()) {
                        PbOptional<User> user = fixUserManagement.lookup(channelUser.get());
                        try {
                            if (user.isPresent()) {
                                userDisplayName = user.get().getDisplayName();
                            }
                        } finally {
                            References.cleanup(user);
                        }
                    }
                    if (userDisplayName == null) {
                        userDisplayName = "";
                    }
                }
                // Backend from the request; failure is a server error, and the entry is released
                // in both cases.
                if (intBackend == null) {
                    PbExpected<? extends BackendEntry<?>> backendEntry =
                            fixBackendsService.getBackendEntry(fixRequest);
                    try {
                        intBackend = backendEntry.getOrThrow().getBackend();
                    } catch (PbException e) {
                        isTrs.appendExceptionNotable(
                                this.getClass(),
                                trsMethod,
                                e);
                        fixRequest.setResponseError(IpcxInternalServerException.newInstance(e));
                        setResult(PbVoid.getInstance());
                        return;
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }

                // Exclusive access is started once for remote targets; the frontend target needs
                // none and leaves the field null.
                if (intAcquireExclusiveAccessResult == null) {
                    switch (tracingTarget) {
                        case ANYNODE:
                            intAcquireExclusiveAccessResult = intBackend
                                    .anynodeConfigService()
                                    .tracingOptions()
                                    .acquireExclusiveAccess(
                                            intExclusiveAccessToken,
                                            true,
                                            ExclusiveAccessPriority.STANDARD);
                            break;
                        case ANYNODE_MONITOR:
                            intAcquireExclusiveAccessResult = intBackend
                                    .anynodemonConfigService()
                                    .acquireTracingOptionsExclusiveAccess(
                                            intExclusiveAccessToken,
                                            true,
                                            ExclusiveAccessPriority.STANDARD);
                            break;
                        case ANYNODE_ADMINISTRATION:
                            intAcquireExclusiveAccessResult = intBackend
                                    .anynodeadConfigService()
                                    .acquireTracingOptionsExclusiveAccess(
                                            intExclusiveAccessToken,
                                            true,
                                            ExclusiveAccessPriority.STANDARD);
                            break;
                        case FRONTEND:
                            break;
                        default:
                            throw new UnimplementedEnumError(tracingTarget);
                    }
                    if (intAcquireExclusiveAccessResult != null) {
                        intAcquireExclusiveAccessResult.addEndSignalable(
                                isTask.asSignalable());
                    }
                }

                // Frontend target: merge with the current options, apply them synchronously and
                // answer. The coroutine returns before the event-log step, so this target writes
                // no event entry.
                if (tracingTarget.equals(AnfeIpcxTracingTarget.FRONTEND)) {
                    TracingOptions oldTracingOptions =
                            fixAnynodefeTracingService.getOptions().getConfig();
                    // determine whether to write an entry to the event log
                    writeEventLogEntry =
                            oldTracingOptions.isTraceActive() != newTracingOptions
                                    .isTraceActive();

                    // Merges the new options into the old ones; the result is both applied and
                    // answered.
                    newTracingOptions =
                            TracingOptions.extractFromTracingOptions(
                                    oldTracingOptions,
                                    newTracingOptions);

                    AnynodefeTracingServiceOptions.Builder optionsBuilder =
                            fixAnynodefeTracingService.getOptions().newBuilder();
                    optionsBuilder.setConfig(newTracingOptions);
                    fixAnynodefeTracingService.setOptions(optionsBuilder.build());
                    fixRequest.setResponse(
                            TracingOptionsRest.toIpcx(newTracingOptions, false));
                    setResult(PbVoid.getInstance());
                    return;
                }

                // Old options of the selected target, used for the merge; empty when the target
                // has none yet.
                PbOptional<TracingOptions> oldTracingOptions = PbOptional.empty();

                // retrieve old tracing options to merge them with the new ones later on
                switch (tracingTarget) {
                    case ANYNODE:
                        final PbOptional<TracingOptionsSystemData> tracingOptionsSystemData =
                                intBackend.anynodeConfigService().tracingOptions().get();
                        if (tracingOptionsSystemData.isPresent()) {
                            oldTracingOptions =
                                    PbOptional.of(tracingOptionsSystemData.get().getData());
                        }
                        break;
                    case ANYNODE_MONITOR:
                        final PbOptional<TracingOptionsSystemData> anynodemonTracingOptionsSystemData =
                                intBackend.anynodemonConfigService().getTracingOptions();
                        if (anynodemonTracingOptionsSystemData.isPresent()) {
                            oldTracingOptions =
                                    PbOptional.of(
                                            anynodemonTracingOptionsSystemData.get().getData());
                        }
                        break;
                    case ANYNODE_ADMINISTRATION:
                        final PbOptional<TracingOptionsSystemData> anynodeadTracingOptionsSystemData =
                                intBackend.anynodeadConfigService().getTracingOptions();
                        if (anynodeadTracingOptionsSystemData.isPresent()) {
                            oldTracingOptions =
                                    PbOptional.of(
                                            anynodeadTracingOptionsSystemData.get()
                                                    .getData());
                        }
                        break;
                    case FRONTEND:
                        throw new PbUnreachableCodeError();
                    default:
                        throw new UnimplementedEnumError(tracingTarget);
                }

                // determine whether to write an entry to the event log
                // according to old tracing options unless they haven't been set yet.
                writeEventLogEntry = !oldTracingOptions.isPresent()
                        || oldTracingOptions.get().isTraceActive() != newTracingOptions
                                .isTraceActive();

                // merge with the old tracing options
                if (oldTracingOptions.isPresent()) {
                    // Runs on each pass that reaches it while access is pending, each time merging
                    // into the already merged options.
                    newTracingOptions =
                            TracingOptions.extractFromTracingOptions(
                                    oldTracingOptions.get(),
                                    newTracingOptions);
                }

                // Waits for exclusive access before anything is written.
                if (!intAcquireExclusiveAccessResult.isEnd()) {
                    return;
                }
                try {
                    intAcquireExclusiveAccessResult.get();
                } catch (PbException e) {
                    isTrs.appendExceptionNotable(
                            this.getClass(),
                            trsMethod,
                            e);
                    fixRequest.setResponseError(IpcxInternalServerException.newInstance(e));
                    setResult(PbVoid.getInstance());
                    return;
                }

                // The set is started once; each target's current data supplies the system
                // identifier, and missing data is a server error.
                if (intSetTracingOptionsResult == null) {
                    switch (tracingTarget) {
                        case ANYNODE:

                            PbOptional<TracingOptionsSystemData> currentTracingOptions =
                                    intBackend.anynodeConfigService().tracingOptions().get();
                            if (!currentTracingOptions.isPresent()) {
                                String reason = "Unable to set tracing options.";
                                fixRequest.setResponseError(
                                        IpcxInternalServerException.newInstance(reason));
                                setResult(PbVoid.getInstance());
                                return;
                            }

                            intSetTracingOptionsResult =
                                    intBackend.anynodeConfigService().tracingOptions().set(
                                            intExclusiveAccessToken,
                                            currentTracingOptions.get().getSystemIdentifier(),
                                            newTracingOptions);
                            break;
                        case ANYNODE_MONITOR:
                            final PbOptional<TracingOptionsSystemData> tracingOptionsSystemData =
                                    intBackend.anynodemonConfigService().getTracingOptions();
                            if (!tracingOptionsSystemData.isPresent()) {
                                String reason = "Unable to set tracing options.";
                                fixRequest.setResponseError(
                                        IpcxInternalServerException.newInstance(reason));
                                setResult(PbVoid.getInstance());
                                return;
                            }
                            intSetTracingOptionsResult =
                                    intBackend.anynodemonConfigService().setTracingOptions(
                                            intExclusiveAccessToken,
                                            tracingOptionsSystemData.get().getSystemIdentifier(),
                                            newTracingOptions);
                            break;
                        case ANYNODE_ADMINISTRATION:
                            final PbOptional<TracingOptionsSystemData> anynodeadTracingOptionsSystemData =
                                    intBackend.anynodeadConfigService().getTracingOptions();
                            if (!anynodeadTracingOptionsSystemData.isPresent()) {
                                String reason = "Unable to set tracing options.";
                                fixRequest.setResponseError(
                                        IpcxInternalServerException.newInstance(reason));
                                setResult(PbVoid.getInstance());
                                return;
                            }
                            intSetTracingOptionsResult =
                                    intBackend.anynodeadConfigService().setTracingOptions(
                                            intExclusiveAccessToken,
                                            anynodeadTracingOptionsSystemData.get()
                                                    .getSystemIdentifier(),
                                            newTracingOptions);
                            break;
                        case FRONTEND:
                            throw new PbUnreachableCodeError();
                        default:
                            throw new UnimplementedEnumError(tracingTarget);
                    }

                    // Wakes the task when the set completes.
                    intSetTracingOptionsResult.addEndSignalable(isTask.asSignalable());
                }
                if (!intSetTracingOptionsResult.isEnd()) {
                    return;
                }

                try {
                    final TracingOptionsSystemData tracingOptionsSystemData =
                            intSetTracingOptionsResult.get();
                    // Answers with the options as stored by the target, not as sent.
                    fixRequest.setResponse(
                            TracingOptionsRest.toIpcx(tracingOptionsSystemData.getData(), false));
                } catch (PbException e) {
                    isTrs.appendExceptionNotable(
                            this.getClass(),
                            trsMethod,
                            e);
                    String reason = "Unable to set tracing options.";
                    fixRequest.setResponseError(IpcxInternalServerException.newInstance(reason));
                    setResult(PbVoid.getInstance());
                    return;
                }

                // An entry is written only when trace activity changed or there were no old
                // options; start entries describe the mode, stop entries only the user.
                if (writeEventLogEntry) {
                    // Record to EventLog
                    if (newTracingOptions.isTraceActive()) {
                        // determine tracing options as string
                        final StringBuilder optionsStrBuilder = new StringBuilder();
                        // Describes the selected mode; any other selection is an unimplemented
                        // case.
                        switch (newTracingOptions.getSelection()) {
                            case FILE:
                                optionsStrBuilder.append("Single File: ");
                                PbFlagSet<TrioFlag> fileTrioFlags =
                                        newTracingOptions.getFileOptions().getFlags()
                                                .orDefault(
                                                        TracingFileOptions.getFlagsDefault());
                                optionsStrBuilder.append(
                                        toEventLogInfo(fileTrioFlags));
                                optionsStrBuilder.append(".");
                                break;
                            case SPLIT:
                                optionsStrBuilder.append("Rolling Files: ");
                                PbFlagSet<TrioFlag> splitTrioFlags =
                                        newTracingOptions.getSplitOptions().getFlags()
                                                .orDefault(
                                                        TracingSplitOptions.getFlagsDefault());
                                optionsStrBuilder.append(
                                        toEventLogInfo(splitTrioFlags));
                                optionsStrBuilder.append(", Count = ");
                                optionsStrBuilder.append(
                                        (newTracingOptions.getSplitOptions()
                                                .getCount()
                                                .orDefault(TracingSplitOptions.getCountDefault())
                                                .intValue()));
                                optionsStrBuilder.append(", Size = ");
                                // Size in bytes shown as whole megabytes by integer division:
                                // 104857600 shows 100 MB, 1572864 shows 1 MB.
                                optionsStrBuilder.append(
                                        (newTracingOptions.getSplitOptions()
                                                .getSize()
                                                .orDefault(
                                                        TracingSplitOptions.getSizeDefault())
                                                .longValue()) / 1024 / 1024);
                                optionsStrBuilder.append(" MB.");
                                break;
                            default:
                                throw new UnimplementedEnumError(
                                        newTracingOptions.getSelection());
                        }

                        // Written through the anynode monitor backend with the anynode tracing
                        // target name, whatever target was changed.
                        intBackend.anynodemonBackend().writeEventLog(
                                AnynodeMonitorWriteEventLogRequestData.Builder.newInstance(
                                        AnmMonitorEventlogEventIdentifier.TRACE_STARTED)
                                        .setEventParam1(userDisplayName)
                                        .setEventParam2(optionsStrBuilder.toString())
                                        .setEventParam3(
                                                TracingTarget.ANYNODE.getName())
                                        .build());
                    } else {
                        // Log stop
                        intBackend.anynodemonBackend().writeEventLog(
                                AnynodeMonitorWriteEventLogRequestData.Builder.newInstance(
                                        AnmMonitorEventlogEventIdentifier.TRACE_STOPPED)
                                        .setEventParam1(userDisplayName)
                                        .build());
                    }
                }
                setResult(PbVoid.getInstance());
            }

            /**
             * Returns the trio flags as a readable string for the event log.
             */
            public String toEventLogInfo(PbFlagSet<TrioFlag> flags) {
                PbArguments.checkNotNull(flags, "flags");

                final StringBuilder resultBuilder = new StringBuilder();
                // The first phrase is always appended, so later separators always apply. Example:
                // IGNORE_HIGH_VOLUME_MESSAGES and MARKED plus unknown flag x give "No High-Volume
                // Messages, Marked Trace Data only, x".
                if (flags.getKnownFlags().contains(TrioFlag.IGNORE_HIGH_VOLUME_MESSAGES)) {
                    resultBuilder.append("No High-Volume Messages");
                } else {
                    resultBuilder.append("High-Volume Messages with Data");
                }
                if (flags.getKnownFlags().contains(TrioFlag.MARKED)) {
                    if (resultBuilder.length() > 0) {
                        resultBuilder.append(", ");
                    }
                    resultBuilder.append("Marked Trace Data only");
                }
                // Unknown flags are listed by their raw names after the known ones.
                if (!flags.getUnknownFlags().isEmpty()) {
                    for (String unknownFlag : flags.getUnknownFlags()) {
                        if (resultBuilder.length() > 0) {
                            resultBuilder.append(", ");
                        }
                        resultBuilder.append(unknownFlag);
                    }
                }
                return resultBuilder.toString();
            }

            @Override
            protected boolean releaseImpl() {
                // intBackend is null when the coroutine ended before resolving it.
                References.cleanup(fixRequest);
                References.cleanupNullable(intBackend);
                return super.releaseImpl();
            }

        }

        private class HandleTraceDownloadCoroutine
                extends
                    PbNoExceptCoroutine<PbVoid> {

            /**
             * Bounds the buffer queue between the download service and the response stream to five
             * buffers.
             */
            private static final int MAX_BUFFER_QUEUE_LENGTH = 5;

            /**
             * Streams trace files as a download: enumerate files, start a download service feeding
             * a buffer queue, send the response with a stream over that queue, then wait for the
             * service to end.
             */
            private final IpcxRequest fixRequest;
            private final Backend<?, ?> fixBackend;
            private final AnfeIpcxTracingTarget target;

            /**
             * Nested coroutine driven directly from processImpl rather than through the pending
             * list.
             */
            private EnumerateTraceFilesCoroutine intEnumerateTraceFilesCoroutine;
            /**
             * Trace files found; null until enumeration succeeds.
             */
            private ResDirectoryEntryMap intTraceFilesMap;
            private IpcxBufferQueue intBufferQueue;
            private IpcxTraceDownloadService intTraceDownloadService;
            /**
             * Future of sending the response; null until the response is started.
             */
            private PbFutureResult<PbVoid, PbException> intSetResponseResult;

            public HandleTraceDownloadCoroutine(
                    IpcxRequest request,
                    AnfeIpcxTracingTarget target,
                    Backend<?, ?> backend) {
                this.fixRequest = References.retain(request);
                this.fixBackend = References.retain(backend);
                this.target = target;
            }

            @Override
            protected void processImpl() {
                // Enumeration runs only until it yields the file map; process returns false while
                // it still waits.
                if (intTraceFilesMap == null) {
                    if (intEnumerateTraceFilesCoroutine == null) {
                        intEnumerateTraceFilesCoroutine =
                                new EnumerateTraceFilesCoroutine(target, fixBackend);
                    }

                    if (!intEnumerateTraceFilesCoroutine.process()) {
                        return;
                    }

                    try {
                        PbExpected<ResDirectoryEntryMap> intEnumerateTraceFilesResult =
                                intEnumerateTraceFilesCoroutine.getResult();
                        // An enumeration failure is answered with the exception it carries.
                        if (!intEnumerateTraceFilesResult.isPresent()) {
                            fixRequest
                                    .setResponseError(intEnumerateTraceFilesResult.getException());
                            setResult(PbVoid.getInstance());
                            return;
                        }

                        intTraceFilesMap = intEnumerateTraceFilesResult.get();
                    } catch (PbHaltException e) {
                        // A halt while reading the nested result is a server error.
                        fixRequest.setResponseError(IpcxInternalServerException.newInstance(e));
                        setResult(PbVoid.getInstance());
                        return;
                    }
                }

                // Queue and service are created once; three signalables wake the task on filename,
                // end and error.
                if (intTraceDownloadService == null) {
                    intBufferQueue = IpcxBufferQueue
                            .newInstance(PbIntPositive.valueOf(MAX_BUFFER_QUEUE_LENGTH));

                    intTraceDownloadService =
                            IpcxTraceDownloadService
                                    .newInstance(
                                            intBufferQueue,
                                            target,
                                            intTraceFilesMap,
                                            fixBackend,
                                            isTrs.parentAnchorFactory());
                    intTraceDownloadService.addFilenameReadySignalable(isTask.asSignalable());
                    intTraceDownloadService.addEndSignalable(isTask.asSignalable());
                    intTraceDownloadService.addErrorSignalable(isTask.asSignalable());
                }

                if (intSetResponseResult == null) {
                    // The response is started only when the service has reported a filename or has
                    // ended without one. The filename-ready and end signalables wake the task.
                    if (!intTraceDownloadService.getFilename().isPresent()
                            && !intTraceDownloadService.isEnd()) {
                        return;
                    }

                    // Determine filename to use for respond
                    String filename = fixRequest.getParams().getValue("filename").orElse(null);
                    // The "filename" parameter wins, then the service's filename, then "trace".
                    // The suffix is appended when missing: foo gives foo.xztrace, a.xztrace stays
                    // unchanged.
                    if (filename == null) {
                        filename = intTraceDownloadService.getFilename().orElse("trace");
                    }
                    if (!filename.endsWith(".xztrace")) {
                        filename += ".xztrace";
                    }

                    // Construct response store
                    PbStore.Builder responseStoreBuilder = PbStore.Builder.newInstance();
                    // The response store carries only the filename; the file data goes through the
                    // stream.
                    responseStoreBuilder.setValue("filename", filename);

                    // Set response stream
                    IpcxBufferProducerReceiveStream responseStream =
                            IpcxBufferProducerReceiveStream.newInstance(intBufferQueue,
                                    PbOptional.empty());
                    // The stream reads from the queue the service fills; the local reference is
                    // released once setResponse has it.
                    try {
                        intSetResponseResult =
                                fixRequest.setResponse(
                                        responseStoreBuilder.build(),
                                        responseStream);
                        intSetResponseResult.addEndSignalable(isTask.asSignalable());
                    } finally {
                        References.cleanup(responseStream);
                    }
                }
                // Waits until sending the response has ended.
                if (!intSetResponseResult.isEnd()) {
                    return;
                }

                // If sending fails, the request is answered with the error unless a response is
                // already out, and the coroutine ends without waiting for the download service,
                // which is released in releaseImpl.
                try {
                    // get rethrows a send failure, handled by the comment above.
                    intSetResponseResult.get();
                } catch (PbException e) {
                    isTrs.appendBufferNotable(
                            this.getClass(),
                            "processImpl",
                            "Error sending response",
                            e,
                            false);
                    if (!fixRequest.hasResponse()) {
                        fixRequest.setResponseError(e);
                    }
                    setResult(PbVoid.getInstance());
                    return;
                }

                // A download error closes the queue with that error, so the stream ends with it.
                if (intTraceDownloadService.isError()) {
                    PbOptional<PbException> downloadError =
                            intTraceDownloadService.getException();
                    if (downloadError.isPresent()) {
                        intBufferQueue.closeWithError(downloadError.get());
                    }
                }

                // Waits for the service to finish after the response is out.
                if (!intTraceDownloadService.isEnd()) {
                    return;
                }
                setResult(PbVoid.getInstance());
            }

            @Override
            protected boolean releaseImpl() {
                // The download service is null when the coroutine ended before creating it.
                References.cleanup(fixRequest);
                References.cleanup(fixBackend);
                References.cleanupNullable(intTraceDownloadService);
                return super.releaseImpl();
            }

        }

        private class EnumerateTraceFilesCoroutine
                extends
                    PbNoExceptCoroutine<PbExpected<ResDirectoryEntryMap>> {

            /**
             * Lists the trace directory of the target and keeps only .xztrace entries, yielding
             * the map or an exception as its result.
             */
            private final Backend<?, ?> fixBackend;
            private final AnfeIpcxTracingTarget target;

            /**
             * Listing future, wrapped in an optional that is empty until listing has started.
             */
            private PbOptional<PbFutureResult<PbOptional<ResDirectory>, PbException>> intListDirectoryResult =
                    PbOptional.empty();

            public EnumerateTraceFilesCoroutine(
                    AnfeIpcxTracingTarget target,
                    Backend<?, ?> backend) {
                this.fixBackend = References.retain(backend);
                this.target = target;
            }

            @Override
            protected void processImpl() {
                final String method = "processImpl";

                // Listing starts once; the three remote targets need a live session, and a missing
                // one ends with an exception result.
                if (!intListDirectoryResult.isPresent()) {
                    isTrs.append(
                            this.getClass(),
                            "detectFiles",
                            "Detecting trace files...");
                    switch (target) {
                        case ANYNODE:
                            PbOptional<XzwoSystemSession> anynodeSession =
                                    fixBackend.anynodeSessionEstablisher().getSession();
                            try {
                                if (!anynodeSession.isPresent()) {
                                    String message =
                                            "Cannot detect files in trace directory. No connection to anynode.";
                                    isTrs.appendNotable(
                                            this.getClass(),
                                            method,
                                            message);
                                    setResult(
                                            PbExpected
                                                    .ofException(
                                                            IpcxInternalServerException
                                                                    .newInstance(
                                                                            message)));
                                    return;
                                }

                                intListDirectoryResult = PbOptional.of(
                                        anynodeSession.get()
                                                .res().fileListDirectory(
                                                        ResNameUtils
                                                                .getTraceDirectoryInstance()));
                            } finally {
                                References.cleanup(anynodeSession);
                            }
                            break;
                        case ANYNODE_MONITOR:
                            PbOptional<XzwoSystemSession> anynodemonSession =
                                    fixBackend.anynodemonSessionEstablisher().getSession();
                            try {
                                if (!anynodemonSession.isPresent()) {
                                    String message =
                                            "Cannot detect files in trace directory. No connection to anynode monitor.";
                                    isTrs.appendNotable(
                                            this.getClass(),
                                            method,
                                            message);
                                    setResult(
                                            PbExpected
                                                    .ofException(
                                                            IpcxInternalServerException
                                                                    .newInstance(
                                                                            message)));
                                    return;
                                }

                                intListDirectoryResult = PbOptional.of(
                                        anynodemonSession.get()
                                                .res().fileListDirectory(
                                                        ResNameUtils
                                                                .getTraceDirectoryInstance()));
                            } finally {
                                References.cleanup(anynodemonSession);
                            }
                            break;
                        case ANYNODE_ADMINISTRATION:
                            PbOptional<XzwoSystemSession> anynodeadSession =
                                    fixBackend.anynodeadSessionEstablisher().getSession();
                            try {
                                if (!anynodeadSession.isPresent()) {
                                    String message =
                                            "Cannot detect files in trace directory. No connection to anynode administration.";
                                    isTrs.appendNotable(
                                            this.getClass(),
                                            "detectFiles",
                                            message);
                                    setResult(
                                            PbExpected
                                                    .ofException(
                                                            IpcxInternalServerException
                                                                    .newInstance(
                                                                            message)));
                                    return;
                                }

                                intListDirectoryResult = PbOptional.of(
                                        anynodeadSession.get()
                                                .res().fileListDirectory(
                                                        ResNameUtils
                                                                .getTraceDirectoryInstance()));
                            } finally {
                                References.cleanup(anynodeadSession);
                            }
                            break;
                        // Frontend: listed synchronously from the local trace directory and
                        // wrapped in an already completed future, so the code below treats every
                        // target the same.
                        case FRONTEND:
                            ResDirectoryEntryMap entryMap =
                                    ResourceJnaUtils.listDirectory(
                                            ResNameUtils.getTraceDirectoryInstance().encode());

                            ResDirectory.Builder directoryBuilder =
                                    ResDirectory.Builder.newInstance(
                                            ResNameUtils.getTraceDirectoryInstance());

                            directoryBuilder.setEntries(entryMap);

                            intListDirectoryResult =
                                    PbOptional.of(ConstFutureResult
                                            .newInstance(
                                                    PbOptional.of(directoryBuilder.build())));
                            break;
                        default:
                            throw new UnimplementedEnumError(target);
                    }
                }

                // Registers the task for the listing's end whenever it is found unfinished.
                if (!intListDirectoryResult.get().isEnd()) {
                    intListDirectoryResult.get().addEndSignalable(
                            isTask.asSignalable());
                    return;
                }

                PbOptional<ResDirectory> directory;
                try {
                    // A failed listing becomes a server-error result.
                    directory = intListDirectoryResult.get().get();
                } catch (PbException e) {
                    isTrs.appendBufferNotable(
                            this.getClass(),
                            "detectFiles",
                            "Cannot detect files in trace directory.",
                            e,
                            false);
                    setResult(
                            PbExpected.ofException(
                                    IpcxInternalServerException.newInstance(e)));
                    return;
                }

                // An absent directory is reported as a server-error result.
                if (!directory.isPresent()) {
                    String message = "Trace directory does not exist.";
                    isTrs.appendNotable(
                            this.getClass(),
                            "detectFiles",
                            message);
                    setResult(
                            PbExpected.ofException(
                                    IpcxInternalServerException.newInstance(message)));
                    return;
                }

                final ResDirectoryEntryMap.Builder traceFilesBuilder =
                        ResDirectoryEntryMap.Builder.newInstance();
                for (Map.Entry<ResNameComponent, ResDirectoryEntry> entry : directory.get()
                        .getEntries().entrySet()) {
                    // Only names ending in .xztrace count: trace.xztrace is kept, trace.log is
                    // skipped.
                    if (entry.getKey().toString().endsWith(".xztrace")) {
                        traceFilesBuilder.put(entry.getKey(), entry.getValue());
                    }
                }
                int filesCount = traceFilesBuilder.size();

                isTrs.appendFmt(
                        this.getClass(),
                        "detectFiles",
                        "%d trace files detected.",
                        filesCount);
                // No trace files is a bad-request result.
                if (filesCount == 0) {
                    setResult(
                            PbExpected.ofException(
                                IpcxBadRequestException.newInstance(
                                        "No trace file available.")));
                    return;
                }

                setResult(PbExpected.of(traceFilesBuilder.build()));
            }

            @Override
            protected boolean releaseImpl() {
                // Releases the backend retained in the constructor.
                References.cleanupNullable(fixBackend);
                return super.releaseImpl();
            }

        }

        private class HandleCreateBackupCoroutine
                extends
                    PbNoExceptCoroutine<PbVoid> {

            /**
             * Bounds the buffer queue between the backup service and the response stream to five
             * buffers.
             */
            private static final int MAX_BUFFER_QUEUE_LENGTH = 5;

            /**
             * Streams a configuration backup as a download: start a backup service filling a
             * buffer queue, send the response with a stream over that queue, then wait for the
             * service to end.
             */
            private final IpcxRequest fixRequest;
            private final LocalBackend fixBackend;
            private final ConfigurationBackupDownloadOptions backupOptions;
            private final ConfigurationBundle configurationBundle;
            private final String initiatingUser;
            private final String remoteAddress;

            /**
             * Created with the service on the first pass and read by the response stream.
             */
            private IpcxBufferQueue intBufferQueue;
            private IpcxBackupDownloadService intBackupDownloadService;
            /**
             * Future of sending the response; null until it is started.
             */
            private PbFutureResult<PbVoid, PbException> intSetResponseResult;

            public HandleCreateBackupCoroutine(
                    IpcxRequest request,
                    ConfigurationBackupDownloadOptions backupOptions,
                    ConfigurationBundle configurationBundle,
                    LocalBackend backend,
                    String initiatingUser,
                    String remoteAddress) {
                PbArguments.checkNotNull(request, "request");
                PbArguments.checkNotNull(backupOptions, "backupOptions");
                PbArguments.checkNotNull(configurationBundle, "configurationBundle");
                PbArguments.checkNotNull(backend, "backend");
                PbArguments.checkNotNull(initiatingUser, "initiatingUser");
                PbArguments.checkNotNull(remoteAddress, "remoteAddress");
                this.fixRequest = References.retain(request);
                this.fixBackend = References.retain(backend);
                this.backupOptions = backupOptions;
                this.configurationBundle = configurationBundle;
                this.initiatingUser = initiatingUser;
                this.remoteAddress = remoteAddress;
            }

            @Override
            protected boolean releaseImpl() {
                // Releases the request, the backend and the backup service.
                References.cleanup(fixRequest);
                References.cleanup(fixBackend);
                References.cleanup(intBackupDownloadService);
                return super.releaseImpl();
            }

            @Override
            protected void processImpl() {
                // Queue and service are created once; end and error signalables wake the task.
                if (intBackupDownloadService == null) {
                    intBufferQueue = IpcxBufferQueue
                            .newInstance(PbIntPositive.valueOf(MAX_BUFFER_QUEUE_LENGTH));
                    intBackupDownloadService =
                            IpcxBackupDownloadService.newInstance(
                                    intBufferQueue,
                                    backupOptions,
                                    configurationBundle,
                                    fixBackend,
                                    initiatingUser,
                                    remoteAddress,
                                    isTrs.parentAnchorFactory());
                    intBackupDownloadService.addEndSignalable(isTask.asSignalable());
                    intBackupDownloadService.addErrorSignalable(isTask.asSignalable());
                }
                // Unlike the trace download, the response starts at once with the filename from
                // the options or "configuration_backup.zip".
                if (intSetResponseResult == null) {
                    // Construct response store
                    PbStore.Builder responseBuilder = PbStore.Builder.newInstance();
                    responseBuilder.setValue(
                            "filename",
                            backupOptions.getFilename().orElse("configuration_backup.zip"));

                    // Set response stream
                    IpcxBufferProducerReceiveStream responseStream =
                            IpcxBufferProducerReceiveStream.newInstance(intBufferQueue,
                                    PbOptional.empty());
                    // The local stream reference is released once setResponse has it.
                    try {
                        intSetResponseResult =
                                fixRequest.setResponse(
                                        responseBuilder.build(),
                                        responseStream);
                        intSetResponseResult.addEndSignalable(isTask.asSignalable());
                    } finally {
                        References.cleanup(responseStream);
                    }
                }
                // Waits until sending the response has ended.
                if (!intSetResponseResult.isEnd()) {
                    return;
                }
                try {
                    intSetResponseResult.get();
                } catch (PbException e) {
                    isTrs.appendBufferNotable(
                            this.getClass(),
                            "processImpl",
                            "Error sending response",
                            e,
                            false);
                    // The request is answered with the error unless a response is already out.
                    if (!fixRequest.hasResponse()) {
                        fixRequest.setResponseError(e);
                    }
                    setResult(PbVoid.getInstance());
                    return;
                }

                // A backup error closes the queue with that error so the stream ends with it.
                if (intBackupDownloadService.isError()) {
                    PbOptional<PbException> downloadError =
                            intBackupDownloadService.getException();
                    if (downloadError.isPresent()) {
                        intBufferQueue.closeWithError(downloadError.get());
                    }
                }

                // Waits for the backup service to end before the coroutine finishes.
                if (!intBackupDownloadService.isEnd()) {
                    return;
                }
                setResult(PbVoid.getInstance());
            }

        }

    }

}
