/*
 * Serves the monitoring dashboard through one REST GET endpoint and returns JSON status sections.
 * Most sections come from the monitor backend of the backend entry the request names, and one
 * comes from the certificate issuance table. The outer task wraps Imp, which on start registers a
 * connection queue for the URL and an alertable that lets the task run when connections arrive.
 * Each run drains the queue, wraps every matching connection in a GetRequestCoroutine kept in a
 * pending list, and then advances the pending coroutines. A coroutine answers either with the
 * single section chosen by the list parameter or with an object that holds every section
 * available.
 */
package de.galberex.anfe.monitor.rest;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.AnfeModule;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.monitor.MonitorBackend;
import de.galberex.anfe.monitor.status.MonitorCertificateStatusList;
import de.galberex.anfe.monitor.status.MonitorLdapStatusList;
import de.galberex.anfe.monitor.status.MonitorLicenseStatusList;
import de.galberex.anfe.monitor.status.MonitorNetworkInterfaceStatusList;
import de.galberex.anfe.monitor.status.MonitorNodeDetailStatusList;
import de.galberex.anfe.monitor.status.MonitorNumvalrtStatusList;
import de.galberex.anfe.monitor.status.MonitorRequestRouterStatusList;
import de.galberex.anfe.monitor.status.MonitorRestrtStatusList;
import de.galberex.anfe.monitor.status.MonitorUsrldapStatusList;
import de.galberex.anfe.monitor.status.MonitorUsrrtStatusList;
import de.galberex.anfe.rest.DateTimeIsoFormat;
import de.galberex.anfe.rest.RestApi;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.anynodemon.aad_status.AadStatusList;
import de.galberex.anynodemon.status.ConditionStatusList;
import de.galberex.anynodemon.status.SystemStatus;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceStateTable;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceStateTableService;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbPendingNoExceptCoroutineList;
import de.galberex.pb.json.PbJsonArray;
import de.galberex.pb.json.PbJsonElement;
import de.galberex.pb.json.PbJsonObject;
import de.galberex.pb.rc.PbRcObjectSort;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerConnectionQueue;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomain;
import de.galberex.web_server.WebServerRequestDomainSet;
import de.galberex.web_server.WebServerRequestQueueRegistrar;

public final class MonitorDashboardWebService extends AsyncHaltTaskTemplate {

	/**
	 * Sort tag of the outer task, handed to the base template by the private constructor; Imp has
	 * a separate tag of its own.
	 */
	public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(AnfeModule.INSTANCE,
			MonitorDashboardWebService.class);

	// ---------------------------------------------------------------------------------------------
	// " CONSTRUCTION "
	// ---------------------------------------------------------------------------------------------

	public static MonitorDashboardWebService newInstance(final WebServerRequestQueueRegistrar aRegistrar,
			final UserManagement aUserManagement, final BackendsService aBackendsService,
			final CertificateIssuanceStateTableService aCertificateIssuanceStateTableService,
			final TraceAnchorFactory aAnchorFactory) {
		// The implementation is built first, and the factory holds its own reference to it only
		// while wrapping it in the outer task.
		MonitorDashboardWebService.Imp imp = new Imp(aRegistrar, aUserManagement, aBackendsService,
				aCertificateIssuanceStateTableService, aAnchorFactory);
		try {
			return new MonitorDashboardWebService(imp);
		} finally {
			// Runs whether the constructor returned or threw, so the factory's reference to imp is
			// always released exactly once and only what the base template kept survives.
			PbRcReferences.cleanup(imp);
		}
	}

	/**
	 * Private, so instances come only from newInstance, which pairs construction with the cleanup
	 * of the temporary reference to imp.
	 */
	private MonitorDashboardWebService(final Imp aImp) {
		super(SORT, aImp);
	}

	// ---------------------------------------------------------------------------------------------
	// " IMPLEMENTATION "
	// ---------------------------------------------------------------------------------------------

	private static final class Imp extends AsyncHaltTaskTemplate.Imp {

		// -----------------------------------------------------------------------------------------
		// " IMP/CONSTANTS "
		// -----------------------------------------------------------------------------------------

		public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(AnfeModule.INSTANCE,
				MonitorDashboardWebService.Imp.class);

		// -----------------------------------------------------------------------------------------
		// " IMP/CONSTANTS/PERMISSIONS "
		// -----------------------------------------------------------------------------------------

		private static final Permissions GET_PERMISSIONS = Permissions.getApiAccessInstance()
				.newBuilder()
				.setMonitoringMode(ReadWriteAccessPrivilege.READ_ACCESS)
				.build();

		// -----------------------------------------------------------------------------------------
		// " IMP/CONSTANTS/URL "
		// -----------------------------------------------------------------------------------------

		private static final String GET = "/api/dashboard/get";

		// -----------------------------------------------------------------------------------------
		// " IMP/CONSTANTS/VERSION "
		// -----------------------------------------------------------------------------------------

		private static final int GET_VERSION_MIN = 0;
		/**
		 * Together with GET_VERSION_MIN, this makes the accepted API version range exactly 0 to 0;
		 * both are passed to RestRequestCoroutine with the permissions in every
		 * GetRequestCoroutine.
		 */
		private static final int GET_VERSION_MAX = 0;

		// -----------------------------------------------------------------------------------------
		// " IMP/MEMBERS/FIX "
		// -----------------------------------------------------------------------------------------

		private final WebServerRequestQueueRegistrar fixRegistrar;
		/**
		 * Given to every coroutine together with GET_PERMISSIONS, which ask for read access to
		 * monitoring mode.
		 */
		private final UserManagement fixUserManagement;
		/**
		 * Resolves the backend entry from each request's connection; its monitor backend supplies
		 * every section except certificate issuance.
		 */
		private final BackendsService fixBackendsService;
		/**
		 * Source of the certificate issuance table, which is read directly from this service and
		 * does not depend on the request's backend entry.
		 */
		private final CertificateIssuanceStateTableService fixCertificateIssuanceStateTableService;

		// -----------------------------------------------------------------------------------------
		// " IMP/MEMBERS/INT "
		// -----------------------------------------------------------------------------------------

		private final PbPendingNoExceptCoroutineList intPendingNoExceptCoroutineList = PbPendingNoExceptCoroutineList
				.newInstance();

		/**
		 * Receives connections for the GET URL once startImpl registers it; runImpl drains it and
		 * onReleaseImpl releases it.
		 */
		private final WebServerConnectionQueue intQueue = WebServerConnectionQueue.newInstance();

		// -----------------------------------------------------------------------------------------
		// " IMP/CONSTRUCTION "
		// -----------------------------------------------------------------------------------------

		private Imp(final WebServerRequestQueueRegistrar aRegistrar, final UserManagement aUserManagement,
				final BackendsService aBackendsService,
				final CertificateIssuanceStateTableService aCertificateIssuanceStateTableService,
				final TraceAnchorFactory aAnchorFactory) {
			// The base template sets up isTrs here, so the anchors of the services below can be
			// completed only after super has run.
			super(SORT, MonitorDashboardWebService.class, aAnchorFactory);
			// Null arguments fail at construction and not later inside a request or a task run.
			PbArguments.checkNotNull(aRegistrar, "registrar");
			PbArguments.checkNotNull(aUserManagement, "userManagement");
			PbArguments.checkNotNull(aBackendsService, "backendsService");
			// Each dependency is retained before it is stored, and its trace anchor is completed
			// from this task's parent anchor factory; onReleaseImpl pairs every retain here with
			// one cleanup.
			fixRegistrar = (WebServerRequestQueueRegistrar) PbRcReferences.retain(aRegistrar);
			fixRegistrar.completeAnchor(isTrs.parentAnchorFactory());
			fixUserManagement = (UserManagement) PbRcReferences.retain(aUserManagement);
			fixUserManagement.completeAnchor(isTrs.parentAnchorFactory());
			fixBackendsService = (BackendsService) PbRcReferences.retain(aBackendsService);
			fixBackendsService.completeAnchor(isTrs.parentAnchorFactory());
			fixCertificateIssuanceStateTableService = (CertificateIssuanceStateTableService) PbRcReferences
					.retain(aCertificateIssuanceStateTableService);
			fixCertificateIssuanceStateTableService.completeAnchor(isTrs.parentAnchorFactory());
		}

		// -----------------------------------------------------------------------------------------
		// " IMP/TASK "
		// -----------------------------------------------------------------------------------------

		@Override
		protected void startImpl() {
			// The base start runs before the queue is exposed to the registrar, so the task is
			// started before any connection can be routed to it.
			super.startImpl();
			String trsMethod = "startImpl";
			isTrs.appendFmt(getClass(), trsMethod, "Adding request handler for URL \"%s\".", GET);
			// Only HTTP GET requests in the REST API request domain are routed to intQueue for
			// this URL; requests with other methods do not arrive through this queue.
			fixRegistrar.addRequestQueue(GET, ImmutableSet.of(WebServerHttpMethod.GET),
					WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), intQueue);
			// Lets a connection arriving in the queue make the task run; runImpl registers the
			// alertable again after each drain.
			intQueue.addCanPollAlertable(isTask.asAlertable());
		}

		@Override
		protected void onReleasePreparationImpl() {
			String trsMethod = "onReleasePreparationImpl";
			isTrs.appendFmt(getClass(), trsMethod, "Removing request handler for URL \"%s\".", GET);
			// The URL is removed before the base preparation, so no new connections are queued for
			// a task that is being released.
			fixRegistrar.removeRequestQueue(GET);
			super.onReleasePreparationImpl();
		}

		@Override
		protected void onReleaseImpl() {
			// The queue and the retained services are released after the URL was unregistered in
			// onReleasePreparationImpl and before the base release, in the reverse role of the
			// constructor's retains.
			PbRcReferences.cleanup(intQueue);
			PbRcReferences.cleanup(fixRegistrar);
			PbRcReferences.cleanup(fixUserManagement);
			PbRcReferences.cleanup(fixBackendsService);
			PbRcReferences.cleanup(fixCertificateIssuanceStateTableService);
			super.onReleaseImpl();
		}

		@Override
		protected void runImpl() {
			super.runImpl();
			// One pass takes every queued connection; the loop ends only when poll returns an
			// empty optional.
			while (true) {
				PbOptional<WebServerConnection> connection = intQueue.poll();
				try {
					if (!connection.isPresent()) {
						break;
					}
					String uri = connection.get().getUri();
					// Routing goes by suffix, so any URI that ends in the GET path is accepted;
					// any other URI gets an unimplemented-function reply at once and no coroutine.
					if (uri.endsWith(GET)) {
						// The coroutine is only queued here; the work on it happens when the
						// pending list is processed after the drain.
						intPendingNoExceptCoroutineList.add(new GetRequestCoroutine(connection.get()));
					} else {
						RestResponseUtils.completeWithUnimplementedFunction(connection.get(), isTrs, getClass(),
								"runImpl", uri);
					}
				} finally {
					// Runs on every iteration, also on the empty poll that breaks out, so each
					// polled optional is released exactly once, whether a coroutine was created or
					// an error reply was sent.
					PbRcReferences.cleanup(connection);
				}
			}
			// The wake-up is registered again only after the queue is empty, so the next
			// connection that arrives lets the task run once more.
			intQueue.addCanPollAlertable(isTask.asAlertable());
			// Normally the pending coroutines are advanced and may stay pending; once extHalt is
			// set they are run to completion, the list must end up empty, and the task then halts
			// itself.
			if (!extHalt) {
				intPendingNoExceptCoroutineList.processAll();
			} else {
				intPendingNoExceptCoroutineList.processAllAndAssertEmpty();
				haltTask();
			}
		}

		// -----------------------------------------------------------------------------------------
		// " IMP/REQUEST COROUTINE GET "
		// -----------------------------------------------------------------------------------------

		private final class GetRequestCoroutine extends RestRequestCoroutine {

			// -------------------------------------------------------------------------------------
			// " COROUTINE/MEMBERS/INT "
			// -------------------------------------------------------------------------------------

			private BackendEntry<?> intBackendEntry;

			// -------------------------------------------------------------------------------------
			// " COROUTINE/CONSTRUCTION "
			// -------------------------------------------------------------------------------------

			public GetRequestCoroutine(final WebServerConnection aConnection) {
				// Passes the endpoint path, user management, the monitoring read permission and
				// the version range 0 to 0 to the base coroutine, which handles the request with
				// these settings.
				super(aConnection, isTrs, GET, fixUserManagement, GET_PERMISSIONS, GET_VERSION_MIN, GET_VERSION_MAX);
			}

			// -------------------------------------------------------------------------------------
			// " COROUTINE/REQUEST COROUTINE TEMPLATE "
			// -------------------------------------------------------------------------------------

			@Override
			protected boolean checkHalted() {
				// Gives the base coroutine the task's halt flag, so a halt that starts while this
				// request is pending is visible to it.
				return extHalt;
			}

			@Override
			protected void processRequestImpl() throws PbException {
				String trsMethod = "processRequestImpl";
				String trsOperation = GET;
				// The backend entry is resolved only on the first call and then kept in the field,
				// so a repeated call of this method reuses it; releaseRequestImpl releases it.
				if (intBackendEntry == null) {
					intBackendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs,
							getClass(), trsMethod, trsOperation);
				}

				// dateFormat is optional, so iso is empty when it is absent; the helpers then use
				// either their format-less conversion or DateTimeIsoFormat.getDefault().
				PbOptional<String> dateFormat = RestParameterUtils.getOptionalString(fixConnection, "dateFormat");
				PbOptional<DateTimeIsoFormat> iso = DateTimeIsoFormat.fromString(dateFormat);
				// If list is given, only that one section is returned, and its array or object
				// becomes the whole body; if it is absent, every available section is gathered
				// under its own name.
				PbOptional<String> listStr = RestParameterUtils.getOptionalString(fixConnection, "list");
				PbJsonElement response = null;
				if (listStr.isPresent()) {

					// responseData stays null unless the section chosen by list has data; that
					// null decides between a body and a success without a body further down.
					PbJsonElement responseData = null;
					PbOptional<MonitorNodeDetailStatusList> list = PbOptional.empty();
					PbOptional<PbJsonArray> array = PbOptional.empty();
					PbJsonObject object;

					// Example: list=sipNodes looks up the node details, filters them to SIP nodes
					// and converts them with iso, or with the default format when dateFormat is
					// absent; the next two names use the same lookup with other filters.
					if (listStr.get().equals("sipNodes")) {
						list = getNodeDetails(intBackendEntry.backend().anynodemonBackend(), iso);
						if (list.isPresent()) {
							responseData = getSipNodes(list.get(), iso.orElse(DateTimeIsoFormat.getDefault()));
						}
					} else if (listStr.get().equals("webrtcNodes")) {
						list = getNodeDetails(intBackendEntry.backend().anynodemonBackend(), iso);
						if (list.isPresent()) {
							responseData = getWebrtcNodes(list.get(), iso.orElse(DateTimeIsoFormat.getDefault()));
						}
					} else if (listStr.get().equals("sfbUcmaNodes")) {
						list = getNodeDetails(intBackendEntry.backend().anynodemonBackend(), iso);
						if (list.isPresent()) {
							responseData = getUcmaNodes(list.get(), iso.orElse(DateTimeIsoFormat.getDefault()));
						}
					} else if (listStr.get().equals("networkControllers")) {
						// Network controllers are converted without any date format, so dateFormat
						// has no effect on this section.
						array = getNetworkInterfaces(intBackendEntry.backend().anynodemonBackend());
						if (array.isPresent()) {
							responseData = array.get();
						}
					} else if (listStr.get().equals("ldapConnections")) {
						array = getLdap(intBackendEntry.backend().anynodemonBackend(), iso);
						if (array.isPresent()) {
							responseData = array.get();
						}
					} else if (listStr.get().equals("ldapDirectories")) {
						array = getUsrLdapStatus(intBackendEntry.backend().anynodemonBackend());
						if (array.isPresent()) {
							responseData = array.get();
						}
					} else if (listStr.get().equals("numberValidationRouteSupervision")) {
						array = getNumvalrtStatus(intBackendEntry.backend().anynodemonBackend());
						if (array.isPresent()) {
							responseData = array.get();
						}
					} else if (listStr.get().equals("certificates")) {
						// Certificates pass the optional iso through unchanged, so an absent
						// dateFormat selects the converter's format-less form and not the default
						// format.
						array = getCertificates(intBackendEntry.backend().anynodemonBackend(), iso);
						if (array.isPresent()) {
							responseData = array.get();
						}
					} else if (listStr.get().equals("azureActiveDirectories")) {
						array = getAadStatus(intBackendEntry.backend().anynodemonBackend(), iso);
						if (array.isPresent()) {
							responseData = array.get();
						}
					} else if (listStr.get().equals("restClientRouteSupervision")) {
						array = getRestrtStatus(intBackendEntry.backend().anynodemonBackend());
						if (array.isPresent()) {
							responseData = array.get();
						}
					} else if (listStr.get().equals("requestRouters")) {
						array = getRequestRouterStatus(intBackendEntry.backend().anynodemonBackend());
						if (array.isPresent()) {
							responseData = array.get();
						}
					} else if (listStr.get().equals("directoryRouteSupervisions")) {
						array = getUsrrtStatus(intBackendEntry.backend().anynodemonBackend());
						if (array.isPresent()) {
							responseData = array.get();
						}
					} else if (listStr.get().equals("conditions")) {
						array = getConditions(intBackendEntry.backend().anynodemonBackend());
						if (array.isPresent()) {
							responseData = array.get();
						}
					} else if (listStr.get().equals("certificateIssuance")) {
						// Certificate issuance ignores the backend entry; an empty table yields no
						// data and so leads to a success without a body.
						array = getCertificateIssuanceStatus();
						if (array.isPresent()) {
							responseData = array.get();
						}
					} else if (listStr.get().equals("licensesInUse")) {
						// licensesInUse yields an object, not an array; an empty map counts as no
						// data, which is what getSystemStatus gives when the backend has no system
						// status.
						object = getSystemStatus(intBackendEntry.backend().anynodemonBackend());
						if (!object.asMap().isEmpty()) {
							responseData = object;
						}
					} else if (listStr.get().equals("licensesInstalled")) {
						array = getLicenseStatus(intBackendEntry.backend().anynodemonBackend(), iso);
						if (array.isPresent()) {
							responseData = array.get();
						}
					} else {
						// Any other value ends the request with a bad-parameter reply that names
						// the value, and setResult finishes the coroutine without sending a body.
						RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod,
								trsOperation, "Invalid parameter \"list\": " + listStr.get());
						setResult();
						return;
					}
					// A known section without data gets a success with no body, and the throw then
					// leaves this method, so the final completion with a body is not reached.
					if (responseData != null) {
						response = responseData;
					} else {
						RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod,
								trsOperation);
						throw RestRequestCompletedException.newInstance();
					}

				} else {

					PbOptional<MonitorNodeDetailStatusList> nodes;
					PbOptional<PbJsonArray> networkControllers;
					PbOptional<PbJsonArray> ldapList;
					PbOptional<PbJsonArray> usrLdapList;
					PbOptional<PbJsonArray> numvalrtList;
					PbOptional<PbJsonArray> certificatesList;
					PbOptional<PbJsonArray> aadList;
					PbOptional<PbJsonArray> restrt;
					PbOptional<PbJsonArray> requestRouter;
					PbOptional<PbJsonArray> usrrt;
					PbOptional<PbJsonArray> licenses;
					// The builder is created only when the first section is found, so if no
					// section has data at all the request gets a success without a body and not an
					// empty object.
					PbJsonObject.Builder builder = null;

					// One node-detail lookup fills three keys, sipNodes, webrtcNodes and
					// sfbUcmaNodes, each a filtered conversion using iso or the default format.
					nodes = getNodeDetails(intBackendEntry.backend().anynodemonBackend(), iso);
					if (nodes.isPresent()) {
						if (builder == null) {
							builder = PbJsonObject.Builder.newInstance();
						}
						builder.putArray("sipNodes", getSipNodes(nodes.get(), iso.orElse(DateTimeIsoFormat.getDefault())));
						builder.putArray("webrtcNodes",
								getWebrtcNodes(nodes.get(), iso.orElse(DateTimeIsoFormat.getDefault())));
						builder.putArray("sfbUcmaNodes",
								getUcmaNodes(nodes.get(), iso.orElse(DateTimeIsoFormat.getDefault())));
					}
					// Each later section follows the same steps: look it up, and if it is present
					// create the builder if needed and put the section under its name.
					networkControllers = getNetworkInterfaces(intBackendEntry.backend().anynodemonBackend());
					if (networkControllers.isPresent()) {
						if (builder == null) {
							builder = PbJsonObject.Builder.newInstance();
						}
						builder.putArray("networkControllers", networkControllers.get());
					}
					ldapList = getLdap(intBackendEntry.backend().anynodemonBackend(), iso);
					if (ldapList.isPresent()) {
						if (builder == null) {
							builder = PbJsonObject.Builder.newInstance();
						}
						builder.putArray("ldapConnections", ldapList.get());
					}
					usrLdapList = getUsrLdapStatus(intBackendEntry.backend().anynodemonBackend());
					if (usrLdapList.isPresent()) {
						if (builder == null) {
							builder = PbJsonObject.Builder.newInstance();
						}
						builder.putArray("ldapDirectories", usrLdapList.get());
					}
					numvalrtList = getNumvalrtStatus(intBackendEntry.backend().anynodemonBackend());
					if (numvalrtList.isPresent()) {
						if (builder == null) {
							builder = PbJsonObject.Builder.newInstance();
						}
						builder.putArray("numberValidationRouteSupervision", numvalrtList.get());
					}
					certificatesList = getCertificates(intBackendEntry.backend().anynodemonBackend(), iso);
					if (certificatesList.isPresent()) {
						if (builder == null) {
							builder = PbJsonObject.Builder.newInstance();
						}
						builder.putArray("certificates", certificatesList.get());
					}
					aadList = getAadStatus(intBackendEntry.backend().anynodemonBackend(), iso);
					if (aadList.isPresent()) {
						if (builder == null) {
							builder = PbJsonObject.Builder.newInstance();
						}
						builder.putArray("azureActiveDirectories", aadList.get());
					}
					restrt = getRestrtStatus(intBackendEntry.backend().anynodemonBackend());
					if (restrt.isPresent()) {
						if (builder == null) {
							builder = PbJsonObject.Builder.newInstance();
						}
						builder.putArray("restClientRouteSupervision", restrt.get());
					}
					requestRouter = getRequestRouterStatus(intBackendEntry.backend().anynodemonBackend());
					if (requestRouter.isPresent()) {
						if (builder == null) {
							builder = PbJsonObject.Builder.newInstance();
						}
						builder.putArray("requestRouters", requestRouter.get());
					}
					usrrt = getUsrrtStatus(intBackendEntry.backend().anynodemonBackend());
					if (usrrt.isPresent()) {
						if (builder == null) {
							builder = PbJsonObject.Builder.newInstance();
						}
						builder.putArray("directoryRouteSupervisions", usrrt.get());
					}
					PbJsonObject object = getSystemStatus(intBackendEntry.backend().anynodemonBackend());
					// Uses the same empty-map test as list=licensesInUse, so the key appears only
					// when the backend had a system status.
					if (!object.asMap().isEmpty()) {
						if (builder == null) {
							builder = PbJsonObject.Builder.newInstance();
						}
						builder.putObject("licensesInUse", getSystemStatus(intBackendEntry.backend().anynodemonBackend()));
					}
					licenses = getLicenseStatus(intBackendEntry.backend().anynodemonBackend(), iso);
					if (licenses.isPresent()) {
						if (builder == null) {
							builder = PbJsonObject.Builder.newInstance();
						}
						builder.putArray("licensesInstalled", licenses.get());
					}
					PbOptional<PbJsonArray> conditions = getConditions(intBackendEntry.backend().anynodemonBackend());
					if (conditions.isPresent()) {
						if (builder == null) {
							builder = PbJsonObject.Builder.newInstance();
						}
						builder.putArray("conditions", conditions.get());
					}
					// Read from the certificate issuance service, so this key can appear even when
					// the backend has no monitor status at all.
					PbOptional<PbJsonArray> certificateIssuance = getCertificateIssuanceStatus();
					if (certificateIssuance.isPresent()) {
						if (builder == null) {
							builder = PbJsonObject.Builder.newInstance();
						}
						builder.putArray("certificateIssuance", certificateIssuance.get());
					}
					// No section was available, so the reply is a success without a body and the
					// coroutine finishes here.
					if (builder == null) {
						RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod,
								trsOperation);
						setResult();
						return;
					}
					response = builder.build();
				}

				// The only path that sends a body: either the single section chosen by list or the
				// object built from every available section.
				RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
						response);
				setResult();
			}

			@Override
			protected boolean releaseRequestImpl() {
				// The field is still null when the first getBackendEntry call never returned, for
				// example because it threw, which is why the nullable cleanup is used.
				PbRcReferences.cleanupNullable(intBackendEntry);
				return super.releaseRequestImpl();
			}

			// -------------------------------------------------------------------------------------
			// " COROUTINE/REQUEST PROCESSING "
			// -------------------------------------------------------------------------------------

			private PbOptional<MonitorNodeDetailStatusList> getNodeDetails(final MonitorBackend aMonitorBackend,
					final PbOptional<DateTimeIsoFormat> iso) {
				// Unlike the other lookups, this returns the raw status list and not JSON, because
				// callers still filter it into SIP, WebRTC and UCMA nodes; the JSON built here
				// under nodeList is used only for the trace.
				PbArguments.checkNotNull(aMonitorBackend, "monitorBackend");
				PbOptional<MonitorNodeDetailStatusList> detailList = aMonitorBackend.getNodeDetailStatuses();
				if (!detailList.isPresent()) {
					isTrs.append(getClass(), "getNodeDetails", "Could not find Node detail status list.");
					return PbOptional.empty();
				}

				final PbJsonArray jsonList;

				// The traced JSON uses iso only when dateFormat was given; otherwise it uses the
				// format-less overload.
				if (iso.isPresent()) {
					jsonList = MonitorNodeDetailStatusListRest.toJsonList(detailList.get(), iso.get());
				} else {
					jsonList = MonitorNodeDetailStatusListRest.toJsonList(detailList.get());
				}

				PbJsonObject.Builder objectBuilder = PbJsonObject.Builder.newInstance();
				objectBuilder.putArray("nodeList", jsonList);
				isTrs.appendFmtBuffer(getClass(), "getNodes", "Built Node list.", objectBuilder.build(), false);

				return detailList;
			}

			/**
			 * Filters the detail list down to SIP nodes and converts them with a concrete format;
			 * callers turn an absent dateFormat into DateTimeIsoFormat.getDefault() before
			 * calling.
			 */
			private PbJsonArray getSipNodes(final MonitorNodeDetailStatusList aSource, final DateTimeIsoFormat iso) {
				return MonitorNodeDetailStatusListRest.toJsonList(MonitorNodeDetailStatusListRest.getSipNodes(aSource),
						iso);
			}

			/**
			 * Same as getSipNodes, but the filter keeps WebRTC nodes.
			 */
			private PbJsonArray getWebrtcNodes(final MonitorNodeDetailStatusList aSource, final DateTimeIsoFormat iso) {
				return MonitorNodeDetailStatusListRest.toJsonList(
						MonitorNodeDetailStatusListRest.getWebrtcNodes(aSource), iso);
			}

			/**
			 * Same as getSipNodes, but the filter keeps UCMA nodes, which feed the sfbUcmaNodes
			 * key.
			 */
			private PbJsonArray getUcmaNodes(final MonitorNodeDetailStatusList aSource, final DateTimeIsoFormat iso) {
				return MonitorNodeDetailStatusListRest.toJsonList(MonitorNodeDetailStatusListRest.getUcmaNodes(aSource),
						iso);
			}

			/**
			 * Returns empty, after a trace line, when the backend has no LDAP status list;
			 * otherwise it returns the converted array itself, which is also traced wrapped under
			 * ldapConnections.
			 */
			private PbOptional<PbJsonArray> getLdap(final MonitorBackend aMonitorBackend,
					final PbOptional<DateTimeIsoFormat> iso) {
				PbArguments.checkNotNull(aMonitorBackend, "monitorBackend");
				PbOptional<MonitorLdapStatusList> statuses = aMonitorBackend.getLdapStatuses();
				if (!statuses.isPresent()) {
					isTrs.append(getClass(), "getLdap", "Could not find LDAP status list.");
					return PbOptional.empty();
				}

				final PbJsonArray jsonList;

				// With iso present the converter receives that format; otherwise the format-less
				// overload decides how times are written.
				if (iso.isPresent()) {
					jsonList = MonitorLdapStatusListRest.toJsonList(statuses.get(), iso.get());
				} else {
					jsonList = MonitorLdapStatusListRest.toJsonList(statuses.get());
				}

				PbJsonObject.Builder objectBuilder = PbJsonObject.Builder.newInstance();
				objectBuilder.putArray("ldapConnections", jsonList);
				isTrs.appendFmtBuffer(getClass(), "getLdap", "Built LDAP list.", objectBuilder.build(), false);

				return PbOptional.of(jsonList);
			}

			/**
			 * Same pattern as getLdap for the Azure Active Directory status list, with iso used
			 * only when present.
			 */
			private PbOptional<PbJsonArray> getAadStatus(final MonitorBackend aMonitorBackend,
					final PbOptional<DateTimeIsoFormat> iso) {
				PbArguments.checkNotNull(aMonitorBackend, "monitorBackend");
				PbOptional<AadStatusList> statuses = aMonitorBackend.getAzureActiveDirectoryStatuses();
				if (!statuses.isPresent()) {
					isTrs.append(getClass(), "getAadStatus", "Could not find AAD status list.");
					return PbOptional.empty();
				}

				final PbJsonArray jsonList;

				if (iso.isPresent()) {
					jsonList = MonitorAadStatusListRest.toJsonList(statuses.get(), iso.get());
				} else {
					jsonList = MonitorAadStatusListRest.toJsonList(statuses.get());
				}

				PbJsonObject.Builder objectBuilder = PbJsonObject.Builder.newInstance();
				objectBuilder.putArray("azureActiveDirectories", jsonList);
				isTrs.appendFmtBuffer(getClass(), "getAadStatus", "Built AAD satus list.", objectBuilder.build(),
						false);

				return PbOptional.of(jsonList);
			}

			/**
			 * Same pattern as getLdap for certificate statuses, with iso used only when present.
			 */
			private PbOptional<PbJsonArray> getCertificates(final MonitorBackend aMonitorBackend,
					final PbOptional<DateTimeIsoFormat> iso) {
				PbArguments.checkNotNull(aMonitorBackend, "monitorBackend");
				PbOptional<MonitorCertificateStatusList> statuses = aMonitorBackend.getCertificateStatuses();
				if (!statuses.isPresent()) {
					isTrs.append(getClass(), "getCertificates", "Could not find certificates status list.");
					return PbOptional.empty();
				}

				final PbJsonArray jsonList;

				if (iso.isPresent()) {
					jsonList = MonitorCertificateStatusListRest.toJsonList(statuses.get(), iso.get());
				} else {
					jsonList = MonitorCertificateStatusListRest.toJsonList(statuses.get());
				}

				PbJsonObject.Builder objectBuilder = PbJsonObject.Builder.newInstance();
				objectBuilder.putArray("certificates", jsonList);
				isTrs.appendFmtBuffer(getClass(), "getCertificates", "Built certificates list.",
						objectBuilder.build(), false);

				return PbOptional.of(jsonList);
			}

			/**
			 * Network interface statuses are converted without a date format; empty when the
			 * backend has none, else the converted array.
			 */
			private PbOptional<PbJsonArray> getNetworkInterfaces(final MonitorBackend aMonitorBackend) {
				PbArguments.checkNotNull(aMonitorBackend, "monitorBackend");
				PbOptional<MonitorNetworkInterfaceStatusList> statuses = aMonitorBackend.getNetworkInterfaceStatuses();
				if (!statuses.isPresent()) {
					isTrs.append(getClass(), "getNetworkInterfaces", "Could not find network controller status list.");
					return PbOptional.empty();
				}
				PbJsonArray jsonList = NetworkInterfaceStatusListRest.toJsonList(statuses.get());
				PbJsonObject.Builder objectBuilder = PbJsonObject.Builder.newInstance();
				objectBuilder.putArray("networkControllers", jsonList);
				isTrs.appendFmtBuffer(getClass(), "getNetworkInterfaces", "Built network controllers list.",
						objectBuilder.build(), false);
				return PbOptional.of(jsonList);
			}

			/**
			 * Empty when the backend has no usrldap status list; otherwise the array that is
			 * returned under ldapDirectories.
			 */
			private PbOptional<PbJsonArray> getUsrLdapStatus(final MonitorBackend aMonitorBackend) {
				PbArguments.checkNotNull(aMonitorBackend, "monitorBackend");
				PbOptional<MonitorUsrldapStatusList> statuses = aMonitorBackend.getUsrldapStatuses();
				if (!statuses.isPresent()) {
					isTrs.append(getClass(), "getUsrLdapStatus", "Could not find LDAP Directory Status list.");
					return PbOptional.empty();
				}
				PbJsonArray jsonList = MonitorUsrLdapStatusListRest.toJsonList(statuses.get());
				PbJsonObject.Builder objectBuilder = PbJsonObject.Builder.newInstance();
				objectBuilder.putArray("ldapDirectories", jsonList);
				isTrs.appendFmtBuffer(getClass(), "getUsrLdapStatus", "Built LDAP Directory Status  list.",
						objectBuilder.build(), false);
				return PbOptional.of(jsonList);
			}

			/**
			 * Empty when the backend has no numvalrt status list; otherwise the array for
			 * numberValidationRouteSupervision, converted without a date format.
			 */
			private PbOptional<PbJsonArray> getNumvalrtStatus(final MonitorBackend aMonitorBackend) {
				PbArguments.checkNotNull(aMonitorBackend, "monitorBackend");
				PbOptional<MonitorNumvalrtStatusList> statuses = aMonitorBackend.getNumvalrtStatuses();
				if (!statuses.isPresent()) {
					isTrs.append(getClass(), "getNumvalrtStatus",
							"Could not find Number Validation Route Supervision Status list.");
					return PbOptional.empty();
				}
				PbJsonArray jsonList = MonitorNumvalrtStatusListRest.toJsonList(statuses.get());
				PbJsonObject.Builder objectBuilder = PbJsonObject.Builder.newInstance();
				objectBuilder.putArray("numberValidationRouteSupervision", jsonList);
				isTrs.appendFmtBuffer(getClass(), "getNumvalrtStatus",
						"Built Number Validation Route Supervision Status  list.", objectBuilder.build(), false);
				return PbOptional.of(jsonList);
			}

			/**
			 * Empty when the backend has no condition status list; otherwise the array for the
			 * conditions key.
			 */
			private PbOptional<PbJsonArray> getConditions(final MonitorBackend aMonitorBackend) {
				PbArguments.checkNotNull(aMonitorBackend, "monitorBackend");
				PbOptional<ConditionStatusList> statuses = aMonitorBackend.getConditionStatuses();
				if (!statuses.isPresent()) {
					isTrs.append(getClass(), "getConditions", "Could not find conditions status list.");
					return PbOptional.empty();
				}
				PbJsonArray jsonList = MonitorConditionStatusListRest.toJsonList(statuses.get());
				PbJsonObject.Builder objectBuilder = PbJsonObject.Builder.newInstance();
				objectBuilder.putArray("conditions", jsonList);
				isTrs.appendFmtBuffer(getClass(), "getConditions", "Built conditions list.", objectBuilder.build(),
						false);
				return PbOptional.of(jsonList);
			}

			/**
			 * Empty when the backend has no usrrt status list; otherwise the array for
			 * directoryRouteSupervisions.
			 */
			private PbOptional<PbJsonArray> getUsrrtStatus(final MonitorBackend aMonitorBackend) {
				PbArguments.checkNotNull(aMonitorBackend, "monitorBackend");
				PbOptional<MonitorUsrrtStatusList> statuses = aMonitorBackend.getUsrrtStatuses();
				if (!statuses.isPresent()) {
					isTrs.append(getClass(), "getUsrrtStatus", "Could not find USRRT status list.");
					return PbOptional.empty();
				}
				PbJsonArray jsonList = MonitorUsrrtStatusListRest.toJsonList(statuses.get());
				PbJsonObject.Builder objectBuilder = PbJsonObject.Builder.newInstance();
				objectBuilder.putArray("directoryRouteSupervisions", jsonList);
				isTrs.appendFmtBuffer(getClass(), "getUsrrtStatus", "Built USRRT list.", objectBuilder.build(), false);
				return PbOptional.of(jsonList);
			}

			/**
			 * Empty when the backend has no restrt status list; otherwise the array for
			 * restClientRouteSupervision.
			 */
			private PbOptional<PbJsonArray> getRestrtStatus(final MonitorBackend aMonitorBackend) {
				PbArguments.checkNotNull(aMonitorBackend, "monitorBackend");
				PbOptional<MonitorRestrtStatusList> statuses = aMonitorBackend.getRestrtStatuses();
				if (!statuses.isPresent()) {
					isTrs.append(getClass(), "getRestrtStatus", "Could not find RESTRT status list.");
					return PbOptional.empty();
				}
				PbJsonArray jsonList = MonitorRestrtStatusListRest.toJsonList(statuses.get());
				PbJsonObject.Builder objectBuilder = PbJsonObject.Builder.newInstance();
				objectBuilder.putArray("restClientRouteSupervision", jsonList);
				isTrs.appendFmtBuffer(getClass(), "getRestrtStatus", "Built RESTRT list.", objectBuilder.build(),
						false);
				return PbOptional.of(jsonList);
			}

			private PbOptional<PbJsonArray> getRequestRouterStatus(final MonitorBackend aMonitorBackend) {
				PbArguments.checkNotNull(aMonitorBackend, "monitorBackend");
				// The requestRouters section is read from the backend's SIP proxy statuses.
				PbOptional<MonitorRequestRouterStatusList> statuses = aMonitorBackend.getSipProxyStatuses();
				if (!statuses.isPresent()) {
					isTrs.append(getClass(), "getRequestRouterStatus", "Could not find Request Router status list.");
					return PbOptional.empty();
				}
				PbJsonArray jsonList = MonitorRequestRouterStatusListRest.toJsonList(statuses.get());
				PbJsonObject.Builder objectBuilder = PbJsonObject.Builder.newInstance();
				objectBuilder.putArray("requestRouters", jsonList);
				isTrs.appendFmtBuffer(getClass(), "getRequestRouterStatus", "Built Request Router list.",
						objectBuilder.build(), false);
				return PbOptional.of(jsonList);
			}
			
			private PbOptional<PbJsonArray> getCertificateIssuanceStatus() {
				// Reads the table from the certificate issuance service and not from the monitor
				// backend; an empty table returns empty, so the key is left out of the full
				// response.
				CertificateIssuanceStateTable certificateIssuanceStateTable = fixCertificateIssuanceStateTableService
						.getTable();
				if (certificateIssuanceStateTable.isEmpty()) {
					return PbOptional.empty();
				}
				PbJsonArray result = CertificateIssuanceStateTableRest.toJson(certificateIssuanceStateTable);
				return PbOptional.of(result);
			}

			/**
			 * Writes no trace line when the list is absent; a present list is always converted
			 * with a concrete format, the default one when dateFormat was absent.
			 */
			private PbOptional<PbJsonArray> getLicenseStatus(final MonitorBackend aMonitorBackend, final PbOptional<DateTimeIsoFormat> iso) {
				PbOptional<MonitorLicenseStatusList> licenseStatus = aMonitorBackend.getLicenseStatuses();
				if (!licenseStatus.isPresent()) {
					return PbOptional.empty();
				}
				return PbOptional.of(MonitorLicenseStatusListRest.toJson(licenseStatus.get(), iso.orElse(DateTimeIsoFormat.getDefault())));
			}
			
			private PbJsonObject getSystemStatus(final MonitorBackend aMonitorBackend) {
				// Absence becomes PbJsonObject.getDefaultInstance() and not an empty optional, and
				// callers decide from the object's map whether there is data.
				PbOptional<SystemStatus> systemStatus = aMonitorBackend.getSystemStatus();
				if (!systemStatus.isPresent()) {
					return PbJsonObject.getDefaultInstance();
				}
				return SystemStatusRest.toJson(systemStatus.get());
			}
			
		}

	}

}
