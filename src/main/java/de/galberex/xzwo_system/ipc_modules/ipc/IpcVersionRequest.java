/*
 * Queries the server over an IPC client session for its product identity and version numbers and
 * decodes the reply into an IpcVersion. Creating an instance sends the call at once with an empty
 * payload. A transformation on the session's future decodes the reply and passes failures through
 * unchanged. Callers read the outcome through getResult(), and store() snapshots that future for
 * diagnostics.
 */
package de.galberex.xzwo_system.ipc_modules.ipc;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.xzwo.ipc.IpcVersion;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

/**
 * The <code>ipcVersion</code> request.
 */
public final class IpcVersionRequest {

    public static IpcVersionRequest newInstance(IpcClientSession session) {
        return new IpcVersionRequest(session);
    }

    /**
     * Rejects a null table, then reports whether it lists FUNCTION; no call is sent.
     */
    public static boolean supported(IpcFunctionTable table) {
        PbArguments.checkNotNull(table, "table");
        return table.contains(FUNCTION);
    }

    public static final IpcFunction FUNCTION = IpcFunction.newInstance("ipcVersion");

    private final PbFutureResult<IpcVersion, PbException> result;

    private IpcVersionRequest(IpcClientSession session) {
        super();
        PbArguments.checkNotNull(session, "session");
        result = PbTransformedFutureResult.newInstance(
            session.send(FUNCTION, PbBuffer.getEmptyInstance()),
            new PbTransformedFutureResult.Transformation<PbBuffer, IpcVersion, PbException, PbException>() {
                @Override
                public IpcVersion transform(PbBuffer data) throws PbException {
                    final PbDecoder decoder = PbDecoder.newInstance(data);
                    // Declared outside the try so build() can use it; the catch block always
                    // rethrows, which makes the variable definitely assigned after the try.
                    final IpcVersion.Builder versionBuilder;
                    try {
                        // The reply is read in a fixed order: product name, friendly name, then
                        // major, minor, release and compatibility as longs, with nothing allowed
                        // after them. If each number passes its checks, a reply of name, friendly
                        // name, 2, 1, 0, 1 yields major 2, minor 1, release 0 and compatibility 1.
                        versionBuilder = IpcVersion.Builder.newInstance(decoder.decodeString());
                        versionBuilder.setProductFriendlyName(decoder.decodeString());
                        final long versionMajor = decoder.decodeLong();
                        // Each number must pass PbIntegers.isOk as a long before it is narrowed to
                        // int for PbIntUnsigned.isOk. The || short-circuits, so the second check
                        // only sees values that passed the first, and a failure names the field in
                        // the parsing error.
                        if (!PbIntegers.isOk(versionMajor) || !PbIntUnsigned.isOk((int) versionMajor))
                            throw PbParsingException.newInstance("Invalid versionMajor: " + versionMajor);
                        versionBuilder.setVersionMajor(PbIntUnsigned.valueOf((int) versionMajor));
                        final long versionMinor = decoder.decodeLong();
                        if (!PbIntegers.isOk(versionMinor) || !PbIntUnsigned.isOk((int) versionMinor))
                            throw PbParsingException.newInstance("Invalid versionMinor: " + versionMinor);
                        versionBuilder.setVersionMinor(PbIntUnsigned.valueOf((int) versionMinor));
                        final long versionRelease = decoder.decodeLong();
                        if (!PbIntegers.isOk(versionRelease) || !PbIntUnsigned.isOk((int) versionRelease))
                            throw PbParsingException.newInstance("Invalid versionRelease: " + versionRelease);
                        versionBuilder.setVersionRelease(PbIntUnsigned.valueOf((int) versionRelease));
                        final long compatibility = decoder.decodeLong();
                        if (!PbIntegers.isOk(compatibility) || !PbIntUnsigned.isOk((int) compatibility))
                            throw PbParsingException.newInstance("Invalid compatibility: " + compatibility);
                        versionBuilder.setCompatibility(PbIntUnsigned.valueOf((int) compatibility));
                        // Extra bytes after the compatibility value make the reply invalid.
                        decoder.ensureEof();
                    } catch (PbParsingException e) {
                        // Parsing errors are wrapped into PbException, the checked type this
                        // transform declares.
                        throw PbException.newInstance(e);
                    }
                    return versionBuilder.build();
                }
                @Override
                public PbException transform(PbException exception) {
                    return exception;
                }
            });
    }

    public PbFutureResult<IpcVersion, PbException> getResult() {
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
