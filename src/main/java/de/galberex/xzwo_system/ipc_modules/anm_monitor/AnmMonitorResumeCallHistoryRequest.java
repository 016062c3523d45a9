/*
 * Sends one argument-free IPC call that resumes the monitored call history and exposes its
 * completion as a future. The private constructor checks the session and timeout, sends an empty
 * buffer under FUNCTION, and wraps the session's future so an empty reply becomes PbVoid while
 * failures pass through. Constructing an instance is what sends the call. supported tests a
 * function table for FUNCTION, and store and toString describe the timeout and current result
 * state.
 */
package de.galberex.xzwo_system.ipc_modules.anm_monitor;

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
import de.galberex.pb.PbVoid;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

/**
 * Metarequest resuming the call history of the monitored AnyNode.
 *
 * <p>Immutable.</p>
 */
public final class AnmMonitorResumeCallHistoryRequest {

    /**
     * Creates a new instance.
     */
    public static AnmMonitorResumeCallHistoryRequest newInstance(IpcClientSession session, PbOptional<PbDuration> timeout) {
        return new AnmMonitorResumeCallHistoryRequest(session, timeout);
    }

    /**
     * Creates a new instance.
     */
    public static AnmMonitorResumeCallHistoryRequest newInstance(IpcClientSession session) {
        // Supplies an empty timeout, deferring any waiting limit to session.send.
        return newInstance(session, PbOptional.<PbDuration>empty());
    }

    /**
     * Returns {@code true} if this type of request is supported.
     */
    public static boolean supported(IpcFunctionTable table) {
        PbArguments.checkNotNull(table, "table");
        return table.contains(FUNCTION);
    }

    /**
     * The associated IPC function.
     */
    public static final IpcFunction FUNCTION = IpcFunction.newInstance("anynodeMonitorResumeCallHistory");

    private final PbOptional<PbDuration> timeout;
    /**
     * Set once in the constructor; getResult and store share this one future.
     */
    private final PbFutureResult<PbVoid, PbException> result;

    private AnmMonitorResumeCallHistoryRequest(IpcClientSession session, PbOptional<PbDuration> timeout) {

        // Checked before sending, so a null argument dispatches nothing.
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(timeout, "timeout");

        this.timeout = timeout;

        // The call carries no arguments, so the request body is the empty buffer rather than an
        // encoded store.
        this.result = PbTransformedFutureResult.newInstance(session.send(FUNCTION, PbBuffer.getEmptyInstance(), timeout),
                new PbTransformedFutureResult.Transformation<PbBuffer, PbVoid, PbException, PbException>() {

                    @Override
                    public PbVoid transform(PbBuffer data) throws PbException {
                        PbDecoder decoder = PbDecoder.newInstance(data);

                        try {
                            // The reply must be empty too: with no prior reads, any byte in the
                            // reply makes ensureEof fail and the call fails with a PbException.
                            decoder.ensureEof();
                        } catch (PbParsingException xxx) {
                            throw PbException.newInstance(xxx);
                        }

                        return PbVoid.getInstance();
                    }

                    @Override
                    public PbException transform(PbException exception) {
                        // Session failures pass through unchanged.
                        return exception;
                    }

                });
    }

    /**
     * Returns the timeout.
     */
    public PbOptional<PbDuration> getTimeout() {
        return timeout;
    }

    /**
     * Returns the result.
     */
    public PbFutureResult<PbVoid, PbException> getResult() {
        return result;
    }

    /**
     * Returns the store representing this instance.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (timeout.isPresent()) {
            // Written only when a timeout is present, as the int from intValue.
            storeBuilder.setValueInt("timeout", timeout.get().intValue());
        }
        // Embeds the result's store, showing whether the call is pending or finished when store
        // runs.
        storeBuilder.setStore("result", result.store());
        return storeBuilder.build();
    }

    /**
     * Returns {@link #store()}{@code .toString()}.
     */
    @Override
    public String toString() {
        return store().toString();
    }

}
