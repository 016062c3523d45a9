/*
 * Builds and owns the RPC sessions service for the web front end, passing it every service it
 * receives plus an anchor factory taken from its own trace stream. Three newInstance overloads
 * lead into one private constructor and differ only in how a TraceAnchorFactory is supplied: not
 * at all, directly, or already wrapped in a PbOptional. After construction, callers may complete
 * more anchors on the trace stream and fetch the sessions service. Both calls lock the inherited
 * monitor and call checkReleased first. Release writes a trace entry, then cleans up the sessions
 * service and finally the trace stream.
 */
package de.galberex.anfe.rpc;

import de.galberex.acme.AcmeTableService;
import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_config_upload.ConfigUploadConfigService;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend.ui.BackendsUiService;
import de.galberex.anfe.experimental.ExperimentalConfigService;
import de.galberex.anfe.frontend.Resource.ResourceFileCachingService;
import de.galberex.anfe.login_policy.LoginPolicyService;
import de.galberex.anfe.main_page.MainPageConfigService;
import de.galberex.anfe.ms_teams_sba.MsTeamsSbaStatusService;
import de.galberex.anfe.password_change.PasswordChangeToDoTaskService;
import de.galberex.anfe.password_policy.PasswordPoliciesService;
import de.galberex.anfe.rpc.session.AnynodefeRpcSessionsService;
import de.galberex.anfe.search.CertificateIssuanceControlSearchDataService;
import de.galberex.anfe.soundfile.SoundfileUploadConfigService;
import de.galberex.anfe.to_do_task.SystemToDoTaskService;
import de.galberex.anfe.tracing.AnynodefeTraceDownloadDataAvailableService;
import de.galberex.anfe.tracing.AnynodefeTracingService;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.anfe.web_application_server.WebApplicationServer;
import de.galberex.anfe.web_backend.WebBackendOptionsProvider;
import de.galberex.anfe.web_backend.file_download.FileDownloadRegistrationsService;
import de.galberex.anfe.web_backend.file_upload.FileUploadRegistrationsService;
import de.galberex.anfe.web_server_session_data.WebServerSessionDataService;
import de.galberex.anfe.web_server_session_policy.WebServerSessionPolicyService;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceDisplayTableService;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceStateTableService;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceTableService;
import de.galberex.rpc.server.RpcServer;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.web_server.WebServer;
import de.galberex.web_server.WebServerConnectorStateTableService;

/**
 * Reference-counted holder: the objects it creates are cleaned up in onRelease, and its public
 * methods lock the monitor and call checkReleased before doing anything.
 */
public final class AnynodefeRpcService extends BaseReferenceCountedObject {
	/**
	 * Sort handed to the base constructor; it registers this type with AnynodefeModule for
	 * reference counting.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AnynodefeRpcService.class);


	/**
	 * Overload for callers that have no trace anchor. It forwards every argument unchanged and
	 * adds PbOptional.empty(), so the constructor skips the anchoring step.
	 */
	public static AnynodefeRpcService newInstance(final WebBackendOptionsProvider webBackendOptionsProvider,
			final WebServer webServer, final WebApplicationServer webServerService, final RpcServer rpcServer,
			final UserManagement userManagement, final AnynodefeTracingService tracingService,
			final AnynodefeTraceDownloadDataAvailableService anynodefeTraceDownloadDataAvailableService,
			final ResourceFileCachingService cachingService, final ConfigUploadConfigService configUploadConfigService,
			final ExperimentalConfigService experimentalConfigService,
			final MainPageConfigService mainPageConfigService, final MsTeamsSbaStatusService msTeamsSbaStatusService,
			final PasswordPoliciesService passwordPoliciesService,
			final LoginPolicyService loginPolicyService, final BackendsService backendsService,
			final BackendsUiService backendsUiService,
			final WebServerSessionPolicyService webServerSessionPolicyService,
			final WebServerSessionDataService webServerSessionDataService, final FileUploadRegistrationsService fileUploadRegistrationsService,
			final FileDownloadRegistrationsService fileDownloadRegistrationsService,
			final SoundfileUploadConfigService soundfileUploadConfigService,
			final AcmeTableService acmeTableService,
			final CertificateIssuanceTableService certificateIssuanceTableService,
			final CertificateIssuanceDisplayTableService certificateIssuanceDisplayTableService,
			final CertificateIssuanceStateTableService certificateIssuanceStateTableService,
			final CertificateIssuanceControlSearchDataService certificateIssuanceControlSearchDataService,
			final WebServerConnectorStateTableService webServerConnectorStateTableService,
			final PasswordChangeToDoTaskService passwordChangeToDoTaskService,
			final SystemToDoTaskService systemToDoTaskService) {
		// The argument order matches the full overload one to one; the only difference is the
		// trailing empty optional.
		return newInstance(webBackendOptionsProvider, webServer, webServerService, rpcServer, userManagement,
				tracingService, anynodefeTraceDownloadDataAvailableService, cachingService, configUploadConfigService,
				experimentalConfigService, mainPageConfigService, msTeamsSbaStatusService, passwordPoliciesService,
				loginPolicyService, backendsService, backendsUiService, webServerSessionPolicyService,
				webServerSessionDataService, fileUploadRegistrationsService, fileDownloadRegistrationsService,
				soundfileUploadConfigService, acmeTableService, certificateIssuanceTableService,
				certificateIssuanceDisplayTableService, certificateIssuanceStateTableService,
				certificateIssuanceControlSearchDataService, webServerConnectorStateTableService,
				passwordChangeToDoTaskService, systemToDoTaskService, PbOptional.empty());
	}

	/**
	 * Overload for a caller that already holds a TraceAnchorFactory. It wraps the factory with
	 * PbOptional.of, so the constructor completes an anchor on the new trace stream.
	 */
	public static AnynodefeRpcService newInstance(final WebBackendOptionsProvider webBackendOptionsProvider, final WebServer webServer, final WebApplicationServer webServerService,
			final RpcServer rpcServer, final UserManagement userManagement, final AnynodefeTracingService tracingService, final AnynodefeTraceDownloadDataAvailableService anynodefeTraceDownloadDataAvailableService,
			final ResourceFileCachingService cachingService, final ConfigUploadConfigService configUploadConfigService, final ExperimentalConfigService experimentalConfigService, final MainPageConfigService mainPageConfigService,
			final MsTeamsSbaStatusService msTeamsSbaStatusService, final PasswordPoliciesService passwordPoliciesService,
			final LoginPolicyService loginPolicyService, final BackendsService backendsService, final BackendsUiService backendsUiService, final WebServerSessionPolicyService webServerSessionPolicyService,
			final WebServerSessionDataService webServerSessionDataService, final FileUploadRegistrationsService fileUploadRegistrationsService,
			final FileDownloadRegistrationsService fileDownloadRegistrationsService, final SoundfileUploadConfigService soundfileUploadConfigService, final AcmeTableService acmeTableService,
			final CertificateIssuanceTableService certificateIssuanceTableService, final CertificateIssuanceDisplayTableService certificateIssuanceDisplayTableService,
			final CertificateIssuanceStateTableService certificateIssuanceStateTableService, final CertificateIssuanceControlSearchDataService certificateIssuanceControlSearchDataService,
			final WebServerConnectorStateTableService webServerConnectorStateTableService,
			final PasswordChangeToDoTaskService passwordChangeToDoTaskService, final SystemToDoTaskService systemToDoTaskService, final TraceAnchorFactory anchorFactory) {
		// The factory is wrapped rather than passed bare because the full overload takes an
		// optional. A null factory would be wrapped here before any later check sees it.
		return newInstance(webBackendOptionsProvider, webServer, webServerService, rpcServer, userManagement, tracingService, anynodefeTraceDownloadDataAvailableService, cachingService,
				configUploadConfigService, experimentalConfigService, mainPageConfigService, msTeamsSbaStatusService, passwordPoliciesService, loginPolicyService, backendsService, backendsUiService, webServerSessionPolicyService, webServerSessionDataService, fileUploadRegistrationsService, fileDownloadRegistrationsService, soundfileUploadConfigService, acmeTableService, certificateIssuanceTableService, certificateIssuanceDisplayTableService, certificateIssuanceStateTableService, certificateIssuanceControlSearchDataService, webServerConnectorStateTableService, passwordChangeToDoTaskService, systemToDoTaskService, PbOptional.of(anchorFactory));
	}

	/**
	 * Full factory. Both other overloads end here, and this is the only path to the private
	 * constructor, so any new dependency must be threaded through all three overloads and the
	 * constructor in the same position.
	 */
	public static AnynodefeRpcService newInstance(
			final WebBackendOptionsProvider webBackendOptionsProvider,
			final WebServer webServer,
			final WebApplicationServer webServerService,
			final RpcServer rpcServer,
			final UserManagement userManagement,
			final AnynodefeTracingService tracingService, 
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
			final SystemToDoTaskService systemToDoTaskService, final PbOptional<TraceAnchorFactory> anchorFactory) {
		// Straight delegation. All validation and object creation happens in the constructor, so a
		// failure there leaves no partly built instance with the caller.
		return new AnynodefeRpcService(webBackendOptionsProvider, webServer, webServerService, rpcServer,
				userManagement, tracingService, anynodefeTraceDownloadDataAvailableService,
				cachingService, configUploadConfigService, experimentalConfigService, mainPageConfigService, msTeamsSbaStatusService,
				passwordPoliciesService, loginPolicyService, backendsService, backendsUiService, webServerSessionPolicyService,
				webServerSessionDataService, fileUploadRegistrationsService, fileDownloadRegistrationsService,
				soundfileUploadConfigService, acmeTableService, certificateIssuanceTableService,
				certificateIssuanceDisplayTableService, certificateIssuanceStateTableService,
				certificateIssuanceControlSearchDataService, webServerConnectorStateTableService,
				passwordChangeToDoTaskService, systemToDoTaskService, anchorFactory);
	}


	/**
	 * Trace stream for this instance. Field initializers run after super(SORT) but before the
	 * constructor body, so the stream already exists when the constructor anchors it and derives
	 * the child's anchor factory from it.
	 */
	private final TraceStream isTrs = Trace.newStream(AnynodefeRpcService.class);

	/**
	 * Sessions service created in the constructor and owned by this object. rpcSessionsService
	 * hands it out without an extra retain, and onRelease cleans it up.
	 */
	private final AnynodefeRpcSessionsService fixSessionsService;


	/**
	 * Takes the same arguments as the full factory. Every service is forwarded untouched to the
	 * sessions service; only the anchor optional is used directly here.
	 */
	private AnynodefeRpcService(
			final WebBackendOptionsProvider webBackendOptionsProvider,
			final WebServer webServer,
			final WebApplicationServer webServerService,
			final RpcServer rpcServer,
			final UserManagement userManagement,
			final AnynodefeTracingService tracingService, 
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
			final SystemToDoTaskService systemToDoTaskService, final PbOptional<TraceAnchorFactory> anchorFactory) {
		// Registers the instance under SORT; Java requires this as the first statement, and the
		// field initializer for isTrs runs right after it.
		super(SORT);
		// Checks the optional wrapper itself. An empty optional is valid and simply means no
		// anchor is completed during construction.
		PbArguments.checkNotNull(anchorFactory, "anchorFactory");
		if(anchorFactory.isPresent()) {
			// Anchors this object's trace stream before the sessions service is built, so the
			// child is created from a stream that is already anchored.
			anchorFactory.get().createAndComplete(isTrs);
		}
		
		// Every service passes straight through to the sessions service. The last argument is the
		// only new one: an anchor factory obtained from isTrs through parentAnchorFactory, which
		// links the child's tracing to this object's stream rather than to the caller's anchor.
		this.fixSessionsService = AnynodefeRpcSessionsService.newInstance(webBackendOptionsProvider, webServer, webServerService,
				rpcServer, userManagement, tracingService, anynodefeTraceDownloadDataAvailableService,
				cachingService, configUploadConfigService, experimentalConfigService, mainPageConfigService, msTeamsSbaStatusService,
				passwordPoliciesService, loginPolicyService, backendsService, backendsUiService,
				webServerSessionPolicyService,
				webServerSessionDataService, fileUploadRegistrationsService, fileDownloadRegistrationsService,
				soundfileUploadConfigService, acmeTableService, certificateIssuanceTableService,
				certificateIssuanceDisplayTableService, certificateIssuanceStateTableService,
				certificateIssuanceControlSearchDataService, webServerConnectorStateTableService,
				passwordChangeToDoTaskService, systemToDoTaskService, isTrs.parentAnchorFactory());
	}

	
	/**
	 * Lets a caller anchor the trace stream after construction. This is the same createAndComplete
	 * step the constructor performs when it is given a factory, and it may be repeated with other
	 * factories.
	 */
	public void completeAnchor(final TraceAnchorFactory anchorFactory) {
		// The null check runs before the lock is taken, so a null argument fails without entering
		// the monitor.
		PbArguments.checkNotNull(anchorFactory, "anchorFactory");
		
		// Locks the same monitor as onRelease, so the released check and the anchoring cannot
		// interleave with a release in progress.
		synchronized (isMonitor) {
			checkReleased();
			
			// Runs inside the lock, so isTrs cannot be cleaned up by onRelease while the anchor is
			// being created.
			anchorFactory.createAndComplete(isTrs);
		}
	}
	
	/**
	 * Returns the owned sessions service under the monitor, after the released check. No
	 * References.retain is taken here, unlike the lookups in RpcLookupUtils, so the reference
	 * stays owned by this object.
	 */
	public AnynodefeRpcSessionsService rpcSessionsService() {
		synchronized (isMonitor) {
			checkReleased();

			return fixSessionsService;
		}
	}


	/**
	 * Cleanup hook from BaseReferenceCountedObject. It appends the Release entry while isTrs is
	 * still held, then cleans up the sessions service, and only after that the trace stream the
	 * service's anchor factory came from.
	 */
	@Override
	protected void onRelease() {
		synchronized (isMonitor) {
			// Must come before References.cleanup(isTrs); appending after that line would write to
			// a stream already cleaned up.
			isTrs.append(getClass(), "onRelease", "Release");
			
			// The child is released before the trace stream it was anchored from, so its own
			// release can still trace under that stream.
			References.cleanup(fixSessionsService);
			References.cleanup(isTrs);
		}
	}
}
