/*
 * Sends one anynodeMonitorGetEventMessages call over an IPC client session as soon as an instance
 * is built, and exposes the pending reply as a future result. The constructor encodes the request
 * data's store into a buffer and hands it to session.send along with the optional timeout. It then
 * wraps the returned future so that a reply buffer is decoded into a single store and restored as
 * response data, while a failure passes through unchanged. Request data, timeout and future are
 * fixed at construction; store and toString only report them and do not send again.
 */
package de.galberex.xzwo_system.ipc_modules.anm_monitor;

import de.galberex.anynodemon.ipc.AnynodeMonitorGetEventMessagesRequestData;
import de.galberex.anynodemon.ipc.AnynodeMonitorGetEventMessagesResponseData;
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
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

public final class AnmMonitorGetEventMessagesRequest {

    /**
     * Building the object is what issues the call, so each newInstance invocation sends exactly
     * one request; null arguments are rejected in the constructor before anything is sent.
     */
    public static AnmMonitorGetEventMessagesRequest newInstance(IpcClientSession session, AnynodeMonitorGetEventMessagesRequestData requestData, PbOptional<PbDuration> timeout) {
        return new AnmMonitorGetEventMessagesRequest(session, requestData, timeout);
    }

    public static AnmMonitorGetEventMessagesRequest newInstance(IpcClientSession session, AnynodeMonitorGetEventMessagesRequestData requestData) {
        // An empty timeout is handed to session.send as is, so any limit is left to the session.
        return newInstance(session, requestData, PbOptional.<PbDuration>empty());
    }

    /**
     * Lets a caller check that the peer's function table lists this function before building a
     * request; a null table is rejected.
     */
    public static boolean supported(IpcFunctionTable table) {
        PbArguments.checkNotNull(table, "table");
        return table.contains(FUNCTION);
    }

    /**
     * One shared identifier used both by supported and by every send from this class.
     */
    public static final IpcFunction FUNCTION = IpcFunction.newInstance(
            "anynodeMonitorGetEventMessages"
    );

    private final AnynodeMonitorGetEventMessagesRequestData requestData;
    private final PbOptional<PbDuration> timeout;
    private final PbFutureResult<AnynodeMonitorGetEventMessagesResponseData, PbException> result;

    private AnmMonitorGetEventMessagesRequest(IpcClientSession session, AnynodeMonitorGetEventMessagesRequestData requestData, PbOptional<PbDuration> timeout) {

        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(requestData, "requestData");
        PbArguments.checkNotNull(timeout, "timeout");

        this.requestData = requestData;
        this.timeout = timeout;

        // A fresh encoder is created for each request, and its buffer is produced once and passed
        // to send.
        final PbEncoder encoder = PbEncoder.newInstance();
        encoder.encodeStore(requestData.store());
        this.result = PbTransformedFutureResult.<PbBuffer, AnynodeMonitorGetEventMessagesResponseData, PbException, PbException>newInstance(
                session.send(
                        FUNCTION,
                        encoder.toBuffer(),
                        timeout
                ),
                new PbTransformedFutureResult.Transformation<PbBuffer, AnynodeMonitorGetEventMessagesResponseData, PbException, PbException>() {
                    // Runs on the reply buffer, which must hold exactly one store because
                    // ensureEof rejects trailing bytes. A parsing failure is rethrown as a
                    // PbException, so decode errors and transport errors reach the future's users
                    // as the same exception type.
                    public AnynodeMonitorGetEventMessagesResponseData transform(PbBuffer data) throws PbException {
                        final PbDecoder decoder = PbDecoder.newInstance(data);
                        final PbStore resultStore;
                        try {
                            resultStore = decoder.decodeStore();
                            decoder.ensureEof();
                        }
                        catch (final PbParsingException e) {
                            throw PbException.newInstance(e);
                        }
                        return AnynodeMonitorGetEventMessagesResponseData.restore(resultStore);
                    }

                    // Errors from the send keep their identity and are not wrapped.
                    public PbException transform(PbException exception) {
                        return exception;
                    }
                }
        );
    }

    public AnynodeMonitorGetEventMessagesRequestData getRequestData() {
        return requestData;
    }

    public PbOptional<PbDuration> getTimeout() {
        return timeout;
    }

    public PbFutureResult<AnynodeMonitorGetEventMessagesResponseData, PbException> getResult() {
        return result;
    }

    /**
     * Diagnostic snapshot: the "timeout" key is left out when no timeout was given, and the
     * "result" entry reflects whatever state the future has at the moment of the call.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setStore("requestData", requestData.store());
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
