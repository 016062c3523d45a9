/*
 * Assembles the front end's authenticated web services and holds a reference to each for its whole
 * lifetime. The constructor builds an auto-login filter and wraps it twice: once in an
 * unauthorized-check registrar with an HTTP Basic challenge, and once in a live trace access id
 * filter. It then creates a CSRF service for the GUI and REST API request domains. After that it
 * creates each feature service, handing it the shared registrar, user management, the backends
 * service and an anchor factory from this object's trace stream. onRelease cleans up every held
 * reference under the base object's monitor, with the trace stream last.
 */
package de.galberex.anfe.web;

import de.galberex.anfe.AnfeModule;
import de.galberex.anfe.anynode_config_upload.ConfigUploadConfigService;
import de.galberex.anfe.api.call_history.export.AnynodefeApiCallHistoryExportService;
import de.galberex.anfe.authentication.AutoLoginWebFilter;
import de.galberex.anfe.authentication.LiveTraceAccessIdWebFilter;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.config.tracing.rest.TracingOptionsWebService;
import de.galberex.anfe.event_log.export.EventLogExportWebService;
import de.galberex.anfe.licenses.rest.LicenseWebService;
import de.galberex.anfe.live_trace_access_data_download.LiveTraceAccessDataDownloadService;
import de.galberex.anfe.maintenance_mode.rest.MaintenanceModeWebService;
import de.galberex.anfe.media_recording.rest.MediaRecordingWebService;
import de.galberex.anfe.monitor.active_sessions.rest.ActiveSessionsWebService;
import de.galberex.anfe.monitor.rest.MonitorDashboardWebService;
import de.galberex.anfe.ms_teams_sba.basic_config.MsTeamsSbaBasicConfigService;
import de.galberex.anfe.ms_teams_sba.diagnostics.MsTeamsSbaDiagnosticsService;
import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaSecureAndGeneralConfigService;
import de.galberex.anfe.ms_teams_sba.users.MsTeamsSbaUsersService;
import de.galberex.anfe.password_policy.PasswordPoliciesService;
import de.galberex.anfe.rest.VersionWebService;
import de.galberex.anfe.rest.backends.BackendsWebService;
import de.galberex.anfe.rest.backends.anynode.forwarded_session_recording.AnynodeForwardedSessionRecordingWebService;
import de.galberex.anfe.rest.backup.BackupWebService;
import de.galberex.anfe.rest.configuration.ConfigurationWebService;
import de.galberex.anfe.rest.hot_standby.HotStandbyWebService;
import de.galberex.anfe.rest.message_history.MessageHistoryWebService;
import de.galberex.anfe.rest.ms_teams_sba.MsTeamsSbaWebService;
import de.galberex.anfe.rest.objects.ObjectsWebService;
import de.galberex.anfe.rest.objects.authentication_profiles.AuthenticationProfileWebService;
import de.galberex.anfe.rest.objects.directories.DirectoriesWebService;
import de.galberex.anfe.rest.objects.network_controllers.NetworkControllerWebService;
import de.galberex.anfe.rest.objects.nodes.NodeWebService;
import de.galberex.anfe.rest.objects.request.RequestRouterWebService;
import de.galberex.anfe.rest.objects.routing_domains.RoutingDomainsWebService;
import de.galberex.anfe.rest.objects.routing_forward_profiles.RoutingForwardProfileWebService;
import de.galberex.anfe.rest.objects.telephony_rewrites.TelephonyRewritesWebService;
import de.galberex.anfe.rest.objects.transport_connections.TransportConnectionWebService;
import de.galberex.anfe.rest.roles.RolesWebService;
import de.galberex.anfe.rest.users.UserWebService;
import de.galberex.anfe.servlets.ExportConfigurationService;
import de.galberex.anfe.servlets.RequestVersionsService;
import de.galberex.anfe.system_resource_status.rest.ResourcesWebService;
import de.galberex.anfe.tracing.AnynodefeTracingService;
import de.galberex.anfe.tracing.TraceAnalyzerDownloadService;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.anfe.web_application_server.WebApplicationServer;
import de.galberex.anfe.web_application_server.WebApplicationServerRequestDomainFlag;
import de.galberex.anfe.web_server_session_data.WebServerSessionDataService;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceStateTableService;
import de.galberex.http.auth.HttpAuthBasicAuthenticate;
import de.galberex.http.auth.HttpAuthBasicRealm;
import de.galberex.http.auth.HttpAuthenticate;
import de.galberex.pb.PbArguments;
import de.galberex.pb.rc.PbRcBaseObject;
import de.galberex.pb.rc.PbRcObjectSort;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.web_server.WebServer;
import de.galberex.web_server.WebServerRequestDomainSet;
import de.galberex.web_server.WebServerRequestQueueRegistrar;
import de.galberex.web_server.auth.CheckUnauthorizedWebFilter;
import de.galberex.web_server.csrf.WebServerCsrfWebFilter;
import de.galberex.web_server.csrf.WebServerCsrfWebService;

/**
 * Reference-counted container whose state is only its final fields, all assigned once in the
 * constructor. Nothing is registered or rebuilt after construction, so adding a service means
 * adding a field, a constructor line and a cleanup line in onRelease.
 */
public final class AnynodefeWebService extends PbRcBaseObject {

    /**
     * Object sort handed to the base class through super(SORT), tying this object kind to
     * AnfeModule.INSTANCE.
     */
    public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(AnfeModule.INSTANCE, AnynodefeWebService.class);

    /**
     * Forwards every argument unchanged and in the same order to the private constructor. This
     * factory itself checks no argument; only anchorFactory is checked, inside the constructor,
     * before it is used.
     */
    public static AnynodefeWebService newInstance(WebServer webServer,
                                                  WebApplicationServer webServerService,
                                                  UserManagement userManagement,
                                                  WebServerSessionDataService webServerSessionDataService,
                                                  BackendsService backendsService,
                                                  CertificateIssuanceStateTableService certificateIssuanceStateTableService,
                                                  ConfigUploadConfigService configUploadConfigService,
                                                  WebServerCsrfWebFilter csrfWebFilter,
                                                  AnynodefeTracingService anynodefeTracingService,
                                                  PasswordPoliciesService passwordPoliciesService,
                                                  MsTeamsSbaBasicConfigService sbaBasicConfigService,
                                                  MsTeamsSbaSecureAndGeneralConfigService sbaSecureAndGeneralConfigService,
                                                  MsTeamsSbaDiagnosticsService sbaDiagnosticsService,
                                                  MsTeamsSbaUsersService sbaUsersService,
                                                  TraceAnchorFactory anchorFactory) {
        return new AnynodefeWebService(
                webServer,
                webServerService,
                userManagement,
                webServerSessionDataService,
                backendsService,
                certificateIssuanceStateTableService,
                configUploadConfigService,
                csrfWebFilter,
                anynodefeTracingService,
                passwordPoliciesService,
                sbaBasicConfigService,
                sbaSecureAndGeneralConfigService,
                sbaDiagnosticsService,
                sbaUsersService,
                anchorFactory
        );
    }

    /**
     * Trace stream created during field initialisation, so it exists before the constructor body
     * anchors it. Every child object receives an anchor factory derived from this stream, which
     * nests their traces under it.
     */
    private final TraceStream isTrs = Trace.newStream(AnynodefeWebService.class);
    /**
     * Registrar built around the auto-login filter and shared by every feature service except the
     * live trace data download service. It is cleaned up in onRelease like the services that
     * received it.
     */
    private final WebServerRequestQueueRegistrar fixDefaultRegistrar;
    /**
     * Filter built from the same auto-login filter as the registrar; only
     * LiveTraceAccessDataDownloadService is given it.
     */
    private final LiveTraceAccessIdWebFilter fixLiveTraceAccessIdWebFilter;
    /**
     * CSRF service, the only service here built on the caller's csrfWebFilter and webServer rather
     * than on the registrar.
     */
    private final WebServerCsrfWebService fixWebServerCsrfWebService;
    private final AnynodeForwardedSessionRecordingWebService fixAnynodeRecordingForwarderWebService;
    private final AnynodefeApiCallHistoryExportService fixCallHistoryExportService;
    private final ActiveSessionsWebService fixActiveSessionsWebService;
    private final AuthenticationProfileWebService fixAuthenticationProfileWebService;
    private final BackendsWebService fixBackendsWebService;
    private final BackupWebService fixBackupWebService;
    private final ConfigurationWebService fixConfigurationWebService;
    private final DirectoriesWebService fixDirectoriesWebService;
    private final EventLogExportWebService fixEventLogExportWebService;
    private final ExportConfigurationService fixExportConfigurationService;
    private final HotStandbyWebService fixHotStandbyWebService;
    private final LicenseWebService fixLicenseWebService;
    private final LiveTraceAccessDataDownloadService fixLiveTraceAccessDataDownloadService;
    private final MaintenanceModeWebService fixMaintenanceModeWebService;
    private final MediaRecordingWebService fixMediaRecordingWebService;
    private final MessageHistoryWebService fixMessageHistoryWebService;
    private final MonitorDashboardWebService fixMonitorDashboardWebService;
    private final MsTeamsSbaWebService fixMsTeamsSbaWebService;
    private final NetworkControllerWebService fixNetworkControllerWebService;
    private final NodeWebService fixNodeWebService;
    private final ObjectsWebService fixObjectsWebService;
    private final RequestVersionsService fixRequestVersionsService;
    private final ResourcesWebService fixResourcesWebService;
    private final RoutingDomainsWebService fixRoutingDomainsWebService;
    private final RoutingForwardProfileWebService fixRoutingForwardProfileWebService;
    private final RolesWebService fixRolesWebService;
    private final RequestRouterWebService fixRequestRouterWebService;
    private final TelephonyRewritesWebService fixTelephonyRewritesWebService;
    private final TracingOptionsWebService fixTracingOptionsWebService;
    private final TraceAnalyzerDownloadService fixTraceAnalyzerDownloadService;
    private final TransportConnectionWebService fixTransportConnectionWebService;
    private final UserWebService fixUserWebService;
    private final VersionWebService fixVersionWebService;

    /**
     * Order matters: the stream is anchored first, then the filters, then the CSRF service, then
     * the feature services. Every feature service needs fixDefaultRegistrar, or
     * fixLiveTraceAccessIdWebFilter in one case, to exist already.
     */
    private AnynodefeWebService(WebServer webServer,
                                WebApplicationServer webServerService,
                                UserManagement userManagement,
                                WebServerSessionDataService webServerSessionDataService,
                                BackendsService backendsService,
                                CertificateIssuanceStateTableService certificateIssuanceStateTableService,
                                ConfigUploadConfigService configUploadConfigService,
                                WebServerCsrfWebFilter csrfWebFilter,
                                AnynodefeTracingService anynodefeTracingService,
                                PasswordPoliciesService passwordPoliciesService,
                                MsTeamsSbaBasicConfigService sbaBasicConfigService,
                                MsTeamsSbaSecureAndGeneralConfigService sbaSecureAndGeneralConfigService,
                                MsTeamsSbaDiagnosticsService sbaDiagnosticsService,
                                MsTeamsSbaUsersService sbaUsersService,
                                TraceAnchorFactory anchorFactory) {
        // The base object must be set up with SORT before isMonitor or any other inherited state
        // is touched.
        super(SORT);

        // A null anchorFactory fails here with the name "anchorFactory", before createAndComplete
        // would dereference it.
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");
        // Anchoring happens before any child is built, so the children's anchor factories taken
        // from isTrs hang under an already completed anchor.
        anchorFactory.createAndComplete(isTrs);

        // Local auto-login filter that exists only to feed the registrar and the live trace
        // filter. The constructor keeps no field for it.
        final AutoLoginWebFilter autoLoginWebFilter = AutoLoginWebFilter.newInstance(
                webServer,
                webServerService,
                userManagement,
                webServerSessionDataService,
                isTrs.parentAnchorFactory()
        );
        // The try/finally hands back the local auto-login reference whether both filter
        // constructions succeed or one throws. If one throws, the exception leaves the constructor
        // and no object is returned.
        try {
            // HTTP Basic challenge for realm "local", passed to CheckUnauthorizedWebFilter as its
            // challenge value.
            final HttpAuthenticate challenge = HttpAuthBasicAuthenticate.newInstance(HttpAuthBasicRealm.newInstance("local"));
            // Built on the auto-login filter and the Basic challenge. This one registrar is then
            // passed to almost every feature service below, so changing it changes request
            // handling for all of them.
            fixDefaultRegistrar = CheckUnauthorizedWebFilter.newInstance(
                    autoLoginWebFilter,
                    challenge,
                    isTrs.parentAnchorFactory()
            );
            // Second wrapper over the same auto-login filter. It must be built before the finally
            // block cleans up the local reference.
            fixLiveTraceAccessIdWebFilter = LiveTraceAccessIdWebFilter.newInstance(autoLoginWebFilter, isTrs.parentAnchorFactory());
        } finally {
            // Cleans up only the constructor's local reference; the two filters built above were
            // handed the filter as an argument.
            PbRcReferences.cleanup(autoLoginWebFilter);
        }

        // Collects the request domains the CSRF service covers: those of the GUI flag followed by
        // those of the REST API flag.
        final WebServerRequestDomainSet.Builder requestDomains = WebServerRequestDomainSet.Builder.newInstance();
        requestDomains.addAll(WebApplicationServerRequestDomainFlag.GUI.getRequestDomains());
        requestDomains.addAll(WebApplicationServerRequestDomainFlag.REST_API.getRequestDomains());

        // The CSRF service is given the built domain set once; later changes to the builder do not
        // reach it because build() is called here inline.
        fixWebServerCsrfWebService = WebServerCsrfWebService.newInstance(
                csrfWebFilter,
                webServer,
                requestDomains.build(),
                isTrs.parentAnchorFactory()
        );

        // From here on each feature service follows one pattern. It gets the shared registrar,
        // user management, the backends service, any extra dependency it needs and a parent anchor
        // factory from isTrs. Each result is stored in its own final field for onRelease.
        fixAnynodeRecordingForwarderWebService = AnynodeForwardedSessionRecordingWebService.newInstance(fixDefaultRegistrar, userManagement, backendsService, isTrs.parentAnchorFactory());
        fixCallHistoryExportService = AnynodefeApiCallHistoryExportService.newInstance(fixDefaultRegistrar, userManagement, backendsService, isTrs.parentAnchorFactory());
        fixActiveSessionsWebService = ActiveSessionsWebService.newInstance(fixDefaultRegistrar, userManagement, backendsService, isTrs.parentAnchorFactory());
        fixAuthenticationProfileWebService = AuthenticationProfileWebService.newInstance(fixDefaultRegistrar, userManagement, backendsService, isTrs.parentAnchorFactory());
        fixBackendsWebService = BackendsWebService.newInstance(fixDefaultRegistrar, userManagement, backendsService, isTrs.parentAnchorFactory());
        // Backup also receives the password policies service, passed between user management and
        // the backends service.
        fixBackupWebService = BackupWebService.newInstance(fixDefaultRegistrar, userManagement, passwordPoliciesService, backendsService, isTrs.parentAnchorFactory());
        // Configuration also receives the config upload service; ObjectsWebService below is the
        // only other service given it.
        fixConfigurationWebService = ConfigurationWebService.newInstance(fixDefaultRegistrar, userManagement, backendsService, configUploadConfigService, isTrs.parentAnchorFactory());
        fixDirectoriesWebService = DirectoriesWebService.newInstance(fixDefaultRegistrar, userManagement, backendsService, isTrs.parentAnchorFactory());
        fixEventLogExportWebService = EventLogExportWebService.newInstance(fixDefaultRegistrar, userManagement, backendsService, isTrs.parentAnchorFactory());
        fixExportConfigurationService = ExportConfigurationService.newInstance(fixDefaultRegistrar, userManagement, backendsService, isTrs.parentAnchorFactory());
        fixHotStandbyWebService = HotStandbyWebService.newInstance(fixDefaultRegistrar, userManagement, backendsService, isTrs.parentAnchorFactory());
        fixLicenseWebService = LicenseWebService.newInstance(fixDefaultRegistrar, userManagement, backendsService, isTrs.parentAnchorFactory());
        // The one feature service not built on the registrar: it takes the web server directly and
        // uses fixLiveTraceAccessIdWebFilter for its requests.
        fixLiveTraceAccessDataDownloadService = LiveTraceAccessDataDownloadService.newInstance(webServer, fixLiveTraceAccessIdWebFilter, userManagement, backendsService, isTrs.parentAnchorFactory());
        fixMaintenanceModeWebService = MaintenanceModeWebService.newInstance(fixDefaultRegistrar, userManagement, backendsService, isTrs.parentAnchorFactory());
        fixMediaRecordingWebService = MediaRecordingWebService.newInstance(fixDefaultRegistrar, userManagement, backendsService, isTrs.parentAnchorFactory());
        fixMessageHistoryWebService = MessageHistoryWebService.newInstance(fixDefaultRegistrar, userManagement, backendsService, isTrs.parentAnchorFactory());
        // The monitor dashboard is the only service that receives the certificate issuance state
        // table.
        fixMonitorDashboardWebService = MonitorDashboardWebService.newInstance(fixDefaultRegistrar, userManagement, backendsService, certificateIssuanceStateTableService, isTrs.parentAnchorFactory());
        // The MS Teams SBA service is given all four SBA services, basic config, secure and
        // general config, diagnostics and users. None of them is passed to any other service here.
        fixMsTeamsSbaWebService = MsTeamsSbaWebService.newInstance(fixDefaultRegistrar,
                userManagement,
                backendsService,
                sbaBasicConfigService,
                sbaSecureAndGeneralConfigService,
                sbaDiagnosticsService,
                sbaUsersService,
                isTrs.parentAnchorFactory()
        );
        fixNetworkControllerWebService = NetworkControllerWebService.newInstance(fixDefaultRegistrar, userManagement, backendsService, isTrs.parentAnchorFactory());
        fixNodeWebService = NodeWebService.newInstance(fixDefaultRegistrar, userManagement, backendsService, isTrs.parentAnchorFactory());
        // Objects service, the second one given configUploadConfigService.
        fixObjectsWebService = ObjectsWebService.newInstance(fixDefaultRegistrar, userManagement, backendsService, configUploadConfigService, isTrs.parentAnchorFactory());
        fixRequestVersionsService = RequestVersionsService.newInstance(fixDefaultRegistrar, userManagement, backendsService, isTrs.parentAnchorFactory());
        fixResourcesWebService = ResourcesWebService.newInstance(fixDefaultRegistrar, userManagement, backendsService, isTrs.parentAnchorFactory());
        fixRoutingDomainsWebService = RoutingDomainsWebService.newInstance(fixDefaultRegistrar, userManagement, backendsService, isTrs.parentAnchorFactory());
        fixRoutingForwardProfileWebService = RoutingForwardProfileWebService.newInstance(fixDefaultRegistrar, userManagement, backendsService, isTrs.parentAnchorFactory());
        fixRolesWebService = RolesWebService.newInstance(fixDefaultRegistrar, userManagement, backendsService, isTrs.parentAnchorFactory());
        fixRequestRouterWebService = RequestRouterWebService.newInstance(fixDefaultRegistrar, userManagement, backendsService, isTrs.parentAnchorFactory());
        // Given isTrs.childAnchorFactory() instead of the parent anchor factory that every other
        // child receives.
        fixTelephonyRewritesWebService = TelephonyRewritesWebService.newInstance(fixDefaultRegistrar, userManagement, backendsService, isTrs.childAnchorFactory());
        // Tracing options is the only service given anynodefeTracingService.
        fixTracingOptionsWebService = TracingOptionsWebService.newInstance(fixDefaultRegistrar, userManagement, backendsService, anynodefeTracingService, isTrs.parentAnchorFactory());
        // The trace analyzer download is built from the registrar and user management only,
        // without the backends service.
        fixTraceAnalyzerDownloadService = TraceAnalyzerDownloadService.newInstance(fixDefaultRegistrar, userManagement, isTrs.parentAnchorFactory());
        fixTransportConnectionWebService = TransportConnectionWebService.newInstance(fixDefaultRegistrar, userManagement, backendsService, isTrs.parentAnchorFactory());
        fixUserWebService = UserWebService.newInstance(fixDefaultRegistrar, userManagement, backendsService, isTrs.parentAnchorFactory());
        fixVersionWebService = VersionWebService.newInstance(fixDefaultRegistrar, userManagement, backendsService, isTrs.parentAnchorFactory());
    }

    /**
     * Completes a further anchor on this object's trace stream, for example so another trace
     * context can refer to it after construction.
     */
    public void completeAnchor(TraceAnchorFactory anchorFactory) {
        // The null check runs before the lock is taken, so a bad argument fails without waiting on
        // isMonitor.
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");
        // Holding isMonitor, the lock onRelease also holds, keeps the release check and the
        // anchoring from overlapping with a release in progress.
        synchronized (isMonitor) {
            checkReleased();
            anchorFactory.createAndComplete(isTrs);
        }
    }

    /**
     * Release hook of the reference-counted base. It lets go of every object the constructor
     * created, in the order the fields are declared.
     */
    @Override
    protected void onRelease() {
        // Same monitor as completeAnchor, so no new anchor can be completed on isTrs while
        // references are being cleaned up.
        synchronized (isMonitor) {
            // The release entry is written first, while the stream is still held.
            isTrs.append(getClass(), "onRelease", "Release");
            // The two filters go first, then the CSRF service, then the feature services in field
            // order.
            PbRcReferences.cleanup(fixDefaultRegistrar);
            PbRcReferences.cleanup(fixLiveTraceAccessIdWebFilter);
            PbRcReferences.cleanup(fixWebServerCsrfWebService);
            PbRcReferences.cleanup(fixAnynodeRecordingForwarderWebService);
            PbRcReferences.cleanup(fixCallHistoryExportService);
            PbRcReferences.cleanup(fixActiveSessionsWebService);
            PbRcReferences.cleanup(fixAuthenticationProfileWebService);
            PbRcReferences.cleanup(fixBackendsWebService);
            PbRcReferences.cleanup(fixBackupWebService);
            PbRcReferences.cleanup(fixConfigurationWebService);
            PbRcReferences.cleanup(fixDirectoriesWebService);
            PbRcReferences.cleanup(fixEventLogExportWebService);
            PbRcReferences.cleanup(fixExportConfigurationService);
            PbRcReferences.cleanup(fixHotStandbyWebService);
            PbRcReferences.cleanup(fixLicenseWebService);
            PbRcReferences.cleanup(fixLiveTraceAccessDataDownloadService);
            PbRcReferences.cleanup(fixMaintenanceModeWebService);
            PbRcReferences.cleanup(fixMediaRecordingWebService);
            PbRcReferences.cleanup(fixMessageHistoryWebService);
            PbRcReferences.cleanup(fixMonitorDashboardWebService);
            PbRcReferences.cleanup(fixMsTeamsSbaWebService);
            PbRcReferences.cleanup(fixNetworkControllerWebService);
            PbRcReferences.cleanup(fixNodeWebService);
            PbRcReferences.cleanup(fixObjectsWebService);
            PbRcReferences.cleanup(fixRequestVersionsService);
            PbRcReferences.cleanup(fixResourcesWebService);
            PbRcReferences.cleanup(fixRoutingDomainsWebService);
            PbRcReferences.cleanup(fixRoutingForwardProfileWebService);
            PbRcReferences.cleanup(fixRolesWebService);
            PbRcReferences.cleanup(fixRequestRouterWebService);
            PbRcReferences.cleanup(fixTelephonyRewritesWebService);
            PbRcReferences.cleanup(fixTracingOptionsWebService);
            PbRcReferences.cleanup(fixTraceAnalyzerDownloadService);
            PbRcReferences.cleanup(fixTransportConnectionWebService);
            PbRcReferences.cleanup(fixUserWebService);
            PbRcReferences.cleanup(fixVersionWebService);
            // The trace stream is cleaned up last, after all children that were anchored on it.
            PbRcReferences.cleanup(isTrs);
        }
    }
}
