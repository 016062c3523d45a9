/*
 * Asks the peer for its repository proxy settings through the IPC function anaAdminRepositoryProxy
 * and sends an empty payload. The constructor sends the call at once. The wrapped future decodes
 * the reply buffer into a single store and restores it into AnaAdminRepositoryProxyRequestData, so
 * that type carries the reply here. Error results pass through unchanged. Callers can check
 * supported first against the peer's function table.
 */
package de.galberex.xzwo_system.ipc_modules.ana_admin.misc;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.xzwo.ana_admin.AnaAdminRepositoryProxyRequestData;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

public final class AnaAdminRepositoryProxyRequest {
    public static AnaAdminRepositoryProxyRequest newInstance(IpcClientSession session) {
        return new AnaAdminRepositoryProxyRequest(session);
    }

    /**
     * Returns whether the table lists FUNCTION. A null table fails the argument check.
     */
    public static boolean supported(IpcFunctionTable table) {
        PbArguments.checkNotNull(table, "table");
        return table.contains(FUNCTION);
    }

    public static final IpcFunction FUNCTION = IpcFunction.newInstance("anaAdminRepositoryProxy");

    /**
     * The future completes with the proxy data restored from the peer's reply, not with anything
     * this class sends.
     */
    private final PbFutureResult<AnaAdminRepositoryProxyRequestData, PbException> result;

    private AnaAdminRepositoryProxyRequest(IpcClientSession session) {
        PbArguments.checkNotNull(session, "session");

        // The request goes out in the constructor with the shared empty buffer, so every instance
        // makes exactly one call and passes no input.
        result =
                PbTransformedFutureResult.<PbBuffer, AnaAdminRepositoryProxyRequestData, PbException, PbException>newInstance(
                        session.send(FUNCTION, PbBuffer.getEmptyInstance()), new PbTransformedFutureResult.Transformation<PbBuffer, AnaAdminRepositoryProxyRequestData, PbException, PbException>() {
                            @Override
                            public AnaAdminRepositoryProxyRequestData transform(PbBuffer data) throws PbException  {
                                PbDecoder decoder = PbDecoder.newInstance(data);

                                PbStore responseDataStore;
                                // The reply must hold exactly one store with nothing after it. A
                                // parsing failure is rewrapped into the result's single error
                                // type, PbException.
                                try {
                                    responseDataStore = decoder.decodeStore();
                                    decoder.ensureEof();
                                } catch (PbParsingException e) {
                                    throw PbException.newInstance(e);
                                }

                                // Restoration of the decoded store is handed to the data class.
                                return AnaAdminRepositoryProxyRequestData.restore(responseDataStore);
                            }

                            @Override
                            public PbException transform(PbException exception) {
                                return exception;
                            }
                        }
                );
    }

    public PbFutureResult<AnaAdminRepositoryProxyRequestData, PbException> getResult() {
        return result;
    }

    /**
     * The output holds the result's store under the key result and nothing else.
     */
    public PbStore store(boolean includeDefaults, boolean includePrivateData) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setStore("result", result.store());

        return storeBuilder.build();
    }

    @Override
    public String toString() {
        // toString passes false for both flags.
        return store(false, false).toString();
    }
}
