/*
 * Serves a request for message history from the monitor backend. invoke checks monitor-read
 * permission, resolves the backend for the request, and turns the filter, result format and time
 * format parameters into query request data. It then hands the backend's asynchronous query to the
 * backend's request handle service, together with an AwaitResultFunc. When the query completes,
 * handleResult converts the result, picks a file name and content mapping from the result format,
 * and answers with the content as a stream; handleError and failures along the way answer with an
 * error instead. References taken in invoke are released by nested finally blocks, in reverse
 * order of acquisition.
 */
package de.galberex.anfe_ipcxs.functions.message_history;

import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anfe_ipcx.AwaitAndRespondFutureResultFunc;
import de.galberex.anfe.monitor.message_history.MessageHistoryDetailsContent;
import de.galberex.anfe.monitor.message_history.QueryMessageHistoryResponseData;
import de.galberex.anfe.rest.message_history.MessageHistoryMessageFormat;
import de.galberex.anfe.rest.message_history.MessageHistoryTimeFormat;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxBufferReceiveStream;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.ipcx_rest.IpcxRestHttpResponseContentMapping;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreEncode;
import de.galberex.pb.PbStoreEncoding;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.anm_monitor.message_history.AnmMonitorMessageHistoryResultFormat;
import de.galberex.xzwo.anm_monitor.message_history.AnmMonitorMessageHistoryTimeFormat;
import de.galberex.xzwo.anm_monitor.message_history.AnynodeMonitorQueryMessageHistoryRequestData;
import de.galberex.xzwo.anm_monitor.message_history.AnynodeMonitorQueryMessageHistoryResponseData;

public class AnfeIpcxsGetMessageHistoryFunc implements IpcxInvokeFunc<PbRcObject> {

    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        PbArguments.checkNotNull(request, "request");

        try {
            WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try {
                // Permission is checked before the backend is resolved, so a refused request never
                // reaches a backend query.
                webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.MONITOR_READ_PERMISSIONS);

                BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
                try {
                    PbOptional<String> filterSystemIdentifier = request.getParams().getValue("filterSystemIdentifier");
                    PbOptional<String> filterSessionIdentifier = request.getParams().getValue("filterSessionIdentifier");
                    // Both formats are parsed from the string values of their parameters; the same
                    // timeFormat parameter is read again below as an integer.
                    PbOptional<MessageHistoryMessageFormat> resultFormat = MessageHistoryMessageFormat.fromString((request.getParams().getValue("resultFormat")));
                    PbOptional<MessageHistoryTimeFormat> timeFormat = MessageHistoryTimeFormat.fromString((request.getParams().getValue("timeFormat")));
                    // A numeric time format is taken as UTC offset in seconds
                    PbOptional<Integer> utcOffset = request.getParams().getValueInt("timeFormat");

                    AnynodeMonitorQueryMessageHistoryRequestData.Builder queryRequestDataBuilder = AnynodeMonitorQueryMessageHistoryRequestData.Builder.newInstance();
                    // When the parameter gives no result format, the request data's default is
                    // used, so the query always carries a format.
                    queryRequestDataBuilder
                            .setFilterSystemIdentifier(filterSystemIdentifier)
                            .setFilterSessionIdentifier(filterSessionIdentifier)
                            .setResultFormat(
                                    resultFormat.isPresent() ? resultFormat.get().toAnmMonitorMessageHistoryResultFormat() :
                                            AnynodeMonitorQueryMessageHistoryRequestData.getResultFormatDefault())
                            .build();
                    // A named time format takes precedence and is mapped to its monitor-side
                    // counterpart, or to UTC when it has none. Only without a named format is the
                    // integer reading of timeFormat sent as an offset; with neither, no time
                    // setting is made.
                    if (timeFormat.isPresent()) {
                        queryRequestDataBuilder.setTimeFormat(timeFormat.get().toAnmMonitorMessageHistoryResultFormat()
                                .orElse(AnmMonitorMessageHistoryTimeFormat.UTC));
                    } else if (utcOffset.isPresent()) {
                        queryRequestDataBuilder.setUtcOffsetSeconds(utcOffset.get());
                    }

                    AnynodeMonitorQueryMessageHistoryRequestData queryRequestData = queryRequestDataBuilder.build();

                    // The result format is read back from the built request data with the same
                    // default, so the response is converted and named by the format set on the
                    // query.
                    AwaitResultFunc awaitResultFunc = new AwaitResultFunc(request,
                            backendEntry.backend().anynodemonBackend().queryMessageHistory(queryRequestData),
                            queryRequestData.getResultFormat().orDefault(AnynodeMonitorQueryMessageHistoryRequestData.getResultFormatDefault()), filterSessionIdentifier);
                    try {
                        // The await function is handed to the service, and the local reference is
                        // released afterwards whether or not the call throws.
                        backendEntry.backend().backendIpcxRequestHandleService().handleAwaitFutureResult(request, awaitResultFunc);
                    } finally {
                        References.cleanup(awaitResultFunc);
                    }
                } finally {
                    References.cleanup(backendEntry);
                }
            } finally {
                References.cleanup(webBackend);
            }
        } catch (PbException e) {
            request.setResponseError(e);
        }
    }

    /**
     * Carries the result format and session filter from invoke to the point where the asynchronous
     * query result arrives.
     */
    private class AwaitResultFunc extends AwaitAndRespondFutureResultFunc<AnynodeMonitorQueryMessageHistoryResponseData> {
        private final AnmMonitorMessageHistoryResultFormat resultFormat;
        private final PbOptional<String> filterSessionIdentifier;

        public AwaitResultFunc(IpcxRequest request, PbFutureResult<AnynodeMonitorQueryMessageHistoryResponseData, ? extends PbException> futureResult,
                AnmMonitorMessageHistoryResultFormat resultFormat, PbOptional<String> filterSessionIdentifier) {
            super(request, futureResult);
            this.resultFormat = resultFormat;
            this.filterSessionIdentifier = filterSessionIdentifier;
        }

        @Override
        public void handleResult(IpcxRequest request, AnynodeMonitorQueryMessageHistoryResponseData result) {
            PbArguments.checkNotNull(request, "request");
            PbArguments.checkNotNull(result, "result");

            QueryMessageHistoryResponseData queryResult;
            try {
                // Conversion needs the result format to interpret the raw response; if it fails,
                // the request is answered with an error and handling stops.
                queryResult = QueryMessageHistoryResponseData.fromXzwo(resultFormat, result);
            } catch (PbException e) {
                request.setResponseError(e);
                return;
            }
            // The session filter only supplies names: it prefixes the file name and fills the
            // error text. For example, session abc with PCAP gives abc_capture.pcap.
            String sessionIdentifier = filterSessionIdentifier.orElse("");
            // A result without messages is answered as a bad request rather than as an empty
            // response.
            if (!queryResult.getMessages().isPresent()) {
                request.setResponseError(IpcxBadRequestException.newInstanceFmt("Message history for %s unavailable.", sessionIdentifier));
                return;
            }
            // PCAP, HTML and the text formats send the messages' byte content unchanged; absent
            // content counts as an empty buffer.
            PbBuffer responseBuffer = queryResult.getMessages().get().getByteContent().orElse(PbBuffer.getEmptyInstance());
            String filename;
            PbStore.Builder paramsBuilder = PbStore.Builder.newInstance();
            // Each format picks a file extension and the content mapping the REST layer uses to
            // present it. TEXT_FLOW and TEXT_MESSAGES share text output, and any other enum value
            // raises UnimplementedEnumError.
            switch (resultFormat) {
            case PCAP:
                filename = sessionIdentifier + "_capture.pcap";
                paramsBuilder.setValue("contentMapping", IpcxRestHttpResponseContentMapping.MAP_TO_BINARY_FILE_DOWNLOAD.toString());

                break;
            case HTML:
                filename = sessionIdentifier + "_capture.html";
                paramsBuilder.setValue("contentMapping", IpcxRestHttpResponseContentMapping.MAP_TO_HTML.toString());
                break;
            case DETAILS:
                // DETAILS replaces the byte content: the messages are cast to the details type,
                // and their store is encoded as headerless JSON.
                responseBuffer = PbStoreEncode.encodeHeaderless(((MessageHistoryDetailsContent) queryResult.getMessages().get()).getContent().store(), PbStoreEncoding.HEADERLESS_JSON);
                filename = sessionIdentifier + "_capture.json";
                paramsBuilder.setValue("contentMapping", IpcxRestHttpResponseContentMapping.MAP_TO_JSON.toString());
                break;
            case TEXT_FLOW:
            case TEXT_MESSAGES:
                filename = sessionIdentifier + "_capture.txt";
                paramsBuilder.setValue("contentMapping", IpcxRestHttpResponseContentMapping.MAP_TO_TEXT.toString());
                break;
            default:
                throw new UnimplementedEnumError(resultFormat);
            }

            // Empty content gets a plain success response with no file name, mapping parameters or
            // stream.
            if (responseBuffer.isEmpty()) {
                request.setResponse();
                return;
            }
            paramsBuilder.setValue("filename", filename);

            // The stream wraps the buffer and is released after setResponse, including when
            // setResponse throws.
            IpcxBufferReceiveStream responseStream = IpcxBufferReceiveStream.newInstance(responseBuffer);
            try {
                request.setResponse(paramsBuilder.build(), responseStream);
            } finally {
                References.cleanup(responseStream);
            }
        }

        /**
         * Forwards a failure of the asynchronous query unchanged as the error response.
         */
        public void handleError(IpcxRequest request, PbException exception) {
            request.setResponseError(exception);
        }

    }

}
