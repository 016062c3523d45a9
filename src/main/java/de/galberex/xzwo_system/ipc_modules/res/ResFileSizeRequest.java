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
 * Request IPC function to get the file size
 */
public final class ResFileSizeRequest {
    /**
     * Create the request instance that calls the IPC function.
     * @param session IPC session
     * @param name file name
     * @param timeout timeout
     * @return request instance
     */
    public static ResFileSizeRequest newInstance(IpcClientSession session,
                                                 ResName name,
                                                 PbOptional<PbDuration> timeout) {
        // The request is sent while this call runs, because the constructor calls session.send.
        return new ResFileSizeRequest(session, name, timeout);
    }

    /**
     * Create the request instance that calls the IPC function.
     * @param session IPC session
     * @param name file name
     * @return request instance
     */
    public static ResFileSizeRequest newInstance(IpcClientSession session,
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
    public static final IpcFunction FUNCTION = IpcFunction.newInstance("resFileSize");

    private ResFileSizeRequest(IpcClientSession session,
                               ResName name,
                               PbOptional<PbDuration> timeout) {
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(name, "name");
        // All checks run before the send.
        PbArguments.checkNotNull(timeout, "timeout");
        this.name = name;
        this.timeout = timeout;
        PbEncoder encoder = PbEncoder.newInstance();
        // The payload is only the encoded name.
        encoder.encodeString(name.encode());
        this.result = PbTransformedFutureResult.newInstance(session.send(FUNCTION, encoder.toBuffer(), timeout),
                                                            new PbTransformedFutureResult.Transformation<PbBuffer, Long, PbException, PbException>() {
            @Override
            public Long transform(PbBuffer data) throws PbException {
                PbDecoder decoder = PbDecoder.newInstance(data);
                try {
                    // The reply holds a plain long with no optional wrapper, so a missing file has
                    // no separate value of its own in this result.
                    Long result = decoder.decodeLong();
                    // Extra bytes after the long make the reply fail.
                    decoder.ensureEof();
                    return result;
                } catch (PbParsingException ex) {
                    // Parsing failures are wrapped so that the future only fails with PbException.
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
     * @return file size in bytes
     */
    public PbFutureResult<Long, PbException> getResult() {
        return result;
    }

    private final ResName name;
    private final PbOptional<PbDuration> timeout;
    private final PbFutureResult<Long, PbException> result;

    /**
     * Convert this instance to a store
     * @return store
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue("name", name.encode());
        if (timeout.isPresent()) {
            storeBuilder.setValueInt("timeout", timeout.get().intValue());
        }
        // The result is stored in its current state and does not wait for completion.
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
