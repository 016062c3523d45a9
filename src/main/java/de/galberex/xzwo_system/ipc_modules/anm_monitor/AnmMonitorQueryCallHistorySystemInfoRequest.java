/*
 * Sends the call-history system-info query over IPC with caller-supplied request data and delivers
 * the decoded reply through a future. The constructor first keeps the request data and timeout. It
 * then encodes requestData.store() into a buffer and sends it under FUNCTION with the optional
 * timeout. The returned raw future is wrapped so that success yields response data restored from
 * exactly one decoded store, and failure yields the session's PbException as is. supported lets
 * callers check the peer's function table before building a request.
 */
package de.galberex.xzwo_system.ipc_modules.anm_monitor;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbEncoder;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorQueryCallHistorySystemInfoRequestData;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorQueryCallHistorySystemInfoResponseData;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

public final class AnmMonitorQueryCallHistorySystemInfoRequest {

    private AnmMonitorQueryCallHistorySystemInfoRequest(IpcClientSession session,
        AnmMonitorQueryCallHistorySystemInfoRequestData requestData, PbOptional<PbDuration> timeout) {
        PbArguments.checkNotNull(session, "session");
        // A missing timeout must be passed as an empty optional, since null is refused here.
        PbArguments.checkNotNull(timeout, "timeout");

        this.requestData = requestData;
        this.timeout = timeout;

        // The payload is one encoded store built from the request data at this moment. Later
        // changes to the data object do not affect what was sent.
        PbEncoder encoder = PbEncoder.newInstance();
        encoder.encodeStore(requestData.store());

        // The send happens during construction, so the result future is live as soon as the
        // instance exists.
        this.result = PbTransformedFutureResult.newInstance(
            session.send(FUNCTION, encoder.toBuffer(), timeout),
            new PbTransformedFutureResult.Transformation<PbBuffer, AnmMonitorQueryCallHistorySystemInfoResponseData, PbException, PbException>() {

                @Override
                public AnmMonitorQueryCallHistorySystemInfoResponseData transform(PbBuffer data) throws PbException {
                    PbDecoder decoder = PbDecoder.newInstance(data);
                    PbStore resultStore;
                    try {
                        resultStore = decoder.decodeStore();
                        // The reply is accepted only if nothing follows the store. Extra bytes
                        // cause a parsing error.
                        decoder.ensureEof();
                    }
                    catch (PbParsingException e) {
                        // The parsing error is converted so the result future reports every
                        // failure as a PbException.
                        throw PbException.newInstance(e);
                    }
                    return AnmMonitorQueryCallHistorySystemInfoResponseData.restore(resultStore);
                }

                @Override
                public PbException transform(PbException exception) {
                    // Errors from the send are forwarded unchanged.
                    return exception;
                }
            });
    }

    public static AnmMonitorQueryCallHistorySystemInfoRequest newInstance(IpcClientSession session,
        AnmMonitorQueryCallHistorySystemInfoRequestData requestData, PbOptional<PbDuration> timeout) {
        return new AnmMonitorQueryCallHistorySystemInfoRequest(session, requestData, timeout);
    }

    public static AnmMonitorQueryCallHistorySystemInfoRequest newInstance(IpcClientSession session,
        AnmMonitorQueryCallHistorySystemInfoRequestData requestData) {
        // Delegates with an empty timeout, so the session gets no time limit for this call.
        return newInstance(session, requestData, PbOptional.<PbDuration> empty());
    }

    public static boolean supported(IpcFunctionTable table) {
        PbArguments.checkNotNull(table, "table");
        return table.contains(FUNCTION);
    }

    public static final IpcFunction FUNCTION = IpcFunction.newInstance("anynodeMonitorQueryCallHistorySystemInfo");

    private final AnmMonitorQueryCallHistorySystemInfoRequestData requestData;
    private final PbOptional<PbDuration> timeout;
    private final PbFutureResult<AnmMonitorQueryCallHistorySystemInfoResponseData, PbException> result;

    public AnmMonitorQueryCallHistorySystemInfoRequestData getRequestData() {
        return requestData;
    }

    public PbOptional<PbDuration> getTimeout() {
        return timeout;
    }

    public PbFutureResult<AnmMonitorQueryCallHistorySystemInfoResponseData, PbException> getResult() {
        return result;
    }

    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The store lists requestData, then the timeout when present, then the result state. For
        // example, a request built without a timeout gives two entries.
        storeBuilder.setStore("requestData", requestData.store());
        if (timeout.isPresent()) {
            storeBuilder.setValueInt("timeout", timeout.get().intValue());
        }
        storeBuilder.setStore("result", result.store());
        return storeBuilder.build();
    }

    public String toString() {
        return store().toString();
    }
}
