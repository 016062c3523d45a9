/*
 * Sends one IPC call that resets the monitored call history and exposes its outcome as a future
 * response. The private constructor checks its arguments, encodes the request data, dispatches it
 * through the session under FUNCTION with the optional timeout, and wraps the returned future so a
 * reply buffer becomes response data while failures pass through. Building an instance is
 * therefore what sends the call; there is no separate send step. supported lets a caller test a
 * function table for FUNCTION first, and store and toString render the request data, timeout and
 * current result state.
 */
package de.galberex.xzwo_system.ipc_modules.anm_monitor;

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
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorResetCallHistoryRequestData;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorResetCallHistoryResponseData;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

/**
 * Metarequest resetting the call history of the monitored AnyNode.
 *
 * <p>Immutable.</p>
 */
public final class AnmMonitorResetCallHistoryRequest {

    /**
     * Creates a new instance.
     */
    public static AnmMonitorResetCallHistoryRequest newInstance(
            IpcClientSession session, AnmMonitorResetCallHistoryRequestData requestData,
            PbOptional<PbDuration> timeout) {
        return new AnmMonitorResetCallHistoryRequest(session, requestData, timeout);
    }

    /**
     * Creates a new instance.
     */
    public static AnmMonitorResetCallHistoryRequest newInstance(IpcClientSession session,
            AnmMonitorResetCallHistoryRequestData requestData) {
        // Passes an empty timeout, leaving any waiting limit to whatever session.send does when
        // none is given.
        return newInstance(session, requestData, PbOptional.<PbDuration>empty());
    }

    /**
     * Returns {@code true} if this type of request is supported.
     */
    public static boolean supported(IpcFunctionTable table) {
        PbArguments.checkNotNull(table, "table");
        // A membership test only; a null table is rejected by the check above instead of answering
        // false.
        return table.contains(FUNCTION);
    }

    /**
     * The associated IPC function.
     */
    public static final IpcFunction FUNCTION = IpcFunction.newInstance("anynodeMonitorResetCallHistory");

    private final AnmMonitorResetCallHistoryRequestData requestData;
    private final PbOptional<PbDuration> timeout;
    /**
     * Created once in the constructor and shared by getResult and store, so every caller observes
     * the same in-flight call.
     */
    private final PbFutureResult<AnmMonitorResetCallHistoryResponseData, PbException> result;

    private AnmMonitorResetCallHistoryRequest(IpcClientSession session,
            AnmMonitorResetCallHistoryRequestData requestData, PbOptional<PbDuration> timeout) {

        // These checks run before anything is encoded or sent, so a null argument fails without
        // dispatching a call.
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(requestData, "requestData");
        PbArguments.checkNotNull(timeout, "timeout");

        this.requestData = requestData;
        this.timeout = timeout;

        PbEncoder encoder = PbEncoder.newInstance();
        // The request travels as exactly one encoded store, mirrored by the single decodeStore on
        // the reply side.
        encoder.encodeStore(requestData.store());

        this.result = PbTransformedFutureResult.newInstance(session.send(FUNCTION, encoder.toBuffer(), timeout),
                new PbTransformedFutureResult.Transformation<PbBuffer, AnmMonitorResetCallHistoryResponseData,
                        PbException, PbException>() {

                    @Override
                    public AnmMonitorResetCallHistoryResponseData transform(PbBuffer data) throws PbException {
                        PbDecoder decoder = PbDecoder.newInstance(data);
                        PbStore resultStore;

                        try {
                            resultStore = decoder.decodeStore();
                            // Rejects a reply with bytes left after the first store, so trailing
                            // data fails the call instead of being ignored.
                            decoder.ensureEof();
                        } catch (PbParsingException xxx) {
                            // Wrapping keeps PbException as the future's only failure type,
                            // covering decoding errors as well as transport errors.
                            throw PbException.newInstance(xxx);
                        }

                        return AnmMonitorResetCallHistoryResponseData.restore(resultStore);
                    }

                    @Override
                    public PbException transform(PbException exception) {
                        // Session failures are forwarded unchanged, not wrapped a second time.
                        return exception;
                    }

                });
    }

    /**
     * Returns the request data.
     */
    public AnmMonitorResetCallHistoryRequestData getRequestData() {
        return requestData;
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
    public PbFutureResult<AnmMonitorResetCallHistoryResponseData, PbException> getResult() {
        return result;
    }

    /**
     * Returns the store representing this instance.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setStore("requestData", requestData.store());
        if (timeout.isPresent()) {
            // The key is written only when a timeout is present, as the int from intValue; an
            // absent timeout leaves it out entirely.
            storeBuilder.setValueInt("timeout", timeout.get().intValue());
        }
        // Embeds the result's own store, so the rendering shows whether the call is pending or
        // done at the moment store runs.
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
