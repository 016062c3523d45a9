package de.galberex.xzwo_system.ipc_modules.res;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbEncoder;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;
import de.galberex.xzwo.res.ResFileStreamReadResult;

/**
 * Request fileStreamRead.
 * Reads bytes from a byte stream.
 * A maximum number of <code>byteLength</code> bytes are read from the stream.
 */
public final class ResFileStreamReadRequest {
    /**
     * Create new instance.
     *
     * @param session Session used for function call.
     * @param identifier Value for 'identifier' part of Request. May not be <code>null</code>.
     * @param byteLength Value for 'byteLength' part of Request. May not be <code>null</code>.
     * @param timeout Value for 'timeout' part of Request. May not be <code>null</code>.
     * @return Instance with provided properties.
     * @throws IllegalArgumentException if one of the mandatory arguments is <code>null</code>.
     */
    public static ResFileStreamReadRequest newInstance(IpcClientSession session, String identifier, PbLongUnsigned byteLength, PbOptional<PbDuration> timeout) {
        // The constructor sends the read request at once, so each instance makes exactly one call.
        return new ResFileStreamReadRequest(session, identifier, byteLength, timeout);
    }

    /**
     * Create new instance.
     *
     * @param session Session used for function call.
     * @param identifier Value for 'identifier' part of Request. May not be <code>null</code>.
     * @param byteLength Value for 'byteLength' part of Request. May not be <code>null</code>.
     * @return Instance with provided properties.
     * @throws IllegalArgumentException if one of the mandatory arguments is <code>null</code>.
     */
    public static ResFileStreamReadRequest newInstance(IpcClientSession session, String identifier, PbLongUnsigned byteLength) {
        // This overload sends with an empty timeout.
        return ResFileStreamReadRequest.newInstance(session, identifier, byteLength, PbOptional.empty());
    }

    /**
     * Check if function is supported by session.
     *
     * @param table Function table of the session.
     * @return <code>true</code> if function is supported, <code>false</code> otherwise.
     * @throws IllegalArgumentException if argument is <code>null</code>.
     */
    public static boolean supported(IpcFunctionTable table) {
        // A null table fails here with IllegalArgumentException.
        PbArguments.checkNotNull(table, "table");

        return table.contains(FUNCTION);
    }

    /** IPC function. */
    public static final IpcFunction FUNCTION = IpcFunction.newInstance("resFileStreamRead");

    /** Identifier of the stream to read from. */
    private final String identifier;

    /** Maximum number of bytes to read. */
    private final PbLongUnsigned byteLength;

    /** Timeout of message reception. */
    private final PbOptional<PbDuration> timeout;

    /** Result containing the outcome of the Request. */
    private final PbFutureResult<ResFileStreamReadResult, PbException> result;

    /**
     * Create new instance.
     *
     * @param session Session to use for operation.
     * @param identifier Identifier of the stream to read from. Cannot be <code>null</code>.
     * @param byteLength Maximum number of bytes to read. Cannot be <code>null</code>.
     * @param timeout Timeout of message reception. Cannot be <code>null</code>.
     * @throws IllegalArgumentException if one of the mandatory arguments is <code>null</code>.
     */
    private ResFileStreamReadRequest(IpcClientSession session, String identifier, PbLongUnsigned byteLength, PbOptional<PbDuration> timeout) {
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(identifier, "identifier");
        PbArguments.checkNotNull(byteLength, "byteLength");
        // Validation finishes before encoding, so invalid input never reaches the session.
        PbArguments.checkNotNull(timeout, "timeout");
        this.identifier = identifier;
        this.byteLength = byteLength;
        this.timeout = timeout;
        final PbEncoder encoder = PbEncoder.newInstance();
        // The wire order is the identifier string, then byteLength as a long; the receiving side
        // depends on this order.
        encoder.encodeString(identifier);
        // The unsigned value is sent through its long bit form; the store also uses longValue, so
        // both hold the same bits.
        encoder.encodeLong(byteLength.longValue());
        this.result = PbTransformedFutureResult.newInstance(
                session.send(FUNCTION, encoder.toBuffer(), timeout),
                new PbTransformedFutureResult.Transformation<PbBuffer, ResFileStreamReadResult, PbException, PbException>() {
                    @Override
                    public ResFileStreamReadResult transform(PbBuffer data) throws PbException {
                        // The reply must hold, in order, the end flag, the error flag and the data
                        // buffer, with nothing after them.
                        final PbDecoder decoder = PbDecoder.newInstance(data);
                        final boolean byteSourceEnd;
                        final boolean byteSourceError;
                        final PbBuffer buffer;
                        try {
                            // The order of the two flags matters, because swapping the decode
                            // calls would swap end and error without any parse error.
                            byteSourceEnd = decoder.decodeBool();
                            byteSourceError = decoder.decodeBool();
                            buffer = decoder.decodeBuffer();
                            // Extra trailing bytes make the whole reply fail rather than being
                            // ignored.
                            decoder.ensureEof();
                        } catch (PbParsingException e) {
                            // The parse error is wrapped so the future's failure type stays
                            // PbException.
                            throw PbException.newInstance(e);
                        }
                        // The flags and the buffer are taken from the same reply, so a reply can
                        // carry data and set end or error at the same time.
                        return ResFileStreamReadResult.Builder.newInstance().setByteSourceEnd(byteSourceEnd).setByteSourceError(byteSourceError).setBuffer(buffer).build();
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
     * Get value of 'byteLength'.
     *
     * @return Value of 'byteLength'. Cannot be <code>null</code>.
     */
    public PbLongUnsigned getByteLength() {
        return byteLength;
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
    public PbFutureResult<ResFileStreamReadResult, PbException> getResult() {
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
        // byteLength is stored as its raw long value, the same value that was encoded for sending.
        storeBuilder.setValueLong("byteLength", this.byteLength.longValue());
        // The timeout is stored only when present.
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
