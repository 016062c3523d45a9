/*
 * Sends one anynodeMonitorGetUcmaVersion call, which takes no arguments, over an IPC client
 * session when an instance is built, and exposes the reply as a future result. The constructor
 * passes an empty buffer and the optional timeout to session.send. It wraps the returned future so
 * that a reply is decoded as a single store and restored as response data, while failures pass
 * through unchanged. Timeout and future are fixed at construction, and store only reports them.
 */
package de.galberex.xzwo_system.ipc_modules.anm_monitor;

import de.galberex.anynodemon.ipc.AnynodeMonitorGetUcmaVersionResponseData;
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

public final class AnmMonitorGetUcmaVersionRequest {

    /**
     * Creating the instance sends the call; a null session or timeout is rejected before anything
     * goes out.
     */
    public static AnmMonitorGetUcmaVersionRequest newInstance(IpcClientSession session, PbOptional<PbDuration> timeout) {
        return new AnmMonitorGetUcmaVersionRequest(session, timeout);
    }

    public static AnmMonitorGetUcmaVersionRequest newInstance(IpcClientSession session) {
        return newInstance(session, PbOptional.<PbDuration>empty());
    }

    /**
     * Reports whether the peer's function table lists this function; a null table is rejected.
     */
    public static boolean supported(IpcFunctionTable table) {
        PbArguments.checkNotNull(table, "table");
        return table.contains(FUNCTION);
    }

    public static final IpcFunction FUNCTION = IpcFunction.newInstance(
            "anynodeMonitorGetUcmaVersion"
    );

    private final PbOptional<PbDuration> timeout;
    private final PbFutureResult<AnynodeMonitorGetUcmaVersionResponseData, PbException> result;

    private AnmMonitorGetUcmaVersionRequest(IpcClientSession session, PbOptional<PbDuration> timeout) {

        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(timeout, "timeout");

        this.timeout = timeout;

        // The body is the shared empty buffer because this call carries no request data, which is
        // also why there is no requestData field or store entry.
        this.result = PbTransformedFutureResult.<PbBuffer, AnynodeMonitorGetUcmaVersionResponseData, PbException, PbException>newInstance(
                session.send(
                        FUNCTION,
                        PbBuffer.getEmptyInstance(),
                        timeout
                ),
                new PbTransformedFutureResult.Transformation<PbBuffer, AnynodeMonitorGetUcmaVersionResponseData, PbException, PbException>() {
                    // The reply must be exactly one encoded store, since trailing bytes make
                    // ensureEof fail. A parsing failure becomes a PbException, so callers see
                    // decode and transport errors as one type.
                    public AnynodeMonitorGetUcmaVersionResponseData transform(PbBuffer data) throws PbException {
                        final PbDecoder decoder = PbDecoder.newInstance(data);
                        final PbStore resultStore;
                        try {
                            resultStore = decoder.decodeStore();
                            decoder.ensureEof();
                        }
                        catch (final PbParsingException e) {
                            throw PbException.newInstance(e);
                        }
                        return AnynodeMonitorGetUcmaVersionResponseData.restore(resultStore);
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

    public PbFutureResult<AnynodeMonitorGetUcmaVersionResponseData, PbException> getResult() {
        return result;
    }

    /**
     * Diagnostic snapshot holding the timeout's int value only when one is present, plus the
     * future's state at call time.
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
