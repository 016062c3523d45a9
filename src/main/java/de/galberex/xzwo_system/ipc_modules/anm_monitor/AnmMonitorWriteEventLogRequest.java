/*
 * Sends one remote call that writes an event-log entry and yields the response data it returns.
 * The constructor checks its arguments, encodes the request data's store and sends it under
 * FUNCTION. It then wraps the session's future so each reply buffer is decoded as exactly one
 * store and restored into response data. Construction therefore is the send, getResult is the
 * handle to wait on, and store or toString report the request data, the optional timeout and the
 * future as one store.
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
import de.galberex.xzwo.anm_monitor.eventlog.AnynodeMonitorWriteEventLogRequestData;
import de.galberex.xzwo.anm_monitor.eventlog.AnynodeMonitorWriteEventLogResponseData;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

public final class AnmMonitorWriteEventLogRequest {
    /**
     * Forwards to the private constructor, where the checks and the send happen.
     */
    public static AnmMonitorWriteEventLogRequest newInstance(
            final IpcClientSession session,
            final AnynodeMonitorWriteEventLogRequestData requestData,
            final PbOptional<PbDuration> timeout) {
        return new AnmMonitorWriteEventLogRequest(
                session,
                requestData,
                timeout);
    }

    /**
     * Supplies an empty timeout, so the snapshot then has no timeout entry.
     */
    public static AnmMonitorWriteEventLogRequest newInstance(
            final IpcClientSession session,
            final AnynodeMonitorWriteEventLogRequestData requestData) {
        return newInstance(
                session,
                requestData,
                PbOptional.empty());
    }

    /**
     * Lets a caller check that the peer lists FUNCTION, since construction sends regardless.
     */
    public static boolean supported(
            final IpcFunctionTable table) {
        PbArguments.checkNotNull(
                table,
                "table");
        return table.contains(FUNCTION);
    }

    /**
     * Used both to send and to test support, so both agree on one function name.
     */
    public static final IpcFunction FUNCTION
            = IpcFunction.newInstance("anynodeMonitorWriteEventlog");

    private final AnynodeMonitorWriteEventLogRequestData requestData;

    private final PbOptional<PbDuration> timeout;

    private final PbFutureResult<AnynodeMonitorWriteEventLogResponseData, PbException> result;

    private AnmMonitorWriteEventLogRequest(
            final IpcClientSession session,
            final AnynodeMonitorWriteEventLogRequestData requestData,
            final PbOptional<PbDuration> timeout) {
        // Null arguments are refused here, before any encoding or send.
        PbArguments.checkNotNull(
                session,
                "session");
        PbArguments.checkNotNull(
                requestData,
                "requestData");
        PbArguments.checkNotNull(
                timeout,
                "timeout");

        this.requestData = requestData;
        this.timeout = timeout;

        {
            // The body is a single encoded store from requestData.store(), mirroring the one-store
            // shape the reply decoder demands.
            final PbEncoder encoder = PbEncoder.newInstance();
            encoder.encodeStore(requestData.store());
            result = PbTransformedFutureResult.newInstance(
                session.send(
                    FUNCTION,
                    encoder.toBuffer(),
                    timeout),
                new PbTransformedFutureResult.Transformation<PbBuffer, AnynodeMonitorWriteEventLogResponseData, PbException, PbException>() {
                    // Decodes exactly one store, then requires the buffer to be used up before
                    // restoring the response data from it.
                    @Override
                    public AnynodeMonitorWriteEventLogResponseData transform(
                            final PbBuffer data)
                            throws PbException {
                        final PbDecoder decoder = PbDecoder.newInstance(data);
                        PbStore resultStore;
                        try {
                            resultStore = decoder.decodeStore();
                            decoder.ensureEof();
                        } catch (PbParsingException e) {
                            // A parse error from decodeStore or ensureEof becomes PbException, the
                            // transform's one checked type. A reply with bytes after its store
                            // lands here.
                            throw PbException.newInstance(e);
                        }
                        return AnynodeMonitorWriteEventLogResponseData.restore(resultStore);
                    }

                    // Leaves send errors as they are.
                    @Override
                    public PbException transform(
                            final PbException exception) {
                        return exception;
                    }
                });
        }
    }

    public AnynodeMonitorWriteEventLogRequestData getRequestData() {
        return requestData;
    }

    public PbOptional<PbDuration> getTimeout() {
        return timeout;
    }

    public PbFutureResult<AnynodeMonitorWriteEventLogResponseData, PbException> getResult() {
        return result;
    }

    /**
     * Nests requestData and the future's result store, and adds an int timeout entry only when one
     * was given. So the two-argument newInstance gives a store with two entries.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setStore(
            "requestData",
            requestData.store());
        if (timeout.isPresent()) {
            storeBuilder.setValueInt(
                "timeout",
                timeout.get().intValue());
        }
        storeBuilder.setStore(
            "result",
            result.store());
        return storeBuilder.build();
    }

    @Override
    public String toString() {
        return store().toString();
    }
}
