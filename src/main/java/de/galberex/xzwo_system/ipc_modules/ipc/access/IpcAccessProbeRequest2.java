/*
 * Builds and sends an access probe for a set of access data over an IPC client session, and
 * exposes the pending answer as a future. The constructor checks its arguments, encodes the access
 * data's store, sends it under FUNCTION with the optional timeout, and wraps the session's future
 * in a transformation that decodes the reply. The reply is read as an optional store that must end
 * the data. A present store is restored into an IpcAccessProbeResult, and an absent one gives an
 * empty optional. Callers can check support with supported before constructing a request.
 */
package de.galberex.xzwo_system.ipc_modules.ipc.access;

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
import de.galberex.xzwo.ipc.access.IpcAccessData;
import de.galberex.xzwo.ipc.access.IpcAccessProbeResult;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

/**
 * Represents a probe request.
 */
public final class IpcAccessProbeRequest2 {
    /**
     * Construction sends the request at once, so each call puts exactly one message on the
     * session.
     */
    public static IpcAccessProbeRequest2 newInstance(final IpcClientSession session, final IpcAccessData accessData, final PbOptional<PbDuration> timeout) {
        return new IpcAccessProbeRequest2(session, accessData, timeout);
    }

    /**
     * Passes an empty optional instead of null, because the constructor rejects a null timeout.
     */
    public static IpcAccessProbeRequest2 newInstance(final IpcClientSession session, final IpcAccessData accessData) {
        return newInstance(session, accessData, PbOptional.<PbDuration>empty());
    }

    /**
     * Checks whether the supplied table contains the corresponding function.
     *
     * @param table The table.
     * @return Whether the table contains the corresponding function.
     */
    public static boolean supported(final IpcFunctionTable table) {
        PbArguments.checkNotNull(table, "table");

        // The check uses the shared FUNCTION constant, so it answers for the same function the
        // constructor sends under.
        return table.contains(FUNCTION);
    }

//------------------------------------------------------------------------------

    /**
     * The associated function to use for requests.
     */
    public final static IpcFunction FUNCTION = IpcFunction.newInstance("ipcAccessProbe");

//------------------------------------------------------------------------------

    private final IpcAccessData accessData;
    private final PbOptional<PbDuration> timeout;
    /**
     * Completes with an empty optional when the peer returns no result store. It fails with
     * PbException when the send fails or the reply cannot be decoded.
     */
    private final PbFutureResult<PbOptional<IpcAccessProbeResult>, PbException> result;

    /**
     * Constructor.
     *
     * @param session The client session.
     * @param accessData The access data.
     * @param timeout The optional timeout.
     */
    private IpcAccessProbeRequest2(final IpcClientSession session, final IpcAccessData accessData, final PbOptional<PbDuration> timeout) {
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(accessData, "accessData");
        PbArguments.checkNotNull(timeout, "timeout");

        this.accessData = accessData;
        this.timeout = timeout;

        // The request body is only the encoded access-data store; no timeout or other field is
        // written into it.
        PbEncoder encoder = PbEncoder.newInstance();
        encoder.encodeStore(accessData.store());

        // The send happens inside the constructor, and the transformation below is applied to
        // whatever buffer the session's future delivers.
        this.result = PbTransformedFutureResult.newInstance(
            session.send(FUNCTION, encoder.toBuffer(), timeout),
            new PbTransformedFutureResult.Transformation<PbBuffer, PbOptional<IpcAccessProbeResult>, PbException, PbException>() {
                @Override
                public PbOptional<IpcAccessProbeResult> transform(final PbBuffer data) throws PbException {
                    PbDecoder decoder = PbDecoder.newInstance(data);

                    PbOptional<PbStore> resultStore;

                    try
                    {
                        // The decoder reads the optional store first, and ensureEof then rejects
                        // any bytes left after it.
                        resultStore = decoder.decodeOptionalStore();

                        decoder.ensureEof();
                    }
                    catch (PbParsingException e) {
                        // Parse errors are wrapped so that the future has a single error type for
                        // both transport failures and decoding failures.
                        throw PbException.newInstance(e);
                    }

                    if (resultStore.isPresent()) {
                        return PbOptional.of(IpcAccessProbeResult.restore(resultStore.get()));
                    } else {
                        return PbOptional.<IpcAccessProbeResult>empty();
                    }
                }

                @Override
                public PbException transform(final PbException exception) {
                    // Errors from the send are passed through unchanged.
                    return exception;
                }
            }
        );
    }

    /**
     * Returns the access data.
     *
     * @return The access data.
     */
    public IpcAccessData getAccessData() {
        return this.accessData;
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
    public PbFutureResult<PbOptional<IpcAccessProbeResult>, PbException> getResult() {
        return this.result;
    }

    /**
     * Returns a store which represents this data.
     *
     * @return A store which represents this data.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setStore("requestData", accessData.store());
        if (this.timeout.isPresent()) {
            // The timeout is written only when present, as its intValue. An absent timeout leaves
            // the "timeout" key out of the store entirely.
            storeBuilder.setValueInt("timeout", this.timeout.get().intValue());
        }
        // The future's own store is nested under "result", so the rendered request also shows the
        // state of its answer.
        storeBuilder.setStore("result", this.result.store());
        return storeBuilder.build();
    }

    @Override
    public String toString() {
        return store().toString();
    }
}
