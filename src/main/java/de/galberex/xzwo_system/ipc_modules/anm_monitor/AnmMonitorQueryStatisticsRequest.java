/*
 * Sends the statistics query to the peer over an IPC client session as soon as an instance is
 * built, and exposes the reply as a future result. The constructor encodes the request data's
 * store into a buffer and hands it to session.send under FUNCTION with the optional timeout. It
 * wraps the returned future so that a reply buffer is decoded into statistics response data.
 * Callers may first ask supported whether a peer's function table offers FUNCTION, and store or
 * toString render the request data, timeout and current result state for inspection.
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
import de.galberex.xzwo.anm_monitor.statistics.AnmMonitorQueryStatisticsRequestData;
import de.galberex.xzwo.anm_monitor.statistics.AnmMonitorQueryStatisticsResponseData;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

public final class AnmMonitorQueryStatisticsRequest {

    public static AnmMonitorQueryStatisticsRequest newInstance(
            IpcClientSession session,
            AnmMonitorQueryStatisticsRequestData requestData,
            PbOptional<PbDuration> timeout) {
        return new AnmMonitorQueryStatisticsRequest(session, requestData, timeout);
    }
    
    /**
     * Same as the three-argument factory but with an empty timeout, so session.send receives no
     * timeout value.
     */
    public static AnmMonitorQueryStatisticsRequest newInstance(
            IpcClientSession session,
            AnmMonitorQueryStatisticsRequestData requestData) {
        return newInstance(session, requestData, PbOptional.empty());
    }

    /**
     * True only when the given function table lists FUNCTION; a null table is stopped by the
     * argument check before the lookup.
     */
    public static boolean supported(IpcFunctionTable table) {
        PbArguments.checkNotNull(table, "table");
        return table.contains(FUNCTION);
    }

    public static final IpcFunction FUNCTION = IpcFunction.newInstance("anynodeMonitorQueryStatistics");

    private final AnmMonitorQueryStatisticsRequestData requestData;
    private final PbOptional<PbDuration> timeout;
    /**
     * Created once in the constructor; getResult and store both read this same future.
     */
    private final PbFutureResult<AnmMonitorQueryStatisticsResponseData, PbException> result;

    private AnmMonitorQueryStatisticsRequest(
            IpcClientSession session,
            AnmMonitorQueryStatisticsRequestData requestData,
            PbOptional<PbDuration> timeout) {
        // The null checks run before anything is sent, so a bad argument never produces a call on
        // the session.
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(requestData, "requestData");
        PbArguments.checkNotNull(timeout, "timeout");
        this.requestData = requestData;
        this.timeout = timeout;
        // The request's store is serialized into a fresh encoder, and that encoder's buffer
        // becomes the call payload.
        final PbEncoder encoder = PbEncoder.newInstance();
        encoder.encodeStore(requestData.store());
        result = PbTransformedFutureResult.newInstance(
                session.send(
                        FUNCTION,
                        encoder.toBuffer(),
                        timeout),
                new PbTransformedFutureResult.Transformation<
                        PbBuffer, AnmMonitorQueryStatisticsResponseData, PbException, PbException>() {
                    @Override
                    public AnmMonitorQueryStatisticsResponseData transform(PbBuffer data) throws PbException {
                        final PbDecoder decoder = PbDecoder.newInstance(data);
                        final PbStore resultStore;
                        try {
                            resultStore = decoder.decodeStore();
                            // Requiring end of input makes a reply with bytes after the first
                            // store fail instead of being silently cut short.
                            decoder.ensureEof();
                        } catch (PbParsingException parsingException) {
                            // Parsing failures are wrapped into PbException so that the future's
                            // single error type also covers malformed replies.
                            throw PbException.newInstance(parsingException);
                        }

                        return AnmMonitorQueryStatisticsResponseData.restore(resultStore);
                    }

                    @Override
                    public PbException transform(PbException transformationException) {
                        return transformationException;
                    }
                });
    }

    public AnmMonitorQueryStatisticsRequestData getRequestData() {
        return requestData;
    }

    public PbOptional<PbDuration> getTimeout() {
        return timeout;
    }

    public PbFutureResult<AnmMonitorQueryStatisticsResponseData, PbException> getResult() {
        return result;
    }

    /**
     * Builds a store with the keys requestData, timeout and result; timeout is left out when none
     * was given, and result reflects the future's state at the time of the call.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setStore("requestData", requestData.store());
        if (timeout.isPresent()) {
            storeBuilder.setValueInt("timeout", timeout.get().intValue());
        }
        storeBuilder.setStore("result", result.store());
        return storeBuilder.build();
    }

    @Override
    public String toString() {
        return store().toString();
    }
}
