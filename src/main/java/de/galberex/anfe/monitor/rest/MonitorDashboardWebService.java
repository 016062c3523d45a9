/*
 * Serves one dashboard REST endpoint as an asynchronous task that can halt. On start it registers
 * a connection queue for the GET path with the web server registrar and asks to be woken when that
 * queue can be polled. Each run drains the queue, wraps every matching connection in a request
 * coroutine, and then advances all pending coroutines. A coroutine resolves the backend entry,
 * reads the optional "dateFormat" and "list" parameters, and serialises status lists from the
 * monitor backend and the certificate issuance table service into JSON. With "list" it answers
 * with that single array; without it, it answers with an object that holds every list that was
 * available.
 */
package de.galberex.anfe.monitor.rest;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.monitor.MonitorBackend;
import de.galberex.anfe.monitor.status.MonitorCertificateStatusList;
import de.galberex.anfe.monitor.status.MonitorLdapStatusList;
import de.galberex.anfe.monitor.status.MonitorNetworkInterfaceStatusList;
import de.galberex.anfe.monitor.status.MonitorNodeDetailStatusList;
import de.galberex.anfe.monitor.status.MonitorNumvalrtStatusList;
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
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonElement;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceStateTable;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceStateTableService;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerConnectionQueue;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomain;
import de.galberex.web_server.WebServerRequestDomainSet;
import de.galberex.web_server.WebServerRequestQueueRegistrar;

/**
 * ${@link MonitorDashboardWebService} is a web service task which listens on ${@code /api/dashboard/get} URL
 * and returns a cumulative dashboard data for all monitor elements such as nodes, ldap connections, certificates,
 * Azure Active Directory statuses, network controllers etc.
 */
public final class MonitorDashboardWebService extends AsyncHaltTaskTemplate {

    /**
     * Reference-counting sort for the outer task handle. It is passed to the superclass
     * constructor so that instances are accounted under this module and class.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
            MonitorDashboardWebService.class);

    /**
     * Create a new instance of {@link MonitorDashboardWebService}.
     *
     * @param registrar Web server request queue registrar.
     * @param userManagement User management used for authentification based on REST requests.
     * @return New instance of {@link MonitorDashboardWebService}
     */
    public static MonitorDashboardWebService newInstance(WebServerRequestQueueRegistrar registrar,
            UserManagement userManagement, BackendsService backendsService, CertificateIssuanceStateTableService certificateIssuanceStateTableService,
            TraceAnchorFactory anchorFactory) {
        // All state and lifecycle hooks live in Imp, so the public task is only a thin handle
        // built around it.
        Imp imp = new Imp(registrar, userManagement, backendsService, certificateIssuanceStateTableService, anchorFactory);
        // The finally block releases the reference that new Imp produced, whether or not the task
        // constructor throws. If the constructor throws, this is the only release of imp.
        try {
            return new MonitorDashboardWebService(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    /**
     * Private, so the task can only be created through newInstance, which builds the Imp and
     * balances its reference.
     */
    private MonitorDashboardWebService(Imp imp) {
        super(SORT, imp);
    }

    /**
     * Implementation side of the task. It owns the request queue, the pending coroutines and
     * retained references to the four injected services. The lifecycle overrides register the
     * queue, route connections, and unregister and release in turn.
     */
    private static final class Imp extends AsyncHaltTaskTemplate.Imp {

        /**
         * Separate reference-counting sort for the implementation object, distinct from the outer
         * handle's sort.
         */
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
                Imp.class);

        /**
         * Every dashboard request needs read access to the monitoring mode. Each coroutine hands
         * this set to its base class together with the user management.
         */
        private static final Permissions GET_PERMISSIONS = Permissions.Builder.newInstance()
                .setMonitoringMode(ReadWriteAccessPrivilege.READ_ACCESS).build();

        /**
         * The path serves three purposes: it is the key the queue is registered and removed under,
         * the suffix incoming URIs are matched against, and the operation name in traces and
         * responses.
         */
        private static final String GET = "/api/dashboard/get";
        /**
         * The lower and upper request version bounds are both 0, and each coroutine passes them to
         * its base class as the accepted version range.
         */
        private static final int GET_VERSION_MIN = 0;
        private static final int GET_VERSION_MAX = 0;

        /**
         * Coroutines created in runImpl wait here until they finish. Each run advances them, and
         * while halting the list must be empty after processing.
         */
        private final PendingNoExceptCoroutineList intPendingNoExceptCoroutineList = PendingNoExceptCoroutineList
                .newInstance();
        /**
         * The web server delivers connections for the registered path into this queue, and runImpl
         * drains it by polling until it returns an empty optional.
         */
        private final WebServerConnectionQueue intQueue = WebServerConnectionQueue.newInstance();

        /**
         * The four fix fields are retained in the constructor and released in onReleaseImpl, so
         * they stay valid for the whole life of Imp and its coroutines.
         */
        private final WebServerRequestQueueRegistrar fixRegistrar;
        private final UserManagement fixUserManagement;
        private final BackendsService fixBackendsService;
        private final CertificateIssuanceStateTableService fixCertificateIssuanceStateTableService;

        /**
         * Validates the arguments, then retains each service and attaches its trace anchor to this
         * task's parent anchor factory, so their traces nest under this task.
         */
        private Imp(WebServerRequestQueueRegistrar registrar, UserManagement userManagement,
                BackendsService backendsService, CertificateIssuanceStateTableService certificateIssuanceStateTableService, TraceAnchorFactory anchorFactory) {
            super(SORT, MonitorDashboardWebService.class, anchorFactory);

            // These checks run before any retain, so a failed check leaves no reference held that
            // would need releasing.
            PbArguments.checkNotNull(registrar, "registrar");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(backendsService, "backendsService");

            // The registrar is retained because the field outlives the caller's reference. The
            // matching release happens in onReleaseImpl.
            fixRegistrar = References.retain(registrar);
            fixRegistrar.completeAnchor(isTrs.parentAnchorFactory());

            fixUserManagement = References.retain(userManagement);
            fixUserManagement.completeAnchor(isTrs.parentAnchorFactory());

            fixBackendsService = References.retain(backendsService);
            fixBackendsService.completeAnchor(isTrs.parentAnchorFactory());

            // This service is retained like the others and its anchor completed. Its table is read
            // by every request that gathers certificate issuance data.
            fixCertificateIssuanceStateTableService = References.retain(certificateIssuanceStateTableService);
            fixCertificateIssuanceStateTableService.completeAnchor(isTrs.parentAnchorFactory());
        }

        @Override
        protected void startImpl() {
            // Base start logic runs first, before the request queue is registered and incoming
            // connections can arrive.
            super.startImpl();

            final String trsMethod = "startImpl";

            // Register the request queue for the dashboard URL
            isTrs.appendFmt(getClass(), trsMethod, "Adding request handler for URL \"%s\".", GET);
            // Only HTTP GET within the REST API request domain is routed. Matching connections are
            // pushed into intQueue for runImpl to poll.
            fixRegistrar.addRequestQueue(GET, ImmutableSet.of(WebServerHttpMethod.GET),
                    WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), intQueue);
            // Arms a wake-up for the task once the queue can be polled. runImpl arms it again
            // after every drain.
            intQueue.addCanPollAlertable(isTask.asAlertable());
        }

        @Override
        protected void onReleasePreparationImpl() {
            // Removes the path from the registrar before the base release preparation runs, so no
            // new connections are routed into the queue once release has begun.
            final String trsMethod = "onReleasePreparationImpl";

            isTrs.appendFmt(getClass(), trsMethod, "Removing request handler for URL \"%s\".", GET);
            fixRegistrar.removeRequestQueue(GET);

            super.onReleasePreparationImpl();
        }

        @Override
        protected void onReleaseImpl() {

            // Free references
            References.cleanup(intQueue);
            // Releases the services retained in the constructor. The queue is released just before
            // them, and the base release runs only after this class's own references are gone.
            References.cleanup(fixRegistrar);
            References.cleanup(fixUserManagement);
            References.cleanup(fixBackendsService);
            References.cleanup(fixCertificateIssuanceStateTableService);

            // Base release is last, after this class has dropped its queue and service references.
            super.onReleaseImpl();
        }

        @Override
        protected void runImpl() {
            // Base run logic first, then this task drains its queue and advances its coroutines.
            super.runImpl();

            // Poll new connections from all clients and process them
            while (true) {
                // An empty optional means the queue is drained, and the loop stops. The finally
                // block releases the polled reference on every path, including the break and any
                // exception.
                PbOptional<WebServerConnection> connection = intQueue.poll();
                try {
                    if (connection.isPresent() == false) {
                        break;
                    }

                    String uri = connection.get().getUri();
                    // Matching is by suffix: a URI ending in "/api/dashboard/get" starts a
                    // coroutine, while any other URI is answered at once as an unimplemented
                    // function and never becomes pending.
                    if (uri.endsWith(GET)) {
                        intPendingNoExceptCoroutineList.add(new GetRequestCoroutine(connection.get()));
                    } else {
                        RestResponseUtils.completeWithUnimplementedFunction(connection.get(), isTrs, getClass(), "runImpl", uri);
                    }
                } finally {
                    References.cleanup(connection);
                }
            }
            // Arms the wake-up again after the drain, so a connection that arrives later triggers
            // another run.
            intQueue.addCanPollAlertable(isTask.asAlertable());

            // While running normally, pending coroutines are advanced and may stay pending. Once
            // extHalt is set, every remaining coroutine must finish in this pass, which
            // processAllAndAssertEmpty checks, before the task halts.
            if (!extHalt) {

                // Process all pending requests
                intPendingNoExceptCoroutineList.processAll();
            } else {

                // Process the remaining requests, none may be left pending
                intPendingNoExceptCoroutineList.processAllAndAssertEmpty();

                // Task is halting
                haltTask();
            }
        }

        /**
         * Handles one dashboard GET connection. processRequestImpl may be entered more than once,
         * which is why the backend entry is cached in a field. It ends either with setResult or by
         * throwing RestRequestCompletedException after the response is complete.
         */
        private final class GetRequestCoroutine extends RestRequestCoroutine {

            /**
             * Resolved on the first pass of processRequestImpl and reused after that. It stays
             * null if processing never got that far, hence the nullable release.
             */
            private BackendEntry<?> intBackendEntry;

            public GetRequestCoroutine(WebServerConnection connection) {
                // The base class receives the connection, the trace, the operation name and the
                // authorisation inputs: user management, required permissions and version bounds.
                super(connection, isTrs, GET, fixUserManagement, GET_PERMISSIONS, GET_VERSION_MIN, GET_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = GET;

                // Only the first invocation looks up the backend entry. Later invocations of the
                // same coroutine reuse it.
                if (intBackendEntry == null) {
                    intBackendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
                }

                // dateFormat is optional, and the ISO format stays optional. The list builders use
                // their no-format serialisation when it is empty, while the node arrays fall back
                // to DateTimeIsoFormat.getDefault().
                PbOptional<String> dateFormat = RestParameterUtils.getOptionalString(fixConnection, "dateFormat");
                PbOptional<DateTimeIsoFormat> iso = DateTimeIsoFormat.fromString(dateFormat);

                // Try to get a certain list as referenced by the "list" parameter
                PbOptional<String> list = RestParameterUtils.getOptionalString(fixConnection, "list");
                // Assigned exactly once, on each path that reaches the final success call. Paths
                // that complete early return or throw before that call.
                final JsonElement response;
                // Single-list mode: the list value picks one source, and the response body is that
                // bare array rather than an object.
                if (list.isPresent()) {

                    // Stays null when the chosen source reports no list. That case is treated the
                    // same as an empty array below.
                    JsonArray responseArray = null;
                    // Names are compared case-sensitively and match the keys used in the combined
                    // object. For example, list=sipNodes returns exactly what the combined
                    // response holds under "sipNodes".
                    if (list.get().equals("sipNodes")) {

                        // The node detail list is fetched whole, which also traces it, and is then
                        // filtered into SIP nodes. The "sfbUcmaNodes" branch repeats the fetch and
                        // filters for UCMA nodes.
                        PbOptional<MonitorNodeDetailStatusList> nodes = getNodeDetails(intBackendEntry.backend().anynodemonBackend(), iso);
                        if (nodes.isPresent()) {
                            responseArray = getSipNodes(nodes.get(), iso.orElse(DateTimeIsoFormat.getDefault()));
                        }
                    } else if (list.get().equals("sfbUcmaNodes")) {
                        PbOptional<MonitorNodeDetailStatusList> nodes = getNodeDetails(intBackendEntry.backend().anynodemonBackend(), iso);
                        if (nodes.isPresent()) {
                            responseArray = getUcmaNodes(nodes.get(), iso.orElse(DateTimeIsoFormat.getDefault()));
                        }
                    } else if (list.get().equals("networkControllers")) {
                        // Network controllers take no date format, so iso is not passed to this
                        // builder.
                        PbOptional<JsonArray> networkControllers = getNetworkInterfaces(intBackendEntry.backend().anynodemonBackend());
                        if (networkControllers.isPresent()) {
                            responseArray = networkControllers.get();
                        }
                    } else if (list.get().equals("ldapConnections")) {
                        PbOptional<JsonArray> ldapList = getLdap(intBackendEntry.backend().anynodemonBackend(), iso);
                        if (ldapList.isPresent()) {
                            responseArray = ldapList.get();
                        }
                    } else if (list.get().equals("ldapDirectories")) {
                        PbOptional<JsonArray> usrLdapList = getUsrLdapStatus(intBackendEntry.backend().anynodemonBackend());
                        if (usrLdapList.isPresent()) {
                            responseArray = usrLdapList.get();
                        }
                    } else if (list.get().equals("numberValidationRouteSupervision")) {
                        PbOptional<JsonArray> numvalrtList = getNumvalrtStatus(intBackendEntry.backend().anynodemonBackend());
                        if (numvalrtList.isPresent()) {
                            responseArray = numvalrtList.get();
                        }
                    } else if (list.get().equals("certificates")) {
                        PbOptional<JsonArray> certificatesList = getCertificates(intBackendEntry.backend().anynodemonBackend(), iso);
                        if (certificatesList.isPresent()) {
                            responseArray = certificatesList.get();
                        }
                    } else if (list.get().equals("azureActiveDirectories")) {
                        PbOptional<JsonArray> aadList = getAadStatus(intBackendEntry.backend().anynodemonBackend(), iso);
                        if (aadList.isPresent()) {
                            responseArray = aadList.get();
                        }
                    } else if(list.get().equals("restClientRouteSupervision")) {
                        PbOptional<JsonArray> restrt = getRestrtStatus(intBackendEntry.backend().anynodemonBackend());
                        if (restrt.isPresent()) {
                            responseArray = restrt.get();
                        }
                    } else if(list.get().equals("directoryRouteSupervisions")) {
                        PbOptional<JsonArray> usrrt = getUsrrtStatus(intBackendEntry.backend().anynodemonBackend());
                        if (usrrt.isPresent()) {
                            responseArray = usrrt.get();
                        }
                    } else if (list.get().equals("conditions")) {
                        PbOptional<JsonArray> conditions = getConditions(intBackendEntry.backend().anynodemonBackend());
                        if (conditions.isPresent()) {
                            responseArray = conditions.get();
                        }
                    } else if (list.get().equals("certificateIssuance")) {
                        // Certificate issuance comes from the table service rather than the
                        // monitor backend, so this branch does not use the backend entry.
                        PbOptional<JsonArray> certificateIssuance = getCertificateIssuanceStatus();
                        if (certificateIssuance.isPresent()) {
                            responseArray = certificateIssuance.get();
                        }
                    } else {
                        // An unknown name, for example list=foo, is answered as a bad parameter
                        // with the message "Invalid parameter \"list\": foo", and the coroutine
                        // finishes normally through setResult.
                        RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                                "Invalid parameter \"list\": " + list.get());
                        setResult();
                        return;
                    }

                    // Handle empty response
                    if (responseArray == null || responseArray.isEmpty()) {
                        RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation);

                        throw RestRequestCompletedException.newInstance();
                    }

                    // Return the list
                    response = responseArray;
                } else {
                    // The builder is created only when the first list turns out to be present. A
                    // builder still null at the end therefore means no source had any data.
                    JsonObject.Builder builder = null;

                    // Try to get nodes
                    PbOptional<MonitorNodeDetailStatusList> nodes = getNodeDetails(intBackendEntry.backend().anynodemonBackend(), iso);
                    if (nodes.isPresent()) {
                        if (builder == null) {
                            builder = JsonObject.Builder.newInstance();
                        }
                        // Node arrays always use a concrete format. Without a dateFormat parameter
                        // they are serialised with DateTimeIsoFormat.getDefault().
                        builder.putArray("sipNodes", getSipNodes(nodes.get(), iso.orElse(DateTimeIsoFormat.getDefault())));
                        builder.putArray("sfbUcmaNodes", getUcmaNodes(nodes.get(), iso.orElse(DateTimeIsoFormat.getDefault())));
                    }

                    // Try to get network controllers
                    PbOptional<JsonArray> networkControllers = getNetworkInterfaces(intBackendEntry.backend().anynodemonBackend());
                    if (networkControllers.isPresent()) {
                        if (builder == null) {
                            builder = JsonObject.Builder.newInstance();
                        }
                        builder.putArray("networkControllers", networkControllers.get());
                    }

                    // Try to get LDAP connections
                    PbOptional<JsonArray> ldapList = getLdap(intBackendEntry.backend().anynodemonBackend(), iso);
                    if (ldapList.isPresent()) {
                        if (builder == null) {
                            builder = JsonObject.Builder.newInstance();
                        }
                        builder.putArray("ldapConnections", ldapList.get());
                    }


                    // Try to get USRLDAPs
                    PbOptional<JsonArray> usrLdapList = getUsrLdapStatus(intBackendEntry.backend().anynodemonBackend());
                    if(usrLdapList.isPresent()){
                        if (builder == null) {
                        builder = JsonObject.Builder.newInstance();
                        }
                        builder.putArray("ldapDirectories", usrLdapList.get());
                    }

                    // Try to get NUMVALRTs
                    PbOptional<JsonArray> numvalrtList = getNumvalrtStatus(intBackendEntry.backend().anynodemonBackend());
                    if(numvalrtList.isPresent()){
                        if (builder == null) {
                        builder = JsonObject.Builder.newInstance();
                        }
                        builder.putArray("numberValidationRouteSupervision", numvalrtList.get());
                    }

                    // Add Date Time ISO format for certificates
                    PbOptional<JsonArray> certificatesList = getCertificates(intBackendEntry.backend().anynodemonBackend(), iso);
                    if (certificatesList.isPresent()) {
                        if (builder == null) {
                        builder = JsonObject.Builder.newInstance();
                        }
                        builder.putArray("certificates", certificatesList.get());
                    }

                    // Add Date Time ISO format for Azure Active Directory
                    PbOptional<JsonArray> aadList = getAadStatus(intBackendEntry.backend().anynodemonBackend(), iso);
                    if (aadList.isPresent()) {
                        if (builder == null) {
                            builder = JsonObject.Builder.newInstance();
                        }
                        builder.putArray("azureActiveDirectories", aadList.get());
                    }

                    // Add RESTRTs
                    PbOptional<JsonArray> restrt = getRestrtStatus(intBackendEntry.backend().anynodemonBackend());
                    if(restrt.isPresent()){
                        if (builder == null) {
                            builder = JsonObject.Builder.newInstance();
                        }
                        builder.putArray("restClientRouteSupervision", restrt.get());
                    }

                    // Add USRRTs
                    PbOptional<JsonArray> usrrt = getUsrrtStatus(intBackendEntry.backend().anynodemonBackend());
                    if(usrrt.isPresent()){
                        if (builder == null) {
                            builder = JsonObject.Builder.newInstance();
                        }
                        builder.putArray("directoryRouteSupervisions", usrrt.get());
                    }

                    // Try to get conditions
                    PbOptional<JsonArray> conditions = getConditions(intBackendEntry.backend().anynodemonBackend());
                    if (conditions.isPresent()) {
                        if (builder == null) {
                            builder = JsonObject.Builder.newInstance();
                        }
                        builder.putArray("conditions", conditions.get());
                    }

                    // Try to get Certificate issuance status entries
                    PbOptional<JsonArray> certificateIssuance = getCertificateIssuanceStatus();
                    if (certificateIssuance.isPresent()) {
                        if (builder == null) {
                            builder = JsonObject.Builder.newInstance();
                        }
                        builder.putArray("certificateIssuance", certificateIssuance.get());
                    }

                    // If no data could be found
                    if (builder == null) {
                        RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation);
                        setResult();
                        return;
                    }

                    // Return the list
                    response = builder.build();
                }
                // The body is either the single array or the combined object, depending on whether
                // "list" was given.
                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, response);
                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                // Releases the backend entry if one was resolved. It may still be null when the
                // request ended before resolution, which is why the nullable form is used.
                References.cleanupNullable(intBackendEntry);
                return super.releaseRequestImpl();
            }

            /**
             * Get the Node detail status list and trace it as JSON.
             *
             * @param monitorBackend The monitor backend.
             * @return The Node detail status list or empty option.
             */
            private PbOptional<MonitorNodeDetailStatusList> getNodeDetails(MonitorBackend monitorBackend, PbOptional<DateTimeIsoFormat> iso) {
                // Returns the raw status list rather than JSON, because callers filter it into SIP
                // and UCMA subsets themselves. The JSON built here only feeds the trace.
                PbArguments.checkNotNull(monitorBackend, "monitorBackend");

                // Node Detail Status List
                PbOptional<MonitorNodeDetailStatusList> detailList = monitorBackend.getNodeDetailStatuses();
                if (!detailList.isPresent()) {
                    isTrs.append(getClass(), "getNodeDetails", "Could not find Node detail status list.");
                    return PbOptional.empty();
                }

                // Serialize to JSON
                final JsonArray jsonList;
                // Depict Date Time in ISO, if specified.
                if (iso.isPresent()) {
                    // With an ISO format the trace shows formatted dates; otherwise the no-format
                    // overload is used. This affects only the trace, because callers serialise
                    // their own subsets.
                    jsonList = MonitorNodeDetailStatusListRest.toJsonList(detailList.get(), iso.get());
                } else {
                    jsonList = MonitorNodeDetailStatusListRest.toJsonList(detailList.get());
                }
                JsonObject.Builder objectBuilder = JsonObject.Builder.newInstance();
                objectBuilder.putArray("nodeList", jsonList);

                // The array is wrapped under "nodeList" only so the trace records it as an object.
                // The wrapped object is not returned.
                isTrs.appendFmtBuffer(getClass(), "getNodes", "Built Node list.", objectBuilder.build(), false);
                return detailList;
            }

            /**
             * Build a JSON array for the SIP nodes.
             *
             * @param source A Source NodeDetailList.
             * @return A JSON array for the SIP nodes.
             */
            private JsonArray getSipNodes(MonitorNodeDetailStatusList source, final DateTimeIsoFormat iso) {
                // Filters the full list down to SIP nodes and serialises that subset with the
                // given format, which is never absent here.
                return MonitorNodeDetailStatusListRest.toJsonList(MonitorNodeDetailStatusListRest.getSipNodes(source), iso);
            }

            /**
             * Build a JSON array for the UCMA nodes.
             *
             * @param source A Source NodeDetailList.
             * @return A JSON array for the UCMA nodes.
             */
            private JsonArray getUcmaNodes(MonitorNodeDetailStatusList source, final DateTimeIsoFormat iso) {
                // Same as getSipNodes, but keeps only UCMA nodes from the same source list.
                return MonitorNodeDetailStatusListRest.toJsonList(MonitorNodeDetailStatusListRest.getUcmaNodes(source), iso);
            }

            /**
             * An absent LDAP status list is traced and returned as empty. A present one is
             * serialised, with ISO dates when a format was given, traced under "ldapConnections",
             * and returned as the bare array.
             */
            private PbOptional<JsonArray> getLdap(MonitorBackend monitorBackend, PbOptional<DateTimeIsoFormat> iso) {
                PbArguments.checkNotNull(monitorBackend, "monitorBackend");

                // Get the LDAP Status List
                PbOptional<MonitorLdapStatusList> statuses = monitorBackend.getLdapStatuses();
                if (!statuses.isPresent()) {
                    isTrs.append(getClass(), "getLdap", "Could not find LDAP status list.");
                    return PbOptional.empty();
                }

                // Serialize to JSON
                final JsonArray jsonList;
                // Depict Date Time in ISO, if specified.
                if (iso.isPresent()) {
                    jsonList = MonitorLdapStatusListRest.toJsonList(statuses.get(), iso.get());
                } else {
                    jsonList = MonitorLdapStatusListRest.toJsonList(statuses.get());
                }
                JsonObject.Builder objectBuilder = JsonObject.Builder.newInstance();
                objectBuilder.putArray("ldapConnections", jsonList);

                isTrs.appendFmtBuffer(getClass(), "getLdap", "Built LDAP list.", objectBuilder.build(), false);
                return PbOptional.of(jsonList);
            }

            /**
             * Follows the LDAP pattern for Azure Active Directory statuses. The date format
             * changes only how time values are written, not which entries are included.
             */
            private PbOptional<JsonArray> getAadStatus(MonitorBackend monitorBackend, PbOptional<DateTimeIsoFormat> iso) {
                PbArguments.checkNotNull(monitorBackend, "monitorBackend");

                // Get the AAD Status List.
                PbOptional<AadStatusList> statuses = monitorBackend.getAzureActiveDirectoryStatuses();
                if (!statuses.isPresent()) {
                    isTrs.append(getClass(), "getAadStatus", "Could not find AAD status list.");
                    return PbOptional.empty();
                }

                // Serialize to JSON
                final JsonArray jsonList;
                // Depict Date Time in ISO, if specified.
                if (iso.isPresent()) {
                    jsonList = MonitorAadStatusListRest.toJsonList(statuses.get(), iso.get());
                } else {
                    jsonList = MonitorAadStatusListRest.toJsonList(statuses.get());
                }
                JsonObject.Builder objectBuilder = JsonObject.Builder.newInstance();
                objectBuilder.putArray("azureActiveDirectories", jsonList);

                isTrs.appendFmtBuffer(getClass(), "getAadStatus", "Built AAD satus list.", objectBuilder.build(), false);
                return PbOptional.of(jsonList);
            }

            /**
             * Follows the same pattern for certificate statuses. Without a date format the
             * no-format overload of the certificate serialiser is used.
             */
            private PbOptional<JsonArray> getCertificates(MonitorBackend monitorBackend, PbOptional<DateTimeIsoFormat> iso) {
                PbArguments.checkNotNull(monitorBackend, "monitorBackend");

                PbOptional<MonitorCertificateStatusList> statuses = monitorBackend.getCertificateStatuses();
                if (!statuses.isPresent()) {
                    isTrs.append(getClass(), "getCertificates", "Could not find certificates status list.");
                    return PbOptional.empty();
                }

                // Serialize to JSON
                final JsonArray jsonList;
                // Depict Date Time in ISO, if specified.
                if (iso.isPresent()) {
                    jsonList = MonitorCertificateStatusListRest.toJsonList(statuses.get(), iso.get());
                } else {
                    jsonList = MonitorCertificateStatusListRest.toJsonList(statuses.get());
                }
                JsonObject.Builder objectBuilder = JsonObject.Builder.newInstance();
                objectBuilder.putArray("certificates", jsonList);

                isTrs.appendFmtBuffer(getClass(), "getCertificates", "Built certificates list.", objectBuilder.build(), false);
                return PbOptional.of(jsonList);
            }


            /**
             * Network interface statuses have no date-format variant, so serialisation takes only
             * the status list. Otherwise this matches the other builders: trace and return empty
             * when absent, trace and return the array when present.
             */
            private PbOptional<JsonArray> getNetworkInterfaces(MonitorBackend monitorBackend) {
                PbArguments.checkNotNull(monitorBackend, "monitorBackend");

                // Network Interface Status List
                PbOptional<MonitorNetworkInterfaceStatusList> statuses = monitorBackend.getNetworkInterfaceStatuses();
                if (!statuses.isPresent()) {
                    isTrs.append(getClass(), "getNetworkInterfaces", "Could not find network controller status list.");
                    return PbOptional.empty();
                }

                // Serialize to JSON
                final JsonArray jsonList = NetworkInterfaceStatusListRest.toJsonList(statuses.get());
                JsonObject.Builder objectBuilder = JsonObject.Builder.newInstance();
                objectBuilder.putArray("networkControllers", jsonList);

                isTrs.appendFmtBuffer(getClass(), "getNetworkInterfaces", "Built network controllers list.",
                        objectBuilder.build(), false);
                return PbOptional.of(jsonList);
            }


            /**
             * Build a JSON array for the LDAP Directory Status List.
             *
             * @param monitorBackend The monitor backend.
             * @return A JSON array for the LDAP Status List or empty option.
             */
            private PbOptional<JsonArray> getUsrLdapStatus (MonitorBackend monitorBackend) {
                // LDAP directory statuses are serialised without a date format. The trace wraps
                // the array under "ldapDirectories", the same key the combined response uses.
                PbArguments.checkNotNull(monitorBackend, "monitorBackend");

                // LDAP Directory Status List
                PbOptional<MonitorUsrldapStatusList> statuses = monitorBackend.getUsrldapStatuses();
                if (!statuses.isPresent()) {
                    isTrs.append(getClass(), "getUsrLdapStatus", "Could not find LDAP Directory Status list.");
                    return PbOptional.empty();
                }

                // Serialize to JSON
                final JsonArray jsonList = MonitorUsrLdapStatusListRest.toJsonList(statuses.get());

                JsonObject.Builder objectBuilder = JsonObject.Builder.newInstance();
                objectBuilder.putArray("ldapDirectories", jsonList);
                isTrs.appendFmtBuffer(getClass(), "getUsrLdapStatus", "Built LDAP Directory Status  list.", objectBuilder.build(), false);

                return PbOptional.of(jsonList);
            }

            /**
             * Build a JSON array for the Number Validation Route Supervision Status List.
             *
             * @param monitorBackend The monitor backend.
             * @return A JSON array for the Number Validation Route Supervision Status List or empty option.
             */
            private PbOptional<JsonArray> getNumvalrtStatus (MonitorBackend monitorBackend) {
                // Number validation route supervision statuses follow the same pattern with no
                // date format. An absent list makes the caller omit the key, or answer without
                // data in single-list mode.
                PbArguments.checkNotNull(monitorBackend, "monitorBackend");

                // Number Validation Route Supervision Status List
                PbOptional<MonitorNumvalrtStatusList> statuses = monitorBackend.getNumvalrtStatuses();
                if (!statuses.isPresent()) {
                    isTrs.append(getClass(), "getNumvalrtStatus", "Could not find Number Validation Route Supervision Status list.");
                    return PbOptional.empty();
                }

                // Serialize to JSON
                final JsonArray jsonList = MonitorNumvalrtStatusListRest.toJsonList(statuses.get());

                JsonObject.Builder objectBuilder = JsonObject.Builder.newInstance();
                objectBuilder.putArray("numberValidationRouteSupervision", jsonList);
                isTrs.appendFmtBuffer(getClass(), "getNumvalrtStatus", "Built Number Validation Route Supervision Status  list.", objectBuilder.build(), false);

                return PbOptional.of(jsonList);
            }


            /**
             * Condition statuses come from the monitor backend and are serialised without a date
             * format. They are traced under "conditions" and returned as the bare array.
             */
            private PbOptional<JsonArray> getConditions(MonitorBackend monitorBackend) {
                PbArguments.checkNotNull(monitorBackend, "monitorBackend");

                // Condition Status List
                PbOptional<ConditionStatusList> statuses = monitorBackend.getConditionStatuses();
                if (!statuses.isPresent()) {
                    isTrs.append(getClass(), "getConditions", "Could not find conditions status list.");
                    return PbOptional.empty();
                }

                // Serialize to JSON
                final JsonArray jsonList = MonitorConditionStatusListRest.toJsonList(statuses.get());
                JsonObject.Builder objectBuilder = JsonObject.Builder.newInstance();
                objectBuilder.putArray("conditions", jsonList);

                isTrs.appendFmtBuffer(getClass(), "getConditions", "Built conditions list.", objectBuilder.build(), false);
                return PbOptional.of(jsonList);
            }

            /**
             * Build a JSON array for the USRRT Status List.
             *
             * @param monitorBackend The monitor backend.
             * @return A JSON array for the USRRT Status List or empty option.
             */
            private PbOptional<JsonArray> getUsrrtStatus (MonitorBackend monitorBackend) {
                // USRRT statuses follow the same pattern and are traced under
                // "directoryRouteSupervisions", matching their key in the combined response.
                PbArguments.checkNotNull(monitorBackend, "monitorBackend");

                // USRRT Status List
                PbOptional<MonitorUsrrtStatusList> statuses = monitorBackend.getUsrrtStatuses();
                if (!statuses.isPresent()) {
                    isTrs.append(getClass(), "getUsrrtStatus", "Could not find USRRT status list.");
                    return PbOptional.empty();
                }

                // Serialize to JSON
                final JsonArray jsonList = MonitorUsrrtStatusListRest.toJsonList(statuses.get());

                JsonObject.Builder objectBuilder = JsonObject.Builder.newInstance();
                objectBuilder.putArray("directoryRouteSupervisions", jsonList);
                isTrs.appendFmtBuffer(getClass(), "getUsrrtStatus", "Built USRRT list.", objectBuilder.build(), false);

                return PbOptional.of(jsonList);
            }

            /**
             * Build a JSON array for the RESTRT Status List.
             *
             * @param monitorBackend the monitor backend
             * @return a JSON array for the RESTRT Status List or empty option
             */
            private PbOptional<JsonArray> getRestrtStatus (MonitorBackend monitorBackend) {
                // RESTRT statuses follow the same pattern and are traced under
                // "restClientRouteSupervision", matching their key in the combined response.
                PbArguments.checkNotNull(monitorBackend, "monitorBackend");

                // RESTRT Status List
                PbOptional<MonitorRestrtStatusList> statuses = monitorBackend.getRestrtStatuses();
                if (!statuses.isPresent()) {
                    isTrs.append(getClass(), "getRestrtStatus", "Could not find RESTRT status list.");
                    return PbOptional.empty();
                }

                // Serialize to JSON
                final JsonArray jsonList = MonitorRestrtStatusListRest.toJsonList(statuses.get());

                JsonObject.Builder objectBuilder = JsonObject.Builder.newInstance();
                objectBuilder.putArray("restClientRouteSupervision", jsonList);
                isTrs.appendFmtBuffer(getClass(), "getRestrtStatus", "Built RESTRT list.", objectBuilder.build(), false);

                return PbOptional.of(jsonList);
            }

            /**
             * Reads the current table from the retained service. Unlike the backend builders, it
             * writes no trace entry and takes no date format.
             */
            private PbOptional<JsonArray> getCertificateIssuanceStatus() {
                CertificateIssuanceStateTable certificateIssuanceStateTable = fixCertificateIssuanceStateTableService.getTable();
                // An empty table counts as absent. For example, with no issuance entries the
                // combined object has no "certificateIssuance" key, and list=certificateIssuance
                // gets a success reply without data.
                if (certificateIssuanceStateTable.isEmpty()) {
                    return PbOptional.empty();
                }

                JsonArray result = CertificateIssuanceStateTableRest.toJson(certificateIssuanceStateTable);
                return PbOptional.of(result);
            }
        }
    }
}
