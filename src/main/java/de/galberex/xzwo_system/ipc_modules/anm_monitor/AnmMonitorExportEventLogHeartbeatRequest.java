package de.galberex.xzwo_system.ipc_modules.anm_monitor;

import de.galberex.anynodemon.eventlog.export.AnynodemonEventLogExportHeartbeatRequestData;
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
import de.galberex.pb.PbVoid;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

/**
 * IPC function request for IPC function <code>anynodeMonitorExportEventlog</code>.
 */
public final class AnmMonitorExportEventLogHeartbeatRequest {

    /**
     * Creates and sends a <code>anynodeMonitorExportEventlog</code> IPC request to an IPC server and immediately returns a corresponding response object then.
     * @param session IPC client session.
     * @param requestData request value <code>requestData</code>.
     * @param timeout request timeout.
     * @return the IPC response.
     */
    public static AnmMonitorExportEventLogHeartbeatRequest newInstance(
            IpcClientSession session,
            AnynodemonEventLogExportHeartbeatRequestData requestData,
            PbOptional<PbDuration> timeout)
    {
        return new AnmMonitorExportEventLogHeartbeatRequest(session, requestData, timeout);
    }

    /**
     * Creates and sends a <code>anynodeMonitorExportEventlog</code> IPC request to an IPC server and immediately returns a corresponding response object then.
     * @param session IPC client session.
     * @param requestData request value <code>requestData</code>.
     * @return the IPC response.
     */
    public static AnmMonitorExportEventLogHeartbeatRequest newInstance(
            IpcClientSession session,
            AnynodemonEventLogExportHeartbeatRequestData requestData)
    {
        // The shorter form sends with an empty timeout, leaving the wait to the session.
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

    private final AnynodemonEventLogExportHeartbeatRequestData requestData;
    private final PbOptional<PbDuration> timeout;
    private final PbFutureResult<PbVoid, PbException> result;

    private AnmMonitorExportEventLogHeartbeatRequest(
            IpcClientSession session,
            AnynodemonEventLogExportHeartbeatRequestData requestData,
            PbOptional<PbDuration> timeout)
    {
        // Null arguments are rejected before anything is sent; use an empty optional for no
        // timeout.
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(requestData, "requestData");
        PbArguments.checkNotNull(timeout, "timeout");

        this.requestData = requestData;
        this.timeout = timeout;

        final PbEncoder encoder = PbEncoder.newInstance();
        encoder.encodeStore(requestData.store());

        // Sending happens in the constructor, so building the object already performs the
        // heartbeat call.
        this.result = PbTransformedFutureResult.newInstance(
                session.send(FUNCTION, encoder.toBuffer(), timeout),
                new PbTransformedFutureResult.Transformation<PbBuffer, PbVoid, PbException, PbException>() {
                    @Override
                    public PbVoid transform(PbBuffer data) throws PbException {
                        final PbDecoder decoder = PbDecoder.newInstance(data);
                        try {
                            // An empty reply is required; any trailing content fails the result
                            // with a parse error.
                            decoder.ensureEof();
                        } catch (PbParsingException e) {
                            // Parse failures are rewrapped so getResult() exposes only
                            // PbException.
                            throw PbException.newInstance(e);
                        }
                        return PbVoid.getInstance();
                    }

                    @Override
                    public PbException transform(PbException exception) {
                        // Session errors pass through unchanged and are not rewrapped a second
                        // time.
                        return exception;
                    }
                })
        ;
    }

    /**
     * Returns request value <code>requestData</code>.
     * @return request value <code>requestData</code>.
     */
    public AnynodemonEventLogExportHeartbeatRequestData getRequestData() {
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
    public PbFutureResult<PbVoid, PbException> getResult() {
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
            // The timeout key exists only when a timeout was given.
            if (timeout.isPresent()) {
                storeBuilder.setValueInt("timeout", timeout.get().intValue());
            }
        }
        // Reflects the response state at call time, which may still be pending.
        storeBuilder.setStore("result", result.store());
        return storeBuilder.build();
    }

    @Override
    public String toString() {
        return store().toString();
    }

}
