/*
 * Serves three REST endpoints in the API request domain: a list of every backend with its options,
 * one backend's user-friendly name, and setting that name. On start the task registers all three
 * URLs on one shared connection queue and asks to be alerted whenever that queue can be polled.
 * Each run drains the queue, wraps each connection in a request coroutine chosen by URL suffix,
 * and then advances every pending coroutine. The name-setting coroutine resumes in steps: it
 * returns early while a body read, an exclusive-access acquisition or the name change is still in
 * flight, and a signal or alert to the task brings it back. Once halting is flagged, a run
 * processes the pending coroutines a last time, expects none to remain, and halts the task.
 */
package de.galberex.anfe.rest.backends;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.AnfeModule;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.AnynodefeBackendName;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend.RemoteBackend;
import de.galberex.anfe.rest.RestApi;
import de.galberex.anfe.rest.RestBackendUtils;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestRequestUtils;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.system_name.SystemName;
import de.galberex.anfe.system_name.UserFriendlySystemName;
import de.galberex.anfe.system_name.UserFriendlySystemNameSystemData;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbPendingNoExceptCoroutineList;
import de.galberex.pb.json.PbJsonArray;
import de.galberex.pb.json.PbJsonObject;
import de.galberex.pb.rc.PbRcObjectMap;
import de.galberex.pb.rc.PbRcObjectSort;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerConnectionQueue;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomainSet;
import de.galberex.web_server.WebServerRequestQueueRegistrar;
import de.galberex.xzwo_system.ExclusiveAccessToken;

/**
 * Thin public wrapper; the template runs the behaviour held in the nested Imp.
 */
public final class BackendsWebService extends AsyncHaltTaskTemplate {

    public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(AnfeModule.INSTANCE, BackendsWebService.class);

    /**
     * Builds the implementation, hands it to the wrapper and then drops this method's local
     * reference in a finally block, so that the local reference goes on both the success and the
     * exception path.
     */
    public static BackendsWebService newInstance(
            WebServerRequestQueueRegistrar registrar,
            UserManagement userManagement,
            BackendsService backendsService,
            TraceAnchorFactory anchorFactory) {

        BackendsWebService.Imp imp = new BackendsWebService.Imp(registrar, userManagement, backendsService, anchorFactory);
        try {
            return new BackendsWebService(imp);
        } finally {
            PbRcReferences.cleanup(imp);
        }
    }

    private BackendsWebService(BackendsWebService.Imp imp) {
        super(SORT, imp);
    }

    /**
     * Task body that owns the connection queue, the registrations and the pending request
     * coroutines, and references the user management and backends service.
     */
    private static final class Imp extends AsyncHaltTaskTemplate.Imp {

        public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(AnfeModule.INSTANCE, BackendsWebService.Imp.class);
        /**
         * Reads need read access to backends, while the name change needs read-write access; both
         * derive from the API access permission set.
         */
        private static final Permissions GET_PERMISSIONS = Permissions.getApiAccessInstance().newBuilder().setBackends(ReadWriteAccessPrivilege.READ_ACCESS).build();
        private static final Permissions PUT_PERMISSIONS = Permissions.getApiAccessInstance().newBuilder().setBackends(ReadWriteAccessPrivilege.READ_WRITE_ACCESS).build();
        private static final String GET = "/api/backends/get";
        /**
         * Each endpoint passes a version range of 0..0 to its request coroutine.
         */
        private static final int GET_VERSION_MIN = 0;
        private static final int GET_VERSION_MAX = 0;
        private static final String GET_NAME = "/api/backends/name/get";
        private static final int GET_NAME_VERSION_MIN = 0;
        private static final int GET_NAME_VERSION_MAX = 0;
        private static final String PUT_SET_NAME = "/api/backends/name/set";
        private static final int SET_NAME_VERSION_MIN = 0;
        private static final int SET_NAME_VERSION_MAX = 0;
        /**
         * Passed only with the PUT registration, so only the name-setting URL gets an explicit
         * buffer size.
         */
        private static final int BUFFER_SIZE = 64;

        /**
         * Holds request coroutines that did not finish in the run that created them, so later runs
         * can advance them.
         */
        private final PbPendingNoExceptCoroutineList intPendingNoExceptCoroutineList = PbPendingNoExceptCoroutineList.newInstance();
        /**
         * One queue receives connections for all three URLs; runImpl tells them apart by URI.
         */
        private final WebServerConnectionQueue intQueue = WebServerConnectionQueue.newInstance();
        private final WebServerRequestQueueRegistrar fixRegistrar;
        private final UserManagement fixUserManagement;
        private final BackendsService fixBackendsService;

        /**
         * Each dependency is null-checked, retained for the task's lifetime and given this task's
         * parent anchor factory; the retains are balanced in onReleaseImpl.
         */
        private Imp(WebServerRequestQueueRegistrar registrar, UserManagement userManagement, BackendsService backendsService, TraceAnchorFactory anchorFactory) {
            super(SORT, BackendsWebService.class, anchorFactory);
            PbArguments.checkNotNull(registrar, "registrar");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(backendsService, "backendsService");
            this.fixRegistrar = PbRcReferences.retain(registrar);
            this.fixRegistrar.completeAnchor(this.isTrs.parentAnchorFactory());
            this.fixUserManagement = PbRcReferences.retain(userManagement);
            this.fixUserManagement.completeAnchor(this.isTrs.parentAnchorFactory());
            this.fixBackendsService = PbRcReferences.retain(backendsService);
            this.fixBackendsService.completeAnchor(this.isTrs.parentAnchorFactory());
        }

        @Override
        protected void startImpl() {
            super.startImpl();
            this.isTrs.appendFmt(this.getClass(), "start", "Adding request handler for URL \"%s\".", GET);
            // Both read endpoints accept only GET; a request with another method is not routed to
            // this queue by this registration.
            this.fixRegistrar.addRequestQueue(GET,
                                              ImmutableSet.of(WebServerHttpMethod.GET),
                                              WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN),
                                              this.intQueue);
            this.isTrs.appendFmt(this.getClass(), "start", "Adding request handler for URL \"%s\".", GET_NAME);
            this.fixRegistrar.addRequestQueue(GET_NAME,
                                              ImmutableSet.of(WebServerHttpMethod.GET),
                                              WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN),
                                              this.intQueue);
            this.isTrs.appendFmt(this.getClass(), "start", "Adding request handler for URL \"%s\".", PUT_SET_NAME);
            // The only PUT endpoint, and the only one registered with a buffer size.
            this.fixRegistrar.addRequestQueue(PUT_SET_NAME,
                                              ImmutableSet.of(WebServerHttpMethod.PUT),
                                              WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN),
                                              this.intQueue,
                                              PbIntUnsigned.valueOf(BUFFER_SIZE));
            // Registered after all three URLs so the task is alerted as soon as any queued
            // connection can be polled.
            this.intQueue.addCanPollAlertable(this.isTask.asAlertable());
        }

        @Override
        protected void onReleasePreparationImpl() {
            // Registrations are removed before the superclass preparation runs, mirroring the
            // order they were added in startImpl.
            String trsMethod = "onReleasePreparationImpl";
            this.isTrs.appendFmt(this.getClass(), trsMethod, "Removing request handler for URL \"%s\".", GET);
            this.fixRegistrar.removeRequestQueue(GET);
            this.isTrs.appendFmt(this.getClass(), trsMethod, "Removing request handler for URL \"%s\".", GET_NAME);
            this.fixRegistrar.removeRequestQueue(GET_NAME);
            this.isTrs.appendFmt(this.getClass(), trsMethod, "Removing request handler for URL \"%s\".", PUT_SET_NAME);
            this.fixRegistrar.removeRequestQueue(PUT_SET_NAME);
            super.onReleasePreparationImpl();
        }

        @Override
        protected void onReleaseImpl() {
            // Releases the queue and the three references retained in the constructor.
            PbRcReferences.cleanup(this.intQueue);
            PbRcReferences.cleanup(this.fixRegistrar);
            PbRcReferences.cleanup(this.fixUserManagement);
            PbRcReferences.cleanup(this.fixBackendsService);
            super.onReleaseImpl();
        }

        @Override
        protected void runImpl() {
            super.runImpl();
            // Drains every connection currently in the queue before advancing coroutines.
            while (true) {
                // The poll result is released in the finally below on every iteration, including
                // the empty one that ends the loop.
                PbOptional<WebServerConnection> connection = this.intQueue.poll();
                try {
                    if (!connection.isPresent()) {
                        break;
                    }
                    // Dispatch each queued connection by the URL it was sent to.
                    String uri = connection.get().getUri();
                    // Suffix matching does not collide here: for example, "/api/backends/name/get"
                    // does not end with "/api/backends/get", because their last 17 characters
                    // differ.
                    if (uri.endsWith(GET)) {
                        this.intPendingNoExceptCoroutineList.add(new GetRequestCoroutine(connection.get()));
                    } else if (uri.endsWith(GET_NAME)) {
                        this.intPendingNoExceptCoroutineList.add(new GetNameRequestCoroutine(connection.get()));
                    } else if (uri.endsWith(PUT_SET_NAME)) {
                        this.intPendingNoExceptCoroutineList.add(new SetNameRequestCoroutine(connection.get()));
                    } else {
                        // A URI matching none of the three suffixes is answered at once instead of
                        // getting a coroutine.
                        RestResponseUtils.completeWithUnimplementedFunction(connection.get(), this.isTrs, this.getClass(), "runImpl", uri);
                    }
                } finally {
                    PbRcReferences.cleanup(connection);
                }
            }
            // Re-arms the alert after draining, so a connection that arrives later wakes the task
            // again.
            this.intQueue.addCanPollAlertable(this.isTask.asAlertable());
            // Normal runs advance all pending coroutines; once halting is flagged, a final pass
            // must leave the list empty before the task halts.
            if (!this.extHalt) {
                this.intPendingNoExceptCoroutineList.processAll();
            } else {
                this.intPendingNoExceptCoroutineList.processAllAndAssertEmpty();
                this.haltTask();
            }
        }

        /**
         * Answers the backend list request: one JSON object per backend, built from its options
         * plus an "id" field holding the backend name.
         */
        private final class GetRequestCoroutine extends RestRequestCoroutine {

            /**
             * Fetched once and kept until release, so a resumed run reuses the same snapshot.
             */
            private PbRcObjectMap<AnynodefeBackendName, RemoteBackend> intBackendMap;

            GetRequestCoroutine(WebServerConnection connection) {
                super(   connection,
                         Imp.this.isTrs,
                         Imp.GET,
                         Imp.this.fixUserManagement,
                         Imp.GET_PERMISSIONS,
                         Imp.GET_VERSION_MIN,
                         Imp.GET_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                // Reports the enclosing task's halt flag, so a halt of the task also counts as a
                // halt of this request.
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = GET;
                // Only the first call fetches the map; releaseRequestImpl releases it, tolerating
                // null if processing never reached this point.
                if (this.intBackendMap == null) {
                    this.intBackendMap = Imp.this.fixBackendsService.getBackends();
                }
                PbJsonArray.Builder responseBuilder = PbJsonArray.Builder.newInstance();
                // Each entry is checked for null before its key and value are read.
                for (PbRcObjectMap.Entry<AnynodefeBackendName, RemoteBackend> backendEntry : this.intBackendMap.entrySet()) {
                    PbArguments.checkNotNull(backendEntry, "backendEntry");
                    AnynodefeBackendName backendName = backendEntry.getKey();
                    RemoteBackend backend = backendEntry.getValue();
                    try {
                        // Starts from the options JSON and adds the backend name under "id", so
                        // the name sits beside the option fields in the same object.
                        PbJsonObject.Builder jsonItemBuilder = BackendOptionsRest.toJson(backend.getOptions()).newBuilder();
                        jsonItemBuilder.putString("id", backendName.toString());
                        responseBuilder.add(jsonItemBuilder.build());
                    } finally {
                        // Each backend value is released right after its JSON is built, even when
                        // building throws.
                        PbRcReferences.cleanup(backend);
                    }
                }
                // With no backends the response is a bare success with no body; otherwise the
                // array is the body.
                if (responseBuilder.build().isEmpty()) {
                    RestResponseUtils.completeWithSuccess(this.fixConnection, Imp.this.isTrs, this.getClass(), trsMethod, trsOperation);
                } else {
                    RestResponseUtils.completeWithSuccess(this.fixConnection, Imp.this.isTrs, this.getClass(), trsMethod, trsOperation, responseBuilder.build());
                }
                // Marks the coroutine finished after the response is sent.
                this.setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                // The map may be null if the request ended before it was fetched.
                PbRcReferences.cleanupNullable(this.intBackendMap);
                return super.releaseRequestImpl();
            }
        }

        /**
         * Answers a request for one backend's user-friendly name; the backend is located from the
         * connection's parameters.
         */
        private final class GetNameRequestCoroutine extends RestRequestCoroutine {

            private BackendEntry<?> intBackendEntry;

            GetNameRequestCoroutine(WebServerConnection connection) {
                super(   connection,
                         Imp.this.isTrs,
                         Imp.GET_NAME,
                         Imp.this.fixUserManagement,
                         Imp.GET_PERMISSIONS,
                         Imp.GET_NAME_VERSION_MIN,
                         Imp.GET_NAME_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = GET_NAME;
                // The backend lookup runs once; later calls reuse the cached entry, released in
                // releaseRequestImpl.
                if (this.intBackendEntry == null) {
                    this.intBackendEntry = RestParameterUtils.getBackendEntry(  this.fixConnection,
                                                                                Imp.this.fixBackendsService,
                                                                                Imp.this.isTrs,
                                                                                this.getClass(),
                                                                                trsMethod,
                                                                                trsOperation);
                }
                // The stored name data may be absent, and when present its name may still be the
                // default.
                PbOptional<UserFriendlySystemNameSystemData> systemNameSystemData = this.intBackendEntry.backend().anynodeConfigService().userFriendlySystemName().get();
                // Only a present, non-default name is returned as a string; both other cases fall
                // through to the fixed message.
                if (systemNameSystemData.isPresent() && !systemNameSystemData.get().getData().getSystemName().isDefault()) {
                    RestResponseUtils.completeWithSuccess(this.fixConnection, Imp.this.isTrs, this.getClass(), trsMethod, trsOperation, systemNameSystemData.get().getData().getSystemName().get().toString());
                } else {
                    // A missing name is still reported as success, with a message text as the
                    // body.
                    RestResponseUtils.completeWithSuccess(this.fixConnection, Imp.this.isTrs, this.getClass(), trsMethod, trsOperation, "No name configured for this backend.");
                }
                this.setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                // Releases the cached entry; null if the lookup never completed.
                PbRcReferences.cleanupNullable(this.intBackendEntry);
                return super.releaseRequestImpl();
            }
        }

        /**
         * Changes one backend's user-friendly name to the request body; each step's result is kept
         * in a field, so a resumed call skips finished steps and waits again on the unfinished
         * one.
         */
        private final class SetNameRequestCoroutine extends RestRequestCoroutine {

            /**
             * Reads the request body over as many calls as needed.
             */
            private RestRequestUtils.ReceiveBodyCoroutine intReceiveBodyCoroutine;
            /**
             * Parsed from the body; a default value means the name is being cleared.
             */
            private PbDefaultable<SystemName> intRequestedSystemName;
            /**
             * Kept until release; the backend entry it came from is released straight away.
             */
            private Backend<?, ?> intBackend;
            private ExclusiveAccessToken intToken;
            /**
             * Set once exclusive access is known to be held, so resumed calls skip the access
             * check.
             */
            private boolean intExclusiveAccessAcquired;
            /**
             * Non-null only while an acquisition is in progress.
             */
            private RestBackendUtils.AcquireAnynodeConfigUserFriendlySystemNameExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;
            /**
             * The name sent to the backend, kept to compare with what the backend reports back.
             */
            private UserFriendlySystemName newSystemName;
            /**
             * Completion of the name change; the task is signalled when it ends.
             */
            private PbFutureResult<UserFriendlySystemNameSystemData, PbException> setSystemNameResult;

            SetNameRequestCoroutine(WebServerConnection connection) {
                super(   connection,
                         Imp.this.isTrs,
                         Imp.PUT_SET_NAME,
                         Imp.this.fixUserManagement,
                         Imp.PUT_PERMISSIONS,
                         Imp.SET_NAME_VERSION_MIN,
                         Imp.SET_NAME_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = PUT_SET_NAME;
                // The body reader gets the task's signalable and alertable and this request's halt
                // flag.
                if (this.intReceiveBodyCoroutine == null) {
                    this.intReceiveBodyCoroutine = RestRequestUtils.ReceiveBodyCoroutine.newInstance(   Imp.this.isTrs,
                                                                                                       trsOperation,
                                                                                                       Imp.this.isTask.asSignalable(),
                                                                                                       Imp.this.isTask.asAlertable(),
                                                                                                       this.fixConnection,
                                                                                                       PbDefaultable.getDefault(),
                                                                                                       this.intHalt);
                }
                // Returns until the whole body is read; the task is woken again to resume here.
                if (!this.intReceiveBodyCoroutine.process()) {
                    return;
                }
                // Parsing runs once, after the body is complete.
                if (this.intRequestedSystemName == null) {
                    String readString = this.intReceiveBodyCoroutine.getResult().readUtf8String();
                    this.intRequestedSystemName = PbDefaultable.of(SystemName.newInstance(readString));
                    // An empty body yields a default name and clears the name; a non-empty body
                    // that still yields a default name is rejected, so for example a body whose
                    // parse leaves no name fails here instead of clearing it.
                    if (this.intRequestedSystemName.isDefault() && !readString.isEmpty()) {
                        throw PbException.newInstance("Invalid system name: " + readString);
                    }
                }
                // The backend entry is only needed to extract the backend, so it is released in
                // finally right after.
                if (this.intBackend == null) {
                    BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(  this.fixConnection,
                                                                                        Imp.this.fixBackendsService,
                                                                                        Imp.this.isTrs,
                                                                                        this.getClass(),
                                                                                        trsMethod,
                                                                                        trsOperation);
                    try {
                        this.intBackend = backendEntry.getBackend();
                    } finally {
                        PbRcReferences.cleanupNullable(backendEntry);
                    }
                }
                // The token comes from the request connection and is used both to acquire access
                // and to set the name.
                if (this.intToken == null) {
                    this.intToken = RestRequestUtils.getAnynodeConfigToken(Imp.this.isTrs, this.fixConnection);
                }
                // The system name may only be changed while holding exclusive access to it.
                if (!this.intExclusiveAccessAcquired) {
                    // If access is already held for this token, no acquisition coroutine is
                    // created.
                    if (!RestBackendUtils.isUserFriendlySystemNameExclusiveAccessAcquired(Imp.this.isTrs, this.intBackend, this.intToken)) {
                        if (this.intAcquireExclusiveAccessCoroutine == null) {
                            this.intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigUserFriendlySystemNameExclusiveAccessCoroutine.newInstance(Imp.this.isTrs,
                                                                                                                                                                        trsOperation,
                                                                                                                                                                        Imp.this.isTask.asSignalable(),
                                                                                                                                                                        this.fixConnection,
                                                                                                                                                                        this.intBackend,
                                                                                                                                                                        this.intToken,
                                                                                                                                                                        this.intHalt);
                        }
                        // Returns while acquisition is pending; the coroutine signals the task
                        // when it can progress.
                        if (!this.intAcquireExclusiveAccessCoroutine.process()) {
                            return;
                        }
                        // Called for its outcome only; a failed acquisition surfaces here rather
                        // than letting the name change start.
                        this.intAcquireExclusiveAccessCoroutine.getResult();
                        // Cleared so the halt cleanup does not drive a finished acquisition again.
                        this.intAcquireExclusiveAccessCoroutine = null;
                    }
                }
                this.intExclusiveAccessAcquired = true;
                // The change is started only once; resumed calls go straight to waiting on its
                // result.
                if (this.setSystemNameResult == null) {
                    this.newSystemName = UserFriendlySystemName.Builder.newInstance().setSystemName(this.intRequestedSystemName).build();

                    PbOptional<AnynodeConfigSystemData> anynodeConfigData = this.intBackend.anynodeConfigService().config().get();
                    // Without the anynode configuration there is no system identifier to pass, so
                    // the request ends with a server error.
                    if (!anynodeConfigData.isPresent()) {
                        String reason = "Cannot get anynode configuration.";
                        RestResponseUtils.completeWithServerError(this.fixConnection, Imp.this.isTrs, this.getClass(), trsMethod, trsOperation, reason);
                        // Thrown after the response has already been sent.
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                    // The change is tied to the token holding exclusive access and to the
                    // identifier read from the configuration.
                    this.setSystemNameResult = this.intBackend.anynodeConfigService().userFriendlySystemName().set(this.intToken, anynodeConfigData.get().getSystemIdentifier(), this.newSystemName);
                    // Wakes the task when the change completes; removed again in
                    // releaseRequestImpl.
                    this.setSystemNameResult.addEndSignalable(Imp.this.isTask.asSignalable());
                }
                // Returns until the change has ended.
                if (!this.setSystemNameResult.isEnd()) {
                    return;
                }
                UserFriendlySystemNameSystemData setSystemNameSystemData;
                try {
                    // A failed change is logged and answered with a server error, then ends the
                    // request.
                    setSystemNameSystemData = this.setSystemNameResult.get();
                } catch (PbException e) {
                    Imp.this.isTrs.appendExceptionNotable(this.getClass(), trsMethod, e);
                    String reason = "Backend name could not be set.";
                    RestResponseUtils.completeWithServerError(this.fixConnection, Imp.this.isTrs, this.getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                // The backend's reply must equal the requested name; any difference is reported as
                // a failure even though the call succeeded.
                if (!setSystemNameSystemData.getData().equals(this.newSystemName)) {
                    Imp.this.isTrs.appendNotable(this.getClass(), trsMethod, "Systemnames not equal.");
                    String reason = "Backend name could not be set.";
                    RestResponseUtils.completeWithServerError(this.fixConnection, Imp.this.isTrs, this.getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                // A cleared (default) name is reported back as an empty string, matching the empty
                // body that requests it.
                String newSystemNameString = "";
                if (!setSystemNameSystemData.getData().getSystemName().isDefault()) {
                    newSystemNameString = setSystemNameSystemData.getData().getSystemName().get().toString();
                }
                RestResponseUtils.completeWithSuccess(this.fixConnection, Imp.this.isTrs, this.getClass(), trsMethod, trsOperation, newSystemNameString);
                this.setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                // The result exists only if the change was started, so only then is there a
                // signalable to remove.
                if (this.setSystemNameResult != null) {
                    this.setSystemNameResult.removeEndSignalable(Imp.this.isTask.asSignalable());
                }
                // Releases the backend obtained from the entry; null if the request ended before
                // that step.
                PbRcReferences.cleanupNullable(this.intBackend);
                return super.releaseRequestImpl();
            }

            /**
             * On halt, each sub-coroutine still held is processed once more so it can observe the
             * halt flag it was created with.
             */
            @Override
            protected void cleanupSubCoroutinesOnHalt() {
                if (this.intReceiveBodyCoroutine != null) {
                    this.intReceiveBodyCoroutine.process();
                }
                if (this.intAcquireExclusiveAccessCoroutine != null) {
                    this.intAcquireExclusiveAccessCoroutine.process();
                }
                super.cleanupSubCoroutinesOnHalt();
            }
        }
    }
}
