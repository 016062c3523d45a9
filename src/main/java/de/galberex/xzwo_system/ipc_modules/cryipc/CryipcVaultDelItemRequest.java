/*
 * Sends the "cryipcVaultDelItem" call for one identifier when constructed and exposes a future
 * that completes with PbVoid once the peer answers. The identifier is encoded as a single buffer
 * field, and that encoding is the whole request payload. The reply must be empty, so any bytes in
 * it make the future fail with a wrapped parsing exception. Errors from the session pass through
 * unchanged, and store renders the identifier, the timeout and the future's state.
 */
package de.galberex.xzwo_system.ipc_modules.cryipc;

import de.galberex.ipc.IpcClientSession;
import static de.galberex.pb.PbArguments.checkNotNull;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbEncoder;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.pb.PbVoid;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

public final class CryipcVaultDelItemRequest {
    /**
     * A null session, identifier or timeout is rejected in the constructor before anything is
     * sent.
     */
    public static CryipcVaultDelItemRequest newInstance(
            IpcClientSession session,
            PbIdentifier ident,
            PbOptional<PbDuration> timeout) {
        return new CryipcVaultDelItemRequest(session, ident, timeout);
    }

    public static CryipcVaultDelItemRequest newInstance(
            IpcClientSession session,
            PbIdentifier ident) {
        return newInstance(
                session,
                ident,
                PbOptional.<PbDuration>empty());
    }

    public static boolean supported(IpcFunctionTable table) {
        checkNotNull(table, "table");
        return table.contains(FUNCTION);
    }

    public static final IpcFunction FUNCTION =
            IpcFunction.newInstance("cryipcVaultDelItem");

    /**
     * Kept only so getIdentifier and store can report which item the request targets.
     */
    private final PbIdentifier identifier;
    private final PbOptional<PbDuration> timeout;
    /**
     * Carries no value; it only signals success or a PbException.
     */
    private final PbFutureResult<PbVoid, PbException> result;

    private CryipcVaultDelItemRequest(
            IpcClientSession session,
            PbIdentifier identifier,
            PbOptional<PbDuration> timeout) {
        checkNotNull(session, "session");
        checkNotNull(identifier, "identifier");
        checkNotNull(timeout, "timeout");

        this.identifier = identifier;
        this.timeout = timeout;

        PbEncoder encoder = PbEncoder.newInstance();
        // The identifier's buffer form goes into a fresh encoder as one buffer field, and
        // encoder.toBuffer() is then sent as the payload.
        encoder.encodeBuffer(identifier.toBuffer());

        result = PbTransformedFutureResult.newInstance(
                session.send(
                        FUNCTION,
                        encoder.toBuffer(),
                        timeout),
                new PbTransformedFutureResult.Transformation<PbBuffer, PbVoid, PbException, PbException>() {
                    public PbVoid transform(PbBuffer data)
                            throws PbException {

                        PbDecoder decoder = PbDecoder.newInstance(data);

                        try {
                            // Called on a decoder that has read nothing, ensureEof succeeds only
                            // if the reply is empty, so any data in the reply is reported as a
                            // parsing error.
                            decoder.ensureEof();
                        } catch (final PbParsingException e) {
                            throw PbException.newInstance(e);
                        }

                        // Success is signalled with the shared PbVoid instance, since there is
                        // nothing to return.
                        return PbVoid.getInstance();
                    }

                    // Errors from the session reach the caller unchanged.
                    public PbException transform(PbException exception) {
                        return exception;
                    }
                });
    }

    public PbIdentifier getIdentifier() {
        return identifier;
    }

    public PbOptional<PbDuration> getTimeout() {
        return timeout;
    }

    public PbFutureResult<PbVoid, PbException> getResult() {
        return result;
    }

    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // The identifier is always written, unlike the timeout, which appears only when present.
        storeBuilder.setValue("identifier", this.identifier);

        if (timeout.isPresent())
            storeBuilder.setValueInt("timeout", timeout.get()
                    .intValue());

        storeBuilder.setStore("result", result.store());

        return storeBuilder.build();
    }

    public String toString() { return store().toString(); }
}
