package de.galberex.anfe.rpc.session;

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
import de.galberex.anfe.search.CertificateIssuanceControlSearchDataService;
import de.galberex.anfe.soundfile.SoundfileUploadConfigService;
import de.galberex.anfe.to_do_task.SystemToDoTaskService;
import de.galberex.anfe.tracing.AnynodefeTraceDownloadDataAvailableService;
import de.galberex.anfe.tracing.AnynodefeTracingService;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.anfe.web_application_server.WebApplicationServer;
import de.galberex.anfe.anmgr_session_establisher.AnmgrSessionEstablishmentStateService;
import de.galberex.ipcx.client.IpcxClientEndpointEstablisherMapService;
import de.galberex.ipcx.std.IpcxStdClientEndpointEstablisherMapService;
import de.galberex.anfe.web_backend.WebBackendOptionsProvider;
import de.galberex.anfe.web_backend.file_download.FileDownloadRegistrationsService;
import de.galberex.anfe.web_backend.file_upload.FileUploadRegistrationsService;
import de.galberex.anfe.web_server_session_data.WebServerSessionDataService;
import de.galberex.anfe.web_server_session_policy.WebServerSessionPolicyService;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectConcurrentQueue;
import de.galberex.base.refcount.ReferenceCountedObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSet;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceDisplayTableService;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceStateTableService;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceTableService;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.rpc.server.RpcServer;
import de.galberex.rpc.server.RpcServerClientSession;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.web_server.WebServer;
import de.galberex.web_server.WebServerConnectorStateTableService;

import java.util.Iterator;
import java.util.Map;

/**
 * Creates and removes an {@link AnynodefeRpcSessionService} for each event transfer session of the {@link RpcServer}
 * service and transfers incoming requests to the session service of the requesting client.<br/>
 * Requests of clients without a session service are completed with a conflict. Session services for no longer
 * existing clients are removed.
 */
public final class AnynodefeRpcSessionsService extends BaseReferenceCountedObject {
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
		AnynodefeModule.INSTANCE, AnynodefeRpcSessionsService.class);
	private final Imp imp;

	/**
	 * Creates and initializes an {@link AnynodefeRpcSessionsService} instance with the given services and returns it.
	 *
	 * @param webBackendOptionsProvider
	 * 	the provider for selected options related to the web backend as described with {@link WebBackendOptions}
	 * @param webServer
	 * 	the {@link WebServer} service
	 * @param webServerService
	 * 	the {@link WebApplicationServer} service
	 * @param rpcServer
	 * 	the {@link RpcServer} service
	 * @param userManagement
	 * 	the {@link UserManagement} service
	 * @param tracingService
	 * 	the {@link AnynodefeTracingService} service
	 * @param anynodefeTraceDownloadDataAvailableService
	 * 	the {@link AnynodefeTraceDownloadDataAvailableService} service
	 * @param cachingService
	 *  the {@link ResourceFileCachingService} service
	 * @param configUploadConfigService
	 * 	the {@link ConfigUploadConfig} service
	 * @param experimentalConfigService
	 * 	the {@link ExperimentalConfig} service
	 * @param mainPageConfigService
	 * 	the {@link MainPageConfig} service
	 * @param msTeamsSbaStatusService
	 * 	the {@link MsTeamsSbaStatus} service
	 * @param passwordPoliciesService
	 * 	the {@link PasswordPolicies} service
	 * @param loginPolicyService
	 * 	the {@link LoginPolicy} service
	 * @param backendsService
	 * 	the {@link Backends} service
	 * @param backendsUiService
	 * 	the {@link BackendsUi} service
	 * @param webServerSessionPolicyService
	 * 	the {@link WebServerSessionPolicy} service
	 * @param webServerSessionDataService
	 * 	the {@link WebServerSessionData} service
	 * @param fileUploadRegistrationsService
	 * 	the {@link FileUploadRegistrations} service
	 * @param fileDownloadRegistrationsService
	 * 	the {@link FileDownloadRegistrations} service
	 * @param soundfileUploadConfigService
	 * 	the {@link SoundfileUploadConfig} service
	 * @param acmeTableService
	 * 	the {@link AcmeTableService} service
	 * @param certificateIssuanceTableService
	 * 	the {@link CertificateIssuanceTableService} service
	 * @param certificateIssuanceDisplayTableService
	 * 	the {@link CertificateIssuanceDisplayTableService} service
	 * @param certificateIssuanceStateTableService
	 * 	the {@link CertificateIssuanceStateTableService} service
	 * @param certificateIssuanceControlSearchDataService
	 * 	the {@link CertificateIssuanceControlSearchDataService} service
	 * @param webServerConnectorStateTableService
	 *  the {@link WebServerConnectorStateTableService}
	 * @param passwordChangeToDoTaskService
	 *  the {@link PasswordChangeToDoTaskService}
	 * @param systemToDoTaskService
	 *  the {@link SystemToDoTaskService}
	 *
	 * @return the initialized instance
	 */
	public static AnynodefeRpcSessionsService newInstance(WebBackendOptionsProvider webBackendOptionsProvider, WebServer webServer,
		WebApplicationServer webServerService, RpcServer rpcServer, UserManagement userManagement, AnynodefeTracingService tracingService,
		AnynodefeTraceDownloadDataAvailableService anynodefeTraceDownloadDataAvailableService, ResourceFileCachingService cachingService,
		ConfigUploadConfigService configUploadConfigService, ExperimentalConfigService experimentalConfigService,
		MainPageConfigService mainPageConfigService, MsTeamsSbaStatusService msTeamsSbaStatusService,
		PasswordPoliciesService passwordPoliciesService, LoginPolicyService loginPolicyService, BackendsService backendsService,
		BackendsUiService backendsUiService, WebServerSessionPolicyService webServerSessionPolicyService,
		WebServerSessionDataService webServerSessionDataService, FileUploadRegistrationsService fileUploadRegistrationsService,
		FileDownloadRegistrationsService fileDownloadRegistrationsService, SoundfileUploadConfigService soundfileUploadConfigService,
		AcmeTableService acmeTableService,
		CertificateIssuanceTableService certificateIssuanceTableService,
		CertificateIssuanceDisplayTableService certificateIssuanceDisplayTableService,
		CertificateIssuanceStateTableService certificateIssuanceStateTableService,
		CertificateIssuanceControlSearchDataService certificateIssuanceControlSearchDataService,
		WebServerConnectorStateTableService webServerConnectorStateTableService,
		PasswordChangeToDoTaskService passwordChangeToDoTaskService,
		SystemToDoTaskService systemToDoTaskService) {
		// This overload creates the service without any initial trace anchor.
		return newInstance(webBackendOptionsProvider, webServer, webServerService, rpcServer, userManagement, tracingService,
			anynodefeTraceDownloadDataAvailableService, cachingService, configUploadConfigService, experimentalConfigService,
			mainPageConfigService, msTeamsSbaStatusService, passwordPoliciesService, loginPolicyService, backendsService, backendsUiService,
			webServerSessionPolicyService, webServerSessionDataService, fileUploadRegistrationsService, fileDownloadRegistrationsService,
			soundfileUploadConfigService, acmeTableService, certificateIssuanceTableService, certificateIssuanceDisplayTableService,
			certificateIssuanceStateTableService, certificateIssuanceControlSearchDataService, webServerConnectorStateTableService,
			passwordChangeToDoTaskService, systemToDoTaskService,
			PbOptional.<TraceAnchorFactory>empty());
	}

	/**
	 * Creates and initializes an {@link AnynodefeRpcSessionsService} instance with the given services and returns it.
	 *
	 * @param anchorFactory
	 * 	the {@link TraceAnchorFactory} object used for anchor completion via
	 * 	{@link #completeAnchor(TraceAnchorFactory)}
	 * @param webBackendOptionsProvider
	 * 	the provider for selected options related to the web backend as described with {@link WebBackendOptions}
	 * @param webServer
	 * 	the {@link WebServer} service
	 * @param webServerService
	 * 	the {@link WebApplicationServer} service
	 * @param rpcServer
	 * 	the {@link RpcServer} service
	 * @param userManagement
	 * 	the {@link UserManagement} service
	 * @param tracingService
	 * 	the {@link AnynodefeTracingService} service
	 * @param anynodefeTraceDownloadDataAvailableService
	 * 	the {@link AnynodefeTraceDownloadDataAvailableService} service
	 * @param cachingService
	 *  the {@link ResourceFileCachingService} service
	 * @param configUploadConfigService
	 * 	the {@link ConfigUploadConfig} service
	 * @param experimentalConfigService
	 * 	the {@link ExperimentalConfig} service
	 * @param mainPageConfigService
	 * 	the {@link MainPageConfig} service
	 * @param msTeamsSbaStatusService
	 * 	the {@link MsTeamsSbaStatus} service
	 * @param passwordPoliciesService
	 * 	the {@link PasswordPolicies} service
	 * @param loginPolicyService
	 * 	the {@link LoginPolicy} service
	 * @param backendsService
	 * 	the {@link Backends} service
	 * @param backendsUiService
	 * 	the {@link BackendsUi} service
	 * @param webServerSessionPolicyService
	 * 	the {@link WebServerSessionPolicy} service
	 * @param webServerSessionDataService
	 * 	the {@link WebServerSessionData} service
	 * @param fileUploadRegistrationsService
	 * 	the {@link FileUploadRegistrations} service
	 * @param fileDownloadRegistrationsService
	 * 	the {@link FileDownloadRegistrations} service
	 * @param soundfileUploadConfigService
	 * 	the {@link SoundfileUploadConfig} service
	 * @param acmeTableService
	 * 	the {@link AcmeTableService} service
	 * @param certificateIssuanceTableService
	 * 	the {@link CertificateIssuanceTableService} service
	 * @param certificateIssuanceDisplayTableService
	 * 	the {@link CertificateIssuanceDisplayTableService} service
	 * @param certificateIssuanceStateTableService
	 * 	the {@link CertificateIssuanceStateTableService} service
	 * @param certificateIssuanceControlSearchDataService
	 * 	the {@link CertificateIssuanceControlSearchDataService} service
	 * @param webServerConnectorStateTableService
	 *  the {@link WebServerConnectorStateTableService}
	 * @param passwordChangeToDoTaskService
	 *  the {@link PasswordChangeToDoTaskService}
	 * @param systemToDoTaskService
	 *  the {@link SystemToDoTaskService}
	 *
	 * @return the initialized instance
	 */
	public static AnynodefeRpcSessionsService newInstance(WebBackendOptionsProvider webBackendOptionsProvider, WebServer webServer,
		WebApplicationServer webServerService, RpcServer rpcServer, UserManagement userManagement, AnynodefeTracingService tracingService,
		AnynodefeTraceDownloadDataAvailableService anynodefeTraceDownloadDataAvailableService, ResourceFileCachingService cachingService,
		ConfigUploadConfigService configUploadConfigService, ExperimentalConfigService experimentalConfigService,
		MainPageConfigService mainPageConfigService, MsTeamsSbaStatusService msTeamsSbaStatusService,
		PasswordPoliciesService passwordPoliciesService, LoginPolicyService loginPolicyService, BackendsService backendsService,
		BackendsUiService backendsUiService, WebServerSessionPolicyService webServerSessionPolicyService,
		WebServerSessionDataService webServerSessionDataService, FileUploadRegistrationsService fileUploadRegistrationsService,
		FileDownloadRegistrationsService fileDownloadRegistrationsService, SoundfileUploadConfigService soundfileUploadConfigService,
		AcmeTableService acmeTableService,
		CertificateIssuanceTableService certificateIssuanceTableService,
		CertificateIssuanceDisplayTableService certificateIssuanceDisplayTableService,
		CertificateIssuanceStateTableService certificateIssuanceStateTableService,
		CertificateIssuanceControlSearchDataService certificateIssuanceControlSearchDataService,
		WebServerConnectorStateTableService webServerConnectorStateTableService,
		PasswordChangeToDoTaskService passwordChangeToDoTaskService,
		SystemToDoTaskService systemToDoTaskService,
		TraceAnchorFactory anchorFactory) {
		// The given factory is wrapped, so it must not be null.
		return newInstance(webBackendOptionsProvider, webServer, webServerService, rpcServer, userManagement, tracingService,
			anynodefeTraceDownloadDataAvailableService, cachingService, configUploadConfigService, experimentalConfigService,
			mainPageConfigService, msTeamsSbaStatusService, passwordPoliciesService, loginPolicyService, backendsService, backendsUiService,
			webServerSessionPolicyService, webServerSessionDataService, fileUploadRegistrationsService, fileDownloadRegistrationsService,
			soundfileUploadConfigService, acmeTableService, certificateIssuanceTableService, certificateIssuanceDisplayTableService,
			certificateIssuanceStateTableService, certificateIssuanceControlSearchDataService, webServerConnectorStateTableService,
			passwordChangeToDoTaskService, systemToDoTaskService,
			PbOptional.of(anchorFactory));
	}

	/**
	 * Creates and initializes an {@link AnynodefeRpcSessionsService} instance with the given services and returns it.
	 *
	 * @param anchorFactory
	 * 	the optional {@link TraceAnchorFactory} object used for anchor completion via
	 * 	{@link #completeAnchor(TraceAnchorFactory)}
	 * @param webBackendOptionsProvider
	 * 	the provider for selected options related to the web backend as described with {@link WebBackendOptions}
	 * @param webServer
	 * 	the {@link WebServer} service
	 * @param webServerService
	 * 	the {@link WebApplicationServer} service
	 * @param rpcServer
	 * 	the {@link RpcServer} service
	 * @param userManagement
	 * 	the {@link UserManagement} service
	 * @param tracingService
	 * 	the {@link AnynodefeTracingService} service
	 * @param anynodefeTraceDownloadDataAvailableService
	 * 	the {@link AnynodefeTraceDownloadDataAvailableService} service
	 * @param cachingService
	 *  the {@link ResourceFileCachingService} service
	 * @param configUploadConfigService
	 * 	the {@link ConfigUploadConfig} service
	 * @param experimentalConfigService
	 * 	the {@link ExperimentalConfig} service
	 * @param mainPageConfigService
	 * 	the {@link MainPageConfig} service
	 * @param msTeamsSbaStatusService
	 * 	the {@link MsTeamsSbaStatus} service
	 * @param passwordPoliciesService
	 * 	the {@link PasswordPolicies} service
	 * @param loginPolicyService
	 * 	the {@link LoginPolicy} service
	 * @param backendsService
	 * 	the {@link Backends} service
	 * @param backendsUiService
	 * 	the {@link BackendsUi} service
	 * @param webServerSessionPolicyService
	 * 	the {@link WebServerSessionPolicy} service
	 * @param webServerSessionDataService
	 * 	the {@link WebServerSessionData} service
	 * @param fileUploadRegistrationsService
	 * 	the {@link FileUploadRegistrations} service
	 * @param fileDownloadRegistrationsService
	 * 	the {@link FileDownloadRegistrations} service
	 * @param soundfileUploadConfigService
	 * 	the {@link SoundfileUploadConfig} service
	 * @param acmeTableService
	 * 	the {@link AcmeTableService} service
	 * @param certificateIssuanceTableService
	 * 	the {@link CertificateIssuanceTableService} service
	 * @param certificateIssuanceDisplayTableService
	 * 	the {@link CertificateIssuanceDisplayTableService} service
	 * @param certificateIssuanceStateTableService
	 * 	the {@link CertificateIssuanceStateTableService} service
	 * @param certificateIssuanceControlSearchDataService
	 * 	the {@link CertificateIssuanceControlSearchDataService} service
	 * @param webServerConnectorStateTableService
	 *  the {@link WebServerConnectorStateTableService}
	 * @param passwordChangeToDoTaskService
	 *  the {@link PasswordChangeToDoTaskService}
	 * @param systemToDoTaskService
	 *  the {@link SystemToDoTaskService}
	 *
	 * @return the initialized instance
	 */
	public static AnynodefeRpcSessionsService newInstance(WebBackendOptionsProvider webBackendOptionsProvider, WebServer webServer,
		WebApplicationServer webServerService, RpcServer rpcServer, UserManagement userManagement, AnynodefeTracingService tracingService,
		AnynodefeTraceDownloadDataAvailableService anynodefeTraceDownloadDataAvailableService, ResourceFileCachingService cachingService,
		ConfigUploadConfigService configUploadConfigService, ExperimentalConfigService experimentalConfigService,
		MainPageConfigService mainPageConfigService, MsTeamsSbaStatusService msTeamsSbaStatusService,
		PasswordPoliciesService passwordPoliciesService, LoginPolicyService loginPolicyService, BackendsService backendsService,
		BackendsUiService backendsUiService, WebServerSessionPolicyService webServerSessionPolicyService,
		WebServerSessionDataService webServerSessionDataService, FileUploadRegistrationsService fileUploadRegistrationsService,
		FileDownloadRegistrationsService fileDownloadRegistrationsService, SoundfileUploadConfigService soundfileUploadConfigService,
		AcmeTableService acmeTableService,
		CertificateIssuanceTableService certificateIssuanceTableService,
		CertificateIssuanceDisplayTableService certificateIssuanceDisplayTableService,
		CertificateIssuanceStateTableService certificateIssuanceStateTableService,
		CertificateIssuanceControlSearchDataService certificateIssuanceControlSearchDataService,
		WebServerConnectorStateTableService webServerConnectorStateTableService,
		PasswordChangeToDoTaskService passwordChangeToDoTaskService,
		SystemToDoTaskService systemToDoTaskService,
		PbOptional<TraceAnchorFactory> anchorFactory) {
		return new AnynodefeRpcSessionsService(webBackendOptionsProvider, webServer, webServerService, rpcServer, userManagement,
			tracingService, anynodefeTraceDownloadDataAvailableService, cachingService, configUploadConfigService, experimentalConfigService,
			mainPageConfigService, msTeamsSbaStatusService, passwordPoliciesService, loginPolicyService, backendsService,
			backendsUiService, webServerSessionPolicyService, webServerSessionDataService, fileUploadRegistrationsService,
			fileDownloadRegistrationsService, soundfileUploadConfigService, acmeTableService, certificateIssuanceTableService,
			certificateIssuanceDisplayTableService, certificateIssuanceStateTableService, certificateIssuanceControlSearchDataService,
			webServerConnectorStateTableService, passwordChangeToDoTaskService, systemToDoTaskService, anchorFactory);
	}

	/**
	 * @param webBackendOptionsProvider
	 * 	the provider for selected options related to the web backend as described with {@link WebBackendOptions}
	 * @param webServer
	 * 	the {@link WebServer} service
	 * @param webServerService
	 * 	the {@link WebApplicationServer} service
	 * @param rpcServer
	 * 	the {@link RpcServer} service
	 * @param userManagement
	 * 	the {@link UserManagement} service
	 * @param tracingService
	 * 	the {@link AnynodefeTracingService} service
	 * @param anynodefeTraceDownloadDataAvailableService
	 * 	the {@link AnynodefeTraceDownloadDataAvailableService} service
	 * @param cachingService
	 *  the {@link ResourceFileCachingService} service
	 * @param configUploadConfigService
	 * 	the {@link ConfigUploadConfig} service
	 * @param experimentalConfigService
	 * 	the {@link ExperimentalConfig} service
	 * @param mainPageConfigService
	 * 	the {@link MainPageConfig} service
	 * @param msTeamsSbaStatusService
	 * 	the {@link MsTeamsSbaStatus} service
	 * @param passwordPoliciesService
	 * 	the {@link PasswordPolicies} service
	 * @param loginPolicyService
	 * 	the {@link LoginPolicy} service
	 * @param backendsService
	 * 	the {@link Backends} service
	 * @param backendsUiService
	 * 	the {@link BackendsUi} service
	 * @param webServerSessionPolicyService
	 * 	the {@link WebServerSessionPolicy} service
	 * @param webServerSessionDataService
	 * 	the {@link WebServerSessionData} service
	 * @param fileUploadRegistrationsService
	 * 	the {@link FileUploadRegistrations} service
	 * @param fileDownloadRegistrationsService
	 * 	the {@link FileDownloadRegistrations} service
	 * @param soundfileUploadConfigService
	 * 	the {@link SoundfileUploadConfig} service
	 * @param acmeTableService
	 * 	the {@link AcmeTableService} service
	 * @param certificateIssuanceTableService
	 * 	the {@link CertificateIssuanceTableService} service
	 * @param certificateIssuanceDisplayTableService
	 * 	the {@link CertificateIssuanceDisplayTableService} service
	 * @param certificateIssuanceStateTableService
	 * 	the {@link CertificateIssuanceStateTableService} service
	 * @param certificateIssuanceControlSearchDataService
	 * 	the {@link CertificateIssuanceControlSearchDataService} service
	 * @param webServerConnectorStateTableService
	 *  the {@link WebServerConnectorStateTableService}
	 * @param passwordChangeToDoTaskService
	 *  the {@link PasswordChangeToDoTaskService}
	 * @param systemToDoTaskService
	 *  the {@link SystemToDoTaskService}
	 * @param anchorFactory
	 * 	the optional {@link TraceAnchorFactory} object used for anchor completion via
	 * 	{@link #completeAnchor(TraceAnchorFactory)}
	 */
	private AnynodefeRpcSessionsService(WebBackendOptionsProvider webBackendOptionsProvider, WebServer webServer,
		WebApplicationServer webServerService, RpcServer rpcServer, UserManagement userManagement, AnynodefeTracingService tracingService,
		AnynodefeTraceDownloadDataAvailableService anynodefeTraceDownloadDataAvailableService, ResourceFileCachingService cachingService,
		ConfigUploadConfigService configUploadConfigService, ExperimentalConfigService experimentalConfigService,
		MainPageConfigService mainPageConfigService, MsTeamsSbaStatusService msTeamsSbaStatusService,
		PasswordPoliciesService passwordPoliciesService, LoginPolicyService loginPolicyService, BackendsService backendsService,
		BackendsUiService backendsUiService, WebServerSessionPolicyService webServerSessionPolicyService,
		WebServerSessionDataService webServerSessionDataService, FileUploadRegistrationsService fileUploadRegistrationsService,
		FileDownloadRegistrationsService fileDownloadRegistrationsService, SoundfileUploadConfigService soundfileUploadConfigService,
		AcmeTableService acmeTableService,
		CertificateIssuanceTableService certificateIssuanceTableService,
		CertificateIssuanceDisplayTableService certificateIssuanceDisplayTableService,
		CertificateIssuanceStateTableService certificateIssuanceStateTableService,
		CertificateIssuanceControlSearchDataService certificateIssuanceControlSearchDataService,
		WebServerConnectorStateTableService webServerConnectorStateTableService,
		PasswordChangeToDoTaskService passwordChangeToDoTaskService,
		SystemToDoTaskService systemToDoTaskService,
		PbOptional<TraceAnchorFactory> anchorFactory) {
		// The class has its own reference-counting sort, which is registered once per class.
		super(SORT);
		this.imp = new Imp(webBackendOptionsProvider, webServer, webServerService, rpcServer, userManagement,
			tracingService, anynodefeTraceDownloadDataAvailableService, cachingService, configUploadConfigService,
			experimentalConfigService, mainPageConfigService, msTeamsSbaStatusService, passwordPoliciesService, loginPolicyService,
			backendsService, backendsUiService, webServerSessionPolicyService, webServerSessionDataService,
			fileUploadRegistrationsService, fileDownloadRegistrationsService, soundfileUploadConfigService, acmeTableService,
			certificateIssuanceTableService, certificateIssuanceDisplayTableService, certificateIssuanceStateTableService,
			certificateIssuanceControlSearchDataService,
			webServerConnectorStateTableService, passwordChangeToDoTaskService, systemToDoTaskService,
			anchorFactory);
		// The task is started only after Imp has been fully built, so the first run never sees
		// fields that are not yet set.
		this.imp.start();
	}

	/**
	 * Completes a trace anchor with the trace stream of this service.
	 *
	 * @param anchorFactory
	 * 	the {@link TraceAnchorFactory} object used for anchor completion
	 */
	public void completeAnchor(TraceAnchorFactory anchorFactory) {
		// Every public method checks under the monitor that this object is not released before
		// passing the call to Imp.
		synchronized (isMonitor) {
			checkReleased();
			this.imp.completeAnchor(anchorFactory);
		}
	}

	/**
	 * Adds an event queue to get informed about each newly created and removed session service. The event queue is
	 * immediately informed about existing sessions before receiving newly created events.
	 *
	 * @param queue
	 * 	the {@link RpcSessionServiceModifiedEventQueue} object to add.
	 */
	public void addSessionServicesModifiedEventQueue(ReferenceCountedObjectConcurrentQueue<RpcSessionServiceModifiedEvent> queue) {
		synchronized (isMonitor) {
			checkReleased();
			this.imp.addSessionServicesModifiedEventQueue(queue);
		}
	}

	/**
	 * Removes an event queue to no longer get informed about each newly created and removed session service.
	 *
	 * @param queue
	 * 	the {@link RpcSessionServiceModifiedEventQueue} object to remove.
	 */
	public void removeSessionServicesModifiedEventQueue(ReferenceCountedObjectConcurrentQueue<RpcSessionServiceModifiedEvent> queue) {
		synchronized (isMonitor) {
			checkReleased();
			this.imp.removeSessionServicesModifiedEventQueue(queue);
		}
	}

	/**
	 * Helper method not to be called directly.
	 */
	@Override
	protected void onRelease() {
		// The task is halted before Imp is cleaned up, so no run can start on an Imp whose
		// references are being released.
		this.imp.halt();
		References.cleanup(this.imp);
	}

	/**
	 * Implements {@link AnynodefeRpcSessionsService#imp}
	 */
	static final class Imp extends BaseReferenceCountedObject {
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
			AnynodefeModule.INSTANCE, Imp.class);

		public static Imp newInstance(WebBackendOptionsProvider webBackendOptionsProvider, WebServer webServer,
			WebApplicationServer webServerService, RpcServer rpcServer, UserManagement userManagement,
			AnynodefeTracingService tracingService, AnynodefeTraceDownloadDataAvailableService anynodefeTraceDownloadDataAvailableService,
			ResourceFileCachingService cachingService, ConfigUploadConfigService configUploadConfigService,
			ExperimentalConfigService experimentalConfigService, MainPageConfigService mainPageConfigService,
			MsTeamsSbaStatusService msTeamsSbaStatusService, PasswordPoliciesService passwordPoliciesService,
			LoginPolicyService loginPolicyService, BackendsService backendsService, BackendsUiService backendsUiService,
			WebServerSessionPolicyService webServerSessionPolicyService, WebServerSessionDataService webServerSessionDataService,
			FileUploadRegistrationsService fileUploadRegistrationsService, FileDownloadRegistrationsService fileDownloadRegistrationsService,
			SoundfileUploadConfigService soundfileUploadConfigService, AcmeTableService acmeTableService,
			CertificateIssuanceTableService certificateIssuanceTableService,
			CertificateIssuanceDisplayTableService certificateIssuanceDisplayTableService,
			CertificateIssuanceStateTableService certificateIssuanceStateTableService,
			CertificateIssuanceControlSearchDataService certificateIssuanceControlSearchDataService,
			WebServerConnectorStateTableService webServerConnectorStateTableService,
			PasswordChangeToDoTaskService passwordChangeToDoTaskService,
			SystemToDoTaskService systemToDoTaskService,
			PbOptional<TraceAnchorFactory> anchorFactory) {
			// Imp.newInstance starts the task just as the outer constructor does. Starting twice
			// must be avoided.
			Imp instance = new Imp(webBackendOptionsProvider, webServer, webServerService, rpcServer, userManagement,
				tracingService, anynodefeTraceDownloadDataAvailableService, cachingService, configUploadConfigService,
				experimentalConfigService, mainPageConfigService, msTeamsSbaStatusService, passwordPoliciesService, loginPolicyService,
				backendsService, backendsUiService, webServerSessionPolicyService, webServerSessionDataService,
				fileUploadRegistrationsService, fileDownloadRegistrationsService, soundfileUploadConfigService, acmeTableService,
				certificateIssuanceTableService, certificateIssuanceDisplayTableService, certificateIssuanceStateTableService, certificateIssuanceControlSearchDataService,
				webServerConnectorStateTableService, passwordChangeToDoTaskService, systemToDoTaskService,
				anchorFactory);
			instance.start();
			return instance;
		}

		private final TraceStream isTrs = Trace.newStream(AnynodefeRpcSessionsService.class);
		private final Task isTask = Task.newInstance(new TaskFunc());
		private final WebBackendOptionsProvider fixWebBackendOptionsProvider;
		private final WebServer fixWebServer;
		private final AnmgrSessionEstablishmentStateService fixAnmgrSessionEstablishmentStateService;
		private final WebApplicationServer fixWebServerService;
		private final RpcServer fixRpcServer;
		private final UserManagement fixUserManagement;
		private final AnynodefeTracingService fixTracingService;
		private final AnynodefeTraceDownloadDataAvailableService fixAnynodefeTraceDownloadDataAvailableService;
		private final ResourceFileCachingService fixCachingService;
		private final ConfigUploadConfigService fixConfigUploadConfigService;
		private final ExperimentalConfigService fixExperimentalConfigService;
		private final MainPageConfigService fixMainPageConfigService;
		private final MsTeamsSbaStatusService fixMsTeamsSbaStatusService;
		private final PasswordPoliciesService fixPasswordPoliciesService;
		private final LoginPolicyService fixLoginPolicyService;
		private final BackendsService fixBackendsService;
		private final BackendsUiService fixBackendsUiService;
		private final WebServerSessionPolicyService fixWebServerSessionPolicyService;
		private final WebServerSessionDataService fixWebServerSessionDataService;
		private final FileUploadRegistrationsService fixFileUploadRegistrationsService;
		private final FileDownloadRegistrationsService fixFileDownloadRegistrationsService;
		private final SoundfileUploadConfigService fixSoundfileUploadConfigService;
		private final AcmeTableService fixAcmeTableService;
		private final CertificateIssuanceTableService fixCertificateIssuanceTableService;
		private final CertificateIssuanceDisplayTableService fixCertificateIssuanceDisplayTableService;
		private final CertificateIssuanceStateTableService fixCertificateIssuanceStateTableService;
		private final CertificateIssuanceControlSearchDataService fixCertificateIssuanceControlSearchDataService;
		private final WebServerConnectorStateTableService fixWebServerConnectorStateTableService;
		private final PasswordChangeToDoTaskService fixPasswordChangeToDoTaskService;
		private final SystemToDoTaskService fixSystemToDoTaskService;

		/**
		 * This holds the last snapshot of event transfer sessions, compared against on each run.
		 * It starts empty, so the first run that finds sessions builds the services.
		 */
		private ReferenceCountedObjectMap<String, RpcServerClientSession> intEventTransferSessions = ReferenceCountedObjectMap.newEmptyInstance();
		/**
		 * These are the session services keyed by client identifier. They are changed only by the
		 * task under the monitor.
		 */
		private final ReferenceCountedObjectMap.Builder<String, AnynodefeRpcSessionService> intRpcSessionServices = ReferenceCountedObjectMap.Builder.newInstance();
		private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();
		/**
		 * These are the listener queues. Every queue receives every ADDED and REMOVED event.
		 */
		private final ReferenceCountedObjectSet.Builder<ReferenceCountedObjectConcurrentQueue<RpcSessionServiceModifiedEvent>> extRpcSessionServicesModifiedEventQueues = ReferenceCountedObjectSet.Builder.newInstance();

		/**
		 * @param webBackendOptionsProvider
		 * 	the provider for selected options related to the web backend as described with {@link WebBackendOptions}
		 * @param webServer
		 * 	the {@link WebServer} service
		 * @param webServerService
		 * 	the {@link WebApplicationServer} service
		 * @param rpcServer
		 * 	the {@link RpcServer} service
		 * @param userManagement
		 * 	the {@link UserManagement} service
		 * @param tracingService
		 * 	the {@link AnynodefeTracingService} service
		 * @param anynodefeTraceDownloadDataAvailableService
		 * 	the {@link AnynodefeTraceDownloadDataAvailableService} service
		 * @param cachingService
		 *  the {@link ResourceFileCachingService} service
		 * @param configUploadConfigService
		 * 	the {@link ConfigUploadConfig} service
		 * @param experimentalConfigService
		 * 	the {@link ExperimentalConfig} service
		 * @param mainPageConfigService
		 * 	the {@link MainPageConfig} service
		 * @param msTeamsSbaStatusService
		 * 	the {@link MsTeamsSbaStatus} service
		 * @param passwordPoliciesService
		 * 	the {@link PasswordPolicies} service
		 * @param loginPolicyService
		 * 	the {@link LoginPolicy} service
		 * @param backendsService
		 * 	the {@link Backends} service
		 * @param backendsUiService
		 * 	the {@link BackendsUi} service
		 * @param webServerSessionPolicyService
		 * 	the {@link WebServerSessionPolicy} service
		 * @param webServerSessionDataService
		 * 	the {@link WebServerSessionData} service
		 * @param fileUploadRegistrationsService
		 * 	the {@link FileUploadRegistrations} service
		 * @param fileDownloadRegistrationsService
		 * 	the {@link FileDownloadRegistrations} service
		 * @param soundfileUploadConfigService
		 * 	the {@link SoundfileUploadConfig} service
		 * @param acmeTableService
		 * 	the {@link AcmeTableService} service
		 * @param certificateIssuanceTableService
		 * 	the {@link CertificateIssuanceTableService} service
		 * @param certificateIssuanceDisplayTableService
		 * 	the {@link CertificateIssuanceDisplayTableService} service
		 * @param certificateIssuanceStateTableService
		 * 	the {@link CertificateIssuanceStateTableService} service
		 * @param certificateIssuanceControlSearchDataService
		 * 	the {@link CertificateIssuanceControlSearchDataService} service
		 * @param webServerConnectorStateTableService
		 *  the {@link WebServerConnectorStateTableService}
		 * @param passwordChangeToDoTaskService
		 *  the {@link PasswordChangeToDoTaskService}
		 * @param systemToDoTaskService
		 *  the {@link SystemToDoTaskService}
		 * @param anchorFactory
		 * 	the optional {@link TraceAnchorFactory} object used for anchor completion via
		 * 	{@link #completeAnchor(TraceAnchorFactory)}
		 */
		private Imp(WebBackendOptionsProvider webBackendOptionsProvider, WebServer webServer,
			WebApplicationServer webServerService, RpcServer rpcServer, UserManagement userManagement,
			AnynodefeTracingService tracingService, AnynodefeTraceDownloadDataAvailableService anynodefeTraceDownloadDataAvailableService,
			ResourceFileCachingService cachingService, ConfigUploadConfigService configUploadConfigService,
			ExperimentalConfigService experimentalConfigService, MainPageConfigService mainPageConfigService,
			MsTeamsSbaStatusService msTeamsSbaStatusService, PasswordPoliciesService passwordPoliciesService,
			LoginPolicyService loginPolicyService, BackendsService backendsService, BackendsUiService backendsUiService,
			WebServerSessionPolicyService webServerSessionPolicyService, WebServerSessionDataService webServerSessionDataService,
			FileUploadRegistrationsService fileUploadRegistrationsService, FileDownloadRegistrationsService fileDownloadRegistrationsService,
			SoundfileUploadConfigService soundfileUploadConfigService, AcmeTableService acmeTableService,
			CertificateIssuanceTableService certificateIssuanceTableService,
			CertificateIssuanceDisplayTableService certificateIssuanceDisplayTableService,
			CertificateIssuanceStateTableService certificateIssuanceStateTableService,
			CertificateIssuanceControlSearchDataService certificateIssuanceControlSearchDataService,
			WebServerConnectorStateTableService webServerConnectorStateTableService,
			PasswordChangeToDoTaskService passwordChangeToDoTaskService,
			SystemToDoTaskService systemToDoTaskService,
			PbOptional<TraceAnchorFactory> anchorFactory) {
			super(SORT);
			// Every dependency is checked before anything is retained or registered, so a null
			// argument fails before any reference could leak.
			PbArguments.checkNotNull(webBackendOptionsProvider, "webBackendOptionsProvider");
			PbArguments.checkNotNull(webServer, "webServer");
			PbArguments.checkNotNull(webServerService, "webServerService");
			PbArguments.checkNotNull(rpcServer, "rpcServer");
			PbArguments.checkNotNull(userManagement, "userManagement");
			PbArguments.checkNotNull(tracingService, "tracingService");
			PbArguments.checkNotNull(anynodefeTraceDownloadDataAvailableService, "anynodefeTraceDownloadDataAvailableService");
			PbArguments.checkNotNull(cachingService, "cachingService");
			PbArguments.checkNotNull(configUploadConfigService, "configUploadConfigService");
			PbArguments.checkNotNull(experimentalConfigService, "experimentalConfigService");
			PbArguments.checkNotNull(mainPageConfigService, "mainPageConfigService");
			PbArguments.checkNotNull(msTeamsSbaStatusService, "msTeamsSbaStatusService");
			PbArguments.checkNotNull(passwordPoliciesService, "passwordPoliciesService");
			PbArguments.checkNotNull(loginPolicyService, "loginPolicyService");
			PbArguments.checkNotNull(backendsService, "backendsService");
			PbArguments.checkNotNull(backendsUiService, "backendsUiService");
			PbArguments.checkNotNull(webServerSessionPolicyService, "webServerSessionPolicyService");
			PbArguments.checkNotNull(webServerSessionDataService, "webServerSessionDataService");
			PbArguments.checkNotNull(fileUploadRegistrationsService, "fileUploadRegistrationsService");
			PbArguments.checkNotNull(fileDownloadRegistrationsService, "fileDownloadRegistrationsService");
			PbArguments.checkNotNull(soundfileUploadConfigService, "soundfileUploadConfigService");
			PbArguments.checkNotNull(acmeTableService, "acmeTableService");
			PbArguments.checkNotNull(certificateIssuanceTableService, "certificateIssuanceTableService");
			PbArguments.checkNotNull(certificateIssuanceDisplayTableService, "certificateIssuanceDisplayTableService");
			PbArguments.checkNotNull(certificateIssuanceStateTableService, "certificateIssuanceStateTableService");
			PbArguments.checkNotNull(certificateIssuanceControlSearchDataService, "certificateIssuanceControlSearchDataService");
			PbArguments.checkNotNull(webServerConnectorStateTableService, "webServerConnectorStateTableService");
			PbArguments.checkNotNull(passwordChangeToDoTaskService, "passwordChangeToDoTaskService");
			PbArguments.checkNotNull(systemToDoTaskService, "systemToDoTaskService");
			// The optional itself must not be null. An empty optional means no initial anchor.
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");
			// The optional anchor factory is applied before any service is retained. Later anchors
			// can also be added through completeAnchor.
			if (anchorFactory.isPresent()) {
				anchorFactory.get().createAndComplete(this.isTrs);
			}
			// Each service is retained here and released in onRelease. Every field added here
			// needs a matching cleanup there.
			this.fixWebBackendOptionsProvider = References.retain(webBackendOptionsProvider);
			this.fixWebServer = References.retain(webServer);
			// Each dependency is anchored under this service's trace stream, so its trace appears
			// beneath this one.
			this.fixWebServer.completeAnchor(this.isTrs.parentAnchorFactory());
			// One state service for all sessions; it follows the process-wide IPCX client endpoint
			// establishers, through which the anynode manager sessions are established.
			{
				final IpcxClientEndpointEstablisherMapService ipcxClientEndpointEstablisherMapService =
					IpcxStdClientEndpointEstablisherMapService.instance.getAndRetain();
				try {
					this.fixAnmgrSessionEstablishmentStateService = AnmgrSessionEstablishmentStateService.newInstance(
						ipcxClientEndpointEstablisherMapService, this.isTrs.parentAnchorFactory());
				} finally {
					References.cleanup(ipcxClientEndpointEstablisherMapService);
				}
			}
			this.fixWebServerService = References.retain(webServerService);
			this.fixWebServerService.completeAnchor(this.isTrs.parentAnchorFactory());
			this.fixRpcServer = References.retain(rpcServer);
			this.fixRpcServer.completeAnchor(this.isTrs.parentAnchorFactory());
			this.fixUserManagement = References.retain(userManagement);
			this.fixUserManagement.completeAnchor(this.isTrs.parentAnchorFactory());
			this.fixTracingService = References.retain(tracingService);
			this.fixTracingService.completeAnchor(this.isTrs.parentAnchorFactory());
			this.fixAnynodefeTraceDownloadDataAvailableService = References.retain(anynodefeTraceDownloadDataAvailableService);
			this.fixAnynodefeTraceDownloadDataAvailableService.completeAnchor(this.isTrs.parentAnchorFactory());
			// The caching service is retained but never anchored, unlike every other dependency.
			this.fixCachingService = References.retain(cachingService);
			this.fixConfigUploadConfigService = References.retain(configUploadConfigService);
			this.fixConfigUploadConfigService.completeAnchor(this.isTrs.parentAnchorFactory());
			this.fixExperimentalConfigService = References.retain(experimentalConfigService);
			this.fixExperimentalConfigService.completeAnchor(this.isTrs.parentAnchorFactory());
			this.fixMainPageConfigService = References.retain(mainPageConfigService);
			this.fixMainPageConfigService.completeAnchor(this.isTrs.parentAnchorFactory());
			this.fixMsTeamsSbaStatusService = References.retain(msTeamsSbaStatusService);
			this.fixMsTeamsSbaStatusService.completeAnchor(this.isTrs.parentAnchorFactory());
			this.fixPasswordPoliciesService = References.retain(passwordPoliciesService);
			this.fixPasswordPoliciesService.completeAnchor(this.isTrs.parentAnchorFactory());
			this.fixLoginPolicyService = References.retain(loginPolicyService);
			this.fixLoginPolicyService.completeAnchor(this.isTrs.parentAnchorFactory());
			this.fixBackendsService = References.retain(backendsService);
			this.fixBackendsService.completeAnchor(this.isTrs.parentAnchorFactory());
			this.fixBackendsUiService = References.retain(backendsUiService);
			this.fixBackendsUiService.completeAnchor(this.isTrs.parentAnchorFactory());
			this.fixWebServerSessionPolicyService = References.retain(webServerSessionPolicyService);
			this.fixWebServerSessionPolicyService.completeAnchor(this.isTrs.parentAnchorFactory());
			this.fixWebServerSessionDataService = References.retain(webServerSessionDataService);
			this.fixWebServerSessionDataService.completeAnchor(this.isTrs.parentAnchorFactory());
			this.fixFileUploadRegistrationsService = References.retain(fileUploadRegistrationsService);
			this.fixFileUploadRegistrationsService.completeAnchor(this.isTrs.parentAnchorFactory());
			this.fixFileDownloadRegistrationsService = References.retain(fileDownloadRegistrationsService);
			this.fixFileDownloadRegistrationsService.completeAnchor(this.isTrs.parentAnchorFactory());
			this.fixSoundfileUploadConfigService = References.retain(soundfileUploadConfigService);
			this.fixSoundfileUploadConfigService.completeAnchor(this.isTrs.parentAnchorFactory());
			this.fixAcmeTableService = References.retain(acmeTableService);
			this.fixAcmeTableService.completeAnchor(this.isTrs.parentAnchorFactory());
			this.fixCertificateIssuanceTableService = References.retain(certificateIssuanceTableService);
			this.fixCertificateIssuanceTableService.completeAnchor(this.isTrs.parentAnchorFactory());
			this.fixCertificateIssuanceDisplayTableService = References.retain(certificateIssuanceDisplayTableService);
			this.fixCertificateIssuanceDisplayTableService.completeAnchor(this.isTrs.parentAnchorFactory());
			this.fixCertificateIssuanceStateTableService = References.retain(certificateIssuanceStateTableService);
			this.fixCertificateIssuanceStateTableService.completeAnchor(this.isTrs.parentAnchorFactory());
			this.fixCertificateIssuanceControlSearchDataService = References.retain(certificateIssuanceControlSearchDataService);
			this.fixCertificateIssuanceControlSearchDataService.completeAnchor(this.isTrs.parentAnchorFactory());
			this.fixWebServerConnectorStateTableService = References.retain(webServerConnectorStateTableService);
			this.fixWebServerConnectorStateTableService.completeAnchor(this.isTrs.parentAnchorFactory());

			this.fixPasswordChangeToDoTaskService = References.retain(passwordChangeToDoTaskService);
			this.fixPasswordChangeToDoTaskService.completeAnchor(this.isTrs.parentAnchorFactory());
			this.fixSystemToDoTaskService = References.retain(systemToDoTaskService);
			this.fixSystemToDoTaskService.completeAnchor(this.isTrs.parentAnchorFactory());

			// Every session RPC function is registered with the shared request queue, using its
			// own configured value or the default. Requests from all clients therefore arrive in
			// one queue, and the task dispatches them by client identifier.
			for (Map.Entry<RpcFunction, PbDefaultable<PbDuration>> functionEntry : AnynodefeRpcSessionService.RPC_FUNCTIONS.entrySet()) {
				this.fixRpcServer.addFunction(functionEntry.getKey(), this.intRequestQueue, functionEntry.getValue());
			}
		}

		/**
		 * @see AnynodefeRpcSessionsService#completeAnchor(TraceAnchorFactory)
		 */
		public void completeAnchor(TraceAnchorFactory anchorFactory) {
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");
			synchronized (this.isMonitor) {
				checkReleased();
				anchorFactory.createAndComplete(this.isTrs);
			}
		}

		/**
		 * @see AnynodefeRpcSessionsService#addSessionServicesModifiedEventQueue(ReferenceCountedObjectConcurrentQueue)
		 */
		public void addSessionServicesModifiedEventQueue(ReferenceCountedObjectConcurrentQueue<RpcSessionServiceModifiedEvent> queue) {
			synchronized (this.isMonitor) {
				checkReleased();
				this.extRpcSessionServicesModifiedEventQueues.add(queue);
				// A new queue first receives one ADDED event for each existing service, while the
				// monitor is held. The task cannot add or remove a service in between, so the
				// queue sees the existing state and then later changes with no gap or duplicate.
				for (AnynodefeRpcSessionService sessionService : this.intRpcSessionServices.values()) {
					RpcSessionServiceModifiedEvent event = new RpcSessionServiceModifiedEvent(RpcSessionServiceModifiedEventType.ADDED, sessionService);
					try {
						queue.offer(event);
					} finally {
						// The queue is expected to retain the event when it accepts it. The local
						// reference is released whether or not offer succeeds.
						References.cleanup(event);
					}
				}
			}
		}

		/**
		 * @see AnynodefeRpcSessionsService#removeSessionServicesModifiedEventQueue(ReferenceCountedObjectConcurrentQueue)
		 */
		public void removeSessionServicesModifiedEventQueue(ReferenceCountedObjectConcurrentQueue<RpcSessionServiceModifiedEvent> queue) {
			synchronized (this.isMonitor) {
				checkReleased();
				// After removal, the queue receives no further events. Events it already holds
				// stay in it.
				this.extRpcSessionServicesModifiedEventQueues.remove(queue);
			}
		}

		/**
		 * Halts the task.
		 */
		public void halt() {
			synchronized (this.isMonitor) {
				checkReleased();
				// Halting the task stops further runs. References are released later, in
				// onRelease.
				this.isTask.halt();
				this.isTrs.append(getClass(), "halt", "Task halt.");
			}
		}


		/**
		 * Helper method not to be called directly.
		 */
		@Override
		protected void onRelease() {
			synchronized (this.isMonitor) {
				this.isTrs.append(getClass(), "onRelease", "Release");
				// The functions are removed before the RPC server reference is released, so the
				// server can no longer deliver requests into a queue that is about to be cleaned
				// up.
				for (RpcFunction function : AnynodefeRpcSessionService.RPC_FUNCTIONS.keySet()) {
					this.fixRpcServer.removeFunction(function);
				}
				References.cleanup(this.fixWebBackendOptionsProvider);
				References.cleanup(this.fixWebServer);
				References.cleanup(this.fixAnmgrSessionEstablishmentStateService);
				References.cleanup(this.fixWebServerService);
				References.cleanup(this.fixRpcServer);
				References.cleanup(this.fixUserManagement);
				References.cleanup(this.fixTracingService);
				References.cleanup(this.fixAnynodefeTraceDownloadDataAvailableService);
				References.cleanup(this.fixCachingService);
				References.cleanup(this.fixConfigUploadConfigService);
				References.cleanup(this.fixExperimentalConfigService);
				References.cleanup(this.fixMainPageConfigService);
				References.cleanup(this.fixMsTeamsSbaStatusService);
				References.cleanup(this.fixPasswordPoliciesService);
				References.cleanup(this.fixLoginPolicyService);
				References.cleanup(this.fixBackendsService);
				References.cleanup(this.fixBackendsUiService);
				References.cleanup(this.fixWebServerSessionPolicyService);
				References.cleanup(this.fixWebServerSessionDataService);
				References.cleanup(this.fixFileUploadRegistrationsService);
				References.cleanup(this.fixFileDownloadRegistrationsService);
				References.cleanup(this.fixSoundfileUploadConfigService);
				References.cleanup(this.fixAcmeTableService);
				References.cleanup(this.fixCertificateIssuanceTableService);
				References.cleanup(this.fixCertificateIssuanceDisplayTableService);
				References.cleanup(this.fixCertificateIssuanceStateTableService);
				References.cleanup(this.fixCertificateIssuanceControlSearchDataService);
				References.cleanup(this.fixWebServerConnectorStateTableService);
				References.cleanup(this.intEventTransferSessions);
				References.cleanup(this.intRpcSessionServices);
				References.cleanup(this.intRequestQueue);
				References.cleanup(this.extRpcSessionServicesModifiedEventQueues);
				References.cleanup(this.fixPasswordChangeToDoTaskService);
				References.cleanup(this.fixSystemToDoTaskService);
				References.cleanup(this.isTrs);
			}
		}

		/**
		 * Starts the service. Schedule the task.
		 */
		private void start() {
			// The task's closure is this object. Scheduling it here triggers the first run, which
			// loads the sessions and registers the wake-up hooks.
			this.isTask.setClosure(this);
			this.isTask.schedule();
		}

		/**
		 * Tries to offer the given event into the queues.
		 */
		private void offerSessionServiceModifiedEventToQueues(RpcSessionServiceModifiedEventType type,
			AnynodefeRpcSessionService sessionService) {
			// This returns early so that no event object is allocated when nobody is listening.
			if (this.extRpcSessionServicesModifiedEventQueues.isEmpty()) {
				return;
			}
			// One event instance is shared by all queues. Each queue must retain it, because the
			// local reference is released in the finally block.
			RpcSessionServiceModifiedEvent event = new RpcSessionServiceModifiedEvent(type, sessionService);
			try {
				for (ReferenceCountedObjectConcurrentQueue<RpcSessionServiceModifiedEvent> queue : this.extRpcSessionServicesModifiedEventQueues) {
					queue.offer(event);
				}
			} finally {
				References.cleanup(event);
			}
		}

		/**
		 * Internal task function.
		 */
		private final class TaskFunc implements Task.TaskFunction {
			/**
			 * Updates the services and transfers all requests to the corresponding session service.
			 */
			public void run(Task task) {
				// Updating sessions and dispatching requests happen under the same monitor as the
				// listener methods. Each run therefore sees a consistent set of session services.
				synchronized (Imp.this.isMonitor) {
					Imp.this.checkReleased();
					this.updateServices();
					// Services are updated before requests are transferred, so a request from a
					// just-connected client finds its new service instead of getting a conflict.
					this.transferRpcRequests();
				}
			}

			/**
			 * Updates all session services to the current event transfer sessions provided by the RpcServer service.
			 */
			private void updateServices() {
				// The signalable is registered again on every run before the sessions are read, so
				// a change that arrives between the read and the end of this run still wakes the
				// task. Reading first and registering afterwards could miss such a change until
				// some other wake-up.
				Imp.this.fixRpcServer.addEventTransferSessionsUpdatedSignalable(Imp.this.isTask.asSignalable());
				ReferenceCountedObjectMap<String, RpcServerClientSession> eventTransferSessions = Imp.this.fixRpcServer.getEventTransferSessions();
				try {
					// When the session map is unchanged, this run returns without comparing any
					// session services. This keeps the cost of an idle wake-up to one equality
					// check.
					if (Imp.this.intEventTransferSessions.equals(eventTransferSessions)) {
						return;
					}
					// The new snapshot replaces the old one through References.copy, which is
					// handed the old reference along with the new map. The local map is still
					// cleaned up in the finally block, so this method never keeps its own extra
					// reference to it.
					Imp.this.intEventTransferSessions = References.copy(Imp.this.intEventTransferSessions, eventTransferSessions);
				} finally {
					References.cleanup(eventTransferSessions);
				}
				// Removal runs before creation. A client whose identifier leaves and reappears
				// between two runs keeps its existing service, because the map only records
				// identifiers and this loop never sees the identifier as missing.
				Iterator<ReferenceCountedObjectMap.Entry<String, AnynodefeRpcSessionService>> entryIt = Imp.this.intRpcSessionServices.entrySet().iterator();
				while (entryIt.hasNext()) {
					ReferenceCountedObjectMap.Entry<String, AnynodefeRpcSessionService> entry = entryIt.next();
					if (Imp.this.intEventTransferSessions.containsKey(entry.getKey())) {
						continue;
					}
					// Listeners receive REMOVED while the map entry still exists, so the event
					// retains the service before the map drops its reference.
					Imp.this.offerSessionServiceModifiedEventToQueues(RpcSessionServiceModifiedEventType.REMOVED, entry.value());
					// Removal goes through the iterator because removing from the map directly
					// while iterating over it would break the iteration.
					entryIt.remove();
					Imp.this.isTrs.appendFmt(getClass(), "updateServices", "Client removed: %s", entry.getKey());
				}
				for (RpcServerClientSession eventTransferSession : Imp.this.intEventTransferSessions.values()) {
					// Session services are keyed by client identifier. A second transfer session
					// with an identifier that already has a service does not get a service of its
					// own.
					if (Imp.this.intRpcSessionServices.containsKey(eventTransferSession.getClientIdentifier())) {
						continue;
					}
					Imp.this.isTrs.appendFmt(getClass(), "updateServices", "Client added: %s", eventTransferSession.getClientIdentifier());
					// Each new session service gets the shared services and its own event transfer
					// session. Its trace is anchored under this service's trace stream.
					AnynodefeRpcSessionService rpcSessionService = AnynodefeRpcSessionService.newInstance(
						Imp.this.fixWebBackendOptionsProvider, Imp.this.fixWebServerService, Imp.this.fixUserManagement, Imp.this.fixAnmgrSessionEstablishmentStateService, Imp.this.fixTracingService,
						Imp.this.fixAnynodefeTraceDownloadDataAvailableService,
						Imp.this.fixCachingService, Imp.this.fixConfigUploadConfigService, Imp.this.fixExperimentalConfigService,
						Imp.this.fixMainPageConfigService, Imp.this.fixMsTeamsSbaStatusService, Imp.this.fixPasswordPoliciesService,
						Imp.this.fixLoginPolicyService, Imp.this.fixBackendsService, Imp.this.fixBackendsUiService,
						Imp.this.fixWebServerSessionPolicyService, Imp.this.fixWebServerSessionDataService,
						Imp.this.fixFileUploadRegistrationsService, Imp.this.fixFileDownloadRegistrationsService,
						Imp.this.fixSoundfileUploadConfigService, Imp.this.fixAcmeTableService, Imp.this.fixCertificateIssuanceTableService,
						Imp.this.fixCertificateIssuanceDisplayTableService, Imp.this.fixCertificateIssuanceStateTableService, Imp.this.fixCertificateIssuanceControlSearchDataService,
						Imp.this.fixWebServerConnectorStateTableService,
						Imp.this.fixPasswordChangeToDoTaskService, Imp.this.fixSystemToDoTaskService, eventTransferSession,
						Imp.this.isTrs.parentAnchorFactory());
					try {
						// The map retains the service when it is put, so the creation reference
						// can be released in the finally block. If put or offering the event
						// throws, the finally block still releases it and nothing leaks.
						Imp.this.intRpcSessionServices.put(eventTransferSession.getClientIdentifier(), rpcSessionService);
						// ADDED is offered only after the service is in the map, so a listener
						// that looks the client up again finds it.
						Imp.this.offerSessionServiceModifiedEventToQueues(RpcSessionServiceModifiedEventType.ADDED, rpcSessionService);
					} finally {
						References.cleanup(rpcSessionService);
					}
				}
			}

			/**
			 * Transfers all requests to the corresponding session services. The alerter connected to the task service
			 * will be informed about new requests in the request queue instead of actively polling the request queue.
			 */
			private void transferRpcRequests() {
				while (true) {
					PbOptional<RpcRequest> request = Imp.this.intRequestQueue.poll();
					try {
						if (!request.isPresent()) {
							break;
						}
						// Requests are routed by the client identifier of the request. The lookup
						// returns a retained optional, which the finally block below releases.
						PbOptional<AnynodefeRpcSessionService> rpcSessionService = Imp.this.intRpcSessionServices.get(request.get().getClientIdentifier());
						try {
							// A request whose client has no session service is answered with a
							// conflict instead of being dropped, so the caller always gets a
							// response. The trace stream is marked notable so this case stands
							// out.
							if (!rpcSessionService.isPresent()) {
								Imp.this.isTrs.setNotable();
								Imp.this.isTrs.appendFmt(getClass(), "transferRpcRequests",
									"Request completed with conflict. RPC session service not available. Function: %s",
									request.get().getFunction());
								request.get().completeWithConflict();
								// With continue, the finally blocks still release the optional and
								// the request before the next poll.
								continue;
							}
							rpcSessionService.get().transferRequest(request.get());
						} finally {
							References.cleanup(rpcSessionService);
						}
					} finally {
						// Each polled request is cleaned up after it has been handed over. A
						// session service that keeps a request must therefore retain it itself.
						References.cleanup(request);
					}
				}
				// The alertable is added only after the queue has been polled empty, so any
				// request that arrives later wakes the task. The run must end here; polling again
				// without re-adding it could leave a request waiting until the next sessions
				// update.
				Imp.this.intRequestQueue.addCanPollAlertable(Imp.this.isTask.asAlertable());
			}
		}
	}

	/**
	 * Event with data about the creation or removal of a session service.
	 *
	 * @see AnynodefeRpcSessionsService#addSessionServicesModifiedEventQueue(ReferenceCountedObjectConcurrentQueue)
	 * @see AnynodefeRpcSessionsService#removeSessionServicesModifiedEventQueue(ReferenceCountedObjectConcurrentQueue)
	 * @see RpcSessionServiceModifiedEventQueue
	 */
	@SuppressWarnings("ClassCanBeRecord")
	public static final class RpcSessionServiceModifiedEvent extends BaseReferenceCountedObject {
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
			AnynodefeModule.INSTANCE, RpcSessionServiceModifiedEvent.class);
		private final RpcSessionServiceModifiedEventType fixType;
		private final AnynodefeRpcSessionService fixSessionService;

		private RpcSessionServiceModifiedEvent(RpcSessionServiceModifiedEventType type, AnynodefeRpcSessionService sessionService) {
			super(SORT);
			PbArguments.checkNotNull(type, "type");
			PbArguments.checkNotNull(sessionService, "sessionService");
			this.fixType = type;
			// The event retains its session service, so the service stays valid for as long as any
			// queue holds the event.
			this.fixSessionService = References.retain(sessionService);
		}

		/**
		 * @return the type of this event
		 *
		 * @see RpcSessionServiceModifiedEventType
		 */
		public RpcSessionServiceModifiedEventType getType() {
			synchronized (isMonitor) {
				checkReleased();
				return fixType;
			}
		}

		/**
		 * @return the session service of this event without retaining it. It is only valid while this object has not
		 * been released.
		 */
		public AnynodefeRpcSessionService sessionService() {
			synchronized (isMonitor) {
				checkReleased();
				// The returned reference is not retained. It is valid only while this event is
				// unreleased.
				return fixSessionService;
			}
		}

		/**
		 * @return a retained reference to the session service of this event, which the caller has to clean up
		 */
		public AnynodefeRpcSessionService getSessionService() {
			synchronized (isMonitor) {
				checkReleased();
				// The caller owns the returned reference and must clean it up.
				return References.retain(fixSessionService);
			}
		}

		/**
		 * Helper method not to be called directly.
		 */
		@Override
		protected void onRelease() {
			References.cleanup(this.fixSessionService);
		}
	}

	/**
	 * Queue of {@link RpcSessionServiceModifiedEvent}.
	 */
	public static final class RpcSessionServiceModifiedEventQueue extends ReferenceCountedObjectConcurrentQueue<RpcSessionServiceModifiedEvent> {
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
			AnynodefeModule.INSTANCE, RpcSessionServiceModifiedEventQueue.class);

		public static RpcSessionServiceModifiedEventQueue newInstance() {
			// The default has no practical limit on the queue length.
			return new RpcSessionServiceModifiedEventQueue(PbIntPositive.MAX_VALUE);
		}

		public static RpcSessionServiceModifiedEventQueue newInstance(PbIntPositive maxSize) {
			return new RpcSessionServiceModifiedEventQueue(maxSize);
		}

		/**
		 * @param maxSize
		 * 	the maximum allowed queue length
		 */
		private RpcSessionServiceModifiedEventQueue(PbIntPositive maxSize) {
			super(SORT, maxSize);
		}
	}

	/**
	 * Types of {@link RpcSessionServiceModifiedEvent}.
	 */
	public enum RpcSessionServiceModifiedEventType {
		/**
		 * The session service was newly created.
		 */
		ADDED,
		/**
		 * The session service was removed.
		 */
		REMOVED;
	}
}
