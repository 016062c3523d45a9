/*
 * Constructing an instance immediately sends FUNCTION over the given session with an empty payload
 * and keeps a future result for the reply. A successful reply resolves to PbVoid only when it
 * carries no data; parse failures become PbException, and session errors pass through unchanged.
 * Callers can first check a peer's function table with supported, and store and toString expose
 * the timeout and the result's current state.
 */
package de.galberex.xzwo_system.ipc_modules.anm_monitor;

import de.galberex.ipc.IpcClientSession;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;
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
import de.galberex.pb.PbVoid;

public final class AnmMonitorResumeMessageHistoryRequest {
    public static AnmMonitorResumeMessageHistoryRequest newInstance(
        final IpcClientSession session,
        final PbOptional<PbDuration> timeout
    ) {
        return new AnmMonitorResumeMessageHistoryRequest(session, timeout);
    }

    /**
     * Same as the two-argument form with no timeout, so the session's own timeout handling
     * applies.
     */
    public static AnmMonitorResumeMessageHistoryRequest newInstance(
        final IpcClientSession session
    ) {
        return newInstance(session, PbOptional.empty());
    }

    /**
     * Lets a caller check whether the peer offers FUNCTION before building a request, since
     * building one sends it right away.
     */
    public static boolean supported(
        final IpcFunctionTable table
    ) {
        PbArguments.checkNotNull(table, "table");
        return table.contains(FUNCTION);
    }

    private AnmMonitorResumeMessageHistoryRequest(
        final IpcClientSession session,
        final PbOptional<PbDuration> timeout
    ) {
        // Both checks run before send, so bad arguments fail without anything being sent.
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(timeout, "timeout");

        this.timeout = timeout;

        // The call goes out here, so each instance stands for exactly one call, and result is set
        // before the constructor returns.
        this.result = PbTransformedFutureResult.newInstance(
            session.send(FUNCTION, PbBuffer.getEmptyInstance(), timeout),
            new PbTransformedFutureResult.Transformation<PbBuffer, PbVoid, PbException, PbException>() {
                @Override
                public PbVoid transform(final PbBuffer data) throws PbException {
                    final PbDecoder decoder = PbDecoder.newInstance(data);
                    try {
                        // The reply must be empty; any leftover bytes raise PbParsingException,
                        // which is wrapped so the future fails with a PbException.
                        decoder.ensureEof();
                    } catch (final PbParsingException e) {
                        throw PbException.newInstance(e);
                    }
                    return PbVoid.getInstance();
                }

                // Errors from the session are handed on as they are.
                @Override
                public PbException transform(final PbException exception) {
                    return exception;
                }
            }
        );
    }

    public PbOptional<PbDuration> getTimeout() {
        return timeout;
    }

    public PbFutureResult<PbVoid, PbException> getResult() {
        return result;
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // The key is written only when a timeout was given, so an empty timeout leaves no
        // "timeout" entry at all.
        if (timeout.isPresent()) {
            storeBuilder.setValueInt("timeout", timeout.get().intValue());
        }
        storeBuilder.setStore("result", result.store());

        return storeBuilder.build();
    }

    @Override
    public String toString() {
        return this.store().toString();
    }

    /**
     * Shared by supported and the constructor, so the availability check and the call always name
     * the same function.
     */
    public static final IpcFunction FUNCTION = IpcFunction.newInstance("anynodeMonitorResumeMessageHistory");

    private final PbOptional<PbDuration> timeout;
    private final PbFutureResult<PbVoid, PbException> result;

}
