package de.galberex.anfe.rest;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.anynode_config.AnynodePartitioningSystemData;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.file_download.FileDownloadConnection;
import de.galberex.anfe.file_download.FileDownloadConnectionException;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.base.ByRef;
import de.galberex.base.Coroutine;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.base.DateTime;
import de.galberex.pb.PbFutureResult;
import de.galberex.base.JsonElement;
import de.galberex.pb.json.PbJsonMissingMandatoryNameException;
import de.galberex.base.JsonUnexpectedTypeException;
import de.galberex.base.JsonUnsupportedToStoreConversionDataTypeException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.base.SubStoreAndValueAddressCollisionException;
import de.galberex.pb.PbException;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.trace.TraceStream;
import de.galberex.web_server.WebServerConnection;
import de.galberex.xzwo.cs.CsConfiguration;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo.cs.object.InvalidCsObjectRecordNameException;
import de.galberex.xzwo.pb.PbRuntimeInfo;
import de.galberex.xzwo_system.ExclusiveAccessToken;

import jakarta.servlet.http.Cookie;

/**
 * Static helpers that end a REST request. Each one writes the trace entry first, then sets the
 * HTTP status, then sends the body. Keep that order so the trace still records the outcome when
 * sending fails.
 */
public final class RestResponseUtils {
    /**
     * Sets the anynode config token as response cookie.
     *
     * @param rpc   The {@link WebServerConnection}. Must not be {@code null}.
     * @param token The {@link ExclusiveAccessToken}. Must not be null.
     */
    public static void setAnynodeConfigToken(WebServerConnection rpc, ExclusiveAccessToken token) {
        PbArguments.checkNotNull(rpc, "connection");
        PbArguments.checkNotNull(token, "token");
        // The cookie value is the token's string form, so anything that reads the "accessToken"
        // cookie back must parse that same format.
        rpc.addResponseCookie(new Cookie("accessToken", token.toString()));
    }

    /**
     * Sends a HTTP 500: Internal Server Error response if a function is not implemented.
     *
     * @param rpc The {@link WebServerConnection}. Must not be {@code null}.
     */
    public static void completeWithUnimplementedFunction(WebServerConnection rpc, TraceStream trs, Class<?> trsClass, String trsMethod, String httpCommand) {
        // Only trs and httpCommand are checked here. rpc is used without a check even though the
        // Javadoc requires it.
        PbArguments.checkNotNull(trs, "trs");
        PbArguments.checkNotNull(httpCommand, "uri");

        // The URI is put into the reason, so it appears both in the notable trace entry and in the
        // body sent to the client.
        String reason = String.format("The function is not implemented. URI: %s", httpCommand);
        trs.appendNotable(trsClass, trsMethod, reason);
        rpc.setResponseStatus(500);
        rpc.sendUtf8String(reason);
    }

    /**
     * Completes the request with HTTP 400 (Bad Request).
     * <p>
     * This means: the request was not created with the matching semantics.
     *
     * @param rpc          The {@link WebServerConnection}. Must not be {@code null}.
     * @param trs          The {@link TraceStream}. Must not be {@code null}.
     * @param trsClass     The trace class. Must not be {@code null}.
     * @param trsMethod    The trace method. Must not be {@code null}.
     * @param trsOperation The trace operation. Must not be {@code null}.
     * @param reason       The reason. Must not be {@code null}.
     */
    public static void completeWithBadParameter(WebServerConnection rpc, TraceStream trs, Class<?> trsClass, String trsMethod, String trsOperation,
                                                String reason) {
        // The trace entry is written before the status is set. A failure while sending the reason
        // therefore still leaves the failure in the trace.
        RestTraceUtils.completeOperationWithFailure(trs, trsClass, trsMethod, trsOperation, reason);
        rpc.setResponseStatus(400);

        // Send reason to client.
        rpc.sendUtf8String(reason);
    }

    /**
     * Completes the request with HTTP 500 (Internal Server Error).
     * <p>
     * This means: an error occurred that was not caused by the client.
     *
     * @param rpc          The {@link WebServerConnection}. Must not be {@code null}.
     * @param trs          The {@link TraceStream}. Must not be {@code null}.
     * @param trsClass     The trace class. Must not be {@code null}.
     * @param trsMethod    The trace method. Must not be {@code null}.
     * @param trsOperation The trace operation. Must not be {@code null}.
     * @param reason       The reason. Must not be {@code null}.
     */
    public static void completeWithServerError(WebServerConnection rpc, TraceStream trs, Class<?> trsClass, String trsMethod, String trsOperation,
                                               String reason) {
        RestTraceUtils.completeOperationWithFailure(trs, trsClass, trsMethod, trsOperation, reason);
        rpc.setResponseStatus(500);

        // Send reason to client.
        rpc.sendUtf8String(reason);
    }

    /**
     * Completes the request for a denied access from the client.
     *
     * @param rpc          The {@link WebServerConnection}. Must not be {@code null}.
     * @param trs          The {@link TraceStream}. Must not be {@code null}.
     * @param trsClass     The trace class. Must not be {@code null}.
     * @param trsMethod    The trace method. Must not be {@code null}.
     * @param trsOperation The trace operation. Must not be {@code null}.
     */
    public static void completeWithAccessDenied(WebServerConnection rpc, TraceStream trs, Class<?> trsClass, String trsMethod, String trsOperation) {
        // This fixed text is used for every denied request, so the client never learns why access
        // was refused.
        String reason = "Access denied.";
        RestTraceUtils.completeOperationWithFailure(trs, trsClass, trsMethod, trsOperation, reason);
        // 403 is used instead of 400 or 500 so clients can tell a permission problem apart from
        // bad input or a server fault.
        rpc.setResponseStatus(403);

        // Send reason to client.
        rpc.sendUtf8String(reason);
    }

    /**
     * Completes the request with HTTP 500 (Internal Server Error).
     * <p>
     * This means: an unexpected error occurred that was not caused by the client.
     *
     * @param rpc          The {@link WebServerConnection}. Must not be {@code null}.
     * @param trs          The {@link TraceStream}. Must not be {@code null}.
     * @param trsClass     The trace class. Must not be {@code null}.
     * @param trsMethod    The trace method. Must not be {@code null}.
     * @param trsOperation The trace operation. Must not be {@code null}.
     * @param e            The unexpected exception. Must not be {@code null}.
     */
    public static void completeWithServerError(WebServerConnection rpc, TraceStream trs, Class<?> trsClass, String trsMethod, String trsOperation,
                                               PbException e) {
        PbArguments.checkNotNull(trs, "trs");
        PbArguments.checkNotNull(e, "exception");

        // Build reason.
        String reason;
        // Only this exception type gets a specific message. Every other UnexpectedException falls
        // back to the generic text below.
        if (e instanceof SubStoreAndValueAddressCollisionException) {
            // This is true if the internal data format could not be converted to JSON format because in group of objects
            // (sub store) the same address (JSON path) is used to store a value or another object.
            SubStoreAndValueAddressCollisionException specific = (SubStoreAndValueAddressCollisionException) e;
            // Only the colliding address is exposed to the client. The exception itself goes only
            // into the trace.
            reason = String.format("The internal data format (attribute \"%s\") could not be converted to JSON.", specific.getAddress());
        } else {
            // This is the default.
            reason = "An unexpected error occurred.";
        }
        RestTraceUtils.completeOperationWithFailure(trs, trsClass, trsMethod, trsOperation, reason, e);
        // The exception is stored as a trace property as well as in the entry, so it can be looked
        // up under a fixed key.
        trs.setProperty("unexpectedException", e);

        // Prepare response.
        rpc.setResponseStatus(500);

        // Send reason to client.
        rpc.sendUtf8String(reason);
    }

    /**
     * Completes the request with HTTP 500 (Internal Server Error).
     * <p>
     * This means: an unexpected error occurred that was not caused by the client.
     *
     * @param rpc          The {@link WebServerConnection}. Must not be {@code null}.
     * @param trs          The {@link TraceStream}. Must not be {@code null}.
     * @param trsClass     The trace class. Must not be {@code null}.
     * @param trsMethod    The trace method. Must not be {@code null}.
     * @param trsOperation The trace operation. Must not be {@code null}.
     * @param e            The runtime exception.
     */
    public static void completeWithServerError(WebServerConnection rpc, TraceStream trs, Class<?> trsClass, String trsMethod, String trsOperation,
                                               RuntimeException e) {
        // e is not checked for null, unlike the UnexpectedException overload. A null e is passed
        // on to the trace calls unchanged.
        PbArguments.checkNotNull(trs, "trs");
        String reason = "An unexpected error occurred.";

        RestTraceUtils.completeOperationWithFailure(trs, trsClass, trsMethod, trsOperation, reason, e);
        // Uses a separate property key from the UnexpectedException overload, so the two kinds of
        // failure can be told apart in the trace.
        trs.setProperty("runtimeException", e);

        rpc.setResponseStatus(500);
        rpc.sendUtf8String(reason);
    }

    /**
     * Completes the request with HTTP 400 (Bad Request).
     * <p>
     * This means: an error occurred that was caused by the client.
     *
     * @param rpc          The {@link WebServerConnection}. Must not be {@code null}.
     * @param trs          The {@link TraceStream}. Must not be {@code null}.
     * @param trsClass     The trace class. Must not be {@code null}.
     * @param trsMethod    The trace method. Must not be {@code null}.
     * @param trsOperation The trace operation. Must not be {@code null}.
     * @param reason       The reason. Must not be {@code null}.
     */
    public static void completeWithClientError(WebServerConnection rpc, TraceStream trs, Class<?> trsClass, String trsMethod, String trsOperation,
                                               String reason) {
        RestTraceUtils.completeOperationWithFailure(trs, trsClass, trsMethod, trsOperation, reason);
        rpc.setResponseStatus(400);

        // Send reason to client.
        rpc.sendUtf8String(reason);
    }

    /**
     * Completes the request with HTTP 400 (Bad Request).
     * <p>
     * This means: an error occurred that was caused by the client.
     *
     * @param rpc          The {@link WebServerConnection}. Must not be {@code null}.
     * @param trs          The {@link TraceStream}. Must not be {@code null}.
     * @param trsClass     The trace class. Must not be {@code null}.
     * @param trsMethod    The trace method. Must not be {@code null}.
     * @param trsOperation The trace operation. Must not be {@code null}.
     * @param e            The exception. Must not be {@code null}.
     */
    public static void completeWithClientError(WebServerConnection rpc, TraceStream trs, Class<?> trsClass, String trsMethod, String trsOperation,
                                               PbException e) {
        // trs is not checked here, unlike in completeWithServerError. A null trs fails inside the
        // trace call instead.
        PbArguments.checkNotNull(e, "exception");

        // Build reason.
        String reason;
        // Each known exception type is turned into a client-readable message that starts with
        // "Invalid JSON data." The order of the checks matters only if one of these types extends
        // another.
        if (e instanceof InvalidCsObjectRecordNameException) {
            // This is used when illegal object names are used.
            InvalidCsObjectRecordNameException specific = (InvalidCsObjectRecordNameException) e;
            reason = String.format("Invalid JSON data. The name \"%s\" is not a valid object name.", specific.getName());
        } else if (e instanceof PbJsonMissingMandatoryNameException) {
            PbJsonMissingMandatoryNameException specific = (PbJsonMissingMandatoryNameException) e;
            reason = String.format("Invalid JSON data. The mandatory data field \"%s\" is not available.", specific.getFieldName());
        } else if (e instanceof PbRestorationException) {
            PbRestorationException specific = (PbRestorationException) e;
            // The restoration detail is simply appended to the prefix, so its wording reaches the
            // client as it is.
            reason = "Invalid JSON data. The data could not be restored correctly. " + specific.getMessage();
        } else if (e instanceof JsonUnexpectedTypeException) {
            JsonUnexpectedTypeException specific = (JsonUnexpectedTypeException) e;
            reason = String.format("Invalid JSON data. Unexpected JSON data type used (attribute: \"%s\", expected: \"%s\", used: \"%s\").", specific.getFieldName(),
                    specific.getExpectedType(), specific.getType());
        } else if (e instanceof JsonUnsupportedToStoreConversionDataTypeException) {
            JsonUnsupportedToStoreConversionDataTypeException specific = (JsonUnsupportedToStoreConversionDataTypeException) e;
            reason = String.format("Invalid JSON data. Depending on the JSON attribute, a JSON object or a JSON string is expected (attribute: \"%s\").", specific.getJsonFieldName());
        } else {
            // For any other type the raw exception message is sent. If getMessage() returns null,
            // that null is passed on as the reason.
            reason = e.getMessage();
        }

        RestTraceUtils.completeOperationWithFailure(trs, trsClass, trsMethod, trsOperation, reason, e);
        rpc.setResponseStatus(400);

        // Send reason to client.
        rpc.sendUtf8String(reason);
    }

    /**
     * Completes the request with HTTP 200 (OK).
     * <p>
     * This means: an operation was successful.
     *
     * @param rpc          The {@link WebServerConnection}. Must not be {@code null}.
     * @param trs          The {@link TraceStream}. Must not be {@code null}.
     * @param trsClass     The trace class. Must not be {@code null}.
     * @param trsMethod    The trace method. Must not be {@code null}.
     * @param trsOperation The trace operation. Must not be {@code null}.
     */
    public static void completeWithSuccess(WebServerConnection rpc, TraceStream trs, Class<?> trsClass, String trsMethod, String trsOperation) {
        // No body is sent here. Only the status marks success.
        RestTraceUtils.completeOperationWithSuccess(trs, trsClass, trsMethod, trsOperation);
        rpc.setResponseStatus(200);
    }

    /**
     * Completes the request with HTTP 200 (OK).
     * <p>
     * This means: an operation was successful.
     *
     * @param rpc          The {@link WebServerConnection}. Must not be {@code null}.
     * @param trs          The {@link TraceStream}. Must not be {@code null}.
     * @param trsClass     The trace class. Must not be {@code null}.
     * @param trsMethod    The trace method. Must not be {@code null}.
     * @param trsOperation The trace operation. Must not be {@code null}.
     * @param text         The success text. Must not be {@code null}.
     */
    public static void completeWithSuccess(WebServerConnection rpc, TraceStream trs, Class<?> trsClass, String trsMethod, String trsOperation, String text) {
        RestTraceUtils.completeOperationWithSuccess(trs, trsClass, trsMethod, trsOperation);
        rpc.setResponseStatus(200);
        // text is sent as a UTF-8 string without setting a content type, unlike the JsonElement
        // overload.
        rpc.sendUtf8String(text);
    }

    /**
     * Completes the request with HTTP 200 (OK).
     * <p>
     * This means: an operation was successful.
     *
     * @param rpc          The {@link WebServerConnection}. Must not be {@code null}.
     * @param trs          The {@link TraceStream}. Must not be {@code null}.
     * @param trsClass     The trace class. Must not be {@code null}.
     * @param trsMethod    The trace method. Must not be {@code null}.
     * @param trsOperation The trace operation. Must not be {@code null}.
     * @param content      The JSON data with the success text or request data. Must not be {@code null}.
     */
    public static void completeWithSuccess(WebServerConnection rpc, TraceStream trs, Class<?> trsClass, String trsMethod, String trsOperation, JsonElement content) {
        RestTraceUtils.completeOperationWithSuccess(trs, trsClass, trsMethod, trsOperation);
        rpc.setResponseStatus(200);
        // The charset is declared explicitly so it matches the UTF-8 encoding used by
        // sendUtf8String.
        rpc.setResponseContentType("application/json;charset=utf-8");
        rpc.sendUtf8String(content.toString());
    }

    private RestResponseUtils() {
        // Do not use.
    }

    /**
     * Coroutine to send the anynode configuration to the client.
     */
    public static final class DownloadAnynodeConfigurationCoroutine extends Coroutine<PbVoid> {
        /**
         * The caller keeps ownership of task, fileName and halt. trs, connection and backend are
         * retained and later released in releaseImpl.
         */
        public static final DownloadAnynodeConfigurationCoroutine newInstance(
                TraceStream trs,
                String trsMethod,
                String trsOperation,
                Task task,
                WebServerConnection connection,
                Backend<?, ?> backend,
                PbOptional<String> fileName,
                ByRef<Boolean> halt) {
            return new DownloadAnynodeConfigurationCoroutine(trs, trsMethod, trsOperation, task, connection, backend, fileName, halt);
        }

        // Fixed context.
        private final TraceStream trs;
        private final String trsMethod;
        private final String trsOperation;
        private final WebServerConnection fixConnection;
        private final Backend<?, ?> fixBackend;
        // External context.
        private final Task extTask;
        private final PbOptional<String> extFileName;
        private final ByRef<Boolean> extHalt;
        // Internal context.
        private final ByRef<Boolean> intHalt = ByRef.newInstance(false);
        private FileDownloadConnection intFileDownloadConnection;
        private PbFutureResult<PbOptional<Void>, FileDownloadConnectionException> intDownloadResult;

        private DownloadAnynodeConfigurationCoroutine(
                TraceStream trs,
                String trsMethod,
                String trsOperation,
                Task task,
                WebServerConnection connection,
                Backend<?, ?> backend,
                PbOptional<String> fileName,
                ByRef<Boolean> halt) {
            PbArguments.checkNotNull(trs, "trs");
            PbArguments.checkNotNull(trsMethod, "method");
            PbArguments.checkNotNull(trsOperation, "operation");
            PbArguments.checkNotNull(task, "task");
            PbArguments.checkNotNull(connection, "connection");
            PbArguments.checkNotNull(backend, "backend");
            PbArguments.checkNotNull(fileName, "fileName");
            PbArguments.checkNotNull(halt, "halt");

            // Initialize.
            this.trs = References.retain(trs);
            this.trsMethod = trsMethod;
            this.trsOperation = trsOperation;
            this.fixConnection = References.retain(connection);
            this.fixBackend = References.retain(backend);
            this.extTask = task;
            this.extFileName = fileName;
            this.extHalt = halt;
        }

        @Override
        protected void processImpl() {
            // Remember a requested halt.
            if (extHalt.get()) {
                intHalt.set(true);
            }

            // A download is already running: evaluate its state.
            if (intDownloadResult != null) {
                if (!intDownloadResult.isEnd()) {
                    // A halt is honoured only while the download is still running. After the
                    // download has ended, its result is reported even if a halt was requested.
                    if (extHalt.get()) {
                        // Stop downloading.
                        setHaltException();
                        return;
                    }
                    else {
                        // Go back into passive state and wait for the download result.
                        return;
                    }
                } else {
                    // Check if the file was transmitted properly.
                    try {
                        // get() is called only to rethrow a failure. The value itself is not used.
                        intDownloadResult.get();
                    } catch (FileDownloadConnectionException e) {
                        // Set error.
                        RestResponseUtils.completeWithClientError(fixConnection, trs, this.getClass(), trsMethod, trsOperation, e.getMessage());
                        // On every path the request counts as fully answered, so the coroutine
                        // ends with RestRequestCompletedException rather than a normal result.
                        setRequestCompleted();
                        return;
                    }

                    // Finish on success.
                    RestTraceUtils.completeOperationWithSuccess(trs, this.getClass(), trsMethod, trsOperation);
                    setRequestCompleted();
                    return;
                }
            }

            // Get XZWO mc system data (config + partitioning).
            PbOptional<AnynodeConfigSystemData> config = fixBackend.anynodeConfigWorkingCopyService().getConfig().getValue0();
            PbOptional<AnynodePartitioningSystemData> partitioning = fixBackend.anynodeConfigService().getPartitioning();
            if (!config.isPresent()) {
                String message = "Getting anynode configuration failed.";

                // Set error.
                RestResponseUtils.completeWithServerError(fixConnection, trs, this.getClass(), trsMethod, trsOperation, message);
                setRequestCompleted();
                return;
            }

            if (!partitioning.isPresent()) {
                String message = "Getting anynode partitioning failed.";

                // Set error.
                RestResponseUtils.completeWithServerError(fixConnection, trs, this.getClass(), trsMethod, trsOperation, message);
                setRequestCompleted();
                return;
            }

            // Send by new file download connection.
            PbAsserts.assertNull(intFileDownloadConnection, "intFileDownloadConnection");
            // The partitioning's builder is combined with the working-copy config, so the
            // downloaded file reflects unsaved working-copy changes.
            CsConfiguration csConfiguration = partitioning.get().getData().newBuilder()
                    .setConfig(config.get().getData())
                    .toCsConfiguration(partitioning.get().toCsConfigurationGenerationOptions());
            // The file name is derived from the same store that is encoded, so the runtime info in
            // the name matches the file contents.
            PbStore store = csConfiguration.store(false, true, true,
                    CsObjectRecordNameSet.getEmptyInstance(), CsConfigurationVariant.ANYNODE);
            PbBuffer buffer = store.encodeToImmutableBuffer(PbStore.EncodingType.TEXTUAL_ENCODING);
            // Build result data to be saved on an output file.
            String fileName = buildFileName(ConfigStatusConfiguration.restore(store));

            trs.append(this.getClass(), trsMethod, "Sending anynode configuration...");
            // Start download.
            intFileDownloadConnection = FileDownloadConnection.newInstance(fixConnection, trs.childAnchorFactory());
            intFileDownloadConnection.setFileName(fileName);
            // The size is taken from the already-encoded buffer, so the announced size equals the
            // number of bytes sent.
            intFileDownloadConnection.setFileSize(PbLongUnsigned.fromLong(buffer.size()));
            // Wait for download result.
            intDownloadResult = intFileDownloadConnection.send(buffer);
            // The end signal wakes the task, and processImpl then takes the branch for a running
            // download.
            intDownloadResult.addEndSignalable(extTask.asSignalable());
        }

        @Override
        protected boolean releaseImpl() {
            // Release context.
            References.cleanup(trs);
            References.cleanup(fixConnection);
            References.cleanup(fixBackend);
            // The connection is null if the coroutine ended before a download started, hence the
            // nullable cleanup.
            References.cleanupNullable(intFileDownloadConnection);

            // Release base class.
            return super.releaseImpl();
        }

        /**
         * Ends the coroutine with an exception that marks the request as already answered. It
         * does not set a value result.
         */
        private void setRequestCompleted() {
            // Complete with a REST request completed exception.
            setException(RestRequestCompletedException.newInstance());
        }

        // Result format: "cs_<computername>_<product>-<version>_<yyyyMMddHHmmss>.xzconfig"
        // Parts that are not available are left out.
        private String buildFileName(ConfigStatusConfiguration config) {
            PbArguments.checkNotNull(config, "config");
            // Check if a custom file name is present.
            if (extFileName.isPresent() && !extFileName.get().isEmpty()) {
                trs.append(this.getClass(), "buildFileName", "Found custom config filename: " + extFileName.get());
                return extFileName.get().concat(".xzconfig");
            } else {
                StringBuilder filenameBuilder = new StringBuilder("cs");

                // check if computer name or other data is available
                if (config.getInfo().isPresent()) {
                    PbRuntimeInfo pbRuntimeInfo = config.getInfo().get();

                    if (pbRuntimeInfo.getComputerName().isPresent()) {
                        filenameBuilder.append("_");
                        filenameBuilder.append(pbRuntimeInfo.getComputerName().get());
                    }

                    // Product and version are joined with "-" only when both are present.
                    // Otherwise each present one gets its own "_" separator.
                    if (pbRuntimeInfo.getProduct().isPresent() && pbRuntimeInfo.getVersion().isPresent()) {
                        filenameBuilder.append("_");
                        filenameBuilder.append(pbRuntimeInfo.getProduct().get());
                        filenameBuilder.append("-");
                        // Dots in the version become dashes, so the only dot left in the name is
                        // the one before the extension. For example, "1.2.3" becomes "1-2-3".
                        filenameBuilder.append(pbRuntimeInfo.getVersion().get().replace('.', '-'));
                    } else {
                        if (pbRuntimeInfo.getProduct().isPresent()) {
                            filenameBuilder.append("_");
                            filenameBuilder.append(pbRuntimeInfo.getProduct().get());
                        }

                        if (pbRuntimeInfo.getVersion().isPresent()) {
                            filenameBuilder.append("_");
                            filenameBuilder.append(pbRuntimeInfo.getVersion().get().replace('.', '-'));
                        }
                    }
                }

                // The time comes from the moment the name is built, not from the configuration.
                DateTime dateTime = DateTime.newInstanceNow();

                filenameBuilder.append("_");
                filenameBuilder.append(dateTime.getYear());

                // Each field is padded to two digits, so every part except the year has a fixed
                // width. For example, month 3 gives "03", and 14:05:09 gives "140509".
                int temp = dateTime.getMonth();
                filenameBuilder.append(temp < 10 ? "0" + temp : temp);

                temp = dateTime.getDay();
                filenameBuilder.append(temp < 10 ? "0" + temp : temp);

                temp = dateTime.getHour();
                filenameBuilder.append(temp < 10 ? "0" + temp : temp);

                temp = dateTime.getMinute();
                filenameBuilder.append(temp < 10 ? "0" + temp : temp);

                temp = dateTime.getSecond();
                filenameBuilder.append(temp < 10 ? "0" + temp : temp);

                filenameBuilder.append(".xzconfig");

                return filenameBuilder.toString();
            }
        }
    }

    /**
     * Sends a ready buffer as a file download. Caller state such as buffer and trs is not
     * retained. Only the connection is retained.
     */
    public static final class DownloadFileCoroutine extends Coroutine<PbVoid> {
        public static final DownloadFileCoroutine newInstance(WebServerConnection connection, PbBuffer buffer,
                                                              PbOptional<String> filename, Task task, TraceStream trs, String trsOperation, ByRef<Boolean> halt) {
            return new DownloadFileCoroutine(connection, buffer, filename, task, trs, trsOperation, halt);
        }

        // fixed context
        private final WebServerConnection fixConnection;

        // external context
        private final TraceStream extTrs;
        private final String extTrsOperation;
        private final ByRef<Boolean> extHalt;
        private final PbBuffer extBuffer;
        private final PbOptional<String> extFilename;
        private Task extTask;

        // internal context
        private FileDownloadConnection intFileDownloadConnection;
        private PbFutureResult<PbOptional<Void>, FileDownloadConnectionException> intSendFuture;

        private DownloadFileCoroutine(WebServerConnection connection, PbBuffer buffer, PbOptional<String> filename, Task task, TraceStream trs, String trsOperation, ByRef<Boolean> halt) {
            // arguments check
            PbArguments.checkNotNull(connection, "connection");
            PbArguments.checkNotNull(buffer, "buffer");
            PbArguments.checkNotNull(filename, "filename");
            PbArguments.checkNotNull(task, "task");
            PbArguments.checkNotNull(trs, "trs");
            PbArguments.checkNotNull(trsOperation, "trsOperation");
            PbArguments.checkNotNull(halt, "halt");

            // fixed context
            fixConnection = References.retain(connection);

            // external context
            extTrs = trs;
            extTrsOperation = trsOperation;
            extHalt = halt;
            extFilename = filename;
            extTask = task;
            extBuffer = buffer;
        }

        @Override
        protected void processImpl() {
            // Unlike the configuration coroutine, a halt is honoured in every state, including
            // after the send has ended.
            if (extHalt.get()) {
                setHaltException();
                return;
            }

            // Each resumption reuses the same connection and future, so the buffer is sent only
            // once.
            if (intFileDownloadConnection == null) {
                // Start the download
                intFileDownloadConnection = FileDownloadConnection.newInstance(fixConnection, extTrs.childAnchorFactory());
                // The optional file name is passed on as it is. The connection decides what
                // happens when it is absent.
                intFileDownloadConnection.setFileName(extFilename);
                intFileDownloadConnection.setFileSize(extBuffer.size());
            }

            if (intSendFuture == null) {
                intSendFuture = intFileDownloadConnection.send(extBuffer);
            }

            if (!intSendFuture.isEnd()) {
                // Re-registers the task's signalable on every resumption while the send is still
                // running.
                intSendFuture.addEndSignalable(extTask.asSignalable());
                return;
            }

            try {
                intSendFuture.get();
            } catch (FileDownloadConnectionException e) {
                // extTrsOperation is also passed as the trace method name. Failures are reported
                // as 500, not as client errors.
                RestResponseUtils.completeWithServerError(fixConnection, extTrs, this.getClass(), extTrsOperation, extTrsOperation, PbException.newInstance(e));
                // The response has already been written, so the coroutine ends with
                // RestRequestCompletedException, which carries the cause.
                setException(RestRequestCompletedException.newInstance(e));
                return;
            }

            RestTraceUtils.completeOperationWithSuccess(extTrs, this.getClass(), "processImpl", extTrsOperation);
            setResult(PbVoid.getInstance());
        }

        @Override
        protected boolean releaseImpl() {
            // release fixed context
            References.cleanup(fixConnection);
            // release internal context
            References.cleanupNullable(intFileDownloadConnection);
            // base class releaser
            return super.releaseImpl();
        }
    }
}
