/*
 * Serves the object REST endpoints: ten URIs for reading, listing, tree walking, setting,
 * removing, bulk removing, importing and exporting configuration objects. startImpl registers
 * every URI with the registrar against one shared connection queue. runImpl drains that queue,
 * turns each connection into a request coroutine chosen by its URI, and advances all pending
 * coroutines. onReleasePreparationImpl unregisters the URIs before onReleaseImpl drops the
 * retained references. Most reading requests build a combined configuration from the backend's
 * partitioning and working copy. Writing requests get their input and the request's token, acquire
 * exclusive access, read configuration and revision, change the objects and store the result
 * through setConfig with that revision.
 */
package de.galberex.anfe.rest.objects;

import static de.galberex.anfe.rest.RestParameterUtils.getBackendEntry;
import static de.galberex.anfe.rest.RestParameterUtils.getObjectName;
import static de.galberex.anfe.rest.RestParameterUtils.getOptionalBool;
import static de.galberex.anfe.rest.RestParameterUtils.getOptionalString;
import static de.galberex.anfe.rest.RestParameterUtils.getString;
import static de.galberex.anfe.rest.RestRequestUtils.getAnynodeConfigToken;
import static de.galberex.anfe.rest.RestResponseUtils.completeWithBadParameter;
import static de.galberex.anfe.rest.RestResponseUtils.completeWithClientError;
import static de.galberex.anfe.rest.RestResponseUtils.completeWithServerError;
import static de.galberex.anfe.rest.RestResponseUtils.completeWithSuccess;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.AnfeModule;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions.Includes;
import de.galberex.anfe.anynode_config.AnynodePartitioning;
import de.galberex.anfe.anynode_config.AnynodePartitioningRequiresSystemIdentifierException;
import de.galberex.anfe.anynode_config.AnynodePartitioningSystemData;
import de.galberex.anfe.anynode_config_upload.ConfigUploadConfigService;
import de.galberex.anfe.anynode_session.AnynodeConfigWorkingCopyService;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend.anynode.object_export.ObjectExportUtils;
import de.galberex.anfe.backend.anynode.object_import.ObjectImportMode;
import de.galberex.anfe.backend.anynode.object_import.ObjectImportUtils;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable.CloneCommentFallbackUsage;
import de.galberex.anfe.file_download.FileDownloadConnection;
import de.galberex.anfe.file_download.FileDownloadConnectionException;
import de.galberex.anfe.rest.RestApi;
import de.galberex.anfe.rest.RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine;
import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestRequestUtils.ReceiveCsConfigurationUploadCoroutine;
import de.galberex.anfe.rest.RestRequestUtils.ReceiveJsonArrayCoroutine;
import de.galberex.anfe.rest.RestRequestUtils.ReceiveJsonObjectCoroutine;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.rest.configuration.CsObjectRecordRest;
import de.galberex.anfe.rest.objects.nodes.ObjectTreeRestUtils;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.Overwrite;
import de.galberex.base.Pair;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.base.Revision;
import de.galberex.pb.PbSort;
import de.galberex.pb.PbStore;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerConnectionQueue;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomainSet;
import de.galberex.web_server.WebServerRequestQueueRegistrar;
import de.galberex.xzwo.cs.CsConfiguration;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.module.InModuleInfo;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo.cs.object.CsObjectTable;
import de.galberex.xzwo.cs.object.CsSortObjectTable;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;
import de.galberex.xzwo_system.ExclusiveAccessToken;
import de.galberex.xzwo_system.NoExclusiveAccessException;

import java.util.HashSet;

/**
 * <li>/api/objects/{get,set}
 * <li>/api/objects/{remove,bulkRemove}
 * <li>/api/objects/import
 */
public final class ObjectsWebService extends AsyncHaltTaskTemplate {

    /**
     * Identifies the public wrapper type to the reference-counting layer and is passed to the base
     * constructor below; Imp declares its own SORT for the implementation object.
     */
    public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, ObjectsWebService.class);

        
    /**
     * The wrapper takes its own reference to the implementation. The finally block drops the local
     * one even when construction throws, so the Imp is never left held only by this method.
     */
    public static ObjectsWebService newInstance(
            WebServerRequestQueueRegistrar registrar,
            UserManagement userManagement,
            BackendsService backendsService,
            ConfigUploadConfigService configUploadConfigService,
            TraceAnchorFactory anchorFactory) {

        // The Imp is built first so its constructor can reject null dependencies and retain the
        // rest before any wrapper exists. If that constructor throws, the try below is never
        // entered and no wrapper is created.
        final Imp iPimp =
                new Imp(
                        registrar,
                        userManagement,
                        backendsService,
                        configUploadConfigService,
                        anchorFactory);
        try {
            // The wrapper's base constructor receives the Imp. The returned wrapper is the only
            // handle callers get, because Imp is private to this class.
            return new ObjectsWebService(iPimp);
        } finally {
            References.cleanup(iPimp);
        }
    }

    /**
     * Private, so a wrapper is only created through newInstance, which drops the local Imp
     * reference after handing it over.
     */
    private ObjectsWebService(final Imp pimp) {
        super(SORT, pimp);
    }

    /**
     * Holds the shared state of the service: the four retained dependencies, one connection queue
     * for all URIs and the list of pending request coroutines. The request coroutines are inner
     * classes and reach that state, the task's halt flag, the trace stream and the task handle
     * through Imp.this.
     */
    private static final class Imp extends AsyncHaltTaskTemplate.Imp {

        /*==========================================
         * REST API
         *----------------------------------------*/

        public static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, Imp.class);

        /**
         * Reading needs read access to configuration mode; set, import and both removals need
         * read-write access.
         */
        private static final Permissions GET_PERMISSIONS =
                Permissions.getApiAccessInstance().newBuilder()
                        .setConfigurationMode(ReadWriteAccessPrivilege.READ_ACCESS)
                        .build();

        /**
         * Carries the same configuration-mode privilege as the POST and DELETE permissions; only
         * the set request uses it.
         */
        private static final Permissions PUT_PERMISSIONS =
                Permissions.getApiAccessInstance().newBuilder()
                        .setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
                        .build();

        /**
         * Used only by the import request, which is registered for both PUT and POST.
         */
        private static final Permissions POST_PERMISSIONS =
                Permissions.getApiAccessInstance().newBuilder()
                        .setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
                        .build();

        /**
         * Used by both the single remove request and the bulk remove request.
         */
        private static final Permissions DELETE_PERMISSIONS =
                Permissions.getApiAccessInstance().newBuilder()
                        .setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
                        .build();

        /**
         * Each endpoint accepts only API version 0 (min and max both 0).
         */
        private static final String GET_SORTS = "/api/objects/sorts";
        private static final int GET_SORTS_VERSION_MIN = 0;
        private static final int GET_SORTS_VERSION_MAX = 0;

        /**
         * Matched by exact string equality in runImpl, as are all paths except import and export.
         */
        private static final String GET = "/api/objects/get";
        private static final int GET_VERSION_MIN = 0;
        private static final int GET_VERSION_MAX = 0;

        private static final String GET_UNREFERENCED = "/api/objects/unreferenced/get";
        private static final int GET_UNREFERENCED_VERSION_MIN = 0;
        private static final int GET_UNREFERENCED_VERSION_MAX = 0;

        private static final String GET_OBJECT_TREE = "/api/objects/objectTree/get";
        private static final int GET_OBJECT_TREE_VERSION_MIN = 0;
        private static final int GET_OBJECT_TREE_VERSION_MAX = 0;

        private static final String GET_SUB_TREE_OBJECTS = "/api/objects/subTreeObjects/get";
        private static final int GET_SUB_TREE_OBJECTS_VERSION_MIN = 0;
        private static final int GET_SUB_TREE_OBJECTS_VERSION_MAX = 0;

        private static final String PUT_SET = "/api/objects/set";
        private static final int SET_VERSION_MIN = 0;
        private static final int SET_VERSION_MAX = 0;

        private static final String DELETE_REMOVE = "/api/objects/remove";
        private static final int REMOVE_VERSION_MIN = 0;
        private static final int REMOVE_VERSION_MAX = 0;

        private static final String POST_BULK_REMOVE = "/api/objects/bulkRemove";
        private static final int BULK_REMOVE_VERSION_MIN = 0;
        private static final int BULK_REMOVE_VERSION_MAX = 0;

        /**
         * Matched in runImpl with endsWith, so any queued URI whose text ends with this path is
         * routed to the import coroutine.
         */
        private static final String POST_IMPORT = "/api/objects/import";
        private static final int IMPORT_VERSION_MIN = 0;
        private static final int IMPORT_VERSION_MAX = 0;

        /**
         * Also matched by suffix in runImpl, the same way as the import path.
         */
        private static final String GET_EXPORT = "/api/objects/export";
        private static final int EXPORT_VERSION_MIN = 0;
        private static final int EXPORT_VERSION_MAX = 0;

        /**
         * 10 * 1024 = 10240 bytes per request body.
         */
        private static final int MAX_BUFFER = 10 * 1024; // 10 KiB

        
        /*==========================================
         * Members
         *----------------------------------------*/

        private static final int MAX_COROUTINE_PROCESSING = 2;

        /**
         * The four dependencies are retained in the constructor and released in onReleaseImpl. The
         * registrar is also used in startImpl and onReleasePreparationImpl to add and remove the
         * URIs, and the other three are handed to the request coroutines.
         */
        private final WebServerRequestQueueRegistrar fixRegistrar;
        private final BackendsService fixBackendsService;
        private final UserManagement fixUserManagement;
        private final ConfigUploadConfigService fixConfigUploadConfigService;

        /**
         * Every request coroutine created in runImpl is added here and stays until it finishes;
         * runImpl advances all of them on each run.
         */
        private final PendingNoExceptCoroutineList intPendingCoroutines =
                PendingNoExceptCoroutineList.newInstance();

        /**
         * One queue receives the connections for all ten registered URIs, so runImpl has to read
         * each connection's URI to pick its handler.
         */
        private final WebServerConnectionQueue intQueue =
                WebServerConnectionQueue.newInstance();

        /**
         * The anchor factory goes straight to the base constructor; the other four arguments are
         * checked for null and then retained.
         */
        private Imp(
                final WebServerRequestQueueRegistrar registrar,
                final UserManagement userManagement,
                final BackendsService backendsService,
                final ConfigUploadConfigService configUploadConfigService,
                final TraceAnchorFactory parentAnchorFactory) {
            // The base constructor runs first, so the trace stream exists before completeAnchor is
            // called on the dependencies below.
            super(SORT, ObjectsWebService.class, parentAnchorFactory);

            PbArguments.checkNotNull(registrar, "registrar");
            PbArguments.checkNotNull(backendsService, "backendsService");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(configUploadConfigService, "configUploadConfigService");

            // Each dependency is retained so it outlives the callers' references, and it is
            // released in onReleaseImpl. Null arguments are rejected above, before any retain
            // happens.
            this.fixRegistrar = References.retain(registrar);
            // Each retained dependency gets completeAnchor with the parent anchor factory of this
            // task's trace stream, the same factory for all four.
            fixRegistrar.completeAnchor(isTrs.parentAnchorFactory());

            this.fixBackendsService = References.retain(backendsService);
            this.fixBackendsService.completeAnchor(isTrs.parentAnchorFactory());

            this.fixUserManagement = References.retain(userManagement);
            this.fixUserManagement.completeAnchor(isTrs.parentAnchorFactory());

            this.fixConfigUploadConfigService = References.retain(configUploadConfigService);
            this.fixConfigUploadConfigService.completeAnchor(isTrs.parentAnchorFactory());
        }

        /**
         * Runs once when the task starts. The base start comes first, then the queue alertable,
         * then the ten URI registrations, each of which routes into the same queue.
         */
        @Override
        protected void startImpl() {

            final String TRS_METHOD = "startImpl";

            super.startImpl();
            isTrs.append(getClass(), TRS_METHOD, "Start");

            // The queue alerts the task when connections can be polled. This must be registered
            // before the URIs are added so no early request is missed.
            this.intQueue.addCanPollAlertable(this.isTask.asAlertable());

            isTrs.appendFmt(getClass(), TRS_METHOD, "Adding %s to webserver.", GET_SORTS);
            // Registered for GET only and without a body limit argument, the same pattern as the
            // other read endpoints and export.
            this.fixRegistrar.addRequestQueue(
                    GET_SORTS,
                    ImmutableSet.of(WebServerHttpMethod.GET),
                    WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN),
                    this.intQueue);

            isTrs.appendFmt(getClass(), TRS_METHOD, "Adding %s to webserver.", GET);
            // The single-object read shares the queue with every other endpoint; the handler is
            // only chosen later in runImpl by the URI.
            this.fixRegistrar.addRequestQueue(
                    GET,
                    ImmutableSet.of(WebServerHttpMethod.GET),
                    WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN),
                    this.intQueue);
            
            isTrs.appendFmt(getClass(), TRS_METHOD, "Adding %s to webserver.", GET_UNREFERENCED);
            // The unreferenced-objects listing is a GET endpoint with no body limit argument.
            this.fixRegistrar.addRequestQueue(
                    GET_UNREFERENCED,
                    ImmutableSet.of(WebServerHttpMethod.GET),
                    WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN),
                    this.intQueue);

            isTrs.appendFmt(getClass(), TRS_METHOD, "Adding %s to webserver.", GET_OBJECT_TREE);
            // The tree and sub-tree reads follow the same GET registration pattern and the same
            // request domain set.
            this.fixRegistrar.addRequestQueue(
                    GET_OBJECT_TREE,
                    ImmutableSet.of(WebServerHttpMethod.GET),
                    WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN),
                    this.intQueue);

            isTrs.appendFmt(getClass(), TRS_METHOD, "Adding %s to webserver.", GET_SUB_TREE_OBJECTS);
            this.fixRegistrar.addRequestQueue(
                    GET_SUB_TREE_OBJECTS,
                    ImmutableSet.of(WebServerHttpMethod.GET),
                    WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN),
                    this.intQueue);

            isTrs.appendFmt(getClass(), TRS_METHOD, "Adding %s to webserver.", PUT_SET);
            // Bodies for set, bulk remove and import are capped at MAX_BUFFER. Single remove
            // accepts no body at all (limit 0). The registrations without a limit take whatever
            // default the registrar applies.
            this.fixRegistrar.addRequestQueue(
                    PUT_SET,
                    ImmutableSet.of(WebServerHttpMethod.PUT),
                    WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN),
                    this.intQueue,
                    PbIntUnsigned.valueOf(MAX_BUFFER));

            isTrs.appendFmt(getClass(), TRS_METHOD, "Adding %s to webserver.", DELETE_REMOVE);
            this.fixRegistrar.addRequestQueue(
                    DELETE_REMOVE,
                    ImmutableSet.of(WebServerHttpMethod.DELETE),
                    WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN),
                    this.intQueue,
                    PbIntUnsigned.valueOf(0));

            isTrs.appendFmt(getClass(), TRS_METHOD, "Adding %s to webserver.", POST_BULK_REMOVE);
            // Bulk remove is registered for the DELETE method with the MAX_BUFFER limit, so the
            // JSON array of names it reads has to fit in 10240 bytes.
            this.fixRegistrar.addRequestQueue(
                    POST_BULK_REMOVE,
                    ImmutableSet.of(WebServerHttpMethod.DELETE),
                    WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN),
                    this.intQueue,
                    PbIntUnsigned.valueOf(MAX_BUFFER));

            isTrs.appendFmt(getClass(), TRS_METHOD, "Adding request handler for URL \"%s\".", POST_IMPORT);
            // Import accepts both PUT and POST on the same handler.
            this.fixRegistrar.addRequestQueue(
                    POST_IMPORT,
                    ImmutableSet.of(WebServerHttpMethod.PUT, WebServerHttpMethod.POST),
                    WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN),
                    this.intQueue,
                    PbIntUnsigned.valueOf(MAX_BUFFER));

            isTrs.appendFmt(getClass(), TRS_METHOD, "Adding request handler for URL \"%s\".", GET_EXPORT);
            // Export is registered for GET with no body limit argument; its response is sent as a
            // file download rather than as JSON.
            this.fixRegistrar.addRequestQueue(
                    GET_EXPORT,
                    ImmutableSet.of(WebServerHttpMethod.GET),
                    WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN),
                    this.intQueue);
        }

        /**
         * Undoes startImpl: each URI added there is removed here by the same constant, ten in
         * total, in the same order as they were added.
         */
        @Override
        protected void onReleasePreparationImpl() {

            // Every URI added in startImpl is removed before the base release preparation, so no
            // new connection reaches a queue that is being torn down.
            final String TRS_METHOD = "onReleasePreparationImpl";

            isTrs.appendFmt(getClass(), TRS_METHOD, "Removing %s from webserver.", GET_SORTS);
            fixRegistrar.removeRequestQueue(GET_SORTS);

            isTrs.appendFmt(getClass(), TRS_METHOD, "Removing %s from webserver.", GET);
            fixRegistrar.removeRequestQueue(GET);
            
            isTrs.appendFmt(getClass(), TRS_METHOD, "Removing %s from webserver.", GET_UNREFERENCED);
            fixRegistrar.removeRequestQueue(GET_UNREFERENCED);

            isTrs.appendFmt(getClass(), TRS_METHOD, "Removing %s from webserver.", GET_OBJECT_TREE);
            fixRegistrar.removeRequestQueue(GET_OBJECT_TREE);

            isTrs.appendFmt(getClass(), TRS_METHOD, "Removing %s from webserver.", GET_SUB_TREE_OBJECTS);
            fixRegistrar.removeRequestQueue(GET_SUB_TREE_OBJECTS);

            isTrs.appendFmt(getClass(), TRS_METHOD, "Removing %s from webserver.", PUT_SET);
            fixRegistrar.removeRequestQueue(PUT_SET);

            isTrs.appendFmt(getClass(), TRS_METHOD, "Removing %s from webserver.", DELETE_REMOVE);
            fixRegistrar.removeRequestQueue(DELETE_REMOVE);

            isTrs.appendFmt(getClass(), TRS_METHOD, "Removing %s from webserver.", POST_BULK_REMOVE);
            fixRegistrar.removeRequestQueue(POST_BULK_REMOVE);

            isTrs.appendFmt(getClass(), TRS_METHOD, "Removing request handler for URL \"%s\".", POST_IMPORT);
            fixRegistrar.removeRequestQueue(POST_IMPORT);

            isTrs.appendFmt(getClass(), TRS_METHOD, "Removing request handler for URL \"%s\".", GET_EXPORT);
            fixRegistrar.removeRequestQueue(GET_EXPORT);

            // The base preparation runs last, after all ten URIs have been removed from the
            // registrar.
            super.onReleasePreparationImpl();
        }

        /**
         * References retained in the constructor and the queue are released here, after the queues
         * have been unregistered.
         */
        @Override
        protected void onReleaseImpl() {
            // The queue is released before the dependencies. Each cleanup balances either a retain
            // in the constructor or the creation of the queue in its field initializer, and the
            // base release comes last.
            References.cleanup(intQueue);
            References.cleanup(fixRegistrar);
            References.cleanup(fixBackendsService);
            References.cleanup(fixUserManagement);
            References.cleanup(fixConfigUploadConfigService);
            super.onReleaseImpl();
        }

        /**
         * Called each time the task is woken, for instance through the queue alertable or through
         * the signalables handed to the request sub-coroutines. It first dispatches new
         * connections and then advances the pending requests.
         */
        @Override
        protected void runImpl() {
            // The base run comes first on every run, before any connection is polled.
            super.runImpl();

            {
                // Loops until poll returns an empty optional; there is no limit on how many
                // connections one run takes from the queue.
                while (true) {
                    // Every queued connection is drained in one run. Each known URI becomes a
                    // pending coroutine; any other URI is answered immediately as unimplemented.
                    // The polled optional is released in all cases.
                    final PbOptional<WebServerConnection> connectionOptional = this.intQueue.poll();
                    try {
                        if (!connectionOptional.isPresent()) {
                            break;
                        }
                        final WebServerConnection connection = connectionOptional.get();
                        // The URI picks the coroutine type; each coroutine receives the connection
                        // and reads its own query parameters and body from it.
                        final String uri = connection.getUri();
                        // GET is tested before GET_SORTS; both are exact matches, so the order
                        // between these two does not change which branch is taken.
                        if (uri.equals(GET)) {
                            this.intPendingCoroutines.add(new GetRequestCoroutine(connection));
                        } else if (uri.equals(GET_SORTS)) {
                            this.intPendingCoroutines.add(new GetSortsRequestCoroutine(connection));
                        } else if (uri.equals(GET_UNREFERENCED)) {
                            this.intPendingCoroutines.add(new GetUnreferencedRequestCoroutine(connection));
                        } else if (uri.equals(GET_OBJECT_TREE)) {
                            this.intPendingCoroutines.add(new GetObjectTreeRequestCoroutine(connection));
                        } else if (uri.equals(GET_SUB_TREE_OBJECTS)) {
                            this.intPendingCoroutines.add(new GetSubTreeObjectsRequestCoroutine(connection));
                        } else if (uri.equals(PUT_SET)) {
                            this.intPendingCoroutines.add(new SetRequestCoroutine(connection));
                        } else if (uri.equals(DELETE_REMOVE)) {
                            this.intPendingCoroutines.add(new RemoveRequestCoroutine(connection));
                        } else if (uri.equals(POST_BULK_REMOVE)) {
                            this.intPendingCoroutines.add(new BulkRemoveRequestCoroutine(connection));
                        } else if (uri.endsWith(POST_IMPORT)) {
                            // This branch is reached by a suffix match rather than by equality,
                            // which is why it sits after all exact checks; the export branch below
                            // works the same way.
                            this.intPendingCoroutines.add(new ImportRequestCoroutine(connection));
                        } else if (uri.endsWith(GET_EXPORT)) {
                            this.intPendingCoroutines.add(new ExportRequestCoroutine(connection));
                        } else {
                            // A connection that matches no branch gets an unimplemented-function
                            // response at once, naming its URI, and no coroutine is created for
                            // it.
                            RestResponseUtils.completeWithUnimplementedFunction(connection, isTrs, getClass(), "runImpl", uri);
                        }
                    } finally {
                        // The finally block also runs on the break, so the empty optional that
                        // ends the loop is released as well.
                        References.cleanup(connectionOptional);
                    }
                }
            }
            
            // The alertable is registered again after draining, so the next incoming connection
            // wakes this task.
            this.intQueue.addCanPollAlertable(this.isTask.asAlertable());

            // While running, pending coroutines are advanced and may stay pending. On halt they
            // are processed once more and must then all have finished before the task halts.
            if (!this.extHalt) {
                // Coroutines still waiting for body data, exclusive access or a download stay in
                // the list and are advanced again on a later run.
                this.intPendingCoroutines.processAll();
            } else {
                // Every coroutine class here answers checkHalted with the task's halt flag, so on
                // this pass each one sees the halt; the list is then asserted to be empty.
                this.intPendingCoroutines.processAllAndAssertEmpty();
                // haltTask is reached only after processAllAndAssertEmpty has returned.
                haltTask();
            }
        }

        /**
         * <li/>GET <code>/api/objects/get?id=..</code>
         */
        private final class GetRequestCoroutine extends RestRequestCoroutine {

            /**
             * State is cached in fields because processRequestImpl can be entered several times. A
             * null field means that step has not been done yet.
             */
            private CsObjectRecord<?> intObject;
            /**
             * Held until releaseRequestImpl; the configuration and partitioning fields below are
             * values read through it.
             */
            private BackendEntry<?> intBackendEntry;
            private AnynodeConfigSystemData intConfig;
            private AnynodePartitioningSystemData intPartitioning;

            /**
             * The base coroutine receives the trace stream, the GET path as operation name, user
             * management, GET_PERMISSIONS and the accepted version range 0 to 0.
             */
            public GetRequestCoroutine(final WebServerConnection connection) {
                super(
                        connection,
                        Imp.this.isTrs,
                        GET,
                        fixUserManagement,
                        GET_PERMISSIONS,
                        GET_VERSION_MIN,
                        GET_VERSION_MAX);
            }

            /**
             * Every request stops when the owning task is halting.
             */
            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            /**
             * Builds the combined configuration from partitioning plus working copy, finds the
             * object named by "id" in it and answers with that object's JSON. Each step stores its
             * result in a field, so a later entry skips steps that are already done.
             */
            @Override
            protected void processRequestImpl() throws PbException {

                // The trace label is "processImpl", the same text that is passed to the completion
                // helpers below.
                final String TRS_METHOD = "processImpl";
                final String TRS_OPERATION = GET;

                // The backend entry is fetched first, because every later step reaches the backend
                // through it.
                if (this.intBackendEntry == null) {
                    this.intBackendEntry =
                            getBackendEntry(fixConnection, fixBackendsService, isTrs, this.getClass(), TRS_METHOD, TRS_OPERATION);
                }

                // A missing working-copy configuration or partitioning is a server error, not a
                // client error.
                if (this.intConfig == null) {
                    // getConfig returns a pair of the optional configuration and its revision; a
                    // read needs no revision, so only the first value is kept.
                    this.intConfig =
                            this.intBackendEntry
                                    .backend()
                                    .anynodeConfigWorkingCopyService()
                                    .getConfig()
                                    .getValue0()
                                    .orElse(null);
                    if (this.intConfig == null) {
                        final String reason = "The anynode configuration is unavailable.";
                        completeWithServerError(fixConnection, isTrs, this.getClass(), "processImpl", GET, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                }

                // The partitioning comes from the backend's config service, not from the
                // working-copy service that supplied the configuration.
                if (this.intPartitioning == null) {
                    this.intPartitioning =
                            this.intBackendEntry
                                    .backend()
                                    .anynodeConfigService()
                                    .getPartitioning()
                                    .orElse(null);
                    if (this.intPartitioning == null) {
                        final String reason = "The composite anynode configuration is unavailable.";
                        completeWithServerError(fixConnection, isTrs, this.getClass(), "processImpl", GET, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                }

                if (this.intObject == null) {

                    // The name is read from the "id" query parameter through getObjectName.
                    final CsObjectRecordName objectName =
                            getObjectName(
                                    fixConnection, isTrs, this.getClass(), "processImpl", GET, "id");

                        // The object is looked up in the configuration generated from the
                        // partitioning plus the working copy, so objects contributed by the
                        // partitioning are found too, not only stored ones.
                        final CsConfiguration config =
                                this.intPartitioning.getData()
                                        .newBuilder()
                                        .setConfig(this.intConfig.getData())
                                        .toCsConfiguration(
                                                this.intPartitioning.toCsConfigurationGenerationOptions());

                    // An absent object leaves the field null, which leads to the client error just
                    // below.
                    this.intObject =
                            config
                                    .getObjects()
                                    .getObject(objectName)
                                    .orElse(null);

                    if (this.intObject == null) {
                        final String reason = String.format("The object with the name \"%s\" could not be found.", objectName);
                        completeWithClientError(fixConnection, isTrs, this.getClass(), "processImpl", GET, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                }

                // Defaults are omitted and private data is included in the JSON returned to this
                // read-permission caller.
                final boolean includeDefaults = false;
                final boolean includePrivateData = true;
                final CsConfigurationVariant variant = CsConfigurationVariant.ANYNODE;
                final JsonObject 
                        jsonObject = CsObjectRecordRest.toJson(this.intObject, includeDefaults, includePrivateData, variant);
                // The response body is the single object's JSON; setResult then marks the
                // coroutine as finished.
                completeWithSuccess(fixConnection, isTrs, this.getClass(), "processImpl", GET, jsonObject);
                setResult();
            }

            /**
             * The retained backend entry is released with the request whether or not it was ever
             * obtained.
             */
            @Override
            protected boolean releaseRequestImpl() {
                References.cleanupNullable(this.intBackendEntry);
                return super.releaseRequestImpl();
            }
        }

        /**
         * <li/>GET <code>/api/objects/sorts</code> Get all available object sorts<br>
         * <br>
         * query parameters (both optional): <ul>
         * <li>displayName
         * <li>sort
         * </ul>
         */
        private final class GetSortsRequestCoroutine extends RestRequestCoroutine {

            /**
             * Only the backend entry is kept in a field; configuration and partitioning are read
             * afresh on every entry into processRequestImpl.
             */
            private BackendEntry<?> intBackendEntry;

            /**
             * Uses GET_PERMISSIONS and the sorts version range, like the other read requests.
             */
            protected GetSortsRequestCoroutine(final WebServerConnection connection) {
                super(
                        connection,
                        Imp.this.isTrs,
                        GET_SORTS,
                        fixUserManagement,
                        GET_PERMISSIONS,
                        GET_SORTS_VERSION_MIN,
                        GET_SORTS_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            /**
             * Has three outcomes chosen by the parameters: displayName given lists matching
             * objects, only sort given lists that sort's table, neither lists the sorts
             * themselves. For example, displayName=Trunk without sort lists every object whose
             * comment is "Trunk", whatever its sort.
             */
            @Override
            protected void processRequestImpl() throws PbException {

                final String TRS_METHOD = "processRequestImpl";
                final String TRS_OPERATION = GET_SORTS;

                if (this.intBackendEntry == null) {
                    this.intBackendEntry = getBackendEntry(this.fixConnection, fixBackendsService, isTrs, getClass(), TRS_METHOD, TRS_OPERATION);
                }

                // The pair from the working-copy service is taken apart step by step here; only
                // the configuration half is used, the revision is not.
                final AnynodeConfigWorkingCopyService configWorkingCopyService = this.intBackendEntry.backend().anynodeConfigWorkingCopyService();
                final Pair<PbOptional<AnynodeConfigSystemData>, Revision> configPair = configWorkingCopyService.getConfig();
                final PbOptional<AnynodeConfigSystemData> configSystemData = configPair.getValue0();

                // Here a missing working copy is reported as a client error.
                if (!configSystemData.isPresent()) {
                    final String reason = "Could not get anynode configuration.";
                    completeWithClientError(this.fixConnection, isTrs, getClass(), TRS_METHOD, TRS_OPERATION, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                final PbOptional<AnynodePartitioningSystemData> partitioning;

                partitioning = this.intBackendEntry.backend().anynodeConfigService().getPartitioning();
                if (!partitioning.isPresent()) {
                    final String reason = "The composite anynode configuration is unavailable.";
                    completeWithServerError(this.fixConnection, isTrs, getClass(), TRS_METHOD, TRS_OPERATION, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                // The working-copy data is what the partitioning builder merges into the combined
                // configuration below.
                final ConfigStatusConfiguration localConfig = configSystemData.get().getData();

                // An absent or unparsable "sort" yields an empty optional here. An invalid sort
                // therefore behaves as if no sort filter had been given.
                final PbOptional<PbSort> requestedSort =
                        PbSort.fromString(getOptionalString(this.fixConnection, "sort"));

                final PbOptional<String> displayName =
                        getOptionalString(this.fixConnection, "displayName");

                // The combined configuration is generated the same way as in the single-object
                // read, so objects from the partitioning are listed too.
                final CsConfiguration xzwoConfig =
                        partitioning.get().getData()
                                .newBuilder()
                                .setConfig(localConfig)
                                .toCsConfiguration(partitioning.get().toCsConfigurationGenerationOptions());

                // With displayName given, only objects whose comment equals it are returned,
                // further narrowed by sort when that is also given. When no object has that
                // comment at all, the request completes with success and no body, not with an
                // error.
                if (displayName.isPresent()) {
                    if (!xzwoConfig.getObjects().containsComment(displayName.get())) {
                        // The message only goes into the exception; the client receives a success
                        // without a body.
                        final String message = "No objects found with display name \"" + displayName.get() + "\".";
                        completeWithSuccess(this.fixConnection, isTrs, getClass(), TRS_METHOD, TRS_OPERATION);
                        throw RestRequestCompletedException.newInstance(message);
                    }

                    // Filled only with objects that pass the comment and sort filters in the loop
                    // below.
                    final JsonArray.Builder response = JsonArray.Builder.newInstance();

                    for (final CsObjectRecord<?> record : xzwoConfig.getObjects()) {
                        // record.getComment() is optional, so it is compared with the optional
                        // displayName as a whole. Objects without a comment never match.
                        if (!displayName.equals(record.getComment())
                                || (requestedSort.isPresent() && !requestedSort.get().equals(record.getSort()))) {
                            continue;
                        }

                        // Each match yields id, displayName and sort. getComment().get() cannot be
                        // empty here, because the filter above passes only records whose comment
                        // equals the present displayName.
                        final JsonObject.Builder object = JsonObject.Builder.newInstance();
                        object.putString("id", record.getName().toString());
                        object.putString("displayName", record.getComment().get());
                        object.putString("sort", record.getSort().toString());
                        response.add(object.build());
                    }
                        
                    // The array may be empty when some comments match but none of those objects
                    // has the requested sort; that case is still sent as a success with an empty
                    // array.
                    completeWithSuccess(this.fixConnection, isTrs, getClass(), TRS_METHOD, TRS_OPERATION, response.build());
                    isTrs.appendFmtBuffer(getClass(), TRS_METHOD, "Sent JSON list.", response, false);
                    setResult();
                    return;
                }

                // if the sort was specified, but no displayname, let's just give back the objects of this sort table
                if (requestedSort.isPresent()) {
                    // sortTable yields empty when the combined configuration has no table for that
                    // sort, which is answered with a bodiless success below.
                    final PbOptional<CsSortObjectTable<?>> objects = xzwoConfig.getObjects().sortTable(requestedSort.get());
                    if (!objects.isPresent()) {
                        final String message = "No sort table found for \"" + requestedSort.get() + "\".";
                        completeWithSuccess(this.fixConnection, isTrs, getClass(), TRS_METHOD, TRS_OPERATION);
                        throw RestRequestCompletedException.newInstance(message);
                    }

                    // A table that exists but holds no objects is also answered with a bodiless
                    // success, and its message is traced here as well.
                    if (objects.get().isEmpty()) {
                        final String message = "No objects found for sort table \"" + requestedSort.get() + "\".";
                        isTrs.append(getClass(), TRS_METHOD, message);
                        completeWithSuccess(this.fixConnection, isTrs, getClass(), TRS_METHOD, TRS_OPERATION);
                        throw RestRequestCompletedException.newInstance(message);
                    }
                    
                    final JsonArray.Builder response = JsonArray.Builder.newInstance();

                    // Every object of the table is listed, not only those that carry a comment.
                    for (final CsObjectRecord<?> record : objects.get()) {
                        final JsonObject.Builder object = JsonObject.Builder.newInstance();
                        object.putString("id", record.getName().toString());
                        // Objects without a comment get an empty displayName string here, while
                        // the displayName branch above never lists such objects at all.
                        object.putString("displayName", record.getComment().orElse(""));
                        object.putString("sort", record.getSort().toString());
                        response.add(object.build());
                    }
                    
                    completeWithSuccess(this.fixConnection, isTrs, getClass(), TRS_METHOD, TRS_OPERATION, response.build());
                    isTrs.appendFmtBuffer(getClass(), TRS_METHOD, "Sent JSON list.", response, false);
                    throw RestRequestCompletedException.newInstance();
                }

                // Without either parameter the response lists the sorts present in the generated
                // configuration.
                final JsonArray response = PbSortSetRest.toJsonList(xzwoConfig.getSorts());
                // The sorts are taken from the combined configuration built above, not from the
                // working copy alone.
                completeWithSuccess(this.fixConnection, isTrs, getClass(), TRS_METHOD, TRS_OPERATION, response);
                isTrs.appendFmtBuffer(getClass(), TRS_METHOD, "Sent JSON list.", response, false);
                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                References.cleanupNullable(this.intBackendEntry);
                return super.releaseRequestImpl();
            }
        }

        /**
         * <li/>GET <code>/api/objects/unreferenced/get</code>
         */
        private final class GetUnreferencedRequestCoroutine extends RestRequestCoroutine {

            /**
             * Cached as in the single-object read, so a repeated entry skips steps that are
             * already done.
             */
            private BackendEntry<?> intBackendEntry;
            private AnynodeConfigSystemData intConfig;
            private AnynodePartitioningSystemData intPartitioning;

            public GetUnreferencedRequestCoroutine(final WebServerConnection connection) {
                super(
                        connection,
                        Imp.this.isTrs,
                        GET_UNREFERENCED,
                        fixUserManagement,
                        GET_PERMISSIONS,
                        GET_UNREFERENCED_VERSION_MIN,
                        GET_UNREFERENCED_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            /**
             * Reads working copy and partitioning, parses the mandatory "sort" and lists the
             * unreferenced objects of that sort as a JSON array.
             */
            @Override
            protected void processRequestImpl() throws PbException {

                final String TRS_METHOD = "processImpl";
                final String TRS_OPERATION = GET_UNREFERENCED;

                if (this.intBackendEntry == null) {
                    this.intBackendEntry =
                            getBackendEntry(fixConnection, fixBackendsService, isTrs, this.getClass(), TRS_METHOD, TRS_OPERATION);
                }

                // Only the configuration half of the working-copy pair is kept; the revision is
                // not needed for this read.
                if (this.intConfig == null) {
                    this.intConfig =
                            this.intBackendEntry
                                    .backend()
                                    .anynodeConfigWorkingCopyService()
                                    .getConfig()
                                    .getValue0()
                                    .orElse(null);
                    if (this.intConfig == null) {
                        final String reason = "The anynode configuration is unavailable.";
                        completeWithServerError(fixConnection, isTrs, this.getClass(), "processImpl", GET_UNREFERENCED, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                }

                // The partitioning is fetched and checked here even though the listing below reads
                // only the working copy.
                if (this.intPartitioning == null) {
                    this.intPartitioning =
                            this.intBackendEntry
                                    .backend()
                                    .anynodeConfigService()
                                    .getPartitioning()
                                    .orElse(null);
                    if (this.intPartitioning == null) {
                        final String reason = "The composite anynode configuration is unavailable.";
                        completeWithServerError(fixConnection, isTrs, this.getClass(), "processImpl", GET_UNREFERENCED, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                }

                // A missing "sort" is handled by getString; an unparsable one is answered below
                // with a bad-parameter response.
                final PbOptional<PbSort> sort = PbSort.fromString(getString(
                    this.fixConnection, 
                    isTrs, 
                    this.getClass(), 
                    "processImpl",
                    GET_UNREFERENCED, 
                    "sort"));

                // This branch answers with a bad parameter, then marks the result and returns
                // instead of throwing.
                if (!sort.isPresent()) {
                    final String reason = "The parameter \"sort\" is mandatory.";
                    completeWithBadParameter(fixConnection, isTrs, this.getClass(), "processImpl", GET_UNREFERENCED, reason);
                    setResult();
                    return;
                }

                // Unreferenced objects are searched in the working-copy object table only, not in
                // the generated configuration. "sort" is mandatory here, unlike in the sorts
                // request.
                final JsonArray reponseArray = UnreferencedObjectUtils.objectsToJson(
                    UnreferencedObjectUtils.extractUnreferencedObjects(this.intConfig.getData().getObjects(), sort.get()));

                // The array built by UnreferencedObjectUtils is sent as the body of the success
                // response.
                completeWithSuccess(this.fixConnection, isTrs, this.getClass(), "processImpl", GET_UNREFERENCED, reponseArray);
                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                References.cleanupNullable(this.intBackendEntry);
                return super.releaseRequestImpl();
            }
        }

        /**
         * <li/>GET <code>/api/objects/objectTree/get?id=..</code>
         */
        private final class GetObjectTreeRequestCoroutine extends RestRequestCoroutine {

            private BackendEntry<?> intBackendEntry;
            private AnynodeConfigSystemData intConfig;
            private AnynodePartitioningSystemData intPartitioning;

            public GetObjectTreeRequestCoroutine(final WebServerConnection connection) {
                super(
                        connection,
                        Imp.this.isTrs,
                        GET_OBJECT_TREE,
                        fixUserManagement,
                        GET_PERMISSIONS,
                        GET_OBJECT_TREE_VERSION_MIN,
                        GET_OBJECT_TREE_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            /**
             * Answers with the object tree rooted at the object named by "id", built over the
             * combined configuration's objects. Each failure is a bad-parameter response followed
             * by setResult and return, not an exception.
             */
            @Override
            protected void processRequestImpl() throws PbException {

                final String TRS_METHOD = "processImpl";
                final String TRS_OPERATION = GET_OBJECT_TREE;

                if (this.intBackendEntry == null) {
                    this.intBackendEntry =
                            getBackendEntry(fixConnection, fixBackendsService, isTrs, this.getClass(), TRS_METHOD, TRS_OPERATION);
                }

                if (this.intConfig == null) {
                    this.intConfig =
                            this.intBackendEntry
                                    .backend()
                                    .anynodeConfigWorkingCopyService()
                                    .getConfig()
                                    .getValue0()
                                    .orElse(null);
                    if (this.intConfig == null) {
                        final String reason = "The anynode configuration is unavailable.";
                        completeWithServerError(fixConnection, isTrs, this.getClass(), "processImpl", GET_OBJECT_TREE, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                }

                if (this.intPartitioning == null) {
                    this.intPartitioning =
                            this.intBackendEntry
                                    .backend()
                                    .anynodeConfigService()
                                    .getPartitioning()
                                    .orElse(null);
                    if (this.intPartitioning == null) {
                        final String reason = "The composite anynode configuration is unavailable.";
                        completeWithServerError(fixConnection, isTrs, this.getClass(), "processImpl", GET_OBJECT_TREE, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                }

                // The id is read before the object table is built, but it is checked only after
                // that.
                final PbOptional<String> idString = getOptionalString(this.fixConnection, "id");
                // The whole combined configuration is generated on each entry and only its object
                // table is kept.
                final CsObjectTable objects = this.intPartitioning.getData().newBuilder().setConfig(this.intConfig.getData()).toCsConfiguration(this.intPartitioning.toCsConfigurationGenerationOptions()).getObjects();

                if (!idString.isPresent()) {
                    completeWithBadParameter(
                            this.fixConnection, isTrs, this.getClass(), "processImpl", GET_OBJECT_TREE, "Either the parameter \"id\" must be supplied.");
                    setResult();
                    return;
                }

                // Parsing failure and lookup failure both answer with a bad-parameter response,
                // each naming the offending value.
                final PbOptional<CsObjectRecordName> id = CsObjectRecordName.fromString(idString);
                if (!id.isPresent()) {
                    completeWithBadParameter(
                            this.fixConnection, isTrs, this.getClass(), "processImpl", GET_OBJECT_TREE, String.format("%s is not a valid object identifier.", idString.get()));
                    setResult();
                    return;
                }

                // getObject takes the optional name, which is present here because of the check
                // above.
                final PbOptional<CsObjectRecord<?>> object = objects.getObject(id);
                if (!object.isPresent()) {
                    completeWithBadParameter(
                            this.fixConnection, isTrs, this.getClass(), "processImpl", GET_OBJECT_TREE, String.format("No object found for id: %s.", id.get()));
                    setResult();
                    return;
                }

                // A new HashSet is passed for each request, so the tree builder starts with an
                // empty set every time.
                completeWithSuccess(
                    this.fixConnection, 
                    isTrs, 
                    this.getClass(), 
                    "processImpl", 
                    GET_OBJECT_TREE, 
                    RestIpcxStoreUtils.toJsonObject(ObjectTreeRestUtils.buildTree(object.get(), objects, new HashSet<>())));
                
                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                References.cleanupNullable(this.intBackendEntry);
                return super.releaseRequestImpl();
            }
        }

        /**
         * <li/>GET <code>/api/objects/subTreeObjects/get?id=..&sort=..</code>
         */
        private final class GetSubTreeObjectsRequestCoroutine extends RestRequestCoroutine {

            private BackendEntry<?> intBackendEntry;
            private AnynodeConfigSystemData intConfig;
            private AnynodePartitioningSystemData intPartitioning;

            public GetSubTreeObjectsRequestCoroutine(final WebServerConnection connection) {
                super(
                        connection,
                        Imp.this.isTrs,
                        GET_SUB_TREE_OBJECTS,
                        fixUserManagement,
                        GET_PERMISSIONS,
                        GET_SUB_TREE_OBJECTS_VERSION_MIN,
                        GET_SUB_TREE_OBJECTS_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            /**
             * Lists the child objects of the given sort below the object named by "id". The id
             * checks run in the same order as in the tree request; only then is the sort read and
             * parsed.
             */
            @Override
            protected void processRequestImpl() throws PbException {

                final String TRS_METHOD = "processImpl";
                final String TRS_OPERATION = GET_SUB_TREE_OBJECTS;

                if (this.intBackendEntry == null) {
                    this.intBackendEntry =
                            getBackendEntry(fixConnection, fixBackendsService, isTrs, this.getClass(), TRS_METHOD, TRS_OPERATION);
                }

                if (this.intConfig == null) {
                    this.intConfig =
                            this.intBackendEntry
                                    .backend()
                                    .anynodeConfigWorkingCopyService()
                                    .getConfig()
                                    .getValue0()
                                    .orElse(null);
                    if (this.intConfig == null) {
                        final String reason = "The anynode configuration is unavailable.";
                        completeWithServerError(fixConnection, isTrs, this.getClass(), "processImpl", GET_SUB_TREE_OBJECTS, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                }

                if (this.intPartitioning == null) {
                    this.intPartitioning =
                            this.intBackendEntry
                                    .backend()
                                    .anynodeConfigService()
                                    .getPartitioning()
                                    .orElse(null);
                    if (this.intPartitioning == null) {
                        final String reason = "The composite anynode configuration is unavailable.";
                        completeWithServerError(fixConnection, isTrs, this.getClass(), "processImpl", GET_SUB_TREE_OBJECTS, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                }

                final PbOptional<String> idString = getOptionalString(this.fixConnection, "id");
                // Built on each entry from partitioning and working copy, the same way as in the
                // tree request.
                final CsObjectTable objects = this.intPartitioning.getData().newBuilder().setConfig(this.intConfig.getData()).toCsConfiguration(this.intPartitioning.toCsConfigurationGenerationOptions()).getObjects();

                if (!idString.isPresent()) {
                    completeWithBadParameter(this.fixConnection, isTrs, this.getClass(), "processImpl", GET_SUB_TREE_OBJECTS, "Either the parameter \"id\" must be supplied.");
                    setResult();
                    return;
                }

                final PbOptional<CsObjectRecordName> id = CsObjectRecordName.fromString(idString);
                if (!id.isPresent()) {
                    completeWithBadParameter(
                            this.fixConnection, isTrs, this.getClass(), "processImpl", GET_SUB_TREE_OBJECTS, String.format("%s is not a valid object identifier.", idString.get()));
                    setResult();
                    return;
                }

                final PbOptional<CsObjectRecord<?>> object = objects.getObject(id);
                if (!object.isPresent()) {
                    completeWithBadParameter(
                            this.fixConnection, isTrs, this.getClass(), "processImpl", GET_SUB_TREE_OBJECTS, String.format("No object found for id: %s.", id.get()));
                    setResult();
                    return;
                }

                // "sort" is checked only after the object has been found, so a bad id is reported
                // first.
                final PbOptional<String> sortString = getOptionalString(this.fixConnection, "sort");
                if (!sortString.isPresent()) {
                    completeWithBadParameter(this.fixConnection, isTrs, this.getClass(), "processImpl", GET_SUB_TREE_OBJECTS, "The parameter \"sort\" must be provided.");
                    setResult();
                    return;
                }
                // A present but unparsable sort, for example "nonsense", gives an empty optional,
                // and the bad-parameter answer quotes that text.
                final PbOptional<PbSort> sort = PbSort.fromString(sortString);
                if (!sort.isPresent()) {
                    completeWithBadParameter(this.fixConnection, isTrs, this.getClass(), "processImpl", GET_SUB_TREE_OBJECTS, String.format("\"%s\" is not a valid sort.", sortString.get()));
                    setResult();
                    return;
                }

                // For a single-element result, the element is sent as an object instead of an
                // array when it can be read as an object. Otherwise the array is sent unchanged.
                final JsonArray resultArray = RestIpcxStoreUtils.toJsonArray(ObjectTreeRestUtils.getChildObjects(object.get(), objects, sort.get()));

                // A result of one element may be sent unwrapped, depending on the getObject result
                // below; a result of zero or several elements is always sent as an array.
                if (resultArray.size() == 1) {
                    final PbOptional<JsonObject> resultObject = resultArray.getObject(1);
                    if (resultObject.isPresent()) {
                        completeWithSuccess(
                            this.fixConnection, 
                            isTrs, 
                            this.getClass(), 
                            "processImpl", 
                            GET_SUB_TREE_OBJECTS, 
                            resultObject.get());
                            
                        setResult();
                        return;    
                    }
                }

                // Reached for any size other than one, or when the single element is not read as
                // an object.
                completeWithSuccess(
                    this.fixConnection, 
                    isTrs, 
                    this.getClass(), 
                    "processImpl", 
                    GET_SUB_TREE_OBJECTS, 
                    resultArray);
                
                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                References.cleanupNullable(this.intBackendEntry);
                return super.releaseRequestImpl();
            }
        }

        /**
         * <li/>PUT <code>/api/objects/set?id=..</code>
         */
        private final class SetRequestCoroutine extends RestRequestCoroutine {

            /**
             * The fields below record progress through receive, parse, acquire, read and write, so
             * each re-entry resumes where the last one returned.
             */
            private ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;
            /**
             * A null value means the body has not been received completely yet.
             */
            private JsonObject intJsonObject;
            private BackendEntry<?> intBackendEntry;
            /**
             * Built from the body and the "id" name; it is the record that replace puts into the
             * object table.
             */
            private CsObjectRecord<?> intObject;
            /**
             * The token taken from the request; the same value is used both to acquire access and
             * to write.
             */
            private ExclusiveAccessToken intToken;
            /**
             * Set once acquisition has succeeded, so later entries do not try to acquire again.
             */
            private boolean intExclusiveAccessAcquired;
            private AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;
            /**
             * Holds both the configuration and its revision, read after access was obtained; the
             * revision is passed to setConfig.
             */
            private Pair<PbOptional<AnynodeConfigSystemData>, Revision> intConfig;
            /**
             * Read after access as well, and used to expand and split the configuration.
             */
            private AnynodePartitioningSystemData intPartitioning;

            public SetRequestCoroutine(final WebServerConnection connection) {
                super(
                        connection,
                        Imp.this.isTrs,
                        PUT_SET,
                        fixUserManagement,
                        PUT_PERMISSIONS,
                        SET_VERSION_MIN,
                        SET_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            /**
             * Steps through backend entry, body, object, token, exclusive access, configuration
             * and partitioning, then rebuilds the combined configuration with the object replaced,
             * splits it back into stored form and writes it. Any unfinished step returns, and the
             * next entry resumes at the first field still null.
             */
            @Override
            protected void processRequestImpl() throws PbException {

                final String TRS_METHOD = "processImpl";
                final String TRS_OPERATION = PUT_SET;

                if (this.intBackendEntry == null) {
                    // Body reception and the object name come before exclusive access, so a bad
                    // request fails without waiting for access.
                    this.intBackendEntry =
                            getBackendEntry(
                                    fixConnection, fixBackendsService, isTrs, this.getClass(), "processImpl", PUT_SET);
                }

                if (this.intJsonObject == null) {
                    // The receiver is created once, with the task's signalable and alertable so it
                    // can wake the task, the default for its defaultable argument, and intHalt so
                    // it can stop on halt.
                    if (this.intReceiveJsonObjectCoroutine == null) {
                        this.intReceiveJsonObjectCoroutine =
                                ReceiveJsonObjectCoroutine.newInstance(
                                        Imp.this.isTrs,
                                        PUT_SET,
                                        Imp.this.isTask.asSignalable(),
                                        Imp.this.isTask.asAlertable(),
                                        this.fixConnection,
                                        PbDefaultable.getDefault(),
                                        this.intHalt);
                    }

                    // false means the body is still incomplete; the request returns and waits for
                    // a later run.
                    if (!this.intReceiveJsonObjectCoroutine.process()) {
                        return;
                    }

                    // The receiver stays referenced after this, so cleanupSubCoroutinesOnHalt
                    // still processes it if the task halts later.
                    this.intJsonObject = this.intReceiveJsonObjectCoroutine.getResult();
                }

                // The object is built from the body and the "id" parameter only after the whole
                // body has arrived; the name in the query wins over anything in the body.
                if (this.intObject == null) {
                    
                    final CsObjectRecordName objectName =
                        RestParameterUtils.getObjectName(
                            fixConnection, isTrs, this.getClass(), "processImpl", TRS_OPERATION, "id");
                    
                    // fromJson combines the query name with the JSON body into one record.
                    this.intObject = CsObjectRecordRest.fromJson(objectName, this.intJsonObject);
                }
                
                // Read from the request once; both acquisition and setConfig use this same value.
                if (this.intToken == null) {
                    this.intToken = 
                        getAnynodeConfigToken(Imp.this.isTrs, this.fixConnection);
                }
                
                // Exclusive access is acquired before the working copy is read. The configuration
                // and revision used for the write are therefore taken while this request holds the
                // access. Reading them earlier would base the write on a state that another holder
                // could change.
                if (!this.intExclusiveAccessAcquired) {
                    if (this.intAcquireExclusiveAccessCoroutine == null) {
                        this.intAcquireExclusiveAccessCoroutine =
                                AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
                                        Imp.this.isTrs,
                                        PUT_SET,
                                        Imp.this.isTask.asSignalable(),
                                        this.fixConnection,
                                        this.intBackendEntry.backend(),
                                        this.intToken,
                                        this.intHalt);
                    }
                    // After success the sub-coroutine is dropped and the flag below is set. A
                    // later re-entry then skips acquisition, and cleanupSubCoroutinesOnHalt no
                    // longer drives a finished coroutine.
                    if (this.intAcquireExclusiveAccessCoroutine.process()) {
                        // The return value of getResult is not kept; the coroutine is then
                        // dropped.
                        this.intAcquireExclusiveAccessCoroutine.getResult();
                        this.intAcquireExclusiveAccessCoroutine = null;
                    } else {
                        return;
                    }
                }
                // This line is reached only when access is held, because the branch above returns
                // while acquisition is still pending.
                this.intExclusiveAccessAcquired = true;
                
                // The configuration and revision are read once and cached. A re-entry then writes
                // against the same revision it started from.
                if (this.intConfig == null) {
                    this.intConfig = 
                        this.intBackendEntry.backend().anynodeConfigWorkingCopyService().getConfig();
                    // Only the configuration half of the pair is checked; the revision is used as
                    // returned.
                    if (!this.intConfig.getValue0().isPresent()) {
                        final String reason = "The anynode configuration is unavailable.";
                        completeWithServerError(fixConnection, isTrs, this.getClass(), "processImpl", PUT_SET, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                }
                
                // The partitioning is read after exclusive access is held, like the configuration
                // above.
                if (this.intPartitioning == null) {
                    this.intPartitioning =
                            this.intBackendEntry
                                    .backend()
                                    .anynodeConfigService()
                                    .getPartitioning()
                                    .orElse(null);
                    if (this.intPartitioning == null) {
                        final String reason = "The composite anynode configuration is unavailable.";
                        completeWithServerError(fixConnection, isTrs, this.getClass(), "processImpl", PUT_SET, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                }

                // The stored configuration is first expanded into the combined configuration, so
                // objects contributed by the partitioning can be replaced too, and a builder of it
                // is taken for editing.
                final CsConfiguration.Builder csConfig =
                        this.intPartitioning.getData().newBuilder()
                                .setConfig(this.intConfig.getValue0().get().getData())
                                .toCsConfiguration(this.intPartitioning.toCsConfigurationGenerationOptions())
                                .newBuilder();

                // The object table is edited through its own builder and then put back into the
                // configuration builder.
                final CsObjectTable.Builder csObjectTable = csConfig.getObjects().newBuilder();
                // replace() returns the previous record under the same name, or empty when the
                // name is new. The check below relies on that distinction.
                final PbOptional<? extends CsObjectRecord<?>> oldObject = csObjectTable.replace(this.intObject);
                // Without this call the configuration builder would keep the unchanged object
                // table.
                csConfig.setObjects(csObjectTable.build());

                // The supplier throws instead of inventing a system identifier. A configuration
                // rebuilt from the existing working copy is expected to carry one already; the
                // current identifier is passed to setConfig separately.
                final ConfigStatusConfiguration newConfig =
                        AnynodePartitioning.fromCsConfiguration(
                                csConfig.build(), () -> { throw new AnynodePartitioningRequiresSystemIdentifierException(); })
                                    .getConfig();

                // This check rejects an edit whose regenerated stored configuration equals the
                // current one even though the object differs from what was there before, or did
                // not exist before. In that case the change cannot be expressed in the stored
                // configuration and would be silently lost, so it is refused with a client error.
                // If the submitted object equals the old one, the check passes and the unchanged
                // configuration is written back.
                if (this.intConfig.getValue0().get().getData().equals(newConfig) &&
                        (!oldObject.isPresent() || !oldObject.get().equals(this.intObject))) {
                    final String reason = "Setting this object property is not allowed."
                            + "\n\n"
                            + "Possible causes can be:\n"
                            + "- An object is to be changed that does not belong to the visible configuration of anynode Frontend and partly has security-relevant properties (IPC server, tracing, licenses, etc.)\n"
                            + "- An object property of an object is to be changed that has no influence on the visible configuration of anynode Frontend is managed automatically (e.g. the comment of a SIPRT_ROUTE or a USR_DIRECTORY).";
                    // Nothing has been written at this point, so the working copy stays as it was
                    // read.
                    completeWithClientError(fixConnection, isTrs, this.getClass(), "processImpl", PUT_SET, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                // The write carries the revision read together with the configuration, so
                // setConfig can compare it with its own current revision. The token must be the
                // one used to acquire exclusive access; without that access setConfig throws
                // NoExclusiveAccessException.
                try {
                    // Overwrite.nothing() and the revision read with the configuration are passed
                    // along with the new configuration, and the system identifier of the current
                    // copy is kept.
                    this.intBackendEntry
                            .backend()
                            .anynodeConfigWorkingCopyService()
                            .setConfig(
                                    this.intToken,
                                    PbOptional.of(this.intConfig.getValue0().get().getSystemIdentifier()),
                                    newConfig,
                                    Overwrite.nothing(),
                                    PbOptional.of(this.intConfig.getValue1()));
                } catch (final NoExclusiveAccessException ex) {
                    // A missing exclusive access at write time is answered as a server error, not
                    // a client error.
                    final String reason = "Acquiring the exclusive anynode configuration access failed.";
                    completeWithServerError(fixConnection, isTrs, this.getClass(), "processImpl", PUT_SET, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                final boolean includeDefaults = false;
                final boolean includePrivateData = true;
                final CsConfigurationVariant variant = CsConfigurationVariant.ANYNODE;
                // The response echoes the object as submitted.
                final JsonObject jsonObject = CsObjectRecordRest.toJson(this.intObject, includeDefaults, includePrivateData, variant);
                // The response is the submitted object rendered without defaults and with private
                // data, as in the single-object read.
                completeWithSuccess(fixConnection, isTrs, this.getClass(), "processImpl", PUT_SET, jsonObject);
                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                References.cleanupNullable(this.intBackendEntry);
                return super.releaseRequestImpl();
            }

            /**
             * On halt, each sub-coroutine that is still pending is driven one more time so it can
             * observe intHalt and finish or release what it holds.
             */
            @Override
            protected void cleanupSubCoroutinesOnHalt() {
                // The base cleanup runs first, then the body receiver, then the access
                // acquisition.
                super.cleanupSubCoroutinesOnHalt();
                if (this.intReceiveJsonObjectCoroutine != null) {
                    this.intReceiveJsonObjectCoroutine.process();    
                }
                if (this.intAcquireExclusiveAccessCoroutine != null) {
                    this.intAcquireExclusiveAccessCoroutine.process();
                }
            }
        }

        /**
         * <li/>DELETE <code>/api/objects/remove?id=..</code>
         */
        private final class RemoveRequestCoroutine extends RestRequestCoroutine {

            /**
             * Progress fields for single removal; no body is received.
             */
            private BackendEntry<?> intBackendEntry;
            /**
             * Read once from the "id" parameter and kept for later entries.
             */
            private CsObjectRecordName intObjectName;
            private ExclusiveAccessToken intToken;
            private boolean intExclusiveAccessAcquired;
            private AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;
            private Pair<PbOptional<AnynodeConfigSystemData>, Revision> intConfig;
            private AnynodePartitioningSystemData intPartitioning;

            public RemoveRequestCoroutine(final WebServerConnection connection) {
                super(
                        connection,
                        Imp.this.isTrs,
                        DELETE_REMOVE,
                        fixUserManagement,
                        DELETE_PERMISSIONS,
                        REMOVE_VERSION_MIN,
                        REMOVE_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            /**
             * Follows the set sequence without a body: name, token, exclusive access,
             * configuration and partitioning, then the combined configuration with the object
             * removed is split back into stored form and written.
             */
            @Override
            protected void processRequestImpl() throws PbException {

                final String TRS_METHOD = "processImpl";
                final String TRS_OPERATION = DELETE_REMOVE;

                if (this.intBackendEntry == null) {
                    this.intBackendEntry =
                            getBackendEntry(
                                    fixConnection, fixBackendsService, isTrs, this.getClass(), "processImpl", DELETE_REMOVE);
                }

                if (this.intObjectName == null) {
                    this.intObjectName = RestParameterUtils.getObjectName(
                        fixConnection, isTrs, this.getClass(), "processImpl", TRS_OPERATION, "id");
                }
                
                if (this.intToken == null) {
                    // Read once; the same token is used for acquisition and for setConfig.
                    this.intToken = getAnynodeConfigToken(Imp.this.isTrs, this.fixConnection);
                }
                
                // Acquisition works as in set; a false result from process returns and waits for
                // the next run.
                if (!this.intExclusiveAccessAcquired) {
                    if (this.intAcquireExclusiveAccessCoroutine == null) {
                        this.intAcquireExclusiveAccessCoroutine =
                                AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
                                        Imp.this.isTrs,
                                        DELETE_REMOVE,
                                        Imp.this.isTask.asSignalable(),
                                        this.fixConnection,
                                        this.intBackendEntry.backend(),
                                        this.intToken,
                                        this.intHalt);
                    }
                    if (this.intAcquireExclusiveAccessCoroutine.process()) {
                        this.intAcquireExclusiveAccessCoroutine.getResult();
                        this.intAcquireExclusiveAccessCoroutine = null;
                    } else {
                        return;
                    }
                }
                this.intExclusiveAccessAcquired = true;

                if (this.intConfig == null) {
                    this.intConfig = 
                        this.intBackendEntry.backend().anynodeConfigWorkingCopyService().getConfig();
                    // The same availability checks as in set, done after access is held.
                    if (!this.intConfig.getValue0().isPresent()) {
                        final String reason = "The anynode configuration is unavailable.";
                        completeWithServerError(fixConnection, isTrs, this.getClass(), "processImpl", DELETE_REMOVE, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                }
                
                if (this.intPartitioning == null) {
                    this.intPartitioning =
                            this.intBackendEntry
                                    .backend()
                                    .anynodeConfigService()
                                    .getPartitioning()
                                    .orElse(null);
                    if (this.intPartitioning == null) {
                        final String reason = "The composite anynode configuration is unavailable.";
                        completeWithServerError(fixConnection, isTrs, this.getClass(), "processImpl", DELETE_REMOVE, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                }

                // The configuration is regenerated from partitioning and working copy, the object
                // is removed from it, and it is then split back into stored form. Objects from the
                // partitioning can be named here as well.
                final CsConfiguration.Builder csConfig =
                    this.intPartitioning.getData().newBuilder()
                        .setConfig(this.intConfig.getValue0().get().getData())
                        .toCsConfiguration(this.intPartitioning.toCsConfigurationGenerationOptions())
                        .newBuilder();

                // The removal is made on a builder, so a missing name leaves the configuration
                // builder unchanged.
                final CsObjectTable.Builder csObjectTable = csConfig.getObjects().newBuilder();
                // remove yields the removed record, or empty when no object of that name exists in
                // the combined table.
                final PbOptional<? extends CsObjectRecord<?>> 
                        removedObject = csObjectTable.remove(this.intObjectName);
                
                // An unknown name is answered with a client error before any configuration is
                // built or written.
                if (!removedObject.isPresent()) {
                    final String reason = String.format("Object \"%s\" not found.", this.intObjectName);
                    completeWithClientError(fixConnection, isTrs, this.getClass(), "processImpl", DELETE_REMOVE, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                // Put back only after the name was found.
                csConfig.setObjects(csObjectTable.build());

                // As in set, the split must not need a new system identifier.
                final ConfigStatusConfiguration newConfig =
                        AnynodePartitioning.fromCsConfiguration(
                                csConfig.build(), () -> { throw new AnynodePartitioningRequiresSystemIdentifierException(); })
                                    .getConfig();

                // Written with the token, the current system identifier, Overwrite.nothing() and
                // the revision read after access, as in set.
                try {
                    this.intBackendEntry
                            .backend()
                            .anynodeConfigWorkingCopyService()
                            .setConfig(
                                    this.intToken,
                                    PbOptional.of(this.intConfig.getValue0().get().getSystemIdentifier()),
                                    newConfig,
                                    Overwrite.nothing(),
                                    PbOptional.of(this.intConfig.getValue1()));
                } catch (final NoExclusiveAccessException ex) {
                    final String reason = "Acquiring the exclusive anynode configuration access failed.";
                    completeWithServerError(fixConnection, isTrs, this.getClass(), "processImpl", DELETE_REMOVE, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                final boolean includeDefaults = false;
                final boolean includePrivateData = true;
                final CsConfigurationVariant variant = CsConfigurationVariant.ANYNODE;
                // The response echoes the record as it was before removal, taken from the table,
                // not from the request.
                final JsonObject jsonRemovedObject = CsObjectRecordRest.toJson(removedObject.get(), includeDefaults, includePrivateData, variant);
                // The removed record is rendered without defaults and with private data, as in the
                // single-object read.
                completeWithSuccess(fixConnection, isTrs, this.getClass(), "processImpl", DELETE_REMOVE, jsonRemovedObject);
                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                References.cleanupNullable(this.intBackendEntry);
                return super.releaseRequestImpl();
            }

            @Override
            protected void cleanupSubCoroutinesOnHalt() {
                super.cleanupSubCoroutinesOnHalt();
                // Only the access acquisition can be pending here, because this request receives
                // no body.
                if (this.intAcquireExclusiveAccessCoroutine != null) {
                    this.intAcquireExclusiveAccessCoroutine.process();
                }
            }
        }

        /**
         * <li/>DELETE <code>/api/objects/bulkRemove</code>
         */
        private final class BulkRemoveRequestCoroutine extends RestRequestCoroutine {

            /**
             * Progress fields for bulk removal, used the same way as in set.
             */
            private BackendEntry<?> intBackendEntry;
            /**
             * process is called on every entry, also after the body has arrived; its result is
             * read into intObjectNames only once.
             */
            private ReceiveJsonArrayCoroutine intReceiveJsonArrayCoroutine;
            /**
             * The names to remove, parsed from the received JSON array.
             */
            private CsObjectRecordNameSet intObjectNames;
            private ExclusiveAccessToken intToken;
            private boolean intExclusiveAccessAcquired;
            private AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;
            private Pair<PbOptional<AnynodeConfigSystemData>, Revision> intConfig;
            private AnynodePartitioningSystemData intPartitioning;

            public BulkRemoveRequestCoroutine(final WebServerConnection connection) {
                super(
                        connection,
                        Imp.this.isTrs,
                        POST_BULK_REMOVE,
                        fixUserManagement,
                        DELETE_PERMISSIONS,
                        BULK_REMOVE_VERSION_MIN,
                        BULK_REMOVE_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            /**
             * Receives a JSON array of object names, acquires exclusive access, removes every name
             * from one table builder and writes the result; the response has no body.
             */
            @Override
            protected void processRequestImpl() throws PbException {

                final String TRS_METHOD = "processImpl";
                final String TRS_OPERATION = POST_BULK_REMOVE;

                if (this.intBackendEntry == null) {
                    this.intBackendEntry =
                            getBackendEntry(
                                    fixConnection, fixBackendsService, isTrs, this.getClass(), TRS_METHOD, TRS_OPERATION);
                }

                if (this.intReceiveJsonArrayCoroutine == null) {
                    this.intReceiveJsonArrayCoroutine =
                            ReceiveJsonArrayCoroutine.newInstance(
                                    Imp.this.isTrs,
                                    POST_BULK_REMOVE,
                                    Imp.this.isTask.asSignalable(),
                                    Imp.this.isTask.asAlertable(),
                                    this.fixConnection,
                                    PbDefaultable.getDefault(),
                                    this.intHalt);
                }

                // Returning here suspends the request until more body data arrives. The coroutine
                // is created once, so a re-entry continues the same receive.
                if (!this.intReceiveJsonArrayCoroutine.process()) {
                    return;
                }

                // The names are parsed once from the received array and kept for later re-entries.
                if (this.intObjectNames == null) {
                    // CsObjectRecordNameSetRest turns the received array into a name set.
                    this.intObjectNames =
                            CsObjectRecordNameSetRest.fromJson(this.intReceiveJsonArrayCoroutine.getResult());
                }

                // Read once from the request, after the body has been received.
                if (this.intToken == null) {
                    this.intToken = getAnynodeConfigToken(Imp.this.isTrs, this.fixConnection);
                }
                
                // Acquisition works as in set and remove.
                if (!this.intExclusiveAccessAcquired) {
                    if (this.intAcquireExclusiveAccessCoroutine == null) {
                        this.intAcquireExclusiveAccessCoroutine =
                                AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
                                        Imp.this.isTrs,
                                        POST_BULK_REMOVE,
                                        Imp.this.isTask.asSignalable(),
                                        this.fixConnection,
                                        this.intBackendEntry.backend(),
                                        this.intToken,
                                        this.intHalt);
                    }
                    if (this.intAcquireExclusiveAccessCoroutine.process()) {
                        this.intAcquireExclusiveAccessCoroutine.getResult();
                        this.intAcquireExclusiveAccessCoroutine = null;
                    } else {
                        return;
                    }
                }
                this.intExclusiveAccessAcquired = true;

                if (this.intConfig == null) {
                    this.intConfig = 
                        this.intBackendEntry.backend().anynodeConfigWorkingCopyService().getConfig();
                    // The same availability checks as in set.
                    if (!this.intConfig.getValue0().isPresent()) {
                        final String reason = "The anynode configuration is unavailable.";
                        completeWithServerError(fixConnection, isTrs, this.getClass(), "processImpl", POST_BULK_REMOVE, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                }
                
                if (this.intPartitioning == null) {
                    this.intPartitioning =
                            this.intBackendEntry
                                    .backend()
                                    .anynodeConfigService()
                                    .getPartitioning()
                                    .orElse(null);
                    if (this.intPartitioning == null) {
                        final String reason = "The composite anynode configuration is unavailable.";
                        completeWithServerError(fixConnection, isTrs, this.getClass(), "processImpl", POST_BULK_REMOVE, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                }

                // Expanded into the combined configuration as in set, so names from the
                // partitioning can be removed too.
                final CsConfiguration.Builder csConfig =
                    this.intPartitioning.getData().newBuilder()
                        .setConfig(this.intConfig.getValue0().get().getData())
                        .toCsConfiguration(this.intPartitioning.toCsConfigurationGenerationOptions())
                        .newBuilder();

                // One builder collects all removals, so the loop below changes nothing outside it.
                final CsObjectTable.Builder csObjectTable = csConfig.getObjects().newBuilder();

                // All names are removed from one table builder before anything is written, so the
                // bulk removal is all-or-nothing. The first missing name ends the request with a
                // client error and leaves the working copy untouched. A name listed twice fails on
                // its second removal, because the first removal already took it out. For example,
                // ["a","a"] gives "Object "a" not found." An empty array removes nothing but still
                // writes the unchanged configuration.
                for (final CsObjectRecordName objectName : this.intObjectNames) {
                    final PbOptional<? extends CsObjectRecord<?>> 
                            removedObject = csObjectTable.remove(objectName);
                    
                    if (!removedObject.isPresent()) {
                        final String reason = String.format("Object \"%s\" not found.", objectName);
                        completeWithClientError(fixConnection, isTrs, this.getClass(), "processImpl", POST_BULK_REMOVE, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                }

                // The rebuilt table is set only after every removal has succeeded.
                csConfig.setObjects(csObjectTable.build());

                final ConfigStatusConfiguration newConfig =
                        AnynodePartitioning.fromCsConfiguration(
                                csConfig.build(), () -> { throw new AnynodePartitioningRequiresSystemIdentifierException(); })
                                    .getConfig();

                // Written with the revision read after access, so the working copy is replaced as
                // a whole only after every removal has succeeded.
                try {
                    this.intBackendEntry
                            .backend()
                            .anynodeConfigWorkingCopyService()
                            .setConfig(
                                    this.intToken,
                                    PbOptional.of(this.intConfig.getValue0().get().getSystemIdentifier()),
                                    newConfig,
                                    Overwrite.nothing(),
                                    PbOptional.of(this.intConfig.getValue1()));
                } catch (final NoExclusiveAccessException ex) {
                    final String reason = "Acquiring the exclusive anynode configuration access failed.";
                    completeWithServerError(fixConnection, isTrs, this.getClass(), "processImpl", POST_BULK_REMOVE, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                // Bulk removal answers success without a body.
                completeWithSuccess(fixConnection, isTrs, this.getClass(), "processImpl", POST_BULK_REMOVE);
                // The success response carries no body and no list of removed objects.
                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                References.cleanupNullable(this.intBackendEntry);
                return super.releaseRequestImpl();
            }

            @Override
            protected void cleanupSubCoroutinesOnHalt() {
                // On halt the pending access acquisition is driven once more, after the base
                // cleanup.
                super.cleanupSubCoroutinesOnHalt();
                if (this.intAcquireExclusiveAccessCoroutine != null) {
                    this.intAcquireExclusiveAccessCoroutine.process();
                }
            }
        }

        /**
         * <li/>PUT <code>/api/objects/import</code>
         */
        private final class ImportRequestCoroutine extends RestRequestCoroutine {

            /**
             * Progress fields for a multi-entry import: parameters, backend, upload, token,
             * exclusive access.
             */
            private PbOptional<ObjectImportMode> intMode;
            /**
             * Optional, so a missing cloneComment can be told apart from a field that was never
             * read.
             */
            private PbOptional<String> intComment;
            private Boolean intReassignPortsOnCollision;
            private BackendEntry<?> intBackendEntry;
            private ReceiveCsConfigurationUploadCoroutine intReceiveCsConfigurationUploadCoroutine;
            /**
             * Configuration built from the upload; once set, the upload step is skipped on later
             * entries.
             */
            private CsConfiguration intCsConfiguration;
            private ExclusiveAccessToken intToken;
            private boolean intExclusiveAccessAcquired;
            private AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

            public ImportRequestCoroutine(final WebServerConnection connection) {
                super(
                        connection,
                        Imp.this.isTrs,
                        POST_IMPORT,
                        fixUserManagement,
                        POST_PERMISSIONS,
                        IMPORT_VERSION_MIN,
                        IMPORT_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            /**
             * Reads the parameters action, cloneComment and reassignPortsOnCollision, receives the
             * uploaded configuration, acquires exclusive access, merges the uploaded objects into
             * the working copy's object table and writes the configuration back.
             */
            @Override
            protected void processRequestImpl() throws PbException {

                final String TRS_METHOD = "processImpl";
                final String TRS_OPERATION = POST_IMPORT;

                // The query parameters are read once and cached. A null field means "not read
                // yet", which is why wrapper and Optional types are used rather than primitives.
                if (this.intMode == null) {
                    // When fromString yields an empty optional, CANCEL is used at the import call
                    // below.
                    this.intMode = ObjectImportMode.fromString(getOptionalString(this.fixConnection, "action"));
                }

                if (this.intComment == null) {
                    // Kept untrimmed here; it is trimmed only when the comment fallback is chosen.
                    this.intComment = getOptionalString(this.fixConnection, "cloneComment");
                }
                
                // A missing reassignPortsOnCollision parameter means false.
                if (this.intReassignPortsOnCollision == null) {
                    this.intReassignPortsOnCollision =
                        getOptionalBool(this.fixConnection, "reassignPortsOnCollision").orElse(false);
                }

                // The backend entry is needed before the upload, because its session establisher
                // is handed to the receiver.
                if (this.intBackendEntry == null) {
                    this.intBackendEntry =
                            getBackendEntry(
                                    this.fixConnection,
                                    fixBackendsService,
                                    Imp.this.isTrs,
                                    this.getClass(),
                                    TRS_METHOD,
                                    TRS_OPERATION);
                }

                // The backend's session establisher and upload settings are handed to the
                // receiver, which turns the upload into a configuration.
                if (this.intCsConfiguration == null) {
                    if (this.intReceiveCsConfigurationUploadCoroutine == null) {
                        this.intReceiveCsConfigurationUploadCoroutine =
                                ReceiveCsConfigurationUploadCoroutine.newInstance(
                                        Imp.this.isTrs,
                                        POST_IMPORT,
                                        Imp.this.isTask.asSignalable(),
                                        this.fixConnection,
                                        this.intBackendEntry.backend().anynodeSessionEstablisher(),
                                        fixConfigUploadConfigService,
                                        this.intHalt);
                    }

                    // The upload arrives over several entries; returning waits for the rest of the
                    // body.
                    if (!this.intReceiveCsConfigurationUploadCoroutine.process()) {
                        return;
                    }

                    // The receiver is not dropped after this, so cleanupSubCoroutinesOnHalt still
                    // processes it on halt.
                    this.intCsConfiguration = this.intReceiveCsConfigurationUploadCoroutine.getResult();
                }

                if (this.intToken == null) {
                    // Read once and used for acquisition and setConfig.
                    this.intToken = getAnynodeConfigToken(Imp.this.isTrs, this.fixConnection);
                }
                
                if (!this.intExclusiveAccessAcquired) {
                    if (this.intAcquireExclusiveAccessCoroutine == null) {
                        this.intAcquireExclusiveAccessCoroutine =
                                AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
                                        Imp.this.isTrs,
                                        POST_IMPORT,
                                        Imp.this.isTask.asSignalable(),
                                        this.fixConnection,
                                        this.intBackendEntry.backend(),
                                        this.intToken,
                                        this.intHalt);
                    }

                    // Acquisition works as in set; a false result returns and waits for the next
                    // run.
                    if (this.intAcquireExclusiveAccessCoroutine.process()) {
                        this.intAcquireExclusiveAccessCoroutine.getResult();
                        this.intAcquireExclusiveAccessCoroutine = null;
                    } else {
                        return;
                    }
                }
                this.intExclusiveAccessAcquired = true;

                // The configuration is read after exclusive access is held, and unlike the other
                // writers it is read on every entry rather than cached. Entries after acquisition
                // do not return, so it is read once in practice.
                final Pair<PbOptional<AnynodeConfigSystemData>, Revision> config = 
                    this.intBackendEntry.backend().anynodeConfigWorkingCopyService().getConfig();

                // A missing configuration ends the request with a server error before any object
                // is merged.
                if (!config.getValue0().isPresent()) {
                    final String reason = "anynode configuration is unavailable.";
                    completeWithServerError(this.fixConnection, isTrs, this.getClass(), TRS_METHOD, TRS_OPERATION, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                // When the backend reports no module info, the empty interface table is passed on,
                // so port reassignment has no interfaces to take into account.
                InNwInterfaceTable interfaces = InNwInterfaceTable.getEmptyInstance();
                
                // The module info is read from the backend at this point, not cached in a field.
                final PbOptional<InModuleInfo> inModuleInfo = 
                    this.intBackendEntry.backend().anynodeInModuleInfo().getValue();
                
                // The interfaces come from the module info when present.
                if (inModuleInfo.isPresent()) {
                    interfaces = inModuleInfo.get().getInterfaces();
                }

                // The merge works on the working copy's own object table, not on the combined
                // configuration that set and remove use.
                final ConfigStatusObjectTable.Builder dstObjects =
                        config.getValue0().get().getData().getObjects().newBuilder();

                final CsObjectRecordNameSet nameBlacklist = 
                    CsObjectRecordNameSet.getEmptyInstance();
                
                // With cloneComment given, its trimmed text replaces the comment of cloned
                // objects. Without it, "Copy of " is used as a prefix, for example "Copy of Trunk
                // A" for an object commented "Trunk A".
                final String commentFallback;
                final CloneCommentFallbackUsage commentFallbackUsage;
                if (this.intComment.isPresent()) {
                    // For example, cloneComment="  Branch B " gives the comment "Branch B" for
                    // cloned objects.
                    commentFallback = this.intComment.get().trim();
                    commentFallbackUsage = CloneCommentFallbackUsage.USE_ENTIRE_STRING;
                } else {
                    commentFallback = "Copy of ";
                    commentFallbackUsage = CloneCommentFallbackUsage.USE_AS_PREFIX;
                }

                // The uploaded configuration may lack a system identifier, so a random one is
                // supplied here. Only its objects are used below; the working copy keeps its own
                // identifier.
                final AnynodePartitioning partitioning =
                        AnynodePartitioning.fromCsConfiguration(this.intCsConfiguration, () -> PbIdentifier.newRandomInstance());

                // Without an "action" parameter the import mode falls back to CANCEL. Objects are
                // merged into dstObjects in place; the empty blacklist excludes no names.
                ObjectImportUtils.importObjects(
                        dstObjects,
                        partitioning.getConfig().getObjects(),
                        nameBlacklist,
                        this.intMode.orElse(ObjectImportMode.CANCEL),
                        commentFallback,
                        commentFallbackUsage,
                        this.intReassignPortsOnCollision,
                        interfaces);

                // Only the object table is replaced; every other part of the working-copy
                // configuration is kept as read.
                final ConfigStatusConfiguration newConfiguration =
                        config.getValue0().get().getData().newBuilder()
                                .setObjects(dstObjects.build())
                                .build();

                // Written with the identifier and revision of the configuration read above; the
                // random identifier given to the uploaded configuration is not used here.
                try {
                    this.intBackendEntry
                            .backend()
                            .anynodeConfigWorkingCopyService()
                            .setConfig(
                                    this.intToken,
                                    PbOptional.of(config.getValue0().get().getSystemIdentifier()),
                                    newConfiguration,
                                    Overwrite.nothing(),
                                    PbOptional.of(config.getValue1()));
                } catch (final NoExclusiveAccessException ex) {
                    // As in the other writers, a missing exclusive access is answered as a server
                    // error.
                    final String reason = "Acquiring exclusive anynode configuration access failed.";
                    completeWithServerError(this.fixConnection, isTrs, this.getClass(), TRS_METHOD, TRS_OPERATION, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                // Success is reported with a fixed "Success." text rather than the imported
                // objects.
                completeWithSuccess(this.fixConnection, isTrs, this.getClass(), TRS_METHOD, TRS_OPERATION, "Success.");
                // The request is marked finished only after the write has returned.
                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                References.cleanupNullable(this.intBackendEntry);
                return super.releaseRequestImpl();
            }

            @Override
            protected void cleanupSubCoroutinesOnHalt() {
                super.cleanupSubCoroutinesOnHalt();
                // Acquisition is driven before the upload receiver; either may still be pending
                // when the task halts.
                if (this.intAcquireExclusiveAccessCoroutine != null) this.intAcquireExclusiveAccessCoroutine.process();
                if (this.intReceiveCsConfigurationUploadCoroutine != null) this.intReceiveCsConfigurationUploadCoroutine.process();
            }
        }

        /**
         * GET /api/objects/export?id=.. sends the root object and its exported objects as a
         * textual configuration file download.
         */
        private final class ExportRequestCoroutine extends RestRequestCoroutine {

            /**
             * Looked up in the working copy's own objects, not in the combined configuration, so
             * only stored objects can be exported.
             */
            private ConfigStatusObjectRecord<?, ?> intRootObject;
            /**
             * Either the "filename" parameter or a name generated from configuration, backend name
             * and root object.
             */
            private String intFileName;
            /**
             * A Boolean, so null marks the parameter as not yet read.
             */
            private Boolean intIncludePrivateData;
            private BackendEntry<?> intBackendEntry;
            private AnynodeConfigSystemData intConfig;
            /**
             * Created just before the send and released in releaseRequestImpl.
             */
            private FileDownloadConnection intFileDownloadConnection;
            /**
             * Non-null once sending has started; processRequestImpl then only waits for its end or
             * a halt.
             */
            private PbFutureResult<PbOptional<Void>, FileDownloadConnectionException> intSendResult;

            public ExportRequestCoroutine(final WebServerConnection connection) {
                super(
                        connection,
                        Imp.this.isTrs,
                        GET_EXPORT,
                        fixUserManagement,
                        GET_PERMISSIONS,
                        EXPORT_VERSION_MIN,
                        EXPORT_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            /**
             * Resolves the root object and options, builds a configuration holding only the
             * exported objects, encodes it as text and hands it to a file download. Later entries
             * only finish the request once sending ends or the task halts.
             */
            @Override
            protected void processRequestImpl() throws PbException {

                final String TRS_METHOD = "processImpl";
                final String TRS_OPERATION = GET_EXPORT;

                // Once the download has been started, every later entry lands here: a halt during
                // sending, or the end of the send, completes the request. The send's end signal
                // wakes the task for that re-entry; a pass with sending unfinished and no halt
                // keeps waiting.
                if (this.intSendResult != null) {
                    // Both the halt case and the end case answer with a success without a body.
                    if (!this.intSendResult.isEnd() && this.intHalt.get()) {
                        completeWithSuccess(this.fixConnection, isTrs, this.getClass(), "processImpl", GET_EXPORT);
                        throw RestRequestCompletedException.newInstance();
                    }
                    if (this.intSendResult.isEnd()) {
                        completeWithSuccess(this.fixConnection, isTrs, this.getClass(), "processImpl", GET_EXPORT);
                        throw RestRequestCompletedException.newInstance();
                    }
                    // Sending has not ended and no halt is set, so the request waits for the end
                    // signal.
                    return;
                }

                // Fetched once; it supplies the working copy, the partitioning and the backend
                // name for the file name.
                if (this.intBackendEntry == null) {
                    this.intBackendEntry =
                        getBackendEntry(
                                fixConnection, fixBackendsService, isTrs, this.getClass(), "processImpl", GET_EXPORT);
                }
                
                // Only the configuration half of the pair is kept; the export needs no revision.
                if (this.intConfig == null) {
                    this.intConfig =
                            this.intBackendEntry
                                    .backend()
                                    .anynodeConfigWorkingCopyService()
                                    .getConfig()
                                    .getValue0()
                                    .orElse(null);
                    if (this.intConfig == null) {
                        String reason = "anynode configuration is unavailable.";
                        completeWithServerError(fixConnection, isTrs, this.getClass(), "processImpl", GET_EXPORT, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                }

                if (this.intRootObject == null) {
                    final CsObjectRecordName rootObjectName =
                        getObjectName(
                            fixConnection, isTrs, this.getClass(), "processImpl", GET_EXPORT, "id");
                    
                    // Trace properties are set before lookup, so a failed lookup is still traced
                    // with the requested name.
                    isTrs.setProperty("rootObjectName", rootObjectName);
                    
                    // The lookup uses the working copy's object table, whereas the single-object
                    // read uses the combined configuration.
                    this.intRootObject = 
                        this.intConfig.getData().getObjects().getObject(rootObjectName).orElse(null);
                    
                    if (this.intRootObject == null) {
                        String reason = String.format("Object with id \"%s\" could not be found.", rootObjectName);
                        // An unknown root id is a client error; nothing is sent.
                        completeWithClientError(fixConnection, isTrs, this.getClass(), "processImpl", GET_EXPORT, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                }
                
                // Without a "filename" parameter the name is generated from the configuration, the
                // backend name and the root object.
                if (this.intFileName == null) {
                    // orElse takes an already evaluated argument, so the file name is generated
                    // even when "filename" is given, and the generated value is then discarded.
                    this.intFileName = 
                        getOptionalString(this.fixConnection, "filename").orElse(
                            ObjectExportUtils.createExportFileName(
                                this.intConfig.getData(),
                                BackendEntry.getName(this.intBackendEntry),
                                this.intRootObject));
                }
                
                // Set on each entry that reaches this point, not only when the name is first
                // computed.
                isTrs.setProperty("intFileName", this.intFileName);
                
                // Private data is exported only when includePrivateData=true is given explicitly.
                if (this.intIncludePrivateData == null) {
                    // Any value other than a given true leaves private data out of the export.
                    this.intIncludePrivateData = 
                        getOptionalBool(this.fixConnection, "includePrivateData").orElse(false);
                }
                
                isTrs.setProperty("intIncludePrivateData", this.intIncludePrivateData);
                
                // The partitioning is read each time this part runs, not cached in a field.
                final AnynodePartitioningSystemData partitioning =
                    this.intBackendEntry
                            .backend()
                            .anynodeConfigService()
                            .getPartitioning()
                            .orElse(null);
            
                // Checked after the root object and options, so an unknown id is reported before a
                // missing partitioning.
                if (partitioning == null) {
                    final String reason = "Composite anynode configuration is unavailable.";
                    completeWithServerError(fixConnection, isTrs, this.getClass(), "processImpl", GET_EXPORT, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                
                // The export holds the root object and the objects it yields through
                // exportObjects, not the whole table.
                final ConfigStatusObjectTable objectsToExport = 
                    ObjectExportUtils.exportObjects(
                        this.intConfig.getData().getObjects(), 
                        this.intRootObject.getName());
                
                // Only the object table of the working copy is replaced by the export set; the
                // rest of the working-copy data stays as read.
                final ConfigStatusConfiguration configToExport =
                    this.intConfig.getData().newBuilder().setObjects(objectsToExport).build();
                
                // Only info data, objects and the system name are included in the stored file. The
                // partitioning's other settings are left out of the export.
                final CsConfiguration csConfigurationToExport =
                    partitioning.getData().newBuilder()
                        .retainInfoDataOnly()
                        .setConfig(configToExport)
                        .toCsConfiguration(
                            partitioning.toCsConfigurationGenerationOptionsBuilder()
                                .setIncludes(
                                    Includes.INFOS,
                                    Includes.OBJECTS,
                                    Includes.SYSTEM_NAME)
                                .build());

                // Defaults are left out, private data follows the parameter, info is included and
                // no object is marked as unmodified.
                final boolean includeDefaults = false;
                final boolean includePrivateData = this.intIncludePrivateData;
                final boolean includeInfo = true;
                final CsObjectRecordNameSet unmodifiedObjects = CsObjectRecordNameSet.getEmptyInstance();
                final CsConfigurationVariant variant = CsConfigurationVariant.ANYNODE;
                // The configuration is stored and encoded as text into an immutable buffer that
                // becomes the file content.
                final PbBuffer bufferToExport = 
                    csConfigurationToExport.store(
                        includeDefaults, 
                        includePrivateData, 
                        includeInfo, 
                        unmodifiedObjects, 
                        variant).encodeToImmutableBuffer(PbStore.EncodingType.TEXTUAL_ENCODING);

                // The file name is set on the download before sending begins.
                this.intFileDownloadConnection =
                        FileDownloadConnection.newInstance(this.fixConnection, isTrs.parentAnchorFactory());
                        this.intFileDownloadConnection.setFileName(this.intFileName);
                    // The send is started last, and intSendResult marks that the export has been
                    // handed off. The block at the top then handles all further entries.
                    this.intSendResult = this.intFileDownloadConnection.send(bufferToExport);
                // The end signal wakes the task; that run enters processRequestImpl again and
                // reaches the intSendResult block at the top.
                this.intSendResult.addEndSignalable(isTask.asSignalable());
            }

            /**
             * The download connection is released along with the backend entry.
             */
            @Override
            protected boolean releaseRequestImpl() {
                References.cleanupNullable(this.intBackendEntry);
                References.cleanupNullable(this.intFileDownloadConnection);
                return super.releaseRequestImpl();
            }
        }
    }
}
