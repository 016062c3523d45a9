/*
 * Serves a REST API for licenses as an asynchronous task that registers five URL handlers with a
 * web-server registrar, all feeding one connection queue. Each time the task runs, it drains that
 * queue, matches each connection's URI by suffix, and wraps the connection in a request coroutine
 * kept in a pending list. A coroutine works in steps across several runs of the task. It stores
 * its progress in fields and wakes the task through a signal or an alert when it can go on.
 * Collaborators are retained in the constructor and released at shutdown, after the handlers have
 * been unregistered. On halt, every pending coroutine must finish in that same run before the task
 * halts.
 */
package de.galberex.anfe.licenses.rest;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.license_status_aggregation.LicenseAndStatus;
import de.galberex.anfe.license_status_aggregation.LicenseAndStatusTable;
import de.galberex.anfe.rest.DateTimeIsoFormat;
import de.galberex.anfe.rest.RestApi;
import de.galberex.anfe.rest.RestLicenseUtils;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestRequestUtils;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.base.Alert;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbFutureResult;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.lod.LodEmailAddress;
import de.galberex.lod.LodKey;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerConnectionQueue;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomainSet;
import de.galberex.web_server.WebServerRequestQueueRegistrar;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.lic.licence.LicLicenceOptions;
import de.galberex.xzwo.lic.system.LicSystemId;
import de.galberex.xzwo.lic.system.LicSystemIdInfoList;

/**
 * REST service for license handling: registers five URL handlers on one shared connection queue
 * and turns each polled connection into a request coroutine that is run by this task.
 */
public final class LicenseWebService extends AsyncHaltTaskTemplate {

    /**
     * Identifies the outer service's kind of reference-counted object and is handed to the base
     * constructor. Imp declares its own SORT for the implementation object.
     */
    public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(
                    AnynodefeModule.INSTANCE, LicenseWebService.class);

    /**
     * Builds the implementation object first and then wraps it in the service that is returned.
     * The null checks on all four arguments run inside the Imp constructor, before any service
     * object exists.
     */
    public static final LicenseWebService newInstance(
            WebServerRequestQueueRegistrar registrar,
            UserManagement userManagement,
            BackendsService backendsService,
            TraceAnchorFactory anchorFactory) {

        Imp imp = Imp.newInstance(
                registrar,
                userManagement,
                backendsService,
                anchorFactory);

        try {

            return new LicenseWebService(imp);

        } finally {

            // The new service holds its own reference to imp, so the reference from
            // Imp.newInstance is dropped here. The finally block also drops it when the
            // constructor throws.
            References.cleanup(imp);
        }
    }

    /**
     * Private, so a service is created only through newInstance, which owns the drop of the extra
     * Imp reference.
     */
    private LicenseWebService(Imp imp) {

        // The base template is given the outer SORT and the Imp. All task behaviour below comes
        // from the Imp's overrides.
        super(SORT, imp);
    }

    /**
     * Holds the task's state and its request handling. Its fields are read by the inner request
     * coroutines, which are non-static and so reach fixUserManagement, fixBackendsService, isTrs,
     * isTask and extHalt of this instance.
     */
    private final static class Imp extends AsyncHaltTaskTemplate.Imp {

        public static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance(
                        AnynodefeModule.INSTANCE, Imp.class);

        /**
         * GET needs only read access to configuration mode. Import and clear need read-write
         * access.
         */
        private static final Permissions GET_PERMISSIONS =
                Permissions.Builder.newInstance()
                        .setConfigurationMode(ReadWriteAccessPrivilege.READ_ACCESS)
                        .build();

        /**
         * Given to both import coroutines. In content it matches DELETE_PERMISSIONS: read-write
         * access to configuration mode.
         */
        private static final Permissions POST_PERMISSIONS =
                Permissions.Builder.newInstance()
                        .setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
                        .build();

        /**
         * Given only to ClearRequestCoroutine, together with the clear path and its version range.
         */
        private static final Permissions DELETE_PERMISSIONS =
                Permissions.Builder.newInstance()
                        .setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
                        .build();

        /**
         * URL path of the license listing. The same string is used to register, to dispatch by
         * suffix, to unregister and as the trace operation name, so a change here moves all four
         * together.
         */
        private static final String GET = "/api/licenses/get";
        /**
         * The version bounds are passed to RestRequestCoroutine. With both set to 0, the accepted
         * range holds exactly one version.
         */
        private static final int GET_VERSION_MIN = 0;
        private static final int GET_VERSION_MAX = 0;

        /**
         * System ID listing path. It shares the GET permissions but has its own version range and
         * coroutine.
         */
        private static final String GET_SYSTEM_IDS = "/api/licenses/systemIds/get";
        private static final int GET_SYSTEM_IDS_VERSION_MIN = 0;
        private static final int GET_SYSTEM_IDS_VERSION_MAX = 0;

        /**
         * File import path. It is registered for PUT and POST with MAX_BUFFER_SIZE as the buffer
         * argument.
         */
        private static final String POST_IMPORT_FILE = "/api/licenses/importFile";
        private static final int IMPORT_VERSION_MIN = 0;
        private static final int IMPORT_VERSION_MAX = 0;

        /**
         * LOD import path. It is registered like the file import and dispatched to
         * ImportLODRequestCoroutine.
         */
        private static final String POST_IMPORT_LOD = "/api/licenses/importLod";
        private static final int IMPORT_LOD_VERSION_MIN = 0;
        private static final int IMPORT_LOD_VERSION_MAX = 0;

        /**
         * Clear path. It is registered for DELETE only and carries a buffer argument of 0.
         */
        private static final String DELETE_CLEAR = "/api/licenses/clear";
        private static final int CLEAR_VERSION_MIN = 0;
        private static final int CLEAR_VERSION_MAX = 0;

        /**
         * Passed to the registrar as the buffer count for the two import URLs. The upload body is
         * read in pieces by the receive coroutines, up to MAX_FILE_SIZE.
         */
        private static final int MAX_BUFFER_SIZE = 128;
        /**
         * The upload limit is 5 * 1024 * 1024 = 5,242,880 bytes. It applies to both the license
         * file and the JSON body of an LOD import.
         */
        private static final PbIntUnsigned MAX_FILE_SIZE = PbIntUnsigned.valueOf(5 * 1024 * 1024);

        /**
         * Returns a new Imp with one reference that the caller holds.
         * LicenseWebService.newInstance drops that reference once the service has taken its own.
         */
        public static final Imp newInstance(
                WebServerRequestQueueRegistrar registrar,
                UserManagement userManagement,
                BackendsService backendsService,
                TraceAnchorFactory anchorFactory) {

            return new Imp(
                    registrar,
                    userManagement,
                    backendsService,
                    anchorFactory);
        }

        /**
         * Used in startImpl to add the five handlers and in onReleasePreparationImpl to remove
         * them again by the same path constants.
         */
        private final WebServerRequestQueueRegistrar fixRegistrar;

        /**
         * Passed into every request coroutine's base constructor together with that URL's
         * Permissions, for the access check made there.
         */
        private final UserManagement fixUserManagement;

        /**
         * Each coroutine uses this to resolve the backend named by the request into a BackendEntry
         * on its first pass.
         */
        private final BackendsService fixBackendsService;

        /**
         * The single queue shared by all five registrations. Imp creates it here, so onReleaseImpl
         * releases it along with the retained collaborators.
         */
        private final WebServerConnectionQueue
                intQueue =
                WebServerConnectionQueue.newInstance();

        /**
         * Holds every request coroutine that runImpl has created and that has not yet finished.
         * runImpl advances them all after each drain of the queue.
         */
        private final PendingNoExceptCoroutineList
                intPendingCoroutines =
                PendingNoExceptCoroutineList.newInstance();

        /**
         * Runs the base constructor first, so isTrs exists before the collaborators' anchors are
         * completed from it.
         */
        private Imp(
                WebServerRequestQueueRegistrar registrar,
                UserManagement userManagement,
                BackendsService backendsService,
                TraceAnchorFactory anchorFactory) {

            // LicenseWebService.class, not Imp.class, is passed here, while the sort passed is
            // Imp's own SORT.
            super(SORT, LicenseWebService.class, anchorFactory);

            // The checks run after super, so a null argument fails only once the base object has
            // been set up, and before any reference is retained.
            PbArguments.checkNotNull(registrar, "registrar");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(backendsService, "backendsService");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            // Each collaborator is retained here and released again in onReleaseImpl.
            fixRegistrar = References.retain(registrar);
            // Each collaborator's trace anchor is completed from this task's trace parent factory.
            // The same call is made for all three retained services.
            fixRegistrar.completeAnchor(isTrs.parentAnchorFactory());

            fixUserManagement = References.retain(userManagement);
            fixUserManagement.completeAnchor(isTrs.parentAnchorFactory());

            fixBackendsService = References.retain(backendsService);
            fixBackendsService.completeAnchor(isTrs.parentAnchorFactory());
        }

        /**
         * super.startImpl runs before any handler is added, so base start-up is done before a
         * connection can arrive on intQueue.
         */
        @Override
        protected void startImpl() {

            String trsMethod = "startImpl";

            super.startImpl();

            // Each registration is preceded by a trace line that names its URL, and the same
            // pattern is followed for removal at shutdown.
            isTrs.appendFmt(getClass(), trsMethod, "Adding request handler for URL \"%s\".", GET);

            // All five URLs feed the same intQueue. runImpl tells them apart by the end of the
            // URI.
            fixRegistrar.addRequestQueue(
                    GET,
                    ImmutableSet.of(WebServerHttpMethod.GET),
                    WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN),
                    intQueue);

            isTrs.appendFmt(getClass(), trsMethod, "Adding request handler for URL \"%s\".", GET_SYSTEM_IDS);

            fixRegistrar.addRequestQueue(
                    GET_SYSTEM_IDS,
                    ImmutableSet.of(WebServerHttpMethod.GET),
                    WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN),
                    intQueue);

            isTrs.appendFmt(getClass(), trsMethod, "Adding request handler for URL \"%s\".", POST_IMPORT_FILE);

            // File uploads are accepted through both PUT and POST. The request body is then read
            // by ReceiveFileUploadCoroutine, which enforces MAX_FILE_SIZE.
            fixRegistrar.addRequestQueue(
                    POST_IMPORT_FILE,
                    ImmutableSet.of(
                            WebServerHttpMethod.PUT,
                            WebServerHttpMethod.POST),
                    WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN),
                    intQueue,
                    PbIntUnsigned.valueOf(MAX_BUFFER_SIZE));

            isTrs.appendFmt(getClass(), trsMethod, "Adding request handler for URL \"%s\".", POST_IMPORT_LOD);

            // The LOD import takes the same methods and buffer argument as the file import. Its
            // body is a JSON object rather than a file.
            fixRegistrar.addRequestQueue(
                    POST_IMPORT_LOD,
                    ImmutableSet.of(
                            WebServerHttpMethod.PUT,
                            WebServerHttpMethod.POST),
                    WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN),
                    intQueue,
                    PbIntUnsigned.valueOf(MAX_BUFFER_SIZE));

            isTrs.appendFmt(getClass(), trsMethod, "Adding request handler for URL \"%s\".", DELETE_CLEAR);

            // The clear request reads no body, so its buffer count is 0.
            fixRegistrar.addRequestQueue(
                    DELETE_CLEAR,
                    ImmutableSet.of(
                            WebServerHttpMethod.DELETE),
                    WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN),
                    intQueue,
                    PbIntUnsigned.valueOf(0));

            // The task is alerted once the queue has a connection to poll. runImpl registers this
            // again after every drain.
            intQueue.addCanPollAlertable(isTask.asAlertable());
        }

        /**
         * Undoes startImpl one path at a time in the same order. The base preparation runs last,
         * once no handler can feed intQueue any more.
         */
        @Override
        protected void onReleasePreparationImpl() {

            String trsMethod = "onReleasePreparationImpl";

            isTrs.appendFmt(getClass(), trsMethod, "Removing request handler for URL \"%s\".", GET);

            // Handlers are removed before the base class prepares release, so no new connections
            // reach the queue during shutdown.
            fixRegistrar.removeRequestQueue(GET);

            isTrs.appendFmt(getClass(), trsMethod, "Removing request handler for URL \"%s\".", GET_SYSTEM_IDS);

            fixRegistrar.removeRequestQueue(GET_SYSTEM_IDS);

            isTrs.appendFmt(getClass(), trsMethod, "Removing request handler for URL \"%s\".", POST_IMPORT_FILE);

            fixRegistrar.removeRequestQueue(POST_IMPORT_FILE);

            isTrs.appendFmt(getClass(), trsMethod, "Removing request handler for URL \"%s\".", POST_IMPORT_LOD);

            fixRegistrar.removeRequestQueue(POST_IMPORT_LOD);

            isTrs.appendFmt(getClass(), trsMethod, "Removing request handler for URL \"%s\".", DELETE_CLEAR);

            fixRegistrar.removeRequestQueue(DELETE_CLEAR);

            // Called after all five removals, so the base class prepares release with the queue
            // already detached from the registrar.
            super.onReleasePreparationImpl();
        }

        /**
         * Each cleanup pairs with one retain in the constructor or with the queue created at field
         * initialization. The base release runs after them.
         */
        @Override
        protected void onReleaseImpl() {

            // Releases the references taken in the constructor together with the owned queue. This
            // runs only after onReleasePreparationImpl has unregistered the handlers.
            References.cleanup(fixRegistrar);
            References.cleanup(fixUserManagement);
            References.cleanup(fixBackendsService);
            References.cleanup(intQueue);

            // The base release comes last, after this class has let go of everything it owns.
            super.onReleaseImpl();
        }

        /**
         * Called each time the task is woken, by the queue's poll alert, a coroutine's signal or
         * an alert. Each call first drains new connections and then advances or finishes the
         * pending coroutines.
         */
        @Override
        protected void runImpl() {

            super.runImpl();

            while (true) {

                // Drains every queued connection. Each one is handed to a coroutine or answered as
                // unimplemented, and the local reference is always dropped in finally.
                PbOptional<WebServerConnection> connection = intQueue.poll();

                try {

                    // An empty optional ends the drain. The finally block still runs and hands the
                    // empty optional to References.cleanup.
                    if (!connection.isPresent()) {

                        break;
                    }

                    // The checks below compare only the end of this string. For example, a URI
                    // ending in "/api/licenses/importFile" fails the two GET checks and then
                    // matches POST_IMPORT_FILE.
                    String uri = connection.get().getUri();

                    // Dispatch uses endsWith, so the order matters only if one path becomes a
                    // suffix of another. For now no path is a suffix of another.
                    if (uri.endsWith(GET)) {

                        // The polled reference is dropped in finally right after this add, so a
                        // coroutine must keep its own hold on the connection for as long as it
                        // works on it.
                        intPendingCoroutines.add(new GetRequestCoroutine(connection.get()));

                    } else if (uri.endsWith(GET_SYSTEM_IDS)) {

                        intPendingCoroutines.add(new GetSystemIdsRequestCoroutine(connection.get()));

                    } else if (uri.endsWith(POST_IMPORT_FILE)) {

                        intPendingCoroutines.add(new ImportFileRequestCoroutine(connection.get()));

                    } else if (uri.endsWith(POST_IMPORT_LOD)) {

                        intPendingCoroutines.add(new ImportLODRequestCoroutine(connection.get()));

                    } else if (uri.endsWith(DELETE_CLEAR)) {

                        intPendingCoroutines.add(new ClearRequestCoroutine(connection.get()));

                    } else {

                        // A URI that ends in none of the five paths is answered at once. No
                        // coroutine is created for it and nothing is added to the pending list.
                        RestResponseUtils.completeWithUnimplementedFunction(
                                connection.get(),
                                isTrs, getClass(), "runImpl", uri);
                    }

                } finally {

                    References.cleanup(connection);
                }
            }

            // The poll alert is armed again after the queue has been drained, so a connection that
            // arrives later wakes the task again.
            intQueue.addCanPollAlertable(isTask.asAlertable());

            // While running, pending coroutines advance as far as they can. On halt, they must all
            // finish within this pass before the task halts.
            if (!extHalt) {

                // processAll advances each pending coroutine as far as it can. Coroutines that
                // still wait stay in the list until the task is woken again.
                intPendingCoroutines.processAll();

            } else {

                intPendingCoroutines.processAllAndAssertEmpty();

                // Reached only on halt, after processAllAndAssertEmpty has returned with the list
                // empty.
                haltTask();
            }
        }

        /**
         * Handles GET /api/licenses/get. It answers with the license and status table of the
         * selected backend.
         */
        private final class GetRequestCoroutine extends RestRequestCoroutine {

            /**
             * Null until the first pass resolves it. It is released in releaseRequestImpl whether
             * or not the request reached a response.
             */
            private BackendEntry<?> intBackendEntry;

            /**
             * Passes the GET path as the operation name along with GET_PERMISSIONS and the version
             * range 0 to 0. The base coroutine stores the connection as fixConnection.
             */
            GetRequestCoroutine(WebServerConnection connection) {

                super(
                        connection,
                        isTrs,
                        GET,
                        fixUserManagement,
                        GET_PERMISSIONS,
                        GET_VERSION_MIN,
                        GET_VERSION_MAX);
            }

            /**
             * Gives the base request coroutine the enclosing task's halt flag, so a request can
             * see that the task is halting. Every coroutine class below returns the same flag.
             */
            @Override
            protected boolean checkHalted() {

                return extHalt;
            }

            /**
             * Resolves the backend, reads its license table and completes the connection in this
             * same pass. No step here returns early to wait, unlike the import and clear requests.
             */
            @Override
            protected void processRequestImpl()
                    throws PbException {

                String trsMethod = "processRequestImpl";
                String trsOperation = GET;

                // The backend entry is fetched only once. processRequestImpl may be run again for
                // the same request, and a later pass reuses the entry.
                if (intBackendEntry == null) {

                    // The backend is chosen from the request by RestParameterUtils. The result is
                    // kept in the field so that releaseRequestImpl can drop it.
                    intBackendEntry = RestParameterUtils.getBackendEntry(
                            fixConnection,
                            fixBackendsService,
                            isTrs,
                            getClass(), trsMethod, trsOperation);
                }

                // Unlike the backend entry, the table is read fresh on every pass that gets this
                // far. It is not kept in a field.
                LicenseAndStatusTable licenseInfoTable =
                        RestLicenseUtils.getLicenses(
                                fixConnection,
                                intBackendEntry,
                                isTrs,
                                getClass(), trsMethod, trsOperation);

                // When the table is empty, the request succeeds with no JSON body rather than with
                // an empty list.
                if (licenseInfoTable.isEmpty()) {
                    
                    isTrs.append(getClass(), trsMethod, "License table is empty.");

                    RestResponseUtils.completeWithSuccess(
                            fixConnection,
                            isTrs,
                            getClass(), trsMethod, trsOperation);

                    // setResult follows completeWithSuccess on each success path, and the
                    // empty-table path returns right after it so that the JSON steps are skipped.
                    setResult();

                    return;
                }

                // The optional dateFormat parameter chooses an ISO date format. If it is missing
                // or not recognized, the default JSON form is used.
                PbOptional<String> dateFormat =
                        RestParameterUtils.getOptionalString(
                                fixConnection, "dateFormat");

                // fromString takes the optional itself. An absent parameter and an unknown value
                // both give an empty result, which selects the two-argument-free conversion below.
                PbOptional<DateTimeIsoFormat> iso =
                        DateTimeIsoFormat.fromString(dateFormat);

                JsonArray jsonList;

                if (iso.isPresent()) {

                    // With a format present, dates in the list are rendered in the chosen ISO
                    // form. Otherwise toJsonList uses its own default.
                    jsonList = LicenseAndStatusTableRest.toJsonList(licenseInfoTable, iso.get());

                } else {

                    jsonList = LicenseAndStatusTableRest.toJsonList(licenseInfoTable);
                }

                RestResponseUtils.completeWithSuccess(
                        fixConnection,
                        isTrs,
                        getClass(), trsMethod, trsOperation,
                        jsonList);

                // Marks the request as finished, so the pending list no longer keeps this
                // coroutine.
                setResult();
            }

            /**
             * Returns whatever the base release reports after this class has dropped its backend
             * entry.
             */
            @Override
            protected boolean releaseRequestImpl() {

                // The backend entry may still be null if the request ended before it was fetched.
                References.cleanupNullable(intBackendEntry);

                return super.releaseRequestImpl();
            }
        }

        /**
         * Handles GET /api/licenses/systemIds/get. It lists the system IDs reported by the
         * backend's license module status.
         */
        private final class GetSystemIdsRequestCoroutine extends RestRequestCoroutine {

            /**
             * Same life cycle as in GetRequestCoroutine: fetched on the first pass and released in
             * releaseRequestImpl.
             */
            private BackendEntry<?> intBackendEntry;

            /**
             * Uses GET_PERMISSIONS like the license listing, but has its own path and version
             * range.
             */
            GetSystemIdsRequestCoroutine(WebServerConnection connection) {

                super(
                        connection,
                        isTrs, GET_SYSTEM_IDS, fixUserManagement,
                        GET_PERMISSIONS,
                        GET_SYSTEM_IDS_VERSION_MIN,
                        GET_SYSTEM_IDS_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {

                return extHalt;
            }

            /**
             * Finishes in the pass in which the backend entry is available. There is no empty
             * check here, so whatever list is returned is converted and sent as is.
             */
            @Override
            protected void processRequestImpl()
                    throws PbException {

                String trsMethod = "processRequestImpl";
                String trsOperation = GET_SYSTEM_IDS;

                if (intBackendEntry == null) {

                    intBackendEntry = RestParameterUtils.getBackendEntry(
                            fixConnection,
                            fixBackendsService,
                            isTrs,
                            getClass(), trsMethod, trsOperation);
                }

                // The system IDs come from the backend's license module status, read through the
                // resolved entry. The LOD import uses the same call when no licensingDevice is
                // given.
                LicSystemIdInfoList systemIdInfoList =
                        RestLicenseUtils.getSystemIdInfoList(
                                intBackendEntry.backend().anynodeLicModuleStatus(),
                                fixConnection,
                                isTrs,
                                getClass(), trsMethod, trsOperation);

                // No dateFormat parameter is read for this URL. The list is converted in a single
                // fixed form.
                JsonArray jsonList =
                        LicSystemIdInfoListRest.toJsonList(systemIdInfoList);

                RestResponseUtils.completeWithSuccess(
                        fixConnection,
                        isTrs,
                        getClass(), trsMethod, trsOperation,
                        jsonList);

                setResult();
            }

            /**
             * Only the backend entry needs dropping here, since this coroutine starts no
             * sub-coroutines and registers no alertable.
             */
            @Override
            protected boolean releaseRequestImpl() {

                References.cleanupNullable(intBackendEntry);

                return super.releaseRequestImpl();
            }
        }

        /**
         * Handles a license file upload as three steps run in order: receive the file, add the
         * license, then update its status. Each step is created once and kept in a field, so a
         * later pass resumes where the previous one returned.
         */
        private final class ImportFileRequestCoroutine extends RestRequestCoroutine {

            /**
             * Resolved on the first pass and shared by the add and status-update steps, which both
             * take the same entry.
             */
            private BackendEntry<?> intBackendEntry;

            /**
             * Null until the backend is resolved. Once created, it keeps the partly received body
             * between passes.
             */
            private RestRequestUtils.ReceiveFileUploadCoroutine intFileUploadCoroutine;

            /**
             * Created only after the upload finished, from the decoded file. Its result is the
             * record name of the added license.
             */
            private RestLicenseUtils.AddLicenseCoroutine intLicenseCoroutine;

            /**
             * Created after the add finished. Its result is the license together with its status,
             * which becomes the response body.
             */
            private RestLicenseUtils.UpdateLicenseStatusCoroutine intUpdateLicenseStatusCoroutine;

            /**
             * Belongs to this request alone. The status-update coroutine is given it, and the task
             * is added to it while the update waits.
             */
            private final Alert intAlert = Alert.newInstance();

            ImportFileRequestCoroutine(WebServerConnection connection) {

                super(
                        connection,
                        isTrs,
                        POST_IMPORT_FILE,
                        fixUserManagement, POST_PERMISSIONS,
                        IMPORT_VERSION_MIN, IMPORT_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {

                return extHalt;
            }

            /**
             * Every step first checks whether its coroutine already exists, so a repeated pass
             * skips work that is done and calls process on the step that is in progress.
             */
            @Override
            protected void processRequestImpl()
                    throws PbException {

                String trsMethod = "processRequestImpl";
                String trsOperation = POST_IMPORT_FILE;

                if (intBackendEntry == null) {

                    intBackendEntry = RestParameterUtils.getBackendEntry(
                            fixConnection,
                            fixBackendsService,
                            isTrs,
                            getClass(), trsMethod, trsOperation);
                }

                // The upload coroutine is handed the task's signalable so that incoming data wakes
                // the task, MAX_FILE_SIZE as the size cap, and intHalt so that it can stop on
                // halt.
                if (intFileUploadCoroutine == null) {

                    intFileUploadCoroutine =
                            RestRequestUtils.ReceiveFileUploadCoroutine.newInstance(
                                    isTrs,
                                    trsOperation,
                                    isTask.asSignalable(),
                                    fixConnection,
                                    MAX_FILE_SIZE,
                                    intHalt);
                }

                // A false result means the upload is still in progress. The task is signalled to
                // process this request again.
                if (!intFileUploadCoroutine.process()) {

                    return;
                }

                // The file is decoded only once. After that, the add-license coroutine holds the
                // parsed options.
                if (intLicenseCoroutine == null) {

                    // getResult is read only after process has returned true, which marks the
                    // upload as complete.
                    PbBuffer fileBuffer =
                            intFileUploadCoroutine.getResult();

                    // The buffer is decoded as a text store and then restored into licence
                    // options. A failure in either call leaves intLicenseCoroutine null and leaves
                    // the method through its PbException.
                    LicLicenceOptions licenceOptions =
                            LicLicenceOptions.restore(
                                    PbStore.decodeFromTextBuffer(fileBuffer));

                    // Like the upload, the add coroutine wakes the task through its signalable and
                    // watches intHalt.
                    intLicenseCoroutine =
                            RestLicenseUtils.AddLicenseCoroutine.newInstance(
                                    fixConnection,
                                    intBackendEntry,
                                    isTask.asSignalable(),
                                    licenceOptions,
                                    isTrs,
                                    trsOperation,
                                    intHalt);
                }

                // While the add is in progress the method returns, and the next pass resumes here
                // because the two earlier fields are already set.
                if (!intLicenseCoroutine.process()) {

                    return;
                }

                if (intUpdateLicenseStatusCoroutine == null) {

                    // The name is read only once, when the status-update coroutine is built, since
                    // the block is skipped on later passes.
                    CsObjectRecordName licenseName =
                            intLicenseCoroutine.getResult();

                    // Unlike the earlier steps, this coroutine receives intAlert instead of the
                    // task's signalable.
                    intUpdateLicenseStatusCoroutine =
                            RestLicenseUtils.UpdateLicenseStatusCoroutine.newInstance(
                                    fixConnection,
                                    intBackendEntry,
                                    licenseName,
                                    isTrs,
                                    trsOperation,
                                    intAlert,
                                    intHalt);
                }

                // The status update is woken through intAlert rather than a signal. The task is
                // therefore registered as alertable before it waits.
                if (!intUpdateLicenseStatusCoroutine.process()) {

                    intAlert.addAlertable(isTask.asAlertable());

                    return;
                }

                // Reached only after all three steps are done, so the result is complete.
                LicenseAndStatus licenseAndStatus =
                        intUpdateLicenseStatusCoroutine.getResult();

                // Same optional dateFormat rule as the license listing, applied here to a single
                // license object instead of a list.
                PbOptional<String> dateFormat =
                        RestParameterUtils.getOptionalString(
                                fixConnection, "dateFormat");

                PbOptional<DateTimeIsoFormat> iso =
                        DateTimeIsoFormat.fromString(dateFormat);

                JsonObject json;

                if (iso.isPresent()) {

                    json = LicenseAndStatusRest.toJson(licenseAndStatus, iso.get());

                } else {

                    json = LicenseAndStatusRest.toJson(licenseAndStatus);
                }

                RestResponseUtils.completeWithSuccess(
                        fixConnection,
                        isTrs,
                        getClass(), trsMethod, trsOperation,
                        json);

                // The request is marked done only after the response has been sent with the JSON
                // body.
                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {

                // The alertable registration from the status-update wait must be removed on every
                // exit path, including errors and halt.
                intAlert.removeAlertable(isTask.asAlertable());

                // The backend entry is dropped after the alertable has been removed, and the base
                // release runs last.
                References.cleanupNullable(intBackendEntry);

                return super.releaseRequestImpl();
            }

            /**
             * On halt, each sub-coroutine that was started is run once more so that it can react
             * to intHalt and clean up. This happens before the base cleanup.
             */
            @Override
            protected void cleanupSubCoroutinesOnHalt() {

                // Each check skips a step that never started, since those fields stay null until
                // their step begins.
                if (intFileUploadCoroutine != null) {

                    intFileUploadCoroutine.process();
                }

                if (intLicenseCoroutine != null) {

                    intLicenseCoroutine.process();
                }

                if (intUpdateLicenseStatusCoroutine != null) {

                    intUpdateLicenseStatusCoroutine.process();
                }

                super.cleanupSubCoroutinesOnHalt();
            }
        }

        /**
         * Handles an LOD import. It receives a JSON body, requests a license using lodKey,
         * licensingDevice, emailAddress and companyName, adds the license it gets back, and
         * updates its status. Each step keeps its state in a field, so later passes resume.
         */
        private final class ImportLODRequestCoroutine extends RestRequestCoroutine {

            /**
             * Resolved on the first pass. Later it is used for the system ID lookup, the LOD
             * request, the add and the status update.
             */
            private BackendEntry<?> intBackendEntry;

            /**
             * Receives the request body as a JSON object, subject to MAX_FILE_SIZE.
             */
            private RestRequestUtils.ReceiveJsonObjectCoroutine intJsonObjectCoroutine;

            /**
             * Copied from the receive coroutine once and then read by the field checks.
             */
            private JsonObject intJsonObject;

            /**
             * Built only after every field has passed validation. Its result is a set of licence
             * options.
             */
            private RestLicenseUtils.RequestLODCoroutine intRequestLodCoroutine;

            /**
             * Null until the LOD request completes. After that it is fixed for the rest of the
             * request.
             */
            private LicLicenceOptions intLicenceOptions;

            private RestLicenseUtils.AddLicenseCoroutine intAddLicenseCoroutine;

            private RestLicenseUtils.UpdateLicenseStatusCoroutine intUpdateLicenseStatusCoroutine;

            /**
             * Serves the same role as in the file import: the status update wakes the task through
             * it.
             */
            private final Alert intAlert = Alert.newInstance();

            ImportLODRequestCoroutine(WebServerConnection connection) {

                super(
                        connection,
                        isTrs,
                        POST_IMPORT_LOD,
                        fixUserManagement, POST_PERMISSIONS,
                        IMPORT_LOD_VERSION_MIN, IMPORT_LOD_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {

                return extHalt;
            }

            /**
             * Runs five stages in order: receive JSON, validate fields and request the license,
             * add it, update its status, respond. A stage that is still waiting returns, and a
             * later pass resumes at that stage.
             */
            @Override
            protected void processRequestImpl()
                    throws PbException {

                String trsMethod = "processRequestImpl";
                String trsOperation = POST_IMPORT_LOD;

                if (intBackendEntry == null) {

                    intBackendEntry = RestParameterUtils.getBackendEntry(
                            fixConnection,
                            fixBackendsService,
                            isTrs,
                            getClass(), trsMethod, trsOperation);
                }

                if (intJsonObjectCoroutine == null) {

                    // Unlike the file upload, this receive coroutine is given both the task's
                    // signalable and its alertable. The size cap is wrapped in PbDefaultable.
                    intJsonObjectCoroutine =
                            RestRequestUtils.ReceiveJsonObjectCoroutine.newInstance(
                                    isTrs,
                                    trsOperation,
                                    isTask.asSignalable(),
                                    isTask.asAlertable(),
                                    fixConnection,
                                    PbDefaultable.of(MAX_FILE_SIZE),
                                    intHalt);
                }

                if (!intJsonObjectCoroutine.process()) {

                    return;
                }

                // The parsed body is cached, so the parameter checks below read the same object on
                // every pass.
                if (intJsonObject == null) {

                    intJsonObject = intJsonObjectCoroutine.getResult();
                }

                // The whole validation block runs only while no LOD request exists, so a field is
                // checked at most once per request.
                if (intRequestLodCoroutine == null) {

                    LodKey lodKey;
                    LicSystemId systemId;
                    LodEmailAddress emailAddress;
                    String companyName;

                    {
                        // The inner braces scope the temporary optionals to the validation,
                        // leaving only the four final values for the coroutine below.
                        PbOptional<String> lodKeyString =
                                intJsonObject.getString("lodKey");

                        // Each missing or invalid field is answered as a bad parameter. The
                        // RestRequestCompletedException then ends processing, because the response
                        // has already been sent.
                        if (!lodKeyString.isPresent()) {

                            String reason = "Missing JSON string: \"lodKey\"";

                            RestResponseUtils.completeWithBadParameter(
                                    fixConnection,
                                    isTrs,
                                    getClass(), trsMethod, trsOperation,
                                    reason);

                            throw RestRequestCompletedException.newInstance(reason);
                        }

                        // The raw string is parsed into a key. A string that is present but cannot
                        // be parsed gives an empty optional and takes the invalid branch below.
                        PbOptional<LodKey> lodKeyFromString = LodKey.fromString(lodKeyString);

                        if (!lodKeyFromString.isPresent()) {

                            String reason = "Invalid JSON string: \"lodKey\"";

                            RestResponseUtils.completeWithBadParameter(
                                    fixConnection,
                                    isTrs,
                                    getClass(), trsMethod, trsOperation,
                                    reason);

                            throw RestRequestCompletedException.newInstance(reason);
                        }

                        // The key is final from here on. The next parameter can fail only after
                        // lodKey has passed.
                        lodKey = lodKeyFromString.get();

                        PbOptional<String> systemIdString =
                                intJsonObject.getString("licensingDevice");

                        // licensingDevice is optional. When it is absent, the first system ID
                        // reported by the backend is used.
                        if (systemIdString.isPresent()) {

                            // An explicit licensingDevice must parse as a system ID. A present but
                            // invalid value is rejected and does not fall back to the backend's
                            // list.
                            PbOptional<LicSystemId> systemIdFromString = LicSystemId.fromString(systemIdString);

                            if (!systemIdFromString.isPresent()) {

                                String reason = "Invalid JSON string: \"licensingDevice\"";

                                RestResponseUtils.completeWithBadParameter(
                                        fixConnection,
                                        isTrs,
                                        getClass(), trsMethod, trsOperation,
                                        reason);

                                throw RestRequestCompletedException.newInstance(reason);
                            }

                            systemId = systemIdFromString.get();

                        } else {

                            // Only reached without licensingDevice. The lookup reads the backend's
                            // license module status in the same way the system ID listing does.
                            LicSystemIdInfoList systemIdInfoList =
                                    RestLicenseUtils.getSystemIdInfoList(
                                            intBackendEntry.backend().anynodeLicModuleStatus(),
                                            fixConnection,
                                            isTrs,
                                            getClass(), trsMethod, trsOperation);

                            // This assumes the list has at least one entry.
                            systemId = systemIdInfoList.get(0).getSystemId();
                        }

                        PbOptional<String> emailAddressString =
                                intJsonObject.getString("emailAddress");

                        if (!emailAddressString.isPresent()) {

                            String reason = "Missing JSON string: \"emailAddress\"";

                            RestResponseUtils.completeWithBadParameter(
                                    fixConnection,
                                    isTrs,
                                    getClass(), trsMethod, trsOperation,
                                    reason);

                            throw RestRequestCompletedException.newInstance(reason);
                        }

                        // Like lodKey, emailAddress is required: absence and failed parsing each
                        // produce their own error text.
                        PbOptional<LodEmailAddress> emailAddressFromString = LodEmailAddress.fromString(emailAddressString);

                        if (!emailAddressFromString.isPresent()) {

                            String reason = "Invalid JSON string: \"emailAddress\"";

                            RestResponseUtils.completeWithBadParameter(
                                    fixConnection,
                                    isTrs,
                                    getClass(), trsMethod, trsOperation,
                                    reason);

                            throw RestRequestCompletedException.newInstance(reason);
                        }

                        emailAddress = emailAddressFromString.get();

                        // companyName is checked only for presence. Its text is passed to the LOD
                        // request as is, without any parsing.
                        PbOptional<String> companyNameString =
                                intJsonObject.getString("companyName");

                        if (!companyNameString.isPresent()) {

                            String reason = "Missing JSON string: \"companyName\"";

                            RestResponseUtils.completeWithBadParameter(
                                    fixConnection,
                                    isTrs,
                                    getClass(), trsMethod, trsOperation,
                                    reason);

                            throw RestRequestCompletedException.newInstance(reason);
                        }

                        companyName = companyNameString.get();
                    }

                    // All four values come from the validation block above. The coroutine wakes
                    // the task through its signalable and watches intHalt.
                    intRequestLodCoroutine =
                            RestLicenseUtils.RequestLODCoroutine.newInstance(
                                    fixConnection,
                                    intBackendEntry,
                                    isTask.asSignalable(),
                                    lodKey,
                                    systemId,
                                    emailAddress,
                                    companyName,
                                    isTrs,
                                    trsOperation,
                                    intHalt);
                }

                if (!intRequestLodCoroutine.process()) {

                    return;
                }

                // The LOD result is cached so that the add-license coroutine is built from one
                // fixed set of options.
                if (intLicenceOptions == null) {

                    // getResult is read once, after process has returned true.
                    intLicenceOptions = intRequestLodCoroutine.getResult();
                }

                if (intAddLicenseCoroutine == null) {

                    // Built from the cached options in the same way as the file import's add step.
                    intAddLicenseCoroutine =
                            RestLicenseUtils.AddLicenseCoroutine.newInstance(
                                    fixConnection,
                                    intBackendEntry,
                                    isTask.asSignalable(),
                                    intLicenceOptions,
                                    isTrs,
                                    trsOperation,
                                    intHalt);
                }

                if (!intAddLicenseCoroutine.process()) {

                    return;
                }

                // Read on every pass, because the status update is created only after the add has
                // finished.
                CsObjectRecordName licenseName =
                        intAddLicenseCoroutine.getResult();

                if (intUpdateLicenseStatusCoroutine == null) {

                    // Uses intAlert like the file import. Because of the check above, licenseName
                    // is used only the first time.
                    intUpdateLicenseStatusCoroutine =
                            RestLicenseUtils.UpdateLicenseStatusCoroutine.newInstance(
                                    fixConnection,
                                    intBackendEntry,
                                    licenseName,
                                    isTrs,
                                    trsOperation,
                                    intAlert,
                                    intHalt);
                }

                if (!intUpdateLicenseStatusCoroutine.process()) {

                    // The task is added to intAlert, so the alert can wake it once the status
                    // update can move on.
                    intAlert.addAlertable(isTask.asAlertable());

                    return;
                }

                LicenseAndStatus licenseAndStatus =
                        intUpdateLicenseStatusCoroutine.getResult();

                PbOptional<String> dateFormat =
                        RestParameterUtils.getOptionalString(
                                fixConnection, "dateFormat");

                PbOptional<DateTimeIsoFormat> iso =
                        DateTimeIsoFormat.fromString(dateFormat);

                JsonObject json;

                if (iso.isPresent()) {

                    json = LicenseAndStatusRest.toJson(licenseAndStatus, iso.get());

                } else {

                    json = LicenseAndStatusRest.toJson(licenseAndStatus);
                }

                // The final response is the added license with its status, formatted by the same
                // dateFormat rule as the other responses.
                RestResponseUtils.completeWithSuccess(
                        fixConnection,
                        isTrs,
                        getClass(), trsMethod, trsOperation,
                        json);

                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {

                // Removes the registration made while the status update waited. The call is made
                // even when the request never reached that step.
                intAlert.removeAlertable(isTask.asAlertable());

                References.cleanupNullable(intBackendEntry);

                return super.releaseRequestImpl();
            }

            /**
             * Follows the same halt rule as the file import, here over four sub-coroutines. The
             * JSON receive is run first and the status update last.
             */
            @Override
            protected void cleanupSubCoroutinesOnHalt() {

                if (intJsonObjectCoroutine != null) {

                    intJsonObjectCoroutine.process();
                }

                if (intAddLicenseCoroutine != null) {

                    intAddLicenseCoroutine.process();
                }

                if (intRequestLodCoroutine != null) {

                    intRequestLodCoroutine.process();
                }

                if (intUpdateLicenseStatusCoroutine != null) {

                    intUpdateLicenseStatusCoroutine.process();
                }

                super.cleanupSubCoroutinesOnHalt();
            }
        }

        /**
         * Handles DELETE /api/licenses/clear. It removes all licenses of the selected backend and
         * answers with success and no body.
         */
        private final class ClearRequestCoroutine extends RestRequestCoroutine {

            /**
             * Resolved on the first pass and released in releaseRequestImpl.
             */
            private BackendEntry<?> intBackendEntry;

            /**
             * Null until removal starts. When it ends it holds either an empty PbOptional<Void>
             * result or a PbException.
             */
            private PbFutureResult<PbOptional<Void>, PbException> intRemoveAllLicensesFuture;

            ClearRequestCoroutine(WebServerConnection connection) {

                super(
                        connection,
                        isTrs,
                        DELETE_CLEAR,
                        fixUserManagement, DELETE_PERMISSIONS,
                        CLEAR_VERSION_MIN, CLEAR_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {

                return extHalt;
            }

            /**
             * Has two stages: start the removal once, then wait for it to end and respond. There
             * is no request body to read.
             */
            @Override
            protected void processRequestImpl()
                    throws PbException {

                String trsMethod = "processRequestImpl";
                String trsOperation = DELETE_CLEAR;

                if (intBackendEntry == null) {

                    intBackendEntry = RestParameterUtils.getBackendEntry(
                            fixConnection,
                            fixBackendsService,
                            isTrs,
                            getClass(), trsMethod, trsOperation);
                }

                // The removal is started only once. Its end signal wakes the task, so a later pass
                // can finish the request.
                if (intRemoveAllLicensesFuture == null) {

                    // Removal goes through the backend's licenses provider, and the future is kept
                    // so that later passes can check whether it has ended.
                    intRemoveAllLicensesFuture = intBackendEntry.backend().anynodeLicensesProvider().removeAllLicenses();
                    // Registered right after the future is created, so the end of the removal
                    // wakes the task even if the current pass returns first.
                    intRemoveAllLicensesFuture.addEndSignalable(isTask.asSignalable());
                }

                // The request stays in the pending list until the future ends.
                if (!intRemoveAllLicensesFuture.isEnd()) {

                    return;
                }

                // get() is called to rethrow an UnexpectedException from the removal, so a failure
                // does not reach completeWithSuccess.
                intRemoveAllLicensesFuture.get();

                // Success is sent without a body, matching the empty-table path of the license
                // listing.
                RestResponseUtils.completeWithSuccess(
                        fixConnection,
                        isTrs,
                        getClass(), trsMethod, trsOperation);

                setResult();
            }

            /**
             * Undoes the signalable registration and drops the backend entry before the base
             * release.
             */
            @Override
            protected boolean releaseRequestImpl() {

                // The end signal is removed only if the removal was started.
                if (intRemoveAllLicensesFuture != null) {

                    intRemoveAllLicensesFuture.removeEndSignalable(isTask.asSignalable());
                }

                References.cleanupNullable(intBackendEntry);

                return super.releaseRequestImpl();
            }
        }
    }
}
