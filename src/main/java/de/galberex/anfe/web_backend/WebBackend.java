/*
 * Builds and owns the web back end's services and keeps one combined WebBackendOptions in step
 * with the options each service holds. WebBackend is a reference-counted facade; its static slot
 * lets other code obtain the current backend, and each call checks release and delegates to the
 * nested Imp. The Imp constructor creates services in dependency order, then start connects the
 * options provider's signal, two alerts and each service's update signal to one Task. TaskFunc
 * merges service options into the provider, notifies listeners, and pushes a provider value it did
 * not produce back into every service.
 */
package de.galberex.anfe.web_backend;

import de.galberex.acme.AcmeTableProvider;
import de.galberex.acme.AcmeTableService;
import de.galberex.acme.certificate_issuance.AcmeCertificateIssuanceTableService;
import de.galberex.anfe.AnynodefeModule;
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
import de.galberex.anfe.web_backend.anfe_ipcx.AnynodeWebBackendIpcxRequestHandleService;
import de.galberex.pb.PbException;
import de.galberex.pb.PbExpected;
import de.galberex.anfe.password_change.PasswordChangeToDoTaskService;
import de.galberex.anfe.password_change.SetInitialSuperUserPasswordToDoTaskService;
import de.galberex.anfe.password_policy.PasswordPoliciesRpcService;
import de.galberex.anfe.password_policy.PasswordPoliciesService;
import de.galberex.anfe.ping.PingRpcService;
import de.galberex.anfe.planned_migrations.PlannedMigrations;
import de.galberex.anfe.planned_migrations.PlannedMigrationsRpcService;
import de.galberex.anfe.proxy_server.ProxyServerConfigurationService;
import de.galberex.anfe.proxy_server.ProxyServerRpcService;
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
import de.galberex.anfe.web_server_session_policy.WebServerSessionPolicyRpcService;
import de.galberex.anfe.web_server_session_policy.WebServerSessionPolicyService;
import de.galberex.anfe.win_trust_store.WinTrustStoreSessionEstablisher;
import de.galberex.anfe.windows.certenrollment.CertEnrollmentRpcService;
import de.galberex.base.Alert;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbDefaultable;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStoreOptions;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceDisplayTableService;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceStateTableService;
import de.galberex.http.client.HttpClientDomain;
import de.galberex.http.client.HttpClientDomainOptions;
import de.galberex.http.client.HttpClientDomainProxyOptionsProvider;
import de.galberex.ipcx.std.IpcxStdEndpointServer;
import de.galberex.originator.Originator;
import de.galberex.originator.SystemOriginator;
import de.galberex.pb.rc.PbRcContextMap;
import de.galberex.rpc.server.RpcServer;
import de.galberex.rpc.server.RpcServerOptions;
import de.galberex.servlet.timeout.SessionTimeoutSessionListener;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.web_server.WebServer;
import de.galberex.web_server.WebServerConnectorStateTableService;
import de.galberex.web_server.WebServerOptions;
import de.galberex.web_server.std.WebServerStdServer;
import de.galberex.web_server.std.WebServerStdServerDefaultFactory;
import de.galberex.xzwo.ana_admin.misc.AnaAdminCertificateStoreLocation;
import de.galberex.xzwo.ana_admin.misc.AnaAdminCertificateStoreUser;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.xzwo_system.AnynodeSessionEstablisher;
import de.galberex.xzwo_system.AnynodeadSessionEstablisher;
import de.galberex.xzwo_system.AnynodemonSessionEstablisher;
import de.galberex.xzwo_system.XzwoSystemSessionEstablisherOptions;
import de.galberex.xzwo_system.XzwoSystemSessionEstablisherOptionsSupplierImpl;

import org.apache.commons.fileupload.servlet.FileCleanerCleanup;

/**
 * Owner object for the web back end. The public methods check that the object has not been
 * released and then delegate to Imp under the monitor. Release halts Imp's task and then releases
 * Imp.
 */
public final class WebBackend extends BaseReferenceCountedObject
{
	/**
	 * Sort tag given to BaseReferenceCountedObject through super in the constructor. Imp has its
	 * own SORT, so the outer object and its implementation are counted as two separate kinds.
	 */
	public static final ReferenceCountedObjectSort SORT =
	    ReferenceCountedObjectSort.newInstance( AnynodefeModule.INSTANCE,
	                                            WebBackend.class );

	/**
	 * Assigned once in the constructor and never replaced, so every delegating method below
	 * reaches the same set of services. WebBackend's reference to it is dropped only in onRelease,
	 * after the task has been halted.
	 */
	private final Imp imp;

	/**
	 * The web backend of the program, set by the code that creates it. The IPCX functions reach the
	 * backend through it.
	 */
	private static final Object INSTANCE_MONITOR = new Object();
	/**
	 * Guarded by INSTANCE_MONITOR and holding a reference of its own, so the backend stays alive
	 * while it is set even after its creator cleans up its copy. A null value makes getInstance
	 * answer with an exception value.
	 */
	private static WebBackend instance = null;

	/**
	 * Returns a new reference to the web backend of the program, which the caller must clean up,
	 * or an exception when there is none.
	 */
	public static PbExpected< WebBackend > getInstance()
	{
		// The null check and the retain are both done under the lock, so _unsetInstance cannot
		// drop the last reference between them.
		synchronized ( INSTANCE_MONITOR )
		{
			if ( instance == null )
			{
				// The caller gets an exception value instead of null, so the PbExpected has to be
				// checked before the backend is used.
				return PbExpected.ofException(
				    PbException.newInstance( "No web backend available." ) );
			}

			// Each successful call adds one reference; a caller that obtains the backend twice has
			// to clean up twice.
			return PbExpected.of( References.retain( instance ) );
		}
	}

	/**
	 * Makes the given web backend the one of the program; it is held until _unsetInstance.
	 */
	public static void _setInstance( WebBackend webBackend )
	{
		// Checked before the lock is taken, so a null argument leaves the current instance in
		// place.
		PbArguments.checkNotNull( webBackend, "webBackend" );

		synchronized ( INSTANCE_MONITOR )
		{
			final WebBackend oldInstance = instance;
			// The new backend is retained before the old one is cleaned up. Example: setting the
			// backend that is already set raises its count to two and then lowers it to one, so
			// its count never reaches zero in between.
			instance = References.retain( webBackend );
			References.cleanupNullable( oldInstance );
		}
	}

	public static void _unsetInstance()
	{
		synchronized ( INSTANCE_MONITOR )
		{
			// Clears the slot and drops the reference _setInstance took. With no backend set,
			// oldInstance is null and the null-accepting cleanup is used.
			final WebBackend oldInstance = instance;
			instance = null;
			References.cleanupNullable( oldInstance );
		}
	}

	/**
	 * The constructor is private, so this is the only way to create a WebBackend. The result is
	 * not made the program's backend; _setInstance has to be called for getInstance to return it.
	 */
	public static WebBackend newInstance( WebBackendOptions options,
	                                      TcpPort portDefault,
	                                      PbDefaultable< String > webAppPath,
	                                      TraceAnchorFactory anchorFactory )
	{
		return new WebBackend( options, portDefault, webAppPath, anchorFactory );
	}

	/**
	 * Imp is started immediately, so its task and signal wiring are live once newInstance returns.
	 */
	private WebBackend( WebBackendOptions options,
	                    TcpPort portDefault,
	                    PbDefaultable< String > webAppPath,
	                    TraceAnchorFactory anchorFactory )
	{
		super( SORT );

		imp = new Imp( options, portDefault, webAppPath, anchorFactory );
		// If the Imp constructor throws, start is not reached and no WebBackend is returned to the
		// caller.
		imp.start();
	}

	/**
	 * Hands a further anchor factory to Imp, which completes isTrs with it; the Imp constructor
	 * already completed isTrs once with the factory given to newInstance.
	 */
	public void completeAnchor( TraceAnchorFactory anchorFactory )
	{
		synchronized ( isMonitor )
		{
			checkReleased();

			imp.completeAnchor( anchorFactory );
		}
	}

	/**
	 * The value comes from Imp's options provider, so it can already include changes the task
	 * merged in from a service. The local variable lets the return happen after the monitor is
	 * left.
	 */
	public WebBackendOptions getOptions()
	{
		final WebBackendOptions options;

		synchronized ( isMonitor )
		{
			checkReleased();

			options = imp.getOptions();
		}

		return options;
	}

	/**
	 * The originator reaches only the user management section; see Imp.setOptions for how the
	 * other sections are applied.
	 */
	public void setOptions( WebBackendOptions options, Originator originator )
	{
		synchronized ( isMonitor )
		{
			checkReleased();

			imp.setOptions( options, originator );
		}
	}

	/**
	 * The signalable is notified the next time the task sees the options provider's value change,
	 * whether through setOptions, a merge from a service, or another writer of the provider.
	 */
	public void addOptionsUpdatedSignalable( Signalable signalable )
	{
		synchronized ( isMonitor )
		{
			checkReleased();

			imp.addOptionsUpdatedSignalable( signalable );
		}
	}

	/**
	 * Removes the signalable from the external signal that is current at the time of the call;
	 * after the task has replaced that signal, an earlier registration is no longer on it.
	 */
	public void removeOptionsUpdatedSignalable( Signalable signalable )
	{
		synchronized ( isMonitor )
		{
			checkReleased();

			imp.removeOptionsUpdatedSignalable( signalable );
		}
	}

	/*
	 * Access to the services the web backend holds. The plain accessors return the service without
	 * a new reference, valid while the web backend lives; the get accessors return a new reference
	 * the caller must clean up.
	 */

	public UserManagement userManagement()
	{
		synchronized ( isMonitor )
		{
			checkReleased();

			return imp.intUserManagement;
		}
	}

	public UserManagement getUserManagement()
	{
		synchronized ( isMonitor )
		{
			checkReleased();

			// The extra reference keeps the UserManagement alive after this WebBackend and its Imp
			// have been released, until the caller cleans it up.
			return References.retain( imp.intUserManagement );
		}
	}

	public BackendsService backendsService()
	{
		synchronized ( isMonitor )
		{
			checkReleased();

			// This is the object Imp hands to most services during construction. Options changed
			// directly on it are picked up by the task, because BackendsService is one of the
			// services registered in addOptionsUpdatedAlert.
			return imp.intBackendsService;
		}
	}

	public BackendsService getBackendsService()
	{
		synchronized ( isMonitor )
		{
			checkReleased();

			return References.retain( imp.intBackendsService );
		}
	}

	public AnynodeWebBackendIpcxRequestHandleService ipcxRequestHandleService()
	{
		synchronized ( isMonitor )
		{
			checkReleased();

			// The IPCX request handler was built with BackendsService, UserManagement, the tracing
			// service and the options provider, so the requests it handles reach the same objects
			// as the rest of the back end.
			return imp.fixIpcxRequestHandleService;
		}
	}

	public AnynodeWebBackendIpcxRequestHandleService getIpcxRequestHandleService()
	{
		synchronized ( isMonitor )
		{
			checkReleased();

			return References.retain( imp.fixIpcxRequestHandleService );
		}
	}

	public PasswordPoliciesService passwordPoliciesService()
	{
		synchronized ( isMonitor )
		{
			checkReleased();

			// Its setOptions is called both by setOptions and by the task's push, so settings read
			// from this object can be replaced by the next change to the provider.
			return imp.intPasswordPoliciesService;
		}
	}

	public PasswordPoliciesService getPasswordPoliciesService()
	{
		synchronized ( isMonitor )
		{
			checkReleased();

			return References.retain( imp.intPasswordPoliciesService );
		}
	}

	public LoginPolicyService loginPolicyService()
	{
		synchronized ( isMonitor )
		{
			checkReleased();

			// Built from the login policy section; UserManagement, WebApplicationServer and
			// several RPC services were given this same instance.
			return imp.intLoginPolicyService;
		}
	}

	public LoginPolicyService getLoginPolicyService()
	{
		synchronized ( isMonitor )
		{
			checkReleased();

			return References.retain( imp.intLoginPolicyService );
		}
	}

	public CertificateIssuanceStateTableService certificateIssuanceStateTableService()
	{
		synchronized ( isMonitor )
		{
			checkReleased();

			// Built on the ACME certificate issuance table; the same instance is passed to
			// AnynodefeRpcService and AnynodefeWebService.
			return imp.intCertificateIssuanceStateTableService;
		}
	}

	public CertificateIssuanceStateTableService getCertificateIssuanceStateTableService()
	{
		synchronized ( isMonitor )
		{
			checkReleased();

			return References.retain( imp.intCertificateIssuanceStateTableService );
		}
	}

	public AnynodefeTracingService anynodefeTracingService()
	{
		synchronized ( isMonitor )
		{
			checkReleased();

			// The trace section of the options is synced through this service. Options set on it
			// directly raise the options-updated alert, and the task then merges them into the
			// provider.
			return imp.intAnynodefeTracingService;
		}
	}

	public AnynodefeTracingService getAnynodefeTracingService()
	{
		synchronized ( isMonitor )
		{
			checkReleased();

			return References.retain( imp.intAnynodefeTracingService );
		}
	}

	public MsTeamsSbaBasicConfigService msTeamsSbaBasicConfigService()
	{
		synchronized ( isMonitor )
		{
			checkReleased();

			// Built with the shared MsTeamsSba HTTP domain, both local-machine trust-store
			// establishers, the diagnostics service, the local backend's config service and the
			// ACME issuance table.
			return imp.fixMsTeamsSbaBasicConfigService;
		}
	}

	public MsTeamsSbaBasicConfigService getMsTeamsSbaBasicConfigService()
	{
		synchronized ( isMonitor )
		{
			checkReleased();

			return References.retain( imp.fixMsTeamsSbaBasicConfigService );
		}
	}

	public MsTeamsSbaSecureAndGeneralConfigService msTeamsSbaSecureAndGeneralConfigService()
	{
		synchronized ( isMonitor )
		{
			checkReleased();

			// Depends on the basic config service and the diagnostics service, so both existed
			// before it was constructed.
			return imp.fixMsTeamsSbaSecureAndGeneralConfigService;
		}
	}

	public MsTeamsSbaSecureAndGeneralConfigService getMsTeamsSbaSecureAndGeneralConfigService()
	{
		synchronized ( isMonitor )
		{
			checkReleased();

			return References.retain( imp.fixMsTeamsSbaSecureAndGeneralConfigService );
		}
	}

	public MsTeamsSbaUsersService msTeamsSbaUsersService()
	{
		synchronized ( isMonitor )
		{
			checkReleased();

			// Built on the shared MsTeamsSba HTTP domain and the diagnostics service; its options
			// section is merged and pushed by the task like the others.
			return imp.fixMsTeamsSbaUsersService;
		}
	}

	public MsTeamsSbaUsersService getMsTeamsSbaUsersService()
	{
		synchronized ( isMonitor )
		{
			checkReleased();

			return References.retain( imp.fixMsTeamsSbaUsersService );
		}
	}

	public MsTeamsSbaDiagnosticsService msTeamsSbaDiagnosticsService()
	{
		synchronized ( isMonitor )
		{
			checkReleased();

			// The diagnostics service is a constructor argument of the users, basic,
			// secure-and-general and status services, so it is built before all of them.
			return imp.fixMsTeamsSbaDiagnosticsService;
		}
	}

	public MsTeamsSbaDiagnosticsService getMsTeamsSbaDiagnosticsService()
	{
		synchronized ( isMonitor )
		{
			checkReleased();

			return References.retain( imp.fixMsTeamsSbaDiagnosticsService );
		}
	}

	@Override
	protected void onRelease()
	{
		// Imp.halt asserts that the task is not yet halted, so this must be the only path that
		// halts it; halting a second time fails the assert.
		imp.halt();

		References.cleanup( imp );
	}

	/**
	 * Holds every service along with the task that keeps WebBackendOptions and the per-service
	 * options in sync in both directions.
	 */
	static final class Imp extends BaseReferenceCountedObject
	{
		public static final ReferenceCountedObjectSort SORT =
		    ReferenceCountedObjectSort.newInstance( AnynodefeModule.INSTANCE,
		                                            Imp.class );

		/**
		 * Created for WebBackend.class rather than Imp, so traces written by Imp appear under the
		 * outer class's stream.
		 */
		private final TraceStream isTrs =
		    Trace.newStream( WebBackend.class );

		/**
		 * Created together with its TaskFunc when the field is initialised, but it receives its
		 * closure only in start, after every field of Imp has been assigned.
		 */
		private final Task
		isTask =
		    Task.newInstance( new TaskFunc() );

		/**
		 * Holds the combined WebBackendOptions. setOptions and TaskFunc write it, getOptions reads
		 * it, and its value-updated notification is what wakes the task through
		 * intOptionsProviderSignal.
		 */
		private final WebBackendOptionsProvider
		fixWebBackendOptionsProvider;

		/**
		 * One supplier per local session establisher below, each built from the same shared
		 * options object; the suppliers and establishers are all passed to BackendsService.
		 */
		private final XzwoSystemSessionEstablisherOptionsSupplierImpl
		fixLocalAnynodeSessionEstablisherOptionsSupplier;
		private final XzwoSystemSessionEstablisherOptionsSupplierImpl
		fixLocalAnynodeadSessionEstablisherOptionsSupplier;
		private final XzwoSystemSessionEstablisherOptionsSupplierImpl
		fixLocalAnynodemonSessionEstablisherOptionsSupplier;

		/**
		 * The anynodemon establisher is also what the ACME event-log guard is built on. The three
		 * establishers are cleaned up in onRelease right after their suppliers.
		 */
		private final AnynodeSessionEstablisher
		fixLocalAnynodeSessionEstablisher;
		private final AnynodeadSessionEstablisher
		fixLocalAnynodeadSessionEstablisher;
		private final AnynodemonSessionEstablisher
		fixLocalAnynodemonSessionEstablisher;

		/**
		 * Retained from WebServerStdServer's shared instance instead of being constructed here. It
		 * is cleaned up in onRelease after its session listener has been removed.
		 */
		private final WebServer
		intWebServer;
		private final WebServerConnectorStateTableService
		intWebServerConnectorStateTableService;
		private final RpcServer
		intRpcServer;
		private final CommunityUrlService
		intCommunityUrlService;
		private final WebApplicationServer
		intWebServerService;
		private final WebApplicationServerWebService
		intWebApplicationServerWebService;
		private final LocalBackendIpcAccessDataService
		intLocalBackendIpcAccessDataService;
		private final BackendsService
		intBackendsService;
		private final BackendsUiService
		intBackendUiService;
		private final WebServerSessionDataService
		intWebServerSessionDataService;
		private final AnynodefeTracingService
		intAnynodefeTracingService;
		private final AnynodefeTraceDownloadDataAvailableService
		intAnynodefeTraceDownloadDataAvailableService;
		private final WebServerConnectorsUpdatedLogger
		intWebServerConnectorsUpdatedLogger;
		private final WebServerAuthenticationUpdatedLogger
		intWebServerAuthenticationUpdatedLogger;
		private final UserLoginEventLogger
		intLocalUserLoginEventLogger;
		private final UserLogoutLogger
		intUserLogoutLogger;
		private final CustomUsersUpdatedLogger
		intCustomUsersUpdatedLogger;
		private final LocalPasswordChangedLogger
		intCustomUsersLocalPasswordUpdatedLogger;
		private final CertificatesRpcService
		intCertificatesRpcService;
		private final CertEnrollmentRpcService
		intCertEnrollmentRpcService;
		private final NetworkRpcService
		intNetworkRpcService;
		private final FileUploadRegistrationsService
		intFileUploadRegistrationsService;
		private final FileDownloadRegistrationsService
		intFileDownloadRegistrationsService;
		private final UserManagement
		intUserManagement;
		private final BackendSupplier
		fixBackendSupplier;
		private final ResourceFileCachingService
		intCachingService;
		private final WinTrustStoreSessionEstablisher
		fixLocalMachinePersonalTrustStoreSessionEstablisher;
		private final WinTrustStoreSessionEstablisher
		fixLocalMachineTrustedTrustStoreSessionEstablisher;
		private final MsTeamsSbaBasicConfigService
		fixMsTeamsSbaBasicConfigService;
		private final HttpClientDomain
		fixMsTeamsSbaHttpDomain;
		private final MsTeamsSbaDiagnosticsService
		fixMsTeamsSbaDiagnosticsService;
		private final MsTeamsSbaSecureAndGeneralConfigService
		fixMsTeamsSbaSecureAndGeneralConfigService;
		private final MsTeamsSbaStatusService
		fixMsTeamsSbaStatusService;
		private final MsTeamsSbaUsersService
		fixMsTeamsSbaUsersService;
		private final AcmeChallengePreparationFactoryImpl
		intAcmeChallengePreparationFactory;
		private final AcmeTableService
		intAcmeServices;
		private final AcmeAccountsStatusServices
		intAcmeAccountsStatusServices;
		private final AcmeRpcService
		intAcmeRpcService;
		private final AcmeCertificateIssuanceTableService
		intAcmeCertificateIssuanceTableService;
		private final CertificateIssuanceDisplayTableService
		intCertificateIssuanceDisplayTableService;
		private final CertificateIssuanceStateTableService
		intCertificateIssuanceStateTableService;
		private final CertificateIssuanceControlSearchDataService
		intCertificateIssuanceControlSearchDataService;
		private final AnynodefeRpcService
		intRpcService;
		private final AnynodefeWebService
		intWebService;
		private final BackendsRpcService
		intBackendsRpcService;
		private final ClientTracingRpcService
		intClientTracingRpcService;
		private final ConfigUploadConfigService
		intConfigUploadConfigService;
		private final ExperimentalConfigService
		intExperimentalConfigService;
		private final ExperimentalConfigRpcService
		intExperimentalConfigRpcService;
		private final LdapRpcService
		intLdapRpcService;
		private final LoginPolicyService
		intLoginPolicyService;
		private final LoginPolicyRpcService
		intLoginPolicyRpcService;
		private final MediaRecordingDownloadService
		intMediaRecordingDownloadService;
		private final MainPageConfigService
		intMainPageConfigService;
		private final MainPageConfigRpcService
		intMainPageConfigRpcService;
		private final PasswordChangeService
		intPasswordChangeService;
		private final PasswordChangeToDoTaskService
		intPasswordChangeToDoTaskService;
		private final PasswordPoliciesService
		intPasswordPoliciesService;
		private final PasswordPoliciesRpcService
		intPasswordPoliciesRpcService;
		private final PingRpcService
		intPingRpcService;
		private final PlannedMigrations
		intPlannedMigrationsService;
		private final AnynodeWebBackendIpcxRequestHandleService
		fixIpcxRequestHandleService;
		private final PlannedMigrationsRpcService
		intPlannedMigrationsRpcService;
		private final ProxyServerConfigurationService
		intProxyServerConfigurationService;
		private final ProxyServerRpcService
		intProxyServerService;
		private final HttpClientDomainProxyOptionsProvider
		intHttpClientDomainProxyOptionsProvider;
		private final MsTeamsSbaRpcService
		intSbaClientRpcService;
		private final SetInitialSuperUserPasswordToDoTaskService
		intSetInitialSuperUserPasswordToDoTaskService;
		private final SoundfileUploadConfigService
		intSoundfileUploadConfigService;
		private final SystemDebugStatisticsService
		intSystemDebugStatisticsService;
		private final SystemToDoTaskService
		intSystemToDoTaskService;
		private final UserDataRpcService
		intUserDataRpcService;
		private final UserManagementRpcService
		intUserManagementRpcService;
		private final WebServerSessionPolicyService
		intWebServerSessionPolicyService;
		private final WebServerSessionPolicyRpcService
		intWebServerSessionPolicyRpcService;

		private final CommonGetLocalAnynodeucmaAccessDataRequestHandler
		intCommonGetLocalAnynodeucmaAccessDataRequestHandler;
		private final CommonGetTelephonyStackPresetTableRequestHandler
		intCommonGetTelephonyStackPresetTableRequestHandler;
		private final CommonLogoutRequestHandler
		intCommonLogoutRequestHandler;

		private final FileCleanerCleanup
		intFileCleanerCleanup =
		    new FileCleanerCleanup();

		/**
		 * Added to the web server by initWebserver at the end of the constructor and removed by
		 * cleanupWebserver in onRelease before its own reference is dropped.
		 */
		private final SessionTimeoutSessionListener
		intSessionTimeoutSessionListener =
		    new SessionTimeoutSessionListener();

		/**
		 * Set when any registered service reports that its own options changed; TaskFunc answers
		 * by merging the options of all services into the provider.
		 */
		private final Alert
		intOptionsUpdatedAlert =
		    Alert.newInstance();

		/**
		 * Set only by TaskFunc, when the provider holds a value other than its last merge; it
		 * makes TaskFunc push that value into every service.
		 */
		private final Alert
		intOptionsSetAlert =
		    Alert.newInstance();

		// The value the task's last merge gave the options provider.
		private WebBackendOptions
		intMergedOptions;

		/**
		 * Not final because TaskFunc replaces it after each assertion; onRelease detaches
		 * whichever instance is current when it runs.
		 */
		private Signal
		intOptionsProviderSignal =
		    Signal.newInstance();

		/**
		 * Replaced by TaskFunc after each assertion, so add and remove in Imp always act on the
		 * instance current at the time of the call.
		 */
		private Signal
		extOptionsUpdatedSignal =
		    Signal.newInstance();

		/**
		 * Builds every service in dependency order. Each one receives the services it uses as
		 * constructor arguments, so moving a construction above one of its arguments fails on the
		 * blank final field. Each service gets a child trace anchor of isTrs.
		 */
		private Imp( WebBackendOptions options,
		             TcpPort portDefault,
		             PbDefaultable< String > webAppPath,
		             TraceAnchorFactory anchorFactory )
		{
			super( SORT );

			// Only options and anchorFactory are checked here; portDefault and webAppPath are
			// passed on to the services that use them.
			PbArguments.checkNotNull( options, "options" );
			PbArguments.checkNotNull( anchorFactory, "anchorFactory" );

			// The trace stream is configured and anchored first, because every service below takes
			// isTrs.parentAnchorFactory().
			isTrs.setConfiguration(
			    options.store( PbStoreOptions.TRACING_INSTANCE ) );
			anchorFactory.createAndComplete( isTrs );

			// The provider starts with the whole options object, and the services below take their
			// sections from the same object, so provider and services start out in agreement.
			fixWebBackendOptionsProvider =
			    WebBackendOptionsProvider.newInstance( options,
			                                           isTrs.
			                                           parentAnchorFactory() );

			// One options object, with reconnect on access-data change turned off, is shared by
			// all three local session-establisher suppliers. The suppliers are also handed to
			// BackendsService.
			final XzwoSystemSessionEstablisherOptions
			    localSessionEstablisherOptions =
			        XzwoSystemSessionEstablisherOptions.Builder
			            .newInstance()
			            .setReconnectOnAccessDataChange( false )
			            .build();

			// Each establisher gets a supplier of its own even though all three suppliers wrap the
			// same options object.
			fixLocalAnynodeSessionEstablisherOptionsSupplier =
			    XzwoSystemSessionEstablisherOptionsSupplierImpl.newInstance(
			        localSessionEstablisherOptions );

			fixLocalAnynodeSessionEstablisher =
			    AnynodeSessionEstablisher.newInstance(
			        fixLocalAnynodeSessionEstablisherOptionsSupplier,
			        isTrs.parentAnchorFactory() );

			fixLocalAnynodeadSessionEstablisherOptionsSupplier =
			    XzwoSystemSessionEstablisherOptionsSupplierImpl.newInstance(
			        localSessionEstablisherOptions );

			fixLocalAnynodeadSessionEstablisher =
			    AnynodeadSessionEstablisher.newInstance(
			        fixLocalAnynodeadSessionEstablisherOptionsSupplier,
			        isTrs.parentAnchorFactory() );

			fixLocalAnynodemonSessionEstablisherOptionsSupplier =
			    XzwoSystemSessionEstablisherOptionsSupplierImpl.newInstance(
			        localSessionEstablisherOptions );

			fixLocalAnynodemonSessionEstablisher =
			    AnynodemonSessionEstablisher.newInstance(
			        fixLocalAnynodemonSessionEstablisherOptionsSupplier,
			        isTrs.parentAnchorFactory() );

			// The sections read from options here are only initial values; later changes reach
			// these services through setOptions or through the task's push.
			intAnynodefeTracingService =
			    AnynodefeTracingService.newInstance( options.getTrace(),
			                                         isTrs.
			                                         parentAnchorFactory() );
			intAnynodefeTraceDownloadDataAvailableService =
			    AnynodefeTraceDownloadDataAvailableService
			        .newInstance( isTrs.parentAnchorFactory() );

			intConfigUploadConfigService =
			    ConfigUploadConfigService.newInstance(
			        options.getConfigUpload(),
			        isTrs.parentAnchorFactory() );

			intExperimentalConfigService =
			    ExperimentalConfigService.newInstance(
			        options.getExperimental(),
			        isTrs.parentAnchorFactory() );

			intProxyServerConfigurationService =
			    ProxyServerConfigurationService.newInstance(
			        options.getProxyServer(),
			        isTrs.parentAnchorFactory() );

			// Reads its settings from the proxy configuration service built just above. The same
			// provider is handed to AcmeTableService, UserManagement and AcmeRpcService.
			intHttpClientDomainProxyOptionsProvider =
			    WebBackendHttpClientDomainProxyOptionsProviderImpl
			        .newInstance( intProxyServerConfigurationService,
			                      isTrs.parentAnchorFactory() );

			intMainPageConfigService =
			    MainPageConfigService.newInstance( options.getMainPage(),
			                                       isTrs.
			                                       parentAnchorFactory() );

			intPasswordPoliciesService =
			    PasswordPoliciesService.newInstance(
			        options.getPasswordPolicies(),
			        isTrs.parentAnchorFactory() );

			intLoginPolicyService = LoginPolicyService.newInstance(
			    options.getLoginPolicy(),
			    isTrs.parentAnchorFactory() );

			// The challenge-preparation factory is created before the web server exists. It is
			// given the server as its request-queue registrar after intWebServer has been built.
			intAcmeChallengePreparationFactory =
			    AcmeChallengePreparationFactoryImpl.newInstance();

			// The provider and the log guard are only needed while AcmeTableService is being
			// built. Both are released in finally blocks even when construction throws, and
			// AcmeTableService keeps its own references if it needs them.
			AcmeTableProvider optionsProvider =
			    fixWebBackendOptionsProvider.newAcmeServiceProvider();

			try
			{
				// With false, a failure to write to the event log does not abort the ACME
				// operation.
				boolean abortOnError = false;

				AcmeServiceEventLogLogGuard
				    logGuard =
				    AcmeServiceEventLogLogGuard
				        .newInstance(
				            fixLocalAnynodemonSessionEstablisher,
				            abortOnError,
				            isTrs.parentAnchorFactory() );

				try
				{
					intAcmeServices =
					    AcmeTableService.newInstance(
					        intAcmeChallengePreparationFactory,
					        optionsProvider,
					        intHttpClientDomainProxyOptionsProvider,
					        logGuard,
					        isTrs.parentAnchorFactory() );
				}
				finally
				{
					References.cleanup( logGuard );
				}
			}
			finally
			{
				References.cleanup( optionsProvider );
			}

			// The issuance table is the base for the display, state and search-data services just
			// below, and is also passed to the web server factory, BackendsService and the
			// MsTeamsSba basic config service.
			intAcmeCertificateIssuanceTableService =
			    AcmeCertificateIssuanceTableService.newInstance(
			        intAcmeServices,
			        isTrs.parentAnchorFactory() );

			intCertificateIssuanceDisplayTableService =
			    CertificateIssuanceDisplayTableService.newInstance(
			        intAcmeCertificateIssuanceTableService,
			        isTrs.parentAnchorFactory() );

			intCertificateIssuanceStateTableService =
			    CertificateIssuanceStateTableService.newInstance(
			        intAcmeCertificateIssuanceTableService,
			        isTrs.parentAnchorFactory() );

			intCertificateIssuanceControlSearchDataService =
			    CertificateIssuanceControlSearchDataService.newInstance(
			        intAcmeCertificateIssuanceTableService,
			        isTrs.parentAnchorFactory() );

			// The web server needs the ACME issuance table, so the whole ACME chain has to be
			// built before it.
			// The program's web server is the standard one (WebServerStdServer) on which the IPCX
			// REST and WebSocket servers register, with their session plugins and one-time tokens.
			// It is made before the web services, whose paths replace the same IPCX ones.
			final WebServerOptions webServerOptions = options.getWebServer()
			    .extractWebServerOptions( webAppPath );
			// Copied into final locals because the anonymous factory below captures them; the
			// factory's newInstance is called from WebServerStdServer, not from this constructor.
			final AcmeCertificateIssuanceTableService issuanceTableService =
			    intAcmeCertificateIssuanceTableService;
			final TraceAnchorFactory webServerAnchorFactory = isTrs.parentAnchorFactory();
			// Installed on the line before WebServerStdServer.instance is read, so the factory is
			// in place when that instance is requested.
			WebServerStdServerDefaultFactory.setInstance( new WebServerStdServerDefaultFactory()
			{
				@Override
				public WebServer newInstance()
				{
					// The three nested calls obtain an empty context map, the one-time token
					// service and the session plugin factories, in that order, and pass all three
					// to WebServer.newInstance with the captured options, table and anchor
					// factory.
					return References.constructAndReturn( PbRcContextMap::newEmptyInstance, contextDb ->
					    References.constructAndReturn( this::getOneTimeTokenService, tokens ->
					        References.constructAndReturn( this::getSessionPluginFactories, plugins ->
					            WebServer.newInstance( contextDb, issuanceTableService, tokens,
					                                   webServerOptions, plugins,
					                                   webServerAnchorFactory ) ) ) );
				}
			} );
			// getAndRetain gives Imp a reference of its own, which the cleanup of intWebServer in
			// onRelease balances.
			intWebServer = WebServerStdServer.instance.getAndRetain();
			// The returned value is not kept; the call is made at this point, once the web server
			// exists, so that the IPCX endpoint server is set up on it.
			IpcxStdEndpointServer.instance.get();

			// Needs the web server and both policy services, so it follows them; almost every RPC
			// and logging service below takes it as an argument.
			intUserManagement = UserManagement.newInstance( intWebServer,
			                                                intHttpClientDomainProxyOptionsProvider,
			                                                intPasswordPoliciesService,
			                                                intLoginPolicyService,
			                                                options.getUserManagement(),
			                                                isTrs.
			                                                parentAnchorFactory() );

			intWebServerConnectorStateTableService =
			    WebServerConnectorStateTableService.newInstance( intWebServer,
			                                                     isTrs
			                                                         .parentAnchorFactory() );

			intAcmeChallengePreparationFactory.setRequestQueueRegistrar(
			    intWebServer );

			intWebServerSessionPolicyService =
			    WebServerSessionPolicyService.newInstance(
			        options.getWebServer()
			            .getSessionPolicy(),
			        isTrs.parentAnchorFactory() );

			// Custom RPC server options from the experimental section are used when present;
			// otherwise the defaults apply.
			intRpcServer =
			    RpcServer.newInstance( intWebServer,
			                           options
			                               .getExperimental()
			                               .getCustomRpcServerOptions()
			                               .orElse( RpcServerOptions
			                                            .getDefaultInstance() ),
			                           isTrs.parentAnchorFactory() );

			intCommunityUrlService =
			    CommunityUrlService.newInstance( options.getCommunity(),
			                                     isTrs.parentAnchorFactory() );

			BackendsPreferences backendsOptions =
			    BackendsPreferences.Builder.newInstance()
			        .setLocalBackend( options.getLocalBackend() )
			        .setBackends( options.getBackends() )
			        .build();

			intLocalBackendIpcAccessDataService =
			    LocalBackendIpcAccessDataService.newInstance(
			        isTrs.parentAnchorFactory() );

			// Created before the backends service, which hands it to every backend.
			intCachingService =
			    ResourceFileCachingService.newInstance(
			        isTrs.parentAnchorFactory() );

			// Receives the RPC server, the caching service and all six local session establishers
			// and suppliers. Its localBackend() later supplies the anynodemon backend, the
			// anynodead establisher and the config service used by services further down.
			intBackendsService =
			    BackendsService
			        .newInstance( backendsOptions,
			                      intRpcServer,
			                      intCommunityUrlService,
			                      intUserManagement,
			                      intLocalBackendIpcAccessDataService,
			                      intExperimentalConfigService,
			                      intProxyServerConfigurationService,
			                      intAcmeCertificateIssuanceTableService,
			                      intCachingService,
			                      intConfigUploadConfigService,
			                      fixLocalAnynodeSessionEstablisherOptionsSupplier,
			                      fixLocalAnynodeSessionEstablisher,
			                      fixLocalAnynodeadSessionEstablisherOptionsSupplier,
			                      fixLocalAnynodeadSessionEstablisher,
			                      fixLocalAnynodemonSessionEstablisherOptionsSupplier,
			                      fixLocalAnynodemonSessionEstablisher,
			                      isTrs.parentAnchorFactory() );

			intBackendUiService =
			    BackendsUiService.newInstance( intBackendsService,
			                                   isTrs.parentAnchorFactory() );

			// Holds the WebApplicationServer under the field name intWebServerService. It takes
			// the web server section of the options, and TaskFunc reads its options back into that
			// section.
			intWebServerService =
			    WebApplicationServer.newInstance( options.getWebServer(),
			                                      portDefault,
			                                      webAppPath,
			                                      intWebServer,
			                                      intRpcServer,
			                                      intUserManagement,
			                                      intPasswordPoliciesService,
			                                      intLoginPolicyService,
			                                      intMainPageConfigService,
			                                      intBackendsService,
			                                      intWebServerSessionPolicyService,
			                                      isTrs.parentAnchorFactory() );

			// Many services below take parts of intBackendsService.localBackend(), so
			// BackendsService has to exist before all of them.
			intWebApplicationServerWebService =
			    WebApplicationServerWebService
			        .newInstance( intWebServer,
			                      intExperimentalConfigService,
			                      intBackendsService.localBackend(),
			                      isTrs.parentAnchorFactory() );

			intWebServerSessionDataService =
			    WebServerSessionDataService.newInstance(
			        intWebServer,
			        isTrs.parentAnchorFactory() );

			// Unlike the services around it, it is built without a trace anchor factory.
			intSoundfileUploadConfigService =
			    SoundfileUploadConfigService.newInstance(
			        options.getSoundfileUploadConfig() );

			intFileUploadRegistrationsService =
			    FileUploadRegistrationsService.newInstance(
			        intWebServer,
			        isTrs.parentAnchorFactory() );

			intFileDownloadRegistrationsService =
			    FileDownloadRegistrationsService.newInstance(
			        intWebServer,
			        isTrs.parentAnchorFactory() );

			// The six event loggers from here on are each given UserManagement and the local
			// backend's anynodemon backend; onRelease cleans them up together, right after the
			// file registration services.
			intWebServerConnectorsUpdatedLogger =
			    WebServerConnectorsUpdatedLogger.newInstance(
			        intWebServer,
			        intUserManagement,
			        intBackendsService.localBackend().anynodemonBackend(),
			        isTrs.parentAnchorFactory() );

			intWebServerAuthenticationUpdatedLogger =
			    WebServerAuthenticationUpdatedLogger.newInstance(
			        intWebServerService,
			        intUserManagement,
			        intBackendsService.localBackend().anynodemonBackend(),
			        isTrs.parentAnchorFactory() );

			intLocalUserLoginEventLogger =
			    UserLoginEventLogger.newInstance(
			        intUserManagement,
			        intBackendsService.localBackend().anynodemonBackend(),
			        isTrs.parentAnchorFactory() );

			intUserLogoutLogger =
			    UserLogoutLogger.newInstance(
			        intWebServer,
			        intUserManagement,
			        intBackendsService.localBackend().anynodemonBackend(),
			        isTrs.parentAnchorFactory() );

			intCustomUsersUpdatedLogger =
			    CustomUsersUpdatedLogger.newInstance(
			        intUserManagement,
			        intBackendsService.localBackend().anynodemonBackend(),
			        isTrs.parentAnchorFactory() );

			intCustomUsersLocalPasswordUpdatedLogger =
			    LocalPasswordChangedLogger.newInstance(
			        intUserManagement,
			        intBackendsService.localBackend().anynodemonBackend(),
			        isTrs.parentAnchorFactory() );

			// Certificate downloads go through the download registration service built above, so
			// that service must be constructed before this one.
			intCertificatesRpcService =
			    CertificatesRpcService.newInstance(
			        intRpcServer,
			        intUserManagement,
			        intFileDownloadRegistrationsService
			            .certificateDownload(),
			        isTrs.parentAnchorFactory() );

			intCertEnrollmentRpcService =
			    CertEnrollmentRpcService.newInstance(
			        intRpcServer,
			        intUserManagement,
			        isTrs.parentAnchorFactory() );

			intNetworkRpcService =
			    NetworkRpcService.newInstance( intRpcServer,
			                                   intUserManagement,
			                                   isTrs.parentAnchorFactory() );

			fixBackendSupplier =
			    BackendSupplier.newInstance( intBackendsService,
			                                 isTrs.parentAnchorFactory() );

			// Both trust-store establishers reach the certificate store through the local
			// backend's anynodead session establisher; they differ only in the store location,
			// personal here and trusted in the next one.
			fixLocalMachinePersonalTrustStoreSessionEstablisher =
			    WinTrustStoreSessionEstablisher.newInstance(
			        AnaAdminCertificateStoreUser.LOCAL_MACHINE,
			        AnaAdminCertificateStoreLocation.PERSONAL,
			        intBackendsService.
			        localBackend().
			        anynodeadSessionEstablisher(),
			        isTrs.parentAnchorFactory() );

			fixLocalMachineTrustedTrustStoreSessionEstablisher =
			    WinTrustStoreSessionEstablisher.newInstance(
			        AnaAdminCertificateStoreUser.LOCAL_MACHINE,
			        AnaAdminCertificateStoreLocation.TRUSTED,
			        intBackendsService.
			        localBackend().
			        anynodeadSessionEstablisher(),
			        isTrs.parentAnchorFactory() );

			// A dedicated HTTP client domain with default options, shared by all MsTeamsSba
			// services. It does not take the proxy options provider.
			fixMsTeamsSbaHttpDomain =
			    HttpClientDomain.newInstance(
			        HttpClientDomainOptions.getDefaultInstance(),
			        isTrs.parentAnchorFactory() );

			// Built first of the MsTeamsSba services because the users, basic, secure-and-general
			// and status services all take it.
			fixMsTeamsSbaDiagnosticsService =
			    MsTeamsSbaDiagnosticsService.newInstance(
			        fixMsTeamsSbaHttpDomain,
			        intExperimentalConfigService,
			        options.getMsTeamsSbaDiagnostics(),
			        isTrs.parentAnchorFactory() );

			fixMsTeamsSbaUsersService =
			    MsTeamsSbaUsersService.newInstance(
			        fixMsTeamsSbaHttpDomain,
			        fixMsTeamsSbaDiagnosticsService,
			        options.getMsTeamsSbaUsers(),
			        isTrs.parentAnchorFactory() );

			fixMsTeamsSbaBasicConfigService =
			    MsTeamsSbaBasicConfigService.newInstance(
			        fixMsTeamsSbaHttpDomain,
			        intExperimentalConfigService,
			        fixLocalMachinePersonalTrustStoreSessionEstablisher,
			        fixLocalMachineTrustedTrustStoreSessionEstablisher,
			        fixMsTeamsSbaDiagnosticsService,
			        intBackendsService.
			        localBackend().
			        anynodeConfigService(),
			        intAcmeCertificateIssuanceTableService,
			        options.getMsTeamsSbaBasic(),
			        isTrs.parentAnchorFactory() );

			fixMsTeamsSbaSecureAndGeneralConfigService =
			    MsTeamsSbaSecureAndGeneralConfigService.newInstance(
			        intExperimentalConfigService,
			        fixMsTeamsSbaBasicConfigService,
			        fixMsTeamsSbaDiagnosticsService,
			        options.getMsTeamsSbaSecureAndGeneral(),
			        isTrs.parentAnchorFactory() );

			// Built from the other four MsTeamsSba services; it is later passed to
			// AnynodefeRpcService and MsTeamsSbaRpcService.
			fixMsTeamsSbaStatusService =
			    MsTeamsSbaStatusService.newInstance(
			        fixMsTeamsSbaDiagnosticsService,
			        fixMsTeamsSbaUsersService,
			        fixMsTeamsSbaBasicConfigService,
			        fixMsTeamsSbaSecureAndGeneralConfigService,
			        isTrs.parentAnchorFactory() );

			// Takes intAcmeServices, built long before; AcmeRpcService below takes both of them.
			intAcmeAccountsStatusServices =
			    AcmeAccountsStatusServices.newInstance(
			        intAcmeServices,
			        isTrs.parentAnchorFactory() );

			intAcmeRpcService =
			    AcmeRpcService.newInstance(
			        intAcmeServices,
			        intAcmeChallengePreparationFactory,
			        intAcmeAccountsStatusServices,
			        intRpcServer,
			        intUserManagement,
			        intHttpClientDomainProxyOptionsProvider,
			        isTrs.parentAnchorFactory() );

			intPasswordChangeToDoTaskService =
			    PasswordChangeToDoTaskService.newInstance(
			        intPasswordPoliciesService,
			        intUserManagement,
			        intWebServerService,
			        isTrs.parentAnchorFactory() );

			// Takes its own options section and the whole BackendsService; its options are merged
			// and pushed by the task like the other sections.
			intPlannedMigrationsService =
			    PlannedMigrations.newInstance(
			        options.getPlannedMigrations(),
			        intBackendsService,
			        isTrs.parentAnchorFactory() );

			// Handles the IPCX requests that change the web backend itself: users, web server
			// connectors, hot standby, tracing and backups.
			fixIpcxRequestHandleService =
			    AnynodeWebBackendIpcxRequestHandleService.newInstance(
			        intBackendsService,
			        intUserManagement,
			        intAnynodefeTracingService,
			        fixWebBackendOptionsProvider,
			        isTrs.parentAnchorFactory() );

			intPlannedMigrationsRpcService =
			    PlannedMigrationsRpcService.newInstance(
			        intRpcServer,
			        intUserManagement,
			        intPlannedMigrationsService,
			        isTrs.parentAnchorFactory() );

			// Built from the UserManagement super user and the web application server;
			// SystemToDoTaskService below combines it with PlannedMigrations.
			intSetInitialSuperUserPasswordToDoTaskService =
			    SetInitialSuperUserPasswordToDoTaskService.newInstance(
			        intUserManagement.superUser(),
			        intWebServerService,
			        isTrs.parentAnchorFactory() );

			intSystemToDoTaskService =
			    SystemToDoTaskService.newInstance(
			        intPlannedMigrationsService,
			        intSetInitialSuperUserPasswordToDoTaskService,
			        isTrs.parentAnchorFactory() );

			// Takes most of the services built so far, which is why it comes this late; a service
			// added to its argument list has to be constructed above this point.
			intRpcService =
			    AnynodefeRpcService
			        .newInstance( fixWebBackendOptionsProvider,
			                      intWebServer,
			                      intWebServerService,
			                      intRpcServer,
			                      intUserManagement,
			                      intAnynodefeTracingService,
			                      intAnynodefeTraceDownloadDataAvailableService,
			                      intCachingService,
			                      intConfigUploadConfigService,
			                      intExperimentalConfigService,
			                      intMainPageConfigService,
			                      fixMsTeamsSbaStatusService,
			                      intPasswordPoliciesService,
			                      intLoginPolicyService,
			                      intBackendsService,
			                      intBackendUiService,
			                      intWebServerSessionPolicyService,
			                      intWebServerSessionDataService,
			                      intFileUploadRegistrationsService,
			                      intFileDownloadRegistrationsService,
			                      intSoundfileUploadConfigService,
			                      intAcmeServices,
			                      intAcmeCertificateIssuanceTableService,
			                      intCertificateIssuanceDisplayTableService,
			                      intCertificateIssuanceStateTableService,
			                      intCertificateIssuanceControlSearchDataService,
			                      intWebServerConnectorStateTableService,
			                      intPasswordChangeToDoTaskService,
			                      intSystemToDoTaskService,
			                      isTrs.parentAnchorFactory() );

			intWebService =
			    AnynodefeWebService.newInstance( intWebServer,
			                                     intWebServerService,
			                                     intUserManagement,
			                                     intWebServerSessionDataService,
			                                     intBackendsService,
			                                     intCertificateIssuanceStateTableService,
			                                     intConfigUploadConfigService,
			                                     intAnynodefeTracingService,
			                                     intPasswordPoliciesService,
			                                     fixMsTeamsSbaBasicConfigService,
			                                     fixMsTeamsSbaSecureAndGeneralConfigService,
			                                     fixMsTeamsSbaDiagnosticsService,
			                                     fixMsTeamsSbaUsersService,
			                                     isTrs.parentAnchorFactory() );

			intBackendsRpcService =
			    BackendsRpcService.newInstance( intRpcServer,
			                                    intUserManagement,
			                                    intBackendsService,
			                                    isTrs.parentAnchorFactory() );

			intClientTracingRpcService =
			    ClientTracingRpcService.newInstance( intRpcServer,
			                                         intUserManagement,
			                                         isTrs.parentAnchorFactory() );

			intExperimentalConfigRpcService =
			    ExperimentalConfigRpcService.newInstance( intExperimentalConfigService,
			                                              intRpcServer,
			                                              intUserManagement,
			                                              isTrs.parentAnchorFactory() );

			intMainPageConfigRpcService =
			    MainPageConfigRpcService.newInstance( intMainPageConfigService,
			                                          intRpcServer,
			                                          intUserManagement,
			                                          isTrs.parentAnchorFactory() );

			intLdapRpcService =
			    LdapRpcService.newInstance( intRpcServer,
			                                intUserManagement,
			                                isTrs.parentAnchorFactory() );

			intLoginPolicyRpcService =
			    LoginPolicyRpcService.newInstance( intLoginPolicyService,
			                                       intRpcServer,
			                                       intUserManagement,
			                                       isTrs.parentAnchorFactory() );

			intWebServerSessionPolicyRpcService =
			    WebServerSessionPolicyRpcService.newInstance( intWebServerSessionPolicyService,
			                                                  intRpcServer,
			                                                  intUserManagement,
			                                                  isTrs.parentAnchorFactory() );

			intMediaRecordingDownloadService =
			    MediaRecordingDownloadService
			        .newInstance( intWebServer,
			                      intUserManagement,
			                      intBackendsService,
			                      isTrs.parentAnchorFactory() );

			intPasswordChangeService =
			    PasswordChangeService.newInstance( intRpcServer,
			                                       intUserManagement,
			                                       isTrs.parentAnchorFactory() );

			intPasswordPoliciesRpcService =
			    PasswordPoliciesRpcService.newInstance( intPasswordPoliciesService,
			                                            intRpcServer,
			                                            intUserManagement,
			                                            isTrs.parentAnchorFactory() );

			intPingRpcService =
			    PingRpcService.newInstance( intRpcServer,
			                                intUserManagement,
			                                isTrs.parentAnchorFactory() );

			intProxyServerService =
			    ProxyServerRpcService.newInstance( intRpcServer,
			                                       intUserManagement,
			                                       intCommunityUrlService,
			                                       intProxyServerConfigurationService,
			                                       isTrs.parentAnchorFactory() );

			intSystemDebugStatisticsService =
			    SystemDebugStatisticsService.newInstance( isTrs.parentAnchorFactory() );

			intUserDataRpcService =
			    UserDataRpcService.newInstance( intRpcServer,
			                                    intUserManagement,
			                                    intWebServerSessionPolicyService,
			                                    isTrs.parentAnchorFactory() );

			intUserManagementRpcService =
			    UserManagementRpcService.newInstance( intPasswordPoliciesService,
			                                          intLoginPolicyService,
			                                          intWebServerSessionPolicyService,
			                                          intRpcServer,
			                                          intUserManagement,
			                                          isTrs.parentAnchorFactory() );

			intSbaClientRpcService =
			    MsTeamsSbaRpcService.newInstance( intRpcServer,
			                                      intUserManagement,
			                                      intBackendsService.
			                                      localBackend().
			                                      anynodeConfigService(),
			                                      fixMsTeamsSbaDiagnosticsService,
			                                      fixMsTeamsSbaUsersService,
			                                      fixMsTeamsSbaBasicConfigService,
			                                      fixMsTeamsSbaSecureAndGeneralConfigService,
			                                      fixMsTeamsSbaStatusService,
			                                      isTrs.parentAnchorFactory() );

			// The three common handlers are built here but become reachable only when
			// initRpcServer adds them to the RPC server.
			intCommonGetLocalAnynodeucmaAccessDataRequestHandler =
			    CommonGetLocalAnynodeucmaAccessDataRequestHandler.newInstance( intUserManagement );

			intCommonGetTelephonyStackPresetTableRequestHandler =
			    CommonGetTelephonyStackPresetTableRequestHandler.newInstance( intUserManagement );

			intCommonLogoutRequestHandler =
			    CommonLogoutRequestHandler.newInstance( intUserManagement,
			                                            intBackendsService.
			                                            localBackend() );

			// Adds the session listener and the common RPC handlers last, so that every handler's
			// dependencies exist before requests can reach them.
			initWebserver( intWebServer );
			initRpcServer( intRpcServer );
		}

		/**
		 * The argument is checked before the monitor is taken, so a null factory fails without
		 * touching isTrs.
		 */
		public void completeAnchor( TraceAnchorFactory anchorFactory )
		{
			PbArguments.checkNotNull( anchorFactory, "anchorFactory" );

			synchronized ( isMonitor )
			{
				checkReleased();

				anchorFactory.createAndComplete( isTrs );
			}
		}

		public WebBackendOptions getOptions()
		{
			final WebBackendOptions value;

			synchronized ( isMonitor )
			{
				checkReleased();

				// Read under the same monitor that setOptions and TaskFunc hold while writing the
				// provider, so a read never happens partway through one of their updates.
				value = fixWebBackendOptionsProvider.getValue();
			}

			return value;
		}

		/**
		 * Stores the whole options object in the provider and then hands each section to its
		 * service at once, under the monitor. The provider's value-updated signal still wakes the
		 * task later, which pushes the same value out again with SystemOriginator. Only the user
		 * management change made here carries the caller's originator.
		 */
		public void setOptions( WebBackendOptions options,
		                        Originator originator )
		{
			PbArguments.checkNotNull( options, "options" );

			// TaskFunc takes this same monitor, so a setOptions call and a task run never overlap;
			// the task reacts to this change on a later run.
			synchronized ( isMonitor )
			{
				checkReleased();

				// The new value replaces the old one completely; oldOptions is ignored.
				fixWebBackendOptionsProvider.setValue(
				    oldOptions -> options );

				// Backend options are kept as two separate fields in WebBackendOptions but as one
				// BackendsPreferences in BackendsService, so they are combined here. The same
				// combining is done in the constructor and in the task.
				BackendsPreferences backendsOptions =
				    BackendsPreferences.Builder.newInstance()
				        .setLocalBackend( options.getLocalBackend() )
				        .setBackends( options.getBackends() )
				        .build();

				intAnynodefeTracingService.setOptions( options.getTrace() );
				intCommunityUrlService.setOptions( options.getCommunity() );
				intBackendsService.setOptions( backendsOptions );
				intUserManagement.setOptions( options.getUserManagement(),
				                              originator );
				intWebServerService.setOptions( options.getWebServer() );
				intPasswordPoliciesService.setOptions( options.getPasswordPolicies() );
				intLoginPolicyService.setOptions( options.getLoginPolicy() );
				intProxyServerConfigurationService.setOptions( options.getProxyServer() );
				intConfigUploadConfigService.setOptions( options.getConfigUpload() );
				intExperimentalConfigService.setOptions( options.getExperimental() );
				intMainPageConfigService.setOptions( options.getMainPage() );
				fixMsTeamsSbaDiagnosticsService.setOptions( options.getMsTeamsSbaDiagnostics() );
				fixMsTeamsSbaUsersService.setOptions( options.getMsTeamsSbaUsers() );
				fixMsTeamsSbaBasicConfigService.setOptions( options.getMsTeamsSbaBasic() );
				fixMsTeamsSbaSecureAndGeneralConfigService.setOptions( options.getMsTeamsSbaSecureAndGeneral() );
				intPlannedMigrationsService.setOptions( options.getPlannedMigrations() );
				intSoundfileUploadConfigService.setOptions( options.getSoundfileUploadConfig() );
			}
		}

		public void addOptionsUpdatedSignalable( Signalable signalable )
		{
			synchronized ( isMonitor )
			{
				checkReleased();

				extOptionsUpdatedSignal.addSignalable( signalable );
			}
		}

		public void removeOptionsUpdatedSignalable( Signalable signalable )
		{
			synchronized ( isMonitor )
			{
				checkReleased();

				extOptionsUpdatedSignal.removeSignalable( signalable );
			}
		}

		/**
		 * Halts the task at most once; the assert fails if it is already halted.
		 * WebBackend.onRelease calls this before releasing Imp, so the task is stopped before the
		 * services it touches are cleaned up.
		 */
		public void halt()
		{
			synchronized ( isMonitor )
			{
				checkReleased();

				PbAsserts.assertFalse( isTask.isHalted(), "isTask.isHalted()" );

				isTask.halt();

				isTrs.append( getClass(),
				              "halt",
				              "Halt." );
			}
		}

		/**
		 * Unhooks the signals first, so that no task wake-up or options alert reaches services
		 * that are partly released. Then the web server's session listener and the RPC functions
		 * are removed while the server objects still exist, and only after that are the references
		 * released. isTrs is released last so that the trace stays usable throughout.
		 */
		@Override
		protected void onRelease()
		{
			// isMonitor is held throughout, and TaskFunc takes the same lock, so a task run that
			// is already in progress finishes before any cleanup begins.
			synchronized ( isMonitor )
			{
				isTrs.append( getClass(),
				              "onRelease",
				              "Release" );

				// Acts on whichever provider signal TaskFunc created last, since the field is
				// replaced after each assertion.
				intOptionsProviderSignal.removeSignalable(
				    isTask.asSignalable() );

				fixWebBackendOptionsProvider.removeValueUpdatedSignalable(
				    intOptionsProviderSignal.asSignalable() );

				// Must come before the services are cleaned up, since it calls each of them.
				removeOptionsUpdatedAlert();

				// The listener and the handlers were added in the constructor by initWebserver and
				// initRpcServer. They are removed before References.cleanup releases intWebServer
				// and intRpcServer.
				cleanupWebserver( intWebServer );
				cleanupRpcServer( intRpcServer );

				// Released before the services it uses.
				References.cleanup( fixIpcxRequestHandleService );

				// The provider is cleaned up before the services; the task that writes it was
				// halted by WebBackend.onRelease before this release ran.
				References.cleanup( fixWebBackendOptionsProvider );

				References.cleanup( fixLocalAnynodeSessionEstablisherOptionsSupplier );
				References.cleanup( fixLocalAnynodeadSessionEstablisherOptionsSupplier );
				References.cleanup( fixLocalAnynodemonSessionEstablisherOptionsSupplier );

				References.cleanup( fixLocalAnynodeSessionEstablisher );
				References.cleanup( fixLocalAnynodeadSessionEstablisher );
				References.cleanup( fixLocalAnynodemonSessionEstablisher );

				References.cleanup( intAnynodefeTracingService );
				References.cleanup( intAnynodefeTraceDownloadDataAvailableService );

				References.cleanup( intFileUploadRegistrationsService );
				References.cleanup( intFileDownloadRegistrationsService );

				References.cleanup( intWebServerConnectorsUpdatedLogger );
				References.cleanup( intWebServerAuthenticationUpdatedLogger );
				References.cleanup( intLocalUserLoginEventLogger );
				References.cleanup( intUserLogoutLogger );
				References.cleanup( intCustomUsersUpdatedLogger );
				References.cleanup( intCustomUsersLocalPasswordUpdatedLogger );

				// Each cleanup drops the reference Imp took when the field was created or
				// retained. By this point cleanupWebserver and cleanupRpcServer have already
				// removed Imp's listener and common handlers from these two servers.
				References.cleanup( intWebServer );
				References.cleanup( intWebServerConnectorStateTableService );
				References.cleanup( intRpcServer );
				References.cleanup( intCommunityUrlService );
				References.cleanup( intWebServerService );
				References.cleanup( intWebApplicationServerWebService );
				References.cleanup( intLocalBackendIpcAccessDataService );
				References.cleanup( intBackendsService );
				References.cleanup( intBackendUiService );
				References.cleanup( intWebServerSessionDataService );

				References.cleanup( intCertificatesRpcService );
				References.cleanup( intCertEnrollmentRpcService );
				References.cleanup( intNetworkRpcService );
				References.cleanup( intUserManagement );
				References.cleanup( fixBackendSupplier );
				References.cleanup( intCachingService );
				References.cleanup(
					fixLocalMachinePersonalTrustStoreSessionEstablisher );
				References.cleanup(
					fixLocalMachineTrustedTrustStoreSessionEstablisher );
				References.cleanup( fixMsTeamsSbaHttpDomain );
				References.cleanup( fixMsTeamsSbaDiagnosticsService );
				References.cleanup( fixMsTeamsSbaUsersService );
				References.cleanup( fixMsTeamsSbaBasicConfigService );
				References.cleanup( fixMsTeamsSbaSecureAndGeneralConfigService );
				References.cleanup( fixMsTeamsSbaStatusService );
				References.cleanup( intAcmeChallengePreparationFactory );
				References.cleanup( intAcmeServices );
				References.cleanup( intAcmeCertificateIssuanceTableService );
				References.cleanup( intCertificateIssuanceDisplayTableService );
				References.cleanup( intCertificateIssuanceStateTableService );
				References.cleanup( intCertificateIssuanceControlSearchDataService );
				References.cleanup( intAcmeAccountsStatusServices );
				References.cleanup( intAcmeRpcService );
				References.cleanup( intRpcService );
				References.cleanup( intWebService );
				References.cleanup( intBackendsRpcService );
				References.cleanup( intClientTracingRpcService );
				References.cleanup( intConfigUploadConfigService );
				References.cleanup( intExperimentalConfigService );
				References.cleanup( intExperimentalConfigRpcService );
				References.cleanup( intMainPageConfigService );
				References.cleanup( intMainPageConfigRpcService );
				References.cleanup( intLdapRpcService );
				References.cleanup( intLoginPolicyService );
				References.cleanup( intLoginPolicyRpcService );
				References.cleanup( intMediaRecordingDownloadService );
				References.cleanup( intPasswordChangeService );
				References.cleanup( intPasswordChangeToDoTaskService );
				References.cleanup( intPasswordPoliciesService );
				References.cleanup( intPasswordPoliciesRpcService );
				References.cleanup( intPingRpcService );
				References.cleanup( intPlannedMigrationsService );
				References.cleanup( intPlannedMigrationsRpcService );
				References.cleanup( intProxyServerConfigurationService );
				References.cleanup( intProxyServerService );
				References.cleanup( intHttpClientDomainProxyOptionsProvider );
				References.cleanup( intSbaClientRpcService );
				References.cleanup( intSetInitialSuperUserPasswordToDoTaskService );
				References.cleanup( intSoundfileUploadConfigService );
				References.cleanup( intSystemDebugStatisticsService );
				References.cleanup( intSystemToDoTaskService );
				References.cleanup( intUserDataRpcService );
				References.cleanup( intUserManagementRpcService );
				References.cleanup( intWebServerSessionPolicyRpcService );
				References.cleanup( intWebServerSessionPolicyService );

				References.cleanup( intCommonGetLocalAnynodeucmaAccessDataRequestHandler );
				References.cleanup( intCommonGetTelephonyStackPresetTableRequestHandler );
				References.cleanup( intCommonLogoutRequestHandler );

				// Cleaned up only after cleanupWebserver has removed it from the web server.
				References.cleanup( intSessionTimeoutSessionListener );

				References.cleanup( isTrs );
			}
		}

		/**
		 * Connects the wiring only after every field has been set in the Imp constructor. The
		 * provider signal wakes the task, both alerts alert the task, and every service's
		 * options-updated signal feeds intOptionsUpdatedAlert. onRelease undoes the provider and
		 * service registrations.
		 */
		private void start()
		{
			// The task runs TaskFunc with this Imp as its closure.
			isTask.setClosure( this );

			intOptionsProviderSignal.addSignalable(
			    isTask.asSignalable() );

			// The provider's value-updated notification reaches the task through
			// intOptionsProviderSignal, which lets TaskFunc test isAsserted to learn that the
			// value changed.
			fixWebBackendOptionsProvider.addValueUpdatedSignalable(
			    intOptionsProviderSignal.asSignalable() );

			// Both alerts notify the same task; TaskFunc tells the two causes apart by checking
			// each alert's isSet.
			intOptionsUpdatedAlert.addAlertable( isTask.asAlertable() );
			intOptionsSetAlert.addAlertable( isTask.asAlertable() );

			// Registers the alert with each service. The same set of services is used in
			// removeOptionsUpdatedAlert and in TaskFunc's merge; a service added to one of them
			// must be added to all three.
			addOptionsUpdatedAlert();
		}

		/**
		 * Called once from start and again by TaskFunc each time the alert has fired, because the
		 * alert is re-armed before the services' options are read.
		 */
		private void addOptionsUpdatedAlert()
		{
			intAnynodefeTracingService.addOptionsUpdatedSignalable(
			    intOptionsUpdatedAlert.asSignalable() );
			intCommunityUrlService.addOptionsUpdatedSignalable(
			    intOptionsUpdatedAlert.asSignalable() );
			intBackendsService.addOptionsUpdatedSignalable(
			    intOptionsUpdatedAlert.asSignalable() );
			intUserManagement.addOptionsUpdatedSignalable(
			    intOptionsUpdatedAlert.asSignalable() );
			intWebServerService.addOptionsUpdatedSignalable(
			    intOptionsUpdatedAlert.asSignalable() );
			intPasswordPoliciesService.addOptionsUpdatedSignalable(
			    intOptionsUpdatedAlert.asSignalable() );
			intWebServerSessionPolicyService.addOptionsUpdatedSignalable(
			    intOptionsUpdatedAlert.asSignalable() );
			intLoginPolicyService.addOptionsUpdatedSignalable(
			    intOptionsUpdatedAlert.asSignalable() );
			intProxyServerConfigurationService.addOptionsUpdatedSignalable(
			    intOptionsUpdatedAlert.asSignalable() );
			intConfigUploadConfigService.addOptionsUpdatedSignalable(
			    intOptionsUpdatedAlert.asSignalable() );
			intExperimentalConfigService.addOptionsUpdatedSignalable(
			    intOptionsUpdatedAlert.asSignalable() );
			intMainPageConfigService.addOptionsUpdatedSignalable(
			    intOptionsUpdatedAlert.asSignalable() );
			fixMsTeamsSbaDiagnosticsService.addOptionsUpdatedSignalable(
			    intOptionsUpdatedAlert.asSignalable() );
			fixMsTeamsSbaUsersService.addOptionsUpdatedSignalable(
			    intOptionsUpdatedAlert.asSignalable() );
			fixMsTeamsSbaBasicConfigService.addOptionsUpdatedSignalable(
			    intOptionsUpdatedAlert.asSignalable() );
			fixMsTeamsSbaSecureAndGeneralConfigService.addOptionsUpdatedSignalable(
			    intOptionsUpdatedAlert.asSignalable() );
			intPlannedMigrationsService.addOptionsUpdatedSignalable(
			    intOptionsUpdatedAlert.asSignalable() );
			intSoundfileUploadConfigService.addOptionsUpdatedSignalable(
			    intOptionsUpdatedAlert.asSignalable() );
		}

		/**
		 * Must cover exactly the services registered in addOptionsUpdatedAlert, or one of them
		 * keeps a signal that points at the released alert.
		 */
		private void removeOptionsUpdatedAlert()
		{
			intAnynodefeTracingService.removeOptionsUpdatedSignalable(
			    intOptionsUpdatedAlert.asSignalable() );
			intCommunityUrlService.removeOptionsUpdatedSignalable(
			    intOptionsUpdatedAlert.asSignalable() );
			intBackendsService.removeOptionsUpdatedSignalable(
			    intOptionsUpdatedAlert.asSignalable() );
			intUserManagement.removeOptionsUpdatedSignalable(
			    intOptionsUpdatedAlert.asSignalable() );
			intWebServerService.removeOptionsUpdatedSignalable(
			    intOptionsUpdatedAlert.asSignalable() );
			intPasswordPoliciesService.removeOptionsUpdatedSignalable(
			    intOptionsUpdatedAlert.asSignalable() );
			intWebServerSessionPolicyService.removeOptionsUpdatedSignalable(
			    intOptionsUpdatedAlert.asSignalable() );
			intLoginPolicyService.removeOptionsUpdatedSignalable(
			    intOptionsUpdatedAlert.asSignalable() );
			intProxyServerConfigurationService.removeOptionsUpdatedSignalable(
			    intOptionsUpdatedAlert.asSignalable() );
			intConfigUploadConfigService.removeOptionsUpdatedSignalable(
			    intOptionsUpdatedAlert.asSignalable() );
			intExperimentalConfigService.removeOptionsUpdatedSignalable(
			    intOptionsUpdatedAlert.asSignalable() );
			intMainPageConfigService.removeOptionsUpdatedSignalable(
			    intOptionsUpdatedAlert.asSignalable() );
			fixMsTeamsSbaDiagnosticsService.removeOptionsUpdatedSignalable(
			    intOptionsUpdatedAlert.asSignalable() );
			fixMsTeamsSbaUsersService.removeOptionsUpdatedSignalable(
			    intOptionsUpdatedAlert.asSignalable() );
			fixMsTeamsSbaBasicConfigService.removeOptionsUpdatedSignalable(
			    intOptionsUpdatedAlert.asSignalable() );
			fixMsTeamsSbaSecureAndGeneralConfigService.removeOptionsUpdatedSignalable(
			    intOptionsUpdatedAlert.asSignalable() );
			intPlannedMigrationsService.removeOptionsUpdatedSignalable(
			    intOptionsUpdatedAlert.asSignalable() );
			intSoundfileUploadConfigService.removeOptionsUpdatedSignalable(
			    intOptionsUpdatedAlert.asSignalable() );
		}

		/**
		 * The parameter is not used; the intWebServer field is what gets passed on.
		 */
		private void initWebserver( WebServer webserver )
		{
			addSessionListener( intWebServer );
		}

		private void cleanupWebserver( WebServer webserver )
		{
			removeSessionListener( intWebServer );
		}

		/**
		 * The null check covers the field that initWebserver passes in.
		 */
		private void addSessionListener( WebServer webserver )
		{
			PbArguments.checkNotNull( webserver, "webserver" );

			webserver.addSessionListener(
			    intSessionTimeoutSessionListener );
		}

		private void removeSessionListener( WebServer webserver )
		{
			PbArguments.checkNotNull( webserver, "webserver" );

			webserver.removeSessionListener(
			    intSessionTimeoutSessionListener );
		}

		/**
		 * The parameter is not used; the handlers are registered on intRpcServer.
		 */
		private void initRpcServer( RpcServer rpcServer )
		{
			addRpcFunctions( intRpcServer );
		}

		private void cleanupRpcServer( RpcServer rpcServer )
		{
			removeRpcFunctions( intRpcServer );
		}

		private void addRpcFunctions( RpcServer rpcServer )
		{
			PbArguments.checkNotNull( rpcServer, "rpcServer" );

			rpcServer.addFunction(
			    intCommonGetLocalAnynodeucmaAccessDataRequestHandler );
			rpcServer.addFunction(
			    intCommonGetTelephonyStackPresetTableRequestHandler );
			rpcServer.addFunction(
			    intCommonLogoutRequestHandler );
		}

		/**
		 * Functions are removed through each handler's getFunction(), while addRpcFunctions adds
		 * the handler itself.
		 */
		private void removeRpcFunctions( RpcServer rpcServer )
		{
			PbArguments.checkNotNull( rpcServer, "rpcServer" );

			rpcServer.removeFunction(
			    intCommonGetLocalAnynodeucmaAccessDataRequestHandler
			        .getFunction() );
			rpcServer.removeFunction(
			    intCommonGetTelephonyStackPresetTableRequestHandler
			        .getFunction() );
			rpcServer.removeFunction(
			    intCommonLogoutRequestHandler
			        .getFunction() );
		}

		/**
		 * Runs each time the task is woken by the provider signal or by either alert. All three
		 * checks run in one pass under isMonitor and in a fixed order: merge the service options,
		 * detect the provider change, then push.
		 */
		private final class TaskFunc implements Task.TaskFunction
		{
			@Override
			public void run( Task task )
			{
				synchronized ( isMonitor )
				{
					checkReleased();

					// Sub-services changed their own options. Each service's options alert is
					// one-shot: unset it, re-arm it on the task and re-register with every service
					// before reading their options. A change arriving while the snapshot is built
					// then sets the alert again, so the next run sees it.
					if ( intOptionsUpdatedAlert.isSet() )
					{
						// Example: the password policies service changes its own options and
						// signals the alert. This branch copies the options of every service into
						// a new value M and records it in intMergedOptions; when the provider
						// signal is handled, the provider holds M, so no push follows and only the
						// external listeners are notified.
						intOptionsUpdatedAlert.unset();
						intOptionsUpdatedAlert.addAlertable(
						    isTask.asAlertable() );

						addOptionsUpdatedAlert();

						// Folds the current options of each sub-service into one
						// WebBackendOptions. Fields not set here keep their values from
						// oldOptions, so a section with no service behind it survives unchanged.
						fixWebBackendOptionsProvider.setValue(
						    oldOptions ->
						    {
							    // The backend options are read once so that the local backend and
							    // the backend list in the snapshot both come from the same state.
							    BackendsPreferences backendsOptions =
							        intBackendsService.getOptions();

							    // Assigning intMergedOptions inside the builder lambda records the
							    // exact object given to the provider, which the identity check
							    // further down compares against.
							    return intMergedOptions = oldOptions.newBuilder()
							        .setTrace( intAnynodefeTracingService
							            .getOptions() )
							        .setCommunity( intCommunityUrlService
							            .getOptions() )
							        .setLocalBackend( backendsOptions.
							            getLocalBackend() )
							        .setBackends( backendsOptions.
							            getBackends() )
							        .setUserManagement( intUserManagement
							            .getOptions() )
							        .setWebServer( intWebServerService
							            .getOptions() )
							        .setPasswordPolicies( intPasswordPoliciesService.getOptions() )
							        .setLoginPolicy( intLoginPolicyService.getOptions() )
							        .setProxyServer( intProxyServerConfigurationService.getOptions() )
							        .setConfigUpload( intConfigUploadConfigService.
							            getConfig() )
							        .setExperimental( intExperimentalConfigService.
							            getConfig() )
							        .setMainPage( intMainPageConfigService.
							            getConfig() )
							        .setMsTeamsSbaDiagnostics( fixMsTeamsSbaDiagnosticsService
							            .getOptions() )
							        .setMsTeamsSbaUsers( fixMsTeamsSbaUsersService.
							            getOptions() )
							        .setMsTeamsSbaBasic( fixMsTeamsSbaBasicConfigService
							            .getOptions() )
							        .setMsTeamsSbaSecureAndGeneral( fixMsTeamsSbaSecureAndGeneralConfigService
							            .getOptions() )
							        .setPlannedMigrations( intPlannedMigrationsService
							            .getOptions() )
							        .setSoundfileUploadConfig( intSoundfileUploadConfigService
							            .getConfig() )
							        .build();
						    } );
					}

					// The provider's value changed, whether from setOptions, from the merge above
					// or from any other source. A signal fires once, so a fresh one is created and
					// hooked to the task and the provider again; without this, later updates would
					// go unnoticed.
					if ( intOptionsProviderSignal.isAsserted() )
					{
						intOptionsProviderSignal =
						    Signal.newInstance();

						intOptionsProviderSignal.addSignalable(
						    isTask.asSignalable() );

						fixWebBackendOptionsProvider.addValueUpdatedSignalable(
						    intOptionsProviderSignal.asSignalable() );

						// Setting intOptionsSetAlert makes the block below push the new value into
						// the services during this same run. The checks run in order, so the signal
						// here and the push below can happen in one pass. The merge's own value is
						// not pushed: the services hold it already, and pushing it back would undo
						// a change made to a service after the merge read it.
						if ( fixWebBackendOptionsProvider.getValue() != intMergedOptions )
						{
							// The comparison is by reference. A value equal in content to the
							// merge but set as a different object, for example through setOptions,
							// still triggers the push.
							intOptionsSetAlert.set();
						}
						// External listeners are told through the current signal, which is then
						// replaced. Listeners registered before this call get one notification and
						// must register again for the next one.
						extOptionsUpdatedSignal.setAsserted();
						extOptionsUpdatedSignal = Signal.newInstance();
					}

					// Pushes the provider's current value back into every sub-service. The user
					// management change is attributed to SystemOriginator, because the original
					// caller is no longer known at this point.
					if ( intOptionsSetAlert.isSet() )
					{
						// If a service reports its own options updated in answer to this push,
						// that sets intOptionsUpdatedAlert rather than this alert. The next run
						// then merges, the provider holds intMergedOptions, and the identity check
						// prevents another push, so the exchange ends.
						intOptionsSetAlert.unset();
						intOptionsSetAlert.addAlertable(
						    isTask.asAlertable() );

						// Reads the value again here instead of reusing the merged snapshot, so
						// that a value set directly through setOptions is also what gets pushed
						// out.
						WebBackendOptions options =
						    fixWebBackendOptionsProvider.getValue();

						BackendsPreferences backendsOptions =
						    BackendsPreferences.Builder.newInstance()
						        .setLocalBackend( options.getLocalBackend() )
						        .setBackends( options.getBackends() )
						        .build();

						intAnynodefeTracingService.setOptions(
						    options.getTrace() );
						intCommunityUrlService.setOptions(
						    options.getCommunity() );
						intBackendsService.setOptions(
						    backendsOptions );
						intUserManagement.setOptions(
						    options.getUserManagement(),
						    SystemOriginator.instance() );
						intWebServerService.setOptions(
						    options.getWebServer() );
						intPasswordPoliciesService.setOptions(
						    options.getPasswordPolicies() );
						intLoginPolicyService.setOptions(
						    options.getLoginPolicy() );
						intProxyServerConfigurationService.setOptions(
						    options.getProxyServer() );
						intConfigUploadConfigService.setOptions(
						    options.getConfigUpload() );
						intExperimentalConfigService.setOptions(
						    options.getExperimental() );
						intMainPageConfigService.setOptions(
						    options.getMainPage() );
						fixMsTeamsSbaDiagnosticsService.setOptions(
						    options.getMsTeamsSbaDiagnostics() );
						fixMsTeamsSbaUsersService.setOptions(
						    options.getMsTeamsSbaUsers() );
						fixMsTeamsSbaBasicConfigService.setOptions(
						    options.getMsTeamsSbaBasic() );
						fixMsTeamsSbaSecureAndGeneralConfigService.setOptions(
						    options.getMsTeamsSbaSecureAndGeneral() );
						intPlannedMigrationsService.setOptions(
						    options.getPlannedMigrations() );
						intSoundfileUploadConfigService.setOptions(
						    options.getSoundfileUploadConfig() );
					}
				}
			}
		}
	}
}
