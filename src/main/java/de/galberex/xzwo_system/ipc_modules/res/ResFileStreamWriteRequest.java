package de.galberex.xzwo_system.ipc_modules.res;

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
import de.galberex.xzwo.res.ResFileStreamWriteResult;

/**
 * Request fileStreamWrite.
 * Writes a sequence of bytes to a byte sink.
 */
public final class ResFileStreamWriteRequest {
    /**
     * Create new instance.
     *
     * @param session Session used for function call.
     * @param identifier Value for 'identifier' part of Request. May not be <code>null</code>.
     * @param buffer Value for 'buffer' part of Request. May not be <code>null</code>.
     * @param timeout Value for 'timeout' part of Request. May not be <code>null</code>.
     * @return Instance with provided properties.
     * @throws IllegalArgumentException if one of the mandatory arguments is <code>null</code>.
     */
    public static ResFileStreamWriteRequest newInstance(IpcClientSession session, String identifier, PbBuffer buffer, PbOptional<PbDuration> timeout) {
        // Constructing the instance sends the write at once.
        return new ResFileStreamWriteRequest(session, identifier, buffer, timeout);
    }

    /**
     * Create new instance.
     *
     * @param session Session used for function call.
     * @param identifier Value for 'identifier' part of Request. May not be <code>null</code>.
     * @param buffer Value for 'buffer' part of Request. May not be <code>null</code>.
     * @return Instance with provided properties.
     * @throws IllegalArgumentException if one of the mandatory arguments is <code>null</code>.
     */
    public static ResFileStreamWriteRequest newInstance(IpcClientSession session, String identifier, PbBuffer buffer) {
        // This overload sends with an empty timeout.
        return ResFileStreamWriteRequest.newInstance(session, identifier, buffer, PbOptional.empty());
    }

    /**
     * Check if function is supported by session.
     *
     * @param table Function table of the session.
     * @return <code>true</code> if function is supported, <code>false</code> otherwise.
     * @throws IllegalArgumentException if argument is <code>null</code>.
     */
    public static boolean supported(IpcFunctionTable table) {
        // A null table fails with IllegalArgumentException.
        PbArguments.checkNotNull(table, "table");

        return table.contains(FUNCTION);
    }

    /** IPC function. */
    public static final IpcFunction FUNCTION = IpcFunction.newInstance("resFileStreamWrite");

    /** Identifier of the stream to write to. */
    private final String identifier;

    /** Buffer with bytes to write. */
    private final PbBuffer buffer;

    /** Timeout of message reception. */
    private final PbOptional<PbDuration> timeout;

    /** Result containing the outcome of the Request. */
    private final PbFutureResult<ResFileStreamWriteResult, PbException> result;

    /**
     * Create new instance.
     *
     * @param session Session to use for operation.
     * @param identifier Identifier of the stream to write to. Cannot be <code>null</code>.
     * @param buffer Buffer with bytes to write. Cannot be <code>null</code>.
     * @param timeout Timeout of message reception. Cannot be <code>null</code>.
     * @throws IllegalArgumentException if one of the mandatory arguments is <code>null</code>.
     */
    private ResFileStreamWriteRequest(IpcClientSession session, String identifier, PbBuffer buffer, PbOptional<PbDuration> timeout) {
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(identifier, "identifier");
        PbArguments.checkNotNull(buffer, "buffer");
        // All arguments are checked before the buffer is encoded, so nothing is sent when one is
        // null.
        PbArguments.checkNotNull(timeout, "timeout");
        this.identifier = identifier;
        this.buffer = buffer;
        this.timeout = timeout;
        final PbEncoder encoder = PbEncoder.newInstance();
        // The wire order is the identifier, then the data buffer.
        encoder.encodeString(identifier);
        // The buffer content is encoded into the request when the instance is built, so the bytes
        // sent are the ones the buffer holds at that point.
        encoder.encodeBuffer(buffer);
        this.result = PbTransformedFutureResult.newInstance(
                session.send(FUNCTION, encoder.toBuffer(), timeout),
                new PbTransformedFutureResult.Transformation<PbBuffer, ResFileStreamWriteResult, PbException, PbException>() {
                    @Override
                    public ResFileStreamWriteResult transform(PbBuffer data) throws PbException {
                        // The reply holds only the end and error flags, with no byte count.
                        final PbDecoder decoder = PbDecoder.newInstance(data);
                        final boolean byteSinkEnd;
                        final boolean byteSinkError;
                        try {
                            // The sink end flag comes first and the error flag second; swapping
                            // these calls would mix them up without any parse error.
                            byteSinkEnd = decoder.decodeBool();
                            byteSinkError = decoder.decodeBool();
                            // Any extra data in the reply is treated as a parse error.
                            decoder.ensureEof();
                        } catch (PbParsingException e) {
                            // The parse error is wrapped into PbException for the future.
                            throw PbException.newInstance(e);
                        }
                        return ResFileStreamWriteResult.Builder.newInstance().setByteSinkEnd(byteSinkEnd).setByteSinkError(byteSinkError).build();
                    }
                    @Override
                    public PbException transform(PbException exception) {
                        return exception;
                    }
                }
        );
    }

    /**
     * Get value of 'identifier'.
     *
     * @return Value of 'identifier'. Cannot be <code>null</code>.
     */
    public String getIdentifier() {
        return identifier;
    }

    /**
     * Get value of 'buffer'.
     *
     * @return Value of 'buffer'. Cannot be <code>null</code>.
     */
    public PbBuffer getBuffer() {
        return buffer;
    }

    /**
     * Get value of 'timeout'.
     *
     * @return Value of 'timeout'. Cannot be <code>null</code>.
     */
    public PbOptional<PbDuration> getTimeout() {
        return timeout;
    }

    /**
     * Get value of 'result'.
     *
     * @return Value of 'result'. Cannot be <code>null</code>.
     */
    public PbFutureResult<ResFileStreamWriteResult, PbException> getResult() {
        return result;
    }

    /**
     * Store the state of this request.
     *
     * @return Store with the request values and its result.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue("identifier", this.identifier);
        // The buffer is stored as its own nested store, not as a flat value.
        storeBuilder.setStore("buffer", this.buffer.store());
        // The timeout is recorded only when one was given.
        if (this.timeout.isPresent()) {
            storeBuilder.setValueInt("timeout", this.timeout.get().intValue());
        }
        storeBuilder.setStore("result", this.result.store());
        return storeBuilder.build();
    }

    /**
     * @see Object#toString()
     */
    @Override
    public String toString() {
        return this.store().toString();
    }
}
