/*
 * Sends one anynodeMonitorQueryMessageHistory call over an IPC client session as soon as an
 * instance is built, and exposes the reply as a future. The constructor encodes the request data
 * as a store, sends it with the timeout, and wraps the reply in a transformation that decodes a
 * store followed by a buffer into response data. Errors pass through unchanged. store() and
 * toString() take a snapshot of the request, the timeout and the current result state.
 */
package de.galberex.xzwo_system.ipc_modules.anm_monitor;

import de.galberex.ipc.IpcClientSession;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbEncoder;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbInsufficientRemainingDataException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.xzwo.anm_monitor.message_history.AnynodeMonitorQueryMessageHistoryRequestData;
import de.galberex.xzwo.anm_monitor.message_history.AnynodeMonitorQueryMessageHistoryResponseData;

public final class AnmMonitorQueryMessageHistoryRequest
{
    public static AnmMonitorQueryMessageHistoryRequest newInstance(IpcClientSession session, AnynodeMonitorQueryMessageHistoryRequestData requestData, PbOptional<PbDuration> timeout)
    {
        return new AnmMonitorQueryMessageHistoryRequest(session, requestData, timeout);
    }
    public static AnmMonitorQueryMessageHistoryRequest newInstance(IpcClientSession session, AnynodeMonitorQueryMessageHistoryRequestData requestData)
    {
        // Delegates with a fixed default timeout built from PbDuration.valueOf(60000).
        return newInstance(session, requestData, PbOptional.of(PbDuration.valueOf(60000)));
    }
    public static boolean supported(IpcFunctionTable table)
    {
        PbArguments.checkNotNull(table, "table");
        // Callers can check this against the peer's function table before building an instance,
        // because building one sends the call at once.
        return table.contains(FUNCTION);
    }

    public static final IpcFunction FUNCTION = IpcFunction.newInstance("anynodeMonitorQueryMessageHistory");

    private final AnynodeMonitorQueryMessageHistoryRequestData requestData;
    private final PbOptional<PbDuration> timeout;
    private final PbFutureResult<AnynodeMonitorQueryMessageHistoryResponseData, PbException> result;

    private AnmMonitorQueryMessageHistoryRequest(IpcClientSession session, AnynodeMonitorQueryMessageHistoryRequestData requestData, PbOptional<PbDuration> timeout)
    {
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(requestData, "requestData");
        PbArguments.checkNotNull(timeout, "timeout");
        this.requestData = requestData;
        this.timeout = timeout;
        PbEncoder encoder = PbEncoder.newInstance();
        // The request goes out as a single store, while the reply below is read as a store plus a
        // trailing buffer.
        encoder.encodeStore(requestData.store(false));
        // Sending happens here, so each instance sends exactly once and its result is already
        // pending when newInstance returns.
        this.result = PbTransformedFutureResult.newInstance(session.send(FUNCTION, encoder.toBuffer(), timeout), new PbTransformedFutureResult.Transformation<PbBuffer, AnynodeMonitorQueryMessageHistoryResponseData, PbException, PbException>() {
            @Override
            public AnynodeMonitorQueryMessageHistoryResponseData transform(PbBuffer data) throws PbException
            {
                PbDecoder decoder = PbDecoder.newInstance(data);
                try {
                    PbStore resultStore = decoder.decodeStore();
                    // The store and the buffer must be decoded in this order, because both come
                    // from the same sequential decoder.
                    AnynodeMonitorQueryMessageHistoryResponseData resultData = AnynodeMonitorQueryMessageHistoryResponseData.restore(resultStore, decoder.decodeBuffer());
                    // Rejects replies that have bytes left after the expected store and buffer.
                    decoder.ensureEof();
                    return resultData;
                } catch (PbInsufficientRemainingDataException irde) {
                    // A response without enough data yields the default response.
                    return AnynodeMonitorQueryMessageHistoryResponseData.getDefaultInstance();
                } catch (PbParsingException e) {
                    // Wraps parsing errors so the future fails with its declared PbException type.
                    throw PbException.newInstance(e);
                }
            }
            @Override
            public PbException transform(PbException exception)
            {
                // Session errors reach the caller unchanged.
                return exception;
            }
        });
    }

    public AnynodeMonitorQueryMessageHistoryRequestData getRequestData()
    {
        return requestData;
    }

    public PbOptional<PbDuration> getTimeout()
    {
        return timeout;
    }

    public PbFutureResult<AnynodeMonitorQueryMessageHistoryResponseData, PbException> getResult()
    {
        return result;
    }

    public PbStore store()
    {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setStore("requestData", requestData.store(false));
        if (timeout.isPresent()) {
            // The key is written only when a timeout is present, so a store without "timeout"
            // means the call had none.
            storeBuilder.setValueInt("timeout", timeout.get().intValue());
        }
        // Records the future's state at the time of the call, so output taken before and after
        // completion differs.
        storeBuilder.setStore("result", result.store());
        return storeBuilder.build();
    }

    @Override
    public String toString()
    {
        return store().toString();
    }
}
