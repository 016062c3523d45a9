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
import de.galberex.pb.PbTimeOfDay;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;
import de.galberex.xzwo.res.ResName;

/**
 * Request to get the time of modification of a file
 */
public final class ResFileModificationTimeRequest {
    /**
     * Create the request instance that calls the IPC function.
     * @param session IPC session
     * @param name file name
     * @param timeout timeout
     * @return request instance
     */
    public static ResFileModificationTimeRequest newInstance(IpcClientSession session,
                                                             ResName name,
                                                             PbOptional<PbDuration> timeout) {
        // The request is sent while this call runs, because the constructor calls session.send;
        // creating an instance is the same as issuing the IPC call.
        return new ResFileModificationTimeRequest(session, name, timeout);
    }

    /**
     * Create the request instance that calls the IPC function.
     * @param session IPC session
     * @param name file name
     * @return request instance
     */
    public static ResFileModificationTimeRequest newInstance(IpcClientSession session,
                                                             ResName name) {
        // An empty timeout is passed on to session.send unchanged, so no timeout of this request's
        // own applies.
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
        // A null table fails here with the argument name instead of deeper inside contains.
        PbArguments.checkNotNull(table, "table");
        return table.contains(FUNCTION);
    }

    /** IPC function name */
    public static final IpcFunction FUNCTION = IpcFunction.newInstance("resFileModificationTime");

    private ResFileModificationTimeRequest(IpcClientSession session,
                                           ResName name,
                                           PbOptional<PbDuration> timeout) {
        // All checks run before anything is encoded or sent, so a null argument never leaves a
        // half-sent request behind.
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(name, "name");
        PbArguments.checkNotNull(timeout, "timeout");
        this.name = name;
        this.timeout = timeout;
        PbEncoder encoder = PbEncoder.newInstance();
        // The payload is a single string holding the encoded name, and its order must match what
        // the remote function decodes.
        encoder.encodeString(name.encode());
        this.result = PbTransformedFutureResult.newInstance(session.send(FUNCTION, encoder.toBuffer(), timeout),
                                                            new PbTransformedFutureResult.Transformation<PbBuffer, PbOptional<PbTimeOfDay>, PbException, PbException>() {
            @Override
            public PbOptional<PbTimeOfDay> transform(PbBuffer data) throws PbException {
                PbDecoder decoder = PbDecoder.newInstance(data);
                try {
                    // The second argument of fromString is passed as false; an empty optional is
                    // what getResult reports for a file that does not exist.
                    PbOptional<PbTimeOfDay> result =
                            PbTimeOfDay.fromString(decoder.decodeString(), false);
                    // Trailing bytes after the string make the reply fail instead of being
                    // ignored, which catches a mismatch between client and remote encoding.
                    decoder.ensureEof();
                    return result;
                } catch (PbParsingException ex) {
                    // Parsing failures are wrapped so that callers only ever see PbException from
                    // the future.
                    throw PbException.newInstance(ex);
                }
            }

            @Override
            public PbException transform(PbException exception) {
                // Transport and remote errors pass through unchanged.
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
     * @return time of modification or empty if the file does not exist
     */
    public PbFutureResult<PbOptional<PbTimeOfDay>, PbException> getResult() {
        return result;
    }

    private final ResName name;
    private final PbOptional<PbDuration> timeout;
    private final PbFutureResult<PbOptional<PbTimeOfDay>, PbException> result;

    /**
     * Convert this instance to a store
     * @return store
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue("name", name.encode());
        if (timeout.isPresent()) {
            // The timeout is recorded through intValue, so the store shows whatever that
            // conversion yields; an empty timeout leaves the key out.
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
