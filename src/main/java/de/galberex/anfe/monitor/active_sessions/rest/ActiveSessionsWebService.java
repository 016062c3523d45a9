/*
 * Serves a read-only REST endpoint that returns a backend's active sessions as JSON. Starting the
 * task registers a connection queue for GET requests on the endpoint path and subscribes the task
 * to it. Each run drains the queue, wraps every GET connection in a GetRequestCoroutine and
 * advances all pending coroutines. Each coroutine is given the required permission and accepted
 * version range, resolves the backend from the request and answers with the converted snapshot.
 * Once a halt is requested, a run must finish all pending coroutines before halting, and release
 * unregisters the path and drops the retained collaborators.
 */
package de.galberex.anfe.monitor.active_sessions.rest;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.monitor.active_sessions.MonitorActiveSessions;
import de.galberex.anfe.rest.DateTimeIsoFormat;
import de.galberex.anfe.rest.RestApi;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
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

public final class ActiveSessionsWebService extends AsyncHaltTaskTemplate
{

    // Static Fields

    public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(
                    AnynodefeModule.INSTANCE, ActiveSessionsWebService.class);

    // Static Methods

    public static ActiveSessionsWebService newInstance(
            WebServerRequestQueueRegistrar registrar,
            UserManagement userManagement,
            BackendsService backendsService,
            TraceAnchorFactory anchorFactory)
    {
        // The finally drops the reference that new Imp created, both on the normal path and when
        // the constructor throws.
        final Imp imp = new Imp(registrar, userManagement, backendsService, anchorFactory);

        try
        {
            return new ActiveSessionsWebService(imp);
        }
        finally
        {
            References.cleanup(imp);
        }
    }

    // Constructors

    private ActiveSessionsWebService(Imp imp)
    {
        super(SORT, imp);
    }

    // Inner Structures

    private static final class Imp extends AsyncHaltTaskTemplate.Imp
    {

        // Static Fields

        public static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance(
                        AnynodefeModule.INSTANCE, ActiveSessionsWebService.Imp.class);

        /**
         * Callers need read access in monitoring mode to query sessions.
         */
        private static final Permissions GET_PERMISSIONS = Permissions.Builder.newInstance()
                .setMonitoringMode(ReadWriteAccessPrivilege.READ_ACCESS)
                .build();

        private static final String GET = "/api/activeSessions/get";

        /**
         * Accepted API version range passed to each request coroutine; with both bounds at 0, only
         * version 0 is in range.
         */
        private static final int GET_VERSION_MIN = 0;

        private static final int GET_VERSION_MAX = 0;

        // Instance Fields

        private final PendingNoExceptCoroutineList intPendingNoExceptCoroutineList =
                PendingNoExceptCoroutineList.newInstance();

        /**
         * Filled by the registrar with connections for the GET path, polled in runImpl and
         * released in onReleaseImpl.
         */
        private final WebServerConnectionQueue intQueue;

        /**
         * The three fix fields are retained in the constructor and each released once in
         * onReleaseImpl.
         */
        private final WebServerRequestQueueRegistrar fixRegistrar;

        private final UserManagement fixUserManagement;

        private final BackendsService fixBackendsService;

        // Instance Methods

        @Override
        protected void startImpl()
        {
            super.startImpl();
            final String trsMethod = "startImpl";

            isTrs.appendFmt(
                    getClass(), trsMethod, "Adding request handler for URL \"%s\".", GET);
            // Only GET within the REST request domain is routed into intQueue; subscribing the
            // task's alertable afterwards lets a queued connection wake the task.
            fixRegistrar.addRequestQueue(
                    GET, ImmutableSet.of(WebServerHttpMethod.GET),
                    WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), intQueue);
            intQueue.addCanPollAlertable(isTask.asAlertable());
        }

        @Override
        protected void onReleasePreparationImpl()
        {
            final String trsMethod = "onReleasePreparationImpl";

            isTrs.appendFmt(
                    getClass(), trsMethod, "Removing request handler for URL \"%s\".", GET);
            // The path is unregistered before the base preparation runs, so the registrar stops
            // handing connections to this queue while the task winds down.
            fixRegistrar.removeRequestQueue(GET);

            super.onReleasePreparationImpl();
        }

        @Override
        protected void onReleaseImpl()
        {
            References.cleanup(intQueue);
            References.cleanup(fixRegistrar);
            References.cleanup(fixUserManagement);
            References.cleanup(fixBackendsService);
        }

        @Override
        protected void runImpl()
        {
            super.runImpl();

            while (true)
            {
                // Each pass takes one connection; an empty result means the queue is drained and
                // ends the loop.
                PbOptional<WebServerConnection> connection = intQueue.poll();
                try
                {
                    if (!connection.isPresent())
                    {
                        break;
                    }
                    WebServerHttpMethod method = connection.get().getMethod();
                    // A connection with any other method gets no coroutine and is only cleaned up
                    // in the finally.
                    if (method == WebServerHttpMethod.GET)
                    {
                        intPendingNoExceptCoroutineList.add(new GetRequestCoroutine(connection.get()));
                    }
                }
                finally
                {
                    // Runs on every path, including the break, so each polled optional is cleaned
                    // up exactly once.
                    References.cleanup(connection);
                }
            }
            // Re-adding the alertable after every drain, as startImpl does first, lets connections
            // that arrive later wake the task again.
            intQueue.addCanPollAlertable(isTask.asAlertable());

            // Normally pending coroutines are advanced and may stay pending; once a halt is
            // requested they must all complete in this pass, and only then is the task halted.
            if (!extHalt)
            {
                intPendingNoExceptCoroutineList.processAll();
            }
            else
            {
                intPendingNoExceptCoroutineList.processAllAndAssertEmpty();
                haltTask();
            }
        }

        private Imp(
                WebServerRequestQueueRegistrar registrar,
                UserManagement userManagement,
                BackendsService backendsService,
                TraceAnchorFactory anchorFactory)
        {
            super(SORT, ActiveSessionsWebService.class, anchorFactory);
            intQueue = WebServerConnectionQueue.newInstance();
            // The arguments are checked after the base constructor and queue creation; each
            // collaborator is then retained and given this task's parent anchor factory.
            PbArguments.checkNotNull(registrar, "registrar");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(backendsService, "backendsService");
            fixRegistrar = References.retain(registrar);
            fixRegistrar.completeAnchor(isTrs.parentAnchorFactory());
            fixUserManagement = References.retain(userManagement);
            fixUserManagement.completeAnchor(isTrs.parentAnchorFactory());
            fixBackendsService = References.retain(backendsService);
            fixBackendsService.completeAnchor(isTrs.parentAnchorFactory());
        }

        /**
         * Handles one GET connection; the base class receives the operation name, user management,
         * permissions and version bounds, and this class builds the response in
         * processRequestImpl.
         */
        private final class GetRequestCoroutine extends RestRequestCoroutine
        {

            // Instance Fields

            private BackendEntry<?> intBackendEntry;

            // Instance Methods

            @Override
            protected boolean checkHalted()
            {
                // Exposes the service's halt flag to the coroutine's base class.
                return Imp.this.extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException
            {
                final String trsMethod = "processImpl";
                final String trsOperation = GET;

                // The backend entry is fetched only on the first call and kept, so a repeated
                // invocation reuses it; releaseRequestImpl releases it.
                if (intBackendEntry == null)
                {
                    intBackendEntry =
                            RestParameterUtils.getBackendEntry(
                                    fixConnection, fixBackendsService, Imp.this.isTrs, getClass(), trsMethod,
                                    trsOperation);
                }

                // Stays an empty JSON object when the backend has no active-sessions data.
                JsonObject response = JsonObject.getDefaultInstance();

                final PbOptional<MonitorActiveSessions> activeSessions =
                        intBackendEntry.backend().anynodemonBackend().getActiveSessions();
                if (activeSessions.isPresent())
                {
                    final PbOptional<String> dateFormat =
                            RestParameterUtils.getOptionalString(fixConnection, "dateFormat");
                    // When DateTimeIsoFormat yields no format from the dateFormat parameter, the
                    // default conversion is used.
                    final PbOptional<DateTimeIsoFormat> iso = DateTimeIsoFormat.fromString(dateFormat);
                    if (iso.isPresent())
                    {
                        response =
                                MonitorActiveSessionsRest.toJson(
                                        activeSessions.get(), iso.get());
                    }
                    else
                    {
                        response =
                                MonitorActiveSessionsRest.toJson(activeSessions.get());
                    }
                }

                // A body is sent only when there is at least one session; no monitor data and an
                // empty snapshot both complete with success and no body.
                if (activeSessions.isPresent() && !activeSessions.get().getActiveSessions().isEmpty())
                {
                    RestResponseUtils.completeWithSuccess(
                            fixConnection, Imp.this.isTrs, getClass(), trsMethod, trsOperation,
                            response);
                } else
                {
                    RestResponseUtils.completeWithSuccess(
                            fixConnection, Imp.this.isTrs, getClass(), trsMethod, trsOperation);
                }
                setResult();
            }

            @Override
            protected boolean releaseRequestImpl()
            {
                // Nullable because processing can end before the backend entry was fetched.
                References.cleanupNullable(intBackendEntry);
                return super.releaseRequestImpl();
            }

            // Constructors

            GetRequestCoroutine(WebServerConnection connection)
            {
                super(connection, Imp.this.isTrs, GET, Imp.this.fixUserManagement, GET_PERMISSIONS,
                        GET_VERSION_MIN, GET_VERSION_MAX);
            }
        }
    }
}
