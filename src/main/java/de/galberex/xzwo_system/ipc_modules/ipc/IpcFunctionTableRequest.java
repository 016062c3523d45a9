/*
 * Asks the server over an IPC client session for its list of callable functions and turns the
 * reply into an IpcFunctionTable. The call is sent with an empty payload as soon as an instance is
 * built. A transformation attached to the session's future decodes the reply buffer and passes
 * failures through unchanged. Callers read the outcome through getResult(), and store() snapshots
 * that future for diagnostics.
 */
package de.galberex.xzwo_system.ipc_modules.ipc;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

/**
 * The <code>ipcFunctionTable</code> request.
 */
public final class IpcFunctionTableRequest {

    public static IpcFunctionTableRequest newInstance(IpcClientSession session) {
        return new IpcFunctionTableRequest(session);
    }

    /**
     * Rejects a null table via checkNotNull, then reports whether the table lists FUNCTION; no
     * call is sent.
     */
    public static boolean supported(IpcFunctionTable table) {
        PbArguments.checkNotNull(table, "table");
        return table.contains(FUNCTION);
    }

    public static final IpcFunction FUNCTION = IpcFunction.newInstance("ipcFunctionTable");

    private final PbFutureResult<IpcFunctionTable, PbException> result;

    private IpcFunctionTableRequest(IpcClientSession session) {
        super();
        PbArguments.checkNotNull(session, "session");
        // Constructing the object sends the request at once, so each instance issues exactly one
        // send on the session.
        result = PbTransformedFutureResult.newInstance(
            session.send(FUNCTION, PbBuffer.getEmptyInstance()),
            new PbTransformedFutureResult.Transformation<PbBuffer, IpcFunctionTable, PbException, PbException>() {
                @Override
                public IpcFunctionTable transform(PbBuffer data) throws PbException {
                    final PbDecoder decoder = PbDecoder.newInstance(data);
                    final IpcFunctionTable.Builder functionTableBuilder = IpcFunctionTable.Builder.newInstance();
                    try {
                        // The reply is a count followed by that many strings, and a count of zero
                        // yields an empty table; for example, a count of 2 followed by
                        // ipcFunctionTable and ipcVersion produces a table holding those two
                        // functions.
                        final int length = decoder.decodeLength();
                        for (int i = 0; i < length; i++) {
                            final String functionStr = decoder.decodeString();
                            if (!IpcFunction.isOk(functionStr))
                                throw PbParsingException.newInstance("Invalid function string: " + functionStr);
                            functionTableBuilder.add(IpcFunction.newInstance(functionStr));
                        }
                        // Trailing bytes after the last string make the reply invalid rather than
                        // being ignored.
                        decoder.ensureEof();
                    } catch (PbParsingException e) {
                        // Parsing errors are wrapped into PbException, the only checked type this
                        // transform declares.
                        throw PbException.newInstance(e);
                    }
                    return functionTableBuilder.build();
                }
                @Override
                public PbException transform(PbException exception) {
                    return exception;
                }
            });
    }

    public PbFutureResult<IpcFunctionTable, PbException> getResult() {
        return this.result;
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setStore("result", this.result.store());
        return storeBuilder.build();
    }

    @Override
    public String toString() {
        return store().toString();
    }

}
