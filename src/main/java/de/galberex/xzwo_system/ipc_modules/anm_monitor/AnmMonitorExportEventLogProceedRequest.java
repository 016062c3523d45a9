package de.galberex.xzwo_system.ipc_modules.anm_monitor;

import de.galberex.anynodemon.eventlog.export.AnynodemonEventLogExportProceedRequestData;
import de.galberex.anynodemon.eventlog.export.AnynodemonEventLogExportProgressData;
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
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

/**
 * IPC function request for IPC function <code>anynodeMonitorExportEventlog</code>.
 */
public final class AnmMonitorExportEventLogProceedRequest {

    /**
     * Creates and sends a <code>anynodeMonitorExportEventlog</code> IPC request to an IPC server and immediately returns a corresponding response object then.
     * @param session IPC client session.
     * @param requestData request value <code>requestData</code>.
     * @param timeout request timeout.
     * @return the IPC response.
     */
    public static AnmMonitorExportEventLogProceedRequest newInstance(
            IpcClientSession session,
            AnynodemonEventLogExportProceedRequestData requestData,
            PbOptional<PbDuration> timeout)
    {
        return new AnmMonitorExportEventLogProceedRequest(session, requestData, timeout);
    }

    /**
     * Creates and sends a <code>anynodeMonitorExportEventlog</code> IPC request to an IPC server and immediately returns a corresponding response object then.
     * @param session IPC client session.
     * @param requestData request value <code>requestData</code>.
     * @return the IPC response.
     */
    public static AnmMonitorExportEventLogProceedRequest newInstance(
            IpcClientSession session,
            AnynodemonEventLogExportProceedRequestData requestData)
    {
        // The two-argument form uses an empty timeout and relies on the session's handling of
        // that.
        return
                newInstance(
                        session,
                        requestData,
                        PbOptional.<PbDuration>empty());
    }

    /**
     * Returns whether a <code>anynodeMonitorExportEventlog</code> IPC function is supported by an IPC server connected via an IPC function table.
     * @param table an IPC function table received from an IPC server.
     * @return whether a <code>anynodeMonitorExportEventlog</code> IPC function is supported by the IPC server.
     */
    public static boolean supported(IpcFunctionTable table) {
        PbArguments.checkNotNull(table, "table");
        return table.contains(FUNCTION);
    }

    /**
     * <code>anynodeMonitorExportEventlog</code> IPC function.
     */
    public static final IpcFunction FUNCTION = IpcFunction.newInstance("anynodeMonitorExportEventlog");

    private final AnynodemonEventLogExportProceedRequestData requestData;
    private final PbOptional<PbDuration> timeout;
    private final PbFutureResult<AnynodemonEventLogExportProgressData, PbException> result;

    private AnmMonitorExportEventLogProceedRequest(
            IpcClientSession session,
            AnynodemonEventLogExportProceedRequestData requestData,
            PbOptional<PbDuration> timeout)
    {
        // Arguments are validated before encoding or sending; an absent timeout must be an empty
        // optional, not null.
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(requestData, "requestData");
        PbArguments.checkNotNull(timeout, "timeout");

        this.requestData = requestData;
        this.timeout = timeout;

        final PbEncoder encoder = PbEncoder.newInstance();
        encoder.encodeStore(requestData.store());

        // The request is sent during construction; the future returned by getResult() is the only
        // way to see the reply.
        this.result = PbTransformedFutureResult.newInstance(
                session.send(FUNCTION, encoder.toBuffer(), timeout),
                new PbTransformedFutureResult.Transformation<PbBuffer, AnynodemonEventLogExportProgressData, PbException, PbException>() {
                    @Override
                    public AnynodemonEventLogExportProgressData transform(PbBuffer data) throws PbException {
                        final PbDecoder decoder = PbDecoder.newInstance(data);
                        final PbStore resultStore;
                        try {
                            resultStore = decoder.decodeStore();
                            // Exactly one store is expected; extra trailing bytes make the reply
                            // fail instead of being dropped.
                            decoder.ensureEof();
                        } catch (PbParsingException e) {
                            throw PbException.newInstance(e);
                        }
                        try {
                            // A store that parses but does not restore to progress data fails with
                            // PbException, the same type used for a parse failure.
                            return AnynodemonEventLogExportProgressData.restore(resultStore);
                        } catch (PbRestorationException e) {
                            throw PbException.newInstance(e);
                        }
                    }

                    @Override
                    public PbException transform(PbException exception) {
                        // Session errors pass through unchanged; only successful replies are
                        // decoded.
                        return exception;
                    }
                })
        ;
    }

    /**
     * Returns request value <code>requestData</code>.
     * @return request value <code>requestData</code>.
     */
    public AnynodemonEventLogExportProceedRequestData getRequestData() {
        return requestData;
    }

    /**
     * Returns request timeout.
     * @return request timeout.
     */
    public PbOptional<PbDuration> getTimeout() {
        return timeout;
    }

    /**
     * Returns the IPC response.
     * @return the IPC response.
     */
    public PbFutureResult<AnynodemonEventLogExportProgressData, PbException> getResult() {
        return result;
    }

    /**
     * Returns store representation.
     * @return store representation.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        {
            storeBuilder.setStore("requestData", requestData.store());
        }
        {
            // No timeout key in the store means none was given, not a zero timeout.
            if (timeout.isPresent()) {
                storeBuilder.setValueInt("timeout", timeout.get().intValue());
            }
        }
        // The embedded result reflects the state at call time and may still be pending.
        storeBuilder.setStore("result", result.store());
        return storeBuilder.build();
    }

    @Override
    public String toString() {
        return store().toString();
    }

}
