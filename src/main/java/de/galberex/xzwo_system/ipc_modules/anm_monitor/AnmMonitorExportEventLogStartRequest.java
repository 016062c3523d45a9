package de.galberex.xzwo_system.ipc_modules.anm_monitor;

import de.galberex.anynodemon.eventlog.export.AnynodemonEventLogExportFilter;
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
public final class AnmMonitorExportEventLogStartRequest {

    /**
     * Creates and sends a <code>anynodeMonitorExportEventlog</code> IPC request to an IPC server and immediately returns a corresponding response object then.
     * @param session IPC client session.
     * @param filter request value <code>filter</code>.
     * @param timeout request timeout.
     * @return the IPC response.
     */
    public static AnmMonitorExportEventLogStartRequest newInstance(
            IpcClientSession session,
            AnynodemonEventLogExportFilter filter,
            PbOptional<PbDuration> timeout)
    {
        return new AnmMonitorExportEventLogStartRequest(session, filter, timeout);
    }

    /**
     * Creates and sends a <code>anynodeMonitorExportEventlog</code> IPC request to an IPC server and immediately returns a corresponding response object then.
     * @param session IPC client session.
     * @param filter request value <code>filter</code>.
     * @return the IPC response.
     */
    public static AnmMonitorExportEventLogStartRequest newInstance(
            IpcClientSession session,
            AnynodemonEventLogExportFilter filter)
    {
        // This form sends with an empty timeout, leaving the wait to the session.
        return
                newInstance(
                        session,
                        filter,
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

    private final AnynodemonEventLogExportFilter filter;
    private final PbOptional<PbDuration> timeout;
    private final PbFutureResult<AnynodemonEventLogExportProgressData, PbException> result;

    private AnmMonitorExportEventLogStartRequest(
            IpcClientSession session,
            AnynodemonEventLogExportFilter filter,
            PbOptional<PbDuration> timeout)
    {
        // Arguments are checked before sending; pass an empty optional rather than null for no
        // timeout.
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(filter, "filter");
        PbArguments.checkNotNull(timeout, "timeout");

        this.filter = filter;
        this.timeout = timeout;

        final PbEncoder encoder = PbEncoder.newInstance();
        // Unlike the call history filter, this filter's store() takes no argument. The same form
        // is used in store() below, so the log output matches the wire data.
        encoder.encodeStore(filter.store());

        // Constructing this object starts the export on the server right away; the reply carries
        // the first progress data.
        this.result = PbTransformedFutureResult.newInstance(
                session.send(FUNCTION, encoder.toBuffer(), timeout),
                new PbTransformedFutureResult.Transformation<PbBuffer, AnynodemonEventLogExportProgressData, PbException, PbException>() {
                    @Override
                    public AnynodemonEventLogExportProgressData transform(PbBuffer data) throws PbException {
                        final PbDecoder decoder = PbDecoder.newInstance(data);
                        final PbStore resultStore;
                        try {
                            resultStore = decoder.decodeStore();
                            // Exactly one store is expected; any trailing bytes fail the reply.
                            decoder.ensureEof();
                        } catch (PbParsingException e) {
                            throw PbException.newInstance(e);
                        }
                        try {
                            // Restoration failures are rewrapped as PbException, like parse
                            // failures, so callers handle a single error type.
                            return AnynodemonEventLogExportProgressData.restore(resultStore);
                        } catch (PbRestorationException e) {
                            throw PbException.newInstance(e);
                        }
                    }

                    @Override
                    public PbException transform(PbException exception) {
                        // Session errors are returned as they are; only success payloads are
                        // decoded.
                        return exception;
                    }
                })
        ;
    }

    /**
     * Returns request value <code>filter</code>.
     * @return request value <code>filter</code>.
     */
    public AnynodemonEventLogExportFilter getFilter() {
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
            storeBuilder.setStore("filter", filter.store());
        }
        {
            // The timeout key is written only if present; no key means no explicit timeout.
            if (timeout.isPresent()) {
                storeBuilder.setValueInt("timeout", timeout.get().intValue());
            }
        }
        // Shows the response state at call time, which may still be pending.
        storeBuilder.setStore("result", result.store());
        return storeBuilder.build();
    }

    @Override
    public String toString() {
        return store().toString();
    }

}
