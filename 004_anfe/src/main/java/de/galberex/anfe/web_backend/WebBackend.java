/*
 * Builds and runs the web-facing backend. One constructor creates tracing, configuration, ACME
 * certificate issuance, the web server with CSRF filtering, the RPC server, backend access, user
 * management, event loggers and the MsTeamsSba services, handing services built earlier into those
 * built later. WebBackend is a small reference-counted handle that creates an Imp, starts it, and
 * then halts and releases it. Imp keeps one WebBackendOptions value in its options provider in
 * step with the services through a task. When any service reports new options, the task rebuilds
 * the stored value. When the provider reports a new value, the task pushes it back into the
 * services.
 */
package de.galberex.anfe.web_backend;

import de.galberex.acme.AcmeTableProvider;
import de.galberex.acme.AcmeTableService;
import de.galberex.acme.certificate_issuance.AcmeCertificateIssuanceTableService;
import de.galberex.anfe.AnfeModule;
import de.galberex.anfe.acme.AcmeAccountsStatusServices;
import de.galberex.anfe.acme.AcmeChallengePreparationFactoryImpl;
import de.galberex.anfe.acme.AcmeRpcService;
import de.galberex.anfe.acme.AcmeServiceEventLogLogGuard;
import de.galberex.anfe.anynode_config_upload.ConfigUploadConfigService;
import de.galberex.anfe.backend.BackendSupplier;
import de.galberex.anfe.backend.BackendsPreferences;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend.LocalBackendIpcAccessDataService;
import de.galberex.anfe.backend.ui.BackendsUiService;
import de.galberex.anfe.certificate_server.CertificatesRpcService;
import de.galberex.anfe.common.rpc.CommonGetLocalAnynodeucmaAccessDataRequestHandler;
import de.galberex.anfe.common.rpc.CommonGetTelephonyStackPresetTableRequestHandler;
import de.galberex.anfe.common.rpc.CommonLogoutRequestHandler;
import de.galberex.anfe.community.CommunityUrlService;
import de.galberex.anfe.event_log.CustomUsersUpdatedLogger;
import de.galberex.anfe.event_log.LocalPasswordChangedLogger;
import de.galberex.anfe.event_log.UserLoginEventLogger;
import de.galberex.anfe.event_log.UserLogoutLogger;
import de.galberex.anfe.event_log.WebServerAuthenticationUpdatedLogger;
import de.galberex.anfe.event_log.WebServerConnectorsUpdatedLogger;
import de.galberex.anfe.experimental.ExperimentalConfigRpcService;
import de.galberex.anfe.experimental.ExperimentalConfigService;
import de.galberex.anfe.frontend.Resource.ResourceFileCachingService;
import de.galberex.anfe.ldap.LdapRpcService;
import de.galberex.anfe.login_policy.LoginPolicyRpcService;
import de.galberex.anfe.login_policy.LoginPolicyService;
import de.galberex.anfe.main_page.MainPageConfigRpcService;
import de.galberex.anfe.main_page.MainPageConfigService;
import de.galberex.anfe.media_recording.MediaRecordingDownloadService;
import de.galberex.anfe.ms_teams_sba.MsTeamsSbaRpcService;
import de.galberex.anfe.ms_teams_sba.MsTeamsSbaStatusService;
import de.galberex.anfe.ms_teams_sba.basic_config.MsTeamsSbaBasicConfigService;
import de.galberex.anfe.ms_teams_sba.diagnostics.MsTeamsSbaDiagnosticsService;
import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaSecureAndGeneralConfigService;
import de.galberex.anfe.ms_teams_sba.users.MsTeamsSbaUsersService;
import de.galberex.anfe.network.NetworkRpcService;
import de.galberex.anfe.password_change.PasswordChangeService;
import de.galberex.anfe.password_change.PasswordChangeToDoTaskService;
import de.galberex.anfe.password_change.SetInitialSuperUserPasswordToDoTaskService;
import de.galberex.anfe.password_policy.PasswordPoliciesRpcService;
import de.galberex.anfe.password_policy.PasswordPoliciesService;
import de.galberex.anfe.ping.PingRpcService;
import de.galberex.anfe.planned_migrations.PlannedMigrations;
import de.galberex.anfe.planned_migrations.PlannedMigrationsRpcService;
import de.galberex.anfe.proxy_server.ProxyServerConfigurationService;
import de.galberex.anfe.proxy_server.ProxyServerRpcService;
import de.galberex.anfe.rest.webserver_connectors.WebserverConnectorsWebService;
import de.galberex.anfe.rpc.AnynodefeRpcService;
import de.galberex.anfe.rpc.backends.BackendsRpcService;
import de.galberex.anfe.search.CertificateIssuanceControlSearchDataService;
import de.galberex.anfe.soundfile.SoundfileUploadConfigService;
import de.galberex.anfe.system_debug_statistics.SystemDebugStatisticsService;
import de.galberex.anfe.to_do_task.SystemToDoTaskService;
import de.galberex.anfe.tracing.AnynodefeTraceDownloadDataAvailableService;
import de.galberex.anfe.tracing.AnynodefeTracingService;
import de.galberex.anfe.tracing.ClientTracingRpcService;
import de.galberex.anfe.user_data.UserDataRpcService;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.anfe.user_management.UserManagementRpcService;
import de.galberex.anfe.web.AnynodefeWebService;
import de.galberex.anfe.web_application_server.WebApplicationServer;
import de.galberex.anfe.web_application_server.WebApplicationServerWebService;
import de.galberex.anfe.web_backend.file_download.FileDownloadRegistrationsService;
import de.galberex.anfe.web_backend.file_upload.FileUploadRegistrationsService;
import de.galberex.anfe.web_server_session_data.WebServerSessionDataService;
import de.galberex.anfe.web_server_session_policy.WebServerSessionPolicyService;
import de.galberex.anfe.win_trust_store.WinTrustStoreSessionEstablisher;
import de.galberex.anfe.windows.certenrollment.CertEnrollmentRpcService;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceDisplayTableService;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceStateTableService;
import de.galberex.http.client.HttpClientDomain;
import de.galberex.http.client.HttpClientDomainOptions;
import de.galberex.http.client.HttpClientDomainProxyOptionsProvider;
import de.galberex.originator.Originator;
import de.galberex.originator.SystemOriginator;
import de.galberex.pb.PbAlert;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbSignal;
import de.galberex.pb.rc.PbRcBaseObject;
import de.galberex.pb.rc.PbRcObjectSort;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.rpc.server.RpcServer;
import de.galberex.rpc.server.RpcServerOptions;
import de.galberex.servlet.timeout.SessionTimeoutSessionListener;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.web_server.WebServer;
import de.galberex.web_server.WebServerConnectorStateTableService;
import de.galberex.web_server.WebServerSessionServiceFactoryMap;
import de.galberex.web_server.csrf.WebServerCsrfSessionServiceFactory;
import de.galberex.web_server.csrf.WebServerCsrfWebFilter;
import de.galberex.xzwo.ana_admin.misc.AnaAdminCertificateStoreLocation;
import de.galberex.xzwo.ana_admin.misc.AnaAdminCertificateStoreUser;
import de.galberex.xzwo_system.AnynodeSessionEstablisher;
import de.galberex.xzwo_system.AnynodeadSessionEstablisher;
import de.galberex.xzwo_system.AnynodemonSessionEstablisher;
import de.galberex.xzwo_system.XzwoSystemSessionEstablisherOptions;
import de.galberex.xzwo_system.XzwoSystemSessionEstablisherOptionsSupplierImpl;

/**
 * Public handle around Imp that holds no state besides the Imp reference. Its public instance
 * method checks under the monitor that the handle is not released before delegating, so calls made
 * after release fail instead of reaching a halted Imp.
 */
public final class WebBackend extends PbRcBaseObject {
    /**
     * Sort registered under AnfeModule and passed to the PbRcBaseObject superclass so instances of
     * this class carry their type. Imp declares its own sort the same way.
     */
    public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(AnfeModule.INSTANCE, WebBackend.class);

    /**
     * Only way to get an instance. The constructor builds every service at once and catches
     * nothing, so an exception thrown while creating any service leaves this call without a
     * handle.
     */
    public static WebBackend newInstance(final WebBackendOptionsProvider optionsProvider, final TraceAnchorFactory anchorFactory) {
        return new WebBackend(optionsProvider, anchorFactory);
    }

    /**
     * Created in the constructor and released in onRelease, so it is set for the whole life of the
     * handle.
     */
    private final Imp imp;

    private WebBackend(final WebBackendOptionsProvider optionsProvider, final TraceAnchorFactory anchorFactory) {
        super(SORT);
        // Create implementation.
        this.imp = new Imp(optionsProvider, anchorFactory);
        // start runs only after the Imp constructor has returned. The options task, the gather
        // alert and the options-updated signal are therefore connected only to services that are
        // fully built, and no service can wake the task while later fields are still unassigned.
        this.imp.start();
    }

    /**
     * Completes a further trace anchor for the Imp stream. This handle's monitor is taken first
     * and checkReleased rejects a released handle. Imp then takes its own monitor, so here the
     * handle lock is held before the Imp lock.
     */
    public void completeAnchor(final TraceAnchorFactory anchorFactory) {
        synchronized (this.isMonitor) {
            checkReleased();
            this.imp.completeAnchor(anchorFactory);
        }
    }

    @Override
    protected void onRelease() {
        // Halts the task before the Imp reference is dropped, so the options task is stopped
        // before Imp.onRelease disconnects and releases the services. Imp.halt asserts the task
        // was still running, so this release path may halt it only once.
        this.imp.halt();
        // Cleanup references.
        PbRcReferences.cleanup(this.imp);
    }

    /**
     * Owns every service and the options task. Each service field is assigned exactly once in the
     * constructor. The only mutable field is intOptionsUpdatedSignal, which step 2 of TaskFunc
     * replaces each time it has fired. Public methods and the task synchronise on the inherited
     * isMonitor.
     */
    static final class Imp extends PbRcBaseObject {
        public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(AnfeModule.INSTANCE, Imp.class);

        /**
         * Trace stream for this backend. The constructor completes it through the caller's anchor
         * factory, and its parentAnchorFactory is passed to nearly every child service so their
         * traces anchor to this stream.
         */
        private final TraceStream isTrs = Trace.newStream(WebBackend.class);
        /**
         * Runs TaskFunc. start sets Imp as the task's closure and connects both the gather alert
         * and the options-updated signal to it. halt stops it, and each run takes the monitor
         * before touching any field.
         */
        private final Task isTask = Task.newInstance(new TaskFunc());

        /**
         * Holds the stored backend options for the lifetime of Imp. It is retained in the
         * constructor and cleaned up in onRelease. Its value-updated signalable drives step 2 of
         * TaskFunc, and step 1 writes the gathered service options back into it.
         */
        private final WebBackendOptionsProvider fixWebBackendOptionsProvider;
        /**
         * Obtained from the options provider and handed only to CertificatesRpcService. Imp
         * releases its reference in onRelease.
         */
        private final WebBackendCaOptionsProvider fixCaOptionsProvider;

        /**
         * The three suppliers are built from one shared options value with reconnect on access
         * data change disabled. Each supplier feeds one local session establisher, and every
         * supplier and establisher pair is also passed to BackendsService.
         */
        private final XzwoSystemSessionEstablisherOptionsSupplierImpl fixLocalAnynodeSessionEstablisherOptionsSupplier;
        private final XzwoSystemSessionEstablisherOptionsSupplierImpl fixLocalAnynodeadSessionEstablisherOptionsSupplier;
        private final XzwoSystemSessionEstablisherOptionsSupplierImpl fixLocalAnynodemonSessionEstablisherOptionsSupplier;
        private final AnynodeSessionEstablisher fixLocalAnynodeSessionEstablisher;
        private final AnynodeadSessionEstablisher fixLocalAnynodeadSessionEstablisher;
        private final AnynodemonSessionEstablisher fixLocalAnynodemonSessionEstablisher;

        /**
         * Single web server shared by user management, the RPC server, file transfer, event
         * loggers and both top-level services. The CSRF filter and the session timeout listener
         * are attached to it in the constructor and detached in onRelease.
         */
        private final WebServer intWebServer;
        private final WebServerCsrfWebFilter intCsrfWebFilter;
        private final WebServerConnectorStateTableService intWebServerConnectorStateTableService;
        /**
         * RPC endpoint built on intWebServer and passed to each RPC service below. The three
         * common request handlers are added to it by initRpcServer and removed by
         * cleanupRpcServer.
         */
        private final RpcServer intRpcServer;
        private final CommunityUrlService intCommunityUrlService;
        private final WebApplicationServer intWebServerService;
        private final WebApplicationServerWebService intWebApplicationServerWebService;

        private final LocalBackendIpcAccessDataService intLocalBackendIpcAccessDataService;
        private final BackendsService intBackendsService;
        private final BackendsUiService intBackendUiService;

        private final WebServerSessionDataService intWebServerSessionDataService;

        private final AnynodefeTracingService intAnynodefeTracingService;
        private final AnynodefeTraceDownloadDataAvailableService intAnynodefeTraceDownloadDataAvailableService;

        private final WebServerConnectorsUpdatedLogger intWebServerConnectorsUpdatedLogger;
        private final WebServerAuthenticationUpdatedLogger intWebServerAuthenticationUpdatedLogger;
        private final UserLoginEventLogger intLocalUserLoginEventLogger;
        private final UserLogoutLogger intUserLogoutLogger;
        private final CustomUsersUpdatedLogger intCustomUsersUpdatedLogger;
        private final LocalPasswordChangedLogger intCustomUsersLocalPasswordUpdatedLogger;

        private final CertificatesRpcService intCertificatesRpcService;
        private final CertEnrollmentRpcService intCertEnrollmentRpcService;
        private final NetworkRpcService intNetworkRpcService;

        /**
         * Both registration services are built on the web server. The download service's
         * certificate download entry is handed to CertificatesRpcService, which is why these two
         * are created before it.
         */
        private final FileUploadRegistrationsService intFileUploadRegistrationsService;
        private final FileDownloadRegistrationsService intFileDownloadRegistrationsService;

        private final UserManagement intUserManagement;
        private final BackendSupplier fixBackendSupplier;

        private final ResourceFileCachingService intCachingService;

        /**
         * Session establishers for the local machine's personal and trusted certificate stores.
         * Both open through the local backend's anynodead session establisher and are given to
         * MsTeamsSbaBasicConfigService.
         */
        private final WinTrustStoreSessionEstablisher fixLocalMachinePersonalTrustStoreSessionEstablisher;
        private final WinTrustStoreSessionEstablisher fixLocalMachineTrustedTrustStoreSessionEstablisher;

        private final MsTeamsSbaBasicConfigService fixMsTeamsSbaBasicConfigService;
        /**
         * One HTTP client domain with default options, shared by the MsTeamsSba diagnostics, users
         * and basic config services.
         */
        private final HttpClientDomain fixMsTeamsSbaHttpDomain;
        private final MsTeamsSbaDiagnosticsService fixMsTeamsSbaDiagnosticsService;
        private final MsTeamsSbaSecureAndGeneralConfigService fixMsTeamsSbaSecureAndGeneralConfigService;
        private final MsTeamsSbaStatusService fixMsTeamsSbaStatusService;
        private final MsTeamsSbaUsersService fixMsTeamsSbaUsersService;

        /**
         * Must exist before AcmeTableService, which takes it. The web server it later needs is
         * attached by setRequestQueueRegistrar once the web server has been built.
         */
        private final AcmeChallengePreparationFactoryImpl intAcmeChallengePreparationFactory;
        private final AcmeTableService intAcmeServices;
        private final AcmeAccountsStatusServices intAcmeAccountsStatusServices;
        private final AcmeRpcService intAcmeRpcService;
        private final AcmeCertificateIssuanceTableService intAcmeCertificateIssuanceTableService;
        private final CertificateIssuanceDisplayTableService intCertificateIssuanceDisplayTableService;
        private final CertificateIssuanceStateTableService intCertificateIssuanceStateTableService;
        private final CertificateIssuanceControlSearchDataService intCertificateIssuanceControlSearchDataService;

        private final AnynodefeRpcService intRpcService;
        private final AnynodefeWebService intWebService;
        private final BackendsRpcService intBackendsRpcService;
        private final ClientTracingRpcService intClientTracingRpcService;
        private final ConfigUploadConfigService intConfigUploadConfigService;
        private final ExperimentalConfigService intExperimentalConfigService;
        private final ExperimentalConfigRpcService intExperimentalConfigRpcService;
        private final LdapRpcService intLdapRpcService;
        private final LoginPolicyService intLoginPolicyService;
        private final LoginPolicyRpcService intLoginPolicyRpcService;
        private final MediaRecordingDownloadService intMediaRecordingDownloadService;
        private final MainPageConfigService intMainPageConfigService;
        private final MainPageConfigRpcService intMainPageConfigRpcService;
        private final PasswordChangeService intPasswordChangeService;
        private final PasswordChangeToDoTaskService intPasswordChangeToDoTaskService;
        private final PasswordPoliciesService intPasswordPoliciesService;
        private final PasswordPoliciesRpcService intPasswordPoliciesRpcService;
        private final PingRpcService intPingRpcService;
        private final PlannedMigrations intPlannedMigrationsService;
        private final PlannedMigrationsRpcService intPlannedMigrationsRpcService;
        private final ProxyServerConfigurationService intProxyServerConfigurationService;
        private final ProxyServerRpcService intProxyServerService;
        private final HttpClientDomainProxyOptionsProvider intHttpClientDomainProxyOptionsProvider;
        private final MsTeamsSbaRpcService intSbaClientRpcService;
        private final SetInitialSuperUserPasswordToDoTaskService intSetInitialSuperUserPasswordToDoTaskService;
        private final SoundfileUploadConfigService intSoundfileUploadConfigService;
        private final SystemDebugStatisticsService intSystemDebugStatisticsService;
        private final SystemToDoTaskService intSystemToDoTaskService;
        private final WebserverConnectorsWebService intWebserverConnectorsWebService;
        private final UserDataRpcService intUserDataRpcService;
        private final UserManagementRpcService intUserManagementRpcService;
        private final WebServerSessionPolicyService intWebServerSessionPolicyService;

        private final CommonGetLocalAnynodeucmaAccessDataRequestHandler intCommonGetLocalAnynodeucmaAccessDataRequestHandler;
        private final CommonGetTelephonyStackPresetTableRequestHandler intCommonGetTelephonyStackPresetTableRequestHandler;
        private final CommonLogoutRequestHandler intCommonLogoutRequestHandler;

        /**
         * Created together with the field so it already exists when the constructor calls
         * initWebserver. It is added to and removed from the web server as a session listener and
         * released last but one in onRelease.
         */
        private final SessionTimeoutSessionListener intSessionTimeoutSessionListener = new SessionTimeoutSessionListener();
        /**
         * Collects options-updated notifications from the services listed in
         * addOptionsGatherAlert. Once set, it stays set until step 1 of TaskFunc unsets it.
         * Several reports that arrive before the task runs are therefore handled by a single
         * rebuild.
         */
        private final PbAlert intOptionsGatherAlert = PbAlert.newInstance();
        /**
         * Not final because step 2 of TaskFunc replaces it with a new instance after it has been
         * asserted. Each new instance is connected both to the task and to the options provider.
         */
        private PbSignal intOptionsUpdatedSignal = PbSignal.newInstance();

        /**
         * Builds the services in dependency order. Each newInstance call receives only fields
         * assigned above it, and Java rejects reading a blank final before its assignment, so a
         * service can move earlier only together with the services it takes. Live option updates
         * are not wired here but later by start.
         */
        private Imp(final WebBackendOptionsProvider optionsProvider, final TraceAnchorFactory anchorFactory) {
            super(SORT);
            // Check arguments.
            PbArguments.checkNotNull(optionsProvider, "optionsProvider");
            // Both arguments are checked before anything is created, so a null argument fails
            // before any service or reference exists.
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");
            // Complete anchor factory.
            anchorFactory.createAndComplete(this.isTrs);
            // Assign fields.
            this.fixWebBackendOptionsProvider = PbRcReferences.retain(optionsProvider);
            this.fixWebBackendOptionsProvider.completeAnchor(this.isTrs.parentAnchorFactory());
            // Gather system setup.
            final WebBackendOptions options = this.fixWebBackendOptionsProvider.getValue();
            // Create local stuff.
            this.fixCaOptionsProvider = this.fixWebBackendOptionsProvider.newCaOptionsProvider();
            // Create local AnyNode access stuff.
            final XzwoSystemSessionEstablisherOptions localSessionEstablisherOptions = XzwoSystemSessionEstablisherOptions.Builder.newInstance()
                    .setReconnectOnAccessDataChange(false)
                    .build();
            this.fixLocalAnynodeSessionEstablisherOptionsSupplier = XzwoSystemSessionEstablisherOptionsSupplierImpl.newInstance(localSessionEstablisherOptions);
            // Each establisher is built from its own supplier, so the anynode, anynodead and
            // anynodemon connections can be passed separately to BackendsService. The anynodemon
            // establisher is also needed by the ACME log guard further down.
            this.fixLocalAnynodeSessionEstablisher = AnynodeSessionEstablisher.newInstance(this.fixLocalAnynodeSessionEstablisherOptionsSupplier, this.isTrs.parentAnchorFactory());
            this.fixLocalAnynodeadSessionEstablisherOptionsSupplier = XzwoSystemSessionEstablisherOptionsSupplierImpl.newInstance(localSessionEstablisherOptions);
            this.fixLocalAnynodeadSessionEstablisher = AnynodeadSessionEstablisher.newInstance(this.fixLocalAnynodeadSessionEstablisherOptionsSupplier, this.isTrs.parentAnchorFactory());
            this.fixLocalAnynodemonSessionEstablisherOptionsSupplier = XzwoSystemSessionEstablisherOptionsSupplierImpl.newInstance(localSessionEstablisherOptions);
            this.fixLocalAnynodemonSessionEstablisher = AnynodemonSessionEstablisher.newInstance(this.fixLocalAnynodemonSessionEstablisherOptionsSupplier, this.isTrs.parentAnchorFactory());
            // Configuration services are created from their sections of the snapshot. Each one can
            // later report changed options, which addOptionsGatherAlert routes to the gather
            // alert.
            this.intAnynodefeTracingService = AnynodefeTracingService.newInstance(options.getTrace(), this.isTrs.parentAnchorFactory());
            this.intAnynodefeTraceDownloadDataAvailableService = AnynodefeTraceDownloadDataAvailableService.newInstance(this.isTrs.parentAnchorFactory());
            this.intConfigUploadConfigService = ConfigUploadConfigService.newInstance(options.getConfigUpload(), this.isTrs.parentAnchorFactory());
            this.intExperimentalConfigService = ExperimentalConfigService.newInstance(options.getExperimental(), this.isTrs.parentAnchorFactory());
            this.intProxyServerConfigurationService = ProxyServerConfigurationService.newInstance(options.getProxyServer(), this.isTrs.parentAnchorFactory());
            // Reads its proxy settings from the proxy server configuration service, so it must
            // follow that service. It is then given to the ACME table service, user management and
            // the ACME RPC service.
            this.intHttpClientDomainProxyOptionsProvider = WebBackendHttpClientDomainProxyOptionsProviderImpl.newInstance(this.intProxyServerConfigurationService, this.isTrs.parentAnchorFactory());
            this.intMainPageConfigService = MainPageConfigService.newInstance(options.getMainPage(), this.isTrs.parentAnchorFactory());
            this.intPasswordPoliciesService = PasswordPoliciesService.newInstance(options.getPasswordPolicies(), this.isTrs.parentAnchorFactory());
            this.intLoginPolicyService = LoginPolicyService.newInstance(options.getLoginPolicy(), this.isTrs.parentAnchorFactory());
            // Created before the web server because the ACME table service needs it, while the web
            // server itself needs the issuance table built from that service. The web server is
            // attached to it after both exist.
            this.intAcmeChallengePreparationFactory = AcmeChallengePreparationFactoryImpl.newInstance();
            // Imp keeps no field for this provider or for the log guard below. The two finally
            // blocks drop these local references once AcmeTableService.newInstance returns, and
            // also when it or the guard creation throws.
            final AcmeTableProvider acmeServiceOptionsProvider = this.fixWebBackendOptionsProvider.newAcmeServiceProvider();
            try {
                final boolean abortOnError = false;
                // The log guard works through the local anynodemon session establisher, which is
                // why that establisher is created above. The guard also receives the abortOnError
                // local declared just before it.
                final AcmeServiceEventLogLogGuard logGuard = AcmeServiceEventLogLogGuard.newInstance(this.fixLocalAnynodemonSessionEstablisher, abortOnError, this.isTrs.parentAnchorFactory());
                try {
                    this.intAcmeServices = AcmeTableService.newInstance(
                            this.intAcmeChallengePreparationFactory,
                            acmeServiceOptionsProvider,
                            this.intHttpClientDomainProxyOptionsProvider,
                            logGuard,
                            this.isTrs.parentAnchorFactory());
                } finally {
                    PbRcReferences.cleanup(logGuard);
                }
            } finally {
                PbRcReferences.cleanup(acmeServiceOptionsProvider);
            }
            // Issuance table built on the ACME services. The display, state and search-data
            // services are each built from it, and it is also given to the web server,
            // BackendsService and MsTeamsSbaBasicConfigService.
            this.intAcmeCertificateIssuanceTableService = AcmeCertificateIssuanceTableService.newInstance(this.intAcmeServices, this.isTrs.parentAnchorFactory());
            this.intCertificateIssuanceDisplayTableService = CertificateIssuanceDisplayTableService.newInstance(this.intAcmeCertificateIssuanceTableService, this.isTrs.parentAnchorFactory());
            this.intCertificateIssuanceStateTableService = CertificateIssuanceStateTableService.newInstance(this.intAcmeCertificateIssuanceTableService, this.isTrs.parentAnchorFactory());
            this.intCertificateIssuanceControlSearchDataService = CertificateIssuanceControlSearchDataService.newInstance(this.intAcmeCertificateIssuanceTableService, this.isTrs.parentAnchorFactory());
            // Created on its own rather than inside the web server because user management and
            // both web services also take it. It is attached to the web server right after the
            // server is built.
            this.intCsrfWebFilter = WebServerCsrfWebFilter.newInstance(this.isTrs.parentAnchorFactory());
            // The nested lambdas build a session service factory map with one CSRF session service
            // factory under the key "csrf", and pass the built map with the issuance table and the
            // web server options to WebServer.newInstance. No field keeps the builder, factory or
            // map, so their references stay scoped to these lambdas.
            this.intWebServer = PbRcReferences.constructAndReturn(() -> WebServerSessionServiceFactoryMap.Builder.newInstance(), factoryMapBuilder -> {
                PbRcReferences.constructAndTransfer(() -> WebServerCsrfSessionServiceFactory.newInstance(), factory -> {
                    factoryMapBuilder.put("csrf", (WebServerCsrfSessionServiceFactory) factory);
                });
                return PbRcReferences.constructAndReturn(() -> factoryMapBuilder.build(), factoryMap -> {
                    return WebServer.newInstance(
                            this.intAcmeCertificateIssuanceTableService,
                            WebApplicationServer.createWebServerOptions(options.getWebServer()),
                            factoryMap,
                            this.isTrs.parentAnchorFactory());
                });
            });
            // Attached after construction. onRelease removes it before the web server reference is
            // dropped.
            this.intWebServer.addFilter(this.intCsrfWebFilter);
            // User management depends on the CSRF filter, the web server, the proxy options
            // provider and both policy services, and is then passed to most services created
            // below.
            this.intUserManagement = UserManagement.newInstance(
                    this.intCsrfWebFilter,
                    this.intWebServer,
                    this.intHttpClientDomainProxyOptionsProvider,
                    this.intPasswordPoliciesService,
                    this.intLoginPolicyService,
                    options.getUserManagement(),
                    this.isTrs.parentAnchorFactory());
            // Built on the web server and reaches the RPC layer only through AnynodefeRpcService.
            this.intWebServerConnectorStateTableService = WebServerConnectorStateTableService.newInstance(this.intWebServer, this.isTrs.parentAnchorFactory());
            // Gives the challenge preparation factory, created before the web server existed, the
            // web server as its request queue registrar. This closes the cycle in which the web
            // server depends on the ACME table while the ACME challenge preparation needs the web
            // server.
            this.intAcmeChallengePreparationFactory.setRequestQueueRegistrar(this.intWebServer);
            // Built from the session policy nested inside the web server section, not from a
            // top-level section. It is later passed to the web application server, user data RPC,
            // user management RPC and AnynodefeRpcService.
            this.intWebServerSessionPolicyService = WebServerSessionPolicyService.newInstance(options.getWebServer().getSessionPolicy(), this.isTrs.parentAnchorFactory());
            // Uses the custom RPC server options from the experimental section when they are
            // present, otherwise RpcServerOptions.getDefaultInstance(). For example, an
            // experimental section with an empty custom options value yields the default instance.
            this.intRpcServer = RpcServer.newInstance(this.intWebServer, options.getExperimental().getCustomRpcServerOptions().orElse(RpcServerOptions.getDefaultInstance()), this.isTrs.parentAnchorFactory());
            this.intCommunityUrlService = CommunityUrlService.newInstance(options.getCommunity(), this.isTrs.parentAnchorFactory());
            // Combines the local backend and the backend list into one BackendsPreferences.
            // setOptions and step 2 of TaskFunc combine the same two fields the same way, and step
            // 1 splits them apart again when writing back.
            final BackendsPreferences backendsOptions = BackendsPreferences.Builder.newInstance()
                    .setLocalBackend(options.getLocalBackend())
                    .setBackends(options.getBackends())
                    .build();
            this.intLocalBackendIpcAccessDataService = LocalBackendIpcAccessDataService.newInstance(this.isTrs.parentAnchorFactory());
            this.intCachingService = ResourceFileCachingService.newInstance(this.isTrs.parentAnchorFactory());
            // Takes every object needed to reach the local and remote backends, including all
            // three session establishers and their suppliers. Its localBackend() is then used by
            // the event loggers, the trust store establishers, the MsTeamsSba services and the
            // logout handler.
            this.intBackendsService = BackendsService.newInstance(
                    backendsOptions,
                    this.intRpcServer,
                    this.intCommunityUrlService,
                    this.intUserManagement,
                    this.intLocalBackendIpcAccessDataService,
                    this.intExperimentalConfigService,
                    this.intProxyServerConfigurationService,
                    this.intAcmeCertificateIssuanceTableService,
                    this.intCachingService,
                    this.fixLocalAnynodeSessionEstablisherOptionsSupplier,
                    this.fixLocalAnynodeSessionEstablisher,
                    this.fixLocalAnynodeadSessionEstablisherOptionsSupplier,
                    this.fixLocalAnynodeadSessionEstablisher,
                    this.fixLocalAnynodemonSessionEstablisherOptionsSupplier,
                    this.fixLocalAnynodemonSessionEstablisher,
                    this.isTrs.parentAnchorFactory());
            this.intBackendUiService = BackendsUiService.newInstance(this.intBackendsService, this.isTrs.parentAnchorFactory());
            // Applies the web server section to intWebServer and takes the RPC server, user
            // management, both policy services, the main page config, the backends and the session
            // policy. It is itself passed to the authentication logger, both to-do task services
            // and both top-level services.
            this.intWebServerService = WebApplicationServer.newInstance(
                    options.getWebServer(),
                    this.intWebServer,
                    this.intRpcServer,
                    this.intUserManagement,
                    this.intPasswordPoliciesService,
                    this.intLoginPolicyService,
                    this.intMainPageConfigService,
                    this.intBackendsService,
                    this.intWebServerSessionPolicyService,
                    this.isTrs.parentAnchorFactory());
            // Receives the local backend directly from BackendsService, so BackendsService must
            // already exist.
            this.intWebApplicationServerWebService = WebApplicationServerWebService.newInstance(this.intCsrfWebFilter, this.intWebServer, this.intExperimentalConfigService, this.intBackendsService.localBackend(), this.isTrs.parentAnchorFactory());
            this.intWebServerSessionDataService = WebServerSessionDataService.newInstance(this.intWebServer, this.isTrs.parentAnchorFactory());
            // The only service here created without an anchor factory. It takes just its
            // configuration section, and its options changes are still collected by the gather
            // alert.
            this.intSoundfileUploadConfigService = SoundfileUploadConfigService.newInstance(options.getSoundfileUploadConfig());
            this.intFileUploadRegistrationsService = FileUploadRegistrationsService.newInstance(this.intWebServer, this.isTrs.parentAnchorFactory());
            this.intFileDownloadRegistrationsService = FileDownloadRegistrationsService.newInstance(this.intWebServer, this.isTrs.parentAnchorFactory());
            // Each event logger receives user management and the local backend's anynodemon
            // backend. The connector logger also observes the web server, and the authentication
            // logger observes the web application server.
            this.intWebServerConnectorsUpdatedLogger = WebServerConnectorsUpdatedLogger.newInstance(this.intWebServer, this.intUserManagement, this.intBackendsService.localBackend()
                    .anynodemonBackend(), this.isTrs.parentAnchorFactory());
            this.intWebServerAuthenticationUpdatedLogger = WebServerAuthenticationUpdatedLogger.newInstance(this.intWebServerService, this.intUserManagement, this.intBackendsService.localBackend()
                    .anynodemonBackend(), this.isTrs.parentAnchorFactory());
            this.intLocalUserLoginEventLogger = UserLoginEventLogger.newInstance(
                    this.intUserManagement,
                    this.intBackendsService.localBackend().anynodemonBackend(),
                    this.isTrs.parentAnchorFactory());
            this.intUserLogoutLogger = UserLogoutLogger.newInstance(
                    this.intWebServer,
                    this.intUserManagement,
                    this.intBackendsService.localBackend().anynodemonBackend(),
                    this.isTrs.parentAnchorFactory());
            this.intCustomUsersUpdatedLogger = CustomUsersUpdatedLogger.newInstance(
                    this.intUserManagement,
                    this.intBackendsService.localBackend().anynodemonBackend(),
                    this.isTrs.parentAnchorFactory());
            this.intCustomUsersLocalPasswordUpdatedLogger = LocalPasswordChangedLogger.newInstance(
                    this.intUserManagement,
                    this.intBackendsService.localBackend().anynodemonBackend(),
                    this.isTrs.parentAnchorFactory());
            // Needs the CA options provider and the certificate download registration from the
            // download service, so both are created before this call.
            this.intCertificatesRpcService = CertificatesRpcService.newInstance(this.intRpcServer, this.intUserManagement, this.fixCaOptionsProvider, this.intFileDownloadRegistrationsService.certificateDownload(), this.isTrs.parentAnchorFactory());
            this.intCertEnrollmentRpcService = CertEnrollmentRpcService.newInstance(this.intRpcServer, this.intUserManagement, this.isTrs.parentAnchorFactory());
            this.intNetworkRpcService = NetworkRpcService.newInstance(this.intRpcServer, this.intUserManagement, this.isTrs.parentAnchorFactory());
            this.fixBackendSupplier = BackendSupplier.newInstance(this.intBackendsService, this.isTrs.parentAnchorFactory());
            // Both trust stores use the local machine store user and differ only in store
            // location, personal here and trusted in the next line.
            this.fixLocalMachinePersonalTrustStoreSessionEstablisher = WinTrustStoreSessionEstablisher.newInstance(AnaAdminCertificateStoreUser.LOCAL_MACHINE, AnaAdminCertificateStoreLocation.PERSONAL, this.intBackendsService.localBackend().anynodeadSessionEstablisher(), this.isTrs.parentAnchorFactory());
            this.fixLocalMachineTrustedTrustStoreSessionEstablisher = WinTrustStoreSessionEstablisher.newInstance(AnaAdminCertificateStoreUser.LOCAL_MACHINE, AnaAdminCertificateStoreLocation.TRUSTED, this.intBackendsService.localBackend().anynodeadSessionEstablisher(), this.isTrs.parentAnchorFactory());
            this.fixMsTeamsSbaHttpDomain = HttpClientDomain.newInstance(HttpClientDomainOptions.getDefaultInstance(), this.isTrs.parentAnchorFactory());
            // Diagnostics comes first because the users, basic config, secure-and-general and
            // status services all take it. The status service comes last because it takes the
            // other four.
            this.fixMsTeamsSbaDiagnosticsService = MsTeamsSbaDiagnosticsService.newInstance(this.fixMsTeamsSbaHttpDomain, this.intExperimentalConfigService, options.getMsTeamsSbaDiagnostics(), this.isTrs.parentAnchorFactory());
            this.fixMsTeamsSbaUsersService = MsTeamsSbaUsersService.newInstance(this.fixMsTeamsSbaHttpDomain, this.fixMsTeamsSbaDiagnosticsService, options.getMsTeamsSbaUsers(), this.isTrs.parentAnchorFactory());
            // Basic config also needs both trust store establishers, the local backend's anynode
            // config service and the ACME issuance table, all built above.
            this.fixMsTeamsSbaBasicConfigService = MsTeamsSbaBasicConfigService.newInstance(this.fixMsTeamsSbaHttpDomain, this.intExperimentalConfigService, this.fixLocalMachinePersonalTrustStoreSessionEstablisher, this.fixLocalMachineTrustedTrustStoreSessionEstablisher, this.fixMsTeamsSbaDiagnosticsService, this.intBackendsService.localBackend().anynodeConfigService(), this.intAcmeCertificateIssuanceTableService, options.getMsTeamsSbaBasic(), this.isTrs.parentAnchorFactory());
            this.fixMsTeamsSbaSecureAndGeneralConfigService = MsTeamsSbaSecureAndGeneralConfigService.newInstance(this.intExperimentalConfigService, this.fixMsTeamsSbaBasicConfigService, this.fixMsTeamsSbaDiagnosticsService, options.getMsTeamsSbaSecureAndGeneral(), this.isTrs.parentAnchorFactory());
            this.fixMsTeamsSbaStatusService = MsTeamsSbaStatusService.newInstance(this.fixMsTeamsSbaDiagnosticsService, this.fixMsTeamsSbaUsersService, this.fixMsTeamsSbaBasicConfigService, this.fixMsTeamsSbaSecureAndGeneralConfigService, this.isTrs.parentAnchorFactory());
            // Account status is derived from the ACME table service. The ACME RPC service then
            // combines the table service, the challenge preparation factory and this status
            // service.
            this.intAcmeAccountsStatusServices = AcmeAccountsStatusServices.newInstance(this.intAcmeServices, this.isTrs.parentAnchorFactory());
            this.intAcmeRpcService = AcmeRpcService.newInstance(this.intAcmeServices, this.intAcmeChallengePreparationFactory, this.intAcmeAccountsStatusServices, this.intRpcServer, this.intUserManagement, this.intHttpClientDomainProxyOptionsProvider, this.isTrs.parentAnchorFactory());
            // The to-do task services depend on each other in order: SystemToDoTaskService takes
            // the planned migrations service and the initial super user password task, so both are
            // created before it.
            this.intPasswordChangeToDoTaskService = PasswordChangeToDoTaskService.newInstance(this.intPasswordPoliciesService, this.intUserManagement, this.intWebServerService, this.isTrs.parentAnchorFactory());
            this.intPlannedMigrationsService = PlannedMigrations.newInstance(options.getPlannedMigrations(), this.intBackendsService, this.isTrs.parentAnchorFactory());
            this.intPlannedMigrationsRpcService = PlannedMigrationsRpcService.newInstance(this.intRpcServer, this.intUserManagement, this.intPlannedMigrationsService, this.isTrs.parentAnchorFactory());
            this.intSetInitialSuperUserPasswordToDoTaskService = SetInitialSuperUserPasswordToDoTaskService.newInstance(this.intUserManagement.superUser(), this.intWebServerService, this.isTrs.parentAnchorFactory());
            this.intSystemToDoTaskService = SystemToDoTaskService.newInstance(this.intPlannedMigrationsService, this.intSetInitialSuperUserPasswordToDoTaskService, this.isTrs.parentAnchorFactory());
            // Gets the options provider itself rather than one section of the snapshot.
            this.intWebserverConnectorsWebService = WebserverConnectorsWebService.newInstance(this.intWebServer, this.intUserManagement, this.fixWebBackendOptionsProvider, this.isTrs.parentAnchorFactory());

            // Built near the end because it takes most services created above, including the
            // MsTeamsSba status service, the issuance table views and both to-do task services.
            this.intRpcService = AnynodefeRpcService.newInstance(
                    this.fixWebBackendOptionsProvider,
                    this.intWebServer,
                    this.intWebServerService,
                    this.intRpcServer,
                    this.intUserManagement,
                    this.intAnynodefeTracingService,
                    this.intAnynodefeTraceDownloadDataAvailableService,
                    this.intCachingService,
                    this.intConfigUploadConfigService,
                    this.intExperimentalConfigService,
                    this.intMainPageConfigService,
                    this.fixMsTeamsSbaStatusService,
                    this.intPasswordPoliciesService,
                    this.intLoginPolicyService,
                    this.intBackendsService,
                    this.intBackendUiService,
                    this.intWebServerSessionPolicyService,
                    this.intWebServerSessionDataService,
                    this.intFileUploadRegistrationsService,
                    this.intFileDownloadRegistrationsService,
                    this.intSoundfileUploadConfigService,
                    this.intAcmeServices,
                    this.intAcmeCertificateIssuanceTableService,
                    this.intCertificateIssuanceDisplayTableService,
                    this.intCertificateIssuanceStateTableService,
                    this.intCertificateIssuanceControlSearchDataService,
                    this.intWebServerConnectorStateTableService,
                    this.intPasswordChangeToDoTaskService,
                    this.intSystemToDoTaskService,
                    this.isTrs.parentAnchorFactory());
            // Like AnynodefeRpcService, this takes services from across the constructor, including
            // all four MsTeamsSba configuration services and the CSRF filter.
            this.intWebService = AnynodefeWebService.newInstance(
                    this.intWebServer,
                    this.intWebServerService,
                    this.intUserManagement,
                    this.intWebServerSessionDataService,
                    this.intBackendsService,
                    this.intCertificateIssuanceStateTableService,
                    this.intConfigUploadConfigService,
                    this.intCsrfWebFilter,
                    this.intAnynodefeTracingService,
                    this.intPasswordPoliciesService,
                    this.fixMsTeamsSbaBasicConfigService,
                    this.fixMsTeamsSbaSecureAndGeneralConfigService,
                    this.fixMsTeamsSbaDiagnosticsService,
                    this.fixMsTeamsSbaUsersService,
                    this.isTrs.parentAnchorFactory());
            // The remaining RPC services each get the RPC server and user management, plus their
            // own configuration service or policy services where one exists.
            this.intBackendsRpcService = BackendsRpcService.newInstance(this.intRpcServer, this.intUserManagement, this.intBackendsService, this.isTrs.parentAnchorFactory());
            this.intClientTracingRpcService = ClientTracingRpcService.newInstance(this.intRpcServer, this.intUserManagement, this.isTrs.parentAnchorFactory());
            this.intExperimentalConfigRpcService = ExperimentalConfigRpcService.newInstance(
                    this.intExperimentalConfigService,
                    this.intRpcServer,
                    this.intUserManagement,
                    this.isTrs.parentAnchorFactory());
            this.intMainPageConfigRpcService = MainPageConfigRpcService.newInstance(
                    this.intMainPageConfigService,
                    this.intRpcServer,
                    this.intUserManagement,
                    this.isTrs.parentAnchorFactory());
            this.intLdapRpcService = LdapRpcService.newInstance(
                    this.intRpcServer,
                    this.intUserManagement,
                    this.isTrs.parentAnchorFactory());
            this.intLoginPolicyRpcService = LoginPolicyRpcService.newInstance(
                    this.intLoginPolicyService,
                    this.intRpcServer,
                    this.intUserManagement,
                    this.isTrs.parentAnchorFactory());
            this.intMediaRecordingDownloadService = MediaRecordingDownloadService.newInstance(
                    this.intWebServer,
                    this.intUserManagement,
                    this.intBackendsService,
                    this.isTrs.parentAnchorFactory());
            this.intPasswordChangeService = PasswordChangeService.newInstance(
                    this.intRpcServer,
                    this.intUserManagement,
                    this.isTrs.parentAnchorFactory());
            this.intPasswordPoliciesRpcService = PasswordPoliciesRpcService.newInstance(
                    this.intPasswordPoliciesService,
                    this.intRpcServer,
                    this.intUserManagement,
                    this.isTrs.parentAnchorFactory());
            this.intPingRpcService = PingRpcService.newInstance(
                    this.intRpcServer,
                    this.intUserManagement,
                    this.isTrs.parentAnchorFactory());
            this.intProxyServerService = ProxyServerRpcService.newInstance(
                    this.intRpcServer,
                    this.intUserManagement,
                    this.intCommunityUrlService,
                    this.intProxyServerConfigurationService,
                    this.isTrs.parentAnchorFactory());
            // Takes only the anchor factory and depends on no other service here.
            this.intSystemDebugStatisticsService = SystemDebugStatisticsService.newInstance(this.isTrs.parentAnchorFactory());
            this.intUserDataRpcService = UserDataRpcService.newInstance(this.intRpcServer, this.intUserManagement, this.intWebServerSessionPolicyService, this.isTrs.parentAnchorFactory());
            this.intUserManagementRpcService = UserManagementRpcService.newInstance(this.intPasswordPoliciesService, this.intLoginPolicyService, this.intWebServerSessionPolicyService, this.intRpcServer, this.intUserManagement, this.isTrs.parentAnchorFactory());
            // Receives every MsTeamsSba service together with the local anynode config service, so
            // it must follow all of them.
            this.intSbaClientRpcService = MsTeamsSbaRpcService.newInstance(
                    this.intRpcServer,
                    this.intUserManagement,
                    this.intBackendsService.localBackend().anynodeConfigService(),
                    this.fixMsTeamsSbaDiagnosticsService,
                    this.fixMsTeamsSbaUsersService,
                    this.fixMsTeamsSbaBasicConfigService,
                    this.fixMsTeamsSbaSecureAndGeneralConfigService,
                    this.fixMsTeamsSbaStatusService,
                    this.isTrs.parentAnchorFactory());
            // Unlike the services above, these three handlers are added to the RPC server by this
            // class in initRpcServer and removed by it in cleanupRpcServer.
            this.intCommonGetLocalAnynodeucmaAccessDataRequestHandler = CommonGetLocalAnynodeucmaAccessDataRequestHandler.newInstance(this.intUserManagement);
            this.intCommonGetTelephonyStackPresetTableRequestHandler = CommonGetTelephonyStackPresetTableRequestHandler.newInstance(this.intUserManagement);
            this.intCommonLogoutRequestHandler = CommonLogoutRequestHandler.newInstance(this.intUserManagement, this.intBackendsService.localBackend());
            // Init web server.
            initWebserver(this.intWebServer);
            // Init rpc server.
            initRpcServer(this.intRpcServer);
        }

        /**
         * The argument is checked before the monitor is taken. Under the monitor, checkReleased
         * rejects a released Imp before the caller's factory is completed with this stream.
         */
        public void completeAnchor(final TraceAnchorFactory anchorFactory) {
            // Check arguments.
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");
            synchronized (this.isMonitor) {
                checkReleased();
                // Complete anchor factory.
                anchorFactory.createAndComplete(this.isTrs);
            }
        }

        public void test() {
            PbRcReferences.constructAndTransfer(() -> WebServerSessionServiceFactoryMap.Builder.newInstance(), builder -> {
                PbRcReferences.constructAndTransfer(() -> WebServerCsrfSessionServiceFactory.newInstance(), factory -> {
                    builder.put("fff", (WebServerCsrfSessionServiceFactory) factory);
                });
            });
        }

        /**
         * Returns the stored provider value, which step 1 of TaskFunc refreshes after services
         * report changes. A released Imp fails checkReleased instead of reading a released
         * provider.
         */
        public WebBackendOptions getOptions() {
            synchronized (this.isMonitor) {
                checkReleased();
                return this.fixWebBackendOptionsProvider.getValue();
            }
        }

        /**
         * Stores the new options and immediately applies each section to its service under the
         * monitor, passing the caller's originator to user management. Step 2 of TaskFunc applies
         * the same sections with SystemOriginator when the provider reports a change.
         */
        public void setOptions(final WebBackendOptions options, final Originator originator) {
            // Check arguments.
            PbArguments.checkNotNull(options, "options");
            synchronized (this.isMonitor) {
                checkReleased();
                // setValue takes a function of the old value. This one ignores the old value and
                // replaces the stored options whole.
                this.fixWebBackendOptionsProvider.setValue(oldOptions ->  options);
                // Apply new options.
                final BackendsPreferences backendsOptions = BackendsPreferences.Builder.newInstance()
                        .setLocalBackend(options.getLocalBackend())
                        .setBackends(options.getBackends())
                        .build();
                // Each call here pushes one section into its service, in the same order and to the
                // same seventeen services as step 2 of TaskFunc.
                this.intAnynodefeTracingService.setOptions(options.getTrace());
                this.intCommunityUrlService.setOptions(options.getCommunity());
                this.intBackendsService.setOptions(backendsOptions);
                this.intUserManagement.setOptions(options.getUserManagement(), originator);
                this.intWebServerService.setOptions(options.getWebServer());
                this.intPasswordPoliciesService.setOptions(options.getPasswordPolicies());
                this.intLoginPolicyService.setOptions(options.getLoginPolicy());
                this.intProxyServerConfigurationService.setOptions(options.getProxyServer());
                this.intConfigUploadConfigService.setOptions(options.getConfigUpload());
                this.intExperimentalConfigService.setOptions(options.getExperimental());
                this.intMainPageConfigService.setOptions(options.getMainPage());
                this.fixMsTeamsSbaDiagnosticsService.setOptions(options.getMsTeamsSbaDiagnostics());
                this.fixMsTeamsSbaUsersService.setOptions(options.getMsTeamsSbaUsers());
                this.fixMsTeamsSbaBasicConfigService.setOptions(options.getMsTeamsSbaBasic());
                this.fixMsTeamsSbaSecureAndGeneralConfigService.setOptions(options.getMsTeamsSbaSecureAndGeneral());
                this.intPlannedMigrationsService.setOptions(options.getPlannedMigrations());
                this.intSoundfileUploadConfigService.setOptions(options.getSoundfileUploadConfig());
            }
        }

        /**
         * Asserts the task is still running, so a second halt fails the assertion instead of
         * halting twice. Holding the monitor means halt waits for a TaskFunc run in progress to
         * finish.
         */
        public void halt() {
            synchronized (this.isMonitor) {
                checkReleased();
                PbAsserts.assertFalse(this.isTask.isHalted(), "isTask.isHalted()");
                this.isTask.halt();
                this.isTrs.append(getClass(), "halt", "Halt.");
            }
        }

        /**
         * Disconnects the options signal and the gather alert first, so the services torn down
         * below no longer reach the task. It then detaches the session listener, the common RPC
         * functions and the CSRF filter from their servers, and finally drops each owned
         * reference.
         */
        @Override
        protected void onRelease() {
            synchronized (this.isMonitor) {
                this.isTrs.append(getClass(), "onRelease", "Release");
                // Remove signals and alerts.
                this.intOptionsUpdatedSignal.removeSignalable(this.isTask.asSignalable());
                this.fixWebBackendOptionsProvider.removeValueUpdatedSignalable(this.intOptionsUpdatedSignal.asSignalable());
                // Uses the same eighteen-service list as addOptionsGatherAlert, so every
                // registration made by start or by step 1 is undone.
                removeOptionsGatherAlert();
                // Cleanup services.
                cleanupWebserver(this.intWebServer);
                cleanupRpcServer(this.intRpcServer);
                this.intWebServer.removeFilter(this.intCsrfWebFilter);
                // Cleanup references.
                PbRcReferences.cleanup(this.fixWebBackendOptionsProvider);
                PbRcReferences.cleanup(this.fixCaOptionsProvider);
                PbRcReferences.cleanup(this.fixLocalAnynodeSessionEstablisherOptionsSupplier);
                PbRcReferences.cleanup(this.fixLocalAnynodeadSessionEstablisherOptionsSupplier);
                PbRcReferences.cleanup(this.fixLocalAnynodemonSessionEstablisherOptionsSupplier);
                PbRcReferences.cleanup(this.fixLocalAnynodeSessionEstablisher);
                PbRcReferences.cleanup(this.fixLocalAnynodeadSessionEstablisher);
                PbRcReferences.cleanup(this.fixLocalAnynodemonSessionEstablisher);
                PbRcReferences.cleanup(this.intAnynodefeTracingService);
                PbRcReferences.cleanup(this.intAnynodefeTraceDownloadDataAvailableService);
                PbRcReferences.cleanup(this.intFileUploadRegistrationsService);
                PbRcReferences.cleanup(this.intFileDownloadRegistrationsService);
                PbRcReferences.cleanup(this.intWebServerConnectorsUpdatedLogger);
                PbRcReferences.cleanup(this.intWebServerAuthenticationUpdatedLogger);
                PbRcReferences.cleanup(this.intLocalUserLoginEventLogger);
                PbRcReferences.cleanup(this.intUserLogoutLogger);
                PbRcReferences.cleanup(this.intCustomUsersUpdatedLogger);
                PbRcReferences.cleanup(this.intCustomUsersLocalPasswordUpdatedLogger);
                PbRcReferences.cleanup(this.intWebServer);
                PbRcReferences.cleanup(this.intCsrfWebFilter);
                PbRcReferences.cleanup(this.intWebServerConnectorStateTableService);
                PbRcReferences.cleanup(this.intRpcServer);
                PbRcReferences.cleanup(this.intCommunityUrlService);
                PbRcReferences.cleanup(this.intWebServerService);
                PbRcReferences.cleanup(this.intWebApplicationServerWebService);
                PbRcReferences.cleanup(this.intLocalBackendIpcAccessDataService);
                PbRcReferences.cleanup(this.intBackendsService);
                PbRcReferences.cleanup(this.intBackendUiService);
                PbRcReferences.cleanup(this.intWebServerSessionDataService);
                PbRcReferences.cleanup(this.intCertificatesRpcService);
                PbRcReferences.cleanup(this.intCertEnrollmentRpcService);
                PbRcReferences.cleanup(this.intNetworkRpcService);
                PbRcReferences.cleanup(this.intUserManagement);
                PbRcReferences.cleanup(this.fixBackendSupplier);
                PbRcReferences.cleanup(this.intCachingService);
                PbRcReferences.cleanup(this.fixLocalMachinePersonalTrustStoreSessionEstablisher);
                PbRcReferences.cleanup(this.fixLocalMachineTrustedTrustStoreSessionEstablisher);
                PbRcReferences.cleanup(this.fixMsTeamsSbaHttpDomain);
                PbRcReferences.cleanup(this.fixMsTeamsSbaDiagnosticsService);
                PbRcReferences.cleanup(this.fixMsTeamsSbaUsersService);
                PbRcReferences.cleanup(this.fixMsTeamsSbaBasicConfigService);
                PbRcReferences.cleanup(this.fixMsTeamsSbaSecureAndGeneralConfigService);
                PbRcReferences.cleanup(this.fixMsTeamsSbaStatusService);
                PbRcReferences.cleanup(this.intAcmeChallengePreparationFactory);
                PbRcReferences.cleanup(this.intAcmeServices);
                PbRcReferences.cleanup(this.intAcmeCertificateIssuanceTableService);
                PbRcReferences.cleanup(this.intCertificateIssuanceDisplayTableService);
                PbRcReferences.cleanup(this.intCertificateIssuanceStateTableService);
                PbRcReferences.cleanup(this.intCertificateIssuanceControlSearchDataService);
                PbRcReferences.cleanup(this.intAcmeAccountsStatusServices);
                PbRcReferences.cleanup(this.intAcmeRpcService);
                PbRcReferences.cleanup(this.intRpcService);
                PbRcReferences.cleanup(this.intWebService);
                PbRcReferences.cleanup(this.intBackendsRpcService);
                PbRcReferences.cleanup(this.intClientTracingRpcService);
                PbRcReferences.cleanup(this.intConfigUploadConfigService);
                PbRcReferences.cleanup(this.intExperimentalConfigService);
                PbRcReferences.cleanup(this.intExperimentalConfigRpcService);
                PbRcReferences.cleanup(this.intMainPageConfigService);
                PbRcReferences.cleanup(this.intMainPageConfigRpcService);
                PbRcReferences.cleanup(this.intLdapRpcService);
                PbRcReferences.cleanup(this.intLoginPolicyService);
                PbRcReferences.cleanup(this.intLoginPolicyRpcService);
                PbRcReferences.cleanup(this.intMediaRecordingDownloadService);
                PbRcReferences.cleanup(this.intPasswordChangeService);
                PbRcReferences.cleanup(this.intPasswordChangeToDoTaskService);
                PbRcReferences.cleanup(this.intPasswordPoliciesService);
                PbRcReferences.cleanup(this.intPasswordPoliciesRpcService);
                PbRcReferences.cleanup(this.intPingRpcService);
                PbRcReferences.cleanup(this.intPlannedMigrationsService);
                PbRcReferences.cleanup(this.intPlannedMigrationsRpcService);
                PbRcReferences.cleanup(this.intProxyServerConfigurationService);
                PbRcReferences.cleanup(this.intProxyServerService);
                PbRcReferences.cleanup(this.intHttpClientDomainProxyOptionsProvider);
                PbRcReferences.cleanup(this.intSbaClientRpcService);
                PbRcReferences.cleanup(this.intSetInitialSuperUserPasswordToDoTaskService);
                PbRcReferences.cleanup(this.intSoundfileUploadConfigService);
                PbRcReferences.cleanup(this.intSystemDebugStatisticsService);
                PbRcReferences.cleanup(this.intSystemToDoTaskService);
                PbRcReferences.cleanup(this.intWebserverConnectorsWebService);
                PbRcReferences.cleanup(this.intUserDataRpcService);
                PbRcReferences.cleanup(this.intUserManagementRpcService);
                PbRcReferences.cleanup(this.intWebServerSessionPolicyService);
                PbRcReferences.cleanup(this.intCommonGetLocalAnynodeucmaAccessDataRequestHandler);
                PbRcReferences.cleanup(this.intCommonGetTelephonyStackPresetTableRequestHandler);
                PbRcReferences.cleanup(this.intCommonLogoutRequestHandler);
                // Released even though it was created inline with its field declaration, and only
                // after cleanupWebserver has detached it.
                PbRcReferences.cleanup(this.intSessionTimeoutSessionListener);
                // Released last, after the trace entry written at the start of this method.
                PbRcReferences.cleanup(this.isTrs);
            }
        }

        /**
         * Wires the two notification paths. Provider value updates travel through
         * intOptionsUpdatedSignal to the task, and service option updates travel through
         * intOptionsGatherAlert to the task. The closure is set before anything can wake the task.
         */
        private void start() {
            this.isTask.setClosure(this);
            // Add signals and alerts.
            this.intOptionsUpdatedSignal.addSignalable(this.isTask.asSignalable());
            this.fixWebBackendOptionsProvider.addValueUpdatedSignalable(this.intOptionsUpdatedSignal.asSignalable());
            this.intOptionsGatherAlert.addAlertable(this.isTask.asAlertable());
            addOptionsGatherAlert();
        }

        /**
         * Registers the gather alert with eighteen services. It is called once from start and
         * again by step 1 of TaskFunc after the alert has fired. The list must match
         * removeOptionsGatherAlert so that onRelease disconnects every service connected here.
         */
        private void addOptionsGatherAlert() {
            this.intAnynodefeTracingService.addOptionsUpdatedSignalable(this.intOptionsGatherAlert.asSignalable());
            this.intCommunityUrlService.addOptionsUpdatedSignalable(this.intOptionsGatherAlert.asSignalable());
            this.intBackendsService.addOptionsUpdatedSignalable(this.intOptionsGatherAlert.asSignalable());
            this.intUserManagement.addOptionsUpdatedSignalable(this.intOptionsGatherAlert.asSignalable());
            this.intWebServerService.addOptionsUpdatedSignalable(this.intOptionsGatherAlert.asSignalable());
            this.intPasswordPoliciesService.addOptionsUpdatedSignalable(this.intOptionsGatherAlert.asSignalable());
            this.intWebServerSessionPolicyService.addOptionsUpdatedSignalable(this.intOptionsGatherAlert.asSignalable());
            this.intLoginPolicyService.addOptionsUpdatedSignalable(this.intOptionsGatherAlert.asSignalable());
            this.intProxyServerConfigurationService.addOptionsUpdatedSignalable(this.intOptionsGatherAlert.asSignalable());
            this.intConfigUploadConfigService.addOptionsUpdatedSignalable(this.intOptionsGatherAlert.asSignalable());
            this.intExperimentalConfigService.addOptionsUpdatedSignalable(this.intOptionsGatherAlert.asSignalable());
            this.intMainPageConfigService.addOptionsUpdatedSignalable(this.intOptionsGatherAlert.asSignalable());
            this.fixMsTeamsSbaDiagnosticsService.addOptionsUpdatedSignalable(this.intOptionsGatherAlert.asSignalable());
            this.fixMsTeamsSbaUsersService.addOptionsUpdatedSignalable(this.intOptionsGatherAlert.asSignalable());
            this.fixMsTeamsSbaBasicConfigService.addOptionsUpdatedSignalable(this.intOptionsGatherAlert.asSignalable());
            this.fixMsTeamsSbaSecureAndGeneralConfigService.addOptionsUpdatedSignalable(this.intOptionsGatherAlert.asSignalable());
            this.intPlannedMigrationsService.addOptionsUpdatedSignalable(this.intOptionsGatherAlert.asSignalable());
            this.intSoundfileUploadConfigService.addOptionsUpdatedSignalable(this.intOptionsGatherAlert.asSignalable());
        }

        /**
         * Counterpart of addOptionsGatherAlert with the same eighteen services, called only from
         * onRelease.
         */
        private void removeOptionsGatherAlert() {
            this.intAnynodefeTracingService.removeOptionsUpdatedSignalable(this.intOptionsGatherAlert.asSignalable());
            this.intCommunityUrlService.removeOptionsUpdatedSignalable(this.intOptionsGatherAlert.asSignalable());
            this.intBackendsService.removeOptionsUpdatedSignalable(this.intOptionsGatherAlert.asSignalable());
            this.intUserManagement.removeOptionsUpdatedSignalable(this.intOptionsGatherAlert.asSignalable());
            this.intWebServerService.removeOptionsUpdatedSignalable(this.intOptionsGatherAlert.asSignalable());
            this.intPasswordPoliciesService.removeOptionsUpdatedSignalable(this.intOptionsGatherAlert.asSignalable());
            this.intWebServerSessionPolicyService.removeOptionsUpdatedSignalable(this.intOptionsGatherAlert.asSignalable());
            this.intLoginPolicyService.removeOptionsUpdatedSignalable(this.intOptionsGatherAlert.asSignalable());
            this.intProxyServerConfigurationService.removeOptionsUpdatedSignalable(this.intOptionsGatherAlert.asSignalable());
            this.intConfigUploadConfigService.removeOptionsUpdatedSignalable(this.intOptionsGatherAlert.asSignalable());
            this.intExperimentalConfigService.removeOptionsUpdatedSignalable(this.intOptionsGatherAlert.asSignalable());
            this.intMainPageConfigService.removeOptionsUpdatedSignalable(this.intOptionsGatherAlert.asSignalable());
            this.fixMsTeamsSbaDiagnosticsService.removeOptionsUpdatedSignalable(this.intOptionsGatherAlert.asSignalable());
            this.fixMsTeamsSbaUsersService.removeOptionsUpdatedSignalable(this.intOptionsGatherAlert.asSignalable());
            this.fixMsTeamsSbaBasicConfigService.removeOptionsUpdatedSignalable(this.intOptionsGatherAlert.asSignalable());
            this.fixMsTeamsSbaSecureAndGeneralConfigService.removeOptionsUpdatedSignalable(this.intOptionsGatherAlert.asSignalable());
            this.intPlannedMigrationsService.removeOptionsUpdatedSignalable(this.intOptionsGatherAlert.asSignalable());
            this.intSoundfileUploadConfigService.removeOptionsUpdatedSignalable(this.intOptionsGatherAlert.asSignalable());
        }

        /**
         * Attaches the session timeout listener to intWebServer. cleanupWebserver is its
         * counterpart in onRelease.
         */
        private void initWebserver(final WebServer webserver) {
            addSessionListener(this.intWebServer);
        }

        private void cleanupWebserver(final WebServer webserver) {
            removeSessionListener(this.intWebServer);
        }

        /**
         * The null check guards the web server passed in before the listener field is registered
         * on it.
         */
        private void addSessionListener(final WebServer webserver) {
            // check arguments
            PbArguments.checkNotNull(webserver, "webserver");
            // Add our session listener.
            webserver.addSessionListener(this.intSessionTimeoutSessionListener);
        }

        /**
         * Removes the same listener instance that addSessionListener registered.
         */
        private void removeSessionListener(final WebServer webserver) {
            // check arguments
            PbArguments.checkNotNull(webserver, "webserver");
            // Remove our session listener.
            webserver.removeSessionListener(this.intSessionTimeoutSessionListener);
        }

        /**
         * Adds the three common handlers to intRpcServer. cleanupRpcServer removes them again
         * during release.
         */
        private void initRpcServer(final RpcServer rpcServer) {
            addRpcFunctions(this.intRpcServer);
        }

        private void cleanupRpcServer(final RpcServer rpcServer) {
            removeRpcFunctions(this.intRpcServer);
        }

        /**
         * The handlers are added as functions directly. removeRpcFunctions removes them by each
         * handler's getFunction(), so the same handler instances must be used for both; the final
         * fields ensure this.
         */
        private void addRpcFunctions(final RpcServer rpcServer) {
            // check arguments
            PbArguments.checkNotNull(rpcServer, "rpcServer");
            // Add functions.
            rpcServer.addFunction(this.intCommonGetLocalAnynodeucmaAccessDataRequestHandler);
            rpcServer.addFunction(this.intCommonGetTelephonyStackPresetTableRequestHandler);
            rpcServer.addFunction(this.intCommonLogoutRequestHandler);
        }

        /**
         * Removal order matches the order in which addRpcFunctions added the handlers.
         */
        private void removeRpcFunctions(final RpcServer rpcServer) {
            // check arguments
            PbArguments.checkNotNull(rpcServer, "rpcServer");
            // Remove functions.
            rpcServer.removeFunction(this.intCommonGetLocalAnynodeucmaAccessDataRequestHandler.getFunction());
            rpcServer.removeFunction(this.intCommonGetTelephonyStackPresetTableRequestHandler.getFunction());
            rpcServer.removeFunction(this.intCommonLogoutRequestHandler.getFunction());
        }

        /**
         * Runs whenever the gather alert or the options-updated signal wakes the task. Both steps
         * run under Imp's monitor and each checks its own trigger, so a single run may do both,
         * with step 1 first. checkReleased stops a run that starts after release.
         */
        private final class TaskFunc implements Task.TaskFunction {
            @Override
            public void run(final Task task) {
                synchronized (Imp.this.isMonitor) {
                    checkReleased();
                    // Step 1 - Options gathered.
                    if (Imp.this.intOptionsGatherAlert.isSet()) {
                        // The alert is unset and re-armed before the services are read. A change
                        // that lands after one of the getOptions calls below then sets the alert
                        // again and causes another run instead of being lost.
                        Imp.this.intOptionsGatherAlert.unset();
                        // Re-add alertable.
                        Imp.this.intOptionsGatherAlert.addAlertable(Imp.this.isTask.asAlertable());
                        // Add signals for new options.
                        addOptionsGatherAlert();
                        // Store new options.
                        Imp.this.fixWebBackendOptionsProvider.setValue(oldOptions -> {
                            final BackendsPreferences backendsOptions = Imp.this.intBackendsService.getOptions();
                            return oldOptions.newBuilder()
                                    .setTrace(Imp.this.intAnynodefeTracingService.getOptions())
                                    .setCommunity(Imp.this.intCommunityUrlService.getOptions())
                                    .setLocalBackend(backendsOptions.getLocalBackend())
                                    .setBackends(backendsOptions.getBackends())
                                    .setUserManagement(Imp.this.intUserManagement.getOptions())
                                    .setWebServer(Imp.this.intWebServerService.getOptions())
                                    .setPasswordPolicies(Imp.this.intPasswordPoliciesService.getOptions())
                                    .setLoginPolicy(Imp.this.intLoginPolicyService.getOptions())
                                    .setProxyServer(Imp.this.intProxyServerConfigurationService.getOptions())
                                    .setConfigUpload(Imp.this.intConfigUploadConfigService.getConfig())
                                    .setExperimental(Imp.this.intExperimentalConfigService.getConfig())
                                    .setMainPage(Imp.this.intMainPageConfigService.getConfig())
                                    .setMsTeamsSbaDiagnostics(Imp.this.fixMsTeamsSbaDiagnosticsService.getOptions())
                                    .setMsTeamsSbaUsers(Imp.this.fixMsTeamsSbaUsersService.getOptions())
                                    .setMsTeamsSbaBasic(Imp.this.fixMsTeamsSbaBasicConfigService.getOptions())
                                    .setMsTeamsSbaSecureAndGeneral(Imp.this.fixMsTeamsSbaSecureAndGeneralConfigService.getOptions())
                                    .setPlannedMigrations(Imp.this.intPlannedMigrationsService.getOptions())
                                    .setSoundfileUploadConfig(Imp.this.intSoundfileUploadConfigService.getConfig())
                                    .build();
                        });
                    }
                    // Step 2 - Options updated.
                    if (Imp.this.intOptionsUpdatedSignal.isAsserted()) {
                        // Refill signal and connect.
                        Imp.this.intOptionsUpdatedSignal = PbSignal.newInstance();
                        Imp.this.intOptionsUpdatedSignal.addSignalable(Imp.this.isTask.asSignalable());
                        Imp.this.fixWebBackendOptionsProvider.addValueUpdatedSignalable(Imp.this.intOptionsUpdatedSignal.asSignalable());
                        // Apply new options.
                        final WebBackendOptions options = Imp.this.fixWebBackendOptionsProvider.getValue();
                        final BackendsPreferences backendsOptions = BackendsPreferences.Builder.newInstance()
                                .setLocalBackend(options.getLocalBackend())
                                .setBackends(options.getBackends())
                                .build();
                        // Pushes each section into its service, matching the list in setOptions.
                        // User management receives SystemOriginator as the originator, where
                        // setOptions passes its caller's.
                        Imp.this.intAnynodefeTracingService.setOptions(options.getTrace());
                        Imp.this.intCommunityUrlService.setOptions(options.getCommunity());
                        Imp.this.intBackendsService.setOptions(backendsOptions);
                        Imp.this.intUserManagement.setOptions(options.getUserManagement(), SystemOriginator.instance());
                        Imp.this.intWebServerService.setOptions(options.getWebServer());
                        Imp.this.intPasswordPoliciesService.setOptions(options.getPasswordPolicies());
                        Imp.this.intLoginPolicyService.setOptions(options.getLoginPolicy());
                        Imp.this.intProxyServerConfigurationService.setOptions(options.getProxyServer());
                        Imp.this.intConfigUploadConfigService.setOptions(options.getConfigUpload());
                        Imp.this.intExperimentalConfigService.setOptions(options.getExperimental());
                        Imp.this.intMainPageConfigService.setOptions(options.getMainPage());
                        Imp.this.fixMsTeamsSbaDiagnosticsService.setOptions(options.getMsTeamsSbaDiagnostics());
                        Imp.this.fixMsTeamsSbaUsersService.setOptions(options.getMsTeamsSbaUsers());
                        Imp.this.fixMsTeamsSbaBasicConfigService.setOptions(options.getMsTeamsSbaBasic());
                        Imp.this.fixMsTeamsSbaSecureAndGeneralConfigService.setOptions(options.getMsTeamsSbaSecureAndGeneral());
                        Imp.this.intPlannedMigrationsService.setOptions(options.getPlannedMigrations());
                        Imp.this.intSoundfileUploadConfigService.setOptions(options.getSoundfileUploadConfig());
                    }
                }
            }
        }
    }
}
