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
 * Request fileStreamOpenWrite.
 */
public final class ResFileStreamOpenWriteRequest {
    /**
     * Create new instance.
     *
     * @param session Session used for function call.
     * @param identifier Value for 'identifier' part of Request. May not be <code>null</code>.
     * @param name Value for 'name' part of Request. May not be <code>null</code>.
     * @param timeout Value for 'timeout' part of Request. May not be <code>null</code>.
     * @return Instance with provided properties.
     * @throws IllegalArgumentException if one of the mandatory arguments is <code>null</code>.
     */
    public static ResFileStreamOpenWriteRequest newInstance(IpcClientSession session, String identifier, ResName name, PbOptional<PbDuration> timeout) {
        // The constructor sends the request right away, so every new instance makes one IPC call
        // on the session.
        return new ResFileStreamOpenWriteRequest(session, identifier, name, timeout);
    }

    /**
     * Create new instance.
     *
     * @param session Session used for function call.
     * @param identifier Value for 'identifier' part of Request. May not be <code>null</code>.
     * @param name Value for 'name' part of Request. May not be <code>null</code>.
     * @return Instance with provided properties.
     * @throws IllegalArgumentException if one of the mandatory arguments is <code>null</code>.
     */
    public static ResFileStreamOpenWriteRequest newInstance(IpcClientSession session, String identifier, ResName name) {
        // An empty timeout is passed on to the session's send call unchanged; this overload sets
        // no timeout of its own.
        return ResFileStreamOpenWriteRequest.newInstance(session, identifier, name, PbOptional.empty());
    }

    /**
     * Check if function is supported by session.
     *
     * @param table Function table of the session.
     * @return <code>true</code> if function is supported, <code>false</code> otherwise.
     * @throws IllegalArgumentException if argument is <code>null</code>.
     */
    public static boolean supported(IpcFunctionTable table) {
        // A null table fails here with IllegalArgumentException instead of failing later inside
        // contains.
        PbArguments.checkNotNull(table, "table");

        return table.contains(FUNCTION);
    }

    /** IPC function. */
    public static final IpcFunction FUNCTION = IpcFunction.newInstance("resFileStreamOpenWrite");

    /** Identifier used for following calls. */
    private final String identifier;

    /** Name of the file to open for writing. */
    private final ResName name;

    /** Timeout of message reception. */
    private final PbOptional<PbDuration> timeout;

    /** Result containing the outcome of the Request. */
    private final PbFutureResult<Boolean, PbException> result;

    /**
     * Create new instance.
     *
     * @param session Session to use for operation.
     * @param identifier Identifier used for following calls. Cannot be <code>null</code>.
     * @param name Name of the file to open for writing. Cannot be <code>null</code>.
     * @param timeout Timeout of message reception. Cannot be <code>null</code>.
     * @throws IllegalArgumentException if one of the mandatory arguments is <code>null</code>.
     */
    private ResFileStreamOpenWriteRequest(IpcClientSession session, String identifier, ResName name, PbOptional<PbDuration> timeout) {
        // All checks run before anything is encoded or sent, so a null argument leaves no request
        // on the session.
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(identifier, "identifier");
        PbArguments.checkNotNull(name, "name");
        PbArguments.checkNotNull(timeout, "timeout");
        this.identifier = identifier;
        this.name = name;
        this.timeout = timeout;
        final PbEncoder encoder = PbEncoder.newInstance();
        // The field order on the wire is identifier first, then the encoded name; the receiving
        // side must decode them in that same order.
        encoder.encodeString(identifier);
        encoder.encodeString(name.encode());
        // The session call is started here in the constructor, so the future already exists when
        // newInstance returns.
        this.result = PbTransformedFutureResult.newInstance(
                session.send(FUNCTION, encoder.toBuffer(), timeout),
                new PbTransformedFutureResult.Transformation<PbBuffer, Boolean, PbException, PbException>() {
                    @Override
                    public Boolean transform(PbBuffer data) throws PbException {
                        // The reply must hold exactly one bool and nothing after it.
                        final PbDecoder decoder = PbDecoder.newInstance(data);
                        final boolean result;
                        try {
                            result = decoder.decodeBool();
                            // Trailing bytes are a parse error, so a reply with more fields than
                            // expected fails instead of being partly read.
                            decoder.ensureEof();
                        } catch (PbParsingException e) {
                            // Parse errors are wrapped so callers only ever see PbException from
                            // the future.
                            throw PbException.newInstance(e);
                        }
                        return result;
                    }
                    @Override
                    public PbException transform(PbException exception) {
                        // Failures from the session pass through unchanged.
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
     * Get value of 'name'.
     *
     * @return Value of 'name'. Cannot be <code>null</code>.
     */
    public ResName getName() {
        return name;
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
        storeBuilder.setValue("identifier", this.identifier);
        // The name is stored in its encoded string form, the same form that was sent.
        storeBuilder.setValue("name", this.name.encode());
        // The timeout key is left out when no timeout was given, so its absence in the store means
        // none was set.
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
        // Each call builds a new store, including the current state of the result.
        return this.store().toString();
    }
}
