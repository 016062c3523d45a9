/*
 * Serves HTTP GET requests for message history by turning each queued web connection into a
 * coroutine that queries a monitor backend and writes the answer back to the client. The outer
 * class only wraps Imp, which registers a request queue with the registrar on start, removes it
 * before release, and drains that queue each time the task runs. Each matching connection becomes
 * a GetRequestCoroutine kept in a pending list. The task runs again when the queue can be polled,
 * when a backend query ends, or when a download connection signals, and each run resumes every
 * pending coroutine. Once halted, the pending list must be empty before the task itself halts.
 */
package de.galberex.anfe.rest.message_history;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.AnfeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.file_download.FileDownloadConnection;
import de.galberex.anfe.monitor.MonitorBackendException;
import de.galberex.anfe.monitor.message_history.MessageHistoryDetailsContent;
import de.galberex.anfe.monitor.message_history.QueryMessageHistoryResponseData;
import de.galberex.anfe.rest.RestApi;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.rest.users.RestRequestPermissions;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.anfe.web_application_server.WebApplication;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.pb.PbStringList;
import de.galberex.base.UnimplementedEnumError;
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
import de.galberex.xzwo.anm_monitor.message_history.AnmMonitorMessageHistoryResultFormat;
import de.galberex.xzwo.anm_monitor.message_history.AnmMonitorMessageHistoryTimeFormat;
import de.galberex.xzwo.anm_monitor.message_history.AnynodeMonitorQueryMessageHistoryRequestData;
import de.galberex.xzwo.anm_monitor.message_history.AnynodeMonitorQueryMessageHistoryResponseData;

public final class MessageHistoryWebService extends AsyncHaltTaskTemplate {

    /**
     * Sort identity for the outer reference-counted wrapper; Imp declares its own.
     */
    private static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE,
            MessageHistoryWebService.class);

    /**
     * Builds the Imp and hands it to the wrapper. The local reference is dropped in finally, so
     * only the wrapper's reference remains on success and nothing leaks if construction throws.
     */
    public static MessageHistoryWebService newInstance(
            final WebServerRequestQueueRegistrar registrar,
            final UserManagement userManagement,
            final BackendsService backendsService,
            final TraceAnchorFactory anchorFactory) {
        final MessageHistoryWebService.Imp imp =
                new MessageHistoryWebService.Imp(registrar, userManagement, backendsService, anchorFactory);
        try {
            return new MessageHistoryWebService(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    private MessageHistoryWebService(final MessageHistoryWebService.Imp imp) {
        super(SORT, imp);
    }

    /**
     * Holds the task's state and lifecycle hooks: start registers the queue, runImpl dispatches
     * connections and drives coroutines, and the release hooks unregister and drop dependencies in
     * that order.
     */
    private static final class Imp extends AsyncHaltTaskTemplate.Imp {

        private static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, MessageHistoryWebService.Imp.class);

        /**
         * Two permission sets are handed to each request coroutine: one derived from API access
         * and one from user-interface access, each with monitoring mode set to read access.
         */
        private static final RestRequestPermissions GET_PERMISSIONS = RestRequestPermissions.newInstance(
                Permissions.getApiAccessInstance().newBuilder().setMonitoringMode(ReadWriteAccessPrivilege.READ_ACCESS)
                        .build(),
                Permissions.getUserInterfaceAccessInstance().newBuilder()
                        .setMonitoringMode(ReadWriteAccessPrivilege.READ_ACCESS)
                        .build());

        /**
         * Used as the registered path, as the suffix runImpl matches incoming URIs against, and as
         * the trace operation name.
         */
        private static final String GET = "/api/messageHistory";

        /**
         * Passed to every GetRequestCoroutine as the accepted version range; with both bounds at
         * 0, the range holds the single value 0.
         */
        private static final int GET_VERSION_MIN = 0;
        private static final int GET_VERSION_MAX = 0;

        /**
         * Each of these is retained in the constructor and released in onReleaseImpl.
         */
        private final WebServerRequestQueueRegistrar fixRegistrar;
        private final UserManagement fixUserManagement;
        private final BackendsService fixBackendsService;

        /**
         * Coroutines still in progress; runImpl adds new ones and resumes them all on every run.
         */
        private final PendingNoExceptCoroutineList intPendingNoExceptCoroutineList =
                PendingNoExceptCoroutineList.newInstance();

        /**
         * Receives the connections the registrar routes to the GET path; its poll alert is what
         * wakes the task for new requests.
         */
        private final WebServerConnectionQueue intQueue = WebServerConnectionQueue.newInstance();

        private Imp(final WebServerRequestQueueRegistrar registrar, final UserManagement userManagement,
                final BackendsService backendsService, final TraceAnchorFactory anchorFactory) {

            // The parent constructor runs first because the anchor completion below needs isTrs.
            super(SORT, MessageHistoryWebService.class, anchorFactory);

            PbArguments.checkNotNull(registrar, "registrar");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(backendsService, "backendsService");

            // Retaining keeps each dependency alive until onReleaseImpl. Its trace anchor is
            // attached under this task's parent anchor factory.
            this.fixRegistrar = References.retain(registrar);
            this.fixRegistrar.completeAnchor(this.isTrs.parentAnchorFactory());

            this.fixUserManagement = References.retain(userManagement);
            this.fixUserManagement.completeAnchor(this.isTrs.parentAnchorFactory());

            this.fixBackendsService = References.retain(backendsService);
            this.fixBackendsService.completeAnchor(this.isTrs.parentAnchorFactory());
        }

        @Override
        protected void startImpl() {
            // Parent start runs before the handler is registered.
            super.startImpl();

            this.isTrs.appendFmt(this.getClass(), "start", "Adding request handler for URL \"%s\".", GET);
            // Accepts only the GET method, from both the REST API and the web application request
            // domains, delivering connections into intQueue.
            this.fixRegistrar.addRequestQueue(GET, ImmutableSet.of(WebServerHttpMethod.GET),
                    WebServerRequestDomainSet.newInstance(
                            new WebServerRequestDomain[] { RestApi.WEB_SERVER_REQUEST_DOMAIN,
                                    WebApplication.WEB_SERVER_REQUEST_DOMAIN}),
                    this.intQueue, PbIntUnsigned.valueOf(1024));
            // Wakes the task once a connection can be polled.
            this.intQueue.addCanPollAlertable(this.isTask.asAlertable());
        }

        @Override
        protected void onReleasePreparationImpl() {
            this.isTrs.appendFmt(this.getClass(), "onRelease", "Removing request handler for URL \"%s\".", GET);
            // Unregisters before the parent's release preparation runs, so no new connections
            // reach the queue while release proceeds.
            this.fixRegistrar.removeRequestQueue(GET);

            super.onReleasePreparationImpl();
        }

        @Override
        protected void onReleaseImpl() {
            // Drops the queue and all three retained dependencies before the parent finishes
            // release.
            References.cleanup(this.intQueue);
            References.cleanup(this.fixRegistrar);
            References.cleanup(this.fixUserManagement);
            References.cleanup(this.fixBackendsService);

            super.onReleaseImpl();
        }

        @Override
        public void runImpl() {
            // Drains the queue completely: each poll yields either a connection or an empty
            // optional, which ends the loop.
            for (;;) {
                final PbOptional<WebServerConnection> connection = this.intQueue.poll();
                try {
                    if (!connection.isPresent()) {
                        break;
                    }

                    final String uri = connection.get().getUri();
                    // Suffix match against the registered path. Any other URI is answered at once
                    // with an unimplemented-function response and gets no coroutine.
                    if (uri.endsWith(GET)) {
                        this.intPendingNoExceptCoroutineList.add(new GetRequestCoroutine(connection.get()));
                    } else {
                        RestResponseUtils.completeWithUnimplementedFunction(connection.get(), this.isTrs,
                                this.getClass(), "runImpl", uri);
                    }
                } finally {
                    // Runs for every poll, including the empty one that breaks the loop; the
                    // coroutine has already been constructed with the connection before this
                    // cleanup.
                    References.cleanup(connection);
                }
            }
            // Adds the poll alert again after draining, as at start, so a later connection runs
            // the task again.
            this.intQueue.addCanPollAlertable(this.isTask.asAlertable());

            // While running, resumes every pending coroutine. Once halted, the coroutines run one
            // last time (checkHalted now returns true) and the list must end up empty before the
            // task halts.
            if (!this.extHalt) {
                this.intPendingNoExceptCoroutineList.processAll();
            } else {
                this.intPendingNoExceptCoroutineList.processAllAndAssertEmpty();
                this.haltTask();
            }
        }

        /**
         * Handles one GET request. processRequestImpl is called again on each task run until it
         * sets a result or throws, and its null fields mark progress: the backend is resolved
         * first, then the request data is built, then the query future is started, and finally the
         * download connection is created for PCAP.
         */
        private final class GetRequestCoroutine extends RestRequestCoroutine {

            private Backend<?, ?> intBackend;
            private AnynodeMonitorQueryMessageHistoryRequestData queryRequestData;
            private PbFutureResult<AnynodeMonitorQueryMessageHistoryResponseData,? extends MonitorBackendException>
                    queryMessageHistoryResult;
            private FileDownloadConnection intDownloadConnection;

            GetRequestCoroutine(final WebServerConnection connection) {
                super(connection, Imp.this.isTrs, GET, Imp.this.fixUserManagement, GET_PERMISSIONS, GET_VERSION_MIN,
                        GET_VERSION_MAX);
            }

            /**
             * Reports the owning Imp's halt flag.
             */
            @Override
            protected boolean checkHalted() {
                return Imp.this.extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = GET;

                // Resolves the backend once from the request parameters; the entry is released
                // right after the backend is taken from it.
                if (this.intBackend == null) {
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(this.fixConnection,
                            Imp.this.fixBackendsService, Imp.this.isTrs, this.getClass(), trsMethod, trsOperation);
                    try {
                        this.intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }

                // Builds the query once from optional request parameters, so later resumptions
                // reuse the same request data.
                if (this.queryRequestData == null) {
                    final PbOptional<String> filterSystemIdentifier =
                            RestParameterUtils
                                    .getOptionalString(this.fixConnection, "filterSystemIdentifier");
                    final PbOptional<String> filterSessionIdentifier =
                            RestParameterUtils
                                    .getOptionalString(this.fixConnection, "filterSessionIdentifier");
                    final PbOptional<MessageHistoryMessageFormat> resultFormat =
                            MessageHistoryMessageFormat.fromString(
                                    RestParameterUtils
                                            .getOptionalString(this.fixConnection, "resultFormat"));
                    final PbOptional<MessageHistoryTimeFormat> timeFormat =
                            MessageHistoryTimeFormat.fromString(
                                    RestParameterUtils
                                            .getOptionalString(this.fixConnection, "timeFormat"));
                    final PbOptional<Integer> utcOffset =
                            RestParameterUtils.getOptionalInt(this.fixConnection, "timeFormat");


                    final AnynodeMonitorQueryMessageHistoryRequestData.Builder queryRequestDataBuilder =
                            AnynodeMonitorQueryMessageHistoryRequestData.Builder.newInstance();

                    // When no result format is given, the request data's default is used, the same
                    // default used later to decode the response.
                    queryRequestDataBuilder
                            .setFilterSystemIdentifier(filterSystemIdentifier)
                            .setFilterSessionIdentifier(filterSessionIdentifier)
                            .setResultFormat(resultFormat.isPresent() ?
                                             resultFormat.get().toAnmMonitorMessageHistoryResultFormat() :
                                             AnynodeMonitorQueryMessageHistoryRequestData.getResultFormatDefault())
                            .build();

                    // An explicit time format takes precedence over a UTC offset
                    if (timeFormat.isPresent()) {
                        // A given time format wins, and any UTC offset is then ignored. If the
                        // format has no monitor equivalent, UTC is used.
                        queryRequestDataBuilder.setTimeFormat(
                                timeFormat.get().toAnmMonitorMessageHistoryResultFormat()
                                        .orElse(AnmMonitorMessageHistoryTimeFormat.UTC));
                    } else if (utcOffset.isPresent()) {
                        queryRequestDataBuilder.setUtcOffsetSeconds(utcOffset.get());
                    }

                    // Once this is non-null, the block is skipped on later runs.
                    this.queryRequestData = queryRequestDataBuilder.build();
                }

                // Starts the query only once and makes its end wake the task, since the coroutine
                // keeps returning below until the result has ended.
                if (this.queryMessageHistoryResult == null) {
                    this.queryMessageHistoryResult = this.intBackend.anynodemonBackend()
                            .queryMessageHistory(this.queryRequestData);
                    this.queryMessageHistoryResult.addEndSignalable(Imp.this.isTask.asSignalable());
                }
                // The query is still running: return, and resume here on a later run.
                if (!this.queryMessageHistoryResult.isEnd()) {
                    return;
                }

                // The decode format comes from the stored request, falling back to the same
                // default that was applied when the request was built.
                final AnmMonitorMessageHistoryResultFormat resultFormat =
                        this.queryRequestData.getResultFormat()
                                .orDefault(AnynodeMonitorQueryMessageHistoryRequestData.getResultFormatDefault());
                final QueryMessageHistoryResponseData queryResult;
                // If decoding the backend result fails, the client gets a server error, and the
                // request is then ended by throwing RestRequestCompletedException.
                try {
                    queryResult =
                            QueryMessageHistoryResponseData
                                    .fromXzwo(resultFormat, this.queryMessageHistoryResult.get());
                } catch (final MonitorBackendException e) {
                    Imp.this.isTrs.appendExceptionNotable(this.getClass(), trsMethod, e);
                    final String reason = "Error reading message history from monitor.";
                    RestResponseUtils
                            .completeWithServerError(this.fixConnection, Imp.this.isTrs, this.getClass(), trsMethod,
                                    trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                // No messages still counts as success: the body names the session filter, or the
                // empty string when there is none. For example, with no session filter the body is
                // "Message history for  unavailable.", with two spaces.
                if (!queryResult.getMessages().isPresent()) {
                    RestResponseUtils.completeWithSuccess(this.fixConnection, Imp.this.isTrs, this.getClass(),
                            trsMethod, trsOperation,
                            String.format("Message history for %s unavailable.",
                                    this.queryRequestData.getFilterSessionIdentifier().orElse("")));
                    this.setResult();
                    return;
                }

                switch (resultFormat) {
                // Both text formats end each line with a newline, so lines "a" and "b" become
                // "a\nb\n". Missing text content gives an empty body.
                case TEXT_MESSAGES:
                case TEXT_FLOW: {
                    final PbOptional<PbStringList> textContent =
                            queryResult.getMessages().get().getTextContent();
                    final StringBuilder responseBuilder = new StringBuilder();
                    if (textContent.isPresent()) {
                        for (final String line : textContent.get()) {
                            responseBuilder.append(line);
                            responseBuilder.append("\n");
                        }
                    }
                    RestResponseUtils
                            .completeWithSuccess(this.fixConnection, Imp.this.isTrs, this.getClass(), trsMethod,
                                    trsOperation, responseBuilder.toString());
                }
                break;
                // HTML lines are concatenated with no separator added.
                case HTML: {
                    final PbOptional<PbStringList> textContent =
                            queryResult.getMessages().get().getTextContent();
                    final StringBuilder responseBuilder = new StringBuilder();
                    if (textContent.isPresent()) {
                        for (final String line : textContent.get()) {
                            responseBuilder.append(line);
                        }
                    }
                    RestResponseUtils
                            .completeWithSuccess(this.fixConnection, Imp.this.isTrs, this.getClass(), trsMethod,
                                    trsOperation, responseBuilder.toString());
                }
                break;
                // PCAP is streamed through a download connection created once. It is named after
                // the session filter plus ".pcap", or just ".pcap" with no filter, and its end,
                // error and send-ready events wake the task.
                case PCAP: {
                    if (this.intDownloadConnection == null) {
                        this.intDownloadConnection =
                                FileDownloadConnection.newInstance(this.fixConnection);
                        this.intDownloadConnection.setFileName(
                                this.queryRequestData.getFilterSessionIdentifier().orElse("") + ".pcap");
                        this.intDownloadConnection.addEndSignalable(Imp.this.isTask.asSignalable());
                        this.intDownloadConnection.addErrorSignalable(Imp.this.isTask.asSignalable());
                        this.intDownloadConnection.addSendReadyAlertable(Imp.this.isTask.asAlertable());
                    }
                    // An error or ended connection stops the request before anything is sent.
                    if (this.intDownloadConnection.isError()) {
                        Imp.this.isTrs.appendNotable(this.getClass(), trsMethod,
                                "Webserver connection is in error state.");
                        throw RestRequestCompletedException.newInstance("Webserver connection is in error state.");
                    }
                    if (this.intDownloadConnection.isEnd()) {
                        Imp.this.isTrs.appendNotable(this.getClass(), trsMethod, "Webserver connection is ended.");
                        throw RestRequestCompletedException.newInstance("Webserver connection is ended.");
                    }
                    // Not ready to send yet: return, and resume when the send-ready alert runs the
                    // task again.
                    if (!this.intDownloadConnection.isSendReady()) {
                        return;
                    }

                    // Missing byte content sends an empty buffer, and the file size is set from
                    // the payload before it is sent.
                    final PbBuffer payload = queryResult.getMessages().get().getByteContent()
                            .orElse(PbBuffer.getEmptyInstance());
                    this.intDownloadConnection.setFileSize(payload.size());
                    this.intDownloadConnection.send(payload);
                }
                break;
                // The details format is decoded into a details content object; the assert enforces
                // that before the cast, and the content is returned as JSON.
                case DETAILS:
                    PbAsserts.assertTrue(queryResult.getMessages().get() instanceof MessageHistoryDetailsContent,
                            "queryResult.getMessages().get() instanceof MessageHistoryDetailsContent");
                    final MessageHistoryDetailsContent detailsContent =
                            (MessageHistoryDetailsContent) queryResult.getMessages().get();
                    RestResponseUtils.completeWithSuccess(this.fixConnection, Imp.this.isTrs,
                            this.getClass(), trsMethod, trsOperation,
                            MessageHistoryMessageDetailsListRest.toJson(detailsContent.getContent()));
                    break;
                default:
                    throw new UnimplementedEnumError(resultFormat);
                }

                // Reached by every format case that neither returned nor threw, and ends the
                // coroutine.
                this.setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                // Releases the backend and the download connection if they were ever set, then
                // lets the parent finish releasing.
                References.cleanupNullable(this.intBackend);
                References.cleanupNullable(this.intDownloadConnection);
                return super.releaseRequestImpl();
            }
        }
    }
}
