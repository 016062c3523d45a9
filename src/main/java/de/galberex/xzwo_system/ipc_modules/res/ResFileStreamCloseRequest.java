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

/**
 * Request to close a read stream or a write stream
 */
public final class ResFileStreamCloseRequest {
    /**
     * Create the request instance that calls the IPC function.
     * @param session IPC session
     * @param identifier stream identifier
     * @param timeout timeout
     * @return request instance
     */
    public static ResFileStreamCloseRequest newInstance(IpcClientSession session,
                                                        String identifier,
                                                        PbOptional<PbDuration> timeout) {
        // The request is sent while this call runs, because the constructor calls session.send.
        return new ResFileStreamCloseRequest(session, identifier, timeout);
    }

    /**
     * Create the request instance that calls the IPC function.
     * @param session IPC session
     * @param identifier stream identifier
     * @return request instance
     */
    public static ResFileStreamCloseRequest newInstance(IpcClientSession session,
                                                        String identifier) {
        // An empty timeout is passed on to session.send unchanged.
        return newInstance(session,
                           identifier,
                           PbOptional.empty());
    }

    /**
     * Query if the IPC function is supported
     * @param table IPC function table
     * @return true if the IPC function is supported
     */
    public static boolean supported(IpcFunctionTable table) {
        PbArguments.checkNotNull(table, "table");
        return table.contains(FUNCTION);
    }

    /** IPC function name */
    public static final IpcFunction FUNCTION = IpcFunction.newInstance("resFileStreamClose");

    private ResFileStreamCloseRequest(IpcClientSession session,
                                      String identifier,
                                      PbOptional<PbDuration> timeout) {
        PbArguments.checkNotNull(session, "session");
        // The identifier is only checked for null; an empty string is sent as it is.
        PbArguments.checkNotNull(identifier, "identifier");
        PbArguments.checkNotNull(timeout, "timeout");
        this.identifier = identifier;
        this.timeout = timeout;
        PbEncoder encoder = PbEncoder.newInstance();
        // The payload is only the stream identifier and contains no file name.
        encoder.encodeString(identifier);
        this.result = PbTransformedFutureResult.newInstance(session.send(FUNCTION, encoder.toBuffer(), timeout),
                                                            new PbTransformedFutureResult.Transformation<PbBuffer, Boolean, PbException, PbException>() {
            @Override
            public Boolean transform(PbBuffer data) throws PbException {
                PbDecoder decoder = PbDecoder.newInstance(data);
                try {
                    // true means that no error occurred while closing, as getResult documents;
                    // false reports a failed close and is not an exception.
                    boolean errorResult = decoder.decodeBool();
                    // Extra bytes after the boolean make the reply fail.
                    decoder.ensureEof();
                    return errorResult;
                } catch (PbParsingException ex) {
                    // Parsing failures are wrapped so that callers only handle PbException.
                    throw PbException.newInstance(ex);
                }
            }

            @Override
            public PbException transform(PbException exception) {
                // Session errors pass through unchanged.
                return exception;
            }
        });
    }

    /**
     * Get the stream identifier
     * @return stream identifier
     */
    public String getIdentifier() {
        return identifier;
    }

    /**
     * Get the timeout
     * @return timeout
     */
    public PbOptional<PbDuration> getTimeout() {
        return timeout;
    }

    /**
     * Get the result of the request
     * @return true, if no error occurred while closing
     */
    public PbFutureResult<Boolean, PbException> getResult() {
        return result;
    }

    private final String identifier;
    private final PbOptional<PbDuration> timeout;
    private final PbFutureResult<Boolean, PbException> result;

    /**
     * Convert this instance to a store
     * @return store
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The identifier is stored as it is, with no encoding step, because it is a plain String.
        storeBuilder.setValue("identifier", identifier);
        if (timeout.isPresent()) {
            storeBuilder.setValueInt("timeout", timeout.get().intValue());
        }
        storeBuilder.setStore("result", result.store());
        return storeBuilder.build();
    }

    /**
     * @see #store()
     */
    @Override
    public String toString() {
        return store().toString();
    }
}
