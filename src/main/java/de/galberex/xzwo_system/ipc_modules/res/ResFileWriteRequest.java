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
import de.galberex.xzwo.res.ResName;

/**
 * Request fileWrite.
 */
public final class ResFileWriteRequest {
    /**
     * Create new instance.
     *
     * @param session Session used for function call.
     * @param name Value for 'name' part of Request. May not be <code>null</code>.
     * @param buffer Value for 'buffer' part of Request. May not be <code>null</code>.
     * @param timeout Value for 'timeout' part of Request. May not be <code>null</code>.
     * @return Instance with provided properties.
     * @throws IllegalArgumentException if one of the mandatory arguments is <code>null</code>.
     */
    public static ResFileWriteRequest newInstance(IpcClientSession session, ResName name, PbBuffer buffer, PbOptional<PbDuration> timeout) {
        // The constructor sends the write right away.
        return new ResFileWriteRequest(session, name, buffer, timeout);
    }

    /**
     * Create new instance.
     *
     * @param session Session used for function call.
     * @param name Value for 'name' part of Request. May not be <code>null</code>.
     * @param buffer Value for 'buffer' part of Request. May not be <code>null</code>.
     * @return Instance with provided properties.
     * @throws IllegalArgumentException if one of the mandatory arguments is <code>null</code>.
     */
    public static ResFileWriteRequest newInstance(IpcClientSession session, ResName name, PbBuffer buffer) {
        // This overload sends with an empty timeout.
        return ResFileWriteRequest.newInstance(session, name, buffer, PbOptional.empty());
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
    public static final IpcFunction FUNCTION = IpcFunction.newInstance("resFileWrite");

    /** Name of the file to write. */
    private final ResName name;

    /** Data to write to the file. */
    private final PbBuffer buffer;

    /** Timeout of message reception. */
    private final PbOptional<PbDuration> timeout;

    /** Result containing the outcome of the Request. */
    private final PbFutureResult<Boolean, PbException> result;

    /**
     * Create new instance.
     *
     * @param session Session to use for operation.
     * @param name Name of the file to write. Cannot be <code>null</code>.
     * @param buffer Data to write to the file. Cannot be <code>null</code>.
     * @param timeout Timeout of message reception. Cannot be <code>null</code>.
     * @throws IllegalArgumentException if one of the mandatory arguments is <code>null</code>.
     */
    private ResFileWriteRequest(IpcClientSession session, ResName name, PbBuffer buffer, PbOptional<PbDuration> timeout) {
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(name, "name");
        PbArguments.checkNotNull(buffer, "buffer");
        // Every check runs before encoding, so a null argument sends nothing.
        PbArguments.checkNotNull(timeout, "timeout");
        this.name = name;
        this.buffer = buffer;
        this.timeout = timeout;
        final PbEncoder encoder = PbEncoder.newInstance();
        // The wire order is the encoded name, then the data buffer.
        encoder.encodeString(name.encode());
        encoder.encodeBuffer(buffer);
        this.result = PbTransformedFutureResult.newInstance(
                session.send(FUNCTION, encoder.toBuffer(), timeout),
                new PbTransformedFutureResult.Transformation<PbBuffer, Boolean, PbException, PbException>() {
                    @Override
                    public Boolean transform(PbBuffer data) throws PbException {
                        // The reply must be exactly one bool; the future yields this bool as the
                        // outcome of the write.
                        final PbDecoder decoder = PbDecoder.newInstance(data);
                        final boolean result;
                        try {
                            result = decoder.decodeBool();
                            // Trailing bytes are a parse error.
                            decoder.ensureEof();
                        } catch (PbParsingException e) {
                            // The parse error is wrapped so the future only fails with
                            // PbException.
                            throw PbException.newInstance(e);
                        }
                        return result;
                    }
                    @Override
                    public PbException transform(PbException exception) {
                        return exception;
                    }
                }
        );
    }

    /**
     * Get value of 'name'.
     *
     * @return Value of 'name'. Cannot be <code>null</code>.
     */
    public ResName getName() {
        return name;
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
    public PbFutureResult<Boolean, PbException> getResult() {
        return result;
    }

    /**
     * Store the state of this request.
     *
     * @return Store with the request values and its result.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The name is stored in its encoded form, the same form used on the wire.
        storeBuilder.setValue("name", this.name.encode());
        storeBuilder.setStore("buffer", this.buffer.store());
        // The timeout is left out of the store when absent.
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
