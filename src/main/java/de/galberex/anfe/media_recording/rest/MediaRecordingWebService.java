/*
 * Serves GET requests on the REST path /api/mediaRecording/get with a JSON report of the selected
 * backend's media recording state. Construction retains the web request registrar, user management
 * and backends. When the service starts, the path is registered with a connection queue and the
 * task is subscribed to that queue. Each run drains the queue and turns matching connections into
 * coroutines, which it then drives. When halting, it processes them until none remain and then
 * stops the task. Release unregisters the path before dropping the queue and the services.
 */
package de.galberex.anfe.media_recording.rest;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.rest.RestApi;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.user_management.Permissions;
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

public final class MediaRecordingWebService extends AsyncHaltTaskTemplate
{
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
        AnynodefeModule.INSTANCE, MediaRecordingWebService.class);

    public static MediaRecordingWebService newInstance(WebServerRequestQueueRegistrar registrar,
        UserManagement userManagement,
        BackendsService backendsService,
        final TraceAnchorFactory anchorFactory)
    {
        // The factory drops its own reference to imp in the finally block whether or not the
        // wrapper is created.
        final MediaRecordingWebService.Imp imp =
            new MediaRecordingWebService.Imp(registrar, userManagement, backendsService, anchorFactory);
        try
        {
            return new MediaRecordingWebService(imp);
        }
        finally
        {
            References.cleanup(imp);
        }
    }

    private MediaRecordingWebService(final MediaRecordingWebService.Imp imp)
    {
        super(SORT, imp);
    }

    private static final class Imp extends AsyncHaltTaskTemplate.Imp
    {
        public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, MediaRecordingWebService.Imp.class);

        /**
         * An empty Permissions instance is the permission set GetRequestCoroutine passes to
         * RestRequestCoroutine for this endpoint.
         */
        private static final Permissions GET_PERMISSIONS = Permissions.getEmptyInstance();

        private static final String GET = "/api/mediaRecording/get";
        /**
         * With minimum and maximum both 0, only API version 0 is within the range passed to
         * RestRequestCoroutine.
         */
        private static final int GET_VERSION_MIN = 0;
        private static final int GET_VERSION_MAX = 0;

        private final PendingNoExceptCoroutineList intPendingNoExceptCoroutineList =
            PendingNoExceptCoroutineList.newInstance();

        private final WebServerConnectionQueue intQueue = WebServerConnectionQueue.newInstance();

        private final WebServerRequestQueueRegistrar fixRegistrar;
        private final UserManagement fixUserManagement;
        private final BackendsService fixBackendsService;

        private Imp(WebServerRequestQueueRegistrar registrar,
            UserManagement userManagement,
            BackendsService backendsService,
            final TraceAnchorFactory anchorFactory)
        {
            super(SORT, MediaRecordingWebService.class, anchorFactory);

            PbArguments.checkNotNull(registrar, "registrar");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(backendsService, "backendsService");

            fixRegistrar = References.retain(registrar);
            // Each retained collaborator gets its trace anchor linked under this service's stream
            // as soon as it is retained.
            fixRegistrar.completeAnchor(isTrs.parentAnchorFactory());

            fixUserManagement = References.retain(userManagement);
            fixUserManagement.completeAnchor(isTrs.parentAnchorFactory());

            fixBackendsService = References.retain(backendsService);
            fixBackendsService.completeAnchor(isTrs.parentAnchorFactory());
        }

        @Override
        protected void startImpl()
        {
            super.startImpl();

            isTrs.appendFmt(getClass(), "startImpl", "Adding request handler for URL \"%s\".", GET);

            // The queue accepts only the GET method, and only within the REST API request domain.
            fixRegistrar.addRequestQueue(GET, ImmutableSet.of(WebServerHttpMethod.GET),
                WebServerRequestDomainSet.newInstance(new WebServerRequestDomain[]{RestApi.WEB_SERVER_REQUEST_DOMAIN}),
                intQueue);

            intQueue.addCanPollAlertable(isTask.asAlertable());
        }

        @Override
        protected void onReleasePreparationImpl()
        {
            String trsMethod = "onReleasePreparationImpl";

            // The path is unregistered before super's preparation, so the registrar stops sending
            // connections while the template prepares to release.
            isTrs.appendFmt(getClass(), trsMethod, "Removing request handler for URL \"%s\".", GET);

            fixRegistrar.removeRequestQueue(GET);

            super.onReleasePreparationImpl();
        }

        @Override
        protected void onReleaseImpl()
        {
            // The queue is released before the registrar and the services. The registrar no longer
            // refers to the queue, because the preparation step already removed it.
            References.cleanup(intQueue);
            References.cleanup(fixRegistrar);
            References.cleanup(fixUserManagement);
            References.cleanup(fixBackendsService);

            super.onReleaseImpl();
        }

        @Override
        protected void runImpl()
        {
            super.runImpl();

            while (true)
            {
                // Each polled connection is released in the finally block. A connection handed to
                // a coroutine is passed on before that release, and one whose URI does not match
                // is dropped without a response from this loop.
                PbOptional<WebServerConnection> connection = intQueue.poll();
                try
                {
                    if (!connection.isPresent())
                    {
                        break;
                    }

                    String uri = connection.get().getUri();

                    // The match is a suffix test: "/api/mediaRecording/get" matches, and so does
                    // any longer URI ending in it, such as "/x/api/mediaRecording/get".
                    if (uri.endsWith(GET))
                    {
                        intPendingNoExceptCoroutineList.add(new GetRequestCoroutine(connection.get()));
                    }
                } finally
                {
                    References.cleanup(connection);
                }
            }

            // The queue subscription is renewed after each drain so that later connections wake
            // the task again.
            intQueue.addCanPollAlertable(isTask.asAlertable());

            // While running, pending coroutines are advanced. When a halt is requested, they are
            // processed with an assertion that the list ends empty, and only then is the task
            // halted.
            if (!extHalt)
            {
                intPendingNoExceptCoroutineList.processAll();
            } else
            {
                intPendingNoExceptCoroutineList.processAllAndAssertEmpty();

                haltTask();
            }

        }

        private final class GetRequestCoroutine extends RestRequestCoroutine
        {
            /**
             * Stays null until processRequestImpl resolves it. Once set, it is reused if
             * processing runs again for the same request.
             */
            private BackendEntry<?> intBackendEntry;

            GetRequestCoroutine(WebServerConnection connection)
            {
                super(connection, isTrs,
                    GET,
                    fixUserManagement,
                    GET_PERMISSIONS,
                    GET_VERSION_MIN,
                    GET_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted()
            {
                // The coroutine sees the service's halt flag directly, so a halt requested on the
                // service also reaches requests that are still open.
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException
            {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = GET;

                if (intBackendEntry == null)
                {
                    // The backend entry is resolved from the connection's request by
                    // RestParameterUtils with the backends service. Any failure there surfaces
                    // through this method's PbException.
                    intBackendEntry = RestParameterUtils
                        .getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
                }

                JsonObject.Builder resultBuilder = JsonObject.Builder.newInstance();

                final PbOptional<Boolean> mediaRecordingState = intBackendEntry.backend().mediaRecordingStateService().getValue();

                // A known state is returned as {"mediaRecordingActive": true} or false. An unknown
                // state produces a server error with a fixed message instead of a JSON body.
                if (mediaRecordingState.isPresent())
                {
                    resultBuilder.putBool("mediaRecordingActive", mediaRecordingState.get());

                    RestResponseUtils
                        .completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, resultBuilder.build());
                }
                else
                {

                    RestResponseUtils
                        .completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, "No media recording info available.");
                }

                // Marks the coroutine as finished, whichever of the two responses was sent.
                setResult();
            }

            @Override
            protected boolean releaseRequestImpl()
            {
                // The nullable cleanup covers requests released before or during the backend
                // lookup, when intBackendEntry was never assigned.
                References.cleanupNullable(intBackendEntry);

                return super.releaseRequestImpl();
            }
        }
    }
}
