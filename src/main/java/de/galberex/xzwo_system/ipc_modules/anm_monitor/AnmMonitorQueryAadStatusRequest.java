/*
 * Sends one anynodeMonitorQueryAADStatus call with no arguments over an IPC client session at
 * construction, and exposes the reply as a future of an AadStatusList. An empty buffer and the
 * optional timeout go to session.send. The returned future is wrapped so that a successful reply
 * is decoded as one store and restored into the status list, while failures pass through
 * unchanged. Only the timeout and the future are kept, and store reports them without sending
 * again.
 */
package de.galberex.xzwo_system.ipc_modules.anm_monitor;

import de.galberex.anynodemon.aad_status.AadStatusList;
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

public final class AnmMonitorQueryAadStatusRequest {

    /**
     * Building an instance sends the query; null session or timeout is rejected before sending.
     */
    public static AnmMonitorQueryAadStatusRequest newInstance(IpcClientSession session, PbOptional<PbDuration> timeout) {
        return new AnmMonitorQueryAadStatusRequest(session, timeout);
    }

    public static AnmMonitorQueryAadStatusRequest newInstance(IpcClientSession session) {
        return newInstance(session, PbOptional.<PbDuration>empty());
    }

    /**
     * Tells whether the peer's function table lists this function; a null table is rejected.
     */
    public static boolean supported(IpcFunctionTable table) {
        PbArguments.checkNotNull(table, "table");
        return table.contains(FUNCTION);
    }

    public static final IpcFunction FUNCTION = IpcFunction.newInstance(
            "anynodeMonitorQueryAADStatus"
    );

    private final PbOptional<PbDuration> timeout;
    private final PbFutureResult<AadStatusList, PbException> result;

    private AnmMonitorQueryAadStatusRequest(IpcClientSession session, PbOptional<PbDuration> timeout) {

        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(timeout, "timeout");

        this.timeout = timeout;

        // The query has no input, so the shared empty buffer is sent as its body.
        this.result = PbTransformedFutureResult.<PbBuffer, AadStatusList, PbException, PbException>newInstance(
                session.send(
                        FUNCTION,
                        PbBuffer.getEmptyInstance(),
                        timeout
                ),
                new PbTransformedFutureResult.Transformation<PbBuffer, AadStatusList, PbException, PbException>() {
                    // The reply must decode as exactly one store, since ensureEof fails on
                    // leftover bytes. Parsing errors are rethrown as PbException, so the future
                    // fails with one exception type for both decoding and transport problems.
                    public AadStatusList transform(PbBuffer data) throws PbException {
                        final PbDecoder decoder = PbDecoder.newInstance(data);
                        final PbStore resultStore;
                        try {
                            resultStore = decoder.decodeStore();
                            decoder.ensureEof();
                        }
                        catch (final PbParsingException e) {
                            throw PbException.newInstance(e);
                        }
                        return AadStatusList.restore(resultStore);
                    }

                    public PbException transform(PbException exception) {
                        return exception;
                    }
                }
        );
    }

    public PbOptional<PbDuration> getTimeout() {
        return timeout;
    }

    public PbFutureResult<AadStatusList, PbException> getResult() {
        return result;
    }

    /**
     * Diagnostic store with the timeout's int value only when a timeout was given, plus the
     * future's current state.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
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
