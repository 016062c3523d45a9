/*
 * Serves one read-only GET endpoint for directories as an asynchronous task. startImpl registers
 * the URI on a private queue, each run turns polled connections into GetRequestCoroutines and
 * steps the pending ones, and release removes the queue before dropping the retained references. A
 * coroutine resolves the backend from the request, reads that backend's working-copy
 * configuration, and answers with the whole directory group or with the one directory matched by
 * the id parameter. Failures are answered on the connection first and then thrown as
 * RestRequestCompletedException to end the coroutine.
 */
package de.galberex.anfe.rest.objects.directories;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.config.config_status.object.DirectoryGroup;
import de.galberex.anfe.config.directory.Directory;
import de.galberex.anfe.rest.RestApi;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.rest.objects.directories.objects.DirectoryListRest;
import de.galberex.anfe.rest.objects.directories.objects.DirectoryRest;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.base.Pair;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.base.Revision;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerConnectionQueue;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomainSet;
import de.galberex.web_server.WebServerRequestQueueRegistrar;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * REST service answering GET requests on the directories URI with the directories of the selected
 * backend's working-copy configuration: all of them, or, with the "id" parameter, the one with
 * that object name or, failing that, that display name. Needs read access to the configuration.
 */
public final class DirectoriesWebService extends AsyncHaltTaskTemplate {

    /**
     * Reference-counting sort of the outer service object; Imp has its own sort below.
     */
    private static final ReferenceCountedObjectSort SORT
            = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, DirectoriesWebService.class);

    public static DirectoriesWebService newInstance(WebServerRequestQueueRegistrar registrar,
                                             UserManagement userManagement,
                                             BackendsService backendsService,
                                             TraceAnchorFactory anchorFactory) {
        // The local reference to imp from its creation is released in finally on every path, so
        // afterwards imp lives only through references taken while the service was constructed.
        Imp imp = new Imp(registrar, userManagement, backendsService, anchorFactory);
        try {
            return new DirectoriesWebService(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    private DirectoriesWebService(Imp imp) {
        super(SORT, imp);
    }


    // --------------------------------------------------------------------------------------------------------------
    // Concrete implementation
    // --------------------------------------------------------------------------------------------------------------

    private static final class Imp extends AsyncHaltTaskTemplate.Imp {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance
                (AnynodefeModule.INSTANCE, Imp.class);

        /**
         * Reading directories needs read access in configuration mode, and nothing else.
         */
        private static final Permissions GET_PERMISSIONS = Permissions.Builder.newInstance()
                .setConfigurationMode(ReadWriteAccessPrivilege.READ_ACCESS).build();

        private static final String GET = "/api/directories/get";
        /**
         * Only API version 0 is accepted, as both the lowest and the highest version.
         */
        private static final int GET_VERSION_MIN = 0, GET_VERSION_MAX = 0;

        /**
         * Each fix field holds a reference retained in the constructor and released in
         * onReleaseImpl.
         */
        private final WebServerRequestQueueRegistrar fixRegistrar;
        private final UserManagement fixUserManagement;
        private final BackendsService fixBackendsService;

        private final PendingNoExceptCoroutineList intPendingNoExceptCoroutineList
                = PendingNoExceptCoroutineList.newInstance();
        private final WebServerConnectionQueue intQueue = WebServerConnectionQueue.newInstance();

        private Imp(WebServerRequestQueueRegistrar registrar,
                    UserManagement userManagement,
                    BackendsService backendsService,
                    TraceAnchorFactory anchorFactory) {

            super(SORT, DirectoriesWebService.class, anchorFactory);

            this.fixRegistrar = References.retain(registrar);
            // All three dependencies get their trace anchor completed from this task's parent
            // anchor factory.
            fixRegistrar.completeAnchor(isTrs.parentAnchorFactory());

            this.fixUserManagement = References.retain(userManagement);
            fixUserManagement.completeAnchor(isTrs.parentAnchorFactory());

            this.fixBackendsService = References.retain(backendsService);
            fixBackendsService.completeAnchor(isTrs.parentAnchorFactory());
        }

        @Override
        protected void startImpl() {
            super.startImpl();
            String trsMethod = "startImpl";
            // Registers the single URI for GET in the REST API request domain, feeding intQueue.
            for (String uri : new String[] { GET }) {
                isTrs.appendFmt(getClass(), trsMethod, "Adding request queue for \"%s\" to webserver.", uri);
                fixRegistrar.addRequestQueue(uri, ImmutableSet.of(WebServerHttpMethod.GET),
                        WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), intQueue);
            }
            // Registered after the queue so the task is alerted once a connection can be polled;
            // runImpl registers it anew after each drain.
            intQueue.addCanPollAlertable(isTask.asAlertable());
        }

        @Override
        protected void onReleasePreparationImpl() {
            String trsMethod = "onReleasePreparationImpl";
            // The queue is removed before the superclass preparation, so the web server hands no
            // further connections to a task that is winding down.
            for (String uri : new String[] { GET }) {
                isTrs.appendFmt(getClass(), trsMethod, "Removing request queue for \"%s\" from webserver.", uri);
                fixRegistrar.removeRequestQueue(uri);
            }
            super.onReleasePreparationImpl();
        }

        @Override
        protected void onReleaseImpl() {
            // Releases the queue and every retained dependency before the superclass releases its
            // own state.
            References.cleanup(intQueue);
            References.cleanup(fixRegistrar);
            References.cleanup(fixUserManagement);
            References.cleanup(fixBackendsService);
            super.onReleaseImpl();
        }

        @Override
        protected void runImpl() {
            super.runImpl();

            // Each polled reference is released in finally; a coroutine holds its own reference.
            for (; ; ) {
                // poll yields an empty optional once the queue is drained, which ends the loop.
                PbOptional<WebServerConnection> connection = intQueue.poll();
                try {
                    if (!connection.isPresent()) break;
                    String uri = connection.get().getUri();
                    // A connection with any other URI gets no coroutine; the polled reference is
                    // still released in finally.
                    if (uri.equals(GET)) {
                        intPendingNoExceptCoroutineList.add(new GetRequestCoroutine(connection.get()));
                    }
                } finally {
                    References.cleanup(connection);
                }
            }
            intQueue.addCanPollAlertable(isTask.asAlertable());

            // While the task runs, pending coroutines are stepped. Once extHalt is set, they are
            // all processed, the list is asserted empty and the task halts.
            if (!extHalt) {
                intPendingNoExceptCoroutineList.processAll();
            } else {
                intPendingNoExceptCoroutineList.processAllAndAssertEmpty();
                haltTask();
            }
        }

        private final class GetRequestCoroutine extends RestRequestCoroutine {

            GetRequestCoroutine(WebServerConnection connection) {
                // The base class gets the connection, trace, URI, user management, read permission
                // and version range 0 to 0; fixConnection, used below, comes from it.
                super(connection, isTrs, GET, fixUserManagement, GET_PERMISSIONS,
                        GET_VERSION_MIN, GET_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                String trsMethod = "processRequestImpl";
                String trsOperation = GET;
                // getBackendEntry resolves the backend for this request from the connection and
                // the backends service, and is given the method and operation names for tracing.
                BackendEntry<?> backendEntry
                        = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod,
                        trsOperation);
                Pair<PbOptional<AnynodeConfigSystemData>, Revision> configAndRevision;
                // The backend entry is released right after the configuration is read, even if
                // getConfig throws; only the returned pair is used afterwards.
                try {
                    configAndRevision = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig();
                } finally {
                    References.cleanup(backendEntry);
                }
                PbOptional<AnynodeConfigSystemData> configSystemData = configAndRevision.getValue0();
                // An absent configuration is answered as a server error, and the exception thrown
                // afterwards stops processing because the response has already been sent.
                if (!configSystemData.isPresent()) {
                    String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                            reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                DirectoryGroup directories = configSystemData.get().getData().getObjects().directories();

                // Without an id parameter the whole directory group is the answer.
                PbOptional<String> id = RestParameterUtils.getOptionalString(fixConnection, "id");
                if (!id.isPresent()) {
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                            DirectoryListRest.toJson(directories));
                    setResult();
                    return;
                }

                // The id is an object name or, when no object has that name, a display name that
                // must be unique.
                PbOptional<? extends Directory<?, ?>> directory = PbOptional.empty();
                // fromString is given the optional id itself; an id that yields no object name
                // skips the direct lookup.
                PbOptional<CsObjectRecordName> objectName = CsObjectRecordName.fromString(id);
                if (objectName.isPresent()) {
                    directory = directories.get(objectName.get());
                }
                // The display name search runs only when no object name matched, so a match by
                // object name wins even if other directories carry the same text as comment.
                // Example: id "Main" is no object name, and two directories have the comment
                // "Main"; the second match ends the request as a bad parameter.
                if (!directory.isPresent()) {
                    for (Directory<?, ?> candidate : directories) {
                        if (candidate.getComment().equals(id.get())) {
                            // A second match makes the name ambiguous, so the request fails at
                            // once and the loop stops.
                            if (directory.isPresent()) {
                                String reason = "Multiple directories found with name: " + id.get();
                                RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod,
                                        trsOperation, reason);
                                throw RestRequestCompletedException.newInstance(reason);
                            }
                            directory = PbOptional.of(candidate);
                        }
                    }
                }
                // Neither lookup found a directory, so the id is reported back as a bad parameter.
                if (!directory.isPresent()) {
                    String reason = "Cannot find directory for id: " + id.get();
                    RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                            reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                // Exactly one directory was found, by object name or by a unique comment, and it
                // is answered in its single-directory JSON form.
                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                        DirectoryRest.toJson(directory.get()));
                setResult();
            }
        }
    }
}
