package de.galberex.xzwo_system.ipc_modules.anm_monitor;

import de.galberex.anynodemon.callhistory.export.AnynodemonCallHistoryExportFilter;
import de.galberex.anynodemon.callhistory.export.AnynodemonCallHistoryExportProgressData;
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
 * IPC function request for IPC function <code>anynodeMonitorExportCallHistory</code>.
 */
public final class AnmMonitorExportCallHistoryStartRequest {

    /**
     * Creates and sends a <code>anynodeMonitorExportCallHistory</code> IPC request to an IPC server and immediately returns a corresponding response object then.
     * @param session IPC client session.
     * @param filter request value <code>filter</code>.
     * @param timeout request timeout.
     * @return the IPC response.
     */
    public static AnmMonitorExportCallHistoryStartRequest newInstance(
            IpcClientSession session,
            AnynodemonCallHistoryExportFilter filter,
            PbOptional<PbDuration> timeout)
    {
        return new AnmMonitorExportCallHistoryStartRequest(session, filter, timeout);
    }

    /**
     * Creates and sends a <code>anynodeMonitorExportCallHistory</code> IPC request to an IPC server and immediately returns a corresponding response object then.
     * @param session IPC client session.
     * @param filter request value <code>filter</code>.
     * @return the IPC response.
     */
    public static AnmMonitorExportCallHistoryStartRequest newInstance(
            IpcClientSession session,
            AnynodemonCallHistoryExportFilter filter)
    {
        // The two-argument form sends with no explicit timeout, leaving the wait to the session's
        // own handling of an empty optional.
        return
                newInstance(
                        session,
                        filter,
                        PbOptional.<PbDuration>empty());
    }

    /**
     * Returns whether a <code>anynodeMonitorExportCallHistory</code> IPC function is supported by an IPC server connected via an IPC function table.
     * @param table an IPC function table received from an IPC server.
     * @return whether a <code>anynodeMonitorExportCallHistory</code> IPC function is supported by the IPC server.
     */
    public static boolean supported(IpcFunctionTable table) {
        // Null tables are rejected here rather than treated as "not supported".
        PbArguments.checkNotNull(table, "table");
        return table.contains(FUNCTION);
    }

    /**
     * <code>anynodeMonitorExportCallHistory</code> IPC function.
     */
    public static final IpcFunction FUNCTION = IpcFunction.newInstance("anynodeMonitorExportCallHistory");

    private final AnynodemonCallHistoryExportFilter filter;
    private final PbOptional<PbDuration> timeout;
    private final PbFutureResult<AnynodemonCallHistoryExportProgressData, PbException> result;

    private AnmMonitorExportCallHistoryStartRequest(
            IpcClientSession session,
            AnynodemonCallHistoryExportFilter filter,
            PbOptional<PbDuration> timeout)
    {
        // All three arguments are checked before anything is encoded or sent, so a null never
        // reaches the session. An absent timeout must be passed as an empty optional, not null.
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(filter, "filter");
        PbArguments.checkNotNull(timeout, "timeout");

        this.filter = filter;
        this.timeout = timeout;

        final PbEncoder encoder = PbEncoder.newInstance();
        // The filter is serialized through its store(false) form, and store() below uses the same
        // form, so the logged representation matches what goes on the wire.
        encoder.encodeStore(filter.store(false));

        // The request is sent here, during construction, so building an instance already performs
        // the IPC call; the returned future is the only handle on its outcome.
        this.result = PbTransformedFutureResult.newInstance(
                session.send(FUNCTION, encoder.toBuffer(), timeout),
                new PbTransformedFutureResult.Transformation<PbBuffer, AnynodemonCallHistoryExportProgressData, PbException, PbException>() {
                    @Override
                    public AnynodemonCallHistoryExportProgressData transform(PbBuffer data) throws PbException {
                        final PbDecoder decoder = PbDecoder.newInstance(data);
                        final PbStore resultStore;
                        try {
                            resultStore = decoder.decodeStore();
                            // The response must hold exactly one store; trailing bytes after it
                            // count as a parse failure rather than being ignored.
                            decoder.ensureEof();
                        } catch (PbParsingException e) {
                            // Parse failures and restoration failures both surface as PbException,
                            // so callers of getResult() see one error type for any malformed
                            // reply.
                            throw PbException.newInstance(e);
                        }
                        try {
                            return AnynodemonCallHistoryExportProgressData.restore(resultStore);
                        } catch (PbRestorationException e) {
                            throw PbException.newInstance(e);
                        }
                    }

                    @Override
                    public PbException transform(PbException exception) {
                        // Transport or server errors pass through unchanged; only successful
                        // payloads are decoded.
                        return exception;
                    }
                })
        ;
    }

    /**
     * Returns request value <code>filter</code>.
     * @return request value <code>filter</code>.
     */
    public AnynodemonCallHistoryExportFilter getFilter() {
        return filter;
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
    public PbFutureResult<AnynodemonCallHistoryExportProgressData, PbException> getResult() {
        return result;
    }

    /**
     * Returns store representation.
     * @return store representation.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        {
            storeBuilder.setStore("filter", filter.store(false));
        }
        {
            // The timeout appears in the store only when one was given, so an absent key means no
            // explicit timeout rather than zero.
            if (timeout.isPresent()) {
                storeBuilder.setValueInt("timeout", timeout.get().intValue());
            }
        }
        // The result's own store is embedded, so toString reflects the response state at the
        // moment it is called, which may still be pending.
        storeBuilder.setStore("result", result.store());
        return storeBuilder.build();
    }

    @Override
    public String toString() {
        return store().toString();
    }

}
