/*
 * Sends one anynodeMonitorQueryActiveCalls call carrying a filter over an IPC client session when
 * an instance is built, and exposes the reply as a future result. The constructor encodes the
 * filter's store(false) form and passes that buffer and the optional timeout to session.send. It
 * wraps the returned future so that a reply buffer is decoded into one store and restored as
 * active-call response data, while failures are passed on unchanged. Filter, timeout and future
 * are fixed at construction; store and toString report them and do not send again.
 */
package de.galberex.xzwo_system.ipc_modules.anm_monitor;

import de.galberex.xzwo.anm_monitor.active_calls.AnmMonitorQueryActiveCallsFilter;
import de.galberex.xzwo.anm_monitor.active_calls.AnmMonitorQueryActiveCallsResponseData;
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
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

public final class AnmMonitorQueryActiveCallsRequest {
    /**
     * Constructing the instance sends the query, so each newInstance call produces one request;
     * null session, filter or timeout is rejected before sending.
     */
    public static AnmMonitorQueryActiveCallsRequest newInstance(IpcClientSession session,
                                                                AnmMonitorQueryActiveCallsFilter requestData,
                                                                PbOptional<PbDuration> timeout) {
        return new AnmMonitorQueryActiveCallsRequest(session, requestData, timeout);
    }

    public static AnmMonitorQueryActiveCallsRequest newInstance(IpcClientSession session,
                                                                AnmMonitorQueryActiveCallsFilter requestData) {
        // An empty timeout is handed on to session.send, leaving any limit to the session.
        return newInstance(session, requestData, PbOptional.<PbDuration>empty());
    }

    /**
     * Checks that the peer's function table includes this function before a request is built; a
     * null table is rejected.
     */
    public static boolean supported(IpcFunctionTable table) {
        PbArguments.checkNotNull(table, "table");
        return table.contains(FUNCTION);
    }

    public static final IpcFunction FUNCTION = IpcFunction.newInstance(
            "anynodeMonitorQueryActiveCalls"
    );

    private final AnmMonitorQueryActiveCallsFilter requestData;
    private final PbOptional<PbDuration> timeout;
    private final PbFutureResult<AnmMonitorQueryActiveCallsResponseData, PbException> result;

    private AnmMonitorQueryActiveCallsRequest(IpcClientSession session, AnmMonitorQueryActiveCallsFilter requestData, PbOptional<PbDuration> timeout) {

        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(requestData, "requestData");
        PbArguments.checkNotNull(timeout, "timeout");

        this.requestData = requestData;
        this.timeout = timeout;

        // The filter is encoded once, at construction, with the same store(false) form that the
        // diagnostic store uses, so the snapshot shows the filter in the form it was sent.
        final PbEncoder encoder = PbEncoder.newInstance();
        encoder.encodeStore(requestData.store(false));
        this.result = PbTransformedFutureResult.<PbBuffer, AnmMonitorQueryActiveCallsResponseData, PbException, PbException>newInstance(
                session.send(
                        FUNCTION,
                        encoder.toBuffer(),
                        timeout
                ),
                new PbTransformedFutureResult.Transformation<PbBuffer, AnmMonitorQueryActiveCallsResponseData, PbException, PbException>() {
                    // Runs on the reply buffer, which must contain exactly one store because
                    // ensureEof rejects trailing bytes. A parsing failure is converted to
                    // PbException, so callers handle decode errors and transport errors through
                    // the same exception type.
                    public AnmMonitorQueryActiveCallsResponseData transform(PbBuffer data) throws PbException {
                        final PbDecoder decoder = PbDecoder.newInstance(data);
                        final PbStore resultStore;
                        try {
                            resultStore = decoder.decodeStore();
                            decoder.ensureEof();
                        }
                        catch (final PbParsingException e) {
                            throw PbException.newInstance(e);
                        }
                        return AnmMonitorQueryActiveCallsResponseData.restore(resultStore);
                    }

                    // Errors from the send are returned as is.
                    public PbException transform(PbException exception) {
                        return exception;
                    }
                }
        );
    }

    public AnmMonitorQueryActiveCallsFilter getRequestData() {
        return requestData;
    }

    public PbOptional<PbDuration> getTimeout() {
        return timeout;
    }

    public PbFutureResult<AnmMonitorQueryActiveCallsResponseData, PbException> getResult() {
        return result;
    }

    /**
     * Diagnostic snapshot: the filter is stored with the same store(false) call used for encoding,
     * the timeout's int value appears only when present, and "result" shows the future's state at
     * call time.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setStore("requestData", requestData.store(false));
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
