/*
 * Sends the argument-less "cryipcVaultConfig" IPC call when constructed and exposes a future that
 * completes with the vault item table restored from the reply. The reply is decoded as a store and
 * then restored with the serialization restore options. A parsing failure is wrapped into a
 * PbException, and errors from the session pass through unchanged. store and toString render the
 * timeout together with the future's state.
 */
package de.galberex.xzwo_system.ipc_modules.cryipc;

import de.galberex.ipc.IpcClientSession;
import static de.galberex.pb.PbArguments.checkNotNull;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.xzwo.cry.vault.CryVaultItemTable;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

public final class CryipcVaultConfigRequest {
    /**
     * Sends on the given session; an empty timeout optional is passed on to session.send as is.
     */
    public static CryipcVaultConfigRequest newInstance(
            IpcClientSession session,
            PbOptional<PbDuration> timeout) {
        return new CryipcVaultConfigRequest(session, timeout);
    }

    public static CryipcVaultConfigRequest newInstance(
            IpcClientSession session) {
        return newInstance(
                session,
                PbOptional.<PbDuration>empty());
    }

    /**
     * Lets callers check that the peer lists FUNCTION before sending; a null table is rejected.
     */
    public static boolean supported(IpcFunctionTable table) {
        checkNotNull(table, "table");
        return table.contains(FUNCTION);
    }

    public static final IpcFunction FUNCTION =
            IpcFunction.newInstance("cryipcVaultConfig");

    private final PbOptional<PbDuration> timeout;
    /**
     * Completes with the restored table or with a PbException; it is set once in the constructor.
     */
    private final PbFutureResult<CryVaultItemTable, PbException> result;

    private CryipcVaultConfigRequest(
            IpcClientSession session,
            PbOptional<PbDuration> timeout) {
        checkNotNull(session, "session");
        checkNotNull(timeout, "timeout");

        this.timeout = timeout;

        // The function takes no arguments, so the payload is an empty buffer.
        result = PbTransformedFutureResult.newInstance(
                session.send(
                        FUNCTION,
                        PbBuffer.getEmptyInstance(),
                        timeout),
                new PbTransformedFutureResult.Transformation<PbBuffer, CryVaultItemTable, PbException, PbException>() {
                    public CryVaultItemTable transform(PbBuffer data)
                            throws PbException {

                        PbDecoder decoder = PbDecoder.newInstance(data);

                        final PbStore store;
                        try {
                            // Only one store is read from the reply, and nothing here checks what
                            // follows it.
                            store = decoder.decodeStore();
                        } catch (final PbParsingException e) {
                            // Wrapping keeps the future's error type PbException.
                            throw PbException.newInstance(e);
                        }

                        // The table is restored with PbRestoreOptions.SERIALIZATION_INSTANCE, and
                        // this call sits outside the try block.
                        return CryVaultItemTable.restore(store, PbRestoreOptions.SERIALIZATION_INSTANCE);
                    }

                    public PbException transform(PbException exception) {
                        return exception;
                    }
                });
    }

    public PbOptional<PbDuration> getTimeout() {
        return timeout;
    }

    public PbFutureResult<CryVaultItemTable, PbException> getResult() {
        return result;
    }

    /**
     * The timeout is written only when present, as its intValue, and the future's store is nested
     * under "result".
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (timeout.isPresent())
            storeBuilder.setValueInt("timeout", timeout.get()
                    .intValue());

        storeBuilder.setStore("result", result.store());

        return storeBuilder.build();
    }

    public String toString() { return store().toString(); }
}
