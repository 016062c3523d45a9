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
 * Request to open a file for reading and to associate a stream with the opened file
 */
public final class ResFileStreamOpenReadRequest {
    /**
     * Create the request instance that calls the IPC function.
     * @param session IPC session
     * @param identifier stream identifier
     * @param name file name
     * @param timeout timeout
     * @return request instance
     */
    public static ResFileStreamOpenReadRequest newInstance(IpcClientSession session,
                                                           String identifier,
                                                           ResName name,
                                                           PbOptional<PbDuration> timeout) {
        // The request is sent while this call runs, because the constructor calls session.send.
        return new ResFileStreamOpenReadRequest(session, identifier, name, timeout);
    }

    /**
     * Create the request instance that calls the IPC function.
     * @param session IPC session
     * @param identifier stream identifier
     * @param name file name
     * @return request instance
     */
    public static ResFileStreamOpenReadRequest newInstance(IpcClientSession session,
                                                           String identifier,
                                                           ResName name) {
        // An empty timeout is passed on to session.send unchanged.
        return newInstance(session,
                           identifier,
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
    public static final IpcFunction FUNCTION = IpcFunction.newInstance("resFileStreamOpenRead");

    private ResFileStreamOpenReadRequest(IpcClientSession session,
                                         String identifier,
                                         ResName name,
                                         PbOptional<PbDuration> timeout) {
        // Every argument is checked before anything is encoded or sent.
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(identifier, "identifier");
        PbArguments.checkNotNull(name, "name");
        PbArguments.checkNotNull(timeout, "timeout");
        this.identifier = identifier;
        this.name = name;
        this.timeout = timeout;
        PbEncoder encoder = PbEncoder.newInstance();
        // The identifier comes before the name; the remote function decodes them in this order, so
        // changing it breaks the call.
        encoder.encodeString(identifier);
        encoder.encodeString(name.encode());
        this.result =
                PbTransformedFutureResult.newInstance(session.send(FUNCTION, encoder.toBuffer(), timeout),
                                                      new PbTransformedFutureResult.Transformation<PbBuffer, Boolean, PbException, PbException>() {
                    @Override
                    public Boolean transform(PbBuffer data) throws PbException {
                        PbDecoder decoder = PbDecoder.newInstance(data);
                        try {
                            // false means the file was not found; true means the stream under this
                            // identifier was opened.
                            boolean result = decoder.decodeBool();
                            // Extra bytes after the boolean make the reply fail.
                            decoder.ensureEof();
                            return result;
                        } catch (PbParsingException ex) {
                            // Parsing failures are wrapped so that callers only handle
                            // PbException.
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
     * @return true, if the file was found
     */
    public PbFutureResult<Boolean, PbException> getResult() {
        return result;
    }

    private final String identifier;
    private final ResName name;
    private final PbOptional<PbDuration> timeout;
    private final PbFutureResult<Boolean, PbException> result;

    /**
     * Records the identifier, the name, the timeout when it is present, and the current state of
     * the result, without waiting for the reply.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue("identifier", identifier);
        storeBuilder.setValue("name", name.encode());
        if (timeout.isPresent()) {
            // The timeout is stored as an int only when it is present.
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
