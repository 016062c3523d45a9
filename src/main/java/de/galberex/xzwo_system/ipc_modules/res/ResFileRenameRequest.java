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
 * Request to rename a file
 */
public final class ResFileRenameRequest {
    /**
     * Create the request instance that calls the IPC function.
     * @param session IPC session
     * @param name file name
     * @param newName new file name
     * @param timeout timeout
     * @return request instance
     */
    public static ResFileRenameRequest newInstance(IpcClientSession session,
                                                   ResName name,
                                                   ResName newName,
                                                   PbOptional<PbDuration> timeout) {
        // The request is sent while this call runs, because the constructor calls session.send.
        return new ResFileRenameRequest(session, name, newName, timeout);
    }

    /**
     * Create the request instance that calls the IPC function.
     * @param session IPC session
     * @param name file name
     * @param newName new file name
     * @return request instance
     */
    public static ResFileRenameRequest newInstance(IpcClientSession session,
                                                   ResName name,
                                                   ResName newName) {
        // An empty timeout is passed on to session.send unchanged.
        return newInstance(session,
                           name,
                           newName,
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
    public static final IpcFunction FUNCTION = IpcFunction.newInstance("resFileRename");

    private ResFileRenameRequest(IpcClientSession session,
                                 ResName name,
                                 ResName newName,
                                 PbOptional<PbDuration> timeout) {
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(name, "name");
        // newName is not checked here; a null newName only fails when newName.encode() is called
        // below.
        PbArguments.checkNotNull(timeout, "timeout");
        this.name = name;
        this.timeout = timeout;
        PbEncoder encoder = PbEncoder.newInstance();
        // The two names are encoded in this order, old name first and new name second; swapping
        // them would reverse the rename.
        encoder.encodeString(name.encode());
        // newName is encoded for the wire but not kept in a field, so getters and store() do not
        // report it.
        encoder.encodeString(newName.encode());
        this.result = PbTransformedFutureResult.newInstance(session.send(FUNCTION, encoder.toBuffer(), timeout),
                                                            new PbTransformedFutureResult.Transformation<PbBuffer, Boolean, PbException, PbException>() {
            @Override
            public Boolean transform(PbBuffer data) throws PbException {
                PbDecoder decoder = PbDecoder.newInstance(data);
                try {
                    // false is a normal answer meaning the file was not found or could not be
                    // renamed; it is not an exception.
                    boolean result = decoder.decodeBool();
                    // Extra bytes after the boolean make the reply fail instead of being ignored.
                    decoder.ensureEof();
                    return result;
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
     * @return true, if the file was found and could be renamed
     */
    public PbFutureResult<Boolean, PbException> getResult() {
        return result;
    }

    private final ResName name;
    private final PbOptional<PbDuration> timeout;
    private final PbFutureResult<Boolean, PbException> result;

    /**
     * Convert this instance to a store
     * @return store
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Only the old name is recorded here.
        storeBuilder.setValue("name", name.encode());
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
