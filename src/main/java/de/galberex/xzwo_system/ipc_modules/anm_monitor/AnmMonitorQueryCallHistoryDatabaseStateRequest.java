/*
 * Sends the call-history database-state query over IPC with no payload and turns the raw reply
 * into a decoded response object delivered through a future. Construction and sending happen
 * together: the private constructor checks its arguments, sends FUNCTION with an empty buffer and
 * the optional timeout, and attaches a decoding transformation to the returned future. The static
 * supported check lets callers confirm that the peer's function table lists this function before
 * they create a request.
 */
package de.galberex.xzwo_system.ipc_modules.anm_monitor;

import de.galberex.anynodemon.ipc.AnynodeMonitorQueryDatabaseStateResponseData;
import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

public final class AnmMonitorQueryCallHistoryDatabaseStateRequest {

    private AnmMonitorQueryCallHistoryDatabaseStateRequest(IpcClientSession session, PbOptional<PbDuration> timeout) {
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(timeout, "timeout");

        this.timeout = timeout;
        // The session's future carries raw bytes. The transformation below is what gives getResult
        // its typed response data and error type.
        this.result = PbTransformedFutureResult.newInstance(
            session.send(FUNCTION, PbBuffer.getEmptyInstance(), timeout),
            new PbTransformedFutureResult.Transformation<PbBuffer, AnynodeMonitorQueryDatabaseStateResponseData, PbException, PbException>() {

                @Override
                public AnynodeMonitorQueryDatabaseStateResponseData transform(PbBuffer data) throws PbException {
                    PbDecoder decoder = PbDecoder.newInstance(data);
                    PbStore resultStore;
                    try {
                        resultStore = decoder.decodeStore();
                        // The reply must consist of exactly one encoded store. Trailing bytes
                        // raise a parsing error here rather than being ignored.
                        decoder.ensureEof();
                    }
                    catch (PbParsingException e) {
                        // Parsing failures become PbException so that decoding errors and
                        // transport errors reach the caller through the same error type.
                        throw PbException.newInstance(e);
                    }
                    return AnynodeMonitorQueryDatabaseStateResponseData.restore(resultStore);
                }

                @Override
                public PbException transform(PbException exception) {
                    // Errors from the session are returned as they are, with no extra wrapping.
                    return exception;
                }
            });
    }

    public static AnmMonitorQueryCallHistoryDatabaseStateRequest newInstance(IpcClientSession session, PbOptional<PbDuration> timeout) {
        return new AnmMonitorQueryCallHistoryDatabaseStateRequest(session, timeout);
    }

    public static AnmMonitorQueryCallHistoryDatabaseStateRequest newInstance(IpcClientSession session) {
        // An empty optional is passed on to the session, so no timeout is given for this call.
        return newInstance(session, PbOptional.<PbDuration> empty());
    }

    public static boolean supported(IpcFunctionTable table) {
        PbArguments.checkNotNull(table, "table");
        return table.contains(FUNCTION);
    }

    public static final IpcFunction FUNCTION = IpcFunction.newInstance("anynodeMonitorQueryCallHistoryDatabaseState");

    private final PbOptional<PbDuration> timeout;
    private final PbFutureResult<AnynodeMonitorQueryDatabaseStateResponseData, PbException> result;

    public PbOptional<PbDuration> getTimeout() {
        return timeout;
    }

    public PbFutureResult<AnynodeMonitorQueryDatabaseStateResponseData, PbException> getResult() {
        return result;
    }

    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The timeout is written as an int only when present. Otherwise the store has only the
        // result entry.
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
