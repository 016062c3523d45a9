package de.galberex.xzwo_system.ipc_modules.ipc.control;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbEncoder;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.ipc.control.IpcControlFunction;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

/**
 * Represents a message request.
 */
public final class IpcControlRequestRequest {
    /**
     * Builds and sends the request in one step; construction has the side effect of a send on the
     * session.
     */
    public static IpcControlRequestRequest newInstance(final IpcClientSession session, final PbIdentifier sessionIdentifier, final IpcControlFunction function, final PbBuffer payload, final PbOptional<PbDuration> timeout) {
        return new IpcControlRequestRequest(session, sessionIdentifier, function, payload, timeout);
    }

    public static IpcControlRequestRequest newInstance(final IpcClientSession session, final PbIdentifier sessionIdentifier, final IpcControlFunction function, final PbBuffer payload) {
        return newInstance(session, sessionIdentifier, function, payload, PbOptional.<PbDuration>empty());
    }

    /**
     * Checks whether the supplied table contains the corresponding function.
     *
     * @param table The table.
     * @return Whether the table contains the corresponding function.
     */
    public static boolean supported(final IpcFunctionTable table) {
        PbArguments.checkNotNull(table, "table");

        return table.contains(FUNCTION);
    }

//------------------------------------------------------------------------------

    /**
     * The associated function to use for requests.
     */
    public final static IpcFunction FUNCTION = IpcFunction.newInstance("ipcControlRequest");

//------------------------------------------------------------------------------

    private final PbIdentifier sessionIdentifier;
    private final IpcControlFunction function;
    private final PbBuffer payload;
    private final PbOptional<PbDuration> timeout;
    private final PbFutureResult<PbBuffer, PbException> result;

    /**
     * Constructor.
     *
     * @param session The client session.
     * @param sessionIdentifier The session identifier.
     * @param function The function.
     * @param payload The payload.
     * @param timeout The optional timeout.
     */
    private IpcControlRequestRequest(final IpcClientSession session, final PbIdentifier sessionIdentifier, final IpcControlFunction function, final PbBuffer payload, final PbOptional<PbDuration> timeout) {
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(sessionIdentifier, "sessionIdentifier");
        PbArguments.checkNotNull(function, "function");
        PbArguments.checkNotNull(payload, "payload");
        PbArguments.checkNotNull(timeout, "timeout");

        this.sessionIdentifier = sessionIdentifier;
        this.function = function;
        this.payload = payload;
        this.timeout = timeout;

        // Field order is the wire contract: session identifier, function name as a string, then
        // the raw payload.
        PbEncoder encoder = PbEncoder.newInstance();
        encoder.encodeBuffer(sessionIdentifier.toBuffer());
        encoder.encodeString(function.toString());
        // The payload is written raw with writeBuffer rather than length-prefixed, so it must be
        // last; the receiver takes everything remaining as the payload.
        encoder.writeBuffer(payload);

        // The reply buffer is handed back undecoded, so the caller owns interpretation of the
        // response bytes and no end-of-data check is made here.
        this.result = session.send(FUNCTION, encoder.toBuffer(), timeout);
    }

    /**
     * Returns the session identifier.
     *
     * @return The session identifier.
     */
    public PbIdentifier getSessionIdentifier() {
        return this.sessionIdentifier;
    }

    /**
     * Returns the optional timeout.
     *
     * @return The optional timeout.
     */
    public PbOptional<PbDuration> getTimeout() {
        return this.timeout;
    }

    /**
     * Returns the result.
     *
     * @return The result.
     */
    public PbFutureResult<PbBuffer, PbException> getResult() {
        return this.result;
    }

    /**
     * Returns a store which represents this data.
     *
     * @return A store which represents this data.
     */
    public PbStore store() {
        // Diagnostic snapshot used by toString(); the payload's own store is nested, and the
        // timeout key appears only when set.
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue("sessionIdentifier", this.sessionIdentifier);
        storeBuilder.setValue("function", this.function);
        storeBuilder.setStore("payload", this.payload.store());
        if (this.timeout.isPresent()) {
            storeBuilder.setValueInt("timeout", this.timeout.get().intValue());
        }
        storeBuilder.setStore("result", this.result.store());
        return storeBuilder.build();
    }

    @Override
    public String toString() {
        return store().toString();
    }
}
