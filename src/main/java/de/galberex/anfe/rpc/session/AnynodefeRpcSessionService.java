/*
 * Builds and owns, for one client RPC session, all of the RPC services, event services and backend
 * selection services the session can reach, routes each incoming request to one of them, and
 * cleans them all up when the last reference is dropped. The static block merges every service's
 * RPC_FUNCTIONS map into one immutable table. The constructor completes the trace anchor, retains
 * the event session and creates the dispatcher, then builds services in dependency order around
 * two shared hubs: the backend selection service and the user data signaler. Public methods and
 * onRelease all lock the same monitor.
 */
package de.galberex.anfe.rpc.session;

import com.google.common.collect.ImmutableMap;

import de.galberex.acme.AcmeTableService;
import de.galberex.anfe.AnfeModule;
import de.galberex.anfe.admn.domain.DomainRpcService;
import de.galberex.anfe.admn.file_system_stats.FileSystemStatsRpcService;
import de.galberex.anfe.admn.hostname.HostnameRpcService;
import de.galberex.anfe.admn.shutdown.ShutdownBackendSelectionService;
import de.galberex.anfe.admn.shutdown.ShutdownRpcEventService;
import de.galberex.anfe.admn.shutdown.ShutdownRpcService;
import de.galberex.anfe.admn.ssh.AnynodeadSshRpcService;
import de.galberex.anfe.admn.ssh.AnynodeadSshStateBackendSelectionService;
import de.galberex.anfe.admn.ssh.AnynodeadSshStateRpcEventService;
import de.galberex.anfe.admn.system_update.FeAdmnSystemUpdateRpcServerChannelServer;
import de.galberex.anfe.admn.timezone.TimezoneRpcService;
import de.galberex.anfe.anmgr_session_establisher.AnmgrSessionEstablishmentStateRpcEventService;
import de.galberex.anfe.anmgr_session_establisher.AnmgrSessionEstablishmentStateService;
import de.galberex.anfe.anynode_config.AnynodeConfigRpcEventService;
import de.galberex.anfe.anynode_config.AnynodeConfigRpcService;
import de.galberex.anfe.anynode_config.AnynodeConfigStateBackendSelectionService;
import de.galberex.anfe.anynode_config.AnynodeConfigStateRpcEventService;
import de.galberex.anfe.anynode_config_upload.ConfigUploadConfigService;
import de.galberex.anfe.anynode_config_upload.ConfigUploadRpcService;
import de.galberex.anfe.anynodead_admin_user.AnynodeadAdminUserStateBackendSelectionService;
import de.galberex.anfe.anynodead_admin_user.AnynodeadAdminUserStateRpcEventService;
import de.galberex.anfe.anynodead_admin_user.AnynodeadAdminUserStateRpcService;
import de.galberex.anfe.anynodemon_config.AnynodemonConfigBackendSelectionService;
import de.galberex.anfe.anynodemon_config.AnynodemonConfigRpcEventService;
import de.galberex.anfe.anynodemon_config.AnynodemonConfigRpcService;
import de.galberex.anfe.anynodemon_db_probe.AnynodemonDbProbeRpcService;
import de.galberex.anfe.authentication.AuthenticationService;
import de.galberex.anfe.azure_active_directory.AzureActiveDirectoryService;
import de.galberex.anfe.backend.BackendToDoTaskRpcSessionService;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend.anynode.config.AnynodeConfigExclusiveAccessRpcEventService;
import de.galberex.anfe.backend.anynode.config.AnynodeConfigWorkingCopyRpcEventService;
import de.galberex.anfe.backend.anynode.config.AnynodeConfigWorkingCopyRpcService;
import de.galberex.anfe.backend.anynode.media_sources_file_handling.FeAnynodeMediaSourcesFileHandlingRpcServerChannelServer;
import de.galberex.anfe.backend.ui.BackendsUiService;
import de.galberex.anfe.backend_selection.BackendSelectionRpcEventService;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.backend_upload.BackendDataUploadRpcService;
import de.galberex.anfe.cdr_export_client.CdrExportClientsRpcService;
import de.galberex.anfe.certificate_private_key_upload.CertificatesPrivateKeyUploadRpcService;
import de.galberex.anfe.client_filetransfer.ClientFiletransferRpcService;
import de.galberex.anfe.configuration.file_upload.ImportObjectsUploadRpcService;
import de.galberex.anfe.configuration_backup.ConfigurationBackupRpcService;
import de.galberex.anfe.dashboard.AzureActiveDirectoryStatusBackendSelectionService;
import de.galberex.anfe.dashboard.AzureActiveDirectoryStatusRpcEventService;
import de.galberex.anfe.dashboard.CallHistoryDatabaseStateBackendSelectionService;
import de.galberex.anfe.dashboard.CallHistoryDatabaseStateRpcEventService;
import de.galberex.anfe.dashboard.CertificatesStatusBackendSelectionService;
import de.galberex.anfe.dashboard.CertificatesStatusRpcEventService;
import de.galberex.anfe.dashboard.ConditionsStatusBackendSelectionService;
import de.galberex.anfe.dashboard.ConditionsStatusRpcEventService;
import de.galberex.anfe.dashboard.DashboardRpcService;
import de.galberex.anfe.dashboard.EventlogDatabaseStateBackendSelectionService;
import de.galberex.anfe.dashboard.EventlogDatabaseStateRpcEventService;
import de.galberex.anfe.dashboard.LdapConnectionsStatusBackendSelectionService;
import de.galberex.anfe.dashboard.LdapConnectionsStatusRpcEventService;
import de.galberex.anfe.dashboard.LicensesStatusBackendSelectionService;
import de.galberex.anfe.dashboard.LicensesStatusRpcEventService;
import de.galberex.anfe.dashboard.MessageHistoryDatabaseStateBackendSelectionService;
import de.galberex.anfe.dashboard.MessageHistoryDatabaseStateRpcEventService;
import de.galberex.anfe.dashboard.NetworkControllersStatusBackendSelectionService;
import de.galberex.anfe.dashboard.NetworkControllersStatusRpcEventService;
import de.galberex.anfe.dashboard.NodesStatusBackendSelectionService;
import de.galberex.anfe.dashboard.NodesStatusRpcEventService;
import de.galberex.anfe.dashboard.NumvalrtStatusBackendSelectionService;
import de.galberex.anfe.dashboard.NumvalrtStatusRpcEventService;
import de.galberex.anfe.dashboard.RestrtStatusBackendSelectionService;
import de.galberex.anfe.dashboard.RestrtStatusRpcEventService;
import de.galberex.anfe.dashboard.SipProxyStatusBackendSelectionService;
import de.galberex.anfe.dashboard.SipProxyStatusRpcEventService;
import de.galberex.anfe.dashboard.SystemStatusBackendSelectionService;
import de.galberex.anfe.dashboard.SystemStatusRpcEventService;
import de.galberex.anfe.dashboard.UsrdbStatusBackendSelectionService;
import de.galberex.anfe.dashboard.UsrdbStatusRpcEventService;
import de.galberex.anfe.dashboard.UsrldapStatusBackendSelectionService;
import de.galberex.anfe.dashboard.UsrldapStatusRpcEventService;
import de.galberex.anfe.dashboard.UsrrtStatusBackendSelectionService;
import de.galberex.anfe.dashboard.UsrrtStatusRpcEventService;
import de.galberex.anfe.db_directory.DbDirectoryRpcService;
import de.galberex.anfe.event_transport.EventTransportRpcService;
import de.galberex.anfe.experimental.ExperimentalConfigRpcEventService;
import de.galberex.anfe.experimental.ExperimentalConfigService;
import de.galberex.anfe.frontend.Resource.ResourceFileCachingService;
import de.galberex.anfe.ipc_access_upload.IpcAccessDataUploadRpcService;
import de.galberex.anfe.json_transfer.download.JsonDownloadRpcService;
import de.galberex.anfe.json_transfer.upload.JsonUploadRpcService;
import de.galberex.anfe.ldap_dial_string_directory.LdapDialStringDirectoryService;
import de.galberex.anfe.license_upload.LicenseUploadRpcService;
import de.galberex.anfe.licenses.LicensesBackendSelectionService;
import de.galberex.anfe.licenses.LicensesRpcEventService;
import de.galberex.anfe.licenses.LicensesRpcService;
import de.galberex.anfe.licenses.LicensingInfoBackendSelectionService;
import de.galberex.anfe.licenses.LicensingInfoRpcEventService;
import de.galberex.anfe.licenses.SystemIdInfosBackendSelectionService;
import de.galberex.anfe.licenses.SystemIdInfosRpcEventService;
import de.galberex.anfe.login_policy.LoginPolicyService;
import de.galberex.anfe.main_page.MainPageConfigRpcEventService;
import de.galberex.anfe.main_page.MainPageConfigService;
import de.galberex.anfe.media_recording.MediaRecordingStateBackendSelectionService;
import de.galberex.anfe.media_recording.MediaRecordingStateRpcEventService;
import de.galberex.anfe.media_recording.MediaRecordingStateRpcService;
import de.galberex.anfe.monitor.MonitorRpcService;
import de.galberex.anfe.monitor.call_history.export.PostmanDownloadRpcService;
import de.galberex.anfe.ms_teams_sba.MsTeamsSbaStatusEventService;
import de.galberex.anfe.ms_teams_sba.MsTeamsSbaStatusService;
import de.galberex.anfe.network_interface_configs.NetworkInterfaceConfigsRpcEventService;
import de.galberex.anfe.network_interface_configs.NetworkInterfaceConfigsRpcService;
import de.galberex.anfe.oauth.OauthClientService;
import de.galberex.anfe.object_information.ObjectInformationDbBackendSelectionService;
import de.galberex.anfe.object_information.ObjectInformationDbRpcEventService;
import de.galberex.anfe.object_information.ObjectInformationDbRpcService;
import de.galberex.anfe.password_change.PasswordChangeToDoTaskService;
import de.galberex.anfe.password_policy.PasswordPoliciesService;
import de.galberex.anfe.pki_update.PkiUpdateRpcService;
import de.galberex.anfe.planned_migrations.migration20220110.Migration20220110RpcService;
import de.galberex.anfe.planned_migrations.migration20220201.Migration20220201RpcService;
import de.galberex.anfe.planned_migrations.migration20220629.Migration20220629RpcService;
import de.galberex.anfe.product_update.AvailableProductUpdatesBackendSelectionService;
import de.galberex.anfe.product_update.AvailableProductUpdatesRefreshingBackendSelectionService;
import de.galberex.anfe.product_update.AvailableProductUpdatesRefreshingRpcEventService;
import de.galberex.anfe.product_update.AvailableProductUpdatesRpcEventService;
import de.galberex.anfe.product_update.ProductUpdateRpcService;
import de.galberex.anfe.product_update.ProductUpdateStatusBackendSelectionService;
import de.galberex.anfe.product_update.ProductUpdateStatusMessagesBackendSelectionService;
import de.galberex.anfe.product_update.ProductUpdateStatusMessagesRpcEventService;
import de.galberex.anfe.product_update.ProductUpdateStatusRpcEventService;
import de.galberex.anfe.provisioning.ProvisioningRpcService;
import de.galberex.anfe.resource_exploror.ResourceExplorerRpcService;
import de.galberex.anfe.route_supervision.RouteSupervisionRpcService;
import de.galberex.anfe.rpc.admn_capabilities.AnynodefeRpcAdmnCapabilitiesRpcEventService;
import de.galberex.anfe.rpc.anynode_connected.AnynodefeRpcAnynodeConnectedRpcEventService;
import de.galberex.anfe.rpc.anynode_in_module_info.AnynodefeRpcAnynodeInModuleInfoRpcEventService;
import de.galberex.anfe.rpc.backends.BackendsUpdatedEventService;
import de.galberex.anfe.rpc.handlers.AnynodefeRpcHandlerService;
import de.galberex.anfe.rpc.mon_active_sessions.AnynodefeRpcMonActiveSessionCountsAddedRpcEventService;
import de.galberex.anfe.rpc.mon_timezone_seconds.AnynodefeRpcMonTimezoneSecondsRpcEventService;
import de.galberex.anfe.rpc_server_client.anynode.maintenance_mode.AnynodeMaintenanceModeRpcService;
import de.galberex.anfe.rpc_server_client.anynode.object_selection.AnynodeObjectSelectionRpcService;
import de.galberex.anfe.rpc_server_client.anynode.object_table_status.AnynodeHotStandbyStatusRpcService;
import de.galberex.anfe.rpc_server_client.backend.BackendsUiRpcService;
import de.galberex.anfe.rpc_server_client.backend.active_sessions.ActiveSessionsRpcEventService;
import de.galberex.anfe.rpc_server_client.backend.active_sessions.ActiveSessionsRpcService;
import de.galberex.anfe.rpc_server_client.backend.call_history.CallHistoryRpcService;
import de.galberex.anfe.rpc_server_client.backend.digital_identity_and_trust.certificate_issuance.AnynodeDigitalIdentityAndTrustIdentityVaultRpcService;
import de.galberex.anfe.rpc_server_client.backend.nw_interfaces.anynode.AnynodeNwInterfacesRpcService;
import de.galberex.anfe.rpc_server_client.backend.statistics.StatisticsRpcService;
import de.galberex.anfe.rpc_server_client.certificate_issuance.CertificateIssuanceRpcService;
import de.galberex.anfe.rpc_server_client.cross_product.system_identifier.SystemIdentifierStatusRpcService;
import de.galberex.anfe.rpc_server_client.ipc_servers.IpcServersRpcService;
import de.galberex.anfe.rpc_server_client.ipc_tools.IpcToolsRpcService;
import de.galberex.anfe.rpc_server_client.web_server.WebServerConnectorStateRpcService;
import de.galberex.anfe.search.CertificateControlSearchDataEventService;
import de.galberex.anfe.search.CertificateIssuanceControlSearchDataService;
import de.galberex.anfe.search.SearchRpcService;
import de.galberex.anfe.sip_capture.SipCaptureAgentsRpcService;
import de.galberex.anfe.smtp_clients.SmtpClientRpcService;
import de.galberex.anfe.soundfile.BuiltinSoundfilesRpcEventService;
import de.galberex.anfe.soundfile.SoundfileRpcService;
import de.galberex.anfe.soundfile.SoundfileUploadConfigService;
import de.galberex.anfe.system_info.SystemInfoRpcEventService;
import de.galberex.anfe.system_info.SystemInfoRpcService;
import de.galberex.anfe.system_name.SystemNameRpcService;
import de.galberex.anfe.system_name.SystemNamesRpcService;
import de.galberex.anfe.system_name.SystemNamesUpdatedEventService;
import de.galberex.anfe.system_resource_status.SystemResourceStatusBackendSelectionService;
import de.galberex.anfe.system_resource_status.SystemResourceStatusRpcEventService;
import de.galberex.anfe.system_resource_status_history.SystemResourceStatusHistoryBackendSelectionService;
import de.galberex.anfe.system_resource_status_history.SystemResourceStatusHistoryRpcEventService;
import de.galberex.anfe.system_resource_status_history.SystemResourceStatusHistoryRpcService;
import de.galberex.anfe.system_trusted_certificates.SystemTrustedCertificatesRpcService;
import de.galberex.anfe.tls_tools.TlsToolsRpcService;
import de.galberex.anfe.to_do_task.SystemToDoTaskService;
import de.galberex.anfe.to_do_task.ToDoTasksRpcService;
import de.galberex.anfe.tracing.AnynodeTraceDownloadDataAvailableEventService;
import de.galberex.anfe.tracing.AnynodeTracingBackendSelectionService;
import de.galberex.anfe.tracing.AnynodeTracingRpcEventService;
import de.galberex.anfe.tracing.AnynodeadTraceDownloadDataAvailableEventService;
import de.galberex.anfe.tracing.AnynodeadTracingBackendSelectionService;
import de.galberex.anfe.tracing.AnynodeadTracingRpcEventService;
import de.galberex.anfe.tracing.AnynodefeTraceDownloadDataAvailableEventService;
import de.galberex.anfe.tracing.AnynodefeTraceDownloadDataAvailableService;
import de.galberex.anfe.tracing.AnynodefeTracingRpcEventService;
import de.galberex.anfe.tracing.AnynodefeTracingService;
import de.galberex.anfe.tracing.AnynodemonTraceDownloadDataAvailableEventService;
import de.galberex.anfe.tracing.AnynodemonTracingBackendSelectionService;
import de.galberex.anfe.tracing.AnynodemonTracingRpcEventService;
import de.galberex.anfe.tracing.TraceDownloadDataAvailableService;
import de.galberex.anfe.tracing.TraceFilesSizeRpcEventService;
import de.galberex.anfe.tracing.TracingRpcService;
import de.galberex.anfe.user_data.UserConfigRpcEventService;
import de.galberex.anfe.user_data.UserDataUpdatedSignaler;
import de.galberex.anfe.user_data.UserDisplayNameRpcEventService;
import de.galberex.anfe.user_data.UserInfoRpcEventService;
import de.galberex.anfe.user_data.UserLocalPasswordAvailableRpcEventService;
import de.galberex.anfe.user_data.UserLoggedOutRpcEventService;
import de.galberex.anfe.user_data.UserPermissionsRpcEventService;
import de.galberex.anfe.user_experience_program.UserExperienceProgramRpcService;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.anfe.web_application_server.WebApplicationServer;
import de.galberex.anfe.web_backend.WebBackendOptionsProvider;
import de.galberex.anfe.web_backend.file_download.FileDownloadRegistrationsService;
import de.galberex.anfe.web_backend.file_upload.FileUploadRegistrationsService;
import de.galberex.anfe.web_server_session_data.WebServerSessionDataService;
import de.galberex.anfe.web_server_session_policy.WebServerSessionPolicyService;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceDisplayTableService;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceStateTableService;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceTableService;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcFunctionDispatcher;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcServerClientSession;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.web_server.WebServerConnectorStateTableService;

import java.util.HashMap;

/**
 * One RPC session of the web front end. It builds and owns every RPC service and event service
 * that a single client session can reach, hands incoming requests to them, and releases all of
 * them together in onRelease. Each service created in the constructor is held for the lifetime of
 * this object and is cleaned up exactly once when the object is released.
 */
public final class AnynodefeRpcSessionService extends BaseReferenceCountedObject {

    /**
     * Object sort under which instances of this class are registered with the reference-counting
     * base class.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE,
            AnynodefeRpcSessionService.class);

    /**
     * Every RPC function this session can serve, mapped to its duration setting. It is built once
     * in the static block from the RPC_FUNCTIONS maps of the individual services. A service whose
     * functions are missing here is not listed, even if it is created in the constructor.
     */
    public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;

    /**
     * Factory for a new session. All arguments are passed through to the private constructor
     * unchanged. Only some of them are checked for null there; the rest are handed to the services
     * that use them.
     */
    public static AnynodefeRpcSessionService newInstance(final WebBackendOptionsProvider webBackendOptionsProvider,
            final WebApplicationServer webServerService,
            final UserManagement userManagement,
            final AnmgrSessionEstablishmentStateService anmgrSessionEstablishmentStateService,
            final AnynodefeTracingService anynodefeTracingService,
            final AnynodefeTraceDownloadDataAvailableService anynodefeTraceDownloadDataAvailableService,
            final ResourceFileCachingService cachingService,
            final ConfigUploadConfigService configUploadConfigService,
            final ExperimentalConfigService experimentalConfigService,
            final MainPageConfigService mainPageConfigService,
            final MsTeamsSbaStatusService msTeamsSbaStatusService,
            final PasswordPoliciesService passwordPoliciesService,
            final LoginPolicyService loginPolicyService,
            final BackendsService backendsService,
            final BackendsUiService backendsUiService,
            final WebServerSessionPolicyService webServerSessionPolicyService,
            final WebServerSessionDataService webServerSessionDataService,
            final FileUploadRegistrationsService fileUploadRegistrationsService,
            final FileDownloadRegistrationsService fileDownloadRegistrationsService,
            final SoundfileUploadConfigService soundfileUploadConfigService,
            final AcmeTableService acmeTableService,
            final CertificateIssuanceTableService certificateIssuanceTableService,
            final CertificateIssuanceDisplayTableService certificateIssuanceDisplayTableService,
            final CertificateIssuanceStateTableService certificateIssuanceStateTableService,
            final CertificateIssuanceControlSearchDataService certificateIssuanceControlSearchDataService,
            final WebServerConnectorStateTableService webServerConnectorStateTableService,
            final PasswordChangeToDoTaskService passwordChangeToDoTaskService,
            final SystemToDoTaskService systemToDoTaskService,
            final RpcServerClientSession eventTransferSession,
            final TraceAnchorFactory anchorFactory) {
        // The argument order must match the private constructor exactly. Several parameters share
        // a type family, so a swapped pair could still compile.
        return new AnynodefeRpcSessionService(webBackendOptionsProvider, webServerService, userManagement,
                anmgrSessionEstablishmentStateService, anynodefeTracingService,
                anynodefeTraceDownloadDataAvailableService,
                cachingService, configUploadConfigService, experimentalConfigService,
                mainPageConfigService, msTeamsSbaStatusService, passwordPoliciesService,
                loginPolicyService, backendsService, backendsUiService,
                webServerSessionPolicyService, webServerSessionDataService,
                fileUploadRegistrationsService,
                fileDownloadRegistrationsService, soundfileUploadConfigService,
                acmeTableService, certificateIssuanceTableService, certificateIssuanceDisplayTableService,
                certificateIssuanceStateTableService, certificateIssuanceControlSearchDataService,
                webServerConnectorStateTableService, passwordChangeToDoTaskService,
                systemToDoTaskService,
                eventTransferSession, anchorFactory);
    }

    /**
     * This trace stream anchors every service created below. The constructor completes its anchor
     * before any isTrs.parentAnchorFactory() call is made.
     */
    private final TraceStream isTrs = Trace.newStream(AnynodefeRpcSessionService.class);

    /**
     * A reference to the caller's session that is retained in the constructor and released in
     * onRelease. Most event services are given the caller's reference directly, which is the same
     * object.
     */
    private final RpcServerClientSession fixEventTransferSession;
    /**
     * Dispatcher for all functions that transferRequest does not route by hand. Services register
     * themselves on it when they are given it in their newInstance call.
     */
    private final RpcFunctionDispatcher fixRpcFunctionDispatcher;

    /**
     * The ext prefix marks the services that are handed out through public accessors.
     */
    private final AuthenticationService extAuthenticationService;
    /**
     * Shared backend selection for the whole session. Most services below receive it in their
     * newInstance call, so it has to exist before them. backendSelectionService returns it, and
     * transferRequest tests its RPC_FUNCTIONS map before any other. A function listed there
     * therefore never reaches the dispatcher, even if another service registered the same
     * function.
     */
    private final BackendSelectionService extBackendSelectionService;

    /**
     * Can only be built after the signaler, because its newInstance takes
     * fixUserDataUpdatedSignaler together with the backend selection service and the caller's
     * event session.
     */
    private final BackendSelectionRpcEventService intBackendSelectionRpcEventService;
    /**
     * Unlike most event services, this one is handed backendsService itself rather than the
     * backend selection service, along with the event session and the signaler.
     */
    private final BackendsUpdatedEventService intBackendsUpdatedEventService;
    /**
     * Registers on the dispatcher when created. It is the only service here that receives
     * backendsUiService. Its functions are in RPC_FUNCTIONS and are not tested by any explicit
     * branch, so requests for them pass through the final else branch of transferRequest.
     */
    private final BackendsUiRpcService intBackendsUiRpcService;

    /**
     * Not on the dispatcher. Requests reach it only through the second branch of transferRequest,
     * which tests AnynodefeRpcHandlerService.RPC_FUNCTIONS right after the backend selection map.
     */
    private final AnynodefeRpcHandlerService intHandlerService;
    /**
     * Registered on the dispatcher. It takes userManagement, backendsService and the backend
     * selection service, but not the signaler, so it can be built early.
     */
    private final MonitorRpcService intMonitorRpcService;
    /**
     * The IPC access, JSON, backend data, certificate private key, configuration and license
     * upload services each take the dispatcher and their own registration from
     * fileUploadRegistrationsService. That is one reason the constructor null-checks that argument
     * before building any of them.
     */
    private final IpcAccessDataUploadRpcService intIpcAccessDataUploadRpcService;
    private final JsonUploadRpcService intJsonDataUploadRpcService;
    private final BackendDataUploadRpcService intBackendDataUploadRpcService;
    /**
     * Sits among the upload services but takes no upload registration, only the dispatcher,
     * userManagement and the backend selection service.
     */
    private final CdrExportClientsRpcService intCdrExportClientsRpcService;
    private final CertificatesPrivateKeyUploadRpcService intCertificatesPrivateKeyUploadRpcService;
    /**
     * The one upload service here that also receives configUploadConfigService and the backend
     * selection service, in addition to the configuration upload registration.
     */
    private final ConfigUploadRpcService intConfigUploadRpcService;
    private final LicenseUploadRpcService intLicenseUploadRpcService;
    /**
     * Neither this channel server nor the next is on the dispatcher. transferRequest reaches them
     * through its third and fourth branches. Only the media sources server also takes an upload
     * registration, the media sources one.
     */
    private final FeAdmnSystemUpdateRpcServerChannelServer intAdmnSystemUpdateChannelServer;
    private final FeAnynodeMediaSourcesFileHandlingRpcServerChannelServer intAnynodeMediaSourcesFileHandlingChannelServer;

    /**
     * Typed as SoundfileRpcService and registered on the dispatcher. It is built with the
     * soundfile upload registration and soundfileUploadConfigService, both obtained from arguments
     * the constructor null-checks first.
     */
    private final SoundfileRpcService intSoundfileUploadRpcService;

    /**
     * This field and the four after it, together with intActiveSessionsRpcEventService and
     * intSystemInfoRpcEventService, are passed into UserDataUpdatedSignaler.newInstance. For that
     * reason none of them can take the signaler themselves. These five are built from the event
     * session, backendsService and the backend selection service.
     */
    private final AnynodefeRpcAdmnCapabilitiesRpcEventService intAdmnCapabilitiesRpcEventService;
    private final AnynodefeRpcAnynodeConnectedRpcEventService intAnynodeConnectedRpcEventService;
    private final AnynodefeRpcAnynodeInModuleInfoRpcEventService intAnynodeInModuleInfoRpcEventService;
    private final AnynodefeRpcMonActiveSessionCountsAddedRpcEventService intMonActiveSessionCountsAddedRpcEventService;
    private final AnynodefeRpcMonTimezoneSecondsRpcEventService intMonTimezoneSecondsRpcEventService;
    /**
     * Built much later than its neighbours, after fixAnynodeConfigWorkingCopyRpcService, because
     * its newInstance takes that service along with the event session and the signaler.
     */
    private final AnynodeConfigExclusiveAccessRpcEventService intAnynodeConfigExclusiveAccessRpcEventService;

    /**
     * Registered on the dispatcher with the objects import upload registration. It takes both
     * backendsService and the backend selection service.
     */
    private final ImportObjectsUploadRpcService intImportObjectsService;

    /**
     * First of seventeen dashboard selection services. Each is created from backendsService and
     * the backend selection service, then handed to the event service of the same name in the next
     * group.
     */
    private final CallHistoryDatabaseStateBackendSelectionService intCallHistoryDatabaseStateBackendSelectionService;
    private final MessageHistoryDatabaseStateBackendSelectionService intMessageHistoryDatabaseStateBackendSelectionService;
    private final EventlogDatabaseStateBackendSelectionService intEventlogDatabaseStateBackendSelectionService;
    private final CertificatesStatusBackendSelectionService intCertificatesStatusBackendSelectionService;
    private final ConditionsStatusBackendSelectionService intConditionsStatusBackendSelectionService;
    private final LdapConnectionsStatusBackendSelectionService intLdapConnectionsStatusBackendSelectionService;
    private final AzureActiveDirectoryStatusBackendSelectionService intAzureActiveDirectoryStatusBackendSelectionService;
    private final LicensesStatusBackendSelectionService intLicensesStatusBackendSelectionService;
    private final NetworkControllersStatusBackendSelectionService intNetworkControllersStatusBackendSelectionService;
    private final NodesStatusBackendSelectionService intNodesStatusBackendSelectionService;
    private final NumvalrtStatusBackendSelectionService intNumvalrtStatusBackendSelectionService;
    private final RestrtStatusBackendSelectionService intRestrtStatusBackendSelectionService;
    private final SipProxyStatusBackendSelectionService intSipProxyStatusBackendSelectionService;
    private final UsrldapStatusBackendSelectionService intUsrldapStatusBackendSelectionService;
    private final UsrdbStatusBackendSelectionService intUsrdbStatusBackendSelectionService;
    private final UsrrtStatusBackendSelectionService intUsrrtStatusBackendSelectionService;
    private final SystemStatusBackendSelectionService intSystemStatusBackendSelectionService;

    /**
     * Seventeen event services. Each is given the event session, the signaler and the selection
     * service of the same name above. The pairing is made only by argument, and every selection
     * service has its own type, so mixing up two of them would not compile.
     */
    private final CallHistoryDatabaseStateRpcEventService intCallHistoryDatabaseStateRpcEventService;
    private final MessageHistoryDatabaseStateRpcEventService intMessageHistoryDatabaseStateRpcEventService;
    private final EventlogDatabaseStateRpcEventService intEventlogDatabaseStateRpcEventService;
    private final CertificatesStatusRpcEventService intCertificatesStatusRpcEventService;
    private final ConditionsStatusRpcEventService intConditionsStatusRpcEventService;
    private final LdapConnectionsStatusRpcEventService intLdapConnectionsStatusRpcEventService;
    private final AzureActiveDirectoryStatusRpcEventService intAzureActiveDirectoryStatusRpcEventService;
    private final LicensesStatusRpcEventService intLicensesStatusRpcEventService;
    private final NetworkControllersStatusRpcEventService intNetworkControllersStatusRpcEventService;
    private final NodesStatusRpcEventService intNodesStatusRpcEventService;
    private final NumvalrtStatusRpcEventService intNumvalrtStatusRpcEventService;
    private final RestrtStatusRpcEventService intRestrtStatusRpcEventService;
    private final SipProxyStatusRpcEventService intSipProxyStatusRpcEventService;
    private final UsrldapStatusRpcEventService intUsrldapStatusRpcEventService;
    private final UsrdbStatusRpcEventService intUsrdbStatusRpcEventService;
    private final UsrrtStatusRpcEventService intUsrrtStatusRpcEventService;
    private final SystemStatusRpcEventService intSystemStatusRpcEventService;

    /**
     * The dashboard's only dispatcher-registered RPC service. It takes backendsService and the
     * backend selection service, and none of the seventeen selection or event services.
     */
    private final DashboardRpcService intDashboardRpcService;

    /**
     * Fed from the caller's anmgrSessionEstablishmentStateService, together with the event session
     * and the signaler.
     */
    private final AnmgrSessionEstablishmentStateRpcEventService fixAnmgrSessionEstablishmentStateRpcEventService;
    /**
     * First of a three-part group. The RPC service is on the dispatcher. The selection service
     * feeds the event service, which also takes the backend selection service directly.
     */
    private final AnynodeadAdminUserStateRpcService fixAnynodeadAdminUserStateRpcService;
    private final AnynodeadAdminUserStateBackendSelectionService fixAnynodeadAdminUserStateBackendSelectionService;
    private final AnynodeadAdminUserStateRpcEventService fixAnynodeadAdminUserStateRpcEventService;
    /**
     * Same three-part shape as the admin user state group: a dispatcher-registered RPC service, a
     * selection service, and an event service built from that selection service.
     */
    private final AnynodeadSshRpcService fixAnynodeadSshRpcService;
    private final AnynodeadSshStateBackendSelectionService fixAnynodeadSshStateBackendSelectionService;
    private final AnynodeadSshStateRpcEventService fixAnynodeadSshStateRpcEventService;
    /**
     * Takes the event session, the signaler and the backend selection service, with no selection
     * service of its own. Its partner RPC service on the next line is registered on the
     * dispatcher.
     */
    private final AnynodeConfigRpcEventService fixAnynodeConfigRpcEventService;
    private final AnynodeConfigRpcService fixAnynodeConfigRpcService;
    /**
     * Feeds fixAnynodeConfigStateRpcEventService, so it must be created before that service.
     */
    private final AnynodeConfigStateBackendSelectionService fixAnynodeConfigStateBackendSelectionService;
    private final AnynodeConfigStateRpcEventService fixAnynodeConfigStateRpcEventService;
    /**
     * The working copy event service and the RPC service on the next line form a pair. The RPC
     * service is also given the object file export download registration and the retained event
     * session, and it must exist before the exclusive access event service.
     */
    private final AnynodeConfigWorkingCopyRpcEventService fixAnynodeConfigWorkingCopyRpcEventService;
    private final AnynodeConfigWorkingCopyRpcService fixAnynodeConfigWorkingCopyRpcService;
    /**
     * Must exist before the hot standby status and identity vault services, which take it as an
     * argument. These four fields are the ones anchored through the caller's anchorFactory.
     */
    private final AnynodeObjectSelectionRpcService fixAnynodeObjectSelectionRpcService;
    private final AnynodeHotStandbyStatusRpcService fixAnynodeHotStandbyStatusRpcService;
    private final AnynodeDigitalIdentityAndTrustIdentityVaultRpcService fixAnynodeDigitalIdentityAndTrustIdentityVaultRpcService;
    private final AnynodeNwInterfacesRpcService fixAnynodeNwInterfacesRpcService;
    /**
     * Receives the caller's certificateIssuanceControlSearchDataService. fixSearchRpcService is
     * given the same instance.
     */
    private final CertificateControlSearchDataEventService fixCertificateControlSearchDataEventService;
    /**
     * Registered on the dispatcher with userManagement and the backend selection service. It does
     * not depend on any other service built here.
     */
    private final UserExperienceProgramRpcService fixUserExperienceProgramRpcService;

    /**
     * The event service is one of the signaler's seven inputs. The RPC service is one of the five
     * routed by hand in transferRequest. Neither is registered on the dispatcher.
     */
    private final SystemInfoRpcEventService intSystemInfoRpcEventService;
    private final SystemInfoRpcService intSystemInfoRpcService;

    /**
     * Shared by fixLicensesRpcService and fixLicensesRpcEventService, both of which receive this
     * same instance.
     */
    private final LicensesBackendSelectionService fixLicensesBackendSelectionService;
    private final LicensesRpcEventService fixLicensesRpcEventService;
    private final LicensesRpcService fixLicensesRpcService;
    /**
     * Licensing info and system id infos each follow the selection-then-event order used
     * throughout the constructor. Each event service takes only its own selection service, plus
     * the event session and the signaler.
     */
    private final LicensingInfoBackendSelectionService fixLicensingInfoBackendSelectionService;
    private final LicensingInfoRpcEventService fixLicensingInfoRpcEventService;
    private final SystemIdInfosBackendSelectionService fixSystemIdInfosBackendSelectionService;
    private final SystemIdInfosRpcEventService fixSystemIdInfosRpcEventService;

    /**
     * Registered on the dispatcher, and also given the signaler, so it must follow the signaler's
     * creation.
     */
    private final AnynodeMaintenanceModeRpcService fixMaintenanceModeRpcService;

    /**
     * The RPC service and the selection service are built independently of each other. Only the
     * event service depends on the selection service.
     */
    private final MediaRecordingStateRpcService fixMediaRecordingStateRpcService;
    private final MediaRecordingStateBackendSelectionService fixMediaRecordingStateBackendSelectionService;
    private final MediaRecordingStateRpcEventService fixMediaRecordingStateRpcEventService;

    /**
     * Three independent dispatcher-registered services, each built with the same four arguments:
     * dispatcher, userManagement, backend selection service and anchor factory.
     */
    private final Migration20220110RpcService fixMigration20220110RpcService;
    private final Migration20220201RpcService fixMigration20220201RpcService;
    private final Migration20220629RpcService fixMigration20220629RpcService;

    private final NetworkInterfaceConfigsRpcService fixNetworkInterfaceConfigsRpcService;
    private final NetworkInterfaceConfigsRpcEventService fixNetworkInterfaceConfigsRpcEventService;
    /**
     * The monitor config RPC service is the one dispatcher service in this group that is also
     * handed the event session. The selection and event services follow the usual pairing.
     */
    private final AnynodemonConfigRpcService fixMonitorConfigRpcService;
    private final AnynodemonConfigBackendSelectionService fixMonitorConfigBackendSelectionService;
    private final AnynodemonConfigRpcEventService fixMonitorConfigRpcEventService;
    /**
     * The call history, active sessions and statistics RPC services each take both the dispatcher
     * and the signaler.
     */
    private final CallHistoryRpcService fixCallHistoryRpcService;
    private final ActiveSessionsRpcService fixActiveSessionsRpcService;
    /**
     * Built in the early block, before the signaler, and passed into it.
     * fixActiveSessionsRpcService is built later and takes the signaler instead.
     */
    private final ActiveSessionsRpcEventService intActiveSessionsRpcEventService;
    private final StatisticsRpcService fixStatisticsRpcService;
    private final SipCaptureAgentsRpcService fixSipCaptureAgentsRpcService;
    private final SmtpClientRpcService fixSmtpClientRpcService;
    private final EventTransportRpcService fixEventTransportRpcService;
    private final SystemTrustedCertificatesRpcService fixSystemTrustedCertificatesRpcService;
    private final AnynodemonDbProbeRpcService fixAnynodemonDbProbeRpcService;

    /**
     * The JSON download and configuration backup services each take their own registration from
     * fileDownloadRegistrationsService. The backup service also takes an upload registration,
     * cachingService and webBackendOptionsProvider.
     */
    private final JsonDownloadRpcService fixJsonDownloadRpcService;
    private final ConfigurationBackupRpcService fixConfigurationBackupRpcService;
    private final ResourceExplorerRpcService intResourceExplorerRpcService;

    /**
     * fixDbDirectoryProbeRpcService is built from just the dispatcher, userManagement,
     * backendsService and the backend selection service, with no anchor factory. Its neighbours
     * here each get one.
     */
    private final AzureActiveDirectoryService fixAzureActiveDirectoryService;
    private final BuiltinSoundfilesRpcEventService fixBuiltinSoundfilesRpcEventService;
    private final DbDirectoryRpcService fixDbDirectoryProbeRpcService;
    private final LdapDialStringDirectoryService fixLdapDialStringDirectoryService;
    private final OauthClientService fixOauthClientService;
    private final ObjectInformationDbBackendSelectionService fixObjectInformationDbBackendSelectionService;
    private final ObjectInformationDbRpcEventService fixObjectInformationDbRpcEventService;
    private final ObjectInformationDbRpcService fixObjectInformationDbRpcService;

    /**
     * fixPostmanDownloadRpcService is built with the postman download registration from
     * fileDownloadRegistrationsService.
     */
    private final PkiUpdateRpcService fixPkiUpdateRpcService;
    private final PostmanDownloadRpcService fixPostmanDownloadRpcService;

    private final ProductUpdateRpcService fixProductUpdateRpcService;
    private final ProvisioningRpcService fixProvisioningRpcService;

    /**
     * Four selection services, each feeding exactly one event service. Every event service must be
     * built after the selection service it takes.
     */
    private final AvailableProductUpdatesBackendSelectionService fixAvailableProductUpdatesBackendSelectionService;
    private final AvailableProductUpdatesRpcEventService fixAvailableProductUpdatesRpcEventService;
    private final AvailableProductUpdatesRefreshingBackendSelectionService fixAvailableProductUpdatesRefreshingBackendSelectionService;
    private final AvailableProductUpdatesRefreshingRpcEventService fixAvailableProductUpdatesRefreshingRpcEventService;
    private final ProductUpdateStatusBackendSelectionService fixProductUpdateStatusBackendSelectionService;
    private final ProductUpdateStatusMessagesBackendSelectionService fixProductUpdateStatusMessagesBackendSelectionService;
    private final ProductUpdateStatusRpcEventService fixProductUpdateStatusRpcEventService;
    private final ProductUpdateStatusMessagesRpcEventService fixProductUpdateStatusMessagesRpcEventService;

    private final RouteSupervisionRpcService fixRestClientRouteSupervisionService;
    private final TlsToolsRpcService fixTlsToolsRpcService;

    /**
     * Shutdown follows the three-part shape: a dispatcher-registered RPC service, a selection
     * service, and an event service that takes that selection service and the backend selection
     * service.
     */
    private final ShutdownRpcService fixShutdownRpcService;
    private final ShutdownBackendSelectionService fixShutdownBackendSelectionService;
    private final ShutdownRpcEventService fixShutdownRpcEventService;

    /**
     * fixRpcSessionRpcService is given both the event session and the dispatcher. The other
     * services on these lines take only the dispatcher.
     */
    private final RpcSessionRpcService fixRpcSessionRpcService;
    private final SearchRpcService fixSearchRpcService;
    private final DomainRpcService fixDomainRpcService;
    private final FileSystemStatsRpcService fixFileSystemStatsRpcService;
    private final HostnameRpcService fixHostnameRpcService;
    /**
     * No public accessor returns the signaler. The field exists so that onRelease can clean it up.
     */
    private final UserDataUpdatedSignaler fixUserDataUpdatedSignaler;

    /**
     * The admn TimezoneRpcService, kept under the anynodead-named field. Unlike the other timezone
     * service it takes no backendsService. Both register on the same dispatcher.
     */
    private final TimezoneRpcService fixAnynodeadTimezoneRpcService;
    /**
     * This TimezoneRpcService comes from a different package than the imported one. The fully
     * qualified name keeps the two apart.
     */
    private final de.galberex.anfe.timezone.TimezoneRpcService fixAnynodeTimezoneRpcService;

    /**
     * Each of these event services is built from a caller-supplied config service:
     * experimentalConfigService for the first and mainPageConfigService for the second.
     */
    private final ExperimentalConfigRpcEventService fixExperimentalConfigRpcEventService;
    private final MainPageConfigRpcEventService fixFrontendNameConfigRpcEventService;

    /**
     * fixSystemNameRpcService takes the event session as well as the dispatcher.
     * fixSystemNamesUpdatedEventService takes backendsService and no anchor factory.
     */
    private final SystemNamesRpcService fixSystemNamesRpcService;
    private final SystemNameRpcService fixSystemNameRpcService;
    private final SystemNamesUpdatedEventService fixSystemNamesUpdatedEventService;

    /**
     * The system identifier and IPC tools services take the signaler. The IPC servers service
     * instead takes the backend data export download registration.
     */
    private final SystemIdentifierStatusRpcService fixSystemIdentifierRpcService;
    private final IpcToolsRpcService fixIpcToolsRpcService;
    private final IpcServersRpcService fixIpcServersRpcService;

    /**
     * Built from four caller-supplied tables: the certificate issuance, issuance display, issuance
     * state and ACME table services.
     */
    private final CertificateIssuanceRpcService fixCertificateIssuanceRpcService;

    private final WebServerConnectorStateRpcService fixWebServerConnectorStateRpcService;

    private final MsTeamsSbaStatusEventService fixMsTeamsSbaStatusEventService;

    /**
     * Five services for system resource status and its history: two selection-to-event pairs and
     * one dispatcher-registered history RPC service.
     */
    private final SystemResourceStatusBackendSelectionService fixSystemResourceStatusBackendSelectionService;
    private final SystemResourceStatusRpcEventService fixSystemResourceStatusRpcEventService;
    private final SystemResourceStatusHistoryBackendSelectionService fixSystemResourceStatusHistoryBackendSelectionService;
    private final SystemResourceStatusHistoryRpcEventService fixSystemResourceStatusHistoryRpcEventService;
    private final SystemResourceStatusHistoryRpcService fixSystemResourceStatusHistoryRpcService;

    private final TraceDownloadDataAvailableService fixTraceDownloadDataAvailableService;
    /**
     * Three of the traced components below have the same set: a selection service, a tracing event
     * service and a download-available event service. The front-end set instead takes
     * anynodefeTracingService and has no selection service. All four download-available event
     * services share fixTraceDownloadDataAvailableService.
     */
    private final AnynodefeTracingRpcEventService fixAnynodefeTracingRpcEventService;
    private final AnynodefeTraceDownloadDataAvailableEventService fixAnynodefeTraceDownloadDataAvailableService;
    private final AnynodeTracingBackendSelectionService fixAnynodeTracingBackendSelectionService;
    private final AnynodeTracingRpcEventService fixAnynodeTracingRpcEventService;
    private final AnynodeTraceDownloadDataAvailableEventService fixAnynodeTraceDownloadDataAvailableService;
    private final AnynodemonTracingBackendSelectionService fixAnynodemonTracingBackendSelectionService;
    private final AnynodemonTracingRpcEventService fixAnynodemonTracingRpcEventService;
    private final AnynodemonTraceDownloadDataAvailableEventService fixAnynodemonTraceDownloadDataAvailableService;
    private final AnynodeadTracingBackendSelectionService fixAnynodeadTracingBackendSelectionService;
    private final AnynodeadTracingRpcEventService fixAnynodeadTracingRpcEventService;
    private final AnynodeadTraceDownloadDataAvailableEventService fixAnynodeadTraceDownloadDataAvailableService;
    private final TraceFilesSizeRpcEventService fixTraceFilesSizeRpcEventService;
    /**
     * Registered on the dispatcher. It is built with the trace download registration,
     * anynodefeTracingService and the shared download-available service.
     */
    private final TracingRpcService fixTracingRpcService;

    /**
     * Registered on the dispatcher with both the client download registration and the client file
     * transfer upload registration.
     */
    private final ClientFiletransferRpcService intClientFiletransfeRpcService;

    private final ToDoTasksRpcService fixToDoTasksRpcService;
    private final BackendToDoTaskRpcSessionService fixBackendToDoTaskRpcSessionService;

    /**
     * The six user event services are built last. Of these six, only the logged-out one is given
     * an anchor factory.
     */
    private final UserLoggedOutRpcEventService fixUserLoggedOutRpcEventService;
    private final UserConfigRpcEventService fixUserConfigRpcEventService;
    private final UserInfoRpcEventService fixUserInfoEventService;
    private final UserDisplayNameRpcEventService fixUserDisplayNameRpcEventService;
    private final UserLocalPasswordAvailableRpcEventService fixUserLocalPasswordAvailableRpcEventService;
    private final UserPermissionsRpcEventService fixUserPermissionsRpcEventService;

    static {
        // HashMap.putAll replaces an existing key without any warning. If two services ever list
        // the same RpcFunction, the entry added later wins, so the order of these lines decides
        // which duration is kept.
        final HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();
        // Each value pairs a function with a PbDefaultable<PbDuration>. Nothing in this class
        // reads RPC_FUNCTIONS; transferRequest consults the per-service maps instead.
        rpcFunctionsBuilder.putAll(AuthenticationService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(BackendSelectionService.RPC_FUNCTIONS);
        // These maps also include services that transferRequest routes directly instead of through
        // the dispatcher, such as BackendSelectionService, AnynodefeRpcHandlerService, both
        // channel servers and SystemInfoRpcService. The map is therefore the full set of
        // functions, not the set of dispatcher functions.
        rpcFunctionsBuilder.putAll(BackendsUiRpcService.RPC_FUNCTIONS);
        // Every map merged here belongs to a service the constructor creates. A service added to
        // the constructor needs its own putAll line in this block as well to be listed.
        rpcFunctionsBuilder.putAll(IpcAccessDataUploadRpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(JsonUploadRpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(BackendDataUploadRpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(CdrExportClientsRpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(CertificatesPrivateKeyUploadRpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(ConfigUploadRpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(LicenseUploadRpcService.RPC_FUNCTIONS);
        // Example: a function present in both this map and BackendSelectionService's map keeps the
        // handler's duration here, because this putAll runs later. transferRequest still routes
        // that function to the selection service, because its first branch matches.
        rpcFunctionsBuilder.putAll(AnynodefeRpcHandlerService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(MonitorRpcService.RPC_FUNCTIONS);
        // Both channel server maps are merged, even though transferRequest forwards their
        // functions without going through the dispatcher.
        rpcFunctionsBuilder.putAll(FeAdmnSystemUpdateRpcServerChannelServer.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(FeAnynodeMediaSourcesFileHandlingRpcServerChannelServer.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(AnynodeadAdminUserStateRpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(AnynodeadSshRpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(AnynodeConfigRpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(AnynodeConfigWorkingCopyRpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(AnynodeObjectSelectionRpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(AnynodeHotStandbyStatusRpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(AnynodeDigitalIdentityAndTrustIdentityVaultRpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(AnynodeNwInterfacesRpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(CertificateControlSearchDataEventService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(AnynodemonDbProbeRpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(DbDirectoryRpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(EventTransportRpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(UserExperienceProgramRpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(DashboardRpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(DomainRpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(FileSystemStatsRpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(HostnameRpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(LdapDialStringDirectoryService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(LicensesRpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(AnynodeMaintenanceModeRpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(MediaRecordingStateRpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(Migration20220110RpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(Migration20220201RpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(Migration20220629RpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(AnynodemonConfigRpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(CallHistoryRpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(ActiveSessionsRpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(StatisticsRpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(NetworkInterfaceConfigsRpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(IpcServersRpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(JsonDownloadRpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(ConfigurationBackupRpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(AzureActiveDirectoryService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(OauthClientService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(ObjectInformationDbRpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(PkiUpdateRpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(PostmanDownloadRpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(ProductUpdateRpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(ProvisioningRpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(RouteSupervisionRpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(ShutdownRpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(RpcSessionRpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(SearchRpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(SipCaptureAgentsRpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(SmtpClientRpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(SystemTrustedCertificatesRpcService.RPC_FUNCTIONS);
        // SystemInfoRpcService's functions end up in the table, but at run time the fifth branch
        // of transferRequest routes them, not the dispatcher.
        rpcFunctionsBuilder.putAll(SystemInfoRpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(SystemResourceStatusHistoryRpcService.RPC_FUNCTIONS);
        // The admn timezone map goes in first. If it shared a function with the other timezone
        // service's map, the entry merged on the following line would replace it.
        rpcFunctionsBuilder.putAll(TimezoneRpcService.RPC_FUNCTIONS);
        // This is the second timezone service, from a separate package. Its functions are merged
        // here alongside those of the imported TimezoneRpcService.
        rpcFunctionsBuilder.putAll(de.galberex.anfe.timezone.TimezoneRpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(TlsToolsRpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(ToDoTasksRpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(TracingRpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(ClientFiletransferRpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(SoundfileRpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(ResourceExplorerRpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(ImportObjectsUploadRpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(SystemNamesRpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(SystemNameRpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(SystemIdentifierStatusRpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(IpcToolsRpcService.RPC_FUNCTIONS);
        rpcFunctionsBuilder.putAll(CertificateIssuanceRpcService.RPC_FUNCTIONS);
        // Last merge before the table is frozen.
        rpcFunctionsBuilder.putAll(WebServerConnectorStateRpcService.RPC_FUNCTIONS);
        // ImmutableMap.copyOf rejects null keys and null values, so a service map that holds a
        // null makes class initialization fail. The result cannot be modified afterwards.
        RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
    }

    /**
     * Private, so newInstance is the only way to create a session. The order of construction is
     * fixed by arguments: anchor, retained session and dispatcher first, then the backend
     * selection service, the seven signaler inputs, the signaler, and finally everything that
     * takes the signaler.
     */
    private AnynodefeRpcSessionService(
            final WebBackendOptionsProvider webBackendOptionsProvider,
            final WebApplicationServer webServerService,
            final UserManagement userManagement,
            final AnmgrSessionEstablishmentStateService anmgrSessionEstablishmentStateService,
            final AnynodefeTracingService anynodefeTracingService,
            final AnynodefeTraceDownloadDataAvailableService anynodefeTraceDownloadDataAvailableService,
            final ResourceFileCachingService cachingService,
            final ConfigUploadConfigService configUploadConfigService,
            final ExperimentalConfigService experimentalConfigService,
            final MainPageConfigService mainPageConfigService,
            final MsTeamsSbaStatusService msTeamsSbaStatusService,
            final PasswordPoliciesService passwordPoliciesService,
            final LoginPolicyService loginPolicyService,
            final BackendsService backendsService,
            final BackendsUiService backendsUiService,
            final WebServerSessionPolicyService webServerSessionPolicyService,
            final WebServerSessionDataService webServerSessionDataService,
            final FileUploadRegistrationsService fileUploadRegistrationsService,
            final FileDownloadRegistrationsService fileDownloadRegistrationsService,
            final SoundfileUploadConfigService soundfileUploadConfigService,
            final AcmeTableService acmeTableService,
            final CertificateIssuanceTableService certificateIssuanceTableService,
            final CertificateIssuanceDisplayTableService certificateIssuanceDisplayTableService,
            final CertificateIssuanceStateTableService certificateIssuanceStateTableService,
            final CertificateIssuanceControlSearchDataService certificateIssuanceControlSearchDataService,
            final WebServerConnectorStateTableService webServerConnectorStateTableService,
            final PasswordChangeToDoTaskService passwordChangeToDoTaskService,
            final SystemToDoTaskService systemToDoTaskService,
            final RpcServerClientSession eventTransferSession,
            final TraceAnchorFactory anchorFactory) {
        // Registers the object with the reference-counting base class under SORT before any member
        // is built.
        super(SORT);

        // Only these six arguments are checked for null here. The other arguments go straight into
        // the newInstance calls below.
        PbArguments.checkNotNull(webBackendOptionsProvider, "webBackendOptionsProvider");
        // fileUploadRegistrationsService and fileDownloadRegistrationsService are dereferenced by
        // many newInstance calls below to obtain registrations. Checking them here makes a null
        // fail before any service is built.
        PbArguments.checkNotNull(fileUploadRegistrationsService, "fileUploadRegistrationsService");
        PbArguments.checkNotNull(fileDownloadRegistrationsService, "fileDownloadRegistrationsService");
        PbArguments.checkNotNull(soundfileUploadConfigService, "soundfileUploadConfigService");
        // Checked before References.retain takes it and before the event services receive it.
        PbArguments.checkNotNull(eventTransferSession, "eventTransferSession");
        // Used right away to complete isTrs, and again later for the object selection group of
        // services.
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");

        // The anchor of isTrs must be completed first. Every service below takes
        // isTrs.parentAnchorFactory() to anchor its own trace under this session.
        anchorFactory.createAndComplete(isTrs);

        // The session is retained because onRelease cleans this field up. Without this call, the
        // release would drop a reference the session never took.
        fixEventTransferSession = References.retain(eventTransferSession);
        // Created before any service, because most services register on it inside their own
        // newInstance. Its own trace is anchored under isTrs.
        fixRpcFunctionDispatcher = RpcFunctionDispatcher.newInstance(isTrs.parentAnchorFactory());

        // The authentication service is created first among the services, and registers on the
        // dispatcher because it is given the dispatcher.
        extAuthenticationService = AuthenticationService.newInstance(fixRpcFunctionDispatcher,
                webServerService, userManagement, passwordPoliciesService, loginPolicyService,
                webServerSessionDataService, isTrs.parentAnchorFactory());

        // The backend selection service must exist before nearly every service below, since most
        // of them take it as an argument. It has no dispatcher argument, so its functions reach it
        // only through the explicit branch in transferRequest.
        extBackendSelectionService = BackendSelectionService.newInstance(userManagement,
                backendsService, isTrs.parentAnchorFactory());

        // The handler service is not given the dispatcher. transferRequest forwards its functions
        // by hand.
        intHandlerService = AnynodefeRpcHandlerService.newInstance(userManagement, backendsService,
                extBackendSelectionService, isTrs.parentAnchorFactory());

        // Registered on the dispatcher but built before the signaler, which it does not take.
        intMonitorRpcService = MonitorRpcService.newInstance(fixRpcFunctionDispatcher, userManagement,
                backendsService, extBackendSelectionService, isTrs.parentAnchorFactory());

        // Neither channel server is given the dispatcher. Both are reached only through their own
        // branches in transferRequest.
        intAdmnSystemUpdateChannelServer = FeAdmnSystemUpdateRpcServerChannelServer.newInstance(userManagement,
                backendsService, extBackendSelectionService, isTrs.parentAnchorFactory());
        // Reads mediaSourcesUploadRegistration from fileUploadRegistrationsService, which the
        // constructor has already checked for null.
        intAnynodeMediaSourcesFileHandlingChannelServer = FeAnynodeMediaSourcesFileHandlingRpcServerChannelServer
                .newInstance(userManagement, backendsService,
                        extBackendSelectionService, fileUploadRegistrationsService.mediaSourcesUploadRegistration(),
                        isTrs.parentAnchorFactory());

        // Built before the signaler and not given it. It receives both the soundfile upload
        // registration and soundfileUploadConfigService.
        intSoundfileUploadRpcService = SoundfileRpcService.newInstance(fixRpcFunctionDispatcher,
                fileUploadRegistrationsService.soundfileUploadRegistration(), userManagement,
                extBackendSelectionService, soundfileUploadConfigService, isTrs.parentAnchorFactory());

        // These event services and SystemInfoRpcEventService below must be created before the
        // signaler, because UserDataUpdatedSignaler.newInstance takes them as arguments.
        intAdmnCapabilitiesRpcEventService = AnynodefeRpcAdmnCapabilitiesRpcEventService
                .newInstance(eventTransferSession, backendsService, extBackendSelectionService,
                        isTrs.parentAnchorFactory());
        intAnynodeConnectedRpcEventService = AnynodefeRpcAnynodeConnectedRpcEventService.newInstance(
                eventTransferSession, backendsService, extBackendSelectionService, isTrs.parentAnchorFactory());
        intAnynodeInModuleInfoRpcEventService = AnynodefeRpcAnynodeInModuleInfoRpcEventService.newInstance(
                eventTransferSession, backendsService, extBackendSelectionService, isTrs.parentAnchorFactory());
        // Built with the retained field rather than the constructor argument. Unlike the four
        // signaler inputs around it, it takes no backendsService.
        intActiveSessionsRpcEventService = ActiveSessionsRpcEventService
                .newInstance(fixEventTransferSession, extBackendSelectionService, isTrs.parentAnchorFactory());
        intMonActiveSessionCountsAddedRpcEventService = AnynodefeRpcMonActiveSessionCountsAddedRpcEventService
                .newInstance(eventTransferSession, backendsService, extBackendSelectionService,
                        isTrs.parentAnchorFactory());
        intMonTimezoneSecondsRpcEventService = AnynodefeRpcMonTimezoneSecondsRpcEventService
                .newInstance(eventTransferSession, backendsService, extBackendSelectionService,
                        isTrs.parentAnchorFactory());

        // None of these upload services take the signaler, which is why they can be created before
        // it.
        intIpcAccessDataUploadRpcService = IpcAccessDataUploadRpcService.newInstance(fixRpcFunctionDispatcher,
                fileUploadRegistrationsService.ipcAccessDataUploadRegistration(), userManagement,
                isTrs.parentAnchorFactory());
        intJsonDataUploadRpcService = JsonUploadRpcService.newInstance(fixRpcFunctionDispatcher,
                fileUploadRegistrationsService.jsonDataUploadRegistration(), userManagement,
                isTrs.parentAnchorFactory());
        intBackendDataUploadRpcService = BackendDataUploadRpcService.newInstance(fixRpcFunctionDispatcher,
                fileUploadRegistrationsService.backendDataUploadRegistration(), userManagement,
                isTrs.parentAnchorFactory());
        intCdrExportClientsRpcService = CdrExportClientsRpcService.newInstance(fixRpcFunctionDispatcher,
                userManagement, extBackendSelectionService, isTrs.parentAnchorFactory());
        intCertificatesPrivateKeyUploadRpcService = CertificatesPrivateKeyUploadRpcService.newInstance(
                fixRpcFunctionDispatcher, fileUploadRegistrationsService.certificatesPrivateKeyUploadRegistration(),
                userManagement, isTrs.parentAnchorFactory());
        intConfigUploadRpcService = ConfigUploadRpcService.newInstance(fixRpcFunctionDispatcher,
                fileUploadRegistrationsService.anynodeConfigUploadRegistration(), userManagement,
                extBackendSelectionService, configUploadConfigService, isTrs.parentAnchorFactory());
        intLicenseUploadRpcService = LicenseUploadRpcService.newInstance(fixRpcFunctionDispatcher,
                fileUploadRegistrationsService.licenseUploadRegistration(), userManagement,
                isTrs.parentAnchorFactory());

        // SystemInfoRpcService takes no dispatcher. transferRequest routes its functions
        // explicitly.
        intSystemInfoRpcEventService = SystemInfoRpcEventService.newInstance(eventTransferSession, backendsService,
                extBackendSelectionService, isTrs.parentAnchorFactory());
        intSystemInfoRpcService = SystemInfoRpcService.newInstance(userManagement, backendsService,
                extBackendSelectionService, isTrs.parentAnchorFactory());

        // The signaler depends on the seven event services built above. Almost every event service
        // and RPC service from here on takes the signaler, so this line fixes the order of
        // everything after it.
        fixUserDataUpdatedSignaler = UserDataUpdatedSignaler.newInstance(userManagement, eventTransferSession,
                intAdmnCapabilitiesRpcEventService, intAnynodeConnectedRpcEventService,
                intAnynodeInModuleInfoRpcEventService, intMonActiveSessionCountsAddedRpcEventService,
                intActiveSessionsRpcEventService,
                intMonTimezoneSecondsRpcEventService, intSystemInfoRpcEventService, isTrs.parentAnchorFactory());

        // The first service built after the signaler that takes it.
        intBackendSelectionRpcEventService = BackendSelectionRpcEventService.newInstance(eventTransferSession,
                fixUserDataUpdatedSignaler, extBackendSelectionService, isTrs.parentAnchorFactory());

        // Gets backendsService in place of the backend selection service.
        intBackendsUpdatedEventService = BackendsUpdatedEventService.newInstance(eventTransferSession,
                fixUserDataUpdatedSignaler, backendsService, isTrs.parentAnchorFactory());

        // Takes both the signaler and the dispatcher, plus the caller's backendsUiService.
        intBackendsUiRpcService = BackendsUiRpcService.newInstance(fixRpcFunctionDispatcher,
                fixUserDataUpdatedSignaler, userManagement, backendsService, extBackendSelectionService,
                backendsUiService, isTrs.parentAnchorFactory());

        intImportObjectsService = ImportObjectsUploadRpcService.newInstance(fixRpcFunctionDispatcher,
                fileUploadRegistrationsService.objectsImportUploadRegistration(), userManagement,
                backendsService,
                extBackendSelectionService, isTrs.parentAnchorFactory());

        // Each dashboard status is split into two parts: a backend selection service and an event
        // service that is fed by it. The selection service has to be built before its event
        // service.
        intCallHistoryDatabaseStateBackendSelectionService = CallHistoryDatabaseStateBackendSelectionService
                .newInstance(backendsService, extBackendSelectionService, isTrs.parentAnchorFactory());
        intMessageHistoryDatabaseStateBackendSelectionService = MessageHistoryDatabaseStateBackendSelectionService
                .newInstance(backendsService, extBackendSelectionService, isTrs.parentAnchorFactory());
        intEventlogDatabaseStateBackendSelectionService = EventlogDatabaseStateBackendSelectionService
                .newInstance(backendsService, extBackendSelectionService, isTrs.parentAnchorFactory());
        intCertificatesStatusBackendSelectionService = CertificatesStatusBackendSelectionService
                .newInstance(backendsService, extBackendSelectionService, isTrs.parentAnchorFactory());
        intConditionsStatusBackendSelectionService = ConditionsStatusBackendSelectionService
                .newInstance(backendsService, extBackendSelectionService, isTrs.parentAnchorFactory());
        intLdapConnectionsStatusBackendSelectionService = LdapConnectionsStatusBackendSelectionService
                .newInstance(backendsService, extBackendSelectionService, isTrs.parentAnchorFactory());
        intAzureActiveDirectoryStatusBackendSelectionService = AzureActiveDirectoryStatusBackendSelectionService
                .newInstance(backendsService, extBackendSelectionService, isTrs.parentAnchorFactory());
        intLicensesStatusBackendSelectionService = LicensesStatusBackendSelectionService
                .newInstance(backendsService, extBackendSelectionService, isTrs.parentAnchorFactory());
        intNetworkControllersStatusBackendSelectionService = NetworkControllersStatusBackendSelectionService
                .newInstance(backendsService, extBackendSelectionService, isTrs.parentAnchorFactory());
        intNodesStatusBackendSelectionService = NodesStatusBackendSelectionService
                .newInstance(backendsService, extBackendSelectionService, isTrs.parentAnchorFactory());
        intNumvalrtStatusBackendSelectionService = NumvalrtStatusBackendSelectionService
                .newInstance(backendsService, extBackendSelectionService, isTrs.parentAnchorFactory());
        intRestrtStatusBackendSelectionService = RestrtStatusBackendSelectionService
                .newInstance(backendsService, extBackendSelectionService, isTrs.parentAnchorFactory());
        intSipProxyStatusBackendSelectionService = SipProxyStatusBackendSelectionService
                .newInstance(backendsService, extBackendSelectionService, isTrs.parentAnchorFactory());
        intUsrldapStatusBackendSelectionService = UsrldapStatusBackendSelectionService
                .newInstance(backendsService, extBackendSelectionService, isTrs.parentAnchorFactory());
        intUsrdbStatusBackendSelectionService = UsrdbStatusBackendSelectionService
                .newInstance(backendsService, extBackendSelectionService, isTrs.parentAnchorFactory());
        intUsrrtStatusBackendSelectionService = UsrrtStatusBackendSelectionService
                .newInstance(backendsService, extBackendSelectionService, isTrs.parentAnchorFactory());
        intSystemStatusBackendSelectionService = SystemStatusBackendSelectionService
                .newInstance(backendsService, extBackendSelectionService, isTrs.parentAnchorFactory());

        // Each event service in this block takes the selection service of the same name built
        // above. Among themselves these seventeen lines depend on nothing else, so only their
        // position after their own selection service and after the signaler is forced.
        intCallHistoryDatabaseStateRpcEventService = CallHistoryDatabaseStateRpcEventService.newInstance(
                eventTransferSession,
                fixUserDataUpdatedSignaler, intCallHistoryDatabaseStateBackendSelectionService,
                isTrs.parentAnchorFactory());
        intMessageHistoryDatabaseStateRpcEventService = MessageHistoryDatabaseStateRpcEventService.newInstance(
                eventTransferSession, fixUserDataUpdatedSignaler, intMessageHistoryDatabaseStateBackendSelectionService,
                isTrs.parentAnchorFactory());
        intEventlogDatabaseStateRpcEventService = EventlogDatabaseStateRpcEventService
                .newInstance(eventTransferSession, fixUserDataUpdatedSignaler,
                        intEventlogDatabaseStateBackendSelectionService, isTrs.parentAnchorFactory());
        intCertificatesStatusRpcEventService = CertificatesStatusRpcEventService
                .newInstance(eventTransferSession, fixUserDataUpdatedSignaler,
                        intCertificatesStatusBackendSelectionService, isTrs.parentAnchorFactory());
        intConditionsStatusRpcEventService = ConditionsStatusRpcEventService.newInstance(eventTransferSession,
                fixUserDataUpdatedSignaler, intConditionsStatusBackendSelectionService, isTrs.parentAnchorFactory());
        intLdapConnectionsStatusRpcEventService = LdapConnectionsStatusRpcEventService.newInstance(eventTransferSession,
                fixUserDataUpdatedSignaler, intLdapConnectionsStatusBackendSelectionService,
                isTrs.parentAnchorFactory());
        intAzureActiveDirectoryStatusRpcEventService = AzureActiveDirectoryStatusRpcEventService.newInstance(
                eventTransferSession,
                fixUserDataUpdatedSignaler, intAzureActiveDirectoryStatusBackendSelectionService,
                isTrs.parentAnchorFactory());
        intLicensesStatusRpcEventService = LicensesStatusRpcEventService.newInstance(eventTransferSession,
                fixUserDataUpdatedSignaler, intLicensesStatusBackendSelectionService, isTrs.parentAnchorFactory());
        intNetworkControllersStatusRpcEventService = NetworkControllersStatusRpcEventService.newInstance(
                eventTransferSession,
                fixUserDataUpdatedSignaler, intNetworkControllersStatusBackendSelectionService,
                isTrs.parentAnchorFactory());
        intNodesStatusRpcEventService = NodesStatusRpcEventService.newInstance(eventTransferSession,
                fixUserDataUpdatedSignaler, intNodesStatusBackendSelectionService, isTrs.parentAnchorFactory());
        intNumvalrtStatusRpcEventService = NumvalrtStatusRpcEventService.newInstance(eventTransferSession,
                fixUserDataUpdatedSignaler, intNumvalrtStatusBackendSelectionService, isTrs.parentAnchorFactory());
        intRestrtStatusRpcEventService = RestrtStatusRpcEventService.newInstance(eventTransferSession,
                fixUserDataUpdatedSignaler, intRestrtStatusBackendSelectionService, isTrs.parentAnchorFactory());
        intSipProxyStatusRpcEventService = SipProxyStatusRpcEventService.newInstance(eventTransferSession,
                fixUserDataUpdatedSignaler, intSipProxyStatusBackendSelectionService, isTrs.parentAnchorFactory());
        intUsrldapStatusRpcEventService = UsrldapStatusRpcEventService.newInstance(eventTransferSession,
                fixUserDataUpdatedSignaler, intUsrldapStatusBackendSelectionService, isTrs.parentAnchorFactory());
        intUsrdbStatusRpcEventService = UsrdbStatusRpcEventService.newInstance(eventTransferSession,
                fixUserDataUpdatedSignaler, intUsrdbStatusBackendSelectionService, isTrs.parentAnchorFactory());
        intUsrrtStatusRpcEventService = UsrrtStatusRpcEventService.newInstance(eventTransferSession,
                fixUserDataUpdatedSignaler, intUsrrtStatusBackendSelectionService, isTrs.parentAnchorFactory());
        intSystemStatusRpcEventService = SystemStatusRpcEventService.newInstance(eventTransferSession,
                fixUserDataUpdatedSignaler, intSystemStatusBackendSelectionService, isTrs.parentAnchorFactory());

        // Built after all the dashboard pairs but takes none of them. Its arguments would allow it
        // to be created right after the backend selection service.
        intDashboardRpcService = DashboardRpcService.newInstance(fixRpcFunctionDispatcher, userManagement,
                backendsService, extBackendSelectionService, isTrs.parentAnchorFactory());

        // Unlike most services here, this one is given no trace anchor factory.
        fixAnmgrSessionEstablishmentStateRpcEventService = AnmgrSessionEstablishmentStateRpcEventService
                .newInstance(eventTransferSession, fixUserDataUpdatedSignaler, anmgrSessionEstablishmentStateService);

        // The RPC service in this group does not depend on the selection service. The event
        // service at the end of the group needs both the backend selection service and
        // fixAnynodeadAdminUserStateBackendSelectionService.
        fixAnynodeadAdminUserStateRpcService = AnynodeadAdminUserStateRpcService.newInstance(
                fixRpcFunctionDispatcher,
                userManagement, backendsService, extBackendSelectionService, isTrs.parentAnchorFactory());
        fixAnynodeadAdminUserStateBackendSelectionService = AnynodeadAdminUserStateBackendSelectionService.newInstance(
                backendsService, extBackendSelectionService, isTrs.parentAnchorFactory());
        fixAnynodeadAdminUserStateRpcEventService = AnynodeadAdminUserStateRpcEventService
                .newInstance(eventTransferSession, fixUserDataUpdatedSignaler, extBackendSelectionService,
                        fixAnynodeadAdminUserStateBackendSelectionService, isTrs.parentAnchorFactory());

        fixAnynodeadSshRpcService = AnynodeadSshRpcService.newInstance(fixRpcFunctionDispatcher, userManagement,
                extBackendSelectionService, isTrs.parentAnchorFactory());
        fixAnynodeadSshStateBackendSelectionService = AnynodeadSshStateBackendSelectionService.newInstance(
                backendsService, extBackendSelectionService, isTrs.parentAnchorFactory());
        fixAnynodeadSshStateRpcEventService = AnynodeadSshStateRpcEventService
                .newInstance(eventTransferSession, fixUserDataUpdatedSignaler, extBackendSelectionService,
                        fixAnynodeadSshStateBackendSelectionService, isTrs.parentAnchorFactory());

        // Registered on the dispatcher. The event service that follows takes the signaler but no
        // dedicated selection service.
        fixAnynodeConfigRpcService = AnynodeConfigRpcService.newInstance(fixRpcFunctionDispatcher, userManagement,
                extBackendSelectionService, isTrs.parentAnchorFactory());
        fixAnynodeConfigRpcEventService = AnynodeConfigRpcEventService.newInstance(eventTransferSession,
                fixUserDataUpdatedSignaler,
                extBackendSelectionService, isTrs.parentAnchorFactory());

        // Must come before the config state event service, which takes it.
        fixAnynodeConfigStateBackendSelectionService = AnynodeConfigStateBackendSelectionService
                .newInstance(backendsService, extBackendSelectionService, isTrs.parentAnchorFactory());
        fixAnynodeConfigStateRpcEventService = AnynodeConfigStateRpcEventService
                .newInstance(eventTransferSession, fixUserDataUpdatedSignaler, extBackendSelectionService,
                        fixAnynodeConfigStateBackendSelectionService, isTrs.parentAnchorFactory());

        // Receives the retained fixEventTransferSession and the object file export registration
        // from fileDownloadRegistrationsService. It must precede
        // intAnynodeConfigExclusiveAccessRpcEventService, which takes it.
        fixAnynodeConfigWorkingCopyRpcService = AnynodeConfigWorkingCopyRpcService.newInstance(fixRpcFunctionDispatcher,
                userManagement, extBackendSelectionService, fileDownloadRegistrationsService.objectFileExport(),
                fixEventTransferSession, isTrs.parentAnchorFactory());
        fixAnynodeConfigWorkingCopyRpcEventService = AnynodeConfigWorkingCopyRpcEventService
                .newInstance(eventTransferSession,
                        fixUserDataUpdatedSignaler, extBackendSelectionService, isTrs.parentAnchorFactory());

        // These four services are given the caller's anchorFactory rather than
        // isTrs.parentAnchorFactory(), so their traces are anchored through that factory. The
        // object selection service must come first, because the next two take it as an argument.
        fixAnynodeObjectSelectionRpcService = AnynodeObjectSelectionRpcService
                .newInstance(fixRpcFunctionDispatcher, userManagement, anchorFactory);
        // Takes fixAnynodeObjectSelectionRpcService, so it cannot move above the object selection
        // line. It also takes the signaler.
        fixAnynodeHotStandbyStatusRpcService = AnynodeHotStandbyStatusRpcService
                .newInstance(fixRpcFunctionDispatcher, fixUserDataUpdatedSignaler, userManagement,
                        extBackendSelectionService, fixAnynodeObjectSelectionRpcService, anchorFactory);
        // Like the hot standby service, it depends on the object selection service built two lines
        // above.
        fixAnynodeDigitalIdentityAndTrustIdentityVaultRpcService = AnynodeDigitalIdentityAndTrustIdentityVaultRpcService
                .newInstance(fixRpcFunctionDispatcher, fixUserDataUpdatedSignaler, userManagement,
                        extBackendSelectionService, fixAnynodeObjectSelectionRpcService, anchorFactory);
        // Unlike the two before it, it takes no object selection service, but it is still anchored
        // through anchorFactory.
        fixAnynodeNwInterfacesRpcService = AnynodeNwInterfacesRpcService
                .newInstance(fixRpcFunctionDispatcher, fixUserDataUpdatedSignaler, userManagement,
                        extBackendSelectionService, anchorFactory);

        // This service takes the dispatcher, even though its name marks it as an event service.
        // That is consistent with its functions being listed in RPC_FUNCTIONS.
        fixCertificateControlSearchDataEventService = CertificateControlSearchDataEventService
                .newInstance(fixRpcFunctionDispatcher,
                        fixUserDataUpdatedSignaler, extBackendSelectionService, certificateIssuanceControlSearchDataService,
                        isTrs.parentAnchorFactory());

        // This needs the working copy RPC service, so it has to follow that service's creation.
        intAnynodeConfigExclusiveAccessRpcEventService = AnynodeConfigExclusiveAccessRpcEventService
                .newInstance(eventTransferSession, fixUserDataUpdatedSignaler,
                        fixAnynodeConfigWorkingCopyRpcService, isTrs.parentAnchorFactory());

        fixUserExperienceProgramRpcService = UserExperienceProgramRpcService
                .newInstance(fixRpcFunctionDispatcher, userManagement,
                        extBackendSelectionService, isTrs.parentAnchorFactory());

        // This selection service is given no trace anchor factory. It must be built before both of
        // the licenses services that use it.
        fixLicensesBackendSelectionService = LicensesBackendSelectionService.newInstance(backendsService,
                extBackendSelectionService);
        // Both licenses services receive the same fixLicensesBackendSelectionService instance
        // built just above.
        fixLicensesRpcService = LicensesRpcService.newInstance(fixRpcFunctionDispatcher,
                userManagement, backendsService, extBackendSelectionService, fixLicensesBackendSelectionService,
                isTrs.parentAnchorFactory());
        fixLicensesRpcEventService = LicensesRpcEventService.newInstance(eventTransferSession,
                fixUserDataUpdatedSignaler, fixLicensesBackendSelectionService, isTrs.parentAnchorFactory());
        fixLicensingInfoBackendSelectionService = LicensingInfoBackendSelectionService
                .newInstance(backendsService, extBackendSelectionService, isTrs.parentAnchorFactory());
        fixLicensingInfoRpcEventService = LicensingInfoRpcEventService.newInstance(eventTransferSession,
                fixUserDataUpdatedSignaler, fixLicensingInfoBackendSelectionService, isTrs.parentAnchorFactory());
        fixSystemIdInfosBackendSelectionService = SystemIdInfosBackendSelectionService
                .newInstance(backendsService, extBackendSelectionService, isTrs.parentAnchorFactory());
        fixSystemIdInfosRpcEventService = SystemIdInfosRpcEventService.newInstance(eventTransferSession,
                fixUserDataUpdatedSignaler, fixSystemIdInfosBackendSelectionService, isTrs.parentAnchorFactory());

        fixMaintenanceModeRpcService = AnynodeMaintenanceModeRpcService
                .newInstance(fixRpcFunctionDispatcher, fixUserDataUpdatedSignaler, userManagement,
                        extBackendSelectionService, isTrs.parentAnchorFactory());

        fixMediaRecordingStateRpcService = MediaRecordingStateRpcService.newInstance(
                fixRpcFunctionDispatcher, userManagement, backendsService, extBackendSelectionService,
                isTrs.parentAnchorFactory());
        // Given no anchor factory, only backendsService and the backend selection service.
        fixMediaRecordingStateBackendSelectionService = MediaRecordingStateBackendSelectionService
                .newInstance(backendsService, extBackendSelectionService);
        fixMediaRecordingStateRpcEventService = MediaRecordingStateRpcEventService
                .newInstance(eventTransferSession, fixUserDataUpdatedSignaler,
                        fixMediaRecordingStateBackendSelectionService, isTrs.parentAnchorFactory());

        // The three migration services do not depend on each other or on the services around them.
        fixMigration20220110RpcService = Migration20220110RpcService.newInstance(fixRpcFunctionDispatcher,
                userManagement, extBackendSelectionService, isTrs.parentAnchorFactory());

        fixMigration20220201RpcService = Migration20220201RpcService.newInstance(fixRpcFunctionDispatcher,
                userManagement, extBackendSelectionService, isTrs.parentAnchorFactory());

        fixMigration20220629RpcService = Migration20220629RpcService.newInstance(fixRpcFunctionDispatcher,
                userManagement, extBackendSelectionService, isTrs.parentAnchorFactory());

        fixNetworkInterfaceConfigsRpcService = NetworkInterfaceConfigsRpcService.newInstance(fixRpcFunctionDispatcher,
                userManagement, extBackendSelectionService, isTrs.parentAnchorFactory());
        fixNetworkInterfaceConfigsRpcEventService = NetworkInterfaceConfigsRpcEventService.newInstance(
                eventTransferSession, fixUserDataUpdatedSignaler, extBackendSelectionService,
                isTrs.parentAnchorFactory());

        // Takes eventTransferSession even though it registers on the dispatcher as an RPC service.
        fixMonitorConfigRpcService = AnynodemonConfigRpcService.newInstance(fixRpcFunctionDispatcher,
                eventTransferSession, userManagement, extBackendSelectionService, isTrs.parentAnchorFactory());
        fixMonitorConfigBackendSelectionService = AnynodemonConfigBackendSelectionService
                .newInstance(backendsService, extBackendSelectionService, isTrs.parentAnchorFactory());
        fixMonitorConfigRpcEventService = AnynodemonConfigRpcEventService
                .newInstance(eventTransferSession, fixUserDataUpdatedSignaler, extBackendSelectionService,
                        fixMonitorConfigBackendSelectionService, isTrs.parentAnchorFactory());

        // This service and the next two take the signaler as well as the dispatcher, so they could
        // not be built before it.
        fixCallHistoryRpcService = CallHistoryRpcService.newInstance(fixRpcFunctionDispatcher,
                fixUserDataUpdatedSignaler, userManagement, extBackendSelectionService, isTrs.parentAnchorFactory());

        fixActiveSessionsRpcService = ActiveSessionsRpcService.newInstance(fixRpcFunctionDispatcher,
                fixUserDataUpdatedSignaler, userManagement, extBackendSelectionService, isTrs.parentAnchorFactory());

        fixStatisticsRpcService = StatisticsRpcService.newInstance(fixRpcFunctionDispatcher,
                fixUserDataUpdatedSignaler, userManagement, extBackendSelectionService, isTrs.parentAnchorFactory());

        fixSipCaptureAgentsRpcService = SipCaptureAgentsRpcService.newInstance(fixRpcFunctionDispatcher,
                userManagement, extBackendSelectionService, isTrs.parentAnchorFactory());

        fixSmtpClientRpcService = SmtpClientRpcService.newInstance(fixRpcFunctionDispatcher,
                userManagement, backendsService, extBackendSelectionService, isTrs.parentAnchorFactory());
        fixEventTransportRpcService = EventTransportRpcService.newInstance(fixRpcFunctionDispatcher,
                userManagement, backendsService, extBackendSelectionService, isTrs.parentAnchorFactory());
        fixSystemTrustedCertificatesRpcService = SystemTrustedCertificatesRpcService.newInstance(
                fixRpcFunctionDispatcher, userManagement, extBackendSelectionService, isTrs.parentAnchorFactory());

        // Built with the static user directory export registration from
        // fileDownloadRegistrationsService.
        fixJsonDownloadRpcService = JsonDownloadRpcService.newInstance(fixRpcFunctionDispatcher,
                fileDownloadRegistrationsService.staticUserDirectoryExport(), userManagement,
                isTrs.parentAnchorFactory());

        // The only service here given cachingService and webBackendOptionsProvider. It uses the
        // configuration export download registration and the configuration backup upload
        // registration.
        fixConfigurationBackupRpcService = ConfigurationBackupRpcService.newInstance(fixRpcFunctionDispatcher,
                fileDownloadRegistrationsService.configurationExport(),
                fileUploadRegistrationsService.configurationBackupUploadRegistration(),
                userManagement, cachingService, backendsService, webBackendOptionsProvider,
                isTrs.parentAnchorFactory());
        // Built with the resource explore file upload registration.
        intResourceExplorerRpcService = ResourceExplorerRpcService.newInstance(fixRpcFunctionDispatcher,
                userManagement, extBackendSelectionService,
                fileUploadRegistrationsService.resourceExploreFileUploadRegistration(), isTrs.parentAnchorFactory());

        fixAnynodemonDbProbeRpcService = AnynodemonDbProbeRpcService.newInstance(fixRpcFunctionDispatcher,
                userManagement, extBackendSelectionService, isTrs.parentAnchorFactory());

        fixAzureActiveDirectoryService = AzureActiveDirectoryService.newInstance(fixRpcFunctionDispatcher,
                userManagement, backendsService, extBackendSelectionService, isTrs.parentAnchorFactory());
        // Built with the retained fixEventTransferSession instead of the constructor argument.
        fixBuiltinSoundfilesRpcEventService = BuiltinSoundfilesRpcEventService.newInstance(fixEventTransferSession,
                fixUserDataUpdatedSignaler, extBackendSelectionService, isTrs.parentAnchorFactory());
        // Only four arguments are passed and no anchor factory, unlike the services around it.
        fixDbDirectoryProbeRpcService = DbDirectoryRpcService.newInstance(fixRpcFunctionDispatcher, userManagement,
                backendsService, extBackendSelectionService);
        fixLdapDialStringDirectoryService = LdapDialStringDirectoryService.newInstance(fixRpcFunctionDispatcher,
                userManagement, backendsService, extBackendSelectionService, isTrs.parentAnchorFactory());
        fixOauthClientService = OauthClientService.newInstance(fixRpcFunctionDispatcher, userManagement,
                backendsService, extBackendSelectionService, isTrs.parentAnchorFactory());
        fixObjectInformationDbBackendSelectionService = ObjectInformationDbBackendSelectionService.newInstance(
                backendsService, extBackendSelectionService, isTrs.parentAnchorFactory());
        // Takes fixObjectInformationDbBackendSelectionService from the previous line. The object
        // information RPC service after it does not.
        fixObjectInformationDbRpcEventService = ObjectInformationDbRpcEventService
                .newInstance(eventTransferSession, fixUserDataUpdatedSignaler,
                        fixObjectInformationDbBackendSelectionService, isTrs.parentAnchorFactory());
        fixObjectInformationDbRpcService = ObjectInformationDbRpcService.newInstance(fixRpcFunctionDispatcher,
                userManagement, extBackendSelectionService, isTrs.parentAnchorFactory());

        fixPkiUpdateRpcService = PkiUpdateRpcService.newInstance(fixRpcFunctionDispatcher, userManagement,
                extBackendSelectionService, isTrs.parentAnchorFactory());
        // Built with the postman download registration.
        fixPostmanDownloadRpcService = PostmanDownloadRpcService.newInstance(fixRpcFunctionDispatcher,
                fileDownloadRegistrationsService.postmanDownload(), userManagement, isTrs.parentAnchorFactory());

        fixProductUpdateRpcService = ProductUpdateRpcService.newInstance(fixRpcFunctionDispatcher, userManagement,
                extBackendSelectionService, isTrs.parentAnchorFactory());
        fixProvisioningRpcService = ProvisioningRpcService.newInstance(fixRpcFunctionDispatcher, userManagement,
                backendsService, extBackendSelectionService, isTrs.parentAnchorFactory());

        // Each of the four product update selection services here is built before the one event
        // service that takes it.
        fixAvailableProductUpdatesBackendSelectionService = AvailableProductUpdatesBackendSelectionService
                .newInstance(backendsService, extBackendSelectionService, isTrs.parentAnchorFactory());
        fixAvailableProductUpdatesRpcEventService = AvailableProductUpdatesRpcEventService.newInstance(
                eventTransferSession, fixUserDataUpdatedSignaler, fixAvailableProductUpdatesBackendSelectionService,
                isTrs.parentAnchorFactory());
        fixAvailableProductUpdatesRefreshingBackendSelectionService = AvailableProductUpdatesRefreshingBackendSelectionService
                .newInstance(backendsService, extBackendSelectionService, isTrs.parentAnchorFactory());
        fixAvailableProductUpdatesRefreshingRpcEventService = AvailableProductUpdatesRefreshingRpcEventService
                .newInstance(eventTransferSession, fixUserDataUpdatedSignaler,
                        fixAvailableProductUpdatesRefreshingBackendSelectionService, isTrs.parentAnchorFactory());
        fixProductUpdateStatusBackendSelectionService = ProductUpdateStatusBackendSelectionService
                .newInstance(backendsService, extBackendSelectionService, isTrs.parentAnchorFactory());
        fixProductUpdateStatusMessagesBackendSelectionService = ProductUpdateStatusMessagesBackendSelectionService
                .newInstance(backendsService, extBackendSelectionService, isTrs.parentAnchorFactory());
        fixProductUpdateStatusRpcEventService = ProductUpdateStatusRpcEventService.newInstance(eventTransferSession,
                fixUserDataUpdatedSignaler, fixProductUpdateStatusBackendSelectionService,
                isTrs.parentAnchorFactory());
        fixProductUpdateStatusMessagesRpcEventService = ProductUpdateStatusMessagesRpcEventService.newInstance(
                eventTransferSession, fixUserDataUpdatedSignaler, fixProductUpdateStatusMessagesBackendSelectionService,
                isTrs.parentAnchorFactory());

        fixRestClientRouteSupervisionService = RouteSupervisionRpcService.newInstance(fixRpcFunctionDispatcher,
                userManagement, backendsService, extBackendSelectionService, isTrs.parentAnchorFactory());

        fixTlsToolsRpcService = TlsToolsRpcService.newInstance(fixRpcFunctionDispatcher, userManagement,
                extBackendSelectionService, isTrs.parentAnchorFactory());

        fixShutdownRpcService = ShutdownRpcService.newInstance(fixRpcFunctionDispatcher, userManagement,
                extBackendSelectionService, isTrs.parentAnchorFactory());

        fixShutdownBackendSelectionService = ShutdownBackendSelectionService.newInstance(backendsService,
                extBackendSelectionService, isTrs.parentAnchorFactory());
        // Takes both the backend selection service and fixShutdownBackendSelectionService, so it
        // follows both.
        fixShutdownRpcEventService = ShutdownRpcEventService.newInstance(eventTransferSession, fixUserDataUpdatedSignaler,
                extBackendSelectionService, fixShutdownBackendSelectionService, isTrs.parentAnchorFactory());

        fixDomainRpcService = DomainRpcService.newInstance(fixRpcFunctionDispatcher,
                userManagement, extBackendSelectionService, isTrs.parentAnchorFactory());
        fixFileSystemStatsRpcService = FileSystemStatsRpcService.newInstance(fixRpcFunctionDispatcher,
                userManagement, extBackendSelectionService, isTrs.parentAnchorFactory());
        fixHostnameRpcService = HostnameRpcService.newInstance(fixRpcFunctionDispatcher,
                userManagement, extBackendSelectionService, isTrs.parentAnchorFactory());
        // The session RPC service takes both the event session and the dispatcher.
        fixRpcSessionRpcService = RpcSessionRpcService.newInstance(eventTransferSession,
                fixRpcFunctionDispatcher, userManagement, isTrs.parentAnchorFactory());
        // Receives the same certificateIssuanceControlSearchDataService instance as
        // fixCertificateControlSearchDataEventService.
        fixSearchRpcService = SearchRpcService.newInstance(fixRpcFunctionDispatcher, userManagement,
                extBackendSelectionService, certificateIssuanceControlSearchDataService,
                isTrs.parentAnchorFactory());
        // The admn timezone service. It takes no backendsService.
        fixAnynodeadTimezoneRpcService = TimezoneRpcService.newInstance(fixRpcFunctionDispatcher,
                userManagement, extBackendSelectionService, isTrs.parentAnchorFactory());
        // The second timezone service takes backendsService in addition to the usual arguments.
        // Both register on the same dispatcher.
        fixAnynodeTimezoneRpcService = de.galberex.anfe.timezone.TimezoneRpcService.newInstance(
                fixRpcFunctionDispatcher,
                userManagement, backendsService, extBackendSelectionService, isTrs.parentAnchorFactory());

        fixSystemResourceStatusBackendSelectionService = SystemResourceStatusBackendSelectionService.newInstance(
                backendsService, extBackendSelectionService, isTrs.parentAnchorFactory());
        fixSystemResourceStatusRpcEventService = SystemResourceStatusRpcEventService
                .newInstance(eventTransferSession, fixUserDataUpdatedSignaler,
                        fixSystemResourceStatusBackendSelectionService, isTrs.parentAnchorFactory());
        // The history RPC service is independent. The history event service further down needs the
        // history selection service and the backend selection service.
        fixSystemResourceStatusHistoryRpcService = SystemResourceStatusHistoryRpcService
                .newInstance(fixRpcFunctionDispatcher, userManagement, extBackendSelectionService,
                        isTrs.parentAnchorFactory());
        fixSystemResourceStatusHistoryBackendSelectionService = SystemResourceStatusHistoryBackendSelectionService
                .newInstance(backendsService, extBackendSelectionService, isTrs.parentAnchorFactory());
        fixSystemResourceStatusHistoryRpcEventService = SystemResourceStatusHistoryRpcEventService
                .newInstance(eventTransferSession, fixUserDataUpdatedSignaler, extBackendSelectionService,
                        fixSystemResourceStatusHistoryBackendSelectionService, isTrs.parentAnchorFactory());

        // This service wraps the caller's front-end trace download source. The tracing RPC service
        // and all four trace download event services below share it, so it must be created before
        // them.
        fixTraceDownloadDataAvailableService = TraceDownloadDataAvailableService
                .newInstance(extBackendSelectionService, anynodefeTraceDownloadDataAvailableService,
                        isTrs.parentAnchorFactory());
        // Must come after fixTraceDownloadDataAvailableService, which it takes. It also gets the
        // trace download registration and the caller's anynodefeTracingService.
        fixTracingRpcService = TracingRpcService.newInstance(fixRpcFunctionDispatcher,
                userManagement, extBackendSelectionService, fileDownloadRegistrationsService.traceDownload(),
                anynodefeTracingService, fixTraceDownloadDataAvailableService, isTrs.parentAnchorFactory());

        // Uses both the client download registration and the client file transfer upload
        // registration.
        intClientFiletransfeRpcService = ClientFiletransferRpcService.newInstance(
                fixRpcFunctionDispatcher, userManagement,
                fileDownloadRegistrationsService.clientDownload(),
                fileUploadRegistrationsService.clientFiletransferUploadRegistration(), isTrs.parentAnchorFactory());

        // Must precede fixToDoTasksRpcService, which takes it.
        fixBackendToDoTaskRpcSessionService = BackendToDoTaskRpcSessionService
                .newInstance(extBackendSelectionService, isTrs.parentAnchorFactory());

        // Takes the event session, the dispatcher, and three to-do task sources: one built on the
        // line above and two supplied by the caller.
        fixToDoTasksRpcService = ToDoTasksRpcService.newInstance(eventTransferSession, fixRpcFunctionDispatcher,
                fixBackendToDoTaskRpcSessionService, passwordChangeToDoTaskService, systemToDoTaskService, userManagement,
                isTrs.parentAnchorFactory());

        // Takes anynodefeTracingService directly rather than a selection service.
        fixAnynodefeTracingRpcEventService = AnynodefeTracingRpcEventService.newInstance(eventTransferSession,
                fixUserDataUpdatedSignaler, anynodefeTracingService, isTrs.parentAnchorFactory());
        // This call, like the user event services at the end of the constructor, passes no anchor
        // factory.
        fixAnynodefeTraceDownloadDataAvailableService = AnynodefeTraceDownloadDataAvailableEventService
                .newInstance(eventTransferSession,
                        fixUserDataUpdatedSignaler, fixTraceDownloadDataAvailableService);
        // For each of the three backends that follow, the selection service is built first and the
        // tracing event service after it. The download-available event service takes the shared
        // fixTraceDownloadDataAvailableService.
        fixAnynodeTracingBackendSelectionService = AnynodeTracingBackendSelectionService
                .newInstance(backendsService, extBackendSelectionService, isTrs.parentAnchorFactory());
        fixAnynodeTracingRpcEventService = AnynodeTracingRpcEventService.newInstance(eventTransferSession,
                fixUserDataUpdatedSignaler, fixAnynodeTracingBackendSelectionService,
                isTrs.parentAnchorFactory());
        fixAnynodeTraceDownloadDataAvailableService = AnynodeTraceDownloadDataAvailableEventService
                .newInstance(eventTransferSession, fixUserDataUpdatedSignaler, fixTraceDownloadDataAvailableService,
                        isTrs.parentAnchorFactory());
        fixAnynodemonTracingBackendSelectionService = AnynodemonTracingBackendSelectionService
                .newInstance(backendsService, extBackendSelectionService, isTrs.parentAnchorFactory());
        fixAnynodemonTracingRpcEventService = AnynodemonTracingRpcEventService.newInstance(eventTransferSession,
                fixUserDataUpdatedSignaler, fixAnynodemonTracingBackendSelectionService, isTrs.parentAnchorFactory());
        fixAnynodemonTraceDownloadDataAvailableService = AnynodemonTraceDownloadDataAvailableEventService
                .newInstance(eventTransferSession, fixUserDataUpdatedSignaler, fixTraceDownloadDataAvailableService,
                        isTrs.parentAnchorFactory());
        fixAnynodeadTracingBackendSelectionService = AnynodeadTracingBackendSelectionService
                .newInstance(backendsService, extBackendSelectionService, isTrs.parentAnchorFactory());
        fixAnynodeadTracingRpcEventService = AnynodeadTracingRpcEventService.newInstance(eventTransferSession,
                fixUserDataUpdatedSignaler, fixAnynodeadTracingBackendSelectionService,
                isTrs.parentAnchorFactory());
        fixAnynodeadTraceDownloadDataAvailableService = AnynodeadTraceDownloadDataAvailableEventService
                .newInstance(eventTransferSession, fixUserDataUpdatedSignaler, fixTraceDownloadDataAvailableService,
                        isTrs.parentAnchorFactory());
        // Takes the backend selection service directly rather than a dedicated selection service.
        fixTraceFilesSizeRpcEventService = TraceFilesSizeRpcEventService.newInstance(eventTransferSession,
                fixUserDataUpdatedSignaler, extBackendSelectionService, isTrs.parentAnchorFactory());

        fixExperimentalConfigRpcEventService = ExperimentalConfigRpcEventService.newInstance(eventTransferSession,
                fixUserDataUpdatedSignaler, experimentalConfigService, isTrs.parentAnchorFactory());
        // Stored in a field named for the frontend name config, while its type and argument are
        // the main page config ones.
        fixFrontendNameConfigRpcEventService = MainPageConfigRpcEventService.newInstance(eventTransferSession,
                fixUserDataUpdatedSignaler, mainPageConfigService, isTrs.parentAnchorFactory());

        // Takes backendsService but not the backend selection service.
        fixSystemNamesRpcService = SystemNamesRpcService.newInstance(fixRpcFunctionDispatcher, userManagement,
                backendsService, isTrs.parentAnchorFactory());
        fixSystemNameRpcService = SystemNameRpcService.newInstance(eventTransferSession, fixRpcFunctionDispatcher,
                userManagement, extBackendSelectionService, isTrs.parentAnchorFactory());
        fixSystemNamesUpdatedEventService = SystemNamesUpdatedEventService.newInstance(eventTransferSession,
                fixUserDataUpdatedSignaler, backendsService);
        fixSystemIdentifierRpcService = SystemIdentifierStatusRpcService.newInstance(fixRpcFunctionDispatcher,
                fixUserDataUpdatedSignaler, userManagement, extBackendSelectionService, isTrs.parentAnchorFactory());
        fixIpcToolsRpcService = IpcToolsRpcService.newInstance(fixRpcFunctionDispatcher,
                fixUserDataUpdatedSignaler, userManagement, extBackendSelectionService, isTrs.parentAnchorFactory());
        // Built with the backend data export download registration.
        fixIpcServersRpcService = IpcServersRpcService.newInstance(fixRpcFunctionDispatcher,
                fileDownloadRegistrationsService.backendDataExport(), userManagement,
                extBackendSelectionService, isTrs.parentAnchorFactory());

        // Takes the signaler and four caller-supplied tables.
        fixCertificateIssuanceRpcService = CertificateIssuanceRpcService.newInstance(fixRpcFunctionDispatcher,
                fixUserDataUpdatedSignaler, userManagement,
                certificateIssuanceTableService, certificateIssuanceDisplayTableService,
                certificateIssuanceStateTableService, acmeTableService, isTrs.parentAnchorFactory());

        fixWebServerConnectorStateRpcService = WebServerConnectorStateRpcService.newInstance(fixRpcFunctionDispatcher,
                fixUserDataUpdatedSignaler, userManagement, webServerConnectorStateTableService,
                isTrs.parentAnchorFactory());

        fixMsTeamsSbaStatusEventService = MsTeamsSbaStatusEventService.newInstance(eventTransferSession,
                fixUserDataUpdatedSignaler, msTeamsSbaStatusService, isTrs.parentAnchorFactory());

        // The only one of the six user event services that is given an anchor factory.
        fixUserLoggedOutRpcEventService = UserLoggedOutRpcEventService.newInstance(eventTransferSession,
                fixUserDataUpdatedSignaler, isTrs.parentAnchorFactory());
        fixUserConfigRpcEventService = UserConfigRpcEventService.newInstance(eventTransferSession,
                fixUserDataUpdatedSignaler);
        fixUserInfoEventService = UserInfoRpcEventService.newInstance(eventTransferSession,
                fixUserDataUpdatedSignaler);
        fixUserDisplayNameRpcEventService = UserDisplayNameRpcEventService.newInstance(eventTransferSession,
                fixUserDataUpdatedSignaler);
        fixUserLocalPasswordAvailableRpcEventService = UserLocalPasswordAvailableRpcEventService.newInstance(
                eventTransferSession, fixUserDataUpdatedSignaler);
        fixUserPermissionsRpcEventService =
                UserPermissionsRpcEventService.newInstance(eventTransferSession, fixUserDataUpdatedSignaler);
    }

    /**
     * Anchors the trace stream under another factory after construction. It fails once the object
     * has been released.
     */
    public void completeAnchor(final TraceAnchorFactory anchorFactory) {
        // Checked before the lock is taken, so a null argument fails without consulting the
        // released state.
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");
        // All public methods take isMonitor and call checkReleased first, so none of them touches
        // a member after onRelease has run under the same lock.
        synchronized (isMonitor) {
            checkReleased();
            // isTrs was already passed to createAndComplete once in the constructor. This call
            // passes it again, to the given factory.
            anchorFactory.createAndComplete(isTrs);
        }
    }

    /**
     * Returns the held reference. The caller does not receive its own retained reference through
     * this method.
     */
    public AuthenticationService authenticationService() {
        // Returns the same instance on every call until release. Afterwards checkReleased fails
        // first.
        synchronized (isMonitor) {
            checkReleased();
            return extAuthenticationService;
        }
    }

    /**
     * Returns the instance that transferRequest's first branch forwards to and that the
     * constructor passed to most services.
     */
    public BackendSelectionService backendSelectionService() {
        synchronized (isMonitor) {
            checkReleased();
            return extBackendSelectionService;
        }
    }

    /**
     * Returns the session that was retained in the constructor.
     */
    public RpcServerClientSession eventTransferSession() {
        // The retained field is returned as it is. No extra References.retain call is made for the
        // caller.
        synchronized (isMonitor) {
            checkReleased();
            return fixEventTransferSession;
        }
    }

    /**
     * Routes a single request to its service. The request must not be null.
     */
    public void transferRequest(final RpcRequest request) {
        // Checked outside the lock, so a null request fails before checkReleased runs.
        PbArguments.checkNotNull(request, "request");
        // The lock is held for the whole forwarding call. Requests on one session object are
        // therefore handed to services one at a time, and onRelease, which takes the same lock,
        // cannot run while one is in progress.
        synchronized (isMonitor) {
            checkReleased();

            // Services not registered with the dispatcher get their requests directly.
            if (BackendSelectionService.RPC_FUNCTIONS.containsKey(request.getFunction())) {
                // The checks run in order. A function that appears in more than one of these maps
                // goes to the first branch that matches.
                extBackendSelectionService.transferRequest(request);
            } else if (AnynodefeRpcHandlerService.RPC_FUNCTIONS.containsKey(request.getFunction())) {
                // Example: a function present only in AnynodefeRpcHandlerService.RPC_FUNCTIONS
                // fails the first test and lands here.
                intHandlerService.transferRequest(request);
            } else if (FeAdmnSystemUpdateRpcServerChannelServer.RPC_FUNCTIONS.containsKey(request.getFunction())) {
                // Reached only by functions absent from both the selection map and the handler
                // map.
                intAdmnSystemUpdateChannelServer.transferRequest(request);
            } else if (FeAnynodeMediaSourcesFileHandlingRpcServerChannelServer.RPC_FUNCTIONS
                    .containsKey(request.getFunction())) {
                intAnynodeMediaSourcesFileHandlingChannelServer.transferRequest(request);
            } else if (SystemInfoRpcService.RPC_FUNCTIONS.containsKey(request.getFunction())) {
                // The fifth and last explicit branch. Anything not matched by now goes to the
                // dispatcher.
                intSystemInfoRpcService.transferRequest(request);
            } else {
                // Everything else goes to the dispatcher, including functions that no service has
                // registered. Whatever happens to an unknown function is decided by the
                // dispatcher.
                fixRpcFunctionDispatcher.transferRequest(request);
            }
        }
    }

    /**
     * Returns the to-do tasks RPC service, not the backend to-do task service it was built with.
     */
    public ToDoTasksRpcService toDoTasks() {
        synchronized (isMonitor) {
            checkReleased();
            return fixToDoTasksRpcService;
        }
    }

    /**
     * Runs once, when the last reference is dropped. Every service created in the constructor is
     * cleaned up here. A new service field needs a cleanup line here as well, or its reference is
     * never released.
     */
    @Override
    protected void onRelease() {
        // Runs under the same monitor as the public methods, so no accessor or transferRequest
        // call can run while cleanup is under way.
        synchronized (isMonitor) {
            // This is traced before any cleanup, while isTrs is still alive.
            isTrs.append(getClass(), "onRelease", "Release");

            // The retained event session and the dispatcher are released first, ahead of the
            // services that were built on them.
            References.cleanup(fixEventTransferSession);
            References.cleanup(fixRpcFunctionDispatcher);

            // The two services returned by public accessors come next.
            References.cleanup(extAuthenticationService);
            References.cleanup(extBackendSelectionService);

            References.cleanup(intBackendSelectionRpcEventService);
            References.cleanup(intBackendsUpdatedEventService);
            References.cleanup(intBackendsUiRpcService);

            // The upload services are cleaned up as a block, in their field order.
            References.cleanup(intIpcAccessDataUploadRpcService);
            References.cleanup(intJsonDataUploadRpcService);
            References.cleanup(intBackendDataUploadRpcService);
            References.cleanup(intCdrExportClientsRpcService);
            References.cleanup(intCertificatesPrivateKeyUploadRpcService);
            References.cleanup(intConfigUploadRpcService);
            References.cleanup(intLicenseUploadRpcService);

            // The handler and both channel servers are cleaned up here. These are three of the
            // five services transferRequest routes by hand.
            References.cleanup(intHandlerService);
            References.cleanup(intMonitorRpcService);
            References.cleanup(intAdmnSystemUpdateChannelServer);
            References.cleanup(intAnynodeMediaSourcesFileHandlingChannelServer);

            // Five of the seven signaler inputs, followed by the exclusive access event service.
            // The other two signaler inputs are cleaned up later in the list.
            References.cleanup(intAdmnCapabilitiesRpcEventService);
            References.cleanup(intAnynodeConnectedRpcEventService);
            References.cleanup(intAnynodeInModuleInfoRpcEventService);
            References.cleanup(intMonActiveSessionCountsAddedRpcEventService);
            References.cleanup(intMonTimezoneSecondsRpcEventService);
            References.cleanup(intAnynodeConfigExclusiveAccessRpcEventService);

            References.cleanup(intImportObjectsService);

            // All seventeen dashboard selection services are cleaned up before any of their event
            // services.
            References.cleanup(intCallHistoryDatabaseStateBackendSelectionService);
            References.cleanup(intMessageHistoryDatabaseStateBackendSelectionService);
            References.cleanup(intEventlogDatabaseStateBackendSelectionService);
            References.cleanup(intCertificatesStatusBackendSelectionService);
            References.cleanup(intConditionsStatusBackendSelectionService);
            References.cleanup(intLdapConnectionsStatusBackendSelectionService);
            References.cleanup(intAzureActiveDirectoryStatusBackendSelectionService);
            References.cleanup(intLicensesStatusBackendSelectionService);
            References.cleanup(intNetworkControllersStatusBackendSelectionService);
            References.cleanup(intNodesStatusBackendSelectionService);
            References.cleanup(intNumvalrtStatusBackendSelectionService);
            References.cleanup(intRestrtStatusBackendSelectionService);
            References.cleanup(intSipProxyStatusBackendSelectionService);
            References.cleanup(intUsrldapStatusBackendSelectionService);
            References.cleanup(intUsrdbStatusBackendSelectionService);
            References.cleanup(intUsrrtStatusBackendSelectionService);
            References.cleanup(intSystemStatusBackendSelectionService);
            // The event services follow the same names, with restrt and sip proxy placed ahead of
            // numvalrt.
            References.cleanup(intCallHistoryDatabaseStateRpcEventService);
            References.cleanup(intMessageHistoryDatabaseStateRpcEventService);
            References.cleanup(intEventlogDatabaseStateRpcEventService);
            References.cleanup(intCertificatesStatusRpcEventService);
            References.cleanup(intConditionsStatusRpcEventService);
            References.cleanup(intLdapConnectionsStatusRpcEventService);
            References.cleanup(intAzureActiveDirectoryStatusRpcEventService);
            References.cleanup(intLicensesStatusRpcEventService);
            References.cleanup(intNetworkControllersStatusRpcEventService);
            References.cleanup(intNodesStatusRpcEventService);
            References.cleanup(intRestrtStatusRpcEventService);
            References.cleanup(intSipProxyStatusRpcEventService);
            References.cleanup(intNumvalrtStatusRpcEventService);
            References.cleanup(intUsrldapStatusRpcEventService);
            References.cleanup(intUsrdbStatusRpcEventService);
            References.cleanup(intUsrrtStatusRpcEventService);
            References.cleanup(intSystemStatusRpcEventService);

            References.cleanup(intDashboardRpcService);

            // The admin user, ssh, config and working copy groups, followed by the four services
            // anchored through the caller's factory.
            References.cleanup(fixAnmgrSessionEstablishmentStateRpcEventService);
            References.cleanup(fixAnynodeadAdminUserStateRpcService);
            References.cleanup(fixAnynodeadAdminUserStateBackendSelectionService);
            References.cleanup(fixAnynodeadAdminUserStateRpcEventService);
            References.cleanup(fixAnynodeadSshRpcService);
            References.cleanup(fixAnynodeadSshStateBackendSelectionService);
            References.cleanup(fixAnynodeadSshStateRpcEventService);
            References.cleanup(fixAnynodeConfigRpcService);
            References.cleanup(fixAnynodeConfigRpcEventService);
            References.cleanup(fixAnynodeConfigStateBackendSelectionService);
            References.cleanup(fixAnynodeConfigStateRpcEventService);
            References.cleanup(fixAnynodeConfigWorkingCopyRpcEventService);
            References.cleanup(fixAnynodeConfigWorkingCopyRpcService);
            References.cleanup(fixAnynodeObjectSelectionRpcService);
            References.cleanup(fixAnynodeHotStandbyStatusRpcService);
            References.cleanup(fixAnynodeDigitalIdentityAndTrustIdentityVaultRpcService);
            References.cleanup(fixAnynodeNwInterfacesRpcService);
            References.cleanup(fixCertificateControlSearchDataEventService);

            // Cleaned up here rather than beside the upload services it was built with.
            References.cleanup(intSoundfileUploadRpcService);

            References.cleanup(fixUserExperienceProgramRpcService);

            // The remaining system info signaler input, and the fifth hand-routed service.
            References.cleanup(intSystemInfoRpcEventService);
            References.cleanup(intSystemInfoRpcService);

            // The signaler is released partway through the list, while several event services that
            // were given it are released only further down.
            References.cleanup(fixUserDataUpdatedSignaler);

            // Each licenses group cleans up the selection service first, and then the services
            // built from it.
            References.cleanup(fixLicensesBackendSelectionService);
            References.cleanup(fixLicensesRpcService);
            References.cleanup(fixLicensesRpcEventService);
            References.cleanup(fixLicensingInfoBackendSelectionService);
            References.cleanup(fixLicensingInfoRpcEventService);
            References.cleanup(fixSystemIdInfosBackendSelectionService);
            References.cleanup(fixSystemIdInfosRpcEventService);

            References.cleanup(fixMaintenanceModeRpcService);

            References.cleanup(fixMediaRecordingStateRpcService);
            References.cleanup(fixMediaRecordingStateBackendSelectionService);
            References.cleanup(fixMediaRecordingStateRpcEventService);

            References.cleanup(fixMigration20220110RpcService);
            References.cleanup(fixMigration20220201RpcService);
            References.cleanup(fixMigration20220629RpcService);

            References.cleanup(fixNetworkInterfaceConfigsRpcService);
            References.cleanup(fixNetworkInterfaceConfigsRpcEventService);
            References.cleanup(fixMonitorConfigRpcService);
            References.cleanup(fixMonitorConfigBackendSelectionService);
            References.cleanup(fixMonitorConfigRpcEventService);
            References.cleanup(fixCallHistoryRpcService);
            References.cleanup(fixActiveSessionsRpcService);
            // The last of the seven signaler inputs to be cleaned up.
            References.cleanup(intActiveSessionsRpcEventService);
            References.cleanup(fixStatisticsRpcService);
            References.cleanup(fixSipCaptureAgentsRpcService);
            References.cleanup(fixSmtpClientRpcService);
            References.cleanup(fixEventTransportRpcService);
            References.cleanup(fixSystemTrustedCertificatesRpcService);
            References.cleanup(fixAnynodemonDbProbeRpcService);

            References.cleanup(fixJsonDownloadRpcService);
            References.cleanup(fixConfigurationBackupRpcService);
            References.cleanup(intResourceExplorerRpcService);

            References.cleanup(fixAzureActiveDirectoryService);
            References.cleanup(fixBuiltinSoundfilesRpcEventService);
            References.cleanup(fixDbDirectoryProbeRpcService);
            References.cleanup(fixLdapDialStringDirectoryService);
            References.cleanup(fixOauthClientService);
            References.cleanup(fixObjectInformationDbBackendSelectionService);
            References.cleanup(fixObjectInformationDbRpcEventService);
            References.cleanup(fixObjectInformationDbRpcService);

            References.cleanup(fixPkiUpdateRpcService);
            References.cleanup(fixPostmanDownloadRpcService);

            References.cleanup(fixProductUpdateRpcService);
            References.cleanup(fixProvisioningRpcService);

            // Product update selection and event services are cleaned up in the same order in
            // which they were declared.
            References.cleanup(fixAvailableProductUpdatesBackendSelectionService);
            References.cleanup(fixAvailableProductUpdatesRpcEventService);
            References.cleanup(fixAvailableProductUpdatesRefreshingBackendSelectionService);
            References.cleanup(fixAvailableProductUpdatesRefreshingRpcEventService);
            References.cleanup(fixProductUpdateStatusBackendSelectionService);
            References.cleanup(fixProductUpdateStatusMessagesBackendSelectionService);
            References.cleanup(fixProductUpdateStatusRpcEventService);
            References.cleanup(fixProductUpdateStatusMessagesRpcEventService);

            References.cleanup(fixRestClientRouteSupervisionService);
            References.cleanup(fixTlsToolsRpcService);

            References.cleanup(fixShutdownRpcService);
            References.cleanup(fixShutdownBackendSelectionService);
            References.cleanup(fixShutdownRpcEventService);

            References.cleanup(fixDomainRpcService);
            References.cleanup(fixFileSystemStatsRpcService);
            References.cleanup(fixHostnameRpcService);
            References.cleanup(fixRpcSessionRpcService);
            References.cleanup(fixSearchRpcService);

            // Both timezone services, the admn one first.
            References.cleanup(fixAnynodeadTimezoneRpcService);
            References.cleanup(fixAnynodeTimezoneRpcService);

            References.cleanup(fixSystemResourceStatusBackendSelectionService);
            References.cleanup(fixSystemResourceStatusRpcEventService);
            References.cleanup(fixSystemResourceStatusHistoryRpcService);
            References.cleanup(fixSystemResourceStatusHistoryBackendSelectionService);
            References.cleanup(fixSystemResourceStatusHistoryRpcEventService);

            // The shared download-available service is cleaned up here, before the tracing RPC
            // service and the four event services that were given it.
            References.cleanup(fixTraceDownloadDataAvailableService);
            References.cleanup(fixTracingRpcService);

            References.cleanup(intClientFiletransfeRpcService);

            // Tracing selection and event services for every traced component, ending with the
            // trace file size event service.
            References.cleanup(fixAnynodeTracingBackendSelectionService);
            References.cleanup(fixAnynodefeTracingRpcEventService);
            References.cleanup(fixAnynodefeTraceDownloadDataAvailableService);
            References.cleanup(fixAnynodeTracingRpcEventService);
            References.cleanup(fixAnynodeTraceDownloadDataAvailableService);
            References.cleanup(fixAnynodemonTracingBackendSelectionService);
            References.cleanup(fixAnynodemonTracingRpcEventService);
            References.cleanup(fixAnynodemonTraceDownloadDataAvailableService);
            References.cleanup(fixAnynodeadTracingBackendSelectionService);
            References.cleanup(fixAnynodeadTracingRpcEventService);
            References.cleanup(fixAnynodeadTraceDownloadDataAvailableService);
            References.cleanup(fixTraceFilesSizeRpcEventService);

            References.cleanup(fixExperimentalConfigRpcEventService);

            References.cleanup(fixFrontendNameConfigRpcEventService);

            References.cleanup(fixSystemNamesRpcService);
            References.cleanup(fixSystemNameRpcService);
            References.cleanup(fixSystemNamesUpdatedEventService);
            References.cleanup(fixSystemIdentifierRpcService);
            References.cleanup(fixIpcToolsRpcService);
            References.cleanup(fixIpcServersRpcService);
            References.cleanup(fixCertificateIssuanceRpcService);
            References.cleanup(fixWebServerConnectorStateRpcService);
            References.cleanup(fixMsTeamsSbaStatusEventService);

            // The to-do tasks RPC service goes before the backend to-do task service it was built
            // with.
            References.cleanup(fixToDoTasksRpcService);
            References.cleanup(fixBackendToDoTaskRpcSessionService);

            // The six user event services are the last service fields cleaned up before the trace
            // stream.
            References.cleanup(fixUserLoggedOutRpcEventService);
            References.cleanup(fixUserConfigRpcEventService);
            References.cleanup(fixUserInfoEventService);
            References.cleanup(fixUserDisplayNameRpcEventService);
            References.cleanup(fixUserLocalPasswordAvailableRpcEventService);
            References.cleanup(fixUserPermissionsRpcEventService);

            // The trace stream is released last, because all the services above were anchored
            // beneath it.
            References.cleanup(isTrs);
        }
    }

}
