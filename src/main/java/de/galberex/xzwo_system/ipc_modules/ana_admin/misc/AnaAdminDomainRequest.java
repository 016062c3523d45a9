/*
 * Asks the peer for its domain data through the IPC function anaAdminDomain and sends an empty
 * payload. The call goes out in the constructor. The future that session.send returns is wrapped
 * in a transformed result. The reply buffer must decode to exactly one store, which is then
 * restored into AnaAdminDomainResponseData. Errors pass through unchanged. Callers can use
 * supported to check the peer's function table before they build an instance.
 */
package de.galberex.xzwo_system.ipc_modules.ana_admin.misc;

import de.galberex.anynodead.ana_admin.misc.AnaAdminDomainResponseData;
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

public final class AnaAdminDomainRequest {
    public static AnaAdminDomainRequest newInstance(IpcClientSession session) {
        return new AnaAdminDomainRequest(session);
    }

    /**
     * Reports whether the given function table lists FUNCTION. A null table is refused by the
     * argument check and does not count as unsupported.
     */
    public static boolean supported(IpcFunctionTable table) {
        PbArguments.checkNotNull(table, "table");
        return table.contains(FUNCTION);
    }

    /**
     * The function name is the key that both supported and the send call use, so the two always
     * refer to the same remote function.
     */
    public static final IpcFunction FUNCTION = IpcFunction.newInstance("anaAdminDomain");

    private final PbFutureResult<AnaAdminDomainResponseData, PbException> result;

    private AnaAdminDomainRequest(IpcClientSession session) {
        PbArguments.checkNotNull(session, "session");

        // The request is sent here, so each instance makes exactly one call, and building a second
        // instance sends a second request. This function takes no input, so the payload is the
        // shared empty buffer.
        result =
                PbTransformedFutureResult.<PbBuffer, AnaAdminDomainResponseData, PbException, PbException>newInstance(
                        session.send(FUNCTION, PbBuffer.getEmptyInstance()), new PbTransformedFutureResult.Transformation<PbBuffer, AnaAdminDomainResponseData, PbException, PbException>() {
                            @Override
                            public AnaAdminDomainResponseData transform(PbBuffer data) throws PbException  {
                                PbDecoder decoder = PbDecoder.newInstance(data);

                                PbStore responseDataStore;
                                // ensureEof runs after decodeStore, so a reply with anything after
                                // the first store is rejected too. Either parsing failure is
                                // rewrapped as PbException, because that is the only error type
                                // the result may carry.
                                try {
                                    responseDataStore = decoder.decodeStore();
                                    decoder.ensureEof();
                                } catch (PbParsingException e) {
                                    throw PbException.newInstance(e);
                                }

                                return AnaAdminDomainResponseData.restore(responseDataStore);
                            }

                            @Override
                            public PbException transform(PbException exception) {
                                return exception;
                            }
                        }
                );
    }

    public PbFutureResult<AnaAdminDomainResponseData, PbException> getResult() {
        return result;
    }

    /**
     * Builds a diagnostic store that holds only the result's own store under the key result.
     * toString prints this store.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setStore("result", result.store());

        return storeBuilder.build();
    }

    @Override
    public String toString() {
        return store().toString();
    }
}
