/*
 * Serves the REST endpoint "/api/resources/get" as an asynchronous task. On start it registers a
 * connection queue for GET requests in the REST API domain; each run drains that queue into
 * pending coroutines and then processes them. A GetRequestCoroutine takes a backend from the
 * request, reads its system resource status and answers with the whole status as JSON, or with
 * only its "disk", "cpu" or "ram" part when the "value" parameter names one. Release preparation
 * unregisters the URL first; the final release cleans up the queue and the retained registrar,
 * backend and user-management references.
 */
package de.galberex.anfe.system_resource_status.rest;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.rest.RestApi;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.system_resource_status.SystemResourceStatus;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonElement;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerConnectionQueue;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomain;
import de.galberex.web_server.WebServerRequestDomainSet;
import de.galberex.web_server.WebServerRequestQueueRegistrar;

public final class ResourcesWebService
        extends AsyncHaltTaskTemplate
{
    private static final ReferenceCountedObjectSort //
    SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
            ResourcesWebService.class);

    public static final ResourcesWebService newInstance(
            final WebServerRequestQueueRegistrar registrar,
            final UserManagement userManagement,
            final BackendsService backendsService,
            final TraceAnchorFactory anchorFactory)
    {
        // The factory owns one reference to imp until the finally below.
        final ResourcesWebService.Imp //
        imp = new ResourcesWebService.Imp(registrar, userManagement,
                backendsService, anchorFactory);
        try {
            return new ResourcesWebService(imp);
        } finally {
            // Drops the factory's reference to imp whether or not the wrapper constructor throws.
            References.cleanup(imp);
        }
    }

    private ResourcesWebService(final ResourcesWebService.Imp imp)
    {
        super(SORT, imp);
    }

    private static final class Imp
            extends AsyncHaltTaskTemplate.Imp
    {
        public static final ReferenceCountedObjectSort //
        SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
                ResourcesWebService.Imp.class);

        /**
         * Every GET request is checked against these permissions, which set only monitoring-mode
         * read access.
         */
        private static final Permissions //
        GET_PERMISSIONS = Permissions.Builder.newInstance() //
                .setMonitoringMode(ReadWriteAccessPrivilege.READ_ACCESS) //
                .build();

        private static final String //
        GET = "/api/resources/get";

        /**
         * Together with GET_VERSION_MAX, this gives each GetRequestCoroutine an accepted version
         * range of 0 to 0.
         */
        private static final int //
        GET_VERSION_MIN = 0;

        private static final int //
        GET_VERSION_MAX = 0;

        private final PendingNoExceptCoroutineList //
        intPendingNoExceptCoroutineList = PendingNoExceptCoroutineList.newInstance();

        private final WebServerConnectionQueue //
        intQueue = WebServerConnectionQueue.newInstance();

        private final WebServerRequestQueueRegistrar //
        fixRegistrar;

        private final BackendsService //
        fixBackendsService;

        private final UserManagement //
        fixUserManagement;

        private Imp(final WebServerRequestQueueRegistrar registrar,
                final UserManagement userManagement,
                final BackendsService backendsService,
                final TraceAnchorFactory anchorFactory)
        {
            super(SORT, ResourcesWebService.class, anchorFactory);

            PbArguments.checkNotNull(registrar, "registrar");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(backendsService, "backendsService");

            fixRegistrar = References.retain(registrar);
            // Each retained dependency gets its trace anchor completed under this task's parent
            // anchor factory, in the same order as the retains.
            fixRegistrar.completeAnchor(isTrs.parentAnchorFactory());

            fixUserManagement = References.retain(userManagement);
            fixUserManagement.completeAnchor(isTrs.parentAnchorFactory());

            fixBackendsService = References.retain(backendsService);
            fixBackendsService.completeAnchor(isTrs.parentAnchorFactory());
        }

        @Override
        protected void startImpl()
        {
            isTrs.appendFmt(getClass(), "start",
                    "Adding request handler for URL \"%s\".", GET);
            // Only HTTP GET in the REST API request domain is routed to intQueue for this path.
            fixRegistrar.addRequestQueue(GET, //
                    ImmutableSet.of(WebServerHttpMethod.GET), //
                    WebServerRequestDomainSet.newInstance( //
                            new WebServerRequestDomain[] { RestApi.WEB_SERVER_REQUEST_DOMAIN }), //
                    intQueue);

            // Arms the task's alertable, so the task runs once a connection can be polled; runImpl
            // arms it again after each drain.
            intQueue.addCanPollAlertable( //
                    isTask.asAlertable());
        }

        @Override
        protected void onReleasePreparationImpl()
        {
            isTrs.appendFmt(getClass(), "onRelease",
                    "Removing request handler for URL \"%s\".", GET);
            // The URL is unregistered before the base preparation runs, so the queue stops
            // receiving connections once release begins.
            fixRegistrar.removeRequestQueue(GET);

            super.onReleasePreparationImpl();
        }

        @Override
        protected void onReleaseImpl()
        {
            // The queue and all three retained dependencies are released before the base release.
            References.cleanup(intQueue);
            References.cleanup(fixRegistrar);
            References.cleanup(fixBackendsService);
            References.cleanup(fixUserManagement);

            super.onReleaseImpl();
        }

        @Override
        protected void runImpl()
        {
            PbOptional<WebServerConnection> pollResult;
            // Polls until the queue returns empty. Each polled result is cleaned up in the
            // finally, even when adding the coroutine or sending the unimplemented response
            // throws.
            do {
                pollResult = intQueue.poll();
                try {
                    if (pollResult.isPresent()) {
                        final String uri;
                        uri = pollResult.get().getUri();
                        // A URI ending in "/api/resources/get" becomes a coroutine; any other URI,
                        // for example "/api/resources/list", is answered at once as an
                        // unimplemented function.
                        if (uri.endsWith(GET)) {
                            intPendingNoExceptCoroutineList.add( //
                                    new GetRequestCoroutine(pollResult.get()));
                        } else {
                            RestResponseUtils.completeWithUnimplementedFunction( //
                                    pollResult.get(), isTrs, getClass(), "runImpl", uri);
                        }
                    }
                } finally {
                    References.cleanup(pollResult);
                }
            } while (pollResult.isPresent());

            // Re-armed after the queue is drained, so connections that arrive later trigger
            // another run.
            intQueue.addCanPollAlertable( //
                    isTask.asAlertable());

            // Without a halt request, pending coroutines are just processed. With extHalt set,
            // they must all finish in this pass, as the assert checks, and only then is the task
            // halted.
            if (!extHalt) {
                intPendingNoExceptCoroutineList.processAll();
            } else {
                intPendingNoExceptCoroutineList.processAllAndAssertEmpty();
                haltTask();
            }
        }

        private final class GetRequestCoroutine
                extends RestRequestCoroutine
        {
            GetRequestCoroutine(final WebServerConnection connection)
            {
                super(connection, isTrs, GET, //
                        fixUserManagement, GET_PERMISSIONS, //
                        GET_VERSION_MIN, GET_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted()
            {
                // Lets the base coroutine see a halt request from the owning task.
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException
            {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = GET;

                // The backend is chosen from the connection's parameters.
                final BackendEntry<?> //
                backendEntry = RestParameterUtils.getBackendEntry( //
                        fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);

                final PbOptional<SystemResourceStatus> //
                systemResourceStatus;
                try {
                    systemResourceStatus = backendEntry //
                            .backend() //
                            .anynodemonBackend() //
                            .getSystemResourceStatus();
                } finally {
                    // The backend entry is released right after the status read, even if the read
                    // throws, so no reference is held while the response is built.
                    References.cleanup(backendEntry);
                }

                // Check server error
                if (!systemResourceStatus.isPresent()) {
                    // Every exit that completes the connection throws
                    // RestRequestCompletedException right away, so no code after it writes a
                    // second response.
                    final String reason;
                    reason = "No resource information available.";

                    RestResponseUtils.completeWithServerError( //
                            fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);

                    throw RestRequestCompletedException.newInstance(reason);
                }

                final JsonElement systemResourceStatusJsonElement = SystemResourceStatusRest.toJson(systemResourceStatus.get());
                final PbOptional<JsonObject> systemResourceStatusJson = systemResourceStatusJsonElement.asObject();
                // jsonResult starts as the default JsonObject and serves as the marker that the
                // disk or ram branch found no nested object; errorMessage is set in each branch
                // but used only at that check.
                JsonElement jsonResult = JsonObject.getDefaultInstance();
                String errorMessage = "";

                // Without "value", the full status JSON from toJson is returned unchanged.
                final PbOptional<String> requestedValue = RestParameterUtils.getOptionalString(fixConnection, "value");

                // -------------------------------------------------------------
                // resources/get
                // -------------------------------------------------------------
                if (!requestedValue.isPresent()) {
                    // Got systemResourceStatus
                    RestResponseUtils.completeWithSuccess( //
                            fixConnection, isTrs, getClass(), trsMethod, trsOperation, //
                            systemResourceStatusJsonElement);
                    throw RestRequestCompletedException.newInstance();
                }

                // -------------------------------------------------------------
                // resources/get?value=disk
                // -------------------------------------------------------------
                if (requestedValue.get().equals("disk")) {
                    // The key looked up is the parameter itself, "disk". If it is missing,
                    // jsonResult stays at its default and the check below answers with "No disk
                    // info available.".
                    if (systemResourceStatusJson.isPresent()) {
                        final PbOptional<JsonObject> object = systemResourceStatusJson
                                .get().getObject(requestedValue.get());
                        if (object.isPresent()) {
                            jsonResult = object.get();
                        }
                    }
                    errorMessage = "No disk info available.";
                }

                // -------------------------------------------------------------
                // resources/get?value=cpu
                // -------------------------------------------------------------
                else if (requestedValue.get().equals("cpu")) {
                    // For "cpu", the status JSON is read as an int rather than an object.
                    if (systemResourceStatusJson.isPresent()) {
                        final PbOptional<Integer> object = systemResourceStatusJson
                                .get().getInt(requestedValue.get());
                        // On this path the reply is a string built from the raw int.
                        if (object.isPresent()) {
                            // Got cpu
                            RestResponseUtils.completeWithSuccess( //
                                    fixConnection, isTrs, getClass(), trsMethod, trsOperation, //
                                    "" + object.get());
                            throw RestRequestCompletedException.newInstance();
                        }
                    }
                    // Reached only when no cpu int was found, since success has already thrown.
                    errorMessage = "No CPU info available.";
                }

                // -------------------------------------------------------------
                // resources/get?value=ram
                // -------------------------------------------------------------
                else if (requestedValue.get().equals("ram")) {
                    if (systemResourceStatusJson.isPresent()) {
                        // Same lookup as for disk, with the key "ram".
                        final PbOptional<JsonObject> object = systemResourceStatusJson
                                .get().getObject(requestedValue.get());
                        if (object.isPresent()) {
                            jsonResult = object.get();
                        }
                    }
                    errorMessage = "No RAM info available.";
                }

                // -------------------------------------------------------------
                // Bad requests
                // -------------------------------------------------------------
                else {
                    // Any other value, for example "gpu", ends the request as a bad parameter.
                    final String reason;
                    reason = "Invalid parameter \"value\": " + requestedValue.get();

                    RestResponseUtils.completeWithBadParameter(
                            fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);

                    throw RestRequestCompletedException.newInstance(reason);
                }

                // Check another error
                if (jsonResult.equals(JsonObject.getDefaultInstance())) {
                    // Only the disk and ram branches reach this point; a jsonResult still equal to
                    // the default instance means no nested object was taken for the requested key.
                    RestResponseUtils.completeWithServerError( //
                            fixConnection, isTrs, getClass(), trsMethod, trsOperation, errorMessage);

                    throw RestRequestCompletedException.newInstance(errorMessage);
                }

                // Only the disk and ram branches reach this success path. It sends the nested
                // object alone, for example just the "disk" object with its "used" and "total"
                // fields.
                RestResponseUtils.completeWithSuccess( //
                        fixConnection, isTrs, getClass(), trsMethod, trsOperation, jsonResult);

                // This exit finishes with setResult instead of throwing
                // RestRequestCompletedException.
                setResult();
            }
        }
    }
}
