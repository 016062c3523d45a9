/*
 * Issues one anynodeMonitorGetVersion call with no arguments over an IPC client session at
 * construction time, and keeps the pending reply as a future result. An empty buffer and the
 * optional timeout go to session.send. The returned future is wrapped so that a reply is decoded
 * as one store and restored as version response data, while send failures are passed on untouched.
 * Nothing can be changed after construction; store and toString only describe the request.
 */
package de.galberex.xzwo_system.ipc_modules.anm_monitor;

import de.galberex.anynodemon.ipc.AnynodeMonitorGetVersionResponseData;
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

public final class AnmMonitorGetVersionRequest {

    /**
     * Each call builds a new instance, and each instance sends its own request; null arguments are
     * rejected before sending.
     */
    public static AnmMonitorGetVersionRequest newInstance(IpcClientSession session, PbOptional<PbDuration> timeout) {
        return new AnmMonitorGetVersionRequest(session, timeout);
    }

    public static AnmMonitorGetVersionRequest newInstance(IpcClientSession session) {
        return newInstance(session, PbOptional.<PbDuration>empty());
    }

    /**
     * Checks that the peer's function table contains this function; a null table is rejected.
     */
    public static boolean supported(IpcFunctionTable table) {
        PbArguments.checkNotNull(table, "table");
        return table.contains(FUNCTION);
    }

    public static final IpcFunction FUNCTION = IpcFunction.newInstance(
            "anynodeMonitorGetVersion"
    );

    private final PbOptional<PbDuration> timeout;
    private final PbFutureResult<AnynodeMonitorGetVersionResponseData, PbException> result;

    private AnmMonitorGetVersionRequest(IpcClientSession session, PbOptional<PbDuration> timeout) {

        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(timeout, "timeout");

        this.timeout = timeout;

        // The request body is the shared empty buffer because the call takes no input; only the
        // function and timeout distinguish it.
        this.result = PbTransformedFutureResult.<PbBuffer, AnynodeMonitorGetVersionResponseData, PbException, PbException>newInstance(
                session.send(
                        FUNCTION,
                        PbBuffer.getEmptyInstance(),
                        timeout
                ),
                new PbTransformedFutureResult.Transformation<PbBuffer, AnynodeMonitorGetVersionResponseData, PbException, PbException>() {
                    // Decodes exactly one store from the reply, and ensureEof fails on any
                    // leftover bytes. Parsing errors are converted to PbException so that the
                    // future fails with the same type it uses for transport errors.
                    public AnynodeMonitorGetVersionResponseData transform(PbBuffer data) throws PbException {
                        final PbDecoder decoder = PbDecoder.newInstance(data);
                        final PbStore resultStore;
                        try {
                            resultStore = decoder.decodeStore();
                            decoder.ensureEof();
                        }
                        catch (final PbParsingException e) {
                            throw PbException.newInstance(e);
                        }
                        return AnynodeMonitorGetVersionResponseData.restore(resultStore);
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

    public PbFutureResult<AnynodeMonitorGetVersionResponseData, PbException> getResult() {
        return result;
    }

    /**
     * Builds a diagnostic store whose "timeout" key appears only when a timeout was supplied, plus
     * the future's current state.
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
