/*
 * Builds the REST layer of the web front end and keeps it alive as one reference-counted object.
 * The constructor completes an anchor on its own trace stream and creates two request registrars
 * that reject unauthorized requests with a basic challenge. One registrar sits on automatic login;
 * the other sits on a filter that also accepts an authentication id. It then creates each web
 * service on one of the two registrars, passing user management, usually the backends service, and
 * whatever extra service each one needs. The login filters live only inside the constructor, while
 * the registrars and services stay in final fields until onRelease gives them up. completeAnchor
 * and onRelease share isMonitor, and the trace stream is released last.
 */
package de.galberex.anfe.web;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_config_upload.ConfigUploadConfigService;
import de.galberex.anfe.api.call_history.export.AnynodefeApiCallHistoryExportService;
import de.galberex.anfe.authentication.AuthenicationIdLoginWebFilter;
import de.galberex.anfe.authentication.AutoLoginWebFilter;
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
import de.galberex.anfe.rest.ms_teams_sba.MsTeamsSbaWebService;
import de.galberex.anfe.rest.objects.ObjectsWebService;
import de.galberex.anfe.rest.objects.authentication_profiles.AuthenticationProfileWebService;
import de.galberex.anfe.rest.objects.directories.DirectoriesWebService;
import de.galberex.anfe.rest.objects.network_controllers.NetworkControllerWebService;
import de.galberex.anfe.rest.objects.nodes.NodeWebService;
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
import de.galberex.anfe.web_server_session_data.WebServerSessionDataService;
import de.galberex.pb.PbArguments;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceStateTableService;
import de.galberex.http.auth.HttpAuthBasicAuthenticate;
import de.galberex.http.auth.HttpAuthBasicRealm;
import de.galberex.http.auth.HttpAuthenticate;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.web_server.WebServer;
import de.galberex.web_server.WebServerRequestQueueRegistrar;
import de.galberex.web_server.auth.CheckUnauthorizedWebFilter;

/**
 * Owns one reference to each REST service and to the two request registrars it creates, and gives
 * all of them up in onRelease.
 */
public final class AnynodefeWebService extends BaseReferenceCountedObject {

    //============================================================================================
    // member
    //============================================================================================

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AnynodefeWebService.class);

    //============================================================================================
    // creator
    //============================================================================================

    public static AnynodefeWebService newInstance(
        final WebServer                          webServer,
        final WebApplicationServer               webServerService,
        final UserManagement                     userManagement,
        final WebServerSessionDataService        webServerSessionDataService,
        final BackendsService                    backendsService,
        final CertificateIssuanceStateTableService certificateIssuanceStateTableService,
        final ConfigUploadConfigService          configUploadConfigService,
        final AnynodefeTracingService            anynodefeTracingService,
        final PasswordPoliciesService            passwordPoliciesService,
        final MsTeamsSbaBasicConfigService       sbaBasicConfigService,
        final MsTeamsSbaSecureAndGeneralConfigService sbaSecureAndGeneralConfigService,
        final MsTeamsSbaDiagnosticsService       sbaDiagnosticsService,
        final MsTeamsSbaUsersService             sbaUsersService,
        final TraceAnchorFactory                 anchorFactory) {

        // This is the only public way to build the object. Each argument is forwarded unchanged,
        // and in the same order, to the private constructor, which does the null check on the
        // anchor factory and all of the wiring. The returned object already holds both registrars
        // and every service.
        return new AnynodefeWebService(
                   webServer,
                   webServerService,
                   userManagement,
                   webServerSessionDataService,
                   backendsService,
                   certificateIssuanceStateTableService,
                   configUploadConfigService,
                   anynodefeTracingService,
                   passwordPoliciesService,
                   sbaBasicConfigService,
                   sbaSecureAndGeneralConfigService,
                   sbaDiagnosticsService,
                   sbaUsersService,
                   anchorFactory);
    }

    //============================================================================================
    // anchor
    //============================================================================================

    private final TraceStream                     isTrs = Trace.newStream(AnynodefeWebService.class);

    //============================================================================================
    // fix
    //============================================================================================

    private final WebServerRequestQueueRegistrar  fixDefaultRegistrar;
    /**
     * Same check as fixDefaultRegistrar, but built on a login filter that also accepts an
     * authentication id. Only the live trace access data download service is registered through
     * it.
     */
    private final WebServerRequestQueueRegistrar  fixDefaultRegistrarWithAuthenticationIdSupport;

    /**
     * Each service field below is final and is assigned exactly once in the constructor from that
     * service's newInstance call, and onRelease gives each one up in this same order. Adding a
     * service means adding a field, a constructor line and a cleanup line; without the cleanup
     * line the reference taken here is never given up by this object.
     */
    private final AnynodeForwardedSessionRecordingWebService  fixAnynodeRecordingForwarderWebService;
    private final AnynodefeApiCallHistoryExportService        fixCallHistoryExportService;
    private final ActiveSessionsWebService        fixActiveSessionsWebService;
    private final AuthenticationProfileWebService fixAuthenticationProfileWebService;
    private final BackendsWebService              fixBackendsWebService;
    /**
     * This is the only service whose construction needs the password policies service.
     */
    private final BackupWebService                fixBackupWebService;
    private final ConfigurationWebService         fixConfigurationWebService;
    private final DirectoriesWebService           fixDirectoriesWebService;
    private final EventLogExportWebService        fixEventLogExportWebService;
    private final ExportConfigurationService      fixExportConfigurationService;
    private final HotStandbyWebService            fixHotStandbyWebService;
    private final LicenseWebService               fixLicenseWebService;
    /**
     * This is the only service field built on fixDefaultRegistrarWithAuthenticationIdSupport
     * rather than fixDefaultRegistrar. It is still released in the same onRelease pass as the
     * rest.
     */
    private final LiveTraceAccessDataDownloadService fixLiveTraceAccessDataDownloadService;
    private final MaintenanceModeWebService       fixMaintenanceModeWebService;
    private final MediaRecordingWebService        fixMediaRecordingWebService;
    private final MonitorDashboardWebService      fixMonitorDashboardWebService;
    /**
     * Holds the service that receives all four MS Teams SBA services passed into newInstance.
     */
    private final MsTeamsSbaWebService            fixMsTeamsSbaWebService;
    private final NetworkControllerWebService     fixNetworkControllerWebService;
    private final NodeWebService                  fixNodeWebService;
    private final ObjectsWebService               fixObjectsWebService;
    private final RequestVersionsService          fixRequestVersionsService;
    private final ResourcesWebService             fixResourcesWebService;
    private final RoutingDomainsWebService        fixRoutingDomainsWebService;
    private final RoutingForwardProfileWebService fixRoutingForwardProfileWebService;
    private final RolesWebService                 fixRolesWebService;
    private final TelephonyRewritesWebService     fixTelephonyRewritesWebService;
    private final TracingOptionsWebService        fixTracingOptionsWebService;
    /**
     * This is the only service built without the backends service.
     */
    private final TraceAnalyzerDownloadService    fixTraceAnalyzerDownloadService;
    private final TransportConnectionWebService   fixTransportConnectionWebService;
    private final UserWebService                  fixUserWebService;
    /**
     * The constructor assignments and the onRelease cleanups repeat this field order, which makes
     * it easy to check that every field is both set and released.
     */
    private final VersionWebService               fixVersionWebService;

    //============================================================================================
    // constructor
    //============================================================================================

    private AnynodefeWebService(
        final WebServer                               webServer,
        final WebApplicationServer                    webServerService,
        final UserManagement                          userManagement,
        final WebServerSessionDataService             webServerSessionDataService,
        final BackendsService                         backendsService,
        final CertificateIssuanceStateTableService    certificateIssuanceStateTableService,
        final ConfigUploadConfigService               configUploadConfigService,
        final AnynodefeTracingService                 anynodefeTracingService,
        final PasswordPoliciesService                 passwordPoliciesService,
        final MsTeamsSbaBasicConfigService            sbaBasicConfigService,
        final MsTeamsSbaSecureAndGeneralConfigService sbaSecureAndGeneralConfigService,
        final MsTeamsSbaDiagnosticsService            sbaDiagnosticsService,
        final MsTeamsSbaUsersService                  sbaUsersService,
        final TraceAnchorFactory                      anchorFactory) {

        // The anchor factory is checked before use; the other constructor arguments are passed
        // straight to the services they belong to.
        super(SORT);

        //----------------------------------------------------------------------------------------
        // parameter and uncritical members
        //----------------------------------------------------------------------------------------

        PbArguments.checkNotNull(anchorFactory, "anchorFactory");

        //----------------------------------------------------------------------------------------
        // anchor
        //----------------------------------------------------------------------------------------

        anchorFactory.createAndComplete(isTrs);

        //----------------------------------------------------------------------------------------
        // registrars
        //----------------------------------------------------------------------------------------

        AutoLoginWebFilter        autoLoginWebFilter       = AutoLoginWebFilter.newInstance       (webServer, webServerService, userManagement, webServerSessionDataService, isTrs.parentAnchorFactory());
        // The login filters are only needed while the registrars are built. The nested try/finally
        // blocks give up this method's reference to each filter on every path, including when
        // creating a registrar throws.
        try {
            // One basic authentication challenge with the realm "local" is shared by both
            // registrars, so both send the same challenge to unauthorized clients.
            HttpAuthenticate        challenge                = HttpAuthBasicAuthenticate.newInstance(HttpAuthBasicRealm.newInstance("local"));
            // This is assigned inside the outer try. If CheckUnauthorizedWebFilter.newInstance
            // throws here, the outer finally still releases the auto login filter and the
            // exception leaves the constructor, so the caller never receives a partly built
            // object.
            fixDefaultRegistrar                              = CheckUnauthorizedWebFilter.newInstance(autoLoginWebFilter, challenge, isTrs.parentAnchorFactory());
    
            // Wraps the auto login filter, so the authentication id login is layered on top of the
            // normal automatic login.
            AuthenicationIdLoginWebFilter authenicationIdLoginWebFilter = AuthenicationIdLoginWebFilter.newInstance(autoLoginWebFilter, webServer, isTrs.parentAnchorFactory());
            // The inner try starts only after the id login filter exists. If creating that filter
            // throws, only the outer finally runs, because there is no id filter reference yet to
            // give up.
            try {
                // Differs from fixDefaultRegistrar only in the login filter passed in. The
                // challenge object and the kind of anchor factory are the same, so a change to the
                // challenge affects both registrars.
                fixDefaultRegistrarWithAuthenticationIdSupport   = CheckUnauthorizedWebFilter.newInstance(authenicationIdLoginWebFilter, challenge, isTrs.parentAnchorFactory());
            } finally {
                // Runs before the outer finally, so the inner filter is released before the filter
                // it wraps.
                References.cleanup(authenicationIdLoginWebFilter);
            }
        } finally {
            // Runs after the inner block has completed or thrown, so the auto login filter
            // outlives every use of it in this constructor.
            References.cleanup(autoLoginWebFilter);
        }

        // Every service below except the live trace access data download is registered through
        // fixDefaultRegistrar, so its requests pass the unauthorized check with the basic
        // challenge. Both registrars are already assigned at this point because they are built
        // first.
        fixAnynodeRecordingForwarderWebService = AnynodeForwardedSessionRecordingWebService.newInstance(fixDefaultRegistrar, userManagement, backendsService, isTrs.parentAnchorFactory());
        // Like most services here, this one gets the default registrar, user management, the
        // backends service and isTrs.parentAnchorFactory(), in that argument order. The lines
        // below note where a service departs from this pattern.
        fixCallHistoryExportService            = AnynodefeApiCallHistoryExportService.newInstance(fixDefaultRegistrar, userManagement, backendsService, isTrs.parentAnchorFactory());
        fixActiveSessionsWebService            = ActiveSessionsWebService.newInstance(fixDefaultRegistrar, userManagement, backendsService, isTrs.parentAnchorFactory());
        fixAuthenticationProfileWebService     = AuthenticationProfileWebService.newInstance(fixDefaultRegistrar, userManagement, backendsService, isTrs.parentAnchorFactory());
        fixBackendsWebService                  = BackendsWebService.newInstance(fixDefaultRegistrar, userManagement, backendsService, isTrs.parentAnchorFactory());
        // Also gets passwordPoliciesService, placed between user management and the backends
        // service. Every other extra argument in this constructor comes after the backends service
        // instead.
        fixBackupWebService                    = BackupWebService.newInstance(fixDefaultRegistrar, userManagement, passwordPoliciesService, backendsService, isTrs.parentAnchorFactory());
        // Gets configUploadConfigService after the backends service. fixObjectsWebService is the
        // only other service given it.
        fixConfigurationWebService             = ConfigurationWebService.newInstance(fixDefaultRegistrar, userManagement, backendsService, configUploadConfigService, isTrs.parentAnchorFactory());
        fixDirectoriesWebService               = DirectoriesWebService.newInstance(fixDefaultRegistrar, userManagement, backendsService, isTrs.parentAnchorFactory());
        fixEventLogExportWebService            = EventLogExportWebService.newInstance(fixDefaultRegistrar, userManagement, backendsService, isTrs.parentAnchorFactory());
        // Follows the common argument pattern and is registered through the default registrar, so
        // its requests face the same unauthorized check as the REST services around it.
        fixExportConfigurationService          = ExportConfigurationService.newInstance(fixDefaultRegistrar, userManagement, backendsService, isTrs.parentAnchorFactory());
        fixHotStandbyWebService                = HotStandbyWebService.newInstance(fixDefaultRegistrar, userManagement, backendsService, isTrs.parentAnchorFactory());
        // The remaining services up to the live trace access data download follow the common
        // pattern unchanged.
        fixLicenseWebService                   = LicenseWebService.newInstance(fixDefaultRegistrar, userManagement, backendsService, isTrs.parentAnchorFactory());
        // The only service that gets the web server itself and the registrar with authentication
        // id support.
        fixLiveTraceAccessDataDownloadService  = LiveTraceAccessDataDownloadService.newInstance(webServer, fixDefaultRegistrarWithAuthenticationIdSupport, userManagement, backendsService, isTrs.parentAnchorFactory());
        // Back on fixDefaultRegistrar after the single exception above.
        fixMaintenanceModeWebService           = MaintenanceModeWebService.newInstance(fixDefaultRegistrar, userManagement, backendsService, isTrs.parentAnchorFactory());
        fixMediaRecordingWebService            = MediaRecordingWebService.newInstance(fixDefaultRegistrar, userManagement, backendsService, isTrs.parentAnchorFactory());
        // This is the only service given certificateIssuanceStateTableService, which follows the
        // backends service.
        fixMonitorDashboardWebService          = MonitorDashboardWebService.newInstance(fixDefaultRegistrar, userManagement, backendsService, certificateIssuanceStateTableService, isTrs.parentAnchorFactory());
        // Receives the four MS Teams SBA services in the order basic config, secure and general
        // config, diagnostics, users. No other service gets any of them, so changes to how these
        // are passed touch only this line and the factory's parameter list.
        fixMsTeamsSbaWebService                = MsTeamsSbaWebService.newInstance(fixDefaultRegistrar, userManagement, backendsService, sbaBasicConfigService, sbaSecureAndGeneralConfigService, sbaDiagnosticsService, sbaUsersService, isTrs.parentAnchorFactory());
        fixNetworkControllerWebService         = NetworkControllerWebService.newInstance(fixDefaultRegistrar, userManagement, backendsService, isTrs.parentAnchorFactory());
        fixNodeWebService                      = NodeWebService.newInstance(fixDefaultRegistrar, userManagement, backendsService, isTrs.parentAnchorFactory());
        // Gets the same configUploadConfigService instance that was handed to
        // fixConfigurationWebService, in the same argument position.
        fixObjectsWebService                   = ObjectsWebService.newInstance(fixDefaultRegistrar, userManagement, backendsService, configUploadConfigService, isTrs.parentAnchorFactory());
        fixRequestVersionsService              = RequestVersionsService.newInstance(fixDefaultRegistrar, userManagement, backendsService, isTrs.parentAnchorFactory());
        fixResourcesWebService                 = ResourcesWebService.newInstance(fixDefaultRegistrar, userManagement, backendsService, isTrs.parentAnchorFactory());
        fixRoutingDomainsWebService            = RoutingDomainsWebService.newInstance(fixDefaultRegistrar, userManagement, backendsService, isTrs.parentAnchorFactory());
        fixRoutingForwardProfileWebService     = RoutingForwardProfileWebService.newInstance(fixDefaultRegistrar, userManagement, backendsService, isTrs.parentAnchorFactory());
        // Every service in this constructor receives the same userManagement instance, including
        // the role and user services.
        fixRolesWebService                     = RolesWebService.newInstance(fixDefaultRegistrar, userManagement, backendsService, isTrs.parentAnchorFactory());
        fixTelephonyRewritesWebService         = TelephonyRewritesWebService.newInstance(fixDefaultRegistrar, userManagement, backendsService, isTrs.childAnchorFactory());
        // This is the only service given anynodefeTracingService, placed after the backends
        // service.
        fixTracingOptionsWebService            = TracingOptionsWebService.newInstance(fixDefaultRegistrar, userManagement, backendsService, anynodefeTracingService, isTrs.parentAnchorFactory());
        // Built with only the registrar, user management and the anchor factory; no backends
        // service is passed.
        fixTraceAnalyzerDownloadService        = TraceAnalyzerDownloadService.newInstance(fixDefaultRegistrar, userManagement, isTrs.parentAnchorFactory());
        fixTransportConnectionWebService       = TransportConnectionWebService.newInstance(fixDefaultRegistrar, userManagement, backendsService, isTrs.parentAnchorFactory());
        fixUserWebService                      = UserWebService.newInstance(fixDefaultRegistrar, userManagement, backendsService, isTrs.parentAnchorFactory());
        // This is the last assignment. Java requires every final field to be set by the end of the
        // constructor, so a new service field must be assigned here or the class will not compile.
        fixVersionWebService                   = VersionWebService.newInstance(fixDefaultRegistrar, userManagement, backendsService, isTrs.parentAnchorFactory());
    }

    //============================================================================================
    // complete anchor
    //============================================================================================

    public void completeAnchor(
        final TraceAnchorFactory  anchorFactory) {

        // A null factory is rejected before the lock is taken.
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");

        // Holds the monitor so the released check and the anchor completion cannot interleave with
        // onRelease.
        synchronized (isMonitor) {
            // After release the trace stream has been cleaned up, so no anchor may be completed on
            // it any more.
            checkReleased();

            // Completes a further anchor on the same stream the constructor already anchored,
            // using the caller's factory. This method does not count or limit calls, so every call
            // made before release completes another anchor.
            anchorFactory.createAndComplete(isTrs);
        }
    }

    //============================================================================================
    // BaseReferenceCountedObject implementation
    //============================================================================================

    @Override
    protected void onRelease() {

        // Takes the same monitor as completeAnchor, so no anchor is completed while the members
        // are being released.
        synchronized (isMonitor) {
            // Logged before any cleanup, while the trace stream is still usable.
            isTrs.append(getClass(), "onRelease", "Release");
            
            // The registrars are given up first, then each service; every member created in the
            // constructor is released exactly once here.
            References.cleanup(fixDefaultRegistrar);
            // Both registrars are given up before any service, even though each service was
            // created with one of them. What this object releases here are its own references,
            // each taken once in the constructor.
            References.cleanup(fixDefaultRegistrarWithAuthenticationIdSupport);
            
            // Services are released in the order of their field declarations and constructor
            // lines, so a missing cleanup for a new field shows up as a gap in the sequence.
            References.cleanup(fixAnynodeRecordingForwarderWebService);
            References.cleanup(fixCallHistoryExportService);
            References.cleanup(fixActiveSessionsWebService);
            References.cleanup(fixAuthenticationProfileWebService);
            References.cleanup(fixBackendsWebService);
            References.cleanup(fixBackupWebService);
            References.cleanup(fixConfigurationWebService);
            References.cleanup(fixDirectoriesWebService);
            References.cleanup(fixEventLogExportWebService);
            References.cleanup(fixExportConfigurationService);
            References.cleanup(fixHotStandbyWebService);
            References.cleanup(fixLicenseWebService);
            // Released in the same sequence as the others, even though it was built on the
            // registrar with authentication id support.
            References.cleanup(fixLiveTraceAccessDataDownloadService);
            References.cleanup(fixMaintenanceModeWebService);
            References.cleanup(fixMediaRecordingWebService);
            References.cleanup(fixMonitorDashboardWebService);
            // Released like any other service; the four SBA services it was given are not held by
            // this object and are not released here.
            References.cleanup(fixMsTeamsSbaWebService);
            References.cleanup(fixNetworkControllerWebService);
            References.cleanup(fixNodeWebService);
            References.cleanup(fixObjectsWebService);
            References.cleanup(fixRequestVersionsService);
            References.cleanup(fixResourcesWebService);
            References.cleanup(fixRoutingDomainsWebService);
            References.cleanup(fixRoutingForwardProfileWebService);
            References.cleanup(fixRolesWebService);
            References.cleanup(fixTelephonyRewritesWebService);
            References.cleanup(fixTracingOptionsWebService);
            References.cleanup(fixTraceAnalyzerDownloadService);
            References.cleanup(fixTransportConnectionWebService);
            References.cleanup(fixUserWebService);
            // This is the last service. After this line the trace stream is the only member still
            // held by this object.
            References.cleanup(fixVersionWebService);
            
            // The trace stream goes last, so it stays open while everything else is released.
            References.cleanup(isTrs);
        }
    }
}
