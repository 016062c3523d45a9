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
 * Request IPC function to read a file
 */
public final class ResFileReadRequest {
    /**
     * Create the request instance that calls the IPC function.
     * @param session IPC session
     * @param name file name
     * @param timeout timeout
     * @return request instance
     */
    public static ResFileReadRequest newInstance(IpcClientSession session,
                                                 ResName name,
                                                 PbOptional<PbDuration> timeout) {
        // The request is sent while this call runs, because the constructor calls session.send.
        return new ResFileReadRequest(session, name, timeout);
    }

    /**
     * Create the request instance that calls the IPC function.
     * @param session IPC session
     * @param name file name
     * @return request instance
     */
    public static ResFileReadRequest newInstance(IpcClientSession session,
                                                 ResName name) {
        // An empty timeout is passed on to session.send unchanged.
        return newInstance(session,
                           name,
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
    public static final IpcFunction FUNCTION = IpcFunction.newInstance("resFileRead");

    private ResFileReadRequest(IpcClientSession session,
                               ResName name,
                               PbOptional<PbDuration> timeout) {
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(name, "name");
        // Every argument is checked before the send, so a null never reaches the wire.
        PbArguments.checkNotNull(timeout, "timeout");
        this.name = name;
        this.timeout = timeout;
        PbEncoder encoder = PbEncoder.newInstance();
        // The payload is only the encoded name as one string.
        encoder.encodeString(name.encode());
        this.result = PbTransformedFutureResult.newInstance(session.send(FUNCTION, encoder.toBuffer(), timeout),
                                                            new PbTransformedFutureResult.Transformation<PbBuffer, PbOptional<PbBuffer>, PbException, PbException>() {
            @Override
            public PbOptional<PbBuffer> transform(PbBuffer data) throws PbException {
                PbDecoder decoder = PbDecoder.newInstance(data);
                try {
                    // The reply carries an optional buffer, and its empty state means the file was
                    // not found, not that the file is empty.
                    PbOptional<PbBuffer> resultBuffer = decoder.decodeOptionalBuffer();
                    // Extra bytes after the optional buffer make the whole reply fail.
                    decoder.ensureEof();
                    return resultBuffer;
                } catch (PbParsingException ex) {
                    // Parsing failures are wrapped so that the future only ever fails with
                    // PbException.
                    throw PbException.newInstance(ex);
                }
            }

            @Override
            public PbException transform(PbException exception) {
                // Errors from the session are passed on without change.
                return exception;
            }
        });
    }

    /**
     * Get the file name
     * @return file name
     */
    public ResName getName() {
        return name;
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
     * @return content of the file, or empty if the file does not exist
     */
    public PbFutureResult<PbOptional<PbBuffer>, PbException> getResult() {
        return result;
    }

    private final ResName name;
    private final PbOptional<PbDuration> timeout;
    private final PbFutureResult<PbOptional<PbBuffer>, PbException> result;

    /**
     * Convert this instance to a store
     * @return store
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue("name", name.encode());
        if (timeout.isPresent()) {
            // The timeout is stored as an int only when it is present.
            storeBuilder.setValueInt("timeout", timeout.get().intValue());
        }
        // The result is stored in whatever state the future has at this moment, so printing the
        // request does not wait for the reply.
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
