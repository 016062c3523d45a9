package de.galberex.xzwo_system.ipc_modules.anm_monitor;

import de.galberex.anynodemon.callhistory.export.AnynodemonCallHistoryExportCancelRequestData;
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

/**
 * An APDU request object for sending/receiving the corresponding function AnmMonitor-IPC-Module.
 *
 * @see AnmMonitorExportCallHistoryCancelRequestHandler
 */
public final class AnmMonitorExportCallHistoryCancelRequest {

    /**
     * Creates the request and sends it to the peer via the related {@link IpcFunction}.
     *
     * @param session     a {@link IpcClientSession} to use for interface with peer ({@link IpcClientSession} or Server-IPC-Session originates from CallHistoryExportRequest)
     * @param requestData the {@link AnynodemonCallHistoryExportCancelRequestData}
     * @param timeout an indicator for the max. duration the other peer should process the Request.
     * @return the {@link AnmMonitorExportCallHistoryCancelRequest} to wait for and analyse the response
     * @throws NullPointerException given {@link IpcClientSession} or {@link AnynodemonCallHistoryExportCancelRequestData} or timeout is {@code null}.
     */
    public static AnmMonitorExportCallHistoryCancelRequest newInstance(final IpcClientSession session, final AnynodemonCallHistoryExportCancelRequestData requestData, PbOptional<PbDuration> timeout) {
        return new AnmMonitorExportCallHistoryCancelRequest(session, requestData, timeout);
    }

    /**
     * Creates the request without a timeout and sends it to the peer via the related {@link IpcFunction}.
     *
     * @param session     a IpcClientSession to use for interface with peer (IpcClientSession or Server-IPC-Session originates from CallHistoryExportRequest)
     * @param requestData the {@link AnynodemonCallHistoryExportCancelRequestData}
     * @return the {@link AnmMonitorExportCallHistoryCancelRequest} to wait for and analyse the response
     * @throws NullPointerException given {@link IpcClientSession} or {@link AnynodemonCallHistoryExportCancelRequestData} is {@code null}.
     */
    public static AnmMonitorExportCallHistoryCancelRequest newInstance(final IpcClientSession session, final AnynodemonCallHistoryExportCancelRequestData requestData) {
        return newInstance(session, requestData, PbOptional.empty());
    }

    /**
     * Tests whether given {@link IpcFunctionTable} supports
     * related {@link IpcFunction}.
     *
     * @param table The {@link IpcFunctionTable} to check
     * @return true or false
     * @throws NullPointerException given {@link IpcFunctionTable} is {@code null}.
     */
    public static boolean supported(final IpcFunctionTable table) {
        PbArguments.checkNotNull(table, "table");
        return table.contains(FUNCTION);
    }

    /**
     * Cancel, heartbeat and proceed all share this function name; the peer tells them apart only
     * by the encoded request data.
     */
    public static final IpcFunction FUNCTION = IpcFunction.newInstance("anynodeMonitorExportCallHistory");

    private final AnynodemonCallHistoryExportCancelRequestData requestData;
    private final PbOptional<PbDuration> timeout;
    private final PbFutureResult<PbOptional<Void>, PbException> result;

    private AnmMonitorExportCallHistoryCancelRequest(IpcClientSession session, AnynodemonCallHistoryExportCancelRequestData requestData, final PbOptional<PbDuration> timeout) {
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(requestData, "requestData");
        // An absent timeout must be passed as an empty optional, never as null.
        PbArguments.checkNotNull(timeout, "timeout");
        this.requestData = requestData;
        this.timeout = timeout;
        final PbEncoder encoder = PbEncoder.newInstance();
        encoder.encodeStore(requestData.store());
        // Unlike the ana_admin requests this send carries the optional timeout, limiting how long
        // the peer may take.
        this.result = PbTransformedFutureResult.newInstance(session.send(FUNCTION, encoder.toBuffer(), timeout), new PbTransformedFutureResult.Transformation<PbBuffer, PbOptional<Void>, PbException, PbException>() {
            @Override
            public PbOptional<Void> transform(final PbBuffer data) throws PbException {
                final PbDecoder decoder = PbDecoder.newInstance(data);
                try {
                    // A cancel is acknowledged with an empty reply; trailing bytes fail the
                    // result.
                    decoder.ensureEof();
                } catch (final PbParsingException error) {
                    throw PbException.newInstance(error);
                }
                return PbOptional.empty();
            }

            @Override
            public PbException transform(final PbException exception) {
                // Transport, timeout and peer errors pass through unchanged.
                return exception;
            }
        });
    }

    public AnynodemonCallHistoryExportCancelRequestData getRequestData() {
        return this.requestData;
    }

    public PbOptional<PbDuration> getTimeout(){
        return this.timeout;
    }

    /**
     * Returns the future result that is signaled with the acknowledge (or error) from the peer once its internal
     * logic is done. After that it is safe to close the session-connection.
     * @return a {@link PbFutureResult} containing the response-information's
     */
    public PbFutureResult<PbOptional<Void>, PbException> getResult(){
        return this.result;
    }

    /**
     * Returns a store representation of the invocation argument.
     *
     * @return a store instance, not {@code null}.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setStore("requestData", this.requestData.store());
        if(this.timeout.isPresent()){
            // Only the integer value of the duration is logged, and the key is omitted entirely
            // when no timeout was given.
            storeBuilder.setValueInt("timeout", this.timeout.get().intValue());
        }
        storeBuilder.setStore("result", this.result.store());//TODO: extend this to hold some response status description or error!
        return storeBuilder.build();
    }

    /**
     * Returns a string representation of the invocation argument.
     *
     * @return a string, not {@code null}.
     */
    @Override
    public String toString() {
        return this.store().toString();
    }
}
