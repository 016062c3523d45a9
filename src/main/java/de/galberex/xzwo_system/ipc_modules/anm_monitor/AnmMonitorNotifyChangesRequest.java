/*
 * Sends one anynodeMonitorNotifyChanges call over an IPC client session when an instance is built,
 * and exposes the reply as a future result. The constructor serialises the request data's store
 * with a fresh encoder and passes the buffer and the optional timeout to session.send. It wraps
 * the returned future so that a reply buffer is decoded into one store and restored as response
 * data, while failures pass through as they are. Request data, timeout and future stay fixed after
 * construction, and store and toString report them without sending again.
 */
package de.galberex.xzwo_system.ipc_modules.anm_monitor;

import de.galberex.anynodemon.ipc.AnynodeMonitorNotifyChangesRequestData;
import de.galberex.anynodemon.ipc.AnynodeMonitorNotifyChangesResponseData;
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

public final class AnmMonitorNotifyChangesRequest {
    /**
     * Constructing the instance is what sends the call, so every newInstance invocation produces
     * one request; null session, data or timeout is rejected first.
     */
    public static AnmMonitorNotifyChangesRequest newInstance(IpcClientSession session,
                                                             AnynodeMonitorNotifyChangesRequestData requestData,
                                                             PbOptional<PbDuration> timeout) {
        return new AnmMonitorNotifyChangesRequest(session, requestData, timeout);
    }

    public static AnmMonitorNotifyChangesRequest newInstance(IpcClientSession session,
                                                             AnynodeMonitorNotifyChangesRequestData requestData) {
        // An empty timeout is passed through to session.send rather than replaced by a default
        // here.
        return newInstance(session, requestData, PbOptional.<PbDuration>empty());
    }

    /**
     * Lets callers confirm that the peer's function table includes this function before sending; a
     * null table is rejected.
     */
    public static boolean supported(IpcFunctionTable table) {
        PbArguments.checkNotNull(table, "table");
        return table.contains(FUNCTION);
    }

    /**
     * Shared identifier used both by supported and by the send in the constructor.
     */
    public static final IpcFunction FUNCTION = IpcFunction.newInstance(
            "anynodeMonitorNotifyChanges"
    );

    private final AnynodeMonitorNotifyChangesRequestData requestData;
    private final PbOptional<PbDuration> timeout;
    private final PbFutureResult<AnynodeMonitorNotifyChangesResponseData, PbException> result;

    private AnmMonitorNotifyChangesRequest(IpcClientSession session, AnynodeMonitorNotifyChangesRequestData requestData, PbOptional<PbDuration> timeout) {

        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(requestData, "requestData");
        PbArguments.checkNotNull(timeout, "timeout");

        this.requestData = requestData;
        this.timeout = timeout;

        // The request data is encoded once, at construction, so later changes to that object do
        // not affect what was sent.
        final PbEncoder encoder = PbEncoder.newInstance();
        encoder.encodeStore(requestData.store());
        this.result = PbTransformedFutureResult.<PbBuffer, AnynodeMonitorNotifyChangesResponseData, PbException, PbException>newInstance(
                session.send(
                        FUNCTION,
                        encoder.toBuffer(),
                        timeout
                ),
                new PbTransformedFutureResult.Transformation<PbBuffer, AnynodeMonitorNotifyChangesResponseData, PbException, PbException>() {
                    // Applied to the reply buffer, which must contain exactly one store; ensureEof
                    // fails on trailing bytes. Either parsing failure is rethrown as a
                    // PbException, which keeps the future's failure type uniform with errors from
                    // the send itself.
                    public AnynodeMonitorNotifyChangesResponseData transform(PbBuffer data) throws PbException {
                        final PbDecoder decoder = PbDecoder.newInstance(data);
                        final PbStore resultStore;
                        try {
                            resultStore = decoder.decodeStore();
                            decoder.ensureEof();
                        }
                        catch (final PbParsingException e) {
                            throw PbException.newInstance(e);
                        }
                        return AnynodeMonitorNotifyChangesResponseData.restore(resultStore);
                    }

                    // Send errors are returned as they are, without wrapping.
                    public PbException transform(PbException exception) {
                        return exception;
                    }
                }
        );
    }

    public AnynodeMonitorNotifyChangesRequestData getRequestData() {
        return requestData;
    }

    public PbOptional<PbDuration> getTimeout() {
        return timeout;
    }

    public PbFutureResult<AnynodeMonitorNotifyChangesResponseData, PbException> getResult() {
        return result;
    }

    /**
     * Diagnostic snapshot with the request data, the timeout's int value only when present, and
     * the future's state at the moment of the call.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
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
